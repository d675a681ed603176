/*
 * Shows the Sarnat staging screen. Picking one of three stage radio buttons fills a result (Roman
 * numeral, description text and color), which is shown in an indefinite snackbar and in a status
 * icon. A floating action menu clears the result, or asks for a patient id and observations in a
 * dialog; accepting that dialog posts a notification with the current result and writes a log row
 * through DatabaseHelper. crearScoreHTML turns the screen's radio group into an HTML report and
 * either stores it as an Assessment or attaches it to an email. The fields total, clasi, color and
 * texto are shared state: mostrarResultado and limpiarScore write them, and the notification, HTML
 * and saving paths read whatever they hold at that moment. initViews must run before any of these,
 * because it creates the views, the snackbar and the database helper they use.
 */
package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SarnatFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SarnatFragment extends Fragment {

    private static final String TAG = "PediatricScores";

    /**
     * Argument keys. The title becomes the action bar title, and the option is read in
     * onDestroyView to choose which menu the activity goes back to.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    /**
     * Copied from the arguments in onCreate. mParam1 is the title and mParam2 the option, and both
     * stay null when no arguments were set.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach. Only onButtonPressed reads it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Kept so that limpiarScore can uncheck every stage button.
     */
    private RadioButton radioEstadio1;
    private RadioButton radioEstadio2;
    private RadioButton radioEstadio3;
    /**
     * Collapsed by dialogoId and notificar2Score once their work is started.
     */
    private FloatingActionsMenu fabMenu;
    /**
     * Both are built once in initViews. tv is the snackbar's own message view, restyled there and
     * reused for every result.
     */
    private Snackbar snack;
    private TextView tv;
    /**
     * Found lazily by scoreCompleto, or by limpiarScore when no stage has been picked yet.
     */
    private ImageView img;
    private Tracker mTracker;
    /**
     * Root layout whose visible RadioGroup children crearHTMLScore turns into the report.
     */
    private RelativeLayout rlt01;

    /**
     * Selected stage, 1 to 3, or 0 when none is chosen. The radio listener sets it and
     * limpiarScore resets it.
     */
    private int id1 = 0;
    /**
     * Result of the last stage pick. total equals the stage number (0 when none is chosen), and
     * the same value is stored in the Assessment when the result is saved.
     */
    private int total = 0;
    /**
     * Localized total label plus a space and a Roman numeral, for example the label followed by
     * "II" for stage 2.
     */
    private String clasi = "";
    /**
     * One of the ARGB constants set in mostrarResultado. It picks the icon tint, the notification
     * color and the HTML heading color.
     */
    private int color = 0;
    /**
     * Stage description string, empty when no stage is chosen.
     */
    private String texto = "";

    /**
     * Last input from the patient dialog, used to prefill it on the next opening. After an
     * accepted dialog these are never empty, because defaults replace blanks. limpiarScore empties
     * them again.
     */
    private String idpat = "";
    private String observ = "";

    /**
     * Created in initViews. The dialog and the report paths write logs and assessments through it.
     */
    private DatabaseHelper db;

    public SarnatFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param section_titulo Parameter 1.
     * @param section_opcion     Parameter 2.
     * @return A new instance of fragment SarnatFragment.
     */
    public static SarnatFragment newInstance(String section_titulo, String section_opcion) {
        // Passing the values as arguments rather than through constructor fields lets the system
        // hand them back when it recreates the fragment.
        SarnatFragment fragment = new SarnatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, section_titulo);
        args.putString(ARG_SECTION_OPC, section_opcion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards to the host activity only while attached, and does nothing after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attaching fail at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()  {
        super .onDetach();
        // Drops the activity reference so no callback reaches an activity the fragment has left.
        mListener = null ;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_sarnat, container, false);

        // All listeners and lookups are wired against the freshly inflated view before it is
        // handed back.
        initViews(view);

        return view;
    }

    /**
     * Wires the screen. The host must be a MainActivity, since both casts below fail otherwise.
     * The snackbar and radio listener set up here are what mostrarResultado and limpiarScore later
     * write to.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        //Crear la BBDD para el Historico y el registro de logs
        db = new DatabaseHelper(getActivity());

        // The frame acts as a dimming scrim behind the FAB menu, transparent at rest.
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        // When the menu opens, the scrim goes to alpha 240 of 255 and any touch on it closes the
        // menu. When the menu closes, alpha returns to 0 and the touch listener is removed so the
        // frame stops consuming touches.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick is called so accessibility services see the touch as a
                        // click. Returning true consumes the event so it does not reach views
                        // below.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabClear = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabAlarma = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fabGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEnviar = (FloatingActionButton) view.findViewById(R.id.fab_email);

        // The fragment root is passed so that limpiarScore can find the status icon even before
        // scoreCompleto has cached it.
        fabClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });

        // Notifying goes through the patient dialog first, so the notification carries an id.
        fabAlarma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });

        // Saving and emailing from these buttons only show the pplus_funcion message.
        fabGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });

        fabEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        //Crear los textos de información
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // snackbar_text is the support library's id for the snackbar's message view, so restyling
        // it here affects every later message.
        tv = (TextView) snack.getView().findViewById(android.support.design.R.id.snackbar_text);

        // setTextAlignment exists only from API 17. The gravity call below centers the text on
        // every version.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // getDimension already returns pixels, so the PX unit keeps the size from being scaled a
        // second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);  // show multiple line
        // The snackbar background takes the primary color through Comun.getColorGoo, so its look
        // does not depend on the default theme.
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));

        //Duration Infinite - Para que no se cierre
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // Stored for the HTML report, which scans this layout's children.
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        RadioGroup rdgEstadio = (RadioGroup) view.findViewById(R.id.rdgEstadio);
        radioEstadio1 = (RadioButton) view.findViewById(R.id.radioEstadio1);
        radioEstadio2 = (RadioButton) view.findViewById(R.id.radioEstadio2);
        radioEstadio3 = (RadioButton) view.findViewById(R.id.radioEstadio3);

        // Maps the checked button id to stage 1, 2 or 3. An id not listed, such as -1 when the
        // group is cleared, leaves id1 as it was but still recomputes the result.
        rdgEstadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId) {
                    case R.id.radioEstadio1:
                        id1 = 1;
                        break;
                    case R.id.radioEstadio2:
                        id1 = 2;
                        break;
                    case R.id.radioEstadio3:
                        id1 = 3;
                        break;
                }
                // The result is rebuilt on every change, so the snackbar and icon always follow
                // the latest pick.
                mostrarResultado();
            }
        });

        //Establecer informacion Snackbar por defecto
        Comun.snackbarBottom(tv, snack, "", "");
    }

    /**
     * Rebuilds the result fields from id1 and shows them. For example, id1 = 2 gives total 2, the
     * orange constant, clasi as the label followed by "II", and texto sar_valor_2. id1 = 0 matches
     * no branch, so the grey color, an empty texto and the bare label are shown.
     */
    private void mostrarResultado() {
        //Inicializar valores (colores ARGB: gris, verde, naranja, rojo)
        total = 0;
        color = -4144960;
        texto = "";
        // The trailing space separates the label from the numeral appended below.
        clasi = getResources().getString(R.string.sar_total) + " ";

        //Sumar el id del estadio seleccionado
        total = sumarTotales(id1, total);
        // With total at 0, sumarTotales returns id1 unchanged, so total is the stage number. The
        // else branch needs sumarTotales to return its -99 marker, which requires both arguments
        // to be -99.
        if(total != -99) {
            if(total == 1) {
                color = -11751600;
                clasi += "I";
                texto = getResources().getString(R.string.sar_valor_1);
            }

            if(total == 2) {
                color = -26624;
                clasi += "II";
                texto = getResources().getString(R.string.sar_valor_2);
            }

            if(total == 3) {
                color = -769226;
                clasi += "III";
                texto = getResources().getString(R.string.sar_valor_3);
            }

            //Mostrar resultado en caja informativa
            Comun.snackbarBottom(tv, snack, clasi, texto);
        }else{
            // The text is blanked but the snackbar stays on screen.
            tv.setText("");
            snack.show();
        }

        //Actualizar el icono de estado del score
        scoreCompleto(getView());
    }

    /**
     * Sets the status icon. With no stage chosen it shows a grey warning icon; otherwise it shows
     * the done icon, tinted through Comun.recuperarColor from the current color, so the icon
     * follows the stage. Needs a live view, since callers pass getView(). Returns true in both
     * branches.
     */
    public boolean scoreCompleto(View view) {

        // The lookup is repeated on every call and the result is kept in img for limpiarScore.
        img = (ImageView) view.findViewById(R.id.txtImg);

        if(id1 == 0){
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        }else{
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    /**
     * Clears the screen and the stored result. The fields are reset after the buttons are
     * unchecked, so whatever the radio listener does during unchecking is overwritten by the
     * values below.
     */
    public void limpiarScore(View view) {

        radioEstadio1.setChecked(false);
        radioEstadio2.setChecked(false);
        radioEstadio3.setChecked(false);

        // Back to the no-stage values that mostrarResultado gives for id1 = 0.
        id1 = 0;
        total = 0;
        color = -4144960;
        texto = "";
        clasi = getResources().getString(R.string.sar_total) + " ";

        // img is set only once scoreCompleto has run, so clearing before any pick must look the
        // icon up itself.
        if(img == null)
            img = (ImageView) view.findViewById(R.id.txtImg);
        img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
        img.setImageResource(R.mipmap.ic_warning);
        // Resetting the snackbar and any other score views is left to Comun.limpiarScores.
        Comun.limpiarScores(view,tv,snack);

        // Forgetting the patient data makes the next dialog show hints again instead of the
        // previous values.
        idpat = "";
        observ = "";
    }

    /**
     * The dialog collects the patient id and observations, then runs notificar2Score and logs the
     * notification.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    /**
     * Shows the pplus_funcion message only. Nothing is stored.
     */
    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the pplus_funcion message only. No email is built.
     */
    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the info screen in place of this one. The bundle built here replaces, through
     * setArguments, any arguments newInstance set. Adding the transaction to the back stack under
     * this class name lets Back return to this fragment.
     */
    public void infoScore() {

        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_TITLE, mParam1);
        bundle.putString("info", getResources().getString(R.string.info_sar));
        bundle.putString("link", getResources().getString(R.string.sar_link));
        bundle.putString("opc", ARG_SECTION_OPC);

        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_sar), getResources().getString(R.string.sar_link), ARG_SECTION_OPC);
        fragment.setArguments(bundle);
        //Indicar que se va a pasar a InfoFragment al pulsar la tecla back
        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_content, fragment).addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Posts a notification with the current clasi and texto. An empty patient id is replaced by
     * the default id text. The class simple name, the Sarnat title and the mapped color are passed
     * on to Comun.createNotification.
     */
    public void notificar2Score(String paciente) {

        // Same color mapping as crearHTMLScore, except that no stage chosen (id1 == 0) gives grey
        // here. The green and orange constants get their palette colors, and anything else falls
        // through to red.
        int colorNoti =
                (color == -11751600) ? Comun.getColorGoo(getContext(), R.color.verde) :
                        (color == -26624) ? Comun.getColorGoo(getContext(), R.color.naranja) :
                                (id1 == 0) ? Comun.getColorGoo(getContext(), R.color.gris) :
                                        Comun.getColorGoo(getContext(), R.color.rojo);

        String title = getResources().getString(R.string.title_activity_sarnat);
        String pat = paciente.equals("") ? getResources().getString(R.string.paciente_id_default) : paciente;

        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), title, pat, clasi, texto, colorNoti);

        //Colapsar el menu de FABs
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * Asks for the patient id and observations, then acts on opcion: "save" stores a report,
     * "notify" posts a notification and logs it, and any other value emails a report. Fields are
     * prefilled with the last accepted values, or show hints when those are empty. The dialog is
     * shown before the FAB menu collapses, and collapsing also clears the scrim.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null root is passed because the dialog supplies the parent once setView attaches the
        // view.
        final View view = inflater.inflate(R.layout.id_dialog,null);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle(getResources().getString(R.string.paciente));
        alertDialogBuilder.setMessage(getResources().getString(R.string.paciente_id));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setCancelable(true);
        final EditText ev = (EditText) view.findViewById(R.id.edtPacienteId);
        if(idpat.equals(""))
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        else
            ev.setText(idpat);
        final EditText evObs = (EditText) view.findViewById(R.id.edtObservaciones);
        if(observ.equals(""))
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        else
            evObs.setText(observ);

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {

                // Blanks are replaced by default strings, and those defaults are stored. A second
                // opening therefore prefills the default texts rather than showing hints.
                idpat = ev.getText().toString();
                if(idpat.equals(""))
                    idpat = getResources().getString(R.string.paciente_id_default);

                observ = evObs.getText().toString();
                if(observ.equals(""))
                    observ = getResources().getString(R.string.paciente_sin_obs);

                switch (opcion) {
                    case "save":
                        // The result is joined with "<br/>" for the HTML report, while the log
                        // paths use a newline.
                        crearScoreHTML(getResources().getString(R.string.title_activity_sarnat), idpat, observ, clasi + "<br/>" + texto, "salvar");
                        break;
                    case "notify":
                        //Mandar notificación del score con información del paciente
                        notificar2Score(idpat);

                        //Guardar logs en BBDD
                        String texto_logs = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_sarnat), idpat, observ,clasi + "\n" + texto);
                        Logs log = new Logs(texto_logs);
                        db.createLogs(log);
                        break;
                    default:
                        // Every option other than "save" and "notify" leads to the email path.
                        crearScoreHTML(getResources().getString(R.string.title_activity_sarnat), idpat, observ, clasi + "<br/>" + texto, "email");
                        break;
                }
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling leaves idpat and observ as they were.
                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        //Colapsar el menu de FABs
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * Builds the HTML report and then stores it when opcion is "salvar", or emails it for any
     * other value. In both branches the log row is written first, so the email path leaves a log
     * entry even if writing the file or opening a mail client then fails.
     */
    public void crearScoreHTML(String title, String paciente, String observaciones, String clasificacion, String opcion) {

        //Usar el id de paciente por defecto si no se ha indicado ninguno
        String pat = paciente.equals("") ? getResources().getString(R.string.paciente_id_default) : paciente;
        // The report is built from rlt01 as it looks now and from the current color field.
        String stringHTML = crearHTMLScore(getActivity().getApplicationContext(), rlt01, title, pat, observaciones, clasificacion, color);

        if(opcion.equals("salvar")) {
            //Guardar logs en BBDD
            String texto_logs = Comun.crearMsgLogs(getResources().getString(R.string.guardar), title, pat, observaciones,clasificacion.replace("<br/>","\n"));
            Logs log = new Logs(texto_logs);
            db.createLogs(log);

            // The Assessment keeps the full HTML with the numeric total, the description, the
            // color and the observations, all read from the current result fields.
            Assessment assessment = new Assessment(pat, title, stringHTML, total, texto, color, observaciones);

            db.createAssessment(assessment);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        }else {
            try {

                //Guardar logs en BBDD
                String texto_logs = Comun.crearMsgLogs(getResources().getString(R.string.email), title, pat, observaciones,clasificacion.replace("<br/>","\n"));
                Logs log = new Logs(texto_logs);
                db.createLogs(log);

                //Crear el html con todas las respuestas para enviarlo adjunto en el email
                Comun.createCachedFile(getActivity(), "score.html", stringHTML);
                //Abrir el cliente de correo con el HTML adjunto
                startActivity(Comun.getSendEmailIntent(
                        getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_sarnat),
                        getResources().getString(R.string.email_adj),
                        "score.html"));
            } catch (IOException e) {
                // A failure to write the cached file is printed and shown in a toast. No mail
                // client is opened.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            }catch (ActivityNotFoundException e){
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu items, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.score, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both score items only show the pplus_funcion message and return true to consume the tap.
        // Other items go to the default handling.
        switch (item.getItemId()) {
            case R.id.action_alarma:

                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();

                return true;
            case R.id.action_info:

                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This only requests a collection; the runtime decides whether one runs.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs whenever the view is torn down, including when another fragment replaces this one.
        // The value "lista" restores the list menu, and any other option restores the home menu.
        if(mParam2.equals("lista"))
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Single callback the host receives through onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Builds a standalone HTML page from the layout. It walks only the direct children of the
     * given layout, and only visible RadioGroup children become list items. Each RadioButton shows
     * its text and a table of Sarnat criteria for its position. The heading color comes from the
     * color parameter, which shadows the field of the same name.
     */
    public String crearHTMLScore(Context ctx, RelativeLayout relativeLayout, String titulo, String paciente, String observaciones, String clasificacion, int color) {

        // Only direct children are counted, so a radio group nested deeper in the layout is not
        // reported.
        int numberOfChildren = relativeLayout.getChildCount();
        String stringHTML = "<!DOCTYPE html>";
        stringHTML += "<head>";
        stringHTML += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">";
        stringHTML += "<title>Pediatric Scores</title>";

        stringHTML += "<STYLE type=\"text/css\">";

        stringHTML += "body { background:#CDDCEC; font-family:\"Lucida Grande\", Tahoma, Arial, Verdana, sans-serif; font-size:small; margin:8px 0 16px; text-align:center;}";
        stringHTML += "h1 { background-color:#4B75B3; margin:0; min-height:0; color:white; padding-left:20px; padding-top:10px; }";
        stringHTML += "h1 a { display:block; min-height:40px; overflow:hidden;}";
        stringHTML += "#top { display:block; height:10px; margin:10px auto 0; width:650px; }";
        stringHTML += "#form_container { background:#fff; margin:0 auto; text-align:left; width:640px;}";
        stringHTML += "form.score { margin:20px 20px 0; padding:0 0 20px;}";
        stringHTML += ".score { font-family:Lucida Grande, Tahoma, Arial, Verdana, sans-serif;font-size:small;}";
        stringHTML += ".form_description { border-bottom:1px dotted #ccc; clear:both; display:inline-block; margin:0 0 1em; }";
        stringHTML += ".form_description[class] { display:block;}";
        stringHTML += ".form_description h2 { clear:left; font-size:160%; font-weight:400; margin:0 0 3px;}";
        stringHTML += ".form_description p { font-size:95%; line-height:130%; margin:0 0 12px;}";
        stringHTML += "label.description { border:none; color:#222; display:block; font-size:95%; font-weight:700; line-height:150%; padding:0 0 1px; white-space: nowrap;}";
        stringHTML += "form li.highlighted { background-color:#fff7c0;}";
        stringHTML += "form ul { font-size:100%; list-style-type:none; margin:0; padding:0; width:100%;}";
        stringHTML += "form li { display:block; margin:0; padding:4px 5px 2px 9px; position:relative; white-space: nowrap;}";
        stringHTML += "form li span { color:#444; float:left; margin:0 4px 0 0; padding:0 0 8px;}";
        stringHTML += "input.radio { display:block; height:13px; line-height:1.4em; margin:6px 0 0 3px; width:13px;}";
        stringHTML += "label.choice { color:#444; display:block; font-size:100%;line-height:1.4em; margin:-1.55em 0 0 25px; padding:4px 0 5px; width:90%;}";
        stringHTML += "form li span label, table { clear:both; color:#444; display:block; font-size:9px; line-height:9px; margin:0; padding-top:3px; }";
        stringHTML += "form li:after { clear:both; content:\".\"; display:block; height:0; visibility:hidden;}";
        stringHTML += "#footer { width:640px; clear:both; color:#999999; text-align:left; width:640px; padding-bottom: 15px; padding-left: 20px; font-size: 85%; }";
        stringHTML += "#footer a { color:#999999; text-decoration: none; border-bottom: 1px dotted #999999;}";
        stringHTML += "#footer p { line-height:130%; margin:0 0 14px;};";

        stringHTML += ".no_guidelines form li { width: 97%;}";

        stringHTML += "</STYLE>";

        stringHTML += "</head>";

        stringHTML += "<body id=\"main_body\" >";

        stringHTML += "<div id=\"form_container\">";

        stringHTML += "<h1><a>Pediatric Scores</a></h1>";

        stringHTML += "<form id=\"form\" class=\"score\">";

        stringHTML += "<div class=\"form_description\">";
        stringHTML += "<h2>" + titulo + "</h2>";
        // The patient id is HTML-encoded. clasificacion is added unencoded, which keeps the
        // "<br/>" that callers put in it.
        stringHTML += "<p>Id: " + TextUtils.htmlEncode(String.valueOf(paciente)) + "</p>";
        stringHTML += "</div>";

        for (int i = 0; i < numberOfChildren; i++) {
            View child = relativeLayout.getChildAt(i);

            // Hidden children are skipped entirely.
            if(child.getVisibility() == View.VISIBLE) {
                if (child instanceof RadioGroup) {
                    RadioGroup group = (RadioGroup) child;

                    // j counts every child of the group, so a child that is not a RadioButton adds
                    // nothing but still advances j.
                    for(int j=0;j<group.getChildCount();j++) {

                        String chk = "";
                        if(group.getChildAt(j) instanceof RadioButton) {
                            RadioButton radioOpcion = (RadioButton) group.getChildAt(j);

                            chk = radioOpcion.getText().toString();

                            stringHTML += "<ul >";

                            // Element ids come from j, so they are unique within one group.
                            stringHTML += "<li id=\"li_" + String.valueOf(j) + "\" class=\"highlighted\">";
                            stringHTML += "<span>";

                            // The checked button is marked as checked and every other one as
                            // disabled, so the report shows the choice as fixed.
                            if(radioOpcion.isChecked())
                            //Si el RadioButton está checked, enviar el resultado
                                stringHTML += "<input id=\"element_" + String.valueOf(j) + "\" name=\"element_" + String.valueOf(j) + "\" type=\"radio\" value=\"" + chk + "\" checked/>";
                            else
                            //Radio deshabilitado
                                stringHTML += "<input id=\"element_" + String.valueOf(j) + "\" name=\"element_" + String.valueOf(j) + "\" type=\"radio\" value=\"" + chk + "\" disabled/>";

                            // Newlines in the button text become "<br/>" before the text goes to
                            // Comun.shorten with a limit of 95.
                            stringHTML += Comun.shorten(chk.replace("\n", "<br/>"), 95) +"<br/>";

                            stringHTML += "<table border=\"0\" width=\"100%\" cellpadding=\"5\" cellspacing=\"5\">";
                            stringHTML += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.sar_nivel) + "</td>";
                            // Index 0 takes the strings ending in 1, index 2 those ending in 2,
                            // and any other index those ending in 3. For example, buttons at
                            // indices 0, 2 and 4 with separators at 1 and 3 get levels 1, 2 and 3,
                            // while a button at index 1 would get the level 3 texts. Every row
                            // below follows the same rule.
                            if(j==0)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_nivel1) + "</td></tr>";
                            else if(j==2)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_nivel2) + "</td></tr>";
                            else
                                stringHTML += "<td>" + getResources().getString(R.string.sar_nivel3) + "</td></tr>";

                            stringHTML += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.sar_tono) + "</td>";
                            if(j==0)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_tono1) + "</td></tr>";
                            else if(j==2)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_tono2) + "</td></tr>";
                            else
                                stringHTML += "<td>" + getResources().getString(R.string.sar_tono3) + "</td></tr>";

                            stringHTML += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.sar_reflejos) + "</td>";
                            if(j==0)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_reflejos1) + "</td></tr>";
                            else if(j==2)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_reflejos2) + "</td></tr>";
                            else
                                stringHTML += "<td>" + getResources().getString(R.string.sar_reflejos3) + "</td></tr>";

                            stringHTML += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.sar_mioclonicas) + "</td>";
                            if(j==0)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_mioclonicas1) + "</td></tr>";
                            else if(j==2)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_mioclonicas2) + "</td></tr>";
                            else
                                stringHTML += "<td>" + getResources().getString(R.string.sar_mioclonicas3) + "</td></tr>";

                            // A bold header spanning both columns groups the italic rows that
                            // follow it.
                            stringHTML += "<tr><td style=\"font-weight:bold\" colspan=\"2\">" + getResources().getString(R.string.sar_reflejos_prim) + "</td></tr>";
                            stringHTML += "<tr><td><i>" + getResources().getString(R.string.sar_succion) + "</i></td>";
                            if(j==0)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_succion1) + "</td></tr>";
                            else if(j==2)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_succion2) + "</td></tr>";
                            else
                                stringHTML += "<td>" + getResources().getString(R.string.sar_succion3) + "</td></tr>";

                            stringHTML += "<tr><td><i>" + getResources().getString(R.string.sar_moro) + "</i></td>";
                            if(j==0)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_moro1) + "</td></tr>";
                            else if(j==2)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_moro2) + "</td></tr>";
                            else
                                stringHTML += "<td>" + getResources().getString(R.string.sar_moro3) + "</td></tr>";

                            stringHTML += "<tr><td><i>" + getResources().getString(R.string.sar_prension) + "</i></td>";
                            if(j==0)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_prension1) + "</td></tr>";
                            else if(j==2)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_prension2) + "</td></tr>";
                            else
                                stringHTML += "<td>" + getResources().getString(R.string.sar_prension3) + "</td></tr>";

                            stringHTML += "<tr><td><i>" + getResources().getString(R.string.sar_oculo) + "</i></td>";
                            if(j==0)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_oculo1) + "</td></tr>";
                            else if(j==2)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_oculo2) + "</td></tr>";
                            else
                                stringHTML += "<td>" + getResources().getString(R.string.sar_oculo3) + "</td></tr>";

                            // Second header spanning both columns, grouping the italic rows that
                            // follow it.
                            stringHTML += "<tr><td style=\"font-weight:bold\" colspan=\"2\">" + getResources().getString(R.string.sar_funcion) + "</td></tr>";
                            stringHTML += "<tr><td><i>" + getResources().getString(R.string.sar_pupilas) + "</i></td>";
                            if(j==0)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_pupilas1) + "</td></tr>";
                            else if(j==2)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_pupilas2) + "</td></tr>";
                            else
                                stringHTML += "<td>" + getResources().getString(R.string.sar_pupilas3) + "</td></tr>";

                            stringHTML += "<tr><td><i>" + getResources().getString(R.string.sar_respiracion) + "</i></td>";
                            if(j==0)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_respiracion1) + "</td></tr>";
                            else if(j==2)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_respiracion2) + "</td></tr>";
                            else
                                stringHTML += "<td>" + getResources().getString(R.string.sar_respiracion3) + "</td></tr>";

                            stringHTML += "<tr><td><i>" + getResources().getString(R.string.sar_frecuencia) + "</i></td>";
                            if(j==0)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_frecuencia1) + "</td></tr>";
                            else if(j==2)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_frecuencia2) + "</td></tr>";
                            else
                                stringHTML += "<td>" + getResources().getString(R.string.sar_frecuencia3) + "</td></tr>";

                            stringHTML += "<tr><td><i>" + getResources().getString(R.string.sar_crisis) + "</i></td>";
                            if(j==0)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_crisis1) + "</td></tr>";
                            else if(j==2)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_crisis2) + "</td></tr>";
                            else
                                stringHTML += "<td>" + getResources().getString(R.string.sar_crisis3) + "</td></tr>";

                            stringHTML += "<tr><td><i>" + getResources().getString(R.string.sar_eeg) + "</i></td>";
                            if(j==0)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_eeg1) + "</td></tr>";
                            else if(j==2)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_eeg2) + "</td></tr>";
                            else
                                stringHTML += "<td>" + getResources().getString(R.string.sar_eeg3) + "</td></tr>";

                            // The last two rows return to bold labels without a group header.
                            stringHTML += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.sar_riesgo) + "</td>";
                            if(j==0)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_riesgo1) + "</td></tr>";
                            else if(j==2)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_riesgo2) + "</td></tr>";
                            else
                                stringHTML += "<td>" + getResources().getString(R.string.sar_riesgo3) + "</td></tr>";

                            stringHTML += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.sar_handicap) + "</td>";
                            if(j==0)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_handicap1) + "</td></tr>";
                            else if(j==2)
                                stringHTML += "<td>" + getResources().getString(R.string.sar_handicap2) + "</td></tr>";
                            else
                                stringHTML += "<td>" + getResources().getString(R.string.sar_handicap3) + "</td></tr>";
                            stringHTML += "</table>";

                            stringHTML += "</span>";
                            stringHTML += "</li>";
                            stringHTML += "</ul>";
                        }
                    }
                }
            }
        }

        //Colorear el resultado en función del valor
        String colorText = (color == -11751600) ? "green" : (color == -26624) ? "orange" : "red";

        // Any color other than the green and orange constants, the no-stage grey included, renders
        // the heading red.
        stringHTML += "<div id=\"valor\">";
        stringHTML += "<h3 style=\"color:" + colorText + "\">" + clasificacion + "</h3>";
        stringHTML += "</div>";

        stringHTML += "<div id=\"observ\">";
        stringHTML += "<h3>" + ctx.getResources().getString(R.string.observaciones) + "</h3>";
        // Observations are encoded, and newlines become CR LF character references so line breaks
        // survive inside the textarea.
        stringHTML += "<textarea name=\"textarea\" rows=\"5\" cols=\"73\">" + TextUtils.htmlEncode(observaciones).replace("\n", "&#13;&#10;") + "</textarea>";
        stringHTML += "</div>";

        stringHTML += "</form>";

        stringHTML += "<div id=\"footer\">";
        // Fixed footer, added after the form closes.
        stringHTML += "Generated by <a href=\"http://www.appmaker.example\">Pediatric Scores</a>";
        stringHTML += "</div>";

        stringHTML += "</div>";
        stringHTML += "</body>";

        stringHTML += "</html>";

        return stringHTML;
    }
    /**
     * Adds two values, with -99 as a marker for "no value". Both set gives the sum, and one marked
     * gives the other one. Traces: (2, 0) gives 2, (-99, 0) gives 0, (3, -99) gives 3, and (-99,
     * -99) falls through and returns -99.
     */
    public int sumarTotales(int id1, int id2) {

        if(id2 == -99){
            if (id1 != -99)
                return id1;
        }else{
            if (id1 != -99)
                return (id1+id2);
        }
        return id2;
    }
}

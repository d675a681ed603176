/*
 * Scores a three-part coma scale: each of three spinners maps the position the user picks to a
 * point value from a parallel integer resource array. Every pick stores that value in id1, id2 or
 * id3 and calls mostrarResultado, which adds them up, picks a band colour and text, shows them in
 * a persistent snackbar and refreshes the completion icon. A floating action menu offers clear,
 * notify, save and send actions. Notify opens a patient dialog and then posts a notification and
 * writes a log row. The host must be a MainActivity that implements OnFragmentInteractionListener,
 * because both onAttach and initViews depend on it.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

/**
 * Esta clase corresponde al score Glasgow Pediatrico i Escala Coma (Lactante)
 */
public class GlasgowlFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the section title, which is later shown as the
     * action bar title.
     */
    public final static String ARG_SECTION_TITLE = "section_number";
    public final static String ARG_SECTION_OPC = "opcion";
    /**
     * Points chosen for opening, verbal and motor responses, where -1 means not chosen. total is
     * -1 until at least one component has a value, and color holds the colour int of the current
     * band.
     */
    private int id1 = -1, id2 = -1, id3 = -1, total = -1, color = 0;
    /**
     * texto is the band description and valores is the "E V M" breakdown; both are reused by the
     * notification, logs and HTML summary.
     */
    private String texto = "";
    String valores = "";
    private TextView tv;
    /**
     * A single snackbar and its text view are created once and then updated on every result
     * change.
     */
    private Snackbar snack;

    //Codigo para TRACKER
    private static final String TAG = "PediatricScores"; //tag para el Log
    private Tracker mTracker; //para el registros tracker de pantallas
    //Fin

    private String idpat = "", observ = "";
    private DatabaseHelper db;

    //Layout para generar el archivo de score
    private RelativeLayout rlt01;

    //floating menus
    private FloatingActionsMenu fabMenu;

    /**
     * mParam1 is the section title and mParam2 the navigation option; onDestroyView reads mParam2
     * to choose which menu to restore.
     */
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public GlasgowlFragment() {
        // Constructor vacío requerido
    }

    /**
     * Builds the fragment with both values in its arguments; onCreate reads them back.
     */
    public static GlasgowlFragment newInstance(String sect, String opc ) {
        GlasgowlFragment fragment = new GlasgowlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, sect);
        args.putString(ARG_SECTION_OPC, opc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards the uri to the host only while the fragment is attached, since onDetach clears
     * mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the callback interface, instead of failing
        // later on a null listener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity so it is not held after detach.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflar la vista de este fragmento
        View rootView = inflater.inflate(R.layout.fragment_glasgowl, container, false);

        // Must run before the view is returned, because the spinner listeners and scoreCompleto
        // look up views inside it.
        initViews(rootView);

        return rootView;
    }

    /**
     * Inicia las distintas vistas a utilizar en el fragmento
     *
     * @param rootView la vista principal
     */
    public void initViews(final View rootView) {

        //Agrego el título al Action Bar.
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);


        // The database helper is used only when a log or an assessment is written from the dialog
        // or crearScoreHTML.
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and only dims while the menu is open.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);

        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Dims the overlay to 240 of 255 and makes any touch on it collapse the menu, so
                // the menu closes when the user taps outside it.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick keeps accessibility click handling consistent, and
                        // returning true consumes the touch so views under the overlay do not
                        // receive it.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener lets touches reach the score form again once the menu is
                // closed.
                frameLayout.setOnTouchListener(null);
            }
        });


        com.getbase.floatingactionbutton.FloatingActionButton limpiar = (com.getbase.floatingactionbutton.FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        com.getbase.floatingactionbutton.FloatingActionButton notificar = (com.getbase.floatingactionbutton.FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        com.getbase.floatingactionbutton.FloatingActionButton guardar = (com.getbase.floatingactionbutton.FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        com.getbase.floatingactionbutton.FloatingActionButton enviar = (com.getbase.floatingactionbutton.FloatingActionButton) rootView.findViewById(R.id.fab_email);

        limpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(rootView);
            }
        });

        notificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });

        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });

        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        //Snakbar para mostrar los mensajes.
        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        // Reaches the snackbar's internal text view by id so its alignment, size and line count
        // can be styled.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set
        // below.
        if (Build.VERSION.SDK_INT > 16)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // The snackbar stays visible until it is updated, so the current score is always on
        // screen.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);


        //Declaro el layout para crear el HTML del score
        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);


        // The point values must line up with the entries in gll_apertura_array, because the same
        // position indexes both; an entry of -1 marks a choice that carries no points.
        final int[] valApertura = getResources().getIntArray(R.array.gll_aperturaV_array);
        final Spinner mSpinner = (Spinner) rootView.findViewById(R.id.spnApertura);
        ArrayAdapter<CharSequence> spinAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.gll_apertura_array, R.layout.score_spinner_item);
        spinAdapter.setDropDownViewResource(R.layout.score_spinner_item);
        mSpinner.setAdapter(spinAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // A -1 entry leaves the opening component unchosen, so it adds nothing to the
                // total and keeps the completion icon as a warning.
                int apertura = valApertura[pos];
                if (apertura != -1)
                    id1 = apertura;
                else
                    id1 = -1;
                // The result is recomputed on every selection, including the initial one the
                // spinner reports after its adapter is set.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // With no selection the component counts as unchosen again.
                id1 = -1;
                mostrarResultado();
            }
        });


        // Verbal values come from a separate array, indexed in parallel with gll_verbal_array.
        final int[] valVerbal = getResources().getIntArray(R.array.gll_verbalV_array);
        final Spinner mSpinner2 = (Spinner) rootView.findViewById(R.id.spnVerbal);
        ArrayAdapter<CharSequence> spinAdapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.gll_verbal_array, R.layout.score_spinner_item);
        spinAdapter2.setDropDownViewResource(R.layout.score_spinner_item);
        mSpinner2.setAdapter(spinAdapter2);
        mSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                int verbal = valVerbal[pos];
                if (verbal != -1)
                    id2 = verbal;
                else
                    id2 = -1;
                // The result is recomputed after the verbal component changes.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id2 = -1;
                mostrarResultado();
            }
        });


        // Motor values come from a separate array, indexed in parallel with gll_motora_array.
        final int[] valMotora = getResources().getIntArray(R.array.gll_motoraV_array);
        final Spinner mSpinner3 = (Spinner) rootView.findViewById(R.id.spnMotora);
        ArrayAdapter<CharSequence> spinAdapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.gll_motora_array, R.layout.score_spinner_item);
        spinAdapter3.setDropDownViewResource(R.layout.score_spinner_item);
        mSpinner3.setAdapter(spinAdapter3);
        mSpinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                int motora = valMotora[pos];
                if (motora != -1)
                    id3 = motora;
                else
                    id3 = -1;
                // The result is recomputed after the motor component changes.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id3 = -1;
                mostrarResultado();
            }
        });


    }


    /**
     * Rebuilds total, color, texto and valores from the three stored components, shows them, then
     * updates the completion icon.
     */
    private void mostrarResultado() {

        // Resets to the empty state first, so a total that falls into no band keeps the initial
        // colour and empty text.
        total = -1;
        color = -4144960;
        texto = "";

        // Components are added one at a time with -1 as the empty marker. For example id1=4,
        // id2=-1 and id3=6 give -1, then 4, then 4, then 10, so a partial total is shown as soon
        // as any component is chosen.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);


        // total stays -1 only when all three components are unchosen.
        if (total >= 0) {

            // Bands are 0–8, 9–11, 12–14 and exactly 15, and the 9–11 and 12–14 bands share one
            // colour. For example, a total of 10 matches only the second test and takes
            // gll_valor_2.
            if (total >= 0 && total <= 8) {
                color = -769226;
                texto = getResources().getString(R.string.gll_valor_1);  //<=8 Grave
            }

            if (total >= 9 && total <= 11) {
                color = -26624;
                texto = getResources().getString(R.string.gll_valor_2); //= 9-11 Moderado
            }
            if (total >= 12 && total <= 14) {
                color = -26624;
                texto = getResources().getString(R.string.gll_valor_3); //= 12-14 Leve
            }
            if (total == 15) {
                color = -11751600;
                texto = getResources().getString(R.string.gll_valor_4); //Normal
            }

            // Unchosen components are printed as 0, so id1=4 with the others unset gives "E4 V0
            // M0".
            int apertura, verbal, motora;
            apertura = id1;
            verbal = id2;
            motora = id3;
            if (apertura == -1) apertura = 0;
            if (verbal == -1) verbal = 0;
            if (motora == -1) motora = 0;
            valores = "E" + apertura + " V" + verbal + " M" + motora;
            // Passes the total, band text and breakdown to the shared helper that fills and shows
            // the snackbar.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto, valores);

        } else {
            // With nothing chosen, the snackbar is shown with empty text.
            tv.setText("");
            snack.show();
        }

        scoreCompleto(getView());
    }


    /**
     *
     * Actualiza el icono según el score este completo o no
     *
     * @param rootView la vista principal
     * @return siempre true
     */
    public boolean scoreCompleto(View rootView) {
        // The icon turns into a tick only when all three components are chosen, coloured through
        // Comun.recuperarColor from the band colour; otherwise it is a grey warning.
        ImageView imagen = (ImageView) rootView.findViewById(R.id.txtImg); //ImageView para cambiar el icono
        if (id1 != -1 && id2 != -1 && id3 != -1) {
            imagen.setColorFilter(ContextCompat.getColor(getContext(),Comun.recuperarColor(color)));
            imagen.setImageResource(R.mipmap.ic_done);
        } else {
            imagen.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imagen.setImageResource(R.mipmap.ic_warning);
        }
        // The result is always true, so callers cannot use it to test completion.
        return true;
    }

    /**
     * Limpiar todos los datos seleccionados
     */
    public void limpiarScore(View rootView) {
        //Limpiar todos los datos.
        Comun.limpiarScores(rootView, tv, snack);

        // Forgets the patient id and observations so the next dialog shows hints again.
        idpat = "";
        observ = "";

    }

    /**
     * Notificar en la barra de notificaciones el score.
     */
    public void notificarScore() {
        // Collects patient data first; the notification itself is posted from the dialog's accept
        // button.
        dialogoId("notify");
    }

    /**
     * Funcionalidad para salvar los datos en la aplicación.
     */
    public void salvarScore() {
        // Only shows the pplus_funcion message; no data is stored here.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    } //fin salvarScore

    /**
     * Funcionalidad para enviar por email el resumen.
     */
    public void enviarScore() {
        // Only shows the pplus_funcion message; nothing is sent here.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    } //fin enviarScore

    /**
     * Info para caso.
     */
    public void infoScore() {

        // This bundle replaces the arguments that InfoFragment.newInstance set, because
        // setArguments is called again below, so these four keys are what InfoFragment receives.
        Bundle bundle = new Bundle(); //creo un objeto Bundle
        bundle.putString(ARG_SECTION_TITLE, mParam1);
        bundle.putString("info", getResources().getString(R.string.info_gll));
        bundle.putString("link", getResources().getString(R.string.gll_link));
        bundle.putString("opc", "opcion"); //id del score.

        //La siguiente linea hace el reemplazo del InfoActivity.java, por el fragmento.
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_gll), getResources().getString(R.string.gll_link), "opcion"); //parametros, sección y link que se utiliza para el enlace web.
        fragment.setArguments(bundle);
        // The info screen replaces the score in main_content and is put on the back stack, so Back
        // returns to this fragment.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();

        //Cambiar la forma del menu, cuando se carga la info del score.
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);

    } //fin infoScore

    /**
     * Notificar.
     */
    public void notificar2Score(String id) {
        // Uses the current total, texto and valores, so the notification shows whatever partial or
        // full score is selected when the dialog is accepted.
        int colorNivel;
        // Only the two band colours are matched. The severe band and any other value fall through
        // to rojo, except an empty form (total -1), which is gris.
        if (color == -11751600)
            colorNivel = Comun.getColorGoo(getContext(), R.color.verde);
        else if (color == -26624)
            colorNivel = Comun.getColorGoo(getContext(), R.color.naranja);
        else if (total == -1)
            colorNivel = Comun.getColorGoo(getContext(), R.color.gris);
        else
            colorNivel = Comun.getColorGoo(getContext(), R.color.rojo);
        String titulo = getResources().getString(R.string.title_activity_glasgowl);
        //Titulo del paciente
        String tituloPac = "";
        // An empty id is replaced with the default patient label.
        if (id.equals(""))
            tituloPac = getResources().getString(R.string.paciente_id_default);
        else
            tituloPac = id;

        //Crear la notificación.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), titulo, tituloPac, total, texto, colorNivel, valores);

        // Closes the menu so the overlay stops dimming after the action.
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * Se crea el cuadro de dialogo con el id del paciente
     */
    public void dialogoId(final String opcion) {
        // Shows a dialog for patient id and observations, then runs the action named by opcion
        // when the user accepts.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = (View) getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(v); //indicarle al AlertDialog.Builder el layout que debe utilizar.
        //Indicar el titulo, icono y mensaje de cuadro de dialogo
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        //Permitirle al usuario que lo pueda cancelar
        builder.setCancelable(true);
        final EditText edtId = (EditText) v.findViewById(R.id.edtPacienteId);
        // A stored id is shown as editable text, otherwise only a hint. The same applies to the
        // observations below.
        if (idpat.equals(""))
            edtId.setHint(getResources().getString(R.string.paciente_id_default));
        else
            edtId.setText(idpat);
        final EditText edtObs = (EditText) v.findViewById(R.id.edtObservaciones);
        if (observ.equals(""))
            edtObs.setHint(getResources().getString(R.string.paciente_obs));
        else
            edtObs.setText(observ);

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Empty fields are replaced with default strings, so after an accept idpat and
                // observ are never empty. The next dialog then prefills those defaults instead of
                // showing hints.
                idpat = edtId.getText().toString();

                if (idpat.equals(""))
                    idpat = getResources().getString(R.string.paciente_id_default);

                observ = edtObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }


                // "save" stores the score, "send" and any unknown value email it, and "notify"
                // posts a notification and logs it.
                switch (opcion) {

                    case "save":
                        // The summary uses <br/> for the HTML; crearScoreHTML turns it into a
                        // newline for the log text.
                        crearScoreHTML(getResources().getString(R.string.title_activity_glasgowl), idpat, observ, getResources().getString(R.string.total_score) + total + " (" + valores + ")<br/>" + texto, "salvar");
                        break;
                    case "send":
                        crearScoreHTML(getResources().getString(R.string.title_activity_glasgowl), idpat, observ, getResources().getString(R.string.total_score) + total + " (" + valores + ")<br/>" + texto, "email");
                        break;
                    case "notify":
                        notificar2Score(idpat);
                        //Salvar información en el Logs
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_glasgowl), idpat, observ, getResources().getString(R.string.total_score) + total + " (" + valores + ")\n" + texto);
                        Logs logs = new Logs(msg);
                        db.createLogs(logs);
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_glasgowl), idpat, observ, getResources().getString(R.string.total_score) + total + " (" + valores + ")<br/>" + texto, "email");
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling leaves idpat and observ as they were.
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // Closes the menu while the dialog is open.
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }


    /**
     *
     * Crear el HTML del score.
     *
     * @param titulo título que tendrá el score
     * @param idPaciente identificación del paciente
     * @param observaciones observaciones que se han definido para el score
     * @param resumen resumen del score
     * @param tipoArchivo porque tipo de archivo se quiere generar
     */
    public void crearScoreHTML(String titulo, String idPaciente, String observaciones, String resumen, String tipoArchivo) {
        //Crear el archivo y el HTML.
        if (idPaciente.equals(""))
            idPaciente = getResources().getString(R.string.paciente_id_default);
        // The same HTML string is both stored as the assessment body and written as the email
        // attachment.
        String mensaje = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, idPaciente, observaciones, resumen, color, total);
        // "salvar" writes a log row, an assessment row and a confirmation toast; any other value
        // goes down the email path.
        if (tipoArchivo.equals("salvar")) {
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, idPaciente, observaciones, resumen.replace("<br/>", "\n"));
            Logs logs = new Logs(msg);
            db.createLogs(logs);

            //Salvar en la Base de datos.
            Assessment assessment = new Assessment(idPaciente, titulo, mensaje, total, " (" + valores + ") " + texto, color, observaciones);
            db.createAssessment(assessment);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            //Enviar el email
            try {
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, idPaciente, observaciones, resumen.replace("<br/>", "\n"));
                Logs logs = new Logs(msg);
                db.createLogs(logs);

                // The file name must match the attachment name passed to getSendEmailIntent on the
                // next line.
                Comun.createCachedFile(getActivity(), "score.html", mensaje);
                //Llamar a la siguiente activity, para que gestione el envio con el Email.
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_glasgowl), getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                // A failed cache write is reported with the exception text; the log row above has
                // already been written by then.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // Raised when no installed app handles the email intent.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu, whose items are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Both the info and alarm items only show the pplus_funcion message, and returning
            // true marks the item as handled.
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alarma:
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
        // Asks the runtime to run garbage collection when the fragment is destroyed.
        Runtime.getRuntime().gc(); //para que el garbage collector se ejecute.
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the navigation menu of the screen the score was opened from: "lista" restores
        // the list menu, and any other value restores the home menu.
        if (mParam2.equals("lista")) //Para cambiar el menu.
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }

    /**
     * Adds nuevo to a running total in which -1 means empty. For example (-1, -1) gives -1, (5,
     * -1) gives 5 and (3, 7) gives 10, while an unchosen nuevo leaves the total unchanged.
     */
    public int sumarTotales(int nuevo, int total) {
        int valor = total;
        if (total == -1) {
            if (nuevo != -1)
                valor = nuevo;
        } else {
            if (nuevo != -1)
                valor = total + nuevo;
        }
        return valor;
    }

    /**
     * Callback that the host activity must implement; onAttach enforces this and onButtonPressed
     * calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}

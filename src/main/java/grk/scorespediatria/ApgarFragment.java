/*
 * Turns five Apgar spinner choices into a running total, a coloured result band and a completeness
 * icon, and lets the user clear, notify, save or email that result. initViews wires each spinner
 * to one of the fields id1..id5, and every change reruns mostrarResultado, which recomputes total,
 * color and texto from scratch. The floating menu's actions share one patient dialog; its OK
 * button routes by option string to a notification, a database save or an emailed HTML file.
 * Patient id and observations stay in fields between dialogs, so the next dialog is prefilled,
 * until limpiarScore resets them.
 */
package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class ApgarFragment extends Fragment {

    private static final String TAG = "PediatricScores";

    /**
     * Set in onAttach and cleared in onDetach, so it is only non-null while the fragment is
     * attached to a host that implements the interface.
     */
    private OnFragmentInteractionListener mListener;

    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    /**
     * Each id holds the point value of one answered item, or -1 while that item is unanswered;
     * total is -1 until at least one item is answered, and color keeps the last band colour used
     * by the icon, the notification and the saved record.
     */
    private int id1=-1, id2=-1, id3=-1, id4=-1, id5=-1, total=-1, color=0;
    /**
     * mParam1 is the action bar title and mParam2 tells onDestroyView which main menu to restore;
     * idpat and observ remember the last dialog entries.
     */
    private String mParam1, mParam2, texto = "", idpat = "", observ = "";
    private RelativeLayout rlt01;
    private Tracker mTracker;
    private FloatingActionsMenu fabMenu;
    private Snackbar snack;
    private TextView tv;

    // manejo de base de datos
    private DatabaseHelper db;

    public ApgarFragment() {
        // Required empty public constructor
    }

    // Nueva instancia del fragmento con los argumentos pasados
    public static ApgarFragment newInstance(String param1, String param2) {
        // Both strings travel in the arguments Bundle, so the fragment framework can rebuild them
        // and onCreate reads them back.
        ApgarFragment fragment = new ApgarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    // Interfaz para comunicación entre el fragmento y la actividad
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    // En la creación del fragmento recuperar los argumentos pasados
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments mParam1 and mParam2 stay null, and onDestroyView calls equals on
        // mParam2.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    // Añadir la interfaz
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context fails fast with a
        // RuntimeException at attach time.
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
        mListener = null;
    }

    // Crear la parte visual del fragmento con sus vistas
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View fragmentview = inflater.inflate(R.layout.fragment_apgar, container, false);
        // All views, listeners and the shared snackbar are created here, before mostrarResultado
        // can first run from a spinner callback.
        initViews(fragmentview);

        return fragmentview;
    }

    public void initViews(final View rootView) {

        // Menú que cambia cuando estamos en la actividad principal
        ((MainActivity) getActivity()).setChangeMenu();

        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // Se establece conexión con la base de datos
        db = new DatabaseHelper(getActivity());

        // Menú flotante
        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and only dims while the floating menu is open.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // While the menu is open, any touch on the dimmed overlay collapses the menu and
                // consumes the event, so taps don't reach the form underneath.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener on collapse stops the invisible overlay from swallowing
                // touches meant for the spinners.
                frameLayout.setOnTouchListener(null);
            }
        });
        FloatingActionButton limpiar = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        FloatingActionButton notificar = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        FloatingActionButton guardar = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        FloatingActionButton enviar = (FloatingActionButton) rootView.findViewById(R.id.fab_email);
        limpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                limpiarScore(rootView);
            }
        });
        notificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        // Snackbar para mostrar resultado
        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        // The snackbar is built once and reused; mostrarResultado only changes its text and shows
        // it again.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set on
        // the next line.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Replacing the initial long duration with an indefinite one keeps the result visible
        // until the score changes or is cleared.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // Layout global para almacenar score como html
        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);

        // Añadir opciones pulsables generadas desde los datos de un array
        final int res0[] = getResources().getIntArray(R.array.apg_esfuerzoV_array);
        final Spinner apg_esfuerzo = (Spinner) rootView.findViewById(R.id.spnEsfuerzo);
        ArrayAdapter<CharSequence> adapter0 = ArrayAdapter.createFromResource(getActivity(),
                R.array.apg_esfuerzo_array, R.layout.score_spinner_item);
        adapter0.setDropDownViewResource(R.layout.score_spinner_item);
        apg_esfuerzo.setAdapter(adapter0);
        apg_esfuerzo.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The selected position indexes the parallel integer array, so the value
                        // array must have at least as many entries as the label array; a value of
                        // -1 in it marks an option that counts as unanswered.
                        int res = res0[(int) position];
                        if (res != -1) {
                            id1 = res;
                        } else {
                            id1 = -1;
                        }
                        // A Spinner reports its initial selection once laid out, so this also runs
                        // when the screen is first shown.
                        mostrarResultado();
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                        id1 = -1;
                        mostrarResultado();
                    }
                }
        );
        final int res1[] = getResources().getIntArray(R.array.apg_respuestaV_array);
        final Spinner apg_respuesta = (Spinner) rootView.findViewById(R.id.spnRespuesta);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.apg_respuesta_array, R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        apg_respuesta.setAdapter(adapter1);
        apg_respuesta.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int res = res1[(int) position];
                        if (res != -1) {
                            id2 = res;
                        } else {
                            id2 = -1;
                        }
                        mostrarResultado();
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                        id2 = -1;
                        mostrarResultado();
                    }
                }
        );
        final int res2[] = getResources().getIntArray(R.array.apg_frecuenciaV_array);
        final Spinner apg_frecuencia = (Spinner) rootView.findViewById(R.id.spnFrecuencia);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.apg_frecuencia_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        apg_frecuencia.setAdapter(adapter2);
        apg_frecuencia.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int res = res2[(int) position];
                        if (res != -1) {
                            id3 = res;
                        } else {
                            id3 = -1;
                        }
                        mostrarResultado();
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                        id3 = -1;
                        mostrarResultado();
                    }
                }
        );
        final int res3[] = getResources().getIntArray(R.array.apg_tonoV_array);
        final Spinner apg_tono = (Spinner) rootView.findViewById(R.id.spnTono);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.apg_tono_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        apg_tono.setAdapter(adapter3);
        apg_tono.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int res = res3[(int) position];
                        if (res != -1) {
                            id4 = res;
                        } else {
                            id4 = -1;
                        }
                        mostrarResultado();
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                        id4 = -1;
                        mostrarResultado();
                    }
                }
        );
        final int res4[] = getResources().getIntArray(R.array.apg_coloracionV_array);
        final Spinner apg_coloracion = (Spinner) rootView.findViewById(R.id.spnColoracion);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.apg_coloracion_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        apg_coloracion.setAdapter(adapter4);
        apg_coloracion.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int res = res4[(int) position];
                        if (res != -1) {
                            id5 = res;
                        } else {
                            id5 = -1;
                        }
                        mostrarResultado();
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                        id5 = -1;
                        mostrarResultado();
                    }
                }
        );

    }

    // Mostrar color según respuestas marcadas
    private void mostrarResultado() {

        total = -1;
        color = -0x3F3F40; // gris sin totales
        texto = "";

        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);

        // The bands are 0 to 3, 4 to 6 and 7 to 10; a total above 10 would keep the grey default
        // and empty text. Partial answers still get a band, for example 2 plus 3 gives 5 and the
        // middle band, while scoreCompleto keeps showing the warning icon.
        if (total >= 0 ) {
            if (total >= 0 && total <= 3) {
                color = -0x0BBCCA; // rojo
                texto = getResources().getString(R.string.apg_valor_1);
            }
            if (total >= 4 && total <= 6) {
                color = -0x006800; // naranja
                texto = getResources().getString(R.string.apg_valor_2);
            }
            if (total >= 7 && total <= 10) {
                color = -0xB350B0; // verde
                texto = getResources().getString(R.string.apg_valor_3);
            }
            // Comun.snackbarBottom receives the shared TextView and snackbar along with the total
            // and its band text.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With nothing answered the snackbar is still shown, but empty.
            tv.setText("");
            snack.show();
        }
        View view = getView();
        // Runs on every recomputation, so the icon always reflects the current ids and band
        // colour.
        scoreCompleto(view);
    }

    // Evaluar si el formulario está completo o no
    public boolean scoreCompleto(View view) {

        ImageView icon = (ImageView) view.findViewById(R.id.txtImg);
        // Any single unanswered item keeps the grey warning icon; only when all five are set does
        // the icon switch to the done image tinted with the band colour.
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1) {
            icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            icon.setImageResource(R.mipmap.ic_warning);
            return false;
        } else {
            icon.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            icon.setImageResource(R.mipmap.ic_done);
            return true;
        }
    }

    // Limpiar opciones marcadas y totales
    public void limpiarScore(View rootView) {
        // Comun.limpiarScores handles the views and snackbar; the patient id and observations are
        // forgotten so the next dialog shows hints again.
        Comun.limpiarScores(rootView, tv, snack);
        idpat = "";
        observ = "";
    }

    // Iniciar notificación score desde botón flotante
    public void notificarScore() {
        dialogoId("notify");
    }

    // Iniciar guardar score desde botón flotante
    public void salvarScore() {
        dialogoId("save");
    }

    // Iniciar envío del score por email desde botón flotante
    public void enviarScore() {
        dialogoId("email");
    }

    // Mostrar información del score desde menú
    public void infoScore(){

        // This Bundle is set on the fragment after newInstance has returned, so it is the one
        // InfoFragment reads.
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_TITLE, mParam1);
        bundle.putString("info", getResources().getString(R.string.info_apg));
        bundle.putString("link", getResources().getString(R.string.apg_link));
        bundle.putString("opc", "opcion");

        Fragment fragment = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_apg), getResources().getString(R.string.apg_link), "opcion");
        // setArguments replaces the arguments newInstance already set with this Bundle.
        fragment.setArguments(bundle);

        // Añadir el fragmento a la activity
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();

        // Cambiar el menú para mostrar las opciones de info
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    // Crear notificación de resultados
    public void notificar2Score(String idpat){
        int colorn;
        // Color de la notificación según resultado
        if (color == -0xB350B0) {
            colorn = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == -0x006800){
            colorn = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            colorn = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            colorn = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String title = getResources().getString(R.string.title_activity_apgar);
        // The parameter shadows the field, so this default only affects the text of this
        // notification.
        if (idpat.equals("")) {
            idpat = getResources().getString(R.string.paciente_id_default);
        }

        Comun.createNotification(getActivity(), getActivity().getApplicationContext(),
                getClass().getSimpleName(), title, idpat, total, texto, colorn);
        // Collapsing here also removes the dimmed overlay and its touch listener via the menu
        // listener.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    // Mostrar dialogo para iniciar guardar, notificar o enviar por email el score
    public void dialogoId(final String opcion){

        final AlertDialog.Builder dialogo = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View vista = inflater.inflate(R.layout.id_dialog, null);
        dialogo.setView(vista);
        dialogo.setTitle(getResources().getString(R.string.paciente));
        dialogo.setMessage(getResources().getString(R.string.paciente_id));
        dialogo.setIcon(R.mipmap.ic_launcher);
        dialogo.setCancelable(true);
        final EditText ev = (EditText) vista.findViewById(R.id.edtPacienteId);
        // A remembered id or note is filled in as real text; otherwise only a hint shows, and the
        // field reads as empty.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }
        final EditText evObs = (EditText) vista.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }
        dialogo.setPositiveButton(getResources().getString(R.string.aceptar),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Empty inputs become the default id and the no-observations text, and both are
                // stored in fields, so the next dialog opens with those values as real text.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }
                // Any option other than notify or save falls to the default branch, which emails
                // the score.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // The log line separates total and band text with a newline, while the
                        // save and email branches build the same text with br tags for the HTML
                        // and turn them back into newlines for their logs.
                        String stringLog = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_apgar), idpat, observ,
                                getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs log = new Logs(stringLog);
                        db.createLogs(log);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_apgar), idpat, observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_apgar), idpat, observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });

        dialogo.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog alerta = dialogo.create();
        alerta.show();

        // The dialog is shown first, then the floating menu is closed behind it.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    // Generar html para guardar o enviar por email resultados
    public void crearScoreHTML(String nomscore, String idpat, String obs, String resultados, String opcion){

        // A second guard because this method is public and can be called without going through the
        // dialog.
        if (idpat.equals("")) {
            idpat = getResources().getString(R.string.paciente_id_default);
        }

        // rlt01, the layout holding the form, is handed to Comun.crearHTMLScore together with the
        // current band colour and total.
        String scorehtml = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01,
                nomscore, idpat, obs, resultados, color, total);

        // Only the exact string salvar saves; any other option value takes the email path.
        if (opcion.equals("salvar")) {

            String stringLog = Comun.crearMsgLogs(getResources().getString(R.string.guardar), nomscore, idpat, obs, resultados.replace("<br/>", "\n"));
            Logs log = new Logs(stringLog);
            db.createLogs(log);
            // The saved record keeps the HTML, the numeric total, band text and colour, so it can
            // be shown later without the form.
            Assessment assess = new Assessment(idpat, nomscore, scorehtml, total, texto, color, obs);
            db.createAssessment(assess);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();

        } else {

            // Mostrar ventana con aplicación para enviar el archivo html adjunto
            try {
                // The log entry is written before the file and intent are created, so it is kept
                // even when sending fails.
                String stringLog = Comun.crearMsgLogs(getResources().getString(R.string.email), nomscore, idpat, obs, resultados.replace("<br/>", "\n"));
                Logs log = new Logs(stringLog);
                db.createLogs(log);
                String htmlFile = "score.html";
                // The HTML goes into a cached file with a fixed name, so each send overwrites the
                // previous one before the intent attaches it.
                Comun.createCachedFile(getActivity(), htmlFile, scorehtml);
                Intent emailIntent = Comun.getSendEmailIntent(
                        getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_apgar),
                        getResources().getString(R.string.email_adj), htmlFile);
                // startActivity throws ActivityNotFoundException when no app can handle the
                // intent; that case shows a message instead of crashing.
                startActivity(emailIntent);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            }
            catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Función para añadir la opción del menú definida en score.xml
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        // This only takes effect because onCreate called setHasOptionsMenu(true).
        inflater.inflate(R.menu.score, menu);
    }

    // Definir acciones al seleccionar las opciones [info] o [alarma] del menú
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_info:

                infoScore();
                return true;

            case R.id.action_alarma:

                // Opens the alarm dialog titled with this score, passing the fixed numbers
                // unchanged to Comun.dialogoAlarm and using the class simple name as its tag.
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_apgar), 1, 120, 5, getClass().getSimpleName());
                return true;

            default:
                // Unhandled items go to the superclass, which returns false so the host can handle
                // them.
                return super.onOptionsItemSelected(item);
        }
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a garbage collection; the JVM may ignore the request.
        Runtime.getRuntime().gc();
    }

    public void onDestroyView() {
        super.onDestroyView();

        // Restaurar los menús principales según la opción desde la que se abrió el score
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Folds one item into a running total where -1 means nothing counted yet. The first answered
     * item replaces -1, later answered ones are added, and -1 items leave the sum unchanged; for
     * example the ids 2, -1, 1 give -1, then 2, 2 and 3.
     */
    public int sumarTotales(int id, int sum) {

        if (sum == -1) {
            if (id == -1)
                sum = id;
            else
                sum = id;
        } else {
            if (id == -1)
                sum = sum;
            else
                sum = sum + id;
        }
        return sum;
    }
}

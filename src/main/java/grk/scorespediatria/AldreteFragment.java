/*
 * Presents a five-criterion score as a form and keeps a running result. Each spinner maps its
 * chosen position through a parallel integer resource array into one of id1–id5, then calls
 * mostrarResultado, which sums the answered criteria into total, picks green at 9 or more and
 * orange below, and refreshes the shared snackbar and the completion icon. The floating menu
 * clears the form, or opens dialogoId to collect a patient id and observations before
 * notificar2Score posts a notification and a log row is stored. The host must be a MainActivity
 * implementing OnFragmentInteractionListener, and the fragment should come from newInstance.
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

public class AldreteFragment extends Fragment {
    private static final String TAG = "PediatricScores";

    /**
     * Bundle key for the toolbar title; despite its value it carries a title string, read into
     * mParam1 in onCreate.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Bundle key for the caller's origin, read into mParam2; onDestroyView compares it with
     * "lista" to pick the menu to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    private String mParam1;
    private String mParam2;

    /**
     * Built once in initViews and reused for every result update; tv below is its text view,
     * restyled there.
     */
    private Snackbar snack;
    private RelativeLayout rlt01;

    private Tracker mTracker;

    /**
     * Created in initViews, so the dialog and HTML paths that write logs and assessments only work
     * after the view has been created.
     */
    private DatabaseHelper db;

    // Identificador y observaciones del paciente
    private String idpat = "";
    private String observ = "";

    // Barra flotante de opciones
    private FloatingActionsMenu fabMenu;

    /**
     * Points for each criterion, in spinner order; -1 means unanswered, and scoreCompleto treats
     * the form as complete only when none of the five is -1.
     */
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    /**
     * Stays -1 until at least one criterion is answered, so -1 and 0 mean different things: an
     * empty form versus a real score of zero.
     */
    private int total = -1;

    /**
     * ARGB colour of the current result, set by mostrarResultado and read by scoreCompleto,
     * notificar2Score and crearScoreHTML.
     */
    private int color = 0;
    /**
     * Interpretation text; only filled when total reaches 9, otherwise left empty and appended as
     * such to notifications and reports.
     */
    private String texto = "";

    private TextView tv;

    private OnFragmentInteractionListener mListener;

    /*********************************
     *
     * MÉTODOS
     *
     **********************************/

    /**
     * Utilizar esta instancia para crear un nuevo Fragment
     * @param sectionNumber  Título a mostrar
     * @param opcion  Desde qué fragment es llamado
     * @return    Instancia de   AldreteFragment
     */
    public static AldreteFragment newInstance(String sectionNumber, String opcion) {
        // Stores the title and origin as arguments so they survive recreation of the fragment;
        // onCreate reads them back.
        AldreteFragment fragment = new AldreteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, sectionNumber);
        args.putString(ARG_SECTION_OPC, opcion);
        fragment.setArguments(args);
        return fragment;
    }

    public AldreteFragment() {
        // Es necesario un ctor sin argumentos.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
        // With no arguments both params stay null, and onDestroyView would then fail on
        // mParam2.equals.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Este interfaz debe ser implementado por activities
     * para permitir a un fragment comunicar eventos a la activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void onButtonPressed(Uri uri) {
        // mListener is null before onAttach and after onDetach, so a press outside that window is
        // dropped silently.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host activity cannot receive fragment events.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference lets the detached activity be collected and makes onButtonPressed
        // a no-op.
        mListener = null;
    }

    /**
     * Mètodo onCreateView: Fragment que se va a mostrar en el main
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_aldrete, container, false);
        // Builds all widgets and listeners against rootView before returning it; initViews casts
        // the host to MainActivity, so any other host fails here.
        initViews(rootView);
        return rootView;
    }

    /**
     * Mètodo initViews:  Definición de los elementos gráficos
     * @param view
     */
    public void initViews(final View view) {
        //Cambiar iconos toolbar
        ((MainActivity) getActivity()).setChangeMenu();

        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // One helper per view creation; the dialog callbacks and crearScoreHTML use it for logs
        // and saved assessments.
        db = new DatabaseHelper(getActivity());

        // Transparencia botón flotante.
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent so it does not dim the form until the floating menu
        // opens.
        frameLayout.getBackground().setAlpha(0);

        // Menu y acciones botones flotantes
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new com.getbase.floatingactionbutton.FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Dims the form at alpha 240 of 255 while the menu is open; the touch listener
                // below collapses the menu on any touch on the overlay.
                frameLayout.getBackground().setAlpha(240);
                //Al tocar fuera se pliega la barra flotante
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Calls performClick so accessibility services see a click, and returns
                        // true so the touch does not reach the form beneath.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }
            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener on collapse lets touches pass through to the spinners
                // again.
                frameLayout.setOnTouchListener(null);
            }
        });

        final FloatingActionButton actionNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        final FloatingActionButton actionLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        final FloatingActionButton actionGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        final FloatingActionButton actionEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        // Each floating button only delegates; clearing needs the root view so Comun.limpiarScores
        // can reset the spinners.
        actionLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });

        actionNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });

        actionGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });

        actionEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // The snackbar is anchored to the fragment's root view; its text view is restyled once
        // here and then reused by every update.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, hence the SDK check; the gravity call after it
        // covers older devices too.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension((R.dimen.snackbar_textsize)));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Replaces the long duration given to make, so the result stays on screen until the
        // snackbar is changed or dismissed.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // Actividad
        final int[] arrayActividadV = getResources().getIntArray(R.array.ald_actividadV_array);
        final Spinner spActividad = (Spinner) view.findViewById(R.id.spnActividad);
        ArrayAdapter<CharSequence> adActividad = ArrayAdapter.createFromResource(getActivity(),R.array.ald_actividad_array, R.layout.score_spinner_item);
        adActividad.setDropDownViewResource(R.layout.score_spinner_item);
        spActividad.setAdapter(adActividad);
        spActividad.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int posicion, long id) {
                // Position indexes the value array, which must line up with the label array; e.g.
                // position 2 with values {-1, 0, 1, 2} gives id1 = 1.
                int arrayActividad = arrayActividadV[posicion];
                // A -1 entry marks a placeholder row, so choosing it returns the criterion to
                // unanswered.
                if (arrayActividad != -1) {
                    id1 = arrayActividad;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }
            // With no selection the criterion counts as unanswered and the result is recomputed
            // without it.
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                id1 = -1;
                mostrarResultado();
            }
        });

        // Respiracion
        final int[] arrayRespiracionV = getResources().getIntArray(R.array.ald_respiracionV_array);
        // Feeds id2; ald_respiracionV_array needs one entry per label, or a position beyond its
        // end throws ArrayIndexOutOfBoundsException.
        final Spinner spRespiracion = (Spinner) view.findViewById(R.id.spnRespiracion);
        ArrayAdapter<CharSequence> adRespiracion = ArrayAdapter.createFromResource(getActivity(),R.array.ald_respiracion_array, R.layout.score_spinner_item);
        adRespiracion.setDropDownViewResource(R.layout.score_spinner_item);
        spRespiracion.setAdapter(adRespiracion);
        spRespiracion.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int posicion, long id) {
                int arrayRespiracion = arrayRespiracionV[posicion];
                if (arrayRespiracion != -1) {
                    id2 = arrayRespiracion;
                } else {
                    id2 = -1;
                }
                mostrarResultado();
            }
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                id2 = -1;
                mostrarResultado();
            }
        });

        // Circulacion
        final int[] arrayCirculacionV = getResources().getIntArray(R.array.ald_circulacionV_array);
        // Feeds id3 by the same position-to-value lookup, with -1 again meaning unanswered.
        final Spinner spCirculacion = (Spinner) view.findViewById(R.id.spnCirculacion);
        ArrayAdapter<CharSequence> adCirculacion = ArrayAdapter.createFromResource(getActivity(),R.array.ald_circulacion_array, R.layout.score_spinner_item);
        adCirculacion.setDropDownViewResource(R.layout.score_spinner_item);
        spCirculacion.setAdapter(adCirculacion);
        spCirculacion.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int posicion, long id) {
                int arrayCirculacion = arrayCirculacionV[posicion];
                if (arrayCirculacion != -1) {
                    id3 = arrayCirculacion;
                } else {
                    id3 = -1;
                }
                mostrarResultado();
            }
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                id3 = -1;
                mostrarResultado();
            }
        });

        // Saturacion
        final int[] arraySaturacionV = getResources().getIntArray(R.array.ald_saturacionV_array);
        // Feeds id4; every change recomputes the whole result from all five fields rather than
        // adjusting the old total.
        final Spinner spSaturacion = (Spinner) view.findViewById(R.id.spnSaturacion);
        ArrayAdapter<CharSequence> adSaturacion = ArrayAdapter.createFromResource(getActivity(),R.array.ald_saturacion_array, R.layout.score_spinner_item);
        adSaturacion.setDropDownViewResource(R.layout.score_spinner_item);
        spSaturacion.setAdapter(adSaturacion);
        spSaturacion.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int posicion, long id) {
                int arraySaturacion = arraySaturacionV[posicion];
                if (arraySaturacion != -1) {
                    id4 = arraySaturacion;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Conciencia
        final int[] arrayConcienciaV = getResources().getIntArray(R.array.ald_concienciaV_array);
        // Feeds id5, the last criterion that scoreCompleto requires before showing the done icon.
        final Spinner spConciencia = (Spinner) view.findViewById(R.id.spnConciencia);
        ArrayAdapter<CharSequence> adConciencia = ArrayAdapter.createFromResource(getActivity(),R.array.ald_conciencia_array, R.layout.score_spinner_item);
        adConciencia.setDropDownViewResource(R.layout.score_spinner_item);
        spConciencia.setAdapter(adConciencia);
        spConciencia.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int posicion, long id) {
                int arrayConciencia = arrayConcienciaV[posicion];
                if (arrayConciencia != -1) {
                    id5 = arrayConciencia;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                id5 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Método mostrarResultado: Muestra el resultado del score
     */
    private void mostrarResultado() {

        // Resetting first makes the result depend only on the current id fields, never on a
        // previous computation.
        total = -1;
        // Grey is the colour when no criterion is answered. notificar2Score maps that empty form
        // to gris.
        color = 0xFFC0C0C0;
        texto = "";

        // Chained through sumarTotales: with id1=2, id2=-1, id3=1, id4=-1, id5=2 total goes -1, 2,
        // 2, 3, 3, 5.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);

        if (total >= 0) {
            // 9 or more is green with the ald_valor_1 text; any lower score, partial forms
            // included, is orange with no text.
            if (total >= 9) {
                color = 0xFF4CAF50;
                texto = getResources().getString(R.string.ald_valor_1);
            }else {
                color = 0xFFFF9800;
            }
            // Any total from 0 upward, even from a partial form, is shown through the shared
            // snackbar together with texto.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With nothing answered the snackbar is still shown, but empty.
            tv.setText("");
            snack.show();
        }
        // Refreshes the status icon after every change, using the colour just chosen.
        scoreCompleto(getView());
    }

    /**
     * Método completo: Comprueba si el score está completo y
     * cambia el icono y el color del indicador
     * @return   boolean true
     */
    public boolean scoreCompleto(View view) {
        ImageView imgAlerta = (ImageView) view.findViewById(R.id.txtImg);
        // The result colour is used only when all five criteria are answered; a partial form shows
        // the grey warning icon whatever its total.
        if (id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1 && id5 != -1) {
            imgAlerta.setColorFilter(ContextCompat.getColor(getContext(),Comun.recuperarColor(color)));
            imgAlerta.setImageResource(R.mipmap.ic_done);
        } else {
            imgAlerta.setColorFilter(ContextCompat.getColor(getContext(),R.color.gris));
            imgAlerta.setImageResource(R.mipmap.ic_warning);
        }
        // The return value is always true and carries no information.
        return true;
    }

    /**
     * Método limpiarScore: Inicializa todas las variables
     * resetea todos los Spinner y el color del boton informar
     * @param view
     */
    public void limpiarScore(View view){
        // Also clears the stored patient id and observations, so the next dialog shows hints
        // instead of the previous patient's data.
        Comun.limpiarScores(view,tv,snack);
        idpat = "";
        observ = "";
    }

    /**
     * Método notificarScore: Crea una notificación con el resultado del score
     */
    public void notificarScore() {
        // Notifying goes through the patient dialog first; notificar2Score runs only after the
        // positive button.
        dialogoId("notify");
    }

    /**
     * Método salvarScore: Avisa de que la función no está disponible
     */
    public void salvarScore() {
        // Shows the unavailable-feature toast and never reaches the "save" branch of dialogoId.
        Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Método enviarScore: Avisa de que la función no está disponible
     */
    public void enviarScore() {
        Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Método infoScore: Recupera html a mostrar con la información
     */
    public void infoScore() {
        // Usar esta instancia de InfoFragment para crear el fragment
        Bundle args = new Bundle();
        // This bundle is attached with setArguments after newInstance, so it is what InfoFragment
        // receives; "opc" holds the ARG_SECTION_OPC key string itself.
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_ald));
        args.putString("link", getResources().getString(R.string.ald_link));
        args.putString("opc", ARG_SECTION_OPC);

        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_ald), getResources().getString(R.string.ald_link), ARG_SECTION_OPC);
        fragment.setArguments(args);
        // Replaces the main content and adds this transaction to the back stack, so Back returns
        // to the score form.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(this.getClass().getName())
                .commit();
        ((MainActivity)getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Método notificar2Score: Se lanza una vez se ha
     * introducido el identificador del paciente
     * @param idpaciente
     */
    public void notificar2Score(String idpaciente) {
        int colorID;
        // Checks are ordered: green and orange first, then an empty form, so the final red branch
        // is taken only for a colour outside those cases.
        if (color == 0xFF4CAF50) {
            colorID = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == 0xFFFF9800){
            colorID = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            colorID = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            colorID = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String titulo = getResources().getString(R.string.title_activity_aldrete);
        String paciente = "";
        // An empty id becomes the default patient label in the notification.
        if (idpaciente.equals("")) {
            paciente = getResources().getString(R.string.paciente_id_default);
        } else {
            paciente = idpaciente;
        }
        // Passes the class name, title, patient, total, texto and resolved colour on to
        // Comun.createNotification.
        Comun.createNotification(getActivity(),getActivity().getApplicationContext(), getClass().getSimpleName(), titulo, paciente, total, texto, colorID);

        // Collapsing also makes the overlay transparent again through onMenuCollapsed.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Método dialogoId: Construye el formulario para pedir
     * el identificador del paciente
     * @param opcion
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated without a parent because the dialog supplies its own container.
        final View dialogView = inflater.inflate(R.layout.id_dialog, null);
        build.setView(dialogView);
        build.setTitle(getResources().getString(R.string.paciente));
        build.setMessage(getResources().getString(R.string.paciente_id));
        build.setIcon(R.mipmap.ic_launcher);
        build.setCancelable(true);

        final EditText ev = (EditText) dialogView.findViewById(R.id.edtPacienteId);
        // A remembered id or observation is prefilled; otherwise only a hint shows, so an
        // untouched field reads back as empty text.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }
        final EditText evObs = (EditText) dialogView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        build.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Empty inputs are replaced by default strings before use, so idpat and observ are
                // never empty after the positive button.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }
                // "notify" posts a notification and logs plain text with line breaks; "save" and
                // any other value build HTML with <br/> and save it or send it by email.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // Creamos el mensaje a mostar ne nuestra BBDD interna
                        String msg1 = Comun.crearMsgLogs(getResources().getString(R.string.notificar),getResources().getString(R.string.title_activity_aldrete), idpat, observ,
                                getResources().getString(R.string.total_score) + total + "\n" + texto);
                        // The log row is written after the notification is posted, using the same
                        // total and texto.
                        Logs logs = new Logs(msg1);
                        db.createLogs(logs);
                        break;
                    case "save":
                        // "salvar" tells crearScoreHTML to store a log and an assessment instead
                        // of sending an email.
                        crearScoreHTML(getResources().getString(R.string.title_activity_aldrete), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        // Any other option, the email case included, goes to the cached-file and
                        // send path.
                        crearScoreHTML(getResources().getString(R.string.title_activity_aldrete), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });
        build.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling keeps the previously remembered id and observations unchanged.
                dialog.cancel();
            }
        });
        AlertDialog dialog = build.create();
        dialog.show();

        // Collapsed right after the dialog is shown so the dimmed overlay does not stay behind it.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Método crearScoreHTML: Crea el formato para el email o para presentación,
     * también guarda el score en la BBDD
     * @param titulo
     * @param idpaciente
     * @param observ
     * @param informe
     * @param salvar
     */
    public void crearScoreHTML(String titulo, String idpaciente, String observ, String informe, String salvar) {
        // Local copy shadowing the field; an empty id is replaced for the report only and the
        // stored field is left alone.
        String idpat = idpaciente;
        if (idpaciente.equals("")) {
            idpat = getResources().getString(R.string.paciente_id_default);
        }
        // The HTML report is built from the form layout rlt01 plus the current colour and total.
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(),rlt01,titulo,idpat,observ,informe, color, total);
        // Saving converts <br/> back to line breaks for the log, then stores the full HTML with
        // score, text and colour as an assessment.
        if (salvar.equals("salvar")) {
            String msg2 = Comun.crearMsgLogs(getResources().getString(R.string.guardar),titulo, idpat, observ,
                    informe.replace("<br/>", "\n"));
            Logs logs = new Logs(msg2);
            db.createLogs(logs);
            Assessment assessment = new Assessment(idpat, titulo, html, total, texto, color, observ);
            db.createAssessment(assessment);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            // Crear un archivo en caché y adjuntarlo a un email o un mensaje
            try {
                String msg3 = Comun.crearMsgLogs(getResources().getString(R.string.email),titulo, idpat, observ,
                        informe.replace("<br/>", "\n"));
                Logs logs = new Logs(msg3);
                db.createLogs(logs);
                // The report is written as score.html in the cache and that same name is passed to
                // the email intent, so both must stay in step.
                Comun.createCachedFile(getActivity(),"score.html", html);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_aldrete),getResources().getString(R.string.email_adj),"score.html"));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException emailex) {
                Toast.makeText(getActivity(),getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Método onCreateOptionsMenu: Inicializa los iconos Alarma e Info del Action Bar
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the alarm and info icons; onOptionsItemSelected handles both.
        inflater.inflate(R.menu.score, menu);
    }

    /**
     * Método onOptionsItemSelected: Asocia las opciones de los iconos del Action Bar
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Both icons only show the unavailable toast and return true so the event is consumed
            // here.
            case R.id.action_alarma:
                Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_info:
                Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            default:
                // Other items fall through to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Método onDestroy: Limpia los recursos de memoria
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only requests a collection; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    /**
     * Método onDestroyView: Restaura el ActionBar según desde
     * que fragment ha sido llamado.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requires mParam2 from the arguments; "lista" restores the list menu, any other origin
        // the home menu.
        if (mParam2.equals("lista")){
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    // Método para sumar los totales
    public int sumarTotales(int id, int total) {
        // Combines one criterion into the running total: -1 stays -1 until the first answered
        // value replaces it, then later ones add; e.g. (-1, -1) gives -1, (0, -1) gives 0, (2, 5)
        // gives 7.
        if (total == -1) {
            if (id != -1) {
                total = id;
            }
        } else {
            if (id != -1) {
                total += id;
            }  // Si el id en defecto --> no incrementa el total
        }
        return total;
    }
}

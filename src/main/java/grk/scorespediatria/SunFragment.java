/*
 * Runs a pediatric score form on five spinners: each choice maps through a parallel integer
 * resource array to a point value, and the points are summed into a total. The total, an
 * interpretation text and a result colour are shown in a persistent Snackbar, and a status icon
 * turns to "done" once all five spinners hold a value. A floating action menu offers clear,
 * notify, save and email; here only clear and notify do real work, while save and email show a
 * toast. Notify asks for a patient id and observations in a dialog, posts a notification and
 * writes a log row through DatabaseHelper. The result fields id1..id5, total, color and texto are
 * shared state, rewritten by mostrarResultado and read by the notification and HTML report paths.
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
 * SunFragment
 * Class: Fragment that implements a pediatric score
 */
public class SunFragment extends Fragment {

    private static final String TAG = "PediatricScores";
    /**
     * Bundle keys for the two creation arguments; onCreate reads them back into mParam1 (ActionBar
     * and info title) and mParam2 (which menu title onDestroyView restores).
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    private String mParam1;
    private String mParam2;
    /**
     * id1..id5 hold the point value of each spinner, with -1 meaning no value; total stays -1
     * while all five are -1; color is an ARGB int set by mostrarResultado and read when colouring
     * the icon, the notification and the HTML report.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, total = -1, color = 0;
    /**
     * texto is the interpretation text for the current total, and is empty below the threshold;
     * idpat and observ keep the last patient id and observations entered, so the next dialog is
     * prefilled, until limpiarScore empties them.
     */
    private String texto = "", idpat = "", observ = "";
    // Base de datos local
    private DatabaseHelper db;
    // Listener de interaccion con la actividad
    private OnFragmentInteractionListener mListener;
    // Variables para los floating buttons
    private FloatingActionsMenu fabMenu;
    // Snackbar
    private Snackbar snack;
    /**
     * Message TextView inside the Snackbar, styled once in initViews and then rewritten on every
     * result change.
     */
    private TextView tv;
    // Relative layout del score
    private RelativeLayout rlt01;
    // Tracker
    private Tracker mTracker;

    /**
     * Constructor
     * Required empty public constructor
     */
    public SunFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SunFragment.
     */
    public static SunFragment newInstance(String param1, String param2) {
        // Creation arguments go through the Bundle rather than fields so that the fragment can be
        // recreated by the framework with the same title and option.
        SunFragment fragment = new SunFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Method
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Indicamos que este fragmento tendra menu propio
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Method
     * @param uri
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Method
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails at once with a
        // RuntimeException instead of failing later in onButtonPressed.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Method
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach makes onButtonPressed a no-op until the fragment is
        // attached again.
        mListener = null;
    }

    /**
     * Method
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching to the container, which the fragment manager adds
        // itself; initViews needs the root to find every widget.
        View rootView = inflater.inflate(R.layout.fragment_sun, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Inicializa y muestra los diferentes elementos de la UI
     * @param rootView View
     */
    public void initViews(final View rootView){

        // Establecer el titulo de la ActionBar
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // Instancia de la base de datos
        db = new DatabaseHelper(getActivity());

        // Gestion del Floating Action Bar
        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The overlay behind the FAB menu starts fully transparent and is only dimmed while the
        // menu is expanded.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);

        FloatingActionsMenu.OnFloatingActionsMenuUpdateListener listener =
                new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                    @Override
                    public void onMenuExpanded() {
                        // While expanded, the overlay is almost opaque and any touch on it
                        // collapses the menu and consumes the event, so the form underneath cannot
                        // be used until the menu closes.
                        frameLayout.getBackground().setAlpha(240);
                        frameLayout.setOnTouchListener(
                                new View.OnTouchListener() {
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
                        // Removing the touch listener on collapse lets touches reach the form
                        // again.
                        frameLayout.setOnTouchListener(null);
                    }
                };
        fabMenu.setOnFloatingActionsMenuUpdateListener(listener);

        // The four buttons are clear, notify, save and email; only clear and notify lead beyond a
        // toast in this class.
        FloatingActionButton fabAviso1 = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabAviso2 = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        FloatingActionButton fabAviso3 = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        FloatingActionButton fabAviso4 = (FloatingActionButton) rootView.findViewById(R.id.fab_email);

        fabAviso1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(rootView);
            }
        });
        fabAviso2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        fabAviso3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        fabAviso4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // Snackbar y TextView
        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        // The Snackbar's internal text view is styled directly: centred text, up to five lines, a
        // size from dimens and the primary colour as background.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17 on, so older devices rely on the gravity set on
        // the next line.
        if(Build.VERSION.SDK_INT > 16) tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // An indefinite duration keeps the result bar on screen until it is changed or cleared,
        // rather than hiding after a few seconds.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // Relative layout del score
        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);

        // Gestor evento spinner01
        final int[] valores1 = getResources().getIntArray(R.array.sun_expresionV_array);
        final Spinner spinner1 = (Spinner) rootView.findViewById(R.id.spnExpresion);

        // The display array and the value array valores1 are read by the same position, so both
        // resources must have the same length and order.
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.sun_expresion_array, R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spinner1.setAdapter(adapter1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // A value of -1 in the value array marks an entry with no score, and it leaves id1
                // unset; every change then recomputes the whole result.
                int posicion = valores1[pos];
                if (posicion != -1) {
                    id1 = posicion;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection the item counts as unset, so the total and the completion icon
                // fall back as if the spinner were empty.
                id1 = -1;
                mostrarResultado();
            }
        });

        // Gestor evento spinner02
        final int[] valores2 = getResources().getIntArray(R.array.sun_estadoV_array);
        final Spinner spinner2 = (Spinner) rootView.findViewById(R.id.spnEstado);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.sun_estado_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spinner2.setAdapter(adapter2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same scheme as the first spinner: the position indexes valores2, and -1 leaves
                // id2 unset.
                int posicion = valores2[pos];
                if (posicion != -1) {
                    id2 = posicion;
                } else {
                    id2 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }
        });

        // Gestor evento spinner03
        final int[] valores3 = getResources().getIntArray(R.array.sun_movimientosV_array);
        final Spinner spinner3 = (Spinner) rootView.findViewById(R.id.spnMovimientos);

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.sun_movimientos_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spinner3.setAdapter(adapter3);
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same scheme: the position indexes valores3, and -1 leaves id3 unset.
                int posicion = valores3[pos];
                if (posicion != -1) {
                    id3 = posicion;
                } else {
                    id3 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }
        });

        // Gestor evento spinner04
        final int[] valores4 = getResources().getIntArray(R.array.sun_respiracionV_array);
        final Spinner spinner4 = (Spinner) rootView.findViewById(R.id.spnRespiracion);

        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(), R.array.sun_respiracion_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spinner4.setAdapter(adapter4);
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same scheme: the position indexes valores4, and -1 leaves id4 unset.
                int posicion = valores4[pos];
                if (posicion != -1) {
                    id4 = posicion;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Gestor evento spinner05
        final int[] valores5 = getResources().getIntArray(R.array.sun_fcV_array);
        final Spinner spinner5 = (Spinner) rootView.findViewById(R.id.spnFrecuencia);

        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(), R.array.sun_fc_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spinner5.setAdapter(adapter5);
        spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same scheme: the position indexes valores5, and -1 leaves id5 unset.
                int posicion = valores5[pos];
                if (posicion != -1) {
                    id5 = posicion;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Actualiza el marcador grafico de total
     */
    private void mostrarResultado(){

        // Identificador del tipo de resultado (color gris por defecto)
        total = -1;
        // Each call starts from a grey, empty, -1 result, so the outcome depends only on the
        // current five ids and never on earlier calls.
        color = -4144960;
        texto = "";
        // Unset ids are skipped; for example 1, -1, 2, 0, 1 gives 1, 1, 3, 3, 4.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);

        // Any set item makes the total at least 0, even when its value is 0; a total of 4 or more
        // is red with the sun_valor_1 text, and 0 to 3 is orange with no text.
        if (total >= 0){
            if (total >= 4) {
                // Rojo
                color = -769226;
                texto = getResources().getString(R.string.sun_valor_1);
            } else {
                // Naranja
                color = -26624;
            }
            // Cambiar el texto de la Snackbar
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // When nothing is selected the bar stays visible but with an empty message.
            tv.setText("");
            snack.show();
        }
        // Actualizar el icono de score completo
        scoreCompleto(getView());
    }

    /**
     * La informacion completada se considera completa cuando
     * los spinners tienen un elemento seleccionado
     * @param vista
     * @return siempre true
     */
    public boolean scoreCompleto(View vista) {

        // The icon shows "done" in the result colour only when all five ids are set; a partial
        // form shows a grey warning icon even though the Snackbar already shows a partial total.
        ImageView btn = (ImageView) vista.findViewById(R.id.txtImg);

        if((id1!=-1) && (id2!=-1) && (id3!=-1) && (id4!=-1) && (id5!=-1)) {
            btn.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            btn.setImageResource(R.mipmap.ic_done);
        } else {
            btn.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            btn.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    /**
     * Limpia la informacion del score
     * @param vista
     */
    public void limpiarScore(View vista){
        // Comun.limpiarScores resets the view and the Snackbar; the patient id and observations
        // are also emptied so that the next dialog shows hints instead of old text.
        Comun.limpiarScores(vista, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * Notifica el total obtenido en el score
     */
    public void notificarScore(){
        // Notification goes through the patient dialog first, which calls notificar2Score only
        // after the user accepts.
        dialogoId("notify");
    }

    /**
     * Muestra el aviso pplus_funcion
     */
    public void salvarScore(){
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Muestra el aviso pplus_funcion
     */
    public void enviarScore(){
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Muestra el fragmento de informacion del score
     */
    public void infoScore(){
        // Fragment info
        Bundle extras = new Bundle();
        // The extras bundle passed to setArguments becomes the info fragment's arguments,
        // replacing whatever newInstance stored, so InfoFragment reads the title, info text, link
        // and option from these keys.
        extras.putString(ARG_SECTION_TITLE, mParam1);
        extras.putString("info", getResources().getString(R.string.info_sun));
        extras.putString("link", getResources().getString(R.string.sun_link));
        extras.putString("opc", "opcion");
        Fragment fragmentInfo = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_sun), getResources().getString(R.string.sun_link), "opcion");
        fragmentInfo.setArguments(extras);
        // The transaction is added to the back stack under this class name, so Back returns to the
        // form.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragmentInfo)
                .addToBackStack(((Object) this).getClass().getName())
                .commit();
        // toolbar y titulo
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Genera e introduce una notificacion en la barra de notificaciones
     */
    public void notificar2Score(String idpat){
        // Maps the stored result color to a notification color by exact value. Any value not
        // matched gives rojo, except an empty form (total -1), which gives gris.
        int color_notificacion;
        // The exact ARGB values are compared to those set by mostrarResultado; a red total falls
        // through to the final branch.
        if(color==-11751600){
            // Verde
            color_notificacion = Comun.getColorGoo(getContext(), R.color.verde);
        } else if(color==-26624){
            // Naranja
            color_notificacion = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if(total==-1){
            color_notificacion = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            color_notificacion = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        // Crear notificacion tipo 2
        String escala = getResources().getString(R.string.title_activity_sun);
        // The parameter shadows the field, so an empty id is replaced with the default label only
        // for this notification.
        if(idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(),
                ((Object) this).getClass().getSimpleName(), escala, idpat, total, texto, color_notificacion);
        // Cerrar fab
        if(fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Despliega un Alert Dialog para solicitar informacion sobre el paciente
     * @param opcion "notify", "save" o "email"
     */
    public void dialogoId(final String opcion){
        // Constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflar la vista de la actividad
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflating with a null parent is needed because the dialog supplies its own parent when
        // it shows the view.
        final View vista_principal = inflater.inflate(R.layout.id_dialog, null);
        builder.setView(vista_principal);
        // Titulo, mensaje e icono
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        // Cancelable
        builder.setCancelable(true);
        // Edit text del dialog box
        final EditText ev = (EditText) vista_principal.findViewById(R.id.edtPacienteId);
        // A stored id is shown as editable text, and an empty one only as a hint; after one
        // accepted dialog the stored values are never empty, because defaults replace empty input.
        if(idpat.equals("")){
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }
        final EditText evObs = (EditText) vista_principal.findViewById(R.id.edtObservaciones);
        if(observ.equals("")){
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }
        // Eventos botones
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Empty input is stored as the default id or "no observations" text, so every
                // later notification, log or report always has non-empty patient fields.
                idpat = ev.getText().toString();
                if(idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                if(observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);

                switch (opcion){
                    case "notify":
                        // The notification uses the shared total and texto, and the log text joins
                        // the total label, the total and the interpretation with a newline.
                        notificar2Score(idpat);
                        // Cadena para guardar en el log
                        String msgLogs2 = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_sun),
                                idpat, observ,
                                getResources().getString(R.string.total_score)+total+"\n"+texto);
                        // Instancia del objeto de log
                        Logs log2 = new Logs(msgLogs2);
                        // Evento guardar en la tabla 'logs' la informacion
                        db.createLogs(log2);
                        break;
                    case "save":
                        // The report text uses an HTML break instead of a newline; crearScoreHTML
                        // turns it back into a newline for the log.
                        crearScoreHTML(getResources().getString(R.string.title_activity_sun), idpat, observ, getResources().getString(R.string.total_score)+total+"<br/>"+texto, "salvar");
                        break;
                    // Any option other than notify or save falls through to the email branch.
                    default:
                    case "email":
                        crearScoreHTML(getResources().getString(R.string.title_activity_sun), idpat, observ, getResources().getString(R.string.total_score)+total+"<br/>"+texto, "email");
                        break;
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Show dialog
        AlertDialog dialog = builder.create();
        // Opening the dialog also collapses the FAB menu, which removes the dimmed overlay behind
        // it.
        dialog.show();
        // Cerrar fab
        if(fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Genera un informe HTML del score
     * @param escala
     * @param idpat
     * @param observ
     * @param texto
     * @param opcion
     */
    public void crearScoreHTML(String escala, String idpat, String observ, String texto, String opcion) {

        // The parameter is checked again here because this method can be called directly and not
        // only from the dialog.
        if (idpat.equals("")){
            idpat = getResources().getString(R.string.paciente_id_default);
        }
        // Html template del score
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, escala, idpat, observ, texto, color, total);

        switch (opcion){
            case "salvar":
                // Cadena para guardar en el log
                String msgLogs2 = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                        escala, idpat, observ, texto.replace("<br/>", "\n"));
                // Instancia del objeto de log
                Logs log2 = new Logs(msgLogs2);
                // Evento guardar en la tabla 'logs' la informacion
                db.createLogs(log2);
                // Evento guardar en la tabla 'assessment' la informacion
                Assessment assessment = new Assessment(idpat, escala, html, total, this.texto, color, observ);
                // The Assessment stores this.texto, the field with just the interpretation, while
                // the log uses the parameter texto, which also holds the total label.
                db.createAssessment(assessment);
                Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
                break;
            default:
            case "email":
                try {
                    // Cadena para guardar en el log
                    String msgLogs3 = Comun.crearMsgLogs(getResources().getString(R.string.email),
                            escala, idpat, observ, texto.replace("<br/>", "\n"));
                    // Instancia del objeto de log
                    Logs log3 = new Logs(msgLogs3);
                    // Evento guardar en la tabla 'logs' la informacion
                    db.createLogs(log3);
                    // Crear el fichero cache de adjuntar
                    String filename = "score.html";
                    // The attachment file must be written before the email intent is started,
                    // because the intent refers to it by filename.
                    Comun.createCachedFile(getActivity(), filename, html);
                    // Intent de envio del email
                    startActivity(Comun.getSendEmailIntent(
                            getResources().getString(R.string.email_send),
                            getResources().getString(R.string.title_activity_sun),
                            getResources().getString(R.string.email_adj),
                            filename));
                } catch (IOException e) {
                    // A failed cache write is reported to the user, and no email starts.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.email) + ": " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                } catch (ActivityNotFoundException e2) {
                    // If no app can handle the send intent, the user gets the email_gmail message
                    // instead of a crash.
                    Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Crea el menu de la parte superior
     * @param menu Menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate el menu; esto anade items a la action bar si esta presente
        inflater.inflate(R.menu.score, menu);
    }

    /**
     * Define que hacer si una opcion del menu es seleccionada
     * @param item MenuItem
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manejar el click en el item
        switch (item.getItemId()) {
            // Both menu actions only show the pplus_funcion message and report the event as
            // handled.
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            default:
                // Accion por defecto
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Metodo del ciclo de vida -> onResume
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Metodo del ciclo de vida -> onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Solicitar la recoleccion de basura
        Runtime.getRuntime().gc();
    }

    /**
     * Metodo del ciclo de vida -> onDestroyView
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // toolbar
        if(mParam2.equals("lista")){
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Sumar los totales
     * @param id
     * @param sumatoria
     * @return
     */
    public int sumarTotales(int id, int sumatoria){
        // -1 means nothing summed yet, so the first set id replaces it instead of being added to
        // it; for example sumarTotales(3, -1) is 3, sumarTotales(-1, 3) is 3 and sumarTotales(2,
        // 3) is 5.
        if(sumatoria==-1){
            sumatoria = id!=-1 ? id : sumatoria;
        } else {
            sumatoria = id!=-1 ? sumatoria + id : sumatoria;
        }
        return sumatoria;
    }

    /**
     * Interface
     */
    public interface OnFragmentInteractionListener {
        /**
         * The host activity receives Uris from onButtonPressed through this callback.
         */
        void onFragmentInteraction(Uri uri);
    }
}

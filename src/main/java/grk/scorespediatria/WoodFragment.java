/*
 * Scores a six-item assessment. Each spinner choice maps to points from a parallel integer
 * resource array, and every change re-sums the points in mostrarResultado through sumarTotales.
 * The total, a colour and an interpretation text are shown in an indefinite snackbar, and an icon
 * marks whether all six items are answered. A floating action menu with a dimming scrim offers
 * clear, notify, save and email. Notify runs through dialogoId, which asks for a patient id and
 * observations, then posts a notification and writes a log row through DatabaseHelper. The fields
 * id1 to id6, total, color, texto, idpat and observ carry state between these steps, and the host
 * activity must be a MainActivity that implements OnFragmentInteractionListener.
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

public class WoodFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back. The key strings themselves do
     * not matter as long as both sides use these constants.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    private static final String TAG = "PediatricScores";

    private Tracker mTracker; //Google-Analytics

    /**
     * Points for each of the six spinners, with -1 meaning no choice. total is their sum, and it
     * stays -1 only while every item is -1.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, id6 = -1, total = -1;
    /**
     * Colour int picked by mostrarResultado. It is reused for the completeness icon tint, the
     * notification colour and the saved Assessment.
     */
    private int color = 0;
    private String texto = "";
    /**
     * Patient id and observations from the last accepted dialog. They pre-fill the next dialog and
     * are cleared by limpiarScore.
     */
    private String idpat = "";
    private String observ = "";
    private TextView tv;
    private Snackbar snack;
    private RelativeLayout rlt01;
    private FloatingActionsMenu fabMenu;
    private DatabaseHelper db;
    /**
     * mParam1 is the section title shown in the app bar. mParam2 decides in onDestroyView which
     * menu title the activity gets back.
     */
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public WoodFragment() {
        // Required empty public constructor
    }

    //Parametros pasados al fragmento
    public static WoodFragment newInstance(String section, String opcion) {
        // Arguments go into a Bundle rather than a constructor so the framework can re-create the
        // fragment with the empty constructor and still find them.
        WoodFragment fragment = new WoodFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, section);
        args.putString(ARG_SECTION_OPC, opcion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never invokes onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    // Metodo para comunicar el fragmento con la activity
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, so attaching to any other context fails at once
        // instead of later in onButtonPressed.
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
        // Cleared on detach so that onButtonPressed becomes a no-op and the detached activity is
        // not kept.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is not attached to container here (false), because the fragment manager adds it
        // itself.
        View view = inflater.inflate(R.layout.fragment_wood, container, false);
        initViews(view);
        return view;

    }

    public void initViews(View view) {

        //Modificamos el menu y mostramos titulo en appbar y menu
        MainActivity mainAct = (MainActivity) getActivity();
        // The menu swap comes before the title so that the score menu is in place when the title
        // is set; this call assumes the host is MainActivity.
        mainAct.setChangeMenu();
        mainAct.setActionBarTitle(mParam1);

        //Inicializamos el Helper para la db
        db = new DatabaseHelper(getActivity());

        //Inicializamos el FAB y hacemos scrim
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The scrim background starts fully transparent and is only darkened while the FAB menu is
        // expanded.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // An alpha of 240 out of 255 almost hides the form behind the open menu.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        // Any touch on the scrim is consumed by returning true, and it collapses
                        // the menu, so the form underneath cannot be edited while the menu is
                        // open.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener on collapse lets touches reach the form again.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fab_clear = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab_save = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fab_notify = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fab_email = (FloatingActionButton) view.findViewById(R.id.fab_email);

        fab_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root view passed in here is the one Comun.limpiarScores resets.
                limpiarScore(view);
            }
        });
        fab_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        fab_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        fab_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        //Creamos el snackBar
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set just
        // after.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        // Up to five lines leaves room for the total plus the interpretation text.
        tv.setMaxLines(5);
        View sn = snack.getView();
        sn.setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        //Cogemos la referencia al layout
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        //Inicializamos el arrayVal, spinner, y adaptador
        final int[] arrayvalRelacion = getResources().getIntArray(R.array.woo_relacionV_array);
        final Spinner spinnerRelacion = (Spinner) view.findViewById(R.id.spnRelacion);
        ArrayAdapter<CharSequence> adapterRelacion = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.woo_relacion_array, R.layout.score_spinner_item
        );
        adapterRelacion.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerRelacion.setAdapter(adapterRelacion);

        //Añadimos evento para cambiar valores
        spinnerRelacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long rowId) {
                // In both branches id1 ends up equal to the array entry, so a -1 entry counts as
                // no choice. The spinner's initial selection also arrives here, so the result is
                // computed once during setup.
                int value = arrayvalRelacion[index];
                if (value != -1) id1 = value;
                else id1 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the item stops counting toward the total and toward
                // completeness.
                id1 = -1;
                mostrarResultado();
            }
        });

        //Inicializamos el arrayVal, spinner, y adaptador
        final int[] arrayvalCianosis = getResources().getIntArray(R.array.woo_cianosisV_array);
        final Spinner spinnerCianosis = (Spinner) view.findViewById(R.id.spnCianosis);
        ArrayAdapter<CharSequence> adapterCianosis = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.woo_cianosis_array, R.layout.score_spinner_item
        );
        adapterCianosis.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerCianosis.setAdapter(adapterCianosis);

        //Añadimos evento para cambiar valores
        spinnerCianosis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long rowId) {
                // Same mapping as the first spinner, into id2.
                int value = arrayvalCianosis[index];
                if (value != -1) id2 = value;
                else id2 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }
        });


        //Inicializamos el arrayVal, spinner, y adaptador
        final int[] arrayvalMurmullo = getResources().getIntArray(R.array.woo_murmulloV_array);
        final Spinner spinnerMurmullo = (Spinner) view.findViewById(R.id.spnMurmullo);
        ArrayAdapter<CharSequence> adapterMurmullo = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.woo_murmullo_array, R.layout.score_spinner_item
        );
        adapterMurmullo.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerMurmullo.setAdapter(adapterMurmullo);

        //Añadimos evento para cambiar valores
        spinnerMurmullo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long rowId) {
                // Same mapping, into id3.
                int value = arrayvalMurmullo[index];
                if (value != -1) id3 = value;
                else id3 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }
        });


        //Inicializamos el arrayVal, spinner, y adaptador
        final int[] arrayvalRetracciones = getResources().getIntArray(R.array.woo_retraccionesV_array);
        final Spinner spinnerRetracciones = (Spinner) view.findViewById(R.id.spnRetracciones);
        ArrayAdapter<CharSequence> adapterRetracciones = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.woo_retracciones_array, R.layout.score_spinner_item
        );
        adapterRetracciones.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerRetracciones.setAdapter(adapterRetracciones);

        //Añadimos evento para cambiar valores
        spinnerRetracciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long rowId) {
                // Same mapping, into id4.
                int value = arrayvalRetracciones[index];
                if (value != -1) id4 = value;
                else id4 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });


        //Inicializamos el arrayVal, spinner, y adaptador
        final int[] arrayvalSibilancias = getResources().getIntArray(R.array.woo_sibilanciasV_array);
        final Spinner spinnerSibilancias = (Spinner) view.findViewById(R.id.spnSibilancias);
        ArrayAdapter<CharSequence> adapterSibilancias = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.woo_sibilancias_array, R.layout.score_spinner_item
        );
        adapterSibilancias.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerSibilancias.setAdapter(adapterSibilancias);

        //Añadimos evento para cambiar valores
        spinnerSibilancias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long rowId) {
                // Same mapping, into id5.
                int value = arrayvalSibilancias[index];
                if (value != -1) id5 = value;
                else id5 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -1;
                mostrarResultado();
            }
        });


        //Inicializamos el arrayVal, spinner, y adaptador
        final int[] arrayvalEstado = getResources().getIntArray(R.array.woo_estadoV_array);
        final Spinner spinnerEstado = (Spinner) view.findViewById(R.id.spnEstado);
        ArrayAdapter<CharSequence> adapterEstado = ArrayAdapter.createFromResource(this.getActivity(),
                R.array.woo_estado_array, R.layout.score_spinner_item
        );
        adapterEstado.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerEstado.setAdapter(adapterEstado);

        //Añadimos evento para cambiar valores
        spinnerEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long rowId) {
                // Same mapping, into id6.
                int value = arrayvalEstado[index];
                if (value != -1) id6 = value;
                else id6 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -1;
                mostrarResultado();
            }
        });
    } //initViews

    /**
     * Rebuilds the result from scratch on every call, so a selection that is changed back to -1
     * drops out cleanly.
     */
    private void mostrarResultado() {

        // Starting from -1 lets sumarTotales tell that no item has been chosen yet from a real
        // total of 0.
        total = -1;
        //Gris
        color = -4144960;
        texto = "";

        // Example: if id1=2, id3=1 and the rest are -1, total goes -1, 2, 2, 3, 3, 3, 3. That ends
        // at 3, so the result is orange with empty text.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);

        if (total != -1) {
            // Example: choices of 2, 1 and 2 give 5, which reaches this threshold and shows red
            // with the woo_valor_1 text.
            if (total >= 5) {
                //Rojo
                color = -769226;
                texto = getResources().getString(R.string.woo_valor_1);
            } else {
                //Naranja
                color = -26624;
            }
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With no item chosen, the snackbar is shown with empty text rather than hidden.
            tv.setText("");
            snack.show();
        }

        //Compruebo si el score está completo
        scoreCompleto(getView());
    }

    /**
     * Tints a done icon with the result colour once all six ids differ from -1, and otherwise
     * shows a grey warning icon. The return value is true in both cases.
     */
    public boolean scoreCompleto(View view) {
        //Compruebo si el score está completo
        ImageView tx = (ImageView) view.findViewById(R.id.txtImg);

        if (id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1 && id5 != -1 && id6 != -1) {
            //Funcion para compatibilidad con todos los api
            tx.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            tx.setImageResource(R.mipmap.ic_done);
        } else {
            //Funcion para compatibilidad con todos los api
            tx.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            tx.setImageResource(R.mipmap.ic_warning);
        }
        return true;

    }

    public void limpiarScore(View view) {
        // Comun.limpiarScores resets the form. Clearing idpat and observ makes the next dialog
        // show hints again instead of the old patient.
        Comun.limpiarScores(view, tv, snack);
        idpat="";
        observ="";
    }

    public void notificarScore() {
        // Only "notify" is passed to dialogoId in this class.
        dialogoId("notify");
    }

    public void salvarScore() {
        // Both save and email only show the pplus_funcion toast here, so the "save" and email
        // branches of dialogoId are not reached from these buttons.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }


    public void infoScore() {
        //Cambiamos de fragmento
        Bundle arguments = new Bundle();
        //Creamos fragmento y pasamos los parametros
        arguments.putString(ARG_SECTION_TITLE, mParam1);
        // These arguments are also given to InfoFragment.newInstance. The setArguments call below
        // replaces whatever bundle newInstance attached.
        arguments.putString("info", getResources().getString(R.string.info_woo));
        arguments.putString("link", getResources().getString(R.string.woo_link));
        arguments.putString("opc", ARG_SECTION_OPC);

        Fragment fragment = InfoFragment.newInstance(mParam1
                , getResources().getString(R.string.info_woo)
                , getResources().getString(R.string.woo_link)
                , ARG_SECTION_OPC);
        fragment.setArguments(arguments);

        //Hacemos el cambio de fragmento
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();

        //Cambiamos el menu
        MainActivity mainAct = (MainActivity) getActivity();
        // Resets the host menu for the info screen.
        mainAct.setOriginalMenu(mParam1);

    }

    /**
     * The idpat parameter shadows the field; an empty value falls back to the default patient
     * string.
     */
    public void notificar2Score(String idpat) {

        //Color de la notificacion segun el resultado (verde, naranja o rojo)
        int colorNotificacion;
        // Only the exact colour int listed here maps to green, the orange result maps to orange,
        // and every other value maps to red, except an empty form (total -1), which maps to grey.
        if (color == -11751600) {
            colorNotificacion = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == -26624) {
            colorNotificacion = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            colorNotificacion = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            colorNotificacion = Comun.getColorGoo(getContext(), R.color.rojo);
        }

        String titulo = getResources().getString(R.string.title_activity_wood);
        String aux;
        if (idpat.equals("")) {
            aux = getResources().getString(R.string.paciente_id_default);
        } else {
            aux = idpat;
        }

        // The class's simple name is passed along with the title, patient, total, interpretation
        // text and the chosen colour.
        Comun.createNotification(getActivity(),
                getActivity().getApplicationContext(),
                getClass().getSimpleName(),
                titulo,
                aux, total, texto, colorNotificacion);

        //Cerramos el FAB menu una vez pulsado un boton
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }

    }

    /**
     * Collects the patient id and observations, then dispatches on opcion: "notify" posts and
     * logs, "save" stores an Assessment, and any other string emails an HTML report.
     */
    public void dialogoId(String opcion) {

        //Lanzamos un alerta para guardar el nombre del paciente y observaciones
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent is given because AlertDialog supplies its own container for the custom view.
        View view = inflater.inflate(R.layout.id_dialog, null);
        builder.setView(view);

        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText ev = (EditText) view.findViewById(R.id.edtPacienteId);
        // A previous id is shown as editable text, and an empty one as a hint only, so leaving it
        // untouched still reads back as empty.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) view.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Empty input is replaced by default strings, so after an accept idpat and observ
                // are never empty, and the next dialog shows those defaults as text.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // The log detail joins total and texto with a newline, while the HTML
                        // branches below use <br/>.
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                                        getResources().getString(R.string.title_activity_wood),
                                                        idpat,
                                                        observ,
                                                        getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs log = new Logs(msg);
                        // Written after the notification is posted, so a log row exists for each
                        // accepted notify.
                        db.createLogs(log);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_wood), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_wood), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling leaves idpat and observ as they were.
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        //Cerramos el FAB menu una vez pulsado un boton
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }

    }

    /**
     * The parameters observ and total shadow the fields: total here is the display string holding
     * the "<br/>" markup, while this.total is the numeric score.
     */
    public void crearScoreHTML(String titulo, String paciente, String observ, String total, String opcion) {

        if (paciente.equals("")) {
            paciente = getResources().getString(R.string.paciente_id_default);
        }
        // The HTML is built in every case, because both the save and the email branches need it.
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, paciente,
                observ, total, color, this.total);

        if (opcion.equals("salvar")) {

            // The log gets the same text as the report, with <br/> turned back into newlines.
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, paciente, observ,
                    total.replace("<br/>", "\n"));
            Logs log = new Logs(msg);
            db.createLogs(log);

            // Stores the report together with the numeric total, text, colour and observations, so
            // a saved score keeps both its HTML and its raw values.
            Assessment assessment = new Assessment(paciente,titulo,html,this.total,texto,color,observ);
            db.createAssessment(assessment);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();

        } else {

            try {

                // The log row is written before the file and the intent, so it remains even if the
                // file write or the email launch fails.
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, paciente, observ,
                        total.replace("<br/>", "\n"));
                Logs log = new Logs(msg);
                db.createLogs(log);

                // The report is written to a cached file named score.html, which the email intent
                // then refers to by the same name.
                Comun.createCachedFile(getActivity(), "score.html", html);

                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                                                getResources().getString(R.string.title_activity_wood),
                                                getResources().getString(R.string.email_adj),
                                                "score.html"));

            } catch (IOException e) {
                // A failed file write is shown in a toast, and no email is started.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu whose action_info and action_alarma items are handled below.
        inflater.inflate(R.menu.score, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Both items only show the pplus_funcion toast and return true, so the activity does
            // not handle them too.
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            default:
                // Any other item goes to the superclass, which returns false so the activity can
                // handle it.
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
        // Runtime.gc only asks the JVM for a collection; it does not force one.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity mainAct = (MainActivity) getActivity();
        // mParam2 "lista" means the fragment was opened from the list, so the menu title goes back
        // to nav_lista; any other value returns to nav_home.
        if (mParam2.equals("lista")) {
            mainAct.setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            mainAct.setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Interface to communication with activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The only call made through this is in onButtonPressed, and only while the fragment is
         * attached.
         */
        void onFragmentInteraction(Uri uri);
    }

    //Método para sumar los diferentes items de los spinner
    public int sumarTotales(int n, int t) {
        // -1 is the "nothing yet" marker for both arguments: sumarTotales(-1,-1)=-1,
        // sumarTotales(2,-1)=2, sumarTotales(0,-1)=0 and sumarTotales(-1,3)=3. A real 0 therefore
        // counts as chosen, but a real point value of -1 cannot be added.
        if (t == -1) {
            if (n != -1) {
                return n;
            }
        } else {
            if (n != -1) {
                return t + n;
            }
        }
        return t;
    }
}

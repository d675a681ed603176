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

///////////////////////////////////////////////////////////
// Escala Observational Pain Score (OPS) para PEDIATRIA //
/////////////////////////////////////////////////////////
public class OpsFragment extends Fragment {
    // Logcat tag
    private static final String TAG = "PediatricScores";

    private OnFragmentInteractionListener mListener;
    private FloatingActionsMenu fabMenu;
    private Snackbar snack;
    private TextView tv;

    // Layout sobre el que realizar la captura del Score
    private RelativeLayout rlt01;

    // Base de datos
    private DatabaseHelper db;

    private String mParam1;
    private String mParam2;

    // Identificadores (valor) de cada campo de la seccion 1 del score
    private int id1 = -1;
    /**
     * All five fields use -1 for "not answered". sumarTotales skips that value and scoreCompleto
     * checks for it.
     */
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;

    // Total del scrore
    private int total = -1;

    // Color asociado al resultado total del scrore
    private int color = 0;

    // Informe de resultados obtenidos en el score
    private String texto = "";

    // Identificador y observaciones del paciente
    private String idpat = "";
    private String observ = "";

    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    // Google Analytics: identificador unico para el seguimiento
    private Tracker mTracker;


    public OpsFragment() {
    }

    /**
     * param1 is the section title shown in the action bar. param2 is the origin option read back
     * in onDestroyView.
     */
    public static OpsFragment newInstance(String param1, String param2) {
        OpsFragment fragment = new OpsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments, mParam1 and mParam2 stay null, and both are used later for the title
        // and in onDestroyView.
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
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

    @Override
    public View onCreateView(final LayoutInflater inflr, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vw = inflr.inflate(R.layout.fragment_ops, container, false);

        // Inicializacion de vistas
        initViews(vw);

        return vw;
    }

    /**
     * The host must be MainActivity, because getActivity() is cast to it here and in other
     * methods.
     */
    public void initViews(final View vw) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // Instancia del objeto de base de datos
        db = new DatabaseHelper(getActivity());

        // Etiquetas que aparecen cuando se selecciona el FAB y la accion correspondiente
        // Declaracion de las variables para el FAB y los items
        final FrameLayout frameLayout = (FrameLayout) vw.findViewById(R.id.frame_layout);
        // Starts transparent. The overlay only becomes visible while the FAB menu is expanded.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) vw.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu
                .OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // While the menu is open, the overlay is darkened to alpha 240 of 255 and takes
                // every tap to close the menu. The listener is removed on collapse so taps reach
                // the score again.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Clicking anywhere on the screen will collapse the FAB menu
                        v.performClick();
                        fabMenu.collapse();
                        // Consume touch event so that the single tap is not
                        // handled by other views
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

        // Declaracion de las variables del FAB
        final FloatingActionButton limpiarAction = (FloatingActionButton) vw.findViewById(R.id.fab_limpiar);
        final FloatingActionButton notifAction = (FloatingActionButton) vw.findViewById(R.id.fab_notificar);
        final FloatingActionButton salvarAction = (FloatingActionButton) vw.findViewById(R.id.fab_guardar);
        final FloatingActionButton emailAction = (FloatingActionButton) vw.findViewById(R.id.fab_email);
        limpiarAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(vw);
            }
        });
        notifAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        salvarAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        emailAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // Texto y color del Snack
        snack = Snackbar.make(vw, "", Snackbar.LENGTH_LONG);
        // This text view belongs to the snackbar and is reused for every result shown by
        // mostrarResultado and limpiarScore.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17 on, so older devices rely on the gravity set
        // below.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        // Long result texts wrap to at most five lines inside the snackbar.
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Overrides the LENGTH_LONG given to make(), so the result stays on screen until it is
        // replaced or cleared.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // Localizacion del layout que debe ser capturado para el email
        rlt01 = (RelativeLayout) vw.findViewById(R.id.rtl01);

        // Parametros de Tension:
        // Array de valores asociados a las opciones del spinner
        final int[] selectedValues1 = getResources().getIntArray(R.array.ops_tensionV_array);
        // Asignacion del spinner de la vista con el identificador del layout
        Spinner spinner1 = (Spinner) vw.findViewById(R.id.spnTension);
        // Array de String recuperado de los Arrays de String definidos como *.xml
        // en el archivo string.xml con su String title
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ops_tension_array, R.layout.score_spinner_item);
        // Layout que se mostrara, cuando el ArrayAdapter sea desplegado
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        // Asignacion del adapter
        spinner1.setAdapter(adapter1);
        // Trata el acto de seleccionar un item (escuchador de evento)
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The value array is indexed by spinner position, so ops_tensionV_array must have the
            // same length and order as ops_tension_array. An entry of -1 marks an option that
            // counts as not answered.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Recuperar y almacenar el valor del item seleccionado
                int x1 = selectedValues1[pos];
                if (x1 != -1) {
                    id1 = x1;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                // Sin seleccion: valor no asignado
                id1 = -1;
                mostrarResultado();
            }
        });

        // Parametros del Llanto
        final int[] selectedValues2 = getResources().getIntArray(R.array.ops_llantoV_array);
        Spinner spinner2 = (Spinner) vw.findViewById(R.id.spnLlanto);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ops_llanto_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spinner2.setAdapter(adapter2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The same pairing rule applies here: ops_llantoV_array must line up index by index
            // with ops_llanto_array.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int x2 = selectedValues2[pos];
                if (x2 != -1) {
                    id2 = x2;
                } else {
                    id2 = -1;
                }
                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                id2 = -1;
                mostrarResultado();
            }
        });

        // Parametros de Movimientos
        final int[] selectedValues3 = getResources().getIntArray(R.array.ops_movimientosV_array);
        Spinner spinner3 = (Spinner) vw.findViewById(R.id.spnMovimientos);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ops_movimientos_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spinner3.setAdapter(adapter3);
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // ops_movimientosV_array must line up index by index with ops_movimientos_array.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int x3 = selectedValues3[pos];
                if (x3 != -1) {
                    id3 = x3;
                } else {
                    id3 = -1;
                }
                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                id3 = -1;
                mostrarResultado();
            }
        });

        // Parametros de la Agitacion
        final int[] selectedValues4 = getResources().getIntArray(R.array.ops_agitacionV_array);
        Spinner spinner4 = (Spinner) vw.findViewById(R.id.spnAgitacion);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ops_agitacion_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spinner4.setAdapter(adapter4);
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // ops_agitacionV_array must line up index by index with ops_agitacion_array.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int x4 = selectedValues4[pos];
                if (x4 != -1) {
                    id4 = x4;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Parametros de Quejas
        final int[] selectedValues5 = getResources().getIntArray(R.array.ops_quejasV_array);
        Spinner spinner5 = (Spinner) vw.findViewById(R.id.spnQuejas);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ops_quejas_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spinner5.setAdapter(adapter5);
        spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // ops_quejasV_array must line up index by index with ops_quejas_array.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int x5 = selectedValues5[pos];
                if (x5 != -1) {
                    id5 = x5;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                id5 = -1;
                mostrarResultado();
            }
        });
    }

    // Muestra el resultado conseguido por el paciente en el score
    private void mostrarResultado() {
        // Reset before every recalculation so that no band, color or text from an earlier
        // selection survives.
        total = -1;
        color = 0xFFC0C0C0;
        texto = "";

        // The total is rebuilt from all five fields on every change, so a partly filled score
        // still shows a band for the fields chosen so far.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        // The bands are 0 and 1–3 green, 4–6 orange, and 7–10 red. A total above 10 keeps the grey
        // color and empty text set above, but it is still shown. These color literals must stay
        // equal to the cases in notificar2Score, which treats any other value as red.
        if (total >= 0) {
            if (total == 0) {
                color = 0xFF4CAF50;
                texto = getResources().getString(R.string.ops_valor_1);
            }

            if (total >= 1 && total <= 3) {
                color = 0xFF4CAF50;
                texto = getResources().getString(R.string.ops_valor_2);
            }

            if (total >= 4 && total <= 6) {
                color = 0xFFFF9800;
                texto = getResources().getString(R.string.ops_valor_3);
            }

            if (total >= 7 && total <= 10) {
                color = 0xFFF44336;
                texto = getResources().getString(R.string.ops_valor_4);
            }
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            tv.setText("");
            snack.show();
        }

        View kk = getView();
        scoreCompleto(kk);
    }

    // Comprueba si el usuario ha completado el score para cambiar el icono del FAB
    public boolean scoreCompleto(View vw) {
        ImageView fabImage = (ImageView) vw.findViewById(R.id.txtImg);

        // While any field is still -1 the FAB shows the grey warning icon. The band color appears
        // only once all five are set.
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1) {
            // Establecer un color/icono distinto en el FAB (aviso gris) para indicar
            // recordatorio de que faltan datos por introducir
            fabImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            fabImage.setImageResource(R.mipmap.ic_warning);
            return true;
        } else {
            // Establecer el color/icono correspondiente en el FAB (check verde, naranja o rojo)
            // en funcion del resultado del score
            fabImage.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            fabImage.setImageResource(R.mipmap.ic_done);
            return true;
        }
    }

    // Limpiar los valores del score y fijar el valor por defecto
    public void limpiarScore(View vw) {
        // Limpiar los elementos graficos del score
        Comun.limpiarScores(vw, tv, snack);

        // Limpiar los valores interiores
        idpat = "";
        // Clearing these makes the next patient dialog show the hints again instead of the
        // previous patient's data.
        observ = "";
    }

    // Notificar los datos del score por medio de una alarma/aviso
    public void notificarScore() {
        dialogoId("notify");
    }

    // Salvar los datos del score en un archivo HTML
    public void salvarScore() {
        // Muestra un mensaje tipo Toast indicando que la opcion esta habilitada en Pro+
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }

    // Enviar los datos del score por correo electronico
    public void enviarScore() {
        // Muestra un mensaje tipo Toast indicando que la opcion esta habilitada en Pro+
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }

    // Mostrar la informacion del score
    public void infoScore() {
        Bundle arguments = new Bundle();
        // "section_number" is the same key as ARG_SECTION_TITLE.
        arguments.putString("section_number", mParam1);
        arguments.putString("info",
                getResources().getString(R.string.info_ops));
        arguments.putString("link",
                getResources().getString(R.string.ops_link));
        arguments.putString("opc", "opcion");

        Fragment fragment = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_ops),
                getResources().getString(R.string.ops_link), "opcion");
        // setArguments replaces any Bundle set by newInstance with the one built above.
        fragment.setArguments(arguments);

        // Lanzar el fragmento dinamicamente con setArguments (creando una nueva transaccion,
        // la agrega a la pila de atras y realiza la transaccion
        // Replace whatever is in the fragment_container view with this fragment
        // and add the transaction to the back stack so the user can navigate back
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    // Crea una notificacion en el sistema, que sirve de recordatorio al usuario
    public void notificar2Score(String id) {
        // Iniciar diferentes tipos de variables
        int in = 0;
        String titulo = "";
        String id2 = "";

        // The cases match the exact color values set in mostrarResultado. Any unlisted value falls
        // into the red branch, except an empty form (total -1), which is grey.
        switch (color) {
            case 0xFF4CAF50: {
                // Control del color en la notificacion
                in = Comun.getColorGoo(getContext(), R.color.verde);
                break;
            }
            case 0xFFFF9800: {
                in = Comun.getColorGoo(getContext(), R.color.naranja);
                break;
            }
            default: {
                if (total == -1) {
                    in = Comun.getColorGoo(getContext(), R.color.gris);
                    break;
                }
                in = Comun.getColorGoo(getContext(), R.color.rojo);
                break;
            }
        }

        // Titulo informativo, aparece en la barra de estado del telefono
        titulo = getResources().getString(R.string.title_activity_ops);

        // Control del identificador del paciente
        if (id.equals("")) {
            // Same default as in the dialog, so a direct call with an empty id still shows a
            // readable patient label.
            id2 = getResources().getString(R.string.paciente_id_default);
        } else {
            id2 = id;
        }

        // Llamar al metodo para crear una notificacion
        // La notificacion al ser creada desde un Fragment debe llevar el identificador del
        // activity principal
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(),
                getClass().getSimpleName(), titulo, id2, total, texto, in);

        // Collapsing here also removes the darkened overlay and its touch listener.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    // Muestra un cuadro de dialogo para entrar un identificador para el paciente y
    // unas observaciones opcionales
    public void dialogoId(final String opc) {
        final EditText ev;
        final EditText evObs;

        // Crear AlertDialog
        AlertDialog.Builder alertDialogBuilder;
        // Crear un builder para el dialog
        alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // Inflar y asignar el layout para el dialog
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The root is null because AlertDialog provides the parent through setView.
        View dialogView = inflater.inflate(R.layout.id_dialog, null);
        // Pasar y asignar los valores establecidos anteriormente
        alertDialogBuilder.setView(dialogView);

        // Definir el aspecto del dialog (titulo, mensaje, icono y cancelable o no)
        alertDialogBuilder.setTitle(getResources().getString(R.string.paciente));
        alertDialogBuilder.setMessage(getResources().getString(R.string.paciente_id));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        // Back or an outside tap closes the dialog without running any action and without changing
        // idpat or observ.
        alertDialogBuilder.setCancelable(true);

        // Menu de entrada del identificador del paciente
        ev = (EditText) dialogView.findViewById(R.id.edtPacienteId);
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }

        // Menu de entrada de las observaciones del paciente
        evObs = (EditText) dialogView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        // Definir el boton de aceptar las acciones del dialog
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    // Controlar el boton de aceptar
                    public void onClick(DialogInterface dialog, int id) {
                        // Captura y obtiene el contenido del identificador
                        idpat = ev.getText().toString();
                        // Blank input is replaced by the default label, so idpat is never empty
                        // after accepting. The next time the dialog opens, it pre-fills that label
                        // as text instead of showing the hint.
                        if (idpat.equals("")) {
                            idpat = getResources().getString(R.string.paciente_id_default);
                        }
                        // Captura y obtiene el contenido de las observaciones
                        observ = evObs.getText().toString();
                        // Same rule as the identifier: after accepting, observ holds either the
                        // typed text or the "no observations" label.
                        if (observ.equals("")) {
                            observ = getResources().getString(R.string.paciente_sin_obs);
                        }

                        // Segun el valor de opc (notify, save o email) realizar una accion u otra
                        switch (opc) {
                            // The notify log uses "\n" as its line break. The save and email paths
                            // pass "<br/>" for the HTML, and crearScoreHTML turns it back into
                            // "\n" for the log.
                            case "notify": {
                                // Generacion de notificacion
                                notificar2Score(idpat);

                                // Notificaciones -> Generacion de una entrada en la base de datos
                                // dejando constancia de la accion
                                String msg = Comun.crearMsgLogs(
                                        getResources().getString(R.string.notificar),
                                        getResources().getString(R.string.title_activity_ops),
                                        idpat, observ,
                                        getResources().getString(R.string.total_score) + total + "\n" + texto);
                                Logs log = new Logs(msg);
                                db.createLogs(log);
                                break;
                            }
                            // This passes "salvar" onward, because crearScoreHTML stores the score
                            // only when it receives that exact string.
                            case "save": {
                                // Salvar los datos completos del score en un archivo *.HTML
                                crearScoreHTML(getResources().getString(R.string.title_activity_ops),
                                        idpat, observ,
                                        getResources().getString(R.string.total_score) + total + "<br/>" + texto,
                                        "salvar");
                                break;
                            }
                            // Any opc other than "notify" or "save" is handled as email.
                            default: {
                                // Generacion del email con los datos completos del score definido
                                // en un archivo *.HTML que se envia como adjunto en el email
                                crearScoreHTML(getResources().getString(R.string.title_activity_ops),
                                        idpat, observ,
                                        getResources().getString(R.string.total_score) + total + "<br/>" + texto,
                                        "email");
                                break;
                            }
                        }
                    }
                });

        // Definir el boton de cancelar las acciones del dialog
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    // Controlar el boton de cancelar
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelar el dialog
                        dialog.cancel();
                    }
                });

        // Crear el dialogo
        AlertDialog alertDialog = alertDialogBuilder.create();

        // Mostrar el dialogo
        alertDialog.show();

        // The menu is collapsed once the dialog is shown, so the overlay does not stay behind the
        // dialog.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    // Genera el contenido HTML con la informacion del score y lo guarda
    // en la base de datos o lo envia por email
    public void crearScoreHTML(String name, String id, String obs, String msg, String opc) {
        String id2 = "";

        // An empty id is replaced here as well as in the dialog, so direct callers also get the
        // default label.
        if (id.equals("")) {
            id2 = getResources().getString(R.string.paciente_id_default);
        } else {
            id2 = id;
        }

        String sharefile = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01,
                name, id2, obs, msg, color, total);

        // Only "salvar" writes the log and history entries. Every other value takes the email
        // path.
        if (opc.equals("salvar")) {
            // Log de evento: generar entrada en la base de datos
            String msg2 = Comun.crearMsgLogs(getResources().getString(R.string.guardar), name, id2,
                    obs, msg.replace("<br/>", "\n"));
            Logs log = new Logs(msg2);
            db.createLogs(log);

            // Tabla de historico: generar entrada con el score salvado y su valor
            Assessment sc = new Assessment(id2, name, sharefile, total, texto, color, obs);
            db.createAssessment(sc);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score),
                    Toast.LENGTH_SHORT).show();
        } else {
            // The log entry is written before the file and the intent, so it stays recorded even
            // if caching fails or no mail app is found.
            try {
                // Log de evento: generar entrada en la base de datos
                String msg2 = Comun.crearMsgLogs(getResources().getString(R.string.email),
                        name, id2, obs, msg.replace("<br/>", "\n"));
                Logs log = new Logs(msg2);
                db.createLogs(log);

                // Crear archivo HTML y compartirlo via email
                Comun.createCachedFile(getActivity(), "score.html", sharefile);
                // The attachment name must equal the name of the cached file written just above.
                startActivity(Comun.getSendEmailIntent(
                        getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_ops),
                        getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                // An IOException from writing the cache file is printed and shown in a toast, and
                // no email is started.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // Shown when no installed activity can handle the send intent.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Controlador de los eventos de la barra de aplicaciones
    // Inflar el menu y agregar items a la barra superior si existen
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.score, menu);
    }

    // Detectar el evento que producen las opciones de menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_alarma: {
                // Muestra un mensaje tipo Toast indicando que la opcion esta habilitada en Pro+
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
                // Returning true marks the item as handled. Unknown items fall through to super.
                return true;
            }
            case R.id.action_info: {
                // Muestra un mensaje tipo Toast indicando que la opcion esta habilitada en Pro+
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runtime.gc() is only a request to the VM and does not guarantee a collection.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // mParam2 is dereferenced here, so the fragment needs a non-null opcion argument. "lista"
        // restores the list title, and any other value restores the home title.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    // Control del total del score.
    // Utilizar una constante de valor negativo (bandera) para
    // indicar el valor inicial del calculo (total)
    public int sumarTotales(int x, int total) {
        // Returns the running sum with -1 as the "nothing added yet" flag, so callers must start
        // from -1. A field of -1 is skipped, and the first set field replaces the flag instead of
        // being added to it. For example, fields 2, -1, 1, 0, -1 give -1 → 2 → 2 → 3 → 3 → 3. The
        // result stays -1 only when all five fields are -1.
        if (total == -1) {
            if (x != -1) {
                total = x;
            }
        } else {
            if (x != -1) {
                total = total + x;
            }
        }
        return total;
    }
}

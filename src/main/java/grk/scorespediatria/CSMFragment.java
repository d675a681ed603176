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

/**
 * CSM-Fragment
 */
public class CSMFragment extends Fragment {
    private static final String TAG = "PediatricScores";

    // Variables que identifican los dos elementos que llegan desde otro fragmento
    public static final String ARG_SECTION_TITLE = "section_number"; // section_number = titulo
    public static final String ARG_SECTION_OPC = "opcion";

    // Variables con los parametros recibidos
    private String mParam1;
    private String mParam2;

    // IMPORTANTE: listener para informar al MainActivity que este fragment escucha eventos
    private OnFragmentInteractionListener mListener;
    private FloatingActionsMenu fabMenu;

    // Variables Snackbar, mostrar alertas en la parte inferior de la vista
    private Snackbar snack;
    private TextView snackbarText;
    private RelativeLayout rootLayout;

    // Base Datos
    private DatabaseHelper db;
    // Google Analytics
    private Tracker mTracker;

    // Id del score. Aqui se guarda la opcion seleccionada del Spinner.
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    private int id6 = -1;

    // Guardará el total del puntaje
    private int total = -1;
    // Color del puntaje
    private int color = 0;
    // Texto del puntaje
    private String texto = "";
    private String idpat = ""; // idpaciente
    private String observ = ""; // observaciones


    // IMPORTANTE: Este metodo estatico toma los parametros desde un fragment clase y los envia a esta clase, usando Bundle
    /**
     * Usar esta instancia del fragmento cuando necesites crearlo.
     *
     * @param titulo section_number  El titulo del score
     * @param opcion opcion
     * @return Una nueva instancia del Fragmento CSMFragment.
     */
    public static CSMFragment newInstance(String titulo, String opcion) {
        // Parameters travel in the arguments Bundle rather than the constructor, because the
        // framework recreates fragments with the empty constructor and restores the same Bundle.
        CSMFragment fragment = new CSMFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, titulo);
        args.putString(ARG_SECTION_OPC, opcion);
        fragment.setArguments(args);
        return fragment;
    }

    // Constructor obligatorio
    public CSMFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IMPORTANTE: Activar la opcion para que el menu este disponible en el fragment
        setHasOptionsMenu(true);

        // Obtiene los parametros que fueron enviados usando Bundle
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    // IMPORTANTE: Get parameter send to MainActivity
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement the listener, otherwise attaching fails at once.
        // initViews also casts the activity to MainActivity.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_csmt, container, false);
        // Codigo principal
        initViews(rootView);
        return rootView;
    }

    /**
     * Metodo inicial
     */
    public void initViews(final View v) {
        // Cambia el menu
        ((MainActivity) getActivity()).setChangeMenu();
        // Cambia el titulo
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        /**
         * Clase Database
         */
        db = new DatabaseHelper(getActivity());

        // Identificamos el fondo del frame y controlamos su alpha
        final FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.frame_layout);
        // The dim background starts fully transparent and only becomes visible while the floating
        // menu is expanded.
        frameLayout.getBackground().setAlpha(0);

        // Identificamos los componentes del menu floating buttons
        fabMenu = (FloatingActionsMenu) v.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Dims the content behind the open menu. The touch listener added next makes any
                // tap on the dimmed area close the menu.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Calls performClick so the touch still counts as a click for
                        // accessibility. Returning true consumes the touch, so the spinners
                        // underneath cannot be changed while the menu is open.
                        view.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // The listener must be removed on collapse, or the frame would keep swallowing
                // every touch after the menu closes.
                frameLayout.setOnTouchListener(null);
            }
        });

        final FloatingActionButton actionB = (FloatingActionButton) v.findViewById(R.id.fab_limpiar);
        final FloatingActionButton actionC = (FloatingActionButton) v.findViewById(R.id.fab_notificar);
        final FloatingActionButton actionD = (FloatingActionButton) v.findViewById(R.id.fab_guardar);
        final FloatingActionButton actionA = (FloatingActionButton) v.findViewById(R.id.fab_email);

        actionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                limpiarScore(v);
            }
        });
        actionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });
        actionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });
        actionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        /**
         * Snackbar
         */
        snack = Snackbar.make(v, "", Snackbar.LENGTH_LONG);
        // snackbar_text is the id of the message TextView inside the design library's Snackbar
        // layout. The styling below depends on finding it.
        snackbarText = (TextView) snack.getView().findViewById(R.id.snackbar_text); // Set text of snackbar

        // Condicion para versiones mayores a 4.1
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // setTextAlignment only exists from API 17, and JELLY_BEAN is API 16, so the check
            // lets through only 17 and up. Older devices rely on the gravity set below.
            snackbarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER); // Center the text
        }

        snackbarText.setGravity(Gravity.CENTER_HORIZONTAL); // Center the text horizontally
        snackbarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize)); // set text size of snackbar
        snackbarText.setMaxLines(5);

        // Set background color of snackbar
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // This overrides the LENGTH_LONG passed to make(), so the score bar stays on screen until
        // it is replaced.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // Layout que se usa para generar el HTML del score
        rootLayout = (RelativeLayout) v.findViewById(R.id.rtl01);


        /**
         * Controlar el Spinner segun seleccion
         */
        int[] resspn = null;
        Spinner dita = null;
        ArrayAdapter<CharSequence> adapter = null;
        // Guardar las alternativas y los valores que deben sumar en un arreglo
        resspn = getResources().getIntArray(R.array.csm_hallazgoV_array);
        dita = (Spinner) v.findViewById(R.id.spnHallazgo);
        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.csm_hallazgo_array, R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        dita.setAdapter(adapter);
        // A final copy is needed because the anonymous listener captures it, and resspn is
        // reassigned for each of the next spinners.
        final int[] finalResspn = resspn;
        dita.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                // position indexes the value array, so each value array must have the same length
                // and order as its label array. An entry of -1 marks that option as unanswered;
                // any other entry, including 0, counts as answered.
                int selectedItemId = finalResspn[position];
                if (selectedItemId != -1) {
                    id1 = selectedItemId;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id1 = -1;
                mostrarResultado();
            }
        });

        resspn = getResources().getIntArray(R.array.csm_granulonaV_array);
        dita = (Spinner) v.findViewById(R.id.spnGranulona);
        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.csm_granulona_array, R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        dita.setAdapter(adapter);
        final int[] finalResspn1 = resspn;
        dita.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                int selectedItemId = finalResspn1[position];
                if (selectedItemId != -1) {
                    id2 = selectedItemId;
                } else {
                    id2 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id2 = -1;
                mostrarResultado();
            }
        });


        resspn = getResources().getIntArray(R.array.csm_ppdV_array);
        dita = (Spinner) v.findViewById(R.id.spnPPD);
        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.csm_ppd_array, R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        dita.setAdapter(adapter);
        final int[] finalResspn2 = resspn;
        dita.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                int selectedItemId = finalResspn2[position];
                if (selectedItemId != -1) {
                    id3 = selectedItemId;
                } else {
                    id3 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id3 = -1;
                mostrarResultado();
            }
        });


        resspn = getResources().getIntArray(R.array.csm_antecedenteV_array);
        dita = (Spinner) v.findViewById(R.id.spnAntecedente);
        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.csm_antecedente_array, R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        dita.setAdapter(adapter);
        final int[] finalResspn3 = resspn;
        dita.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                int selectedItemId = finalResspn3[position];
                if (selectedItemId != -1) {
                    id4 = selectedItemId;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id4 = -1;
                mostrarResultado();
            }
        });


        resspn = getResources().getIntArray(R.array.csm_radiografiaV_array);
        dita = (Spinner) v.findViewById(R.id.spnRadiografia);
        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.csm_radiografia_array, R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        dita.setAdapter(adapter);
        final int[] finalResspn4 = resspn;
        dita.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                int selectedItemId = finalResspn4[position];
                if (selectedItemId != -1) {
                    id5 = selectedItemId;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id5 = -1;
                mostrarResultado();
            }
        });


        resspn = getResources().getIntArray(R.array.csm_cuadroV_array);
        dita = (Spinner) v.findViewById(R.id.spnCuadro);
        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.csm_cuadro_array, R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        dita.setAdapter(adapter);
        final int[] finalResspn5 = resspn;
        dita.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                int selectedItemId = finalResspn5[position];
                if (selectedItemId != -1) {
                    id6 = selectedItemId;
                } else {
                    id6 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id6 = -1;
                mostrarResultado();
            }
        });

    }


    /**
     * Mostrar EL RESULTADO
     */
    private void mostrarResultado() {
        // Resetear todos los valores
        total = -1;
        // The score is recomputed from the six ids on every change. Color is reset to the neutral
        // value here, and every band below replaces it. These same literals are compared in
        // notificar2Score, so a change here must be made there too.
        color = -4144960;
        texto = "";

        // Sumar todos los valores
        total = sumarTotales(id1, total);
        // Unanswered fields are skipped. For example, answers 2, none, 1, none, 0, 3 give 6, and
        // total stays -1 only when all six are unanswered.
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);

        // Mostrar los valores
        if (total >= 0) { // Si el valor es igual o mayor a CERO

            // Bands are 0-2, 3-4, 5-6 and 7 or more. A partial total is shown as soon as one field
            // is answered. The last two bands share one color value and differ only in text.
            if (total >= 0 && total <= 2) {
                color = -11751600;
                texto = getResources().getString(R.string.csm_valor_1);
            }
            if (total >= 3 && total <= 4) {
                color = -26624;
                texto = getResources().getString(R.string.csm_valor_2);
            }
            if (total >= 5 && total <= 6) {
                color = -769226;
                texto = getResources().getString(R.string.csm_valor_3);
            }
            if (total >= 7) {
                color = -769226;
                texto = getResources().getString(R.string.csm_valor_4);
            }

            // Mensaje que se muestra en pantalla.
            Comun.snackbarBottom(getActivity().getApplicationContext(), snackbarText, snack, total, texto);

        } else {
            // Simplemente enviar vacio, para que aparezca en blanco siempre.
            snackbarText.setText("");
            // The bar is still shown with empty text, so it keeps its place at the bottom even
            // with no answer.
            snack.show();
        }

        // Envia la view para cambiar el color de la imagen
        scoreCompleto(getView());

    }

    /**
     * Metodo que le dice al usuario que falta completar datos
     */
    public boolean scoreCompleto(View v) {
        // Obtiene la imagen para ser usada luego
        ImageView txtImg = (ImageView) v.findViewById(R.id.txtImg);

        // The score counts as complete only when all six fields have a value other than -1. Only
        // then is the band color used for the icon. The caller passes getView(), so this must run
        // after onCreateView has returned.
        if (id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1 && id5 != -1 && id6 != -1) {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            txtImg.setImageResource(R.mipmap.ic_done);
        } else {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            txtImg.setImageResource(R.mipmap.ic_warning);
        }

        return true;
    }

    /**
     * Metodo que limpia los campos y valores del score
     */
    public void limpiarScore(View v) {

        // Resets idpat and observ afterwards so the next dialog shows hints instead of the last
        // patient's data.
        Comun.limpiarScores(v, snackbarText, snack);

        // Limpiar variable
        idpat = "";
        observ = "";
    }

    /**
     * Metodo que muestra un mensaje para generar una notificacion
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    /**
     * Metodo que muestra un mensaje para poder gruardar el score con Observaciones
     */
    public void salvarScore() {
        dialogoId("save");
    }

    /**
     * Metodo que genera el archivo html y lo envia por email
     */
    public void enviarScore() {
        dialogoId("email");
    }

    /**
     * Metodo para mostrar informacion sobre el score
     */
    public void infoScore() {

        // Pasamos las variables usando Bundle.
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_csm));
        args.putString("link", getResources().getString(R.string.csm_link));
        args.putString("opc", "opcion");

        Fragment csmFragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_csm), getResources().getString(R.string.csm_link), "opcion");
        csmFragment.setArguments(args);
        // Added to the back stack so Back returns to this score.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, csmFragment).addToBackStack(getClass().getName()).commit();

        // Mostrar el titulo original y cambiar menu
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Notificación.
     */
    public void notificar2Score(String idp) {

        int color1;

        // Maps the band color back to a notification color. The 5-6 and 7-or-more bands, and the
        // neutral color, all fall to the last branch, except an empty form (total -1), which
        // gets gris.
        if (color == -11751600) {
            color1 = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == -26624) {
            color1 = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            color1 = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            color1 = Comun.getColorGoo(getContext(), R.color.rojo);
        }

        String titulo = getResources().getString(R.string.title_activity_csm);

        // Falls back to the default patient id if the caller passes an empty one.
        if (idp.equals("")) {
            idp = getResources().getString(R.string.paciente_id_default);
        }

        // Meth: createNotification
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), titulo, idp, total, texto, color1);

        // Cerrar el FLOAT MENU para volver a dar click nuevamente.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }


    /**
     * Dialogo utilizado para obtener el id del paciente cuando se quiere enviar un email o guardar un score
     */
    public void dialogoId(final String opcion) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Obtener el layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflar y establecer el layout del dialogo
        // Pasar nulo como vista principal porque va en el layout de dialogo
        final View view = inflater.inflate(R.layout.id_dialog, null);

        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText ev = (EditText) view.findViewById(R.id.edtPacienteId);
        // An empty idpat shows the default as a hint only, so accepting without typing still
        // leaves the field empty until the fallback below.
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

        // Add action buttons
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // guardar el id
                idpat = ev.getText().toString();

                // After the first accept, idpat is never empty again until limpiarScore. Later
                // dialogs then prefill the default text instead of the hint.
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }

                // Guardar la observacion
                observ = evObs.getText().toString();

                // An empty observation is stored as the "no observations" text, so logs and saved
                // scores always carry one.
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                // Only "notify" and "save" are matched by name. Any other option, including
                // "email", takes the email path.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // Se genera el Log agregado por usuario
                        String info = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_csm), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        // The notify path writes its log here. The save and email paths write
                        // theirs inside crearScoreHTML.
                        Logs newlog = new Logs(info);
                        db.createLogs(newlog);
                        break;
                    case "save":
                        // Crea el string resultado con el formato HTML.
                        crearScoreHTML(getResources().getString(R.string.title_activity_csm), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        // Crea el string resultado con el formato HTML.
                        crearScoreHTML(getResources().getString(R.string.title_activity_csm), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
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

        // The menu is collapsed after the dialog is shown, which also clears the dim overlay.
        builder.create().show();

        // Cerrar el FLOAT MENU para volver a dar click nuevamente.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Guarda el score o envía un email con el archivo html
     */
    public void crearScoreHTML(String titulo, String idpac, String obs, String msg, String estado) {

        // Same empty-id fallback as in notificar2Score, for callers other than the dialog.
        if (idpac.equals("")) {
            idpac = getResources().getString(R.string.paciente_id_default);
        }

        // Recuperar los datos del documento html
        String resultado = Comun.crearHTMLScore(getActivity().getApplicationContext(), rootLayout, titulo, idpac, obs, msg, color, total);

        // Only the exact string "salvar" saves to the database. Any other estado sends an email.
        if (estado.equals("salvar")) {
            // Se genera el Log agregado por usuario
            String info = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, idpac, obs, msg.replace("<br/>", "\n"));
            Logs newlog = new Logs(info);
            db.createLogs(newlog);

            // Guardar en la base de datos
            Assessment newassess = new Assessment(idpac, titulo, resultado, total, texto, color, obs);

            db.createAssessment(newassess);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();

        } else {
            try {
                // Se genera el Log agregado por usuario
                String info = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, idpac, obs, msg.replace("<br/>", "\n"));
                Logs newlog = new Logs(info);
                // The log is written before the file is created, so an entry exists even if the
                // file or email step fails.
                db.createLogs(newlog);

                // Create a new file and save it
                Comun.createCachedFile(getActivity(), "score.html", resultado);

                // Send Intent to open email
                Intent i = Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_csm), getResources().getString(R.string.email_adj), "score.html");
                startActivity(i);

            } catch (IOException e) {
                // On a file error no email is sent, and a toast tells the user.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // Raised when no installed app can handle the email intent.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Menu criado para cada tipo de score
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only info and alarm are handled here. Other items go to the default handling.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_info:
                infoScore();
                return true;
            case R.id.action_alarma:
                // Popup para mostrar el formato de la hora.
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_csm), 1, 120, 10, getClass().getSimpleName());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * IMPORTANTE: Interficie usada para enviar datos al MainActivity
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Metodo Garbage Recolector.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        // Restores the title and menu of the screen that opened this score. "lista" means the list
        // screen, and anything else means home.
        super.onDestroyView();

        // Dependiendo de donde viene el fragmento
        if (mParam2.equals("lista")) {
            // Mostrar el titulo original y cambiar menu
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            // Mostrar el titulo original y cambiar menu
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }

    }

    /** Metodos para sumar todos los valores de los scores.
     *
     * @param newt Nuevo total
     * @param oldt Viejo total
     * @return int El total sumado
     */
    public int sumarTotales(int newt, int oldt) {
        // -1 means "no value" for both arguments. For example, (2, -1) gives 2, (-1, 5) gives 5,
        // and (3, 4) gives 7. A 0 answer turns a -1 total into 0, which marks the score as
        // started.
        if (oldt == -1) {
            if (newt != -1) {
                oldt = newt;
            }
        } else {
            if (newt != -1) {
                oldt = oldt + newt;
            }
        }

        return oldt;
    }
}

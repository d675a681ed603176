/*
 * Computes a corrected QT interval from a typed QT value and heart rate and shows the result in a
 * snackbar that stays on screen, with a menu of floating buttons to clear, notify, save or email
 * it. initViews wires the two text fields and three unit spinners so that every change writes a
 * field and calls mostrarResultado, which recomputes total, rebuilds textoekg and refreshes the
 * status icon through scoreCompleto. Notify, save and email first pass through dialogoId, which
 * collects a patient id and observations and then calls notificar2Score or crearScoreHTML, each
 * logging through DatabaseHelper. The host must be MainActivity and implement
 * OnFragmentInteractionListener, and onDestroyView uses the "opcion" argument to restore that
 * activity's menu.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import java.text.DecimalFormat;

/**
 * Use the {@link EKGFragment#newInstance} factory method to create an instance of this fragment.
 */
public class EKGFragment extends Fragment {
    // the fragment initialization parameters
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Bundle key for the caller's "opcion" value, read into mParam2 and used only when the view is
     * destroyed to pick which menu MainActivity restores.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    private static final String TAG = "PediatricScores";

    /**
     * Section title taken from the arguments; it becomes the action bar title and is passed on to
     * InfoFragment.
     */
    private String mParam1;
    /**
     * Origin option from the arguments, matched against "lista" and "utilidades" in onDestroyView.
     */
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private FloatingActionsMenu fabMenu;
    private EditText etxtQTI, etxtFrecuencia;
    private TextView tv;
    private Snackbar snack;
    private RelativeLayout rlt01;
    private Spinner spnQTCUds, spnQTUds, spnRRUds;

    //PARAMETROS
    private double qti, frecuencia;
    /**
     * Starts at -1 and is reset to 0 at the top of every mostrarResultado call, so it holds a real
     * value only once both inputs are above zero.
     */
    private double total =-1;
    /**
     * Selected position of each unit spinner; -1 means its listener has not reported yet, and
     * scoreCompleto treats that as an incomplete entry.
     */
    private int QTCUds, QTUds, RRUds;
    /**
     * ARGB colour int that mostrarResultado sets, then passes to the saved assessment, the HTML
     * report and the status icon; notificar2Score compares it to fixed values to choose the alarm
     * colour.
     */
    private int color = 0;
    private String texto = "";
    /**
     * Two-line result text joined with "<br/>"; the HTML report receives it as is, while logs and
     * saved assessments get the breaks turned into newlines.
     */
    private String textoekg = "";
    /**
     * Patient id and observations entered in the last dialog, kept so the next dialog is
     * prefilled; limpiarScore empties both.
     */
    private String idpat = "";
    private String observ = "";
    private String uds = "";

    //Base de datos
    private DatabaseHelper db;

    //Datos para analytics
    private Tracker mTracker;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment EKGFragment.
     */
    public static EKGFragment newInstance(String sectionNumber, String opcion) {
        // Passes both values through setArguments so they survive the fragment being recreated,
        // rather than through constructor parameters.
        EKGFragment fragment = new EKGFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, sectionNumber);
        args.putString(ARG_SECTION_OPC, opcion);
        fragment.setArguments(args);
        return fragment;
    }

    public EKGFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would
        // never run, so the alarm and info actions would not appear.
        setHasOptionsMenu(true);

        // Guards against creation without newInstance; mParam1 and mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards a Uri to the host only while attached, because onDetach sets the listener back to
     * null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException instead of later at the first callback.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ekg, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Must run after the layout is inflated and while the host is a MainActivity, because it casts
     * getActivity() and looks up every view by id in v.
     */
    public void initViews(final View v) {

        //Muestra el boton de flecha en la action_bar
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        //Base de datos
        db = new DatabaseHelper(getActivity());

        //FAB Menu Actions
        final FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.frame_layout);
        // The overlay frame starts fully transparent; it is dimmed only while the floating menu is
        // open.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) v.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // When the menu opens, the overlay is dimmed to alpha 240 and takes every touch,
                // so a tap anywhere outside the buttons closes the menu.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick keeps touch handling consistent with click handling for
                        // accessibility services; returning true consumes the event so views below
                        // get nothing.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });

            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener when the menu closes lets touches reach the form again.
                frameLayout.setOnTouchListener(null);

            }
        });

        FloatingActionButton limpiarFAB = (FloatingActionButton) v.findViewById(R.id.fab_limpiar);
        FloatingActionButton notificarFAB = (FloatingActionButton) v.findViewById(R.id.fab_notificar);
        FloatingActionButton guardarFAB = (FloatingActionButton) v.findViewById(R.id.fab_guardar);
        FloatingActionButton emailFAB = (FloatingActionButton) v.findViewById(R.id.fab_email);

        limpiarFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                limpiarScore(v);
            }
        });

        notificarFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });

        guardarFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });

        emailFAB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        //Snackabar Setting
        snack = Snackbar.make(v, "", Snackbar.LENGTH_LONG);
        // The snackbar's own text view is kept in tv so later code can restyle it and change its
        // text without creating a new snackbar.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);

        // setTextAlignment exists only on newer API levels, so older devices rely on the gravity
        // set just below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result visible until the snackbar is updated or cleared.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        //Para Snackbar Gravity
        rlt01 = (RelativeLayout) v.findViewById(R.id.rtl01);

        // The spinner starts at position 1; QTUds stays -1 until its listener reports a selection.
        QTUds = -1;
        spnQTUds = (Spinner) v.findViewById(R.id.spnQTUds);
        ArrayAdapter<CharSequence> adapterQTUds = ArrayAdapter.createFromResource(getActivity(),
                R.array.ekg_unidades_array, R.layout.score_spinner_item);

        adapterQTUds.setDropDownViewResource(R.layout.score_spinner_item);
        spnQTUds.setAdapter(adapterQTUds);
        spnQTUds.setSelection(1);
        // Listeners
        spnQTUds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                QTUds = position;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, position 0 is assumed, which makes mostrarResultado treat
                // the entered value as milliseconds.
                QTUds = 0;
                mostrarResultado();
            }
        });


        // -1 marks the QT value as missing; mostrarResultado computes only when it is above zero.
        qti = -1.0;
        etxtQTI = (EditText) v.findViewById(R.id.etxtQTI);
        etxtQTI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field resets the value to -1, a lone "-" keeps the previous value while
                // a negative number is being typed, and text that cannot be parsed also gives -1;
                // mostrarResultado runs in all three cases.
                String valor = etxtQTI.getText().toString();
                if (valor.matches("")) {
                    qti = -1;
                } else {
                    if (!valor.matches("-")) {
                        try {
                            qti = Double.parseDouble(etxtQTI.getText().toString());
                        } catch (NumberFormatException nfe) {
                            qti = -1;
                        }
                    }
                }
                mostrarResultado();
            }
        });

        frecuencia = -1;
        etxtFrecuencia = (EditText) v.findViewById(R.id.etxtFrecuencia);
        etxtFrecuencia.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rules as the QT field: empty or unparsable text gives -1, a lone "-" leaves
                // the last value, and the result is recomputed every time.
                String valor = etxtFrecuencia.getText().toString();
                if (valor.matches("")) {
                    frecuencia = -1;
                } else {
                    if (!valor.matches("-")) {
                        try {
                            frecuencia = Double.parseDouble(etxtFrecuencia.getText().toString());
                        } catch (NumberFormatException nfe) {
                            frecuencia = -1;
                        }
                    }
                }
                mostrarResultado();
            }
        });

        // This unit changes only how the RR interval is displayed; the calculation always uses RR
        // in seconds.
        RRUds = -1;
        spnRRUds = (Spinner) v.findViewById(R.id.spnRRUds);
        ArrayAdapter<CharSequence> adapterRRUds = ArrayAdapter.createFromResource(getActivity(),
                R.array.ekg_unidades_array, R.layout.score_spinner_item);

        adapterRRUds.setDropDownViewResource(R.layout.score_spinner_item);
        spnRRUds.setAdapter(adapterRRUds);
        spnRRUds.setSelection(1);
        // Listeners
        spnRRUds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RRUds = position;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                RRUds = 0;
                mostrarResultado();
            }
        });

        // This unit decides whether the corrected QT in total is given in milliseconds (position
        // 0) or seconds (any other position).
        QTCUds = -1;
        spnQTCUds = (Spinner) v.findViewById(R.id.spnQTCUds);
        ArrayAdapter<CharSequence> adapterQTCUds = ArrayAdapter.createFromResource(getActivity(),
                R.array.ekg_unidades_array, R.layout.score_spinner_item);

        adapterQTCUds.setDropDownViewResource(R.layout.score_spinner_item);
        spnQTCUds.setAdapter(adapterQTCUds);
        spnQTCUds.setSelection(1);
        // Listeners
        spnQTCUds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                QTCUds = position;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                QTCUds = 0;
                mostrarResultado();
            }
        });

    }

    /**
     * Recomputes everything from the current fields and spinners on each call, so the order in
     * which the user fills them does not matter.
     */
    private void mostrarResultado() {

        String rrString = "";

        total = 0;
        // Verde (0xFF4CAF50)
        color = -11751600;
        texto = "";
        textoekg = "";
        DecimalFormat df = new DecimalFormat("#.##");

        if ((qti > 0) && (frecuencia > 0)) {
            //Se convierte QTI a msg
            double qtimsg = (QTUds == 0) ? qti * 1 : qti * 1000;

            // RR in seconds is 60 divided by the heart rate in beats per minute: 60 bpm gives 1 s
            // and 100 bpm gives 0.6 s.
            double rr = 60 / (frecuencia * 1);
            double rrn = 0;
            //Normalizamos la rr
            if (RRUds == 0) {
                rrn = rr * 1000;
                rrString = "msec";
            } else {
                rrn = rr * 1;
                rrString = "sec";
            }

            //Unidades de QT
            if (QTCUds == 0) {
                // The QT in milliseconds divided by the square root of RR in seconds (Bazett's
                // formula): 400 ms at 100 bpm gives 400 / 0.775 ≈ 516.4 ms, shown as 0.52 sec when
                // seconds are selected.
                total = (qtimsg / Math.sqrt(rr)) / 1;
                uds = "msec";
            } else {
                total = (qtimsg / Math.sqrt(rr)) / 1000;
                uds = "sec";
            }

            //Fabrica el texto del snackbar con colores---------------------------------------
            texto = getResources().getString(R.string.ekg_textoqt);
            // Line one holds the RR value and line two the corrected QT, both rounded to at most
            // two decimals by the "#.##" pattern.
            textoekg = getResources().getString(R.string.ekg_texto) + " " + df.format(rrn) + " " +
                    rrString + "<br/>";
            textoekg = textoekg + texto + " " + df.format(total) + " " + uds;

            //Textos del snackbar en color--------------------------------------
            Comun.snackbarBottomTools(tv, snack, rrn, getResources().getString(R.string.ekg_texto), rrString, total, texto, uds);
        } else {
            // When either input is missing or not positive, the snackbar is shown empty instead of
            // with a stale result.
            tv.setText("");
            snack.show();
        }
        // Refreshes the status icon after every recalculation, including the branch with no
        // result.
        scoreCompleto(getView());
    }

    /**
     * Shows a grey warning icon while any spinner has not reported or either input is exactly -1,
     * and otherwise a done icon tinted from color; both branches return true.
     */
    public boolean scoreCompleto(View v) {
        ImageView txtImg;
        txtImg = (ImageView) v.findViewById(R.id.txtImg);
        if (
                (QTUds == -1) ||
                        (qti == -1) ||
                        (frecuencia == -1) ||
                        (RRUds == -1) ||
                        (QTCUds == -1)) {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            txtImg.setImageResource(R.mipmap.ic_warning);

            return true;
        } else {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            txtImg.setImageResource(R.mipmap.ic_done);
            return true;
        }

    }

    /**
     * Setting the fields to "" fires their text watchers, which call mostrarResultado again; the
     * spinners go back to position 1, the same one set in initViews.
     */
    public void limpiarScore(View v) {
        qti = -1;
        frecuencia = -1;
        etxtQTI.setText("");
        etxtQTI.clearFocus();
        etxtFrecuencia.setText("");
        etxtFrecuencia.clearFocus();
        Comun.limpiarScores(v, tv, snack);

        spnQTUds.setSelection(1);
        spnRRUds.setSelection(1);
        spnQTCUds.setSelection(1);

        idpat = "";
        observ ="";
    }

    /**
     * Notify, save and email each pass a tag to dialogoId, which finishes the action only after
     * the user accepts the patient dialog.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    public void salvarScore() { dialogoId("save"); }

    public void enviarScore() {
        dialogoId("email");
    }

    /**
     * Opens the help page by replacing main_content and adding this transaction to the back stack,
     * so the back button returns to this form.
     */
    public void infoScore() {

        Bundle arguments = new Bundle();
        arguments.putString(ARG_SECTION_TITLE, mParam1);
        arguments.putString("info", getResources().getString(R.string.info_ekg));
        arguments.putString("link", getResources().getString(R.string.ekg_link));
        arguments.putString("opc", ARG_SECTION_OPC);

        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_ekg), getResources().getString(R.string.ekg_link), ARG_SECTION_OPC);
        fragment.setArguments(arguments);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, fragment).addToBackStack(this.getClass().getName())
                .commit();
    }

    /**
     * The alarm colour is green or orange only when color equals one of those two constants; any
     * other value, including the initial 0, gives red.
     */
    public void notificar2Score(String paciente) {
        //Añadir colores a la notificacion (verde 0xFF4CAF50, naranja 0xFFFF9800, si no rojo)
        int colorAlarma = (color == -11751600) ? Comun.getColorGoo(getContext(), R.color.verde)
                : (color == -26624) ? Comun.getColorGoo(getContext(), R.color.naranja)
                : Comun.getColorGoo(getContext(), R.color.rojo);

        String mensajeNotificacion = getResources().getString(R.string.title_activity_ekg);
        String recomend = getResources().getString(R.string.ekg_textoqt);
        // An empty patient id is replaced with the default id text before the notification is
        // built.
        String idfinal = (paciente.equals("")) ? getResources().getString(R.string.paciente_id_default) : paciente;

        Comun.createNotificationTools(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(), mensajeNotificacion, idfinal, total, colorAlarma, recomend, uds);

        // Closes the floating menu so the dim overlay does not stay over the form after notifying.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * The opcion tag picks the action: "notify" notifies and logs, "save" stores the assessment,
     * and every other tag falls through to email.
     */
    public void dialogoId(final String opcion) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(view);

        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        //EditText ID
        final EditText ev = (EditText) view.findViewById(R.id.edtPacienteId);
        // A previous id fills the field with real text; otherwise only a hint is shown, so an
        // untouched field reads back as empty.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }

        //EditText de observaciones
        final EditText evObs = (EditText) view.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }


        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //ID
                idpat = ev.getText().toString();
                // Empty answers become the default id and the "no observations" text, and these
                // replacements are also kept for the next dialog.
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }

                //OBSERVACIONES
                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // Only the notify branch writes its log entry here; save and email are
                        // logged inside crearScoreHTML.
                        String logseveento = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_ekg), idpat, observ, textoekg.replaceAll("<br/>", "\n"));
                        Logs registroEvento = new Logs(logseveento);
                        db.createLogs(registroEvento);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_ekg), idpat, observ, textoekg, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_ekg), idpat, observ, textoekg, "email");
                }


            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // show() does not wait for an answer, so the menu below collapses right away rather than
        // after the user chooses.
        AlertDialog dialog = builder.create();
        dialog.show();

        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }

    }

    /**
     * Builds the HTML report first, then either stores it as an Assessment when accion is
     * "salvar", or writes it to score.html in the cache and starts an email intent for any other
     * accion.
     */
    public void crearScoreHTML(String titulo, String idPaciente, String observaciones, String textoHtml, String accion) {

        String idFinal = (!idPaciente.equals("")) ? idPaciente : getResources().getString(R.string.paciente_id_default);

        String pdfHTML = Comun.crearHTMLScore(getActivity()
                .getApplicationContext(), rlt01, titulo, idFinal, observaciones, textoHtml, color, total);
        if (accion.equals("salvar")) {

            // The log entry is written before the assessment is stored, so both are recorded for
            // the same save.
            String logseveento = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, idFinal, observaciones, textoHtml.replace("<br/>", "\n"));
            Logs registroEvento = new Logs(logseveento);
            db.createLogs(registroEvento);

            String textoekgTxt = textoekg.replace("<br/>", "\n");
            Assessment score1 = new Assessment(idFinal, titulo, pdfHTML, total, textoekgTxt, color, observaciones);
            db.createAssessment(score1);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {

                // The email is logged before the file is written and the mail app started, so the
                // entry remains even if either step fails.
                String logseveento = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, idFinal, observaciones, textoHtml.replace("<br/>", "\n"));
                Logs registroEvento = new Logs(logseveento);
                db.createLogs(registroEvento);

                Comun.createCachedFile(getActivity(), "score.html", pdfHTML);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_ekg), getResources().getString(R.string.email_adj), "score.html"));

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.score, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_alarma:

                // The score title and this class's simple name are passed to the shared alarm
                // dialog together with fixed numeric settings.
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_ekg), 1, 120, 10, this.getClass().getSimpleName());

                return true;

            case R.id.action_info:
                infoScore();
                return true;
        }

        // Items this fragment does not handle go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only asks the runtime for a garbage collection; the JVM may ignore it.
        Runtime.getRuntime().gc();

    }

    /**
     * Restores the host's menu to match where the fragment was opened from: "lista" returns to the
     * list menu, and "utilidades" returns to utilities unless a notification was received.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        int opc = 0;

        switch (mParam2) {
            case "lista":
                opc = 0;
                break;
            case "utilidades":
                opc = 1;
                break;
            default:
                opc = -1;
                break;
        }
        switch (opc) {
            case 0:
                ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
                break;
            case 1:
                // After a received notification the utilities case goes to home and clears the
                // flag, so the next time this view closes it returns to utilities.
                if (((MainActivity) getActivity()).NotifyRecibida) {
                    ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
                    ((MainActivity) getActivity()).NotifyRecibida = false;
                } else {
                    ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_utilidades));
                }
                break;
            // Any other origin, such as a notification or the home shortcut, restores the home
            // menu through the variant with the floating button.
            default:
                ((MainActivity) getActivity()).setOriginalMenuFab(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The fragment calls this only through onButtonPressed, and only while attached to its
         * host.
         */
        void onFragmentInteraction(Uri uri);
    }
}

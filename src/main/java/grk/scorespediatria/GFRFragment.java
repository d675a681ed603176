/*
 * Computes a result from the altura and creatinina entries and a unit choice, keeps it visible in
 * a persistent snackbar, and lets the user clear, notify, save or email it. Each text change or
 * spinner selection updates the fields altura, creatinina or unidades and calls mostrarResultado,
 * which recomputes total, texto and textogfr and then refreshes the completion icon through
 * scoreCompleto. The notify, save and email buttons all go through dialogoId, which asks for a
 * patient id and observations before calling notificar2Score or crearScoreHTML; both read the
 * shared total, color, above and textogfr state. The host must be a MainActivity that implements
 * OnFragmentInteractionListener, and onDestroyView restores its menu according to the opcion
 * argument.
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
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link GFRFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link GFRFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GFRFragment extends Fragment {
    // the fragment initialization parameters
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key for the opcion value; onDestroyView switches on the value read with this key,
     * so it has to be supplied.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * Section title read from the arguments; used as the action bar title and passed on to
     * InfoFragment.
     */
    private String mParam1;
    /**
     * Opcion read from the arguments; onDestroyView switches on it, so it must be non-null by
     * then.
     */
    private String mParam2;
    /* mensajes debug y errores */
    private static final String TAG = "PediatricScores";
    private Tracker mTracker;

    /**
     * Built once in initViews with indefinite duration; mostrarResultado and the Comun helpers
     * write the result into it through tv.
     */
    private Snackbar snack;
    private RelativeLayout rlt01;
    /**
     * tv is the snackbar's own text view; txtCreatinina and txtCreatininaSi are the two unit
     * labels, and the spinner keeps exactly one of them visible.
     */
    private TextView tv,txtCreatinina, txtCreatininaSi;
    /**
     * Last computed result: -1 until mostrarResultado first runs, then 0 while inputs are
     * incomplete, and never above 75.
     */
    private double total = -1.0D;
    /**
     * Spinner position, set to -1 in initViews until the spinner reports a selection; 0 selects
     * factor 0.41, any other position factor 36.2.
     */
    private int unidades;
    /**
     * Result color code passed to Comun and stored with assessments; 0 until mostrarResultado sets
     * it.
     */
    private int color = 0;
    private String texto = "";
    /**
     * Either a single space or the gfr_above text when the result was capped; it follows gfr_texto
     * in every message.
     */
    private String above;
    /**
     * Plain result line (label, above marker, formatted total, units) that is saved, emailed and
     * logged; empty until the first complete result, and left unchanged while inputs are
     * incomplete.
     */
    private String textogfr = "";
    /**
     * Patient id and observations from the last accepted dialog, reused to prefill the next one
     * and reset by limpiarScore.
     */
    private String idpat = "";
    private String observ = "";
    private EditText etxtAltura, etxtCreatinina;
    /**
     * Parsed inputs; -1 marks empty or unparsable text, and only values above 0 give a result.
     */
    private double altura, creatinina;
    private FloatingActionsMenu fabMenu;
    /**
     * Created in initViews; used for log entries and saved assessments.
     */
    private DatabaseHelper db;

    private OnFragmentInteractionListener mListener;

    public GFRFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GFRFragment.
     */
    public static GFRFragment newInstance(String param1, String param2) {
        // The title and opcion go into the arguments bundle so they survive recreation; onCreate
        // reads them back.
        GFRFragment fragment = new GFRFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected below are called for this
        // fragment.
        this.setHasOptionsMenu(true);
        // Without arguments mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    public void onButtonPressed(Uri uri) {
        // mListener is null after onDetach, so calls made then are dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails here, at attach time.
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
        // Drops the reference to the activity once the fragment is detached.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_gfr, container, false);
        // Every view and listener is wired before the view is returned; getActivity must already
        // be a MainActivity for the casts in initViews.
        initViews(rootView);
        return rootView;
    }
    /**
     * inicializar
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        //crear la base de datos
        db = new DatabaseHelper(getActivity());
        // Full-screen backdrop behind the FAB menu; it starts fully transparent.
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        // While the menu is open the backdrop is nearly opaque (alpha 240 of 255) and any touch on
        // it collapses the menu; collapsing restores alpha 0 and removes the touch listener so
        // touches pass through again.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick reports the touch as a click for accessibility; returning
                        // true consumes the touch.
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
        FloatingActionButton btnLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton btnNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton btnGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton btnEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        // Clear resets the inputs; notify, save and email all open dialogoId, each with a
        // different opcion.
        btnLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });
        btnNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        //inicializar snackbar
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // The snackbar's internal text view is taken so the result can be centered, sized and
        // allowed up to five lines.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, hence the check; gravity centers the text on
        // older versions as well.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite so the result stays on screen until it is cleared or replaced.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);
        // rlt01 is handed to Comun.crearHTMLScore when a score is saved or emailed.
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        //Indicador de unidades de creatinina
        txtCreatinina = (TextView) view.findViewById(R.id.txtCreatinina);
        txtCreatininaSi = (TextView) view.findViewById(R.id.txtCreatininaSI);

        //Spinner de unidades
        unidades = -1;
        // unidades stays -1 until this spinner reports a selection, so scoreCompleto shows the
        // warning icon until then.
        Spinner spinnerGrupos = (Spinner) view.findViewById(R.id.spnUnidades);
        ArrayAdapter<CharSequence> adapter_units = ArrayAdapter.createFromResource(getActivity(),
                R.array.gfr_unidades_array, R.layout.score_spinner_item);
        //el spinner ocupa el cuadro
        adapter_units.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerGrupos.setAdapter(adapter_units);
        // Position 0 shows the txtCreatinina label and selects factor 0.41; any other position
        // shows txtCreatininaSi and factor 36.2. Each change recomputes the result.
        spinnerGrupos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                unidades = position;
                if (unidades == 0) {
                    txtCreatinina.setVisibility(View.VISIBLE);
                    txtCreatininaSi.setVisibility(View.GONE);
                } else {
                    txtCreatinina.setVisibility(View.GONE);
                    txtCreatininaSi.setVisibility(View.VISIBLE);
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the first unit is assumed so the result can still be
                // computed.
                unidades = 0;
                mostrarResultado();
            }
        });
        //Altura
        altura = -1;
        etxtAltura = (EditText) view.findViewById(R.id.etxtAltura);
        // Only afterTextChanged does work; it reads the whole field instead of the changed range.
        etxtAltura.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String dato = etxtAltura.getText().toString();
                // Empty text means no value (-1). A lone "-" skips parsing and keeps the previous
                // altura; any other unparsable text gives -1. Example: "1.5" gives 1.5, "abc"
                // gives -1.
                if (dato.matches("")) {
                    altura = -1;
                } else {
                    if (!dato.matches("-")) {
                        try {
                            altura = Double.parseDouble(etxtAltura.getText().toString());
                        } catch (NumberFormatException nfe) {
                            altura = -1;
                        }
                    }
                }
                // Runs after every edit, including the edits that setText("") makes in
                // limpiarScore.
                mostrarResultado();
            }
        });

        //creatinina
        creatinina = -1;
        etxtCreatinina = (EditText) view.findViewById(R.id.etxtCreatinina);
        // Same parsing rules as the altura watcher: empty gives -1, a lone "-" keeps the old
        // value, unparsable text gives -1.
        etxtCreatinina.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String dato = etxtCreatinina.getText().toString();
                if (dato.matches("")) {
                    creatinina = -1;
                } else {
                    if (!dato.matches("-")) {
                        try {
                            creatinina = Double.parseDouble(etxtCreatinina.getText().toString());
                        } catch (NumberFormatException nfe) {
                            creatinina = -1;
                        }
                    }
                }
                mostrarResultado();
            }
        });

    }
    /**
     * mostrar el score en el snackbar del fragmento
     */
    private void mostrarResultado() {
        // The shared result state is reset on every call, so a stale total or cap marker does not
        // outlive an incomplete input.
        total = 0.0D;
        // Every call sets color to this same constant; notificar2Score tests for this value first.
        color = -11751600;
        texto = "";
        above = " ";
        // At most two decimals, trailing zeros dropped: 40.950 shows as 40.95, 41.0 as 41.
        DecimalFormat df = new DecimalFormat("#.##");

        // A value left at -1, or parsed as zero or negative, gives no result.
        if ((altura > 0) && (creatinina > 0)) {
            // Worked example: altura 100, creatinina 0.8, unidades 0 gives 100 * 0.41 / 0.8 =
            // 51.25. With unidades 1 and creatinina 88.4 it gives 3620 / 88.4, about 40.95.
            double k = (unidades == 0) ? 0.41 : 36.2;
            total = altura * k / creatinina;
            // Results above 75 are shown as 75 with the gfr_above marker; altura 100 and
            // creatinina 0.5 in the first unit give 82, shown as 75.
            if (total > 75) {
                total = 75;
                above = getResources().getString(R.string.gfr_above);
            }
            texto = getResources().getString(R.string.gfr_texto) + above;
            String uds = getResources().getString(R.string.gfr_uds);
            // textogfr carries the formatted number and units and is what save, email and notify
            // use; texto leaves out the number, which Comun.snackbarBottomTools receives
            // separately as total.
            textogfr = getResources().getString(R.string.gfr_texto) + above +
                    df.format(total) + " " + uds;
            Comun.snackbarBottomTools(tv, snack, total, texto, uds, 0, "", "");

        }else {
            // Incomplete input clears the text but keeps the snackbar visible.
            tv.setText("");
            snack.show();
        }
        // The icon is refreshed on both paths, after every recomputation.
        scoreCompleto(getView());
    }
    /**
     * checkear si el score está completo y actualizar el icono
     * @param view
     * @return true
     */
    public boolean scoreCompleto(View view){
        // A grey warning icon shows while any of unidades, altura or creatinina is still -1;
        // otherwise a done icon tinted through Comun.recuperarColor(color). A value of 0 or below
        // that is not -1 counts as entered here, although mostrarResultado gives no result for it.
        // Returns true on both paths.
        ImageView imgview = (ImageView) view.findViewById(R.id.txtImg);
        if((unidades == -1) || (altura == -1) || (creatinina == -1)){
            imgview.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imgview.setImageResource(R.mipmap.ic_warning);
            return true;
        }
        imgview.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
        imgview.setImageResource(R.mipmap.ic_done);
        return true;
    }
    /**
     * limpiar score
     * @param view
     */
    public void limpiarScore(View view){
        //resetear variables
        altura = -1;
        // The inputs are reset before the fields are cleared; setText("") then runs the watchers,
        // which set -1 again and call mostrarResultado.
        creatinina = -1;
        etxtAltura.setText("");
        etxtAltura.clearFocus();
        etxtCreatinina.setText("");
        etxtCreatinina.clearFocus();
        // Comun.limpiarScores receives the root view, the snackbar text view and the snackbar to
        // reset the rest of the display.
        Comun.limpiarScores(view, tv, snack);
        // The patient data is forgotten, so the next dialog shows the default hints.
        idpat = "";
        observ = "";
    }
    /**
     * notificar score
     */
    public void notificarScore(){
        // The opcion strings must match the cases in dialogoId: "notify" and "save" match
        // directly, and "email" falls to the default branch.
        dialogoId("notify");

    }

    public void salvarScore(){
        dialogoId("save");

    }

    public void enviarScore(){
        dialogoId("email");

    }
    /**
     * información de la escala
     */
    public void infoScore(){
        // This bundle is set on the fragment after InfoFragment.newInstance; it holds the title,
        // info text, link and, under "opc", the ARG_SECTION_OPC key string itself.
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_gfr));
        args.putString("link", getResources().getString(R.string.gfr_link));
        args.putString("opc", ARG_SECTION_OPC);
        Fragment fragment = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_gfr),
                getResources().getString(R.string.gfr_link), ARG_SECTION_OPC);
        fragment.setArguments(args);
        // Replaces the main content and adds this fragment's class name to the back stack, so Back
        // returns to this screen.
        getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.main_content, fragment).addToBackStack(this.getClass().getName()).commit();
    }
    /**
     * crear una notificación con el score
     */
    public void notificar2Score(String idPaciente) {
        //definir color del score en función de la puntuación: verde, naranja o rojo
        int color;
        // The stored color code picks a resource color: the constant set by mostrarResultado gives
        // verde, -26624 gives naranja, and anything else, including the initial 0, gives rojo.
        if (this.color == -11751600) {
            color = Comun.getColorGoo(getContext(), R.color.verde);
        }else {
            if (this.color == -26624) {
                color = Comun.getColorGoo(getContext(), R.color.naranja);
            } else {
                color = Comun.getColorGoo(getContext(), R.color.rojo);
            }
        }
        String titulo = getResources().getString(R.string.title_activity_gfr);
        String mensaje = getResources().getString(R.string.gfr_texto) + above;
        //si el idpacinete está vacío tomar el valor por defecto
        if (idPaciente.equals("")) {
            // An empty id falls back to the default id resource text.
            idPaciente = getResources().getString(R.string.paciente_id_default);
        }
        // Comun.createNotificationTools receives the title, id, total, chosen color, label text,
        // units and this class's simple name.
        Comun.createNotificationTools(getActivity(), getActivity().getApplicationContext(),
                this.getClass().getSimpleName(), titulo, idPaciente, total, color,
                mensaje, getResources().getString(R.string.gfr_uds));
        //cerrar el menu
        if (fabMenu.isExpanded()) {
            // Collapsing also resets the backdrop through onMenuCollapsed.
            fabMenu.collapse();
        }

    }
    /**
     * guardar/enviar score HTML
     * @param titulo
     * @param idPaciente
     * @param observaciones
     * @param textoScore
     * @param accion - email /salvar
     */
    public void crearScoreHTML(String titulo, String idPaciente, String observaciones, String textoScore, String accion){
        // An empty id becomes the default id before the HTML is built.
        idPaciente = idPaciente.equals("") ? getResources().getString(R.string.paciente_id_default) : idPaciente;
        // The HTML is built once and used by both branches: stored in the assessment or written to
        // the cached score.html.
        String htmlScore = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, idPaciente, observaciones,
                textoScore, color, total);

        // Only "salvar" saves; every other accion is handled as email.
        if (accion.equals("salvar")){
            // The log entry uses the textoScore argument with <br/> tags turned into newlines.
            String logsMsg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo,
                    idPaciente, observaciones, textoScore.replace("<br/>", "\n"));
            Logs logs = new Logs(logsMsg);
            db.createLogs(logs);
            //Preparaer el score para guardarlo
            textoScore = textogfr.replace("<br/>", "\n"); //version sin formato
            Assessment assessment = new Assessment(idPaciente, titulo, htmlScore, total, textoScore,
                    color, observaciones);
            db.createAssessment(assessment);
            //mensaje de OK
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score),
                    Toast.LENGTH_SHORT).show();
        }else {
            try {
                String logsMsg = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo,
                        idPaciente, observaciones, textoScore.replace("<br/>", "\n"));
                Logs logs = new Logs(logsMsg);
                db.createLogs(logs);
                // The file is written before the intent that refers to score.html is started; an
                // IOException is reported as a toast with the exception text.
                Comun.createCachedFile(getActivity(), "score.html", htmlScore);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_gfr), getResources().getString(R.string.email_adj),
                        "score.html"));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            }catch (ActivityNotFoundException e) {
                // When no activity can handle the send intent, a fixed message is shown instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * id del paciente/observaciones
     * @param opcion
     */
    public void dialogoId(final String opcion) {
        // The id and observations are prefilled from the last accepted dialog, or hints are shown
        // when they are empty.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        View promptView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        alert.setView(promptView);
        alert.setTitle(getResources().getString(R.string.paciente));
        alert.setMessage(getResources().getString(R.string.paciente_id));
        alert.setIcon(R.mipmap.ic_launcher);
        alert.setCancelable(true);
        final EditText ev = (EditText) promptView.findViewById(R.id.edtPacienteId);
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }
        final EditText evObs = (EditText) promptView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }
        alert.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.
                OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Empty fields are replaced by the default id and the no-observations text before
                // they are stored, so idpat and observ are never empty after this button.
                idpat = ev.getText().toString();
                //si el nombre está vacío tomamos el por defecto
                if(idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                //definir las observaciones
                observ = evObs.getText().toString();
                if(observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);

                // "save" maps to accion "salvar", "notify" posts a notification and logs it here,
                // and any other opcion sends the email.
                switch (opcion) {
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_gfr), idpat,
                                observ, textogfr, "salvar");
                        break;
                    case "notify":
                        notificar2Score(idpat);
                        //instroducir en Logs
                        String logsMsg = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_gfr), idpat, observ,
                                textogfr.replaceAll("<br/>","\n"));
                        Logs logs = new Logs(logsMsg);
                        db.createLogs(logs);
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_gfr), idpat,
                                observ, textogfr, "email");
                        break;
                }
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.
                OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling leaves idpat and observ as they were.
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        //cerrar el menu
        if (fabMenu.isExpanded()) {
            // The dialog is shown first; the FAB menu is then closed behind it.
            fabMenu.collapse();
        }

    }
    /**
     * crear el menú
     * @param menu
     * @param inflater
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The score menu supplies the info and alarm actions handled below.
        inflater.inflate(R.menu.score, menu);
    }
    /**
     * seleccionar item del menu
     * @param item
     * @return
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int idm = item.getItemId();
        switch (idm) {
            case R.id.action_info:
                infoScore();
                return true;
            case R.id.action_alarma:
                // Opens Comun's alarm dialog with the score title, fixed numeric arguments and
                // this class's simple name.
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(),
                        getResources().getString(R.string.title_activity_gfr), 1, 120,
                        10, this.getClass().getSimpleName());
                return true;
            default:
                // Any other item goes to the default handling.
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
        // Asks for a garbage collection when the fragment is destroyed; the runtime may ignore the
        // request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the activity's menu from the opcion argument; mParam2 must be non-null, because
        // a switch on a null String throws NullPointerException.
        switch (mParam2) {
            case "lista":
                ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
                break;
            case "utilidades":
                //hay dos situaciones
                //(a) procede por comando de un broadcast de una notificación
                //(b) procede del boton back del Fab Menu de otro botón
                //resetear flag menú
                if (((MainActivity) getActivity()).NotifyRecibida) {
                    ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
                    ((MainActivity) getActivity()).NotifyRecibida = false;
                }
                else {
                    ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_utilidades));
                }
                break;
            // Any other opcion restores the home menu through setOriginalMenuFab.
            default:
                ((MainActivity) getActivity()).setOriginalMenuFab(getResources().getString(R.string.nav_home));
                break;
        }


    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the given Uri.
         */
        void onFragmentInteraction(Uri uri);
    }


}

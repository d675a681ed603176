/*
 * Computes body surface area from height and weight with one of four power-law formulas,
 * optionally multiplies it by an entered dose, and shows the result in a persistent snackbar and a
 * status icon. Every text watcher and spinner listener stores its input in a field and calls
 * mostrarResultado, which checks the inputs with validarDatos, converts units, fills total and
 * textodosis, and then calls scoreCompleto. The floating action buttons clear the form or open a
 * patient dialog (dialogoId) that notifies, saves to DatabaseHelper or emails an HTML report. The
 * host is cast to MainActivity and must implement OnFragmentInteractionListener, and onDestroyView
 * restores its menu according to the second argument.
 */
package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

public class BSAFragment extends Fragment {

    private static final String TAG = "PediatricScores";
    /**
     * Key for the title argument, which initViews shows as the action bar title and the info and
     * notification screens reuse.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Key for the origin option that onDestroyView reads ("lista", "utilidades" or anything else)
     * to pick which menu to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    private String mParam1, mParam2;
    private FloatingActionsMenu fabMenu;
    private Tracker mTracker;
    private TextView tv;
    private Snackbar snack;
    private OnFragmentInteractionListener mListener;

    private RelativeLayout rlt01;
    private EditText etxtAltura, etxtPeso, etxtDosis;
    private Spinner spnFormula;
    /**
     * Raw numeric inputs; -1 means missing or unparseable, and validarDatos accepts only values
     * above zero.
     */
    private double peso, altura, dosis;
    /**
     * Spinner positions; each is -1 until its spinner reports a selection, and an
     * onNothingSelected callback sets it to 0.
     */
    private int formula, integrardosis, dosisuds, unidades;
    /**
     * Last computed area; mostrarResultado resets it to 0.0 before each calculation, so it stays
     * 0.0 when the inputs are incomplete.
     */
    private double total = -1.0;
    /**
     * mostrarResultado sets this to the green RGB value; notificar2Score maps it to a notification
     * color and scoreCompleto tints the icon with it.
     */
    private int color = 0;
    /**
     * texto and textodosis are rebuilt on every calculation (textodosis uses <br/> as its line
     * break); idpat and observ keep the last dialog entries so the next dialog is pre-filled.
     */
    private String texto = "", textodosis = "", idpat= "", observ="";
    private DatabaseHelper db;

    /**
     * Builds the fragment with its title and origin option in the arguments bundle, which onCreate
     * reads back.
     */
    public static BSAFragment newInstance(String param1, String param2) {
        BSAFragment fragment = new BSAFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BSAFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu( true );

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards to the host only while it is attached, because onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast during attachment if the host cannot receive interaction callbacks.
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
        View view = inflater.inflate(R.layout.fragment_bsa, container, false);
        initViews(view);
        return view;
    }

    /**
     * Builds the whole form: the FAB menu overlay, the four action buttons, the reusable snackbar,
     * three numeric fields and four spinners, each feeding mostrarResultado.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and only dims (alpha 240) while the FAB menu is
        // open.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // While the menu is expanded, any touch on the dimmed overlay collapses it and is
                // consumed so it does not reach the form below.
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
                // Removing the listener stops the overlay from collapsing the menu once it is
                // already closed.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton btnLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton btnNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton btnGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton btnEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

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


        // One snackbar is created here and reused for every result; Comun writes into its text
        // view tv, and it is made indefinite so the result stays on screen.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, hence the version check; setGravity below
        // centers the text on every version.
        if ( Build.VERSION.SDK_INT > 16 ) tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(),R.color.colorPrimary));
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        final TextView txtDosis = (TextView) view.findViewById (R.id.txtDosis);
        etxtDosis = (EditText) view.findViewById (R.id.etxtDosis);
        final TextView txtDosisUds = (TextView) view.findViewById (R.id.txtDosisUds);
        final Spinner spnDosisUds = (Spinner) view.findViewById (R.id.spnDosisUds);
        // Until this spinner fires, integrardosis is -1, which validarDatos treats like the dose
        // case, so a dose above zero is required.
        integrardosis = -1;
        Spinner spnIntegrarDosis = (Spinner) view.findViewById (R.id.spnIntegrarDosis);
        ArrayAdapter<CharSequence> adapterIntegrarDosis = ArrayAdapter.createFromResource(getActivity(),
                R.array.bsa_integrardosis_array, R.layout.score_spinner_item);
        adapterIntegrarDosis.setDropDownViewResource(R.layout.score_spinner_item);
        spnIntegrarDosis.setAdapter(adapterIntegrarDosis);
        spnIntegrarDosis.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        integrardosis = pos;
                        // Position 0 hides the four dose widgets; any other position shows them,
                        // but mostrarResultado computes a dose only for position 1.
                        if (integrardosis == 0) {
                            txtDosis.setVisibility(View.GONE);
                            etxtDosis.setVisibility(View.GONE);
                            txtDosisUds.setVisibility(View.GONE);
                            spnDosisUds.setVisibility(View.GONE);
                        } else {
                            txtDosis.setVisibility(View.VISIBLE);
                            etxtDosis.setVisibility(View.VISIBLE);
                            txtDosisUds.setVisibility(View.VISIBLE);
                            spnDosisUds.setVisibility(View.VISIBLE);
                        }
                        // Focus goes back to the height field after each choice so typing can
                        // continue.
                        etxtAltura.requestFocus();
                        mostrarResultado();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        integrardosis = 0;
                        mostrarResultado();
                    }
                }
        );

        formula = -1;
        spnFormula = (Spinner) view.findViewById (R.id.spnFormula);
        ArrayAdapter<CharSequence> adapterFormula = ArrayAdapter.createFromResource(getActivity(),
                R.array.bsa_formula_array, R.layout.score_spinner_item);
        adapterFormula.setDropDownViewResource(R.layout.score_spinner_item);
        spnFormula.setAdapter(adapterFormula);
        // Position 2 is selected before the listener is attached; the listener then reports it,
        // and mostrarResultado evaluates the formula == 2 branch (0.024265 × h^0.3964 × w^0.5378).
        spnFormula.setSelection(2);     // por defecto formula de Mosteller
        spnFormula.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        formula = pos;
                        mostrarResultado();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        formula = 0;
                        mostrarResultado();
                    }
                }
        );

        // Position 1 makes mostrarResultado read height as inches and weight as pounds; any other
        // value, including -1, uses the metric branch.
        unidades = -1;
        Spinner spnUnidades = (Spinner) view.findViewById (R.id.spnUnidades);
        ArrayAdapter<CharSequence> adapterUnidades = ArrayAdapter.createFromResource(getActivity(),
                R.array.bsa_unidades_array, R.layout.score_spinner_item);
        adapterUnidades.setDropDownViewResource(R.layout.score_spinner_item);
        spnUnidades.setAdapter(adapterUnidades);
        spnUnidades.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        unidades = pos;
                        mostrarResultado();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        unidades = 0;
                        mostrarResultado();
                    }
                }
        );

        altura = -1;
        etxtAltura = (EditText) view.findViewById (R.id.etxtAltura);
        etxtAltura.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    String atxt = etxtAltura.getText().toString();
                    // Empty text marks the height as missing, so validarDatos fails and the
                    // snackbar is cleared.
                    if ( atxt.matches("")) {
                        altura = -1.0;
                    } else {
                        // A lone minus sign leaves the previous height untouched instead of
                        // resetting it, so the last valid value is still used.
                        if ( atxt.matches("-")) {
                            // reject
                        } else {
                            // Text that cannot be parsed (for example ".") becomes -1, which
                            // counts as missing; "1." parses to 1.0.
                            try {
                                altura = Double.parseDouble(etxtAltura.getText().toString());
                            } catch (NumberFormatException e) {
                                altura = -1.0;
                            }
                        }
                    }
                    mostrarResultado();
            }
        });

        peso = -1;
        etxtPeso = (EditText) view.findViewById (R.id.etxtPeso);
        etxtPeso.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    // Same parsing rules as the height field: empty or unparseable text gives -1,
                    // and a lone "-" keeps the old value.
                    String ptxt = etxtPeso.getText().toString();
                    if (ptxt.matches("")) {
                        peso = -1.0;
                    } else {
                        if (ptxt.matches("-")) {
                            // reject
                        } else {
                            try {
                                peso = Double.parseDouble(etxtPeso.getText().toString());
                            } catch (NumberFormatException e) {
                                peso = -1.0;
                            }
                        }
                    }
                    mostrarResultado();
            }
        });

        dosis = -1;
        etxtDosis.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    // Same parsing rules for the dose; the dose only matters when integrardosis is
                    // not 0.
                    String dstxt = etxtDosis.getText().toString();
                    if (dstxt.matches("")) {
                        dosis = -1.0;
                    } else {
                        if (dstxt.matches("-")) {
                            // reject
                        } else {
                            try {
                                dosis = Double.parseDouble(etxtDosis.getText().toString());
                            } catch (NumberFormatException e) {
                                dosis = -1.0;
                            }
                        }
                    }
                    mostrarResultado();
            }
        });

        dosisuds = -1;
        ArrayAdapter<CharSequence> adapterDosisUds = ArrayAdapter.createFromResource(getActivity(),
                R.array.bsa_dosisuds_array, R.layout.score_spinner_item);
        adapterDosisUds.setDropDownViewResource(R.layout.score_spinner_item);
        spnDosisUds.setAdapter(adapterDosisUds);
        spnDosisUds.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Position 0 gives a result in mg, 1 in g, and any other position in mcg
                        // (see mostrarResultado).
                        dosisuds = (int) pos;
                        mostrarResultado();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        dosisuds = 0;
                        mostrarResultado();
                    }
                }
        );
    }

    /**
     * Recomputes everything from the current fields on each input event; nothing is cached between
     * calls, so the order of input events does not matter.
     */
    private void mostrarResultado() {
        total = 0.0;
        color = Color.rgb(76,175,80);
        double totalDosis = 0.0;
        String uds,udsdosis = "mg", textodosisbottom = "";
        texto = "";
        textodosis = "";

        // Shows up to two decimals without trailing zeros, e.g. 0.9129 becomes "0.91" and 1.5
        // becomes "1.5".
        DecimalFormat formatTotal = new DecimalFormat("#.##");
        boolean gris = true;

        if ( validarDatos() ) {
            // calcular resultado
            total = 0.0;
            double alturaCm, pesoKg;
            // 1 inch = 2.54 cm and 1 lb = 0.45359237 kg, e.g. 60 in becomes 152.4 cm and 50 lb
            // becomes 22.68 kg; multiplying and then dividing by 100.0 leaves the value unchanged.
            if ( unidades == 1 ) {
                alturaCm = altura * 2.54 * 100.0 / 100.0;
                pesoKg = peso * 0.45359237 * 100.0 / 100.0;
            } else {
                alturaCm = altura * 100.0 / 100.0;
                pesoKg = peso * 100.0 / 100.0;
            }
            // Only positions 0 to 3 set total; any other formula value leaves it at 0.0 even when
            // the inputs are valid.
            if ( formula == 0 ) total = 0.007184 * pow( alturaCm, 0.725) * pow( pesoKg, 0.425 );
            if ( formula == 1 ) total = 0.0235 * pow( alturaCm, 0.42246) * pow( pesoKg, 0.51456 );
            if ( formula == 2 ) total = 0.024265 * pow( alturaCm, 0.3964) * pow( pesoKg, 0.5378 );
            // Example: 120 cm and 25 kg give 3000 / 3600 = 0.8333, whose square root 0.9129 is
            // shown as "0.91".
            if ( formula == 3 ) total = sqrt((double)((alturaCm * pesoKg) / 3600.0)) ;

            texto = getResources().getString(R.string.bsa_texto);
            uds = getResources().getString(R.string.bsa_uds);

            // With an area of 0.91 and a dose of 100, position 0 gives 91 mg, position 1 gives
            // 0.091 g, and any other position gives 91000 mcg.
            if ( integrardosis == 1 ) {
                if ( dosisuds == 0 ) {
                    totalDosis = total * (dosis * 1.0);
                    udsdosis = "mg";
                } else if ( dosisuds == 1 ) {
                    totalDosis = total * (dosis * 0.001);
                    udsdosis = "g";
                } else {
                    totalDosis = total * (dosis * 1000.0);
                    udsdosis = "mcg";
                }
            }

            // textodosis is HTML-like text with <br/>; the log and save paths replace that with
            // newlines before storing.
            textodosis = getResources().getString(R.string.bsa_texto) + " " +
                    formatTotal.format(total) + " " + uds + "<br/>";
            if ( integrardosis == 1 ) {
                textodosis = textodosis + getResources().getString(R.string.bsa_textodosis) + " " +
                        formatTotal.format(totalDosis) + " " + udsdosis;
                // textodosisbottom stays empty when no dose is integrated, which tells
                // Comun.snackbarBottomTools to show only the area.
                textodosisbottom = getResources().getString(R.string.bsa_textodosis);
            }

            gris = false;
            Comun.snackbarBottomTools(tv, snack, total, texto, uds, totalDosis, textodosisbottom ,udsdosis);
        } else {
            // With incomplete inputs the snackbar stays visible but blank instead of being
            // dismissed.
            tv.setText("");
            snack.show();
        }
        // gris is still true only when validation failed, so the icon shows as complete exactly
        // when a result was computed.
        scoreCompleto(getView(), !gris);
    }

    /**
     * Shows a gray warning icon when incomplete, and otherwise a done icon tinted with the color
     * resolved from the current color field; the return value is always true.
     */
    public boolean scoreCompleto(View theView, boolean completo) {
        ImageView bolaLayView = (ImageView)theView.findViewById (R.id.txtImg);

        // reestablecer color del check
        if ( !completo) {
            bolaLayView.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            bolaLayView.setImageResource(R.mipmap.ic_warning);
        } else {
            bolaLayView.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            bolaLayView.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    private boolean validarDatos() {
        // Without an integrated dose only height and weight must be positive; for any other
        // integrardosis value, including -1, the dose must be positive too.
        if (integrardosis == 0) {
            return (altura > 0 && peso > 0);
        } else {
            return (altura > 0 && peso > 0 && dosis > 0);
        }
    }

    /**
     * The fields are reset first, then clearing each EditText fires its watcher, which sets the
     * same -1 and calls mostrarResultado again.
     */
    public void limpiarScore(View view) {
        altura = -1.0;
        peso = -1.0;
        dosis = -1.0;
        etxtAltura.setText("");
        etxtAltura.clearFocus();
        etxtPeso.setText("");
        etxtPeso.clearFocus();
        etxtDosis.setText("");
        etxtDosis.clearFocus();
        // Comun.limpiarScores also receives the snackbar and its text view; only the formula
        // spinner is reset here, while the unit and dose spinners keep their choices.
        Comun.limpiarScores(view, tv, snack);
        spnFormula.setSelection(2);     // formula por defecto restaurada
        // Clearing these makes the next patient dialog show hints instead of the previous
        // patient's data.
        idpat = "";
        observ = "";
    }

    /**
     * The three FAB actions differ only in the key passed to dialogoId: "notify", "save", or
     * anything else, which is treated as email.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    public void salvarScore() {
        dialogoId("save");
    }

    public void enviarScore() {
        dialogoId("email");
    }

    /**
     * The bundle built here replaces the one made by InfoFragment.newInstance through
     * setArguments, so its keys are the ones the info screen receives.
     */
    public void infoScore() {
        Bundle args = new Bundle();
        args.putString("section_number", mParam1);
        args.putString("info", getResources().getString(R.string.info_bsa));
        args.putString("link", getResources().getString(R.string.bsa_link));
        args.putString("opc", "opcion");

        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_bsa),
                getResources().getString(R.string.bsa_link), "opcion");
        fragment.setArguments(args);
        // Adding to the back stack lets the back button return to this calculator.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();
    }

    /**
     * Green maps to the green resource and orange to the orange one; any other stored color falls
     * through to red.
     */
    public void notificar2Score(String textoID) {
        int notifcolor;
        if ( color == Color.rgb(76,175,80) ) {
            notifcolor = Comun.getColorGoo(getContext(), R.color.verde);
        } else if ( color == Color.rgb(255,152,0) ) {
            notifcolor = Comun.getColorGoo(getContext(), R.color.naranja);
        } else {
            notifcolor = Comun.getColorGoo(getContext(), R.color.rojo);
        }

        String txt1 = getResources().getString(R.string.title_activity_bsa);
        String txt2 = getResources().getString(R.string.bsa_texto);
        // An empty patient ID is replaced with the default label before the notification is built.
        if ( textoID.equals("") ) textoID = getResources().getString(R.string.paciente_id_default);

        Comun.createNotificationTools(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(),
                txt1, textoID, total, notifcolor, txt2, getResources().getString(R.string.bsa_uds));

        // cerrar el menu fab principal...
        if ( fabMenu.isExpanded() ) {
            fabMenu.collapse();
        }
    }

    /**
     * Asks for a patient ID and observations, then runs the action given by opcion with those
     * values and the current textodosis.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflaterEV = getActivity().getLayoutInflater();
        View dialogView = inflaterEV.inflate( R.layout.id_dialog, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(getResources().getString(R.string.paciente));
        dialogBuilder.setMessage(getResources().getString(R.string.paciente_id));
        dialogBuilder.setIcon(R.mipmap.ic_launcher);
        dialogBuilder.setCancelable(true);

        final EditText ev = (EditText) dialogView.findViewById(R.id.edtPacienteId);
        // A previous entry is pre-filled as real text; otherwise only a hint is shown, so an
        // untouched field reads back as empty.
        if ( idpat.equals("") ) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }


        final EditText evObs = (EditText) dialogView.findViewById(R.id.edtObservaciones);
        if ( observ.equals("") ) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        dialogBuilder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Empty answers become default labels, so idpat and observ are never empty after
                // OK, and the next dialog pre-fills them.
                idpat = ev.getText().toString();
                if ( idpat.equals("") ) idpat = getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                if ( observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);

                // logs
                Logs logs;
                String msg;
                // Only the notify path logs here; the save and email paths log inside
                // crearScoreHTML.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        msg = Comun.crearMsgLogs( getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_bsa), idpat, observ, textodosis.replaceAll("<br/>", "\n"));
                        logs = new Logs(msg);
                        db.createLogs(logs);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_bsa), idpat, observ, textodosis, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_bsa), idpat, observ, textodosis, "email");
                        break;
                }
            }
        });
        // Cancel closes the dialog without changing idpat or observ.
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog b = dialogBuilder.create();
        b.show();

        // cerrar el menu fab principal...
        if ( fabMenu.isExpanded() ) {
            fabMenu.collapse();
        }
    }

    /**
     * mensaje1 is the score title, mensaje2 the patient ID, mensaje3 the observations and mensaje4
     * the result text with <br/>; opcion "salvar" saves, and any other value emails.
     */
    public void crearScoreHTML(String mensaje1, String mensaje2, String mensaje3,
                               String mensaje4, String opcion) {
        if ( mensaje2.equals("") ) mensaje2 = this.getResources().getString(R.string.paciente_id_default);
        // The HTML report is built from the rlt01 layout together with the current color and
        // total.
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, mensaje1, mensaje2, mensaje3,
                mensaje4, color, total);
        Logs logs;
        String msg;
        if ( opcion.equals("salvar") ) {
            msg = Comun.crearMsgLogs( getResources().getString(R.string.guardar), mensaje1, mensaje2, mensaje3, mensaje4.replace("<br/>", "\n"));
            logs = new Logs(msg);
            db.createLogs(logs);
            // Before saving, the assessment's text is rebuilt from the field textodosis (not the
            // argument) with newlines.
            mensaje4 = textodosis.replace("<br/>", "\n");
            Assessment assessment = new Assessment(mensaje2, mensaje1, html, total, mensaje4, color, mensaje3);
            db.createAssessment(assessment);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                msg = Comun.crearMsgLogs( getResources().getString(R.string.email), mensaje1, mensaje2, mensaje3, mensaje4.replace("<br/>", "\n"));
                logs = new Logs(msg);
                db.createLogs(logs);
                // The report is written to a cached file under this name, and the email intent
                // attaches it by that same name.
                String fileName = "score.html"; // The file name
                Comun.createCachedFile(getActivity(), fileName, html);
                Intent emailIntent = Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_bsa), getResources().getString(R.string.email_adj), fileName);
                startActivity(emailIntent);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch ( ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate( R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The info item opens the reference screen; the alarm item opens Comun's alarm dialog with
        // this score's title, fixed numeric arguments and the class name.
        switch (item.getItemId())
        {
            case R.id.action_info:
                infoScore();
                return true;
            case R.id.action_alarma:
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_bsa),
                        1, 120, 10, getClass().getSimpleName());
                return true;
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
        // Requests a garbage collection after the fragment is destroyed; the runtime may ignore
        // the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        int origen; // 0, lista; 1, utilidades
        // Maps the origin option to 0 (list), 1 (utilities) or -1 (any other value) to choose
        // which menu the host restores.
        switch ( mParam2) {
            case "lista":
                origen = 0;
                break;
            case "utilidades":
                origen = 1;
                break;
            default:
                origen = -1;
                break;
        }
        switch ( origen ) {
            case 0:
                ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
                break;
            case 1:
                // When the host flagged a received notification, the home menu is restored and the
                // flag is cleared so it applies only once.
                if ( ((MainActivity) getActivity()).NotifyRecibida) {
                    ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
                    ((MainActivity) getActivity()).NotifyRecibida = false;
                } else{
                    ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_utilidades));
                }
                break;
            default:
                ((MainActivity) getActivity()).setOriginalMenuFab(getResources().getString(R.string.nav_home));
                break;
        }
    }
}

/*
 * Computes a logistic mortality percentage from seven spinner items and three numeric entry
 * fields, shows it in a persistent snackbar, and lets the user notify, save or email the result.
 * Every spinner selection and every text change stores a term in a field and calls
 * mostrarResultado. That method sums the terms through sumarTotales, applies the logistic
 * transform and refreshes the completeness icon through scoreCompleto. The floating action buttons
 * go through dialogoId, which asks for a patient id and observations and then posts a
 * notification, stores an Assessment with a log row, or sends an HTML attachment by email. The
 * host must be a MainActivity that implements OnFragmentInteractionListener, and the fragment
 * expects both newInstance arguments.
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

/**PIM2 algoritmo
 * -----------------------------
 *
 * A simple {@link Fragment} subclass.
 * Use the {@link Pim2Fragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */

public class Pim2Fragment extends Fragment {
    private static final String TAG = "PediatricScores";
    // the fragment initialization parameters
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Bundle keys for the section title and the origin option; the option value decides which menu
     * onDestroyView restores.
     */
    public static final String ARG_SECTION_OPC = "opcion";


    private Tracker mTracker;
    /**
     * Kept as a field so the dialog and notification paths can collapse the menu after acting.
     */
    private FloatingActionsMenu fabMenu;
    /**
     * Built once in initViews and reused by every recalculation; tv is its text view, styled
     * there.
     */
    private Snackbar snack;
    private TextView tv;
    /**
     * Last patient id and observations entered in the dialog, used to prefill it next time;
     * limpiarScore empties both.
     */
    private String idpat = "";
    private String observ = "";
    private DatabaseHelper db;
    private OnFragmentInteractionListener mListener;

    /**
     * Section title shown in the action bar and forwarded to InfoFragment; mParam2 is compared
     * with "lista" in onDestroyView, so it must not be null.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Layout passed to Comun.crearHTMLScore when the saved or emailed HTML is built.
     */
    private RelativeLayout rlt01;


    /**
     * Terms set by each spinner: -1 means not answered and is skipped by sumarTotales, 0.0 means
     * answered without adding risk, and any other value is the coefficient added to the sum.
     */
    private double id1 = -1; //ingreso
    private double id2 = -1; //recuperación
    private double id3 = -1; //bypass
    private double id4 = -1; //alto riesgo
    private double id5 = -1; //bajo riesgo
    private double id6 = -1; //pupilar
    private double id7 = -1; //ventilación
    /**
     * Sum of all terms from the last recalculation, or -1 if it threw; it is stored with the
     * assessment and shown in notifications and logs.
     */
    private double total = -1;
    /**
     * ARGB value set to 0xFFF44336 on each recalculation; scoreCompleto and notificar2Score map it
     * to color resources.
     */
    private int color = 0;

    /**
     * Text of the last result (mortality label plus percentage), reused in notifications, logs and
     * saved assessments.
     */
    private String texto = "";


    public Pim2Fragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings as arguments so they survive recreation; onCreate reads them back into
     * mParam1 and mParam2.
     */
    public static Pim2Fragment newInstance(String param1, String param2) {
        Pim2Fragment fragment = new Pim2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the alarm and info items appear.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }



    /**
     * Forwards the uri only while attached; mListener is null before onAttach and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive interaction callbacks.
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
        // Dropped so the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Usar el fragment del layout
        View v = inflater.inflate(R.layout.fragment_pim2, container, false);

        initViews(v);

        return v;
    }

    /**
     * Wires every view and listener; the casts to MainActivity require that host type, and snack
     * and tv must exist before any listener reaches mostrarResultado.
     */
    public void initViews(View v) {

        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // The helper is used for log rows and saved assessments in dialogoId and crearScoreHTML.
        db = new DatabaseHelper(getActivity());

        //fab
        final FrameLayout flt = (FrameLayout) v.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and only darkens while the FAB menu is open.
        flt.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) v.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

            @Override
            public void onMenuExpanded() {
                // Alpha 240 of 255 dims the content behind the open menu, and the touch listener
                // consumes any touch on the overlay and closes the menu.
                flt.getBackground().setAlpha(240);
                flt.setOnTouchListener(new View.OnTouchListener() {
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
                flt.getBackground().setAlpha(0);
                // Removing the listener stops the overlay from swallowing touches once the menu is
                // closed.
                flt.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabLimpiar = (FloatingActionButton) v.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) v.findViewById(R.id.fab_notificar);
        FloatingActionButton fabGuardar = (FloatingActionButton) v.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEnviar = (FloatingActionButton) v.findViewById(R.id.fab_email);

        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // v is the fragment root passed to initViews, handed on to Comun.limpiarScores.
                limpiarScore(v);
            }
        });

        fabNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });

        fabGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });

        fabEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        // Created with empty text; each recalculation fills tv and shows it.
        snack = Snackbar.make(v, "", Snackbar.LENGTH_LONG);

        //Get the snackBar view
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, hence the version check; setGravity below
        // centres the text on older versions too.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        //Change snackBar's color
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(),R.color.colorPrimary));
        // Indefinite duration keeps the result on screen until dismissed, overriding the long
        // timeout given to make.
        snack.setDuration( Snackbar.LENGTH_INDEFINITE );

        rlt01 = (RelativeLayout) v.findViewById(R.id.rtl01);


        // Integer array aligned by position with the labels in pim_general_array; the value at the
        // chosen position, not the label, selects the term.
        final int[] spnVal1 = getResources().getIntArray(R.array.pim_generalV_array);
        Spinner spnIngreso = (Spinner) v.findViewById(R.id.spnIngreso);
        // Creamos un ArrayAdapter usando un array de strings y un layout para el spinner
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pim_general_array, R.layout.score_spinner_item);
        // Especificamos el layout a usar cuando aparece la lista de opciones
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        // Aplicamos el adaptador al spinner
        spnIngreso.setAdapter(adapter1);

        spnIngreso.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A value of -1 marks no answer, 1 selects this item's coefficient, and anything
                // else counts as answered with 0.0; for example, value 1 sets id1 to -0.9282,
                // which lowers the sum.
                switch (spnVal1[position]){
                    case -1: id1 = -1;
                        break;

                    case  1: id1 = -0.9282;
                        break;

                    default: id1 = 0.0;
                        break;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Treats a cleared selection as unanswered, so the completeness icon reverts to
                // the warning.
                id1 = -1;
                mostrarResultado();
            }
        });


        final int[] spnVal2 = getResources().getIntArray(R.array.pim_generalV_array);
        Spinner spnPulm = (Spinner) v.findViewById(R.id.spnRecuperacion);
        // Creamos un ArrayAdapter usando un array de strings y un layout para el spinner
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pim_general_array, R.layout.score_spinner_item);
        // Especificamos el layout a usar cuando aparece la lista de opciones
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        // Aplicamos el adaptador al spinner
        spnPulm.setAdapter(adapter2);

        spnPulm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same mapping as the first spinner, with -1.0244 for value 1.
                switch (spnVal2[position]){
                    case -1: id2 = -1;
                        break;

                    case  1: id2 = -1.0244;
                        break;

                    default: id2 = 0.0;
                        break;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }
        });


        final int[] spnVal3 = getResources().getIntArray(R.array.pim_generalV_array);
        Spinner spnByPass = (Spinner) v.findViewById(R.id.spnByPass);
        // Creamos un ArrayAdapter usando un array de strings y un layout para el spinner
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pim_general_array, R.layout.score_spinner_item);
        // Especificamos el layout a usar cuando aparece la lista de opciones
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        // Aplicamos el adaptador al spinner
        spnByPass.setAdapter(adapter3);

        spnByPass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Value 1 gives 0.7507; mostrarResultado shows a warning when this is set while
                // the recovery item is unset or 0.
                switch (spnVal3[position]){
                    case -1: id3 = -1;
                        break;

                    case  1: id3 = 0.7507;
                        break;

                    default: id3 = 0.0;
                        break;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }
        });


        final int[] spnVal4 = getResources().getIntArray(R.array.pim_generalV_array);
        Spinner spnAlto = (Spinner) v.findViewById(R.id.spnAlto);
        // Creamos un ArrayAdapter usando un array de strings y un layout para el spinner
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pim_general_array, R.layout.score_spinner_item);
        // Especificamos el layout a usar cuando aparece la lista de opciones
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        // Aplicamos el adaptador al spinner
        spnAlto.setAdapter(adapter4);

        spnAlto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Value 1 gives 1.6829; mostrarResultado shows a warning if this and the low-risk
                // item are both set.
                switch (spnVal4[position]){
                    case -1: id4 = -1;
                        break;

                    case  1: id4 = 1.6829;
                        break;

                    default: id4 = 0.0;
                        break;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });


        final int[] spnVal5 = getResources().getIntArray(R.array.pim_generalV_array);
        Spinner spnBajo = (Spinner) v.findViewById(R.id.spnBajo);
        // Creamos un ArrayAdapter usando un array de strings y un layout para el spinner
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pim_general_array, R.layout.score_spinner_item);
        // Especificamos el layout a usar cuando aparece la lista de opciones
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        // Aplicamos el adaptador al spinner
        spnBajo.setAdapter(adapter5);

        spnBajo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Value 1 gives -1.577, which is below -1; mostrarResultado relies on that to tell
                // it apart from the -1 unset marker in its conflict check.
                switch (spnVal5[position]){
                    case -1: id5 = -1;
                        break;

                    case  1: id5 = -1.577;
                        break;

                    default: id5 = 0.0;
                        break;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -1;
                mostrarResultado();
            }
        });


        // This spinner uses its own label and value arrays (the ...2 pair), but the value-to-term
        // mapping is the same.
        final int[] spnVal6 = getResources().getIntArray(R.array.pim_generalV2_array);
        Spinner spnPupilar = (Spinner) v.findViewById(R.id.spnPupilar);
        // Creamos un ArrayAdapter usando un array de strings y un layout para el spinner
        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pim_general2_array, R.layout.score_spinner_item);
        // Especificamos el layout a usar cuando aparece la lista de opciones
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        // Aplicamos el adaptador al spinner
        spnPupilar.setAdapter(adapter6);

        spnPupilar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Value 1 gives 3.0791, the largest single term here.
                switch (spnVal6[position]){
                    case -1: id6 = -1;
                        break;

                    case  1: id6 = 3.0791;
                        break;

                    default: id6 = 0.0;
                        break;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -1;
                mostrarResultado();
            }
        });

        final int[] spnVal7 = getResources().getIntArray(R.array.pim_generalV_array);
        Spinner spnVent = (Spinner) v.findViewById(R.id.spnVentilacion);
        // Creamos un ArrayAdapter usando un array de strings y un layout para el spinner
        ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pim_general_array, R.layout.score_spinner_item);
        // Especificamos el layout a usar cuando aparece la lista de opciones
        adapter7.setDropDownViewResource(R.layout.score_spinner_item);
        // Aplicamos el adaptador al spinner
        spnVent.setAdapter(adapter7);

        spnVent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Value 1 gives 1.3352.
                switch (spnVal7[position]){
                    case -1: id7 = -1;
                        break;

                    case  1: id7 = 1.3352;
                        break;

                    default: id7 = 0.0;
                        break;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id7 = -1;
                mostrarResultado();
            }
        });

        //Presion sistólica
        presion = 120;
        // The field starts at 120 so the pressure term is zero until edited; setText runs before
        // the watcher is attached, so it triggers no recalculation.
        etxtPresion = (EditText) v.findViewById(R.id.etxtPresion);
        etxtPresion.setText(sPresion);
        etxtPresion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text gives 0, a lone "-" keeps the previous value so a negative number can
                // be typed, and unparsable text gives 0; for example, clearing the field makes
                // presion 0 and adds |(0-120)×0.01395| = 1.674 to the sum.
                String inText = etxtPresion.getText().toString();
                if (!inText.matches("")) {
                    if (!inText.matches("-")) {
                        try {
                            presion = Double.parseDouble(etxtPresion.getText().toString());
                        } catch (NumberFormatException nfe) {
                            presion = 0;
                        }
                    }
                } else presion = 0;
                mostrarResultado();
            }
        });


        //Exceso base
        exceso = 0.0;
        // The value starts at 0.0 in code, but no text is written into this field here;
        // limpiarScore later writes "0".
        etxtExceso = (EditText) v.findViewById(R.id.etxtExceso);
        etxtExceso.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Same parsing rules as the pressure field; for example, "-10" makes exceso -10
                // and adds |-10×0.104| = 1.04.
                String inText = etxtExceso.getText().toString();
                if (!inText.matches("")) {
                    if (!inText.matches("-")) {
                        try {
                            exceso = Double.parseDouble(etxtExceso.getText().toString());
                        } catch (NumberFormatException nfe) {
                            exceso = 0;
                        }
                    }
                } else exceso = 0;
                mostrarResultado();
            }
        });

        //Fio2
        fio2 = 0.0;
        etxtFIO2 = (EditText) v.findViewById(R.id.etxtFIO2);
        etxtFIO2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Same parsing rules; for example, "0.5" adds |0.5×0.2888| = 0.1444.
                String inText = etxtFIO2.getText().toString();
                if (!inText.matches("")) {
                    if (!inText.matches("-")) {
                        try {
                            fio2 = Double.parseDouble(etxtFIO2.getText().toString());
                        } catch (NumberFormatException nfe) {
                            fio2 = 0;
                        }
                    }
                } else fio2 = 0;
                mostrarResultado();
            }
        });
    }

    /**
     * Inputs of the three numeric terms, updated by the TextWatchers; sPresion is the default text
     * written into the pressure field at start and on clear.
     */
    private double presion; //sistólica.
    private double exceso; //exceso base.
    private double fio2; //fracción de oxígeno.
    private EditText etxtPresion;
    private EditText etxtExceso;
    private EditText etxtFIO2;
    private String sPresion = "120";

    // Redondea a un decimal truncando la representación textual
    private double fmt(double d)
    {
        // Adds 0.05 away from zero and keeps one digit after the point of the decimal text,
        // rounding half away from zero to one decimal; for example, 0.7509 becomes "0.8009…" and
        // then 0.8, and -1.26 becomes "-1.31" and then -1.3. Inputs here are percentages, so after
        // adding 0.05 the text is in plain decimal form, which the substring needs.
        String s;
        if(d >= 0)
            s = "" + (d + 0.05);
        else
            s = "" + (d - 0.05);
        return Double.parseDouble(s.substring(0, s.indexOf('.') + 2));
    }

    private void mostrarResultado() {

        // Starts at 0 rather than -1, so sumarTotales adds every answered term to a running sum
        // while unanswered spinners (-1) add nothing.
        this.total = 0;
        this.color = 0xFFF44336;
        double total1 = 0.0;
        this.texto = "";

        // Any exception in the sum marks total as -1; total1 then keeps its initial 0.0.
        try {
            //Ingreso
            this.total = sumarTotales(id1, this.total);

            //Recuperación
            this.total = sumarTotales(id2, this.total);

            //Bypass
            this.total = sumarTotales(id3, this.total);
            // With bypass set (positive term) while recovery is answered 0 or unanswered (-1), a
            // warning toast is shown; the bypass term is still added.
            if (id3 > 0 && (id2 == 0 || id2 == -1)) {
                Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.pim2_error1), Toast.LENGTH_SHORT); toast.show();
            }


            //Alto riesgo
            this.total = sumarTotales(id4, this.total);

            //Bajo riesgo
            this.total = sumarTotales(id5, this.total);
            // id5 is below -1 only when the low-risk item is set (-1.577), so this fires when both
            // risk items are chosen together.
            if (id4 > 0 && id5 < -1) {
                Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.pim2_error2), Toast.LENGTH_SHORT); toast.show();
            }


            //Pupilar
            this.total = sumarTotales(id6, this.total);

            //Ventilador
            this.total = sumarTotales(id7, this.total);


            //Presion Sistólica
            this.total = sumarTotales(Math.abs((presion - 120) * 0.01395), this.total);

            //Exceso de base
            this.total = sumarTotales(Math.abs(exceso * 0.104), this.total);

            //Fracción de oxígeno
            this.total = sumarTotales(Math.abs(fio2 * 0.2888), this.total);

            // The three numeric terms above are added as absolute values, so a deviation in either
            // direction raises the sum; for example, pressure 80 adds 0.558. Then the constant is
            // subtracted and the logistic function maps the result to 0..1. With all spinners
            // unanswered and the defaults 120, 0 and 0, the sum is 0, so
            // exp(-4.8841)/(1+exp(-4.8841)) ≈ 0.00751, which fmt turns from 0.751 into 0.8
            // percent.
            total1 = this.total - 4.8841;
            total1 = Math.exp(total1) / (1 + Math.exp(total1));
            total1 = fmt(total1 * 100);
        } catch (Exception e) { this.total = -1;}

        // The sum may be negative because several spinner terms are negative, so the percentage
        // total1 is checked as well.
        if ((this.total >= 0) || (total1 >= 0)) {
            this.texto = getResources().getString(R.string.pim2_mortalidad) + " " + total1 + " %";
            // Comun.snackbarBottom receives the sum and the text and shows the snackbar.
            Comun.snackbarBottom(getActivity().getApplicationContext(),tv,snack,this.total,this.texto);
        } else {
            tv.setText("");
            snack.show();
        }
        // Uses getView(), so this runs only while the fragment's view exists.
        scoreCompleto(getView());
    }

    /**
     * Shows a done icon tinted from color when all seven spinner terms differ from -1, otherwise a
     * grey warning icon; the numeric fields do not affect it, and the method always returns true.
     */
    public boolean scoreCompleto(View v) {
        ImageView im = (ImageView) v.findViewById(R.id.txtImg);
        if (id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1 && id5 != -1 && id6 != -1 && id7 != -1) {
            im.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(this.color)));
            im.setImageResource(R.mipmap.ic_done);
        }
        else {
            im.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            im.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    public void limpiarScore(View v) {

        // The fields are set directly and their texts rewritten; each setText fires that field's
        // TextWatcher, which reparses the text to the same values and calls mostrarResultado.
        presion = 120;
        exceso = 0.0;
        fio2 = 0.0;
        etxtPresion.setText(sPresion);
        etxtPresion.clearFocus();
        etxtExceso.setText("0");
        etxtExceso.clearFocus();
        etxtFIO2.setText("0");
        etxtFIO2.clearFocus();
        // Comun.limpiarScores receives the root view, snackbar text and snackbar; of the spinner
        // terms, only id3 is reset here.
        Comun.limpiarScores(v,tv,snack);
        idpat = "";
        observ = "";
        id3 = -1;
    }

    /**
     * The three FAB actions share dialogoId and differ only in the option string that picks the
     * action on confirm.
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

    public void infoScore() {

        // Fragmento a cargar
        Bundle args = new Bundle();
        // The bundle set below replaces the one newInstance built, so InfoFragment sees these
        // keys; "opc" carries the key name ARG_SECTION_OPC rather than mParam2.
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_pim2));
        args.putString("link", getResources().getString(R.string.pim2_link));
        args.putString("opc", ARG_SECTION_OPC);

        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_pim2), getResources().getString(R.string.pim2_link), ARG_SECTION_OPC);
        fragment.setArguments(args);
        // Replaces the main content and adds to the back stack, so Back returns to this score.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    public void notificar2Score(String pat) {
        int colorScore;
        // Compares against two fixed ARGB values; any other value falls to the red resource.
        if(color == 0xFF4CAF50) {
            colorScore = Comun.getColorGoo(getContext(),R.color.verde);
        } else if (color == 0xFFFF9800){
            colorScore = Comun.getColorGoo(getContext(),R.color.naranja);
        } else {
            colorScore = Comun.getColorGoo(getContext(),R.color.rojo);
        }
        // An empty id falls back to the default patient label before the notification is built.
        if (pat.equals("")) pat = getResources().getString(R.string.paciente_id_default);
        Comun.createNotification(getActivity(),
                getActivity().getApplicationContext(),
                this.getClass().getSimpleName(),
                getResources().getString(R.string.title_activity_pim2), pat, this.total, this.texto, colorScore);

        // Collapses the menu so the overlay stops dimming the screen.
        if (fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Builds a dialog for patient id and observations and defers the chosen action to its accept
     * button, so nothing happens on cancel.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(getActivity());
        View mView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        dialogo.setView(mView);
        dialogo.setTitle(getResources().getString(R.string.paciente));
        dialogo.setMessage(getResources().getString(R.string.paciente_id));
        dialogo.setIcon(R.mipmap.ic_launcher);
        dialogo.setCancelable(true);

        final EditText ev = (EditText) mView.findViewById(R.id.edtPacienteId);
        // Prefills the last entries; when they are empty it only sets a hint, so accepting an
        // untouched field still reads "" and is replaced below.
        if (idpat.equals("")) ev.setHint(getResources().getString(R.string.paciente_id_default));else ev.setText(idpat);
        final EditText evObs = (EditText) mView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) evObs.setHint(getResources().getString(R.string.paciente_obs));else evObs.setText(observ);

        dialogo.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                idpat = ev.getText().toString();
                if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);
                // Any option other than "notify" and "save" takes the email branch.
                switch (opcion) {
                    case "notify":
                        // The notification is posted before the log row is written; the log text
                        // uses a newline where the HTML variants use <br/>.
                        notificar2Score(idpat);
                        Logs l1 = new Logs(Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_pim2),
                                idpat,
                                observ,
                                getResources().getString(R.string.total_score) + Pim2Fragment.this.total + "\n" + Pim2Fragment.this.texto));
                        db.createLogs(l1);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_pim2),idpat,observ,getResources().getString(R.string.total_score) + Pim2Fragment.this.total + "<br/>" + Pim2Fragment.this.texto,"salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_pim2),idpat,observ,getResources().getString(R.string.total_score) + Pim2Fragment.this.total + "<br/>" + Pim2Fragment.this.texto,"email");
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
        AlertDialog dialog1 = dialogo.create();
        dialog1.show();
        // Collapses the FAB menu once the dialog is up, which also clears the dimmed overlay.
        if (fabMenu.isExpanded()) fabMenu.collapse();
    }

    public void crearScoreHTML(String title, String id, String obs, String resultado, String opc){
        // Fallback for callers that pass an empty id directly.
        if (id.equals("")) id = getResources().getString(R.string.paciente_id_default);
        // The HTML is built once and used both for the saved assessment and for the email
        // attachment.
        String htmlScore = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, title, id,
                obs, resultado, this.color, this.total);
        // "salvar" saves, and any other value emails.
        if (opc.equals("salvar")) {
            //log
            Logs l1a = new Logs(Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                    title,
                    id,
                    obs,
                    resultado.replace("<br/>","\n")));
            db.createLogs(l1a);
            // The assessment stores the HTML along with the raw sum, result text, color and
            // observations.
            Assessment a1 = new Assessment(id,title,htmlScore,this.total,this.texto,this.color,obs);
            db.createAssessment(a1);
            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT);
            toast.show();
        }
        else{
            //email
            try {
                //log
                Logs l1b = new Logs(Comun.crearMsgLogs(getResources().getString(R.string.email),
                        title,
                        id,
                        obs,
                        resultado.replace("<br/>","\n")));
                db.createLogs(l1b);
                // The file must be written before the intent is started, since the intent refers
                // to it by the name "score.html".
                Comun.createCachedFile(getActivity(), "score.html", htmlScore);
                startActivity(Comun.getSendEmailIntent(
                        getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_pim2),
                        getResources().getString(R.string.email_adj),
                        "score.html"));
            } catch (IOException e1) {
                // A failed file write is reported with the exception text;
                // ActivityNotFoundException means no app accepted the send intent.
                e1.printStackTrace();
                Toast.makeText(getActivity(), e1.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // Passes the score title and class name with fixed numeric arguments to
            // Comun.dialogoAlarm; both handled items return true to consume the event.
            case R.id.action_alarma: Comun.dialogoAlarm(getActivity(),getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_pim2),1,120,10,this.getClass().getSimpleName()); return true;
            case R.id.action_info: infoScore(); return true;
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
        // Requests a garbage collection as the fragment is destroyed; the runtime may ignore the
        // request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the menu of the screen this fragment was opened from: "lista" selects the list
        // title and any other value the home title, so mParam2 must be non-null here.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Treats -1 as "no value" in both arguments: an incoming -1 leaves total unchanged, and a
     * total of -1 is replaced rather than added to. For example, (0.7507, -1) returns 0.7507, (-1,
     * 1.2) returns 1.2 and (0.5, 1.2) returns 1.7.
     */
    public double sumarTotales(double valor, double total) {
        if (total == -1){
            if (valor != -1) total = valor;
        } else {
            if (valor != -1) total = total + valor;
        }
        return total ;
    }

    /**
     * Callback the host activity must implement; onAttach enforces it and onButtonPressed calls
     * it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

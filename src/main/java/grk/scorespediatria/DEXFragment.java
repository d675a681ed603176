/*
 * Runs a four-mode calculator that mixes two solutions, picked from the same integer list, into a
 * target amount, and handles the save, notify, email and clear tools around it. initViews wires
 * the spinners and text fields so that every change writes a field and then calls
 * mostrarResultado. mostrarResultado checks the inputs with validarDatos, computes the two
 * results, shows them in the snackbar and sets the status icon. The results stay in total, color
 * and textobase. dialogoId later reads them to notify, to save an Assessment and log entry through
 * DatabaseHelper, or to email an HTML copy.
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

public class DEXFragment extends Fragment {
    /**
     * Argument keys read in onCreate: the first value becomes the action bar title and the info
     * section name, and the second decides which menu onDestroyView restores.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    private static final String TAG = "PediatricScores";

    /**
     * Title text from the arguments, shown in the action bar and passed on to InfoFragment.
     */
    private String mParam1;
    /**
     * Expected to be "lista", "utilidades" or another value. onDestroyView switches on it to pick
     * the menu to restore.
     */
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private Tracker mTracker;
    private FloatingActionsMenu fabMenu;
    private Snackbar snack;
    private TextView tv;
    private RelativeLayout rlt01;

    /**
     * Main result of the last computation. It is -1 until mostrarResultado first runs, then reset
     * to 0 on each run and overwritten only when the inputs are complete. notificar2Score and
     * crearScoreHTML read it.
     */
    private double total = -1;
    /**
     * Set to the same fixed value on every mostrarResultado call. It tints the done icon, is
     * stored in the HTML and the Assessment, and is matched against fixed values in
     * notificar2Score.
     */
    private int color = 0;
    /**
     * Two result lines joined by "<br/>". It is rewritten only when a result is complete, so after
     * the inputs become incomplete it still holds the last complete text while total has gone back
     * to 0.
     */
    private String textobase = "";
    private DatabaseHelper db;

    /**
     * Position chosen in spnCalcular (0 to 3), -1 until the spinner reports a selection. It picks
     * the visible fields, the check in validarDatos and the formula in mostrarResultado.
     */
    private int calcular;
    /**
     * Integer taken from dex_baseV_array at the chosen spinner position. It is -1 before the first
     * selection and 0 when nothing is selected, and mix follows the same rules.
     */
    private int base;
    private int mix;
    /**
     * Value parsed from the matching field, or -1 when it is empty or unparsable. validarDatos
     * accepts only values above 0, so -1 always counts as missing; targetcc, target and mixcc
     * follow the same rules.
     */
    private double basecc;
    private double mixcc;
    private double target;
    private double targetcc;
    private TextView txtBaseCC;
    private TextView txtMixCC;
    private TextView txtTarget;
    private TextView txtTargetCC;
    private Spinner spnCalcular;
    private Spinner spnBase;
    private EditText etxtBaseCC;
    private Spinner spnMix;
    private EditText etxtMixCC;
    private EditText etxtTarget;
    private EditText etxtTargetCC;

    /**
     * Scratch value written by both the base and mix spinner listeners just before they copy it
     * into base or mix.
     */
    private int valor = 0;
    /**
     * Patient id and notes kept between dialogs so the next dialog is prefilled. limpiarScore
     * clears both.
     */
    private String idpat = "";
    private String observ = "";

    public DEXFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings are stored under the keys above and read back in onCreate, so the values
     * survive the fragment being recreated.
     */
    public static DEXFragment newInstance(String param1, String param2) {
        DEXFragment fragment = new DEXFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the alarm and info actions do not
        // appear.
        setHasOptionsMenu(true);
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails at attach time with
        // a RuntimeException.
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
        View view = inflater.inflate(R.layout.fragment_dex, container, false);
        // initViews casts getActivity() to MainActivity, so this fragment works only inside that
        // activity.
        initViews(view);

        return view;
    }

    /**
     * Order matters here: the snackbar and every input view are found before any listener is
     * attached, because each listener ends in mostrarResultado, which uses tv, snack and the
     * fields. Each input starts at its -1 sentinel so validarDatos rejects it until the user
     * enters a value.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();

        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        this.db = new DatabaseHelper(getActivity());

        /*********************************************************
         * Captura los eventos de las herramientas con FABMenu. *
         *********************************************************/
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent so that it is invisible while the FAB menu is
        // closed.
        frameLayout.getBackground().setAlpha(0);
        this.fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        this.fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // While the menu is open, the overlay is almost opaque and any touch on it closes
                // the menu. Returning true consumes the touch so the inputs below never receive
                // it.
                frameLayout.getBackground().setAlpha(240);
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
                // Removing the touch listener when the menu closes lets touches on the overlay
                // pass through normally again.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fabGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        // Clear resets the whole form through the root view. Notify, save and email each open the
        // patient dialog through their handler methods.
        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });

        fabNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });

        fabGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });

        fabEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        /********************************************************************************
         * Configuración del Snackbar, para indicar el resultado cuando se completa. *
         ********************************************************************************/
        this.snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // Keeps the snackbar's own text view, because mostrarResultado and the clear methods write
        // the results straight into it.
        this.tv = (TextView) this.snack.getView().findViewById(android.support.design.R.id.snackbar_text);
        // setTextAlignment exists only on newer API levels, so older devices rely on the gravity
        // set on the next line.
        if (Build.VERSION.SDK_INT > 16) {
            this.tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        this.tv.setGravity(Gravity.CENTER_HORIZONTAL);
        this.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        this.tv.setMaxLines(5);
        this.snack.getView().setBackgroundColor(Comun.getColorGoo(this.getContext(), R.color.colorPrimary));
        // Overrides the LENGTH_LONG given to make(), so the result bar stays visible until it is
        // changed or dismissed.
        this.snack.setDuration(Snackbar.LENGTH_INDEFINITE);
        this.rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        txtBaseCC = (TextView) view.findViewById(R.id.txtBaseCC);
        txtMixCC = (TextView) view.findViewById(R.id.txtMixCC);
        txtTarget = (TextView) view.findViewById(R.id.txtTarget);
        txtTargetCC = (TextView) view.findViewById(R.id.txtTargetCC);
        spnCalcular = (Spinner) view.findViewById(R.id.spnCalcular);
        spnBase = (Spinner) view.findViewById(R.id.spnBase);
        etxtBaseCC = (EditText) view.findViewById(R.id.etxtBaseCC);
        spnMix = (Spinner) view.findViewById(R.id.spnMix);
        etxtMixCC = (EditText) view.findViewById(R.id.etxtMixCC);
        etxtTarget = (EditText) view.findViewById(R.id.etxtTarget);
        etxtTargetCC = (EditText) view.findViewById(R.id.etxtTargetCC);

        /**************************************************
         * Configuración de la lista calcular. *
         **************************************************/
        calcular = -1;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.dex_calcular_array, R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnCalcular.setAdapter(adapter);
        // Mode 1 is the default and limpiarScore returns to it. calcular stays -1 until the
        // listener below receives the selection.
        spnCalcular.setSelection(1);

        spnCalcular.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shows only the inputs the chosen mode uses, matching validarDatos. Mode 0 needs
                // target and target volume, mode 1 base and mix volumes, mode 2 mix volume and
                // target, and any other position base volume and target.
                calcular = position;
                if (calcular == 0) {
                    txtBaseCC.setVisibility(View.GONE);
                    etxtBaseCC.setVisibility(View.GONE);
                    txtMixCC.setVisibility(View.GONE);
                    etxtMixCC.setVisibility(View.GONE);
                    txtTarget.setVisibility(View.VISIBLE);
                    etxtTarget.setVisibility(View.VISIBLE);
                    txtTargetCC.setVisibility(View.VISIBLE);
                    etxtTargetCC.setVisibility(View.VISIBLE);
                } else if (calcular == 1) {
                    txtBaseCC.setVisibility(View.VISIBLE);
                    etxtBaseCC.setVisibility(View.VISIBLE);
                    txtMixCC.setVisibility(View.VISIBLE);
                    etxtMixCC.setVisibility(View.VISIBLE);
                    txtTarget.setVisibility(View.GONE);
                    etxtTarget.setVisibility(View.GONE);
                    txtTargetCC.setVisibility(View.GONE);
                    etxtTargetCC.setVisibility(View.GONE);
                } else if (calcular == 2) {
                    txtBaseCC.setVisibility(View.GONE);
                    etxtBaseCC.setVisibility(View.GONE);
                    etxtMixCC.setVisibility(View.VISIBLE);
                    txtMixCC.setVisibility(View.VISIBLE);
                    txtTarget.setVisibility(View.VISIBLE);
                    etxtTarget.setVisibility(View.VISIBLE);
                    txtTargetCC.setVisibility(View.GONE);
                    etxtTargetCC.setVisibility(View.GONE);
                } else {
                    txtBaseCC.setVisibility(View.VISIBLE);
                    etxtBaseCC.setVisibility(View.VISIBLE);
                    txtMixCC.setVisibility(View.GONE);
                    etxtMixCC.setVisibility(View.GONE);
                    txtTarget.setVisibility(View.VISIBLE);
                    etxtTarget.setVisibility(View.VISIBLE);
                    txtTargetCC.setVisibility(View.GONE);
                    etxtTargetCC.setVisibility(View.GONE);

                }
                // Recomputes immediately, so switching modes with the values already entered
                // updates the result without further typing.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Sets mode 0 but leaves the field visibility as it was.
                calcular = 0;
                mostrarResultado();
            }
        });

        /***************************************************
         * Configuración de la lista de valores de Base. *
         ***************************************************/
        base = -1;
        // Integer values that line up by position with the labels in dex_base_array, so the
        // selected position indexes both lists.
        final int[] baseValue = getResources().getIntArray(R.array.dex_baseV_array);
        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.dex_base_array, R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnBase.setAdapter(adapter);
        // Index 7 is the default base entry. Both clear methods restore this same index.
        spnBase.setSelection(7);

        spnBase.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                valor = baseValue[position];
                base = valor;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                base = 0;
                mostrarResultado();
            }
        });

        /**************************************************
         * Configuración del campo de volumen de Base. *
         **************************************************/
        basecc = -1;

        this.etxtBaseCC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text sets -1. A lone "-" is skipped, so the previous value stays while a
                // sign is being typed. Text such as "1.2.3" throws NumberFormatException and sets
                // -1, and any parsed number, including negatives, is stored.
                String par = etxtBaseCC.getText().toString();
                if (par.matches("")) {
                    basecc = -1;
                } else if (!par.matches("-")) {
                    try {
                        basecc = Double.parseDouble(etxtBaseCC.getText().toString());
                    } catch (NumberFormatException nfe) {
                        basecc = -1;
                    }
                }
                mostrarResultado();
            }
        });

        /***************************************************
         * Configuración de la lista de valores de Mix. *
         ***************************************************/
        mix = -1;
        // Mix reads the same value and label arrays as base, so both spinners offer identical
        // choices. No selection is set here, so mix starts at index 0.
        final int[] mixValue = getResources().getIntArray(R.array.dex_baseV_array);
        adapter = ArrayAdapter.createFromResource(getActivity(), R.array.dex_base_array, R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnMix.setAdapter(adapter);

        spnMix.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                valor = mixValue[position];
                mix = valor;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mix = 0;
                mostrarResultado();
            }
        });

        /**************************************************
         * Configuración del campo de volumen de Mix. *
         **************************************************/
        mixcc = -1;

        this.etxtMixCC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same parsing rules as the base volume field, writing mixcc.
                String par = etxtMixCC.getText().toString();
                if (par.matches("")) {
                    mixcc = -1;
                } else if (!par.matches("-")) {
                    try {
                        mixcc = Double.parseDouble(etxtMixCC.getText().toString());
                    } catch (NumberFormatException nfe) {
                        mixcc = -1;
                    }
                }
                mostrarResultado();
            }
        });

        /****************************************************
         * Configuración del campo de valor de Target. *
         ****************************************************/
        target = -1;

        this.etxtTarget.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same parsing rules, writing target.
                String par = etxtTarget.getText().toString();
                if (par.matches("")) {
                    target = -1;
                } else if (!par.matches("-")) {
                    try {
                        target = Double.parseDouble(etxtTarget.getText().toString());
                    } catch (NumberFormatException nfe) {
                        target = -1;
                    }
                }
                mostrarResultado();
            }
        });

        // Target volume starts missing like the other inputs and follows the same parsing rules.
        targetcc = -1;

        this.etxtTargetCC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String par = etxtTargetCC.getText().toString();
                if (par.matches("")) {
                    targetcc = -1;
                } else if (!par.matches("-")) {
                    try {
                        targetcc = Double.parseDouble(etxtTargetCC.getText().toString());
                    } catch (NumberFormatException nfe) {
                        targetcc = -1;
                    }
                }
                mostrarResultado();
            }
        });
    }

    /**
     * Called after every input change. It resets total and color, and only when validarDatos
     * passes does it run the formula of the current mode. Each branch puts two values in the
     * snackbar and in textobase. Finally it sets the status icon through scoreCompleto.
     */
    private void mostrarResultado() {

        total = 0;
        color = -11751600;
        boolean completo;
        // Rounds to at most two decimals and drops trailing zeros: 11.111 gives "11.11" and 100.0
        // gives "100".
        DecimalFormat df = new DecimalFormat("#.##");

        if (validarDatos()) {
            completo = true;
            if (calcular == 0) {
                // Mode 0 splits a target volume between the two solutions. With base 5, mix 50,
                // target 10 and targetcc 100: mixcc = 100*(10-5)/(50-5) = 11.11, and the base
                // part, total, is 88.89. The local mixcc hides the field of the same name.
                double mixcc = (targetcc * (target - base)) / (mix - base);
                total = targetcc - mixcc;
                String texto = getResources().getString(R.string.dex_texto_basecc);
                String texto2 = getResources().getString(R.string.dex_texto_mixcc);
                textobase = texto + " " + df.format(total) + "<br/>";
                textobase = textobase + texto2 + " " + df.format(mixcc);

                // The first value and label go to the snackbar first, and the second pair is shown
                // with it.
                Comun.snackbarBottomTools(tv, snack, total, texto, "", mixcc, texto2, "");

            } else if (calcular == 1) {
                // Mode 1 gives the weighted mean of the two values. With mixcc 20 at 50 and basecc
                // 80 at 5: mix2 = 1000+400 = 1400 and mixf = 1400/100 = 14. baseccf = 1400/14 =
                // 100, which is simply the total volume mixcc+basecc.
                double mix2 = (mixcc * mix) + (basecc * base);
                double mixf = mix2 / (mixcc + basecc);
                total = mixf;
                double baseccf = ((mixcc * mix) + (basecc * base)) / mixf;
                String texto = getResources().getString(R.string.dex_texto_target);
                String texto2 = getResources().getString(R.string.dex_texto_targetcc);
                textobase = texto + " " + df.format(total) + "<br/>";
                textobase = textobase + texto2 + " " + df.format(baseccf);

                Comun.snackbarBottomTools(tv, snack, total, texto, "", baseccf, texto2, "");

            } else  if (calcular == 2) {
                // Mode 2 finds the total volume for a fixed mix volume. With mixcc 20, mix 50,
                // base 5 and target 10: targetcc = 20*45/5 = 180, so the base part, total, is 160.
                double targetcc = (mixcc * (mix - base)) / (target - base);
                total = targetcc - mixcc;
                String texto = getResources().getString(R.string.dex_texto_basecc);
                String texto2 = getResources().getString(R.string.dex_texto_targetcc);
                textobase = texto + " " + df.format(total) + "<br/>";
                textobase = textobase + texto2 + " " + df.format(targetcc);

                Comun.snackbarBottomTools(tv, snack, total, texto, "", targetcc, texto2, "");

                completo = true;
            }  else  if (calcular == 3) {
                // Mode 3 finds the total volume for a fixed base volume. With basecc 80, base 5,
                // mix 50 and target 10: targetcc = 80*(-45)/(-40) = 90, so the mix part, total, is
                // 10.
                double targetcc = (basecc * (base - mix)) / (target - mix);
                total = targetcc - basecc;
                String texto = getResources().getString(R.string.dex_texto_mixcc);
                String texto2 = getResources().getString(R.string.dex_texto_targetcc);
                textobase = texto + " " + df.format(total) + "<br/>";
                textobase = textobase + texto2 + " " + df.format(targetcc);

                Comun.snackbarBottomTools(tv, snack, total, texto, "", targetcc, texto2, "");

                completo = true;
            } else {
                // Reached only when calcular is outside 0 to 3 (for example -1 before the spinner
                // reports) and the check for the last mode in validarDatos passed. It blanks the
                // snackbar and marks the result incomplete.
                tv.setText("");
                snack.show();
                completo = false;
            }
        } else {
            // Invalid input leaves the snackbar and textobase as they were and only switches the
            // icon to the warning state.
            completo = false;
        }

        // Uses the fragment's root view, which must contain txtImg.
        scoreCompleto(getView(), completo);
    }

    /**
     * A grey warning icon marks incomplete input, and a done icon tinted from color marks a
     * result. The return value is always true, so callers learn nothing from it.
     */
    public boolean scoreCompleto(View v, boolean completo) {
        ImageView ivImagen = (ImageView) v.findViewById(R.id.txtImg);
        if (!completo) {
            ivImagen.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.gris));
            ivImagen.setImageResource(R.mipmap.ic_warning);
        } else {
            ivImagen.setColorFilter(ContextCompat.getColor(this.getContext(), Comun.recuperarColor(color)));
            ivImagen.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    /**
     * Each mode needs its two inputs to be strictly positive, so the -1 sentinel, zero and
     * negative values all fail. Any value other than 0, 1 or 2, including -1, gets the check for
     * the last mode.
     */
    private boolean validarDatos() {
        if (calcular == 0) {
            return (target > 0 && targetcc > 0);
        } else if (calcular == 1){
            return (basecc > 0 && mixcc > 0);
        } else if (calcular == 2){
            return (target > 0 && mixcc > 0);
        } else {
            return (basecc > 0 && target > 0);
        }
    }

    /**
     * Clears values and fields first, then lets Comun reset the shared parts of the view. Last it
     * puts all three spinners back to their defaults, so the restored mode 1 triggers its own
     * recompute once the spinner reports it.
     */
    public void limpiarScore(View v) {
        limpiarScore2();
        Comun.limpiarScores(v, tv, snack);
        spnCalcular.setSelection(1);
        spnBase.setSelection(7);
        spnMix.setSelection(0);

        idpat = "";
        observ = "";
    }

    /**
     * The sentinels are set before the texts are cleared. Each setText("") fires its watcher,
     * which sets -1 again and calls mostrarResultado, so the icon ends in the warning state.
     */
    public void limpiarScore2() {

        basecc = -1;
        mixcc = -1;
        target = -1;
        targetcc = -1;
        etxtBaseCC.setText("");
        etxtBaseCC.clearFocus();
        etxtMixCC.setText("");
        etxtMixCC.clearFocus();
        etxtTarget.setText("");
        etxtTarget.clearFocus();
        etxtTargetCC.setText("");
        etxtTargetCC.clearFocus();

        // Repeats the defaults used in initViews: index 7 for base and index 0 for mix.
        spnBase.setSelection(7);
        spnMix.setSelection(0);

        tv.setText("");
        snack.show();
    }

    /**
     * Notify, save and email all go through dialogoId with a fixed key, because each needs the
     * patient id and notes first.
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
     * Opens the info screen in place of this fragment, with this title and the dex info text and
     * link.
     */
    public void infoScore() {
        Bundle bun = new Bundle();
        bun.putString("section_number", mParam1);
        bun.putString("info", getResources().getString(R.string.info_dex));
        bun.putString("link", getResources().getString(R.string.dex_link));
        // The "opc" entry receives the constant key text ARG_SECTION_OPC itself, not mParam2.
        bun.putString("opc", ARG_SECTION_OPC);
        Fragment fragmento = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_dex),
                getResources().getString(R.string.dex_link), ARG_SECTION_OPC);
        // setArguments replaces any bundle that newInstance attached, so InfoFragment sees exactly
        // the entries built above.
        fragmento.setArguments(bun);
        // Adding to the back stack lets the back button return here, and onDestroyView then
        // restores the menu.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragmento).addToBackStack(getClass().getName()).commit();
    }

    /**
     * Maps color to an icon tint: the first fixed value selects verde, the second naranja, and
     * anything else rojo. It then posts a notification with total and the label for the first
     * result of the current mode.
     */
    public void notificar2Score(String idPaciente) {
        int iconColr = 0;

        if (color == -11751600) {
            iconColr = Comun.getColorGoo(this.getContext(), R.color.verde);
        } else if (color == -26624) {
            iconColr = Comun.getColorGoo(this.getContext(), R.color.naranja);
        } else {
            iconColr = Comun.getColorGoo(this.getContext(), R.color.rojo);
        }

        String titulo = getResources().getString(R.string.title_activity_dex);
        // Picks the same label that mostrarResultado uses for total: the mixcc text for mode 3,
        // the basecc text for modes 0 and 2, and the target text otherwise.
        String texto = getResources().getString(calcular == 3 ? R.string.dex_texto_mixcc
                : (calcular == 0 || calcular == 2) ? R.string.dex_texto_basecc : R.string.dex_texto_target);
        if (idPaciente.equals("")) {
            idPaciente = getResources().getString(R.string.paciente_id_default);
        }

        // Collapsing afterwards leaves the FAB menu closed once the notification is posted.
        Comun.createNotificationTools(this.getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), titulo, idPaciente,
                total, iconColr, texto, "");

        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Asks for the patient id and notes, then runs the action named by opcion: "notify" and "save"
     * are matched exactly, and any other key emails.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText edtId = (EditText) view.findViewById(R.id.edtPacienteId);
        // An id or notes kept from an earlier dialog is filled in as real text; otherwise only a
        // hint is shown.
        if (idpat.equals("")) {
            edtId.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            edtId.setText(idpat);
        }

        final EditText edtObs = (EditText) view.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            edtObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            edtObs.setText(observ);
        }

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input is replaced by default strings before it is stored. Because of that,
                // the next dialog shows the default id as text rather than as a hint.
                idpat = edtId.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = edtObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                switch (opcion) {
                    case "notify":
                        // The notification comes first, then a log entry that holds textobase with
                        // "<br/>" turned into line breaks.
                        notificar2Score(idpat);
                        String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_dex), idpat, observ, textobase.replaceAll("<br/>", "\n"));
                        Logs log = new Logs(mensaje);
                        db.createLogs(log);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_dex), idpat, observ, textobase, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_dex), idpat, observ, textobase, "email");
                        break;
                }

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialogo = builder.create();
        dialogo.show();

        // Runs right after show(), so the FAB menu closes while the dialog is open, whichever
        // button is pressed later.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Builds the HTML report once, then either saves it, with a log entry, an Assessment row and a
     * toast, or emails it as a cached attachment. tipo "salvar" selects saving and any other value
     * selects email.
     */
    public void crearScoreHTML(String titutlo, String pacienteId, String obs, String texto, String tipo) {

        if (pacienteId.equals("")) {
            pacienteId = getResources().getString(R.string.paciente_id_default);
        }

        // Comun builds the report from the rlt01 layout plus the texts, color and total.
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titutlo, pacienteId, obs, texto, color, total);

        if (tipo.equals("salvar")) {
            String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titutlo, pacienteId, obs, texto.replace("<br/>", "\n"));
            Logs logs = new Logs(mensaje);
            this.db.createLogs(logs);

            // The Assessment text is taken from the field textobase, not from the texto parameter.
            // Callers in this fragment pass textobase, so the two match.
            String txt = textobase.replace("<br/>", "\n");

            Assessment assessment = new Assessment(pacienteId, titutlo, html, total, txt, color, obs);
            this.db.createAssessment(assessment);

            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            try {
                String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.email), titutlo, pacienteId, obs, texto.replace("<br/>", "\n"));
                Logs logs = new Logs(mensaje);
                this.db.createLogs(logs);

                // The file name written here must match the attachment name passed to
                // getSendEmailIntent.
                Comun.createCachedFile(getActivity(), "score.html", html);

                Intent intent = Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_dex), getResources().getString(R.string.email_adj), "score.html");

                this.startActivity(intent);
            } catch (IOException e) {
                // A failure to write the cache file is shown as a toast with the exception text,
                // and no email is sent.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
                // Raised when no app can handle the email intent; the user gets the email_gmail
                // message instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the alarm and info actions handled in onOptionsItemSelected.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_alarma:
                // Opens the shared alarm dialog with this score's title, fixed numeric settings
                // and this class name.
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_dex),
                        1, 120, 10, getClass().getSimpleName());
                return true;
            case R.id.action_info:
                infoScore();
                return true;
            default:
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
        // Asks the runtime to collect garbage as the fragment is destroyed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the host menu to match where the fragment was opened from, as given by mParam2.
        // For "utilidades", a pending NotifyRecibida flag is cleared here and the home menu is
        // used instead.
        switch (mParam2) {
            case "lista":
                ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
                break;
            case "utilidades":
                if (((MainActivity) getActivity()).NotifyRecibida) {
                    ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
                    ((MainActivity) getActivity()).NotifyRecibida = false;
                } else {
                    ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_utilidades));
                }
                break;
            default:
                ((MainActivity) getActivity()).setOriginalMenuFab(getResources().getString(R.string.nav_home));
                break;
        }
    }

}

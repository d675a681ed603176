/*
 * Works out a daily fluid volume and a total glucose rate from a weight, one or two infusions
 * (dextrose concentration and rate each) and an optional milk feed with a Polycal addition, then
 * lets the result be cleared, saved, notified or emailed. initViews attaches a spinner listener or
 * text watcher to every input; each one stores its parsed value in a field, using -1 for missing
 * or out-of-range input, and then calls mostrarResultado. mostrarResultado recomputes the result
 * labels and the shared total, color and texto_snack. The floating action buttons read that shared
 * state: save, notify and email first collect a patient id and notes in dialogoId, then build an
 * HTML report, write a database log and store an assessment, post a notification or start an email
 * intent. onDestroyView restores the host activity's menu according to the option the fragment was
 * created with.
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

/**
 * The host must be MainActivity and must implement OnFragmentInteractionListener. onAttach throws
 * otherwise, and initViews and onDestroyView cast getActivity() to MainActivity.
 */
public class GDCFragment extends Fragment {

    private static final String TAG = "PediatricScores";

    /**
     * Created in initViews, so it is null until the view exists. Used only for log entries and
     * saved assessments.
     */
    private DatabaseHelper db;

    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * Section title. It is shown in the action bar and handed to InfoFragment.
     */
    private String mParam1;
    /**
     * Origin option ("lista", "utilidades" or anything else). onDestroyView switches on it to pick
     * which menu to restore, so it must not be null by then.
     */
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Every successful mostrarResultado sets this to opaque green. notificar2Score maps any value
     * other than green or orange to red, so the constructor's 0 reads as red until a result
     * exists.
     */
    private int color;
    private String texto = "";
    /**
     * Patient id and notes from the last confirmed dialog. They prefill the next dialog and are
     * reset by limpiarScore.
     */
    private String idpat = "";
    private String observ = "";

    /**
     * Two-part summary joined by "<br/>". It is reset to "" at the start of each recompute and
     * stays empty while the data is incomplete.
     */
    private String texto_snack;
    private Snackbar snack;
    /**
     * Sum of the daily volumes. It is -1 before the first recompute and 0 whenever the data is
     * incomplete.
     */
    private double total;

    private TextView tv;
    private RelativeLayout rlt01;

    private FloatingActionsMenu fabMenu;

    private TextView lblVolumen1, lblAzucar1;
    /**
     * Selected spinner position. Position 0 hides and ignores the second infusion, and only
     * position 1 adds it to the totals. It is -1 until the spinner first reports a selection.
     */
    private int infusiones;
    /**
     * Every numeric input below uses -1 as the value for empty or rejected text. validarDatos
     * tests each one with > 0.
     */
    private double peso;
    private double destroxe1;
    private double rate1;
    /**
     * Glucose rate from the previous complete computation. It lets the warning toast fire only
     * when the rate moves from below 10 to 10 or more, not on every keystroke above 10.
     */
    private double prevTotalperMin = 0;
    private EditText etxtPeso, etxtDestroxe1, etxtRate1, etxtDestroxe2, etxtRate2, etxtPolycal, etxtRateM;

    private double destroxe2;
    private TextView lblVolumen2, lblAzucar2;
    private double rate2;

    private TextView lblVolumenM, lblAzucarM, lblAzucarP;
    private int leche;
    private double ratem;
    private double polycal;

    private Tracker mTracker;

    /**
     * total starts at -1 to tell "never computed" apart from the 0 written by an incomplete
     * recompute.
     */
    public GDCFragment() {
        // Required empty public constructor
        total = -1;

        texto_snack = "";

        color = 0x000000;
    }

    /**
     * param1 becomes the action-bar title and param2 the origin option. Both travel in the
     * arguments bundle so the framework can restore them when it recreates the fragment.
     */
    public static GDCFragment newInstance(String param1, String param2) {
        GDCFragment fragment = new GDCFragment();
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
        setHasOptionsMenu(true);

        // Without arguments both params stay null. A later switch on a null mParam2 in
        // onDestroyView would throw NullPointerException.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards to the host only while attached. onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time rather than at the first callback.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_gdc, container, false);

        // Every view lookup and listener setup happens here, before the view is returned.
        initViews(view);

        return view;
}

    public void initViews(View view) {

        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // A new helper is made for each view creation, against the activity context.
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The frame's background works as a dimming overlay. It starts fully transparent and only
        // becomes opaque while the action menu is open.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Dims the content to alpha 240 of 255.
                frameLayout.getBackground().setAlpha(240);
                // Any touch on the dimmed overlay collapses the menu and consumes the event, so
                // the inputs underneath can't be touched while the menu is open.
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
                // Removing the listener lets touches reach the inputs again once the overlay is
                // clear.
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fab01 = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab02 = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fab03 = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fab04 = (FloatingActionButton) view.findViewById(R.id.fab_email);

        fab01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fragment's root view, not the clicked button, because the shared
                // clear helper works on the whole layout.
                GDCFragment.this.limpiarScore(view);
            }
        });

        fab02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GDCFragment.this.notificarScore();
            }
        });

        fab03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GDCFragment.this.salvarScore();
            }
        });

        fab04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GDCFragment.this.enviarScore();
            }
        });

        // One snackbar is created and reused for every result. It is made indefinite below, so it
        // stays on screen until replaced.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // Reaches into the support library's snackbar layout for its text view, so the result text
        // can be centered, sized and allowed up to five lines.
        tv = (TextView) snack.getView().findViewById(android.support.design.R.id.snackbar_text);

        // setTextAlignment exists only from API 17. Older devices rely on the gravity set next.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // getDimension already returns pixels, hence the COMPLEX_UNIT_PX unit.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);

        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        lblVolumen1 = (TextView) view.findViewById(R.id.lblVolumen1);
        lblAzucar1 = (TextView) view.findViewById(R.id.lblAzucar1);

        // These second-infusion views are final locals so the spinner listener can toggle their
        // visibility.
        final TextView txtObs3 = (TextView) view.findViewById(R.id.txtObs3);
        final TextView txtDestroxe2 = (TextView) view.findViewById(R.id.txtDestroxe2);
        etxtDestroxe2 = (EditText) view.findViewById(R.id.etxtDestroxe2);
        final TextView txtRate2 = (TextView) view.findViewById(R.id.txtRate2);
        etxtRate2 = (EditText) view.findViewById(R.id.etxtRate2);
        final TextView txtVolumen2 = (TextView) view.findViewById(R.id.txtVolumen2);
        lblVolumen2 = (TextView) view.findViewById(R.id.lblVolumen2);
        final TextView txtAzucar2 = (TextView) view.findViewById(R.id.txtAzucar2);
        lblAzucar2 = (TextView) view.findViewById(R.id.lblAzucar2);

        etxtRateM = (EditText) view.findViewById(R.id.etxtRateM);
        lblVolumenM = (TextView) view.findViewById(R.id.lblVolumenM);
        lblAzucarM = (TextView) view.findViewById(R.id.lblAzucarM);

        lblAzucarP = (TextView) view.findViewById(R.id.lblAzucarP);

        // Primera pregunta (Numero de infusiones)
        infusiones = -1;
        Spinner spnInfusiones = (Spinner) view.findViewById(R.id.spnInfusiones);
        ArrayAdapter<CharSequence> adapterInfusiones = ArrayAdapter.createFromResource(getActivity(), R.array.gdc_infusiones_array, R.layout.score_spinner_item);
        adapterInfusiones.setDropDownViewResource(R.layout.score_spinner_item);
        spnInfusiones.setAdapter(adapterInfusiones);
        spnInfusiones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Stores the raw position. The second-infusion rows are then shown or hidden to
                // match it.
                infusiones = arg2;

                if (infusiones == 0) {
                    txtObs3.setVisibility(View.GONE);
                    txtDestroxe2.setVisibility(View.GONE);
                    etxtDestroxe2.setVisibility(View.GONE);
                    txtRate2.setVisibility(View.GONE);
                    etxtRate2.setVisibility(View.GONE);
                    txtVolumen2.setVisibility(View.GONE);
                    lblVolumen2.setVisibility(View.GONE);
                    txtAzucar2.setVisibility(View.GONE);
                    lblAzucar2.setVisibility(View.GONE);
                } else {
                    txtObs3.setVisibility(View.VISIBLE);
                    txtDestroxe2.setVisibility(View.VISIBLE);
                    etxtDestroxe2.setVisibility(View.VISIBLE);
                    txtRate2.setVisibility(View.VISIBLE);
                    etxtRate2.setVisibility(View.VISIBLE);
                    txtVolumen2.setVisibility(View.VISIBLE);
                    lblVolumen2.setVisibility(View.VISIBLE);
                    txtAzucar2.setVisibility(View.VISIBLE);
                    lblAzucar2.setVisibility(View.VISIBLE);
                }

                // etxtPeso is assigned further down in this method. This works only because the
                // listener runs after initViews has finished.
                etxtPeso.requestFocus();

                // Recomputes right away, because switching between one and two infusions changes
                // which fields validarDatos requires.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // With nothing selected, the single-infusion case is assumed.
                infusiones = 0;

                mostrarResultado();
            }
        });

        // Segunda pregunta (Peso)
        peso = -1;
        // All five numeric watchers follow one pattern: reset the field to -1, accept only a
        // parseable value within the range, otherwise flag the EditText, then recompute.
        etxtPeso = (EditText) view.findViewById(R.id.etxtPeso);
        etxtPeso.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();

                // Resetting first means clearing the text, or entering a bad value, also withdraws
                // the previous valid value.
                peso = -1;

                // Empty text leaves the value at -1 without showing an error, so clearing a field
                // is not treated as invalid input.
                if (!str.isEmpty()) {
                    try {
                        // Accepted weight range is 0.4 to 10, inclusive. For example "12" leaves
                        // peso at -1 and shows gdc_err01, while "2.5" is stored.
                        if (Double.parseDouble(str) >= 0.4 && Double.parseDouble(str) <= 10) {
                            peso = Double.parseDouble(str);
                        } else {
                            etxtPeso.setError(getString(R.string.gdc_err01));
                        }
                    } catch (NumberFormatException e) {
                        etxtPeso.setError(getString(R.string.gdc_err01));
                    }
                }

                mostrarResultado();
            }
        });

        // Tercera pregunta (Destroxe 1)
        destroxe1 = -1;
        etxtDestroxe1 = (EditText) view.findViewById(R.id.etxtDestroxe1);
        etxtDestroxe1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();

                destroxe1 = -1;

                if (!str.isEmpty()) {
                    try {
                        // Accepted concentration range is 5 to 20, inclusive, for both infusions.
                        if (Double.parseDouble(str) >= 5 && Double.parseDouble(str) <= 20) {
                            destroxe1 = Double.parseDouble(str);
                        } else {
                            etxtDestroxe1.setError(getString(R.string.gdc_err02));
                        }
                    } catch (NumberFormatException e) {
                        etxtDestroxe1.setError(getString(R.string.gdc_err02));
                    }
                }

                mostrarResultado();
            }
        });

        // Cuarta pregunta (Rate 1)
        rate1 = -1;
        etxtRate1 = (EditText) view.findViewById(R.id.etxtRate1);
        etxtRate1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();

                rate1 = -1;

                if (!str.isEmpty()) {
                    try {
                        // Accepted rate range is 0.5 to 40, inclusive. The second infusion and the
                        // milk rate use the same limits.
                        if (Double.parseDouble(str) >= 0.5 && Double.parseDouble(str) <= 40) {
                            rate1 = Double.parseDouble(str);
                        } else {
                            etxtRate1.setError(getString(R.string.gdc_err03));
                        }
                    } catch (NumberFormatException e) {
                        etxtRate1.setError(getString(R.string.gdc_err03));
                    }
                }

                mostrarResultado();
            }
        });

        // Quinta pregunta (Destroxe 2)
        destroxe2 = -1;
        // Looks up the same view as the earlier assignment, so both references point to one
        // EditText.
        etxtDestroxe2 = (EditText) view.findViewById(R.id.etxtDestroxe2);
        etxtDestroxe2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();

                // This value is required only while the spinner is not at position 0.
                // mostrarResultado uses it only at position 1.
                destroxe2 = -1;

                if (!str.isEmpty()) {
                    try {
                        if (Double.parseDouble(str) >= 5 && Double.parseDouble(str) <= 20) {
                            destroxe2 = Double.parseDouble(str);
                        } else {
                            etxtDestroxe2.setError(getString(R.string.gdc_err02));
                        }
                    } catch (NumberFormatException e) {
                        etxtDestroxe2.setError(getString(R.string.gdc_err02));
                    }
                }

                mostrarResultado();
            }
        });

        // Sexta pregunta (Rate 2)
        rate2 = -1;
        // etxtRate2 was found earlier, in the block of second-infusion views.
        etxtRate2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();

                rate2 = -1;

                if (!str.isEmpty()) {
                    try {
                        if (Double.parseDouble(str) >= 0.5 && Double.parseDouble(str) <= 40) {
                            rate2 = Double.parseDouble(str);
                        } else {
                            etxtRate2.setError(getString(R.string.gdc_err03));
                        }
                    } catch (NumberFormatException e) {
                        etxtRate2.setError(getString(R.string.gdc_err03));
                    }
                }

                mostrarResultado();
            }
        });


        // Septima pregunta (Leche materna)
        leche = -1;
        Spinner spnLeche = (Spinner) view.findViewById(R.id.spnLeche);
        ArrayAdapter<CharSequence> adapterLeche = ArrayAdapter.createFromResource(getActivity(), R.array.gdc_leche_array, R.layout.score_spinner_item);
        adapterLeche.setDropDownViewResource(R.layout.score_spinner_item);
        spnLeche.setAdapter(adapterLeche);
        spnLeche.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The position picks the milk factor in mostrarResultado: positions 0 and 1 use
                // 71, any other position uses 85.
                leche = arg2;

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // With nothing selected, position 0's factor applies.
                leche = 0;

                mostrarResultado();
            }
        });

        // Octava pregunta (Rate leche)
        ratem= -1;
        // The milk rate is optional: validarDatos never checks it, and mostrarResultado adds milk
        // only when it is positive.
        etxtRateM.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();

                ratem = -1;

                if (!str.isEmpty()) {
                    try {
                        if (Double.parseDouble(str) >= 0.5 && Double.parseDouble(str) <= 40) {
                            ratem = Double.parseDouble(str);
                        } else {
                            etxtRateM.setError(getString(R.string.gdc_err03));
                        }
                    } catch (NumberFormatException e) {
                        etxtRateM.setError(getString(R.string.gdc_err03));
                    }
                }

                mostrarResultado();
            }
        });

        // Novena pregunta (Polycal)
        polycal = -1;
        etxtPolycal = (EditText) view.findViewById(R.id.etxtPolycal);
        etxtPolycal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();

                polycal = -1;

                if (!str.isEmpty()) {
                    try {
                        // Accepted Polycal range is 0.5 to 10, inclusive. Its value counts only
                        // while a milk rate is also set.
                        if (Double.parseDouble(str) >= 0.5 && Double.parseDouble(str) <= 10) {
                            polycal = Double.parseDouble(str);
                        } else {
                            etxtPolycal.setError(getString(R.string.gdc_err04));
                        }
                    } catch (NumberFormatException e) {
                        etxtPolycal.setError(getString(R.string.gdc_err04));
                    }
                }

                mostrarResultado();
            }
        });
    }


    /**
     * Rebuilds every result from the current field values and never accumulates. It runs after
     * each input change, so it must stay cheap and leave all shared fields consistent, even when
     * the data is incomplete.
     */
    private void mostrarResultado() {
        // Se recoge el texto que se vera en el Snackbar.
        texto_snack = "";

        String fluidTexto = getResources().getString(R.string.gdc_texto_fluid_uds);
        String sugarTexto = getResources().getString(R.string.gdc_texto_sugar_uds);

        // Formats with at most two decimals and no trailing zeros. For example 4.16666 becomes
        // "4.17" and 60.0 becomes "60".
        DecimalFormat df = new DecimalFormat("#.##");

        double _volLeche = 0;
        double _volInfus1 = 0;
        double _volInfus2 = 0;
        double _leche = 0;
        double _polycal = 0;
        double _infus1 = 0;
        double _infus2 = 0;

        // Shared state is reset before validation, so an incomplete form leaves total at 0, color
        // green and texto empty.
        total = 0;

        color = 0xff4caf50;
        texto = "";

        if (validarDatos()) {
            // The milk block depends only on ratem. With ratem at -1 or 0 all milk and Polycal
            // contributions are forced to 0.
            if (ratem > 0) {
                // Se calcula el volumen de la leche materna.
                if (leche == 0 || leche == 1) {
                    // With ratem 6, peso 2 and leche at position 0, this gives 71 * 6 / 2 / 60 =
                    // 3.55. At position 2 it would be 85 * 6 / 2 / 60 = 4.25.
                    _leche = 71 * ratem / peso / 60;
                } else {
                    _leche = 85 * ratem / peso / 60;
                }
                // Daily milk volume is the rate divided by weight times 24. With ratem 6 and peso
                // 2 that is 72.
                _volLeche = ratem / peso * 24;

                lblVolumenM.setText(df.format(_volLeche * 100 / 100));
                lblAzucarM.setText(df.format(_leche * 100 / 100));

                // Se calcula el volumen del Polycal.
                if (polycal > 0) {
                    // With polycal 2, ratem 6 and peso 2 this gives 10 * 2 * 6 / 2 / 60 = 1.
                    _polycal = 10 * polycal * ratem / peso / 60;
                    lblAzucarP.setText(df.format(_polycal * 100 / 100));
                } else {
                    lblAzucarP.setText("0");
                }
            } else {
                // The milk labels are zeroed as well, so values from an earlier milk rate aren't
                // left on screen.
                _leche = 0;
                _polycal = 0;

                lblVolumenM.setText("0");
                lblAzucarM.setText("0");
                lblAzucarP.setText("0");
            }

            // Se calcula el volumen y la glucosa para la infusion 1 (y los valores por minuto).
            _volInfus1 = rate1 / peso * 24;
            // Same formula as the milk volume and the Polycal rate. With rate1 5, peso 2 and
            // destroxe1 10, the volume is 60 and the rate is 10 * 10 * 5 / 2 / 60 ≈ 4.17.
            _infus1 = 10 * destroxe1 * rate1 / peso / 60;

            lblVolumen1.setText(df.format(_volInfus1 * 100 / 100));
            lblAzucar1.setText(df.format(_infus1 * 100 / 100));

            // En caso de estar introducida la glucosa de la infusion 2, se calcula tambien (y los valores por minuto).
            if (infusiones == 1) {
                // Only position 1 adds the second infusion. For any other position both its
                // contributions stay 0, and its labels keep whatever they showed before.
                _volInfus2 = rate2 / peso * 24;
                _infus2 = 10 * destroxe2 * rate2 / peso / 60;

                lblVolumen2.setText(df.format(_volInfus2 * 100 / 100));
                lblAzucar2.setText(df.format(_infus2 * 100 / 100));
            } else {
                _infus2 = 0;
            }

            // Sums all glucose contributions. Taking the examples above gives 4.17 + 0 + 3.55 + 1
            // ≈ 8.72.
            double totalperMin = (_infus1 + _infus2 + _leche + _polycal) * 100 / 100;
            // Shows the note only on an upward crossing: going from 8.72 to 10.5 shows it once,
            // and a later change from 10.5 to 11 does not.
            if ((totalperMin >= 10) && (prevTotalperMin < 10)) {
                Toast.makeText(getActivity(), R.string.gdc_notas, Toast.LENGTH_SHORT).show();
            }
            // This is updated only on complete data, so leaving the form incomplete and coming
            // back above 10 doesn't show the note again.
            prevTotalperMin = totalperMin;
            // Volumes only. With the examples above, 60 + 0 + 72 = 132, which is what gets saved,
            // notified and emailed.
            total = (_volInfus1 + _volInfus2 + _volLeche) * 100 / 100;
            texto = getResources().getString(R.string.gdc_texto_fluid);

            // Stored with a "<br/>" separator. The save and log paths replace it with newlines to
            // get plain text.
            texto_snack = getResources().getString(R.string.gdc_texto_fluid) + " " + df.format(total) + " " + fluidTexto + "<br/>";
            texto_snack += getResources().getString(R.string.gdc_texto_sugar) + " " + df.format(totalperMin) + " " + sugarTexto;

            String sugarLabel = getResources().getString(R.string.gdc_texto_sugar);
            // Passes the snackbar, its text view and both values, each with its label and units,
            // to the shared display helper.
            Comun.snackbarBottomTools(tv, snack, total, texto, fluidTexto, totalperMin, sugarLabel, sugarTexto);
        }else{
            // Blanks the snackbar but still shows it, so no earlier result stays visible while the
            // data is incomplete.
            tv.setText("");
            snack.show();
        }

        // Uses getView(), so this needs the fragment's view to exist when an input change arrives.
        scoreCompleto(getView(), validarDatos());
    }

    /**
     * Grey warning icon when data is missing, otherwise a done icon tinted from the current color.
     * It always returns true, and the caller ignores the result.
     */
    public boolean scoreCompleto(View v, boolean datosCompletos) {
        ImageView imgScore = (ImageView) v.findViewById(R.id.txtImg);

        if (!datosCompletos) {
            imgScore.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imgScore.setImageResource(R.mipmap.ic_warning);
        } else {
            imgScore.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imgScore.setImageResource(R.mipmap.ic_done);
        }

        return true;
    }


    /**
     * Only presence and range, checked through the -1 values, decide completeness. The milk and
     * Polycal inputs never affect it.
     */
    private boolean validarDatos() {
        boolean test = false;

        // Position 0 needs only weight plus the first infusion. Every other value, including the
        // -1 before any selection, also requires the second infusion.
        if (infusiones == 0) {
            // Datos correctos.
            if ((peso > 0) && (destroxe1 > 0) && (rate1 > 0)) {
                test = true;
            }
        } else {
            if ((peso > 0) && (destroxe1 > 0) && (rate1 > 0) && (destroxe2 > 0) && (rate2 > 0)) {
                test = true;
            }
        }

        return test;
    }
    
    /**
     * The fields are reset to -1 first, but each setText("") below also fires that field's
     * watcher, which sets -1 again and recomputes.
     */
    public void limpiarScore(View v) {
        peso = -1;

        destroxe1 = -1;
        rate1 = -1;
        destroxe2 = -1;
        rate2 = -1;

        ratem = -1;
        polycal = -1;

        etxtPeso.setText("");
        etxtPeso.clearFocus();

        etxtDestroxe1.setText("");
        etxtDestroxe1.clearFocus();

        etxtRate1.setText("");
        etxtRate1.clearFocus();

        // The result labels are zeroed by hand because the watchers recompute only when the data
        // is complete, and here it never is.
        lblVolumen1.setText("0");
        lblAzucar1.setText("0");

        etxtDestroxe2.setText("");
        etxtDestroxe2.clearFocus();

        etxtRate2.setText("");
        etxtRate2.clearFocus();

        lblVolumen2.setText("0");
        lblAzucar2.setText("0");

        etxtRateM.setText("");
        etxtRateM.clearFocus();

        lblVolumenM.setText("0");
        lblAzucarM.setText("0");

        etxtPolycal.setText("");
        etxtPolycal.clearFocus();

        lblAzucarP.setText("0");

        // The shared helper clears the snackbar and anything else it handles for the whole layout.
        Comun.limpiarScores(v, tv, snack);

        // Forgets the patient, so the next dialog shows hints instead of the previous entries.
        idpat = "";
        observ = "";
    }

    /**
     * The three actions differ only in the option string that dialogoId dispatches on after the
     * patient dialog is confirmed.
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
     * Opens the info screen for this score with its text and link resources. The bundle built here
     * is set on the new fragment after newInstance returns.
     */
    public void infoScore() {
        Bundle args = new Bundle();
        args.putString("section_number", mParam1);
        args.putString("info", getResources().getString(R.string.info_gdc));
        args.putString("link", getResources().getString(R.string.gdc_link));
        args.putString("opc", "opcion");

        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_gdc), getResources().getString(R.string.gdc_link), "opcion");
        fragment.setArguments(args);

        // Replaces the main content and adds to the back stack, so Back returns to this score with
        // its fragment instance kept.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();
    }

    /**
     * Called after the dialog has been confirmed. The notification carries only the fluid total
     * with its units, not the glucose rate.
     */
    public void notificar2Score(String titulo) {
        int colorFinal = 0;

        // Compares against the exact values mostrarResultado stores. Any other value, such as the
        // constructor's 0, gives red.
        if (color == 0xFF4caf50) {
            colorFinal = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == 0xFFFF9800) {
            colorFinal = Comun.getColorGoo(getContext(), R.color.naranja);
        } else {
            colorFinal = Comun.getColorGoo(getContext(), R.color.rojo);
        }

        String title = getResources().getString(R.string.title_activity_gdc);
        String texto = getResources().getString(R.string.gdc_texto_fluid);

        // dialogoId already replaces an empty id, so this fallback matters only for other callers.
        if (titulo.equals("")) {
            titulo = getResources().getString(R.string.paciente_id_default);
        }

        // The class simple name is passed along, presumably to link the notification back to this
        // score type.
        Comun.createNotificationTools(getActivity(), getActivity().getApplicationContext(), GDCFragment.this.getClass().getSimpleName(), title, titulo, total, colorFinal, texto, getResources().getString(R.string.gdc_texto_fluid_uds));

        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Builds and shows a dialog that collects patient id and notes. Only the positive button runs
     * the requested action, with opcion fixed when the dialog is built.
     */
    public void dialogoId(String opcion) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // Inflated with no parent because AlertDialog provides the container.
        View dialogoId = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);

        alertDialogBuilder.setView(dialogoId);
        alertDialogBuilder.setTitle(getResources().getString(R.string.paciente));
        alertDialogBuilder.setMessage(getResources().getString(R.string.paciente_id));

        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setCancelable(true);

        final EditText ev = (EditText) dialogoId.findViewById(R.id.edtPacienteId);
        // An unused id shows as a hint rather than text, so confirming without typing gives an
        // empty string, which is replaced by the default below.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }
        final EditText evObs = (EditText) dialogoId.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Stored in the fields so the next dialog is prefilled. Empty input becomes the
                // default id or the "no notes" string.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }

                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                // "save" stores an assessment and "notify" posts a notification. Any other value,
                // including "email", goes to the email path.
                switch (opcion) {
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_gdc), idpat, observ, texto_snack, "email");
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_gdc), idpat, observ, texto_snack, "salvar");
                        break;
                    case "notify":
                        // The notify path logs here itself. Save and email write their logs inside
                        // crearScoreHTML.
                        notificar2Score(idpat);

                        // Crea el log de la accion correspondiente.
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_gdc), idpat, observ, texto_snack.replaceAll("<br/>", "\n"));
                        // Every action writes one log row containing the plain-text summary.
                        Logs logs = new Logs(msg);
                        db.createLogs(logs);
                        break;
                }
            }
        });

        // Cancel discards any edits. idpat and observ keep their previous values.
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

        // Collapses the menu after showing the dialog, which also clears the dim overlay.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Builds the HTML report from the results layout and the current color and total, then either
     * saves it with a log entry or writes it to a cache file and starts an email intent.
     */
    public void crearScoreHTML(String title, String id, String obs, String snackTexto, String opcion) {
        if (id.equals("")) {
            id = getResources().getString(R.string.paciente_id_default);
        }

        // Genera el documento necesario (HTML).
        String htmlscore = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, title, id, obs, snackTexto, color, total);


        // Any option other than "salvar" takes the email path.
        if (opcion.equals("salvar")) {
            // Crea el log de la accion correspondiente.
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), title, id, obs, snackTexto.replace("<br/>", "\n"));
            Logs logs = new Logs(msg);
            db.createLogs(logs);

            // Guarda el HTML del score.
            String snackTextoPlano = texto_snack.replace("<br/>", "\n");
            // The assessment stores the HTML, the total, a plain-text summary with "<br/>" turned
            // into newlines, the color and the notes.
            Assessment assessment = new Assessment(id, title, htmlscore, total, snackTextoPlano, color, obs);
            db.createAssessment(assessment);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Crea el log de la accion correspondiente.
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email), title, id, obs, snackTexto.replace("<br/>", "\n"));
                // The log is written before the file and the intent, so a failed email still
                // leaves a log row.
                Logs logs = new Logs(msg);
                db.createLogs(logs);

                // Genera el fichero en la zona de memoria que se desea compartir.
                Comun.createCachedFile(getActivity(), "score.html", htmlscore);

                // Se comparte el objeto (en este caso, el fichero html del score).
                Intent _email = Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_gdc), getResources().getString(R.string.email_adj), "score.html");
                // The intent refers to the cached "score.html" written just before, so the file
                // must exist first.
                startActivity(_email);
            } catch (IOException e) {
                // A cache-file write failure shows the exception text in a toast and does not
                // start the intent.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // Reached when no activity can handle the send intent. A fixed message is shown
                // instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared score menu, which holds the info and alarm actions handled below.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_info:
                infoScore();
                return true;
            case R.id.action_alarma:
                // Opens the shared alarm dialog with this score's title, fixed numeric settings
                // and the class name as its tag.
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_gdc)
                        , 1, 120, 10, GDCFragment.this.getClass().getSimpleName());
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
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the menu of the screen the fragment was opened from. A null mParam2 throws
        // here, since switching on a null String raises NullPointerException.
        switch(mParam2) {
            case "lista":
                ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
                break;
            case "utilidades":
                // A pending-notification flag sends the user back to the home menu and is consumed
                // here, so it affects only one return.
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

    /**
     * Implemented by the host activity, which onAttach enforces. Its only call site is
     * onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Computes a predicted mortality percentage from seven dropdown selections and three numeric
 * entries. It adds weighted terms into a log-odds sum, subtracts a constant and applies the
 * logistic function. Every spinner or text change writes one field and calls mostrarResultado.
 * That method recomputes the result, shows it in a persistent Snackbar and updates the
 * completeness icon through scoreCompleto. The floating menu actions all go through dialogoId,
 * which collects a patient id and notes, then raises a notification, saves a log and assessment to
 * the database, or emails an HTML file. The host activity must implement
 * OnFragmentInteractionListener and be a MainActivity.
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

public class Pim3Fragment extends Fragment {
    private Tracker mTracker;
    @SuppressWarnings("unused")
    private static final String TAG = "PediatricScores";
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    private String mParam1;                         //Titulo de Fragment o score
    private String mParam2;                         //Opcion (lista de scores)
    /**
     * id1 to id7 hold the integer weight read from the matching spinner's value array; -1 means no
     * valid choice, and scoreCompleto and mostrarResultado both test for it.
     */
    private double id1 = -1;
    private double id2 = -1;
    private double id3 = -1;
    private double id4 = -1;
    private double id5 = -1;
    private double id6 = -1;
    private double id7 = -1;
    /**
     * Log-odds sum after the constant is subtracted, not the percentage; set to -1 when the
     * calculation throws, and printed with two decimals in logs and exports.
     */
    private double total = -1;
    /**
     * Mortality percentage rounded to one decimal by fmt; it keeps its last value when a later
     * calculation fails, because only total is reset in the catch.
     */
    private double totScore = -1;
    /**
     * ARGB value that mostrarResultado sets before each calculation; notificar2Score,
     * scoreCompleto and the HTML export all read it.
     */
    private int color = 0;
    private String texto = "";
    /**
     * Patient id and observations from the last accepted dialog; an empty string makes the next
     * dialog show hints instead of prefilled text.
     */
    private String idpat = "";
    private String observ = "";
    /**
     * Default systolic pressure text, written into the field at setup and by limpiarScore.
     */
    private String sPresion = "120";
    private double presion;
    private double exceso;
    private double fio2;
    /**
     * Built once in initViews and reused for every result, so restyling is done only once.
     */
    private Snackbar snack;
    private TextView tv;
    private DatabaseHelper db;
    private RelativeLayout rlt01;
    private EditText etxtPresion;
    private EditText etxtExceso;
    private EditText etxtFIO2;
    private FloatingActionsMenu fabMenu;

    private OnFragmentInteractionListener mListener;

    public Pim3Fragment() {

    }

    /**
     * Arguments travel in a Bundle so they survive fragment recreation; onCreate reads them back
     * into mParam1 and mParam2.
     */
    public static Pim3Fragment newInstance(String param1, String param2) {
        Pim3Fragment fragment = new Pim3Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activar menu
        setHasOptionsMenu(true);
        // With no arguments both params stay null, and onDestroyView calls equals on mParam2.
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
        // Fails fast at attach time when the host cannot receive interaction callbacks, instead of
        // failing later in onButtonPressed.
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
        View rootView = inflater.inflate(R.layout.fragment_pim3, container, false);
        initViews(rootView);
        return rootView;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Must run after onCreate, because it uses mParam1 for the title and casts the activity to
     * MainActivity; it also wires every listener that drives mostrarResultado.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // Opened once per view creation and used by dialogoId and crearScoreHTML to store logs and
        // assessments.
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.frame_layout);
        // The frame works as a dimming overlay: alpha 0 hides it while the menu is closed.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Alpha 240 of 255 nearly hides the form behind the expanded menu.
                frameLayout.getBackground().setAlpha(240);

                // Activamos el frame para que se pueda cerrar el menu al pulsar fuera.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.performClick();
                        // Any touch on the overlay collapses the menu, and that fires
                        // onMenuCollapsed.
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            // Al cerrar ocultamos incluso el frame.
            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener stops the hidden overlay from swallowing touches meant for
                // the form.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabLimpiar  = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton)view.findViewById(R.id.fab_notificar);
        FloatingActionButton fabGuardar = (FloatingActionButton)view.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEnviar  = (FloatingActionButton) view.findViewById(R.id.fab_email);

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
        fabEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // The message starts empty; mostrarResultado fills it in or leaves it blank.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        if (Build.VERSION.SDK_INT > 16)         //Solo con api 17 o superior (android 4.2+)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.snackbar_textsize));
        // Up to five lines so long result text is not cut off.
        tv.setMaxLines(5);
        View snackbarView = snack.getView();
        snackbarView.setBackgroundColor(Comun.getColorGoo(this.getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result on screen until the next update.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);


        //SPINNERS (Listas desplegables)
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        //Ingreso
        final int[] selectedValues1 = getResources().getIntArray(R.array.pim3_ingresoV_array);
        Spinner spinner1 = (Spinner) view.findViewById(R.id.spnIngreso);       // Id, boton desde activity
        //Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.pim3_ingreso_array, R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spinner1.setAdapter(adapter1);                                          // Tambien hay que formatear en el layout el tamaño de texto
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position indexes the parallel integer resource array, so each label
                // array must have as many entries as its value array; an entry of -1 marks a
                // placeholder choice.
                int selectedId=selectedValues1[position];
                if (selectedId != -1) {
                    id1 = selectedId;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Treated the same as choosing the placeholder, so the score shows as incomplete.
                id1 = -1;
                mostrarResultado();
            }
        });

        //Tipo Recuperacion
        final int[] selectedValues2 = getResources().getIntArray(R.array.pim3_recuperacionV_array);
        // Same pattern as the first spinner: a label array for display and a parallel value array
        // whose entry becomes id2.
        Spinner spinner2 = (Spinner) view.findViewById(R.id.spnRecuperacion);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.pim3_recuperacion_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spinner2.setAdapter(adapter2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectedId=selectedValues2[position];
                if (selectedId != -1) {
                    id2 = selectedId;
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

        //Categoria muy alto riesgo
        final int[] selectedValues3 = getResources().getIntArray(R.array.pim3_riskV_array);
        // The three risk-category spinners share one label array and one value array, but each
        // writes its own field with a different weight in mostrarResultado.
        Spinner spinner3 = (Spinner) view.findViewById(R.id.spnMuyAlto);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.pim3_risk_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spinner3.setAdapter(adapter3);
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectedId=selectedValues3[position];
                if (selectedId !=  -1) {
                    id3 = selectedId;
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

        //Categoria alto riesgo
        final int[] selectedValues4 = getResources().getIntArray(R.array.pim3_riskV_array);
        // A nonzero choice here together with the very high category makes mostrarResultado show a
        // warning toast on each recalculation.
        Spinner spinner4 = (Spinner) view.findViewById(R.id.spnAlto);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(), R.array.pim3_risk_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spinner4.setAdapter(adapter4);
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectedId=selectedValues4[position];
                if (selectedId != -1) {
                    id4 = selectedId;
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

        //Categoria bajo riesgo
        final int[] selectedValues5 = getResources().getIntArray(R.array.pim3_riskV_array);
        // Its weight is negative, and a nonzero choice here with either higher category also
        // raises the warning toast.
        Spinner spinner5 = (Spinner) view.findViewById(R.id.spnBajo);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(), R.array.pim3_risk_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spinner5.setAdapter(adapter5);
        spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectedId=selectedValues5[position];
                if (selectedId != -1) {
                    id5 = selectedId;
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

        //Respuesta Pupilar
        final int[] selectedValues6 = getResources().getIntArray(R.array.pim3_pupilasV_array);
        // Feeds id6, which carries the largest weight (3.8233) in the sum.
        Spinner spinner6 = (Spinner) view.findViewById(R.id.spnPupilar);
        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(), R.array.pim3_pupilas_array, R.layout.score_spinner_item);
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        spinner6.setAdapter(adapter6);
        spinner6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectedId=selectedValues6[position];
                if (selectedId != -1) {
                    id6 = selectedId;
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

        //Ventilacion Mecanica
        final int[] selectedValues7 = getResources().getIntArray(R.array.pim3_ventilacionV_array);
        // Feeds id7, weighted by 0.9763.
        Spinner spinner7 = (Spinner) view.findViewById(R.id.spnVentilacion);
        ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(getActivity(), R.array.pim3_ventilacion_array, R.layout.score_spinner_item);
        adapter7.setDropDownViewResource(R.layout.score_spinner_item);
        spinner7.setAdapter(adapter7);
        spinner7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectedId=selectedValues7[position];
                if (selectedId != -1) {
                    id7 = selectedId;
                } else {
                    id7 = -1;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id7 = -1;
                mostrarResultado();
            }
        });

        // Presion Sistolica
        presion = 120;
        etxtPresion = (EditText) view.findViewById(R.id.etxtPresion);
        // Text is set before the watcher is attached, so no recalculation runs here and presion is
        // assigned 120 directly above.
        etxtPresion.setText(sPresion);
        etxtPresion.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String tmpPresion = etxtPresion.getText().toString();
                // An empty field counts as 0, so the quadratic pressure term drops to zero.
                if (tmpPresion.matches("")) {
                    presion = 0;
                }else if (tmpPresion.matches("-")) {        // -x
                    // Ignorar
                } else {
                    //Convertimos el valor a double
                    try {
                        // Parsing the whole text again; a lone minus sign was skipped above so
                        // typing a negative value does not reset presion, while other partial
                        // input such as "1e" falls into the catch.
                        presion = Double.parseDouble(etxtPresion.getText().toString());
                    } catch(NumberFormatException e) {
                        presion = 0;
                    }
                }
                // Runs on every edit, including the ignored lone minus sign, so the shown result
                // always reflects the current fields.
                mostrarResultado();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Exceso de base
        exceso = 0;
        etxtExceso = (EditText) view.findViewById(R.id.etxtExceso);
        etxtExceso.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String tmpExceso = etxtExceso.getText().toString();
                // Empty counts as 0, which adds nothing to the sum.
                if (tmpExceso.matches("")) {
                    exceso = 0;
                }else if (tmpExceso.matches("-")) {        // -x%
                    // Ignorar
                } else {
                    //Convertimos el valor a double
                    try {
                        // The sign is kept here; mostrarResultado uses the absolute value, so -4
                        // and 4 add the same 0.2684.
                        exceso = Double.parseDouble(etxtExceso.getText().toString());
                    } catch(NumberFormatException e) {
                        exceso = 0;
                    }
                }
                mostrarResultado();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // FiO2
        fio2 = 0;
        // The field text is not set here, so fio2 stays 0 and adds nothing until the user edits
        // it.
        etxtFIO2 = (EditText) view.findViewById(R.id.etxtFIO2);
        etxtFIO2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String tmpFIO2 = etxtFIO2.getText().toString();
                if (tmpFIO2.matches("")) {                  // Predeterminado 23%
                    fio2 = 0.23;
                }else if (tmpFIO2.matches("-")) {        // -x%
                    // Ignorar el signo
                } else {
                    //Convertimos el valor a double
                    try {
                        fio2 = Double.parseDouble(etxtFIO2.getText().toString());
                    } catch(NumberFormatException e) {
                        // Unparseable input falls back to the same 0.23 as an empty field, adding
                        // 0.4214 × 0.23 ≈ 0.0969 to the sum.
                        fio2 = 0.23;
                    }
                }
                mostrarResultado();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    // Formatear valor
    private double fmt(double d) {
        // Rounds half up to one decimal by adding 0.05 and cutting the decimal string after the
        // first digit past the point; negatives subtract 0.05 and are truncated the same way.
        String tmp;
        if(d >= 0)
            tmp = d + 0.05 + "";        // Redondeo al mas cercano
        else
            tmp = d - 0.05 + "";        // Redondeo al mas cercano
        // Example: 12.34 becomes "12.39" and then 12.3, while 12.36 becomes "12.41" and then 12.4.
        // NaN has no '.', so "N" is parsed and throws, and the caller's catch handles that.
        return Double.parseDouble(tmp.substring(0,tmp.indexOf('.') + 2));
    }

    // Suma ponderada de las variables menos 1,7928; mortalidad = e^total / (e^total + 1)
    private void mostrarResultado() {
        // Starts from 0, not -1, so the first term is added to zero rather than replacing a
        // sentinel.
        total = 0;
        // Reset to the same red value on every run, before any term is added.
        color = 0xFFF44336;
        texto = "";

        try {
            // Si total es -1, mostrar -1, en caso contrario sumar los valores
            if (id1 != -1) total = sumarTotales(id1 * (-0.5378), total);
            // Only choices 1, 2 and 3 add a weight; every other value passes -1, and sumarTotales
            // treats that as nothing to add.
            if(id2 == 1)
                total = sumarTotales((-1.2246), total);
            else if (id2 == 2)
                total = sumarTotales((-0.8762), total);
            else if (id2 == 3)
                total = sumarTotales((-1.5164), total);
            else
                total = sumarTotales((-1), total);
            if (id3 != -1) total = sumarTotales(1.6225 * id3, total);
            if (id4 != -1) total = sumarTotales(1.0725 * id4, total);
            // These checks show a toast but change no value, so the score is still computed when
            // categories conflict.
            if( (id4>0) && (id3>0))
                Toast.makeText(getActivity(), getResources().getString(R.string.pim3_error1), Toast.LENGTH_SHORT).show();
            if (id5 != -1) total = sumarTotales((-2.1766) * id5, total);
            if( ((id5>0) && (id4>0)) || ((id5>0) && (id3>0)) )
                Toast.makeText(getActivity(), getResources().getString(R.string.pim3_error1), Toast.LENGTH_SHORT).show();

            if (id6 != -1) total = sumarTotales(3.8233 * id6, total);
            if (id7 != -1) total = sumarTotales(0.9763 * id7, total);
            // Quadratic in pressure: 120 gives 0.1716 × 14.4 − 0.0431 × 120 = 2.471 − 5.172 =
            // −2.701, and 0 gives 0.
            total = sumarTotales(0.1716*(presion*presion/1000)+(-0.0431)*(presion), total);
            // El valor absoluto del exeso %
            total = sumarTotales(0.0671 * Math.abs(exceso), total);
            // fio2 is used as typed, so 0.23 adds 0.0969 while 23 adds 9.69.
            total = sumarTotales(0.4214 * fio2, total);

            // The constant is subtracted after all terms, turning the weighted sum into log-odds.
            total -= 1.7928;
            // Logistic transform: a log-odds of 0 gives 0.5 and a log-odds of −2 gives about
            // 0.119. A very large total makes exp return infinity and the ratio NaN.
            totScore = Math.exp(total) / (Math.exp(total) +1);
            // Scaled to a percentage before rounding, so 0.119 becomes 11.9.
            totScore = fmt(totScore * 100);
        } catch (Exception e) {
            // Any failure, such as fmt parsing "N" from NaN, marks the result invalid through
            // total.
            total = -1;
        }

        // Mostrar el resultado en el Snackbar
        if (total >= 0 || totScore >= 0 ) {
            // totScore is normally non-negative after a successful run, so a percentage is shown
            // even when total (the log-odds) is negative.
            texto = getResources().getString(R.string.pim3_mortalidad) + " " + totScore + " %";
            Comun.snackbarBottom(this.getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // Empty text keeps the Snackbar visible but blank when no result can be shown.
            tv.setText("");
            snack.show();
        }
        // Uses getView(), so it depends on the fragment view already being attached when listeners
        // fire.
        scoreCompleto(getView());
    }

    /**
     * Checks only the seven spinner fields; the three numeric entries always have a value and do
     * not affect completeness.
     */
    public boolean scoreCompleto(final View view) {
        ImageView imgView = (ImageView) view.findViewById(R.id.txtImg);
        if ((id1 == -1) || (id2 == -1) || (id3 == -1) || (id4 == -1) || (id5 == -1) || (id6 == -1) || (id7 == -1)) {
            // Grey warning icon while any selection is still -1.
            imgView.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.gris));
            imgView.setImageResource(R.mipmap.ic_warning);
            return true;
        }
        // Tint comes from color through Comun.recuperarColor, so it follows the value
        // mostrarResultado set.
        imgView.setColorFilter(ContextCompat.getColor(this.getContext(), Comun.recuperarColor(color)));
        imgView.setImageResource(R.mipmap.ic_done);
        return true;
    }

    /**
     * Each setText below runs the attached watchers, so the score is recomputed three times with
     * the reset values; FiO2 resets to 0, not the 0.23 fallback.
     */
    public void limpiarScore(final View view) {
        // Valores por defecto
        presion = 120;
        exceso = 0;
        fio2 = 0;
        etxtPresion.setText(sPresion);
        etxtPresion.clearFocus();
        etxtExceso.setText("0");
        etxtExceso.clearFocus();
        etxtFIO2.setText("0");
        etxtFIO2.clearFocus();
        Comun.limpiarScores(view, tv, snack);
        // Clearing these makes the next dialog show hints instead of the previous patient's data.
        idpat = "";
        observ = "";
    }

    public void notificarScore() {
        // notificarScore, salvarScore and enviarScore differ only in the option string, which
        // dialogoId matches after the user accepts.
        dialogoId("notify");
    }

    public void salvarScore() {
        dialogoId("save");
    }

    public void enviarScore() {
        dialogoId("email");
    }

    /**
     * setArguments below replaces the Bundle that newInstance attached, so the Bundle built here
     * is the one InfoFragment receives.
     */
    public void infoScore() {
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_pim3));
        args.putString("link",getResources().getString(R.string.pim3_link));
        args.putString("opc", ARG_SECTION_OPC);
        Fragment fragmet = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_pim3), getResources().getString(R.string.pim3_link), ARG_SECTION_OPC);
        fragmet.setArguments(args);
        // Adding the replacement to the back stack lets Back return to this form; onDestroyView
        // then restores the main menu.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragmet)
                .addToBackStack(this.getClass().getName())
                .commit();
        // Cambiar titulo y menu
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Maps color to a notification color: the green and orange constants get their named colors,
     * and any other value, including 0, gets red.
     */
    public void notificar2Score(String s) {
        // Crear User Notification con el total
        int android_color = 0;
        // obtener el color
        if(color == 0xFF4CAF50) android_color = Comun.getColorGoo(this.getContext(), R.color.verde);
        else if(color == 0xFFFF9800) android_color = Comun.getColorGoo(this.getContext(), R.color.naranja);
        else android_color = Comun.getColorGoo(this.getContext(), R.color.rojo);
        // Creamos el mensaje
        String titulo =  getResources().getString(R.string.title_activity_pim3);
        // An empty id is swapped for the default label so the notification never shows a blank
        // patient.
        if (s.equals(""))
            s = getResources().getString(R.string.paciente_id_default);
        // Passes total, the log-odds, together with texto, which holds the percentage line.
        Comun.createNotification( this.getActivity(), this.getActivity().getApplicationContext(), this.getClass().getSimpleName() , titulo, s, total, texto, android_color);
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    // Nuevo Dialogo para capturar ID
    public void dialogoId(final String opcion) {
        // Shared entry point for the three menu actions; work happens only in the positive button
        // callback, and cancel changes nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Obtener el layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Passing null as parent is required, since the AlertDialog owns the view once setView
        // runs.
        final View dialogLayout = inflater.inflate(R.layout.id_dialog, null);
        // Set the components to the builder
        builder.setView(dialogLayout);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);

        builder.setCancelable(true);
        final EditText ev = (EditText)dialogLayout.findViewById(R.id.edtPacienteId);
        // Previously accepted values are prefilled, so repeated actions for one patient need no
        // retyping.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }
        final EditText evObs = (EditText)dialogLayout.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Accion de aceptar
                idpat = ev.getText().toString();
                // Formats with at most two decimals and drops trailing zeros: −2.456 becomes
                // "−2.46" and −2.5 stays "−2.5".
                DecimalFormat df = new DecimalFormat("#.##");
                if (idpat.equals(""))
                    idpat = getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                // The default text is stored back into observ, so the next dialog shows it as real
                // text rather than as a hint.
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }
                // "notify" and "save" are matched exactly; any other string, including "email",
                // takes the default email path.
                switch (opcion) {
                    case "notify":
                        // Accion de notificar
                        notificar2Score(idpat);
                        // Creamos el log y lo salvamos en la tabla de logs
                        String msgNot =  Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_pim3), idpat, observ, getResources().getString(R.string.total_score) + df.format(total) + "\n" + texto);
                        // The log for a notification is written after the notification is created,
                        // with line breaks between the total and the result text.
                        Logs logNot = new Logs(msgNot);
                        db.createLogs(logNot);
                        break;
                    case "save":
                        // Accion de guardar
                        crearScoreHTML(getResources().getString(R.string.title_activity_pim3), idpat, observ, getResources().getString(R.string.total_score) + df.format(total) + "<br/>" + texto, "salvar");
                        break;
                    // Passes "email", which crearScoreHTML handles as its else branch, so any
                    // value other than "salvar" exports.
                    default:
                        // Accion de enviar - defecto
                        crearScoreHTML(getResources().getString(R.string.title_activity_pim3), idpat, observ, getResources().getString(R.string.total_score) + df.format(total) + "<br/>" + texto, "email");

                }

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });

        // 	Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    // Crear HTML
    public void crearScoreHTML(String titulo, String patientId, String observ, String texto, String opc) {
        // Applies the empty-id default again, since crearScoreHTML is public and can be called
        // without dialogoId.
        String patId = patientId;
        if (patId.equals(""))
            patId = getResources().getString(R.string.paciente_id_default);
        // The HTML is built from the rlt01 layout plus the current color and total, so it reflects
        // the form as it is now.
        String data = Comun.crearHTMLScore(this.getActivity().getApplicationContext(), rlt01, titulo, patId, observ, texto, color, total);

        // The string "salvar" chooses the save path; every other value shares the file through an
        // email intent.
        if      (opc.equals("salvar")) {
            String msgSave =  Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, patId, observ, texto.replace("<br/>", "\n"));
            Logs logSave = new Logs(msgSave);
            db.createLogs(logSave);
            // Guardar el score
            Assessment score = new Assessment(patId, titulo, data, total, this.texto, color, observ);
            db.createAssessment(score);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else{
            //Compartir via notepad, send
            try {
                // Creamos el log
                String msgEmail =  Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, patId, observ, texto.replace("<br/>", "\n"));
                // The log is written before the file and intent, so it exists even when export
                // fails afterwards.
                Logs logEmail = new Logs(msgEmail);
                db.createLogs(logEmail);
                // Escribir archivo
                Comun.createCachedFile(getActivity(), "score.html", data);
                // Crear intent y enviar email
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_pim3), getResources().getString(R.string.email_adj), "score.html"));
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
        inflater.inflate(R.menu.score, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not handled here go to the superclass, so other menu items still reach the activity.
        int id = item.getItemId();
        if (id == R.id.action_info) {
            infoScore();
            return true;
        }
        // Anadir funcion de alarmas
        if (id == R.id.action_alarma) {
            // Passes this class's simple name, as notificar2Score does, along with fixed numeric
            // arguments for the alarm dialog.
            Comun.dialogoAlarm(this.getActivity(), this.getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_pim3), 1, 120, 10, getClass().getSimpleName());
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
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // "lista" means the fragment was opened from the list screen, so that menu title is
        // restored; every other value falls back to home.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        }
        else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    // -1 invalido       esto es necesario para saber si algun valor ha sido ingresado
    public double sumarTotales(double r, double t) {
        // Sentinel-aware addition: when t is -1 the result is r, and r of -1 leaves t unchanged.
        // So (−1, 5) gives 5, (3, −1) gives 3 and (3, 5) gives 8.
        if (t == -1) {
            if (r != -1) t = r;
        } else {
            if (r != -1) t += r;
        }
        return t;
    }
}

/*
 * Shows a pediatric mortality-risk score form in a fragment. Each item spinner maps the chosen
 * position to a point value from a parallel integer resource array, and every change calls
 * mostrarResultado. That method sums the answered items with sumarTotales and feeds the sum, the
 * age in months and the patient-type position into a logistic formula. It then shows the rate,
 * band text and band colour in one persistent snackbar, and scoreCompleto switches the status icon
 * once all seventeen item fields are set. The age-group spinner decides which age-specific rows
 * are visible and clears the item fields those rows share. A floating action menu clears the form
 * or opens a patient-id dialog that posts a notification and writes a log row; crearScoreHTML
 * builds an HTML report to store or email.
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
import android.util.Log;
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
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PrismFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PrismFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; values
     * are passed through the arguments bundle built by newInstance instead.
     */
    public PrismFragment() {
        // Required empty public constructor
    }

    /**
     * Argument key for the origin screen; onDestroyView compares the stored value to "lista" to
     * choose which navigation entry to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    /**
     * Argument key for the title that is shown in the action bar and handed on to the info screen.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    private static final String TAG = "PediatricScores";

    /**
     * Title read from the arguments in onCreate; used for the action bar in initViews and passed
     * to InfoFragment by infoScore.
     */
    private String mParam1;
    /**
     * Origin value read from the arguments in onCreate; onDestroyView calls equals on it, so it
     * has to be set by then.
     */
    private String mParam2;

    /**
     * A new helper is created on every initViews call; it is used here only to write log rows and
     * assessment rows.
     */
    private DatabaseHelper db;

    /**
     * Displays the age in months as text. dialogoMeses parses this text back to an int to seed the
     * picker, so it must hold a whole number; limpiarScore and dialogoId write "0" to keep it
     * parseable.
     */
    private TextView etxEdadMeses;
    /**
     * Position chosen in the patient-type spinner. The position itself is the multiplier of 0.433
     * in the formula, so the order of the entries in pri_paciente_array decides the effect of each
     * choice.
     */
    private int paciente;
    /**
     * Kept as a field so dialogoId and notificar2Score can collapse the menu after acting, which
     * also clears the dimming overlay through the listener set in initViews.
     */
    private FloatingActionsMenu fabMenu;

    private Tracker mTracker;  //Google Analytics

    /**
     * Set in onAttach from the hosting context and cleared in onDetach; onButtonPressed checks it
     * for null before use.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * One snackbar serves the whole fragment. It is made indefinite in initViews and refilled on
     * every recompute rather than recreated, so its styling is applied only once.
     */
    private Snackbar snack;
    /**
     * Text view inside the snackbar, styled once in initViews and handed to the Comun helpers that
     * write the result and clear the form.
     */
    private TextView tv;

    //Variables para los elementos del score
    private int id1 = -1;
    /**
     * Together with id1, the fields id2 to id17 each hold the points of one score item, or -1
     * while it is unanswered. Several age-specific spinners write the same field: tension rows
     * write id1, heart-rate rows id2, creatinine rows id13, BUN rows id14 and prothrombin rows
     * id17, so the row that last reported a selection decides the item.
     */
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    private int id6 = -1;
    private int id7 = -1;
    private int id8 = -1;
    private int id9 = -1;
    private int id10 = -1;
    private int id11 = -1;
    private int id12 = -1;
    private int id13 = -1;
    private int id14 = -1;
    private int id15 = -1;
    private int id16 = -1;
    private int id17 = -1;

    /**
     * The age-specific rows are kept as fields, unlike the single-row items, because the age
     * listener has to hide, show and reset them.
     */
    private Spinner spnTension1;
    private Spinner spnTension2;
    private Spinner spnTension3;
    private Spinner spnTension4;
    private TextView txtTension1;
    private TextView txtTension2;
    private TextView txtTension3;
    private TextView txtTension4;
    private Spinner spnFC1;
    private Spinner spnFC2;
    private Spinner spnFC3;
    private Spinner spnFC4;
    private TextView txtFC1;
    private TextView txtFC2;
    private TextView txtFC3;
    private TextView txtFC4;
    private Spinner spnCreatinina1;
    private Spinner spnCreatinina2;
    private Spinner spnCreatinina3;
    private Spinner spnCreatinina4;
    private TextView txtCreatinina1;
    private TextView txtCreatinina2;
    private TextView txtCreatinina3;
    private TextView txtCreatinina4;
    private Spinner spnBUN1;
    private Spinner spnBUN2;
    private TextView txtBUN1;
    private TextView txtBUN2;
    private Spinner spnProtrombina1;
    private Spinner spnProtrombina2;
    private TextView txtProtrombina1;
    private TextView txtProtrombina2;
    /**
     * Sum of the answered item points, or -1 when no item is answered. A total of 0 therefore
     * means at least one item was answered with zero points, not an empty form.
     */
    private int total = -1;
    private RelativeLayout rlt01;
    /**
     * ARGB colour of the current risk band. mostrarResultado sets it, and scoreCompleto,
     * notificar2Score and crearScoreHTML read it afterwards.
     */
    private int color = 0;
    /**
     * Band description for the current result; it stays empty when nothing is answered.
     */
    private String texto = "";
    /**
     * Mortality line built from the pri_mortalidad label and the rounded percentage; rebuilt on
     * every recompute, even for an empty form.
     */
    private String tasa;
    /**
     * Remembered between dialogoId openings so the field is prefilled; limpiarScore empties it
     * again.
     */
    private String idpat = "";    //id del paciente
    /**
     * Observations remembered the same way as idpat; limpiarScore clears both together.
     */
    private String observ = "";
    /**
     * Age in months from the picker, limited to 0 to 300; each month lowers the linear predictor
     * by 0.005.
     */
    private int edad;
    /**
     * Set by infoScore before the info screen opens, so that the age listener does not wipe the
     * answers when the view is rebuilt on return. The age listener clears it when it next reports
     * position 0.
     */
    private boolean info = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PrismFragment.
     */
    public static PrismFragment newInstance(String param1, String param2) {
        // Stores the title and the origin in the arguments bundle so they survive fragment
        // recreation; onCreate reads them back under the same keys.
        PrismFragment fragment = new PrismFragment();
        Bundle args = new Bundle();
            args.putString(ARG_SECTION_TITLE, param1);
            args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called. If no arguments
        // were given, mParam1 and mParam2 stay null.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards a Uri to the hosting activity; while detached the listener is null and nothing
     * happens.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host has to implement the listener interface; otherwise attaching fails at once with
        // a RuntimeException naming the context.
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
        // Cleared so that a detached fragment holds no reference to its former activity.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_prism, container, false);

        // All binding happens in initViews, so each new view (for example after returning from the
        // info screen) gets fresh fields and listeners bound to the new widgets.
        initViews(view);

        return view;
    }

    /**
     * Binds every widget, listener and the snackbar, and casts the activity to MainActivity, so
     * the host must be that class. The age-specific spinner fields are looked up before the age
     * spinner gets its adapter, because the age listener hides, shows and resets them.
     */
    public void initViews(final View view) {

        //Implementar OnItemSelectedListener y cambiar el Titulo y el icono en el actionbar
        ((MainActivity)getActivity()).setChangeMenu();
        ((MainActivity)getActivity()).setActionBarTitle(mParam1);

        // Acceso a la BD por si es necesario salvar o enviar un Score
        db = new DatabaseHelper(getActivity());


        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // Alpha 0 keeps the dimming overlay invisible until the action menu is expanded.
        frameLayout.getBackground().setAlpha(0);

        //Inicializando el Floating Action Button Menu
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);

        //Menu Floating Button
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // On expand the overlay is dimmed to 240 of 255. Any touch on it collapses the
                // menu and is consumed by returning true, so it does not reach the form
                // underneath.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick is called so that accessibility services see the touch as a
                        // click.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the touch listener ends the collapse-on-touch behaviour while the menu
                // is closed; the alpha reset hides the overlay again.
                frameLayout.setOnTouchListener(null);
            }
        });

        // Each of the four buttons delegates to one method. Only the clear button needs the root
        // view, which it passes on to Comun.limpiarScores.
        FloatingActionButton fab_limpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab_notificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fab_guardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fab_email = (FloatingActionButton) view.findViewById(R.id.fab_email);

        //fab_limpiar Listener
        fab_limpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });


        //fab_notificar Listener
        fab_notificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the patient-id dialog in "notify" mode; the notification is posted only if
                // that dialog is accepted.
                notificarScore();
            }
        });


        //Grabando el Score
        fab_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });


        //Enviando el Score x Email
        fab_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // Creando la Barra de Snackbar
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // The text view is found by the design library's snackbar_text id so its alignment, size
        // and line count can be changed.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, hence the version check; the horizontal
        // gravity set below also covers older devices.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // getDimension already returns pixels, so the unit passed is COMPLEX_UNIT_PX to avoid
        // converting the size twice.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        // Five lines leave room for the rate line and the band text, which mostrarResultado joins
        // with a newline.
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result on screen until it is replaced; this overrides the
        // LENGTH_LONG passed to make.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        //para generar archivo .html a exportar
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        //  Elementos para indicar los valores de Frecuencia Cardiaca deacuerdo a la edad
        txtFC1 = (TextView) view.findViewById(R.id.txtFC1);
        txtFC2 = (TextView) view.findViewById(R.id.txtFC2);
        txtFC3 = (TextView) view.findViewById(R.id.txtFC3);
        txtFC4 = (TextView) view.findViewById(R.id.txtFC4);
        spnFC1 = (Spinner) view.findViewById(R.id.spnFC1);
        spnFC2 = (Spinner) view.findViewById(R.id.spnFC2);
        spnFC3 = (Spinner) view.findViewById(R.id.spnFC3);
        spnFC4 = (Spinner) view.findViewById(R.id.spnFC4);

        //  Elementos para indicar los valores de Tension Arterial deacuerdo a la edad
        txtTension1 = (TextView) view.findViewById(R.id.txtTension1);
        txtTension2 = (TextView) view.findViewById(R.id.txtTension2);
        txtTension3 = (TextView) view.findViewById(R.id.txtTension3);
        txtTension4 = (TextView) view.findViewById(R.id.txtTension4);
        spnTension1 = (Spinner) view.findViewById(R.id.spnTension1);
        spnTension2 = (Spinner) view.findViewById(R.id.spnTension2);
        spnTension3 = (Spinner) view.findViewById(R.id.spnTension3);
        spnTension4 = (Spinner) view.findViewById(R.id.spnTension4);

        //  Elementos para indicar los valores de Creatinina deacuerdo a la edad
        txtCreatinina1 = (TextView) view.findViewById(R.id.txtCreatinina1);
        txtCreatinina2 = (TextView) view.findViewById(R.id.txtCreatinina2);
        txtCreatinina3 = (TextView) view.findViewById(R.id.txtCreatinina3);
        txtCreatinina4 = (TextView) view.findViewById(R.id.txtCreatinina4);
        spnCreatinina1 = (Spinner) view.findViewById(R.id.spnCreatinina1);
        spnCreatinina2 = (Spinner) view.findViewById(R.id.spnCreatinina2);
        spnCreatinina3 = (Spinner) view.findViewById(R.id.spnCreatinina3);
        spnCreatinina4 = (Spinner) view.findViewById(R.id.spnCreatinina4);

        //  Elementos para indicar los valores de BUN deacuerdo a la edad
        txtBUN1 = (TextView) view.findViewById(R.id.txtBun1);
        txtBUN2 = (TextView) view.findViewById(R.id.txtBun2);
        spnBUN1 = (Spinner) view.findViewById(R.id.spnBun1);
        spnBUN2 = (Spinner) view.findViewById(R.id.spnBun2);

        //  Elementos para indicar los valores de Protrombina deacuerdo a la edad
        txtProtrombina1 = (TextView) view.findViewById(R.id.txtProtrombina1);
        txtProtrombina2 = (TextView) view.findViewById(R.id.txtProtrombina2);
        spnProtrombina1 = (Spinner) view.findViewById(R.id.spnProtrombina1);
        spnProtrombina2 = (Spinner) view.findViewById(R.id.spnProtrombina2);

        //  Implementando Elemento0 : EDAD
        Spinner spn0 = (Spinner) view.findViewById(R.id.spnEdad);
        // Labels come from pri_edad_array. The listener below handles positions 0, 1 and 2 one by
        // one and treats every later position as the oldest group.
        ArrayAdapter<CharSequence> adapter0 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_edad_array, R.layout.score_spinner_item);
        adapter0.setDropDownViewResource(R.layout.score_spinner_item);
        spn0.setAdapter(adapter0);
        spn0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Runs on every age-group change, including the first selection the spinner reports
            // after layout.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Al volver de la Info no se reinician las selecciones
                if (info) {
                    // While returning from the info screen the answers are kept; the flag is
                    // cleared only when position 0 is reported.
                    if (pos == 0) {
                        info = false;
                    }
                } else {
                    //Para que las opciones se refresquen en el pos=0
                    id1 = -1;
                    // Only the age-dependent items are cleared, because their shared fields could
                    // otherwise keep points from a row that is now hidden. The matching spinners
                    // are moved back to position 0 so the view agrees with the -1 values.
                    id2 = -1;
                    id13 = -1;
                    id14 = -1;
                    id17 = -1;
                    spnTension1.setSelection(0);
                    spnTension2.setSelection(0);
                    spnTension3.setSelection(0);
                    spnTension4.setSelection(0);
                    spnFC1.setSelection(0);
                    spnFC2.setSelection(0);
                    spnFC3.setSelection(0);
                    spnFC4.setSelection(0);
                    spnCreatinina1.setSelection(0);
                    spnCreatinina2.setSelection(0);
                    spnCreatinina3.setSelection(0);
                    spnCreatinina4.setSelection(0);
                    spnBUN1.setSelection(0);
                    spnBUN2.setSelection(0);
                    spnProtrombina1.setSelection(0);
                    spnProtrombina2.setSelection(0);
                }

                // Mostrar solo los elementos que corresponden al rango de edad
                if (pos == 0) {
                    // Each age group shows exactly one tension row, one heart-rate row and one
                    // creatinine row. The first BUN and prothrombin rows appear only for position
                    // 0; every other position shows the second ones.
                    txtTension1.setVisibility(View.VISIBLE);
                    spnTension1.setVisibility(View.VISIBLE);
                    txtTension2.setVisibility(View.GONE);
                    spnTension2.setVisibility(View.GONE);
                    txtTension3.setVisibility(View.GONE);
                    spnTension3.setVisibility(View.GONE);
                    txtTension4.setVisibility(View.GONE);
                    spnTension4.setVisibility(View.GONE);
                    txtFC1.setVisibility(View.VISIBLE);
                    spnFC1.setVisibility(View.VISIBLE);
                    txtFC2.setVisibility(View.GONE);
                    spnFC2.setVisibility(View.GONE);
                    txtFC3.setVisibility(View.GONE);
                    spnFC3.setVisibility(View.GONE);
                    txtFC4.setVisibility(View.GONE);
                    spnFC4.setVisibility(View.GONE);
                    txtCreatinina1.setVisibility(View.VISIBLE);
                    spnCreatinina1.setVisibility(View.VISIBLE);
                    txtCreatinina2.setVisibility(View.GONE);
                    spnCreatinina2.setVisibility(View.GONE);
                    txtCreatinina3.setVisibility(View.GONE);
                    spnCreatinina3.setVisibility(View.GONE);
                    txtCreatinina4.setVisibility(View.GONE);
                    spnCreatinina4.setVisibility(View.GONE);
                    txtBUN1.setVisibility(View.VISIBLE);
                    spnBUN1.setVisibility(View.VISIBLE);
                    txtBUN2.setVisibility(View.GONE);
                    spnBUN2.setVisibility(View.GONE);
                    txtProtrombina1.setVisibility(View.VISIBLE);
                    spnProtrombina1.setVisibility(View.VISIBLE);
                    txtProtrombina2.setVisibility(View.GONE);
                    spnProtrombina2.setVisibility(View.GONE);
                } else if (pos == 1) {
                    txtTension1.setVisibility(View.GONE);
                    spnTension1.setVisibility(View.GONE);
                    txtTension2.setVisibility(View.VISIBLE);
                    spnTension2.setVisibility(View.VISIBLE);
                    txtTension3.setVisibility(View.GONE);
                    spnTension3.setVisibility(View.GONE);
                    txtTension4.setVisibility(View.GONE);
                    spnTension4.setVisibility(View.GONE);
                    txtFC1.setVisibility(View.GONE);
                    spnFC1.setVisibility(View.GONE);
                    txtFC2.setVisibility(View.VISIBLE);
                    spnFC2.setVisibility(View.VISIBLE);
                    txtFC3.setVisibility(View.GONE);
                    spnFC3.setVisibility(View.GONE);
                    txtFC4.setVisibility(View.GONE);
                    spnFC4.setVisibility(View.GONE);
                    txtCreatinina1.setVisibility(View.GONE);
                    spnCreatinina1.setVisibility(View.GONE);
                    txtCreatinina2.setVisibility(View.VISIBLE);
                    spnCreatinina2.setVisibility(View.VISIBLE);
                    txtCreatinina3.setVisibility(View.GONE);
                    spnCreatinina3.setVisibility(View.GONE);
                    txtCreatinina4.setVisibility(View.GONE);
                    spnCreatinina4.setVisibility(View.GONE);
                    txtBUN1.setVisibility(View.GONE);
                    spnBUN1.setVisibility(View.GONE);
                    txtBUN2.setVisibility(View.VISIBLE);
                    spnBUN2.setVisibility(View.VISIBLE);
                    txtProtrombina1.setVisibility(View.GONE);
                    spnProtrombina1.setVisibility(View.GONE);
                    txtProtrombina2.setVisibility(View.VISIBLE);
                    spnProtrombina2.setVisibility(View.VISIBLE);
                } else if (pos == 2) {
                    txtTension1.setVisibility(View.GONE);
                    spnTension1.setVisibility(View.GONE);
                    txtTension2.setVisibility(View.GONE);
                    spnTension2.setVisibility(View.GONE);
                    txtTension3.setVisibility(View.VISIBLE);
                    spnTension3.setVisibility(View.VISIBLE);
                    txtTension4.setVisibility(View.GONE);
                    spnTension4.setVisibility(View.GONE);
                    txtFC1.setVisibility(View.GONE);
                    spnFC1.setVisibility(View.GONE);
                    txtFC2.setVisibility(View.GONE);
                    spnFC2.setVisibility(View.GONE);
                    txtFC3.setVisibility(View.VISIBLE);
                    spnFC3.setVisibility(View.VISIBLE);
                    txtFC4.setVisibility(View.GONE);
                    spnFC4.setVisibility(View.GONE);
                    txtCreatinina1.setVisibility(View.GONE);
                    spnCreatinina1.setVisibility(View.GONE);
                    txtCreatinina2.setVisibility(View.GONE);
                    spnCreatinina2.setVisibility(View.GONE);
                    txtCreatinina3.setVisibility(View.VISIBLE);
                    spnCreatinina3.setVisibility(View.VISIBLE);
                    txtCreatinina4.setVisibility(View.GONE);
                    spnCreatinina4.setVisibility(View.GONE);
                    txtBUN1.setVisibility(View.GONE);
                    spnBUN1.setVisibility(View.GONE);
                    txtBUN2.setVisibility(View.VISIBLE);
                    spnBUN2.setVisibility(View.VISIBLE);
                    txtProtrombina1.setVisibility(View.GONE);
                    spnProtrombina1.setVisibility(View.GONE);
                    txtProtrombina2.setVisibility(View.VISIBLE);
                    spnProtrombina2.setVisibility(View.VISIBLE);
                } else {
                    txtTension1.setVisibility(View.GONE);
                    spnTension1.setVisibility(View.GONE);
                    txtTension2.setVisibility(View.GONE);
                    spnTension2.setVisibility(View.GONE);
                    txtTension3.setVisibility(View.GONE);
                    spnTension3.setVisibility(View.GONE);
                    txtTension4.setVisibility(View.VISIBLE);
                    spnTension4.setVisibility(View.VISIBLE);
                    txtFC1.setVisibility(View.GONE);
                    spnFC1.setVisibility(View.GONE);
                    txtFC2.setVisibility(View.GONE);
                    spnFC2.setVisibility(View.GONE);
                    txtFC3.setVisibility(View.GONE);
                    spnFC3.setVisibility(View.GONE);
                    txtFC4.setVisibility(View.VISIBLE);
                    spnFC4.setVisibility(View.VISIBLE);
                    txtCreatinina1.setVisibility(View.GONE);
                    spnCreatinina1.setVisibility(View.GONE);
                    txtCreatinina2.setVisibility(View.GONE);
                    spnCreatinina2.setVisibility(View.GONE);
                    txtCreatinina3.setVisibility(View.GONE);
                    spnCreatinina3.setVisibility(View.GONE);
                    txtCreatinina4.setVisibility(View.VISIBLE);
                    spnCreatinina4.setVisibility(View.VISIBLE);
                    txtBUN1.setVisibility(View.GONE);
                    spnBUN1.setVisibility(View.GONE);
                    txtBUN2.setVisibility(View.VISIBLE);
                    spnBUN2.setVisibility(View.VISIBLE);
                    txtProtrombina1.setVisibility(View.GONE);
                    spnProtrombina1.setVisibility(View.GONE);
                    txtProtrombina2.setVisibility(View.VISIBLE);
                    spnProtrombina2.setVisibility(View.VISIBLE);
                }
                // The result is recomputed last, so it reflects both the cleared fields and the
                // new visibility.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


        //Ingresando la edad
        edad = 0;
        // Age entry goes through a picker dialog; the TextView only displays the chosen value and
        // opens the dialog on click.
        etxEdadMeses = (TextView) view.findViewById(R.id.etxEdadMeses);
        etxEdadMeses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from building the dialog, such as a NumberFormatException when the
                // age text is not a whole number, is logged under TAG, and no dialog is shown.
                try {
                    dialogoMeses();
                } catch (Exception e) {
                    Log.e(TAG, "Error "+e.getMessage());
                }
            }
        });


        //  Implementando Elemento1 : PACIENTE
        Spinner spn01 = (Spinner) view.findViewById(R.id.spnPaciente);
        ArrayAdapter<CharSequence> adapter01 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_paciente_array, R.layout.score_spinner_item);
        adapter01.setDropDownViewResource(R.layout.score_spinner_item);
        spn01.setAdapter(adapter01);
        spn01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The spinner position is the value used in the formula; onNothingSelected falls
                // back to 0.
                paciente = pos;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                paciente = 0;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : TENSION ARTERIAL
        final int[] values011 = getResources().getIntArray(R.array.pri_tension1V_array);
        // Each item spinner pairs a label array with a value array in the same order. The chosen
        // position indexes the value array, so that array needs at least as many entries as there
        // are labels. A stored -1 marks an option that leaves the item unanswered.
        Spinner spn011 = (Spinner) view.findViewById(R.id.spnTension1);
        ArrayAdapter<CharSequence> adapter011 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_tension1_array, R.layout.score_spinner_item);
        adapter011.setDropDownViewResource(R.layout.score_spinner_item);
        spn011.setAdapter(adapter011);
        spn011.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Any value-array entry other than -1 becomes the item's points, and -1 keeps the
                // item unanswered. The result is recomputed right away after every selection.
                if (values011[pos] != -1) id1 =  values011[pos];
                else id1 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id1 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : TENSION ARTERIAL
        final int[] values012 = getResources().getIntArray(R.array.pri_tension2V_array);
        // The second, third and fourth tension rows write the same id1 as the first, so the row
        // that last reported a selection decides the tension item.
        Spinner spn012 = (Spinner) view.findViewById(R.id.spnTension2);
        ArrayAdapter<CharSequence> adapter012 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_tension2_array, R.layout.score_spinner_item);
        adapter012.setDropDownViewResource(R.layout.score_spinner_item);
        spn012.setAdapter(adapter012);
        spn012.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values012[pos] != -1) id1 =  values012[pos];
                else id1 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id1 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : TENSION ARTERIAL
        final int[] values013 = getResources().getIntArray(R.array.pri_tension3V_array);
        Spinner spn013 = (Spinner) view.findViewById(R.id.spnTension3);
        ArrayAdapter<CharSequence> adapter013 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_tension3_array, R.layout.score_spinner_item);
        adapter013.setDropDownViewResource(R.layout.score_spinner_item);
        spn013.setAdapter(adapter013);
        spn013.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values013[pos] != -1) id1 =  values013[pos];
                else id1 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id1 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : TENSION ARTERIAL
        final int[] values014 = getResources().getIntArray(R.array.pri_tension4V_array);
        Spinner spn014 = (Spinner) view.findViewById(R.id.spnTension4);
        ArrayAdapter<CharSequence> adapter014 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_tension4_array, R.layout.score_spinner_item);
        adapter014.setDropDownViewResource(R.layout.score_spinner_item);
        spn014.setAdapter(adapter014);
        spn014.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values014[pos] != -1) id1 =  values014[pos];
                else id1 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id1 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : FRECUENCIA CARDIACA
        final int[] values21 = getResources().getIntArray(R.array.pri_fc1V_array);
        // spnFC1 is bound again to the same widget before its adapter is set. The four heart-rate
        // rows share id2 in the same way the tension rows share id1.
        spnFC1 = (Spinner) view.findViewById(R.id.spnFC1);
        ArrayAdapter<CharSequence> adapter21 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_fc1_array, R.layout.score_spinner_item);
        adapter21.setDropDownViewResource(R.layout.score_spinner_item);
        spnFC1.setAdapter(adapter21);
        spnFC1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values21[pos] != -1) id2 =  values21[pos];
                else id2 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : FRECUENCIA CARDIACA
        final int[] values22 = getResources().getIntArray(R.array.pri_fc2V_array);
        spnFC2 = (Spinner) view.findViewById(R.id.spnFC2);
        ArrayAdapter<CharSequence> adapter22 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_fc2_array, R.layout.score_spinner_item);
        adapter22.setDropDownViewResource(R.layout.score_spinner_item);
        spnFC2.setAdapter(adapter22);
        spnFC2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values22[pos] != -1) id2 =  values22[pos];
                else id2 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : FRECUENCIA CARDIACA
        final int[] values23 = getResources().getIntArray(R.array.pri_fc3V_array);
        spnFC3 = (Spinner) view.findViewById(R.id.spnFC3);
        ArrayAdapter<CharSequence> adapter23 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_fc3_array, R.layout.score_spinner_item);
        adapter23.setDropDownViewResource(R.layout.score_spinner_item);
        spnFC3.setAdapter(adapter23);
        spnFC3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values23[pos] != -1) id2 =  values23[pos];
                else id2 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : FRECUENCIA CARDIACA
        final int[] values24 = getResources().getIntArray(R.array.pri_fc4V_array);
        spnFC4 = (Spinner) view.findViewById(R.id.spnFC4);
        ArrayAdapter<CharSequence> adapter24 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_fc4_array, R.layout.score_spinner_item);
        adapter24.setDropDownViewResource(R.layout.score_spinner_item);
        spnFC4.setAdapter(adapter24);
        spnFC4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values24[pos] != -1) id2 =  values24[pos];
                else id2 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : TEMPERATURA
        final int[] values3 = getResources().getIntArray(R.array.pri_temperaturaV_array);
        // From here on, single-row items each write their own field, starting with temperature
        // into id3; the age listener never resets them.
        Spinner spn3 = (Spinner) view.findViewById(R.id.spnTemperatura);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_temperatura_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spn3.setAdapter(adapter3);
        spn3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values3[pos] != -1) id3 =  values3[pos];
                else id3 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : REFLEJOS
        final int[] values4 = getResources().getIntArray(R.array.pri_reflejosV_array);
        Spinner spn4 = (Spinner) view.findViewById(R.id.spnReflejos);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_reflejos_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spn4.setAdapter(adapter4);
        spn4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values4[pos] != -1) id4 =  values4[pos];
                else id4 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : ESTATUS
        final int[] values5 = getResources().getIntArray(R.array.pri_estatusV_array);
        Spinner spn5 = (Spinner) view.findViewById(R.id.spnEstatus);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_estatus_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spn5.setAdapter(adapter5);
        spn5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values5[pos] != -1) id5 =  values5[pos];
                else id5 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : ACIDOSIS
        final int[] values6 = getResources().getIntArray(R.array.pri_acidosisV_array);
        Spinner spn6 = (Spinner) view.findViewById(R.id.spnAcidosis);
        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_acidosis_array, R.layout.score_spinner_item);
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        spn6.setAdapter(adapter6);
        spn6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values6[pos] != -1) id6 =  values6[pos];
                else id6 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : CO2
        final int[] values7 = getResources().getIntArray(R.array.pri_co2V_array);
        Spinner spn7 = (Spinner) view.findViewById(R.id.spnCo2);
        ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_co2_array, R.layout.score_spinner_item);
        adapter7.setDropDownViewResource(R.layout.score_spinner_item);
        spn7.setAdapter(adapter7);
        spn7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values7[pos] != -1) id7 =  values7[pos];
                else id7 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id7 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : PH
        final int[] values8 = getResources().getIntArray(R.array.pri_phV_array);
        Spinner spn8 = (Spinner) view.findViewById(R.id.spnPH);
        ArrayAdapter<CharSequence> adapter8 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_ph_array, R.layout.score_spinner_item);
        adapter8.setDropDownViewResource(R.layout.score_spinner_item);
        spn8.setAdapter(adapter8);
        spn8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values8[pos] != -1) id8 =  values8[pos];
                else id8 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id8 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : PaO2
        final int[] values9 = getResources().getIntArray(R.array.pri_pao2V_array);
        Spinner spn9 = (Spinner) view.findViewById(R.id.spnPao2);
        ArrayAdapter<CharSequence> adapter9 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_pao2_array, R.layout.score_spinner_item);
        adapter9.setDropDownViewResource(R.layout.score_spinner_item);
        spn9.setAdapter(adapter9);
        spn9.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values9[pos] != -1) id9 =  values9[pos];
                else id9 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id9 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : PCO2
        final int[] values10 = getResources().getIntArray(R.array.pri_pco2V_array);
        Spinner spn10 = (Spinner) view.findViewById(R.id.spnPco2);
        ArrayAdapter<CharSequence> adapter10 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_pco2_array, R.layout.score_spinner_item);
        adapter10.setDropDownViewResource(R.layout.score_spinner_item);
        spn10.setAdapter(adapter10);
        spn10.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values10[pos] != -1) id10 =  values10[pos];
                else id10 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id10 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : GLUCOSA
        final int[] values11 = getResources().getIntArray(R.array.pri_glucosaV_array);
        // Glucose goes to id11; like the other single-row items, its points count from the first
        // selection that is not -1.
        Spinner spn11 = (Spinner) view.findViewById(R.id.spnGlucosa);
        ArrayAdapter<CharSequence> adapter11 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_glucosa_array, R.layout.score_spinner_item);
        adapter11.setDropDownViewResource(R.layout.score_spinner_item);
        spn11.setAdapter(adapter11);
        spn11.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values11[pos] != -1) id11 =  values11[pos];
                else id11 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id11 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : POTASIO
        final int[] values12 = getResources().getIntArray(R.array.pri_potasioV_array);
        Spinner spn12 = (Spinner) view.findViewById(R.id.spnPotasio);
        ArrayAdapter<CharSequence> adapter12 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_potasio_array, R.layout.score_spinner_item);
        adapter12.setDropDownViewResource(R.layout.score_spinner_item);
        spn12.setAdapter(adapter12);
        spn12.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values12[pos] != -1) id12 =  values12[pos];
                else id12 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id12 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : CREATININA
        final int[] values131 = getResources().getIntArray(R.array.pri_creatinina1V_array);
        // The four creatinine rows share id13, and the age listener clears it whenever the age
        // group changes.
        spnCreatinina1 = (Spinner) view.findViewById(R.id.spnCreatinina1);
        ArrayAdapter<CharSequence> adapter131 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_creatinina1_array, R.layout.score_spinner_item);
        adapter131.setDropDownViewResource(R.layout.score_spinner_item);
        spnCreatinina1.setAdapter(adapter131);
        spnCreatinina1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values131[pos] != -1) id13 =  values131[pos];
                else id13 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id13 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : CREATININA
        final int[] values132 = getResources().getIntArray(R.array.pri_creatinina2V_array);
        spnCreatinina2 = (Spinner) view.findViewById(R.id.spnCreatinina2);
        ArrayAdapter<CharSequence> adapter132 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_creatinina2_array, R.layout.score_spinner_item);
        adapter132.setDropDownViewResource(R.layout.score_spinner_item);
        spnCreatinina2.setAdapter(adapter132);
        spnCreatinina2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values132[pos] != -1) id13 =  values132[pos];
                else id13 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id13 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : CREATININA
        final int[] values133 = getResources().getIntArray(R.array.pri_creatinina3V_array);
        spnCreatinina3 = (Spinner) view.findViewById(R.id.spnCreatinina3);
        ArrayAdapter<CharSequence> adapter133 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_creatinina3_array, R.layout.score_spinner_item);
        adapter133.setDropDownViewResource(R.layout.score_spinner_item);
        spnCreatinina3.setAdapter(adapter133);
        spnCreatinina3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values133[pos] != -1) id13 =  values133[pos];
                else id13 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id13 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : CREATININA
        final int[] values134 = getResources().getIntArray(R.array.pri_creatinina4V_array);
        spnCreatinina4 = (Spinner) view.findViewById(R.id.spnCreatinina4);
        ArrayAdapter<CharSequence> adapter134 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_creatinina4_array, R.layout.score_spinner_item);
        adapter134.setDropDownViewResource(R.layout.score_spinner_item);
        spnCreatinina4.setAdapter(adapter134);
        spnCreatinina4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values134[pos] != -1) id13 =  values134[pos];
                else id13 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id13 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : BUN
        final int[] values141 = getResources().getIntArray(R.array.pri_bun1V_array);
        // Both BUN rows write id14. The first row is visible only for age position 0, and the
        // second for every other position.
        Spinner spn141 = (Spinner) view.findViewById(R.id.spnBun1);
        ArrayAdapter<CharSequence> adapter141 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_bun1_array, R.layout.score_spinner_item);
        adapter141.setDropDownViewResource(R.layout.score_spinner_item);
        spn141.setAdapter(adapter141);
        spn141.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values141[pos] != -1) id14 =  values141[pos];
                else id14 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id14 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : BUN
        final int[] values142 = getResources().getIntArray(R.array.pri_bun2V_array);
        Spinner spn142 = (Spinner) view.findViewById(R.id.spnBun2);
        ArrayAdapter<CharSequence> adapter142 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_bun2_array, R.layout.score_spinner_item);
        adapter142.setDropDownViewResource(R.layout.score_spinner_item);
        spn142.setAdapter(adapter142);
        spn142.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values142[pos] != -1) id14 =  values142[pos];
                else id14 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id14 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : LEUCOCITOS
        final int[] values15 = getResources().getIntArray(R.array.pri_leucocitosV_array);
        Spinner spn15 = (Spinner) view.findViewById(R.id.spnLeucocitos);
        ArrayAdapter<CharSequence> adapter15 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_leucocitos_array, R.layout.score_spinner_item);
        adapter15.setDropDownViewResource(R.layout.score_spinner_item);
        spn15.setAdapter(adapter15);
        spn15.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values15[pos] != -1) id15 =  values15[pos];
                else id15 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id15 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : PLAQUETAS
        final int[] values16 = getResources().getIntArray(R.array.pri_plaquetasV_array);
        Spinner spn16 = (Spinner) view.findViewById(R.id.spnPlaquetas);
        ArrayAdapter<CharSequence> adapter16 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_plaquetas_array, R.layout.score_spinner_item);
        adapter16.setDropDownViewResource(R.layout.score_spinner_item);
        spn16.setAdapter(adapter16);
        spn16.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values16[pos] != -1) id16 =  values16[pos];
                else id16 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id16 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : PROTROMBINA 1
        final int[] values171 = getResources().getIntArray(R.array.pri_protrombina1V_array);
        // Both prothrombin rows write id17, with the same visibility split as the BUN rows.
        Spinner spn171 = (Spinner) view.findViewById(R.id.spnProtrombina1);
        ArrayAdapter<CharSequence> adapter171 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_protrombina1_array, R.layout.score_spinner_item);
        adapter171.setDropDownViewResource(R.layout.score_spinner_item);
        spn171.setAdapter(adapter171);
        spn171.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values171[pos] != -1) id17 =  values171[pos];
                else id17 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id17 = -1;
                mostrarResultado();
            }

        });

        //  Implementando Elemento : PROTROMBINA 2
        final int[] values172 = getResources().getIntArray(R.array.pri_protrombina2V_array);
        Spinner spn172 = (Spinner) view.findViewById(R.id.spnProtrombina2);
        ArrayAdapter<CharSequence> adapter172 = ArrayAdapter.createFromResource(getActivity(), R.array.pri_protrombina2_array, R.layout.score_spinner_item);
        adapter172.setDropDownViewResource(R.layout.score_spinner_item);
        spn172.setAdapter(adapter172);
        spn172.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (values172[pos] != -1) id17 =  values172[pos];
                else id17 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id17 = -1;
                mostrarResultado();
            }

        });

    }

    //  Truncando y redondeando los total a mostrar
    private double fmt(double potenciaCplus) {
        // Rounds to one decimal by adding 0.05 away from zero and then cutting the decimal string
        // after its first fractional digit. Example: 5.88 becomes about 5.93, kept as "5.9"; -5.88
        // becomes about -5.93, kept as -5.9.
        String tmp = (potenciaCplus >= 0) ? String.valueOf(potenciaCplus + 0.05) : String.valueOf(potenciaCplus - 0.05);
        // indexOf('.') + 2 keeps the integer digits, the point and exactly one digit after it.
        return Double.parseDouble(tmp.substring(0, tmp.indexOf('.') + 2));
    }

    //  Calcular y mostrar el resultado del score
    private void mostrarResultado() {
        // Calcula el valor total y muestra la información asociada al mismo
        total = -1;
        // Every recompute starts from grey and an empty band text, so the band fields never carry
        // a result from an earlier call.
        color = 0xffc0c0c0;
        texto = "";
        // The seventeen fields are folded in order through sumarTotales. The total stays -1 until
        // the first answered item, so an empty form is told apart from a real score of 0.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);
        total = sumarTotales(id7, total);
        total = sumarTotales(id8, total);
        total = sumarTotales(id9, total);
        total = sumarTotales(id10, total);
        total = sumarTotales(id11, total);
        total = sumarTotales(id12, total);
        total = sumarTotales(id13, total);
        total = sumarTotales(id14, total);
        total = sumarTotales(id15, total);
        total = sumarTotales(id16, total);
        total = sumarTotales(id17, total);
        // Linear predictor: 0.207 per point, minus 4.782, minus 0.005 per month of age, minus
        // 0.433 times the patient position. Example: total 10, edad 12 and paciente 0 give 2.07 -
        // 4.782 - 0.06 = -2.772.
        double score = (total * 0.207) - 4.782 - (0.005 * edad) - (0.433 * paciente);
        // Logistic transform into a probability between 0 and 1. For -2.772, exp is about 0.0625,
        // so the rate is 0.0625 / 1.0625, about 0.0588, shown as 5.9 %.
        double valorTasa = Math.exp(score)/(Math.exp(score) + 1);
        String mortalidad = getResources().getString(R.string.pri_mortalidad);
        // tasa is built even for an empty form, but the snackbar shows it only when total is 0 or
        // more; the logs and reports read it directly.
        tasa = mortalidad + " " + this.fmt(valorTasa*100) + " %";
        // A total of -1 means nothing is answered: the snackbar text is blanked, but the bar
        // itself is still shown.
        if (total>=0) {
            // Implementando la TRAGALUZ y mostrando resultado en snackBar
            if (valorTasa*100 < 20) {
                // Bands on the percentage: under 20 is green with pri_valor_1, from 20 up to 29.5
                // orange with pri_valor_2, and above 29.5 red with pri_valor_3. The 5.9 % example
                // falls in green.
                color = 0xff4caf50;          //verde
                texto = getResources().getString(R.string.pri_valor_1);
            }
            if (valorTasa*100 >= 20 && valorTasa*100 < 29.5) {
                color = 0xffff9800;         //naranja
                texto = getResources().getString(R.string.pri_valor_2);
            }
            if (valorTasa*100>29.5) {
                color = 0xfff44336;        // rojo
                texto = getResources().getString(R.string.pri_valor_3);
            }
            //para los mensajes del snackbar
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, tasa + "\n" + texto);
        } else {
            // Showing an empty indefinite bar keeps its place on screen, so the next result
            // appears in the same spot.
            tv.setText("");
            snack.show();
        }

        //Para cambiar la imagen ? o Info.
        scoreCompleto(getView());
    }

    /**
     * Shows a check icon tinted with the band colour only when all seventeen item fields are set,
     * and a grey warning icon otherwise. Age and patient type are not part of this test. The
     * method returns true in every case.
     */
    public boolean scoreCompleto(View view) {
        ImageView imagen = (ImageView) view.findViewById(R.id.txtImg);
        if (id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1 &&
                id5 != -1 && id6 != -1 && id7 !=-1 && id8 != -1 && id9 != -1 &&
                id10 != -1 && id11 != -1 && id12 != -1  && id13 != -1 && id14 != -1 &&
                id15 != -1 && id16 != -1 && id17 != -1) {
            // Whatever Comun.recuperarColor returns for the ARGB band value is used as a colour
            // resource id by ContextCompat.getColor.
            imagen.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imagen.setImageResource(R.mipmap.ic_done);
        } else {
            imagen.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imagen.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    /**
     * Resets the age to 0, writing "0" so the picker seed still parses, and forgets the remembered
     * patient id and observations. The rest of the form is passed to Comun.limpiarScores together
     * with the snackbar and its text view.
     */
    public void limpiarScore(View v) {
        //Refrescando los valores del Score
        edad = 0;
        etxEdadMeses.setText("0");
        etxEdadMeses.clearFocus();
        Comun.limpiarScores(v, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * Opens the patient-id dialog in notify mode; nothing is posted unless the dialog is accepted.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    /**
     * Shows the pplus_funcion message; no dialog or storage happens here.
     */
    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the same pplus_funcion message as salvarScore; no report is built.
     */
    public void enviarScore(){
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces this fragment in main_content with InfoFragment and adds the transaction to the
     * back stack, so Back returns here. setArguments swaps the bundle made by newInstance for the
     * one built here, so InfoFragment receives the keys "section_number", "info", "link" and
     * "opc".
     */
    public void infoScore() {
        Bundle bundle = new Bundle();
        bundle.putString("section_number", mParam1);
        bundle.putString("info", getResources().getString(R.string.info_pri));
        bundle.putString("link", getResources().getString(R.string.pri_link));
        bundle.putString("opc", ARG_SECTION_OPC);
        Fragment fragment = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_pri), getResources().getString(R.string.pri_link), ARG_SECTION_OPC);
        fragment.setArguments(bundle);
        // Mostrando el InfoFragment
        (getActivity()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(this.getClass().getName())
                .commit();

        //Cambiando el item menú y el título del ActionBar
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
        // Set after the transaction so that, when this view is rebuilt on return, the age listener
        // leaves the answers alone.
        info = true;
    }

    /**
     * Resolves the band colour and sends the notification through Comun.createNotification,
     * passing the class's simple name, the title, the patient id, the total and the band text. An
     * empty patient id is replaced by the paciente_id_default text.
     */
    public void notificar2Score(String paciente) {
        int img = this.color;

        // Only the exact green and orange values set in mostrarResultado map to their resource
        // colours. Every other value maps to rojo, except an empty form (total -1), which is gris.
        if (img == 0xff4caf50) img = Comun.getColorGoo(getContext(), R.color.verde);
        else if (img == 0xffff9800) img = Comun.getColorGoo(getContext(), R.color.naranja);
        else if (total == -1) img = Comun.getColorGoo(getContext(), R.color.gris);
        else img = Comun.getColorGoo(getContext(), R.color.rojo);

        //Titulo de la Actividad
        String title = getResources().getString(R.string.title_activity_prism);
        //ID del Paciente
        String idpac = (paciente.equals("")) ? getResources().getString(R.string.paciente_id_default) : paciente;

        //Invocando el método de creación de la notificación
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(),
                getClass().getSimpleName(), title, idpac, total, texto, img);

        //Para ocultar el FAB_Menu
        if (fabMenu.isExpanded()) {
            // Collapsing the menu also clears the dimming overlay through the update listener set
            // in initViews.
            fabMenu.collapse();
        }
    }

    /**
     * Shows a 0 to 300 number picker seeded from the age text. On accept the value goes to edad
     * and the text and the result are refreshed; on cancel nothing changes.
     */
    public void dialogoMeses() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View viewInflated = LayoutInflater.from(getActivity()).inflate(R.layout.meses_dialog, null);

        builder.setView(viewInflated);
        builder.setTitle(getResources().getString(R.string.pri_edad_meses2));
        builder.setMessage(getResources().getString(R.string.pri_meses));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        // Recuperar el NumberPicker
        final NumberPicker np = (NumberPicker) viewInflated.findViewById(R.id.nbrMeses);
        np.setMinValue(0);
        // The range caps the age at 300 months, and wrapping lets the wheel move from 300 straight
        // back to 0.
        np.setMaxValue(300);
        np.setWrapSelectorWheel(true);
        // Parsing happens before the dialog is built, so a non-numeric age text ends the call here
        // and the caller logs the exception.
        np.setValue(Integer.parseInt(etxEdadMeses.getText().toString()));
        // On versions above 22, as reported by Comun.getAndroidVersion, the picker is drawn 1.3
        // times larger.
        if (Comun.getAndroidVersion() > 22) {
            np.setScaleX(1.3f);
            np.setScaleY(1.3f);
        }

        //Recuperando y asignando la edad en meses
        builder.setPositiveButton(getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker is read only on accept, so scrolling and then cancelling
                        // keeps the old age and the old result.
                        edad = np.getValue();
                        String edadm = edad + "";
                        etxEdadMeses.setText(edadm);
                        mostrarResultado();
                    }
                });
        //Cancelando la selección de los meses
        builder.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();

    }

    //  Dialogo para insertar un ID
    public void dialogoId(final String opcion) {
        // Prefills the id and observations from the last accepted values, or shows hints when they
        // are empty. On accept, empty entries become default texts, and the option string picks
        // the action.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View viewInflated = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);

        builder.setView(viewInflated);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        // Recuperar el EditText
        final EditText ev = (EditText) viewInflated.findViewById(R.id.edtPacienteId);
        if (idpat.equals("")) ev.setHint(getResources().getString(R.string.paciente_id_default));
        else ev.setText(idpat);
        // Recuperar el EditText
        final EditText evObs = (EditText) viewInflated.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) evObs.setHint(getResources().getString(R.string.paciente_obs));
        else evObs.setText(observ);

        //Recuperado y selecciona el ID
        builder.setPositiveButton(getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Asignado el ID al cuerpo de la app.
                        idpat = ev.getText().toString();
                        // The defaults are stored back into idpat and observ, so the next dialog
                        // shows them as text rather than as hints.
                        if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);

                        observ = evObs.getText().toString();
                        if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);

                        //chequeando los meses
                        if (etxEdadMeses.getText().toString().matches("")) etxEdadMeses.setText("0");

                        // "notify" posts the notification and logs it, "save" builds the report
                        // and stores it, and any other value builds it for email.
                        switch (opcion) {
                            case "notify":
                                notificar2Score(idpat);

                                //Agregar el Log de notificar
                                String msgLogs = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                        getResources().getString(R.string.title_activity_prism), idpat, observ,
                                        getResources().getString(R.string.total_score) + total + "\n" + tasa + "\n" + texto);

                                // The log text joins the total, rate and band with newlines,
                                // whereas the report branches use <br/> because their text goes
                                // into HTML.
                                final Logs logs = new Logs(msgLogs);
                                db.createLogs(logs);
                                break;
                            case "save":
                                String texto1 = getResources().getString(R.string.total_score) + total + "<br/>" + tasa + "<br/>" + texto;
                                crearScoreHTML(getResources().getString(R.string.title_activity_prism), idpat, observ, texto1, "salvar");
                                break;
                            default:
                                String texto2 = getResources().getString(R.string.total_score) + total + "<br/>" + tasa + "<br/>" + texto;
                                crearScoreHTML(getResources().getString(R.string.title_activity_prism), idpat, observ, texto2, "email");
                                break;
                        }
                    }
                });
        //Cancelando la obtención del ID
        builder.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //cancelando la grabación del Score

                        dialog.cancel();
                    }
                });
        // The menu is collapsed as soon as the dialog is shown, not when it closes.
        builder.create().show();

        //Para ocultar el FAB_Menu
        if (fabMenu.isExpanded()) fabMenu.collapse();
    }


    /**
     * Here total is the formatted result text and observ the caller's value, both shadowing the
     * fields; the integer score is read as this.total. With "salvar" it writes a log row and an
     * Assessment row holding the HTML. Any other action writes a log row, caches the HTML as
     * score.html and starts an email intent.
     */
    public void crearScoreHTML(String titulo, String paciente, String observ, String total, String accion) {
        //Creando el archivo html para ser enviado por email o salvar en la bd
        String idpac = (paciente.equals("")) ? getResources().getString(R.string.paciente_id_default) : paciente;

        String htmlRSC = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, idpac, observ, total, color, this.total);

        if (accion.equals("salvar")) {
            // The log copy turns <br/> back into newlines so the stored message reads as plain
            // text.
            String msgLogs = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                    titulo, idpac, observ, total.replace("<br/>", "\n"));
            final Logs logs = new Logs(msgLogs);
            db.createLogs(logs);
            //Salvando el score en la base de datos
            Assessment assessment = new Assessment(idpac, titulo, htmlRSC, this.total, texto, color, observ);
            db.createAssessment(assessment);
            //Enviando un mensaje de guardado ok
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                String msgLogs = Comun.crearMsgLogs(getResources().getString(R.string.email),
                        titulo, idpac, observ, total.replace("<br/>", "\n"));
                final Logs logs = new Logs(msgLogs);
                db.createLogs(logs);

                // The file is written before the intent that attaches it is started; if the write
                // fails, the intent is skipped and the error is shown instead.
                Comun.createCachedFile(getActivity(), "score.html", htmlRSC);
                Intent intent = Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_prism),
                        getResources().getString(R.string.email_adj), "score.html");
                startActivity(intent);
            } catch (IOException e) {
                // A write failure is printed and shown in a toast.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
                // When no activity can handle the email intent, the email_gmail message is shown
                // instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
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
         * Lets the host receive a Uri from onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu; its alarm and info items only show the pplus_funcion message.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            default:
                // Other items fall through to the default handling, so the activity can still
                // process them.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Requests a garbage collection after destruction; the runtime may ignore the request.
        super.onDestroy();
        //Manually call the garbage collector
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        // Restaurar el item del menú de origen, Lista ó Inicio
        super.onDestroyView();
        // Restores the navigation entry the user came from: "lista" selects the list entry, and
        // any other value selects the home entry.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Adds an item's points to a running total that uses -1 for "nothing answered". Example:
     * starting from -1, items 3, -1 and 2 give 3, then 3, then 5; if every item is -1, the total
     * stays -1.
     */
    public int sumarTotales(int i, int total) {
        if (total == -1) {
            if (i != -1) total = i;
        } else {
            if (i != -1) total += i;
        }
        return total;
    }
}

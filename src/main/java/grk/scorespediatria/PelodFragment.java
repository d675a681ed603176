/*
 * Computes a six-domain organ dysfunction score and a mortality estimate from spinner selections,
 * and lets the user notify, save or email the result. initViews wires every spinner so that each
 * selection writes an item score into one of the fields id1 to id12 and then calls
 * mostrarResultado. mostrarResultado combines those fields into domain subtotals, a running total
 * and a probability shown in a snackbar. The total, texto and color set there are later read by
 * notificar2Score and crearScoreHTML, so any report reflects the last recalculation. The patient
 * id and observations entered in the dialog persist in idpat and observ until limpiarScore clears
 * them.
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
import android.support.v4.app.FragmentManager;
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

public class PelodFragment extends Fragment {

    // the fragment initialization parameters.
    private static final String TAG = "PediatricScores";
    /**
     * Bundle keys for the two factory arguments. The first value becomes the action bar title; the
     * second decides which menu onDestroyView restores.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    /**
     * Title passed to newInstance. It is used for the action bar, passed on to InfoFragment by
     * infoScore, and handed back to the activity menu.
     */
    private String mParam1;
    /**
     * Second factory argument. onDestroyView compares it with "lista", so it has to be set through
     * newInstance before the view is destroyed.
     */
    private String mParam2;
    /**
     * Result layout handed to Comun.crearHTMLScore when the HTML report is built.
     */
    private RelativeLayout rlt01;
    private FloatingActionsMenu fabMenu;
    /**
     * One snackbar reused for every result. Its TextView tv is styled once in initViews and
     * refilled by each recalculation.
     */
    private Snackbar snack;
    private TextView tv, txtFC1, txtFC2, txtTension1, txtTension2, txtTension3, txtTension4,
            txtCreatinina1, txtCreatinina2, txtCreatinina3, txtCreatinina4,
            txtNeurologico, txtCardiovascular, txtRenal, txtRespiratorio, txtHematologico, txtHepatico;
    /**
     * Alternative input spinners: the matching age spinner shows one FC, one tension and one
     * creatinina spinner at a time. Each group writes to a single shared score field.
     */
    private Spinner spnFC1, spnFC2, spnTension1, spnTension2, spnTension3, spnTension4,
            spnCreatinina1, spnCreatinina2, spnCreatinina3, spnCreatinina4;
    private Tracker mTracker;
    /**
     * Item scores written by the spinner listeners. A value of -1 means nothing chosen, and
     * sumarTotales skips it. id3, id4 and id5 are shared by the FC, tension and creatinina groups.
     * id7 to id12 start at 0 rather than -1. total holds the summed score, and stays -1 when no
     * domain has a value. color holds the value mostrarResultado sets for tinting and
     * notifications.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, id6 = -1,
                id7 = 0, id8 = 0, id9 = 0, id10 = 0, id11 = 0, id12 = 0,
                total = -1, color = 0;
    /**
     * texto holds the last mortality text. idpat and observ hold the patient id and observations
     * from the dialog; they are pre-filled into the next dialog until limpiarScore empties them.
     */
    private String texto = "", idpat = "", observ = "";
    /**
     * Set together by infoScore. While one is true, the age spinner listener for FC, tension or
     * creatinina skips resetting its dependent spinners. Each flag clears when its age spinner
     * reports position 0.
     */
    private boolean info1 = false, info2 = false, info3 = false;
    /**
     * Created in initViews and used by the dialog and report paths to store log rows and saved
     * assessments.
     */
    private DatabaseHelper db;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PelodFragment.
     */
    public static PelodFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than fields so the framework can restore them when it
        // recreates the fragment with its no-argument constructor.
        PelodFragment fragment = new PelodFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * This constructor sets nothing, so creation with parameters has to go through newInstance;
     * without arguments mParam1 and mParam2 stay null.
     */
    public PelodFragment() {
        // Required empty public constructor.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
        // Without arguments both parameters stay null, which reaches the action bar title and the
        // string comparison in onDestroyView.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards a Uri to the host activity. While detached mListener is null, so the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener. Any other context makes attach
        // fail with a RuntimeException that names the context.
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
        // Dropping the reference stops the fragment from holding the activity after detach and
        // turns onButtonPressed into a no-op.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        View rootView = inflater.inflate(R.layout.fragment_pelod, container, false);
        // All wiring happens in initViews, so every newly inflated view gets fresh listeners, a
        // fresh snackbar and a fresh DatabaseHelper.
        initViews(rootView);
        return rootView;
    }

    /**
     * The host is cast to MainActivity here and in several other methods, so this fragment only
     * works inside that activity. The FC, tension and creatinina spinner fields are looked up
     * before the age spinners get adapters, because the age listeners reset and hide those
     * spinners.
     */
    public void initViews(final View rootView){
        ((MainActivity)getActivity()).setChangeMenu();
        ((MainActivity)getActivity()).setActionBarTitle(mParam1);
        // Init DB.
        db = new DatabaseHelper(getActivity());
        // Overlay behind the floating menu. Alpha 0 keeps its background invisible until the menu
        // expands.
        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        // Expanding dims the overlay to alpha 240 and makes any touch on it collapse the menu.
        // Collapsing restores alpha 0 and removes the touch listener so touches reach the form
        // again.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener(){
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick keeps accessibility click handling in step with the touch.
                        // Returning true consumes the event so it does not fall through to the
                        // views beneath.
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
        FloatingActionButton fabClean = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotify = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        FloatingActionButton fabSave = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEmail = (FloatingActionButton) rootView.findViewById(R.id.fab_email);
        // The four buttons map to clear, notify, save and email. Only notify opens the patient
        // dialog; save and email show a toast in this class.
        fabClean.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                limpiarScore(rootView);
            }
        });
        fabNotify.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                notificarScore();
            }
        });
        fabSave.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                salvarScore();
            }
        });
        fabEmail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                enviarScore();
            }
        });
        // The snackbar is created with empty text and then switched to an indefinite duration, so
        // it stays up until other code replaces or hides it.
        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // Compatibility Jelly Bean.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // The size is applied in pixels because getDimension already converts the dimension
        // resource to pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        // Up to five lines lets the mortality text wrap instead of being cut off.
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);
        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);
        txtFC1 = (TextView) rootView.findViewById(R.id.txtFC1);
        txtFC2 = (TextView) rootView.findViewById(R.id.txtFC2);
        spnFC1 = (Spinner) rootView.findViewById(R.id.spnFC1);
        spnFC2 = (Spinner) rootView.findViewById(R.id.spnFC2);
        txtTension1 = (TextView) rootView.findViewById(R.id.txtTension1);
        txtTension2 = (TextView) rootView.findViewById(R.id.txtTension2);
        txtTension3 = (TextView) rootView.findViewById(R.id.txtTension3);
        txtTension4 = (TextView) rootView.findViewById(R.id.txtTension4);
        spnTension1 = (Spinner) rootView.findViewById(R.id.spnTension1);
        spnTension2 = (Spinner) rootView.findViewById(R.id.spnTension2);
        spnTension3 = (Spinner) rootView.findViewById(R.id.spnTension3);
        spnTension4 = (Spinner) rootView.findViewById(R.id.spnTension4);
        txtCreatinina1 = (TextView) rootView.findViewById(R.id.txtCreatinina1);
        txtCreatinina2 = (TextView) rootView.findViewById(R.id.txtCreatinina2);
        txtCreatinina3 = (TextView) rootView.findViewById(R.id.txtCreatinina3);
        txtCreatinina4 = (TextView) rootView.findViewById(R.id.txtCreatinina4);
        spnCreatinina1 = (Spinner) rootView.findViewById(R.id.spnCreatinina1);
        spnCreatinina2 = (Spinner) rootView.findViewById(R.id.spnCreatinina2);
        spnCreatinina3 = (Spinner) rootView.findViewById(R.id.spnCreatinina3);
        spnCreatinina4 = (Spinner) rootView.findViewById(R.id.spnCreatinina4);
        // These six labels receive the domain subtotals from the mostrarTotales methods.
        txtNeurologico = (TextView) rootView.findViewById(R.id.txtObs1);
        txtCardiovascular = (TextView) rootView.findViewById(R.id.txtObs2);
        txtRenal = (TextView) rootView.findViewById(R.id.txtObs3);
        txtRespiratorio = (TextView) rootView.findViewById(R.id.txtObs4);
        txtHematologico = (TextView) rootView.findViewById(R.id.txtObs5);
        txtHepatico = (TextView) rootView.findViewById(R.id.txtObs6);
        // DATOS R.CARDIOVASCULAR.
        // Edad FC.
        Spinner spnEdadFC = (Spinner) rootView.findViewById(R.id.spnEdadFC);
        // Age spinner that chooses which of the two heart rate spinners is shown.
        ArrayAdapter<CharSequence> adapterEdadFC =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_edadfc_array, R.layout.score_spinner_item);
        adapterEdadFC.setDropDownViewResource(R.layout.score_spinner_item);
        spnEdadFC.setAdapter(adapterEdadFC);
        spnEdadFC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                // While info1 is set, the current FC selection is kept. Otherwise any age change
                // clears id3 and moves both FC spinners back to position 0.
                if(info1){
                    if(pos == 0){
                        info1 = false;
                    }
                }else{ // Reset valores al seleccionar spinner.
                    id3 = -1;
                    // setSelection re-fires the FC listeners when the position changes, and they
                    // then reload id3 from their value arrays.
                    spnFC1.setSelection(0);
                    spnFC2.setSelection(0);
                }
                // Position 0 shows FC1 and any other position shows FC2, so only the visible
                // spinner is meant to feed id3.
                if(pos == 0) {
                    txtFC1.setVisibility(View.VISIBLE);
                    spnFC1.setVisibility(View.VISIBLE);
                    txtFC2.setVisibility(View.GONE);
                    spnFC2.setVisibility(View.GONE);
                }else{
                    txtFC1.setVisibility(View.GONE);
                    spnFC1.setVisibility(View.GONE);
                    txtFC2.setVisibility(View.VISIBLE);
                    spnFC2.setVisibility(View.VISIBLE);
                }
                // Recalculates at once, so the cleared id3 shows in the cardiovascular subtotal
                // and the total without waiting for another selection.
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                return;
            }
        });
        // Edad TA.
        Spinner spnEdadTA = (Spinner) rootView.findViewById(R.id.spnEdadTA);
        // Same pattern for blood pressure with four age ranges. Positions 0, 1 and 2 show tension
        // 1 to 3, and any higher position shows tension 4.
        ArrayAdapter<CharSequence> adapterEdadTA =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_edadta_array, R.layout.score_spinner_item);
        adapterEdadTA.setDropDownViewResource(R.layout.score_spinner_item);
        spnEdadTA.setAdapter(adapterEdadTA);
        spnEdadTA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                if(info2){
                    if(pos == 0){
                        info2 = false;
                    }
                }else{ // Reset valores al seleccionar spinner.
                    // Clearing id4 drops the pressure part of the cardiovascular subtotal until a
                    // tension spinner is chosen again.
                    id4 = -1;
                    spnTension1.setSelection(0);
                    spnTension2.setSelection(0);
                    spnTension3.setSelection(0);
                    spnTension4.setSelection(0);

                }
                if(pos == 0) {
                    txtTension1.setVisibility(View.VISIBLE);
                    spnTension1.setVisibility(View.VISIBLE);
                    txtTension2.setVisibility(View.GONE);
                    spnTension2.setVisibility(View.GONE);
                    txtTension3.setVisibility(View.GONE);
                    spnTension3.setVisibility(View.GONE);
                    txtTension4.setVisibility(View.GONE);
                    spnTension4.setVisibility(View.GONE);
                }else if(pos == 1){
                    txtTension1.setVisibility(View.GONE);
                    spnTension1.setVisibility(View.GONE);
                    txtTension2.setVisibility(View.VISIBLE);
                    spnTension2.setVisibility(View.VISIBLE);
                    txtTension3.setVisibility(View.GONE);
                    spnTension3.setVisibility(View.GONE);
                    txtTension4.setVisibility(View.GONE);
                    spnTension4.setVisibility(View.GONE);
                }else if(pos == 2){
                    txtTension1.setVisibility(View.GONE);
                    spnTension1.setVisibility(View.GONE);
                    txtTension2.setVisibility(View.GONE);
                    spnTension2.setVisibility(View.GONE);
                    txtTension3.setVisibility(View.VISIBLE);
                    spnTension3.setVisibility(View.VISIBLE);
                    txtTension4.setVisibility(View.GONE);
                    spnTension4.setVisibility(View.GONE);
                }else{
                    txtTension1.setVisibility(View.GONE);
                    spnTension1.setVisibility(View.GONE);
                    txtTension2.setVisibility(View.GONE);
                    spnTension2.setVisibility(View.GONE);
                    txtTension3.setVisibility(View.GONE);
                    spnTension3.setVisibility(View.GONE);
                    txtTension4.setVisibility(View.VISIBLE);
                    spnTension4.setVisibility(View.VISIBLE);
                }
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                return;
            }
        });
        // DATOS R.RENAL.
        // Edad CRE.
        Spinner spnEdadCRE = (Spinner) rootView.findViewById(R.id.spnEdadCRE);
        // The creatinina group follows the tension pattern using info3 and id5. Position 3 and
        // above show creatinina 4.
        ArrayAdapter<CharSequence> adapterEdadCRE =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_edadcre_array, R.layout.score_spinner_item);
        adapterEdadCRE.setDropDownViewResource(R.layout.score_spinner_item);
        spnEdadCRE.setAdapter(adapterEdadCRE);
        spnEdadCRE.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                if(info3){
                    if(pos == 0){
                        info3 = false;
                    }
                }else{ // Reset valores al seleccionar spinner.
                    id5 = -1;
                    spnCreatinina1.setSelection(0);
                    spnCreatinina2.setSelection(0);
                    spnCreatinina3.setSelection(0);
                    spnCreatinina4.setSelection(0);
                }
                if(pos == 0) {
                    txtCreatinina1.setVisibility(View.VISIBLE);
                    spnCreatinina1.setVisibility(View.VISIBLE);
                    txtCreatinina2.setVisibility(View.GONE);
                    spnCreatinina2.setVisibility(View.GONE);
                    txtCreatinina3.setVisibility(View.GONE);
                    spnCreatinina3.setVisibility(View.GONE);
                    txtCreatinina4.setVisibility(View.GONE);
                    spnCreatinina4.setVisibility(View.GONE);
                }else if(pos == 1){
                    txtCreatinina1.setVisibility(View.GONE);
                    spnCreatinina1.setVisibility(View.GONE);
                    txtCreatinina2.setVisibility(View.VISIBLE);
                    spnCreatinina2.setVisibility(View.VISIBLE);
                    txtCreatinina3.setVisibility(View.GONE);
                    spnCreatinina3.setVisibility(View.GONE);
                    txtCreatinina4.setVisibility(View.GONE);
                    spnCreatinina4.setVisibility(View.GONE);
                }else if(pos == 2){
                    txtCreatinina1.setVisibility(View.GONE);
                    spnCreatinina1.setVisibility(View.GONE);
                    txtCreatinina2.setVisibility(View.GONE);
                    spnCreatinina2.setVisibility(View.GONE);
                    txtCreatinina3.setVisibility(View.VISIBLE);
                    spnCreatinina3.setVisibility(View.VISIBLE);
                    txtCreatinina4.setVisibility(View.GONE);
                    spnCreatinina4.setVisibility(View.GONE);
                }else{
                    txtCreatinina1.setVisibility(View.GONE);
                    spnCreatinina1.setVisibility(View.GONE);
                    txtCreatinina2.setVisibility(View.GONE);
                    spnCreatinina2.setVisibility(View.GONE);
                    txtCreatinina3.setVisibility(View.GONE);
                    spnCreatinina3.setVisibility(View.GONE);
                    txtCreatinina4.setVisibility(View.VISIBLE);
                    spnCreatinina4.setVisibility(View.VISIBLE);
                }
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                return;
            }
        });
        // DATOS NEUROLOGICOS.
        // Glasgow.
        final int[] array_pel_glasgowV = getResources().getIntArray(R.array.pel_glasgowV_array);
        // Each value array runs parallel to its label array: the entry at the selected position is
        // the item score. For example, if position 2 of the value array holds 10, choosing the
        // third label stores id1 = 10. The value array must be at least as long as the label
        // array, or the lookup throws.
        Spinner spnGlasgow = (Spinner) rootView.findViewById(R.id.spnGlasgow);
        ArrayAdapter<CharSequence> adapterGlasgow =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_glasgow_array, R.layout.score_spinner_item);
        adapterGlasgow.setDropDownViewResource(R.layout.score_spinner_item);
        spnGlasgow.setAdapter(adapterGlasgow);
        spnGlasgow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                // A -1 entry in the value array marks a label without a score. It is stored as -1,
                // so sumarTotales leaves the total unchanged.
                int selected = array_pel_glasgowV[pos];
                if(selected != -1)
                    id1 = selected;
                else
                    id1 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                // Losing the selection also clears the score, so the total does not keep a value
                // for an item that is no longer chosen.
                id1 = -1;
                mostrarResultado();
            }
        });
        // Reaccion.
        final int[] array_pel_reaccionV = getResources().getIntArray(R.array.pel_reaccionV_array);
        Spinner spnReaccion = (Spinner) rootView.findViewById(R.id.spnReaccion);
        ArrayAdapter<CharSequence> adapterReaccion =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_reaccion_array, R.layout.score_spinner_item);
        adapterReaccion.setDropDownViewResource(R.layout.score_spinner_item);
        spnReaccion.setAdapter(adapterReaccion);
        spnReaccion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                // Second neurological item. mostrarResultado picks between id2 and id1 instead of
                // adding them.
                int selected = array_pel_reaccionV[pos];
                if(selected != -1)
                    id2 = selected;
                else
                    id2 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id2 = -1;
                mostrarResultado();
            }
        });
        // DATOS R.CARDIOVASCULAR.
        // FC 1.
        final int[] array_pel_fc1V = getResources().getIntArray(R.array.pel_fc1V_array);
        // FC1 and FC2 both write id3; the age spinner decides which one is visible.
        spnFC1 = (Spinner) rootView.findViewById(R.id.spnFC1);
        ArrayAdapter<CharSequence> adapterFC1 =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_fc1_array, R.layout.score_spinner_item);
        adapterFC1.setDropDownViewResource(R.layout.score_spinner_item);
        spnFC1.setAdapter(adapterFC1);
        spnFC1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_fc1V[pos];
                if(selected != -1)
                    id3 = selected;
                else
                    id3 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id3 = -1;
                mostrarResultado();
            }
        });
        // FC 2.
        final int[] array_pel_fc2V = getResources().getIntArray(R.array.pel_fc2V_array);
        spnFC2 = (Spinner) rootView.findViewById(R.id.spnFC2);
        ArrayAdapter<CharSequence> adapterFC2 =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_fc2_array, R.layout.score_spinner_item);
        adapterFC2.setDropDownViewResource(R.layout.score_spinner_item);
        spnFC2.setAdapter(adapterFC2);
        spnFC2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                // Same mapping as FC1 but with its own value array, so the same position can carry
                // a different score.
                int selected = array_pel_fc2V[pos];
                if(selected != -1)
                    id3 = selected;
                else
                    id3 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id3 = -1;
                mostrarResultado();
            }
        });
        // Tension 1.
        final int[] array_pel_tension1V = getResources().getIntArray(R.array.pel_tension1V_array);
        // All four tension spinners write id4, so the one that fired last sets the value. The age
        // listener returns the others to position 0.
        spnTension1 = (Spinner) rootView.findViewById(R.id.spnTension1);
        ArrayAdapter<CharSequence> adapterTension1 =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_tension1_array, R.layout.score_spinner_item);
        adapterTension1.setDropDownViewResource(R.layout.score_spinner_item);
        spnTension1.setAdapter(adapterTension1);
        spnTension1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_tension1V[pos];
                if(selected != -1)
                    id4 = selected;
                else
                    id4 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id4 = -1;
                mostrarResultado();
            }
        });
        // Tension 2.
        final int[] array_pel_tension2V = getResources().getIntArray(R.array.pel_tension2V_array);
        spnTension2 = (Spinner) rootView.findViewById(R.id.spnTension2);
        ArrayAdapter<CharSequence> adapterTension2 =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_tension2_array, R.layout.score_spinner_item);
        adapterTension2.setDropDownViewResource(R.layout.score_spinner_item);
        spnTension2.setAdapter(adapterTension2);
        spnTension2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_tension2V[pos];
                if(selected != -1)
                    id4 = selected;
                else
                    id4 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id4 = -1;
                mostrarResultado();
            }
        });
        // Tension 3.
        final int[] array_pel_tension3V = getResources().getIntArray(R.array.pel_tension3V_array);
        spnTension3 = (Spinner) rootView.findViewById(R.id.spnTension3);
        ArrayAdapter<CharSequence> adapterTension3 =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_tension3_array, R.layout.score_spinner_item);
        adapterTension3.setDropDownViewResource(R.layout.score_spinner_item);
        spnTension3.setAdapter(adapterTension3);
        spnTension3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_tension3V[pos];
                if(selected != -1)
                    id4 = selected;
                else
                    id4 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id4 = -1;
                mostrarResultado();
            }
        });
        // Tension 4.
        final int[] array_pel_tension4V = getResources().getIntArray(R.array.pel_tension4V_array);
        spnTension4 = (Spinner) rootView.findViewById(R.id.spnTension4);
        ArrayAdapter<CharSequence> adapterTension4 =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_tension4_array, R.layout.score_spinner_item);
        adapterTension4.setDropDownViewResource(R.layout.score_spinner_item);
        spnTension4.setAdapter(adapterTension4);
        spnTension4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_tension4V[pos];
                if(selected != -1)
                    id4 = selected;
                else
                    id4 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id4 = -1;
                mostrarResultado();
            }
        });
        // DATOS R.RENAL.
        // Creatinina 1.
        final int[] array_pel_creatinina1V = getResources().getIntArray(R.array.pel_creatinina1V_array);
        // The creatinina spinners share id5 in the same way. id5 is used directly as the renal
        // subtotal, with no combining step.
        spnCreatinina1 = (Spinner) rootView.findViewById(R.id.spnCreatinina1);
        ArrayAdapter<CharSequence> adapterCreatinina1 =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_creatinina1_array, R.layout.score_spinner_item);
        adapterCreatinina1.setDropDownViewResource(R.layout.score_spinner_item);
        spnCreatinina1.setAdapter(adapterCreatinina1);
        spnCreatinina1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_creatinina1V[pos];
                if(selected != -1)
                    id5 = selected;
                else
                    id5 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id5 = -1;
                mostrarResultado();
            }
        });
        // Creatinina 2.
        final int[] array_pel_creatinina2V = getResources().getIntArray(R.array.pel_creatinina2V_array);
        spnCreatinina2 = (Spinner) rootView.findViewById(R.id.spnCreatinina2);
        ArrayAdapter<CharSequence> adapterCreatinina2 =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_creatinina2_array, R.layout.score_spinner_item);
        adapterCreatinina2.setDropDownViewResource(R.layout.score_spinner_item);
        spnCreatinina2.setAdapter(adapterCreatinina2);
        spnCreatinina2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_creatinina2V[pos];
                if(selected != -1)
                    id5 = selected;
                else
                    id5 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id5 = -1;
                mostrarResultado();
            }
        });
        // Creatinina 3.
        final int[] array_pel_creatinina3V = getResources().getIntArray(R.array.pel_creatinina3V_array);
        spnCreatinina3 = (Spinner) rootView.findViewById(R.id.spnCreatinina3);
        ArrayAdapter<CharSequence> adapterCreatinina3 =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_creatinina3_array, R.layout.score_spinner_item);
        adapterCreatinina3.setDropDownViewResource(R.layout.score_spinner_item);
        spnCreatinina3.setAdapter(adapterCreatinina3);
        spnCreatinina3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_creatinina3V[pos];
                if(selected != -1)
                    id5 = selected;
                else
                    id5 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id5 = -1;
                mostrarResultado();
            }
        });
        // Creatinina 4.
        final int[] array_pel_creatinina4V = getResources().getIntArray(R.array.pel_creatinina4V_array);
        spnCreatinina4 = (Spinner) rootView.findViewById(R.id.spnCreatinina4);
        ArrayAdapter<CharSequence> adapterCreatinina4 =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_creatinina4_array, R.layout.score_spinner_item);
        adapterCreatinina4.setDropDownViewResource(R.layout.score_spinner_item);
        spnCreatinina4.setAdapter(adapterCreatinina4);
        spnCreatinina4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_creatinina4V[pos];
                if(selected != -1)
                    id5 = selected;
                else
                    id5 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id5 = -1;
                mostrarResultado();
            }
        });
        // DATOS R.RESPIRATORIO.
        // Pao2.
        final int[] array_pel_pao2V = getResources().getIntArray(R.array.pel_pao2V_array);
        // PaO2, PaCO2 and ventilation feed id6, id7 and id8, which mostrarResultado reduces to one
        // respiratory subtotal.
        Spinner spnPao2 = (Spinner) rootView.findViewById(R.id.spnPao2);
        ArrayAdapter<CharSequence> adapterPao2 =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_pao2_array, R.layout.score_spinner_item);
        adapterPao2.setDropDownViewResource(R.layout.score_spinner_item);
        spnPao2.setAdapter(adapterPao2);
        spnPao2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_pao2V[pos];
                if(selected != -1)
                    id6 = selected;
                else
                    id6 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id6 = -1;
                mostrarResultado();
            }
        });
        // Paco2.
        final int[] array_pel_paco2V = getResources().getIntArray(R.array.pel_paco2V_array);
        Spinner spnPaco2 = (Spinner) rootView.findViewById(R.id.spnPaco2);
        ArrayAdapter<CharSequence> adapterPaco2 =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_paco2_array, R.layout.score_spinner_item);
        adapterPaco2.setDropDownViewResource(R.layout.score_spinner_item);
        spnPaco2.setAdapter(adapterPaco2);
        spnPaco2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_paco2V[pos];
                if(selected != -1)
                    id7 = selected;
                else
                    id7 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id7 = -1;
                mostrarResultado();
            }
        });
        // Ventilacion.
        final int[] array_pel_ventilacionV = getResources().getIntArray(R.array.pel_ventilacionV_array);
        Spinner spnVentilacion = (Spinner) rootView.findViewById(R.id.spnVentilacion);
        ArrayAdapter<CharSequence> adapterVentilacion =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_ventilacion_array, R.layout.score_spinner_item);
        adapterVentilacion.setDropDownViewResource(R.layout.score_spinner_item);
        spnVentilacion.setAdapter(adapterVentilacion);
        spnVentilacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_ventilacionV[pos];
                if(selected != -1)
                    id8 = selected;
                else
                    id8 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id8 = -1;
                mostrarResultado();
            }
        });
        // DATOS R.HEMATOLOGICO.
        // Leucocitos.
        final int[] array_pel_leucocitosV = getResources().getIntArray(R.array.pel_leucocitosV_array);
        // Leukocyte and platelet scores go into id9 and id10, which are reduced to one
        // hematological subtotal.
        Spinner spnLeucocitos = (Spinner) rootView.findViewById(R.id.spnLeucocitos);
        ArrayAdapter<CharSequence> adapterLeucocitos =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_leucocitos_array, R.layout.score_spinner_item);
        adapterLeucocitos.setDropDownViewResource(R.layout.score_spinner_item);
        spnLeucocitos.setAdapter(adapterLeucocitos);
        spnLeucocitos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_leucocitosV[pos];
                if(selected != -1)
                    id9 = selected;
                else
                    id9 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id9 = -1;
                mostrarResultado();
            }
        });
        // Plaquetas.
        final int[] array_pel_plaquetasV = getResources().getIntArray(R.array.pel_plaquetasV_array);
        Spinner spnPlaquetas = (Spinner) rootView.findViewById(R.id.spnPlaquetas);
        ArrayAdapter<CharSequence> adapterPlaquetas =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_plaquetas_array, R.layout.score_spinner_item);
        adapterPlaquetas.setDropDownViewResource(R.layout.score_spinner_item);
        spnPlaquetas.setAdapter(adapterPlaquetas);
        spnPlaquetas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_plaquetasV[pos];
                if(selected != -1)
                    id10 = selected;
                else
                    id10 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id10 = -1;
                mostrarResultado();
            }
        });
        // DATOS R.HEPATICO.
        // AST
        final int[] array_pel_astV = getResources().getIntArray(R.array.pel_astV_array);
        // The AST score and the activity score go into id11 and id12, which become the hepatic
        // subtotal.
        Spinner spnAst = (Spinner) rootView.findViewById(R.id.spnAst);
        ArrayAdapter<CharSequence> adapterAst =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_ast_array, R.layout.score_spinner_item);
        adapterAst.setDropDownViewResource(R.layout.score_spinner_item);
        spnAst.setAdapter(adapterAst);
        spnAst.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_astV[pos];
                if(selected != -1)
                    id11 = selected;
                else
                    id11 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id11 = -1;
                mostrarResultado();
            }
        });
        // Actividad.
        final int[] array_pel_actividadV = getResources().getIntArray(R.array.pel_actividadV_array);
        Spinner spnActividad = (Spinner) rootView.findViewById(R.id.spnActividad);
        ArrayAdapter<CharSequence> adapterActividad =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.pel_actividad_array, R.layout.score_spinner_item);
        adapterActividad.setDropDownViewResource(R.layout.score_spinner_item);
        spnActividad.setAdapter(adapterActividad);
        spnActividad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                int selected = array_pel_actividadV[pos];
                if(selected != -1)
                    id12 = selected;
                else
                    id12 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(AdapterView<?> adapterView){
                id12 = -1;
                mostrarResultado();
            }
        });
    }
    
    // Redondea a un decimal.
    private double fmt(double d){
        // Adds or subtracts 0.05, then cuts the decimal string one digit after the point, which
        // rounds half away from zero. Example: 12.34 becomes about 12.39 and is cut to "12.3";
        // 12.36 becomes about 12.41 and is cut to "12.4"; -1.26 becomes about -1.31 and is cut to
        // "-1.3". This relies on the string containing a '.', which holds for the plain decimal
        // form Double prints for percentages between 0 and 100.
        String s = (d >= 0) ? (d+0.05)+"" : (d-0.05)+"";
        return Double.parseDouble(s.substring(0, s.indexOf('.') + 2));
    }
    
    /**
     * Rebuilds the whole result from id1 to id12 on every call, so each listener only has to
     * update its own field. Each domain reduces its items to one subtotal, sumarTotales folds that
     * into total, and the matching label is updated before the next domain is processed.
     */
    private void mostrarResultado(){
        // Starting at -1 lets total stay -1 when no domain has a value, which leaves the mortality
        // text empty below.
        total = -1;
        // scoreCompleto, notificar2Score and the saved report all read the color value set here.
        color = -11751600; // Verde.
        texto = "";
        // Resultados glasgow, reaccion.
        int isel = -1;
        // Neurological subtotal. With id1 unset the result follows id2: id2 = 1 gives 1, and id2 =
        // -1 leaves -1. With id1 of 0 or 1, any positive id2 gives 0, except id2 = 10, which wins;
        // id2 of 0 or -1 keeps id1. An id1 of 10 or 20 is taken as is, and any other id1 gives 0.
        if(id1 == -1){
            if(id2 != -1)
                isel = 0;
            if(id2 >= 0)
                isel = id2;
        }else if(id1 == 0 || id1 == 1){
            if(id2 > 0)
                isel = 0;
            else
                isel = id1;
            if(id2 == 10)
                isel = id2;
        }else if(id1 == 10 || id1 == 20){
            isel = id1;
        }else{
            isel = 0;
        }
        total = sumarTotales(isel, total);
        // Mostrar totales.
        mostrarTotalesNeurologico(isel);
        // Fin cálculo parcial.
        // Resultados fc, tension.
        int isel2 = -1;
        // Cardiovascular subtotal from heart rate id3 and pressure id4. With id3 unset or 0, a
        // chosen id4 is used; otherwise id3 is kept. For example, id3 = 0 with id4 = 10 gives 10,
        // and with id4 = -1 gives 0. With id3 = 10, an id4 of 20 or more wins, while an id4 up to
        // 10 keeps 10. Any other id3 gives 0.
        if(id3 == -1 || id3 == 0){
            if(id4 == -1)
                isel2 = id3;
            else
                isel2 = 0;
            if(id4 >= 0)
                isel2 = id4;
        }else if(id3 == 10){
            if(id4 > 10)
                isel2 = 0;
            else
                isel2 = id3;
            if(id4 >= 20)
                isel2 = id4;
        }else{
            isel2 = 0;
        }
        // Each subtotal is folded in with sumarTotales right after it is derived. The renal item
        // id5 needs no combining and is added as is next.
        total = sumarTotales(isel2, total);
        // Mostrar totales.
        mostrarTotalesCardiovascular(isel2);
        // Fin cálculo parcial.
        // Resultados cre.
        total = sumarTotales(id5, total);
        // Mostrar totales.
        mostrarTotalesRenal(id5);
        // Fin cálculo parcial. 
        // Resultados pao2, paco2, ventilación.
        int isel3 = 0;
        // The respiratory subtotal starts at 0, not -1. With id6 unset and id7 of 0 or less, a
        // chosen ventilation id8 is used, and otherwise id7 is kept, so all three unset gives -1.
        // id7 = 10 gives 10. With id6 = 0 the same holds, except that an unset id8 gives 0. With
        // id6 = 10 the result is 10 when id7 is -1, 0 or 10.
        if(id6 == -1){
            if(id7 <= 0){
                if(id8 == -1)
                    isel3 = id7;
                if(id8 >= 0)
                    isel3 = id8;
            }
            if(id7 == 10)
                isel3 = id7;
        }else if(id6 == 0){
            if(id7 <= 0){
                if(id8 != -1)
                    isel3 = 0;
                if(id8 >= 0)
                    isel3 = id8;
            }
            if(id7 == 10)
                isel3 = id7;
        }else if(id6 == 10){
            if(id7 > 0)
                isel3 = 0;
            else
                isel3 = id6;
            if(id7 == 10)
                isel3 = id7;
        }
        total = sumarTotales(isel3, total);
        // Mostrar totales.
        mostrarTotalesRespiratorio(isel3);
        // Fin cálculo parcial.
        // Resultados leucocitos, plaquetas (por defecto se mantiene el valor respiratorio).
        isel = isel3;
        // Hematological subtotal. An unset id9 takes id10 as it is. id9 = 0 gives 0 when id10 is 0
        // or -1, and 1 when id10 = 1. An id9 of 1 or more is used directly, so id9 = 1 gives 1
        // whatever id10 holds.
        if(id9 == -1){
            isel = id10;
        }else if(id9 == 0){
            if(id10 <= 0)
                isel = id9;
            if(id10 == 1)
                isel = id10;
        }else if(id9 >= 1){
            isel = id9;
        }
        total = sumarTotales(isel, total);
        // Mostrar totales.
        mostrarTotalesHematologico(isel);
        // Fin cálculo parcial.
        // Resultados ast, actividad.
        if(id11 == -1){
            isel = id12;
        }else if(id11 == 0){
            if(id12 == -1)
                isel = id11;
            if(id12 >= 0)
                isel = id12;
        }else if(id11 == 1){
            isel = id11;
        }
        // Hepatic subtotal reuses isel. An unset id11 takes id12. id11 = 0 takes id12 when it is
        // chosen and 0 otherwise, and id11 = 1 gives 1. When id12 is also unset the subtotal is -1
        // and the total is left as it was.
        total = sumarTotales(isel, total);
        // Mostrar totales.
        mostrarTotalesHepatico(isel);
        // Fin cálculo parcial.
        // Fórmula predicción mortalidad PELOD.
        // Probabilidad = 1/ (1 + e<sup>-(-7,64 + 0,3 * PELOD-score)</sup>
        double probabilidad = (1 / (1 + (Math.exp(-(-7.64 + 0.3*total)))));
        // Only a non-negative total produces mortality text. With no domain set, the snackbar is
        // shown with blank text instead.
        if(total >= 0){
            texto = getResources().getString(R.string.pel_mortalidad)+" "+fmt(probabilidad*100)+" %";
            // Comun.snackbarBottom receives the total along with the text. texto stays in the
            // field for later notifications and reports.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        }else{
            // Showing the snackbar with empty text keeps it on screen, but blank, after every item
            // has been cleared.
            tv.setText("");
            snack.show();
        }
        // Detectar cambios para imagen.
        scoreCompleto(getView());
    }
    
    // Totales parciales.
    public void mostrarTotalesNeurologico(int id){
        // Labels show 0 for an unset subtotal of -1, while total still treats it as missing. The
        // other five mostrarTotales methods follow the same pattern with their own label.
        String texto;
        if(id == -1)
            id = 0;
        texto = getResources().getString(R.string.pel_neurologico)+": "+id;
        txtNeurologico.setText(texto);
    }

    public void mostrarTotalesCardiovascular(int id){
        String texto;
        if(id == -1)
            id = 0;
        texto = getResources().getString(R.string.pel_cardiovascular)+": "+id;
        txtCardiovascular.setText(texto);
    }

    public void mostrarTotalesRenal(int id){
        String texto;
        if(id == -1)
            id = 0;
        texto = getResources().getString(R.string.pel_renal)+": "+id;
        txtRenal.setText(texto);
    }

    public void mostrarTotalesRespiratorio(int id){
        String texto;
        if(id == -1)
            id = 0;
        texto = getResources().getString(R.string.pel_respiratorio)+": "+id;
        txtRespiratorio.setText(texto);
    }

    public void mostrarTotalesHematologico(int id){
        String texto;
        if(id == -1)
            id = 0;
        texto = getResources().getString(R.string.pel_hematologico)+": "+id;
        txtHematologico.setText(texto);
    }

    public void mostrarTotalesHepatico(int id){
        String texto;
        if(id == -1)
            id = 0;
        texto = getResources().getString(R.string.pel_hepatico)+": "+id;
        txtHepatico.setText(texto);
    }
    
    /**
     * Shows a grey warning icon while any of id1 to id12 is -1, and a done icon tinted from color
     * once every item is set. Single items are checked, not subtotals, so one missing item keeps
     * the warning even when its domain subtotal is defined. rtn is never reassigned, so the method
     * returns true.
     */
    public boolean scoreCompleto(View v){
        boolean rtn = true;
        ImageView img = (ImageView)v.findViewById(R.id.txtImg);
        // Comprobar si todas las variables del score están seleccionadas.
        if(id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1 || id6 == -1 ||
                id7 == -1 || id8 == -1 || id9 == -1 || id10 == -1 || id11 == -1 || id12 == -1){
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        }else{
            // The value from Comun.recuperarColor goes to ContextCompat.getColor, so it has to be
            // a color resource id.
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        }
        return rtn;
    }
    
    public void limpiarScore(View view){
        // Comun.limpiarScores is given the root view, tv and the snackbar. The patient fields are
        // emptied here, so the next dialog shows hints again.
        Comun.limpiarScores(view, tv, snack);
        idpat = ""; observ = "";
    }
    
    public void notificarScore(){
        // Notifying goes through the patient dialog first. The "notify" option makes its OK button
        // call notificar2Score and write a log row.
        dialogoId("notify");
    }
    
    public void salvarScore(){
        // Shows the pplus_funcion toast and does nothing else. enviarScore below behaves the same
        // way.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }
    
    public void enviarScore(){
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Opens InfoFragment in main_content on the back stack and switches the activity menu. It then
     * sets all three info flags, so the age spinner listeners skip their resets until each one
     * reports position 0. The bundle set afterwards replaces any arguments that
     * InfoFragment.newInstance stored.
     */
    public void infoScore() {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_TITLE, mParam1);
        bundle.putString("info", getResources().getString(R.string.info_pel));
        bundle.putString("link", getResources().getString(R.string.pel_link));
        bundle.putString("opc", ARG_SECTION_OPC);
        Fragment fragment = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_pel),
                getResources().getString(R.string.pel_link), ARG_SECTION_OPC);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Adding to the back stack under this class name lets back navigation return to this
        // fragment.
        fragmentManager.beginTransaction().replace(R.id.main_content, fragment)
                .addToBackStack(this.getClass().getName()).commit();
        // Cargar menú de info.
        ((MainActivity)getActivity()).setOriginalMenu(mParam1);
        info1 = true; info2 = true; info3 = true;
    }

    public void notificar2Score(String idp){
        // Picks the notification background from color. The green and orange values map to their
        // resources, and any other value, including the initial 0, maps to red.
        int color_fondo;
        if(color == -11751600) // Verde.
            color_fondo = Comun.getColorGoo(getContext(), R.color.verde);
        else if(color == -26624) // Naranja.
            color_fondo = Comun.getColorGoo(getContext(), R.color.naranja);
        else
            color_fondo =  Comun.getColorGoo(getContext(), R.color.rojo);
        String cabecera = getResources().getString(R.string.title_activity_pelod);
        if(idp.equals(""))
            idp = getResources().getString(R.string.paciente_id_default);
        // The notification carries the class simple name, the header, the patient id, and the
        // total and mortality text from the last recalculation. An empty id has already been
        // replaced by the default id.
        Comun.createNotification(getActivity(),
                getActivity().getApplicationContext(), this.getClass().getSimpleName(), cabecera,
                idp, total, texto, color_fondo);
        if(fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * Builds the patient dialog; opcion selects what the OK button does. "save" builds and stores
     * the HTML report, "notify" posts a notification and logs it, and any other value builds the
     * report for email.
     */
    public void dialogoId(final String opcion){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);
        final EditText ev = (EditText) view.findViewById(R.id.edtPacienteId);
        // Earlier values are filled in as text; otherwise the default id and the observation
        // prompt appear only as hints, so an untouched field returns empty text.
        if(idpat.equals("")){
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        }else{
            ev.setText(idpat);
        }
        final EditText evObs = (EditText) view.findViewById(R.id.edtObservaciones);
        if(observ.equals("")){
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        }else{
            evObs.setText(observ);
        }
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                // Empty input falls back to the default patient id and the no-observation text.
                // Both values are kept in the fields for the next dialog.
                idpat = ev.getText().toString();
                if(idpat.equals(""))
                    idpat = getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                if(observ.equals("")){
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }
                switch(opcion){
                    case "save":
                        // Se genera el HTML.
                        crearScoreHTML(getResources().getString(R.string.title_activity_pelod),
                                idpat, observ, getResources().getString(R.string.total_score)+total+"<br/>"+
                                        texto, "salvar");
                        break;
                    case "notify":
                        notificar2Score(idpat);
                        // The log message repeats the total and texto with a newline, where the
                        // HTML report uses <br/>.
                        String texto_logs = Comun.crearMsgLogs(
                                getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_pelod), idpat, observ,
                                getResources().getString(R.string.total_score)+total+"\n"+texto);
                        // Guardar en la tabla logs.
                        Logs l = new Logs(texto_logs);
                        // Each notification is recorded as a Logs row through the DatabaseHelper
                        // created in initViews.
                        db.createLogs(l);
                        break;
                    default: // email
                        // Se genera el HTML.
                        crearScoreHTML(getResources().getString(R.string.title_activity_pelod),
                                idpat, observ, getResources().getString(R.string.total_score)+total+"<br/>"+
                                        texto, "email");
                        break;
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                dialog.cancel();
            }
        });
        // Create the AlertDialog object and show it.
        AlertDialog dialog = builder.create();
        dialog.show();
        // The floating menu is collapsed once the dialog is showing, so it does not stay open
        // behind it.
        if(fabMenu.isExpanded())
            fabMenu.collapse();
    }
    
    /**
     * Builds the HTML report once. opc "salvar" stores it; any other opc writes it to a cached
     * file and starts an email intent. Both paths write a log message in which <br/> is turned
     * back into newlines.
     */
    public void crearScoreHTML(String titulo, String paciente, String observaciones, String resultado, String opc){
        String texto_html, texto_logs;
        // Se genera el HTML.
        if(paciente.equals(""))
            paciente = getResources().getString(R.string.paciente_id_default);
        texto_html = Comun.crearHTMLScore(getActivity().getApplicationContext(),
                rlt01, titulo, paciente, observaciones, resultado, color, total);
        // Saving writes a log row and an Assessment holding the HTML, total, texto, color and
        // observations, then confirms with a toast.
        if(opc.equals("salvar")) {
            // Crear msg store in db.
            texto_logs = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                    titulo, paciente, observaciones, resultado.replace("<br/>", "\n"));
            // Guardar en la tabla logs.
            Logs l = new Logs(texto_logs);
            db.createLogs(l);
            Assessment a = new Assessment(paciente, titulo, texto_html, total, texto, color, observaciones);
            db.createAssessment(a);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score),
                    Toast.LENGTH_SHORT).show();
        }else{  // Enviar email.
            // The log row is written before the file, so a failed write or a missing mail app
            // still leaves the log entry.
            try {
                // Crear msg store in db.
                texto_logs = Comun.crearMsgLogs(getResources().getString(R.string.email),
                        titulo, paciente, observaciones, resultado.replace("<br/>", "\n"));
                // Guardar en la tabla logs.
                Logs l = new Logs(texto_logs);
                db.createLogs(l);
                // The file name "score.html" has to match the attachment name passed to
                // getSendEmailIntent.
                Comun.createCachedFile(getActivity(), "score.html", texto_html);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_pelod),
                        getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                // A failed file write prints the stack trace and shows it in a toast.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException anf) {
                // ActivityNotFoundException means no app handled the email intent, so the user
                // gets the email_gmail message instead of a crash.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu items that onOptionsItemSelected handles.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection.
        switch (item.getItemId()) {
            // The alarm and info items both only show the pplus_funcion toast. Returning true
            // marks the item as handled, so it is not passed on.
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
                return true;
            default:
                // Unknown items go to the default handling, so the activity or other fragments can
                // process them.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Requests a garbage collection; the runtime is free to ignore the hint.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        // Restores the activity menu title according to how the fragment was opened: "lista"
        // selects the list entry and any other value the home entry. mParam2 is read directly
        // here, so the fragment needs its factory arguments.
        super.onDestroyView();
        // Cargar menú original.
        if(mParam2.equals("lista")){
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        }else{ // Inicio.
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }
    
    /**
     * Adds a subtotal to the running total and treats -1 as missing on either side: (5, -1) gives
     * 5, (-1, -1) gives -1, (10, 20) gives 30, and (-1, 20) gives 20. The total is therefore -1
     * only while every subtotal so far was -1.
     */
    public int sumarTotales(int nuevo, int acum){
        int rtn = -1;
        if(acum == -1){
            if(nuevo != -1)
                rtn = nuevo;
        }else{
            if(nuevo != -1)
                rtn = acum+nuevo;
            else
                rtn = acum;
        }
        return rtn;
    }

    /**
     * Host callback set in onAttach and cleared in onDetach, so it is null whenever the fragment
     * is detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}

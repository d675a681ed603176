/*
 * Computes a staged organ score from six spinner selections (respiratory, coagulation, hepatic,
 * cardiovascular, neurological and renal) and keeps the running result on screen. An age spinner
 * decides which one of seven cardiovascular and seven renal spinners is visible, and each
 * spinner's listener maps its position through a parallel integer resource array into one of the
 * fields id1 to id6. Every change calls mostrarResultado, which folds those fields through
 * sumarTotales, picks a band text and colour, updates the snackbar and tints the completeness
 * icon. The floating buttons clear the form or open dialogoId, which asks for a patient id and
 * notes and then notifies, saves to DatabaseHelper or emails an HTML report built by Comun; total,
 * color and texto carry the last result between these steps.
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

/**
 * Activities that contain this fragment must implement the
 * {@link pSOFAFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class pSOFAFragment extends Fragment {

    /**
     * Bundle key for the first factory argument, the title that onCreate stores in mParam1 and
     * initViews shows in the action bar; infoScore reuses the same key when it passes the title on
     * to InfoFragment.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Bundle key for the second factory argument (mParam2), which onDestroyView compares with
     * "lista" to choose which navigation menu to restore; infoScore passes this constant itself as
     * the "opc" value.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    private static final String TAG = "PediatricScores";

    // Instancia Google Analytics
    private Tracker mTracker;

    /**
     * Expandable floating menu that holds the four action buttons; initViews ties its expand and
     * collapse events to the scrim, and notificar2Score and dialogoId collapse it once an action
     * has started.
     */
    private FloatingActionsMenu fabMenu;
    /**
     * One snackbar reused for every result update, so the score stays on screen while the user
     * changes selections instead of stacking new bars.
     */
    private Snackbar snack;
    /**
     * Text view inside the snackbar, restyled once in initViews; mostrarResultado empties it when
     * no component has been answered yet.
     */
    private TextView tv;
    /**
     * Database helper created in initViews; dialogoId and crearScoreHTML write log entries and
     * saved assessments through it.
     */
    private DatabaseHelper db;

    /**
     * Layout holding the score form, passed to Comun.crearHTMLScore as the source for the HTML
     * report.
     */
    private RelativeLayout rlt01;
    /**
     * One label and spinner per age group for the cardiovascular component; the age listener keeps
     * exactly one pair visible, and all seven spinners write into the same field, id4.
     */
    private TextView txtCardiovascular1, txtCardiovascular2, txtCardiovascular3, txtCardiovascular4, txtCardiovascular5, txtCardiovascular6, txtCardiovascular7;
    private Spinner spnCardiovascular1, spnCardiovascular2, spnCardiovascular3, spnCardiovascular4, spnCardiovascular5, spnCardiovascular6, spnCardiovascular7;
    /**
     * The renal counterpart of the cardiovascular views, one pair per age group, all writing into
     * id6.
     */
    private TextView txtRenal1, txtRenal2, txtRenal3, txtRenal4, txtRenal5, txtRenal6, txtRenal7;
    private Spinner spnRenal1, spnRenal2, spnRenal3, spnRenal4, spnRenal5, spnRenal6, spnRenal7;

    /**
     * id1 to id6 hold the points for respiratory, coagulation, hepatic, cardiovascular,
     * neurological and renal, with -1 meaning not answered; total stays -1 until at least one is
     * answered, and color holds one of the int values that notificar2Score maps to a colour
     * resource.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, id6= -1, total = -1, color = 0;
    /**
     * texto is the band description of the current total; idpat and observ keep the patient id and
     * notes from the last accepted dialog so the next one opens prefilled, and limpiarScore
     * empties both.
     */
    private String texto = "", idpat = "", observ = "";

    /**
     * Set only by infoScore and cleared by the age listener, so a rebuilt view keeps the
     * cardiovascular and renal choices on its first age callback.
     */
    private boolean info = false;


    /**
     * Title taken from the arguments; used for the action bar and passed on to InfoFragment.
     */
    private String mParam1;
    /**
     * Origin marker from the arguments; only onDestroyView reads it.
     */
    private String mParam2;

    /**
     * Host activity as a listener, held between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this constructor, so any input must travel in the
     * arguments bundle set by newInstance.
     */
    public pSOFAFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment pSOFAFragment.
     */
    public static pSOFAFragment newInstance(String param1, String param2) {
        pSOFAFragment fragment = new pSOFAFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        // Arguments placed in a bundle survive the fragment being recreated, unlike constructor
        // fields; onCreate reads them back.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the framework would never invoke onCreateOptionsMenu or
        // onOptionsItemSelected, and the alarm and info items would not appear.
        setHasOptionsMenu(true);
        // With no arguments bundle, mParam1 and mParam2 both stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Passes the uri to the host activity, and does nothing once the fragment has been detached
     * and mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface; any other context stops the attach with a
        // RuntimeException rather than failing later on a null listener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from holding on to its former activity.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_psofa, container, false);
        // All views, adapters and listeners are wired before the view is returned, so the
        // spinners' first selection callbacks after layout find every field already set.
        initViews(view);

        return view;
    }

    /**
     * Casts the host to MainActivity, so this fragment works only inside that activity. The label
     * and spinner fields are looked up before any adapter is set, because the age listener touches
     * all fourteen cardiovascular and renal pairs on its first callback.
     */
    public void initViews(View view) {
        // Mostrar menú y título
        ((MainActivity)getActivity()).setChangeMenu();
        ((MainActivity)getActivity()).setActionBarTitle(mParam1);

        // One helper per created view; every later log and assessment write goes through it.
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The frame's background acts as a scrim: fully transparent while the menu is closed, so
        // the form shows through unchanged.
        frameLayout.getBackground().setAlpha(0);

        // Inicializar Floating Buttons
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        // Expanding the menu darkens the scrim to 240 of 255 and makes a tap anywhere on it close
        // the menu; collapsing undoes both steps.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick keeps accessibility services informed, and returning true
                        // consumes the touch so it does not reach the form underneath.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the touch listener lets taps reach the form again once the menu is
                // closed.
                frameLayout.setOnTouchListener(null);
            }
        });

        // Each of the four buttons maps one-to-one to an action below: clear, notify, save and
        // email.
        FloatingActionButton fabLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fabSalvar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the form inside the view passed to initViews, the root inflated in
                // onCreateView.
                limpiarScore(view);
            }
        });
        fabNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        fabSalvar.setOnClickListener(new View.OnClickListener() {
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

        //Snackbar
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // The support library's snackbar_text id exposes the bar's message view so its alignment,
        // size and line count can be changed.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the horizontal
        // gravity set on the next line.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // getDimension already returns pixels, so the unit is COMPLEX_UNIT_PX; using sp here would
        // scale the size a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        // Five lines leave room for the total plus a longer band description without the bar
        // cutting it off.
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Replaces the LENGTH_LONG given to make, so the bar stays until it is replaced or
        // cleared.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // Cardiovascular and renal views are looked up here because the age listener below shows
        // and hides them by field; their adapters are attached further down.
        txtCardiovascular1 = (TextView) view.findViewById(R.id.txtCardiovascular1);
        txtCardiovascular2 = (TextView) view.findViewById(R.id.txtCardiovascular2);
        txtCardiovascular3 = (TextView) view.findViewById(R.id.txtCardiovascular3);
        txtCardiovascular4 = (TextView) view.findViewById(R.id.txtCardiovascular4);
        txtCardiovascular5 = (TextView) view.findViewById(R.id.txtCardiovascular5);
        txtCardiovascular6 = (TextView) view.findViewById(R.id.txtCardiovascular6);
        txtCardiovascular7 = (TextView) view.findViewById(R.id.txtCardiovascular7);
        spnCardiovascular1 = (Spinner) view.findViewById(R.id.spnCardiovascular1);
        spnCardiovascular2 = (Spinner) view.findViewById(R.id.spnCardiovascular2);
        spnCardiovascular3 = (Spinner) view.findViewById(R.id.spnCardiovascular3);
        spnCardiovascular4 = (Spinner) view.findViewById(R.id.spnCardiovascular4);
        spnCardiovascular5 = (Spinner) view.findViewById(R.id.spnCardiovascular5);
        spnCardiovascular6 = (Spinner) view.findViewById(R.id.spnCardiovascular6);
        spnCardiovascular7 = (Spinner) view.findViewById(R.id.spnCardiovascular7);
        txtRenal1 = (TextView) view.findViewById(R.id.txtRenal1);
        txtRenal2 = (TextView) view.findViewById(R.id.txtRenal2);
        txtRenal3 = (TextView) view.findViewById(R.id.txtRenal3);
        txtRenal4 = (TextView) view.findViewById(R.id.txtRenal4);
        txtRenal5 = (TextView) view.findViewById(R.id.txtRenal5);
        txtRenal6 = (TextView) view.findViewById(R.id.txtRenal6);
        txtRenal7 = (TextView) view.findViewById(R.id.txtRenal7);
        spnRenal1 = (Spinner) view.findViewById(R.id.spnRenal1);
        spnRenal2 = (Spinner) view.findViewById(R.id.spnRenal2);
        spnRenal3 = (Spinner) view.findViewById(R.id.spnRenal3);
        spnRenal4 = (Spinner) view.findViewById(R.id.spnRenal4);
        spnRenal5 = (Spinner) view.findViewById(R.id.spnRenal5);
        spnRenal6 = (Spinner) view.findViewById(R.id.spnRenal6);
        spnRenal7 = (Spinner) view.findViewById(R.id.spnRenal7);

        // Spinner de Edad: muestra los spinners cardiovascular y renal del grupo de edad elegido
        Spinner spn01 = (Spinner) view.findViewById(R.id.spnEdad);
        // Age groups come from a string array; positions 0 to 5 select groups 1 to 6, and any
        // higher position selects group 7.
        ArrayAdapter<CharSequence> adapter01 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_edad_array, R.layout.score_spinner_item);
        adapter01.setDropDownViewResource(R.layout.score_spinner_item);
        spn01.setAdapter(adapter01);
        spn01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // info is set by infoScore just before this fragment is replaced by InfoFragment.
                // While it is true the cardiovascular and renal selections are not reset here; it
                // goes back to false once the rebuilt age spinner reports its restored position.
                if (info) {
                    info = false;
                }
                else {
                    // Points from one age group's table do not carry over to another, so a real
                    // change of group sets id4 and id6 back to -1 and moves every cardiovascular
                    // and renal spinner to position 0; the spinners' own listeners may then report
                    // that position and store its table entry.
                    id4 = -1; spnCardiovascular1.setSelection(0); spnCardiovascular2.setSelection(0); spnCardiovascular3.setSelection(0); spnCardiovascular4.setSelection(0); spnCardiovascular5.setSelection(0); spnCardiovascular6.setSelection(0); spnCardiovascular7.setSelection(0);
                    id6 = -1; spnRenal1.setSelection(0); spnRenal2.setSelection(0); spnRenal3.setSelection(0); spnRenal4.setSelection(0); spnRenal5.setSelection(0); spnRenal6.setSelection(0); spnRenal7.setSelection(0);
                }
                // Each branch leaves exactly one label and spinner visible per system; for example
                // position 2 shows txtCardiovascular3 with spnCardiovascular3 and txtRenal3 with
                // spnRenal3, and hides the other twelve pairs.
                if (position == 0) {
                    txtCardiovascular1.setVisibility(View.VISIBLE); spnCardiovascular1.setVisibility(View.VISIBLE); txtCardiovascular2.setVisibility(View.GONE); spnCardiovascular2.setVisibility(View.GONE); txtCardiovascular3.setVisibility(View.GONE); spnCardiovascular3.setVisibility(View.GONE);
                    txtCardiovascular4.setVisibility(View.GONE); spnCardiovascular4.setVisibility(View.GONE); txtCardiovascular5.setVisibility(View.GONE); spnCardiovascular5.setVisibility(View.GONE); txtCardiovascular6.setVisibility(View.GONE); spnCardiovascular6.setVisibility(View.GONE);
                    txtCardiovascular7.setVisibility(View.GONE); spnCardiovascular7.setVisibility(View.GONE);
                    txtRenal1.setVisibility(View.VISIBLE); spnRenal1.setVisibility(View.VISIBLE); txtRenal2.setVisibility(View.GONE); spnRenal2.setVisibility(View.GONE); txtRenal3.setVisibility(View.GONE); spnRenal3.setVisibility(View.GONE);
                    txtRenal4.setVisibility(View.GONE); spnRenal4.setVisibility(View.GONE); txtRenal5.setVisibility(View.GONE); spnRenal5.setVisibility(View.GONE); txtRenal6.setVisibility(View.GONE); spnRenal6.setVisibility(View.GONE);
                    txtRenal7.setVisibility(View.GONE); spnRenal7.setVisibility(View.GONE);
                }
                else if (position == 1) {
                    txtCardiovascular1.setVisibility(View.GONE); spnCardiovascular1.setVisibility(View.GONE); txtCardiovascular2.setVisibility(View.VISIBLE); spnCardiovascular2.setVisibility(View.VISIBLE); txtCardiovascular3.setVisibility(View.GONE); spnCardiovascular3.setVisibility(View.GONE);
                    txtCardiovascular4.setVisibility(View.GONE); spnCardiovascular4.setVisibility(View.GONE); txtCardiovascular5.setVisibility(View.GONE); spnCardiovascular5.setVisibility(View.GONE); txtCardiovascular6.setVisibility(View.GONE); spnCardiovascular6.setVisibility(View.GONE);
                    txtCardiovascular7.setVisibility(View.GONE); spnCardiovascular7.setVisibility(View.GONE);
                    txtRenal1.setVisibility(View.GONE); spnRenal1.setVisibility(View.GONE); txtRenal2.setVisibility(View.VISIBLE); spnRenal2.setVisibility(View.VISIBLE); txtRenal3.setVisibility(View.GONE); spnRenal3.setVisibility(View.GONE);
                    txtRenal4.setVisibility(View.GONE); spnRenal4.setVisibility(View.GONE); txtRenal5.setVisibility(View.GONE); spnRenal5.setVisibility(View.GONE); txtRenal6.setVisibility(View.GONE); spnRenal6.setVisibility(View.GONE);
                    txtRenal7.setVisibility(View.GONE); spnRenal7.setVisibility(View.GONE);
                }
                else if (position == 2) {
                    txtCardiovascular1.setVisibility(View.GONE); spnCardiovascular1.setVisibility(View.GONE); txtCardiovascular2.setVisibility(View.GONE); spnCardiovascular2.setVisibility(View.GONE); txtCardiovascular3.setVisibility(View.VISIBLE); spnCardiovascular3.setVisibility(View.VISIBLE);
                    txtCardiovascular4.setVisibility(View.GONE); spnCardiovascular4.setVisibility(View.GONE); txtCardiovascular5.setVisibility(View.GONE); spnCardiovascular5.setVisibility(View.GONE); txtCardiovascular6.setVisibility(View.GONE); spnCardiovascular6.setVisibility(View.GONE);
                    txtCardiovascular7.setVisibility(View.GONE); spnCardiovascular7.setVisibility(View.GONE);
                    txtRenal1.setVisibility(View.GONE); spnRenal1.setVisibility(View.GONE); txtRenal2.setVisibility(View.GONE); spnRenal2.setVisibility(View.GONE); txtRenal3.setVisibility(View.VISIBLE); spnRenal3.setVisibility(View.VISIBLE);
                    txtRenal4.setVisibility(View.GONE); spnRenal4.setVisibility(View.GONE); txtRenal5.setVisibility(View.GONE); spnRenal5.setVisibility(View.GONE); txtRenal6.setVisibility(View.GONE); spnRenal6.setVisibility(View.GONE);
                    txtRenal7.setVisibility(View.GONE); spnRenal7.setVisibility(View.GONE);
                }
                else if (position == 3) {
                    txtCardiovascular1.setVisibility(View.GONE); spnCardiovascular1.setVisibility(View.GONE); txtCardiovascular2.setVisibility(View.GONE); spnCardiovascular2.setVisibility(View.GONE); txtCardiovascular3.setVisibility(View.GONE); spnCardiovascular3.setVisibility(View.GONE);
                    txtCardiovascular4.setVisibility(View.VISIBLE); spnCardiovascular4.setVisibility(View.VISIBLE); txtCardiovascular5.setVisibility(View.GONE); spnCardiovascular5.setVisibility(View.GONE); txtCardiovascular6.setVisibility(View.GONE); spnCardiovascular6.setVisibility(View.GONE);
                    txtCardiovascular7.setVisibility(View.GONE); spnCardiovascular7.setVisibility(View.GONE);
                    txtRenal1.setVisibility(View.GONE); spnRenal1.setVisibility(View.GONE); txtRenal2.setVisibility(View.GONE); spnRenal2.setVisibility(View.GONE); txtRenal3.setVisibility(View.GONE); spnRenal3.setVisibility(View.GONE);
                    txtRenal4.setVisibility(View.VISIBLE); spnRenal4.setVisibility(View.VISIBLE); txtRenal5.setVisibility(View.GONE); spnRenal5.setVisibility(View.GONE); txtRenal6.setVisibility(View.GONE); spnRenal6.setVisibility(View.GONE);
                    txtRenal7.setVisibility(View.GONE); spnRenal7.setVisibility(View.GONE);
                }
                else if (position == 4) {
                    txtCardiovascular1.setVisibility(View.GONE); spnCardiovascular1.setVisibility(View.GONE); txtCardiovascular2.setVisibility(View.GONE); spnCardiovascular2.setVisibility(View.GONE); txtCardiovascular3.setVisibility(View.GONE); spnCardiovascular3.setVisibility(View.GONE);
                    txtCardiovascular4.setVisibility(View.GONE); spnCardiovascular4.setVisibility(View.GONE); txtCardiovascular5.setVisibility(View.VISIBLE); spnCardiovascular5.setVisibility(View.VISIBLE); txtCardiovascular6.setVisibility(View.GONE); spnCardiovascular6.setVisibility(View.GONE);
                    txtCardiovascular7.setVisibility(View.GONE); spnCardiovascular7.setVisibility(View.GONE);
                    txtRenal1.setVisibility(View.GONE); spnRenal1.setVisibility(View.GONE); txtRenal2.setVisibility(View.GONE); spnRenal2.setVisibility(View.GONE); txtRenal3.setVisibility(View.GONE); spnRenal3.setVisibility(View.GONE);
                    txtRenal4.setVisibility(View.GONE); spnRenal4.setVisibility(View.GONE); txtRenal5.setVisibility(View.VISIBLE); spnRenal5.setVisibility(View.VISIBLE); txtRenal6.setVisibility(View.GONE); spnRenal6.setVisibility(View.GONE);
                    txtRenal7.setVisibility(View.GONE); spnRenal7.setVisibility(View.GONE);
                }
                else if (position == 5) {
                    txtCardiovascular1.setVisibility(View.GONE); spnCardiovascular1.setVisibility(View.GONE); txtCardiovascular2.setVisibility(View.GONE); spnCardiovascular2.setVisibility(View.GONE); txtCardiovascular3.setVisibility(View.GONE); spnCardiovascular3.setVisibility(View.GONE);
                    txtCardiovascular4.setVisibility(View.GONE); spnCardiovascular4.setVisibility(View.GONE); txtCardiovascular5.setVisibility(View.GONE); spnCardiovascular5.setVisibility(View.GONE); txtCardiovascular6.setVisibility(View.VISIBLE); spnCardiovascular6.setVisibility(View.VISIBLE);
                    txtCardiovascular7.setVisibility(View.GONE); spnCardiovascular7.setVisibility(View.GONE);
                    txtRenal1.setVisibility(View.GONE); spnRenal1.setVisibility(View.GONE); txtRenal2.setVisibility(View.GONE); spnRenal2.setVisibility(View.GONE); txtRenal3.setVisibility(View.GONE); spnRenal3.setVisibility(View.GONE);
                    txtRenal4.setVisibility(View.GONE); spnRenal4.setVisibility(View.GONE); txtRenal5.setVisibility(View.GONE); spnRenal5.setVisibility(View.GONE); txtRenal6.setVisibility(View.VISIBLE); spnRenal6.setVisibility(View.VISIBLE);
                    txtRenal7.setVisibility(View.GONE); spnRenal7.setVisibility(View.GONE);
                }
                else {
                    txtCardiovascular1.setVisibility(View.GONE); spnCardiovascular1.setVisibility(View.GONE); txtCardiovascular2.setVisibility(View.GONE); spnCardiovascular2.setVisibility(View.GONE); txtCardiovascular3.setVisibility(View.GONE); spnCardiovascular3.setVisibility(View.GONE);
                    txtCardiovascular4.setVisibility(View.GONE); spnCardiovascular4.setVisibility(View.GONE); txtCardiovascular5.setVisibility(View.GONE); spnCardiovascular5.setVisibility(View.GONE); txtCardiovascular6.setVisibility(View.GONE); spnCardiovascular6.setVisibility(View.GONE);
                    txtCardiovascular7.setVisibility(View.VISIBLE); spnCardiovascular7.setVisibility(View.VISIBLE);
                    txtRenal1.setVisibility(View.GONE); spnRenal1.setVisibility(View.GONE); txtRenal2.setVisibility(View.GONE); spnRenal2.setVisibility(View.GONE); txtRenal3.setVisibility(View.GONE); spnRenal3.setVisibility(View.GONE);
                    txtRenal4.setVisibility(View.GONE); spnRenal4.setVisibility(View.GONE); txtRenal5.setVisibility(View.GONE); spnRenal5.setVisibility(View.GONE); txtRenal6.setVisibility(View.GONE); spnRenal6.setVisibility(View.GONE);
                    txtRenal7.setVisibility(View.VISIBLE); spnRenal7.setVisibility(View.VISIBLE);
                }

                // Recalculates at once so a reset of id4 and id6 is reflected in the snackbar and
                // the icon.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Spinner de Vía respiratoria (Respiracion)
        final int[] res1 = getResources().getIntArray(R.array.sof_respiratoryV_array);
        Spinner spn2 = (Spinner) view.findViewById(R.id.spnRespiracion);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_respiratory_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spn2.setAdapter(adapter2);
        spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                int value = res1[position];
                // Either branch stores the table value, so id1 always equals res1[position] and a
                // -1 entry leaves the component unanswered.
                if (value != -1) {
                    id1 = value;
                } else {
                    id1 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection the component counts as unanswered and the result is
                // recalculated.
                id1 = -1;
                mostrarResultado();
            }
        });

        // Spinner de Coagulación
        final int[] res2 = getResources().getIntArray(R.array.sof_coagulationV_array);
        Spinner spn3 = (Spinner) view.findViewById(R.id.spnCoagulacion);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_coagulation_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spn3.setAdapter(adapter3);
        spn3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // id2 takes the table value directly; a -1 entry keeps coagulation out of the
                // total and marks the score incomplete.
                int value = res2[position];
                if (value != -1) {
                    id2 = value;
                } else {
                    id2 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }
        });

        // Spinner Hepático
        final int[] res3 = getResources().getIntArray(R.array.sof_hepaticV_array);
        Spinner spn4 = (Spinner) view.findViewById(R.id.spnHepatico);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_hepatic_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spn4.setAdapter(adapter4);
        spn4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // id3 becomes the table value; e.g. if res3[2] is 1, choosing the third item adds
                // 1 to the total.
                int value = res3[position];
                if (value != -1){
                    id3 = value;
                }
                else {
                    id3 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }
        });

        // Sistema Cardiovascular, grupo de edad 1
        final int[] res4_1 = getResources().getIntArray(R.array.sof_cardiovascular1V_array);
        // Looked up a second time; it is the same view already stored in initViews.
        spnCardiovascular1 = (Spinner) view.findViewById(R.id.spnCardiovascular1);
        ArrayAdapter<CharSequence> adapter4_1 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_cardiovascular1_array, R.layout.score_spinner_item);
        adapter4_1.setDropDownViewResource(R.layout.score_spinner_item);
        spnCardiovascular1.setAdapter(adapter4_1);
        spnCardiovascular1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // A -1 entry, typically at the prompt position, keeps id4 unanswered so the
                // completeness icon stays on the warning image.
                int value = res4_1[position];
                if (value != -1) {
                    id4 = value;
                } else {
                    id4 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Sistema Cardiovascular, grupo de edad 2
        final int[] res4_2 = getResources().getIntArray(R.array.sof_cardiovascular2V_array);
        spnCardiovascular2 = (Spinner) view.findViewById(R.id.spnCardiovascular2);
        ArrayAdapter<CharSequence> adapter4_2 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_cardiovascular2_array, R.layout.score_spinner_item);
        adapter4_2.setDropDownViewResource(R.layout.score_spinner_item);
        spnCardiovascular2.setAdapter(adapter4_2);
        spnCardiovascular2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // Same mapping as the first group; only the visible spinner's choices come from
                // the user, while hidden ones sit at position 0 after an age change.
                int value = res4_2[position];
                if (value != -1) {
                    id4 = value;
                } else {
                    id4 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Sistema Cardiovascular, grupo de edad 3
        final int[] res4_3 = getResources().getIntArray(R.array.sof_cardiovascular3V_array);
        spnCardiovascular3 = (Spinner) view.findViewById(R.id.spnCardiovascular3);
        ArrayAdapter<CharSequence> adapter4_3 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_cardiovascular3_array, R.layout.score_spinner_item);
        adapter4_3.setDropDownViewResource(R.layout.score_spinner_item);
        spnCardiovascular3.setAdapter(adapter4_3);
        spnCardiovascular3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                int value = res4_3[position];
                if (value != -1) {
                    id4 = value;
                } else {
                    id4 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Sistema Cardiovascular, grupo de edad 4
        final int[] res4_4 = getResources().getIntArray(R.array.sof_cardiovascular4V_array);
        spnCardiovascular4 = (Spinner) view.findViewById(R.id.spnCardiovascular4);
        ArrayAdapter<CharSequence> adapter4_4 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_cardiovascular4_array, R.layout.score_spinner_item);
        adapter4_4.setDropDownViewResource(R.layout.score_spinner_item);
        spnCardiovascular4.setAdapter(adapter4_4);
        spnCardiovascular4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                int value = res4_4[position];
                if (value != -1) {
                    id4 = value;
                } else {
                    id4 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Sistema Cardiovascular, grupo de edad 5
        final int[] res4_5 = getResources().getIntArray(R.array.sof_cardiovascular5V_array);
        spnCardiovascular5 = (Spinner) view.findViewById(R.id.spnCardiovascular5);
        ArrayAdapter<CharSequence> adapter4_5 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_cardiovascular5_array, R.layout.score_spinner_item);
        adapter4_5.setDropDownViewResource(R.layout.score_spinner_item);
        spnCardiovascular5.setAdapter(adapter4_5);
        spnCardiovascular5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                int value = res4_5[position];
                if (value != -1) {
                    id4 = value;
                } else {
                    id4 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Sistema Cardiovascular, grupo de edad 6
        final int[] res4_6 = getResources().getIntArray(R.array.sof_cardiovascular6V_array);
        spnCardiovascular6 = (Spinner) view.findViewById(R.id.spnCardiovascular6);
        ArrayAdapter<CharSequence> adapter4_6 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_cardiovascular6_array, R.layout.score_spinner_item);
        adapter4_6.setDropDownViewResource(R.layout.score_spinner_item);
        spnCardiovascular6.setAdapter(adapter4_6);
        spnCardiovascular6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                int value = res4_6[position];
                if (value != -1) {
                    id4 = value;
                } else {
                    id4 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Sistema Cardiovascular, grupo de edad 7
        final int[] res4_7 = getResources().getIntArray(R.array.sof_cardiovascular7V_array);
        spnCardiovascular7 = (Spinner) view.findViewById(R.id.spnCardiovascular7);
        ArrayAdapter<CharSequence> adapter4_7 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_cardiovascular7_array, R.layout.score_spinner_item);
        adapter4_6.setDropDownViewResource(R.layout.score_spinner_item);
        spnCardiovascular7.setAdapter(adapter4_7);
        spnCardiovascular7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                int value = res4_7[position];
                if (value != -1) {
                    id4 = value;
                } else {
                    id4 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Spinner Sistema Nervioso
        final int[] res5 = getResources().getIntArray(R.array.sof_neurologicV_array);
        Spinner spn5 = (Spinner) view.findViewById(R.id.spnNeurologico);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_neurologic_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spn5.setAdapter(adapter5);
        spn5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // id5 takes the table value; -1 entries leave it unanswered.
                int value = res5[position];
                if (value != -1) {
                    id5 = value;
                } else {
                    id5 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -1;
                mostrarResultado();
            }
        });

        // Sistema Renal, grupo de edad 1
        final int[] res6_1 = getResources().getIntArray(R.array.sof_renal1V_array);
        spnRenal1 = (Spinner) view.findViewById(R.id.spnRenal1);
        ArrayAdapter<CharSequence> adapter6_1 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_renal1_array, R.layout.score_spinner_item);
        adapter6_1.setDropDownViewResource(R.layout.score_spinner_item);
        spnRenal1.setAdapter(adapter6_1);
        spnRenal1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // Renal points for group 1; a -1 entry keeps the renal component out of the total.
                int value = res6_1[position];
                if (value != -1) {
                    id6 = value;
                } else {
                    id6 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -1;
                mostrarResultado();
            }
        });

        // Sistema Renal, grupo de edad 2
        final int[] res6_2 = getResources().getIntArray(R.array.sof_renal2V_array);
        spnRenal2 = (Spinner) view.findViewById(R.id.spnRenal2);
        ArrayAdapter<CharSequence> adapter6_2 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_renal2_array, R.layout.score_spinner_item);
        adapter6_2.setDropDownViewResource(R.layout.score_spinner_item);
        spnRenal2.setAdapter(adapter6_2);
        spnRenal2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                int value = res6_2[position];
                if (value != -1) {
                    id6 = value;
                } else {
                    id6 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -1;
                mostrarResultado();
            }
        });

        // Sistema Renal, grupo de edad 3
        final int[] res6_3 = getResources().getIntArray(R.array.sof_renal3V_array);
        spnRenal3 = (Spinner) view.findViewById(R.id.spnRenal3);
        ArrayAdapter<CharSequence> adapter6_3 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_renal3_array, R.layout.score_spinner_item);
        adapter6_3.setDropDownViewResource(R.layout.score_spinner_item);
        spnRenal3.setAdapter(adapter6_3);
        spnRenal3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                int value = res6_3[position];
                if (value != -1) {
                    id6 = value;
                } else {
                    id6 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -1;
                mostrarResultado();
            }
        });

        // Sistema Renal, grupo de edad 4
        final int[] res6_4 = getResources().getIntArray(R.array.sof_renal4V_array);
        spnRenal4 = (Spinner) view.findViewById(R.id.spnRenal4);
        ArrayAdapter<CharSequence> adapter6_4 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_renal4_array, R.layout.score_spinner_item);
        adapter6_4.setDropDownViewResource(R.layout.score_spinner_item);
        spnRenal4.setAdapter(adapter6_4);
        spnRenal4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                int value = res6_4[position];
                if (value != -1) {
                    id6 = value;
                } else {
                    id6 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -1;
                mostrarResultado();
            }
        });

        // Sistema Renal, grupo de edad 5
        final int[] res6_5 = getResources().getIntArray(R.array.sof_renal5V_array);
        spnRenal5 = (Spinner) view.findViewById(R.id.spnRenal5);
        ArrayAdapter<CharSequence> adapter6_5 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_renal5_array, R.layout.score_spinner_item);
        adapter6_5.setDropDownViewResource(R.layout.score_spinner_item);
        spnRenal5.setAdapter(adapter6_5);
        spnRenal5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                int value = res6_5[position];
                if (value != -1) {
                    id6 = value;
                } else {
                    id6 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -1;
                mostrarResultado();
            }
        });

        // Sistema Renal, grupo de edad 6
        final int[] res6_6 = getResources().getIntArray(R.array.sof_renal6V_array);
        spnRenal6 = (Spinner) view.findViewById(R.id.spnRenal6);
        ArrayAdapter<CharSequence> adapter6_6 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_renal6_array, R.layout.score_spinner_item);
        adapter6_6.setDropDownViewResource(R.layout.score_spinner_item);
        spnRenal6.setAdapter(adapter6_6);
        spnRenal6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                int value = res6_6[position];
                if (value != -1) {
                    id6 = value;
                } else {
                    id6 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -1;
                mostrarResultado();
            }
        });

        // Sistema Renal, grupo de edad 7
        final int[] res6_7 = getResources().getIntArray(R.array.sof_renal7V_array);
        spnRenal7 = (Spinner) view.findViewById(R.id.spnRenal7);
        ArrayAdapter<CharSequence> adapter6_7 = ArrayAdapter.createFromResource(getActivity(), R.array.sof_renal7_array, R.layout.score_spinner_item);
        adapter6_7.setDropDownViewResource(R.layout.score_spinner_item);
        spnRenal7.setAdapter(adapter6_7);
        spnRenal7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                int value = res6_7[position];
                if (value != -1) {
                    id6 = value;
                } else {
                    id6 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Rounds half away from zero to one decimal by adding or subtracting 0.05 and cutting the
     * decimal string one digit after the point; for example 2.46 prints as 2.51 after the shift
     * and is cut to 2.5, and -1.26 becomes -1.31 and then -1.3.
     */
    private double fmt(double dec) {
        String decimal;
        String textoDos = "";

        if (dec >= 0)
            textoDos += dec + 0.05;
        else
            textoDos += dec - 0.05;

        // The cut relies on Double's string form holding a '.' followed by at least one digit.
        int pos = textoDos.indexOf('.');
        decimal = textoDos.substring(0, pos + 2);
        return Double.parseDouble(decimal);
    }

    /**
     * Rebuilds the result from id1 to id6 on every selection: total starts at -1 and each
     * component is folded in by sumarTotales, so e.g. 2, -1, 0, 3, 1, 4 gives 10, which lands in
     * the 10 to 12 band with colour -26624 and sof_valor_3.
     */
    private void mostrarResultado() {
        total = -1; color = -11751600; texto = "";
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);

        // A non-negative total means at least one component is answered, so partial scores are
        // still shown; the completeness icon marks whether all six count.
        if (total >= 0) {
            // The bands run 0–6, 7–9, 10–12, 13–14, 15 and 16–24; a total above 24 matches none,
            // so color keeps its starting value and texto stays empty.
            if (total >= 0 && total <= 6) {
                color = -11751600; texto = getResources().getString(R.string.sof_valor_1);
            }
            if (total >= 7 && total <= 9) {
                color = -26624; texto = getResources().getString(R.string.sof_valor_2);
            }
            if (total >= 10 && total <= 12) {
                color = -26624; texto = getResources().getString(R.string.sof_valor_3);
            }
            if (total >= 13 && total <= 14) {
                color = -26624; texto = getResources().getString(R.string.sof_valor_4);
            }
            if (total == 15) {
                color = -769226; texto = getResources().getString(R.string.sof_valor_5);
            }
            if (total >= 16 && total <= 24) {
                color = -769226; texto = getResources().getString(R.string.sof_valor_6);
            }

            // Comun fills the snackbar text with the total and band description and shows the bar.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        }
        else {
            // With nothing answered the bar stays visible but empty.
            tv.setText("");
            snack.show();
        }

        // Refreshes the completeness icon after every recalculation, using the colour chosen
        // above.
        scoreCompleto(getView());
    }

    /**
     * Shows a grey warning icon until all six components have a value other than -1, then a done
     * icon tinted with the colour resource Comun.recuperarColor returns for color; it returns true
     * in both cases.
     */
    public boolean scoreCompleto(View view) {
        ImageView imgScore = (ImageView) view.findViewById(R.id.txtImg);
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1 || id6 == -1) {
            imgScore.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imgScore.setImageResource(R.mipmap.ic_warning);
        } else {
            imgScore.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imgScore.setImageResource(R.mipmap.ic_done);
        }

        return true;
    }

    /**
     * Comun resets the form and the snackbar; the remembered patient id and notes are emptied here
     * so the next dialog opens with hints instead of old text.
     */
    public void limpiarScore(View view) {
        Comun.limpiarScores(view, tv, snack);

        idpat = "";
        observ = "";
    }

    /**
     * Each of the three dialog actions passes a key that dialogoId's switch matches: "notify",
     * "save", and any other string leads to email.
     */
    public void notificarScore() {
        // Notificar score
        dialogoId("notify");
    }

    public void salvarScore() {
        // Salvar score
        dialogoId("save");
    }

    public void enviarScore() {
        // Enviar score
        dialogoId("email");
    }

    /**
     * Opens InfoFragment over this one and adds the transaction to the back stack, so Back returns
     * here and rebuilds this view.
     */
    public void infoScore() {
        // Mostrar info
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_sof));
        args.putString("link", getResources().getString(R.string.sof_link));
        args.putString("opc", ARG_SECTION_OPC);

        // The bundle set with setArguments replaces whatever arguments newInstance attached, so
        // the keys above are what InfoFragment receives.
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_sof), getResources().getString(R.string.sof_link), ARG_SECTION_OPC);
        fragment.setArguments(args);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(this.getClass().getName())
                .commit();

        // Cambia menú y título del Navigation View
        ((MainActivity)getActivity()).setOriginalMenu(mParam1);
        // This instance stays on the back stack, so the flag is still set when its view is rebuilt
        // and the age spinner first reports its position.
        info = true;
    }

    /**
     * Posts a system notification with the current total and band text; the colour int from
     * mostrarResultado picks the tint: -11751600 gives verde, -26624 naranja, and any other value,
     * including -769226 and the unscored default of 0, gives rojo.
     */
    public void notificar2Score(String idpatient) {

        int col = 0;
        if (color == -11751600) {
            col = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == -26624) {
            col = Comun.getColorGoo(getContext(), R.color.naranja);
        } else {
            col = Comun.getColorGoo(getContext(), R.color.rojo);
        }

        // Identificación del paciente
        String titulo = getResources().getString(R.string.title_activity_sofa);
        // An empty id is replaced with the default patient label, so the notification never shows
        // a blank patient.
        if (idpatient.equals("")) {
            idpatient = getResources().getString(R.string.paciente_id_default);
        }

        // Notificación
        String className = getClass().getSimpleName();
        // The simple class name goes along so Comun can tell which score sent the notification.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), className, titulo, idpatient, total, texto, col);

        // Cerrar Floating Action
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Builds the patient dialog with id and notes fields, prefilled from idpat and observ or
     * showing hints when they are empty, then runs the action named by opcion when the user
     * accepts.
     */
    public void dialogoId(final String opcion) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.id_dialog, null);
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText ev = (EditText) view.findViewById(R.id.edtPacienteId);
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        }
        else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) view.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        }
        else {
            evObs.setText(observ);
        }

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Blank input is replaced with default strings and stored back in the fields, so
                // after one empty submission the next dialog shows those defaults as real text
                // rather than as hints.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                // String switch on opcion: "notify" posts a notification and writes a log, "save"
                // stores an HTML assessment, and every other value builds the HTML report and
                // emails it.
                switch (opcion) {
                    case "notify":
                        // Notificar
                        notificar2Score(idpat);

                        // Guarda datos paciente logs
                        String msgLog = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_sofa),
                                idpat,
                                observ,
                                getResources().getString(R.string.total_score)+total+"\n"+texto);
                        // The notify path writes only a log entry built by Comun.crearMsgLogs; no
                        // assessment row is created.
                        Logs log = new Logs(msgLog);
                        db.createLogs(log);
                        break;

                    case "save":
                        // Salvar score
                        crearScoreHTML(getResources().getString(R.string.title_activity_sofa), idpat, observ, getResources().getString(R.string.total_score)+total+"<br/>"+texto, "salvar");
                        break;

                    default:
                        // Crear HTML file y enviar por email
                        crearScoreHTML(getResources().getString(R.string.title_activity_sofa), idpat, observ, getResources().getString(R.string.total_score)+total+"<br/>"+texto, "email");
                        break;
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling leaves idpat and observ as they were.
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // The menu is collapsed after the dialog is shown, which also hides the scrim and removes
        // its touch listener.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Builds the HTML report once and then either saves it, for accion "salvar", or emails it, for
     * any other value; the observ parameter hides the field of the same name, so the value passed
     * in is what gets recorded.
     */
    public void crearScoreHTML(String titulo, String idpatient, String observ, String resultado, String accion) {
        String identificacion = idpatient;
        if (idpatient.equals("")) {
            identificacion = getResources().getString(R.string.paciente_id_default);
        }

        // The string Comun returns is stored in the Assessment on the save path and written to the
        // cached file on the email path.
        String enlace = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, identificacion, observ, resultado, color, total);

        if (accion.equals("salvar")) {
            // Logs
            String msgLog = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                    titulo,
                    identificacion,
                    observ,
                    resultado.replace("<br/>", "\n"));
            // The log gets plain text: every "<br/>" in the result becomes a newline.
            Logs log = new Logs(msgLog);
            db.createLogs(log);

            // Assessment
            Assessment assessment = new Assessment(identificacion, titulo, enlace, total, texto, color, observ);
            // The assessment records id, title, report, total, band text and colour int, so it
            // keeps the colour exactly as mostrarResultado chose it.
            db.createAssessment(assessment);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        }
        else {
            // The log entry is written before the cached file, so it remains even when creating
            // the file throws IOException. That and ActivityNotFoundException, raised when no app
            // handles the send intent, are each reported with a toast.
            try {
                String msgLog = Comun.crearMsgLogs(getResources().getString(R.string.email),
                        titulo,
                        identificacion,
                        observ,
                        resultado.replace("<br/>", "\n"));
                Logs log = new Logs(msgLog);
                db.createLogs(log);

                // The same fixed name is given to createCachedFile and to the send intent so the
                // attachment matches the file just written.
                String filename = "score.html";
                Comun.createCachedFile(getActivity(), filename, enlace);

                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_sofa),
                        getResources().getString(R.string.email_adj),
                        filename));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex){
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Adds the score menu, whose alarm and info items onOptionsItemSelected handles.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The alarm dialog receives the score title, the numbers 1, 120 and 10 as given, and the
        // class name from Comun's caller.
        if (id == R.id.action_alarma) {
            Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(),
                    getResources().getString(R.string.title_activity_sofa),
                    1, 120, 10, getClass().getSimpleName());
            return true;
        }
        else if (id == R.id.action_info) {
            // Info replaces this fragment with InfoFragment; returning true marks the item as
            // handled.
            infoScore();
            return true;
        }

        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The host receives uris passed to onButtonPressed through this method.
         */
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onResume() {
        // Nothing beyond the framework's own resume work.
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runtime.gc only asks the runtime to collect; it does not guarantee a collection.
        Runtime.getRuntime().gc();
    }

    /**
     * Restores the navigation menu when the view goes away, including when infoScore replaces this
     * fragment: an mParam2 of "lista" restores the list entry's title, and any other value
     * restores the home title.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cambia menú y título original del Navigation View
        if (mParam2.equals("lista")) {
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        }
        else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Adds one component's points to a running total in which -1 means nothing counted yet, so a
     * real total of 0 stays distinct from an empty score: (-1 total, -1 risk) gives -1, (-1, 0)
     * gives 0, (2, 3) gives 5, and a risk of -1 always leaves the total unchanged.
     */
    public int sumarTotales(int risk, int total) {
        if (total == -1) {
            if (risk != -1) {
                total = risk;
            }
        }
        else {
            if (risk != -1) {
                total += risk;
            }
        }

        return total;
    }
}

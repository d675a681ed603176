/*
 * Builds a scoring screen from twelve spinners: six rows of picture choices, bound through a
 * custom SimpleAdapter over icon and label maps, and six text lists, with a sex selector that
 * decides which of two genital lists is shown. Each selection looks up its points by position in a
 * resource integer array and writes them into one of the fields id1 to id12, where -99 means
 * unset. It then calls mostrarResultado, which adds the set items, turns the sum into weeks and
 * days, shows them in a snackbar and refreshes the completion icon. The floating menu sends notify
 * through a patient dialog that stores idpat and observ, posts a notification and writes a log
 * row, while crearScoreHTML holds the save and email paths. initViews must run before any listener
 * fires, because the snackbar, text view and spinner fields it assigns are used by every later
 * step.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host must be a MainActivity, because initViews, infoScore and onDestroyView cast
 * getActivity() to it, and it must also implement OnFragmentInteractionListener, or onAttach
 * throws. Score state lives in plain fields, and nothing here writes it to a saved-instance
 * Bundle.
 */
public class BallardFragment extends Fragment {

    private static final String TAG = "PediatricScores";

    // the fragment initialization parameters
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    // BalardFragment initialization parameters: section (NavigationDrawerFragment)
    private String mParam1;
    // and Score indicator for reload activity
    private String mParam2;

    private Tracker mTracker;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards nothing while the
     * fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Kept as a field so the dialog and notification paths can collapse the menu after they act.
     */
    private FloatingActionsMenu fabMenu;
    /**
     * Created once in initViews with an indefinite duration. mostrarResultado shows it on every
     * recalculation, either with the result or with empty text.
     */
    private Snackbar snack;
    /**
     * The snackbar's own text view, styled once in initViews and later written by mostrarResultado
     * and the Comun helpers.
     */
    private TextView tv;

    /**
     * Opened in initViews. It must exist before any log or assessment is written from the dialog
     * or crearScoreHTML.
     */
    private DatabaseHelper db;

    /**
     * Per-item points, with -99 meaning the item has no value. id1 to id6 come from the picture
     * spinners, id7 to id11 from the text spinners, and id12 from whichever genital spinner is
     * visible. total holds the sum, or -99 when nothing is set. color is passed on to the
     * completion icon, the notification title and the saved or emailed page.
     */
    private int id1 = -99, id2 = -99, id3 = -99, id4 = -99, id5 = -99,
            id6 = -99, id7 = -99, id8 = -99, id9 = -99, id10 = -99,
            id11 = -99, id12 = -99, total = -99, color = 0;

    /**
     * texto is the weeks-and-days line built by mostrarResultado and reused in notifications, logs
     * and pages. idpat and observ carry the last dialog answers into the next dialog until
     * limpiarScore clears them.
     */
    private String texto = "", idpat = "", observ = "";

    /**
     * Prints whole numbers with no decimals, so a week value of 32.0 becomes "32".
     */
    private DecimalFormat formater = new DecimalFormat("##0");

    /**
     * Layout handed to Comun.crearHTMLScore when a page is built.
     */
    private RelativeLayout rlt01;
    /**
     * The genital label and spinner pairs are kept as fields so the sex listener can switch their
     * visibility.
     */
    private TextView txtGenitalesm, txtGenitalesf;
    private Spinner spnGenitalesm, spnGenitalesf;
    /**
     * Set by infoScore. While it is true, the sex listener skips its reset, and a selection at
     * position 0 sets it back to false.
     */
    private boolean info = false;

    /**
     * Use this factory method to create a new instance.
     * BalardFragment initialization parameters: section (NavigationDrawerFragment)
     * and Score indicator for reload activity
     * @param sectionNumber String
     * @param opcion String
     * @return A new instance of fragment BalardFragment
     */
    public static BallardFragment newInstance(String sectionNumber, String opcion) {
        // Values are passed through the arguments Bundle, which the framework keeps when it
        // re-creates the fragment, and onCreate reads them back from there.
        BallardFragment fragment = new BallardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, sectionNumber);
        args.putString(ARG_SECTION_OPC, opcion);
        fragment.setArguments(args);
        return fragment;
    }

    public BallardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the score menu does not
        // appear.
        setHasOptionsMenu(true);
        // Both parameters stay null when the fragment is built without arguments, and
        // onDestroyView then fails on mParam2.equals.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    // Method to pass data
    public void onButtonPressed(Uri uri) {
        // Forwards the event only while attached, since onDetach clears the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so a host without the interface never reaches onCreateView.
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
        // Dropping the reference stops the fragment from holding on to the activity after it is
        // detached.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The third argument, false, leaves attaching the view to the caller, as onCreateView
        // requires.
        View view =  inflater.inflate(R.layout.fragment_ballard, container, false);
        // Listeners are wired before the view is returned, and their callbacks later depend on
        // getView() being non-null in mostrarResultado.
        initViews(view);
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Wires the whole screen in one pass: the title and menu on the host, the database helper, the
     * floating menu and its dimming overlay, the snackbar, and then each spinner with its adapter
     * and selection listener. The genital spinner fields are looked up before the sex listener is
     * created because that listener changes their selection and visibility.
     */
    public void initViews(final View view) {

        // Set Navigation drawer section title
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // Initialize Database
        db = new DatabaseHelper(getActivity());

        // Click outside the FAB Menu
        final View frameLayout = view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and only dims while the floating menu is open.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu)view.findViewById(R.id.fab_menu);
        // Expanding the menu dims the frame and takes over touches on it, and collapsing it undoes
        // both, so the overlay blocks the content below only while the menu is open.
        fabMenu.setOnFloatingActionsMenuUpdateListener(
                new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                    @Override
                    public void onMenuExpanded() {
                        frameLayout.getBackground().setAlpha(240);
                        // Other clicks
                        frameLayout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // performClick is called so that accessibility click handling
                                // still runs for the touch that is consumed.
                                view.performClick();
                                // Any touch outside the menu closes it, which in turn calls
                                // onMenuCollapsed and removes this listener.
                                fabMenu.collapse();
                                // Returning true consumes the touch, so the spinners under the
                                // overlay do not receive it.
                                return true;
                            }
                        });
                    }

                    @Override
                    public void onMenuCollapsed() {
                        frameLayout.getBackground().setAlpha(0);
                        // Removing the listener lets touches reach the content again once the menu
                        // is closed.
                        frameLayout.setOnTouchListener(null);
                    }
                });

        // Buttons
        FloatingActionButton clear = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton notify = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton save = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton email = (FloatingActionButton) view.findViewById(R.id.fab_email);
        // The four buttons only forward to the score actions. The view passed to limpiarScore is
        // the fragment root captured by initViews, not the clicked button.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });
        notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        // Snackbar (Errores)
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // The text view is looked up inside the snackbar's layout so it can be centred, resized
        // and allowed up to five lines below.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment was added in API 17, so it is only called above JELLY_BEAN (API 16),
        // and gravity provides the centring on older versions.
        if (Build.VERSION.SDK_INT >
                Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // Font size snackbar
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the running result on screen until the next recalculation or a
        // clear.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // Para captura imagenes backgrounds
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // REGION Spinner region -----------------------------------------------------------------

        txtGenitalesm = (TextView) view.findViewById(R.id.txtGenitalesm);
        // These lookups must come before the sex listener is attached, because its handler calls
        // setSelection and setVisibility on these fields. The same views are fetched again further
        // down when their adapters are set.
        spnGenitalesm = (Spinner) view.findViewById(R.id.spnGenitalesm);
        txtGenitalesf = (TextView) view.findViewById(R.id.txtGenitalesf);
        spnGenitalesf = (Spinner) view.findViewById(R.id.spnGenitalesf);

        // Botones Spinners

        // Genero
        final Spinner spn0 = (Spinner) view.findViewById(R.id.spnGenero);
        // Plain text list from a string array, with the same row layout used for the closed
        // spinner and its drop-down.
        ArrayAdapter<CharSequence> adapter0
                = ArrayAdapter.createFromResource(getActivity(), R.array.bal_genero_array,
                R.layout.score_spinner_item);
        adapter0.setDropDownViewResource(R.layout.score_spinner_item);
        spn0.setAdapter(adapter0);
        spn0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Outside info mode, any sex selection drops the genital score and rewinds both
                // genital lists, so a value chosen from the other sex's list does not carry into
                // the total. In info mode that reset is skipped.
                if (info) {
                    // Only a selection at position 0 leaves info mode. Any other position keeps
                    // info set and skips the reset again on the next call.
                    if (i == 0) info = false;
                } else {
                    // Eliminar el seleccionado (si exite) en caso de cambiar de genero
                    id12 = -99;
                    spnGenitalesm.setSelection(0);
                    spnGenitalesf.setSelection(0);
                }

                // Position 0 shows the male genital list and any other position shows the female
                // one, so exactly one of them is visible at a time.
                if (i == 0) {
                    txtGenitalesm.setVisibility(View.VISIBLE);
                    spnGenitalesm.setVisibility(View.VISIBLE);
                    txtGenitalesf.setVisibility(View.GONE);
                    spnGenitalesf.setVisibility(View.GONE);
                }
                else {
                    txtGenitalesm.setVisibility(View.GONE);
                    spnGenitalesm.setVisibility(View.GONE);
                    txtGenitalesf.setVisibility(View.VISIBLE);
                    spnGenitalesf.setVisibility(View.VISIBLE);
                }

                // Recalculates right away so the total reflects the cleared id12.
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Spinner icon and text value
        List<HashMap<String, String>> aList;
        HashMap<String, String> hm;

        // Postura
        // Array for icon and text for Spinner
        aList = new ArrayList<>();
        // Each row is a map of three strings: Icon holds the drawable id as text, Name is the
        // label prefix, and Imagen is the drawable's name. The first row has an empty label and
        // serves as the blank choice.
        hm = new HashMap<>();
        // The id is stored as a String because SimpleAdapter binds only text-typed values here,
        // and mySpinnerAdapter parses it back with Integer.parseInt.
        hm.put("Icon", String.valueOf(R.mipmap.silvm00));
        hm.put("Name", "");
        hm.put("Imagen", "silvm00");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.posture0));
        hm.put("Name", "0. ");
        hm.put("Imagen", "posture0");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.posture1));
        hm.put("Name", "1. ");
        hm.put("Imagen", "posture1");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.posture2));
        hm.put("Name", "2. ");
        hm.put("Imagen", "posture2");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.posture3));
        hm.put("Name", "3. ");
        hm.put("Imagen", "posture3");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.posture4));
        hm.put("Name", "4. ");
        hm.put("Imagen", "posture4");
        aList.add(hm);
        // Array with result values
        final int[] selectedValues = getResources().getIntArray(R.array.bal_posturaV_array);
        // Keys used in Hashmap
        String[] from = {"Icon","Name"};
        // Ids of views in listview_layout
        int[] to = {R.id.icon,R.id.txtTitle};
        // Instantiating an adapter
        // to store each items
        final Spinner spn1 = (Spinner) view.findViewById(R.id.spnPostura);
        // Only Icon and Name are mapped in from and to, so SimpleAdapter's own binding, used for
        // the drop-down rows, leaves txtImagen unset. Only mySpinnerAdapter.getView fills it, for
        // the closed spinner.
        SimpleAdapter adapter = new mySpinnerAdapter(getActivity(), aList, R.layout.spinner_row_ballard,
                from, to);
        adapter.setDropDownViewResource(R.layout.spinner_row_ballard);
        spn1.setAdapter(adapter);
        // Check the selected value
        spn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The points array is indexed by spinner position, so it must hold at least one
                // entry per row, in the same order as aList. If it holds -99 for a row, that row
                // counts as unset.
                if (selectedValues[position] != -99) id1 = selectedValues[position];
                else id1 = -99;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Losing the selection counts as unset, and the total is recalculated without this
                // item.
                id1 = -99;
                mostrarResultado();
            }
        });

        // Ventana
        // Array for icon and text for Spinner
        aList = new ArrayList<>();
        // This list starts its values at -1, so the labels run from (-1) to +4 after the blank
        // row, seven rows in all, and the points array must match that length.
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.silvm00));
        hm.put("Name", "");
        hm.put("Imagen", "silvm00");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.square_1));
        hm.put("Name", "(-1). ");
        hm.put("Imagen", "square_1");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.square0));
        hm.put("Name", "0. ");
        hm.put("Imagen", "square0");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.square1));
        hm.put("Name", "+1. ");
        hm.put("Imagen", "square1");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.square2));
        hm.put("Name", "+2. ");
        hm.put("Imagen", "square2");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.square3));
        hm.put("Name", "+3. ");
        hm.put("Imagen", "square3");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.square4));
        hm.put("Name", "+4. ");
        hm.put("Imagen", "square4");
        aList.add(hm);
        // Array with result values
        final int[] selectedValues2 = getResources().getIntArray(R.array.bal_ventanaV_array);
        // Keys used in Hashmap
        String[] from2 = {"Icon","Name"};
        // Ids of views in listview_layout
        int[] to2 = {R.id.icon,R.id.txtTitle};
        // Instantiating an adapter
        // to store each items
        final Spinner spn2 = (Spinner) view.findViewById(R.id.spnVentana);
        SimpleAdapter adapter2 = new mySpinnerAdapter(getActivity(), aList, R.layout.spinner_row_ballard,
                from2, to2);
        adapter2.setDropDownViewResource(R.layout.spinner_row_ballard);
        spn2.setAdapter(adapter2);
        // Check the selected value
        spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // As with the other picture spinners, the position is looked up in this item's own
                // array, and a -99 entry leaves the item unset.
                if (selectedValues2[position] != -99) id2 = selectedValues2[position];
                else id2 = -99;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -99;
                mostrarResultado();
            }
        });

        // Rebote
        // Array for icon and text for Spinner
        aList = new ArrayList<>();
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.silvm00));
        hm.put("Name", "");
        hm.put("Imagen", "silvm00");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.arm0));
        hm.put("Name", "0. ");
        hm.put("Imagen", "arm0");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.arm1));
        hm.put("Name", "1. ");
        hm.put("Imagen", "arm1");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.arm2));
        hm.put("Name", "2. ");
        hm.put("Imagen", "arm2");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.arm3));
        hm.put("Name", "3. ");
        hm.put("Imagen", "arm3");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.arm4));
        hm.put("Name", "4. ");
        hm.put("Imagen", "arm4");
        aList.add(hm);
        // Array with result values
        final int[] selectedValues3 = getResources().getIntArray(R.array.bal_reboteV_array);
        // Keys used in Hashmap
        String[] from3 = {"Icon","Name"};
        // Ids of views in listview_layout
        int[] to3 = {R.id.icon,R.id.txtTitle};
        // Instantiating an adapter
        // to store each items
        final Spinner spn3 = (Spinner) view.findViewById(R.id.spnRebote);
        SimpleAdapter adapter3 = new mySpinnerAdapter(getActivity(), aList, R.layout.spinner_row_ballard,
                from3, to3);
        adapter3.setDropDownViewResource(R.layout.spinner_row_ballard);
        spn3.setAdapter(adapter3);
        // Check the selected value
        spn3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (selectedValues3[position] != -99) id3 = selectedValues3[position];
                else id3 = -99;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -99;
                mostrarResultado();
            }
        });

        // Angulo
        // Array for icon and text for Spinner
        aList = new ArrayList<>();
        // This list has one row more than the others, with labels up to +5, so its points array
        // needs eight entries.
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.silvm00));
        hm.put("Name", "");
        hm.put("Imagen", "silvm00");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.angle_1));
        hm.put("Name", "(-1). ");
        hm.put("Imagen", "angle_1");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.angle0));
        hm.put("Name", "0. ");
        hm.put("Imagen", "angle0");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.angle1));
        hm.put("Name", "+1. ");
        hm.put("Imagen", "angle1");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.angle2));
        hm.put("Name", "+2. ");
        hm.put("Imagen", "angle2");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.angle3));
        hm.put("Name", "+3. ");
        hm.put("Imagen", "angle3");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.angle4));
        hm.put("Name", "+4. ");
        hm.put("Imagen", "angle4");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.angle5));
        hm.put("Name", "+5. ");
        hm.put("Imagen", "angle5");
        aList.add(hm);
        // Array with result values
        final int[] selectedValues4 = getResources().getIntArray(R.array.bal_anguloV_array);
        // Keys used in Hashmap
        String[] from4 = {"Icon","Name"};
        // Ids of views in listview_layout
        int[] to4 = {R.id.icon,R.id.txtTitle};
        // Instantiating an adapter
        // to store each items
        final Spinner spn4 = (Spinner) view.findViewById(R.id.spnAngulo);
        SimpleAdapter adapter4 = new mySpinnerAdapter(getActivity(), aList, R.layout.spinner_row_ballard,
                from4, to4);
        adapter4.setDropDownViewResource(R.layout.spinner_row_ballard);
        spn4.setAdapter(adapter4);
        // Check the selected value
        spn4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (selectedValues4[position] != -99) id4 = selectedValues4[position];
                else id4 = -99;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -99;
                mostrarResultado();
            }
        });

        // Signo de bufanda
        // Array for icon and text for Spinner
        aList = new ArrayList<>();
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.silvm00));
        hm.put("Name", "");
        hm.put("Imagen", "silvm00");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.scarf_1));
        hm.put("Name", "(-1). ");
        hm.put("Imagen", "scarf_1");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.scarf0));
        hm.put("Name", "0. ");
        hm.put("Imagen", "scarf0");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.scarf1));
        hm.put("Name", "+1. ");
        hm.put("Imagen", "scarf1");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.scarf2));
        hm.put("Name", "+2. ");
        hm.put("Imagen", "scarf2");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.scarf3));
        hm.put("Name", "+3. ");
        hm.put("Imagen", "scarf3");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.scarf4));
        hm.put("Name", "+4. ");
        hm.put("Imagen", "scarf4");
        aList.add(hm);
        // Array with result values
        final int[] selectedValues5 = getResources().getIntArray(R.array.bal_signoV_array);
        // Keys used in Hashmap
        String[] from5 = {"Icon","Name"};
        // Ids of views in listview_layout
        int[] to5 = {R.id.icon,R.id.txtTitle};
        // Instantiating an adapter
        // to store each items
        final Spinner spn5 = (Spinner) view.findViewById(R.id.spnSigno);
        SimpleAdapter adapter5 = new mySpinnerAdapter(getActivity(), aList, R.layout.spinner_row_ballard,
                from5, to5);
        adapter5.setDropDownViewResource(R.layout.spinner_row_ballard);
        spn5.setAdapter(adapter5);
        // Check the selected value
        spn5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (selectedValues5[position] != -99) id5 = selectedValues5[position];
                else id5 = -99;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -99;
                mostrarResultado();
            }
        });

        // Talon
        // Array for icon and text for Spinner
        aList = new ArrayList<>();
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.silvm00));
        hm.put("Name", "");
        hm.put("Imagen", "silvm00");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.heel_1));
        hm.put("Name", "(-1). ");
        hm.put("Imagen", "heel_1");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.heel0));
        hm.put("Name", "0. ");
        hm.put("Imagen", "heel0");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.heel1));
        hm.put("Name", "+1. ");
        hm.put("Imagen", "heel1");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.heel2));
        hm.put("Name", "+2. ");
        hm.put("Imagen", "heel2");
        aList.add(hm);
        hm = new HashMap<>();
        hm.put("Icon", String.valueOf(R.mipmap.heel3));
        hm.put("Name", "+3. ");
        hm.put("Imagen", "heel3");
        aList.add(hm);
        hm = new HashMap<>();
        // The last row uses the drawable heel4_n, and Imagen repeats that name so the two fields
        // stay consistent.
        hm.put("Icon", String.valueOf(R.mipmap.heel4_n));
        hm.put("Name", "+4. ");
        hm.put("Imagen", "heel4_n");
        aList.add(hm);
        // Array with result values
        final int[] selectedValues6 = getResources().getIntArray(R.array.bal_talonV_array);
        // Keys used in Hashmap
        String[] from6 = {"Icon","Name"};
        // Ids of views in listview_layout
        int[] to6 = {R.id.icon,R.id.txtTitle};
        // Instantiating an adapter
        // to store each items
        final Spinner spn6 = (Spinner) view.findViewById(R.id.spnTalon);
        SimpleAdapter adapter6 = new mySpinnerAdapter(getActivity(), aList, R.layout.spinner_row_ballard,
                from6, to6);
        adapter6.setDropDownViewResource(R.layout.spinner_row_ballard);
        spn6.setAdapter(adapter6);
        // Check the selected value
        spn6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (selectedValues6[position] != -99) id6 = selectedValues6[position];
                else id6 = -99;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -99;
                mostrarResultado();
            }
        });

        // Piel
        // Array with result values
        final int[] selectedValues7 = getResources().getIntArray(R.array.bal_pielV_array);
        // Text-only items use the standard ArrayAdapter, and the label array and the points array
        // are matched by position.
        final Spinner spn7 = (Spinner) view.findViewById(R.id.spnPiel);
        ArrayAdapter<CharSequence> adapter7
                = ArrayAdapter.createFromResource(getActivity(), R.array.bal_piel_array,
                R.layout.score_spinner_item);
        adapter7.setDropDownViewResource(R.layout.score_spinner_item);
        spn7.setAdapter(adapter7);
        spn7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is used both as the label index and as the index into the points
                // array, so the two resource arrays must be the same length and order.
                int seleccionado = i;
                // Calculos
                if (selectedValues7[seleccionado] != -99) id7 = selectedValues7[seleccionado];
                else id7 = -99;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id7 = -99;
                mostrarResultado();
            }
        });

        // Lanugo
        // Array with result values
        final int[] selectedValues8 = getResources().getIntArray(R.array.bal_lanugoV_array);
        final Spinner spn8 = (Spinner) view.findViewById(R.id.spnLanugo);
        ArrayAdapter<CharSequence> adapter8
                = ArrayAdapter.createFromResource(getActivity(), R.array.bal_lanugo_array,
                R.layout.score_spinner_item);
        adapter8.setDropDownViewResource(R.layout.score_spinner_item);
        spn8.setAdapter(adapter8);
        spn8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int seleccionado = i;
                // Calculos
                if (selectedValues8[seleccionado] != -99) id8 = selectedValues8[seleccionado];
                else id8 = -99;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id8 = -99;
                mostrarResultado();
            }
        });

        // Superficie
        // Array with result values
        final int[] selectedValues9 = getResources().getIntArray(R.array.bal_superficieV_array);
        final Spinner spn9 = (Spinner) view.findViewById(R.id.spnSuperficie);
        ArrayAdapter<CharSequence> adapter9
                = ArrayAdapter.createFromResource(getActivity(), R.array.bal_superficie_array,
                R.layout.score_spinner_item);
        adapter9.setDropDownViewResource(R.layout.score_spinner_item);
        spn9.setAdapter(adapter9);
        spn9.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int seleccionado = i;
                // Calculos
                if (selectedValues9[seleccionado] != -99) id9 = selectedValues9[seleccionado];
                else id9 = -99;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id9 = -99;
                mostrarResultado();
            }
        });

        // Mamas
        // Array with result values
        final int[] selectedValues10 = getResources().getIntArray(R.array.bal_mamasV_array);
        final Spinner spn10 = (Spinner) view.findViewById(R.id.spnMamas);
        ArrayAdapter<CharSequence> adapter10
                = ArrayAdapter.createFromResource(getActivity(), R.array.bal_mamas_array,
                R.layout.score_spinner_item);
        adapter10.setDropDownViewResource(R.layout.score_spinner_item);
        spn10.setAdapter(adapter10);
        spn10.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int seleccionado = i;
                // Calculos
                if (selectedValues10[seleccionado] != -99) id10 = selectedValues10[seleccionado];
                else id10 = -99;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id10 = -99;
                mostrarResultado();
            }
        });

        // Ojo y Oreja
        // Array with result values
        final int[] selectedValues11 = getResources().getIntArray(R.array.bal_ojoorejaV_array);
        final Spinner spn11 = (Spinner) view.findViewById(R.id.spnOjooreja);
        ArrayAdapter<CharSequence> adapter11
                = ArrayAdapter.createFromResource(getActivity(), R.array.bal_ojooreja_array,
                R.layout.score_spinner_item);
        adapter11.setDropDownViewResource(R.layout.score_spinner_item);
        spn11.setAdapter(adapter11);
        spn11.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int seleccionado = i;
                // Calculos
                if (selectedValues11[seleccionado] != -99) id11 = selectedValues11[seleccionado];
                else id11 = -99;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id11 = -99;
                mostrarResultado();
            }
        });

        // Genitales masculinos
        // Array with result values
        final int[] selectedValues12m = getResources().getIntArray(R.array.bal_genitalesmV_array);
        // Looked up again here, and the view is the same one the sex listener already holds, so
        // the listener and this adapter act on a single spinner.
        spnGenitalesm = (Spinner) view.findViewById(R.id.spnGenitalesm);
        ArrayAdapter<CharSequence> adapter12m
                = ArrayAdapter.createFromResource(getActivity(), R.array.bal_genitalesm_array,
                R.layout.score_spinner_item);
        adapter12m.setDropDownViewResource(R.layout.score_spinner_item);
        spnGenitalesm.setAdapter(adapter12m);
        spnGenitalesm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int seleccionado = i;
                // Calculos
                if (selectedValues12m[seleccionado] != -99) id12 = selectedValues12m[seleccionado];
                else id12 = -99;
                // The male and female lists both write id12, and only the visible one is expected
                // to change it.
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id12 = -99;
                mostrarResultado();
            }
        });

        // Genitales femeninos
        // Array with result values
        final int[] selectedValues12f = getResources().getIntArray(R.array.bal_genitalesfV_array);
        spnGenitalesf = (Spinner) view.findViewById(R.id.spnGenitalesf);
        ArrayAdapter<CharSequence> adapter12f
                = ArrayAdapter.createFromResource(getActivity(), R.array.bal_genitalesf_array,
                R.layout.score_spinner_item);
        adapter12f.setDropDownViewResource(R.layout.score_spinner_item);
        spnGenitalesf.setAdapter(adapter12f);
        spnGenitalesf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int seleccionado = i;
                // Calculos
                if (selectedValues12f[seleccionado] != -99) id12 = selectedValues12f[seleccionado];
                else id12 = -99;
                // Writes the same id12 slot as the male list, so the last list to report a
                // selection sets the genital score.
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id12 = -99;
                mostrarResultado();
            }
        });

        // Fin Spinner region ------------------------------------------------------------------
    }

    //inner class of SpinnerAdapter (getView for icon & text)
    private class mySpinnerAdapter extends SimpleAdapter {

        /**
         * Passes data and bindings straight to SimpleAdapter, which keeps handling the drop-down
         * rows, while getView below draws the closed spinner.
         */
        mySpinnerAdapter(Context context, List<? extends Map<String, ?>> data,
                         int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is supplied and inflates a new row only when it is null.
            if (convertView == null)
                convertView = getActivity().getLayoutInflater().inflate(R.layout.spinner_row_ballard, null);
            // The list items were built as HashMap<String, String>, so this unchecked cast holds
            // for every row in the lists above.
            HashMap<String, String> hm = (HashMap<String, String>) getItem(position);
            TextView tv = (TextView) convertView.findViewById(R.id.txtTitle);
            tv.setText((String) hm.get("Name"));
            ImageView iv = (ImageView) convertView.findViewById(R.id.icon);
            // Turns the stored text back into the drawable id, for example
            // String.valueOf(R.mipmap.arm2) parses back to R.mipmap.arm2.
            iv.setImageResource(Integer.parseInt((String) hm.get("Icon")));
            TextView txtImagen = (TextView) convertView.findViewById(R.id.txtImagen);
            // The drawable's name is written into a text view of the row, where
            // Comun.crearHTMLScore or other code reading the layout can find it.
            txtImagen.setText((String) hm.get("Imagen"));
            return convertView;
        }
    }

    // Rounds by 0.0005 and keeps the integer part
    private double fmt(double d) {
        // Builds the number's decimal text by appending the shifted double to an empty string,
        // then cuts it at the decimal point, so the result is the integer part, truncated toward
        // zero.
        String s = "";
        // Shifts the value 0.0005 away from zero before cutting. For example, 32.4 becomes
        // "32.4005" and is cut to 32.0, and -1.5 becomes "-1.5005" and is cut to -1.0.
        if(d >= 0)
            s += (d + 0.0005);
        else
            s += (d - 0.0005);
        // Adding 0 to the index leaves the cut just before the dot, so no fractional digit is
        // kept.
        return Double.parseDouble(s.substring(0, s.indexOf('.') + 0));
    }

    //Calcular Ballard
    private void mostrarResultado() {
        // Resets the shared result fields before each run. total starts as -99 so that it can seed
        // both partial sums as "nothing yet".
        total = -99;
        // The ARGB value 0xFF4CAF50 is the same one notificar2Score checks first when choosing the
        // notification title colour.
        color = 0xFF4CAF50;
        texto = "";
        double dsemanas, ddias, dweek;

        // id collects the picture items id1 to id6, and noNeuro, below, collects the text items
        // id7 to id12. Both start from -99 through total.
        int id = -99;
        int noNeuro;

        //Sumar vars
        id = sumarTotales(id1, total);
        // Each call skips an unset item. For example, with id1 = 3, id2 unset and id3 = 2, the
        // running value goes from 3 to 3 and then to 5.
        id = sumarTotales(id2, id);
        id = sumarTotales(id3, id);
        id = sumarTotales(id4, id);
        id = sumarTotales(id5, id);
        id = sumarTotales(id6, id);

        //No Neurologicos
        noNeuro = sumarTotales(id7, total);
        // The second group is summed the same way, so a group with no set items stays at -99.
        noNeuro = sumarTotales(id8, noNeuro);
        noNeuro = sumarTotales(id9, noNeuro);
        noNeuro = sumarTotales(id10, noNeuro);
        noNeuro = sumarTotales(id11, noNeuro);
        noNeuro = sumarTotales(id12, noNeuro);

        // Sumar id y noNeuro
        total = sumarTotales(id, total);
        // The groups are combined with the same skip rule: a group at -99 adds nothing, and total
        // stays -99 only when all twelve items are unset.
        total = sumarTotales(noNeuro, total);

        // Every point adds 0.4 weeks to a base of 24 weeks. For example, total 21 gives 24 + 8.4 =
        // 32.4, and total -2 gives 23.2.
        dweek = 24 + (total * 0.4);
        // The whole weeks come from fmt, for example 32.4 gives 32.
        dsemanas = fmt(dweek);
        // The remaining fraction of a week is turned into rounded days. For 32.4, (32.4 - 32) x 7
        // = 2.8, which rounds to 3, so the text reads 32 weeks and 3 days. For 23.2 it gives 1.4,
        // which rounds to 1 day.
        ddias = Math.round((dweek - dsemanas)*7);
        // The weeks and days are computed even when nothing is set but are only shown when at
        // least one item has a value, so a partial score still produces a result line.
        if (total != -99) {
            texto = getResources().getString(R.string.bal_semanas) + " " +
                    formater.format(dsemanas) + " " +
                    getResources().getString(R.string.bal_dias) + " " +
                    formater.format(ddias);
            // Show result
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        }else{
            // With no items set, the snackbar is still shown but with empty text, which replaces
            // any earlier result.
            tv.setText("");
            snack.show();
        }

        // Refrescar indicador
        scoreCompleto(getView());

    }

    /**
     * Checks every one of the twelve items: if all are set, it shows the done icon tinted through
     * Comun.recuperarColor(color), and otherwise it shows a grey warning icon. It always returns
     * true, and mostrarResultado does not use the result.
     */
    public boolean scoreCompleto(View view) {
        // Mostrar error si score incompleto
        ImageView errorIcon = (ImageView) view.findViewById(R.id.txtImg);
        // Any single -99 among the twelve fields, including id12 after a sex change, counts as
        // incomplete.
        if(id1 != -99 && id2 != -99 && id3 != -99 && id4 != -99 &&
                id5 != -99 && id6 != -99 && id7 != -99 && id8 != -99 &&
                id9 != -99 && id10 != -99 && id11 != -99 && id12 != -99) {
            errorIcon.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            errorIcon.setImageResource(R.mipmap.ic_done);
        }else {
            errorIcon.setColorFilter(ContextCompat.getColor(getContext(),  R.color.gris));
            errorIcon.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    /**
     * The Comun helper receives the root view and the snackbar parts. The patient id and
     * observations are then cleared, so the next dialog starts from its hints.
     */
    public void limpiarScore(View view) {
        // Clean all fields
        Comun.limpiarScores(view, tv, snack);
        // Clean the patient id
        idpat = ""; observ = "";
    }

    public void notificarScore() {
        // Notifying goes through the patient dialog first, and the notification is posted only
        // when the dialog is accepted.
        dialogoId("notify");
    }

    public void salvarScore() {
        // Saving and emailing do not call crearScoreHTML here, and both buttons only show the
        // pplus_funcion message.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the info screen on top of this one and adds it to the back stack so Back returns here.
     * It also sets info so that the sex listener's reset is skipped.
     */
    public void infoScore() {
        Bundle bundle = new Bundle();
        bundle.putString("section_number", mParam1);
        bundle.putString("info", getResources().getString(R.string.info_bal));
        bundle.putString("link", getResources().getString(R.string.bal_link));
        String opcion = "opcion";
        bundle.putString("opc", opcion);
        // newInstance receives the same values, but setArguments on the next line replaces
        // whatever Bundle it stored with this one, so InfoFragment reads the keys put above.
        Fragment frag = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_bal),
                getResources().getString(R.string.bal_link),
                opcion);
        frag.setArguments(bundle);
        // replace swaps the content container, and addToBackStack under this class's name lets
        // Back bring this fragment's view back, which runs initViews again.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, frag)
                .addToBackStack(getClass().getName())
                .commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
        info = true;
    }

    /**
     * Chooses the notification title colour by comparing color with two fixed ARGB values, falling
     * back to rojo for any other value. It then posts the notification through Comun with the
     * current total and texto and closes the floating menu.
     */
    public void notificar2Score(String id) {
        // Notificar el score
        int colorTitleType;
        if (color == 0xFF4CAF50)
            colorTitleType = Comun.getColorGoo(getContext(), R.color.verde);
        else if (color == 0xFFFF9800)
            colorTitleType = Comun.getColorGoo(getContext(), R.color.naranja);
        else
            colorTitleType = Comun.getColorGoo(getContext(), R.color.rojo);

        String title = getResources().getString(R.string.title_activity_ballard);
        String msgTitle = id;
        // The dialog already replaces an empty id with the default text, and this check covers a
        // caller that passes an empty string directly.
        if (msgTitle.equals(""))
            msgTitle = getResources().getString(R.string.paciente_id_default);

        // Build notification
        Comun.createNotification(
                getActivity(),
                getActivity().getApplicationContext(),
                getClass().getSimpleName(), title,
                msgTitle, total, texto, colorTitleType
        );

        if(fabMenu.isExpanded()) fabMenu.collapse();
    }

    // Diálogo para obtener Id de paciente
    public void dialogoId(final String opcion){
        // Preparar diálogo
        AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
        // The dialog layout is inflated with a null parent because AlertDialog attaches it through
        // setView.
        final View vista = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        alerta.setView(vista);
        alerta.setTitle(getResources().getString(R.string.paciente));
        alerta.setMessage(getResources().getString(R.string.paciente_id));
        alerta.setIcon(R.mipmap.ic_launcher);
        alerta.setCancelable(true);

        // Variables del diálogo
        final EditText ev = (EditText) vista.findViewById(R.id.edtPacienteId);
        // A stored id is shown as editable text, and an empty one leaves the field blank with the
        // default as a hint, so the hint is never submitted as a value.
        if (idpat.equals(""))
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        else
            ev.setText(idpat);

        final EditText evObs = (EditText) vista.findViewById(R.id.edtObservaciones);
        if (observ.equals(""))
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        else
            evObs.setText(observ);

        // On accept, both answers are stored in the fields first, so the chosen action and the
        // next dialog see the same values.
        alerta.setPositiveButton (getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {

                        idpat = ev.getText().toString();
                        // An empty entry is replaced by the default id text, so later logs and
                        // notifications never carry an empty patient id.
                        if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                        observ = evObs.getText().toString();
                        if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);

                        //Funcion para transferir
                        switch (opcion){
                            case "notify":
                                // Posts the notification first and then logs it with the total and
                                // result text joined by a newline.
                                notificar2Score(idpat);
                                // Log event
                                String logescontrol = Comun.crearMsgLogs(
                                        getResources().getString(R.string.notificar),
                                        getResources().getString(R.string.title_activity_ballard),
                                        idpat,
                                        observ,
                                        getResources().getString(R.string.total_score)
                                                + total + "\n" + texto
                                );
                                Logs log = new Logs(logescontrol);
                                db.createLogs(log);
                                break;
                            // The save and default branches build the same data string, using a
                            // <br/> break for the HTML page, and differ only in the mode string
                            // that crearScoreHTML checks.
                            case "save":
                                crearScoreHTML(
                                        getResources().getString(R.string.title_activity_ballard),
                                        idpat,
                                        observ,
                                        getResources().getString(R.string.total_score)
                                                + total + "<br/>" + texto,
                                        "salvar"
                                );
                                break;
                            // Any option other than "notify" or "save" takes the email path.
                            default:
                                crearScoreHTML(
                                        getResources().getString(R.string.title_activity_ballard),
                                        idpat,
                                        observ,
                                        getResources().getString(R.string.total_score)
                                                + total + "<br/>" + texto,
                                        "email"
                                );
                        }
                    }
                });

        // Cancelling discards the typed answers, so idpat and observ keep their earlier values.
        alerta.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Acción cuando se cancele el diálogo
                        dialog.cancel();
                    }
                });

        alerta.create().show();

        // The floating menu is collapsed right after the dialog opens, so it is closed behind the
        // dialog.
        if(fabMenu.isExpanded()) fabMenu.collapse();

    }

    // Página devuelta para envío (correo electronico)
    public void crearScoreHTML(String tipo, String paciente, String observ, String datos, String envio) {
        // Guards against an empty patient, so the page and the records always carry an id.
        if (paciente.equals("")) paciente = getResources().getString(R.string.paciente_id_default);
        // Función creación html (genérica)
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01,
                tipo, paciente, observ, datos, color, total);
        // Save the score, or create file html and send it
        if (envio.equals("salvar")) {
            // Log save case
            String logescontrol = Comun.crearMsgLogs(
                    getResources().getString(R.string.guardar),
                    tipo,
                    paciente,
                    observ,
                    datos.replace("<br/>", "\n")
            );
            // In save mode the log row is written before the assessment row, and both use the same
            // patient, observations and data, with <br/> turned back into newlines for the log.
            Logs log = new Logs(logescontrol);
            db.createLogs(log);

            // Save Assessment
            Assessment assessment = new Assessment(paciente, tipo, html,
                    total, texto, color, observ);
            // The stored assessment keeps the generated HTML together with total, texto and color,
            // so it can be shown later without recalculating.
            db.createAssessment(assessment);

            Toast.makeText(getActivity(),
                    getResources().getString(R.string.guardar_score),
                    Toast.LENGTH_SHORT).show();
        } else {
            // In email mode the log row is written before the file, so a failed write or a missing
            // mail app still leaves the email attempt in the log.
            try {
                // Log email case
                String logescontrol = Comun.crearMsgLogs(
                        getResources().getString(R.string.email),
                        tipo,
                        paciente,
                        observ,
                        datos.replace("<br/>", "\n")
                );
                Logs log = new Logs(logescontrol);
                db.createLogs(log);

                // Uses a fixed file name, so each email overwrites the previous cached page, and
                // the same name is passed on to the email intent as the attachment.
                String filename = "score.html";
                Comun.createCachedFile(getActivity(), filename, html);
                // Create email
                startActivity(Comun.getSendEmailIntent(
                        getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_ballard),
                        getResources().getString(R.string.email_adj),
                        filename));
            } catch (IOException e) {
                // A failed file write is printed and shown in a toast. No email is started.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // Thrown by startActivity when no app can handle the email intent, and the user
                // gets the email_gmail message instead.
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.email_gmail),
                        Toast.LENGTH_SHORT).show();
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
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Both score menu entries only show the pplus_funcion message and consume the click by
        // returning true.
        if (id == R.id.action_info) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.pplus_funcion),
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        if (id == R.id.action_alarma) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.pplus_funcion),
                    Toast.LENGTH_SHORT).show();
            return true;
        }

        // Any other item goes to the default handling, so the host activity's own menu entries
        // keep working.
        return super.onOptionsItemSelected(item);
    }

    // -------------------------------------------------------------------------------------------

    // Sumar totales
    public int sumarTotales(int id, int tot) {
        // Combines a value with a running sum where -99 means empty on both sides: (3, -99) gives
        // 3, (-99, -99) stays -99, (2, 5) gives 7, and (-99, 5) stays 5.
        if(tot == -99) {
            if (id != -99) tot = id;
        } else {
            if (id != -99) tot  = tot + id;
        }
        return tot;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection when the fragment is destroyed, and the runtime is free to
        // ignore the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the host menu to the list entry when this screen was opened with the option
        // "lista", and to the home entry otherwise. mParam2 must be non-null here, so the fragment
        // has to be created through newInstance.
        if(mParam2.equals("lista")) ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));

    }

}

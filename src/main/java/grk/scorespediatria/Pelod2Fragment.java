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

public class Pelod2Fragment extends Fragment {

    private static final String TAG = "PediatricScores";

    /**
     * Bundle key under which newInstance and infoScore store the section title that initViews
     * shows in the action bar.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Bundle key for the option string that onDestroyView compares with "lista" to pick the
     * navigation title it restores.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * Section title read from the arguments in onCreate. It becomes the action bar title and is
     * handed on to the info screen.
     */
    private String mParam1;
    /**
     * Option read from the arguments in onCreate. onDestroyView calls equals on it, so it has to
     * be set whenever the view is torn down.
     */
    private String mParam2;

    /**
     * Host activity as listener. It is set in onAttach and cleared in onDetach, so onButtonPressed
     * does nothing while the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Overlay behind the floating menu. Its background alpha is 0 while the menu is closed and 240
     * while it is open.
     */
    private FrameLayout frameLayout;
    private FloatingActionsMenu fabMenu;
    private FloatingActionButton btnLimpiar;
    private FloatingActionButton btnNotificar;
    private FloatingActionButton btnGuardar;
    private FloatingActionButton btnEmail;
    /**
     * One Snackbar reused for every result. tv is its message view, styled once in initViews and
     * rewritten on each recomputation.
     */
    private Snackbar snack;
    private TextView tv;
    /**
     * Layout handed to Comun.crearHTMLScore when the saved or emailed HTML report is built.
     */
    private RelativeLayout rlt01;

    /**
     * One label per age group. Only the label whose number matches the age group chosen in the age
     * spinner is visible.
     */
    private TextView txtTension1;
    private TextView txtTension2;
    private TextView txtTension3;
    private TextView txtTension4;
    private TextView txtTension5;
    private TextView txtTension6;
    /**
     * One blood pressure spinner per age group. All six write their points into id4.
     */
    private Spinner spnTension1;
    private Spinner spnTension2;
    private Spinner spnTension3;
    private Spinner spnTension4;
    private Spinner spnTension5;
    private Spinner spnTension6;

    /**
     * Creatinine labels, one per age group, shown and hidden together with the matching blood
     * pressure pair.
     */
    private TextView txtCreatinina1;
    private TextView txtCreatinina2;
    private TextView txtCreatinina3;
    private TextView txtCreatinina4;
    private TextView txtCreatinina5;
    private TextView txtCreatinina6;
    /**
     * One creatinine spinner per age group. All six write their points into id5.
     */
    private Spinner spnCreatinina1;
    private Spinner spnCreatinina2;
    private Spinner spnCreatinina3;
    private Spinner spnCreatinina4;
    private Spinner spnCreatinina5;
    private Spinner spnCreatinina6;

    /**
     * Points for each of the ten items, with -1 meaning not chosen. id4 holds whatever the last
     * blood pressure spinner to report wrote, and id5 does the same for the creatinine spinners.
     */
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    private int id6 = -1;
    private int id7 = -1;
    private int id8 = -1;
    private int id9 = -1;
    private int id10 = -1;
    /**
     * Sum of the chosen items, or -1 while no item is chosen. mostrarResultado rebuilds it from
     * scratch on every call.
     */
    private int total = -1;
    /**
     * Result colour. mostrarResultado sets it to RGB 76,175,80, scoreCompleto and the HTML report
     * read it, and notificar2Score maps it to a notification colour. It is 0 until the first
     * result.
     */
    private int color = 0;
    /**
     * Result sentence with the percentage. Notifications, log entries and reports reuse it.
     */
    private String texto = "";

    /**
     * Patient id from the last accepted dialog. It is empty until the dialog is first accepted and
     * after limpiarScore clears it.
     */
    private String idpat = "";
    /**
     * Observations from the last accepted dialog. They follow the same empty rule as idpat.
     */
    private String observ = "";

    /**
     * infoScore sets this just before leaving for the info screen. The first age selection after
     * returning clears it, so that one callback keeps the stored blood pressure and creatinine
     * points instead of wiping them.
     */
    private boolean info = false;

    private Tracker mTracker;

    /**
     * Database access, created anew in initViews and used for log entries and saved assessments.
     */
    private DatabaseHelper db;

    /**
     * Public no-argument constructor that the framework uses to recreate the fragment. Title and
     * option therefore travel in the arguments bundle and not through constructor parameters.
     */
    public Pelod2Fragment() {

    }

    /**
     * Packs the title and option into the arguments bundle, where onCreate reads them back under
     * the same two keys.
     */
    public static Pelod2Fragment newInstance(String section_number, String opcion) {
        Pelod2Fragment fragment = new Pelod2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, section_number);
        args.putString(ARG_SECTION_OPC, opcion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu never runs and the info and alarm actions do not
        // appear.
        setHasOptionsMenu(true);
        // Without arguments both mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards a Uri to the host activity. It has no effect between onDetach and the next
     * onAttach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails as soon as the fragment is attached if the host cannot receive interactions,
        // instead of failing later when mListener is used.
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
        // attachToRoot is false because the framework adds the returned view to container itself.
        View view = inflater.inflate(R.layout.fragment_pelod2, container, false);
        // All views and listeners are bound before the view is returned. Once laid out, each
        // spinner reports its initial selection, and those callbacks trigger the first calls to
        // mostrarResultado.
        initViews(view);
        return view;
    }

    /**
     * Binds every view, styles the result Snackbar and gives each spinner an adapter built from a
     * labels array plus a listener that reads points from a values array at the same position. For
     * every item both arrays must be equally long, since the selected position indexes the values
     * array directly. It runs again each time the view is rebuilt, for example after returning
     * from the info screen.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // A new helper is made on every view rebuild. It is used later only from the dialog and
        // report paths.
        db = new DatabaseHelper(getActivity());

        frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent, so the form looks normal until the menu opens.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        // Dims the content while the menu is open and removes the dimming and touch handling when
        // it closes.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // While the menu is open, any touch on the overlay closes it. Returning true
                // consumes that touch, so the form underneath does not also react.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Calls performClick so accessibility services still see a click before
                        // the menu collapses.
                        view.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener lets touches reach the form again once the menu is closed.
                frameLayout.setOnTouchListener(null);
            }
        });

        btnLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        btnNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        btnGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        btnEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        btnLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Passes the root view captured by initViews, not the clicked button, so
                // Comun.limpiarScores can reach the whole form.
                limpiarScore(view);
            }
        });

        btnNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        // Snackbar that shows the result
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // The message TextView inside the Snackbar, found through the snackbar_text id so its
        // layout can be changed.
        tv = (TextView)snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API level 17. Older devices rely on the horizontal
        // gravity set right after.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // The size is given in pixels because getDimension already converts the dimen resource to
        // pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        // Up to five lines, so a long result sentence wraps instead of being cut off.
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration replaces the LENGTH_LONG passed to make, so the result stays visible
        // until the next update replaces it.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        txtTension1 = (TextView) view.findViewById(R.id.txtTension1);
        txtTension2 = (TextView) view.findViewById(R.id.txtTension2);
        txtTension3 = (TextView) view.findViewById(R.id.txtTension3);
        txtTension4 = (TextView) view.findViewById(R.id.txtTension4);
        txtTension5 = (TextView) view.findViewById(R.id.txtTension5);
        txtTension6 = (TextView) view.findViewById(R.id.txtTension6);
        spnTension1 = (Spinner) view.findViewById(R.id.spnTension1);
        spnTension2 = (Spinner) view.findViewById(R.id.spnTension2);
        spnTension3 = (Spinner) view.findViewById(R.id.spnTension3);
        spnTension4 = (Spinner) view.findViewById(R.id.spnTension4);
        spnTension5 = (Spinner) view.findViewById(R.id.spnTension5);
        spnTension6 = (Spinner) view.findViewById(R.id.spnTension6);

        txtCreatinina1 = (TextView) view.findViewById(R.id.txtCreatinina1);
        txtCreatinina2 = (TextView) view.findViewById(R.id.txtCreatinina2);
        txtCreatinina3 = (TextView) view.findViewById(R.id.txtCreatinina3);
        txtCreatinina4 = (TextView) view.findViewById(R.id.txtCreatinina4);
        txtCreatinina5 = (TextView) view.findViewById(R.id.txtCreatinina5);
        txtCreatinina6 = (TextView) view.findViewById(R.id.txtCreatinina6);
        spnCreatinina1 = (Spinner) view.findViewById(R.id.spnCreatinina1);
        spnCreatinina2 = (Spinner) view.findViewById(R.id.spnCreatinina2);
        spnCreatinina3 = (Spinner) view.findViewById(R.id.spnCreatinina3);
        spnCreatinina4 = (Spinner) view.findViewById(R.id.spnCreatinina4);
        spnCreatinina5 = (Spinner) view.findViewById(R.id.spnCreatinina5);
        spnCreatinina6 = (Spinner) view.findViewById(R.id.spnCreatinina6);

        // Age group selector. Positions 0 to 4 select the first five age groups, and any other
        // position selects the sixth.
        Spinner spn_edad = (Spinner) view.findViewById(R.id.spnEdad);
        ArrayAdapter<CharSequence> adapter_edad = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_edad_array, R.layout.score_spinner_item);

        adapter_edad.setDropDownViewResource(R.layout.score_spinner_item);
        spn_edad.setAdapter(adapter_edad);

        // The age group decides which blood pressure and creatinine spinners are shown
        spn_edad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // After returning from the info screen, the rebuilt age spinner reports its
                // restored position first. That call only clears the flag and keeps the stored id4
                // and id5.
                if (info == true) {
                    info = false;
                } else {
                    // The fields are reset directly because setSelection(0) on a spinner already
                    // at position 0 fires no callback. Spinners moved back from another position
                    // report again later and write the value at index 0 of their own array into
                    // id4 or id5.
                    id4 = -1;
                    spnTension1.setSelection(0);
                    spnTension2.setSelection(0);
                    spnTension3.setSelection(0);
                    spnTension4.setSelection(0);
                    spnTension5.setSelection(0);
                    spnTension6.setSelection(0);
                    id5 = -1;
                    spnCreatinina1.setSelection(0);
                    spnCreatinina2.setSelection(0);
                    spnCreatinina3.setSelection(0);
                    spnCreatinina4.setSelection(0);
                    spnCreatinina5.setSelection(0);
                    spnCreatinina6.setSelection(0);
                }

                // Example: position 2 makes txtTension3, spnTension3, txtCreatinina3 and
                // spnCreatinina3 visible and hides the other ten labels and spinners of those two
                // kinds.
                if (i == 0) {
                    txtTension1.setVisibility(View.VISIBLE);
                    spnTension1.setVisibility(View.VISIBLE);

                    txtTension2.setVisibility(View.GONE);
                    spnTension2.setVisibility(View.GONE);
                    txtTension3.setVisibility(View.GONE);
                   spnTension3.setVisibility(View.GONE);
                    txtTension4.setVisibility(View.GONE);
                    spnTension4.setVisibility(View.GONE);
                    txtTension5.setVisibility(View.GONE);
                    spnTension5.setVisibility(View.GONE);
                    txtTension6.setVisibility(View.GONE);
                    spnTension6.setVisibility(View.GONE);

                    txtCreatinina1.setVisibility(View.VISIBLE);
                    spnCreatinina1.setVisibility(View.VISIBLE);

                    txtCreatinina2.setVisibility(View.GONE);
                    spnCreatinina2.setVisibility(View.GONE);
                    txtCreatinina3.setVisibility(View.GONE);
                    spnCreatinina3.setVisibility(View.GONE);
                    txtCreatinina4.setVisibility(View.GONE);
                    spnCreatinina4.setVisibility(View.GONE);
                    txtCreatinina5.setVisibility(View.GONE);
                    spnCreatinina5.setVisibility(View.GONE);
                    txtCreatinina6.setVisibility(View.GONE);
                    spnCreatinina6.setVisibility(View.GONE);
                } else if (i == 1) {
                    txtTension1.setVisibility(View.GONE);
                    spnTension1.setVisibility(View.GONE);

                    txtTension2.setVisibility(View.VISIBLE);
                    spnTension2.setVisibility(View.VISIBLE);
                    txtTension3.setVisibility(View.GONE);
                    spnTension3.setVisibility(View.GONE);
                    txtTension4.setVisibility(View.GONE);
                    spnTension4.setVisibility(View.GONE);
                    txtTension5.setVisibility(View.GONE);
                    spnTension5.setVisibility(View.GONE);
                    txtTension6.setVisibility(View.GONE);
                    spnTension6.setVisibility(View.GONE);

                    txtCreatinina1.setVisibility(View.GONE);
                    spnCreatinina1.setVisibility(View.GONE);

                    txtCreatinina2.setVisibility(View.VISIBLE);
                    spnCreatinina2.setVisibility(View.VISIBLE);
                    txtCreatinina3.setVisibility(View.GONE);
                    spnCreatinina3.setVisibility(View.GONE);
                    txtCreatinina4.setVisibility(View.GONE);
                    spnCreatinina4.setVisibility(View.GONE);
                    txtCreatinina5.setVisibility(View.GONE);
                    spnCreatinina5.setVisibility(View.GONE);
                    txtCreatinina6.setVisibility(View.GONE);
                    spnCreatinina6.setVisibility(View.GONE);
                } else if (i == 2) {
                    txtTension1.setVisibility(View.GONE);
                    spnTension1.setVisibility(View.GONE);
                    txtTension2.setVisibility(View.GONE);
                    spnTension2.setVisibility(View.GONE);

                    txtTension3.setVisibility(View.VISIBLE);
                    spnTension3.setVisibility(View.VISIBLE);
                    txtTension4.setVisibility(View.GONE);
                    spnTension4.setVisibility(View.GONE);
                    txtTension5.setVisibility(View.GONE);
                    spnTension5.setVisibility(View.GONE);
                    txtTension6.setVisibility(View.GONE);
                    spnTension6.setVisibility(View.GONE);

                    txtCreatinina1.setVisibility(View.GONE);
                    spnCreatinina1.setVisibility(View.GONE);
                    txtCreatinina2.setVisibility(View.GONE);
                    spnCreatinina2.setVisibility(View.GONE);

                    txtCreatinina3.setVisibility(View.VISIBLE);
                    spnCreatinina3.setVisibility(View.VISIBLE);
                    txtCreatinina4.setVisibility(View.GONE);
                    spnCreatinina4.setVisibility(View.GONE);
                    txtCreatinina5.setVisibility(View.GONE);
                    spnCreatinina5.setVisibility(View.GONE);
                    txtCreatinina6.setVisibility(View.GONE);
                    spnCreatinina6.setVisibility(View.GONE);
                } else if (i == 3) {
                    txtTension1.setVisibility(View.GONE);
                    spnTension1.setVisibility(View.GONE);
                    txtTension2.setVisibility(View.GONE);
                    spnTension2.setVisibility(View.GONE);
                    txtTension3.setVisibility(View.GONE);
                    spnTension3.setVisibility(View.GONE);

                    txtTension4.setVisibility(View.VISIBLE);
                    spnTension4.setVisibility(View.VISIBLE);
                    txtTension5.setVisibility(View.GONE);
                    spnTension5.setVisibility(View.GONE);
                    txtTension6.setVisibility(View.GONE);
                    spnTension6.setVisibility(View.GONE);

                    txtCreatinina1.setVisibility(View.GONE);
                    spnCreatinina1.setVisibility(View.GONE);
                    txtCreatinina2.setVisibility(View.GONE);
                    spnCreatinina2.setVisibility(View.GONE);
                    txtCreatinina3.setVisibility(View.GONE);
                    spnCreatinina3.setVisibility(View.GONE);

                    txtCreatinina4.setVisibility(View.VISIBLE);
                    spnCreatinina4.setVisibility(View.VISIBLE);
                    txtCreatinina5.setVisibility(View.GONE);
                    spnCreatinina5.setVisibility(View.GONE);
                    txtCreatinina6.setVisibility(View.GONE);
                    spnCreatinina6.setVisibility(View.GONE);
                } else if (i == 4) {
                    txtTension1.setVisibility(View.GONE);
                    spnTension1.setVisibility(View.GONE);
                    txtTension2.setVisibility(View.GONE);
                    spnTension2.setVisibility(View.GONE);
                      txtTension3.setVisibility(View.GONE);
                  spnTension3.setVisibility(View.GONE);
                   txtTension4.setVisibility(View.GONE);
                   spnTension4.setVisibility(View.GONE);
                    txtTension5.setVisibility(View.VISIBLE);
                    spnTension5.setVisibility(View.VISIBLE);
                    txtTension6.setVisibility(View.GONE);
                   spnTension6.setVisibility(View.GONE);

                    txtCreatinina1.setVisibility(View.GONE);
                    spnCreatinina1.setVisibility(View.GONE);
                    txtCreatinina2.setVisibility(View.GONE);
                    spnCreatinina2.setVisibility(View.GONE);
                    txtCreatinina3.setVisibility(View.GONE);
                    spnCreatinina3.setVisibility(View.GONE);
                    txtCreatinina4.setVisibility(View.GONE);
                    spnCreatinina4.setVisibility(View.GONE);

                    txtCreatinina5.setVisibility(View.VISIBLE);
                    spnCreatinina5.setVisibility(View.VISIBLE);
                    txtCreatinina6.setVisibility(View.GONE);
                    spnCreatinina6.setVisibility(View.GONE);
                } else {
                    txtTension1.setVisibility(View.GONE);
                    spnTension1.setVisibility(View.GONE);
                    txtTension2.setVisibility(View.GONE);
                    spnTension2.setVisibility(View.GONE);
                    txtTension3.setVisibility(View.GONE);
                    spnTension3.setVisibility(View.GONE);
                    txtTension4.setVisibility(View.GONE);
                    spnTension4.setVisibility(View.GONE);
                    txtTension5.setVisibility(View.GONE);
                    spnTension5.setVisibility(View.GONE);

                    txtTension6.setVisibility(View.VISIBLE);
                    spnTension6.setVisibility(View.VISIBLE);

                    txtCreatinina1.setVisibility(View.GONE);
                    spnCreatinina1.setVisibility(View.GONE);
                    txtCreatinina2.setVisibility(View.GONE);
                    spnCreatinina2.setVisibility(View.GONE);
                    txtCreatinina3.setVisibility(View.GONE);
                    spnCreatinina3.setVisibility(View.GONE);
                    txtCreatinina4.setVisibility(View.GONE);
                    spnCreatinina4.setVisibility(View.GONE);
                    txtCreatinina5.setVisibility(View.GONE);
                    spnCreatinina5.setVisibility(View.GONE);

                    txtCreatinina6.setVisibility(View.VISIBLE);
                    spnCreatinina6.setVisibility(View.VISIBLE);
                }
                // Recomputes right away, so cleared id4 and id5 show in the result before any
                // other spinner reports.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Points for the Glasgow item, read by position from a values array parallel to the labels
        // array of the adapter.
        final int[] glasgow_array = getResources().getIntArray(R.array.pel2_glasgowV_array);
        Spinner spn_glasgow = (Spinner) view.findViewById(R.id.spnGlasgow);

        final ArrayAdapter<CharSequence> adapter_glasgow = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_glasgow_array, R.layout.score_spinner_item);
        adapter_glasgow.setDropDownViewResource(R.layout.score_spinner_item);
        spn_glasgow.setAdapter(adapter_glasgow);

        spn_glasgow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // An entry of -1 in the values array leaves the item unset, so it stays out of
                // total and keeps the warning icon.
                int g = glasgow_array[i];
                if (g != -1) {
                    id1 = g;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With no selection the item counts as unset, just like a -1 entry.
                id1 = -1;
                mostrarResultado();
            }
        });

        // Points for the reaction item, stored in id2 with the same -1 rule.
        final int[] reaccion_array = getResources().getIntArray(R.array.pel2_reaccionV_array);
        Spinner spn_reaccion = (Spinner) view.findViewById(R.id.spnReaccion);

        final ArrayAdapter<CharSequence> adapter_reaccion = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_reaccion_array, R.layout.score_spinner_item);
        adapter_reaccion.setDropDownViewResource(R.layout.score_spinner_item);
        spn_reaccion.setAdapter(adapter_reaccion);

        spn_reaccion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int r = reaccion_array[i];
                if (r != -1) {
                    id2 = r;
                } else {
                    id2 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id2 = -1;
                mostrarResultado();
            }
        });

        // Points for the lactatemia item, stored in id3 with the same -1 rule.
        final int[] lactatemia_array = getResources().getIntArray(R.array.pel2_lactatemiaV_array);
        Spinner spn_lactatemia = (Spinner) view.findViewById(R.id.spnLactatemia);

        final ArrayAdapter<CharSequence> adapter_lactatemia = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_lactatemia_array, R.layout.score_spinner_item);
        adapter_lactatemia.setDropDownViewResource(R.layout.score_spinner_item);
        spn_lactatemia.setAdapter(adapter_lactatemia);

        spn_lactatemia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int r = lactatemia_array[i];
                if (r != -1) {
                    id3 = r;
                } else {
                    id3 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id3 = -1;
                mostrarResultado();
            }
        });

        // First of six blood pressure spinners, each with its own labels and values arrays. All
        // six store into id4, so the last one to report a selection decides the item's points.
        final int[] tension1_array = getResources().getIntArray(R.array.pel2_tension1V_array);
        spnTension1 = (Spinner) view.findViewById(R.id.spnTension1);

        final ArrayAdapter<CharSequence> adapter_tension1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_tension1_array, R.layout.score_spinner_item);
        adapter_tension1.setDropDownViewResource(R.layout.score_spinner_item);
        spnTension1.setAdapter(adapter_tension1);

        spnTension1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The values array of this age group is indexed by the selected position.
                int r = tension1_array[i];
                if (r != -1) {
                    id4 = r;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Second age group's blood pressure values, also stored in id4.
        final int[] tension2_array = getResources().getIntArray(R.array.pel2_tension2V_array);
        spnTension2 = (Spinner) view.findViewById(R.id.spnTension2);

        final ArrayAdapter<CharSequence> adapter_tension2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_tension2_array, R.layout.score_spinner_item);
        adapter_tension2.setDropDownViewResource(R.layout.score_spinner_item);
        spnTension2.setAdapter(adapter_tension2);

        spnTension2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int r = tension2_array[i];
                if (r != -1) {
                    id4 = r;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Third age group's blood pressure values, also stored in id4.
        final int[] tension3_array = getResources().getIntArray(R.array.pel2_tension3V_array);
        spnTension3 = (Spinner) view.findViewById(R.id.spnTension3);

        final ArrayAdapter<CharSequence> adapter_tension3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_tension3_array, R.layout.score_spinner_item);
        adapter_tension3.setDropDownViewResource(R.layout.score_spinner_item);
        spnTension3.setAdapter(adapter_tension3);

        spnTension3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int r = tension3_array[i];
                if (r != -1) {
                    id4 = r;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Fourth age group's blood pressure values, also stored in id4.
        final int[] tension4_array = getResources().getIntArray(R.array.pel2_tension4V_array);
        spnTension4 = (Spinner) view.findViewById(R.id.spnTension4);

        final ArrayAdapter<CharSequence> adapter_tension4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_tension4_array, R.layout.score_spinner_item);
        adapter_tension4.setDropDownViewResource(R.layout.score_spinner_item);
        spnTension4.setAdapter(adapter_tension4);

        spnTension4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int r = tension4_array[i];
                if (r != -1) {
                    id4 = r;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Fifth age group's blood pressure values, also stored in id4.
        final int[] tension5_array = getResources().getIntArray(R.array.pel2_tension5V_array);
        spnTension5 = (Spinner) view.findViewById(R.id.spnTension5);

        final ArrayAdapter<CharSequence> adapter_tension5 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_tension5_array, R.layout.score_spinner_item);
        adapter_tension5.setDropDownViewResource(R.layout.score_spinner_item);
        spnTension5.setAdapter(adapter_tension5);

        spnTension5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int r = tension5_array[i];
                if (r != -1) {
                    id4 = r;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Sixth age group's blood pressure values, shown for any age position above 4 and also
        // stored in id4.
        final int[] tension6_array = getResources().getIntArray(R.array.pel2_tension6V_array);
        spnTension6 = (Spinner) view.findViewById(R.id.spnTension6);

        final ArrayAdapter<CharSequence> adapter_tension6 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_tension6_array, R.layout.score_spinner_item);
        adapter_tension6.setDropDownViewResource(R.layout.score_spinner_item);
        spnTension6.setAdapter(adapter_tension6);

        spnTension6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int r = tension6_array[i];
                if (r != -1) {
                    id4 = r;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // First of six creatinine spinners, one per age group. All six store into id5, so the last
        // one to report decides the item's points.
        final int[] creatinina1_array = getResources().getIntArray(R.array.pel2_creatinina1V_array);
        spnCreatinina1 = (Spinner) view.findViewById(R.id.spnCreatinina1);

        final ArrayAdapter<CharSequence> adapter_creatinina1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_creatinina1_array, R.layout.score_spinner_item);
        adapter_creatinina1.setDropDownViewResource(R.layout.score_spinner_item);
        spnCreatinina1.setAdapter(adapter_creatinina1);

        spnCreatinina1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int r = creatinina1_array[i];
                if (r != -1) {
                    id5 = r;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id5 = -1;
                mostrarResultado();
            }
        });

        // Second age group's creatinine values, also stored in id5.
        final int[] creatinina2_array = getResources().getIntArray(R.array.pel2_creatinina2V_array);
        spnCreatinina2 = (Spinner) view.findViewById(R.id.spnCreatinina2);

        final ArrayAdapter<CharSequence> adapter_creatinina2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_creatinina2_array, R.layout.score_spinner_item);
        adapter_creatinina2.setDropDownViewResource(R.layout.score_spinner_item);
        spnCreatinina2.setAdapter(adapter_creatinina2);

        spnCreatinina2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int r = creatinina2_array[i];
                if (r != -1) {
                    id5 = r;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id5 = -1;
                mostrarResultado();
            }
        });

        // Third age group's creatinine values, also stored in id5.
        final int[] creatinina3_array = getResources().getIntArray(R.array.pel2_creatinina3V_array);
        spnCreatinina3 = (Spinner) view.findViewById(R.id.spnCreatinina3);

        final ArrayAdapter<CharSequence> adapter_creatinina3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_creatinina3_array, R.layout.score_spinner_item);
        adapter_creatinina3.setDropDownViewResource(R.layout.score_spinner_item);
        spnCreatinina3.setAdapter(adapter_creatinina3);

        spnCreatinina3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int r = creatinina3_array[i];
                if (r != -1) {
                    id5 = r;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id5 = -1;
                mostrarResultado();
            }
        });

        // Fourth age group's creatinine values, also stored in id5.
        final int[] creatinina4_array = getResources().getIntArray(R.array.pel2_creatinina4V_array);
        spnCreatinina4 = (Spinner) view.findViewById(R.id.spnCreatinina4);

        final ArrayAdapter<CharSequence> adapter_creatinina4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_creatinina4_array, R.layout.score_spinner_item);
        adapter_creatinina4.setDropDownViewResource(R.layout.score_spinner_item);
        spnCreatinina4.setAdapter(adapter_creatinina4);

        spnCreatinina4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int r = creatinina4_array[i];
                if (r != -1) {
                    id5 = r;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id5 = -1;
                mostrarResultado();
            }
        });

        // Fifth age group's creatinine values, also stored in id5.
        final int[] creatinina5_array = getResources().getIntArray(R.array.pel2_creatinina5V_array);
        spnCreatinina5 = (Spinner) view.findViewById(R.id.spnCreatinina5);

        final ArrayAdapter<CharSequence> adapter_creatinina5 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_creatinina5_array, R.layout.score_spinner_item);
        adapter_creatinina5.setDropDownViewResource(R.layout.score_spinner_item);
        spnCreatinina5.setAdapter(adapter_creatinina5);

        spnCreatinina5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int r = creatinina5_array[i];
                if (r != -1) {
                    id5 = r;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id5 = -1;
                mostrarResultado();
            }
        });

        // Sixth age group's creatinine values, also stored in id5.
        final int[] creatinina6_array = getResources().getIntArray(R.array.pel2_creatinina6V_array);
        spnCreatinina6 = (Spinner) view.findViewById(R.id.spnCreatinina6);

        final ArrayAdapter<CharSequence> adapter_creatinina6 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_creatinina6_array, R.layout.score_spinner_item);
        adapter_creatinina6.setDropDownViewResource(R.layout.score_spinner_item);
        spnCreatinina6.setAdapter(adapter_creatinina6);

        spnCreatinina6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int r = creatinina6_array[i];
                if (r != -1) {
                    id5 = r;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id5 = -1;
                mostrarResultado();
            }
        });

        // Points for the PaO2 item, stored in id6 with the same -1 rule.
        final int[] pao2_array = getResources().getIntArray(R.array.pel2_pao2V_array);
        Spinner spn_pao2 = (Spinner) view.findViewById(R.id.spnPao2);

        final ArrayAdapter<CharSequence> adapter_pao2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_pao2_array, R.layout.score_spinner_item);
        adapter_pao2.setDropDownViewResource(R.layout.score_spinner_item);
        spn_pao2.setAdapter(adapter_pao2);

        spn_pao2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int p = pao2_array[i];
                if (p != -1) {
                    id6 = p;
                } else {
                    id6 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id6 = -1;
                mostrarResultado();
            }
        });

        // Points for the PaCO2 item, stored in id7 with the same -1 rule.
        final int[] paco2_array = getResources().getIntArray(R.array.pel2_paco2V_array);
        Spinner spn_paco2 = (Spinner) view.findViewById(R.id.spnPaco2);

        final ArrayAdapter<CharSequence> adapter_paco2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_paco2_array, R.layout.score_spinner_item);
        adapter_paco2.setDropDownViewResource(R.layout.score_spinner_item);
        spn_paco2.setAdapter(adapter_paco2);

        spn_paco2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int p = paco2_array[i];
                if (p != -1) {
                    id7 = p;
                } else {
                    id7 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id7 = -1;
                mostrarResultado();
            }
        });

        // Points for the ventilation item, stored in id8 with the same -1 rule.
        final int[] ventilacion_array = getResources().getIntArray(R.array.pel2_ventilacionV_array);
        Spinner spn_ventilacion = (Spinner) view.findViewById(R.id.spnVentilacion);

        final ArrayAdapter<CharSequence> adapter_ventilacion = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_ventilacion_array, R.layout.score_spinner_item);
        adapter_ventilacion.setDropDownViewResource(R.layout.score_spinner_item);
        spn_ventilacion.setAdapter(adapter_ventilacion);

        spn_ventilacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int p = ventilacion_array[i];
                if (p != -1) {
                    id8 = p;
                } else {
                    id8 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id8 = -1;
                mostrarResultado();
            }
        });

        // Points for the leukocyte item, stored in id9 with the same -1 rule.
        final int[] leucocitos_array = getResources().getIntArray(R.array.pel2_leucocitosV_array);
        Spinner spn_leucocitos = (Spinner) view.findViewById(R.id.spnLeucocitos);

        final ArrayAdapter<CharSequence> adapter_leucocitos = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_leucocitos_array, R.layout.score_spinner_item);
        adapter_leucocitos.setDropDownViewResource(R.layout.score_spinner_item);
        spn_leucocitos.setAdapter(adapter_leucocitos);

        spn_leucocitos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int p = leucocitos_array[i];
                if (p != -1) {
                    id9 = p;
                } else {
                    id9 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id9 = -1;
                mostrarResultado();
            }
        });

        // Points for the platelet item, stored in id10, the last field that sumarTotales adds.
        final int[] plaquetas_array = getResources().getIntArray(R.array.pel2_plaquetasV_array);
        Spinner spn_plaquetas = (Spinner) view.findViewById(R.id.spnPlaquetas);

        final ArrayAdapter<CharSequence> adapter_plaquetas = ArrayAdapter.createFromResource(getActivity(),
                R.array.pel2_plaquetas_array, R.layout.score_spinner_item);
        adapter_plaquetas.setDropDownViewResource(R.layout.score_spinner_item);
        spn_plaquetas.setAdapter(adapter_plaquetas);

        spn_plaquetas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int p = plaquetas_array[i];
                if (p != -1) {
                    id10 = p;
                } else {
                    id10 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id10 = -1;
                mostrarResultado();
            }
        });
    }

    // Rounds to one decimal by cutting the string after the first digit past the point
    private double fmt(double d) {
        // Example: 49.2513 becomes 49.3013, the point sits at index 2, and substring(0, 4) gives
        // "49.3". Negative input has 0.05 subtracted instead, so halves round away from zero. The
        // inputs here lie between 0 and 100, a range where Double.toString writes plain decimal
        // text without an exponent, which the search for the point relies on.
        String s;
        if(d>=0){
            s = Double.toString(d + 0.05);
        }else{
            s = Double.toString(d - 0.05);
        }
        int ind = s.indexOf('.');
        // ind + 2 keeps exactly one digit after the point. Double.toString always writes at least
        // one digit there, as in "3.0", so the end index stays in range.
        return Double.parseDouble(s.substring(0, ind + 2));
    }

    /**
     * Recomputes the result from the ten item fields, shows it or an empty Snackbar, and refreshes
     * the completeness icon. Every spinner callback ends here, so the Snackbar always matches the
     * current fields.
     */
    private void mostrarResultado() {
        total = -1;
        // Each call resets the colour to this RGB green, which notificar2Score turns into the
        // verde notification colour.
        color = Color.rgb(76,175,80);
        texto = "";

        double logit;

        // sumarTotales skips items at -1 and leaves total at -1 until one is set, so a partly
        // filled form still gets a result. Example: id1 = 2 and id3 = 1 with all others at -1
        // gives total 3.
        total = sumarTotales(id1,total);
        total = sumarTotales(id2,total);
        total = sumarTotales(id3,total);
        total = sumarTotales(id4,total);
        total = sumarTotales(id5,total);
        total = sumarTotales(id6,total);
        total = sumarTotales(id7,total);
        total = sumarTotales(id8,total);
        total = sumarTotales(id9,total);
        total = sumarTotales(id10,total);

        // A sum of 0 is a real result here, because only -1 marks the case where no item is
        // chosen.
        if (total >= 0) {
            // Example: total 14 gives logit -6.61 + 6.58 = -0.03 and probability 1 / (1 + e^0.03),
            // about 0.4925, shown as 49.3 %. Total 0 gives about 0.0013, shown through fmt as 0.1
            // %.
            logit = -6.61 + (0.47 * total);
            double mortalidad = 1.0 / (1 + Math.exp(-logit));

            texto = getResources().getString(R.string.pel2_mortalidad) + " " + fmt(mortalidad*100) + " %";
            // Comun.snackbarBottom receives the sum and the sentence and shows them through tv and
            // snack.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With no item chosen the Snackbar is shown with empty text instead of being
            // dismissed.
            tv.setText("");
            snack.show();
        }

        // getView returns the fragment's root, which holds the txtImg status icon.
        scoreCompleto(getView());
    }

    /**
     * Only when all ten fields differ from -1 does it show the done icon tinted through
     * Comun.recuperarColor. Otherwise it shows a grey warning icon. The view must contain txtImg,
     * and the return value is always true.
     */
    public boolean scoreCompleto(View view) {
        ImageView txtImg = (ImageView) view.findViewById(R.id.txtImg);

        if (id1 != -1 && id2 !=-1 && id3 != -1 && id4 != -1 && id5 != -1 &&
                id6 != -1 && id7 != -1 && id8 != -1 && id9 != -1 && id10 != -1) {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            txtImg.setImageResource(R.mipmap.ic_done);
        } else {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            txtImg.setImageResource(R.mipmap.ic_warning);
        }

        return true;
    }

    /**
     * Comun.limpiarScores clears the form using the root view, tv and snack. Forgetting the id and
     * observations makes the next patient dialog show hints again instead of old text.
     */
    public void limpiarScore(View view) {
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * The notify, save and email buttons all open the same patient dialog. They differ only in the
     * option string that its positive button switches on.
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
     * Opens the info screen for this score with the info text and link resources and places it on
     * the back stack. It sets info so the age spinner keeps id4 and id5 when the view is rebuilt
     * on return.
     */
    public void infoScore() {
        Bundle arguments = new Bundle();
        Fragment fragment;
        // This bundle replaces whatever InfoFragment.newInstance stored, because setArguments
        // below runs after newInstance.
        arguments.putString(ARG_SECTION_TITLE, mParam1);
        arguments.putString("info", getResources().getString(R.string.info_pel2));
        arguments.putString("link", getResources().getString(R.string.pel2_link));
        arguments.putString("opc", ARG_SECTION_OPC);

        fragment = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_pel2),
                getResources().getString(R.string.pel2_link),
                ARG_SECTION_OPC);

        fragment.setArguments(arguments);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Replacing with a back stack entry keeps this fragment instance and its fields. Its view
        // is destroyed and later rebuilt through onCreateView and initViews when the user goes
        // back.
        fragmentManager.beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();

        ((MainActivity)getActivity()).setOriginalMenu(mParam1);

        // commit only schedules the transaction, and the view is rebuilt later on return. At that
        // point the age spinner's first callback sees the flag.
        info = true;
    }

    /**
     * Maps the result colour to a notification colour and raises a system notification with the
     * patient id, total and result text. RGB 76,175,80 maps to verde, RGB 255,152,0 maps to
     * naranja, and any other value, including the initial 0, maps to rojo.
     */
    public void notificar2Score(String idpat) {
        int colorNotif = 0;
        if (color == Color.rgb(76,175,80)) {
            colorNotif = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == Color.rgb(255,152,0)) {
            colorNotif = Comun.getColorGoo(getContext(), R.color.naranja);
        } else {
            colorNotif = Comun.getColorGoo(getContext(), R.color.rojo);
        }

        String title = getResources().getString(R.string.title_activity_pelod2);
        // An empty id falls back to the default patient label. From the dialog the id is never
        // empty, because the positive button already substitutes that label.
        String texto1 = (idpat.equals("") ? getResources().getString(R.string.paciente_id_default) : idpat);

        // The notification is tagged with this class's simple name and carries total and texto as
        // computed by the last mostrarResultado.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(),
                getClass().getSimpleName(), title, texto1,
                total, texto, colorNotif);

        // Closes the floating menu if it is still expanded once the notification is raised.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Shows a dialog that asks for patient id and observations, pre-filled from idpat and observ.
     * On accept it stores the entries and runs the action named by opcion: "notify" notifies and
     * logs, "save" stores a report, and anything else emails one. Cancel leaves the stored id and
     * observations unchanged.
     */
    public void dialogoId(final String opcion) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout is inflated with a null parent because the dialog supplies its own container
        // once setView is called.
        View alertLayout = inflater.inflate(R.layout.id_dialog, null);
        builder.setView(alertLayout);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText ev = (EditText) alertLayout.findViewById(R.id.edtPacienteId);

        // With no stored id the default label is only a hint, so the field text stays empty. A
        // stored id is filled in as editable text.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) alertLayout.findViewById(R.id.edtObservaciones);

        // Same rule for observations: the hint when none are stored, otherwise the previous text.
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty entries are replaced by default labels. After one accept, idpat and observ
                // are therefore never empty, and the next dialog shows them as text until
                // limpiarScore clears them.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }

                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                // The notify branch builds its log text with newline separators. The save and
                // email branches build HTML with <br/>, which crearScoreHTML turns back into
                // newlines for its own log entry.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);

                        // The log message holds the action, the score title, the patient, the
                        // observations and the total followed by the result sentence.
                        String msgLog = Comun.crearMsgLogs(
                                getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_pelod2),
                                idpat, observ,
                                getResources().getString(R.string.total_score) +
                                        total + "\n" +
                                        texto);
                        Logs logs = new Logs(msgLog);
                        db.createLogs(logs);
                        break;
                    case "save":
                        crearScoreHTML(
                                getResources().getString(R.string.title_activity_pelod2),
                                idpat, observ,
                                getResources().getString(R.string.total_score) +
                                        total + "<br/>" +
                                        texto, "salvar");
                        break;
                    // Any option other than notify and save, here "email", makes crearScoreHTML
                    // take its email path.
                    default:
                        crearScoreHTML(
                                getResources().getString(R.string.title_activity_pelod2),
                                idpat, observ,
                                getResources().getString(R.string.total_score) +
                                        total + "<br/>" +
                                        texto, "email");
                        break;
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel closes the dialog without touching idpat or observ.
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // The menu collapses as soon as the dialog opens, not when it is answered.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Builds the HTML report once, then either logs it and stores it as an assessment when opcion
     * is "salvar", or logs it, caches it as score.html and starts an email intent with it
     * attached.
     */
    public void crearScoreHTML(String score, String id, String obs, String body, String opcion) {
        String idpac = id;
        // Guards callers that pass an empty id. The dialog never does, but this method is public.
        if (idpac.equals("")) idpac = getResources().getString(R.string.paciente_id_default);
        // The HTML text is used either as the stored assessment's content or as the cached
        // attachment, and it embeds the current colour and total.
        String fichero = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01,
                score, idpac, obs, body, color, total);

        // Only the exact string "salvar" saves. Every other value takes the email path.
        if (opcion.equals("salvar")) {
            String msgLog = Comun.crearMsgLogs(
                    getResources().getString(R.string.guardar),
                    score, idpac, obs,
                    body.replace("<br/>", "\n"));
            Logs logs = new Logs(msgLog);
            db.createLogs(logs);

            // One assessment record holds the id, title, HTML report, total, result text, colour
            // and observations.
            Assessment assessment = new Assessment(idpac, score, fichero, total, texto, color, obs);
            db.createAssessment(assessment);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            // The log entry is written before the file and the intent, so it remains even when
            // sending fails.
            try {
                String msgLog = Comun.crearMsgLogs(
                        getResources().getString(R.string.email),
                        score, idpac, obs,
                        body.replace("<br/>", "\n"));
                Logs logs = new Logs(msgLog);
                db.createLogs(logs);

                // The attachment name given to getSendEmailIntent must match this cached file
                // name.
                Comun.createCachedFile(getActivity(), "score.html", fichero);
                Intent emailIntent = Comun
                        .getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_pelod2),
                        getResources().getString(R.string.email_adj),
                        "score.html");

                startActivity(emailIntent);
            } catch (IOException e) {
                // A failure to write the cached file shows the exception text in a toast, and no
                // intent is started.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ane)
            {
                // Reached when no installed activity can handle the email intent. The log entry
                // has already been written by then.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu, whose info and alarm actions are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Opens the info screen through infoScore and sets the info flag.
            case R.id.action_info:
                infoScore();
                return true;
            case R.id.action_alarma:
                // Opens Comun's alarm dialog for this score, titled with the score name and tagged
                // with this class's simple name.
                Comun.dialogoAlarm(
                        getActivity(),
                        getActivity().getApplicationContext(),
                        getResources().getString(R.string.title_activity_pelod2),
                        1, 120, 10, getClass().getSimpleName()
                );
                return true;
            default:
                // Other items go to the default handling, so the host can process them.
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
        // Asks the runtime for a garbage collection after destruction. The runtime is free to
        // ignore the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView(){
        // Restores the host menu to the list title when the fragment was opened with option
        // "lista", otherwise to the home title.
        super.onDestroyView();
        if (mParam2.equals("lista")) {
            ((MainActivity)getActivity()).setOriginalMenu(
                    getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity)getActivity()).setOriginalMenu(
                    getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Adds id to tot with -1 treated as absent on both sides. (-1, -1) stays -1, (3, -1) gives 3,
     * (-1, 3) gives 3 and (2, 3) gives 5. Total therefore remains -1 only while every item is
     * unset.
     */
    public int sumarTotales(int id, int tot) {
        if (tot == -1) {
            if (id != -1) {
                tot = id;
            }
        } else {
            if (id != -1) {
                tot += id;
            }
        }
        return tot;
    }

    /**
     * Callback contract that the host activity must implement. onAttach enforces it, and
     * onButtonPressed is its only caller here.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}

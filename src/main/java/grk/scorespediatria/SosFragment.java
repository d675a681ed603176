/*
 * Shows a fifteen-item score form in which each spinner feeds a number into a running total, then
 * turns that total into a colored snackbar result and a completion icon. Each spinner callback
 * stores its value in one of the id fields and calls mostrarResultado, which adds the fields with
 * sumarTotales, chooses color and texto from a threshold, and refreshes the snackbar and the
 * scoreCompleto icon. A floating action menu offers clearing, notification, and two items that
 * only show a toast. Notification goes through dialogoId, which asks for a patient id and
 * observations, then notificar2Score posts the notification and a log row is written.
 * crearScoreHTML renders the layout as HTML, either to store an Assessment or to attach to an
 * email.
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
 * Fragment for one score screen. Its host must be a MainActivity, because initViews, infoScore and
 * onDestroyView cast getActivity() to it, and must implement OnFragmentInteractionListener, which
 * onAttach enforces.
 */
public class SosFragment extends Fragment {

    /**
     * Argument key for the screen title. infoScore reuses the same literal key in the bundle it
     * builds for InfoFragment.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key for the navigation origin. onDestroyView compares the stored value with "lista"
     * to decide which menu title to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    private static final String TAG = "PediatricScores";
    /**
     * Screen title from the arguments. initViews sets it as the action bar title, and infoScore
     * passes it on to InfoFragment.
     */
    private String mParam1;
    /**
     * Navigation origin from the arguments. onDestroyView calls equals on it, so it must not be
     * null by the time the view is destroyed.
     */
    private String mParam2;
    /**
     * Menu holding the clear, notify, save and email buttons. notificar2Score and dialogoId
     * collapse it after they act.
     */
    private FloatingActionsMenu fabMenu;
    /**
     * Layout that crearScoreHTML hands to Comun.crearHTMLScore as the source for the HTML report.
     */
    private RelativeLayout rlt01;
    private OnFragmentInteractionListener mListener;
    private Tracker mTracker;
    /**
     * Database helper created in initViews. dialogoId and crearScoreHTML write Logs rows to it,
     * and crearScoreHTML also writes Assessment rows.
     */
    private DatabaseHelper db;
    /**
     * Text view inside the snackbar. It is kept so that mostrarResultado and limpiarScore can
     * rewrite the message without building a new snackbar.
     */
    private TextView tv;
    /**
     * Single snackbar reused for every result. It is set to indefinite duration, so it stays on
     * screen until it is replaced or dismissed elsewhere.
     */
    private Snackbar snack;

    /**
     * id1 to id15 hold the value chosen in each of the fifteen spinners. -1 means no score has
     * been chosen, and both sumarTotales and scoreCompleto depend on that sentinel.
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
    private int id11 = -1;
    private int id12 = -1;
    private int id13 = -1;
    private int id14 = -1;
    private int id15 = -1;
    /**
     * Sum of all chosen values, or -1 while no spinner has a value other than -1.
     */
    private int total = -1;
    /**
     * Result color. mostrarResultado sets it, notificar2Score compares it, and it is passed to
     * Comun.recuperarColor, crearHTMLScore and Assessment. It is 0 until the first recompute.
     */
    private int color = 0;
    /**
     * Interpretation text shown with the total. It is empty below the threshold and is appended to
     * logs, HTML summaries and notifications.
     */
    private String texto = "";
    /**
     * Patient id entered in the dialog. It is kept so the next dialog shows it again, and
     * limpiarScore resets it.
     */
    private String idpat = "";
    /**
     * Observations entered in the dialog. They are remembered like idpat and cleared by
     * limpiarScore.
     */
    private String observ = "";

    public SosFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with its title and origin stored in the argument bundle, so onCreate can
     * read them back after the system recreates the fragment.
     */
    public static SosFragment newInstance(String param1, String param2) {
        SosFragment fragment = new SosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment manager would never call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        // When no arguments were set, mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards a Uri to the host activity. It does nothing between onDetach and the next onAttach,
     * when the listener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException if the host does not implement the listener, instead
        // of failing later on a null callback.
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
        // Drops the activity reference so the detached fragment does not hold on to it.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_sos, container, false);
        initViews(view);
        return view;
    }

    /**
     * Wires every widget. It must run after mParam1 is set in onCreate and while the fragment is
     * attached, because it uses getActivity() and getResources().
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // A new DatabaseHelper is created each time the view is built, so it is tied to the
        // current activity.
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // Starts the dim overlay fully transparent, matching the collapsed menu.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Dims the screen behind the expanded menu. An alpha of 240 out of 255 is almost
                // opaque.
                frameLayout.getBackground().setAlpha(240);
                // While the menu is open, any touch on the overlay collapses it and is consumed by
                // returning true, so views underneath do not receive it.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        view.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener when the menu collapses stops the transparent overlay from
                // collapsing the menu on later touches.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton btnLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton btnNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton btnGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton btnEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        // limpiarScore receives the fragment root view captured from initViews, not the clicked
        // button, so Comun.limpiarScores can reach the whole form.
        btnLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });

        btnNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });

        // The save button and the email button each only show the pplus_funcion toast.
        // crearScoreHTML is reached through dialogoId instead.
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
        // Builds the result snackbar once with empty text. Later results only change tv and call
        // show or Comun.snackbarBottom.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists from API 17. SDK_INT above JELLY_BEAN (16) guards the call, and
        // setGravity below centers the text on every version.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // getDimension already returns pixels, so the size is applied in PX units to avoid scaling
        // it a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);  // show multiple line
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // The duration is switched to indefinite after creation, so the result stays visible
        // instead of disappearing after the long timeout.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // Numeric values that run parallel to the labels in sos_array. The position the spinner
        // reports indexes this array, so it must have at least as many entries as sos_array.
        final int[] selectedValues1 = getResources().getIntArray(R.array.sosV_array);
        Spinner spinner = (Spinner) view.findViewById(R.id.spnTaquicardia);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.sos_array, R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spinner.setAdapter(adapter);
        // Each selection stores that position's value in id1, with -1 standing for no score, and
        // recomputes the result at once.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, if position 2 maps to 1 in sosV_array, then id1 becomes 1. An entry
                // of -1 leaves id1 unscored.
                int valor = selectedValues1[position];
                if (valor != -1){
                    id1 = valor;
                }
                else {
                    id1 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Losing the selection treats this item as unanswered.
                id1 = -1;
                mostrarResultado();
            }
        });

        // Every remaining spinner repeats the same pattern with the same label and value arrays.
        // Only its view id and the id field it writes differ.
        final int[] selectedValues2 = getResources().getIntArray(R.array.sosV_array);
        Spinner spinner2 = (Spinner) view.findViewById(R.id.spnTaquipnea);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.sos_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spinner2.setAdapter(adapter2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = selectedValues2[position];
                if (valor != -1){
                    id2 = valor;
                }
                else {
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

        final int[] selectedValues3 = getResources().getIntArray(R.array.sosV_array);
        Spinner spinner3 = (Spinner) view.findViewById(R.id.spnFiebre);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.sos_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spinner3.setAdapter(adapter3);
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = selectedValues3[position];
                if (valor != -1){
                    id3 = valor;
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

        final int[] selectedValues4 = getResources().getIntArray(R.array.sosV_array);
        Spinner spinner4 = (Spinner) view.findViewById(R.id.spnSudoracion);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.sos_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spinner4.setAdapter(adapter4);
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = selectedValues4[position];
                if (valor != -1){
                    id4 = valor;
                }
                else {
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

        final int[] selectedValues5 = getResources().getIntArray(R.array.sosV_array);
        Spinner spinner5 = (Spinner) view.findViewById(R.id.spnAgitacion);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(),
                R.array.sos_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spinner5.setAdapter(adapter5);
        spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = selectedValues5[position];
                if (valor != -1){
                    id5 = valor;
                }
                else {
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

        final int[] selectedValues6 = getResources().getIntArray(R.array.sosV_array);
        Spinner spinner6 = (Spinner) view.findViewById(R.id.spnAnsiedad);
        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(),
                R.array.sos_array, R.layout.score_spinner_item);
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        spinner6.setAdapter(adapter6);
        spinner6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = selectedValues6[position];
                if (valor != -1){
                    id6 = valor;
                }
                else {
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

        final int[] selectedValues7 = getResources().getIntArray(R.array.sosV_array);
        Spinner spinner7 = (Spinner) view.findViewById(R.id.spnTemblores);
        ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(getActivity(),
                R.array.sos_array, R.layout.score_spinner_item);
        adapter7.setDropDownViewResource(R.layout.score_spinner_item);
        spinner7.setAdapter(adapter7);
        spinner7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = selectedValues7[position];
                if (valor != -1){
                    id7 = valor;
                }
                else {
                    id7 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id7 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues8 = getResources().getIntArray(R.array.sosV_array);
        Spinner spinner8 = (Spinner) view.findViewById(R.id.spnMovimientos);
        ArrayAdapter<CharSequence> adapter8 = ArrayAdapter.createFromResource(getActivity(),
                R.array.sos_array, R.layout.score_spinner_item);
        adapter8.setDropDownViewResource(R.layout.score_spinner_item);
        spinner8.setAdapter(adapter8);
        spinner8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = selectedValues8[position];
                if (valor != -1){
                    id8 = valor;
                }
                else {
                    id8 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id8 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues9 = getResources().getIntArray(R.array.sosV_array);
        Spinner spinner9 = (Spinner) view.findViewById(R.id.spnHipertonia);
        ArrayAdapter<CharSequence> adapter9 = ArrayAdapter.createFromResource(getActivity(),
                R.array.sos_array, R.layout.score_spinner_item);
        adapter9.setDropDownViewResource(R.layout.score_spinner_item);
        spinner9.setAdapter(adapter9);
        spinner9.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = selectedValues9[position];
                if (valor != -1){
                    id9 = valor;
                }
                else {
                    id9 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id9 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues10 = getResources().getIntArray(R.array.sosV_array);
        Spinner spinner10 = (Spinner) view.findViewById(R.id.spnLlanto);
        ArrayAdapter<CharSequence> adapter10 = ArrayAdapter.createFromResource(getActivity(),
                R.array.sos_array, R.layout.score_spinner_item);
        adapter10.setDropDownViewResource(R.layout.score_spinner_item);
        spinner10.setAdapter(adapter10);
        spinner10.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = selectedValues10[position];
                if (valor != -1){
                    id10 = valor;
                }
                else {
                    id10 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id10 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues11 = getResources().getIntArray(R.array.sosV_array);
        Spinner spinner11 = (Spinner) view.findViewById(R.id.spnMuecas);
        ArrayAdapter<CharSequence> adapter11 = ArrayAdapter.createFromResource(getActivity(),
                R.array.sos_array, R.layout.score_spinner_item);
        adapter11.setDropDownViewResource(R.layout.score_spinner_item);
        spinner11.setAdapter(adapter11);
        spinner11.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = selectedValues11[position];
                if (valor != -1){
                    id11 = valor;
                }
                else {
                    id11 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id11 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues12 = getResources().getIntArray(R.array.sosV_array);
        Spinner spinner12 = (Spinner) view.findViewById(R.id.spnInsomnio);
        ArrayAdapter<CharSequence> adapter12 = ArrayAdapter.createFromResource(getActivity(),
                R.array.sos_array, R.layout.score_spinner_item);
        adapter12.setDropDownViewResource(R.layout.score_spinner_item);
        spinner12.setAdapter(adapter12);
        spinner12.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = selectedValues12[position];
                if (valor != -1){
                    id12 = valor;
                }
                else {
                    id12 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id12 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues13 = getResources().getIntArray(R.array.sosV_array);
        Spinner spinner13 = (Spinner) view.findViewById(R.id.spnAlucinaciones);
        ArrayAdapter<CharSequence> adapter13 = ArrayAdapter.createFromResource(getActivity(),
                R.array.sos_array, R.layout.score_spinner_item);
        adapter13.setDropDownViewResource(R.layout.score_spinner_item);
        spinner13.setAdapter(adapter13);
        spinner13.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = selectedValues13[position];
                if (valor != -1){
                    id13 = valor;
                }
                else {
                    id13 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id13 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues14 = getResources().getIntArray(R.array.sosV_array);
        Spinner spinner14 = (Spinner) view.findViewById(R.id.spnVomitos);
        ArrayAdapter<CharSequence> adapter14 = ArrayAdapter.createFromResource(getActivity(),
                R.array.sos_array, R.layout.score_spinner_item);
        adapter14.setDropDownViewResource(R.layout.score_spinner_item);
        spinner14.setAdapter(adapter14);
        spinner14.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = selectedValues14[position];
                if (valor != -1){
                    id14 = valor;
                }
                else {
                    id14 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id14 = -1;
                mostrarResultado();
            }
        });

        // Last of the fifteen spinners. It writes id15, which mostrarResultado adds last and
        // scoreCompleto checks last.
        final int[] selectedValues15 = getResources().getIntArray(R.array.sosV_array);
        Spinner spinner15 = (Spinner) view.findViewById(R.id.spnDiarrea);
        ArrayAdapter<CharSequence> adapter15 = ArrayAdapter.createFromResource(getActivity(),
                R.array.sos_array, R.layout.score_spinner_item);
        adapter15.setDropDownViewResource(R.layout.score_spinner_item);
        spinner15.setAdapter(adapter15);
        spinner15.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = selectedValues15[position];
                if (valor != -1){
                    id15 = valor;
                }
                else {
                    id15 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id15 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Recomputes total, color and texto from all fifteen fields on every change, then updates the
     * snackbar and the completion icon. It keeps no running delta, so the order in which answers
     * change does not matter.
     */
    private void mostrarResultado() {
        // The reset is needed because sumarTotales treats -1 as "nothing added yet". Starting from
        // the previous total would count it twice.
        total = -1;
        // Neutral color used when no value is chosen. notificar2Score does not match it, so that
        // case falls through to the gris check on total.
        color = 0xffC0C0C0;
        texto = "";

        // Folds each field into the total in turn. For example, with id1=2, id2=-1 and id3=1,
        // total goes -1, then 2, 2, and 3.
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

        // Only a total still at -1 reaches this branch. The snackbar is shown with blank text
        // rather than hidden.
        if (total < 0)
        {
            tv.setText("");
            snack.show();
        }
        else {
            // Threshold between the two result bands. Totals 0 to 3 get the naranja color with
            // empty texto, and 4 or more get the other color plus the sos_valor_1 text. For
            // example, 3 is naranja and 4 is not.
            if (total < 4)
            {
                color = 0xffFF9800;
            }
            else
            {
                color = 0xfff44336;
                texto = getResources().getString(R.string.sos_valor_1);
            }
            // Comun.snackbarBottom receives the text view, the snackbar, the total and the text,
            // and it fills in and shows the result message.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        }
        // Updates the icon after color is final, because scoreCompleto tints the icon with it.
        scoreCompleto(getView());
    }

    /**
     * Shows a tinted done icon only when all fifteen fields hold a value. Otherwise it shows a
     * grey warning icon. The method returns true in every case.
     */
    public boolean scoreCompleto(View view){
        ImageView icon = (ImageView) view.findViewById(R.id.txtImg);
        // A field at -1 means unanswered, so a single unanswered item keeps the warning icon even
        // when the total already lies in a result band.
        if ((id1 != -1) && (id2 != -1) && (id3 != -1) && (id4 != -1) && (id5 != -1) &&
                (id6 != -1) && (id7 != -1) && (id8 != -1) && (id9 != -1) && (id10 != -1) &&
                (id11 != -1) && (id12 != -1) && (id13 != -1) && (id14 != -1) && (id15 != -1)){
            // Comun.recuperarColor maps the stored ARGB color to a color resource, so the icon
            // matches the result band.
            icon.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            icon.setImageResource(R.mipmap.ic_done);
        } else {
            icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            icon.setImageResource(R.mipmap.ic_warning);
        }
        return  true;
    }

    /*--- Métodos de botones extra menu ---*/

    public void limpiarScore(View view){
        // Comun.limpiarScores receives the root view plus the snackbar and its text view, so it
        // can reset the form and the result display together.
        Comun.limpiarScores(view, tv, snack);
        // Clearing also forgets the patient id and observations, so the next dialog shows the
        // default hints again.
        idpat ="";
        observ="";
    }

    /**
     * Notification always goes through the patient dialog first, with "notify" as the action key.
     */
    public void notificarScore(){
        dialogoId("notify");
    }

    /**
     * Shows only the pplus_funcion toast.
     */
    public void salvarScore(){
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }

    public void enviarScore(){
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens InfoFragment in main_content, adds the transaction to the back stack under this class
     * name so Back returns here, and restores the original menu under this screen's title.
     */
    public void infoScore(){
        Bundle bundle = new Bundle();

        bundle.putString("section_number", mParam1);
        bundle.putString("info", getResources().getString(R.string.info_sos));
        bundle.putString("link", getResources().getString(R.string.sos_link));
        bundle.putString("opc", "opcion");
        Fragment fragment = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_sos),
                getResources().getString(R.string.sos_link), "opcion");
        // setArguments replaces the whole argument bundle. InfoFragment therefore ends up with the
        // keys section_number, info, link and opc built above, not with what newInstance stored.
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment).addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /*--- Métodos propios del Fragment ---*/

    public void notificar2Score(String idpat){
        // Chooses the notification color from the current result and posts it. The parameter idpat
        // shadows the field, and it is defaulted here when empty.
        int notifColor;
        // Compares against the exact ARGB constants written by mostrarResultado. Any other color
        // with a total other than -1 falls to rojo. For example, a total of 2 gives naranja, 5
        // gives rojo, and -1 with the neutral color gives gris.
        if(color == 0xff4CAF50){
            notifColor = Comun.getColorGoo(getContext(), R.color.verde);
        }
        else if (color == 0xffFF9800){
            notifColor = Comun.getColorGoo(getContext(), R.color.naranja);
        }
        else if (total == -1){
            notifColor = Comun.getColorGoo(getContext(), R.color.gris);
        }
        else{
            notifColor = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String title = getResources().getString(R.string.title_activity_sos);
        if(idpat.equals("")) {
            idpat = getResources().getString(R.string.paciente_id_default);
        }
        // The fragment's simple class name goes along with the title, patient id, total, text and
        // color to Comun.createNotification.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(),
                this.getClass().getSimpleName(), title, idpat, total, texto, notifColor);
        // Collapses the menu so the overlay is cleared once the notification is posted.
        if (fabMenu.isExpanded()){
            fabMenu.collapse();
        }
    }

    /**
     * Builds a dialog asking for the patient id and observations. On OK it stores both and runs
     * the action named by opcion. Cancel changes nothing.
     */
    public void dialogoId(final String opcion){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = (getActivity()).getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(v);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText ev = (EditText) v.findViewById(R.id.edtPacienteId);
        // When no id is stored yet, the default id is shown only as a hint. The field stays empty,
        // so the OK handler supplies the default.
        if (idpat.equals("")){
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        }
        else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) v.findViewById(R.id.edtObservaciones);
        if (observ.equals("")){
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        }
        else {
            evObs.setText(observ);
        }

        // On OK, empty inputs become the default id and the "no observations" string before any
        // action runs, so logs and reports never hold blank values.
        builder.setPositiveButton(getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                idpat = ev.getText().toString();
                if (idpat.equals("")){
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = evObs.getText().toString();
                if (observ.equals("")){
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                // "notify" notifies and logs. "save" stores through crearScoreHTML. Any other
                // string, such as an email key, goes down the email path.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // The log summary joins the total and texto with a newline. The HTML paths
                        // below use "<br/>" instead, and crearScoreHTML turns that back into a
                        // newline for its own log.
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_sos),
                                idpat, observ, getResources().getString(R.string.total_score)
                                + total + '\n' + texto);
                        Logs logs = new Logs(msg);
                        db.createLogs(logs);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_sos),
                                idpat, observ, getResources().getString(R.string.total_score) +
                                        total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_sos),
                                idpat, observ, getResources().getString(R.string.total_score) +
                                        total + "<br/>" + texto, "email");
                }
            }
        });

        // Cancel only closes the dialog, so idpat and observ keep their previous values.
        builder.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterfaze, int i) {
                dialogInterfaze.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Collapses the action menu once the dialog is on screen, which also removes the dim
        // overlay.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Renders the report as HTML from rlt01, the current color and the total. tipo "salvar" stores
     * it. Any other tipo writes it to score.html in the cache and opens an email intent.
     */
    public void crearScoreHTML(String title, String idpat, String observ,
                               String resumen, String tipo){
        // Repeats the default-id rule for callers that do not go through dialogoId.
        if(idpat.equals("")) {
            idpat = getResources().getString(R.string.paciente_id_default);
        }
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(),
                rlt01, title, idpat, observ, resumen, color, total);
        // The HTML is built before this branch, so both paths use the same rendering.
        if (tipo.equals("salvar"))
        {
            // The log row gets the summary with "<br/>" turned into newlines, while the Assessment
            // keeps the full HTML.
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                    title, idpat, observ, resumen.replace("<br/>", "\n"));
            Logs logs = new Logs(msg);
            db.createLogs(logs);
            // Stores the patient id, title, HTML, total, texto, color and observations as one row,
            // then confirms with a toast.
            Assessment assessment = new Assessment(idpat,
                    title, html, total, texto, color, observ);
            db.createAssessment(assessment);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score),
                    Toast.LENGTH_SHORT).show();
        }
        else{
            // The log row is written before the file, so a failed file write still leaves an email
            // log entry.
            try {
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email),
                        title, idpat, observ, resumen.replace("<br/>", "\n"));
                Logs logs = new Logs(msg);
                db.createLogs(logs);
                // Fixed file name, so each email overwrites the previous cached report rather than
                // adding another file.
                String filename = "score.html";
                Comun.createCachedFile(getActivity(), filename, html);
                // ActivityNotFoundException is thrown when no installed app handles the intent and
                // becomes the email_gmail toast. An IOException from writing the file shows its
                // own text instead.
                startActivity(Comun.getSendEmailIntent(
                        getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_sos),
                        getResources().getString(R.string.email_adj), filename));
            } catch (IOException e){
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e){
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds one field to a total that uses -1 for "nothing yet". An id of -1 is skipped. The first
     * real id replaces the -1 instead of being added to it. For example, (3, -1) returns 3, (-1,
     * 3) returns 3, and (2, 3) returns 5.
     */
    public int sumarTotales(int id, int tot){
        if (tot == -1){
            // Without this case, the first real value would be added to the -1 sentinel and the
            // total would come out one short.
            tot = id != -1 ? id : tot;
        }
        else {
            tot = id != -1 ? id + tot : tot;
        }
        return tot;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both known items only show the pplus_funcion toast and return true to mark the event
        // handled.
        int id = item.getItemId();

        switch (id){
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
                return true;
        }
        // Unknown items go to the default handling so the activity can still process them.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only asks the runtime for a collection. The JVM is free to ignore the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mParam2 set to "lista" restores the menu under the list title. Any other value restores
        // the home title.
        if(mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        }
        else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /*
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri it was given.
         */
        public void onFragmentInteraction(Uri uri);
    }
}

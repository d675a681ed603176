/*
 * Shows a score form in which each spinner option is scored through a parallel integer array
 * resource, and keeps the chosen scores in six int fields where -1 means unanswered. Every
 * selection change calls mostrarResultado, which sums the answered fields with sumarTotales, picks
 * a text and a color literal from the total's range, shows them in a snackbar and refreshes the
 * completion icon through scoreCompleto. An age spinner decides which one of four spnFr spinners
 * and which one of four spnFc spinners is visible, and each group of four writes into one shared
 * field. A floating action menu opens a dialog for an identifier and observations, whose answers
 * drive a notification, a stored assessment or an email attachment, each also logged through
 * DatabaseHelper. The host must be a MainActivity that implements OnFragmentInteractionListener.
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
 * Scores, result text and patient data live in instance fields and are never written to a
 * saved-instance bundle here; each time the view is rebuilt, initViews attaches new listeners that
 * write into those same fields.
 */
public class Ross1Fragment extends Fragment{

    /**
     * Argument key for the title: newInstance stores it, onCreate reads it into mParam1, which
     * becomes the action bar title and is passed on by infoScore.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key read into mParam2; onDestroyView compares that value with "lista" to choose
     * which menu the activity restores.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    //creamos una etiqueta para los mensajes de "Log"
    private static final String TAG = "PediatricScores";

    private String mParam1;
    private String mParam2;

    /**
     * Host activity, set in onAttach and cleared in onDetach, so onButtonPressed does nothing
     * while the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Text view inside the snackbar, found through the design library's snackbar_text id; the
     * result is written into it here and by the Comun helpers it is passed to.
     */
    private TextView tv;
    /**
     * One snackbar per view, created in initViews with indefinite duration and reused for every
     * result, so each new score replaces the previous one instead of stacking.
     */
    private Snackbar snack;

    /**
     * Layout handed to Comun.crearHTMLScore when the score is exported as HTML.
     */
    private RelativeLayout rlt01;

    //Variables para los score
    private int id1 = -1;
    /**
     * With id1 above, id1 to id6 each hold the score of one criterion, or -1 when unanswered; id4
     * is written by whichever spnFr spinner fired last and id5 by whichever spnFc spinner fired
     * last.
     */
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    private int id6 = -1;

    /**
     * Sum from the latest mostrarResultado run, -1 when no criterion is answered; notificar2Score
     * checks that -1 to choose the grey background.
     */
    private int total = -1;
    /**
     * Color literal chosen by mostrarResultado; notificar2Score and scoreCompleto turn it into a
     * color resource, and crearScoreHTML stores it with the assessment.
     */
    private int color = 0;
    private String texto = "";
    /**
     * Identifier and observations kept between dialogs so the next dialog is prefilled;
     * limpiarScore empties both.
     */
    private String idpat = "";
    private String observ = "";
    /**
     * Set by infoScore before this fragment is replaced; while true, the age listener leaves id4,
     * id5 and the spnFr and spnFc selections alone, and a selection at position 0 clears it.
     */
    private boolean info = false;

    private FloatingActionsMenu fabMenu;
    /**
     * Created anew in initViews; it receives the log entries and the saved assessments.
     */
    private DatabaseHelper db;

    //Para analytics
    private Tracker mTracker;

    private TextView txtFr1;
    private TextView txtFr2;
    private TextView txtFr3;
    private TextView txtFr4;
    private Spinner spnFr1;
    private Spinner spnFr2;
    private Spinner spnFr3;
    private Spinner spnFr4;

    private TextView txtFc1;
    private TextView txtFc2;
    private TextView txtFc3;
    private TextView txtFc4;
    private Spinner spnFc1;
    private Spinner spnFc2;
    private Spinner spnFc3;
    private Spinner spnFc4;

    /**
     * Stores both strings under ARG_SECTION_TITLE and ARG_SECTION_OPC for onCreate to read back;
     * without arguments mParam1 and mParam2 keep their default null.
     */
    public static Ross1Fragment newInstance(String param1, String param2) {
        Ross1Fragment fragment = new Ross1Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so arguments
     * must travel through newInstance and setArguments.
     */
    public Ross1Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment never receives onCreateOptionsMenu or
        // onOptionsItemSelected.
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking at attach time makes a host without the interface fail at once rather than
        // later, when onButtonPressed is used.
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

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_ross1, container, false);

        // Every view lookup in initViews needs the inflated view, and its listeners later call
        // mostrarResultado, which reaches the same view again through getView().
        initViews(rootView);

        return rootView;
    }

    /**
     * Método que inicializa los elementos de la vista
     */
    public void initViews(View rootView) {

        ((MainActivity)getActivity()).setChangeMenu();
        ((MainActivity)getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        //*****************Para los menus-botones de guardar/salvar/enviar/tutorial
        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The overlay background starts fully transparent, so it stays invisible until the menu
        // expands.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        // Expanding the menu dims the frame and makes it catch touches; collapsing undoes both, so
        // the two callbacks must stay in step.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // An alpha of 240 out of 255 lays an almost opaque veil over the form while the
                // menu is open.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick keeps accessibility click events consistent with this
                        // custom touch handling; any touch on the veil then closes the menu.
                        v.performClick();
                        fabMenu.collapse();
                        // Returning true consumes the touch, so the form under the veil does not
                        // react while the menu is open.
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Dropping the handler means the frame no longer consumes touches once the menu is
                // closed.
                frameLayout.setOnTouchListener(null);
            }
        });

        // Four actions: clear, notify, save and email; save and email currently only show the
        // pplus_funcion toast.
        FloatingActionButton btnLimpiar = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        FloatingActionButton btnNotificar = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        FloatingActionButton btnGuardar = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        FloatingActionButton btnEmail = (FloatingActionButton) rootView.findViewById(R.id.fab_email);

        btnLimpiar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // rootView is the parameter of initViews captured by the listener, so clearing
                // acts on the view this listener was created with.
                limpiarScore(rootView);
            }
        });

        btnNotificar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notificarScore();
            }
        });

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                salvarScore();
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enviarScore();
            }
        });
        //*****************************fin menus-botones

        snack = Snackbar.make(rootView,"", Snackbar.LENGTH_LONG);

        // The snackbar's own text view is styled directly: centered, sized in pixels from a
        // dimension resource, limited to five lines, and placed on the primary color.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);

        // setTextAlignment exists from API 17, the first level above JELLY_BEAN; older devices
        // rely only on the gravity set below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        //Cambiar el tamaño del texto en función de la densidad de la pantalla
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));

        tv.setMaxLines(5);

        //setear el color de fondo del score
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));

        //Mostrar de manera indefinida
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        //arreglo general
        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);

        // Label and spinner pairs for the spnFr and spnFc groups; the age listener shows one pair
        // from each group and hides the other three.
        txtFr1 = (TextView) rootView.findViewById(R.id.txtFr1);
        txtFr2 = (TextView) rootView.findViewById(R.id.txtFr2);
        txtFr3 = (TextView) rootView.findViewById(R.id.txtFr3);
        txtFr4 = (TextView) rootView.findViewById(R.id.txtFr4);

        spnFr1 = (Spinner) rootView.findViewById(R.id.spnFr1);
        spnFr2 = (Spinner) rootView.findViewById(R.id.spnFr2);
        spnFr3 = (Spinner) rootView.findViewById(R.id.spnFr3);
        spnFr4 = (Spinner) rootView.findViewById(R.id.spnFr4);

        txtFc1 = (TextView) rootView.findViewById(R.id.txtFc1);
        txtFc2 = (TextView) rootView.findViewById(R.id.txtFc2);
        txtFc3 = (TextView) rootView.findViewById(R.id.txtFc3);
        txtFc4 = (TextView) rootView.findViewById(R.id.txtFc4);

        spnFc1 = (Spinner) rootView.findViewById(R.id.spnFc1);
        spnFc2 = (Spinner) rootView.findViewById(R.id.spnFc2);
        spnFc3 = (Spinner) rootView.findViewById(R.id.spnFc3);
        spnFc4 = (Spinner) rootView.findViewById(R.id.spnFc4);

        // The age spinner has no score of its own; its position only chooses which spnFr and spnFc
        // pair is shown.
        Spinner spnEdad = (Spinner) rootView.findViewById(R.id.spnEdad);

        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ros_edad_array, R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spnEdad.setAdapter(adapter1);

        spnEdad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // After infoScore has set info, a selection event keeps the earlier answers
                // instead of resetting them; a selection at position 0 also ends that state.
                if (info){
                    if (pos == 0){
                        info = false;
                    }
                }
                else {
                    // Clearing id4 and id5 directly keeps a score chosen in a now hidden spinner
                    // out of the total; the setSelection(0) calls may then refill them through
                    // their listeners with the value at position 0.
                    id4 = -1;
                    id5 = -1;

                    spnFr1.setSelection(0);
                    spnFr2.setSelection(0);
                    spnFr3.setSelection(0);
                    spnFr4.setSelection(0);

                    spnFc1.setSelection(0);
                    spnFc2.setSelection(0);
                    spnFc3.setSelection(0);
                    spnFc4.setSelection(0);
                }

                // Positions 0, 1 and 2 show the first, second and third pair; any later position
                // falls to the last branch and shows the fourth. For example, position 2 leaves
                // only txtFr3, spnFr3, txtFc3 and spnFc3 visible.
                if (pos == 0) {
                    txtFr1.setVisibility(View.VISIBLE);
                    spnFr1.setVisibility(View.VISIBLE);
                    txtFr2.setVisibility(View.GONE);
                    spnFr2.setVisibility(View.GONE);
                    txtFr3.setVisibility(View.GONE);
                    spnFr3.setVisibility(View.GONE);
                    txtFr4.setVisibility(View.GONE);
                    spnFr4.setVisibility(View.GONE);

                    txtFc1.setVisibility(View.VISIBLE);
                    spnFc1.setVisibility(View.VISIBLE);
                    txtFc2.setVisibility(View.GONE);
                    spnFc2.setVisibility(View.GONE);
                    txtFc3.setVisibility(View.GONE);
                    spnFc3.setVisibility(View.GONE);
                    txtFc4.setVisibility(View.GONE);
                    spnFc4.setVisibility(View.GONE);
                }
                else if (pos == 1) {
                    txtFr1.setVisibility(View.GONE);
                    spnFr1.setVisibility(View.GONE);
                    txtFr2.setVisibility(View.VISIBLE);
                    spnFr2.setVisibility(View.VISIBLE);
                    txtFr3.setVisibility(View.GONE);
                    spnFr3.setVisibility(View.GONE);
                    txtFr4.setVisibility(View.GONE);
                    spnFr4.setVisibility(View.GONE);

                    txtFc1.setVisibility(View.GONE);
                    spnFc1.setVisibility(View.GONE);
                    txtFc2.setVisibility(View.VISIBLE);
                    spnFc2.setVisibility(View.VISIBLE);
                    txtFc3.setVisibility(View.GONE);
                    spnFc3.setVisibility(View.GONE);
                    txtFc4.setVisibility(View.GONE);
                    spnFc4.setVisibility(View.GONE);
                }
                else if (pos == 2) {
                    txtFr1.setVisibility(View.GONE);
                    spnFr1.setVisibility(View.GONE);
                    txtFr2.setVisibility(View.GONE);
                    spnFr2.setVisibility(View.GONE);
                    txtFr3.setVisibility(View.VISIBLE);
                    spnFr3.setVisibility(View.VISIBLE);
                    txtFr4.setVisibility(View.GONE);
                    spnFr4.setVisibility(View.GONE);

                    txtFc1.setVisibility(View.GONE);
                    spnFc1.setVisibility(View.GONE);
                    txtFc2.setVisibility(View.GONE);
                    spnFc2.setVisibility(View.GONE);
                    txtFc3.setVisibility(View.VISIBLE);
                    spnFc3.setVisibility(View.VISIBLE);
                    txtFc4.setVisibility(View.GONE);
                    spnFc4.setVisibility(View.GONE);
                }
                else {
                    txtFr1.setVisibility(View.GONE);
                    spnFr1.setVisibility(View.GONE);
                    txtFr2.setVisibility(View.GONE);
                    spnFr2.setVisibility(View.GONE);
                    txtFr3.setVisibility(View.GONE);
                    spnFr3.setVisibility(View.GONE);
                    txtFr4.setVisibility(View.VISIBLE);
                    spnFr4.setVisibility(View.VISIBLE);

                    txtFc1.setVisibility(View.GONE);
                    spnFc1.setVisibility(View.GONE);
                    txtFc2.setVisibility(View.GONE);
                    spnFc2.setVisibility(View.GONE);
                    txtFc3.setVisibility(View.GONE);
                    spnFc3.setVisibility(View.GONE);
                    txtFc4.setVisibility(View.VISIBLE);
                    spnFc4.setVisibility(View.VISIBLE);
                }

                // Recomputed here because id4 and id5 may just have been cleared above.
                mostrarResultado();
            }

            // Keeps id4, id5 and the current visibility unchanged.
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        //para el mapeo de los valores de cada opcion del spinner
        int [] valoresDiaforesis = getResources().getIntArray(R.array.ros_diaforesisV_array);
        // The value array is indexed by spinner position, so it needs at least as many entries as
        // the text array shown in the spinner; a -1 entry marks an option without score.
        Spinner spnDiaforesis = (Spinner) rootView.findViewById(R.id.spnDiaforesis);

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ros_diaforesis_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spnDiaforesis.setAdapter(adapter3);

        spnDiaforesis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Example: if the value array held 0, 1, 2 and the user picked position 2, id1
                // would become 2; a -1 entry leaves id1 at -1 so sumarTotales skips it.
                int puntaje = valoresDiaforesis[pos];
                if (puntaje != -1) {
                    id1 = puntaje;
                } else {
                    id1 = -1;
                }

                mostrarResultado();
            }

            // Losing the selection counts as unanswered, and the result is recomputed so the
            // snackbar and icon follow.
            public void onNothingSelected(AdapterView<?> parent) {
                id1 = -1;
                mostrarResultado();
            }
        });

        // Same position-to-score mapping as above, feeding id2.
        int [] valoresTaquipnea = getResources().getIntArray(R.array.ros_taquipneaV_array);
        Spinner spnTaquipnea = (Spinner) rootView.findViewById(R.id.spnTaquipnea);

        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ros_taquipnea_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spnTaquipnea.setAdapter(adapter4);

        spnTaquipnea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                int puntaje = valoresTaquipnea[pos];
                if (puntaje != -1) {
                    id2 = puntaje;
                } else {
                    id2 = -1;
                }

                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }
        });

        // Same mapping again, feeding id3.
        int [] valoresEsfuerzo = getResources().getIntArray(R.array.ros_esfuerzoV_array);
        Spinner spnEsfuerzo = (Spinner) rootView.findViewById(R.id.spnEsfuerzo);

        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ros_esfuerzo_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spnEsfuerzo.setAdapter(adapter5);

        spnEsfuerzo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                int puntaje = valoresEsfuerzo[pos];
                if (puntaje != -1) {
                    id3 = puntaje;
                } else {
                    id3 = -1;
                }

                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }
        });

        // spnFr1 is looked up a second time and gets the same view stored above; its score goes
        // into the shared id4.
        int [] valoresFr1 = getResources().getIntArray(R.array.ros_fr1V_array);
        spnFr1 = (Spinner) rootView.findViewById(R.id.spnFr1);

        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ros_fr1_array, R.layout.score_spinner_item);
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        spnFr1.setAdapter(adapter6);

        spnFr1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // The last writer wins: whichever spnFr spinner fires most recently sets id4,
                // which is why the age listener hides the other three and resets them.
                int puntaje = valoresFr1[pos];
                if (puntaje != -1) {
                    id4 = puntaje;
                } else {
                    id4 = -1;
                }

                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Second spnFr spinner, also writing id4 from its own value array.
        int [] valoresFr2 = getResources().getIntArray(R.array.ros_fr2V_array);
        spnFr2 = (Spinner) rootView.findViewById(R.id.spnFr2);

        ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ros_fr2_array, R.layout.score_spinner_item);
        adapter7.setDropDownViewResource(R.layout.score_spinner_item);
        spnFr2.setAdapter(adapter7);

        spnFr2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                int puntaje = valoresFr2[pos];
                if (puntaje != -1) {
                    id4 = puntaje;
                } else {
                    id4 = -1;
                }

                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Third spnFr spinner, also writing id4.
        int [] valoresFr3 = getResources().getIntArray(R.array.ros_fr3V_array);
        spnFr3 = (Spinner) rootView.findViewById(R.id.spnFr3);

        ArrayAdapter<CharSequence> adapter8 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ros_fr3_array, R.layout.score_spinner_item);
        adapter8.setDropDownViewResource(R.layout.score_spinner_item);
        spnFr3.setAdapter(adapter8);

        spnFr3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                int puntaje = valoresFr3[pos];
                if (puntaje != -1) {
                    id4 = puntaje;
                } else {
                    id4 = -1;
                }

                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Fourth spnFr spinner, shown for any age position from 3 upward, also writing id4.
        int [] valoresFr4 = getResources().getIntArray(R.array.ros_fr4V_array);
        spnFr4 = (Spinner) rootView.findViewById(R.id.spnFr4);

        ArrayAdapter<CharSequence> adapter9 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ros_fr4_array, R.layout.score_spinner_item);
        adapter9.setDropDownViewResource(R.layout.score_spinner_item);
        spnFr4.setAdapter(adapter9);

        spnFr4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                int puntaje = valoresFr4[pos];
                if (puntaje != -1) {
                    id4 = puntaje;
                } else {
                    id4 = -1;
                }

                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // First spnFc spinner; the four spnFc spinners share id5 in the same last-writer-wins way
        // as the spnFr group shares id4.
        int [] valoresFc1 = getResources().getIntArray(R.array.ros_fc1V_array);
        spnFc1 = (Spinner) rootView.findViewById(R.id.spnFc1);

        ArrayAdapter<CharSequence> adapter10 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ros_fc1_array, R.layout.score_spinner_item);
        adapter10.setDropDownViewResource(R.layout.score_spinner_item);
        spnFc1.setAdapter(adapter10);

        spnFc1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                int puntaje = valoresFc1[pos];
                if (puntaje != -1) {
                    id5 = puntaje;
                } else {
                    id5 = -1;
                }

                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -1;
                mostrarResultado();
            }
        });

        // Second spnFc spinner, writing id5.
        int [] valoresFc2 = getResources().getIntArray(R.array.ros_fc2V_array);
        spnFc2 = (Spinner) rootView.findViewById(R.id.spnFc2);

        ArrayAdapter<CharSequence> adapter11 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ros_fc2_array, R.layout.score_spinner_item);
        adapter11.setDropDownViewResource(R.layout.score_spinner_item);
        spnFc2.setAdapter(adapter11);

        spnFc2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                int puntaje = valoresFc2[pos];
                if (puntaje != -1) {
                    id5 = puntaje;
                } else {
                    id5 = -1;
                }

                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -1;
                mostrarResultado();
            }
        });

        // Third spnFc spinner, writing id5.
        int [] valoresFc3 = getResources().getIntArray(R.array.ros_fc3V_array);
        spnFc3 = (Spinner) rootView.findViewById(R.id.spnFc3);

        ArrayAdapter<CharSequence> adapter12 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ros_fc3_array, R.layout.score_spinner_item);
        adapter12.setDropDownViewResource(R.layout.score_spinner_item);
        spnFc3.setAdapter(adapter12);

        spnFc3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                int puntaje = valoresFc3[pos];
                if (puntaje != -1) {
                    id5 = puntaje;
                } else {
                    id5 = -1;
                }

                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -1;
                mostrarResultado();
            }
        });

        // Fourth spnFc spinner, writing id5.
        int [] valoresFc4 = getResources().getIntArray(R.array.ros_fc4V_array);
        spnFc4 = (Spinner) rootView.findViewById(R.id.spnFc4);

        ArrayAdapter<CharSequence> adapter13 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ros_fc4_array, R.layout.score_spinner_item);
        adapter13.setDropDownViewResource(R.layout.score_spinner_item);
        spnFc4.setAdapter(adapter13);

        spnFc4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                int puntaje = valoresFc4[pos];
                if (puntaje != -1) {
                    id5 = puntaje;
                } else {
                    id5 = -1;
                }

                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -1;
                mostrarResultado();
            }
        });

        // Last criterion, feeding id6 through the same position-to-score mapping.
        int [] valoresHigado = getResources().getIntArray(R.array.ros_higadoV_array);
        Spinner spnHigado = (Spinner) rootView.findViewById(R.id.spnHigado);

        ArrayAdapter<CharSequence> adapter14 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ros_higado_array, R.layout.score_spinner_item);
        adapter14.setDropDownViewResource(R.layout.score_spinner_item);
        spnHigado.setAdapter(adapter14);

        spnHigado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                int puntaje = valoresHigado[pos];
                if (puntaje != -1) {
                    id6 = puntaje;
                } else {
                    id6 = -1;
                }

                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Método que muestra el resultado del score
     */
    private void mostrarResultado() {
        //Reinicializar el color por defecto y mensaje
        total = -1;
        // With no criterion answered, notificar2Score maps this default color to gris. With a
        // total, it falls through to red like -769226.
        color = -4144960;
        // Every run starts from scratch, so a total that matches no range below leaves texto
        // empty.
        texto = "";

        //sumar todos
        total = sumarTotales(id1, total);
        // sumarTotales treats -1 as no value on either side: with id1 = -1, id2 = 2, id3 = 1 and
        // the rest -1, the running total goes -1, 2, 3, 3, 3, 3. The total stays -1 only when all
        // six fields are -1.
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);

        // Ranges: 0 to 2 gives -11751600 with ros_valor_1; 3 to 6 and 7 to 9 both give -26624,
        // with ros_valor_2 or ros_valor_3; 10 to 12 gives -769226 with ros_valor_4. Example: a
        // total of 8 picks ros_valor_3 and -26624. A total above 12 keeps the default color and
        // empty text.
        if (total >= 0) {

            if (total >= 0 && total <= 2) {
                color = -11751600;
                texto = getResources().getString(R.string.ros_valor_1);
            }

            if (total >= 3 && total <= 6 ) {
                color = -26624;
                texto = getResources().getString(R.string.ros_valor_2);
            }

            if (total >= 7 && total <= 9) {
                color = -26624;
                texto = getResources().getString(R.string.ros_valor_3);
            }

            if (total >= 10 && total <= 12) {
                color = -769226;
                texto = getResources().getString(R.string.ros_valor_4);
            }

            //la posición 'bottom' se tiene que dar de manera independiente
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);

        } else {
            // Nothing answered: the snackbar stays on screen with empty text instead of a score.
            tv.setText("");
            snack.show();
        }

        //para ver si los spinners están completos o no
        scoreCompleto(getView());
    }

    /**
     * Método que muestra si el score está completo o no mediante el
     * ImageView tipo icono en la parte superior del ScrollView
     */
    public boolean scoreCompleto(View rootView) {
        // Called at the end of mostrarResultado, after color has been set, because the complete
        // icon is tinted from that literal.
        ImageView imagen;

        //Recuperar los elementos de los layouts para los botones
        imagen = (ImageView) rootView.findViewById(R.id.txtImg);

        // Complete only when all six fields hold a score; hidden spnFr and spnFc spinners do not
        // count, since each group feeds a single field.
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1 || id6 == -1) {
            //cambiar color (gris) del fondo del icono-estado, por si hubiera estado
            //sido pintado en algún otro momento con el mismo fragmento
            imagen.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            //y cambiar imágen de fondo
            imagen.setImageResource(R.mipmap.ic_warning);

            return true;
        }
        else
        {
            //cambiar color  de fondo si todos los valores estan informados
            imagen.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            //y cambiar imágen de fondo
            imagen.setImageResource(R.mipmap.ic_done);

            return true;
        }
    }

    /**
     * Clearing of the view and snackbar is left to Comun.limpiarScores; the id fields are not
     * reset here directly.
     */
    public void limpiarScore (View view) {
        //llamar al método de la clase común
        Comun.limpiarScores (view, tv, snack);

        //limpiar datos del paciente identificador y observaciones
        idpat = "";
        // Emptied so the next dialog shows hints instead of the previous patient's data.
        observ = "";
    }

    /**
     * Asks for the identifier and observations first; the notification itself is created when the
     * dialog is accepted.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    public void salvarScore() {
        Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }

    //módulo información del score
    public void infoScore() {
        // This bundle is set on the fragment after newInstance and replaces its arguments, so
        // InfoFragment reads these keys.
        Bundle bundle = new Bundle();
        bundle.putString("section_number", mParam1);
        bundle.putString("info",
                getResources().getString(R.string.info_ros));
        bundle.putString("link",
                getResources().getString(R.string.ros_link));
        bundle.putString("opc", "opcion");

        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_ros),
                getResources().getString(R.string.ros_link),"opcion");
        fragment.setArguments(bundle);
        // addToBackStack lets Back return to this same instance; its view is then rebuilt through
        // onCreateView while fields such as info and the scores keep their values.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment).addToBackStack(getClass().getName())
                .commit();

        //Para cambiar el menu original a la info del score
        ((MainActivity)getActivity()).setOriginalMenu(mParam1);
        // Set after the transaction is queued, so the age listener of the rebuilt view keeps the
        // earlier answers.
        info = true;
    }

    public void notificar2Score(String idPaciente) {
        // The color literals compared below must stay identical to those assigned in
        // mostrarResultado. -11751600 maps to verde and -26624 maps to naranja. Any other value,
        // including -769226, maps to rojo, except an empty form (total -1), which maps to gris.
        int fondo;

        //crear la notificación según el valor del color
        if (color == -11751600)
            fondo = Comun.getColorGoo(getContext(), R.color.verde);
        else if (color == -26624)
            fondo = Comun.getColorGoo(getContext(), R.color.naranja);
        else if (total == -1)
            fondo = Comun.getColorGoo(getContext(), R.color.gris);
        else
            fondo = Comun.getColorGoo(getContext(), R.color.rojo);

        // The activity title string is reused as the notification title.
        String titulo = getResources().getString(R.string.title_activity_ross1);

        // An empty identifier is replaced by the default patient string before the notification is
        // built.
        if (idPaciente.equals(""))
            idPaciente = getResources().getString(R.string.paciente_id_default);

        // Passes the current total and texto, so they reflect the form only as of the last
        // mostrarResultado run.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(),
                titulo, idPaciente, total, texto, fondo);

        //collapse del botón menu
        if (fabMenu.isExpanded()){
            // Closes the menu if it is still open once the notification has been sent.
            fabMenu.collapse();
        }
    }

    /**
     * opcion decides what accepting does: "notify" creates a notification and a log entry, "save"
     * stores the score, any other value sends it by email.
     */
    public void dialogoId(String opcion) {
        final AlertDialog.Builder dialogo = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the dialog supplies its own container.
        View dialogoView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        dialogo.setView(dialogoView);
        dialogo.setTitle(getResources().getString(R.string.paciente));
        dialogo.setMessage(getResources().getString(R.string.paciente_id));
        //Imagen junto al texto
        dialogo.setIcon(R.mipmap.ic_launcher);
        // Cancelable, so Back or a touch outside dismisses it without changing idpat or observ.
        dialogo.setCancelable(true);

        final EditText ev = (EditText) dialogoView.findViewById(R.id.edtPacienteId);

        //Comprobar si hay algo en la variable o no
        if (idpat.equals("")) {
            // Empty fields show a hint rather than text; after an accepted dialog idpat holds the
            // default string instead of being empty, so later dialogs show that default as real
            // text.
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        }
        else
            ev.setText(idpat);

        final EditText evObs = (EditText) dialogoView.findViewById(R.id.edtObservaciones);

        //Comprobar si hay algo en la variable o no
        if (observ.equals("")) {
            // Observations follow the same rule: hint when empty, previous text otherwise.
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        }
        else
            evObs.setText(observ);

        dialogo.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo1, int id) {
                String msg = "";

                // Values are written back before the switch, so every branch and the next dialog
                // see what was accepted, with defaults standing in for empty input.
                idpat = ev.getText().toString();

                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }

                observ = evObs.getText().toString();

                if (observ.equals(""))
                    observ = getResources().getString(R.string.paciente_sin_obs);

                // A switch on a String compares with equals, so opcion must match the case labels
                // exactly.
                switch (opcion) {
                    case "notify":
                        // The notification comes first, then a log line built from the same total
                        // and texto joined by a newline.
                        notificar2Score(idpat);

                        msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_ross1),
                                idpat,observ,
                                getResources().getString(R.string.total_score) + total +
                                        "\n" + texto);

                        // One log row per notification, stored through the helper created in
                        // initViews.
                        Logs log = new Logs(msg);
                        db.createLogs(log);

                        break;
                    case "save":
                        // The HTML summary separates total and text with <br/>, which
                        // crearScoreHTML turns back into a newline for its log entry.
                        crearScoreHTML(getResources().getString(R.string.title_activity_ross1),
                                idpat, observ,
                                getResources().getString(R.string.total_score) + total +
                                        "<br/>" + texto, "salvar");
                        break;
                    // Any opcion other than "notify" or "save" takes the email path.
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_ross1),
                                idpat, observ,
                                getResources().getString(R.string.total_score) + total +
                                        "<br/>" + texto, "email");
                        break;
                }
            }
        });

        dialogo.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo, int which) {
                // Only dismisses; the fields keep the values from before the dialog opened.
                dialogo.cancel();
            }
        });

        dialogo.create().show();

        //collapse del botón menu
        if (fabMenu.isExpanded()){
            // Collapses right after showing, so the dialog appears over the form rather than over
            // the open menu.
            fabMenu.collapse();
        }
    }

    /**
     * Builds the HTML once from rlt01, then saves it when accion is exactly "salvar" and emails it
     * in any other case; both paths write a log entry first.
     */
    public void crearScoreHTML(String titulo, String idPaciente, String observaciones, String resumen, String accion) {
        String msg = "";

        // Same empty-identifier default as in notificar2Score, for callers that pass an empty
        // string.
        if (idPaciente.equals(""))
            idPaciente = getResources().getString(R.string.paciente_id_default);

        String contenido = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo,
                idPaciente, observaciones, resumen, color, total);

        if (accion.equals("salvar")) {
            msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, idPaciente, observaciones,
                    resumen.replace("<br/>", "\n"));

            Logs log = new Logs(msg);
            db.createLogs(log);

            // The saved assessment keeps the HTML together with total, texto and color from the
            // last calculation.
            Assessment pat = new Assessment(idPaciente, titulo, contenido, total,
                    texto, color, observaciones);
            db.createAssessment(pat);

            // Confirmation toast only after both database writes have been issued.
            Toast.makeText(getActivity(),getResources().getString(R.string.guardar_score),
                    Toast.LENGTH_SHORT).show();
        }
        else {
            // The same name is used for the cached file and for the email attachment, so the two
            // must match.
            String emailAdjunto = "score.html";

            try{
                // The log entry is written before the file, so a failed write still leaves the
                // attempt recorded.
                msg = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, idPaciente, observaciones,
                        resumen.replace("<br/>", "\n"));
                Logs log = new Logs(msg);
                db.createLogs(log);

                Comun.createCachedFile(getActivity(), emailAdjunto, contenido);

                // startActivity throws ActivityNotFoundException when no app can handle the
                // intent; that case shows the email_gmail message instead.
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_ross1), getResources().getString(R.string.email_adj),
                        emailAdjunto));

            } catch (IOException e) {
                // A write failure shows the exception text in a toast and skips the email intent.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();

            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(getActivity(),getResources().getString(R.string.email_gmail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hosts implement this to receive Uris from onButtonPressed; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu items; they appear because onCreate called setHasOptionsMenu.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both score items only show the pplus_funcion toast and return true to mark the event as
        // handled; any other id goes to the default handling.
        switch (item.getItemId()){
            case R.id.action_info:
                Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alarma:
                Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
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
        // Only a request to the runtime, which may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        // Runs whenever the view is torn down, including when infoScore replaces this fragment;
        // the activity menu is then reset from mParam2, with "lista" restoring nav_lista and any
        // other value nav_home.
        super.onDestroyView();

        //Para cambiar el menu al original
        if (mParam2.equals("lista"))
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else //para el caso de distribución por categorías
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }

    /**
     * Helper que suma el valor de un spinner al total acumulado
     * @param idNew el valor actual del spinner
     * @param idOld la suma anterior
     */
    public int sumarTotales(int idNew, int idOld) {
        // verificar si el total ya estaba inicializado
        if (idOld == -1) {
            // no, inicializar
            if (idNew == -1) {
                // sigue sin valor
                return -1;
            }
            else
                // le asignamos el valor
                return idNew;
        }
        else {
            // Si ya estaba inicializado
            if (idNew == -1) {
                // pero ahora viene sin valores, devolver el total inicial
                return idOld;
            } else {
                // sumar el valor nuevo al total inicial
                return (idOld + idNew);
            }
        }
    }
}

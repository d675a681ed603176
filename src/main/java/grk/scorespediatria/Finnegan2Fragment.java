/*
 * Runs a twenty-item scoring form. Each spinner maps the chosen position to an integer from a
 * parallel resource array and stores it in one of the id1..id20 fields, where -1 means unanswered.
 * Every selection change calls mostrarResultado, which folds those fields through sumarTotales
 * into total, picks a color band and result text, refreshes the shared Snackbar and then the
 * completeness icon through scoreCompleto. The floating action menu clears the form or opens a
 * patient dialog that posts a notification and writes a log row; its save and email buttons show a
 * toast. The dialog's "save" and other branches go through crearScoreHTML, which builds an HTML
 * report and either stores it in the database or attaches it to an email. The host must implement
 * OnFragmentInteractionListener and be a MainActivity, and the fragment is expected to be built
 * through newInstance so both arguments are present.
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

public class Finnegan2Fragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate: the title is read back into mParam1 and the
     * option into mParam2, so both sides must use these constants.
     */
    public final static String ARG_SECTION_TITLE = "section_number";
    public final static String ARG_SECTION_OPC = "opcion";
    private static final String TAG =  "PediatricScores";

    /**
     * Host callback set in onAttach and cleared in onDetach, so it is null outside that window and
     * onButtonPressed then skips the call.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Section title, used as the action bar title and passed on to the info screen and the menu
     * restore in infoScore.
     */
    private String mParam1;
    /**
     * Origin option; onDestroyView compares it with "lista" to pick which menu title to restore,
     * so it must be set by the time the view is destroyed.
     */
    private String mParam2;
    /**
     * Points from the twenty spinners, one field per spinner in layout order, id1 from spnLlanto
     * through id20 from spnDeposiciones. -1 means no value chosen, and every reader (sumarTotales,
     * scoreCompleto) treats -1 as "skip" rather than as a score.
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
    private int id16 = -1;
    private int id17 = -1;
    private int id18 = -1;
    private int id19 = -1;
    private int id20 = -1;
    /**
     * Sum of the answered items, or -1 while none is answered; mostrarResultado recomputes it from
     * scratch on every change instead of adjusting it incrementally.
     */
    private int total = -1;
    /**
     * ARGB color of the current band. notificar2Score compares it exactly, and it is stored with
     * saved assessments. It stays 0 until the first recalculation, which sets it to gray
     * 0xFFC0C0C0 or a band color.
     */
    private int color = 0;
    /**
     * Result text for the current band; empty while total is -1.
     */
    private String texto = "";
    /**
     * Patient id and observations from the last accepted dialog. They prefill the next dialog and
     * are reset by limpiarScore.
     */
    private String idpat = "";
    private String observ = "";
    /**
     * Created in initViews; receives log rows from the notify, save and email paths and the saved
     * assessments.
     */
    private DatabaseHelper db;
    /**
     * Kept as a field so the dialog and notification paths can collapse the menu after acting.
     */
    private FloatingActionsMenu fabMenu;
    private Tracker mTracker;
    /**
     * One Snackbar reused for every result. Its text view tv is styled once in initViews and
     * afterwards only updated, by mostrarResultado directly or through Comun.
     */
    private Snackbar snack;
    /**
     * Layout passed to the HTML builder when a report is made.
     */
    private RelativeLayout rlt01;
    private TextView tv;

    /**
     * Builds the fragment with its title and origin option in the argument bundle. The empty
     * constructor alone leaves both fields null, and onDestroyView expects mParam2 to be set.
     */
    public static Finnegan2Fragment newInstance(String param1, String param2) {
        Finnegan2Fragment fragment = new Finnegan2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, and the
     * arguments survive that through the bundle set in newInstance.
     */
    public Finnegan2Fragment() {
        // Required empty public constructor
    }

    /**
     * Copies both arguments into fields here, before onCreateView runs initViews, which needs
     * mParam1 for the title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards a URI to the host only while attached; after onDetach the call is silently dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement the listener, so
     * mListener is non-null for the whole attached period.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Drops the host reference so the fragment does not keep the activity after detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Inflates without attaching to the container, since the fragment manager adds the returned
     * view itself, and wires every widget through initViews first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finnegan2, container, false);
        initViews(view);
        return  view;
    }

    /**
     * Callback the host activity must implement; onAttach enforces this.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Wires the action bar, database, menu, Snackbar and all twenty spinners. mostrarResultado
     * reads getView(), which is only set once onCreateView has returned, so it must not be called
     * directly from inside this method.
     */
    public void initViews(View view) {

        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        //Enable database
        db = new DatabaseHelper(getActivity());

        // The frame acts as a dimming overlay behind the floating menu. It is invisible at start,
        // turns to alpha 240 while the menu is open and returns to 0 on collapse.
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // While the menu is open, any touch on the overlay collapses it and is consumed by
                // returning true, so the tap does not reach the form beneath.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Reports the touch as a click, as Android expects from views that handle
                        // raw touches.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }
            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener on collapse lets touches pass through to the form again.
                frameLayout.setOnTouchListener(null);
            }
        });

        // Four menu buttons: clear, notify (which opens the patient dialog), and save and email,
        // whose handlers only show a toast.
        FloatingActionButton fabLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fabGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);
        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears using the root view passed to initViews, which the listener captures.
                limpiarScore(view);
            }});
        fabNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }});
        fabGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }});
        fabEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }});

        // Empty Snackbar created once and reused. The following lines center its text, allow up to
        // five lines, size it from a dimension resource and give it the primary color background.
        snack = Snackbar.make(view,"", Snackbar.LENGTH_LONG);
        // Get the Snackbar's text view
        tv = snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set next
        // for centering.
        if(Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);  // show multiple line
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result on screen until it is replaced or cleared, rather
        // than hiding after a timeout.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // Container that crearScoreHTML later renders into the HTML report.
        rlt01 = view.findViewById(R.id.rtl01);

        // Each spinner pairs a label array with a value array in the same order: position n shows
        // label n and scores value n. The value array must cover every label position, or a
        // selection throws ArrayIndexOutOfBoundsException. For example, with a value array such as
        // {-1, 0, 2}, choosing position 2 stores 2 in id1 and position 0 leaves id1 at -1.
        final int[] selectedValues1 = getResources().getIntArray(R.array.fin_llantoV_array);
        Spinner spnLlanto = view.findViewById(R.id.spnLlanto);
        ArrayAdapter<CharSequence> llantoadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_llanto_array, R.layout.score_spinner_item);
        llantoadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnLlanto.setAdapter(llantoadapter);
        spnLlanto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both branches store the looked-up value unchanged, so id1 always ends up equal
                // to selectedValues1[position], -1 included.
                final int selectedId = selectedValues1[position];
                if (selectedId !=-1) {
                    id1 = selectedId;
                } else {
                    id1 = -1;
                }
                // Recomputes total, band, Snackbar and icon after every change, so the display
                // follows each selection immediately.
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // A cleared selection counts as unanswered, the same as a -1 entry.
                id1 = -1;
                mostrarResultado();
            }
        });

        // Same pattern feeding id2. Every later block differs only in its spinner, its two arrays
        // and its target field.
        final int[] selectedValues2 = getResources().getIntArray(R.array.fin_horasV_array);
        Spinner spnHoras = view.findViewById(R.id.spnHoras);
        ArrayAdapter<CharSequence> horasadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_horas_array, R.layout.score_spinner_item);
        horasadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnHoras.setAdapter(horasadapter);
        spnHoras.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues2[position];
                if (selectedId !=-1) {
                    id2 = selectedId;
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

        final int[] selectedValues3 = getResources().getIntArray(R.array.fin_reflejoV_array);
        Spinner spnReflejo = view.findViewById(R.id.spnReflejo);
        ArrayAdapter<CharSequence> reflejoadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_reflejo_array, R.layout.score_spinner_item);
        reflejoadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnReflejo.setAdapter(reflejoadapter);
        spnReflejo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues3[position];
                if (selectedId !=-1) {
                    id3 = selectedId;
                } else {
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

        final int[] selectedValues4 = getResources().getIntArray(R.array.fin_tembloreV_array);
        Spinner spnTemblore = view.findViewById(R.id.spnTemblore);
        ArrayAdapter<CharSequence> tembloreadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_temblore_array, R.layout.score_spinner_item);
        tembloreadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnTemblore.setAdapter(tembloreadapter);
        spnTemblore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues4[position];
                if (selectedId !=-1) {
                    id4 = selectedId;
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

        final int[] selectedValues5 = getResources().getIntArray(R.array.fin_hipertoniaV_array);
        Spinner spnHipertonia = view.findViewById(R.id.spnHipertonia);
        ArrayAdapter<CharSequence> hipertoniaadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_hipertonia_array, R.layout.score_spinner_item);
        hipertoniaadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnHipertonia.setAdapter(hipertoniaadapter);
        spnHipertonia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues5[position];
                if (selectedId !=-1) {
                    id5 = selectedId;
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

        final int[] selectedValues6 = getResources().getIntArray(R.array.fin_escoriacionesV_array);
        Spinner spnEscoriaciones = view.findViewById(R.id.spnEscoriaciones);
        ArrayAdapter<CharSequence> escoriacionesadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_escoriaciones_array, R.layout.score_spinner_item);
        escoriacionesadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnEscoriaciones.setAdapter(escoriacionesadapter);
        spnEscoriaciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues6[position];
                if (selectedId !=-1) {
                    id6 = selectedId;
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

        final int[] selectedValues7 = getResources().getIntArray(R.array.fin_sacudidasV_array);
        Spinner spnSacudidas = view.findViewById(R.id.spnSacudidas);
        ArrayAdapter<CharSequence> sacudidasadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_sacudidas_array, R.layout.score_spinner_item);
        sacudidasadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnSacudidas.setAdapter(sacudidasadapter);
        spnSacudidas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues7[position];
                if (selectedId !=-1) {
                    id7 = selectedId;
                } else {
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

        // Feeds id8. The explicit Spinner cast in this and later blocks does not change behaviour.
        final int[] selectedValues8 = getResources().getIntArray(R.array.fin_convulsionesV_array);
        Spinner spnConvulsiones = (Spinner) view.findViewById(R.id.spnConvulsiones);
        ArrayAdapter<CharSequence> convulsionesadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_convulsiones_array, R.layout.score_spinner_item);
        convulsionesadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnConvulsiones.setAdapter(convulsionesadapter);
        spnConvulsiones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues8[position];
                if (selectedId !=-1) {
                    id8 = selectedId;
                } else {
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

        final int[] selectedValues9 = getResources().getIntArray(R.array.fin_sudoracionV_array);
        Spinner spnSudoracion = (Spinner) view.findViewById(R.id.spnSudoracion);
        ArrayAdapter<CharSequence> sudoracionadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_sudoracion_array, R.layout.score_spinner_item);
        sudoracionadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnSudoracion.setAdapter(sudoracionadapter);
        spnSudoracion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues9[position];
                if (selectedId !=-1) {
                    id9 = selectedId;
                } else {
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

        final int[] selectedValues10 = getResources().getIntArray(R.array.fin_fiebreV_array);
        Spinner spnFiebre = (Spinner) view.findViewById(R.id.spnFiebre);
        ArrayAdapter<CharSequence> fiebreadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_fiebre_array, R.layout.score_spinner_item);
        fiebreadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnFiebre.setAdapter(fiebreadapter);
        spnFiebre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues10[position];
                if (selectedId !=-1) {
                    id10 = selectedId;
                } else {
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

        final int[] selectedValues11 = getResources().getIntArray(R.array.fin_bostezosV_array);
        Spinner spnBostezos = (Spinner) view.findViewById(R.id.spnBostezos);
        ArrayAdapter<CharSequence> bostezosadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_bostezos_array, R.layout.score_spinner_item);
        bostezosadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnBostezos.setAdapter(bostezosadapter);
        spnBostezos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues11[position];
                if (selectedId !=-1) {
                    id11 = selectedId;
                } else {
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

        final int[] selectedValues12 = getResources().getIntArray(R.array.fin_pielV_array);
        Spinner spnPiel = (Spinner) view.findViewById(R.id.spnPiel);
        ArrayAdapter<CharSequence> pieladapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_piel_array, R.layout.score_spinner_item);
        pieladapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnPiel.setAdapter(pieladapter);
        spnPiel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues12[position];
                if (selectedId !=-1) {
                    id12 = selectedId;
                } else {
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

        final int[] selectedValues13 = getResources().getIntArray(R.array.fin_congestionV_array);
        Spinner spnCongestion = (Spinner) view.findViewById(R.id.spnCongestion);
        ArrayAdapter<CharSequence> congestionadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_congestion_array, R.layout.score_spinner_item);
        congestionadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnCongestion.setAdapter(congestionadapter);
        spnCongestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues13[position];
                if (selectedId !=-1) {
                    id13 = selectedId;
                } else {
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

        final int[] selectedValues14 = getResources().getIntArray(R.array.fin_estornudosV_array);
        Spinner spnEstornudos = (Spinner) view.findViewById(R.id.spnEstornudos);
        ArrayAdapter<CharSequence> estornudosadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_estornudos_array, R.layout.score_spinner_item);
        estornudosadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnEstornudos.setAdapter(estornudosadapter);
        spnEstornudos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues14[position];
                if (selectedId !=-1) {
                    id14 = selectedId;
                } else {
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

        final int[] selectedValues15 = getResources().getIntArray(R.array.fin_aleteoV_array);
        Spinner spnAleteo = (Spinner) view.findViewById(R.id.spnAleteo);
        ArrayAdapter<CharSequence> aleteoadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_aleteo_array, R.layout.score_spinner_item);
        aleteoadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnAleteo.setAdapter(aleteoadapter);
        spnAleteo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues15[position];
                if (selectedId !=-1) {
                    id15 = selectedId;
                } else {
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

        final int[] selectedValues16 = getResources().getIntArray(R.array.fin_frV_array);
        Spinner spnFr = (Spinner) view.findViewById(R.id.spnFr);
        ArrayAdapter<CharSequence> fradapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_fr_array, R.layout.score_spinner_item);
        fradapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnFr.setAdapter(fradapter);
        spnFr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues16[position];
                if (selectedId !=-1) {
                    id16 = selectedId;
                } else {
                    id16 = -1;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id16 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues17 = getResources().getIntArray(R.array.fin_succionV_array);
        Spinner spnSuccion = (Spinner) view.findViewById(R.id.spnSuccion);
        ArrayAdapter<CharSequence> succionadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_succion_array, R.layout.score_spinner_item);
        succionadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnSuccion.setAdapter(succionadapter);
        spnSuccion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues17[position];
                if (selectedId !=-1) {
                    id17 = selectedId;
                } else {
                    id17 = -1;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id17 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues18 = getResources().getIntArray(R.array.fin_patronV_array);
        Spinner spnPatron = (Spinner) view.findViewById(R.id.spnPatron);
        ArrayAdapter<CharSequence> patronadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_patron_array, R.layout.score_spinner_item);
        patronadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnPatron.setAdapter(patronadapter);
        spnPatron.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues18[position];
                if (selectedId !=-1) {
                    id18 = selectedId;
                } else {
                    id18 = -1;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id18 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues19 = getResources().getIntArray(R.array.fin_vomitosV_array);
        Spinner spnVomitos = (Spinner) view.findViewById(R.id.spnVomitos);
        ArrayAdapter<CharSequence> vomitosadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_vomitos_array, R.layout.score_spinner_item);
        vomitosadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnVomitos.setAdapter(vomitosadapter);
        spnVomitos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues19[position];
                if (selectedId !=-1) {
                    id19 = selectedId;
                } else {
                    id19 = -1;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id19 = -1;
                mostrarResultado();
            }
        });

        // Last item, feeding id20. A twenty-first item would need a new field, another
        // sumarTotales call in mostrarResultado and another term in scoreCompleto's check, since
        // none of them loop.
        final int[] selectedValues20 = getResources().getIntArray(R.array.fin_deposicionesV_array);
        Spinner spnDeposiciones = (Spinner) view.findViewById(R.id.spnDeposiciones);
        ArrayAdapter<CharSequence> deposicionesadapter = ArrayAdapter.createFromResource(getActivity(), R.array.fin_deposiciones_array, R.layout.score_spinner_item);
        deposicionesadapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnDeposiciones.setAdapter(deposicionesadapter);
        spnDeposiciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final int selectedId = selectedValues20[position];
                if (selectedId !=-1) {
                    id20 = selectedId;
                } else {
                    id20 = -1;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id20 = -1;
                mostrarResultado();
            }
        });

    }

    /**
     * Rebuilds the result from scratch. total starts at -1 and each field is folded in through
     * sumarTotales, so unanswered items add nothing and total stays -1 only when all twenty are
     * unanswered. Example: id1 = 2, id2 = 1 and all others -1 gives -1, then 2, then 3, and 3
     * again for each later field, which lands in the 0–7 green band.
     */
    private void mostrarResultado() {
        total = -1;
        // Gray is kept only when total stays -1; any answered item replaces it with a band color
        // below.
        color = 0xFFC0C0C0;
        texto = "";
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
        total = sumarTotales(id11,total);
        total = sumarTotales(id12,total);
        total = sumarTotales(id13,total);
        total = sumarTotales(id14,total);
        total = sumarTotales(id15,total);
        total = sumarTotales(id16,total);
        total = sumarTotales(id17,total);
        total = sumarTotales(id18,total);
        total = sumarTotales(id19,total);
        total = sumarTotales(id20,total);

        // The bands are checked one by one but do not overlap: 0–7 green with fin_valor_1, 8–12
        // orange with fin_valor_2, 13–16 red with fin_valor_3, above 16 red with fin_valor_4. A
        // total of 12 is orange and 13 is red. The outer check keeps -1 out of all bands.
        if (total >= 0) {
            if (total >= 0 && total <= 7) {
                color = 0xFF4CAF50; //verde
                texto = getResources().getString(R.string.fin_valor_1);
            }
            if (total >= 8 && total <= 12) {
                color = 0xFFFF9800; //naranja
                texto = getResources().getString(R.string.fin_valor_2);
            }
            if (total >= 13 && total <= 16) {
                color = 0xFFF44336; //rojo
                texto = getResources().getString(R.string.fin_valor_3);
            }
            // The two top bands share the same red, so color alone cannot tell them apart; only
            // texto differs.
            if (total > 16) {
                color = 0xFFF44336; //rojo
                texto = getResources().getString(R.string.fin_valor_4);
            }
            // Comun writes the total and band text into the shared Snackbar through its text view.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With nothing answered, the Snackbar is still shown, but with empty text.
            tv.setText("");
            snack.show();
        }

        // Runs last because the done icon is tinted from color, which must already reflect the new
        // total.
        scoreCompleto(getView());
    }

    /**
     * Shows a done icon tinted with the band color only when all twenty items hold a value other
     * than -1. Otherwise it shows a gray warning icon, even if a partial total exists. view must
     * be non-null, and the result is always true, so it does not report completeness to callers.
     */
    public boolean scoreCompleto(View view) {
        final ImageView image = (ImageView) view.findViewById(R.id.txtImg);
        if (id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1 && id5 != -1 && id6 != -1 && id7 != -1 && id8 != -1 && id9 != -1 && id10 != -1 && id11 != -1 && id12 != -1 && id13 != -1 && id14 != -1 && id15 != -1 && id16 != -1 && id17 != -1 && id18 != -1 && id19 != -1 && id20 != -1 ) {
            // Comun.recuperarColor maps the current ARGB color to a color resource, which
            // ContextCompat then resolves.
            image.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            image.setImageResource(R.mipmap.ic_done);
        } else {
            image.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            image.setImageResource(R.mipmap.ic_warning);
        }

        return true;
    }

    /**
     * Delegates resetting the widgets and the Snackbar to Comun, then forgets the patient id and
     * observations, so the next dialog shows hints again.
     */
    public void limpiarScore(View view) {

        Comun.limpiarScores(view,tv,snack);

        idpat = "";
        observ = "";
    }

    /**
     * A notification needs a patient id first, so it goes through the dialog with the "notify"
     * option.
     */
    public void notificarScore () {
        dialogoId("notify");
    }

    /**
     * Shows the pplus_funcion toast instead of opening the dialog, so this button does not reach
     * the "save" branch of dialogoId.
     */
    public void salvarScore() {
        Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the same toast for email, so this button does not reach the email branch of dialogoId
     * either.
     */
    public void enviarScore() {
        Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the info screen. The fragment from InfoFragment.newInstance then has its arguments
     * replaced by the bundle built here with literal keys. The replace on main_content is added to
     * the back stack under this class's name, so Back returns to the form.
     */
    public void infoScore() {
        Bundle bundle = new Bundle();
        bundle.putString("section_number",mParam1);
        bundle.putString("info",getResources().getString(R.string.info_fin));
        bundle.putString("link",getResources().getString(R.string.fin_link));
        bundle.putString("opc","opcion");
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_fin),
                getResources().getString(R.string.fin_link),"opcion");
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Commit is asynchronous, so the menu title is switched before the info fragment actually
        // appears.
        fragmentManager.beginTransaction().replace(R.id.main_content,fragment).addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Picks the icon color by exact comparison with the ARGB values set in mostrarResultado, so
     * those constants must change together. Any other value gets red, except an empty form
     * (total -1), which gets gray.
     */
    public void notificar2Score(String idpat) {
        int colorIcon;
        if(color == 0xFF4CAF50) {
            colorIcon = Comun.getColorGoo(getContext(),R.color.verde);
        } else if (color == 0xFFFF9800){
            colorIcon = Comun.getColorGoo(getContext(),R.color.naranja);
        } else if (total == -1) {
            colorIcon = Comun.getColorGoo(getContext(),R.color.gris);
        } else {
            colorIcon = Comun.getColorGoo(getContext(),R.color.rojo);
        }
        // Example: total 10 set color 0xFFFF9800 in mostrarResultado, so the icon gets naranja.
        String text = getResources().getString(R.string.title_activity_finnegan2);
        // dialogoId already substitutes a default for an empty id, so this only matters for other
        // callers.
        String id = idpat.equals("") ? getResources().getString(R.string.paciente_id_default) : idpat;
        // The notification receives this class's simple name, the score title, the id, total,
        // texto and the chosen icon color.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(), text, id, total, texto, colorIcon);
        // Collapsing also hides the dimming overlay through onMenuCollapsed.
        if (fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Asks for a patient id and observations, then runs the action named by opcion: "notify" posts
     * a notification and logs it, "save" stores an HTML report, and any other value emails one.
     * Cancel only closes the dialog and leaves idpat and observ as they were.
     */
    public void dialogoId(String opcion) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        dialog.setView(dialogView);
        dialog.setTitle(getResources().getString(R.string.paciente));
        dialog.setMessage(getResources().getString(R.string.paciente_id));
        dialog.setIcon(R.mipmap.ic_launcher);
        // Cancelable, so Back or an outside tap closes the dialog like the negative button,
        // without running any action.
        dialog.setCancelable(true);
        final EditText ev = dialogView.findViewById(R.id.edtPacienteId);
        // Empty stored values appear as hints and stored ones are prefilled as editable text. An
        // accept stores defaults as real text, so the next dialog shows them prefilled rather than
        // as hints.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }
        final EditText evObs = dialogView.findViewById(R.id.edtObservaciones);
        if(observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }
        dialog.setPositiveButton(getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The accepted values overwrite the fields before the action runs, so they
                        // persist into the next dialog even if the action fails.
                        idpat = ev.getText().toString();
                        if(idpat.equals("")) {
                            idpat = getResources().getString(R.string.paciente_id_default);
                        }
                        observ = evObs.getText().toString();
                        if(observ.equals("")) {
                            observ = getResources().getString(R.string.paciente_sin_obs);
                        }
                        // opcion is a method parameter that the listener captures, so it must stay
                        // effectively final.
                        switch (opcion) {
                            case "notify" :
                                notificar2Score(idpat);
                                // The log text joins total and result with a newline, while the
                                // report branches use <br/>. If the form is empty, this logs total
                                // -1 with empty text.
                                String msgl0 = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_finnegan2), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                                Logs tabla0 = new Logs(msgl0);
                                db.createLogs(tabla0);
                                break;
                            // "save" maps to the "salvar" option that crearScoreHTML checks for;
                            // the default branch passes "email", which that method treats as any
                            // non-"salvar" value.
                            case "save" :
                                crearScoreHTML(getResources().getString(R.string.title_activity_finnegan2), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                                break;
                            default :
                                crearScoreHTML(getResources().getString(R.string.title_activity_finnegan2), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                                break;
                        }
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes the dialog without touching idpat, observ or the score.
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // The menu collapses as soon as the dialog is shown, whichever button is pressed later.
        if (fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Builds the report HTML from rlt01, the current color and total, then saves it when opcion is
     * exactly "salvar" and emails it otherwise. The parameters shadow the idpat and observ fields,
     * so only the passed values are used.
     */
    public void crearScoreHTML(String titulo, String idpat, String observ, String resultado, String opcion) {
        String idp = idpat;
        String obs = observ;
        // Observations get no default here; dialogoId already replaces an empty value before
        // calling.
        if(idpat.equals("")) {
            idp = getResources().getString((R.string.paciente_id_default));
        }
        String scoreHTML = Comun.crearHTMLScore(getActivity().getApplicationContext(),rlt01, titulo, idp, obs, resultado, color, total);
        if (opcion.equals("salvar")) { // boton guardar
            // Log rows store the result with <br/> turned back into newlines, matching the format
            // of the notify log.
            String msg1 = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, idp, obs, resultado.replace("<br/>", "\n"));
            Logs tabla1 = new Logs(msg1);
            db.createLogs(tabla1);
            // The assessment row keeps id, title, the full HTML, total, texto, color and
            // observations, so a saved entry carries its band color and text alongside the report.
            Assessment tabla = new Assessment(idp, titulo, scoreHTML, total, texto, color, obs);
            db.createAssessment(tabla);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else { // boton enviar
            // The log row is written before the file and the intent, so a failure in either still
            // leaves an email entry in the log.
            try {
                String msg2 = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, idp, obs, resultado.replace("<br/>", "\n"));
                Logs tabla2 = new Logs(msg2);
                db.createLogs(tabla2);
                // The HTML goes to a cached file named score.html, and the intent refers to the
                // same name for its attachment, so the two names must stay in step.
                Comun.createCachedFile(getActivity(), "score.html", scoreHTML);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_finnegan2), getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                // A failure writing the file is shown to the user with the exception text, and no
                // intent is started.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) { //here just incase users don't have gmail installed but they can still use this APP
                Toast.makeText(getActivity(),getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Called only because onCreate enabled the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
//    Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The alarm and info items both show the same toast and return true to consume the event;
        // any other item falls through to the default handling.
        int id = item.getItemId();
        if (id == R.id.action_alarma) {
            Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
            return true;
        }

        if (id == R.id.action_info) {
            Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks the runtime for garbage collection when the fragment is destroyed; the request may be
     * ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Restores the activity's menu and title for the screen the user came from: the list title
     * when the fragment was opened with "lista", home otherwise. mParam2 must be non-null here,
     * and the activity must still be a MainActivity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Folds one item into a running total where -1 means "nothing yet", so the sentinel is never
     * added as a number. -1 with -1 stays -1, -1 with 3 becomes 3 rather than 2, and 4 with -1
     * stays 4. A 0 value counts as answered: -1 with 0 gives 0, which falls in the green band.
     */
    public int sumarTotales(int idhijo, int totalpadre) {
        if (totalpadre == -1) {
            if (idhijo != -1) {
                totalpadre = idhijo;
            }
        } else {
            if (idhijo != -1) {
                totalpadre = totalpadre + idhijo;
            }
        }

        return totalpadre;
    }
}

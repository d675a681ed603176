/*
 * Runs one pediatric scoring screen: nine spinners each map a choice to a point value, and every
 * change recomputes a total, a colour band and a result text. These appear in an indefinite
 * snackbar and a completion icon. The point values live in id1 to id9, where -1 marks an
 * unanswered item, and mostrarResultado is where total, color and texto are rebuilt from them. The
 * floating action menu clears the form, or opens a patient dialog whose accept button posts a
 * notification and writes a log entry; its save and email buttons show a toast. crearScoreHTML
 * renders the layout as HTML and either stores it as an assessment or attaches it to an email.
 */
package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import java.text.DecimalFormat;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SqtlFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SqtlFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SqtlFragment extends Fragment {
    private static final String TAG = "PediatricScores";
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached to a host that implements the interface.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Argument keys read in onCreate; the first value becomes the action bar title and the second
     * selects which menu onDestroyView restores.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    /**
     * Title taken from the arguments; it is reused as the action bar title, the info fragment
     * title and the menu name passed to setOriginalMenu.
     */
    private String mParam1;
    /**
     * Compared with "lista" in onDestroyView to pick the navigation menu to restore.
     */
    private String mParam2;

    /**
     * Collapsed after a dialog or a notification, and watched so the dim overlay behind it follows
     * its expanded state.
     */
    private FloatingActionsMenu fabMenu;
    private Tracker mTracker;

    /**
     * Created in initViews; it receives log entries on notify, save and email, and assessments on
     * save.
     */
    private DatabaseHelper db;

    /**
     * The form layout that Comun.crearHTMLScore renders into the HTML report.
     */
    private RelativeLayout rlt01;

    /**
     * Point values of the nine items; -1 means not answered. total is -1 until at least one item
     * is answered, and afterwards holds the sum of the answered items only.
     */
    private double id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1,
            id6 = -1, id7 = -1, id8 = -1, id9 = -1, total = -1;
    /**
     * Band colour chosen in mostrarResultado and read later by scoreCompleto, notificar2Score and
     * crearScoreHTML, so it always reflects the last recompute.
     */
    private int color = 0;
    /**
     * Band text for the current total; empty when no item is answered.
     */
    private String texto = "";
    /**
     * Patient id and observations from the last accepted dialog. They are put back into the dialog
     * next time and are cleared by limpiarScore.
     */
    private String idpat = "", observ = "";

    /**
     * One snackbar is built in initViews and reused for every result, so each recompute only
     * changes its text and colour.
     */
    private Snackbar snack;
    private TextView tv;

    /**
     * Formats the total with up to two decimals: 2.0 prints as "2", 1.5 as "1.5", and an empty
     * form's -1 as "-1".
     */
    private DecimalFormat formater = new DecimalFormat("#.##");
    /**
     * These two are fields, not locals, because mostrarResultado enables, disables and selects
     * them whenever the other one holds a positive value.
     */
    private Spinner spnTaquicardia, spnSincope;

    /**
     * Stores both strings in the argument bundle so that they survive recreation of the fragment
     * and are read back in onCreate.
     */
    public static SqtlFragment newInstance(String param1, String param2) {
        SqtlFragment fragment = new SqtlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SqtlFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        // With no arguments both parameters stay null.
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
        // The host activity must implement the listener; any other host fails at once with a
        // RuntimeException.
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
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_sqtl, container, false);
        // All spinners and buttons are wired before the view is returned, so their listeners are
        // in place before the first layout.
        initViews(view);
        return view;
    }

    /**
     * Casts the host to MainActivity to switch the menu and set the title from mParam1, so the
     * fragment only works inside that activity.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The frame acts as a dim overlay behind the action menu; at alpha 0 it is invisible while
        // the menu is collapsed.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Expanding the menu dims the screen to alpha 240 of 255. Any touch on the overlay
                // then collapses the menu and is consumed, so it does not reach the form below.
                frameLayout.getBackground().setAlpha(240);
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
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener on collapse lets touches pass through to the form again.
                frameLayout.setOnTouchListener(null);
            }
        });

        final FloatingActionButton limpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        final FloatingActionButton notificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        final FloatingActionButton guardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        final FloatingActionButton email = (FloatingActionButton) view.findViewById(R.id.fab_email);

        limpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });
        notificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // The snackbar is created with empty text and then styled once: centred text, a size from
        // resources, at most five lines and the primary colour as background.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, the level above JELLY_BEAN, so older devices
        // rely on the gravity set just after.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result visible until it is dismissed or replaced.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // Item points come from an integer array kept parallel to the label array of the adapter;
        // position n of the spinner reads qtcValues[n], so the two arrays need the same length and
        // order.
        final int[] qtcValues = getResources().getIntArray(R.array.qtl_qtcV_array);
        final Spinner spnQtc = (Spinner) view.findViewById(R.id.spnQtc);
        ArrayAdapter<CharSequence> adapterQtc = ArrayAdapter.createFromResource(getActivity(), R.array.qtl_qtc_array, R.layout.score_spinner_item);
        adapterQtc.setDropDownViewResource(R.layout.score_spinner_item);
        spnQtc.setAdapter(adapterQtc);
        spnQtc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                final int item = qtcValues[position];

                // An entry of -1 in the values array marks an unanswered choice and leaves the
                // item out of the total.
                if (item != -1) {
                    id1 = (double) item;
                } else {
                    id1 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id1 = -1;

                mostrarResultado();
            }
        });

        // Same parallel-array scheme as the first spinner. A positive value here also makes
        // mostrarResultado force the sincope spinner to position 1 and lock it.
        final int[] taquicardiaValues = getResources().getIntArray(R.array.qtl_taquicardiaV_array);
        spnTaquicardia = (Spinner) view.findViewById(R.id.spnTaquicardia);
        ArrayAdapter<CharSequence> adapterTaquicardia = ArrayAdapter.createFromResource(getActivity(), R.array.qtl_taquicardia_array, R.layout.score_spinner_item);
        adapterTaquicardia.setDropDownViewResource(R.layout.score_spinner_item);
        spnTaquicardia.setAdapter(adapterTaquicardia);
        spnTaquicardia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                int item = taquicardiaValues[position];

                if (item != -1) {
                    id2 = item;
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

        // Points for this item are read from the values array by position, with -1 meaning
        // unanswered.
        final int[] ondaValues = getResources().getIntArray(R.array.qtl_ondaV_array);
        final Spinner spnOnda = (Spinner) view.findViewById(R.id.spnOnda);
        ArrayAdapter<CharSequence> adapterOnda = ArrayAdapter.createFromResource(getActivity(), R.array.qtl_onda_array, R.layout.score_spinner_item);
        adapterOnda.setDropDownViewResource(R.layout.score_spinner_item);
        spnOnda.setAdapter(adapterOnda);
        spnOnda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                int item = ondaValues[position];

                if (item != -1) {
                    id3 = (double) item;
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

        // Points for this item are read from the values array by position, with -1 meaning
        // unanswered.
        final int[] muescasValues = getResources().getIntArray(R.array.qtl_muescasV_array);
        final Spinner spnMuescas = (Spinner) view.findViewById(R.id.spnMuescas);
        ArrayAdapter<CharSequence> adapterMuescas = ArrayAdapter.createFromResource(getActivity(), R.array.qtl_muescas_array, R.layout.score_spinner_item);
        adapterMuescas.setDropDownViewResource(R.layout.score_spinner_item);
        spnMuescas.setAdapter(adapterMuescas);
        spnMuescas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                int item = muescasValues[position];

                if (item != -1) {
                    id4 = (double) item;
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

        // No values array for this item: position 1 scores 0, position 2 scores 0.5, and position
        // 0 or any other position counts as unanswered.
        final Spinner spnBradicardia = (Spinner) view.findViewById(R.id.spnBradicardia);
        ArrayAdapter<CharSequence> adapterBradicardia = ArrayAdapter.createFromResource(getActivity(), R.array.qtl_bradicardia_array, R.layout.score_spinner_item);
        adapterBradicardia.setDropDownViewResource(R.layout.score_spinner_item);
        spnBradicardia.setAdapter(adapterBradicardia);
        spnBradicardia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (position == 1) {
                    id5 = 0;
                } else if (position == 2) {
                    id5 = 0.5;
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

        // Same parallel-array scheme. A positive value here locks the taquicardia spinner at
        // position 1, but only while taquicardia itself is not positive.
        final int[] sincopeValues = getResources().getIntArray(R.array.qtl_sincopeV_array);
        spnSincope = (Spinner) view.findViewById(R.id.spnSincope);
        ArrayAdapter<CharSequence> adapterSincope = ArrayAdapter.createFromResource(getActivity(), R.array.qtl_sincope_array, R.layout.score_spinner_item);
        adapterSincope.setDropDownViewResource(R.layout.score_spinner_item);
        spnSincope.setAdapter(adapterSincope);
        spnSincope.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                int item = sincopeValues[position];

                if (item != -1) {
                    id6 = item;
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

        // Points are fixed in code: position 1 scores 0 and position 2 scores 0.5; any other
        // position is unanswered.
        final Spinner spnSordera = (Spinner) view.findViewById(R.id.spnSordera);
        ArrayAdapter<CharSequence> adapterSordera = ArrayAdapter.createFromResource(getActivity(), R.array.qtl_sordera_array, R.layout.score_spinner_item);
        adapterSordera.setDropDownViewResource(R.layout.score_spinner_item);
        spnSordera.setAdapter(adapterSordera);
        spnSordera.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (position == 1) {
                    id7 = 0;
                } else if (position == 2) {
                    id7 = 0.5;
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

        // Points are fixed in code: position 1 scores 0 and position 2 scores 0.5; any other
        // position is unanswered.
        final Spinner spnFamiliares = (Spinner) view.findViewById(R.id.spnFamiliares);
        ArrayAdapter<CharSequence> adapterFamiliares = ArrayAdapter.createFromResource(getActivity(), R.array.qtl_familiares_array, R.layout.score_spinner_item);
        adapterFamiliares.setDropDownViewResource(R.layout.score_spinner_item);
        spnFamiliares.setAdapter(adapterFamiliares);
        spnFamiliares.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (position == 1) {
                    id8 = 0;
                } else if (position == 2) {
                    id8 = 0.5;
                } else {
                    id8 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id8 = -1;

                mostrarResultado();
            }
        });

        // Points are fixed in code: position 1 scores 0 and position 2 scores 0.5; any other
        // position is unanswered.
        final Spinner spnMuerte = (Spinner) view.findViewById(R.id.spnMuerte);
        ArrayAdapter<CharSequence> adapterMuerte = ArrayAdapter.createFromResource(getActivity(), R.array.qtl_muerte_array, R.layout.score_spinner_item);
        adapterMuerte.setDropDownViewResource(R.layout.score_spinner_item);
        spnMuerte.setAdapter(adapterMuerte);
        spnMuerte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (position == 1) {
                    id9 = 0;
                } else if (position == 2) {
                    id9 = 0.5;
                } else {
                    id9 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id9 = -1;

                mostrarResultado();
            }
        });

        // Sincope starts at its first entry and disabled; the next mostrarResultado enables it
        // unless taquicardia holds a positive value.
        spnSincope.setSelection(0);
        spnSincope.setEnabled(false);
    }

    /**
     * Called from every spinner listener. It rebuilds total, color and texto from the nine item
     * fields, applies the lock between the taquicardia and sincope spinners, and refreshes the
     * snackbar and the completion icon.
     */
    private void mostrarResultado() {
        // total is reset to -1 so that the chain of sumarTotales calls starts from the unanswered
        // state.
        total = -1;

        // Grey is the default colour and stays only when no item is answered.
        color = Color.rgb(192, 192, 192);
        texto = "";

        // Folds each item into the total in order. For example, with id1 = -1, id2 = 2, id3 = -1,
        // id4 = 1 and id5 = 0.5, the total moves through -1, 2, 2, 3 and 3.5.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);
        total = sumarTotales(id7, total);
        total = sumarTotales(id8, total);
        total = sumarTotales(id9, total);

        // Taquicardia takes precedence: when it is positive, sincope is set to position 1 and
        // locked. Only when it is not does sincope decide whether taquicardia gets locked.
        // Changing a selection this way goes back through that spinner's listener, which
        // recomputes the result again.
        if (id2 > 0) {
            spnSincope.setEnabled(false);
            spnSincope.setSelection(1);
        } else {
            spnSincope.setEnabled(true);
            if (id6 > 0) {
                spnTaquicardia.setEnabled(false);
                spnTaquicardia.setSelection(1);
            } else {
                spnTaquicardia.setEnabled(true);
            }
        }

        // The bands are 0 to 1 green, above 1 and below 3.5 orange, and 3.5 or more red. For
        // example, 1.5 and 3 are orange, and 3.5 is red. The grey set above is kept only when no
        // item has been answered.
        if (total >= 0) {
            if (total >= 0 && total <= 1) {
                color = Color.rgb(76, 175, 80);
                texto = getResources().getString(R.string.qtl_valor_1);
            }
            if (total > 1 && total < 3.5) {
                color = Color.rgb(255, 152, 0);
                texto = getResources().getString(R.string.qtl_valor_2);
            }
            if (total >= 3.5) {
                color = Color.rgb(244, 67, 54);
                texto = getResources().getString(R.string.qtl_valor_3);
            }
            // The total and the band text are handed to Comun.snackbarBottom, which presents them
            // on the snackbar.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With no answered item the snackbar still shows, but with empty text.
            tv.setText("");
            snack.show();
        }

        // Runs after color is set, because the completion icon is tinted with the band colour.
        scoreCompleto(getView());
    }

    /**
     * The done icon in the band colour appears only when all nine items differ from -1; otherwise
     * a grey warning icon is shown. It returns true in both cases.
     */
    public boolean scoreCompleto(View vista) {
        ImageView txtImg = (ImageView) vista.findViewById(R.id.txtImg);
        if (id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1 && id5 != -1 && id6 != -1 && id7 != -1 && id8 != -1 && id9 != -1) {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            txtImg.setImageResource(R.mipmap.ic_done);
        } else {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            txtImg.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    /**
     * Only id2 and id6 are cleared here; these are the two values mostrarResultado tests to lock a
     * spinner, so clearing them lets the next recompute enable both. The other seven keep their
     * values until their own listeners run.
     */
    public void limpiarScore(View vista) {
        id2 = -1;
        id6 = -1;
        Comun.limpiarScores(vista, tv, snack);
        idpat = "";
        // With idpat and observ empty, the next dialog shows hints instead of the previous patient
        // data.
        observ = "";
    }

    public void notificarScore() {
        dialogoId("notify");
    }

    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Swaps the main content for an info fragment with this score's title, text and link. It adds
     * the transaction to the back stack under this class name, so back returns here, and then
     * restores the menu for mParam1.
     */
    public void infoScore() {
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_qtl));
        args.putString("link", getResources().getString(R.string.qtl_link));
        args.putString("opc", "opcion");
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_qtl), getResources().getString(R.string.qtl_link), "opcion");
        fragment.setArguments(args);

        getActivity().getSupportFragmentManager()
                .beginTransaction().replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();

        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * The patient id passed in falls back to the default id string when it is empty. The
     * notification carries this class's simple name, the score title, the total, the band text and
     * the background colour picked below.
     */
    public void notificar2Score(String idper) {
        int backColor = 0;
        // The band is recovered by comparing against the exact rgb values used in
        // mostrarResultado, so the two places must use the same literals. Any other color gets
        // rojo, except an empty form (total -1), which gets gris.
        if (color == Color.rgb(76, 175, 80)) {
            backColor = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == Color.rgb(255, 152, 0)) {
            backColor = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            backColor = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            backColor = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String score = getResources().getString(R.string.title_activity_sqtl);
        if (idper.equals("")) idper = getResources().getString(R.string.paciente_id_default);
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(),
                score, idper, total, texto, backColor);
        // Collapsing the menu also hides the dim overlay through the update listener.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * The opcion string decides what accepting does: "notify" notifies and logs, "save" stores an
     * assessment, and any other value sends an email.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder idDialog = new AlertDialog.Builder(getActivity());
        View alertView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);

        idDialog.setView(alertView);
        idDialog.setTitle(getResources().getString(R.string.paciente));
        idDialog.setMessage(getResources().getString(R.string.paciente_id));
        idDialog.setIcon(R.mipmap.ic_launcher);
        idDialog.setCancelable(true);

        final EditText ev = (EditText) alertView.findViewById(R.id.edtPacienteId);
        // Previous values are filled in as text; an empty field shows a hint instead, so an
        // untouched field still reads as empty on accept.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }
        final EditText evObs = (EditText) alertView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        idDialog.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty id becomes the default id string and an empty observation becomes the
                // no-observations string. Both are kept in the fields, so the next dialog shows
                // them as text rather than hints.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = evObs.getText().toString();
                if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);

                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // The notify log uses a newline between the total and the band text, while
                        // the HTML paths below use <br/>; crearScoreHTML turns <br/> back into
                        // newlines for its own log entries.
                        String msgFin = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_sqtl), idpat, observ,
                                getResources().getString(R.string.total_score) + formater.format(total) + "\n" + texto);
                        Logs logs = new Logs(msgFin);
                        db.createLogs(logs);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_sqtl), idpat, observ, getResources().getString(R.string.total_score) + formater.format(total) + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_sqtl), idpat, observ, getResources().getString(R.string.total_score) + formater.format(total) + "<br/>" + texto, "email");
                        break;
                }
            }
        });
        idDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The dialog is non-blocking, so the menu below collapses right after it is shown, not
        // after it is answered.
        idDialog.create().show();

        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * The patient id gets the same empty-id fallback as the dialog. The report is built from rlt01
     * with the current color and total before the two branches, so both use the same HTML.
     */
    public void crearScoreHTML(String puntaje, String pac, String obs, String copyText, String origen) {
        if (pac.equals("")) {
            pac = getResources().getString(R.string.paciente_id_default);
        }

        String info = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01,
                puntaje, pac, obs, copyText, color, total);
        // Only the exact string "salvar" saves; any other origin takes the email branch.
        if (origen.equals("salvar")) {
            String msgFin = Comun.crearMsgLogs(getResources().getString(R.string.guardar), puntaje, pac, obs, copyText.replace("<br/>", "\n"));
            Logs logs = new Logs(msgFin);
            db.createLogs(logs);

            // The assessment keeps the patient id, title, HTML, total, band text, colour and
            // observations.
            Assessment assessment = new Assessment(pac, puntaje, info, total, texto, color, obs);
            db.createAssessment(assessment);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The log entry is written before the file, so a failed write or a missing mail
                // app still leaves a log entry.
                String msgFin = Comun.crearMsgLogs(getResources().getString(R.string.email), puntaje, pac, obs, copyText.replace("<br/>", "\n"));
                Logs logs = new Logs(msgFin);
                db.createLogs(logs);

                // The HTML is written to a cached file named score.html, and the email intent
                // refers to that same name as its attachment.
                Comun.createCachedFile(getActivity(), "score.html", info);

                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send)
                        , getResources().getString(R.string.title_activity_sqtl)
                        , getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                // If the cached file cannot be written, the error is shown in a toast and no email
                // is started.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
                // Thrown when no activity can handle the send intent; the user gets a toast
                // instead of a crash.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared score menu; the item handlers are in onOptionsItemSelected.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_info is consumed with no further action, action_alarma shows the same toast as
        // the save and email buttons, and every other item goes to the superclass.
        switch (id) {
            case R.id.action_info:
                return true;
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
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

        // Runtime.gc only asks the virtual machine for a collection; it does not force one.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A second argument of "lista" restores the list menu when the view is torn down; any
        // other value restores the home menu.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * An unanswered total of -1 is replaced by the next value, even when that value is also -1.
     * Once the total is a real number, only answered values are added. For example, total -1 with
     * sumar 0.5 gives 0.5, and total 2 with sumar -1 stays 2.
     */
    public double sumarTotales(double sumar, double total) {
        if (total == -1) {
            if (sumar != -1) {
                total = sumar;
            } else total = sumar;
        } else {
            if (sumar != -1) {
                total += sumar;
            }
        }
        return total;
    }

    /**
     * The host activity must implement this, as enforced in onAttach; onButtonPressed forwards a
     * Uri through it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

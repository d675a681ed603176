/*
 * Computes and displays a pediatric score from six dropdown items, where an age dropdown decides
 * which respiratory-rate and heart-rate dropdowns are shown. Each item listener writes its score
 * into a shared field and calls mostrarResultado. That method sums the set fields into a total,
 * picks a colour and text band, shows them in an indefinite snackbar and updates a completeness
 * icon. A floating action menu opens a patient dialog whose choice leads to a local notification
 * plus a log entry, a saved assessment, or an HTML file sent by email through DatabaseHelper and
 * Comun. The host activity must be a MainActivity that also implements
 * OnFragmentInteractionListener.
 */
package grk.scorespediatria;

import android.app.Dialog;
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

public class EsbaFragment extends Fragment {

    /**
     * Argument keys for the title and the option passed through newInstance; the title key's value
     * is reused as a literal key in infoScore.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    private static final String TAG = "PediatricScores";

    /**
     * Title from the arguments, shown in the action bar and passed on to the info screen.
     */
    private String mParam1;
    /**
     * Option from the arguments; onDestroyView compares it with "lista" to choose which menu title
     * to restore.
     */
    private String mParam2;

    /**
     * Host activity, held only between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;

    private Tracker mTracker;

    // Base de datos
    private DatabaseHelper db;

    // Elementos UI
    private Snackbar snack;
    /**
     * Text view inside the result snackbar, found by the design library's snackbar_text id so the
     * result text can be restyled and rewritten.
     */
    private TextView tv;
    /**
     * Layout handed to Comun.crearHTMLScore when building the HTML report.
     */
    private RelativeLayout rlt01;
    private FloatingActionsMenu fabMenu;

    /**
     * Per-item scores read from the value arrays, with -1 meaning not yet scored; mostrarResultado
     * and scoreCompleto both read them.
     */
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    /**
     * Shared by the three respiratory-rate dropdowns, since only the one matching the age group is
     * visible.
     */
    private int id5 = -1;
    /**
     * Shared by the two heart-rate dropdowns, for the same reason as id5.
     */
    private int id6 = -1;
    /**
     * Stays -1 until at least one item has a score, which mostrarResultado treats as an empty
     * form.
     */
    private int total = -1;
    /**
     * Colour of the current band as a packed int; notificar2Score, scoreCompleto and the HTML
     * report all read it.
     */
    private int color = 0;
    private String texto = "";
    /**
     * Patient id and observations remembered between dialogs so a second dialog opens prefilled.
     */
    private String idpat = "";
    private String observ = "";
    /*Evita el reseteo del spinner de edad al volver de la info*/
    private boolean info2 = false;

    //EDAD
    private TextView txtFr1;
    private TextView txtFr2;
    private TextView txtFr3;
    private Spinner spnFr1;
    private Spinner spnFr2;
    private Spinner spnFr3;

    private TextView txtFc1;
    private TextView txtFc2;
    private Spinner spnFc1;
    private Spinner spnFc2;

    /**
     * Keeps both values in the arguments bundle, which the framework restores when the fragment is
     * recreated, rather than in fields set from outside.
     */
    public static EsbaFragment newInstance(String param1, String param2) {
        EsbaFragment fragment = new EsbaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public EsbaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        // With no arguments both params stay null, and onDestroyView then calls equals on a null
        // mParam2.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards a URI to the host activity; does nothing once the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time so a host without the listener interface is caught before any
        // callback is needed.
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
        // Drops the activity reference so it is not kept after detaching.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Inflates without attaching; the container only supplies layout parameters.
        view = inflater.inflate(R.layout.fragment_esba, container, false);
        initViews(view);
        return view;
    }

    /**
     * Wires every view of the form: the menu and title on MainActivity, the database helper, the
     * floating action menu with its dimming overlay, the result snackbar, and one adapter plus
     * listener per dropdown. Must run after the view is inflated because it looks everything up in
     * that view.
     */
    public void initViews(final View view) {

        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        //Activar el evento para desplegar el FAB
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent; its alpha is the only sign that the menu is
        // expanded.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Dims the form while the menu is open and makes any touch on the overlay close
                // the menu; returning true consumes the touch so it never reaches the form
                // underneath.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Calling performClick keeps accessibility click handling in line with the
                        // custom touch handler.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener stops the transparent overlay from swallowing touches
                // meant for the form.
                frameLayout.setOnTouchListener(null);
            }
        });
        FloatingActionButton fabClear = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotif = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fabSave = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);
        fabClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the root view so Comun can reset every control in the layout.
                limpiarScore(view);
            }
        });
        fabNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        fabSave.setOnClickListener(new View.OnClickListener() {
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

        // One snackbar is created per view and reused, so mostrarResultado only changes its text
        // and shows it again.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, which is the first level above JELLY_BEAN; the
        // gravity call below centres the text on every level.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        //centrado
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        float tamano = getResources().getDimension(R.dimen.snackbar_textsize);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamano);
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result visible until the form is cleared.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // The rate views are looked up here, before the age listener is registered, because that
        // listener switches their visibility and selection.
        txtFr1 = (TextView) view.findViewById(R.id.txtFr1);
        txtFr2 = (TextView) view.findViewById(R.id.txtFr2);
        txtFr3 = (TextView) view.findViewById(R.id.txtFr3);
        spnFr1 = (Spinner) view.findViewById(R.id.spnFr1);
        spnFr2 = (Spinner) view.findViewById(R.id.spnFr2);
        spnFr3 = (Spinner) view.findViewById(R.id.spnFr3);

        txtFc1 = (TextView) view.findViewById(R.id.txtFc1);
        txtFc2 = (TextView) view.findViewById(R.id.txtFc2);
        spnFc1 = (Spinner) view.findViewById(R.id.spnFc1);
        spnFc2 = (Spinner) view.findViewById(R.id.spnFc2);

        //EDAD//////////////////////////////////////////////////////////
        Spinner spnEdad = (Spinner) view.findViewById(R.id.spnEdad);
        ArrayAdapter<CharSequence> arrEdad = ArrayAdapter.createFromResource(getActivity(),
                R.array.esb_edad_array, R.layout.score_spinner_item);
        arrEdad.setDropDownViewResource(R.layout.score_spinner_item);
        spnEdad.setAdapter(arrEdad);
        // Age position 0 shows the first respiratory-rate and heart-rate dropdowns, position 1
        // shows the second of each, and any other position shows the third respiratory-rate with
        // the second heart-rate.
        spnEdad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                /*Evitar reseteo spinner*/
                if (info2) {
                    // After returning from the info screen the dropdown reports its selection
                    // again; info2 skips the reset so the rates stay as entered, and it is cleared
                    // only when position 0 is reported.
                    if (position == 0) {
                        info2 = false;
                    }
                } else {

                    // Clears the shared rate scores directly and moves every rate dropdown back to
                    // its first entry, so a rate picked for one age group never counts for
                    // another.
                    id5 = -1;
                    spnFr1.setSelection(0);
                    spnFr2.setSelection(0);
                    spnFr3.setSelection(0);
                    id6 = -1;
                    spnFc1.setSelection(0);
                    spnFc2.setSelection(0);
                }

                if (position == 0) {
                    txtFr1.setVisibility(View.VISIBLE);
                    spnFr1.setVisibility(View.VISIBLE);

                    txtFr2.setVisibility(View.GONE);
                    spnFr2.setVisibility(View.GONE);

                    txtFr3.setVisibility(View.GONE);
                    spnFr3.setVisibility(View.GONE);

                    txtFc1.setVisibility(View.VISIBLE);
                    spnFc1.setVisibility(View.VISIBLE);

                    txtFc2.setVisibility(View.GONE);
                    spnFc2.setVisibility(View.GONE);
                } else if (position == 1) {
                    txtFr1.setVisibility(View.GONE);
                    spnFr1.setVisibility(View.GONE);

                    txtFr2.setVisibility(View.VISIBLE);
                    spnFr2.setVisibility(View.VISIBLE);

                    txtFr3.setVisibility(View.GONE);
                    spnFr3.setVisibility(View.GONE);

                    txtFc1.setVisibility(View.GONE);
                    spnFc1.setVisibility(View.GONE);

                    txtFc2.setVisibility(View.VISIBLE);
                    spnFc2.setVisibility(View.VISIBLE);
                } else {
                    txtFr1.setVisibility(View.GONE);
                    spnFr1.setVisibility(View.GONE);

                    txtFr2.setVisibility(View.GONE);
                    spnFr2.setVisibility(View.GONE);

                    txtFr3.setVisibility(View.VISIBLE);
                    spnFr3.setVisibility(View.VISIBLE);

                    txtFc1.setVisibility(View.GONE);
                    spnFc1.setVisibility(View.GONE);

                    txtFc2.setVisibility(View.VISIBLE);
                    spnFc2.setVisibility(View.VISIBLE);
                }

                // Recomputes the result so the cleared rate scores show at once.
                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //SIBILANCIAS//////////////////////////////////////////////////////////
        final int[] arr1Valores = getResources().getIntArray(R.array.esb_sibilanciasV_array);
        Spinner spn1 = (Spinner) view.findViewById(R.id.spnSibilancias);
        ArrayAdapter<CharSequence> arr1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.esb_sibilancias_array, R.layout.score_spinner_item);
        arr1.setDropDownViewResource(R.layout.score_spinner_item);
        spn1.setAdapter(arr1);
        spn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A -1 entry marks a position with no score, so choosing it leaves the item unset
                // and the form incomplete.
                int idx = arr1Valores[position];
                if (idx != -1) {
                    id1 = idx;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Treats losing the selection as an unset item and recomputes the result.
                id1 = -1;
                mostrarResultado();
            }
        });

        //CREPITOS//////////////////////////////////////////////////////////
        final int[] arr2Valores = getResources().getIntArray(R.array.esb_crepitantesV_array);
        Spinner spn2 = (Spinner) view.findViewById(R.id.spnCrepitantes);
        ArrayAdapter<CharSequence> arr2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.esb_crepitantes_array, R.layout.score_spinner_item);
        arr2.setDropDownViewResource(R.layout.score_spinner_item);
        spn2.setAdapter(arr2);
        spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes into id2; mostrarResultado counts only the larger of id1 and id2.
                int idx = arr2Valores[position];
                if (idx != -1) {
                    id2 = idx;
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

        //ESFUERZO//////////////////////////////////////////////////////////
        final int[] arr3Valores = getResources().getIntArray(R.array.esb_esfuerzoV_array);
        Spinner spn3 = (Spinner) view.findViewById(R.id.spnEsfuerzo);
        ArrayAdapter<CharSequence> arr3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.esb_esfuerzo_array, R.layout.score_spinner_item);
        arr3.setDropDownViewResource(R.layout.score_spinner_item);
        spn3.setAdapter(arr3);
        spn3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idx = arr3Valores[position];
                if (idx != -1) {
                    id3 = idx;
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

        //RELACION//////////////////////////////////////////////////////////
        final int[] arr4Valores = getResources().getIntArray(R.array.esb_relacionV_array);
        Spinner spn4 = (Spinner) view.findViewById(R.id.spnRelacion);
        ArrayAdapter<CharSequence> arr4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.esb_relacion_array, R.layout.score_spinner_item);
        arr4.setDropDownViewResource(R.layout.score_spinner_item);
        spn4.setAdapter(arr4);
        spn4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idx = arr4Valores[position];
                if (idx != -1) {
                    id4 = idx;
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

        //Frecuencia respiratoria FR1
        final int[] arr5Valores1 = getResources().getIntArray(R.array.esb_fr1V_array);
        spnFr1 = (Spinner) view.findViewById(R.id.spnFr1);
        ArrayAdapter<CharSequence> arr51 = ArrayAdapter.createFromResource(getActivity(),
                R.array.esb_fr1_array, R.layout.score_spinner_item);
        arr51.setDropDownViewResource(R.layout.score_spinner_item);
        spnFr1.setAdapter(arr51);
        spnFr1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Whichever respiratory-rate dropdown fired last decides id5, including a hidden
                // one.
                int idx = arr5Valores1[position];
                if (idx != -1) {
                    id5 = idx;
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

        //Frecuencia respiratoria FR2
        final int[] arr5Valores2 = getResources().getIntArray(R.array.esb_fr2V_array);
        spnFr2 = (Spinner) view.findViewById(R.id.spnFr2);
        ArrayAdapter<CharSequence> arr52 = ArrayAdapter.createFromResource(getActivity(),
                R.array.esb_fr2_array, R.layout.score_spinner_item);
        arr52.setDropDownViewResource(R.layout.score_spinner_item);
        spnFr2.setAdapter(arr52);
        spnFr2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idx = arr5Valores2[position];
                if (idx != -1) {
                    id5 = idx;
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

        //Frecuencia respiratoria FR3
        final int[] arr5Valores3 = getResources().getIntArray(R.array.esb_fr3V_array);
        spnFr3 = (Spinner) view.findViewById(R.id.spnFr3);
        ArrayAdapter<CharSequence> arr53 = ArrayAdapter.createFromResource(getActivity(),
                R.array.esb_fr3_array, R.layout.score_spinner_item);
        arr53.setDropDownViewResource(R.layout.score_spinner_item);
        spnFr3.setAdapter(arr53);
        spnFr3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idx = arr5Valores3[position];
                if (idx != -1) {
                    id5 = idx;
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

        //frecuencia cardiaca //////////////////////////////////////////////////////////
        final int[] arr6Valores1 = getResources().getIntArray(R.array.esb_fc1V_array);
        spnFc1 = (Spinner) view.findViewById(R.id.spnFc1);
        ArrayAdapter<CharSequence> arr61 = ArrayAdapter.createFromResource(getActivity(),
                R.array.esb_fc1_array, R.layout.score_spinner_item);
        arr61.setDropDownViewResource(R.layout.score_spinner_item);
        spnFc1.setAdapter(arr61);
        spnFc1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idx = arr6Valores1[position];
                if (idx != -1) {
                    id6 = idx;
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

        //Frecuencia cardiaca2
        final int[] arr6Valores2 = getResources().getIntArray(R.array.esb_fc2V_array);
        spnFc2 = (Spinner) view.findViewById(R.id.spnFc2);
        ArrayAdapter<CharSequence> arr62 = ArrayAdapter.createFromResource(getActivity(),
                R.array.esb_fc2_array, R.layout.score_spinner_item);
        arr62.setDropDownViewResource(R.layout.score_spinner_item);
        spnFc2.setAdapter(arr62);
        spnFc2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idx = arr6Valores2[position];
                if (idx != -1) {
                    id6 = idx;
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
     * Rebuilds total, color and texto from the current item scores, then updates the snackbar and
     * the completeness icon. Example: id1=2, id2=1, id3=1, id4=0, id5=-1, id6=2 counts 2 (the
     * larger of id1 and id2), +1, +0, skips id5, +2, so the total is 5 and falls in the second
     * band.
     */
    private void mostrarResultado() {
        total = -1;
        // Default colour for an empty form; notificar2Score maps the -1 total to grey before it
        // ever looks at this value.
        color = -4144960;
        texto = "";

        // Sibilancias y crepitantes: solo cuenta el mayor de los dos
        int auxID1;
        int auxID2;
        // On a tie, or with both unset, id1 is kept; with id1=-1 and id2=3 only id2 counts, so a
        // single scored item still counts.
        if (id1 >= id2) {
            auxID1 = id1;
            auxID2 = -1;
        } else {
            auxID1 = -1;
            auxID2 = id2;
        }

        // Folding through sumarTotales skips unset items, so the total reflects only the items
        // scored so far.
        total = sumarTotales(auxID1, total);
        total = sumarTotales(auxID2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);

        if (total >= 0) {

            // Bands run 0–4, 5–9 and 10–13; each sets the colour that notificar2Score and
            // scoreCompleto later read, along with the band's text string.
            if ((total >= 0) && (total <= 4)) {
                color = -11751600;
                texto = getResources().getString(R.string.esb_valor_1);
            }
            if ((total >= 5) && (total <= 9)) {
                color = -26624;
                texto = getResources().getString(R.string.esb_valor_2);
            }
            if ((total >= 10) && (total <= 13)) {
                color = -769226;
                texto = getResources().getString(R.string.esb_valor_3);
            }

            // Comun.snackbarBottom gets the total and the band text to show in the reused
            // snackbar.
            Comun.snackbarBottom(getActivity().
                    getApplicationContext(), tv, snack, total, texto);
        } else {
            // With nothing scored, the snackbar is shown with empty text instead of being
            // dismissed.
            tv.setText("");
            snack.show();
        }

        // Uses getView(), which holds the inflated layout when this is reached from the dropdown
        // callbacks.
        scoreCompleto(getView());
    }

    /**
     * Shows a grey warning icon while any of the six items is -1, and a done icon tinted from the
     * band colour once all are scored.
     */
    public boolean scoreCompleto(View v) {
        ImageView img = (ImageView) v.findViewById(R.id.txtImg);
        if ((id1 == -1) || (id2 == -1) || (id3 == -1) || (id4 == -1) || (id5 == -1) || (id6 == -1)) {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
            return true;
        } else {
            // Comun.recuperarColor turns the stored packed colour into a colour resource id for
            // ContextCompat.
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
            return true;
        }
    }

    /**
     * Comun.limpiarScores resets the controls and the snackbar; clearing idpat and observ makes
     * the next dialog show hints again.
     */
    public void limpiarScore(View v) {
        Comun.limpiarScores(v, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * Routes through the patient dialog with "notify", so the notification is posted only after
     * the dialog is accepted.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    /**
     * Only shows the pplus_funcion message; the save and email paths of dialogoId are not reached
     * from these buttons.
     */
    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the main content with the info screen on the back stack, and sets info2 so the age
     * dropdown does not wipe the rate answers when this view comes back.
     */
    public void infoScore() {

        Bundle arguments = new Bundle();
        arguments.putString("section_number", mParam1);
        arguments.putString("info", getResources().getString(R.string.info_esb));
        arguments.putString("link", getResources().getString(R.string.esb_link));
        arguments.putString("opc", ARG_SECTION_OPC);
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_esb), getResources().getString(R.string.esb_link), ARG_SECTION_OPC);
        // These arguments replace whatever InfoFragment.newInstance stored.
        fragment.setArguments(arguments);

        getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.main_content, fragment).addToBackStack(getClass().getName()).commit();

        ((MainActivity) getActivity()).setOriginalMenu(mParam1);

        // Evitar reseteo spinner de edad
        info2 = true;
    }

    /**
     * Maps the stored band colour to a resource colour. Any colour other than the first two bands,
     * including the default, maps to red, except an empty form (total -1), which maps to grey. An
     * empty id is replaced by the default patient label.
     */
    public void notificar2Score(String id) {
        int col = color;
        if (col == -11751600) {
            col = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (col == -26624) {
            col = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            col = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            col = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String titulo = getResources().getString(R.string.title_activity_esba);
        if (id.equals("")) {
            id = getResources().getString(R.string.paciente_id_default);
        }
        // Posts the notification with this class's simple name, the total and the band text, then
        // closes the floating menu if it is still open.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), titulo, id, total, texto, col);
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Builds the patient dialog prefilled with the last id and observations, then on OK stores the
     * entered values and acts on opcion: "notify" posts a notification and logs it, "save" stores
     * an assessment, and "email" or any other value sends the HTML report.
     */
    public void dialogoId(final String opcion) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        View view = layoutInflater.inflate(R.layout.id_dialog, null);
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);
        final EditText ev = (EditText) view.findViewById(R.id.edtPacienteId);

        // With no stored id the field stays empty and shows a hint, so an empty answer is possible
        // and is handled in the OK handler.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) view.findViewById(R.id.edtObservaciones);

        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        builder.setPositiveButton(getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty inputs are swapped for default strings before they are stored, so
                        // a later dialog opens with the default text filled in rather than shown
                        // as a hint.
                        idpat = ev.getText().toString();
                        if (idpat.equals("")) {
                            idpat = getResources().getString(R.string.paciente_id_default);
                        }

                        observ = evObs.getText().toString();
                        if (observ.equals("")) {
                            observ = getResources().getString(R.string.paciente_sin_obs);
                        }

                        switch (opcion) {
                            case "notify":
                                notificar2Score(idpat);
                                // The log entry uses a newline between total and band text, while
                                // the HTML paths below use <br/>.
                                String msg = Comun.crearMsgLogs(getResources().
                                        getString(R.string.notificar), getResources().
                                        getString(R.string.title_activity_esba), idpat, observ, getResources().
                                        getString(R.string.total_score) + total + "\n" + texto);
                                Logs logs = new Logs(msg);
                                db.createLogs(logs);
                                break;
                            case "email":
                                crearScoreHTML(getResources().getString(R.string.title_activity_esba), idpat, observ,
                                        getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                                break;
                            case "save":
                                crearScoreHTML(getResources().getString(R.string.title_activity_esba), idpat, observ,
                                        getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                                break;
                            default:
                                crearScoreHTML(getResources().getString(R.string.title_activity_esba), idpat, observ,
                                        getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                                break;
                        }
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves idpat and observ unchanged.
                        dialog.cancel();
                    }
                });

        Dialog dialog = builder.create();
        dialog.show();

        // The menu is collapsed once the dialog is showing, which also removes the dimming
        // overlay.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Renders the score as HTML through Comun, then either saves it as an Assessment with a log
     * entry, or writes it to a cached score.html and starts an email intent that carries it. Every
     * path writes one log entry.
     */
    public void crearScoreHTML(String titulo, String id, String observ, String info, String opcion) {
        if (id.equals("")) {
            id = getResources().getString(R.string.paciente_id_default);
        }
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, id, observ, info, color, total);

        if (opcion.equals("salvar")) {
            // The info string arrives with <br/> for the HTML, which is turned back into newlines
            // for the plain-text log.
            String msg = Comun.crearMsgLogs(getResources().
                    getString(R.string.guardar), titulo, id, observ, info.replace("<br/>", "\n"));
            Logs logs = new Logs(msg);
            db.createLogs(logs);
            // The saved row keeps the rendered HTML together with the raw total, band text and
            // colour.
            Assessment assessment = new Assessment(id, titulo, html, total, texto, color, observ);
            db.createAssessment(assessment);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The log entry is written before the file and the intent, so it stays in the
                // database even if either of them fails.
                String msg = Comun.crearMsgLogs(getResources().
                        getString(R.string.email), titulo, id, observ, info.replace("<br/>", "\n"));
                Logs logs = new Logs(msg);
                db.createLogs(logs);
                // The cached file name must match the attachment name passed to
                // getSendEmailIntent.
                Comun.createCachedFile(getActivity(), "score.html", html);
                Intent intent = Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_esba), getResources().getString(R.string.email_adj), "score.html");
                startActivity(intent);
            } catch (IOException ex) {
                // A failed file write shows the exception text; a device with no app for the
                // intent gets the email_gmail message instead.
                ex.printStackTrace();
                Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Adds the shared score menu, whose alarm and info items are handled below.
        menuInflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both known items only show the pplus_funcion message and return true to consume the
        // event; any other item falls through to the superclass.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a garbage collection as the fragment is destroyed; the runtime may
        // ignore the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the host menu title from the list or the home section, depending on the option
        // this fragment was created with.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Adds tmp to a running total where -1 means nothing counted yet: (-1, 3) gives 3, (3, -1)
     * gives 3, (3, 2) gives 5, and (-1, -1) stays -1. A score of 0 counts as set, so (-1, 0) gives
     * 0 and the result bands are shown.
     */
    public int sumarTotales(int tmp, int tot) {
        if (tot == -1) {
            if (tmp != -1) {
                tot = tmp;
            }
        } else {
            if (tmp != -1) {
                tot = tot + tmp;
            }
        }
        return tot;
    }

    /**
     * Must be implemented by the host activity, which onAttach enforces.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Scores a newborn from five physical signs picked in image spinners, and shows the result as a
 * whole-number value with a colour and a verdict text. Each spinner position is mapped through an
 * integer array resource to a point value, kept in id1..id5 with -1 meaning "nothing chosen".
 * Every selection change calls mostrarResultado, which sums the chosen values, converts the sum
 * with (sum + 204) / 7, matches it to a band and shows the result in a persistent snackbar. The
 * floating action menu clears the form or, through a patient dialog, posts a notification and
 * writes a log row to the database. The result fields rango, color and texto are shared by the
 * display, the notification and the HTML export.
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
import android.widget.EditText;
import android.widget.FrameLayout;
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
 * Hosted by MainActivity, which it casts to for menu and title changes. It must be attached to a
 * context that implements OnFragmentInteractionListener.
 */
public class CapurroACOGFragment extends Fragment {

    private static final String TAG = "PediatricScores";

    /**
     * Expandable menu holding the four action buttons. Its expand and collapse callbacks also
     * drive the dimming overlay set up in initViews.
     */
    private FloatingActionsMenu fabMenu;
    private FloatingActionButton fdbLimpiar, fdbNotificar, fdbGuardar, fdbEmail;

    private Snackbar snack;
    private TextView tv;
    private DatabaseHelper db;

    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * Point value of the current choice in each of the five spinners, or -1 while the blank first
     * row or no row is selected. sumarTotales skips -1 entries, and scoreCompleto needs all five
     * set.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1;
    /**
     * Result of the last mostrarResultado run. It always holds a whole number, because it is
     * computed with integer division before being widened to double.
     */
    private double rango = 0.0;
    /**
     * ARGB colour of the last result: grey, green, orange or red. notificar2Score and
     * scoreCompleto compare or map this exact value, so the constants must stay in step.
     */
    private int color = 0;
    /**
     * Verdict text of the last result. It is stored with the assessment in crearScoreHTML, while
     * the text parameter there holds the formatted score line.
     */
    private String texto = "";
    private String mParam1, mParam2;
    /**
     * Formats rango for logs and exports. With the "#.##" pattern, 40.0 prints as "40".
     */
    private DecimalFormat formater = new DecimalFormat("#.##");
    /**
     * Patient id and notes from the last accepted dialog, used to pre-fill the next one.
     * limpiarScore resets both to empty so the hints show again.
     */
    private String idpat = "", observ = "";
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    private Tracker mTracker;
    /**
     * Layout passed to Comun.crearHTMLScore as the source of the exported HTML.
     */
    private RelativeLayout rlt01;


    public CapurroACOGFragment() {
    }

    /**
     * Puts the title and the option string into the argument bundle. onCreate reads them back into
     * mParam1 and mParam2. The title becomes the action bar title, and the option decides which
     * menu onDestroyView restores.
     */
    public static CapurroACOGFragment newInstance(String param1, String param2) {
        CapurroACOGFragment fragment = new CapurroACOGFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards to the host only while attached. After onDetach the listener is null and the call
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener, rather
        // than failing later on a null callback.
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_capurro, container, false);

        initViews(view);

        return view;
    }

    /**
     * Builds the whole screen. The snackbar and its TextView are created before the spinner
     * listeners are set, because mostrarResultado uses both as soon as a spinner reports its first
     * selection.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();

        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // A new helper is made each time the view is built. Both database writes, logs and
        // assessments, go through it.
        db = new DatabaseHelper(getActivity());


        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and only dims while the action menu is open.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Alpha 240 of 255 dims the screen behind the open menu. The touch listener makes
                // any tap on the overlay close the menu.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.performClick();
                        fabMenu.collapse();
                        // Returning true consumes the touch, so taps on the dimmed overlay never
                        // reach the spinners underneath.
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener lets touches pass through the overlay again once the menu
                // is closed.
                frameLayout.setOnTouchListener(null);
            }
        });


        fdbLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        fdbNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        fdbGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        fdbEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        fdbLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // Passes the fragment's root view captured by initViews, not the clicked button
                // (view2), so the clearing code can reach the whole form.
                limpiarScore(view);
            }
        });

        fdbNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });

        fdbGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });

        fdbEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // A single snackbar is reused for every result. Its text view is styled here once, and
        // each later result only changes the text and shows the snackbar again.
        snack = Snackbar.make((View) view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(
                android.support.design.R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set on
        // the next line.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result visible until the snackbar is replaced or
        // dismissed.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);


        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);



        String spn01[];
        int spn01V[];

        // Each row is a map with "Icon" (a drawable id stored as a string), "Name" (the label) and
        // "Imagen" (the image name). The adapter binds these keys.
        final ArrayList<Map<String, String>> planetList1 = new ArrayList<Map<String, String>>();
        spn01 = getResources().getStringArray(R.array.cap_forma_array);

        Map<String, String> planet1;

        // Row 0 has an empty label and maps to -1 in the value array, so the spinner can start
        // with nothing chosen.
        planet1 = new HashMap<String, String>();
        planet1.put("Icon", String.valueOf(R.mipmap.silvm00));
        planet1.put("Name", "");
        planet1.put("Imagen", "silvm00");
        planetList1.add(planet1);

        planet1 = new HashMap<String, String>();
        planet1.put("Icon", String.valueOf(R.mipmap.oreja0));
        // Labels come from index 1 of the string array, so index 0 of the resource is not shown.
        planet1.put("Name", spn01[1]);
        planet1.put("Imagen", "oreja0");
        planetList1.add(planet1);

        planet1 = new HashMap<String, String>();
        planet1.put("Icon", String.valueOf(R.mipmap.oreja8));
        planet1.put("Name", spn01[2]);
        planet1.put("Imagen", "oreja8");
        planetList1.add(planet1);

        planet1 = new HashMap<String, String>();
        planet1.put("Icon", String.valueOf(R.mipmap.oreja16));
        planet1.put("Name", spn01[3]);
        planet1.put("Imagen", "oreja16");
        planetList1.add(planet1);

        planet1 = new HashMap<String, String>();
        planet1.put("Icon", String.valueOf(R.mipmap.oreja24));
        planet1.put("Name", spn01[4]);
        planet1.put("Imagen", "oreja24");
        planetList1.add(planet1);

        // Matched to the rows by position, so this array needs at least as many entries as
        // planetList1 has rows (five). Position 0 should hold -1.
        spn01V = getResources().getIntArray(R.array.cap_formaV_array);


        Spinner spn1 = (Spinner) view.findViewById(R.id.spnForma);
        mySpinnerAdapter adapt1 = new mySpinnerAdapter(getActivity(), planetList1, R.layout.spinner_row_capsilv, new String[]{"Icon", "Name"}, new int[]{R.id.icon, R.id.txtTitle});
        // The dropdown uses the same row layout as the closed spinner.
        adapt1.setDropDownViewResource(R.layout.spinner_row_capsilv);

        spn1.setAdapter(adapt1);
        spn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Converts the row position into its point value. For example, position 2 takes
                // spn01V[2].
                int intpos = spn01V[position];

                // Both branches store intpos. A -1 from the array keeps the sign "not chosen" for
                // sumarTotales and scoreCompleto.
                if (intpos != -1) {
                    id1 = intpos;
                } else {
                    id1 = -1;
                }
                // Every change recomputes and redisplays the result, so partial selections also
                // produce a value.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Treats losing the selection like picking the blank row.
                id1 = -1;
                mostrarResultado();
            }
        });



        // Same pattern as the first spinner, for the second sign, with five rows and the values in
        // spn02V feeding id2.
        String spn02[];
        int spn02V[];
        final ArrayList<Map<String, String>> planetList2 = new ArrayList<Map<String, String>>();
        spn02 = getResources().getStringArray(R.array.cap_tamano_array);

        Map<String, String> planet2;

        planet2 = new HashMap<String, String>();
        planet2.put("Icon", String.valueOf(R.mipmap.silvm00));
        planet2.put("Name", "");
        planet2.put("Imagen", "silvm00");
        planetList2.add(planet2);

        planet2 = new HashMap<String, String>();
        planet2.put("Icon", String.valueOf(R.mipmap.glama0));
        planet2.put("Name", spn02[1]);
        planet2.put("Imagen", "glama0");
        planetList2.add(planet2);

        planet2 = new HashMap<String, String>();
        planet2.put("Icon", String.valueOf(R.mipmap.glama5));
        planet2.put("Name", spn02[2]);
        planet2.put("Imagen", "glama5");
        planetList2.add(planet2);

        planet2 = new HashMap<String, String>();
        planet2.put("Icon", String.valueOf(R.mipmap.glama10));
        planet2.put("Name", spn02[3]);
        planet2.put("Imagen", "glama10");
        planetList2.add(planet2);

        planet2 = new HashMap<String, String>();
        planet2.put("Icon", String.valueOf(R.mipmap.glama15));
        planet2.put("Name", spn02[4]);
        planet2.put("Imagen", "glama15");
        planetList2.add(planet2);

        spn02V = getResources().getIntArray(R.array.cap_tamanoV_array);


        Spinner spn2 = (Spinner) view.findViewById(R.id.spnTamano);
        mySpinnerAdapter adapt2 = new mySpinnerAdapter(getActivity(), planetList2, R.layout.spinner_row_capsilv, new String[]{"Icon", "Name"}, new int[]{R.id.icon, R.id.txtTitle});
        adapt2.setDropDownViewResource(R.layout.spinner_row_capsilv);
        spn2.setAdapter(adapt2);
        spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int intpos = spn02V[position];

                if (intpos != -1) {
                    id2 = intpos;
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



        // Third sign: five rows, values from spn03V, stored in id3.
        String spn03[];
        int spn03V[];

        final ArrayList<Map<String, String>> planetList3 = new ArrayList<Map<String, String>>();
        spn03 = getResources().getStringArray(R.array.cap_formacion_array);

        Map<String, String> planet3;

        planet3 = new HashMap<String, String>();
        planet3.put("Icon", String.valueOf(R.mipmap.silvm00));
        planet3.put("Name", "");
        planet3.put("Imagen", "silvm00");
        planetList3.add(planet3);

        planet3 = new HashMap<String, String>();
        planet3.put("Icon", String.valueOf(R.mipmap.pezon0));
        planet3.put("Name", spn03[1]);
        planet3.put("Imagen", "pezon0");
        planetList3.add(planet3);

        planet3 = new HashMap<String, String>();
        planet3.put("Icon", String.valueOf(R.mipmap.pezon5));
        planet3.put("Name", spn03[2]);
        planet3.put("Imagen", "pezon5");
        planetList3.add(planet3);

        planet3 = new HashMap<String, String>();
        planet3.put("Icon", String.valueOf(R.mipmap.pezon10));
        planet3.put("Name", spn03[3]);
        planet3.put("Imagen", "pezon10");
        planetList3.add(planet3);

        planet3 = new HashMap<String, String>();
        planet3.put("Icon", String.valueOf(R.mipmap.pezon15));
        planet3.put("Name", spn03[4]);
        planet3.put("Imagen", "pezon15");
        planetList3.add(planet3);

        spn03V = getResources().getIntArray(R.array.cap_formacionV_array);


        Spinner spn3 = (Spinner) view.findViewById(R.id.spnFormacion);
        mySpinnerAdapter adapt3 = new mySpinnerAdapter(getActivity(), planetList3, R.layout.spinner_row_capsilv, new String[]{"Icon", "Name"}, new int[]{R.id.icon, R.id.txtTitle});
        adapt3.setDropDownViewResource(R.layout.spinner_row_capsilv);
        spn3.setAdapter(adapt3);
        spn3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int intpos = spn03V[position];

                if (intpos != -1) {
                    id3 = intpos;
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



        // Fourth sign: six rows, so spn04V needs at least six entries.
        String spn04[];
        int spn04V[];

        final ArrayList<Map<String, String>> planetList4 = new ArrayList<Map<String, String>>();
        spn04 = getResources().getStringArray(R.array.cap_textura_array);

        Map<String, String> planet4;

        planet4 = new HashMap<String, String>();
        planet4.put("Icon", String.valueOf(R.mipmap.silvm00));
        planet4.put("Name", "");
        planet4.put("Imagen", "silvm00");
        planetList4.add(planet4);

        planet4 = new HashMap<String, String>();
        planet4.put("Icon", String.valueOf(R.mipmap.textura0));
        planet4.put("Name", spn04[1]);
        planet4.put("Imagen", "textura0");
        planetList4.add(planet4);

        planet4 = new HashMap<String, String>();
        planet4.put("Icon", String.valueOf(R.mipmap.textura5));
        planet4.put("Name", spn04[2]);
        planet4.put("Imagen", "textura5");
        planetList4.add(planet4);

        planet4 = new HashMap<String, String>();
        planet4.put("Icon", String.valueOf(R.mipmap.textura10));
        planet4.put("Name", spn04[3]);
        planet4.put("Imagen", "textura10");
        planetList4.add(planet4);

        planet4 = new HashMap<String, String>();
        planet4.put("Icon", String.valueOf(R.mipmap.textura15));
        planet4.put("Name", spn04[4]);
        planet4.put("Imagen", "textura15");
        planetList4.add(planet4);

        // The extra sixth row reads spn04[5], so the string array needs at least six entries.
        planet4 = new HashMap<String, String>();
        planet4.put("Icon", String.valueOf(R.mipmap.textura20));
        planet4.put("Name", spn04[5]);
        planet4.put("Imagen", "textura20");
        planetList4.add(planet4);

        spn04V = getResources().getIntArray(R.array.cap_texturaV_array);


        Spinner spn4 = (Spinner) view.findViewById(R.id.spnTextura);
        mySpinnerAdapter adapt4 = new mySpinnerAdapter(getActivity(), planetList4, R.layout.spinner_row_capsilv, new String[]{"Icon", "Name"}, new int[]{R.id.icon, R.id.txtTitle});
        adapt4.setDropDownViewResource(R.layout.spinner_row_capsilv);
        spn4.setAdapter(adapt4);
        spn4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int intpos = spn04V[position];

                if (intpos != -1) {
                    id4 = intpos;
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



        // Fifth sign: six rows, the same sizing rule as the fourth, feeding id5.
        String spn05[];
        int spn05V[];

        final ArrayList<Map<String, String>> planetList5 = new ArrayList<Map<String, String>>();
        spn05 = getResources().getStringArray(R.array.cap_pliegues_array);

        Map<String, String> planet5;

        planet5 = new HashMap<String, String>();
        planet5.put("Icon", String.valueOf(R.mipmap.silvm00));
        planet5.put("Name", "");
        planet5.put("Imagen", "silvm00");
        planetList5.add(planet5);

        planet5 = new HashMap<String, String>();
        planet5.put("Icon", String.valueOf(R.mipmap.pliegues0));
        planet5.put("Name", spn05[1]);
        planet5.put("Imagen", "pliegues0");
        planetList5.add(planet5);

        planet5 = new HashMap<String, String>();
        planet5.put("Icon", String.valueOf(R.mipmap.pliegues5));
        planet5.put("Name", spn05[2]);
        planet5.put("Imagen", "pliegues5");
        planetList5.add(planet5);

        planet5 = new HashMap<String, String>();
        planet5.put("Icon", String.valueOf(R.mipmap.pliegues10));
        planet5.put("Name", spn05[3]);
        planet5.put("Imagen", "pliegues10");
        planetList5.add(planet5);

        planet5 = new HashMap<String, String>();
        planet5.put("Icon", String.valueOf(R.mipmap.pliegues15));
        planet5.put("Name", spn05[4]);
        planet5.put("Imagen", "pliegues15");
        planetList5.add(planet5);

        planet5 = new HashMap<String, String>();
        planet5.put("Icon", String.valueOf(R.mipmap.pliegues20));
        planet5.put("Name", spn05[5]);
        planet5.put("Imagen", "pliegues20");
        planetList5.add(planet5);

        spn05V = getResources().getIntArray(R.array.cap_plieguesV_array);


        Spinner spn5 = (Spinner) view.findViewById(R.id.spnPliegues);
        mySpinnerAdapter adapt5 = new mySpinnerAdapter(getActivity(), planetList5, R.layout.spinner_row_capsilv, new String[]{"Icon", "Name"}, new int[]{R.id.icon, R.id.txtTitle});
        adapt5.setDropDownViewResource(R.layout.spinner_row_capsilv);

        spn5.setAdapter(adapt5);
        spn5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int intpos = spn05V[position];

                if (intpos != -1) {
                    id5 = intpos;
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

    }

    /**
     * Recomputes the result from id1..id5 and refreshes both the snackbar and the completion icon.
     * It works with partial input, since unset signs add nothing. It relies on getView(), so it
     * must only run once onCreateView has returned the view.
     */
    private void mostrarResultado() {


        // Resets to grey and empty text first, so an input with no band, or no selection at all,
        // never shows a stale verdict.
        color = 0xffc0c0c0;
        texto = "";
        rango = 0.0;

        // Seeding with -1 means id stays -1 only if all five are unset. Otherwise it is the sum of
        // the chosen values. For example, values 8, -1, 10, -1, 5 give 23.
        int id = sumarTotales(id1, -1);
        id = sumarTotales(id2, id);
        id = sumarTotales(id3, id);
        id = sumarTotales(id4, id);
        id = sumarTotales(id5, id);

        // (id + 204) / 7 is int division, truncated before being stored as double. For example, id
        // 76 gives 280 / 7 = 40, and id 75 gives 279 / 7 = 39, not 39.86.
        rango = (id + 204) / 7;

        // Bands are tested only when at least one sign is chosen.
        if (id >= 0) {
            // The bands are tested in order and do not overlap. Because rango is whole, they cover
            // every value: 42 and above, 41, 39–40 and 37–38 are green; 35–36 is orange; 32–34 and
            // below 32 are red. Each band has its own text.
            if (rango >= 42) {
                color = 0xff4caf50;
                texto = getResources().getString(R.string.caa_valor_1);
            }

            // A band of exactly 41.
            if (rango >= 41 && rango <= 41) {
                color = 0xff4caf50;
                texto = getResources().getString(R.string.caa_valor_23);
            }

            if (rango >= 39 && rango <= 40) {
                color = 0xff4caf50;
                texto = getResources().getString(R.string.caa_valor_22);
            }

            if (rango >= 37 && rango <= 38) {
                color = 0xff4caf50;
                texto = getResources().getString(R.string.caa_valor_21);
            }

            if (rango >= 35 && rango <= 36) {
                color = 0xffff9800;
                texto = getResources().getString(R.string.caa_valor_3);
            }

            if (rango >= 32 && rango <= 34) {
                color = 0xfff44336;
                texto = getResources().getString(R.string.caa_valor_4);
            }

            // Any value under 32, including low partial sums, lands here.
            if (rango < 32) {
                color = 0xfff44336;
                texto = getResources().getString(R.string.caa_valor_5);
            }


            // Comun.snackbarBottom receives the value and the verdict for display in the shared
            // snackbar.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, rango, texto);

        } else {
            // With nothing chosen, the snackbar is shown with empty text instead of a value.
            tv.setText("");
            snack.show();
        }

        // Runs in both branches, so the completion icon follows every change.
        View view = getView();
        scoreCompleto(view);
    }

    /**
     * Shows a check icon tinted with the result colour only when all five signs are chosen, and a
     * grey warning icon otherwise. It always returns true.
     */
    public boolean scoreCompleto(View view) {
        ImageView mIcon = (ImageView) view.findViewById(R.id.txtImg);

        if (id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1 && id5 != -1) {
            // Comun.recuperarColor turns the ARGB value into an id that ContextCompat.getColor
            // resolves.
            mIcon.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            mIcon.setImageResource(R.mipmap.ic_done);
        } else {
            mIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            mIcon.setImageResource(R.mipmap.ic_warning);
        }

        return true;
    }

    /**
     * Comun.limpiarScores gets the form, the snackbar and its text view. The patient fields are
     * cleared here because that call does not receive them.
     */
    public void limpiarScore(View view) {
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * Goes through the patient dialog. The notification is posted only if the dialog is accepted.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    /**
     * Only shows a toast. The save path inside crearScoreHTML is not reached from this button.
     */
    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();

    }

    /**
     * Only shows a toast. The email path inside crearScoreHTML is not reached from this button.
     */
    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the main content with an InfoFragment for this score and adds it to the back stack,
     * so Back returns here. The menu is then switched back to its original state.
     */
    public void infoScore() {
        Fragment fragment;
        Bundle bundle;
        bundle = new Bundle();
        bundle.putString(ARG_SECTION_TITLE, mParam1);
        bundle.putString("info", getResources().getString(R.string.info_caa));
        bundle.putString("link", getResources().getString(R.string.caa_link));
        bundle.putString("opc", ARG_SECTION_OPC);
        fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_caa), getResources().getString(R.string.caa_link), ARG_SECTION_OPC);
        // setArguments replaces the fragment's argument bundle with this one, so these keys are
        // what the info screen receives.
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);

    }

    /**
     * Posts a system notification with the current value and verdict. The parameter shadows the
     * idpat field, so the empty-id fallback here does not change the field.
     */
    public void notificar2Score(String idpat) {
        int col;

        // Matches the exact ARGB constants set by mostrarResultado. Any other value, including the
        // grey default, becomes red.
        if (color == 0xff4caf50) {
            col = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == 0xffff9800) {
            col = Comun.getColorGoo(getContext(), R.color.naranja);
        } else {
            col = Comun.getColorGoo(getContext(), R.color.rojo);
        }

        String titulo = getResources().getString(R.string.title_activity_capurroa);

        if (idpat.equals("")) {
            idpat = getResources().getString(R.string.paciente_id_default);
        }

        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), titulo, idpat, rango, texto, col);

        // Closes the action menu so the dimming overlay goes away after notifying.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }

    }

    /**
     * Asks for a patient id and notes, then runs the action named by opcion. "notify" posts the
     * notification and logs it, "save" stores the score, and any other value exports it by email.
     * Cancelling changes nothing.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder dialog;
        View view;
        EditText edtPaciente, edtObs;

        dialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.id_dialog, null);
        dialog.setView(view);
        dialog.setTitle(getResources().getString(R.string.paciente));
        dialog.setMessage(getResources().getString(R.string.paciente_id));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(true);

        edtPaciente = (EditText) view.findViewById(R.id.edtPacienteId);
        // A previous entry is pre-filled. Otherwise the default id appears only as a hint, not as
        // text.
        if (idpat.equals("")) {
            edtPaciente.setHint(getResources().getString(R.string.paciente_id_default));
        } else
            edtPaciente.setText(idpat);

        edtObs = (EditText) view.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            edtObs.setHint(getResources().getString(R.string.paciente_obs));
        } else
            edtObs.setText(observ);

        // Blank fields are replaced with default strings, and those defaults are stored in idpat
        // and observ. So after one accepted dialog the next one shows the default text instead of
        // a hint.
        dialog.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                idpat = edtPaciente.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = edtObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // The log line holds the score text, the value formatted with formater, a
                        // newline and the verdict.
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_capurroa), idpat, observ, getResources().getString(R.string.total_score) + formater.format(rango) + "\n" + texto);
                        Logs log = new Logs(msg);
                        db.createLogs(log);
                        break;
                    case "save":
                        // The HTML variants use <br/> instead of a newline. crearScoreHTML turns
                        // it back into a newline for the log entry.
                        crearScoreHTML(getResources().getString(R.string.title_activity_capurroa), idpat, observ, getResources().getString(R.string.total_score) + formater.format(rango) + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_capurroa), idpat, observ, getResources().getString(R.string.total_score) + formater.format(rango) + "<br/>" + texto, "email");
                        break;
                }


            }
        });

        dialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        dialog.create().show();

        // Showing the dialog also collapses the action menu, removing the overlay behind the
        // dialog.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Renders the score as HTML from rlt01 and the current result. "salvar" stores a log row and
     * an Assessment. Any other option logs the export, writes score.html to the cache and starts a
     * send intent.
     */
    public void crearScoreHTML(String title, String idpat, String observ, String texto, String opcion) {
        if (idpat.equals("")) {
            idpat = getResources().getString(R.string.paciente_id_default);
        }

        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, title, idpat, observ, texto, color, rango);

        if (opcion.equals("salvar")) {
            // The log gets plain text, while the stored HTML keeps the <br/> markup.
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), title, idpat, observ, texto.replace("<br/>", "\n"));
            Logs log = new Logs(msg);
            db.createLogs(log);

            // this.texto is the verdict field, unlike the texto parameter, which holds the full
            // score line.
            Assessment assessment = new Assessment(idpat, title, html, rango, this.texto, color, observ);
            db.createAssessment(assessment);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();

        } else {
            // The log entry is written before the file and the intent, so it is kept even if
            // sending fails. An IOException while caching the file is shown in a toast. If no app
            // can handle the send intent, a toast is shown instead.
            try {
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email), title, idpat, observ, texto.replace("<br/>", "\n"));
                Logs log = new Logs(msg);
                db.createLogs(log);

                Comun.createCachedFile(getActivity(), "score.html", html);

                // The attachment is named "score.html", the same name createCachedFile was given
                // on the line above.
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_capurroa), getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuInflater mnu = inflater;
        mnu.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu actions only show a toast. All other items go to the default handling.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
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
        // Requests a garbage collection once the fragment is destroyed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


        // Restores the menu of the screen the fragment was opened from. Option "lista" means the
        // list, and anything else means home.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }

    }

    /**
     * Adds one sign's value to a running total, with -1 meaning "none" for both arguments. For
     * example: (-1, -1) gives -1, (5, -1) gives 5, (-1, 12) gives 12, and (8, 12) gives 20.
     */
    public int sumarTotales(int valor, int total) {
        if (total == -1) {
            if (valor != -1) {
                total = valor;
            }
        } else {
            if (valor != -1) {
                total += valor;
            }
        }

        return total;
    }

    /**
     * Row adapter for the spinners. getView rebinds the label, the icon and the image name from
     * the row map.
     */
    private class mySpinnerAdapter extends SimpleAdapter {

        mySpinnerAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one and only inflates a new row when
            // convertView is null.
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.spinner_row_capsilv, null);
            }

            // The cast holds because every row list in initViews is built from HashMap instances.
            HashMap<String, String> data = (HashMap<String, String>) getItem(position);
            TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            txtTitle.setText(data.get("Name"));

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            // "Icon" holds a drawable id as a decimal string, so it is parsed back to an int
            // before use.
            icon.setImageResource(Integer.parseInt(data.get("Icon")));

            TextView txtImagen = (TextView) convertView.findViewById(R.id.txtImagen);
            // Also puts the image name into a text view of the row.
            txtImagen.setText(data.get("Imagen"));

            return convertView;
        }
    }

    /**
     * Host callback for passing a Uri up from this fragment. onAttach requires the host to
     * implement it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

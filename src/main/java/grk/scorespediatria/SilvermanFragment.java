/*
 * A pediatric respiratory-distress score screen with five spinners, one per clinical sign; each
 * choice maps through a resource integer array to points stored in id1 to id5, where -1 means not
 * chosen. Every selection calls mostrarResultado, which folds the five values with sumarTotales,
 * picks a colour and text band, shows it in a persistent snackbar and updates a completion icon.
 * The floating action menu clears the form, or opens a patient dialog that leads to a system
 * notification and a database log entry. The shared fields total, color and texto are written by
 * mostrarResultado and read by the notification, HTML and Assessment code. The host must be a
 * MainActivity that implements OnFragmentInteractionListener, and initViews must run before any
 * callback touches tv, snack or fabMenu.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the chosen points, the computed band and the last patient id and observations as plain
 * fields, so they last only as long as this fragment instance.
 */
public class SilvermanFragment extends Fragment {

    // the fragment initialization parameters
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Bundle key for the second argument, read into mParam2; onDestroyView compares that value
     * with "lista" to choose which navigation menu to restore.
     */
    public static final String ARG_SECTION_OPC   = "opcion";

    private static final String TAG = "PediatricScores";

    /**
     * Section title from the arguments; used as the action bar title and passed on to InfoFragment
     * and MainActivity.setOriginalMenu.
     */
    private String mParam1;
    /**
     * Origin option from the arguments; only onDestroyView reads it.
     */
    private String mParam2;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while attached.
     */
    private OnFragmentInteractionListener mListener;
    private Tracker mTracker;

    /**
     * Created in initViews; receives a Logs row for each notify, save or email action and an
     * Assessment row on save.
     */
    private DatabaseHelper db;
    private RelativeLayout rlt01;   //Relative Layout para exportar a HTML
    /**
     * Kept as a field so the dialog and notification paths can collapse the menu once they finish.
     */
    private FloatingActionsMenu fabMenu;

    /**
     * TextView inside the snackbar, styled once in initViews and rewritten on each score change.
     */
    private TextView tv;
    /**
     * A single snackbar instance, built in initViews and shown again on every recalculation
     * instead of being recreated.
     */
    private Snackbar snack;
    /**
     * Points for each sign, with -1 meaning not chosen. total is -1 only when all five are -1;
     * otherwise it is the sum of the chosen ones.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, total = -1;
    /**
     * ARGB int of the current band. It stays 0 until mostrarResultado first runs, then holds grey
     * or one of three band colours.
     */
    private int color = 0;
    /**
     * texto is the band description. idpat and observ remember the last dialog entries and are
     * cleared by limpiarScore.
     */
    private String texto = "", idpat = "", observ = "";

    public SilvermanFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SilvermanFragment.
     */
    public static SilvermanFragment newInstance(String param1, String param2) {
        // Arguments travel in a Bundle rather than through fields because the framework restores
        // the Bundle when it re-creates the fragment; onCreate reads them back.
        SilvermanFragment fragment = new SilvermanFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework would never call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);

        // With no arguments both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards the uri to the host only while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked when the fragment attaches, so a host that lacks the interface fails
        // immediately instead of on first use.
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
        // Dropping the reference keeps the detached host from being called or held in memory.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_silverman, container, false);
        // All listeners and adapters are wired before the view is returned, so spinner callbacks
        // can rely on tv, snack and fabMenu being set.
        initViews(view);
        return view;
    }

    /**
     * Builds the screen: it updates MainActivity's menu and title, wires the dimming overlay and
     * the four action buttons, styles the snackbar, then fills the five spinners, each feeding one
     * of id1 to id5. The casts throw ClassCastException if the host is not a MainActivity.
     */
    public void initViews(final View view)
    {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // A new helper is created every time the view is built.
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent; it is dimmed to alpha 240 only while the action
        // menu is open.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // While the menu is open, any touch on the overlay collapses it and returns true,
                // so the touch never reaches the spinners underneath. performClick keeps the touch
                // counted as a click for accessibility.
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
                // Removing the listener once the menu closes stops the transparent overlay from
                // swallowing touches.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fab_scorelimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab_scorealarma  = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fab_scoresalvar  = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fab_scoreemail   = (FloatingActionButton) view.findViewById(R.id.fab_email);

        // Each button calls one method. limpiarScore receives the root view so Comun can reset the
        // widgets inside it.
        fab_scorelimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });
        fab_scorealarma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        fab_scoresalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        fab_scoreemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // The snackbar is made with empty text and styled once; its TextView is found through the
        // support library's snackbar_text id.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        View sbView = snack.getView();
        tv = (TextView) sbView.findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, one level above JELLY_BEAN. The gravity call
        // below centres the text on every version.
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        sbView.setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // INDEFINITE replaces the LENGTH_LONG given to make, so the band stays on screen until the
        // next change.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // MOVIMIENTOS
        ArrayList<HashMap<String, String>> menuSpinner2 = new ArrayList<>();
        // Row 0 is a blank placeholder with no name. Rows 1 to 3 take their names from indices 1
        // to 3 of the string array, so the array needs at least four entries; index 0 is never
        // shown.
        String[] aMovimientos = getResources().getStringArray(R.array.sil_movimientos_array);

        HashMap<String, String> map1 = new HashMap<>();
        // Icon holds the drawable id as a decimal string that getView parses back, Name is the row
        // text, and Imagen is the icon name written into txtImagen.
        map1.put("Icon", String.valueOf(R.mipmap.silvm00));
        map1.put("Name", "");
        map1.put("Imagen", "silvm00");
        menuSpinner2.add(map1);

        map1 = new HashMap<>();
        map1.put("Icon", String.valueOf(R.mipmap.silvm01));
        map1.put("Name", aMovimientos[1]);
        map1.put("Imagen", "silvm01");
        menuSpinner2.add(map1);

        map1 = new HashMap<>();
        map1.put("Icon", String.valueOf(R.mipmap.silvm02));
        map1.put("Name", aMovimientos[2]);
        map1.put("Imagen", "silvm02");
        menuSpinner2.add(map1);

        map1 = new HashMap<>();
        map1.put("Icon", String.valueOf(R.mipmap.silvm03));
        map1.put("Name", aMovimientos[3]);
        map1.put("Imagen", "silvm03");
        menuSpinner2.add(map1);

        // Points array parallel to the spinner rows: entry n is the score for row n, and an entry
        // of -1 leaves the sign unscored. It must have at least four entries, or onItemSelected
        // indexes past its end.
        final int[] aMovimientosV = getResources().getIntArray(R.array.sil_movimientosV_array);

        Spinner m2spinner2 = (Spinner)view.findViewById(R.id.spnMovimientos);
        // from and to bind Icon and Name for the base adapter, which is what draws the drop-down
        // rows; the closed spinner row is drawn by the overridden getView.
        SimpleAdapter adapter2 = new mySpinnerAdapter(
                getActivity(),
                menuSpinner2,
                R.layout.spinner_row_capsilv,
                new String[] { "Icon", "Name"},
                new int[] { R.id.icon, R.id.txtTitle}
        );
        adapter2.setDropDownViewResource(R.layout.spinner_row_capsilv);
        m2spinner2.setAdapter(adapter2);

        // A spinner reports its starting selection through this listener once it is laid out, so
        // the first mostrarResultado normally runs with row 0.
        m2spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                // Both branches store the mapped value in id1, so a -1 in the array means not
                // chosen, which sumarTotales skips and scoreCompleto treats as incomplete.
                int idSpinner = aMovimientosV[position];

                if (idSpinner != -1){
                    id1 = idSpinner;
                } else{
                    id1 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection the sign is unscored again, and the result is recomputed.
                id1 = -1;
                mostrarResultado();
            }
        });

        // TIRAJE
        ArrayList<HashMap<String, String>> menuSpinner3 = new ArrayList<>();
        // Same structure as the movements block, with its own icons; the result goes into id2.
        String[] aTiraje = getResources().getStringArray(R.array.sil_tiraje_array);

        HashMap<String, String> map2 = new HashMap<>();
        map2.put("Icon", String.valueOf(R.mipmap.silvm00));
        map2.put("Name", "");
        map2.put("Imagen", "silvm00");
        menuSpinner3.add(map2);

        map2 = new HashMap<>();
        map2.put("Icon", String.valueOf(R.mipmap.silvm04));
        map2.put("Name", aTiraje[1]);
        map2.put("Imagen", "silvm04");
        menuSpinner3.add(map2);

        map2 = new HashMap<>();
        map2.put("Icon", String.valueOf(R.mipmap.silvm05));
        map2.put("Name", aTiraje[2]);
        map2.put("Imagen", "silvm05");
        menuSpinner3.add(map2);

        map2 = new HashMap<>();
        map2.put("Icon", String.valueOf(R.mipmap.silvm06));
        map2.put("Name", aTiraje[3]);
        map2.put("Imagen", "silvm06");
        menuSpinner3.add(map2);

        // Points for the tiraje rows, indexed by spinner position just like aMovimientosV.
        final int[] aTirajeV = getResources().getIntArray(R.array.sil_tirajeV_array);

        Spinner m2spinner3 = (Spinner)view.findViewById(R.id.spnTiraje);
        SimpleAdapter adapter3 = new mySpinnerAdapter(
                getActivity(),
                menuSpinner3,
                R.layout.spinner_row_capsilv,
                new String[] { "Icon", "Name"},
                new int[] { R.id.icon, R.id.txtTitle}
        );
        adapter3.setDropDownViewResource(R.layout.spinner_row_capsilv);
        m2spinner3.setAdapter(adapter3);

        m2spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                // Stores the tiraje points in id2, keeping -1 as unscored, then recomputes.
                int idSpinner = aTirajeV[position];

                if (idSpinner != -1){
                    id2 = idSpinner;
                } else{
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

        // RETRACCION
        ArrayList<HashMap<String, String>> menuSpinner4 = new ArrayList<>();
        // Same structure again for retraction; the result goes into id3.
        String[] aRetraccion = getResources().getStringArray(R.array.sil_retraccion_array);

        HashMap<String, String> map3 = new HashMap<>();
        map3.put("Icon", String.valueOf(R.mipmap.silvm00));
        map3.put("Name", "");
        map3.put("Imagen", "silvm00");
        menuSpinner4.add(map3);

        map3 = new HashMap<>();
        map3.put("Icon", String.valueOf(R.mipmap.silvm07));
        map3.put("Name", aRetraccion[1]);
        map3.put("Imagen", "silvm07");
        menuSpinner4.add(map3);

        map3 = new HashMap<>();
        map3.put("Icon", String.valueOf(R.mipmap.silvm08));
        map3.put("Name", aRetraccion[2]);
        map3.put("Imagen", "silvm08");
        menuSpinner4.add(map3);

        map3 = new HashMap<>();
        map3.put("Icon", String.valueOf(R.mipmap.silvm09));
        map3.put("Name", aRetraccion[3]);
        map3.put("Imagen", "silvm09");
        menuSpinner4.add(map3);

        // Points for the retraction rows, one entry per spinner position.
        final int[] aRetraccionV = getResources().getIntArray(R.array.sil_retraccionV_array);

        Spinner m2spinner4 = (Spinner)view.findViewById(R.id.spnRetraccion);
        SimpleAdapter adapter4 = new mySpinnerAdapter(
                getActivity(),
                menuSpinner4,
                R.layout.spinner_row_capsilv,
                new String[] { "Icon", "Name"},
                new int[] { R.id.icon, R.id.txtTitle}
        );
        adapter4.setDropDownViewResource(R.layout.spinner_row_capsilv);
        m2spinner4.setAdapter(adapter4);

        m2spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                // Stores the retraction points in id3 and recomputes.
                int idSpinner = aRetraccionV[position];

                if (idSpinner != -1){
                    id3 = idSpinner;
                } else{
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

        // ALETEO
        ArrayList<HashMap<String, String>> menuSpinner5 = new ArrayList<>();
        // Same structure for aleteo; the result goes into id4.
        String[] aAleteo = getResources().getStringArray(R.array.sil_aleteo_array);

        HashMap<String, String> map4 = new HashMap<>();
        map4.put("Icon", String.valueOf(R.mipmap.silvm00));
        map4.put("Name", "");
        map4.put("Imagen", "silvm00");
        menuSpinner5.add(map4);

        map4 = new HashMap<>();
        map4.put("Icon", String.valueOf(R.mipmap.silvm10));
        map4.put("Name", aAleteo[1]);
        map4.put("Imagen", "silvm10");
        menuSpinner5.add(map4);

        map4 = new HashMap<>();
        map4.put("Icon", String.valueOf(R.mipmap.silvm11));
        map4.put("Name", aAleteo[2]);
        map4.put("Imagen", "silvm11");
        menuSpinner5.add(map4);

        map4 = new HashMap<>();
        map4.put("Icon", String.valueOf(R.mipmap.silvm12));
        map4.put("Name", aAleteo[3]);
        map4.put("Imagen", "silvm12");
        menuSpinner5.add(map4);

        // Points for the aleteo rows, one entry per spinner position.
        final int[] aAleteoV = getResources().getIntArray(R.array.sil_aleteoV_array);

        Spinner m2spinner5 = (Spinner)view.findViewById(R.id.spnAleteo);
        SimpleAdapter adapter5 = new mySpinnerAdapter(
                getActivity(),
                menuSpinner5,
                R.layout.spinner_row_capsilv,
                new String[] { "Icon", "Name"},
                new int[] { R.id.icon, R.id.txtTitle}
        );
        adapter5.setDropDownViewResource(R.layout.spinner_row_capsilv);
        m2spinner5.setAdapter(adapter5);

        m2spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                // Stores the aleteo points in id4 and recomputes.
                int idSpinner = aAleteoV[position];

                if (idSpinner != -1){
                    id4 = idSpinner;
                } else{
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

        // QUEJIDO ESPIRATORIO
        ArrayList<HashMap<String, String>> menuSpinner6 = new ArrayList<>();
        // Same structure for expiratory grunting; the result goes into id5.
        String[] aQuejido = getResources().getStringArray(R.array.sil_quejido_array);

        HashMap<String, String> map5 = new HashMap<>();
        map5.put("Icon", String.valueOf(R.mipmap.silvm00));
        map5.put("Name", "");
        map5.put("Imagen", "silvm00");
        menuSpinner6.add(map5);

        map5 = new HashMap<>();
        map5.put("Icon", String.valueOf(R.mipmap.silvm13));
        map5.put("Name", aQuejido[1]);
        map5.put("Imagen", "silvm13");
        menuSpinner6.add(map5);

        map5 = new HashMap<>();
        map5.put("Icon", String.valueOf(R.mipmap.silvm14));
        map5.put("Name", aQuejido[2]);
        map5.put("Imagen", "silvm14");
        menuSpinner6.add(map5);

        map5 = new HashMap<>();
        map5.put("Icon", String.valueOf(R.mipmap.silvm15));
        map5.put("Name", aQuejido[3]);
        map5.put("Imagen", "silvm15");
        menuSpinner6.add(map5);

        // Points for the quejido rows, one entry per spinner position.
        final int[] aQuejidoV = getResources().getIntArray(R.array.sil_quejidoV_array);

        Spinner m2spinner6 = (Spinner)view.findViewById(R.id.spnQuejido);
        SimpleAdapter adapter6 = new mySpinnerAdapter(
                getActivity(),
                menuSpinner6,
                R.layout.spinner_row_capsilv,
                new String[] { "Icon", "Name"},
                new int[] { R.id.icon, R.id.txtTitle}
        );
        adapter6.setDropDownViewResource(R.layout.spinner_row_capsilv);
        m2spinner6.setAdapter(adapter6);

        m2spinner6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                // Stores the grunting points in id5 and recomputes.
                int idSpinner = aQuejidoV[position];

                if (idSpinner != -1){
                    id5 = idSpinner;
                } else{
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

    // mostrar resultado por pantalla al cambiar la selección
    private void mostrarResultado() {
        // Every call starts from an empty score with grey and no text, so nothing from the
        // previous selection carries over.
        total = -1;
        color = Color.parseColor("#C0C0C0");
        texto = "";

        // A fold over the five signs. For example, id1=2, id2=-1, id3=1, id4=-1, id5=0 gives -1,
        // 2, 2, 3, 3, 3, so total is 3 and falls in the orange band.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);

        // Bands: 0 is green with sil_valor_1; 1 to 3 is orange with sil_valor_2; 4 to 6 is red
        // with sil_valor_3; 7 to 10 is red with sil_valor_4. A total above 10 matches no branch
        // and keeps grey with empty text.
        if (total >= 0) {

            if (total == 0){
                color = Color.parseColor("#4CAF50");
                texto = getResources().getString(R.string.sil_valor_1);
            }
            if (total >= 1 && total <= 3){
                color = Color.parseColor("#FF9800");
                texto = getResources().getString(R.string.sil_valor_2);
            }
            if (total >= 4 && total <= 6){
                color = Color.parseColor("#F44336");
                texto = getResources().getString(R.string.sil_valor_3);
            }
            if (total >= 7 && total <= 10){
                color = Color.parseColor("#F44336");
                texto = getResources().getString(R.string.sil_valor_4);
            }
            // Comun.snackbarBottom gets the total and band text to display on tv and snack.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        }else{
            // With nothing chosen, the snackbar is still shown, but with empty text.
            tv.setText("");
            snack.show();
        }
        // getView() is the fragment's root; it exists here because this method is reached only
        // from spinner callbacks.
        scoreCompleto(getView());
    }

    /**
     * Shows a done icon tinted with the band colour only when all five signs are chosen; otherwise
     * it shows a grey warning icon. It returns true in every case.
     */
    public boolean scoreCompleto(View view) {
        ImageView imgWarning = (ImageView) view.findViewById(R.id.txtImg);

        if (id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1 && id5 != -1){
            // recuperarColor must turn the ARGB band colour into a colour resource id, since
            // ContextCompat.getColor expects a resource id.
            imgWarning.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imgWarning.setImageResource(R.mipmap.ic_done);
        }else{
            imgWarning.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imgWarning.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    /**
     * Widget reset is delegated to Comun.limpiarScores. Clearing idpat and observ makes the next
     * patient dialog show hints again instead of the old entries.
     */
    public void limpiarScore(View view){
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * The "notify" option makes the dialog's accept button post a notification and write a log
     * entry.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    /**
     * Only shows the pplus_funcion toast.
     */
    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
    }

    /**
     * Only shows the pplus_funcion toast, like salvarScore.
     */
    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens InfoFragment in main_content. The Bundle built here is set after newInstance, so these
     * keys are the arguments the new fragment ends up with; the "opc" key carries the
     * ARG_SECTION_OPC constant string.
     */
    public void infoScore(){
        Bundle args = new Bundle();
        args.putString("section_number", mParam1);
        args.putString("info", getResources().getString(R.string.info_sil));
        args.putString("link", getResources().getString(R.string.sil_link));
        args.putString("opc", ARG_SECTION_OPC);

        Fragment frag = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_sil), getResources().getString(R.string.sil_link), ARG_SECTION_OPC);
        frag.setArguments(args);

        // Adding the transaction to the back stack under this class name lets Back return to this
        // score screen.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, frag)
                .addToBackStack( this.getClass().getName() )
                .commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Posts a system notification with the title, patient id, total, band text and a colour
     * resource chosen from the current band.
     */
    public void notificar2Score(String idpat) {
        int colorNot = 0;
        // The band is recovered by comparing the packed colour value against the exact literals
        // used in mostrarResultado. Any hex change there must be repeated here. Grey (no score)
        // gets gris, and both red bands fall through to rojo.
        if (color == Color.parseColor("#4CAF50")) {
            colorNot = Comun.getColorGoo(getContext(), R.color.verde);
        }else if(color == Color.parseColor("#FF9800")){
            colorNot = Comun.getColorGoo(getContext(), R.color.naranja);
        }else if (total == -1) {
            colorNot = Comun.getColorGoo(getContext(), R.color.gris);
        }else {
            colorNot = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String titulo = getResources().getString(R.string.title_activity_silverman);
        // Only the parameter is defaulted here; the field idpat keeps whatever the dialog stored.
        if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);

        // The simple class name is passed as the notification's identifying tag.
        Comun.createNotification(
                getActivity(),
                getActivity().getApplicationContext(),
                this.getClass().getSimpleName(),
                titulo,
                idpat,
                total,
                texto,
                colorNot);

        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Builds the patient dialog, prefilled with the last idpat and observ, or showing hints when
     * they are empty. On accept, empty inputs are replaced by default strings and saved to the
     * fields, so the next dialog shows those defaults as real text, not hints.
     */
    public void dialogoId(final String opcion){
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        View mView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(mView);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText edtId = (EditText) mView.findViewById(R.id.edtPacienteId);
        if (idpat.equals("")){
            edtId.setHint(getResources().getString(R.string.paciente_id_default));
        }else{
            edtId.setText(idpat);
        }
        final EditText edtObs = (EditText) mView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")){
            edtObs.setHint(getResources().getString(R.string.paciente_obs));
        }else{
            edtObs.setText(observ);
        }

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                idpat = edtId.getText().toString();
                if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                observ = edtObs.getText().toString();
                if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);

                // "notify" posts a notification and writes a log, "save" builds and stores HTML,
                // and any other value builds HTML for email. Log text ends lines with "\n" and
                // HTML text with "<br/>".
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // The log records total as it stands, so it reads -1 when no sign was
                        // chosen.
                        String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_silverman), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        final Logs logs = new Logs(mensaje);
                        db.createLogs(logs);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_silverman), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_silverman), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel closes the dialog without touching idpat, observ or the score.
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The menu is collapsed right after showing the dialog, so the dimming overlay is cleared
        // while the dialog is open.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Renders rlt01 and the score into HTML through Comun.crearHTMLScore. "salvar" stores a log
     * and an Assessment; any other action writes a log, caches score.html and starts an email
     * intent.
     */
    public void crearScoreHTML(String titulo, String idpaciente, String observ, String resultado, String accion){
        String fpaciente = idpaciente;
        if (idpaciente.equals("")){
            fpaciente = getResources().getString(R.string.paciente_id_default);
        }

        String htmldata = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, fpaciente, observ, resultado, color, total);

        if (accion.equals("salvar")){
            // The log gets plain text, so the HTML "<br/>" breaks are turned back into newlines.
            String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, fpaciente, observ, resultado.replace("<br/>","\n"));
            final Logs logs = new Logs(mensaje);
            db.createLogs(logs);

            // Stores the HTML together with total, band text, ARGB colour and observations under
            // the patient id and title.
            final Assessment apixaban = new Assessment(fpaciente, titulo, htmldata, total, texto, color, observ);
            db.createAssessment( apixaban );

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        }else{
            // The log entry is written before the cached file and the send intent, so it exists
            // even when the file write or the intent fails. An IOException and a missing mail app
            // each produce a toast.
            try {
                String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, fpaciente, observ, resultado.replace("<br/>","\n"));
                final Logs logs = new Logs(mensaje);
                db.createLogs(logs);

                // The cached file name and the attachment name passed to getSendEmailIntent are
                // both "score.html" and must stay identical.
                Comun.createCachedFile(getActivity(), "score.html", htmldata);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_silverman), getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The score menu supplies the action_info and action_alarma items handled below.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Both score menu items only show the pplus_funcion toast and return true to consume
            // the event; any other id goes to the superclass.
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alarma: {
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection when the fragment is destroyed; the runtime may ignore the
        // request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When mParam2 is "lista" the list entry's menu is restored, and in every other case the
        // home entry's menu.
        if ( mParam2.equals("lista")){
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        }else{
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    //---- Calcular la suma de los totales del score
    public int sumarTotales(int valor, int total) {
        // Combines a running total with one sign's points, treating -1 on either side as empty.
        // (-1, 2) gives 2, (2, 1) gives 3, (3, -1) stays 3, and (-1, -1) stays -1, so the result
        // is -1 only when no sign has been chosen.
        if (total == -1) {
            if (valor != -1) {
                total = valor;
            }
        } else {
            if (valor != -1) {
                total = valor + total;
            }
        }
        return total;
    }

    /**
     * Non-static inner class, so it can reach getActivity() to inflate rows. Its getView draws the
     * closed spinner row from the same maps the base adapter uses for the drop-down.
     */
    private class mySpinnerAdapter extends SimpleAdapter {
        mySpinnerAdapter(Context context, List<? extends Map<String, ?>> data,
                         int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given; otherwise the row layout is inflated without a
            // parent.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.spinner_row_capsilv, null);
            }
            // The cast holds because every spinner's data is built as a list of HashMap<String,
            // String>.
            HashMap<String, String> item = (HashMap<String, String>) getItem(position);

            TextView txt = (TextView) convertView.findViewById(R.id.txtTitle);
            txt.setText(item.get("Name"));

            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            // The drawable id was stored as text in the map, so it is parsed back to an int here.
            icon.setImageResource(Integer.parseInt(item.get("Icon")));

            TextView txt2 = (TextView) convertView.findViewById(R.id.txtImagen);
            txt2.setText(item.get("Imagen"));

            return convertView;
        }
    }

    /**
     * The host activity must implement this; onAttach enforces it and onButtonPressed calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

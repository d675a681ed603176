/*
 * Shows a five-item scoring form built from image spinners, adds up the chosen values into a
 * score, and maps the score to a band with a text and a color shown in a snackbar and a status
 * icon. All five spinners share state through the id fields: each listener sets its own field and
 * then calls mostrarResultado, which recomputes everything from scratch. A floating action menu
 * clears the form or opens a patient-ID dialog, and dialogoId sends the collected ID and notes on
 * to a notification, a saved assessment or an email attachment. The host must be a MainActivity
 * that implements OnFragmentInteractionListener, and the fragment should be built through
 * newInstance so its arguments exist.
 */
package grk.scorespediatria;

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
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must
 * implement the {@link CapurroFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CapurroFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CapurroFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    /**
     * Bundle key under which newInstance stores param1, the text later used as the action bar
     * title and passed on to the info screen.
     */
    public static final String ARG_SECTION_TITLE = "section_number";

    private static final String TAG = "PediatricScores";

    /**
     * Section title read from the arguments in onCreate; used for the action bar and in infoScore.
     */
    private String mParam1;
    /**
     * Navigation option read from the arguments; onDestroyView calls equals on it, so it must be
     * set through newInstance before the view is torn down.
     */
    private String mParam2;

    public CapurroFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CapurroFragment.
     */
    public static CapurroFragment newInstance(String param1, String param2) {
        // The values go into a Bundle rather than fields so that they are restored when the system
        // recreates the fragment with its empty constructor.
        CapurroFragment fragment = new CapurroFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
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

    private OnFragmentInteractionListener mListener;
    private FloatingActionsMenu fabMenu;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host does not implement the interaction interface,
        // instead of failing later in onButtonPressed.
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
        // Dropping the reference after detach keeps onButtonPressed from calling into an activity
        // that is no longer attached.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_capurro, container, false);
        // All wiring happens here, so the spinners, snackbar and buttons are rebuilt each time the
        // view is recreated.
        initViews(rootView);
        return rootView;
    }

    private Tracker mTracker;

    private DatabaseHelper db;
    private RelativeLayout rlt01;
    /**
     * Points from the first spinner; -1 means unset. The other id fields below follow the same
     * rule, and mostrarResultado and scoreCompleto both depend on it.
     */
    private int idForma = -1;
    private int idTamano = -1;
    private int idFormacion = -1;
    private int idTextura = -1;
    private int idPliegues = -1;
    /**
     * Holds the result of an integer division in mostrarResultado, so in practice it is always a
     * whole number even though it is a double.
     */
    private double rango = 0;
    /**
     * Band color chosen by mostrarResultado; notificar2Score, scoreCompleto and crearScoreHTML all
     * read it, so it has to be recomputed before any of them run.
     */
    private int color = 0;
    private String texto = "";
    /**
     * Patient ID and notes from the last dialog. They prefill the next dialog and are cleared only
     * by limpiarScore.
     */
    private String idpat = "";
    private String observ = "";
    private TextView tv;
    private Snackbar snack;
    /**
     * Formats rango for messages, so 37.0 is shown as "37" and no trailing ".0" appears.
     */
    private DecimalFormat formater = new DecimalFormat("#.##");

    /**
     * Must run after the view is inflated and while the fragment is attached to a MainActivity,
     * because it casts getActivity() and looks up views in rootView.
     */
    public void initViews(final View rootView) {
        ((MainActivity) this.getActivity()).setChangeMenu();
        ((MainActivity) this.getActivity()).setActionBarTitle(mParam1);

        // One database helper per created view; it is used for log entries and saved assessments
        // in dialogoId and crearScoreHTML.
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and darkens only while the action menu is open.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // At alpha 240 the overlay dims the form, and the touch listener below makes any
                // tap on it close the menu.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // performClick reports the touch as a click to accessibility services.
                        // Returning true consumes the touch, so the form underneath gets no input
                        // while the menu is open.
                        view.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                // Removing the listener when the menu collapses lets touches reach the form again.
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fab_limpiar = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab_notificar = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        FloatingActionButton fab_guardar = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        FloatingActionButton fab_enviar = (FloatingActionButton) rootView.findViewById(R.id.fab_email);

        fab_limpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                limpiarScore(rootView);
            }
        });
        fab_notificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });
        // The save and send buttons only show the pplus_funcion toast through salvarScore and
        // enviarScore; only the notify button opens the patient dialog.
        fab_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });
        fab_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        // Controlamos el snackbar
        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        // Looks up the library's internal snackbar text view so the alignment, size and line count
        // of the score message can be styled.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set on
        // the next line.
        if (Build.VERSION.SDK_INT > 16)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // An indefinite duration keeps the score visible until something else replaces or hides
        // it.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);
        // This layout is handed to Comun.crearHTMLScore when the HTML report is built.
        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);

        Spinner mySpinner;
        mySpinnerAdapter myAdapter1, myAdapter2, myAdapter3, myAdapter4, myAdapter5;
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> hm;
        String[] name;
        final int[] valores;

        // Row 0 has an empty name and the silvm00 icon and acts as the blank choice, while rows 1
        // to 4 take name[1] to name[4]. The string array therefore needs at least five entries,
        // and getView shows the "Imagen" value in txtImagen.
        name = getResources().getStringArray(R.array.cap_forma_array);
        hm = new HashMap<String, String>();
        hm.put("Icon", String.valueOf(R.mipmap.silvm00));
        hm.put("Name", "");
        hm.put("Imagen", "silvm00");
        list.add(hm);
        hm = new HashMap<String, String>();
        hm.put("Icon", String.valueOf(R.mipmap.oreja0));
        hm.put("Name", name[1]);
        hm.put("Imagen", "oreja0");
        list.add(hm);
        hm = new HashMap<String, String>();
        hm.put("Icon", String.valueOf(R.mipmap.oreja8));
        hm.put("Name", name[2]);
        hm.put("Imagen", "oreja8");
        list.add(hm);
        hm = new HashMap<String, String>();
        hm.put("Icon", String.valueOf(R.mipmap.oreja16));
        hm.put("Name", name[3]);
        hm.put("Imagen", "oreja16");
        list.add(hm);
        hm = new HashMap<String, String>();
        hm.put("Icon", String.valueOf(R.mipmap.oreja24));
        hm.put("Name", name[4]);
        hm.put("Imagen", "oreja24");
        list.add(hm);
        // Points are read by spinner position, so this int array must be aligned with the rows
        // above and have at least five entries.
        valores = getResources().getIntArray(R.array.cap_formaV_array);

        mySpinner = (Spinner) rootView.findViewById(R.id.spnForma);
        myAdapter1 = new mySpinnerAdapter(getActivity(), list, R.layout.spinner_row_capsilv,
                new String[]{"Icon", "Name"}, new int[]{R.id.icon, R.id.txtTitle});
        // The dropdown uses the same row layout, but SimpleAdapter's own from/to binding fills
        // only the icon and the title there.
        myAdapter1.setDropDownViewResource(R.layout.spinner_row_capsilv);

        mySpinner.setAdapter(myAdapter1);

        // Android also reports the initial selection through this listener, so the score and
        // status icon are refreshed as soon as the spinner is laid out.
        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // If the resource array holds -1 at a position, that choice counts as unset and is
                // ignored by sumarTotales. Any other value, including 0, counts as answered.
                int subt = valores[position];
                if (subt != -1) {
                    idForma = subt;
                } else {
                    idForma = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Losing the selection clears this item and recomputes, so the total never keeps a
                // stale value.
                idForma = -1;
                mostrarResultado();
            }
        });

        ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> hm2;
        String[] name2;
        final int[] valores2;

        // Same pattern as the first spinner, applied to the idTamano field with its own string and
        // value arrays.
        name2 = getResources().getStringArray(R.array.cap_tamano_array);
        hm2 = new HashMap<String, String>();
        hm2.put("Icon", String.valueOf(R.mipmap.silvm00));
        hm2.put("Name", "");
        hm2.put("Imagen", "silvm00");
        list2.add(hm2);
        hm2 = new HashMap<String, String>();
        hm2.put("Icon", String.valueOf(R.mipmap.glama0));
        hm2.put("Name", name2[1]);
        hm2.put("Imagen", "glama0");
        list2.add(hm2);
        hm2 = new HashMap<String, String>();
        hm2.put("Icon", String.valueOf(R.mipmap.glama5));
        hm2.put("Name", name2[2]);
        hm2.put("Imagen", "glama5");
        list2.add(hm2);
        hm2 = new HashMap<String, String>();
        hm2.put("Icon", String.valueOf(R.mipmap.glama10));
        hm2.put("Name", name2[3]);
        hm2.put("Imagen", "glama10");
        list2.add(hm2);
        hm2 = new HashMap<String, String>();
        hm2.put("Icon", String.valueOf(R.mipmap.glama15));
        hm2.put("Name", name2[4]);
        hm2.put("Imagen", "glama15");
        list2.add(hm2);
        valores2 = getResources().getIntArray(R.array.cap_tamanoV_array);

        mySpinner = (Spinner) rootView.findViewById(R.id.spnTamano);
        myAdapter2 = new mySpinnerAdapter(getActivity(), list2, R.layout.spinner_row_capsilv,
                new String[]{"Icon", "Name"}, new int[]{R.id.icon, R.id.txtTitle});
        myAdapter2.setDropDownViewResource(R.layout.spinner_row_capsilv);
        mySpinner.setAdapter(myAdapter2);

        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                int subt = valores2[position];
                if (subt != -1) {
                    idTamano = subt;
                } else {
                    idTamano = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                idTamano = -1;
                mostrarResultado();
            }
        });

        ArrayList<HashMap<String, String>> list3 = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> hm3;
        String[] name3;
        final int[] valores3;

        name3 = getResources().getStringArray(R.array.cap_formacion_array);
        hm3 = new HashMap<String, String>();
        hm3.put("Icon", String.valueOf(R.mipmap.silvm00));
        hm3.put("Name", "");
        hm3.put("Imagen", "silvm00");
        list3.add(hm3);
        hm3 = new HashMap<String, String>();
        hm3.put("Icon", String.valueOf(R.mipmap.pezon0));
        hm3.put("Name", name3[1]);
        hm3.put("Imagen", "pezon0");
        list3.add(hm3);
        hm3 = new HashMap<String, String>();
        hm3.put("Icon", String.valueOf(R.mipmap.pezon5));
        hm3.put("Name", name3[2]);
        hm3.put("Imagen", "pezon5");
        list3.add(hm3);
        hm3 = new HashMap<String, String>();
        hm3.put("Icon", String.valueOf(R.mipmap.pezon10));
        hm3.put("Name", name3[3]);
        hm3.put("Imagen", "pezon10");
        list3.add(hm3);
        hm3 = new HashMap<String, String>();
        hm3.put("Icon", String.valueOf(R.mipmap.pezon15));
        hm3.put("Name", name3[4]);
        hm3.put("Imagen", "pezon15");
        list3.add(hm3);
        valores3 = getResources().getIntArray(R.array.cap_formacionV_array);

        mySpinner = (Spinner) rootView.findViewById(R.id.spnFormacion);
        myAdapter3 = new mySpinnerAdapter(getActivity(), list3, R.layout.spinner_row_capsilv,
                new String[]{"Icon", "Name"}, new int[]{R.id.icon, R.id.txtTitle});
        myAdapter3.setDropDownViewResource(R.layout.spinner_row_capsilv);
        mySpinner.setAdapter(myAdapter3);

        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                int subt = valores3[position];
                if (subt != -1) {
                    idFormacion = subt;
                } else {
                    idFormacion = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                idFormacion = -1;
                mostrarResultado();
            }
        });

        ArrayList<HashMap<String, String>> list4 = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> hm4;
        String[] name4;
        final int[] valores4;

        // This item has six rows, so cap_textura_array needs at least six entries and
        // cap_texturaV_array must match the row count.
        name4 = getResources().getStringArray(R.array.cap_textura_array);
        hm4 = new HashMap<String, String>();
        hm4.put("Icon", String.valueOf(R.mipmap.silvm00));
        hm4.put("Name", "");
        hm4.put("Imagen", "silvm00");
        list4.add(hm4);
        hm4 = new HashMap<String, String>();
        hm4.put("Icon", String.valueOf(R.mipmap.textura0));
        hm4.put("Name", name4[1]);
        hm4.put("Imagen", "textura0");
        list4.add(hm4);
        hm4 = new HashMap<String, String>();
        hm4.put("Icon", String.valueOf(R.mipmap.textura5));
        hm4.put("Name", name4[2]);
        hm4.put("Imagen", "textura5");
        list4.add(hm4);
        hm4 = new HashMap<String, String>();
        hm4.put("Icon", String.valueOf(R.mipmap.textura10));
        hm4.put("Name", name4[3]);
        hm4.put("Imagen", "textura10");
        list4.add(hm4);
        hm4 = new HashMap<String, String>();
        hm4.put("Icon", String.valueOf(R.mipmap.textura15));
        hm4.put("Name", name4[4]);
        hm4.put("Imagen", "textura15");
        list4.add(hm4);
        hm4 = new HashMap<String, String>();
        hm4.put("Icon", String.valueOf(R.mipmap.textura20));
        hm4.put("Name", name4[5]);
        hm4.put("Imagen", "textura20");
        list4.add(hm4);
        valores4 = getResources().getIntArray(R.array.cap_texturaV_array);

        mySpinner = (Spinner) rootView.findViewById(R.id.spnTextura);
        myAdapter4 = new mySpinnerAdapter(getActivity(), list4, R.layout.spinner_row_capsilv,
                new String[]{"Icon", "Name"}, new int[]{R.id.icon, R.id.txtTitle});
        myAdapter4.setDropDownViewResource(R.layout.spinner_row_capsilv);
        mySpinner.setAdapter(myAdapter4);

        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                int subt = valores4[position];
                if (subt != -1) {
                    idTextura = subt;
                } else {
                    idTextura = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                idTextura = -1;
                mostrarResultado();
            }
        });

        ArrayList<HashMap<String, String>> list5 = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> hm5;
        String[] name5;
        final int[] valores5;

        // Also six rows; the same sizing rule applies to cap_pliegues_array and
        // cap_plieguesV_array.
        name5 = getResources().getStringArray(R.array.cap_pliegues_array);
        hm5 = new HashMap<String, String>();
        hm5.put("Icon", String.valueOf(R.mipmap.silvm00));
        hm5.put("Name", "");
        hm5.put("Imagen", "silvm00");
        list5.add(hm5);
        hm5 = new HashMap<String, String>();
        hm5.put("Icon", String.valueOf(R.mipmap.pliegues0));
        hm5.put("Name", name5[1]);
        hm5.put("Imagen", "pliegues0");
        list5.add(hm5);
        hm5 = new HashMap<String, String>();
        hm5.put("Icon", String.valueOf(R.mipmap.pliegues5));
        hm5.put("Name", name5[2]);
        hm5.put("Imagen", "pliegues5");
        list5.add(hm5);
        hm5 = new HashMap<String, String>();
        hm5.put("Icon", String.valueOf(R.mipmap.pliegues10));
        hm5.put("Name", name5[3]);
        hm5.put("Imagen", "pliegues10");
        list5.add(hm5);
        hm5 = new HashMap<String, String>();
        hm5.put("Icon", String.valueOf(R.mipmap.pliegues15));
        hm5.put("Name", name5[4]);
        hm5.put("Imagen", "pliegues15");
        list5.add(hm5);
        hm5 = new HashMap<String, String>();
        hm5.put("Icon", String.valueOf(R.mipmap.pliegues20));
        hm5.put("Name", name5[5]);
        hm5.put("Imagen", "pliegues20");
        list5.add(hm5);
        valores5 = getResources().getIntArray(R.array.cap_plieguesV_array);

        mySpinner = (Spinner) rootView.findViewById(R.id.spnPliegues);
        myAdapter5 = new mySpinnerAdapter(getActivity(), list5, R.layout.spinner_row_capsilv,
                new String[]{"Icon", "Name"}, new int[]{R.id.icon, R.id.txtTitle});
        myAdapter5.setDropDownViewResource(R.layout.spinner_row_capsilv);
        mySpinner.setAdapter(myAdapter5);

        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                int subt = valores5[position];
                if (subt != -1) {
                    idPliegues = subt;
                } else {
                    idPliegues = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                idPliegues = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Rebuilds color, texto and rango from the five id fields every time it runs, so the order in
     * which spinners change does not matter.
     */
    private void mostrarResultado() {
        // Default color, kept when no item is answered yet. scoreCompleto then shows the gray
        // warning icon anyway, because an item is missing.
        color = -4144960;
        texto = "";
        rango = 0;
        // Starting from -1 lets sumarTotales tell the difference between no answers and a real
        // total of 0.
        int total = -1;
        total = sumarTotales(idForma, total);
        total = sumarTotales(idTamano, total);
        total = sumarTotales(idFormacion, total);
        total = sumarTotales(idTextura, total);
        total = sumarTotales(idPliegues, total);

        // Integer division happens before the value is stored in the double. For example, total 60
        // gives 264 / 7 = 37, and total 0 gives 204 / 7 = 29.
        rango = (204 + total) / 7;

        // A partial form still produces a score as soon as one item has a value of 0 or more. Only
        // when nothing is answered does the else branch show an empty snackbar.
        if (total >= 0)  {
            if (rango>=42) {
                color = -11751600;
                texto = getResources().getString(R.string.cap_valor_1);
            }
            // The ranges cover every whole number without gaps or overlaps, so exactly one branch
            // sets texto. For example, rango 37 picks cap_valor_2, and rango 29 picks cap_valor_5.
            if (rango>=37 && rango<=41) {
                color = -11751600;
                texto = getResources().getString(R.string.cap_valor_2);
            }
            if (rango>=35 && rango<=36) {
                color = -26624;
                texto = getResources().getString(R.string.cap_valor_3);
            }
            if (rango>=32 && rango<=34) {
                color = -769226;
                texto = getResources().getString(R.string.cap_valor_4);
            }
            if (rango<32) {
                color = -769226;
                texto = getResources().getString(R.string.cap_valor_5);
            }
            // Comun formats rango and texto into the snackbar text view and shows the snackbar.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, rango, texto);
        } else {
            // The blank text still appears in a shown snackbar, so the previous result is replaced
            // instead of left on screen.
            tv.setText("");
            snack.show();
        }
        // Runs on every recompute so the status icon always matches the current id fields.
        scoreCompleto(getView());
    }

    public boolean scoreCompleto(View view) {
        ImageView imgEstado = (ImageView) view.findViewById(R.id.txtImg);
        // The form counts as complete only when all five items are set. One missing item gives the
        // gray warning icon.
        if (idForma==-1 || idTamano==-1 || idFormacion==-1 || idTextura==-1 || idPliegues==-1) {
            imgEstado.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imgEstado.setImageResource(R.mipmap.ic_warning);
        } else {
            // The tint comes from Comun.recuperarColor applied to the band color, so a complete
            // form shows the result of the last mostrarResultado call.
            imgEstado.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imgEstado.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    public void limpiarScore(View view) {
        // Comun resets the views and the snackbar. The patient ID and notes are cleared here so
        // the next dialog shows hints again.
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * The "notify" option makes the dialog's accept button call notificar2Score and then write a
     * log entry.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    /**
     * Shows only the pplus_funcion toast and does not save anything.
     */
    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void infoScore() {
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_cap));
        args.putString("link", getResources().getString(R.string.cap_link));
        args.putString("opc", ARG_SECTION_OPC);
        // The bundle given to setArguments on the next line replaces the one
        // InfoFragment.newInstance attached, so the info screen reads the keys put into args here.
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_cap), getResources().getString(R.string.cap_link), ARG_SECTION_OPC);
        fragment.setArguments(args);
        // Adding the transaction to the back stack under this class name lets Back return to this
        // form.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(this.getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    public void notificar2Score(String idPaciente) {
        int color2 = 0;
        // Maps the stored band color to a notification color resource. Any value other than the
        // two checked values, including the default set when nothing is answered, gets the rojo
        // resource.
        if (color == -11751600) {
            color2 = Comun.getColorGoo(getContext(), R.color.verde);
        }
        if (color == -26624) {
            color2 = Comun.getColorGoo(getContext(), R.color.naranja);
        }
        if (color != -11751600 && color != -26624) {
            color2 = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String sTitle = getResources().getString(R.string.title_activity_capurro).toString();
        String idpaciente = idPaciente;
        // An empty ID falls back to the default patient text, so the notification never has a
        // blank ID.
        if (idpaciente.equals("")) {
            idpaciente = getResources().getString(R.string.paciente_id_default).toString();
        }
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), sTitle, idpaciente, rango, texto, color2);
        // Closes the action menu after notifying so the dimmed overlay goes away.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Accepted options are "notify" and "save". Any other value, such as "email", falls through to
     * the email branch of the switch.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.id_dialog, null);
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.paciente).toString());
        builder.setMessage(getResources().getString(R.string.paciente_id).toString());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);
        final EditText edtId = (EditText) view.findViewById(R.id.edtPacienteId);
        // A remembered ID is prefilled as real text; otherwise a hint is shown, and the hint
        // disappears as soon as the user types.
        if (idpat.equals("")) {
            edtId.setHint(getResources().getString(R.string.paciente_id_default).toString());
        } else {
            edtId.setText(idpat);
        }
        final EditText edtObs = (EditText) view.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            edtObs.setHint(getResources().getString(R.string.paciente_obs).toString());
        } else {
            edtObs.setText(observ);
        }
        builder.setPositiveButton(getResources().getString(R.string.aceptar).toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty fields are replaced by default texts before being stored, so the next
                // dialog prefills those defaults as real text instead of showing hints.
                idpat = edtId.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default).toString();
                }
                observ = edtObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs).toString();
                }

                // Uses the values just stored in idpat and observ, not the method's arguments, so
                // every branch sees the defaults applied above.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // The log message uses a newline between score and band text, while the
                        // HTML branches use <br/>, which crearScoreHTML turns back into newlines
                        // for its own log entries.
                        String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.notificar).toString(),
                                getResources().getString(R.string.title_activity_capurro).toString(),
                                idpat,
                                observ,
                                getResources().getString(R.string.total_score).toString() +
                                        formater.format(rango) +
                                        "\n" + texto);
                        Logs log = new Logs(mensaje);
                        db.createLogs(log);
                        break;
                    // Saves the assessment and its HTML to the database through the "salvar"
                    // option of crearScoreHTML.
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_capurro).toString(),
                                idpat,
                                observ,
                                getResources().getString(R.string.total_score).toString() +
                                        formater.format(rango) +
                                        "<br/>" + texto,
                                "salvar");
                        break;
                    // Every other option takes the email path.
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_capurro).toString(),
                                idpat,
                                observ,
                                getResources().getString(R.string.total_score).toString() +
                                        formater.format(rango) +
                                        "<br/>" + texto,
                                "email");
                        break;
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar).toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Closes the action menu once the dialog is on screen so the overlay does not stay over
        // it.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Renders the score as HTML, then either saves it or sends it by email, depending on opcion
     * being "salvar" or anything else. Both paths write a log entry through db.
     */
    public void crearScoreHTML(String title, String idPaciente, String observacion, String resumen, String opcion) {
        String idpaciente = idPaciente;
        if (idpaciente.equals("")) {
            idpaciente = getResources().getString(R.string.paciente_id_default).toString();
        }
        // The HTML is built once and is used either as the saved assessment content or as the
        // cached attachment file.
        String HTML = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, title, idpaciente, observacion, resumen, color, rango);
        // Only the exact string "salvar" saves; every other value takes the email path.
        if (opcion.equals("salvar")) {
            String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.guardar).toString(),
                    title,
                    idpaciente,
                    observacion,
                    resumen.replace("<br/>", "\n"));
            Logs log = new Logs(mensaje);
            db.createLogs(log);
            // The assessment stores the defaulted ID, the HTML and the current rango, texto and
            // color, so mostrarResultado must have run first for them to be current.
            Assessment assessment = new Assessment(idpaciente, title, HTML, rango, texto, color, observacion);
            db.createAssessment(assessment);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score).toString(), Toast.LENGTH_SHORT).show();
        } else {
            try {
                String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.email).toString(),
                        title,
                        idpaciente,
                        observacion,
                        resumen.replace("<br/>", "\n"));
                Logs log = new Logs(mensaje);
                // The log entry is written before the file and intent steps, so it remains even if
                // creating the attachment or starting the email app fails.
                db.createLogs(log);

                // The email intent refers to the same file name, score.html, so both names must
                // stay in sync.
                Comun.createCachedFile(getActivity(), "score.html", HTML);
                Intent intent = Comun.getSendEmailIntent(getResources().getString(R.string.email_send).toString(),
                        getResources().getString(R.string.title_activity_capurro).toString(),
                        getResources().getString(R.string.email_adj).toString(),
                        "score.html");
                startActivity(intent);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail).toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs only because onCreate called setHasOptionsMenu(true), and adds the score menu to the
     * activity's menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.score, menu);
    }

    // Use onOptionsItemSelected() to respond to menu item selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items only show the pplus_funcion toast and return true so the event is
        // treated as consumed.
        int id = item.getItemId();
        if (id == R.id.action_alarma) {
            Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion).toString(), Toast.LENGTH_SHORT).show();
            return true;
        }
        if (id == R.id.action_info) {
            Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion).toString(), Toast.LENGTH_SHORT).show();
            return true;
        }
        // Unknown items go to the default handling so the activity can still process them.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Merges one item's points into a running total, with -1 meaning no value. For example, (-1,
     * -1) gives -1, (5, -1) gives 5, (-1, 10) gives 10, and (5, 10) gives 15.
     */
    public int sumarTotales(int nuevoPuntos, int puntos) {
        int total = -1;
        if (puntos == -1) {
            if (nuevoPuntos != -1) {
                total = nuevoPuntos;
            } else {
                total = -1;
            }
        } else {
            if (nuevoPuntos != -1) {
                total = puntos + nuevoPuntos;
            } else {
                total = puntos;
            }
        }
        return total;
    }

    /**
     * Adapter that binds each row's map by hand for the closed spinner view, filling the title,
     * the icon and the image name.
     */
    private class mySpinnerAdapter extends SimpleAdapter {

        mySpinnerAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates the row layout only when
            // there is none.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.spinner_row_capsilv, null);
            }
            // The cast is valid because every spinner in initViews is given a list of
            // HashMap<String, String>.
            HashMap<String, String> data = (HashMap<String, String>) getItem(position);

            TextView name = (TextView) convertView.findViewById(R.id.txtTitle);
            name.setText(data.get("Name"));

            ImageView imgView = (ImageView) convertView.findViewById(R.id.icon);
            // Icons are stored as strings of resource ids because the row maps hold only strings,
            // so each one is parsed back to an int here.
            imgView.setImageResource(Integer.parseInt(data.get("Icon")));

            // Writes the image name into txtImagen, which the SimpleAdapter from/to binding does
            // not fill.
            TextView imagen = (TextView) convertView.findViewById(R.id.txtImagen);
            imagen.setText(data.get("Imagen"));

            return convertView;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a garbage collection once the fragment is destroyed; the runtime
        // may ignore the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the activity menu to the list section or the home section, depending on the
        // option passed to newInstance.
        if (mParam2.equals("lista")) {
            ((MainActivity) this.getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) this.getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Callback the host activity must implement; onAttach enforces this, and onButtonPressed
     * forwards a Uri through it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Runs a pediatric respiratory score form. Each spinner choice is mapped through a parallel
 * integer resource array to a points value, and the points are summed into a total that picks a
 * band color and result text shown in a snackbar. Every spinner listener writes one of six shared
 * id fields and then calls mostrarResultado, which rebuilds the total with sumarTotales, treating
 * -1 as unanswered, and refreshes the completion icon through scoreCompleto. The age and SatO2
 * spinners choose which dependent spinners are visible and clear their answers, except right after
 * infoScore has set a flag. A floating action menu clears the form or opens the patient dialog
 * dialogoId, whose confirmation posts a notification, saves an assessment or emails an HTML
 * report, each also logged through DatabaseHelper.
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
 * All score state lives in instance fields and onSaveInstanceState is not overridden, so the
 * answers and patient data last only as long as this instance. The host must be a MainActivity
 * that also implements OnFragmentInteractionListener, because initViews, infoScore and
 * onDestroyView cast to MainActivity and onAttach rejects any host without the listener.
 */
public class HsjdFragment extends Fragment {

    private static final String TAG = "PediatricScores";

    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed forwards only while
     * it is set.
     */
    private OnFragmentInteractionListener mListener;
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    /**
     * mParam1 is the title, shown in the action bar and passed to the info screen; mParam2 is the
     * option that onDestroyView compares with "lista" to choose which menu title to restore.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Points of each item, -1 meaning unanswered: id1 from spnSibilancias, id2 from spnTiraje, id3
     * from spnEntrada, id4 from whichever of spnSato2s or spnSato2c is shown, id5 from the shown
     * one of spnFR3, spnFR12 or spnFR24, and id6 from spnFC1 or spnFC2. total is their sum, or -1
     * when every item is unanswered, and color is the ARGB value mostrarResultado chose for the
     * band.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, id6 = -1, total = -1, color = 0;
    /**
     * texto is the band text from the last mostrarResultado call and stays empty when no band
     * matches. idpat and observ keep what was confirmed in the patient dialog; the dialog shows
     * them as its initial text next time, and limpiarScore empties them.
     */
    private String texto = "", idpat = "", observ = "";

    /**
     * Set by infoScore before leaving for the info screen. While set, the age listener (info1) and
     * the SatO2 listener (info2) skip clearing their dependent spinners, so selections restored
     * when the view is rebuilt are kept. Each flag is cleared when its listener reports position
     * 0.
     */
    private boolean info1 = false, info2 = false;

    private Tracker mTracker;

    /**
     * Built once in initViews and reused for every result; mostrarResultado only changes its text
     * and shows it again.
     */
    private Snackbar snack;
    /**
     * tv is the snackbar's own message view, styled once in initViews; the other views are the
     * labels and spinners that the age and SatO2 choices show or hide.
     */
    private TextView tv, txtFC1, txtFC2, txtFR12, txtFR24, txtFR3,  txtSato2c, txtSato2s;
    private Spinner spnFC1, spnFC2, spnFR12, spnFR24, spnFR3, spnSato2c, spnSato2s;

    /**
     * Layout handed to Comun.crearHTMLScore as the source of the HTML report.
     */
    private RelativeLayout rlt01;
    /**
     * Kept as a field so the dialog and the notification path can collapse the menu once they have
     * run.
     */
    private FloatingActionsMenu fabMenu;

    // DB
    private DatabaseHelper db;

    public HsjdFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment HsjdFragment.
     */
    public static HsjdFragment newInstance(String title, String opcion) {
        // The title and option travel in the arguments Bundle that onCreate reads back. Bundle
        // arguments are kept when the system recreates the fragment, which constructor parameters
        // would not be.
        HsjdFragment fragment = new HsjdFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        args.putString(ARG_SECTION_OPC, opcion);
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
            // Either value is null if the caller left that key out of the Bundle.
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Passes the uri to the host activity; does nothing once onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener throws a RuntimeException at attach time rather than failing
        // later when a callback is attempted.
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
        // Dropping the reference stops onButtonPressed from reaching a detached activity and lets
        // that activity be collected.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hsjd, container, false);

        // The root view is passed in directly because getView() returns null until onCreateView
        // has returned.
        initViews(view);

        return view;
    }

    /**
     * Wires the whole form once per view creation. It switches the activity menu and title, opens
     * the database helper, sets up the dimming overlay for the action menu and styles the shared
     * snackbar. Then it gives each spinner its adapter and listener. The listeners fire after
     * layout, so the first mostrarResultado call happens only once every field below has been
     * assigned.
     */
    public void initViews(final View view) {

        /* cambio de menú al entrar en el fragment
           título de la action bar */
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // A fresh helper for each view; dialogoId and crearScoreHTML use it to write log rows and
        // saved assessments.
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent (alpha 0 of 255), so the form shows through until
        // the menu opens.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Alpha 240 of 255 nearly hides the form behind the open menu.
                frameLayout.getBackground().setAlpha(240);
                // The touch listener exists only while the menu is open. Any touch on the overlay
                // collapses the menu and returns true, which consumes the event so the spinners
                // underneath receive nothing. performClick keeps accessibility click handling
                // consistent.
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
                // Removing the listener on collapse lets touches reach the form again.
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
            }
        });

        // Clear, notify, save and email actions of the floating menu, each calling the method of
        // the same purpose below.
        FloatingActionButton btnLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton btnNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton btnGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton btnEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        btnLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // se limpia la vista completa del fragment, no el botón
                limpiarScore(view);
            }
        });

        // The listener's parameter hides the outer view, which is harmless here because
        // notificarScore takes no view.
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

        // Anchored to the fragment root with empty text; it has nothing to show until the first
        // result.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);

        // Obtener referencia al TextView del SnackBar
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, hence the check for SDK > 16; the gravity set
        // next centers the text on older versions.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        // Alinear gravedad del texto a centrado
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // getDimension already returns pixels, so the size is given in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        // Número máximo de líneas
        tv.setMaxLines(5);
        // Color de la barra
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Duración negativa por tanto estática visualización
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);


        // These lookups must come before the age and SatO2 listeners run, because those listeners
        // change the visibility and selection of these labels and spinners.
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);
        txtSato2s = (TextView) view.findViewById(R.id.txtSato2s);
        txtSato2c = (TextView) view.findViewById(R.id.txtSato2c);
        spnSato2s = (Spinner) view.findViewById(R.id.spnSato2s);
        spnSato2c = (Spinner) view.findViewById(R.id.spnSato2c);
        txtFR3 = (TextView) view.findViewById(R.id.txtFR3);
        txtFR12 = (TextView) view.findViewById(R.id.txtFR12);
        txtFR24 = (TextView) view.findViewById(R.id.txtFR24);
        spnFR3 = (Spinner) view.findViewById(R.id.spnFR3);
        spnFR12 = (Spinner) view.findViewById(R.id.spnFR12);
        spnFR24 = (Spinner) view.findViewById(R.id.spnFR24);
        txtFC1 = (TextView) view.findViewById(R.id.txtFC1);
        txtFC2 = (TextView) view.findViewById(R.id.txtFC2);
        spnFC1 = (Spinner) view.findViewById(R.id.spnFC1);
        spnFC2 = (Spinner) view.findViewById(R.id.spnFC2);

        /**************** COMIENZA SCORE ****************/

        //EDAD
        Spinner spinner = (Spinner) view.findViewById(R.id.spnEdad);
        // The same item layout serves both the closed spinner and its drop-down rows.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.hsj_edad_array, R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Right after returning from the info screen the dependent spinners are left as
                // restored; otherwise a change of age clears them.
                if(info1) {
                    if (position == 0) {
                        info1 = false;
                    }
                }//archivo info no borrar el contenido del  spinner
                else {
                    // A new age range clears id5 and id6 and puts the FR and FC spinners back on
                    // item 0, so no value from a spinner that is about to be hidden stays in the
                    // total.
                    id5=-1;
                    id6=-1;
                    spnFR3.setSelection(0);
                    spnFR12.setSelection(0);
                    spnFR24.setSelection(0);
                    spnFC1.setSelection(0);
                    spnFC2.setSelection(0);
                }
                // Position 0 shows FR3 and FC1, position 1 shows FR12 and FC1, and every later
                // position shows FR24 and FC2. So FC1 serves the first two age positions, and
                // exactly one FR spinner and one FC spinner are visible at a time.
                if (position == 0) {
                    txtFR3.setVisibility(View.VISIBLE);
                    spnFR3.setVisibility(View.VISIBLE);
                    txtFR12.setVisibility(View.GONE);
                    spnFR12.setVisibility(View.GONE);
                    txtFR24.setVisibility(View.GONE);
                    spnFR24.setVisibility(View.GONE);
                    txtFC1.setVisibility(View.VISIBLE);
                    spnFC1.setVisibility(View.VISIBLE);
                    txtFC2.setVisibility(View.GONE);
                    spnFC2.setVisibility(View.GONE);
                } else if (position == 1) {
                    txtFR3.setVisibility(View.GONE);
                    spnFR3.setVisibility(View.GONE);
                    txtFR12.setVisibility(View.VISIBLE);
                    spnFR12.setVisibility(View.VISIBLE);
                    txtFR24.setVisibility(View.GONE);
                    spnFR24.setVisibility(View.GONE);
                    txtFC1.setVisibility(View.VISIBLE);
                    spnFC1.setVisibility(View.VISIBLE);
                    txtFC2.setVisibility(View.GONE);
                    spnFC2.setVisibility(View.GONE);
                } else {
                    txtFR3.setVisibility(View.GONE);
                    spnFR3.setVisibility(View.GONE);
                    txtFR12.setVisibility(View.GONE);
                    spnFR12.setVisibility(View.GONE);
                    txtFR24.setVisibility(View.VISIBLE);
                    spnFR24.setVisibility(View.VISIBLE);
                    txtFC1.setVisibility(View.GONE);
                    spnFC1.setVisibility(View.GONE);
                    txtFC2.setVisibility(View.VISIBLE);
                    spnFC2.setVisibility(View.VISIBLE);
                }
                // The total is rebuilt even without a scored value here, because the reset above
                // may have removed id5 and id6.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> arg0) {
            }
        });


        //SatO2
        Spinner spinner2 = (Spinner) view.findViewById(R.id.spnSato2);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.hsj_sato2_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spinner2.setAdapter(adapter2);

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Same flag logic as the age spinner, using info2.
                if(info2) {
                    if (position == 0) {
                        info2 = false;
                    }
                }//archivo info no borrar el contenido del  spinner
                else {
                    // Switching the SatO2 range drops id4 and resets both dependent spinners, so
                    // only the spinner that is about to be shown can feed id4.
                    id4=-1;
                    spnSato2s.setSelection(0);
                    spnSato2c.setSelection(0);
                }

                // Position 0 shows spnSato2s; every other position shows spnSato2c.
                if (position == 0) {
                    txtSato2s.setVisibility(View.VISIBLE);
                    spnSato2s.setVisibility(View.VISIBLE);
                    txtSato2c.setVisibility(View.GONE);
                    spnSato2c.setVisibility(View.GONE);
                } else {
                    txtSato2s.setVisibility(View.GONE);
                    spnSato2s.setVisibility(View.GONE);
                    txtSato2c.setVisibility(View.VISIBLE);
                    spnSato2c.setVisibility(View.VISIBLE);
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> arg0) {
            }
        });


        //SIBILANCIAS
        // Create an ArrayAdapter using the string array and a default spinner layout
        final int[] selectedValues1 = getResources().getIntArray(R.array.hsj_sibilanciasV_array);
        Spinner spinner3 = (Spinner) view.findViewById(R.id.spnSibilancias);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.hsj_sibilancias_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spinner3.setAdapter(adapter3);

        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The position indexes the value array hsj_sibilanciasV_array, which must have at
                // least as many entries as hsj_sibilancias_array or this throws
                // ArrayIndexOutOfBoundsException. An entry of -1 marks an item that scores
                // nothing, and it leaves id1 unanswered.
                int selected = selectedValues1[position];
                if(selected != -1) {
                    id1 = selected;
                }
                else{
                    id1 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> arg0) {
                // With no selection at all the item counts as unanswered.
                id1 = -1;
                mostrarResultado();
            }
        });

        //TIRAJE INTERCOSTAL-SUPRASTERNAL
        // Create an ArrayAdapter using the string array and a default spinner layout
        final int[] selectedValues2 = getResources().getIntArray(R.array.hsj_tirajeV_array);
        Spinner spinner4 = (Spinner) view.findViewById(R.id.spnTiraje);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.hsj_tiraje_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spinner4.setAdapter(adapter4);

        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Same mapping as the Sibilancias spinner, from hsj_tirajeV_array into id2.
                int selected = selectedValues2[position];
                if(selected != -1) {
                    id2 = selected;
                }
                else{
                    id2 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> arg0) {
                id2 = -1;
                mostrarResultado();
            }
        });

        //ENTRADA AIRE
        // Create an ArrayAdapter using the string array and a default spinner layout
        final int[] selectedValues3 = getResources().getIntArray(R.array.hsj_entradaV_array);
        Spinner spinner5 = (Spinner) view.findViewById(R.id.spnEntrada);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(),
                R.array.hsj_entrada_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spinner5.setAdapter(adapter5);

        spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Same mapping, from hsj_entradaV_array into id3.
                int selected = selectedValues3[position];
                if(selected != -1) {
                    id3 = selected;
                }
                else{
                    id3 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> arg0) {
                id3 = -1;
                mostrarResultado();
            }
        });

        //SATO2 < = > 90%
        // Create an ArrayAdapter using the string array and a default spinner layout
        final int[] selectedValues4s = getResources().getIntArray(R.array.hsj_sato2sV_array);
        // Looked up again by the same id, so this is the same spinner the SatO2 listener already
        // controls.
        spnSato2s = (Spinner) view.findViewById(R.id.spnSato2s);
        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(),
                R.array.hsj_sato2s_array, R.layout.score_spinner_item);
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        spnSato2s.setAdapter(adapter6);

        spnSato2s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // spnSato2s and spnSato2c both write id4; whichever reported last wins, which the
                // SatO2 listener keeps to the visible one by resetting the other.
                int selected = selectedValues4s[position];
                if(selected != -1) {
                    id4 = selected;
                }
                else{
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> arg0) {
                id4 = -1;
                mostrarResultado();
            }
        });

        //SATO2 >= 90%
        // Create an ArrayAdapter using the string array and a default spinner layout
        final int[] selectedValues4c = getResources().getIntArray(R.array.hsj_sato2cV_array);
        // Same spinner as found earlier by this id; it gets its adapter and listener here.
        spnSato2c = (Spinner) view.findViewById(R.id.spnSato2c);
        ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(getActivity(),
                R.array.hsj_sato2c_array, R.layout.score_spinner_item);
        adapter7.setDropDownViewResource(R.layout.score_spinner_item);
        spnSato2c.setAdapter(adapter7);

        spnSato2c.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Same mapping, from hsj_sato2cV_array into the shared id4.
                int selected = selectedValues4c[position];
                if(selected != -1) {
                    id4 = selected;
                }
                else{
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> arg0) {
                id4 = -1;
                mostrarResultado();
            }
        });

        //FR €[0-3]: meses
        // Create an ArrayAdapter using the string array and a default spinner layout
        final int[] selectedValues53 = getResources().getIntArray(R.array.hsj_fr3V_array);
        // spnFR3, spnFR12 and spnFR24 all write id5, and only the one shown for the current age
        // range can be changed by the user.
        spnFR3 = (Spinner) view.findViewById(R.id.spnFR3);
        ArrayAdapter<CharSequence> adapter8 = ArrayAdapter.createFromResource(getActivity(),
                R.array.hsj_fr3_array, R.layout.score_spinner_item);
        adapter8.setDropDownViewResource(R.layout.score_spinner_item);
        spnFR3.setAdapter(adapter8);

        spnFR3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Same mapping, from hsj_fr3V_array into id5.
                int selected = selectedValues53[position];
                if(selected != -1) {
                    id5 = selected;
                }
                else{
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> arg0) {
                id5 = -1;
                mostrarResultado();
            }
        });

        //FR >= 3-12: meses
        // Create an ArrayAdapter using the string array and a default spinner layout
        final int[] selectedValues512 = getResources().getIntArray(R.array.hsj_fr12V_array);
        spnFR12 = (Spinner) view.findViewById(R.id.spnFR12);
        ArrayAdapter<CharSequence> adapter9 = ArrayAdapter.createFromResource(getActivity(),
                R.array.hsj_fr12_array, R.layout.score_spinner_item);
        adapter9.setDropDownViewResource(R.layout.score_spinner_item);
        spnFR12.setAdapter(adapter9);

        spnFR12.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Same mapping, from hsj_fr12V_array into id5.
                int selected = selectedValues512[position];
                if(selected != -1) {
                    id5 = selected;
                }
                else{
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> arg0) {
                id5 = -1;
                mostrarResultado();
            }
        });

        //FR >= 12-24: meses
        // Create an ArrayAdapter using the string array and a default spinner layout
        final int[] selectedValues524 = getResources().getIntArray(R.array.hsj_fr24V_array);
        spnFR24 = (Spinner) view.findViewById(R.id.spnFR24);
        ArrayAdapter<CharSequence> adapter10 = ArrayAdapter.createFromResource(getActivity(),
                R.array.hsj_fr24_array, R.layout.score_spinner_item);
        adapter10.setDropDownViewResource(R.layout.score_spinner_item);
        spnFR24.setAdapter(adapter10);

        spnFR24.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Same mapping, from hsj_fr24V_array into id5.
                int selected = selectedValues524[position];
                if(selected != -1) {
                    id5 = selected;
                }
                else{
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> arg0) {
                id5 = -1;
                mostrarResultado();
            }
        });

        //FC €[1-24]: meses
        // Create an ArrayAdapter using the string array and a default spinner layout
        final int[] selectedValues61 = getResources().getIntArray(R.array.hsj_fc1V_array);
        // spnFC1 and spnFC2 both write id6; the age listener decides which one is visible.
        spnFC1 = (Spinner) view.findViewById(R.id.spnFC1);
        ArrayAdapter<CharSequence> adapter11 = ArrayAdapter.createFromResource(getActivity(),
                R.array.hsj_fc1_array, R.layout.score_spinner_item);
        adapter11.setDropDownViewResource(R.layout.score_spinner_item);
        spnFC1.setAdapter(adapter11);

        spnFC1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Same mapping, from hsj_fc1V_array into id6.
                int selected = selectedValues61[position];
                if(selected != -1) {
                    id6 = selected;
                }
                else{
                    id6 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> arg0) {
                id6 = -1;
                mostrarResultado();
            }
        });

        //FC >= 24: meses
        // Create an ArrayAdapter using the string array and a default spinner layout
        final int[] selectedValues62 = getResources().getIntArray(R.array.hsj_fc2V_array);
        spnFC2 = (Spinner) view.findViewById(R.id.spnFC2);
        ArrayAdapter<CharSequence> adapter12 = ArrayAdapter.createFromResource(getActivity(),
                R.array.hsj_fc2_array, R.layout.score_spinner_item);
        adapter12.setDropDownViewResource(R.layout.score_spinner_item);
        spnFC2.setAdapter(adapter12);

        spnFC2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Same mapping, from hsj_fc2V_array into id6.
                int selected = selectedValues62[position];
                if(selected != -1) {
                    id6 = selected;
                }
                else{
                    id6 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> arg0) {
                id6 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Rebuilds total, color and texto from the six id fields and shows the result. It is called
     * from every spinner listener, so its result always reflects the latest selections.
     */
    private void mostrarResultado() {
        //mostrar resultado por snackbar si algún spinner está != null
        total = -1;
        // Default color, kept when no band below matches.
        color = 0xFFC0C0C0;
        texto = "";

        // Starting from -1, each answered item is added and each -1 is skipped. Example: id1 = 2,
        // id2 = -1, id3 = 1 and the rest -1 gives -1 → 2 → 2 → 3 → 3 → 3 → 3.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);

        // Bands: 0–5, 6–10 and 11–16. A total of 0 counts as a result, because -1 rather than 0
        // means nothing answered.
        if (total >= 0) {
            if (total >= 0 && total <= 5) {
                color = 0xFF4CAF50;
                texto = getResources().getString(R.string.hsj_valor_1);
            }
            if (total >= 6 && total <= 10) {
                color = 0xFFFF9800;
                texto = getResources().getString(R.string.hsj_valor_2);
            }
            // A total above 16 matches no band, so texto stays empty and color keeps its default,
            // yet the total is still shown.
            if (total >= 11 && total <= 16) {
                color = 0xFFF44336;
                texto = getResources().getString(R.string.hsj_valor_3);
            }
            // Comun.snackbarBottom writes the total and band text into tv and shows the shared
            // snackbar.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With every item unanswered the snackbar is shown with empty text.
            tv.setText("");
            snack.show();
        }
        // Refreshes the completion icon on each recalculation, so the icon and the snackbar change
        // together.
        scoreCompleto(getView());
    }

    /**
     * Marks the form state on the txtImg icon: a grey warning icon while any of the six items is
     * -1, otherwise a done icon tinted by Comun.recuperarColor from the current band color. It
     * returns true in both branches, and mostrarResultado ignores the return value.
     */
    public boolean scoreCompleto(View v) {
        //control al salvar que todos los spinners tengan valor
        ImageView score = (ImageView) v.findViewById(R.id.txtImg);
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1 || id6 == -1) {
            score.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            score.setImageResource(R.mipmap.ic_warning);
            return true;
        } else {
            score.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            score.setImageResource(R.mipmap.ic_done);

            return true;
        }
    }

    public void limpiarScore(View v) {
        // Comun.limpiarScores resets the views and the snackbar; the patient id and observations
        // are emptied so the next dialog shows hints again.
        Comun.limpiarScores(v, tv, snack);
        idpat = "";
        observ = "";
    }

    public void notificarScore() {
        // The dialog performs the notification once the user confirms.
        dialogoId("notify");
    }

    public void salvarScore() {
        // Shows only the pplus_funcion message; the saving path through dialogoId is not reached
        // from here.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        // Shows only the pplus_funcion message, like salvarScore.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the info screen for this score. The fragment is replaced inside main_content and added
     * to the back stack, so Back returns here and this fragment's view is rebuilt through
     * onCreateView. The info flags are set so that the rebuilt spinners' first selection callbacks
     * keep the restored answers.
     */
    public void infoScore() {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_TITLE, mParam1);
        bundle.putString("info", getResources().getString(R.string.info_hsj));
        bundle.putString("link", getResources().getString(R.string.hsj_link));
        bundle.putString("opc", "opcion");
        // setArguments below replaces the arguments newInstance stored, with the bundle built just
        // above.
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_hsj),
                getResources().getString(R.string.hsj_link), "opcion");
        fragment.setArguments(bundle);
        // The back stack entry is named after this class.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();

        ((MainActivity) getActivity()).setOriginalMenu(mParam1);

        //para que no haga el ítem0 cuando se despliega el spinner;
        info1 = true;
        info2 = true;
    }

    /**
     * Posts a system notification with the current total and band text for the patient pac. It
     * runs from the dialog's confirm action, so the total shown is the one at confirmation time.
     */
    public void notificar2Score(String pac) {
//el id en este caso
        int color2;
        // The notification color follows the band color. Any value other than green or orange
        // falls to red, except an empty form (total -1), which is grey.
        if (color == 0xFF4CAF50) {
            color2 = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == 0xFFFF9800) {
            color2 = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            color2 = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            color2 = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        // The score title used as the notification heading.
        String fragmento = getResources().getString(R.string.title_activity_hsjd);
        String paciente;
        // An empty id falls back to the default patient label; dialogoId already replaces blanks,
        // so this covers other callers.
        if (pac.equals("")) {
            paciente = getResources().getString(R.string.paciente_id_default);
        } else {
            paciente = pac;
        }
        // The class simple name is passed with the notification data, together with the title,
        // patient, total, band text and chosen color.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(),
                this.getClass().getSimpleName(), fragmento, paciente, total, texto, color2);

        // Collapsing here also clears the dimmed overlay through the menu's collapse callback.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    //tb para modificar el paciente default
    public void dialogoId(final String opcion) {

        // Get the Layout Inflater Service
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflating with a null parent is needed because the dialog attaches the view itself.
        LayoutInflater factory = getActivity().getLayoutInflater();
        //inflar la vista y extraer el editText
        View view = factory.inflate(R.layout.id_dialog, null);
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        // Back or a touch outside dismisses the dialog without running any action.
        builder.setCancelable(true);

        //recuperar el edittext
        final EditText ev = (EditText) view.findViewById(R.id.edtPacienteId);
        // A stored id is shown as editable text; otherwise only a hint is shown, so an untouched
        // field reads back as empty.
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

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Blank input is replaced by default strings before use. After one confirmation
                // idpat is therefore never empty, and the next dialog shows the default label as
                // real text instead of a hint.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                // "notify" posts a notification, "save" goes to crearScoreHTML in "salvar" mode,
                // and any other option goes to the email path.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);

                        // The log text uses "\n" between total and band text because it is stored
                        // as plain text.
                        String msg = Comun.crearMsgLogs(
                                getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_hsjd),
                                idpat,
                                observ,
                                getResources().getString(R.string.total_score) +
                                        total + "\n" +
                                        texto);
                        Logs log = new Logs(msg);
                        // The notify path writes only a log row and no Assessment.
                        db.createLogs(log);
                        break;

                    case "save":
                        // The result is built with "<br/>" for the HTML report; crearScoreHTML
                        // turns it back into newlines for the log.
                        crearScoreHTML(getResources().getString(R.string.title_activity_hsjd),
                                idpat,
                                observ,
                                getResources().getString(R.string.total_score) +
                                        total + "<br/>" +
                                        texto,
                                "salvar");
                        break;

                    default:
                        // Any option other than "notify" and "save" falls here and sends the
                        // report by email.
                        crearScoreHTML(getResources().getString(R.string.title_activity_hsjd),
                                idpat,
                                observ,
                                getResources().getString(R.string.total_score) +
                                        total + "<br/>" +
                                        texto,
                                "email");
                        break;
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; idpat and observ keep their earlier values.
                dialog.cancel();
            }
        });

        // Create the alert dialog
        final AlertDialog alert = builder.create();
        // The positive action runs after show returns, when the user confirms.
        alert.show();

        // Collapses the action menu as soon as the dialog opens, which also removes the dimmed
        // overlay.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }


    /**
     * Builds the HTML report from rlt01 and the current color and total, then saves it or emails
     * it depending on opcion. Both paths write a log row first.
     */
    public void crearScoreHTML(String score, String paciente, String obs, String resultado, String opcion) {
        // Same empty-id fallback as notificar2Score.
        if (paciente.equals("")) {
            paciente = getResources().getString(R.string.paciente_id_default);
        }

        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, score, paciente, obs, resultado, color, total);

        switch (opcion) {
            case "salvar":
                // resultado arrives with "<br/>" separators; they are turned into newlines for the
                // plain-text log.
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), score,
                        paciente, obs, resultado.replace("<br/>", "\n"));
                Logs log = new Logs(msg);
                db.createLogs(log);
                // The saved assessment keeps the HTML, total, band text, color and observations.
                Assessment as = new Assessment(paciente, score, html, total, texto, color, obs);
                db.createAssessment(as);

                Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
                break;

            default:
                // The email log row is written before the file is created and the intent started,
                // so an attempt is logged even when sending fails.
                try {
                    //log para el email
                    String msg2 = Comun.crearMsgLogs(getResources().getString(R.string.email),
                            score, paciente, obs, resultado.replace("<br/>", "\n"));
                    Logs log2 = new Logs(msg2);
                    db.createLogs(log2);

                    // The report is written to a cached file named score.html, and the email
                    // intent refers to it by that same name.
                    Comun.createCachedFile(getActivity(), "score.html", html);
                    startActivity(
                            Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                                    getResources().getString(R.string.title_activity_hsjd),
                                    getResources().getString(R.string.email_adj),
                                    "score.html"));
                } catch (IOException e) {
                    // A failure to write the file is printed and shown in a toast.
                    e.printStackTrace();
                    // A failure to write the cached file shows the exception text in a toast.
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                } catch (ActivityNotFoundException e) {
                    // no hay aplicación para enviar el correo
                    Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu, which holds the alarm and info items handled below.
        inflater.inflate(R.menu.score, menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // The alarm item only shows the pplus_funcion message.
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;

            // The info item shows the same message; it does not call infoScore.
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;

        }

        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds valor to suma with -1 as the unanswered marker on both sides. Traces: (-1, -1) → -1,
     * (3, -1) → 3, (-1, 4) → 4, (3, 4) → 7. The running total stays -1 only while every item is
     * unanswered, so a real total of 0 stays distinct from an empty form.
     */
    public int sumarTotales(int valor, int suma) {
        int total;

        if (suma == -1) {
            if (valor == -1) {
                total = suma;
            } else {
                total = valor;
            }
        } else {
            if (valor == -1) {
                total = suma;
            } else {
                total = suma + valor;
            }
        }
        return total;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only asks the runtime for a garbage collection; the JVM may ignore the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Restores the activity menu title for where the user came from: the list entry when the
        // option was "lista", otherwise home.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }
}

/*
 * Runs a pediatric score form in which eleven spinners each map the chosen position to an integer
 * through a parallel resource array. Each spinner stores that integer in one of id1..id11 and
 * calls mostrarResultado. That method adds every chosen value into total, picks one of three bands
 * (text and color), shows it in a Snackbar that stays on screen, and has scoreCompleto swap a done
 * or warning icon. A floating action menu clears the form, opens a patient dialog that posts a
 * notification and writes a log, or shows the pplus_funcion toast for save and email. The entered
 * patient id and observations stay in fields until cleared, and notificar2Score and crearScoreHTML
 * later read the computed total, color and texto. The host activity must be MainActivity and
 * implement OnFragmentInteractionListener.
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

public class BoyerFragment extends Fragment {
    private static final String TAG = "PediatricScores";
    /**
     * Key under which newInstance stores the toolbar title; onCreate reads it back into mParam1,
     * and infoScore uses the same literal value "section_number" directly.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Key for the origin option read into mParam2; onDestroyView compares that value with "lista"
     * to choose which menu to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    /**
     * Set in onAttach and cleared in onDetach; onButtonPressed checks it for null, so forwarding
     * is a no-op while detached.
     */
    private OnFragmentInteractionListener mListener;
    private Tracker mTracker;
    /**
     * Built once in initViews with empty text, then reused for every result update instead of
     * being recreated.
     */
    private Snackbar snack;
    /**
     * The Snackbar's own text view, styled once in initViews; mostrarResultado clears it directly
     * when no spinner has a value.
     */
    private TextView tv;
    /**
     * Kept as a field so the dialog and notification paths can collapse the menu after they act.
     */
    private FloatingActionsMenu fabMenu;

    private String mParam1;
    private String mParam2;

    /**
     * Current value of each spinner, taken from its value array; -1 means no choice, is skipped by
     * sumarTotales and keeps scoreCompleto in the warning state.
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
    /**
     * Sum of the chosen values, or -1 when no spinner has a value; recomputed from scratch on
     * every change.
     */
    private int total = -1;
    /**
     * ARGB band color from the last mostrarResultado call, compared by exact value in
     * notificar2Score and passed into the HTML and saved assessments; 0 until the first result.
     */
    private int color = 0;
    /**
     * Band text from the last mostrarResultado call; empty while total is -1.
     */
    private String texto = "";
    /**
     * Patient id remembered between dialogs so the next dialog is prefilled; limpiarScore resets
     * it.
     */
    private String idpat = "";
    /**
     * Observations, remembered and reset the same way as idpat.
     */
    private String observ = "";

    /**
     * Created in initViews; dialogoId and crearScoreHTML write logs through it, so they depend on
     * initViews having run.
     */
    private DatabaseHelper db;
    /**
     * Layout handed to Comun.crearHTMLScore when the score HTML is built.
     */
    private RelativeLayout rlt01;

    /**
     * Crea una nueva instancia del fragment usando los parametros provistos
     * @param param1
     * @param param2
     * @return
     */
    public static BoyerFragment newInstance(String param1, String param2){
        // Packs both strings into the arguments bundle, which the framework keeps when it
        // recreates the fragment, so onCreate reads them from there and not from constructor
        // fields.
        BoyerFragment fragment = new BoyerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BoyerFragment(){
        // Constructor publico vacio es necesaro
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers for options-menu callbacks so that onCreateOptionsMenu and
        // onOptionsItemSelected below are invoked for this fragment.
        super.onCreate(savedInstanceState);

        //Habilita que el fragment controle el menu
        setHasOptionsMenu(true);

        // Without arguments mParam1 and mParam2 stay null, and onDestroyView calls equals on
        // mParam2, so the fragment expects to be created through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards a Uri to the host listener; between onDetach and the next onAttach it does nothing.
     */
    public void onButtonPressed(Uri uri){
        if(mListener != null){
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Fails at attach time if the host lacks the listener interface, rather than later when
        // onButtonPressed runs.
        if(context instanceof OnFragmentInteractionListener){
            mListener = (OnFragmentInteractionListener)context;
        }else{
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Drops the host reference so the detached fragment no longer points at the activity.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflar la vista para este fragment
        View view = inflater.inflate(R.layout.fragment_boyer, container, false);
        // The layout is inflated without attaching (false) because the container adds the returned
        // view itself; initViews wires every widget before the view is handed back.
        initViews(view);
        return view;
    }

    /**
     * Wires the whole screen: toolbar menu and title, database helper, floating menu with its
     * dimming overlay, snackbar styling and the eleven spinners. The casts to MainActivity throw
     * ClassCastException under any other host. Nothing is computed here; total stays -1 until a
     * spinner reports a selection.
     */
    public void initViews(final View view){
        //Se borra el menu original Lista para cargar el generico del Toolbar
        ((MainActivity)getActivity()).setChangeMenu();

        //Se define el nombre fijo que tendra el Toolbar
        ((MainActivity)getActivity()).setActionBarTitle(mParam1);

        //Instancia de manejador de BD
        db = new DatabaseHelper(getActivity());

        //*** Floating Menu
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The frame's background starts fully transparent (alpha 0) and only becomes visible while
        // the menu is expanded.
        frameLayout.getBackground().setAlpha(0);

        //Instanciar el Floating Menu
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        // On expand the overlay turns almost opaque (240 of 255) and consumes every touch to
        // collapse the menu; on collapse it goes transparent again and its touch listener is
        // removed so touches reach the form.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // onTouch returns true and consumes the event, so performClick is called
                        // by hand to keep the click contract for accessibility services.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
            }
        });

        //Instanciar los botones del FAB
        FloatingActionButton btnLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        // Each button calls one fragment method; limpiarScore receives the inflated root view so
        // it can reset the widgets inside it.
        FloatingActionButton btnNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton btnGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton btnEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        //Declarr los listener para los botones
        btnLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });
        btnNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        //*** Snackbar
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // Looks up the Snackbar's internal text view by id so its size, alignment and line count
        // can be changed; later updates only change its text.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists from API 17, so older devices rely only on the horizontal
        // gravity set below.
        if(Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        // Allows up to five lines so a long band text fits in the bar.
        tv.setMaxLines(5);
        ((View)snack.getView()).setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result on screen until it is replaced or dismissed,
        // overriding the long timeout the bar was created with.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        //Layout para el screenshot
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        //*** Spinner 1
        final int[] selectedValues1 = getResources().getIntArray(R.array.boy_temperaturaV_array);
        // First of eleven identical blocks: the label array fills the spinner and the V array
        // supplies the score for each position, so both arrays must have the same length or
        // selectedValues1[position] throws. A -1 entry in the value array marks a no-choice row,
        // and both branches store the value unchanged, so id1 just mirrors the array entry.
        Spinner sp1 = (Spinner) view.findViewById(R.id.spnTemperatura);
        ArrayAdapter<CharSequence> adp1 = ArrayAdapter.createFromResource(getActivity(), R.array.boy_temperatura_array, R.layout.score_spinner_item);
        adp1.setDropDownViewResource(R.layout.score_spinner_item);
        sp1.setAdapter(adp1);
        // Each selection recomputes the full result from all eleven fields; nothing is accumulated
        // incrementally here.
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = selectedValues1[position];
                if (value != -1) {
                    id1 = value;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Treats the field as unanswered, so it drops out of the sum and blocks the done
                // icon.
                id1 = -1;
                mostrarResultado();
            }
        });

        //*** Spinner 2
        final int[] selectedValues2 = getResources().getIntArray(R.array.boy_petequiasV_array);
        // Same pattern for id2; the petequias label and value arrays must stay aligned position by
        // position.
        Spinner sp2 = (Spinner) view.findViewById(R.id.spnPetequias);
        ArrayAdapter<CharSequence> adp2 = ArrayAdapter.createFromResource(getActivity(), R.array.boy_petequias_array, R.layout.score_spinner_item);
        adp2.setDropDownViewResource(R.layout.score_spinner_item);
        sp2.setAdapter(adp2);
        sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = selectedValues2[position];
                if (value != -1) {
                    id2 = value;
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

        //*** Spinner 3
        final int[] selectedValues3 = getResources().getIntArray(R.array.boy_sintomasV_array);
        Spinner sp3 = (Spinner) view.findViewById(R.id.spnSintomas);
        ArrayAdapter<CharSequence> adp3 = ArrayAdapter.createFromResource(getActivity(), R.array.boy_sintomas_array, R.layout.score_spinner_item);
        adp3.setDropDownViewResource(R.layout.score_spinner_item);
        sp3.setAdapter(adp3);
        sp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = selectedValues3[position];
                if (value != -1) {
                    id3 = value;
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

        //*** Spinner 4
        final int[] selectedValues4 = getResources().getIntArray(R.array.boy_proteinoV_array);
        // Same pattern for id4.
        Spinner sp4 = (Spinner) view.findViewById(R.id.spnProteino);
        ArrayAdapter<CharSequence> adp4 = ArrayAdapter.createFromResource(getActivity(), R.array.boy_proteino_array, R.layout.score_spinner_item);
        adp4.setDropDownViewResource(R.layout.score_spinner_item);
        sp4.setAdapter(adp4);
        sp4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = selectedValues4[position];
                if (value != -1) {
                    id4 = value;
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

        //*** Spinner 5
        final int[] selectedValues5 = getResources().getIntArray(R.array.boy_glucoV_array);
        // Same pattern for id5; adding or removing a row means editing both the label and the
        // value array together.
        Spinner sp5 = (Spinner) view.findViewById(R.id.spnGluco);
        ArrayAdapter<CharSequence> adp5 = ArrayAdapter.createFromResource(getActivity(), R.array.boy_gluco_array, R.layout.score_spinner_item);
        adp5.setDropDownViewResource(R.layout.score_spinner_item);
        sp5.setAdapter(adp5);
        sp5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = selectedValues5[position];
                if (value != -1) {
                    id5 = value;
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

        //*** Spinner 6
        final int[] selectedValues6 = getResources().getIntArray(R.array.boy_leucoV_array);
        Spinner sp6 = (Spinner) view.findViewById(R.id.spnLeuco);
        ArrayAdapter<CharSequence> adp6 = ArrayAdapter.createFromResource(getActivity(), R.array.boy_leuco_array, R.layout.score_spinner_item);
        adp6.setDropDownViewResource(R.layout.score_spinner_item);
        sp6.setAdapter(adp6);
        sp6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = selectedValues6[position];
                if (value != -1) {
                    id6 = value;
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

        //*** Spinner 7
        final int[] selectedValues7 = getResources().getIntArray(R.array.boy_pmnV_array);
        // Same pattern for id7.
        Spinner sp7 = (Spinner) view.findViewById(R.id.spnPmn);
        ArrayAdapter<CharSequence> adp7 = ArrayAdapter.createFromResource(getActivity(), R.array.boy_pmn_array, R.layout.score_spinner_item);
        adp7.setDropDownViewResource(R.layout.score_spinner_item);
        sp7.setAdapter(adp7);
        sp7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = selectedValues7[position];
                if (value != -1) {
                    id7 = value;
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

        //*** Spinner 8
        final int[] selectedValues8 = getResources().getIntArray(R.array.boy_leucosV_array);
        Spinner sp8 = (Spinner) view.findViewById(R.id.spnLeucos);
        ArrayAdapter<CharSequence> adp8 = ArrayAdapter.createFromResource(getActivity(), R.array.boy_leucos_array, R.layout.score_spinner_item);
        adp8.setDropDownViewResource(R.layout.score_spinner_item);
        sp8.setAdapter(adp8);
        sp8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = selectedValues8[position];
                if (value != -1) {
                    id8 = value;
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

        //*** Spinner 9
        final int[] selectedValues9 = getResources().getIntArray(R.array.boy_cayadosV_array);
        Spinner sp9 = (Spinner) view.findViewById(R.id.spnCayados);
        ArrayAdapter<CharSequence> adp9 = ArrayAdapter.createFromResource(getActivity(), R.array.boy_cayados_array, R.layout.score_spinner_item);
        adp9.setDropDownViewResource(R.layout.score_spinner_item);
        sp9.setAdapter(adp9);
        sp9.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = selectedValues9[position];
                if (value != -1) {
                    id9 = value;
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

        //*** Spinner 10
        final int[] selectedValues10 = getResources().getIntArray(R.array.boy_cayadospV_array);
        // Same pattern for id10.
        Spinner sp10 = (Spinner) view.findViewById(R.id.spnCayadosp);
        ArrayAdapter<CharSequence> adp10 = ArrayAdapter.createFromResource(getActivity(), R.array.boy_cayadosp_array, R.layout.score_spinner_item);
        adp10.setDropDownViewResource(R.layout.score_spinner_item);
        sp10.setAdapter(adp10);
        sp10.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = selectedValues10[position];
                if (value != -1) {
                    id10 = value;
                } else {
                    id10 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id10 = -1;
                mostrarResultado();
            }
        });

        //*** Spinner 11
        final int[] selectedValues11 = getResources().getIntArray(R.array.boy_pcrV_array);
        // Last spinner, feeding id11; any new spinner would need its own field, a sumarTotales
        // line in mostrarResultado and a term in scoreCompleto's check.
        Spinner sp11 = (Spinner) view.findViewById(R.id.spnPCR);
        ArrayAdapter<CharSequence> adp11 = ArrayAdapter.createFromResource(getActivity(), R.array.boy_pcr_array, R.layout.score_spinner_item);
        adp11.setDropDownViewResource(R.layout.score_spinner_item);
        sp11.setAdapter(adp11);
        sp11.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = selectedValues11[position];
                if (value != -1) {
                    id11 = value;
                } else {
                    id11 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id11 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Mostrar resultado con Snackbar. Se llama a esta funcion cada vez que cambie el valor de cualquier Spinner
     */
    private void mostrarResultado(){
        // Resets total to -1 and the color to grey before summing, so each call reflects only the
        // current selections.
        total = -1;
        color = 0xFFC0C0C0;
        texto = "";

        // Folds the eleven fields through sumarTotales starting from -1. Example: id1=1, id2=2 and
        // the rest -1 gives -1 → 1 → 3, and the remaining calls leave it at 3.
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

        // Bands: 0 to 2 first, 3 to 4 second, 5 and above third; the three ifs cannot overlap. A
        // total of 3 selects boy_valor_2 and the color that notificar2Score maps to naranja. A
        // total of 0 still counts as a result and shows the first band.
        if(total >= 0){
            if(total < 3){
                color = 0xFF4CAF50;
                texto = getResources().getString(R.string.boy_valor_1);
            }
            if(total >=3 && total <= 4){
                color = 0xFFFF9800;
                texto = getResources().getString(R.string.boy_valor_2);
            }
            if(total > 4){
                color = 0xFFF44336;
                texto = getResources().getString(R.string.boy_valor_3);
            }
            // Passes the snackbar and text view configured in initViews together with the
            // application context.
            Comun.snackbarBottom(getActivity().getApplicationContext(),tv, snack,total,texto);
        }else{
            // With no value chosen, the snackbar is shown with empty text rather than hidden.
            tv.setText("");
            snack.show();
        }
        //Reviso si el score esta completo
        scoreCompleto(getView());
    }

    /**
     * Cambia la imagen de advertencia dependiendo si score esta completo o no
     * @return si completo o no
     */
    public boolean scoreCompleto(View view){
        // The done state needs all eleven fields set; the icon is then tinted with the resource
        // that Comun.recuperarColor maps from the current band color, so this must run after
        // mostrarResultado has set color, which is the order used there. Otherwise the grey
        // warning icon is shown.
        ImageView img = (ImageView) view.findViewById(R.id.txtImg);
        if(id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1 && id5 != -1 && id6 != -1 && id7 != -1 && id8 != -1 && id9 != -1 && id10 != -1 && id11 != -1){
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
            return true;
        }else {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    /**
     * Limpiar todos los elementos de la vista y Snackbar
     */
    public void limpiarScore(View view){
        // Widget reset is done by Comun.limpiarScores; this method itself only clears the dialog
        // fields and does not touch total, color or the id fields, which change only through the
        // spinner callbacks.
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * Mostrar el dialogo de datos del paciente para notificar el score
     */
    public void notificarScore(){
        // Only the "notify" option is requested from this screen; what happens next is decided
        // when the user accepts the patient dialog.
        dialogoId("notify");
    }

    /**
     * Mostrar un toast de 'Funcion para version Plus'
     */
    public void salvarScore(){
        // Shows the pplus_funcion toast; nothing is written.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Mostrar un toast de 'Funcion para version Plus'
     */
    public void enviarScore(){
        // Shows the same toast as salvarScore; no email is sent from this button.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Mostrar informacion de Score
     */
    public void infoScore(){
        //Creo nuevo fragment para cargar la info y titulo
        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Builds an InfoFragment for mParam1 with the info text and link and replaces main_content
        // with it. The transaction is added to the back stack so Back returns to this form, and
        // the original menu is then restored with mParam1.
        Bundle arguments = new Bundle();
        arguments.putString("section_number", mParam1);
        arguments.putString("info", getResources().getString(R.string.info_boy));
        arguments.putString("link", getResources().getString(R.string.boy_link));
        arguments.putString("opc", "opcion");
        Fragment infoFragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_boy), getResources().getString(R.string.boy_link),"opcion");
        infoFragment.setArguments(arguments);
        fragmentManager.beginTransaction().replace(R.id.main_content, infoFragment).addToBackStack(getClass().getName()).commit();
        ((MainActivity)getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Notificar una notificacion de Score
     */
    public void notificar2Score(String idp){
        // Builds the notification from the last computed total, texto and color; it does not
        // recompute, so it shows whatever mostrarResultado produced last.
        int notifyColor;
        // Maps the band color to a resource color. Any other value gives rojo, except the grey set
        // when no spinner has a value (total -1), which gives gris.
        if(color == 0xFF4CAF50){
            notifyColor = Comun.getColorGoo(getContext(), R.color.verde);
        }else if(color == 0xFFFF9800){
            notifyColor = Comun.getColorGoo(getContext(), R.color.naranja);
        }else if(total == -1){
            notifyColor = Comun.getColorGoo(getContext(), R.color.gris);
        }else{
            notifyColor = Comun.getColorGoo(getContext(), R.color.rojo);
        }

        String titulo = getResources().getString(R.string.title_activity_boyer);
        String id = idp;
        // The dialog already replaces an empty id, so this fallback matters only for callers that
        // pass an empty string directly.
        if(idp.equals("")){
            id = getResources().getString(R.string.paciente_id_default);
        }

        Comun.createNotification(getActivity(),getActivity().getApplicationContext(),getClass().getSimpleName(), titulo, id, total, texto, notifyColor);
        // Collapses the floating menu if it is still open so the dimming overlay does not stay
        // over the form.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Creando Dialogo con EditText para recoger info paciente
     * @param opcion - notify: notificar el score, save: salvar el score en db, cualquier otra: el score sera enviado x email
     */
    public void dialogoId(final String opcion){
        // Shows a dialog prefilled with the remembered id and observations, or hints when they are
        // empty. Aceptar stores the entered values and dispatches on opcion; Cancelar or Back just
        // close it and leave idpat and observ unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View idDialogView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(idDialogView);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        // An empty remembered id shows only a hint, so an unedited field returns "" and is
        // replaced on accept by paciente_id_default.
        final EditText ev = (EditText) idDialogView.findViewById(R.id.edtPacienteId);
        if (idpat.equals("")){
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        }else{
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) idDialogView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")){
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        }else{
            evObs.setText(observ);
        }

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // Empty inputs are replaced by default strings before use, so later code never
                // sees an empty id or observation from this dialog. These defaults are then
                // remembered and reappear in the next dialog as real text, not as hints.
                idpat = ev.getText().toString();
                if(idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = evObs.getText().toString();
                if(observ.equals("")){
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }
                // "save" and "email" build HTML with <br/> between total and text, and "notify"
                // writes a log line with "\n" instead; any other string behaves like "email".
                // Example: total 3 gives total_score + "3<br/>" + the boy_valor_2 text.
                switch (opcion){
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_boyer), idpat, observ, getResources().getString(R.string.total_score)+total+"<br/>"+texto, "salvar");
                        break;
                    case "email":
                        crearScoreHTML(getResources().getString(R.string.title_activity_boyer), idpat, observ, getResources().getString(R.string.total_score)+total+"<br/>"+texto, "email");
                        break;
                    case "notify":
                        // The notification is posted before the log entry is written, so an
                        // exception from the database write comes after the notification is
                        // already out.
                        notificar2Score(idpat);
                        String msgNotif = getResources().getString(R.string.notificar);
                        String msg = Comun.crearMsgLogs(msgNotif, getResources().getString(R.string.title_activity_boyer), idpat, observ, getResources().getString(R.string.total_score)+total+"\n"+texto);
                        Logs lg = new Logs(msg);
                        db.createLogs(lg);
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_boyer), idpat, observ, getResources().getString(R.string.total_score)+total+"<br/>"+texto, "email");
                        break;
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog is shown first and the menu is collapsed afterwards, which also removes the
        // dimming overlay behind the dialog.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Crear archivo HTML con llamada a metodo del frame
     * @param titulo
     * @param id
     * @param obs
     * @param valor
     * @param opcion
     */
    public void crearScoreHTML(String titulo, String id, String obs, String valor, String opcion){
        // Writes either a saved assessment or an email attachment from the same generated HTML;
        // only an exact "salvar" saves, and every other value takes the email path.
        String msg = "";
        String idp = id;
        if(id.equals("")){
            idp = getResources().getString(R.string.paciente_id_default);
        }

        // The HTML is built once, before the branch, from rlt01 and the current color and total,
        // so both paths use the same content.
        final String html_final = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, idp, obs, valor, color, total);

        // Saving writes a log line and an Assessment row; the "<br/>" in valor becomes newlines
        // only in the log, and the stored HTML keeps its markup.
        if(opcion.equals("salvar")){
            msg = getResources().getString(R.string.guardar);
            String msglog = Comun.crearMsgLogs(msg, titulo, idp, obs, valor.replace("<br/>","\n"));
            Logs lg = new Logs(msglog);
            db.createLogs(lg);
            Assessment asses = new Assessment(idp, titulo, html_final, total, texto, color, obs);
            db.createAssessment(asses);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        }else{
            // The log entry is written before the file and the email intent, so it exists even
            // when a later step fails.
            try {
                msg = getResources().getString(R.string.email);
                String msglog = Comun.crearMsgLogs(msg, titulo, idp, obs, valor.replace("<br/>","\n"));
                Logs lg = new Logs(msglog);
                db.createLogs(lg);
                Comun.createCachedFile(getActivity(), "score.html", html_final);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_boyer), getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                // On a write failure no email is started and the user sees a toast.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex){
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Crear menu
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared score menu into the toolbar; this is called only because onCreate
        // enabled options menus.
        inflater.inflate(R.menu.score, menu);
    }

    /**
     * Manejar el Tap sobre las opciones del menu
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manejar el click del item de menu
        switch (item.getItemId()) {
            // The info and alarm items both show only the pplus_funcion toast and report the event
            // as handled; any other item goes to the default handling.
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
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Requests a garbage collection after destruction; the runtime treats this only as a hint.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView(){
        // Restores the activity menu when this view goes away: a "lista" origin restores the list
        // menu and any other origin the home menu. mParam2 must be non-null here, which holds when
        // the fragment was created by newInstance with a non-null option.
        super.onDestroyView();
        //Restaura el menu original segun la opcion de origen
        if (mParam2.equals("lista")){
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else{
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Contract the host activity must implement; onAttach enforces it and onButtonPressed calls
     * it.
     */
    public interface OnFragmentInteractionListener{
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Sumar los valores del spinner
     * @param i - valor del spinner
     * @param t - total acumulado
     * @return
     */
    public int sumarTotales(int i, int t){
        // Adds one spinner value to the running total, treating -1 in either argument as nothing.
        // Cases: (-1,-1) → -1; (-1,2) → 2, so the first real value replaces the sentinel instead
        // of giving 1; (2,-1) → 2; (2,1) → 3. Checking t for the sentinel keeps a choice of 0
        // apart from no choice: (-1,0) → 0, which mostrarResultado then shows as a result.
        int tot;
        if(t == -1){           //Primer resultado que se recibe
            if(i != -1) {      //El primer spinner no esta en valor por defecto
                tot = i;
            }else{
                tot = t;       //Dejo el valor inicial, ya que no se selecciono un valor aun
            }
        } else{
            if(i != -1) {
                tot = t + i;
            }else{
                tot = t;       //Seleccionaron nuevamente un valor por defecto, asi que se deja como se tenia el resultado
            }
        }
        return tot;
    }
}

/*
 * Runs a nine-item scoring form. Each spinner maps the chosen row to a point value from a parallel
 * integer resource array and stores it in one of nine fields. mostrarResultado then sums the
 * answered items, picks a band text and colour from the total, shows them in a reused snackbar and
 * updates the completion icon. The floating menu either clears the form or opens a patient dialog,
 * whose confirmed id and observations feed a notification and a database log entry; the save and
 * send buttons and both option menu items only show a toast. The title and menu option arrive as
 * fragment arguments, and the host activity must be a MainActivity that implements
 * OnFragmentInteractionListener.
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

public class ThompsonFragment extends Fragment {
    /**
     * Kept as a field so the dialog and notification paths can collapse the menu after acting.
     */
    private FloatingActionsMenu fabMenu;
    /**
     * Patient id and observations from the last confirmed dialog; while empty, the next dialog
     * shows hints instead of prefilled text, and limpiarScore resets both to empty.
     */
    private String idpat = "";
    private String observ = "";
    /**
     * Points for each of the nine items, one per spinner in layout order; -1 marks an item not yet
     * answered, and such an item is never added into the total.
     */
    private int id1=-1;
    private int id2=-1;
    private int id3=-1;
    private int id4=-1;
    private int id5=-1;
    private int id6=-1;
    private int id7=-1;
    private int id8=-1;
    private int id9=-1;
    /**
     * Sum of the answered items, or -1 while none is answered; it is rebuilt from scratch on each
     * mostrarResultado call.
     */
    private int total = -1;
    /**
     * Band text for the current total, left empty when the total falls in no band.
     */
    private String texto = "";
    /**
     * Message view inside the snackbar, styled once in initViews and written each time the result
     * changes.
     */
    private TextView tv;
    private Snackbar snack;
    private static final String TAG = "PediatricScores";
    private Tracker mTracker;
    /**
     * Created in initViews; it receives a log row for each notify, save or email and an Assessment
     * row for each save.
     */
    private DatabaseHelper db;
    /**
     * Band colour value chosen by mostrarResultado; notificar2Score compares it by exact value,
     * and it is also passed into the HTML report and the saved assessment.
     */
    private int color = 0;
    /**
     * Layout handed to Comun.crearHTMLScore when the HTML report is built.
     */
    private RelativeLayout rlt01;
    /**
     * mParam1 is the screen title, used for the action bar and the info screen; mParam2 is the
     * option string checked in onDestroyView.
     */
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * Stores the title and option in the arguments bundle so they survive fragment recreation and
     * are read back in onCreate.
     */
    public static ThompsonFragment newInstance(String param1, String param2) {
        ThompsonFragment fragment = new ThompsonFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ThompsonFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        // With no arguments, both params stay null.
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
        // Fails at attach time when the host does not implement the listener, rather than on a
        // later callback.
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
        // Dropping the reference on detach makes onButtonPressed do nothing until the next attach.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Everything is wired in initViews before the view is returned, so the listeners exist
        // before any selection event.
        View view = inflater.inflate(R.layout.fragment_thompson, container, false);
        initViews(view);
        return view;
    }
    /**
     * Casts the host to MainActivity, so any other host throws ClassCastException here. Wires the
     * floating menu, the snackbar and the nine spinners; after this, all state changes happen
     * inside their listeners.
     */
    public void initViews(final View parent)
    {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        db = new DatabaseHelper(getActivity());
        // The frame layout serves as a dimming overlay behind the floating menu.
        final FrameLayout frameLayout = (FrameLayout) parent.findViewById(R.id.frame_layout);
        // The overlay background starts fully transparent (alpha 0 of 255) and is darkened only
        // while the menu is open.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) parent.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // While the menu is expanded, the overlay is nearly opaque and any touch on it
                // collapses the menu, which then resets the overlay in onMenuCollapsed.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Tell the framelayout to perform a click
                        v.performClick();

                        fabMenu.collapse();
                        // Returning true consumes the touch so it does not reach the views behind
                        // the overlay.
                        return true;
                    }
                });
            }
            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener stops the transparent overlay from intercepting touches
                // once the menu is closed.
                frameLayout.setOnTouchListener(null);
            }
        });
        // fabMenu items.
        final FloatingActionButton fabLimpiar = (FloatingActionButton) parent.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) parent.findViewById(R.id.fab_notificar);
        FloatingActionButton fabGuardar = (FloatingActionButton) parent.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEnviar = (FloatingActionButton) parent.findViewById(R.id.fab_email);
        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(parent);
            }
        });
        fabNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        fabGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        fabEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });
        //snackbar
        snack = Snackbar.make(parent, "", Toast.LENGTH_SHORT);
        // One snackbar is built once and reused for every result; its message view is looked up by
        // the snackbar_text id so it can be restyled.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists from API 17 on, so older devices rely only on the gravity set
        // next.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.snackbar_textsize));
        // Do it for limited number of lines
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Replaces the short duration given at creation, so the result stays on screen until it is
        // replaced or cleared.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);
        this.rlt01 = (RelativeLayout) parent.findViewById(R.id.rtl01);
        // Each item pairs a label array, which is shown, with a value array of points read at the
        // same position. Every value array must be at least as long as its label array, or
        // onItemSelected throws ArrayIndexOutOfBoundsException. A value of -1 leaves the item
        // unanswered.
        final int[] tvbValues1 = getResources().getIntArray(R.array.tho_tonoV_array);
        Spinner tvb1 = (Spinner) parent.findViewById(R.id.spnTono);
        ArrayAdapter<CharSequence> tvbAdapter1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.tho_tono_array, R.layout.score_spinner_item);
        tvbAdapter1.setDropDownViewResource(R.layout.score_spinner_item);
        tvb1.setAdapter(tvbAdapter1);
        tvb1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: if the chosen row's value is 2, id1 becomes 2; a value of -1 keeps the
                // item out of the sum.
                int idseleccionado = tvbValues1[position];
                if(idseleccionado != -1)
                    id1= idseleccionado;
                else
                    id1=-1;
                // Every selection recomputes the whole result rather than adjusting the previous
                // total.
                mostrarResultado();

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No selection counts as unanswered.
                id1=-1;
                mostrarResultado();
            }
        });
        // Same pattern as the first spinner, writing id2; the remaining spinners repeat it in
        // order for id3 through id9.
        final int[] tvbValues2 = getResources().getIntArray(R.array.tho_nivelV_array);
        Spinner tvb2 = (Spinner) parent.findViewById(R.id.spnNivel);
        ArrayAdapter<CharSequence> tvbAdapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.tho_nivel_array, R.layout.score_spinner_item);
        tvbAdapter2.setDropDownViewResource(R.layout.score_spinner_item);
        tvb2.setAdapter(tvbAdapter2);
        tvb2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idseleccionado = tvbValues2[position];
                if(idseleccionado != -1)
                    id2= idseleccionado;
                else
                    id2=-1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2=-1;
                mostrarResultado();
            }

        });
        final int[] tvbValues3 = getResources().getIntArray(R.array.tho_crisisV_array);
        Spinner tvb3 = (Spinner) parent.findViewById(R.id.spnCrisis);
        ArrayAdapter<CharSequence> tvbAdapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.tho_crisis_array, R.layout.score_spinner_item);
        tvbAdapter3.setDropDownViewResource(R.layout.score_spinner_item);
        tvb3.setAdapter(tvbAdapter3);
        tvb3.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idseleccionado = tvbValues3[position];
                if(idseleccionado != -1)
                    id3= idseleccionado;
                else
                    id3=-1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3=-1;
                mostrarResultado();
            }
        });
        final int[] tvbValues4 = getResources().getIntArray(R.array.tho_posturaV_array);
        Spinner tvb4 = (Spinner) parent.findViewById(R.id.spnPostura);
        ArrayAdapter<CharSequence> tvbAdapter4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.tho_postura_array, R.layout.score_spinner_item);
        tvbAdapter4.setDropDownViewResource(R.layout.score_spinner_item);
        tvb4.setAdapter(tvbAdapter4);
        tvb4.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idseleccionado = tvbValues4[position];
                if(idseleccionado != -1)
                    id4= idseleccionado;
                else
                    id4=-1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4=-1;
                mostrarResultado();
            }
        });
        final int[] tvbValues5 = getResources().getIntArray(R.array.tho_moroV_array);
        Spinner tvb5 = (Spinner) parent.findViewById(R.id.spnMoro);
        ArrayAdapter<CharSequence> tvbAdapter5 = ArrayAdapter.createFromResource(getActivity(),
                R.array.tho_moro_array, R.layout.score_spinner_item);
        tvbAdapter5.setDropDownViewResource(R.layout.score_spinner_item);
        tvb5.setAdapter(tvbAdapter5);
        tvb5.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idseleccionado = tvbValues5[position];
                if(idseleccionado != -1)
                    id5= idseleccionado;
                else
                    id5=-1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id5=-1;
                mostrarResultado();
            }
        });
        final int[] tvbValues6 = getResources().getIntArray(R.array.tho_presionV_array);
        Spinner tvb6 = (Spinner) parent.findViewById(R.id.spnPresion);
        ArrayAdapter<CharSequence> tvbAdapter6 = ArrayAdapter.createFromResource(getActivity(),
                R.array.tho_presion_array, R.layout.score_spinner_item);
        tvbAdapter6.setDropDownViewResource(R.layout.score_spinner_item);
        tvb6.setAdapter(tvbAdapter6);
        tvb6.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idseleccionado = tvbValues6[position];
                if(idseleccionado != -1)
                    id6= idseleccionado;
                else
                    id6=-1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6=-1;
                mostrarResultado();
            }
        });
        final int[] tvbValues7 = getResources().getIntArray(R.array.tho_succionV_array);
        Spinner tvb7 = (Spinner) parent.findViewById(R.id.spnSuccion);
        ArrayAdapter<CharSequence> tvbAdapter7 = ArrayAdapter.createFromResource(getActivity(),
                R.array.tho_succion_array, R.layout.score_spinner_item);
        tvbAdapter7.setDropDownViewResource(R.layout.score_spinner_item);
        tvb7.setAdapter(tvbAdapter7);
        tvb7.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idseleccionado = tvbValues7[position];
                if(idseleccionado != -1)
                    id7= idseleccionado;
                else
                    id7=-1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id7=-1;
                mostrarResultado();
            }
        });
        final int[] tvbValues8 = getResources().getIntArray(R.array.tho_respiracionV_array);
        Spinner tvb8 = (Spinner) parent.findViewById(R.id.spnRespiracion);
        ArrayAdapter<CharSequence> tvbAdapter8 = ArrayAdapter.createFromResource(getActivity(),
                R.array.tho_respiracion_array, R.layout.score_spinner_item);
        tvbAdapter8.setDropDownViewResource(R.layout.score_spinner_item);
        tvb8.setAdapter(tvbAdapter8);
        tvb8.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idseleccionado = tvbValues8[position];
                if(idseleccionado != -1)
                    id8= idseleccionado;
                else
                    id8=-1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id8=-1;
                mostrarResultado();
            }
        });
        // Last item, writing id9; only once all nine ids differ from -1 does the status icon
        // switch to the done mark.
        final int[] tvbValues9 = getResources().getIntArray(R.array.tho_fontanelaV_array);
        Spinner tvb9 = (Spinner) parent.findViewById(R.id.spnFontanela);
        ArrayAdapter<CharSequence> tvbAdapter9 = ArrayAdapter.createFromResource(getActivity(),
                R.array.tho_fontanela_array, R.layout.score_spinner_item);
        tvbAdapter9.setDropDownViewResource(R.layout.score_spinner_item);
        tvb9.setAdapter(tvbAdapter9);
        tvb9.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idseleccionado = tvbValues9[position];
                if(idseleccionado != -1)
                    id9= idseleccionado;
                else
                    id9=-1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id9=-1;
                mostrarResultado();
            }
        });
    }
    /**
     * Resets colour and text to their defaults, folds the nine items into total through
     * sumarTotales, then picks a band. Example: items 3, 2, 2, 1 and 0 with four unanswered give
     * 8, which falls in 1 to 10 and takes tho_valor_1; a total of 12 takes tho_valor_2 and 18
     * takes tho_valor_3.
     */
    private void mostrarResultado()
    {
        // Starting from -1 means the result stays -1 only when all nine items are unanswered.
        total = -1;
        this.color = -4144960;
        this.texto = "";
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);
        total = sumarTotales(id7, total);
        total = sumarTotales(id8, total);
        total = sumarTotales(id9, total);
        // A total of 0, or one above 22, passes this check but matches no band, so it is shown
        // with the default colour and empty text.
        if(total >= 0)
        {
            // The three ranges are checked one after another and do not overlap, so at most one of
            // them assigns colour and text.
            if(total >= 1 && total <= 10)
            {
                this.color = -11751600;
                this.texto = getResources().getString(R.string.tho_valor_1);
            }
            if(total >= 11 && total <= 14)
            {
                this.color = -26624;
                this.texto = getResources().getString(R.string.tho_valor_2);
            }
            if(total >= 15 && total <= 22)
            {
                this.color = -769226;
                this.texto = getResources().getString(R.string.tho_valor_3);
            }

            // Passes the total and band text to Comun.snackbarBottom, which writes them into the
            // reused snackbar.
            Comun.snackbarBottom(getActivity().getApplicationContext(),tv,snack,total,this.texto);
        }
        else {
            // With nothing answered, the snackbar is still shown, with empty text.
            tv.setText("");
            snack.show();
        }
        // getView() returns the root built in onCreateView; the status icon is refreshed on every
        // change.
        scoreCompleto(getView());
    }
    /**
     * The form counts as complete only when all nine items are answered. In that case the tick is
     * tinted with the colour that Comun.recuperarColor maps from the current band colour;
     * otherwise a grey warning icon is shown. Always returns true.
     */
    public boolean scoreCompleto(View view)
    {
        ImageView txtImg = (ImageView)view.findViewById(R.id.txtImg);
        if(id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1 && id5 != -1 && id6 != -1 && id7 != -1 && id8 != -1 && id9 != -1)
        {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(this.color)));
            txtImg.setImageResource(R.mipmap.ic_done);
        }
        else
        {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            txtImg.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }
    /**
     * Comun.limpiarScores resets the views and the snackbar; clearing the remembered patient data
     * makes the next dialog show its hints again.
     */
    public void limpiarScore(View view) {
        Comun.limpiarScores(view,tv,snack);
        this.idpat = "";
        this.observ = "";
    }

    /**
     * Opens the patient dialog; the notification is posted only once the dialog is confirmed.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    /**
     * Shows a toast and does not open the patient dialog; enviarScore below behaves the same way.
     */
    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }
    /**
     * Opens InfoFragment in main_content with the title, info text and link. The transaction goes
     * on the back stack under this class name so Back returns here, and MainActivity is then asked
     * to restore its menu for the title. The bundle built here is set after newInstance, so it is
     * the one the info fragment ends up holding.
     */
    public void infoScore() {
        Bundle arguments = new Bundle();
        arguments.putString(ThompsonFragment.ARG_SECTION_TITLE, mParam1);
        arguments.putString("info", getResources().getString(R.string.info_tho));
        arguments.putString("link", getResources().getString(R.string.tho_link));
        arguments.putString("opc", "opcion");
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_tho), getResources().getString(R.string.tho_link), "opcion");
        fragment.setArguments(arguments);
        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager =  getActivity().getSupportFragmentManager();
        // Updating the main content by replacing fragments
        fragmentManager.beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(ThompsonFragment.class.getName())
                .commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }
    /**
     * Maps the band colour to a notification colour. Only the two exact literals are recognised;
     * any other value becomes rojo, except an empty form (total -1), which becomes gris.
     */
    public void notificar2Score(String paciente)
    {
        int colorinterno;
        if(color == -11751600)
        {
            colorinterno = Comun.getColorGoo(getContext(), R.color.verde);
        }
        else{
            if(color == -26624){
                colorinterno = Comun.getColorGoo(getContext(), R.color.naranja);
            }
            else if(total == -1){
                colorinterno = Comun.getColorGoo(getContext(), R.color.gris);
            }
            else{
                colorinterno = Comun.getColorGoo(getContext(), R.color.rojo);
            }
        }
        String scoreTitle = getResources().getString(R.string.title_activity_thompson);
        // An empty id is replaced by the default id; when the call comes from dialogoId the id is
        // never empty, because the dialog has already substituted the default.
        String idpaciente = ((paciente.equals(""))) ? getResources().getString(R.string.paciente_id_default): paciente;
        // The notification gets this class's simple name together with the title, patient id,
        // numeric total, band text and mapped colour.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(), scoreTitle, idpaciente, total, texto, colorinterno);
        // Collapses the menu if it is still open after notifying.
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }
    /**
     * Callback contract the host activity must meet; it is checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Adds one item to a running total that uses -1 for empty. Example: starting from -1, the
     * value 3 gives 3; then -1 leaves 3; then 2 gives 5. Folding nine -1 values returns -1, while
     * a single answered 0 gives 0, so an answered form can total 0.
     */
    public int sumarTotales(int valor,int total)
    {
        int res = total;
        if(total == -1)
        {
            if(valor != -1)
                res = valor;
        }
        else
        {
            if(valor != -1)
                res += valor;
        }
        return res;
    }
    /**
     * Asks for a patient id and observations, prefilled with the last confirmed values. On confirm
     * it dispatches on opcion: "notify" posts a notification and logs it, "save" builds and stores
     * the HTML report, and any other value builds and emails it. Within this class, only "notify"
     * is passed in.
     */
    public void dialogoId(final String opcion)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View viewInflated = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(viewInflated);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);


        final EditText ev =(EditText)viewInflated.findViewById(R.id.edtPacienteId);
        // An empty remembered id shows the default only as a hint, so leaving the field blank
        // still yields empty text on confirm.
        if(this.idpat.equals(""))
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        else
            ev.setText(this.idpat);

        final EditText evObs =(EditText)viewInflated.findViewById(R.id.edtObservaciones);
        if(this.observ.equals(""))
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        else
            evObs.setText(this.observ);

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Empty fields are replaced by defaults before use, so after one blank
                // confirmation idpat holds the default id, and later dialogs show it as text
                // rather than as a hint.
                idpat = ev.getText().toString();
                if(idpat.equals(""))
                    idpat = getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                if(observ.equals(""))
                    observ = getResources().getString(R.string.paciente_sin_obs);
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // The log text joins the total label, the number and the band text with a
                        // newline; the HTML paths use <br/> instead, which crearScoreHTML turns
                        // back into newlines for their logs.
                        String msgLog1 = Comun.crearMsgLogs(getResources().getString(R.string.notificar),getResources().getString(R.string.title_activity_thompson),
                                idpat,observ,getResources().getString(R.string.total_score)+total+"\n"+texto);
                        Logs log1 = new Logs(msgLog1);
                        db.createLogs(log1);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_thompson),idpat,observ,getResources().getString(R.string.total_score)+total+"<br/>"+texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_thompson),idpat,observ,getResources().getString(R.string.total_score)+total+"<br/>"+texto, "email");
                        break;
                }
            }
        });
        // Cancelling leaves idpat and observ unchanged.
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The menu is collapsed as soon as the dialog opens, before any choice is made.
        if(fabMenu.isExpanded() == true)
            fabMenu.collapse();
    }
    /**
     * Here total is the formatted label text and hides the int field, so this.total refers to the
     * number. Builds the HTML once; with "salvar" it logs and stores an Assessment, and with
     * anything else it logs, writes score.html to the cache and starts an email intent.
     */
    public void crearScoreHTML(String title, String id, String observaciones, String total, String opc)
    {
        String respuesta="";
        // Applies the same default as the dialog for callers that pass an empty id.
        if(id.equals(""))
            id = getResources().getString(R.string.paciente_id_default);
        respuesta =  Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01,
                title, id, observaciones, total, this.color, this.total);
        if(opc.equals("salvar"))
        {
            // The log row is written before the assessment row.
            String msgLog1 = Comun.crearMsgLogs(getResources().getString(R.string.guardar),title,id,observaciones,total.replace("<br/>","\n"));
            Logs log2 = new Logs(msgLog1);
            db.createLogs(log2);
            Assessment sc1 = new Assessment(id,title,respuesta,this.total,this.texto,color,observaciones);
            db.createAssessment(sc1);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score),
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            try {
                String msgLog1 = Comun.crearMsgLogs(getResources().getString(R.string.email),title,id,observaciones,total.replace("<br/>","\n"));
                Logs log2 = new Logs(msgLog1);
                db.createLogs(log2);
                // If writing the file throws, the log row above has already been stored.
                Comun.createCachedFile(getActivity(), "score.html", respuesta);
                Intent i = Comun.getSendEmailIntent(getResources().getString(R.string.email_send),getResources().getString(R.string.title_activity_thompson),getResources().getString(R.string.email_adj),"score.html");
                startActivity(i);
            }
            catch (IOException e)
            {
                // A failure writing the cached file is shown in a toast, and no email intent is
                // started.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            }
            catch (ActivityNotFoundException ex)
            {
                // Reached when no installed app handles the email intent.
                Toast.makeText(getActivity(),getResources().getString(R.string.email_gmail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    /*
    Dar funcionalidade a los menus, opciones, etc..
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Adds the score menu, whose info and alarm items are handled below.
            inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Both items consume the event and only show a toast.
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
                return true;
            default:
                break;
        }
        // Items not handled here go to the default handling.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection after the fragment is destroyed; the VM may ignore the
        // request.
        Runtime.getRuntime().gc();
    }
    /*
    Cuando se cierre la pantalla volver a mostrar el menu principal
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the main menu under the list title when mParam2 is "lista" and under the home
        // title otherwise; mParam2 must be non-null here.
        if(mParam2.equals("lista"))
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else
        ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }
}

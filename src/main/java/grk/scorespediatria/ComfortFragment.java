/*
 * Presents an eight-item score form: each spinner maps its selected position to an integer from a
 * matching resource array and stores it in one of the id fields. Every change triggers a
 * recomputation that sums the set items, picks a colour and band text, and shows them in a
 * persistent snackbar and a completion icon. A floating action menu offers clearing, a patient
 * dialog that posts a notification and writes a log entry, and two actions that only show a toast.
 * The dialog keeps the patient id and observations in fields shared with limpiarScore and
 * crearScoreHTML. The host must implement the listener interface and be a MainActivity, because
 * view setup and teardown cast it to call its menu and title methods.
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
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ComfortFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ComfortFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class ComfortFragment extends Fragment {
    private static final String TAG = "PediatricScores";

    /**
     * Bundle key for the text used as the action bar title and passed on to the info screen; the
     * key string differs from the constant's name, so match on the constant, not the text.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Bundle key for the mode string; onDestroyView compares the stored value with "lista" to
     * choose which menu to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * Title read from the arguments in onCreate; null when the fragment was created without
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    //Componentes
    private RelativeLayout rlt01;
    private Tracker mTracker;
    private Snackbar snack;
    private TextView tv;
    private FloatingActionsMenu fabMenu;

    /**
     * Patient id from the dialog; an empty string means none entered yet, so the dialog shows a
     * hint instead of prefilled text.
     */
    private String idpat;
    private String observ;
    /**
     * Created in initViews and used for log entries and saved assessments.
     */
    private DatabaseHelper db;

    /**
     * Each idN holds the value of one item, with -1 meaning unset; total is -1 while no item is
     * set; color is the int chosen by mostrarResultado and later read by scoreCompleto,
     * notificar2Score and crearScoreHTML.
     */
    private int id1,id2,id3,id4,id5,id6,id7,id8,total,color;
    /**
     * Band text matching total, or empty when total falls outside every band.
     */
    private String texto;

    private OnFragmentInteractionListener mListener;

    /**
     * Starting every item at -1 makes the first recomputation treat the form as blank rather than
     * as a total of zero.
     */
    public ComfortFragment() {
        // Required empty public constructor
        id1=id2=id3=id4=id5=id6=id7=id8=-1;
        total=-1;
        color=0;
        texto="";
        idpat="";
        observ="";
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ComfortFragment.
     */
    public static ComfortFragment newInstance(String param1, String param2) {
        // param1 is stored under the title key and param2 under the mode key; onCreate reads them
        // back in that pairing.
        ComfortFragment fragment = new ComfortFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Permite agregar items al menu
        this.setHasOptionsMenu(true);

        // Without arguments both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards the uri only while attached; after onDetach the call is silently dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking here makes a wrong host fail at attach time instead of at the first
        // interaction.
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
        // Dropping the reference keeps the detached fragment from calling into the old activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_comfort, container, false);
        initViews(view);
        return view;
    }

    /**
     * The root view is final so the clear listener can pass the whole form to limpiarScore.
     */
    public void initViews(final View view) {

        //Estableder el menu original segun modalidad
        ((MainActivity)getActivity()).setChangeMenu();
        ((MainActivity)getActivity()).setActionBarTitle(mParam1);

        // A new helper is built each time the view is created.
        db = new DatabaseHelper(getActivity());

        //Multiplea fab
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        //Ocultar fame layout.
        frameLayout.getBackground().setAlpha(0);

        // Expanding darkens the overlay and makes a touch on it collapse the menu; collapsing
        // hides the overlay and removes that touch handler.
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                //Fondo oscuro
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick keeps accessibility services informed, since the touch is
                        // consumed here.
                        v.performClick();
                        // Returning true consumes the touch so the form underneath does not react
                        // to the tap that closes the menu.
                        fabMenu.collapse();
                        //Nada mas
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Without the handler the overlay stops collapsing the menu on touch.
                frameLayout.setOnTouchListener(null);
            }
        });
        final FloatingActionButton actionA = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);

        final FloatingActionButton actionB = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        final FloatingActionButton actionC = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        final FloatingActionButton actionD = (FloatingActionButton) view.findViewById(R.id.fab_email);

        actionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the fragment's root view, not the clicked button, because clearing works on
                // the whole form.
                limpiarScore(view);
            }
        });
        actionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the patient dialog in notify mode before anything is posted.
                notificarScore();
            }
        });
        actionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });
        actionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        //Componente
        snack=Snackbar.make(view,"",Snackbar.LENGTH_LONG);
        // Reaches the snackbar's own text view through the support library's id so its alignment,
        // size and line count can be changed.
        tv=(TextView)snack.getView().findViewById(android.support.design.R.id.snackbar_text);
        //Texto centrado
        if(Build.VERSION.SDK_INT>16)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Gravity is applied on every API level, so text stays centred on devices where the
        // alignment call above is skipped.
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        //Asignar el tamaño en px
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)getResources().getDimension(R.dimen.snackbar_textsize));
        // Allows longer result texts to wrap instead of being cut after the default line count.
        tv.setMaxLines(5);
        // The bar is then made indefinite, so the result stays visible until the form is cleared.
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(),R.color.colorPrimary));
        //Permitir q el snack esta abierto
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);


        // Kept for crearScoreHTML, which hands it to Comun.crearHTMLScore.
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        //Alerta
        final int[] va1=getResources().getIntArray(R.array.com_alertaV_array);
        // The value array va1 is parallel to the label array: the label at position i scores
        // va1[i], so both resources need the same length.
        final Spinner sp1=(Spinner) view.findViewById(R.id.spnAlerta);
        ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(getActivity(),R.array.com_alerta_array,R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        sp1.setAdapter(adapter);
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, if the value at the chosen position is 3, id1 becomes 3; a -1 entry
                // leaves the item unset and it is skipped in the total.
                int vn1=va1[position];
                if(vn1!=-1) {
                    id1=va1[position];
                }else {
                    id1=-1;
                }
                // Recomputing after every change keeps the snackbar and icon matched to the
                // current selections.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection the item counts as unset.
                id1=-1;
                mostrarResultado();
            }
        });

        //Agitación
        final int[] va2=getResources().getIntArray(R.array.com_agitacionV_array);
        // Same pattern as the first item, with its own label and value arrays.
        final Spinner sp2=(Spinner) view.findViewById(R.id.spnAgitacion);
        ArrayAdapter<CharSequence> adapter2=ArrayAdapter.createFromResource(getActivity(),R.array.com_agitacion_array,R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        sp2.setAdapter(adapter2);
        sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes va2 directly, so a shorter value array would throw here.
                int vn2=va2[position];
                if(vn2!=-1) {
                    id2=va2[position];
                }else {
                    id2=-1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing this item can drop total back to -1 if no other item is set.
                id2=-1;
                mostrarResultado();
            }
        });

        //Respuesta
        final int[] va3=getResources().getIntArray(R.array.com_respuestaV_array);
        // Same pattern, storing into id3.
        final Spinner sp3=(Spinner) view.findViewById(R.id.spnRespuesta);
        ArrayAdapter<CharSequence> adapter3=ArrayAdapter.createFromResource(getActivity(),R.array.com_respuesta_array,R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        sp3.setAdapter(adapter3);
        sp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A -1 entry in the value array lets a position act as an unset choice.
                int vn3=va3[position];
                if(vn3!=-1) {
                    id3=va3[position];
                }else {
                    id3=-1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3=-1;
                mostrarResultado();
            }
        });

        //Movimientos
        final int[] va4=getResources().getIntArray(R.array.com_movimientosV_array);
        // Same pattern, storing into id4.
        final Spinner sp4=(Spinner) view.findViewById(R.id.spnMovimientos);
        ArrayAdapter<CharSequence> adapter4=ArrayAdapter.createFromResource(getActivity(),R.array.com_movimientos_array,R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        sp4.setAdapter(adapter4);
        sp4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The value taken is the array entry, not the position, so reordering the labels
                // requires reordering the values.
                int vn4=va4[position];
                if(vn4!=-1) {
                    id4=va4[position];
                }else {
                    id4=-1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4=-1;
                mostrarResultado();
            }
        });

        //Tono muscular
        final int[] va5=getResources().getIntArray(R.array.com_tonoV_array);
        // Same pattern, storing into id5.
        final Spinner sp5=(Spinner) view.findViewById(R.id.spnTono);
        ArrayAdapter<CharSequence> adapter5=ArrayAdapter.createFromResource(getActivity(),R.array.com_tono_array,R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        sp5.setAdapter(adapter5);
        sp5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any non-negative array value, including 0, counts as set and completes this
                // item.
                int vn5=va5[position];
                if(vn5!=-1) {
                    id5=va5[position];
                }else {
                    id5=-1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id5=-1;
                mostrarResultado();
            }
        });

        //Tension
        final int[] va6=getResources().getIntArray(R.array.com_tensionV_array);
        // Same pattern, storing into id6.
        final Spinner sp6=(Spinner) view.findViewById(R.id.spnTension);
        ArrayAdapter<CharSequence> adapter6=ArrayAdapter.createFromResource(getActivity(),R.array.com_tension_array,R.layout.score_spinner_item);
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        sp6.setAdapter(adapter6);
        sp6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen value replaces any earlier one; recomputation always starts from
                // scratch, so nothing accumulates.
                int vn6=va6[position];
                if(vn6!=-1) {
                    id6=va6[position];
                }else {
                    id6=-1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6=-1;
                mostrarResultado();
            }
        });

        //Presion sistolica
        final int[] va7=getResources().getIntArray(R.array.com_presionV_array);
        // Same pattern, storing into id7.
        final Spinner sp7=(Spinner) view.findViewById(R.id.spnPresion);
        ArrayAdapter<CharSequence> adapter7=ArrayAdapter.createFromResource(getActivity(),R.array.com_presion_array,R.layout.score_spinner_item);
        adapter7.setDropDownViewResource(R.layout.score_spinner_item);
        sp7.setAdapter(adapter7);
        sp7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A -1 value leaves id7 unset, so scoreCompleto keeps the warning icon.
                int vn7=va7[position];
                if(vn7!=-1) {
                    id7=va7[position];
                }else {
                    id7=-1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id7=-1;
                mostrarResultado();
            }
        });

        //Frecuencia
        final int[] va8=getResources().getIntArray(R.array.com_frecuenciaV_array);
        // Same pattern for the eighth and last item, storing into id8.
        final Spinner sp8=(Spinner) view.findViewById(R.id.spnFrecuencia);
        ArrayAdapter<CharSequence> adapter8=ArrayAdapter.createFromResource(getActivity(),R.array.com_frecuencia_array,R.layout.score_spinner_item);
        adapter8.setDropDownViewResource(R.layout.score_spinner_item);
        sp8.setAdapter(adapter8);
        sp8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Once all eight idN fields are non-negative, the recomputation below shows the
                // completion icon.
                int vn8=va8[position];
                if(vn8!=-1) {
                    id8=va8[position];
                }else {
                    id8=-1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id8=-1;
                mostrarResultado();
            }
        });

    }

    private void mostrarResultado() {
        // Resetting all three outputs first means a stale band never survives a change that moves
        // total out of it.
        total=-1;
        // Starting colour kept when total matches no band.
        color=-4144960;
        texto="";
        // Each call folds one item in; for example, with id1=2, id3=3 and the rest -1, total goes
        // -1, 2, 2, 5 and stays 5, which is below 8, so no band applies, texto stays empty and the
        // snackbar shows 5 alone.
        total=sumarTotales(id1,total);
        total=sumarTotales(id2,total);
        total=sumarTotales(id3,total);
        total=sumarTotales(id4,total);
        total=sumarTotales(id5,total);
        total=sumarTotales(id6,total);
        total=sumarTotales(id7,total);
        total=sumarTotales(id8,total);

        //Colocar valores
        if(total>=0){
            //Dejar que se vea
            //interpretar resultado
            if(total>=8 && total<=16){
                // First band; for example a total of 12 lands here.
                color=-26624;
                texto=getResources().getString(R.string.com_valor_1);
            }
            // The three ranges do not overlap, so at most one of these blocks sets color and
            // texto; a total of 20 takes this one.
            if(total>=17 && total<=26){
                color=-11751600;
                texto=getResources().getString(R.string.com_valor_2);
            }
            if(total>=27 && total<=40){
                color=-769226;
                texto=getResources().getString(R.string.com_valor_3);
            }
            // Hands total and band text, with the styled text view and bar, to
            // Comun.snackbarBottom.
            Comun.snackbarBottom(getActivity().getApplicationContext(),tv,snack,total,texto);
        }else{
            //Sin valores, texto vacio
            tv.setText("");
            // Showing the bar with empty text keeps it on screen when the form has no values.
            snack.show();
        }

        // Uses the fragment's own root view, so this runs correctly only once the view exists.
        scoreCompleto(getView());
    }

    /**
     * Returns true only when all eight items are set; either way it repaints the status icon.
     */
    public boolean scoreCompleto(View view) {
        ImageView im=(ImageView)view.findViewById(R.id.txtImg);
        //Todos los valores distintos de -1
        if(id1!=-1&&id2!=-1&&id3!=-1&&id4!=-1&&id5!=-1&&id6!=-1&&id7!=-1&&id8!=-1){

            // The tint comes from the colour chosen in the last recomputation, translated by
            // Comun.recuperarColor.
            im.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            im.setImageResource(R.mipmap.ic_done);
            return true;
        }else {

            // Any unset item gives the grey warning icon, whatever the partial total is.
            im.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            im.setImageResource(R.mipmap.ic_warning);
            return false;
        }
    }

    /**
     * Comun.limpiarScores receives the form, the text view and the bar.
     */
    public void limpiarScore(View v) {
        //Limpiar los datos
        Comun.limpiarScores(v,tv,snack);
        //Colocar en default paciente
        idpat="";
        observ="";
    }

    public void notificarScore(){
        dialogoId("notify");
    }

    public void salvarScore() {

        // Only shows a toast; nothing is saved from here.
        Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
    }

    public void enviarScore(){

        // Only shows a toast; nothing is sent from here.
        Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
    }

    public void infoScore(){
        // setArguments below replaces the bundle that InfoFragment.newInstance built, so this
        // bundle's keys are the ones the info screen receives.
        Bundle bn=new Bundle();
        bn.putString(ARG_SECTION_TITLE,mParam1);
        bn.putString("info",getResources().getString(R.string.info_com));
        bn.putString("link",getResources().getString(R.string.com_link));
        bn.putString("opc","opcion");

        Fragment fg=InfoFragment.newInstance(mParam1,getResources().getString(R.string.info_com),getResources().getString(R.string.com_link),"opcion");
        fg.setArguments(bn);
        // Replaces the main content and records the transaction under this class name so Back
        // returns to the form.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fg)
                .addToBackStack(getClass().getName())
                .commit();
        ((MainActivity)getActivity()).setOriginalMenu(mParam1);
    }

    //Para el dialogo
    public void notificar2Score(String pid){
        // Stays 0 only until one of the branches below assigns it.
        int col=0;
        // Maps the exact colour ints set in mostrarResultado to notification colours. Any other
        // value, including the starting value when no band matched, falls through to rojo, except
        // an empty form (total -1), which is grey.
        if(color==-11751600){
            //Es verde oscuro
            col= Comun.getColorGoo(getContext(),R.color.verde);
        }else {
        if(color==-26624){
            //Es naranja oscuro
            col=Comun.getColorGoo(getContext(),R.color.naranja);
        }else if(total==-1){
            col=Comun.getColorGoo(getContext(),R.color.gris);
        }else{
            col=Comun.getColorGoo(getContext(),R.color.rojo);
        }

        }
        //Crear notificación
        String titulo=getResources().getString(R.string.title_activity_comfort);
        // An empty id becomes the default patient id before the notification is built.
        if(pid.equals("")){
            pid=getResources().getString(R.string.paciente_id_default);
        }

        // Passes the simple class name, the title, the patient id, total, band text and chosen
        // colour to Comun.createNotification.
        Comun.createNotification(getActivity(),getActivity().getApplicationContext(),getClass().getSimpleName(),titulo,pid,total,texto,col);
        //Cerrar menu si esta abierto
        if(fabMenu.isExpanded()){
            fabMenu.collapse();
        }
    }

    /**
     * opcion selects the confirm action: "save" and "notify" are named cases, and any other string
     * takes the email branch.
     */
    public void dialogoId(final String opcion){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        //Instanciar un layoutInflater para mostrar el campo de
        LayoutInflater inflater=getActivity().getLayoutInflater();
        //Inflarlo
        final View view =inflater.inflate(R.layout.id_dialog,null);
        //Asignar vistas al dialogo
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);
        // Prefills earlier input, or shows a hint when nothing was entered, so repeated dialogs
        // keep the patient data.
        final EditText edt=(EditText)view.findViewById(R.id.edtPacienteId);
        //Verificar si se habia modificado
        if (idpat.equals("")) {
            edt.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            edt.setText(idpat);
        }
        final EditText edt2=(EditText)view.findViewById(R.id.edtObservaciones);
        if(observ.equals("")){
            edt2.setHint(getResources().getString(R.string.paciente_obs));
        }else {
            edt2.setText(observ);
        }

        //Depende de accion hacer una cosa u otra
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Modificar el id
                idpat=edt.getText().toString();
                // A blank field becomes the default id, so later logs and notifications never
                // carry an empty id.
                if(idpat.equals("")){
                    idpat=getResources().getString(R.string.paciente_id_default);
                }
                // Stored before the switch so every action uses the confirmed values.
                observ=edt2.getText().toString();
                if(observ.equals("")){
                    // A blank observation becomes the no-observations text.
                    observ=getResources().getString(R.string.paciente_sin_obs);
                }
                switch (opcion){
                    case "save":
                        //Llamar metodo para crear html
                        crearScoreHTML(getResources().getString(R.string.title_activity_comfort),idpat,observ,getResources().getString(R.string.total_score)+total+"<br/>"+texto,"salvar");
                        break;
                    case "notify":
                        // idpat is already non-empty here, so the empty check inside
                        // notificar2Score does not apply on this path.
                        notificar2Score(idpat);
                        //Guardar utiliad en logs
                        String msg= Comun.crearMsgLogs(getResources().getString(R.string.notificar),getResources().getString(R.string.title_activity_comfort),idpat,observ,getResources().getString(R.string.total_score)+total+"\n"+texto);
                        Logs log=new Logs(msg);
                        // The log is written after the notification is posted.
                        db.createLogs(log);
                        break;
                    default:

                        //liamar metodo para crear llamada de email
                        crearScoreHTML(getResources().getString(R.string.title_activity_comfort),idpat,observ,getResources().getString(R.string.total_score)+total+"<br/>"+texto,"email");
                        break;
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling leaves idpat and observ unchanged.
                dialog.cancel();
            }
        });

        final AlertDialog dialog=builder.create();
        dialog.show();

        // The menu is collapsed as soon as the dialog opens, without waiting for the user's
        // choice.
        if(fabMenu.isExpanded()){
            fabMenu.collapse();
        }

    }

    public void crearScoreHTML(String nomScore,String idpaciente,String obsP,String resumen,String accion){
        //revisar is es vacia
        String id="";
        // Repeats the empty check because callers may pass the raw id.
        if(idpaciente.equals("")){
            id=getResources().getString(R.string.paciente_id_default);
        }else {
            id=idpaciente;
        }

        // The value returned here is stored as the assessment's path when saving, or passed to the
        // cached file when emailing.
        String ruta= Comun.crearHTMLScore(getActivity().getApplicationContext(),rlt01,nomScore,id,obsP,resumen,color,total);

        // Only the exact string "salvar" saves; every other action is treated as email.
        if(accion.equals("salvar")){
            //Guardar utiliad en logs
            String msg= Comun.crearMsgLogs(getResources().getString(R.string.guardar),nomScore,id,obsP,resumen.replace("<br/>","\n"));
            Logs log=new Logs(msg);
            db.createLogs(log);
            //Guardar
            Assessment s=new Assessment(id,nomScore,ruta,total,texto,color,obsP);
            // The assessment records id, name, ruta, total, band text, colour and observations
            // from the current state.
            db.createAssessment(s);
            Toast.makeText(getActivity(),getResources().getString(R.string.guardar_score),Toast.LENGTH_SHORT).show();
        }else{
            try {
                //Guardar utiliad en logs
                String msg=Comun.crearMsgLogs(getResources().getString(R.string.email),nomScore,id,obsP,resumen.replace("<br/>","\n"));
                Logs log=new Logs(msg);
                db.createLogs(log);
                // The cached file must exist before the intent that attaches "score.html" is
                // started.
                Comun.createCachedFile(getActivity(),"score.html", ruta);
                //Adjuntar como recurso el html
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),getResources().getString(R.string.title_activity_comfort),getResources().getString(R.string.email_adj),"score.html"));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(),String.valueOf(e.getLocalizedMessage()),Toast.LENGTH_SHORT).show();
            }catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(),getResources().getString(R.string.email_gmail),Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add the following lines to create menu items
            inflater.inflate(R.menu.score,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            // Both custom items only show a toast and report the click as handled.
            case R.id.action_info:
                Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_alarma:
                Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
                break;
            default:
                // Other items go to the default handling, which returns false when nothing handles
                // them.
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
        // Only requests a collection; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Reestablecer el menu off
        if(mParam2.equals("lista")){
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        }else {
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }
    /**
     * Adds val to tot, treating -1 on either side as unset: (-1,-1) gives -1, (4,-1) gives 4,
     * (-1,7) gives 7 and (4,7) gives 11; (0,-1) gives 0, so an all-zero form still has a total of
     * 0 and not -1.
     */
    public int sumarTotales(int val,int tot){
        if(tot==-1){
            if(val==-1){
                return tot;
            }else {
                return val;
            }
        }else {
            if(val==-1){
                return tot;
            }else {
                return val+tot;
            }
        }
    }

}

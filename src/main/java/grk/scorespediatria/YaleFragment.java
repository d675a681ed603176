/*
 * Shows a six-item pediatric scoring form and reports its total. Each spinner maps the chosen
 * position to an integer weight from a parallel int resource array and stores it in one of id1 to
 * id6, where -1 means unanswered. Each change calls mostrarResultado, which adds the answered
 * weights through sumarTotales, picks a severity colour and text, shows them in a persistent
 * Snackbar and updates the done or warning icon. The floating menu clears the form or opens
 * dialogoId, which asks for a patient id and observations, then posts a notification or builds
 * HTML that is stored or emailed, logging each action in DatabaseHelper.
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
 * The hosting activity must be MainActivity and must implement OnFragmentInteractionListener,
 * because onAttach and several methods cast getActivity() to it.
 */
public class YaleFragment extends Fragment {

    /**
     * The key string differs from the constant name, so any code that reads these arguments must
     * use the constant rather than a literal.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    private static final String TAG = "PediatricScores";

    /**
     * Screen title taken from the arguments, used as the action bar title and passed on to
     * InfoFragment.
     */
    private String mParam1;
    /**
     * Navigation origin taken from the arguments; onDestroyView compares it with "lista" to decide
     * which menu title to restore.
     */
    private String mParam2;
    /**
     * id1 to id6 hold the weight of each answered item, or -1 when unanswered; total is -1 until
     * at least one item is answered; color is 0 until the first mostrarResultado sets it.
     */
    private int id1=-1, id2=-1, id3=-1, id4=-1, id5=-1, id6=-1, total=-1, color=0;
    /**
     * Severity label chosen in mostrarResultado, reused in notifications, logs and saved
     * assessments.
     */
    private String texto="";
    private String idpat="", observ=""; //Campos para el identificador del paciente y las observaciones.
    /**
     * Snackbar kept on screen as a result bar; tv is its text view, which mostrarResultado and
     * Comun write into.
     */
    private Snackbar snack;
    private TextView tv;
    /**
     * Layout handed to Comun.crearHTMLScore as the source of the HTML report.
     */
    private RelativeLayout rlt01;
    private FloatingActionsMenu fabMenu; //FloatingActionsMenu de la vista.
    private DatabaseHelper db;
    private OnFragmentInteractionListener mListener;
    private Tracker mTracker;

    public YaleFragment() { }

    /**
     * Stores both strings in the argument Bundle so they survive fragment recreation; onCreate
     * reads them back into mParam1 and mParam2.
     */
    public static YaleFragment newInstance(String param1, String param2) {
        YaleFragment fragment = new YaleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        this.setHasOptionsMenu(true);

        // Without arguments both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }

    }

    /**
     * Forwards to the host only while attached, because onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {

        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Fails fast at attach time so later calls through mListener never meet a host of the
        // wrong type.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Dropping the reference keeps the fragment from holding a detached activity.
        mListener = null;

    }

    /**
     * Inflates without attaching to the container, since the fragment manager adds the returned
     * view itself, then wires all widgets before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate el layout de este fragment.
        View rootView = inflater.inflate(R.layout.fragment_yale, container, false);
        initViews(rootView);

        return rootView;
    }

    /**
     * Metodo de inicializacion de las vistas del layout.
     */
    public void initViews(final View view){

        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // Helper used for the log entries and the saved assessments written in dialogoId and
        // crearScoreHTML.
        db = new DatabaseHelper(getActivity());

        //Obtener el FragmentContainer.
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The frame starts fully transparent, so it shows as a dim overlay only while the floating
        // menu is expanded.
        frameLayout.getBackground().setAlpha(0);

        //Obtener el menu flotante (FAB Menu).
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {

                // An alpha of 240 out of 255 makes the overlay nearly opaque behind the open menu.
                frameLayout.getBackground().setAlpha(240);

                // Listener sobre el frame cuando el menu flotante esta activo.
                // Si se toca sobre el frame, desactiva el menu y oculta el frame.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    // Returning true consumes the touch, so taps on the overlay only close the
                    // menu and never reach the spinners underneath.
                    public boolean onTouch(View v, MotionEvent event) {
                        // Reports the touch as a click as well, as touch listeners on views are
                        // expected to do.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });

            }

            @Override
            public void onMenuCollapsed() {

                frameLayout.getBackground().setAlpha(0);
                // Removing the listener lets touches reach the form again once the menu is closed.
                frameLayout.setOnTouchListener(null);

            }
        });

        FloatingActionButton btnLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton btnNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton btnGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton btnEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        // Each of the four buttons delegates to one action method; limpiarScore gets the root view
        // so Comun can reset the form widgets.
        btnLimpiar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                limpiarScore(view);
            }
        });
        btnNotificar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notificarScore();
            }
        });
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                salvarScore();
            }
        });
        btnEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enviarScore();
            }
        });

        // Inicializar el objeto Snackbar.
        snack = Snackbar.make(view,"",Snackbar.LENGTH_LONG);
        // Keeps the Snackbar's own text view so its style can be set once here and its text
        // changed later without rebuilding the Snackbar.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);

        //Ajustar el texto de la Snackbar.
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN){
            // setTextAlignment exists only from API 17, so older devices rely on the gravity set
            // below.
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        // Allows up to five lines so a long severity text is not cut off.
        tv.setMaxLines(5);

        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Replaces the long duration given to make, so the result bar stays visible until
        // dismissed in code.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        //Recuperar en RelativeLayout sobre el que se maneja el estado del Snackbar.
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        //Inicialización del array de valores para la vareable "Estado".
        final int[] selectedValues1 = getResources().getIntArray(R.array.yal_estadoV_array);

        //Recuperamos el objeto spinner "Estado".
        final Spinner spinner1 = (Spinner) view.findViewById(R.id.spnEstado);

        // The value array and the label array must have the same length and order, because the
        // position chosen here indexes the value array directly; the same rule holds for the other
        // five spinners.
        final ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.yal_estado_array, R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spinner1.setAdapter(adapter1);

        // Every selection stores a weight and recomputes the result at once, so the total always
        // matches the current spinner positions.
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {

                //Obtenemos el valor del item seleccionador y asignamos la carga correspondiente.
                int selectedValue = selectedValues1[selectedItemPosition];

                // A value of -1 in the array marks the option as unanswered, so id1 keeps the same
                // -1 sentinel that sumarTotales and scoreCompleto skip.
                if(selectedValue!=-1)
                    id1 = selectedValue;
                else
                    id1 = -1;

                //Mostrar el acumulado de los puntos en función de los valores elegidos.
                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                // Losing the selection counts as unanswered.
                id1=-1;
                mostrarResultado();

            }
        });

        //Inicialización del array de valores para la vareable "Respuesta a estímulos".
        final int[] selectedValues2 = getResources().getIntArray(R.array.yal_respuestaV_array);

        //Recuperamos el objeto spinner "Respuesta a estímulos".
        final Spinner spinner2 = (Spinner) view.findViewById(R.id.spnRespuesta);

        // Same pattern for the second item: the label array and value array must align by
        // position.
        final ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.yal_respuesta_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spinner2.setAdapter(adapter2);

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {

                //Obtenemos el valor del item seleccionador y asignamos la carga correspondiente.
                int selectedValue = selectedValues2[selectedItemPosition];

                if(selectedValue!=-1)
                    id2 = selectedValue;
                else
                    id2 = -1;

                //Mostrar el acumulado de los puntos en función de los valores elegidos.
                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                id2=-1;
                mostrarResultado();

            }
        });

        //Inicialización del array de valores para la vareable "Llanto".
        final int[] selectedValues3 = getResources().getIntArray(R.array.yal_llantoV_array);

        //Recuperamos el objeto spinner "Llanto".
        final Spinner spinner3 = (Spinner) view.findViewById(R.id.spnLlanto);

        // Third item, stored in id3 with the same rules as the first.
        final ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.yal_llanto_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spinner3.setAdapter(adapter3);

        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {

                //Obtenemos el valor del item seleccionador y asignamos la carga correspondiente.
                int selectedValue = selectedValues3[selectedItemPosition];

                if(selectedValue!=-1)
                    id3 = selectedValue;
                else
                    id3 = -1;

                //Mostrar el acumulado de los puntos en función de los valores elegidos.
                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                id3=-1;
                mostrarResultado();

            }
        });

        //Inicialización del array de valores para la vareable "Tiempo de reaccion".
        final int[] selectedValues4 = getResources().getIntArray(R.array.yal_reaccionV_array);

        //Recuperamos el objeto spinner "Reaccion".
        final Spinner spinner4 = (Spinner) view.findViewById(R.id.spnReaccion);

        // Fourth item, stored in id4 with the same rules as the first.
        final ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(), R.array.yal_reaccion_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spinner4.setAdapter(adapter4);

        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {

                //Obtenemos el valor del item seleccionador y asignamos la carga correspondiente.
                int selectedValue = selectedValues4[selectedItemPosition];

                if(selectedValue!=-1)
                    id4 = selectedValue;
                else
                    id4 = -1;

                //Mostrar el acumulado de los puntos en función de los valores elegidos.
                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                id4=-1;
                mostrarResultado();

            }
        });

        //Inicialización del array de valores para la vareable "Color".
        final int[] selectedValues5 = getResources().getIntArray(R.array.yal_colorV_array);

        //Recuperamos el objeto spinner "Color".
        final Spinner spinner5 = (Spinner) view.findViewById(R.id.spnColor);

        // Fifth item, stored in id5; the field color is separate from this item and is set only by
        // mostrarResultado.
        final ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(), R.array.yal_color_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spinner5.setAdapter(adapter5);

        spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {

                //Obtenemos el valor del item seleccionador y asignamos la carga correspondiente.
                int selectedValue = selectedValues5[selectedItemPosition];

                if(selectedValue!=-1)
                    id5 = selectedValue;
                else
                    id5 = -1;

                //Mostrar el acumulado de los puntos en función de los valores elegidos.
                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                id5=-1;
                mostrarResultado();

            }
        });

        //Inicialización del array de valores para la vareable "Hidratación".
        final int[] selectedValues6 = getResources().getIntArray(R.array.yal_hidratacionV_array);

        //Recuperamos el objeto spinner "Hidratación".
        final Spinner spinner6 = (Spinner) view.findViewById(R.id.spnHidratacion);

        // Sixth item, stored in id6, the last field scoreCompleto checks.
        final ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(), R.array.yal_hidratacion_array, R.layout.score_spinner_item);
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        spinner6.setAdapter(adapter6);

        spinner6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId) {

                //Obtenemos el valor del item seleccionador y asignamos la carga correspondiente.
                int selectedValue = selectedValues6[selectedItemPosition];

                if(selectedValue!=-1)
                    id6 = selectedValue;
                else
                    id6 = -1;

                //Mostrar el acumulado de los puntos en función de los valores elegidos.
                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                id6=-1;
                mostrarResultado();

            }
        });

    }

    /**
     * Mostrar el acumulado de los puntos en función de los valores elegidos.
     */
    private void mostrarResultado(){

        //Valores iniciales.
        total = -1;
        // Neutral colour kept when nothing is answered; notificar2Score and scoreCompleto read
        // whatever color ends up set here.
        color = 0xFFC0C0C0;
        texto="";

        // Folds the six weights into total, skipping -1; for weights 2, -1, 3, 0, -1, 4 the total
        // goes -1, 2, 2, 5, 5, 5, 9.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);

        // Bands are picked even when some items are still unanswered, so a partial form already
        // shows a colour and label for its running total.
        if(total!=-1) {

            // Total up to 7 is the first band, 8 to 10 the second, 11 or more the third; a total
            // of 9 gives the orange constant and yal_valor_2.
            if (total <= 7) { //Leve.
                color = 0xFF4CAF50;
                texto = getResources().getString(R.string.yal_valor_1);
            }

            if (total >= 8 && total <= 10) { //Moderado.
                color = 0xFFFF9800;
                texto = getResources().getString(R.string.yal_valor_2);
            }

            if (total > 10) { //Grave.
                color = 0xFFF44336;
                texto = getResources().getString(R.string.yal_valor_3);
            }

            // Comun.snackbarBottom shows total and label in the bar; the application context is
            // passed rather than the activity.
            Comun.snackbarBottom(getActivity().getApplicationContext(),tv,snack,total,texto);

        }else{

            // With no answered item the bar stays shown but empty.
            tv.setText("");
            snack.show();

        }

        // Runs after color is set, because scoreCompleto tints the icon with that colour.
        scoreCompleto(getView());

    }

    /**
     * Verificar si el test es completo. Si es así, modificar el icono del sagbar inferior.
     */
    public boolean scoreCompleto(View v){

        // The icon is looked up in the view passed in, so v must be the inflated root that
        // contains txtImg.
        ImageView img = (ImageView) v.findViewById(R.id.txtImg);

        // Complete only when all six items have a weight other than -1.
        if(id1!= -1 && id2!= -1 && id3!= -1 && id4!= -1 && id5!= -1 && id6!=-1){

            // Comun.recuperarColor maps the band colour to a colour resource, so the done icon
            // carries the severity colour.
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);

        }else{

            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);

        }

        // Returns true on both paths.
        return true;

    }

    public void limpiarScore(View v){

        // Comun resets the form through the root view, the text view and the Snackbar; the
        // remembered patient id and observations are cleared so the next dialog shows hints again.
        Comun.limpiarScores(v,tv,snack);
        idpat = "";
        observ = "";

    }

    public void notificarScore(){

        // Notification goes through the patient dialog first; notificar2Score runs only after the
        // dialog's positive button.
        dialogoId("notify");

    }

    /**
     * Shows the pplus_funcion message and does nothing else.
     */
    public void salvarScore(){

        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();

    }

    /**
     * Shows the pplus_funcion message and does nothing else.
     */
    public void enviarScore(){

        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();

    }

    /**
     * Opens InfoFragment with the info text and link resources in place of this fragment and adds
     * the change to the back stack, so Back returns to the form.
     */
    public void infoScore(){

        Bundle args = new Bundle();
        args.putString("section_number", mParam1);
        args.putString("info", getResources().getString(R.string.info_yal));
        args.putString("link", getResources().getString(R.string.yal_link));
        args.putString("opc", "opcion");

        // setArguments then replaces the bundle given to this fragment with args.
        Fragment fragment = InfoFragment.newInstance(mParam1,getResources().getString(R.string.info_yal),getResources().getString(R.string.yal_link), "opcion");
        fragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content,fragment)
                .addToBackStack(getClass().getName())
                .commit();

        ((MainActivity) getActivity()).setOriginalMenu(mParam1);

    }

    /**
     * Me traigo el id del paciente para la notificacion.
     * @param idPaciente identificador del paciente
     */
    public void notificar2Score(String idPaciente){

        // Notification colour is taken from the colour resources rather than the ARGB constants
        // held in color.
        int colorNotif;

        // Compares against the constants set in mostrarResultado. Any value other than the green
        // or orange ones falls into the last branch, but an empty form (total -1) gets gris first.
        if (color == 0xFF4CAF50) {
            //Color verde.
            colorNotif = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == 0xFFFF9800) {
            //Color naranja.
            colorNotif = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            colorNotif = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            //Color rojo.
            colorNotif = Comun.getColorGoo(getContext(), R.color.rojo);
        }

        // Score title resource used as the notification label.
        String scoreLabel = getResources().getString(R.string.title_activity_yale);

        // A blank id is replaced with the default patient label, the same rule dialogoId applies.
        if(idPaciente.equals("")){
            idPaciente = getResources().getString(R.string.paciente_id_default);
        }

        // Passes the class simple name, the current total and label, and the chosen colour to
        // Comun.createNotification.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), scoreLabel,
                idPaciente, total, texto, colorNotif);

        // Closes the floating menu if it is still open once the notification is posted.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }

    }

    /***
     * Metodo para el dialogo de introduccion de la identificacion del paciente o intervencion en emergencia.
     */
    public void dialogoId(final String opcion){

        //Dialogo para introducir el id del paciente o intervencion en emergencias y las observaciones.
        AlertDialog.Builder popDialog = new AlertDialog.Builder(getActivity());
        // Inflating with a null parent is needed here because the dialog, not a view group,
        // becomes the layout's owner.
        View viewDialog = (getActivity()).getLayoutInflater().inflate(R.layout.id_dialog, null);
        popDialog.setView(viewDialog);
        popDialog.setTitle(getResources().getString(R.string.paciente));
        popDialog.setMessage(getResources().getString(R.string.paciente_id));
        popDialog.setIcon(R.mipmap.ic_launcher);
        popDialog.setCancelable(true);

        //Recuperar el campo de identificacion.
        final EditText ev = (EditText) viewDialog.findViewById(R.id.edtPacienteId);

        // Prefills the last accepted id so repeated notifications for one patient need no
        // retyping; otherwise only a hint is shown.
        if(idpat.equals("")){
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        }else {
            ev.setText(idpat);
        }

        //Recuperar el campo de observaciones.
        final EditText evObs = (EditText) viewDialog.findViewById(R.id.edtObservaciones);

        // Same rule for the observations field.
        if(observ.equals("")){
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        }else {
            evObs.setText(observ);
        }

        //Crear botones.
        popDialog.setPositiveButton(getResources().getString(R.string.aceptar),new DialogInterface.OnClickListener() {
            // Blank fields are replaced with default strings, so after one accept idpat and observ
            // stay non-empty until limpiarScore clears them.
            public void onClick(DialogInterface dialog, int w) {

                idpat=ev.getText().toString();

                if(idpat.equals("")){
                    idpat=getResources().getString(R.string.paciente_id_default);
                }

                observ=evObs.getText().toString();

                if(observ.equals("")){
                    observ=getResources().getString(R.string.paciente_sin_obs);
                }

                // Chooses the action from the option passed to dialogoId; any value other than
                // "notify" and "save" goes to the email branch.
                switch (opcion){

                    case "notify":
                        notificar2Score(idpat);

                        // The log text joins total and label with a newline, as plain text.
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar),getResources().getString(R.string.title_activity_yale),
                                idpat,observ,
                                getResources().getString(R.string.total_score)+total+"\n"+texto);

                        // Each notification also writes one log row to the database.
                        Logs l = new Logs(msg);
                        db.createLogs(l);
                        break;

                    // The summary uses an HTML line break because it is placed in the report;
                    // crearScoreHTML turns it back into a newline for the log.
                    case "save":
                        //Metodo para generar el fichero html con los valores del score.
                        crearScoreHTML(getResources().getString(R.string.title_activity_yale),
                                idpat,observ,
                                getResources().getString(R.string.total_score)+total+"<br/>"+texto,
                                "salvar");

                        break;

                    default:
                        //Metodo para generar el fichero html con los valores del score.
                        crearScoreHTML(getResources().getString(R.string.title_activity_yale),
                                idpat,observ,
                                getResources().getString(R.string.total_score)+total+"<br/>"+texto,
                                "email");

                }

            }
        });

        // Cancel closes the dialog and leaves idpat and observ as they were.
        popDialog.setNegativeButton(getResources().getString(R.string.cancelar),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int w) {
                dialog.cancel();
            }
        });

        // show does not block, so the menu is collapsed while the dialog is already on screen.
        popDialog.create().show();

        if(fabMenu.isExpanded()) {
            fabMenu.collapse();
        }

    }

    /**
     * Metodo para generar un fichero html desde los variables de la app (rlt01)
     */
    public void crearScoreHTML(String title, String idPaciente,String observaciones,
                               String resumen, String accion){

        // A blank id is replaced with the default label before it reaches the report and the
        // database.
        if(idPaciente.equals("")){
            idPaciente = getResources().getString(R.string.paciente_id_default);
        }

        // Builds the HTML report from rlt01 together with the given texts, the band colour and the
        // total; the same code is stored or attached.
        String code = Comun.crearHTMLScore(getActivity().getApplicationContext(),
                rlt01,title,idPaciente,observaciones,resumen,color,total);

        // "salvar" stores locally; any other value takes the email path.
        if(accion.equals("salvar")){

            // The log gets the summary with HTML breaks turned back into newlines.
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar),title,
                    idPaciente,observaciones,
                    resumen.replace("<br/>","\n"));

            Logs l = new Logs(msg);
            db.createLogs(l);

            //Guardar el score en la tabla "assessment" de la BD.
            Assessment assess = new Assessment(idPaciente,title,code,total,texto,color,observaciones);
            // Stores the HTML, total, label, colour and observations as one assessment row.
            db.createAssessment(assess);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();

        }else{

            // The log row is written before the file and the email, so it remains even if either
            // of those fails.
            try {

                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email),title,
                        idPaciente,observaciones,
                        resumen.replace("<br/>","\n"));

                Logs l = new Logs(msg);
                db.createLogs(l);

                //Crear el fichero html en la cache y adjuntarlo al email.
                Comun.createCachedFile(getActivity(), "score.html", code);

                // score.html must match the name given to createCachedFile above, since the email
                // intent attaches the cached file by that name.
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                                                        getResources().getString(R.string.title_activity_yale),
                                                        getResources().getString(R.string.email_adj), "score.html"));

            } catch (IOException e) {
                // A failure writing the cache file is shown to the user as the exception text.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            }catch (ActivityNotFoundException ex){
                // No app could handle the email intent, so a message about the email app is shown
                // instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adds the score menu to the host's action bar, possible because setHasOptionsMenu was
        // called in onCreate.
        inflater.inflate(R.menu.score, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both score actions only show the pplus_funcion message and report the item as handled.
        switch (item.getItemId()) {

            case R.id.action_info:

                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;

            case R.id.action_alarma:

                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();

                return true;

            default:
                // Other items, such as navigation, go to the default handling.
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Contract the host activity must implement, checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onResume(){

        super.onResume();

    }

    @Override
    public void onDestroy(){

        super.onDestroy();
        // Asks the runtime for a garbage collection when the fragment is destroyed.
        Runtime.getRuntime().gc();

    }

    @Override
    public void onDestroyView(){

        super.onDestroyView();

        // Restores the host menu title matching where the screen was opened from: the list title
        // for "lista", the home title for anything else.
        if(mParam2.equals("lista")){
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        }else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }

    }

    /**
     * Adds one weight to a running total where -1 means nothing yet: the first answered weight
     * replaces -1, later ones are added, and add equal to -1 leaves total unchanged.
     */
    public int sumarTotales(int add, int total){

        // Starting from -1 with add 3 gives 3, not 2, which is why the first weight is assigned
        // instead of added.
        if(total==-1) {
            if (add != -1) {
                total = add;
            }
        }else{
            // From 5 with add 4 the result is 9; from 5 with add -1 it stays 5.
            if (add != -1) {
                total = total + add;
            }
        }

        return total;

    }

}

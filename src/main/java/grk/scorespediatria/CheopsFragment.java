/*
 * Runs a six-item scoring form. Each spinner maps its chosen row to a point value from an integer
 * resource array, stores it in one of id1 to id6 and calls mostrarResultado. That method sums the
 * answered items through sumarTotales, picks a color and band text, updates the snackbar, and
 * refreshes the completion icon through scoreCompleto. The shared total, color and texto fields
 * feed the later actions: the notify button opens dialogoId, whose accept handler calls
 * notificar2Score and writes a log row through DatabaseHelper, while crearScoreHTML builds an HTML
 * report that is either stored as an Assessment or attached to an email. The host must be a
 * MainActivity that implements OnFragmentInteractionListener, and onCreate must read the arguments
 * before initViews uses the title.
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
 * {@link CheopsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CheopsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CheopsFragment extends Fragment {
    private static final String TAG = "PediatricScores";
    /**
     * Bundle keys under which newInstance stores the title and the option string; onCreate reads
     * them back, and onDestroyView compares the option with "lista".
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    /**
     * mParam1 is the title shown in the action bar and passed to InfoFragment; mParam2 is the
     * option that decides which menu onDestroyView restores.
     */
    private String mParam1;
    private String mParam2;

    private Tracker mTracker;

    private OnFragmentInteractionListener mListener;
    private RelativeLayout rlt01;
    private FloatingActionsMenu fabMenu;
    /**
     * Each idN holds the points of one form item, with -1 meaning unanswered; total is -1 until at
     * least one item is answered, and color is the ARGB band color chosen in mostrarResultado.
     */
    private int id1=-1,id2=-1,id3=-1,id4=-1,id5=-1,id6=-1,total=-1,color=0;
    /**
     * Band text for the current total, empty when no band applies; it is copied into
     * notifications, logs and the HTML report.
     */
    private String texto="";
    /**
     * Last patient id and observations accepted in dialogoId, used to prefill the dialog the next
     * time it opens; limpiarScore clears both.
     */
    private String idpat="",observ="";
    /**
     * Result snackbar and its text view, created once in initViews and reused by every
     * mostrarResultado call.
     */
    private Snackbar snack;
    private TextView tv;
    private DatabaseHelper db;

    public CheopsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CheopsFragment.
     */
    public static CheopsFragment newInstance(String param1, String param2) {
        CheopsFragment fragment = new CheopsFragment();
        // The bundle survives fragment re-creation, so onCreate reads both values back from it
        // instead of from fields.
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment would never get onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    public void onButtonPressed(Uri uri) {
        // The listener is null before onAttach and after onDetach, so the call is skipped outside
        // those bounds.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the listener interface fails at once with a
        // RuntimeException instead of failing later on first use.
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
        // Dropping the reference keeps a detached activity from being called or held by this
        // fragment.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_cheops, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Casts the host to MainActivity and uses mParam1, so it must run after onCreate and only
     * under that activity; it also opens the DatabaseHelper used by the log and save paths.
     */
    public void initViews(View view){
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        db = new DatabaseHelper(getActivity());
        //fragment
        final FrameLayout frameLayout=(FrameLayout) view.findViewById(R.id.frame_layout);
        // The frame acts as a dimming overlay: fully transparent while the floating menu is
        // closed, nearly opaque (240 of 255) while it is open.
        frameLayout.getBackground().setAlpha(0);
        //Resto
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        //Listener al pulsar el boton
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // While the menu is open, any touch on the overlay closes it; returning true
                // consumes the touch so it never reaches the form below.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick keeps accessibility services informed that the touch acted
                        // as a click.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }
            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener on collapse lets touches reach the form again once the
                // transparent overlay stays on screen.
                frameLayout.setOnTouchListener(null);
            }
        });

        final FloatingActionButton fabLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        final FloatingActionButton fabNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        final FloatingActionButton fabSalvar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        final FloatingActionButton fabEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This passes the view given to initViews, the fragment root, not the clicked
                // button, so limpiarScore can reach the whole form.
                limpiarScore(view);
            }
        });
        fabNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });
        // Save and email buttons only show the same feature-unavailable toast; the save and email
        // branches of dialogoId are not reached from here.
        fabSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });
        fabEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        //Snackbar resultado score
        snack = Snackbar.make(view,"", Snackbar.LENGTH_LONG);

        // Looks up the design library's internal snackbar text view so its alignment, size and
        // line count can be changed.
        tv = (TextView)snack.getView().findViewById(android.support.design.R.id.snackbar_text);

        // setTextAlignment exists only from API 17, so older devices rely on the gravity set next.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        // getDimension already returns pixels, so the unit is PX to avoid scaling twice.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);

        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // The duration is switched to indefinite after creation, so the result stays visible until
        // the snackbar is updated or dismissed.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // This layout is handed to Comun.crearHTMLScore when a report is built.
        rlt01=(RelativeLayout) view.findViewById(R.id.rtl01);

        // Point values run in parallel with the label array, so row i of the spinner scores
        // selectedValues1[i]; both resources need the same length or indexing fails.
        final int[] selectedValues1=getResources().getIntArray(R.array.che_llantoV_array);
        Spinner sp1=(Spinner) view.findViewById(R.id.spnLlanto);
        ArrayAdapter<CharSequence> adapter1=ArrayAdapter.createFromResource(getActivity(),R.array.che_llanto_array,R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        sp1.setAdapter(adapter1);
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A value of -1 in the array marks a row with no score, which resets the item to
                // unanswered.
                int selectedValue=selectedValues1[i];
                if(selectedValue != -1)
                    id1=Integer.valueOf(selectedValue);
                else
                    id1=-1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // An empty selection also counts as unanswered and still refreshes the result.
                id1=-1;
                mostrarResultado();
            }
        });

        // Second item, following the same parallel label/value scheme and writing into id2.
        final int[] selectedValues2=getResources().getIntArray(R.array.che_expresionfV_array);
        Spinner sp2=(Spinner) view.findViewById(R.id.spnExpresionf);
        ArrayAdapter<CharSequence> adapter2=ArrayAdapter.createFromResource(getActivity(),R.array.che_expresionf_array,R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        sp2.setAdapter(adapter2);
        sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int selectedValue=selectedValues2[i];
                if(selectedValue != -1)
                    id2=Integer.valueOf(selectedValue);
                else
                    id2=-1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id2=-1;
                mostrarResultado();
            }
        });

        // Third item, same scheme, writing into id3.
        final int[] selectedValues3=getResources().getIntArray(R.array.che_expresionvV_array);
        Spinner sp3=(Spinner) view.findViewById(R.id.spnExpresionv);
        ArrayAdapter<CharSequence> adapter3=ArrayAdapter.createFromResource(getActivity(),R.array.che_expresionv_array,R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        sp3.setAdapter(adapter3);
        sp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int selectedValue=selectedValues3[i];
                if(selectedValue != -1)
                    id3=Integer.valueOf(selectedValue);
                else
                    id3=-1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id3=-1;
                mostrarResultado();
            }
        });

        // Fourth item, same scheme, writing into id4.
        final int[] selectedValues4=getResources().getIntArray(R.array.che_troncoV_array);
        Spinner sp4=(Spinner) view.findViewById(R.id.spnTronco);
        ArrayAdapter<CharSequence> adapter4=ArrayAdapter.createFromResource(getActivity(),R.array.che_tronco_array,R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        sp4.setAdapter(adapter4);
        sp4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int selectedValue=selectedValues4[i];
                if(selectedValue != -1)
                    id4=Integer.valueOf(selectedValue);
                else
                    id4=-1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id4=-1;
                mostrarResultado();
            }
        });

        // Fifth item, same scheme, writing into id5.
        final int[] selectedValues5=getResources().getIntArray(R.array.che_extremidadesV_array);
        Spinner sp5=(Spinner) view.findViewById(R.id.spnExtremidades);
        ArrayAdapter<CharSequence> adapter5=ArrayAdapter.createFromResource(getActivity(),R.array.che_extremidades_array,R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        sp5.setAdapter(adapter5);
        sp5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int selectedValue=selectedValues5[i];
                if(selectedValue != -1)
                    id5=Integer.valueOf(selectedValue);
                else
                    id5=-1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id5=-1;
                mostrarResultado();
            }
        });

        // Sixth item, same scheme, writing into id6.
        final int[] selectedValues6=getResources().getIntArray(R.array.che_piernasV_array);
        Spinner sp6=(Spinner) view.findViewById(R.id.spnPiernas);
        ArrayAdapter<CharSequence> adapter6=ArrayAdapter.createFromResource(getActivity(),R.array.che_piernas_array,R.layout.score_spinner_item);
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        sp6.setAdapter(adapter6);
        sp6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int selectedValue=selectedValues6[i];
                if(selectedValue != -1)
                    id6=Integer.valueOf(selectedValue);
                else
                    id6=-1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id6=-1;
                mostrarResultado();
            }
        });
    }

    /**
     * Recomputes the whole result from the six stored item values on every selection change, so no
     * running state carries over between calls.
     */
    private void mostrarResultado(){
        //Resultado
        total = -1; color=0xFFC0C0C0; texto="";
        //Sumar
        total=sumarTotales(id1,total);
        total=sumarTotales(id2,total);
        total=sumarTotales(id3,total);
        total=sumarTotales(id4,total);
        total=sumarTotales(id5,total);
        total=sumarTotales(id6,total);

        // Bands: 0–4 green, 5–8 and 9–11 orange with different texts, 12–13 red; a total above 13
        // matches no band and keeps the gray color and empty text from the reset.
        if(total >= 0) {
            if(total <= 4){
                color=0xFF4CAF50; texto=getResources().getString(R.string.che_valor_1);
            }
            if(total >= 5 && total <= 8) {
                color = 0xFFFF9800; texto=getResources().getString(R.string.che_valor_2);
            }
            if(total >= 9 && total <= 11) {
                color = 0xFFFF9800; texto=getResources().getString(R.string.che_valor_3);
            }
            if(total >= 12 && total <= 13) {
                color = 0xFFF44336; texto=getResources().getString(R.string.che_valor_4);
            }
            // Any total of 0 or more is shown, even with items still unanswered; completeness is
            // signalled separately by the icon.
            Comun.snackbarBottom(getActivity().getApplicationContext(),tv,snack,total,texto);
        }else{
            // With nothing answered, the snackbar is still shown but with empty text.
            tv.setText("");
            snack.show();
        }
        // Uses the fragment root, since the status icon lives outside the spinner that triggered
        // the update.
        scoreCompleto(getView());
    }

    /**
     * Shows a gray warning icon while any item is -1, otherwise a done icon tinted by the band
     * color; the return value is always true.
     */
    public boolean scoreCompleto(View view){
        final ImageView imageView=(ImageView) view.findViewById(R.id.txtImg);
        if(id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1 || id6 == -1){
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imageView.setImageResource(R.mipmap.ic_warning);
        } else {
            // Comun.recuperarColor turns the ARGB band value into a color resource id, which
            // ContextCompat then resolves.
            imageView.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imageView.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    public void limpiarScore(View view){
        // Form reset is delegated to Comun with the root view, text view and snackbar; the
        // remembered patient data is cleared here because Comun does not receive it.
        Comun.limpiarScores(view, tv, snack);

        idpat="";
        observ="";
    }

    public void notificarScore(){
        // Notification goes through the patient dialog first, so the id and observations are
        // collected before notificar2Score runs.
        dialogoId("notify");
    }

    public void salvarScore(){
        Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
    }

    public void enviarScore(){
        Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens InfoFragment with this score's title, description text and link resources, replacing
     * the main content.
     */
    public void infoScore(){
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_che));
        args.putString("link", getResources().getString(R.string.che_link));
        args.putString("opc", "opcion");

        Fragment info = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_che), getResources().getString(R.string.che_link), "opcion");
        // setArguments is called after newInstance, so this bundle is the one the new fragment
        // reads from getArguments.
        info.setArguments(args);

        // addToBackStack lets Back return to this form instead of leaving the screen.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, info)
                .addToBackStack(getClass().getName())
                .commit();

        //para mostrar la ficha original
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Builds a system notification from the current total, band text and a color resource matched
     * to the band.
     */
    public void notificar2Score(String p){
        int color2;
        String paciente;

        // Only the exact green and orange values set in mostrarResultado are matched. Every other
        // value, including the gray kept when no band applies, maps to the red resource, except an
        // empty form (total -1), which maps to gris.
        if(color == 0xFF4CAF50)
            color2 = Comun.getColorGoo(getContext(),R.color.verde);
        else if(color == 0xFFFF9800) {
            color2 = Comun.getColorGoo(getContext(),R.color.naranja);
        } else if(total == -1) {
            color2 = Comun.getColorGoo(getContext(),R.color.gris);
        } else
            color2 = Comun.getColorGoo(getContext(),R.color.rojo);

        // An empty patient id falls back to the default id string, so the notification never shows
        // a blank patient.
        if(p.equals(""))
            paciente = getResources().getString(R.string.paciente_id_default);
        else
            paciente = p;

        //Notificacion
        Comun.createNotification(getActivity(),getActivity().getApplicationContext(),this.getClass().getSimpleName(),getResources().getString(R.string.title_activity_cheops), paciente, total, texto, color2);

        // Collapsing closes the menu and, through its listener, removes the dimming overlay.
        if(fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }


    /**
     * Shows a patient id and observations dialog; on accept it fills idpat and observ and
     * dispatches on opcion: "notify" notifies and logs, "save" builds and stores a report, and any
     * other value builds and emails one.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater li = getActivity().getLayoutInflater();
        View view = li.inflate(R.layout.id_dialog, null);
        builder.setView(view);

        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText ev =(EditText)view.findViewById(R.id.edtPacienteId);
        // A remembered id is shown as text to edit; without one only the hint appears, so an empty
        // field stays empty.
        if(idpat.equals(""))
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        else
            ev.setText(idpat);

        final EditText evObs =(EditText)view.findViewById(R.id.edtObservaciones);
        if(observ.equals(""))
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        else
            evObs.setText(observ);

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Empty inputs are replaced with default strings before dispatch, so later steps
                // and the next dialog opening see non-empty values.
                idpat=ev.getText().toString();
                if(idpat.equals(""))
                    idpat=getResources().getString(R.string.paciente_id_default);
                observ=evObs.getText().toString();
                if(observ.equals(""))
                    observ=getResources().getString(R.string.paciente_sin_obs);

                switch(opcion){
                    case "notify":
                        notificar2Score(idpat);
                        //Añadir log evento
                        String strLog= Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_cheops), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs log = new Logs(strLog);
                        db.createLogs(log);
                        break;
                    case "save":
                        // Passes "salvar" so crearScoreHTML takes its database branch; the default
                        // case passes "email".
                        crearScoreHTML(getResources().getString(R.string.title_activity_cheops), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto,"salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_cheops), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto,"email");
                        break;
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        // show returns without waiting for the user, so the menu collapses as soon as the dialog
        // appears.
        builder.create().show();
        if(fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Renders the current score as HTML through Comun, then either logs it and stores it as an
     * Assessment ("salvar") or logs it and mails it as an attachment (any other opcion).
     */
    public void crearScoreHTML(String instrumento, String p, String o, String resultado, String opcion){
        String paciente;

        if(p.equals(""))
            paciente = getResources().getString(R.string.paciente_id_default);
        else
            paciente = p;

        //Crear fichero HTML
        String strHTML = Comun.crearHTMLScore(getActivity().getApplicationContext(),rlt01,instrumento, paciente, o, resultado, color, total);

        if(opcion.equals("salvar") ) {
            //Añadir log evento
            String strLog = Comun.crearMsgLogs(getResources().getString(R.string.guardar), instrumento, paciente, o, resultado.replace("<br/>", "\n"));
            Logs log = new Logs(strLog);
            db.createLogs(log);

            //Guardar en BD el score
            Assessment sc = new Assessment(paciente,instrumento,strHTML,total,texto,color,o);
            // insert assessment in score table
            db.createAssessment(sc);
            Toast.makeText(getActivity(),getResources().getString(R.string.guardar_score),Toast.LENGTH_SHORT).show();
        }else{
            //Email
            try {
                //Añadir log evento
                String strLog = Comun.crearMsgLogs(getResources().getString(R.string.email), instrumento, paciente, o, resultado.replace("<br/>", "\n"));
                Logs log = new Logs(strLog);
                db.createLogs(log);

                // The report is written to a cached file named score.html, and the email intent
                // refers to that same name, so the two must match.
                Comun.createCachedFile(getActivity(), "score.html", strHTML);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_cheops), getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                // An IOException raised in this block is reported to the user with its message
                // instead of crashing; the log row written before it stays in the database.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // startActivity throws this when no app can handle the send intent, which is
                // reported with a toast.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu whose alarm and info items are handled below.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both items show only the feature-unavailable toast and return true to consume the event;
        // other ids go to the default handling.
        switch(id){
            case R.id.action_alarma:
                Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_info:
                Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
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
        // Only requests a garbage collection run; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Eliminar opciones menu y activar el original
        if (mParam2.equals("lista"))
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }


    /**
     * Adds one item's points while keeping -1 as "nothing answered yet": an unanswered id leaves
     * total unchanged, and the first answered id replaces -1 rather than adding to it; for example
     * id 0 with total -1 gives 0, not -1.
     */
    public int sumarTotales(int id, int total){
        if(total == -1) {
            if (id != -1)
                total = id;
        }else{
            if (id != -1)
                total = total + id;
        }
        return total;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}

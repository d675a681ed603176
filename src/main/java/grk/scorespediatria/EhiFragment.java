/*
 * Lets the user pick one of three grades in a radio group, then shows the grade's label,
 * description and color in a snackbar that stays open, and in a status icon. Each radio change
 * sets id1, and mostrarResultado derives total, clasi, texto and color from it; later actions read
 * these shared fields. The notify action opens a patient dialog whose accept button sends a system
 * notification and writes a log entry. crearScoreHTML turns the visible radio buttons into an HTML
 * report that is either stored as an assessment or attached to an e-mail, and limpiarScore resets
 * the shared state. The host must be a MainActivity that also implements
 * OnFragmentInteractionListener, since the fragment casts to both.
 */
package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

/**
 * Keeps the current selection and its derived result in instance fields, so every FAB action,
 * dialog and report works on whatever the last radio change or clear left behind.
 */
public class EhiFragment extends Fragment {

    ////////////////////////////////    CONSTANTES   ///////////////////////////////////////////
    private static final String TAG = "PediatricScores";

    /**
     * Bundle keys written by newInstance and read back in onCreate; the stored key strings differ
     * from the constant names.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * mParam1 becomes the action bar title and is passed on to InfoFragment; mParam2 decides in
     * onDestroyView which menu is restored, with "lista" selecting the list menu.
     */
    private String mParam1;  //titulo
    private String mParam2; //opciones

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
     * is detached.
     */
    private OnFragmentInteractionListener mListener;

    //Base de datos
    private DatabaseHelper db;

    //sumatorio totoales
    private int id1 = 0;
    /**
     * id1 holds the chosen grade 1 to 3, or 0 when nothing is chosen. total is recomputed from it
     * on each change and is stored with a saved assessment.
     */
    private int total = 0;

    /**
     * clasi (label prefix plus Roman numeral), color (ARGB) and texto (description) make up the
     * derived result. Notification, log and HTML builders read them as the last mostrarResultado
     * or limpiarScore call left them.
     */
    private String clasi ="";
    private int color = 0;
    private String texto = "";
    /**
     * idpat and observ remember the last accepted dialog input so the next dialog is prefilled; an
     * empty value means the dialog shows hints instead.
     */
    private String idpat = "";
    private String observ = "";


    //Objetos
    private RadioButton radioGrado1, radioGrado2, radioGrado3;
    /**
     * rlt01 is the container walked by crearHTMLScore. img is only looked up once scoreCompleto or
     * limpiarScore runs.
     */
    private RelativeLayout rlt01;
    private ImageView img;
    /**
     * One snackbar is created in initViews and reused for every result; tv is its own text view,
     * restyled there.
     */
    private Snackbar snack;
    private TextView tv;
    /**
     * Kept as a field so the dialog and notification code can collapse the floating menu after
     * acting.
     */
    private FloatingActionsMenu fabMenu;

    //Activitty Analytics
    private Tracker mTracker;

    /**
     * The framework re-creates fragments through this no-argument constructor; values arrive only
     * through the arguments bundle set by newInstance.
     */
    public EhiFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EhiFragment.
     */
    public static EhiFragment newInstance(String param1, String param2) {
        // Packs the title and option strings into the arguments bundle, so they survive
        // re-creation and are read back in onCreate.
        EhiFragment fragment = new EhiFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Para que se cree su propio menu de opciones
        setHasOptionsMenu(true);

        // Without arguments both params stay null; mParam1 is later used as the title, and mParam2
        // is compared in onDestroyView.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards a URI to the host only while attached, because mListener is null before onAttach
     * and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException when the host does not implement the
        // interface, instead of on the first callback.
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
        // Dropping the reference after detach stops the fragment from calling into an activity it
        // no longer belongs to.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ehi, container, false);
        // All view lookups and listeners are wired here, so fields such as tv, snack, rlt01 and
        // the radio buttons stay null until the view exists.
        initViews(rootView);
        return rootView;
    }

    // Este método nos permitira inicializar el Float Action Button
    public void initViews(View rootView) {
        //Creamos el menu dinamico
        ((MainActivity) getActivity()).setChangeMenu();
        //Asignamos el título
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        //Gestor base de datos
        db = new DatabaseHelper(getActivity());

        //Metodo para poder ocultar el menu si hacemos click fuera
        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent (alpha 0 of 255) and only dims while the floating
        // menu is open.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // When the menu opens, the overlay dims to alpha 240 and a touch listener
                // collapses the menu on any touch. Returning true consumes the event, so the views
                // underneath do not react to that tap.
                frameLayout.getBackground().setAlpha(240);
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
                // When the menu closes, removing the listener lets touches pass through the
                // transparent overlay again.
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
            }
        });


        //Botones del menu flotante
        FloatingActionButton vFabLimpiar = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        FloatingActionButton vFabNotificar = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        FloatingActionButton vFabGuardar = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        FloatingActionButton vFabEmail = (FloatingActionButton) rootView.findViewById(R.id.fab_email);

        // Four FAB actions are wired: clear, notify, save and e-mail. Only notify leads to the
        // patient dialog; save and e-mail show the pplus_funcion message.
        vFabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rootView is captured here so limpiarScore can find the result icon even if
                // scoreCompleto has never run.
                limpiarScore(rootView);
            }
        });

        vFabNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });

        vFabGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });

        vFabEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        //SnackBar

        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        // The snackbar's internal text view is fetched so its alignment, size and line count can
        // be changed.
        View view = snack.getView();
        tv = (TextView) view.findViewById(R.id.snackbar_text);

        //Forzar texto Centrado
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // setTextAlignment is only called on releases above JELLY_BEAN; the gravity set on the
            // next line also centres the text on older ones.
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        // getDimension already returns pixels, hence COMPLEX_UNIT_PX; giving the same number in sp
        // would scale it a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));

        //5 lineas de texto para que se amplie el SnackBar
        tv.setMaxLines(5);

        //Color de fondo del snack
        view.setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));

        //Le decimos que la duracion sea indifinida, para que permanezca siempre abierta
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        //Layout
        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);

        //RadioButton
        RadioGroup rdgGrado = (RadioGroup) rootView.findViewById(R.id.rdgGrado);
        // The three buttons are kept as fields so limpiarScore can uncheck each one.
        radioGrado1 = (RadioButton) rootView.findViewById(R.id.radioGrado1);
        radioGrado2 = (RadioButton) rootView.findViewById(R.id.radioGrado2);
        radioGrado3 = (RadioButton) rootView.findViewById(R.id.radioGrado3);

        // Maps the checked button id to a grade: radioGrado1 gives 1, radioGrado2 gives 2 and
        // radioGrado3 gives 3. Any other id, such as -1 when the group is cleared, leaves id1 as
        // it was, yet mostrarResultado still runs.
        rdgGrado.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // checkedId is the RadioButton selected
                switch (i) {
                    case R.id.radioGrado1:
                        id1 = 1;
                        break;
                    case R.id.radioGrado2:
                        id1 = 2;
                        break;
                    case R.id.radioGrado3:
                        id1 = 3;
                        break;
                }
                mostrarResultado();
            }
        });

        // Shows the snackbar with an empty title and text at start, so it is on screen before any
        // choice is made.
        Comun.snackbarBottom(tv, snack, "", "");

    }

    // Método que mostrará el resultado
    private void mostrarResultado(){
        // Resets the derived values on every call, so nothing from an earlier grade carries over;
        // the grey default stays when no grade branch matches.
        total = 0;
        color = Color.parseColor("#c0c0c0");
        texto = "";

        clasi = getResources().getString(R.string.ehi_total) +" ";
        // total starts at 0, and sumarTotales(id1, 0) returns id1 + 0, so total equals the grade.
        // For example, radioGrado2 gives id1 = 2 and total = 2, which selects orange, the prefix
        // plus "II" and ehi_valor_2. With id1 = 0, total is 0, no branch matches, and the snackbar
        // shows the bare prefix with empty text in grey.
        total = sumarTotales(id1, total);

        // -99 is the "no value" marker of sumarTotales; with 0 as the previous total it only comes
        // back when id1 itself is -99. The else branch then blanks the text but keeps the snackbar
        // shown.
        if (total != -99){
            if (total==1){
                color = Color.parseColor("#4caf50"); //verde
                clasi = clasi + "I";
                texto = getResources().getString(R.string.ehi_valor_1);
            }
            if (total==2){
                color = Color.parseColor("#ff9800"); //Naranja
                clasi = clasi + "II";
                texto = getResources().getString(R.string.ehi_valor_2);
            }
            if (total==3){
                color = Color.parseColor("#f44336"); //rojo
                clasi = clasi + "III";
                texto = getResources().getString(R.string.ehi_valor_3);
            }

            Comun.snackbarBottom(tv, snack, clasi, texto);
        }else{
            tv.setText("");
            snack.show();
        }

        //Icono de resultado
        scoreCompleto(getView());
    }

    //Metodo que nos avisa si todos los grupos están rellenados
    public boolean scoreCompleto(View rootView){
        // Refreshes the status icon: a grey warning while no grade is chosen, otherwise a check
        // mark tinted from the current result color through Comun.recuperarColor.
        img  = (ImageView) rootView.findViewById(R.id.txtImg);
        if (id1==0){
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        }else{
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        }

        // The result is true in every case, whatever the state of the score.
        return true;
    }

    public void limpiarScore(View rootView){
        // The buttons are unchecked one by one, and the field resets come after this. Whatever the
        // radio listener does meanwhile, the fields end as id1 0, empty strings and color 0.
        radioGrado1.setChecked(false);
        radioGrado2.setChecked(false);
        radioGrado3.setChecked(false);

        // img is only set once scoreCompleto has run, so it is looked up here when the score is
        // cleared before any grade was picked.
        if (img==null){
            img  = (ImageView) rootView.findViewById(R.id.txtImg);
        }

        img.setColorFilter(ContextCompat.getColor(getContext(),R.color.gris));
        img.setImageResource(R.mipmap.ic_warning);
        // Comun.limpiarScores also receives the snackbar and its text view. Clearing idpat and
        // observ makes the next dialog show hints again.
        Comun.limpiarScores(rootView, tv, snack);
        idpat = "";
        observ = "";
        id1 = 0;
        clasi = "";
        texto = "";
        // color 0 matches neither green nor orange, so a notification sent right after clearing
        // gets the grey icon, because id1 is also 0.
        color = 0;
    }



    /*OPCIONES MENU FLOTANTE*/

    public void notificarScore(){
        // Passes "notify", so the accept button of the dialog sends a notification and writes a
        // log entry.
        dialogoId("notify");
    }

    public void salvarScore(){
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore(){
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens InfoFragment in place of this fragment in main_content and adds the transaction to the
     * back stack under this class name, so Back returns here. The menu is then reset using the
     * title.
     */
    public void infoScore(){
        ///Abrimos el fragment Info
        Bundle bundle = new Bundle();
        bundle.putString("section_number", mParam1);
        bundle.putString("info", getResources().getString(R.string.info_ehi));
        bundle.putString("link", getResources().getString(R.string.ehi_link));
        bundle.putString("opc", ARG_SECTION_OPC);

        //Creamos el fragmento
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_ehi), getResources().getString(R.string.ehi_link), ARG_SECTION_OPC);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // commit only schedules the transaction, so the replacement happens after this method
        // returns.
        fragmentManager.beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();

        //Para ocultar el boton de menu
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    public void notificar2Score(String idPaciente){
        String titulo = "";
        // Picks the notification icon color from the stored result. Green and orange map to their
        // color resources; otherwise the icon is grey when no grade is chosen and red in every
        // other case. For example, after limpiarScore color is 0 and id1 is 0, giving grey, while
        // grade 3 leaves a red color with id1 = 3, giving red.
        int colorImagen = 0;

        //Segun el resultado ponemos un color de icono u otro
        if (color==Color.parseColor("#4caf50")) colorImagen = Comun.getColorGoo(getContext(), R.color.verde);
        else if (color==Color.parseColor("#ff9800")) colorImagen = Comun.getColorGoo(getContext(), R.color.naranja);
        else if (id1==0) colorImagen = Comun.getColorGoo(getContext(), R.color.gris);
        else colorImagen = Comun.getColorGoo(getContext(), R.color.rojo);

        titulo = getResources().getString(R.string.title_activity_ehi);

        // An empty id falls back to the paciente_id_default string, as the dialog does.
        if (idPaciente.equals("")) idPaciente = getResources().getString(R.string.paciente_id_default);

        // The notification carries clasi and texto, so it shows whatever mostrarResultado or
        // limpiarScore last left in those fields.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), titulo, idPaciente, clasi, texto, colorImagen);

        //Ocultamos el menu Flotante
        if(fabMenu.isExpanded()) fabMenu.collapse();
    }

    // Metodo donde se piden el id del paciente
    public  void  dialogoId(final String opcion){
        // Builds the dialog from id_dialog. The answer is handled later in the accept listener, so
        // this method returns before the user acts.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View vi = getActivity().getLayoutInflater().inflate(R.layout.id_dialog,null);

        builder.setView(vi);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText ev = (EditText) vi.findViewById(R.id.edtPacienteId);
        // A remembered id is shown as real text, otherwise only as a hint. getText does not return
        // a hint, so an untouched field reads as empty.
        if (idpat.equals("")) ev.setHint(getResources().getString(R.string.paciente_id_default));
        else ev.setText(idpat);

        final EditText evObs = (EditText) vi.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) evObs.setHint(getResources().getString(R.string.paciente_obs));
        else evObs.setText(observ);

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Stores the input for the next dialog. Empty input is replaced by default
                // strings, so after one accept the next dialog shows those defaults as real text
                // rather than as hints.
                idpat = ev.getText().toString();
                if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);

                observ = evObs.getText().toString();
                if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);

                // "email" and any unrecognised option share the e-mail path, and "save" is passed
                // on as crearScoreHTML's "salvar". The result line joins clasi and texto with
                // "<br/>" for the HTML report.
                switch (opcion) {
                    case "email":
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_ehi), idpat, observ, clasi +"<br/>"+ texto, "email");
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_ehi), idpat, observ, clasi +"<br/>"+ texto, "salvar");
                        break;
                    case "notify":
                        // Sends the notification first, then writes a log entry whose result joins
                        // clasi and texto with a newline. Both use the fields as they are when the
                        // accept button is pressed.
                        notificar2Score(idpat);
                        String msgNoti = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_ehi), idpat, observ, clasi + "\n" + texto);
                        Logs logsNoti = new Logs(msgNoti);
                        db.createLogs(logsNoti);
                        break;
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel closes the dialog without touching idpat or observ, so text typed before
                // cancelling is not kept.
                dialogInterface.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        //Ocultamos el menu Flotante
        if(fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Builds the HTML report from rlt01 and the current color. opcion "salvar" stores it, and any
     * other value sends it by e-mail.
     */
    public void crearScoreHTML(String titulo, String idPaciente, String observ, String bbdd, String opcion){
        String score = "";

        if (idPaciente.equals("")) idPaciente = getResources().getString(R.string.paciente_id_default);
        // The report is built once before branching, so both paths use the same document. bbdd
        // carries the result with "<br/>", which the log messages turn back into newlines.
        score = crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, idPaciente, observ, bbdd, color);

        if (opcion.equals("salvar")){
            //Logs
            String msgSave = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, idPaciente, observ, bbdd.replace("<br/>", "\n"));
            Logs logsSave = new Logs(msgSave);
            // The save path writes the log entry before the assessment row.
            db.createLogs(logsSave);

            //Data Base
            Assessment assessment = new Assessment(idPaciente, titulo, score, total, texto, color, observ);
            // The assessment stores the full HTML together with total, texto and color from the
            // last result calculation, plus the patient id and notes.
            db.createAssessment(assessment);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        }else{
            // The e-mail log entry is written before the file and the intent, so it is recorded
            // even when the file write or the activity start fails.
            try {
                //Log Email
                String msgEmail = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, idPaciente, observ, bbdd.replace("<br/>", "\n"));
                Logs logsEmail = new Logs(msgEmail);
                db.createLogs(logsEmail);

                // The attachment file must exist before the intent that names "score.html" is
                // started. If writing fails, the IOException is shown in a toast and no e-mail app
                // is opened.
                Comun.createCachedFile(getActivity(), "score.html", score);
                // The intent names the attachment "score.html", the same name the file was just
                // written under.
                Intent emailIntent = Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_ehi), getResources().getString(R.string.email_adj), "score.html");
                startActivity(emailIntent);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // Thrown by startActivity when no installed app handles the e-mail intent; the
                // email_gmail message is shown instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }



    /* *************************
            MENU
    ***************************/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Adds the score menu. This callback runs because onCreate called setHasOptionsMenu(true).
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The info and alarm items both show the pplus_funcion message and return true to mark
            // the selection handled; other ids go to the base class.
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
        // Requests a garbage collection when the fragment is destroyed; the runtime may ignore the
        // request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        // Runs whenever this view is torn down, including when the fragment is replaced. mParam2
        // "lista" restores the list menu, and any other value restores the home menu.
        super.onDestroyView();
        //Reestablecemos el menu original. Si venimos de la lista mostramos el icono del menu, en otro caso lo ocultamos
        if (mParam2.equals("lista")){
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        }else{
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }


    /*********************************************************************************
     *
     *              Método que generará el Html Code para el score
     *
     *********************************************************************************/
    public String crearHTMLScore(Context applicationContext, RelativeLayout rlt, String titulo, String pacienteId, String observ, String bbdd, int color){
        // Builds a self-contained HTML page by string concatenation: a head with inline CSS, a
        // header with the title and encoded patient id, one list block per radio button found in
        // rlt, a colored result line and the notes in a textarea. applicationContext is used only
        // for the notes heading; the other strings come from the fragment's resources.
        String result =  "";
        String checked = "";

        // Only direct children of rlt are visited; a RadioGroup nested inside another child layout
        // is not reached.
        int cuenta = rlt.getChildCount();

        result += "<!DOCTYPE html>" +
                "<head>";
        //Propiedades del documento
        result += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">";
        result += "<title>Pediatric Scores</title>";

        //Agregamos los estilos de la UI
        result += "<STYLE type=\"text/css\">";

        // All styles are inline, so the attached file renders the same without any external
        // stylesheet.
        result += "body { " +
                "background:#CDDCEC; " +
                "font-family:\"Lucida Grande\", Tahoma, Arial, Verdana, sans-serif; " +
                "font-size:small; " +
                "margin:8px 0 16px; " +
                "text-align:center;}";

        result += "h1 { " +
                "background-color:#4B75B3; " +
                "margin:0; " +
                "min-height:0; " +
                "color:white;" +
                " padding-left:20px; " +
                "padding-top:10px; }";

        result += "h1 a { " +
                "display:block; " +
                "min-height:40px; " +
                "overflow:hidden;}";

        result += "#top { " +
                "display:block; " +
                "height:10px; " +
                "margin:10px auto 0; " +
                "width:650px; }";

        result += "#form_container { " +
                "background:#fff; " +
                "margin:0 auto; " +
                "text-align:left; " +
                "width:640px;}";

        result +=   "form.score { " +
                "margin:20px 20px 0; " +
                "padding:0 0 20px;}" +
                ".score { " +
                "font-family:Lucida Grande, Tahoma, Arial, Verdana, sans-serif;" +
                "font-size:small;}";

        result += ".form_description { " +
                "border-bottom:1px dotted #ccc; " +
                "clear:both; " +
                "display:inline-block; " +
                "margin:0 0 1em; }";


        result += ".form_description[class] { " +
                "display:block;}";


        result += ".form_description h2 { " +
                "clear:left; " +
                "font-size:160%; " +
                "font-weight:400; " +
                "margin:0 0 3px;}";

        result += ".form_description p { " +
                "font-size:95%; " +
                "line-height:130%; " +
                "margin:0 0 12px;}";


        result += "label.description { " +
                "border:none; " +
                "color:#222; " +
                "display:block; " +
                "font-size:95%; " +
                "font-weight:700; " +
                "line-height:150%; " +
                "padding:0 0 1px; " +
                "white-space: nowrap;}";


        result += "form li.highlighted { " +
                "background-color:#fff7c0;}";

        result += "form ul { " +
                "font-size:100%; " +
                "list-style-type:none; " +
                "margin:0; " +
                "padding:0; " +
                "width:100%;}";


        result += "form li { " +
                "display:block; " +
                "margin:0; " +
                "padding:4px 5px 2px 9px; " +
                "position:relative; " +
                "white-space: nowrap;}";



        result += "form li span { " +
                "color:#444; " +
                "float:left; " +
                "margin:0 4px 0 0; " +
                "padding:0 0 8px;}";

        result += "input.radio { " +
                "display:block; " +
                "height:13px; " +
                "line-height:1.4em; " +
                "margin:6px 0 0 3px; " +
                "width:13px;}";

        result += "label.choice { " +
                "color:#444; " +
                "display:block; " +
                "font-size:100%;" +
                "line-height:1.4em; " +
                "margin:-1.55em 0 0 25px; " +
                "padding:4px 0 5px; " +
                "width:90%;}";

        result += "form li span label, table { " +
                "clear:both; " +
                "color:#444; " +
                "display:block; " +
                "font-size:9px; " +
                "line-height:9px; " +
                "margin:0; " +
                "padding-top:3px; }";


        result += "form li:after {" +
                " clear:both; " +
                "content:\".\"; " +
                "display:block; " +
                "height:0; " +
                "visibility:hidden;}";

        //Pie de página
        result += "#footer {" +
                " width:640px; clear:both;" +
                " color:#999999;" +
                " text-align:left;" +
                " width:640px;" +
                " padding-bottom: 15px;" +
                " padding-left: 20px;" +
                " font-size: 85%; }";

        result += "#footer a {" +
                " color:#999999;" +
                " text-decoration: none;" +
                " border-bottom: 1px dotted #999999;}";

        result += "#footer p {" +
                " line-height:130%;" +
                " margin:0 0 14px;};";

        result += ".no_guidelines form li { width: 97%;}";

        result +=     "</STYLE>";
        result += "</head>";
        result += "<body id=\"main_body\" >";
        result += "<div id=\"form_container\">";
        result += "<h1><a>Pediatric Scores</a></h1>";
        result += "<form id=\"form\" class=\"score\">";

        //Titulo del formulario
        result +=  "<div class=\"form_description\">";
        // pacienteId is passed through TextUtils.htmlEncode, so characters such as < or & in a
        // typed id display as text instead of markup.
        result +=  "<h2>"+titulo+"</h2>";
        result +=  "<p>Id: "+TextUtils.htmlEncode(pacienteId)+"</p>";
        result +=  "</div>";

        //Body del formulario
        for (int i = 0; i < cuenta; i++) {
            final RelativeLayout rl = rlt;
            // Children that are not VISIBLE are skipped, so hidden groups leave nothing in the
            // report.
            final View v = rl.getChildAt(i);


            if (v.getVisibility() == View.VISIBLE) {

                // Inside a group, children that are not RadioButtons are skipped but still advance
                // radioNum. Element ids and the choice of row texts therefore follow child
                // position, not the count of buttons.
                if (v instanceof RadioGroup) {
                    RadioGroup rg = (RadioGroup) v;

                    for (int radioNum = 0; radioNum < rg.getChildCount(); radioNum++) {
                        if (rg.getChildAt(radioNum) instanceof RadioButton) {

                            RadioButton radioButton = (RadioButton) rg.getChildAt(radioNum);

                            //Texto de la opción
                            checked = radioButton.getText().toString();

                            // Every button, checked or not, gets its own list item and table. The
                            // checked one renders as a checked input and the others as disabled
                            // inputs, which is how the report marks the choice.
                            result +=  "<ul >";
                            result +=  "<li id=\"li_"+radioNum+"\" class=\"highlighted\">";
                            result +=  "<span>";

                            if (radioButton.isChecked()){
                                // The option text fills the value attribute; for the visible label
                                // its newlines become <br/> and it is passed to Comun.shorten with
                                // 95.
                                result +=  "<input id=\"element_"+radioNum+"\" name=\"element_"+radioNum+"\" type=\"radio\" value=\""+checked+"\" checked/>"+Comun.shorten(checked.replace("\n","<br/>"), 95)+"<br/>";
                            }else{
                                result +=  "<input id=\"element_"+radioNum+"\" name=\"element_"+radioNum+"\" type=\"radio\" value=\""+checked+"\" disabled/>"+Comun.shorten(checked.replace("\n","<br/>"), 95)+"<br/>";
                            }


                            //Tabla con valores
                            result += "<table border=\"0\" width=\"100%\" cellpadding=\"5\" cellspacing=\"5\">";

                            // Each table holds the ehi_colm1 header, four labelled rows
                            // (despertar, tono, motora, reactiv) and the ehi_colm2 section, with
                            // texts chosen by radioNum.
                            result += "<tr><td style=\"font-weight:bold\" align=\"center\" colspan=\"2\">";
                            result += getResources().getString(R.string.ehi_colm1);
                            result += "</td></tr>";

                            result += "<tr><td style=\"font-weight:bold\">";
                            result += getResources().getString(R.string.ehi_despertar);
                            result += "</td>";

                            // The row text depends on the button's position in the group. Index 0
                            // uses the "1" strings, index 1 uses the "2" strings, and every other
                            // index, including 2, uses the "3" strings. Reordering the buttons in
                            // the layout changes which row each one shows.
                            if (radioNum==0) {
                                result += "<td>";
                                result += getResources().getString(R.string.ehi_despertar1);
                                result += "</td></tr>";
                            }else if (radioNum==1){
                                result += "<td>";
                                result += getResources().getString(R.string.ehi_despertar2);
                                result += "</td></tr>";
                            }else {
                                result += "<td>";
                                result += getResources().getString(R.string.ehi_despertar3);
                                result += "</td></tr>";
                            }

                            result += "<tr><td style=\"font-weight:bold\">";
                            result += getResources().getString(R.string.ehi_tono);
                            result += "</td>";

                            // Same index rule as the row above: index 0 gives ehi_tono1, index 1
                            // gives ehi_tono2, anything else ehi_tono3.
                            if (radioNum==0) {
                                result += "<td>";
                                result += getResources().getString(R.string.ehi_tono1);
                                result += "</td></tr>";
                            }else if (radioNum==1){
                                result += "<td>";
                                result += getResources().getString(R.string.ehi_tono2);
                                result += "</td></tr>";
                            }else {
                                result += "<td>";
                                result += getResources().getString(R.string.ehi_tono3);
                                result += "</td></tr>";
                            }

                            result += "<tr><td style=\"font-weight:bold\">";
                            result += getResources().getString(R.string.ehi_motora);
                            result += "</td>";

                            // Same index rule again, choosing among ehi_motora1, ehi_motora2 and
                            // ehi_motora3.
                            if (radioNum==0) {
                                result += "<td>";
                                result += getResources().getString(R.string.ehi_motora1);
                                result += "</td></tr>";
                            }else if (radioNum==1){
                                result += "<td>";
                                result += getResources().getString(R.string.ehi_motora2);
                                result += "</td></tr>";
                            }else {
                                result += "<td>";
                                result += getResources().getString(R.string.ehi_motora3);
                                result += "</td></tr>";
                            }

                            result += "<tr><td style=\"font-weight:bold\">";
                            result += getResources().getString(R.string.ehi_reactiv);
                            result += "</td>";

                            // Same index rule again, choosing among ehi_reactiv1, ehi_reactiv2 and
                            // ehi_reactiv3.
                            if (radioNum==0) {
                                result += "<td>";
                                result += getResources().getString(R.string.ehi_reactiv1);
                                result += "</td></tr>";
                            }else if (radioNum==1){
                                result += "<td>";
                                result += getResources().getString(R.string.ehi_reactiv2);
                                result += "</td></tr>";
                            }else {
                                result += "<td>";
                                result += getResources().getString(R.string.ehi_reactiv3);
                                result += "</td></tr>";
                            }

                            result += "<tr><td style=\"font-weight:bold\" align=\"center\" colspan=\"2\">";
                            result += getResources().getString(R.string.ehi_colm2);
                            result += "</td></tr>";


                            // The closing row uses ehi_descol1, ehi_descol2 or ehi_descol3 by the
                            // same index rule, so the third button and any later child both get
                            // the "3" text.
                            if (radioNum==0){
                                result +=  "<tr><td align=\"center\" colspan=\"2\">";
                                result +=  getResources().getString(R.string.ehi_descol1);
                                result +=  "</td></tr>";
                            }else if (radioNum==1){
                                result +=  "<tr><td align=\"center\" colspan=\"2\">";
                                result +=  getResources().getString(R.string.ehi_descol2);
                                result +=  "</td></tr>";
                            }else {
                                result +=  "<tr><td align=\"center\" colspan=\"2\">";
                                result +=  getResources().getString(R.string.ehi_descol3);
                                result +=  "</td></tr>";
                            }

                            result += "</table>";

                            result +=  "</span>";
                            result +=  "</li>";

                            result +=  "</ul>";

                        }
                    }
                }
            }
        }

        //Resultado del Score con colores
        String colortxt = "";
        // Maps the result color to a CSS color name by comparing it with two fixed ARGB ints. A
        // value equal to neither, such as 0 after limpiarScore, gives "red".
        if (color==-11751600) colortxt="green";
        else if (color==-26624) colortxt="orange";
        else colortxt="red";

        result +=   "<div id=\"valor\">";
        // bbdd is inserted without encoding, so its "<br/>" splits clasi and texto onto two lines
        // in the heading.
        result +=  "<h3 style=\"color:"+colortxt+"\">"+bbdd +"</h3>";
        result +=  "</div>";

        //Obsrvaciones
        result +=   "<div id=\"observ\">";
        result +=  "<h3>"+applicationContext.getResources().getString(R.string.observaciones)+"</h3>";
        // The notes are HTML-encoded first, then each newline becomes an encoded CR LF pair, so
        // line breaks survive inside the textarea.
        result +=  "<textarea name=\"textarea\" rows=\"5\" cols=\"73\">"+TextUtils.htmlEncode(observ).replace("\n","&#13;&#10;")+"</textarea>";
        result +=  "</div>";

        result +=  "</form>";
        result +=  "<div id=\"footer\">";
        result +=  "Generated by <a href=\"http://www.scores.example\">Pediatric Scores</a>";
        result +=  "</div>";
        result +=  "</div>";
        result +=  "</body>";
        result +=  "</html>";

        return result;
    }


    /**
     *   Método que suma el valor seleccionado al total anterior. El valor -99 indica que no hay valor.
     * @param rdgs -> valor seleccionado
     * @param totalAnterior -> total acumulado hasta ahora
     * @return el nuevo total
     */
    public int sumarTotales(int rdgs, int totalAnterior) {
        // Treats -99 as "no value" on either side: both absent gives -99, one absent gives the
        // other, and otherwise the two are added. Examples: (2, 0) gives 2, (-99, 5) gives 5, (3,
        // -99) gives 3 and (-99, -99) gives -99. The local total shadows the field, so the field
        // is only changed by the caller's assignment.
        int total = -99;

        if (totalAnterior == -99){
            if (rdgs==-99) total = totalAnterior;
            else total = rdgs;
        }else{
            if (rdgs==-99) total = totalAnterior;
            else total = rdgs + totalAnterior;
        }

        return total;
    }




    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the URI that onButtonPressed forwards while the fragment is attached.
         */
        void onFragmentInteraction(Uri uri);
    }
}

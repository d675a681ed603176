/*
 * Scores a four-option stage selection, shows the resulting classification in a persistent
 * snackbar and a status icon, and offers floating buttons to clear, notify, save or email.
 * Checking a radio button sets id1, and mostrarResultado then recomputes total, color, clasi and
 * texto. These fields are shared state that scoreCompleto, notificar2Score and crearScoreHTML read
 * later. Notifying goes through dialogoId, which asks for a patient id and an observation before
 * it raises the notification and writes a log row through DatabaseHelper. initViews runs from
 * onCreateView and must come before any handler, because it creates db, snack, tv and the radio
 * fields.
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
 * Una subclase simple {@link Fragment}.
 * La actividad que lo contiene debe implementar la interfaz
 * {@link Ross2Fragment.OnFragmentInteractionListener} para manejar interacciones con este
 * din√°micamente trata de utilizar el m√©todo {@link Ross2Fragment#newInstance} factor√≠a para
 * crear una instancia de este fragmento.
 */

public class Ross2Fragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
     * is detached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Bundle key for the title, which becomes mParam1; note that the key string itself is
     * "section_number".
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * Title passed to the action bar and to InfoFragment; it stays null if the fragment was
     * created without arguments.
     */
    private String mParam1;
    /**
     * Compared with "lista" in onDestroyView to choose which menu title to restore, so it must be
     * non-null by then.
     */
    private String mParam2;
    /**
     * Created once in initViews and reused for every result; it is made indefinite so a result
     * stays on screen until it is replaced.
     */
    private Snackbar snack;
    private TextView tv;
    /**
     * Collapsed after a notification and whenever the patient dialog opens, so the overlay does
     * not stay dimmed.
     */
    private FloatingActionsMenu fabMenu;

    // Atributos
    private int id1 = 0;
    /**
     * After mostrarResultado this equals id1, so it is 0 to 4; it is stored in the Assessment and
     * passed to the HTML builder.
     */
    private int total = 0;
    /**
     * Classification label followed by a Roman numeral, for example the roi_total text plus "II";
     * it is reused in notifications, logs and the HTML.
     */
    private String clasi = "";
    /**
     * Packed colour int chosen by mostrarResultado; notificar2Score compares it against exact
     * values, so a new stage colour needs a matching branch there.
     */
    private int color = 0;
    private String texto = "";
    /**
     * Patient id remembered between dialog openings so the next dialog shows it as text;
     * limpiarScore resets it to empty.
     */
    private String idpat = "";
    private String observ = "";
    private ImageView img;
    /**
     * Assigned in initViews; the dialog and save handlers use it without a null check.
     */
    private DatabaseHelper db;
    /**
     * Layout passed to Comun.crearHTMLScore when the HTML report is built.
     */
    private RelativeLayout rlt01;
    private RadioButton radioEstadio1;
    private RadioButton radioEstadio2;
    private RadioButton radioEstadio3;
    private RadioButton radioEstadio4;

    private Tracker mTracker; // Google Analytics

    private static final String TAG = "PediatricScores";

    public Ross2Fragment() {
        // Constructor obligatorio vac√≠o
    }

    /**
     * Utilize este m√©todo de f√°brica para crear nuevas instancias de
     * este fragmento utilizando los par√°metros proporcionados.
     *
     * @param param1 Parectro pr√°metro 1.
     * @param param2 Parectro pr√°metro 2.
     * @return Una nueva instancia de fragmento Ross2Fragment.
     */
    public static Ross2Fragment newInstance(String param1, String param2) {
        // Both strings go into the arguments bundle, which the framework keeps when it recreates
        // the fragment; onCreate reads them back from there.
        Ross2Fragment fragment = new Ross2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // est√° presente porque el fragmento tiene elementos de la barra de acci√≥n
        setHasOptionsMenu(true);

        // Without arguments both params stay null, which breaks the setActionBarTitle call and the
        // equals call in onDestroyView.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    // Indicamos el layout que va a inflar nuestro fragmento.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_ross2, container, false);

        // Inicializamos los elementos de la funci√≥n.
        initViews(rootView);

        return rootView;
    }

    /**
     * Forwards the uri to the host activity only while it is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so a host that does not implement the listener is found at once
        // rather than at the first callback.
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

    /**
     * Wires the whole screen. It casts the host to MainActivity, so the fragment only works inside
     * that activity. It must set up snack, tv and the radio fields before any radio callback can
     * call mostrarResultado.
     */
    public void initViews(final View rootView) {

        // Indicamos a la actividad padre que cambie el men√∫ contextual.
        ((MainActivity) getActivity()).setChangeMenu();

        // Indicamos que vamos a cambiar el nombre del titulo de la barra.
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // Inicializamos la base de datos.
        db = new DatabaseHelper(getActivity());

        ///////////////////////////////////////////////////////////////////////////////////
        // Fondo y men√∫ de botones flotantes
        ///////////////////////////////////////////////////////////////////////////////////
        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // Alpha 0 keeps the overlay invisible while the menu is collapsed; it is raised to 240
        // only while the menu is expanded.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);

                // While the menu is open, any touch on the overlay collapses it and returns true,
                // so the touch never reaches the form underneath; performClick keeps the click
                // reported for accessibility.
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
                // Removing the listener stops touches on the hidden overlay from collapsing or
                // consuming anything.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fab1 = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab2 = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        FloatingActionButton fab3 = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        FloatingActionButton fab4 = (FloatingActionButton) rootView.findViewById(R.id.fab_email);

        // Clear, notify, save and email map in that order to limpiarScore, notificarScore,
        // salvarScore and enviarScore.
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(rootView);
            }
        });
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        fab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // Vamos a traer el snackbar para mostrar los resultados parciales
        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);

        // Recuperamos la vista desde el snackbar.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);

        // Cambiamos la alineacion del text en la barra
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size without scaling
        // it a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);  // Aumentamos el numero de lineas para mostrar el texto.

        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // Estadio.
        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);
        RadioGroup rG = (RadioGroup) rootView.findViewById(R.id.rdgEstadio);
        radioEstadio1 = (RadioButton) rootView.findViewById(R.id.radioEstadio1);
        radioEstadio2 = (RadioButton) rootView.findViewById(R.id.radioEstadio2);
        radioEstadio3 = (RadioButton) rootView.findViewById(R.id.radioEstadio3);
        radioEstadio4 = (RadioButton) rootView.findViewById(R.id.radioEstadio4);
        // Maps the checked button to a stage from 1 to 4. An unmatched id leaves id1 as it was,
        // but the result is still recomputed.
        rG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                switch (checkId) {
                    case R.id.radioEstadio1:
                        id1 = 1;
                        break;
                    case R.id.radioEstadio2:
                        id1 = 2;
                        break;
                    case R.id.radioEstadio3:
                        id1 = 3;
                        break;
                    case R.id.radioEstadio4:
                        id1 = 4;
                        break;
                }
                mostrarResultado();
            }
        });

        // Mostramos la barra con Mensaje.
        Comun.snackbarBottom(tv, snack, "", "");
    }

    // Metodos del Score
    private void mostrarResultado() {

        // Sumatoria de las opciones
        total = 0;
        // Default colour for no selection; it matches none of notificar2Score's comparisons, so
        // that method falls through to its id1 checks.
        color = -4144960;
        texto = "";
        clasi = getResources().getString(R.string.roi_total) + " ";

        // Called with total 0, so the result is simply id1: stage 3 gives total 3, clasi gets
        // "III" and color -769226, which stage 4 also uses.
        total = sumarTotales(id1, total);

        // With id1 at 0 none of the branches match, so the bar shows only the bare label with an
        // empty texto, and color keeps its default.
        if (total != -99) {
            if (total == 1) {
                color = -11751600;
                clasi = clasi + "I";
                texto = getResources().getString(R.string.roi_valor_1);
            }
            if (total == 2) {
                // notificar2Score compares against this exact value to pick orange. Stages III
                // and IV give a red notification, and no stage a grey one.
                color = -26624;
                clasi = clasi + "II";
                texto = getResources().getString(R.string.roi_valor_2);
            }
            if (total == 3) {
                color = -769226;
                clasi = clasi + "III";
                texto = getResources().getString(R.string.roi_valor_3);
            }

            if (total == 4) {
                color = -769226;
                clasi = clasi + "IV";
                texto = getResources().getString(R.string.roi_valor_4);
            }

            // Mostramos la barra con Mensaje.
            Comun.snackbarBottom(tv, snack, clasi, texto);

        } else {
            tv.setText("");
            snack.show();
        }
        // Uses getView(), so this must only run while the fragment's view exists.
        scoreCompleto(getView());
    }

    /**
     * Shows a grey warning icon when no stage is chosen; otherwise it shows a done icon tinted
     * with the colour resource that Comun.recuperarColor maps from color. It always returns true.
     */
    public boolean scoreCompleto(View rootView){
        img = (ImageView) rootView.findViewById(R.id.txtImg);
        if (id1 == 0){
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        }else {
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    // Metodos de la aplicaci√≥n
    public void limpiarScore(View rootView){

        radioEstadio1.setChecked(false);
        radioEstadio2.setChecked(false);
        radioEstadio3.setChecked(false);
        radioEstadio4.setChecked(false);

        // img is only assigned in scoreCompleto, so it is still null if the user clears before
        // making any selection.
        if (img == null) {
            img = (ImageView) rootView.findViewById(R.id.txtImg);
        }
        img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
        img.setImageResource(R.mipmap.ic_warning);
        Comun.limpiarScores(rootView, tv, snack);
        id1 = 0;
        total = 0;
        clasi = "";
        texto = "";
        // Resets to 0 rather than the default that mostrarResultado uses; mostrarResultado sets
        // the default again on the next selection.
        color = 0;
        idpat = "";
        observ = "";
    }

    /**
     * Notifying needs a patient id first, so this only opens the dialog in "notify" mode.
     */
    public void notificarScore(){
        dialogoId("notify");
    }

    /**
     * Save only shows the pplus_funcion message here; nothing is stored.
     */
    public void salvarScore(){
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The bundle built here replaces, through setArguments, whatever InfoFragment.newInstance
     * stored. Its "opc" entry is the key constant ARG_SECTION_OPC, not mParam2. Adding to the back
     * stack lets Back return to this score.
     */
    public void infoScore(){

        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_roi));
        args.putString("link", getResources().getString(R.string.roi_link));
        args.putString("opc", ARG_SECTION_OPC);

        Fragment fragment = InfoFragment.newInstance(mParam1 ,
                getResources().getString(R.string.info_roi),
                getResources().getString(R.string.roi_link),
                ARG_SECTION_OPC);
        fragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment).addToBackStack(this.getClass().getName()).commit();

        /** Indicamos al sistema que hemos hecho cambios en el menu y sea reseteado **/
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /*
     * Funciones especiales
     */

    public void notificar2Score(String datos){

        // Seleccionamos el color que se mostraran en la notificaciones
        int color;
        // The local color shadows the field, so this.color is the stored result. Stage 1 maps to
        // verde and stage 2 to naranja; with no selection id1 is 0 and grey is used, and stages 3
        // and 4 fall to red.
        if (this.color == -11751600) {
            // Verde
            color = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (this.color == -26624) {
            // Naranja
            color = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (id1 == 0) {
            color = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            // Rojo
            color = Comun.getColorGoo(getContext(), R.color.rojo);
        }

        // Creamos la notificacion.
        String ni = getResources().getString(R.string.title_activity_ross2);
        // An empty id is replaced by the default patient label before the notification is built.
        if(datos.equals("")){
            datos = getResources().getString(R.string.paciente_id_default);
        }
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(),
                getClass().getSimpleName(), ni, datos, clasi, texto, color);

        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * Builds a patient-data dialog prefilled from idpat and observ. On OK the chosen action runs
     * with those values; Cancel just closes it.
     */
    public void dialogoId(final String opcion){

        AlertDialog.Builder myBuild = new AlertDialog.Builder(getActivity());

        // Recuperamos el dise√±o asociado al mensaje.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.id_dialog, null);
        myBuild.setView(rootView);

        // Ponemos el titulo.
        myBuild.setTitle(getResources().getString(R.string.paciente));

        // Ponemos el mensaje.
        myBuild.setMessage(getResources().getString(R.string.paciente_id));

        // D√©finimos el √≠cono de la aplicaci√≥n.
        myBuild.setIcon(R.mipmap.ic_launcher);

        // Si el usuario presiona fuera del cuadro de di√°logo se cancela la acci√≥n.
        myBuild.setCancelable(true);

        // Identificador del paciente.
        final EditText ev = (EditText) rootView.findViewById(R.id.edtPacienteId);

        // An empty stored id shows the default only as a hint, so the field itself stays empty.
        if (idpat.equals("")){
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        }else{
            ev.setText(idpat);
        }

        // Observaci√≥n.
        final EditText evObs = (EditText) rootView.findViewById(R.id.edtObservaciones);

        if (observ.equals("")){
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        }else{
            evObs.setText(observ);
        }

        // Opci√≥n OK al hacer clic en el bot√≥n.
        myBuild.setPositiveButton(getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // An empty entry is stored as the default label. The next dialog then
                        // shows that label as real text rather than as a hint.
                        idpat = ev.getText().toString();
                        if (idpat.equals("")){
                            idpat = getResources().getString(R.string.paciente_id_default);
                        }

                        // ---- Observaciones.
                        observ = evObs.getText().toString();
                        if (observ.equals("")) {
                            observ = getResources().getString(R.string.paciente_sin_obs);
                        }

                        // "notify" raises a notification and logs it; "save" and any other value
                        // build the HTML report, for the database or for email.
                        switch (opcion) {
                            case "notify":
                                // ---- Notificaci√≥n.
                                notificar2Score(idpat);

                                // ----- Logs.
                                String msgN = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                        getResources().getString(R.string.title_activity_ross2),
                                        idpat,
                                        observ,
                                        clasi + "\n" + texto);

                                Logs mLogN = new Logs(msgN);
                                db.createLogs(mLogN);
                                break;
                            case "save":
                                // ---- Salvar.
                                crearScoreHTML(getResources().getString(R.string.title_activity_ross2),
                                        idpat,
                                        observ,
                                        clasi + "<br/>" + texto, "salvar"
                                );
                                break;
                            default:
                                // ---- Enviar Email.
                                crearScoreHTML(getResources().getString(R.string.title_activity_ross2),
                                        idpat,
                                        observ,
                                        clasi + "<br/>" + texto, "email"
                                );
                                break;
                        }
                    }
                });

        // Opci√≥n Cancelar es opcional cuandoe establece OK.
        myBuild.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Si cancela, cancela la creaci√≥n de la alerta.
                        dialog.cancel();
                    }
                });

        // show() returns at once, so the menu below collapses before the user answers the dialog.
        myBuild.create().show();

        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * The idpat parameter shadows the field. The HTML is built once before the branch and reused,
     * either stored in the Assessment or written to the attachment file.
     */
    public void crearScoreHTML(String titulo, String idpat, String obs, String detalle, String opc){

        if(idpat.equals("")){
            idpat = getResources().getString(R.string.paciente_id_default);
        }

        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(),
                rlt01,
                titulo,
                idpat,
                obs,
                detalle,
                color,
                total);

        switch (opc) {
            // The log text turns <br/> back into newlines. The Assessment keeps the HTML plus
            // total, texto and color, so a later reader can tint the entry the same way.
            case "salvar":
                // Salvar el registro en los LOGS.
                String msgS = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                        titulo,
                        idpat,
                        obs,
                        detalle.replace("<br/>", "\n"));

                Logs mLogS = new Logs(msgS);
                db.createLogs(mLogS);

                // Salvamos el registro html en la base de datos.
                Assessment mAssSAV = new Assessment(idpat,
                        titulo,
                        html,
                        total,
                        texto,
                        color,
                        obs);
                db.createAssessment(mAssSAV);

                Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                // The log entry is written before either failure can occur. If writing the file
                // fails, no email is sent and the error is shown in a toast. If no app can handle
                // the intent, a toast is shown instead.
                try {

                    String msgE = Comun.crearMsgLogs(getResources().getString(R.string.email),
                            titulo,
                            idpat,
                            obs,
                            detalle.replace("<br/>", "\n"));

                    Logs mLogE = new Logs(msgE);
                    db.createLogs(mLogE);

                    // The file name has to match the attachment name given to getSendEmailIntent
                    // below.
                    Comun.createCachedFile(getActivity(),
                            "score.html",
                            html);

                    Intent in = Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                            getResources().getString(R.string.title_activity_ross2),
                            getResources().getString(R.string.email_adj),
                            "score.html");
                    startActivity(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                } catch (ActivityNotFoundException e){
                    Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * -99 marks an unset value. If total is -99 it becomes id1, for example 2; otherwise id1 is
     * added, so 0 with 2 gives 2. An id1 of -99 leaves total unchanged.
     */
    public int sumarTotales(int id1, int total) {

        if(total == -99){
            if(id1 != -99){
                total = id1;
            }
        }else{
            if(id1 != -99){
                total = total + id1;
            }
        }

        return total;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflar el menÈ; Esto añade elementos a la barra de acci√≥n si est√° presente.
        inflater.inflate(R.menu.score, menu);
    }

    /**
     * Both score actions only show the pplus_funcion message; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Manejar los clics en los elementos de la barra de acci√≥n.

        switch (item.getItemId())
        {
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only asks the runtime to collect; the JVM may ignore the request.
        Runtime.getRuntime().gc();
    }

    /**
     * Gives the menu back to the screen that opened this score: the list title when mParam2 is
     * "lista", otherwise home.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Esta interfaz debe ser implementada por las actividades que
     * contienen este fragmento para permitir la comunicaci√≥n con la actividad.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host activity, which onAttach checks; it receives whatever uri
         * onButtonPressed passes.
         */
        void onFragmentInteraction(Uri uri);
    }

}

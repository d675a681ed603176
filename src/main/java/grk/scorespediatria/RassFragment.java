/*
 * Shows a single-item sedation/agitation score. A spinner choice is mapped through an integer
 * resource array to a value, and mostrarResultado sorts that value into one of three bands, each
 * with a colour and a text, shown in a persistent snackbar and as a completion icon. The floating
 * action menu either clears the form or opens a patient dialog. Accepting that dialog leads to
 * notificar2Score, or to crearScoreHTML, which writes log and assessment rows through
 * DatabaseHelper or builds a cached HTML file and an email intent. The fields id1, total, color,
 * texto, idpat and observ carry state between these calls. initViews must run before any handler,
 * because it creates db, snack, tv, rlt01 and fabMenu, and the host must be a MainActivity that
 * implements OnFragmentInteractionListener.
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

public class RassFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Key for the second argument; onDestroyView compares its value with "lista" to choose which
     * menu to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    private static final String TAG = "PediatricScores";
    private Tracker mTracker;
    private OnFragmentInteractionListener mListener;
    /**
     * Section title from the arguments; used as the action bar title and handed to InfoFragment.
     */
    private String mParam1;
    /**
     * Option from the arguments; only read in onDestroyView, where "lista" restores the list menu
     * and any other value restores the home menu.
     */
    private String mParam2;

    //variables de objetos e interfaz
    private FloatingActionsMenu fabMenu;
    private Snackbar snack;
    private TextView tv;
    private RelativeLayout rlt01;
    /**
     * Created anew in initViews each time the view is built; used by the dialog's accept action
     * and by crearScoreHTML to store logs and assessments.
     */
    private DatabaseHelper db;

    //variables
    private int id1 = -99;
    /**
     * -99 is the sentinel for "no score yet"; otherwise it holds the value mapped from the spinner
     * selection.
     */
    private int total = -99;
    /**
     * Band colour as an ARGB int set by mostrarResultado, later passed to Comun.recuperarColor,
     * crearHTMLScore and Assessment.
     */
    private int color = 0;
    private String texto = "";
    /**
     * Kept between dialogs so the next dialog is prefilled, and cleared by limpiarScore. After an
     * accept with empty input they hold the default strings, so the next dialog shows those as
     * text rather than as hints.
     */
    private String idpat = "";
    private String observ = "";

    public RassFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sectionNumber Parameter 1.
     * @return A new instance of fragment RassFragment.
     */
    public static RassFragment newInstance(String sectionNumber, String opcion) {
        RassFragment fragment = new RassFragment();
        // Values go in the arguments Bundle rather than constructor fields, so onCreate can read
        // them again when the framework recreates the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, sectionNumber);
        args.putString(ARG_SECTION_OPC, opcion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
        // fragment.
        setHasOptionsMenu(true);

        // With no arguments, mParam1 and mParam2 stay null.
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
        // A host that does not implement the listener fails at attach time with a RuntimeException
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
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_rass, container, false);

        // Runs before the view is returned, so the listeners, the snackbar and the spinner adapter
        // exist before the user can interact.
        initViews(v);
        return v;
    }

    //Inicializar vistas
    public void initViews(final View v) {
        ((MainActivity) getActivity()).setChangeMenu();

        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent; alpha runs from 0 to 255.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) v.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // When the menu expands, the overlay dims to alpha 240 of 255 and starts catching
                // touches, so a tap outside the menu closes it.
                frameLayout.getBackground().setAlpha(240);
                //para cerrar el menu si se pulsa fuera del menu
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Returning true consumes the touch, so the tap that closes the menu does
                        // not also reach the score views underneath.
                        view.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener lets touches pass through the collapsed, transparent
                // overlay again.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabLimpiar = (FloatingActionButton) v.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) v.findViewById(R.id.fab_notificar);
        FloatingActionButton fabGuardar = (FloatingActionButton) v.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEmail = (FloatingActionButton) v.findViewById(R.id.fab_email);

        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the fragment's root view v rather than the clicked button, because
                // Comun.limpiarScores works on the whole score layout; the parameter is named view
                // so it does not shadow v.
                limpiarScore(v);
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

        fabEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        //Creacion snacbar
        snack = Snackbar.make(v, "", Snackbar.LENGTH_LONG);
        // Fetches the snackbar's own text view by the snackbar_text id so it can be restyled once
        // and reused by every later message.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, hence the guard; the horizontal gravity is
        // applied on every version.
        if (Build.VERSION.SDK_INT > 16) tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX prevents the size from being
        // scaled a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Overrides the LENGTH_LONG given to make, so the result stays on screen until it is
        // replaced or dismissed.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) v.findViewById(R.id.rtl01);

        //Spinner - sedación/agitación
        final int[] selectedValues1 = getResources().getIntArray(R.array.ras_sedacionV_array);

        Spinner spnSedacion = (Spinner) v.findViewById(R.id.spnSedacion);

        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.ras_sedacion_array, R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spnSedacion.setAdapter(adapter1);

        spnSedacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                int selected = selectedValues1[pos];
                // id1 ends up equal to the mapped value, including -99 for the entry that carries
                // no score.
                if (selected != -99) id1 = selected;
                else id1 = -99;

                // A Spinner normally reports its initial selection as well, so the result and the
                // icon are also computed when the view is first shown.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected the score is treated as empty, and the snackbar and the
                // icon are refreshed.
                id1 = -99;
                mostrarResultado();
            }
        });
    }

    /**
     * Método que muestra el resultado del test al modificar algún valor.
     */
    private void mostrarResultado(){
        // Resets all three values on every call so nothing from the previous selection remains;
        // the default colour stays in place when no band matches.
        total = -99;
        color = -4144960;
        texto = "";

        // Because total is -99 here, sumarTotales simply returns id1, whether that is a score or
        // -99.
        total = sumarTotales(id1, total);

        // Example: a total of 2 falls in the first band, 0 or -2 in the second, and -4 in the
        // third. A total above 4 matches no band and keeps the default colour and an empty text.
        if (total != -99) {
            if (total >= 1 && total <= 4 ){
                color = -769226;
                texto = getResources().getString(R.string.ras_valor_1);
            }
            // Zero is grouped with -1 to -3 in the middle band.
            if ((total <= -1 && total >= -3) || total == 0){
                color = -11751600;
                texto = getResources().getString(R.string.ras_valor_2);
            }
            if (total < -3){
                color = -26624;
                texto = getResources().getString(R.string.ras_valor_3);
            }

            //mostrar mensaje snackbar
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack,
                    total, texto);

        } else {
            // With no score the snackbar stays visible but blank, and the icon below switches back
            // to the warning image.
            tv.setText("");
            snack.show();
        }

        //poner icono si test completo
        scoreCompleto(getView());
    }

    /**
     * Compruebar si el score está completo. Si está completo mostrará la imagen de completo en lugar
     * de incompleto
     *
     * @param v view
     * @return true
     */
    public boolean scoreCompleto(View v){
        // Updates the icon inside the view passed in; mostrarResultado passes the fragment's root
        // view.
        ImageView check = (ImageView) v.findViewById(R.id.txtImg);
        
        // An unscored form shows a grey warning icon. Otherwise the done icon is tinted with the
        // colour resource that Comun.recuperarColor maps from the band colour. Both branches
        // return true.
        if (id1 == -99){
            check.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            check.setImageResource(R.mipmap.ic_warning);
            return true;
        } else {
            check.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            check.setImageResource(R.mipmap.ic_done);
            return true;
        }
    }

    /**
     * Método para realizar limpiado de score
     *
     * @param v View que dispara la acción
     */
    public void limpiarScore(View v) {
        // Comun.limpiarScores receives the root view and the snackbar. The patient id and
        // observations are also emptied, so the next dialog shows hints again.
        Comun.limpiarScores(v, tv, snack);

        idpat = "";
        observ = "";

    }

    /**
     * Método para notificar los resultados del score
     */
    public void notificarScore() {
        // Only opens the dialog; the notification itself is sent by notificar2Score after the user
        // accepts.
        dialogoId("notify");
    }

    /**
     * Método para guardar los resultados del score en HTML
     */
    public void salvarScore() {
        // Shows the pplus_funcion message only; this button does not open dialogoId.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
    }

    /**
     * Método para enviar por email los resultados del score
     */
    public void enviarScore() {
        // Same as salvarScore: it shows the pplus_funcion message and does not open the dialog.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
    }

    /**
     * Método para mostrar información sobre el score, se hace es sustituyendo el fragmento actual
     */
    public void infoScore(){
        // This bundle replaces, at setArguments below, whatever arguments InfoFragment.newInstance
        // stored, so InfoFragment reads the keys set here.
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_TITLE, mParam1);
        bundle.putString("info", getResources().getString(R.string.info_ras));
        bundle.putString("link", getResources().getString(R.string.ras_link));
        bundle.putString("opc", ARG_SECTION_OPC);

        //Reemplazo de fragmento InfoFragment con información de la puntuación
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources()
                .getString(R.string.info_ras), getResources().getString(R.string.ras_link),
                ARG_SECTION_OPC);
        fragment.setArguments(bundle);

        // replace plus addToBackStack lets Back return to this score fragment instead of leaving
        // the screen.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();

        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Método para crear una notificación con el resultado a través del id del paciente
     *
     * @param idPaciente Id del paciente
     */
    public void notificar2Score(String idPaciente) {
        int colorFab;
        // Only the two matched values pick verde or naranja. Any other colour gets rojo, except
        // the grey default of an empty form (total -99), which gets gris.
        if (color == -11751600) colorFab = Comun.getColorGoo(getContext(), R.color.verde);
        else if (color == -26624) colorFab = Comun.getColorGoo(getContext(), R.color.naranja);
        else if (total == -99) colorFab = Comun.getColorGoo(getContext(), R.color.gris);
        else colorFab = Comun.getColorGoo(getContext(), R.color.rojo);

        String titulo = getResources().getString(R.string.title_activity_rass);
        // When called from dialogoId, idPaciente has already been replaced by the default when
        // empty, so this fallback serves other callers.
        String msg = idPaciente;
        if (idPaciente.equals(""))
            msg = getResources().getString(R.string.paciente_id_default);

        // The simple class name, the total and the band text go to the notification along with the
        // colour chosen above.
        Comun.createNotification(getActivity(), getActivity()
                        .getApplicationContext(), getClass().getSimpleName(), titulo, msg,
                total, texto, colorFab);

        //cerrar fabMenu
        if (fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Método para generar el diálogo con opción de introducir el id del paciente y observaciones
     *
     * @param opcion Acción a realizar tras aceptar (notify, save o email)
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // A null root is used because the AlertDialog supplies the container for the custom view.
        final View view = inflater.inflate(R.layout.id_dialog, null);
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText ev = (EditText)view.findViewById(R.id.edtPacienteId);
        // An empty stored id shows the default as a hint; a stored one is prefilled as editable
        // text.
        if (idpat.equals("")) ev.setHint(getResources().getString(R.string.paciente_id_default));
        else ev.setText(idpat);

        final EditText evObs = (EditText)view.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) evObs.setHint(getResources().getString(R.string.paciente_obs));
        else evObs.setText(observ);

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Empty inputs are replaced with default strings, so logs, notifications and the
                // HTML never get an empty id or observation.
                idpat = ev.getText().toString();
                if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);
                // "notify" sends a notification and writes a log, "save" stores HTML and an
                // assessment, and any other value takes the email path.
                switch (opcion){
                    case "notify":
                        notificar2Score(idpat);
                         //introducción de datos en base de datos
                        String textoLogs = Comun.crearMsgLogs(getResources()
                                .getString(R.string.notificar), getResources()
                                .getString(R.string.title_activity_rass),
                                idpat, observ,
                                getResources().getString(R.string.total_score) + total + "\n" +
                                        texto);
                        Logs l = new Logs(textoLogs);
                        db.createLogs(l);
                        break;
                    case "save":
                        //creando html para salvar
                        crearScoreHTML(getResources()
                                        .getString(R.string.title_activity_rass),
                                idpat, observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto,
                                "salvar");
                        break;
                    default:
                        //creando html para email
                        crearScoreHTML(getResources()
                                        .getString(R.string.title_activity_rass),
                                idpat, observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto,
                                "email");
                        break;
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // Cancelling only closes the dialog; idpat and observ keep their previous values.
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        //cerrar fabMenu
        if (fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Método para crear el resultado del score en HTML de manera que se pueda salvar o enviar por
     * email posteriormente
     *
     * @param puntTitulo Título del score
     * @param idpaciente Id del paciente que es evaluado en el momento
     * @param obs Observaciones acerca del paciente
     * @param resultados Resultado de la puntuación
     * @param envio Tipo de envío (email o salvar)
     */
    public void crearScoreHTML(String puntTitulo, String idpaciente, String obs,
                               String resultados, String envio) {
        String html;
        // rlt01 is passed so the HTML builder can take content from the score layout, together
        // with the current color and total.
        if (idpaciente.equals("")) idpaciente = getResources().getString(R.string.paciente_id_default);
        html = Comun.crearHTMLScore(getActivity().getApplicationContext(),
                rlt01, puntTitulo, idpaciente, obs, resultados, color, total);

        // Exactly "salvar" writes a log row and an Assessment row holding the HTML, total, texto,
        // color and observations; any other value goes to the email path.
        if (envio.equals("salvar")) {
            //introducción de datos en base de datos
            String textoLogs = Comun.crearMsgLogs(getResources()
                            .getString(R.string.guardar), puntTitulo, idpaciente, obs,
                    resultados.replace("<br/>", "\n"));
            Logs l = new Logs(textoLogs);
            db.createLogs(l);
            Assessment a = new Assessment(idpaciente, puntTitulo, html, total, texto, color, obs);
            db.createAssessment(a);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score),Toast.LENGTH_SHORT).show();
        } else {
            // The log row is written before the file and the intent, so it is kept even if either
            // of those then fails.
            try {
                //introducción de datos en base de datos
                String textoLogs = Comun.crearMsgLogs(getResources()
                                .getString(R.string.email), puntTitulo, idpaciente, obs,
                        resultados.replace("<br/>", "\n"));
                Logs l = new Logs(textoLogs);
                db.createLogs(l);
                //creación de fichero
                Comun.createCachedFile(getActivity(), "score.html", html);
                //envío de email
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_rass),
                        getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException ioex1) {
                // An IOException from writing score.html shows the exception text in a toast and
                // no email is started.
                ioex1.printStackTrace();
                Toast.makeText(getActivity(), ioex1.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException acti) {
                // When no installed activity can handle the email intent, the email_gmail message
                // is shown instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both known items show the pplus_funcion message and return true to consume the event;
        // any other item goes to the superclass.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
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
        // Requests a garbage collection once the fragment is destroyed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the menu matching where the user came from: the list entry when mParam2 is
        // "lista", otherwise home.
        if (mParam2.equals("lista")) {
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Not called from the shown code; onButtonPressed is the only forwarder to the host.
         */
        void onFragmentInteraction(Uri uri);
    }

    //metodo sumar total puntuacion
    public int sumarTotales(int id, int total) {
        //sumatorio
        if (total == -99){
            // An empty running total takes id as the first value: (3, -99) returns 3, and (-99,
            // -99) returns -99.
            if (id == -99)
                return total;
            else
                return id;
        } else {
            // Otherwise id is added unless it is empty: (2, 5) returns 7, and (-99, 5) returns 5.
            if (id == -99)
                return total;
            else
                return total + id;
        }
    }
}

/*
 * Shows a five-item pediatric score form in which each spinner choice is turned into a numeric
 * weight. The weights are stored in id1 to id5, and every change calls mostrarResultado, which
 * sums them into total. From that sum it picks a color value and result text, updates the snackbar
 * and sets the completion icon. A floating action menu clears the form or opens a patient dialog
 * that raises a notification and writes a log through DatabaseHelper; its save and email buttons
 * only show a toast. The host must implement OnFragmentInteractionListener and is cast to
 * MainActivity throughout.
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
 * {@link CriesFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CriesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CriesFragment extends Fragment {
    /**
     * Argument key for the title shown in the action bar and passed on to the info screen; its
     * text says section_number, but it carries the title.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key for the origin option; onDestroyView compares it with "lista" to decide which
     * menu the activity restores.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    private static final String TAG = "PediatricScores";
    /**
     * Title read from ARG_SECTION_TITLE in onCreate; used for the action bar and infoScore.
     */
    private String mParam1;
    /**
     * Origin option read from ARG_SECTION_OPC; onDestroyView calls equals on it, so the arguments
     * must carry a value for this key.
     */
    private String mParam2;
    private Tracker mTracker;
    /**
     * Weight of the first item, taken from the value array at the chosen position; -1 means the
     * item is not answered, and every other field in this group follows the same rule.
     */
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    /**
     * Sum of the answered weights, rebuilt from scratch by every mostrarResultado call; -1 means
     * no item is answered, while 0 means at least one item is answered with weight 0.
     */
    private int total = -1;
    /**
     * Color value chosen by mostrarResultado from the total; scoreCompleto, notificar2Score,
     * crearScoreHTML and the saved assessment all read it.
     */
    private int color = 0;
    /**
     * Result text shown with the total; it is empty unless the total reaches the threshold in
     * mostrarResultado.
     */
    private String texto = "";

    /**
     * Host activity set in onAttach and cleared in onDetach, so it is null outside that window.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Kept as a field so the dialog and notification paths can collapse the menu after they run.
     */
    private FloatingActionsMenu fabMenu;
    private DatabaseHelper db;
    /**
     * Patient id from the last accepted dialog; after an accept it is never empty, because blanks
     * are replaced by a default string, until limpiarScore resets it.
     */
    private String idpat = "";
    /**
     * Observations from the last accepted dialog, with the same empty-to-default rule as idpat.
     */
    private String observ ="";
    /**
     * A single snackbar built once in initViews and reused for every result update.
     */
    private Snackbar snack;
    /**
     * Root layout of the form, handed to Comun.crearHTMLScore to build the HTML copy of the score.
     */
    private RelativeLayout rlt01;
    /**
     * Text view inside the snackbar, restyled once in initViews and written on each update.
     */
    private TextView tv;

    /**
     * Packs the title and option into the argument bundle so onCreate can read them back after the
     * fragment is recreated.
     */
    public static CriesFragment newInstance(String param1, String param2) {
        CriesFragment fragment = new CriesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CriesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the score menu is added to the action bar.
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

    /**
     * Fails fast with a RuntimeException when the host does not implement the listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
// Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_cries, container, false);
        // Views are wired here, before the view is returned, so spinner callbacks can rely on tv,
        // snack and fabMenu already being set.
        initViews(rootView);
        return rootView;
    }

    /**
     * Builds the whole screen: it sets the activity's menu and title, dims the overlay, binds the
     * four buttons, styles the snackbar and connects the five spinners to their weight arrays.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        // A new DatabaseHelper is made on every view creation; it is used only for logs and saved
        // assessments.
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and becomes visible only while the action menu is
        // expanded.
        frameLayout.getBackground().setAlpha(0);

        // Floating Action Button (Menu)
        fabMenu = (FloatingActionsMenu)view.findViewById(R.id.fab_menu);
        // Keeps the overlay in step with the menu: alpha 240 with a touch handler while expanded,
        // alpha 0 with no handler once collapsed.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // Any touch on the dimmed overlay collapses the menu and consumes the event, so
                // taps do not reach the form underneath.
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
                // Removing the listener lets touches pass through the overlay again once it is
                // invisible.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fabGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the root view captured by initViews rather than the clicked button, because
                // limpiarScore resets widgets across the whole form.
                limpiarScore(view);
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

        // Snackbar
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // Looks up the snackbar's text view by the support library id so its alignment, size and
        // line count can be changed.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment is only available from API 17, so older devices rely on the gravity set
        // next.
        if(Build.VERSION.SDK_INT > 16)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.snackbar_textsize));
        // Up to five lines, so the total and a longer result text fit without being cut.
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(),R.color.colorPrimary));
        // Indefinite duration keeps the result on screen until it is replaced or cleared,
        // overriding the LENGTH_LONG passed to make.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // spinner1
        final int[] valuesLlanto = getResources().getIntArray(R.array.cre_llantoV_array);
        // Each spinner pairs a label array with a value array of the same order, so the selected
        // position indexes the weight; the two arrays must stay the same length.
        Spinner spinner = (Spinner) view.findViewById(R.id.spnLlanto);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.cre_llanto_array, R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // The weight at the chosen position becomes id1; a value of -1 in the
                        // resource marks a choice that leaves the item unanswered. Both branches
                        // end with id1 equal to that weight.
                        int peso = valuesLlanto[pos];
                        if(peso != -1){
                            id1 = peso;
                        }else{
                            id1 = -1;
                        }
                        // The total is recomputed from all five fields on each change, not
                        // adjusted by a difference, so order of selection does not matter.
                        mostrarResultado();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // With nothing selected the item counts as unanswered and the result is
                        // redrawn.
                        id1 = -1;
                        mostrarResultado();
                    }
                }
        );
        //spinner2
        final int[] valuesSat = getResources().getIntArray(R.array.cre_satV_array);
        Spinner spinner2 = (Spinner) view.findViewById(R.id.spnSat);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cre_sat_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spinner2.setAdapter(adapter2);
        spinner2.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Same mapping as the first spinner, writing the weight into id2.
                        int peso = valuesSat[pos];
                        if(peso != -1){
                            id2 = peso;
                        }else{
                            id2 = -1;
                        }
                        mostrarResultado();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        id2 = -1;
                        mostrarResultado();
                    }
                }
        );
        //spinner3
        final int[] valuesFcfr = getResources().getIntArray(R.array.cre_fcfrV_array);
        Spinner spinner3 = (Spinner) view.findViewById(R.id.spnFcfr);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cre_fcfr_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spinner3.setAdapter(adapter3);
        spinner3.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Same mapping as the first spinner, writing the weight into id3.
                        int peso = valuesFcfr[pos];
                        if(peso != -1){
                            id3 = peso;
                        }else{
                            id3 = -1;
                        }
                        mostrarResultado();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        id3 = -1;
                        mostrarResultado();
                    }
                }
        );
        //spinner4
        final int[] valuesExpresion = getResources().getIntArray(R.array.cre_expresionV_array);
        Spinner spinner4 = (Spinner) view.findViewById(R.id.spnExpresion);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cre_expresion_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spinner4.setAdapter(adapter4);
        spinner4.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Same mapping as the first spinner, writing the weight into id4.
                        int peso = valuesExpresion[pos];
                        if(peso != -1){
                            id4 = peso;
                        }else{
                            id4 = -1;
                        }
                        mostrarResultado();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        id4 = -1;
                        mostrarResultado();
                    }
                }
        );
        //spinner5
        final int[] valuesSueno = getResources().getIntArray(R.array.cre_suenoV_array);
        Spinner spinner5 = (Spinner) view.findViewById(R.id.spnSueno);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cre_sueno_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spinner5.setAdapter(adapter5);
        spinner5.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Same mapping as the first spinner, writing the weight into id5.
                        int peso = valuesSueno[pos];
                        if(peso != -1){
                            id5 = peso;
                        }else{
                            id5 = -1;
                        }
                        mostrarResultado();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        id5 = -1;
                        mostrarResultado();
                    }
                }
        );

    }

    /**
     * Metodo para mostrar resultado en snackbar
     */
    private void mostrarResultado(){
        // Resets total, color and text first so a result from an earlier selection never carries
        // over.
        total=-1;
        color = -4144960;
        texto = "";
        // Folds the five items through sumarTotales; for example weights 2, -1, 3, -1, -1 give
        // total 5, while all -1 leaves total at -1.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        // A total of 0 or more means at least one item is answered, so a result is shown; an empty
        // form only clears the snackbar text.
        if(total >= 0) {
            // At 5 or more the color is -769226 and the result text is filled. Below 5, as with a
            // total of 3, the color is -26624 and the text stays empty.
            if (total >= 5){
                color=-769226;
                texto = getResources().getString(R.string.cre_valor_1);
            }
            else
                color = -26624;
            // Passes the total and text to Comun.snackbarBottom along with the shared text view
            // and snackbar.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        }else{
            // The snackbar is still shown, but with empty text, so an earlier result disappears.
            tv.setText("");
            snack.show();
        }
        // Runs after color is set, because scoreCompleto tints the icon from it.
        scoreCompleto(getView());
    }
    /**
     * Metodo para colocar el indicador de listo (verde de anotaciones)
     * @param view
     * @return boolean
     */
    public boolean scoreCompleto(View view){
        // Completion icon: its tint comes from the result color when all items are answered and is
        // grey otherwise.
        ImageView estado = (ImageView) view.findViewById(R.id.txtImg);
        // Only when all five items hold a weight is the score complete; a partial score keeps the
        // warning icon even though a total is shown.
        if (id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1 && id5 != -1) {
            // Comun.recuperarColor turns the stored color value into a color resource before it is
            // resolved.
            estado.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            estado.setImageResource(R.mipmap.ic_done);
        }
        else{
            estado.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            estado.setImageResource(R.mipmap.ic_warning);
        }
        // Returns true in every case; callers get no signal about completeness from this value.
        return true;
    }

    public void limpiarScore(View view){
        // Widget reset is left to Comun.limpiarScores; the patient id and observations are cleared
        // here so the next dialog shows hints again.
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    public void notificarScore(){
        // Opens the patient dialog in notify mode; the notification itself is raised from the
        // dialog's accept button.
        dialogoId("notify");
    }

    public void salvarScore(){
        // Shows a toast instead of saving; the "save" branch of dialogoId is not reached from this
        // button.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore(){
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }
    /**
     * Metodo para mostrar informacion de la escala
     */
    public void infoScore(){
        // Builds the info screen's arguments by hand and then replaces the arguments set by
        // InfoFragment.newInstance with this bundle.
        Bundle bundleInfo = new Bundle();
        bundleInfo.putString("section_number", mParam1);
        bundleInfo.putString("info", getResources().getString(R.string.info_cre));
        bundleInfo.putString("link", getResources().getString(R.string.cre_link));
        bundleInfo.putString("opc", "opcion");
        Fragment tarjetas = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_cre),getResources().getString(R.string.cre_link),"opcion");
        tarjetas.setArguments(bundleInfo);
        // Swaps the info screen into the main container and adds it to the back stack, so Back
        // returns to this form.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, tarjetas)
                .addToBackStack(getClass().getName())
                .commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }
    /**
     * Metodo para mostrar una notificación
     */
    public void notificar2Score(String idPaciente){
        int col;
        String intervalo;

        // Only the exact values -11751600 and -26624 pick verde and naranja. Every other value,
        // including the -769226 used for totals of 5 or more, falls through to rojo, except an
        // empty form (total -1, with the initial -4144960), which gives gris.
        if(color == -11751600){
            col = Comun.getColorGoo(getContext(),R.color.verde);
        }else if(color == -26624){
            col = Comun.getColorGoo(getContext(),R.color.naranja);
        }else if(total == -1){
            col = Comun.getColorGoo(getContext(),R.color.gris);
        }else {
            col = Comun.getColorGoo(getContext(),R.color.rojo);
        }

        // The score's title is used as the notification's interval label.
        intervalo = getResources().getString(R.string.title_activity_cries);
        // An empty id is replaced by the default patient label before it goes into the
        // notification.
        if(idPaciente.equals("")){
            idPaciente = getResources().getString(R.string.paciente_id_default);
        }

        // Hands the title, patient id, total, text and chosen color to Comun.createNotification,
        // tagged with this class's simple name.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), intervalo, idPaciente, total, texto, col);
        // Collapses the action menu if it is still open after notifying.
        if(fabMenu.isExpanded()){
            fabMenu.collapse();
        }
    }

    /**
     * Asks for patient id and observations, then on accept routes by opcion: "notify" raises a
     * notification and logs it, "save" builds the HTML in save mode, and anything else builds it
     * for email.
     */
    public void dialogoId(final String opcion){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Null parent because the dialog supplies its own container; the layout must hold both
        // edtPacienteId and edtObservaciones.
        View viewInflated = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(viewInflated);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);
        final EditText etId = (EditText) viewInflated.findViewById(R.id.edtPacienteId);
        // Pre-fills from the previous accept when there is one, otherwise shows a hint, so a blank
        // field is never sent as-is.
        if(idpat.equals("")){
            etId.setHint(getResources().getString(R.string.paciente_id_default));
        }else{
            etId.setText(idpat);
        }
        final EditText etObs = (EditText) viewInflated.findViewById(R.id.edtObservaciones);
        if(observ.equals("")){
            etObs.setHint(getResources().getString(R.string.paciente_obs));
        }else{
            etObs.setText(observ);
        }
        builder.setPositiveButton(getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank input falls back to the default id string; the stored value then
                        // pre-fills the next dialog.
                        idpat = etId.getText().toString();
                        if(idpat.equals("")){
                            idpat = getResources().getString(R.string.paciente_id_default);
                        }
                        observ = etObs.getText().toString();
                        if (observ.equals("")){
                            observ = getResources().getString(R.string.paciente_sin_obs);
                        }

                        // Switch on a String; the branches that build HTML use "<br/>" in the
                        // score text, while the notify log uses "\n".
                        switch (opcion){
                            case "notify":
                                notificar2Score(idpat);
                                // Builds the log from the action name, score title, patient,
                                // observations and the total plus result text, then stores it
                                // through db.
                                String notificar = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_cries), idpat, observ, getResources().getString(R.string.total_score)+total+"\n"+texto);
                                Logs n = new Logs (notificar);
                                db.createLogs(n);
                                break;
                            case "save":
                                crearScoreHTML(getResources().getString(R.string.title_activity_cries),idpat, observ, getResources().getString(R.string.total_score)+total+"<br/>"+texto, "salvar");
                                break;
                            default:
                                crearScoreHTML(getResources().getString(R.string.title_activity_cries),idpat, observ, getResources().getString(R.string.total_score)+total+"<br/>"+texto, "email");
                                break;
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        // Cancel only closes the dialog; idpat and observ keep their previous
                        // values.
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The menu is collapsed right after the dialog opens, while the dialog is still waiting
        // for input.
        if(fabMenu.isExpanded()){
            fabMenu.collapse();
        }
    }

    /**
     * Renders the form to HTML through Comun.crearHTMLScore, then either stores it as an
     * assessment when opcion is "salvar" or writes it to a cached file and opens an email intent
     * for any other value.
     */
    public void crearScoreHTML(String score, String pacienteId, String observacion, String puntajeAsigado, String opcion){

        // Repeats the dialog's default-id rule, since this method is public and can be called
        // directly.
        if(pacienteId.equals("")){
            pacienteId = getResources().getString(R.string.paciente_id_default);
        }

        String formulario = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, score, pacienteId, observacion, puntajeAsigado, color, total);
        if(opcion.equals("salvar")){
            //Crear log
            String guardar = Comun.crearMsgLogs(getResources().getString(R.string.guardar), score, pacienteId, observacion, puntajeAsigado.replace("<br/>","\n"));
            // The save log converts "<br/>" back to newlines so the log text matches the notify
            // log's format.
            Logs l = new Logs (guardar);
            db.createLogs(l);

            // Saves the rendered HTML together with the numeric total, text and color, so the
            // assessment can be read back without reparsing the HTML.
            Assessment assessment = new Assessment(pacienteId, score, formulario, total, texto, color, observacion);
            db.createAssessment(assessment);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            // The email log is written before the file and the intent, so it exists even when
            // sending fails.
            try {
                //Crear log
                String enviar = Comun.crearMsgLogs(getResources().getString(R.string.email), score, pacienteId, observacion, puntajeAsigado.replace("<br/>","\n"));
                Logs l2 = new Logs (enviar);
                db.createLogs(l2);

                // The attachment name must match the name passed to getSendEmailIntent below.
                Comun.createCachedFile(getActivity(), "score.html", formulario);

                // If no installed app handles the intent, startActivity throws
                // ActivityNotFoundException, which is caught below with its own message.
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_cries), getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            }catch (ActivityNotFoundException e){
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Called because onCreate enabled the options menu; it adds the score menu items.
        inflater.inflate(R.menu.score, menu);
     }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Both menu items show the same toast and report the event handled, so nothing else
            // receives them.
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_info:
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
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the menu that matches where the form was opened from: "lista" returns to the
        // list menu and any other value to home.
        if(mParam2.equals("lista")){
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        }else{
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
public interface OnFragmentInteractionListener {
        /**
         * Called only from onButtonPressed in this class, and only while a host is attached.
         */
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Metodo para validar a la hora de sumar
     * @param in
     * @param total
     * @return
     */
    public int sumarTotales(int in, int total){
        // Treats -1 as an empty value on both sides: the first answered weight replaces -1, later
        // ones are added, and unanswered items leave total unchanged. For example (-1, -1) gives
        // -1, (4, -1) gives 4 and (3, 4) gives 7.
        if (total == -1){
            if (in != -1)
                total = in;
        }else{
            if (in != -1){
                total += in;
            }
        }
        // The parameter shadows the field, so only the returned value updates the field's total.
        return total;
    }
}

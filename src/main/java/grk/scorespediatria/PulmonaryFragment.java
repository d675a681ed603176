/*
 * Computes a three-item pulmonary score from spinners and lets the user clear it or send it as a
 * notification. Each spinner writes its item's points into id1, id2 or id3, and -1 means the item
 * is unanswered. After each change, mostrarResultado sums the points with sumarTotales, picks a
 * band color and text, shows them in a persistent snackbar and updates the completion icon through
 * scoreCompleto. The notify button opens dialogoId; its accept handler stores the patient id and
 * observation, posts a notification through notificar2Score and writes a log row through
 * DatabaseHelper. crearScoreHTML turns the same shared fields into an HTML report that is either
 * stored as an Assessment or attached to an email.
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
 * The host activity must be a MainActivity that implements OnFragmentInteractionListener: onAttach
 * rejects any other host, and initViews and onDestroyView cast getActivity() to MainActivity.
 */
public class PulmonaryFragment extends Fragment{

    private static final String TAG = "PediatricScores";
    private OnFragmentInteractionListener mListener;

    /**
     * Points chosen for the three items; -1 until the item has an answer, and set back to -1 when
     * a spinner reports no selection.
     */
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    /**
     * Sum of the answered items, or -1 while none is answered; mostrarResultado recomputes it on
     * every selection.
     */
    private int total = -1;
    /**
     * ARGB color of the current band; notificar2Score, scoreCompleto and the HTML report all read
     * it.
     */
    private int color = 0;
    /**
     * Band description for the current total; it stays empty when no band matches.
     */
    private String texto = "";
    /**
     * Patient id and observation from the last accepted dialog; they are empty until then and
     * after limpiarScore, and the dialog uses that empty state to decide between hint and
     * prefilled text.
     */
    private String idpat = "";
    private String observ = "";

    /**
     * One snackbar is created in initViews and reused for every result, and tv is its text view,
     * which is styled once there.
     */
    private Snackbar snack;
    private TextView tv;
    private FloatingActionsMenu fabMenu;
    private DatabaseHelper db;
    private RelativeLayout rlt01;
    private Tracker mTracker;

    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    /**
     * Title shown in the action bar and passed on to the info screen.
     */
    private String mParam1;
    /**
     * Tells onDestroyView which menu to restore; the value "lista" selects the list menu. It must
     * be non-null by then, which holds when newInstance received a non-null second argument.
     */
    private String mParam2;

    /**
     * Stores both strings in the arguments bundle, so onCreate can read them back after the
     * fragment is recreated.
     */
    public static PulmonaryFragment newInstance(String param1, String param2) {
        PulmonaryFragment fragment = new PulmonaryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PulmonaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be called.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards the uri to the host only while the fragment is attached, because onDetach clears
     * mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the callback
        // interface, rather than failing later when onButtonPressed runs.
        if (context instanceof PulmonaryFragment.OnFragmentInteractionListener) {
            mListener = (PulmonaryFragment.OnFragmentInteractionListener) context;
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
        final View view = inflater.inflate(R.layout.fragment_pulmonary, container, false);
        // Wiring happens here, so a view recreated from the back stack gets fresh listeners and a
        // new snackbar.
        initViews(view);
        return view;
    }

    //Metodos
    //******************************************************************************************************************************************
    @SuppressWarnings("deprecation")
    public void initViews(final View view){
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        // Opens a DatabaseHelper on every view creation; the dialog and report handlers use it for
        // log and assessment rows.
        db = new DatabaseHelper(getActivity());

        final FrameLayout   frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The frame acts as a dimming overlay behind the floating menu, so it starts fully
        // transparent.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // While the menu is open, the overlay is made almost opaque, and any touch on it
                // collapses the menu and is consumed, so content underneath does not react.
                frameLayout.getBackground().setAlpha(240);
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
                // Removing the listener lets touches pass through the transparent overlay again
                // once the menu is closed.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fabGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        // Clear and notify do real work; the save and email buttons only show a toast.
        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {limpiarScore(view);}
        });

        fabNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {notificarScore();}
        });

        fabGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {salvarScore();}
        });

        fabEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {enviarScore();}
        });

        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the horizontal
        // gravity set next.
        if (android.os.Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(RelativeLayout.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);

        snack.getView().setBackgroundColor(Comun.getColorGoo(this.getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result visible until the snackbar is hidden or replaced,
        // instead of it disappearing after a few seconds.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // The value array runs parallel to the label array, and the spinner position indexes it,
        // so it needs at least as many entries as there are labels; a -1 entry marks an option
        // that leaves the item unanswered.
        final int[] selectedValuesFrecuencia = getResources().getIntArray(R.array.pul_frecuenciaV_array);
        Spinner s1 = (Spinner) view.findViewById(R.id.spnFrecuencia);
        ArrayAdapter<CharSequence> a1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pul_frecuencia_array, R.layout.score_spinner_item);
        a1.setDropDownViewResource(R.layout.score_spinner_item);
        s1.setAdapter(a1);
        s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: choosing position 2 stores selectedValuesFrecuencia[2] in id1, and the
                // result is recomputed right away.
                int value = selectedValuesFrecuencia[position];
                if (value != -1) {
                    id1 = value;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id1 = -1;
                mostrarResultado();
            }
        });

        // Same scheme as the first spinner, with the result stored in id2.
        final int[] selectedValuesSibilancias = getResources().getIntArray(R.array.pul_sibilanciasV_array);
        Spinner s2 = (Spinner) view.findViewById(R.id.spnSibilancias);
        ArrayAdapter<CharSequence> a2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pul_sibilancias_array, R.layout.score_spinner_item);
        a2.setDropDownViewResource(R.layout.score_spinner_item);
        s2.setAdapter(a2);
        s2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = selectedValuesSibilancias[position];
                if (value != -1) {
                    id2 = value;
                } else {
                    id2 = -1;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }
        });

        // Same scheme again, with the result stored in id3.
        final int[] selectedValuesRetracciones = getResources().getIntArray(R.array.pul_retraccionesV_array);
        Spinner s3 = (Spinner) view.findViewById(R.id.spnRetracciones);
        ArrayAdapter<CharSequence> a3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.pul_retracciones_array, R.layout.score_spinner_item);
        a3.setDropDownViewResource(R.layout.score_spinner_item);
        s3.setAdapter(a3);
        s3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = selectedValuesRetracciones[position];
                if (value != -1) {
                    id3 = value;
                } else {
                    id3 = -1;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Starts from the empty state on every call (total -1, gray, no text), so a band chosen
     * earlier never leaks into a new result.
     */
    private void mostrarResultado(){
        total = -1;
        color = -4144960; // 0xFFC0C0C0, gray
        texto = "";

        // Example: id1 = 2, id2 = -1, id3 = 3 goes -1 → 2 → 2 → 5, which falls in the 4–6 band. A
        // partly answered score still gets a band, while the icon keeps showing the warning.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);

        // Totals from 0 to 9 get a band. Any other total keeps the gray default and empty text,
        // yet it is still passed to the snackbar.
        if (total >= 0) {
            if (total >= 0 && total <= 3) {
                color = -11751600; // 0xFF4CAF50, green
                texto = getResources().getString(R.string.pul_valor_1);
            }
            if (total >= 4 && total <= 6) {
                color = -26624; // 0xFFFF9800, orange
                texto = getResources().getString(R.string.pul_valor_2);
            }
            if (total >= 7 && total <= 9) {
                color = -769226; // 0xFFF44336, red
                texto = getResources().getString(R.string.pul_valor_3);
            }
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else{
            // With nothing answered, the snackbar stays on screen with empty text.
            tv.setText("");
            snack.show();
        }

        // Runs after every recalculation, so the icon tracks both completeness and the current
        // band color.
        scoreCompleto(getView());
    }

    /**
     * The icon turns into a check tinted with the band color only when all three items have
     * answers; otherwise it is a gray warning. It returns true in both branches.
     */
    public boolean scoreCompleto(View view){
        ImageView image = (ImageView) view.findViewById(R.id.txtImg);
        // -1 marks an item that has not been answered yet
        if ( (id1 != -1) && (id2 != -1) && (id3 != -1) ) {
            // Comun.recuperarColor turns the ARGB band value into a color resource id, which
            // ContextCompat.getColor then resolves.
            image.setColorFilter(ContextCompat.getColor(this.getContext(), Comun.recuperarColor(color)));
            image.setImageResource(R.mipmap.ic_done);
        } else{
            image.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.gris));
            image.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    public void limpiarScore(View view){
        // Also clears the stored patient id and observation, so the next dialog shows hints again
        // instead of the previous entries.
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    public void notificarScore(){
        dialogoId("notify");
    }

    public void salvarScore(){
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();}

    public void enviarScore(){
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();}

    /**
     * The arguments given to newInstance are replaced by updateArgs through setArguments. The
     * transaction goes on the back stack, so Back returns to this score, and the activity's menu
     * is reset for the info screen.
     */
    public void infoScore(){
        Bundle updateArgs = new Bundle();
        updateArgs.putString(ARG_SECTION_TITLE, mParam1);
        updateArgs.putString("info", getResources().getString(R.string.info_pul));
        updateArgs.putString("link", getResources().getString(R.string.pul_link));
        updateArgs.putString("opc", ARG_SECTION_OPC);
        Fragment infoFragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_pul), getResources().getString(R.string.pul_link), ARG_SECTION_OPC);
        infoFragment.setArguments(updateArgs);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, infoFragment)
                .addToBackStack(getClass().getName())
                .commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    //******************************************************************************************************************************************

    //Salida HTML
    //******************************************************************************************************************************************

    public void notificar2Score(String idpat){
        // Only the exact green and orange values map to their colors. Any other value maps to
        // rojo, except the gray of an empty score (total -1), which maps to gris.
        int col;
        if (color == -11751600){
            col = Comun.getColorGoo(this.getContext(), R.color.verde);
        } else if (color == -26624){
            col = Comun.getColorGoo(this.getContext(), R.color.naranja);
        } else if (total == -1){
            col = Comun.getColorGoo(this.getContext(), R.color.gris);
        } else{
            col = Comun.getColorGoo(this.getContext(), R.color.rojo);
        }

        String titulo = getResources().getString(R.string.title_activity_pulmonary);
        if (idpat.equals("")){
            idpat = getResources().getString(R.string.paciente_id_default);
        }
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), titulo, idpat, total, texto, col);
        // Collapses the floating menu after notifying, so the dimming overlay goes away as well.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * opcion selects what happens on accept: "notify" posts a notification, "save" stores an HTML
     * report, and any other value emails one.
     */
    public void dialogoId(final String opcion){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.id_dialog, null);
        alertDialog.setView(dialogView);
        alertDialog.setTitle(getResources().getString(R.string.paciente));
        alertDialog.setMessage(getResources().getString(R.string.paciente_id));
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setCancelable(true);

        final EditText edtId = (EditText) dialogView.findViewById(R.id.edtPacienteId);
        // A stored id is prefilled for editing; with none, only a hint is shown. After the first
        // accept idpat is never empty, so the default id comes back as real text.
        if (idpat.equals("")){
            edtId.setHint(getResources().getString(R.string.paciente_id_default));
        } else{
            edtId.setText(idpat);
        }

        final EditText edtObs = (EditText) dialogView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")){
            edtObs.setHint(getResources().getString(R.string.paciente_obs));
        } else{
            edtObs.setText(observ);
        }

        alertDialog.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Blank fields are replaced by default strings, so the notification, the log and
                // the report never contain an empty id or observation.
                idpat = edtId.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }

                observ = edtObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                switch (opcion){
                    case "notify":
                        notificar2Score(idpat);

                        // Log text puts a newline between total and band, while the HTML variants
                        // below use "<br/>", which crearScoreHTML turns back into newlines for its
                        // own log entry.
                        String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                                            getResources().getString(R.string.title_activity_pulmonary),
                                                            idpat, observ,
                                                            getResources().getString(R.string.total_score) + total + '\n' + texto);
                        Logs log = new Logs(mensaje);
                        db.createLogs(log);
                    break;

                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_pulmonary), idpat, observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto,
                                "salvar");
                    break;

                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_pulmonary), idpat, observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto,
                                "email");
                    break;
                }


            }
        });

        // Cancel only closes the dialog, so idpat and observ keep their earlier values.
        alertDialog.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = alertDialog.create();
        alert11.show();

        // The menu collapses as soon as the dialog opens, without waiting for its result.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * The parameter total is the preformatted total-and-band text and hides the int field, so the
     * numeric score is read as this.total. An opcion of "salvar" stores the report; any other
     * value emails it.
     */
    public void crearScoreHTML(String titulo, String pacienteId, String obs, String total, String opcion){

        if (pacienteId.equals("")){
            pacienteId = getResources().getString(R.string.paciente_id_default);
        }

        // The HTML is built from rlt01 and the current color and numeric total, so it reflects the
        // selection as it is at the moment of the call.
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, pacienteId, obs, total, color, this.total);

        if (opcion.equals("salvar")){
            String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                                                            titulo, pacienteId, obs,
                                                            total.replace("<br/>", "\n"));
            Logs log = new Logs(mensaje);
            db.createLogs(log);

            // Saves the full HTML together with the numeric total, band text and color, so the
            // stored assessment keeps the score as it was when saved.
            Assessment a = new Assessment(pacienteId, titulo, html, this.total, this.texto, color, obs);
            db.createAssessment(a);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The log row is written before the file, so a failed write or a missing mail app
                // still leaves an email entry in the log.
                String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.email),
                        titulo, pacienteId, obs,
                        total.replace("<br/>", "\n"));
                Logs log = new Logs(mensaje);
                db.createLogs(log);

                // The email intent refers to the attachment by the name "score.html", so it must
                // match the cached file name written here.
                Comun.createCachedFile(getActivity(), "score.html", html);

                Intent sendEmail = Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                                                        getResources().getString(R.string.title_activity_pulmonary),
                                                        getResources().getString(R.string.email_adj), "score.html");
                startActivity(sendEmail);
            } catch (IOException e) {
                // A failed file write is reported to the user with the exception text, and no
                // email is started.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
                // Raised by startActivity when no activity can handle the email intent.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Logica Menu
    //******************************************************************************************************************************************

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is created only because onCreate called setHasOptionsMenu(true).
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The info and alarm actions only show a toast and consume the event; every other item
        // goes to the superclass.
        switch (item.getItemId()){
            case R.id.action_info:{
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            }
            case R.id.action_alarma:{
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            }
            default:{
                return super.onOptionsItemSelected(item);
            }
        }
    }

    //******************************************************************************************************************************************
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc(); //PARA LIBERAR MEMORIA (EN EL DESTROY)
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the activity's menu according to where the score was opened from; mParam2 must
        // be non-null here, or equals throws.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else{
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    //Metodos secundarios
   //******************************************************************************************************************************************

    public int sumarTotales(int pt, int total){
        // Folds one item into the running total, treating -1 as "nothing yet" on both sides. The
        // first answered item replaces -1 instead of being added to it, so a 0 answer gives a
        // total of 0, not -1. Unanswered items (pt = -1) leave the total unchanged.
        if (total == -1){
            if (pt != -1){
                total = pt;
            }
        } else {
            if (pt != -1){
                total+=pt;
            }
        }
        return total;
    }

    //******************************************************************************************************************************************

    public interface OnFragmentInteractionListener {
        /**
         * Callback the host activity must provide; onButtonPressed passes a Uri through it.
         */
        void onFragmentInteraction(Uri uri);
    }

}

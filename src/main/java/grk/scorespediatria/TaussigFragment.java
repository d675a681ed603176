/*
 * Scores a five-criterion assessment. Each spinner position maps through a parallel integer
 * resource array to a point value, or -1 when nothing counts. Each selection change refreshes the
 * shared fields id1–id5 and then mostrarResultado, which folds them with sumarTotales into total,
 * picks a green, orange or red band with its color and text, and updates the snackbar and
 * completeness icon. The notify button opens dialogoId, which asks for a patient id and notes and
 * then posts a notification and writes a log through DatabaseHelper. crearScoreHTML builds an HTML
 * report that is either stored as an Assessment or attached to an email intent.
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

public class TaussigFragment extends Fragment {

    private static final String TAG = "PediatricScores";

    /**
     * Keys under which newInstance stores the title and the option string that onCreate reads back
     * into mParam1 and mParam2.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * Used as the action bar title and as the title handed to InfoFragment.
     */
    private String mParam1;
    /**
     * Compared with "lista" in onDestroyView to choose which menu title to restore; it stays null
     * when the fragment has no arguments.
     */
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Point value chosen for each criterion, or -1 while that criterion has no counted selection;
     * scoreCompleto treats any -1 as an incomplete score.
     */
    private int id1 = -1; private int id2 = -1; private int id3 = -1; private int id4 = -1; private int id5 = -1;
    /**
     * total is -1 until at least one criterion is set; color holds the last band color and is
     * matched by exact value in notificar2Score and scoreCompleto.
     */
    private int total = -1; private int color = 0;
    private String texto = "";
    private TextView tv; private Snackbar snack; private RelativeLayout rlt01;
    private FloatingActionsMenu fabMenu;
    /**
     * Patient id and notes from the last accepted dialog, reused to prefill the next one until
     * limpiarScore empties them.
     */
    private String idpat = "", observ = "";
    private DatabaseHelper db;
    private Tracker mTracker;

    public static TaussigFragment newInstance(String param1, String param2) {
        TaussigFragment fragment = new TaussigFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TaussigFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments both params stay null, so the title and the onDestroyView choice
        // depend on newInstance having been used.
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
        // The host activity must implement the listener; any other host fails at attach time with
        // a RuntimeException.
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
        View rootView = inflater.inflate(R.layout.fragment_taussig, container, false);

        initViews(rootView);

        return rootView;
    }

    /**
     * Wires the overlay, the floating action menu, the snackbar and the five spinners; it casts
     * the activity to MainActivity, so it only works inside that host.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and only dims while the floating menu is expanded.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // While expanded, any touch on the overlay is consumed and collapses the menu
                // instead of reaching the views underneath.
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
                // Removing the listener on collapse lets touches pass through the transparent
                // overlay again.
                frameLayout.setOnTouchListener(null);
            }
        });
        FloatingActionButton fbLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fbNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fbGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fbEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);
        fbLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });
        fbNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        fbGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        fbEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });
        // One snackbar is built here and reused for every result update; tv is its text view,
        // restyled once.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment needs API 17 or later, so older devices rely only on the gravity set
        // below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // An indefinite duration keeps the result on screen until it is replaced or cleared.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        //Spinner Estridor
        final int arrayDB1[] = getResources().getIntArray(R.array.tau_estridorV_array);
        // arrayDB1 gives the point value for each label in tau_estridor_array by position; the two
        // resource arrays must be the same length or arrayDB1[pos] throws.
        final Spinner spEstridor = (Spinner) view.findViewById(R.id.spnEstridor);
        ArrayAdapter<CharSequence> adaResp =
                ArrayAdapter.createFromResource(getActivity(), R.array.tau_estridor_array, R.layout.score_spinner_item);
        adaResp.setDropDownViewResource(R.layout.score_spinner_item);
        spEstridor.setAdapter(adaResp);
        spEstridor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The selected position indexes the value array; an entry of -1 leaves the
                // criterion unset.
                int item = arrayDB1[pos];
                if (!(item == -1)) {
                    id1 = item;
                }
                else{id1 = -1;}

                // Recomputes on every selection, including the one the spinner reports when it is
                // first laid out, so the display is set up as soon as the view appears.
                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Losing the selection unsets the criterion, which lowers the total and shows the
                // warning icon.
                id1 = -1;
                mostrarResultado();
            }
        });

        //Spinner Ventilacion
        final int arrayDB2[] = getResources().getIntArray(R.array.tau_ventilacionV_array);
        // Same pattern as the first spinner: arrayDB2 maps positions of tau_ventilacion_array to
        // points stored in id2.
        final Spinner spVentilacion = (Spinner) view.findViewById(R.id.spnVentilacion);
        ArrayAdapter<CharSequence> adaEdad =
                ArrayAdapter.createFromResource(getActivity(), R.array.tau_ventilacion_array, R.layout.score_spinner_item);
        adaEdad.setDropDownViewResource(R.layout.score_spinner_item);
        spVentilacion.setAdapter(adaEdad);
        spVentilacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int item = arrayDB2[pos];
                if (!(item == -1)) {
                    id2 = item;
                }
                else{id2 = -1;}

                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }
        });

        //Spinner Coloracion
        final int arrayDB3[] = getResources().getIntArray(R.array.tau_coloracionV_array);
        // Same pattern: arrayDB3 maps positions of tau_coloracion_array to points stored in id3.
        final Spinner spColoracion = (Spinner) view.findViewById(R.id.spnColoracion);
        ArrayAdapter<CharSequence> adaCianosis =
                ArrayAdapter.createFromResource(getActivity(), R.array.tau_coloracion_array, R.layout.score_spinner_item);
        adaCianosis.setDropDownViewResource(R.layout.score_spinner_item);
        spColoracion.setAdapter(adaCianosis);
        spColoracion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int item = arrayDB3[pos];
                if (!(item == -1)) {
                    id3 = item;
                }
                else{id3 = -1;}

                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }
        });

        //Spinner Tiraje
        final int arrayDB4[] = getResources().getIntArray(R.array.tau_tirajeV_array);
        // Same pattern: arrayDB4 maps positions of tau_tiraje_array to points stored in id4.
        final Spinner spTiraje = (Spinner) view.findViewById(R.id.spnTiraje);
        ArrayAdapter<CharSequence> adaTiraje =
                ArrayAdapter.createFromResource(getActivity(), R.array.tau_tiraje_array, R.layout.score_spinner_item);
        adaTiraje.setDropDownViewResource(R.layout.score_spinner_item);
        spTiraje.setAdapter(adaTiraje);
        spTiraje.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int item = arrayDB4[pos];
                if (!(item == -1)) {
                    id4 = item;
                }
                else{id4 = -1;}

                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        //Spinner Conciencia
        final int arrayDB5[] = getResources().getIntArray(R.array.tau_concienciaV_array);
        // Same pattern: arrayDB5 maps positions of tau_conciencia_array to points stored in id5.
        final Spinner spConciencia = (Spinner) view.findViewById(R.id.spnConciencia);
        ArrayAdapter<CharSequence> adaConciencia =
                ArrayAdapter.createFromResource(getActivity(), R.array.tau_conciencia_array, R.layout.score_spinner_item);
        adaConciencia.setDropDownViewResource(R.layout.score_spinner_item);
        spConciencia.setAdapter(adaConciencia);
        spConciencia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int item = arrayDB5[pos];
                if (!(item == -1)) {
                    id5 = item;
                }
                else{id5 = -1;}

                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Recomputes total, color and texto from scratch on every call, so no earlier result carries
     * over.
     */
    private void mostrarResultado(){
        // Gray is the color when no criterion is set; scoreCompleto and notificar2Score then show
        // the gray icon.
        total = -1; color = Color.rgb(192, 192, 192);//Color gris
        texto = "";

        // Folds each criterion into the running total; for example, with id1=2, id2=-1 and id3=3,
        // total goes -1, 2, 2, 5, so unset criteria are skipped rather than subtracted.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        // A partial selection still gives a total of 0 or more and shows a band; only the icon
        // from scoreCompleto reveals that criteria are missing.
        if (total >= 0) {
            // Bands: 0–6 green, 7–8 orange, 9 or more red. For example, 2+1+2+1+1 = 7 falls in
            // orange.
            if(total>=0 && total<=6) {color = Color.rgb(76, 175, 80); texto = getResources().getString(R.string.tau_valor_1);} //Verde
            if(total>=7 && total<=8) {color = Color.rgb(255, 152, 0); texto = getResources().getString(R.string.tau_valor_2);} //Naranja
            if(total>=9) {color = Color.rgb(244, 67, 54); texto = getResources().getString(R.string.tau_valor_3);} //Rojo

            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        }
        else {
            // With nothing selected, the snackbar is shown with empty text rather than dismissed.
            tv.setText("");
            snack.show();
        }

        // Uses getView(), so this must run only while the fragment's view exists.
        scoreCompleto(getView());
    }

    /**
     * Shows a gray warning icon until all five criteria are set, then a done icon tinted from the
     * band color; it always returns true.
     */
    public boolean scoreCompleto(final View view) {
        ImageView imgScore = (ImageView) view.findViewById(R.id.txtImg);

        if(id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1) {
            imgScore.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imgScore.setImageResource(R.mipmap.ic_warning);
        }
        else {
            imgScore.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imgScore.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    /**
     * Comun.limpiarScores receives the root view and the snackbar parts; the remembered patient id
     * and notes are then emptied so the next dialog shows hints again.
     */
    public void limpiarScore(final View view){
        Comun.limpiarScores(view, tv, snack);

        //Limpiar id paciente y observaciones
        idpat = "";
        observ = "";
    }

    /**
     * Only the notify option is wired to a button here; the dialog decides what happens after the
     * user confirms.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    /**
     * Saving and emailing from the buttons only show the pplus_funcion message; the save and email
     * paths live in crearScoreHTML.
     */
    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens InfoFragment in main_content on the back stack so back returns to this score.
     */
    public void infoScore(){
        Bundle args = new Bundle(); //Datos a pasar al fragment InfoFragment
        args.putString("section_number", mParam1);
        args.putString("info", getResources().getString(R.string.info_tau));
        args.putString("link", getResources().getString(R.string.tau_link));
        args.putString("opc", "opcion");
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_tau), getResources().getString(R.string.tau_link), "opcion");
        // The bundle set here replaces the arguments that newInstance attached, so its keys are
        // the ones InfoFragment receives.
        fragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();

        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Picks the notification icon color by matching the band color, then posts the notification
     * with the current total and band text.
     */
    public void notificar2Score(String id) {
        int colorIcon;
        // These are exact matches against the rgb values set in mostrarResultado. If those values
        // change, these must change too, or every score falls through to the gray icon.
        if(color == Color.rgb(76, 175, 80)){colorIcon = Comun.getColorGoo(getContext(), R.color.verde);} //Verde
        else { if(color == Color.rgb(255, 152, 0)){colorIcon = Comun.getColorGoo(getContext(), R.color.naranja);} //Naranja
        else if(color == Color.rgb(244, 67, 54)){colorIcon = Comun.getColorGoo(getContext(), R.color.rojo);} //Rojo
        else {colorIcon = Comun.getColorGoo(getContext(), R.color.gris);} }//Gris

        String textoScore = getResources().getString(R.string.title_activity_taussig);
        String idpat = id;
        // An empty id falls back to the default label; from dialogoId the id has already been
        // given that fallback.
        if(id.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(), textoScore, idpat, total, texto, colorIcon);

        // Collapses the floating menu if it is still open after the action.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Prefills the id and notes fields from the last accepted values, or shows hints when they are
     * empty, then dispatches on opcion once the user confirms.
     */
    public void dialogoId(final String opcion){
        //Se crea el AlertDialog
        final AlertDialog.Builder dialogo = new AlertDialog.Builder(getActivity());
        final View vista = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        dialogo.setView(vista);

        //Se configura el titulo y el icono del AlertDialog
        dialogo.setTitle(getResources().getString(R.string.paciente));
        dialogo.setMessage(getResources().getString(R.string.paciente_id));
        dialogo.setIcon(R.mipmap.ic_launcher);
        dialogo.setCancelable(true);

        final EditText edtId = (EditText) vista.findViewById(R.id.edtPacienteId);
        // Once a default id has been stored, later dialogs show that default as real text, not as
        // a hint.
        if(idpat.equals("")) edtId.setHint(getResources().getString(R.string.paciente_id_default));
        else{ edtId.setText(idpat);}
        final EditText edtObs = (EditText) vista.findViewById(R.id.edtObservaciones);
        if(observ.equals("")) edtObs.setHint(getResources().getString(R.string.paciente_obs));
        else edtObs.setText(observ);

        dialogo.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty entries are replaced with default strings before use, so idpat and observ
                // are never empty after confirming.
                idpat = edtId.getText().toString();
                if(idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                observ = edtObs.getText().toString();
                if(observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);

                // "notify" posts a notification and logs it; "save" stores the report; any other
                // value takes the email path.
                switch (opcion) {
                    case "notify": notificar2Score(idpat);
                        // The log text uses a newline between total and band text, whereas the
                        // HTML paths use "<br/>".
                        String msg1 = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_taussig), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs log1 = new Logs(msg1);
                        db.createLogs(log1);
                        break;
                    case "save": crearScoreHTML(getResources().getString(R.string.title_activity_taussig), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default: crearScoreHTML(getResources().getString(R.string.title_activity_taussig), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                }
            }
        });

        // Cancel and the back button both close the dialog without touching idpat, observ or the
        // score.
        dialogo.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
        });

        dialogo.create().show();

        // Runs right after show(), so the menu collapses while the dialog is still open.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * res carries "<br/>" separators for the HTML report; the log copies swap them for newlines.
     */
    public void crearScoreHTML(String tit, String pac, String obs, String res, String opcion){
        if(pac.equals("")) pac = getResources().getString(R.string.paciente_id_default);
        // The report is built once from rlt01 and the current color and total, and used by both
        // branches.
        String patientData = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, tit, pac, obs, res, color, total);

        // Saving writes a log entry and an Assessment row with total, band text, color and notes,
        // then confirms with a toast.
        if (opcion.equals("salvar")) {
            String msg1 = Comun.crearMsgLogs(getResources().getString(R.string.guardar), tit, pac, obs, res.replace("<br/>", "\n"));
            Logs log1 = new Logs(msg1);
            db.createLogs(log1);

            Assessment tde = new Assessment(pac, tit, patientData, total, texto, color, obs);

            db.createAssessment(tde);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                String msg1 = Comun.crearMsgLogs(getResources().getString(R.string.email), tit, pac, obs, res.replace("<br/>", "\n"));
                Logs log1 = new Logs(msg1);
                db.createLogs(log1);

                // The report is written to a cached file named score.html, the same name passed to
                // the email intent below.
                Comun.createCachedFile(getActivity(), "score.html", patientData); //Se crea el archivo que se va a adjuntar

                Intent send = Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_taussig), getResources().getString(R.string.email_adj), "score.html"); //Datos a prellenar

                // The log entry is written before the file and intent, so it is recorded even if
                // either of them fails.
                startActivity(send);
            } catch (IOException io) {
                io.printStackTrace();
                Toast.makeText(getActivity(), io.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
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
        int id = item.getItemId();

        // The info and alarm menu items only show the pplus_funcion message; other items go to the
        // default handling.
        switch (id){
            case R.id.action_info: Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alarma: Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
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

        // Asks the runtime for a garbage collection when the fragment is destroyed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the list title when the fragment was opened with the "lista" option, otherwise
        // the home title; a null mParam2 would throw here.
        if(mParam2.equals("lista")){
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        }
        else{
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Adds p1 into the running total p2, treating -1 as "nothing yet" on either side: (-1,-1)
     * gives -1, (3,-1) gives 3, (-1,5) gives 5, (3,5) gives 8.
     */
    public int sumarTotales(int p1, int p2){
        if(!(p2 == -1)){ if(!(p1 == -1)) p2 += p1; }
        else if(!(p1 == -1))p2 = p1;

        return p2;
    }
}

/*
 * Runs a two-question patient score screen: a general-state spinner and, unless its answer is the
 * value 1, a history spinner, whose selected values in id1 and id2 drive mostrarResultado. That
 * method picks a result text and colour code, shows the text in a persistent snackbar and has
 * scoreCompleto tint the status icon. initViews wires every widget and listener and must run
 * before any other method touches the views. The floating action menu opens a patient dialog
 * (dialogoId) whose confirmed entries are kept in idpat and observ and routed to a notification, a
 * database save or an email, all reusing texto and color from the last mostrarResultado call. The
 * info flag carries state across a trip to InfoFragment so the restored spinner selection is not
 * wiped.
 */
package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
 * {@link Pecarn2Fragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link Pecarn2Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Pecarn2Fragment extends Fragment {

    private static final String TAG = "PediatricScores";
    /**
     * Argument keys: mParam1 becomes the action bar title and is passed on to InfoFragment, and
     * mParam2 decides in onDestroyView which menu title is restored.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * Container handed to Comun.crearHTMLScore when the report for saving or emailing is built.
     */
    private RelativeLayout rlt01;
    /**
     * tv is the snackbar's own message view, found in initViews; the other text views are messages
     * that the spinner listeners show or hide.
     */
    private TextView txtHistory, txtHistoryYes, txtValor3, txtHistoryNo, txtGSC14Yes, tv;
    private Snackbar snack;
    private Spinner spnHistory;
    private FloatingActionsMenu fabMenu;
    //Google Analytics
    private Tracker mTracker;

    private DatabaseHelper db;

    /**
     * Value of the general-state answer: -1 means unanswered, 1 is the branch that ends the
     * questions, and any other value opens the history question.
     */
    private int id1 = -1;
    /**
     * Value of the history answer, with the same -1 meaning; only consulted by mostrarResultado
     * once id1 is set.
     */
    private int id2 = -1;
    /**
     * Both are rewritten on every mostrarResultado call; total is always reset to 0 there, and
     * color holds one of the fixed result codes or the default grey code.
     */
    private int total = 0, color = 0;
    /**
     * idpat and observ hold the last confirmed dialog entries so the next dialog is prefilled;
     * limpiarScore empties them and texto is the current result message.
     */
    private String texto = "", idpat = "", observ = "";
    /**
     * Set by infoScore before leaving for the help screen, so the first general-spinner callback
     * after returning keeps the history selection instead of resetting it.
     */
    private boolean info = false;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public Pecarn2Fragment() {
        // Required empty public constructor
    }

    /**
     * param1 is the screen title; param2 is compared with "lista" in onDestroyView, so it should
     * not be null.
     */
    public static Pecarn2Fragment newInstance(String param1, String param2) {
        Pecarn2Fragment fragment = new Pecarn2Fragment();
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host fails here with a RuntimeException
        // as soon as the fragment attaches.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pecarn2, container, false);

        initViews(view);

        return view;

    }

    /**
     * Wires the screen in a fixed order: menu and title on MainActivity, database helper, FAB
     * overlay, snackbar, message views, then the two spinners.
     */
    public void initViews(final View view) {

        ((MainActivity) getActivity()).setChangeMenu();

        //Ajustar el titulo
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // Shared by dialogoId and crearScoreHTML for logs and saved assessments.
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        Drawable background = frameLayout.getBackground();
        // The frame's background acts as a dimming overlay that stays invisible until the FAB menu
        // expands.
        background.setAlpha(0);
        //Configuración para FABS
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);

        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // While the menu is open, any touch on the overlay collapses it and is consumed,
                // so touches do not reach the form underneath.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick is called so accessibility services see the touch as a
                        // click.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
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
                // Passes the fragment's root view, captured by initViews, rather than the button,
                // so Comun.limpiarScores can reach the whole form.
                limpiarScore(view);
            }
        });
        fabNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });
        fabGuardar.setOnClickListener(new View.OnClickListener() {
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

        //Inicializar snackbar
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // Keeps the snackbar's text view so mostrarResultado and limpiarScore can change or clear
        // its text directly.
        tv = (TextView) snack.getView().findViewById(android.support.design.R.id.snackbar_text);
        //Para API >= 17
        if (Build.VERSION.SDK_INT > 16) tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // setTextAlignment only exists from API 17, so gravity also centres the text on older
        // devices.
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);  // show multiple line
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result visible until mostrarResultado or limpiarScore
        // dismisses it.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);
        //Mensajes
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);
        txtGSC14Yes = (TextView) view.findViewById(R.id.txtGSC14Yes);
        txtHistory = (TextView) view.findViewById(R.id.txtHistory);
        txtHistoryYes = (TextView) view.findViewById(R.id.txtHistoryYes);
        txtValor3 = (TextView) view.findViewById(R.id.txtValor3);
        txtHistoryNo = (TextView) view.findViewById(R.id.txtHistoryNo);

        //con Clave de Valor
        final int[] optValoresG = getResources().getIntArray(R.array.pec_generalV_array);
        //Spinner Modo General del paciente
        final Spinner spnGSC14 = (Spinner) view.findViewById(R.id.spnGSC14);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.pec_general_array, R.layout.score_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        // Apply the adapter to the spinner
        spnGSC14.setAdapter(adapter);
        spnGSC14.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the value array, so the spinner labels and pec_generalV_array
                // must have the same length and order.
                int valor = optValoresG[i];
                //se esta mostrando la ayuda, retomar el valor de id1
                if (info) {
                    // Coming back from the help screen: the flag is spent once and id2 and the
                    // history spinner keep their restored values.
                    info = false;
                } else {//status normal
                    // Any other change of the general answer invalidates the history answer, so
                    // the history spinner goes back to its first entry and id2 is cleared.
                    // spnHistory is assigned later in initViews; this relies on the selection
                    // callback arriving after initViews has returned.
                    spnHistory.setSelection(0);
                    id2 = -1;
                }
                if (valor != -1) {
                    id1 = valor;
                    // Answer 1 shows its own message and hides the whole history branch; any other
                    // answered value shows the history question with no history message yet.
                    if (id1 == 1) {
                        txtGSC14Yes.setVisibility(View.VISIBLE);
                        txtHistory.setVisibility(View.GONE);
                        spnHistory.setVisibility(View.GONE);
                        txtHistoryYes.setVisibility(View.GONE);
                        txtValor3.setVisibility(View.GONE);
                        txtHistoryNo.setVisibility(View.GONE);
                    } else {
                        txtGSC14Yes.setVisibility(View.GONE);
                        txtHistory.setVisibility(View.VISIBLE);
                        spnHistory.setVisibility(View.VISIBLE);
                        txtHistoryYes.setVisibility(View.GONE);
                        txtValor3.setVisibility(View.GONE);
                        txtHistoryNo.setVisibility(View.GONE);
                    }
                } else {
                    // Unanswered general state hides every dependent view, so no stale history
                    // message stays on screen.
                    id1 = -1;
                    txtGSC14Yes.setVisibility(View.GONE);
                    txtHistory.setVisibility(View.GONE);
                    spnHistory.setVisibility(View.GONE);
                    txtHistoryYes.setVisibility(View.GONE);
                    txtValor3.setVisibility(View.GONE);
                    txtHistoryNo.setVisibility(View.GONE);
                }
                // Runs after id1, id2 and visibility are updated so the result reflects the new
                // state.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id1 = -1;
                mostrarResultado();
            }
        });

        //con Clave de Valor
        final int[] optValoresH = getResources().getIntArray(R.array.pec_generalV_array);
        //Spinner historia del paciente
        spnHistory = (Spinner) view.findViewById(R.id.spnHistory);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adpH = ArrayAdapter.createFromResource(getActivity(),
                R.array.pec_general_array, R.layout.score_spinner_item);
        // Specify the layout to use when the list of choices appears
        adpH.setDropDownViewResource(R.layout.score_spinner_item);
        // Apply the adapter to the spinner
        spnHistory.setAdapter(adpH);
        spnHistory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the same value array as the general spinner, so history answers share its
                // -1 and 1 meanings.
                int clave = optValoresH[i];
                if (clave != -1) {
                    id2 = clave;
                    // Answer 1 shows the two linked messages together; any other answered value
                    // shows only the "no" message.
                    if (id2 == 1) {
                        txtHistoryYes.setVisibility(View.VISIBLE);
                        txtValor3.setVisibility(View.VISIBLE);
                        txtHistoryNo.setVisibility(View.GONE);
                    } else {
                        txtHistoryYes.setVisibility(View.GONE);
                        txtValor3.setVisibility(View.GONE);
                        txtHistoryNo.setVisibility(View.VISIBLE);
                    }
                } else {
                    id2 = -1;
                    txtHistoryYes.setVisibility(View.GONE);
                    txtValor3.setVisibility(View.GONE);
                    txtHistoryNo.setVisibility(View.GONE);
                }
                // id1 is not checked here; mostrarResultado ignores id2 while id1 is -1.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id2 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Hides the same six dependent views that limpiarScore hides.
     */
    private void InicializarPantalla() {
        txtGSC14Yes.setVisibility(View.GONE);
        txtHistory.setVisibility(View.GONE);
        spnHistory.setVisibility(View.GONE);
        txtHistoryYes.setVisibility(View.GONE);
        txtValor3.setVisibility(View.GONE);
        txtHistoryNo.setVisibility(View.GONE);
    }

    /**
     * Derives texto and color from id1 and id2 and updates the snackbar and status icon. Trace:
     * id1 2, id2 1 gives pe2_valor_4 with -26624; id1 2, id2 0 gives pe2_valor_2 with -769226; id1
     * 1, id2 -1 gives pe2_valor_1 with -11751600.
     */
    private void mostrarResultado() {
        total = 0;
        // Default code, kept when no result is reached; notificar2Score then maps it to red unless
        // id1 is -1.
        color = -4144960;
        texto = "";

        // Only the general answer is given: answer 1 is already a result, and any other answer
        // waits for the history question with the snackbar cleared.
        if (id1 > -1 && id2 == -1) {
            if (id1 == 1) {
                texto = getResources().getString(R.string.pe2_valor_1);
                color = -11751600;
                Comun.snackbarBottom(tv, snack, texto, "");
            } else {
                tv.setText("");
                snack.dismiss();
            }
        } else if (id1 > -1) {
            if (id2 > -1) {
                if (id2 == 1) {
                    texto = getResources().getString(R.string.pe2_valor_4);
                    color = -26624;
                } else {
                    texto = getResources().getString(R.string.pe2_valor_2);
                    color = -769226;
                }
                Comun.snackbarBottom(tv, snack, texto, "");
            } else {
                tv.setText("");
                snack.dismiss();
            }
        } else {
            // No general answer: texto stays empty and the snackbar is hidden.
            tv.setText("");
            snack.dismiss();
        }

        // Uses getView(), so this must only run while the fragment's view exists.
        scoreCompleto(getView());

    }

    /**
     * Grey warning icon when both answers are -1, otherwise a done icon tinted from the current
     * color code through Comun.recuperarColor; the return value is always true.
     */
    public boolean scoreCompleto(View view) {

        ImageView imgStatus = (ImageView) view.findViewById(R.id.txtImg);

        if (id1 == -1 && id2 == -1) {
            //mostrar status gris
            imgStatus.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imgStatus.setImageResource(R.mipmap.ic_warning);
        } else {//mostrar status
            imgStatus.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imgStatus.setImageResource(R.mipmap.ic_done);
        }
        return true;

    }

    /*
     * LIMPIAR SCORE
     */
    public void limpiarScore(View view) {
        //Pon todos los Spinners en cero
        Comun.limpiarScores(view, tv, snack);
        // Also forgets the patient entries so the next dialog shows hints again.
        idpat = "";
        observ = "";
        txtGSC14Yes.setVisibility(View.GONE);
        txtHistory.setVisibility(View.GONE);
        spnHistory.setVisibility(View.GONE);
        txtHistoryYes.setVisibility(View.GONE);
        txtValor3.setVisibility(View.GONE);
        txtHistoryNo.setVisibility(View.GONE);
    }

    /*
     * NOTIFICAR SCORE
     */
    public void notificarScore() {
        //Imprimir notificacion en el status bar del celular
        dialogoId("notify");
    }

    /*
     * SALVAR SCORE
     */
    public void salvarScore() {
        //Guardar score en la base de datos
        dialogoId("save");
    }

    /*
     *  ENVIAR SCORE
     */
    public void enviarScore() {
        //Enviar Score por email
        dialogoId("email");
    }
    /*
     * INFO SCORE
     */
    public void infoScore() {
        Bundle b = new Bundle();
        b.putString("section_number", mParam1);
        b.putString("info", getResources().getString(R.string.info_pe2));
        b.putString("link", getResources().getString(R.string.pe2_link));
        b.putString("opc", "opcion");
        Fragment fr = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_pe2),getResources().getString(R.string.pe2_link),"opcion");
        fr.setArguments(b);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fr).addToBackStack(getClass().getName()).commit();

        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
        info = true;
    }

    public void notificar2Score(String code) {

        int color2;
        // Maps the result colour set in mostrarResultado to a notification colour. Any value not
        // matched here, including the default, falls through to rojo, except an empty form
        // (id1 -1), which gets gris.
        if (this.color == -11751600) color2 = Comun.getColorGoo(getContext(), R.color.verde);
        else if (this.color == -26624) color2 = Comun.getColorGoo(getContext(), R.color.naranja);
        else if (id1 == -1) color2 = Comun.getColorGoo(getContext(), R.color.gris);
        else color2 = Comun.getColorGoo(getContext(), R.color.rojo);
        // The notification uses the screen title as its small text and the patient id as its big
        // text, falling back to the default id string when code is empty.
        String smallText = getResources().getString(R.string.title_activity_pecarn2);
        String bigText = code;
        if (code.equals("")) bigText = getResources().getString(R.string.paciente_id_default);
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), smallText, bigText, "", texto, color2);
        // Collapses the FAB menu so the overlay does not stay over the form after the action.
        if (fabMenu.isExpanded()) { fabMenu.collapse(); }
    }

    /**
     * opc chooses the action run on confirm: "notify", "save" or "email"; any other string is
     * handled as email.
     */
    public void dialogoId(final String opc) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.id_dialog, null);
        builder.setView(v);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);
        // Prefill from the last confirmed entries, otherwise show hints only.
        final EditText ev = (EditText) v.findViewById(R.id.edtPacienteId);
        //que aparezca el id y las observaciones guardadas
        if (idpat.equals("")) ev.setHint(getResources().getString(R.string.paciente_id_default));
        else ev.setText(idpat);
        final EditText evObs = (EditText) v.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) evObs.setHint(getResources().getString(R.string.paciente_obs));
        else evObs.setText(observ);
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                idpat = ev.getText().toString();//almacenar en este String el valor del id del paciente
                // Empty input is replaced by the default id string, so after one confirm idpat is
                // never empty and later dialogs show it as text, not as a hint.
                if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                //Guardar las observaciones
                observ = evObs.getText().toString();
                if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);
                //Revisar la opción de trabajo
                switch (opc) {
                    case "notify":
                        // The notification is shown first and then logged with the same patient
                        // id, observations and result text.
                        notificar2Score(idpat);
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_pecarn2), idpat, observ, texto);
                        Logs l = new Logs(msg);
                        db.createLogs(l);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_pecarn2), idpat, observ, texto, "salvar");
                        break;
                    case "email":
                    // Unknown options share the email branch.
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_pecarn2), idpat, observ, texto, "email");
                        break;
                }

            }
        });
        // Cancel discards the edits; idpat and observ keep their previous values.
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.cancel();

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Collapsing after show() hides the FAB overlay behind the dialog.
        if (fabMenu.isExpanded()) { fabMenu.collapse(); }
    }

    /**
     * idpat and observ here are parameters that shadow the fields; outcome is the result text, and
     * opc "salvar" saves while anything else emails.
     */
    public void crearScoreHTML(String titulo, String idpat, String observ, String outcome, String opc) {

        // Same default substitution as the dialog, for callers passing an empty id.
        if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
        // The HTML report is built from the current color code and total, which mostrarResultado
        // keeps at 0.
        String resultado = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, idpat, observ, outcome, color, total);
        //evaluar guardar email
        if (opc.equals("salvar")) {
            // The log stores plain text, so HTML line breaks in the outcome become newlines.
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, idpat, observ, outcome.replace("<br/>", "\n") );
            Logs l = new Logs(msg);
            db.createLogs(l);
            // The saved assessment keeps the HTML report alongside the raw total, result text and
            // colour code.
            Assessment a = new Assessment(idpat, titulo, resultado, total, texto, color, observ);
            db.createAssessment(a);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            // Przygotowanie wiadomosci email
            try {
                // The log entry is written before the file and intent, so it is recorded even if
                // those steps fail.
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, idpat, observ, outcome.replace("<br/>", "\n") );
                Logs l = new Logs(msg);
                db.createLogs(l);
                // The report is written as a cached file that the send intent attaches by the same
                // name.
                Comun.createCachedFile(getActivity(), "score.html", resultado);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_pecarn2), getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                // A failed write is reported to the user with the exception text.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // informar usuario:
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Info opens the help screen; the alarm entry passes fixed arguments to
            // Comun.dialogoAlarm along with the screen title and class name.
            case R.id.action_info:
                infoScore();
                return true;
            case R.id.action_alarma:
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_pecarn2), 1, 120, 5, getClass().getSimpleName());
                return true;
        }

        // Other items fall through to the default handling.
        return super.onOptionsItemSelected(item);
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

        // Restores the menu title of the screen this fragment was opened from, chosen by mParam2.
        if (mParam2.equals("lista")) ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }

    /*
    Suma de totales
     */
    public int sumarTotales(int t, int x) {
        // Adds x to a running total t where -1 means "no value": (-1, -1) gives -1, (-1, 3) gives
        // 3, (2, 3) gives 5, and (4, -1) leaves 4.
        if (x == -1) {
            if (t == -1) {
                t = x;
            }
        } else {
            if (t == -1) {
                t = x;
            } else {
                t += x;
            }
        }
        return t;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the given Uri, only while a host is attached.
         */
        void onFragmentInteraction(Uri uri);
    }

}

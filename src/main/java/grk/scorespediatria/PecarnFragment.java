/*
 * Runs a two-step pediatric assessment form. The first spinner's answer is stored in id1. When
 * that answer is not 1, a second spinner appears, and its answer goes to id2. Each selection calls
 * mostrarResultado, which turns the pair into a result text and an ARGB color, shows the text in a
 * persistent snackbar and tints a status icon through scoreCompleto. A floating action menu clears
 * the form or opens a patient dialog whose accept sends a notification and writes a log entry,
 * while the save and email buttons only show a toast. Patient ID and observations stay in fields
 * between dialogs, and the host must be a MainActivity implementing OnFragmentInteractionListener.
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

public class PecarnFragment extends Fragment {

    private static final String TAG = "PediatricScores";
    private OnFragmentInteractionListener mListener;

    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    private FloatingActionsMenu fabMenu;
    private TextView tv;
    private Snackbar snack;

    /**
     * id1 and id2 hold the numeric answers read from the value array, with -1 meaning unanswered;
     * every result branch and the icon check test against -1.
     */
    private int id1 = -1;
    private int id2 = -1;

    /**
     * total is reset to 0 by mostrarResultado and no other line of this class assigns the field,
     * so the HTML and saved assessment receive 0.
     */
    private int total = 0;
    /**
     * color holds the ARGB value picked by mostrarResultado; notificar2Score matches the same hex
     * literals, so a literal changed in one place must change in the other.
     */
    private int color = 0;
    private String texto = "";

    /**
     * idpat and observ outlive a single dialog: the next dialog prefills them, and only
     * limpiarScore empties them again.
     */
    private String idpat = "";
    private String observ = "";

    private RelativeLayout rlt01;
    private DatabaseHelper db;

    private TextView txtGSC14Yes;
    private TextView txtOccipital;
    private Spinner spnOccipital;
    private TextView txtOccipitalYes;
    private TextView txtValor3;
    private TextView txtOccipitalNo;

    /**
     * Set by infoScore and cleared by the next first-spinner selection, which is the selection
     * restored when the view is rebuilt after the info page.
     */
    private boolean info = false;

    // Google Analytics
    private Tracker mTracker;

    public PecarnFragment() {
    }

    private String mParam1;
    private String mParam2;

    /**
     * param1 becomes the action bar title and the info page title; param2 is compared with "lista"
     * in onDestroyView to choose which menu to restore.
     */
    public static PecarnFragment newInstance(String param1, String param2) {
        PecarnFragment fragment = new PecarnFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }

    }

    /**
     * Forwards the uri only while attached, since onDetach sets the listener back to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException rather than later on first use.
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
        View rootView = inflater.inflate(R.layout.fragment_pecarn, container, false);

        initViews(rootView);
        return rootView;
    }

    /**
     * Casts the activity to MainActivity, so any other host throws a ClassCastException here. All
     * view fields used by the listeners are assigned in this method, so it must run before any
     * selection or button event.
     */
    public void initViews(View rootView) {

        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity)getActivity()).setActionBarTitle(mParam1);
        db = new DatabaseHelper(getActivity());
        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // Drawable alpha runs from 0 to 255; 0 keeps the overlay invisible while the menu is
        // collapsed.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // An alpha of 240 out of 255 nearly hides the form behind the expanded menu.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick is called so the touch also counts as a click for
                        // accessibility services.
                        v.performClick();
                        fabMenu.collapse();
                        // Returning true consumes the touch, so a tap on the dimmed area only
                        // collapses the menu.
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // The listener is removed on collapse, so a tap on the overlay no longer collapses
                // the menu.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fab1 = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab2 = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        FloatingActionButton fab3 = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        FloatingActionButton fab4 = (FloatingActionButton) rootView.findViewById(R.id.fab_email);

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

        // The snackbar is created once with empty text and reused; the LENGTH_INDEFINITE set below
        // replaces LENGTH_LONG, so it stays until mostrarResultado dismisses it.
        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices centre the text through the
        // gravity set on the next line.
        if(Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        // Allows up to five lines so a long result text is not cut to the default line count.
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);
        txtGSC14Yes = (TextView) rootView.findViewById(R.id.txtGSC14Yes);
        txtOccipital = (TextView) rootView.findViewById(R.id.txtOccipital);
        txtOccipitalYes = (TextView) rootView.findViewById(R.id.txtOccipitalYes);
        txtValor3 = (TextView) rootView.findViewById(R.id.txtValor3);
        txtOccipitalNo = (TextView) rootView.findViewById(R.id.txtOccipitalNo);

        // Set Spinner GCS  values - int
        final int[] dataGenV = getResources().getIntArray(R.array.pec_generalV_array);
        // Labels come from pec_general_array and values from pec_generalV_array by the same
        // position, so both arrays need the same length and order.
        Spinner spnGenSDNN = (Spinner) rootView.findViewById(R.id.spnGSC14);
        ArrayAdapter<CharSequence> adapterGen = ArrayAdapter.createFromResource(getActivity(), R.array.pec_general_array, R.layout.score_spinner_item);
        adapterGen.setDropDownViewResource(R.layout.score_spinner_item);
        spnGenSDNN.setAdapter(adapterGen);
        spnGenSDNN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: if position 1 maps to value 1, id1 becomes 1, the final message shows
                // and the occipital block hides; a value of -1 at position 0 clears everything.
                int option = dataGenV[position];

                // While the info flag is set, a selection keeps the occipital answer. The flag is
                // cleared by the restored selection that follows the info page. Any other
                // selection resets the occipital spinner and id2, so an earlier occipital answer
                // cannot outlive a changed GCS answer.
                if (info){
                    info = false;
                } else {
                    // setSelection(0) moves the occipital spinner back to its first entry, and id2
                    // is cleared directly so the result below does not use the old answer.
                    spnOccipital.setSelection(0);
                    id2 = -1;
                }

                if(option != -1){
                    id1 = option;

                    // Value 1 ends the form with its own message; any other answer asks the
                    // occipital question.
                    if (id1 == 1) {
                        txtGSC14Yes.setVisibility(View.VISIBLE);
                        txtOccipital.setVisibility(View.GONE);
                        spnOccipital.setVisibility(View.GONE);
                        txtOccipitalYes.setVisibility(View.GONE);
                        txtValor3.setVisibility(View.GONE);
                        txtOccipitalNo.setVisibility(View.GONE);
                    } else {
                        txtGSC14Yes.setVisibility(View.GONE);
                        txtOccipital.setVisibility(View.VISIBLE);
                        spnOccipital.setVisibility(View.VISIBLE);
                        txtOccipitalYes.setVisibility(View.GONE);
                        txtValor3.setVisibility(View.GONE);
                        txtOccipitalNo.setVisibility(View.GONE);
                    }

                } else{
                    // An unanswered first question hides every dependent view, matching
                    // InicializarPantalla.
                    id1 = -1;
                    txtGSC14Yes.setVisibility(View.GONE);
                    txtOccipital.setVisibility(View.GONE);
                    spnOccipital.setVisibility(View.GONE);
                    txtOccipitalYes.setVisibility(View.GONE);
                    txtValor3.setVisibility(View.GONE);
                    txtOccipitalNo.setVisibility(View.GONE);
                }

                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Losing the selection counts as unanswered, and the result is recomputed at once.
                id1 = -1;
                mostrarResultado();
            }
        });

        // Set Spinner occipital
        final int[] dataOcciV = getResources().getIntArray(R.array.pec_generalV_array);
        // The occipital spinner reuses the same label and value arrays. It is assigned after the
        // first listener is set, but that listener reads this field only when a selection is
        // delivered.
        spnOccipital = (Spinner) rootView.findViewById(R.id.spnOccipital);
        ArrayAdapter<CharSequence> adapterOcci = ArrayAdapter.createFromResource(getActivity(), R.array.pec_general_array, R.layout.score_spinner_item);
        adapterOcci.setDropDownViewResource(R.layout.score_spinner_item);
        spnOccipital.setAdapter(adapterOcci);
        spnOccipital.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int option = dataOcciV[position];

                if(option != -1){
                    id2 = option;

                    // Value 1 shows the yes text together with txtValor3; any other answer shows
                    // only the no text.
                    if (id2 == 1) {
                        txtOccipitalYes.setVisibility(View.VISIBLE);
                        txtValor3.setVisibility(View.VISIBLE);
                        txtOccipitalNo.setVisibility(View.GONE);
                    } else {
                        txtOccipitalYes.setVisibility(View.GONE);
                        txtValor3.setVisibility(View.GONE);
                        txtOccipitalNo.setVisibility(View.VISIBLE);
                    }
                } else{
                    id2= -1;
                    txtOccipitalYes.setVisibility(View.GONE);
                    txtValor3.setVisibility(View.GONE);
                    txtOccipitalNo.setVisibility(View.GONE);

                }

                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id2 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Hides every conditional view like the -1 branch of the first listener, but leaves id1 and
     * id2 unchanged.
     */
    private void InicializarPantalla(){
        txtGSC14Yes.setVisibility(View.GONE);
        txtOccipital.setVisibility(View.GONE);
        spnOccipital.setVisibility(View.GONE);
        txtOccipitalYes.setVisibility(View.GONE);
        txtValor3.setVisibility(View.GONE);
        txtOccipitalNo.setVisibility(View.GONE);

    }

    /**
     * Derives texto and color from id1 and id2, starting from empty text and the grey literal.
     * Example: id1 1 and id2 -1 gives pec_valor_1 in green, id2 1 gives pec_valor_4 in orange, and
     * any other id2 answer gives pec_valor_2 in red.
     */
    private void mostrarResultado() {

        total = 0;
        color = 0xFFC0C0C0;
        texto = "";
        // Only the first answer is given; it yields a result only when it is 1, otherwise the form
        // still waits for the second answer.
        if(id1 > -1 && id2 == -1) {
            if (id1 == 1) {
                texto = getResources().getString(R.string.pec_valor_1);
                color = 0xFF4CAF50;

                Comun.snackbarBottom(tv, snack, texto, "");
            } else {
                // The text is cleared before dismissing so a stale result never reappears when the
                // snackbar is shown again.
                tv.setText("");
                snack.dismiss();
            }
        } else if(id1 > -1) {
            if (id2 > -1) {
                if (id2 == 1) {
                    texto = getResources().getString(R.string.pec_valor_4);
                    color = 0xFFFF9800;
                } else {
                    texto = getResources().getString(R.string.pec_valor_2);
                    color = 0xFFF44336;
                }
                Comun.snackbarBottom(tv, snack, texto, "");
            } else {
                tv.setText("");
                snack.dismiss();
            }
        } else {
            tv.setText("");
            snack.dismiss();
        }
        // getView is used because this runs from the spinner listeners, which have no view
        // parameter of their own.
        scoreCompleto(getView());
    }

    /**
     * Returns true in every case; the only visible effect is the icon state set below.
     */
    public boolean scoreCompleto(View view){
        boolean full = true;

        ImageView imgWar = (ImageView) view.findViewById(R.id.txtImg);

        // Both answers empty gives a grey warning icon. Any answer, even one still waiting for the
        // second question, gives the done icon tinted through Comun.recuperarColor(color).
        if (id1 == -1 && id2 == -1) {
            imgWar.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imgWar.setImageResource(R.mipmap.ic_warning);
        } else {
            imgWar.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imgWar.setImageResource(R.mipmap.ic_done);
        }

        return full;
    }

    public void limpiarScore(View rootView) {
        // After Comun.limpiarScores resets the views and snackbar, the patient fields are emptied
        // so the next dialog shows hints again.
        Comun.limpiarScores(rootView, tv, snack);
        idpat = "";
        observ = "";
        InicializarPantalla();
    }

    /************************************************************** FAB *********************************************************/

    public void notificarScore() {
        // Passing "notify" selects the notification branch of the dialog's accept handler.
        dialogoId("notify");
    }

    public void salvarScore() {
        // Shows only the pplus_funcion toast; nothing is stored.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }

    public void infoScore() {
        // This bundle replaces the arguments that newInstance set, through setArguments below, so
        // the info fragment receives these four keys.
        Bundle arguments = new Bundle();
        arguments.putString(ARG_SECTION_TITLE, mParam1);
        arguments.putString("info", getResources().getString(R.string.info_pec));
        arguments.putString("link", getResources().getString(R.string.pec_link));
        arguments.putString("opc", "opcion");

        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_pec),
                getResources().getString(R.string.pec_link), "opcion");
        fragment.setArguments(arguments);

        // The replace is added to the back stack under this class name, so Back returns here and
        // rebuilds this fragment's view.
        getActivity().getSupportFragmentManager().beginTransaction().replace(
                R.id.main_content, fragment).addToBackStack(PecarnFragment.this.getClass().getName()).commit();

        ((MainActivity) getActivity()).setOriginalMenu(mParam1);

        // The flag is set right after commit is requested, which is before the transaction runs
        // and before this view is rebuilt on return.
        info = true;
    }

    public void notificar2Score(String idpat) {

        int colorNotif;
        // Only the green and orange literals are matched, so any other color falls to red. That
        // includes the grey 0xFFC0C0C0 used when there is no result, unless the form is empty
        // (id1 -1), which gives grey.
        if (color == 0xFF4CAF50) {
            colorNotif = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == 0xFFFF9800) {
            colorNotif = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (id1 == -1) {
            colorNotif = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            colorNotif = Comun.getColorGoo(getContext(), R.color.rojo);
        }

        String title = getResources().getString(R.string.title_activity_pecarn);

        // The parameter shadows the field, so the default ID replaces an empty value only for this
        // notification.
        if (idpat.equals("")) {
            idpat = getResources().getString(R.string.paciente_id_default);
        }
        String paciente = idpat;
        String texto1 = "";
        // texto2 carries the current result text, which is empty when the form has no result yet.
        String texto2 = texto;

        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(),
                title, paciente, texto1, texto2, colorNotif);

        // Collapses the menu so the overlay and its touch listener are removed after notifying.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    public void dialogoId(final String opcion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the dialog supplies the container through setView.
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);

        builder.setView(dialogView);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText edtPatientId = (EditText) dialogView.findViewById(R.id.edtPacienteId);
        // An empty stored value shows a hint; otherwise the previous entry is prefilled for
        // editing.
        if (idpat.equals("")) {
            edtPatientId.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            edtPatientId.setText(idpat);
        }

        final EditText edtObservations = (EditText) dialogView.findViewById(R.id.edtObservaciones);
        if(observ.equals("")) {
            edtObservations.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            edtObservations.setText(observ);
        }

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int id) {
                // Empty fields are replaced by default strings and stored in the fields, so the
                // next dialog prefills the default text instead of showing the hint.
                idpat = edtPatientId.getText().toString();
                if (idpat.equals("")){
                    idpat = getResources().getString(R.string.paciente_id_default);
                }

                observ = edtObservations.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                // Only the exact "notify" and "save" strings are matched; any other opcion value
                // takes the email path.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);

                        // The log records the same result text and observations that were just
                        // used for the notification.
                        String crearLog = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_pecarn), idpat, observ, texto);
                        Logs logs = new Logs(crearLog);
                        db.createLogs(logs);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_pecarn),
                                idpat, observ, texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_pecarn),
                                idpat, observ, texto, "email");
                        break;
                }

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int id) {
                // Cancel only closes the dialog; idpat and observ keep their previous values.
                dlg.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        // The menu is collapsed once the dialog is showing, which also restores the transparent
        // overlay.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    public void crearScoreHTML(String titulo, String numpat, String obspat, String result, String opcion) {

        if (numpat.equals("")) {
            numpat = getResources().getString(R.string.paciente_id_default);
        }
        String paciente = numpat;
        // The local observ shadows the field, so the field itself is not changed here.
        String observ= obspat;

        // The HTML is built from the rlt01 layout plus the result text, color and total.
        String consScore = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo,
                paciente, observ, result, color, total);

        if(opcion.equals("salvar")) {
            // The log replaces each <br/> with a newline, while the Assessment stores the field
            // texto rather than the result parameter.
            String crearLog = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo,
                    paciente, observ, result.replace("<br/>", "\n"));
            Logs logs = new Logs(crearLog);
            db.createLogs(logs);

            Assessment sc = new Assessment(paciente, titulo, consScore, total,
                    texto, color, observ);
            db.createAssessment(sc);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score),
                    Toast.LENGTH_SHORT).show();

        } else {
            try {
                // The log entry is written before the file and the intent, so it remains even when
                // sending fails.
                String crearLog = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo,
                        paciente, observ, result.replace("<br/>", "\n"));
                Logs logs = new Logs(crearLog);
                db.createLogs(logs);

                // An IOException from this write skips the intent and goes to the first catch.
                Comun.createCachedFile(getActivity(), "score.html", consScore);

                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_pecarn),
                        getResources().getString(R.string.email_adj), "score.html"));

            } catch (IOException e) {
                // A file write failure is printed and shown in a toast. No email is started.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // Reached when no installed app can handle the send intent.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /********************************************************** MENU TOP ***********************************************************/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch(id){
            case R.id.action_alarma:
                // Passes the score title and this class's simple name to the shared alarm dialog.
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(),
                        getResources().getString(R.string.title_activity_pecarn), 1, 120, 5, this.getClass().getSimpleName());
                return true;
            case R.id.action_info:
                infoScore();
                return true;
            default:
                // Items this fragment does not handle go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /******************************************************** INTERFAZ **********************************************************/

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection after the fragment is destroyed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When opened from the list, the list menu is restored; any other origin restores the home
        // menu.
        if(mParam2.equals("lista")){
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /****************************************************** CALCULOS ***********************************************************/

    public int sumarTotales(int total, int option){
        // Treats -1 as no value yet. Example: total -1 with option 2 gives 2, total 3 with option
        // 2 gives 5, total 3 with option -1 stays 3, and -1 with -1 stays -1.
        if (option == -1){
            if (total == -1){
                total = option;
            }
        } else {
            if (total == -1){
                total = option;
            } else{
                total += option;
            }
        }
        return total;
    }

}

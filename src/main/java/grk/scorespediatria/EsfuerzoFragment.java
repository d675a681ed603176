/*
 * Shows a four-item pediatric score form and keeps its result current as the user picks answers.
 * Each spinner maps the chosen row to a point value in id1..id4, where -1 means unanswered, and
 * calls mostrarResultado. That method sums the answered items, picks a colour band and message,
 * shows them in a persistent snackbar and updates the completion icon. A floating actions menu
 * clears the form or opens a patient dialog that notifies, saves to the local database or emails
 * an HTML copy, using the stored total, colour and message. The host activity must be a
 * MainActivity implementing OnFragmentInteractionListener.
 */
package grk.scorespediatria;

import android.app.Dialog;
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
 * Instances are built through newInstance so that the title and origin arguments are set before
 * onCreate reads them.
 */
public class EsfuerzoFragment extends Fragment {

    private static final String TAG = "PediatricScores";

    /**
     * Argument key for the title shown in the action bar and passed on to the info screen and
     * result views.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key for the origin marker that onDestroyView compares with "lista" to choose which
     * menu to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * id1..id4 hold each answered item's points, or -1 while unanswered; total is -1 only when no
     * item is answered; color holds the band value set by mostrarResultado, which notificar2Score,
     * scoreCompleto and the HTML and database writers reuse.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, total = -1, color = 0;
    /**
     * texto is the band message for the current total; idpat and observ keep the last patient id
     * and observations accepted in the dialog, so the next dialog opens prefilled with them.
     */
    private String texto = "", idpat = "", observ = "";

    /**
     * mParam1 is the screen title and mParam2 the origin marker, both read from the arguments in
     * onCreate.
     */
    private String mParam1, mParam2;

    private OnFragmentInteractionListener mListener;
    private Tracker mTracker;

    /**
     * Built once in initViews and reused for every result so its styling stays applied; tv is its
     * text view.
     */
    private Snackbar snack;
    /**
     * Layout passed to the HTML builder when the score is saved or emailed.
     */
    private RelativeLayout rlt01;
    private TextView tv;

    /**
     * Created in initViews, so saving or logging before the view exists has no database to write
     * to.
     */
    private DatabaseHelper db;

    /**
     * Kept as a field because the dialog and notification paths collapse it after acting.
     */
    private FloatingActionsMenu fabMenu;

    public EsfuerzoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EsfuerzoFragment.
     */
    public static EsfuerzoFragment newInstance(String param1, String param2) {
        EsfuerzoFragment fragment = new EsfuerzoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required so onCreateOptionsMenu and onOptionsItemSelected are called for the alarm and
        // info actions.
        setHasOptionsMenu(true);

        // Without arguments both params stay null, which onDestroyView does not expect for
        // mParam2.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }

    }

    /**
     * Forwards a URI to the host through the listener; does nothing after onDetach has cleared it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
            // Fails fast when the host does not implement the callback interface, instead of
            // failing later on first use.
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
        // Dropped so the fragment holds no reference to the activity after detaching.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View inf = inflater.inflate(R.layout.fragment_esfuerzo, container, false);

        // All wiring happens here, so every listener and the snackbar are tied to this inflated
        // view.
        initViews(inf);

        return inf;
    }

    // Init Views
    public void initViews(final View inf) {

        // Casts unconditionally, so the fragment only works inside MainActivity.
        MainActivity act = (MainActivity) getActivity();
        act.setChangeMenu();
        act.setActionBarTitle(mParam1);
        db = new DatabaseHelper(getActivity());

        final FrameLayout fl = (FrameLayout) inf.findViewById(R.id.frame_layout);
        // The frame acts as a scrim: hidden while the menu is collapsed, shown when it expands.
        fl.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) inf.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                fl.getBackground().setAlpha(240);
                // While expanded, any touch on the scrim collapses the menu and is consumed, so
                // views under it get no touches.
                fl.setOnTouchListener(new View.OnTouchListener() {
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
                fl.getBackground().setAlpha(0);
                // Removing the listener lets touches reach the form again once the menu is closed.
                fl.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabLimpiar = (FloatingActionButton) inf.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) inf.findViewById(R.id.fab_notificar);
        FloatingActionButton fabGuardar = (FloatingActionButton) inf.findViewById(R.id.fab_guardar);
        FloatingActionButton fabCompartir = (FloatingActionButton) inf.findViewById(R.id.fab_email);

        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root view is passed so the shared clearing helper can reach the form's
                // views.
                limpiarScore(inf);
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

        fabCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // Snack
        snack = Snackbar.make(inf, "", Snackbar.LENGTH_LONG);
        // The snackbar's own text view is restyled: centred, sized from resources, up to five
        // lines.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment needs API 17; older devices rely on the gravity set just below.
        if(Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Replaces the LONG duration used at creation so the result stays on screen until
        // replaced.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout)inf.findViewById(R.id.rtl01);

        // The value array runs parallel to the display array: the row at index n scores esfV[n],
        // and a -1 entry marks a row with no score, such as a prompt.
        final int[] esfV = getResources().getIntArray(R.array.esf_murmulloV_array);
        Spinner spnEs = (Spinner)inf.findViewById(R.id.spnMurmullo);
        ArrayAdapter<CharSequence> adaptadorEs = ArrayAdapter.createFromResource(getActivity(), R.array.esf_murmullo_array, R.layout.score_spinner_item);
        adaptadorEs.setDropDownViewResource(R.layout.score_spinner_item);
        spnEs.setAdapter(adaptadorEs);
        spnEs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // Any selection change recomputes the whole result, so the snackbar and icon always
            // reflect all four items.
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if(esfV[arg2] != -1)
                    id1 = esfV[arg2];
                else
                    id1 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                id1 = -1;
                mostrarResultado();
            }
        });

        // Same scheme as the first item: row index selects a value from esfT, with -1 meaning
        // unanswered.
        final int[] esfT = getResources().getIntArray(R.array.esf_tirajeV_array);
        Spinner spnEsr = (Spinner)inf.findViewById(R.id.spnTiraje);
        ArrayAdapter<CharSequence> adaptadorEsr = ArrayAdapter.createFromResource(getActivity(), R.array.esf_tiraje_array, R.layout.score_spinner_item);
        adaptadorEsr.setDropDownViewResource(R.layout.score_spinner_item);
        spnEsr.setAdapter(adaptadorEsr);
        spnEsr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if(esfT[arg2] != -1)
                    id2 = esfT[arg2];
                else
                    id2 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                id2 = -1;
                mostrarResultado();
            }
        });

        // Same scheme for the third item, writing into id3.
        final int[] sibV = getResources().getIntArray(R.array.es_sibilantesV_array);
        Spinner spnS = (Spinner)inf.findViewById(R.id.spnSibilantes);
        ArrayAdapter<CharSequence> adaptadorS = ArrayAdapter.createFromResource(getActivity(), R.array.es_sibilantes_array, R.layout.score_spinner_item);
        adaptadorS.setDropDownViewResource(R.layout.score_spinner_item);
        spnS.setAdapter(adaptadorS);
        spnS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if(sibV[arg2] != -1)
                    id3 = sibV[arg2];
                else
                    id3 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                id3 = -1;
                mostrarResultado();
            }
        });

        // Same scheme for the fourth item, writing into id4.
        final int[] esfSer = getResources().getIntArray(R.array.esf_sensorioV_array);
        Spinner spnSer = (Spinner)inf.findViewById(R.id.spnSensorio);
        ArrayAdapter<CharSequence> adaptadorSer = ArrayAdapter.createFromResource(getActivity(), R.array.esf_sensorio_array, R.layout.score_spinner_item);
        adaptadorSer.setDropDownViewResource(R.layout.score_spinner_item);
        spnSer.setAdapter(adaptadorSer);
        spnSer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if(esfSer[arg2] != -1)
                    id4 = esfSer[arg2];
                else
                    id4 = -1;
                mostrarResultado();
            }
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                id4 = -1;
                mostrarResultado();
            }
        });

    }

    /**
     * Rebuilds total, color and texto from scratch on each call, so a stale band never survives a
     * changed answer.
     */
    private void mostrarResultado() {
        total = -1;
        color = -4144960;
        texto = "";

        // Folding from -1 keeps the total at -1 only if every item is unanswered; for example
        // answers 2, unanswered, 1, 3 give -1 → 2 → 2 → 3 → 6.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);

        // Partial forms still get a band because unanswered items add nothing; completeness is
        // shown only by the icon.
        if(total >= 0) {
            // Bands: 0 to 3 uses the first value and message, 4 to 6 the second, 7 and above the
            // third; a total of 5 lands in the second band.
            if (total < 4) {
                color = -11751600;
                texto = getResources().getString(R.string.ver_valor_1);
            }
            if (total >= 4 && total <=6) {
                color = -26624;
                texto = getResources().getString(R.string.ver_valor_2);
            }
            if (total > 6) {
                color = -769226;
                texto = getResources().getString(R.string.ver_valor_3);
            }
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        }
        else {
            // With nothing answered the snackbar is kept visible but emptied.
            tv.setText("");
            snack.show();
        }
        // Reads getView, so this relies on the fragment's view existing when a spinner reports a
        // selection.
        scoreCompleto(getView());
    }

    /**
     * Indica que el score esta completo
     * @param v
     * @return boolean
     */
    public boolean scoreCompleto(View v) {
        // The icon shows a grey warning until all four items are answered, then a check tinted
        // with the current band colour; the method always returns true.
        ImageView img = (ImageView)v.findViewById(R.id.txtImg);
        if(id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1) {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        }
        else {
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    /**
     * Limpia el score con la ultima opcion marcada y los resultados mostrados
     * @param v
     */
    public void limpiarScore(View v) {
        // Also forgets the patient id and observations so the next dialog shows the hints again.
        Comun.limpiarScores(v, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * Envia una notificacion al SO con el resultado del score
     */
    public void notificarScore() {
        // Notify, save and email all go through the same patient dialog, differing only in the
        // option key.
        dialogoId("notify");
    }

    public void salvarScore() {
        dialogoId("save");
    }

    public void enviarScore() {
        dialogoId("email");
    }

    /**
     * Muestra la informacion relevante del score
     */
    public void infoScore() {

        // This bundle is set as the InfoFragment's arguments below, replacing whatever arguments
        // newInstance attached.
        Bundle bndlArgs = new Bundle();
        bndlArgs.putString(ARG_SECTION_TITLE, mParam1);
        bndlArgs.putString("info", getResources().getString(R.string.info_ver));
        bndlArgs.putString("link", getResources().getString(R.string.ver_link));
        bndlArgs.putString("opc", "opcion");
        // Instanciando un fragment nuevo controlado por InfoFragment
        Fragment f1 = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_ver), getResources().getString(R.string.ver_link), "opcion");
        f1.setArguments(bndlArgs);
        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Added to the back stack so Back returns to this score with its state.
        fragmentManager.beginTransaction().replace(R.id.main_content, f1).addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Notificar Score
     * @param id
     */
    public void notificar2Score(String id) {
        // Holds the notification colour, chosen from the band value rather than recomputed from
        // the total.
        int prioridad;
        // Maps the band colour set in mostrarResultado to a notification colour. Anything other
        // than the first two values falls to red, except an empty form (total -1), which is grey.
        if(color == -11751600) {
            prioridad = Comun.getColorGoo(getContext(), R.color.verde);
        }
        else if(color == -26624) {
            prioridad = Comun.getColorGoo(getContext(), R.color.naranja);
        }
        else if(total == -1) {
            prioridad = Comun.getColorGoo(getContext(), R.color.gris);
        }
        else {
            prioridad = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String ticker = getResources().getString(R.string.title_activity_esfuerzo);
        // Substitutes the default label when called with an empty id.
        if(id.equals("")) id = getResources().getString(R.string.paciente_id_default);
        // Passes the class's simple name, the title, patient id, total and message to the shared
        // notification helper.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), ticker, id, total, texto, prioridad);
        // Collapses the menu, which also hides the scrim.
        if(fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Dialogo para notificar, guardar o enviar por email el score
     */
    public void dialogoId(final String opcion) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        dialog.setView(dialogView);

        dialog.setTitle(getResources().getString(R.string.paciente));
        dialog.setMessage(getResources().getString(R.string.paciente_id));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(true);

        final EditText ev = (EditText)dialogView.findViewById(R.id.edtPacienteId);
        // Shows a hint when nothing is stored yet; after one accepted dialog the stored value,
        // possibly the default label, is prefilled as real text.
        if(idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        }
        else {
            ev.setText(idpat);
        }
        final EditText evObs = (EditText)dialogView.findViewById(R.id.edtObservaciones);
        if(observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        }
        else {
            evObs.setText(observ);
        }

        dialog.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty fields are replaced by default labels before use, so every action below
                // receives non-empty id and observations.
                idpat = ev.getText().toString();
                if(idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                if(observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);
                // "save" and "notify" have their own cases; any other key, including "email",
                // takes the email path.
                switch (opcion) {
                    case "save":
                        // The score text uses an HTML line break; crearScoreHTML turns it back
                        // into a newline for the log entry.
                        crearScoreHTML(getResources().getString(R.string.title_activity_esfuerzo), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    case "notify":
                        notificar2Score(idpat);
                        // Notifications only write a log entry; no assessment is stored.
                        String cuerpo1 = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_esfuerzo),
                                idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs l1 = new Logs(cuerpo1);
                        db.createLogs(l1);
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_esfuerzo), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });

        dialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling leaves idpat and observ untouched.
                dialog.cancel();
            }
        });

        final Dialog fin = dialog.create();
        fin.show();
        // Collapsing after showing the dialog removes the scrim behind it.
        if(fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Crea el archivo score en formato HTML y lo guarda o lo envia por email
     * @param name
     * @param paciente
     * @param observ
     * @param score
     * @param enlace
     */
    public void crearScoreHTML(String name, String paciente, String observ, String score, String enlace) {
        // Guards direct callers that pass an empty patient id.
        if(paciente.equals("")) {
            paciente = getResources().getString(R.string.paciente_id_default);
        }
        // The HTML body is built once and used both for the stored assessment and the emailed
        // attachment.
        String cuerpo = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, name, paciente, observ, score, color, total);
        // "salvar" stores a log entry and an assessment with the current total, message and
        // colour; any other value emails.
        if(enlace.equals("salvar")) {
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), name, paciente, observ, score.replace("<br/>", "\n"));
            Logs l = new Logs(msg);
            db.createLogs(l);
            Assessment a = new Assessment(paciente, name, cuerpo, total, texto, color, observ);
            db.createAssessment(a);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email), name, paciente, observ, score.replace("<br/>", "\n"));
                Logs l = new Logs(msg);
                db.createLogs(l);
                String nombre = "score.html";
                // Writes the HTML to a cached file under a fixed name that the email intent then
                // attaches.
                Comun.createCachedFile(getActivity(), nombre, cuerpo);
                Intent emailI = Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_esfuerzo), getResources().getString(R.string.email_adj), nombre);
                startActivity(emailI);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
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

        switch (item.getItemId()) {
            case R.id.action_alarma:
                // Opens the shared alarm dialog with this score's title and class name as
                // identifiers.
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_esfuerzo), 1,
                        120, 5, getClass().getSimpleName());
                return true;
            case R.id.action_info:
                infoScore();
                return true;
            default:
                break;
        }

        // Unhandled items go to the default handling.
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
        // Restores the navigation menu for the screen this score was opened from; this requires
        // mParam2 to have been supplied.
        if(mParam2.equals("lista"))
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));

    }

    /**
     * Adds one item's points to a running total where -1 means unanswered on both sides: -1 plus
     * -1 stays -1, -1 plus 3 gives 3, 4 plus -1 stays 4, 4 plus 3 gives 7.
     */
    public int sumarTotales(int id, int t) {
        int aux = t;
        if(aux == -1) {
            if(id != -1) aux = id;
        }
        else {
            if(id != -1) aux = aux + id;
        }
        return aux;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the URI it receives.
         */
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Scores a six-item form. Each spinner selection is mapped through a parallel integer resource
 * array into one of six per-item fields, and every change calls mostrarResultado. That method sums
 * the answered items, picks a colour and message band, shows the total in a persistent Snackbar
 * and updates a completeness icon. A floating action menu offers actions to clear the form and to
 * notify; notifying opens a patient dialog that reuses the computed total, colour and text to post
 * a notification and write a log row. initViews must run before any selection, because it creates
 * the Snackbar, its text view and the database helper that the later methods read.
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
 * {@link NipsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link NipsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NipsFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key for where the fragment was opened from; onDestroyView compares the stored value
     * with "lista" to choose which toolbar menu to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    /**
     * Section title from the arguments; it is shown as the action bar title and passed on to
     * InfoFragment.
     */
    private String mParam1;
    /**
     * Origin value from the arguments. onDestroyView calls equals on it, so the fragment must be
     * created with a non-null value, as newInstance allows.
     */
    private String mParam2;

    private static final String TAG = "PediatricScores";
    private OnFragmentInteractionListener mListener;

    private Tracker mTracker;
    private Snackbar snack;
    private TextView tv;
    private RelativeLayout rlt01;
    private DatabaseHelper db;

    /**
     * Score of each of the six items, in spinner order. -1 means the item is unanswered; any other
     * value is taken from the item's value array.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, id6 = -1;
    /**
     * Sum of the answered items. It stays -1 only while all six items are unanswered.
     */
    private int total = -1;
    /**
     * ARGB colour of the current result band. mostrarResultado sets it, and scoreCompleto,
     * notificar2Score and crearScoreHTML read it.
     */
    private int color = 0;
    /**
     * Band message matching the current total; it is empty when the total falls outside the
     * highlighted bands.
     */
    private String texto = "";
    /**
     * Patient id and observations last accepted in the dialog. They prefill the next dialog, and
     * limpiarScore clears them.
     */
    private String idpat = "", observ = "";

    private FloatingActionsMenu fabMenu;

    public NipsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param seccion Seccion menu muestra.
     * @param arg Origen de llamada: menu o lista.
     * @return A new instance of fragment NipsFragment.
     */
    public static NipsFragment newInstance(String seccion, String arg) {
        // Both strings go into the argument bundle so that they survive the fragment being
        // recreated; onCreate reads them back.
        NipsFragment fragment = new NipsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, seccion);
        args.putString(ARG_SECTION_OPC, arg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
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
        // The host must implement the listener; any other context fails at attach time with a
        // RuntimeException.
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
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_nips, container, false);
        // initViews casts the host activity to MainActivity, so this fragment only works inside
        // that activity.
        initViews(v);
        return v;
    }

    public void initViews(View rootView) {
        final View v = rootView;
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        //FAB
        final FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.frame_layout);
        // The frame's background serves as a dimming overlay; it starts fully transparent so the
        // form is visible.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) v.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // While the menu is expanded, the overlay is made nearly opaque (240 of 255) and
                // any touch on it collapses the menu. Returning true consumes the touch so it does
                // not reach the form underneath.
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
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener lets touches pass through to the form again once the menu
                // is closed.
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
                // The final copy of the root view is captured here so the click handler can pass
                // it to the reset helper.
                limpiarScore(v);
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

        //SNACKBAR
        snack = Snackbar.make(v, "", Snackbar.LENGTH_LONG);
        // The Snackbar is built with empty text and later set to indefinite duration, so it stays
        // on screen as the result bar; only its text changes.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17 on, hence the version check; the gravity on the
        // next line centres the text on older releases as well.
        if (Build.VERSION.SDK_INT > 16) tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) v.findViewById(R.id.rtl01);

        //SPINNER - EXPRESION
        final int[] selectedValues1 = getResources().getIntArray(R.array.nip_expresionV_array);
        // Each of the six spinner blocks pairs a label array with a value array by position, so
        // every value array needs at least as many entries as its label array.
        Spinner spinner = (Spinner) v.findViewById(R.id.spnExpresion);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.nip_expresion_array, R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int sel = selectedValues1[i];
                // Both branches store the same value, so a -1 entry in the value array marks that
                // choice as unanswered.
                if (sel != -1) id1 = sel; else id1 = -1;
                // The result is recomputed on every change. Spinners also report their initial
                // selection, so this runs once per spinner after layout.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id1 = -1;
                mostrarResultado();
            }
        });

        //SPINNER - LLANTO
        final int[] selectedValues2 = getResources().getIntArray(R.array.nip_llantoV_array);
        Spinner spinner1 = (Spinner) v.findViewById(R.id.spnLlanto);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.nip_llanto_array, R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spinner1.setAdapter(adapter1);

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int sel = selectedValues2[i];
                if (sel != -1) id2 = sel; else id2 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id2 = -1;
                mostrarResultado();
            }
        });

        //SPINNER - PATRONES
        final int[] selectedValues3 = getResources().getIntArray(R.array.nip_patronesV_array);
        Spinner spinner2 = (Spinner) v.findViewById(R.id.spnPatrones);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.nip_patrones_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spinner2.setAdapter(adapter2);

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int sel = selectedValues3[i];
                if (sel != -1) id3 = sel; else id3 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id3 = -1;
                mostrarResultado();
            }
        });

        //SPINNER - BRAZOS
        final int[] selectedValues4 = getResources().getIntArray(R.array.nip_brazosV_array);
        Spinner spinner3 = (Spinner) v.findViewById(R.id.spnBrazos);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.nip_brazos_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spinner3.setAdapter(adapter3);

        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int sel = selectedValues4[i];
                if (sel != -1) id4 = sel; else id4 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id4 = -1;
                mostrarResultado();
            }
        });

        //SPINNER - PIERNAS
        final int[] selectedValues5 = getResources().getIntArray(R.array.nip_piernasV_array);
        Spinner spinner4 = (Spinner) v.findViewById(R.id.spnPiernas);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(), R.array.nip_piernas_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spinner4.setAdapter(adapter4);

        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int sel = selectedValues5[i];
                if (sel != -1) id5 = sel; else id5 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id5 = -1;
                mostrarResultado();
            }
        });

        //SPINNER - ESTADO
        final int[] selectedValues6 = getResources().getIntArray(R.array.nip_estadoV_array);
        Spinner spinner5 = (Spinner) v.findViewById(R.id.spnEstado);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(), R.array.nip_estado_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spinner5.setAdapter(adapter5);

        spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int sel = selectedValues6[i];
                if (sel != -1) id6 = sel; else id6 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id6 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Recomputes the total, band and completeness icon from the six item fields.
     */
    private void mostrarResultado() {
        // Total, colour and text are reset first so that a band from an earlier selection cannot
        // survive a change that moves the total out of it.
        total = -1;
        color = -4144960; //Color.parseColor("#C0C0C0") silver
        texto = "";
        // Example: with items 1, 0, 2 answered and the other three at -1, the total goes -1 → 1 →
        // 1 → 3 and stays at 3.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);

        if (total >= 0) {
            // A total from 4 to 6 takes the orange band, and exactly 7 takes the red band. Any
            // other non-negative total keeps the silver colour and empty text, but is still shown.
            if (total >= 4 && total <= 6) {
                color = -26624; //Color.parseColor("#FF9800") naranja
                texto = getResources().getString(R.string.nip_valor_1);
            }
            if (total == 7) {
                color = -769226; //Color.parseColor("#F44336") rojo
                texto = getResources().getString(R.string.nip_valor_2);
            }
            // A total is shown as soon as any single item is answered, so a partial form displays
            // a partial sum.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With nothing answered, the bar is shown with empty text instead of being dismissed.
            tv.setText("");
            snack.show();
        }
        // The icon is refreshed after every recomputation, so it always matches the current item
        // fields.
        scoreCompleto(getView());
    }

    /**
     * Shows a grey warning icon while any of the six items is -1. Once all six are answered, it
     * shows a done icon tinted by the resource that Comun.recuperarColor returns for the current
     * colour. It always returns true.
     */
    public boolean scoreCompleto(View v) {
        ImageView tImg = (ImageView) v.findViewById(R.id.txtImg);
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1 || id6 == -1) {
            tImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            tImg.setImageResource(R.mipmap.ic_warning);
        } else {
            tImg.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            tImg.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    /**
     * The view, bar and text reset are delegated to the shared helper. The stored patient id and
     * observations are cleared here so the next dialog shows hints again.
     */
    public void limpiarScore(View v) {
        Comun.limpiarScores(v, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * Notification goes through the patient dialog so that an id and observations are collected
     * first.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    public void salvarScore() {
        // Only shows a message; it does not open the dialog or write to the database.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the information screen for this score in place of the form.
     */
    public void infoScore() {
        // Create arguments to send fragment.
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_nip));
        args.putString("link", getResources().getString(R.string.nip_link));
        args.putString("opc", ARG_SECTION_OPC);

        //Launch InfoFragment.
        Fragment infoFragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_nip), getResources().getString(R.string.nip_link), ARG_SECTION_OPC);
        // This bundle replaces the arguments that newInstance may have set, so InfoFragment reads
        // these keys.
        infoFragment.setArguments(args);
        // Adding the transaction to the back stack lets the back button return to this form.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, infoFragment)
                .addToBackStack(this.getClass().getName())
                .commit();
        // Change toolbar menu
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Turns the stored color value back into a color resource for the notification. Only the green
     * and orange values are matched. Every other value takes the red resource, except an empty
     * form (total -1), which takes grey. An empty patient id is replaced by the default label
     * before use.
     */
    public void notificar2Score(String idPaciente) {
        // Create and send notification.
        int col = color;
        int colorScore;
        if (col == -11751600) colorScore = Comun.getColorGoo(getContext(), R.color.verde); //Color.parseColor("#4caf50") verde
        else if (col == -26624) colorScore = Comun.getColorGoo(getContext(), R.color.naranja); //Color.parseColor("#FF9800") naranja
        else if (total == -1) colorScore = Comun.getColorGoo(getContext(), R.color.gris);
        else colorScore = Comun.getColorGoo(getContext(), R.color.rojo); //Color.parseColor("#F44336") rojo

        String titulo = getResources().getString(R.string.title_activity_nips);
        if (idPaciente.equals("")) idPaciente = getResources().getString(R.string.paciente_id_default);

        // The simple class name is passed with the title, patient label, total, band text and
        // resolved colour, so each score type has its own notification.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), titulo, idPaciente, total, texto, colorScore);
        // collapse subbuttons menu.
        if (fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Collects a patient id and observations, then runs the action named by opcion: "notify",
     * "save", or any other value for email.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(getActivity());
        View mview = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        mbuilder.setView(mview);
        mbuilder.setTitle(getResources().getString(R.string.paciente));
        mbuilder.setMessage(getResources().getString(R.string.paciente_id));
        mbuilder.setIcon(R.mipmap.ic_launcher);
        mbuilder.setCancelable(true);

        final EditText edtId = (EditText) mview.findViewById(R.id.edtPacienteId);
        // Previously accepted values are prefilled as real text; otherwise only a hint is shown,
        // so an untouched field reads back as empty.
        if (idpat.equals("")) edtId.setHint(getResources().getString(R.string.paciente_id_default));
        else edtId.setText(idpat);

        final EditText edtObs = (EditText) mview.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) edtObs.setHint(getResources().getString(R.string.paciente_obs));
        else edtObs.setText(observ);

        mbuilder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                idpat = edtId.getText().toString();
                // Empty fields are replaced by default labels before they are stored. After one
                // accept with blank fields, the next dialog therefore shows the default label as
                // text, not as a hint.
                if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                observ = edtObs.getText().toString();
                if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);
                switch (opcion) {
                    case "notify":
                        //NOTIFICACION
                        notificar2Score(idpat);
                        // The log entry joins total and band text with a newline; the save and
                        // email paths use an HTML line break because their text goes into the HTML
                        // report.
                        String descrip = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_nips), idpat, observ,
                                getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs logs = new Logs(descrip);
                        db.createLogs(logs);
                        break;
                    case "save":
                        //GUARDAR EN BBDD
                        crearScoreHTML(getResources().getString(R.string.title_activity_nips), idpat, observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        //CREAR HTML Y ENVIARLO POR EMAIL
                        crearScoreHTML(getResources().getString(R.string.title_activity_nips), idpat, observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                }
            }
        });

        // Cancelling keeps the previously stored id and observations unchanged.
        mbuilder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = mbuilder.create();
        dialog.show();

        //collapse subbuttons menu.
        if (fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Builds the HTML report from the form layout, then either stores it with a log row or
     * attaches it to an email. The texto parameter hides the field of the same name.
     */
    public void crearScoreHTML(String titulo, String idPaciente, String observaciones, String texto, String opcion) {
        String idPat = idPaciente;
        // An empty id is replaced here as well, so callers may pass a blank id.
        if (idPat.equals("")) idPat = getResources().getString(R.string.paciente_id_default);

        // The report is rendered from the rlt01 layout together with the current colour and total,
        // so it reflects the form as it is at this moment.
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, idPat, observaciones, texto, color, total);

        if (opcion.equals("salvar")) {
            //GUARDAR EN BBDD
            String descrip = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                    titulo, idPat, observaciones, texto.replace("<br/>", "\n"));
            Logs logs = new Logs(descrip);
            db.createLogs(logs);

            // this.texto stores only the band message in the assessment; the parameter form, which
            // includes the total prefix, goes only into the log.
            Assessment assessment = new Assessment(idPat, titulo, html, total, this.texto, color, observaciones);
            db.createAssessment(assessment);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            //ENVIAR EMAIL
            try {
                // The log row is written before the file is created, so an entry exists even if
                // writing the file or starting the mail app fails.
                String descrip = Comun.crearMsgLogs(getResources().getString(R.string.email),
                        titulo, idPat, observaciones, texto.replace("<br/>", "\n"));
                Logs logs = new Logs(descrip);
                db.createLogs(logs);

                // The report is written to a cached file named score.html, and the send intent
                // attaches that file by name.
                Comun.createCachedFile(getActivity(), "score.html", html);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_nips),
                        getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // This exception is raised when no installed app handles the send intent; a
                // message is shown instead of the app crashing.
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

        // Both menu items only show a message and consume the event; any other item goes to the
        // default handling.
        switch (id) {
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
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
        // A garbage collection is requested when the fragment is destroyed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        // The toolbar menu is restored according to where the fragment was opened from: the list
        // entry for "lista", otherwise home.
        super.onDestroyView();
        // Change toolbar menu
        if (mParam2.equals("lista")) ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }

    /**
     * Adds one item to a running total in which -1 means "nothing yet". An unanswered item (-1)
     * never changes the total, and the first answered item replaces -1 instead of being added to
     * it. Example: total -1 with id 0 gives 0, then id 3 gives 3.
     */
    public int sumarTotales(int id, int total) {
        if (total == -1) {
            if (id != -1) total = id;
        } else {
            if (id != -1) total = total + id;
        }
        return total;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

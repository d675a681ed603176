/*
 * Shows a five-criterion score form with a spinner per criterion. Each spinner's chosen item is
 * mapped to a point value, the values are summed, and the sum is shown in a persistent snackbar in
 * green when it is zero or red when it is one or more. The fields id1 to id5, total, color and
 * texto hold the current answers and result, and the dialog, notification, log, save and email
 * paths all read them. A floating action menu starts the clear and notify actions. The save and
 * email buttons and the two options-menu items only show a toast.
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
import android.support.v4.app.FragmentManager;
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
 * Must be hosted by a MainActivity that also implements OnFragmentInteractionListener, because the
 * code casts getActivity() to MainActivity in several places.
 */
public class NigrovicFragment extends Fragment {

    private static final String TAG = "PediatricScores";

    /**
     * The argument stored under this key becomes the action bar title and is passed as the section
     * title to the info screen and the notification flow.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * The argument under this key decides which menu title is restored when the view is destroyed:
     * "lista" restores the list title, and any other value restores the home title.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * Expandable button menu; its expanded state controls the dimming overlay, and the dialog and
     * notify paths collapse it when they finish.
     */
    private FloatingActionsMenu fabMenu;

    private String mParam1;
    private String mParam2;
    private Snackbar snack;
    private TextView tv;
    private RelativeLayout rlt01;

    /**
     * Created in initViews, so the save, email and notify paths work only after the view has been
     * built.
     */
    private DatabaseHelper db;

    private Tracker mTracker;

    /**
     * Running sum of the answered criteria; -1 means no criterion has been answered yet, which
     * differs from a real total of 0.
     */
    private int total = -1;

    /**
     * Points for each of the five criteria in spinner order; -1 marks a criterion that is still
     * unanswered.
     */
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;

    /**
     * ARGB result colour: 0 before the first calculation, then grey (0xFFC0C0C0) when nothing is
     * answered, green for 0 or red for 1 or more.
     */
    private int color = 0;
    /**
     * Result text shown in the snackbar and copied into logs, notifications and saved assessments.
     */
    private String texto = "";
    /**
     * Patient identifier and observations from the last accepted dialog, used to pre-fill the next
     * dialog; an empty string means the field hint is shown instead.
     */
    private String idpat = "";
    private String observ = "";

    private OnFragmentInteractionListener mListener;

    public NigrovicFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle, so onCreate can read them back after the
     * framework recreates the fragment.
     */
    public static NigrovicFragment newInstance(String param1, String param2) {
        NigrovicFragment fragment = new NigrovicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never invokes onCreateOptionsMenu, and the score menu
        // would not appear.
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
        // Fails fast with a RuntimeException if the host activity does not implement the listener,
        // so a wrong host is caught at attach time rather than on first use.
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
        // Passing false leaves the inflated view detached, because the fragment manager adds it to
        // the container itself.
        View v = inflater.inflate(R.layout.fragment_nigrovic, container, false);
        initViews(v);
        return v;
    }

    /**
     * Builds the whole form: it updates the activity's menu and title, opens the database helper,
     * wires the overlay and buttons, prepares the snackbar and attaches a listener to each of the
     * five spinners.
     */
    public void initViews (final View v) {
        ((MainActivity)getActivity()).setChangeMenu();
        ((MainActivity)getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.frame_layout);
        // The overlay's background starts fully transparent, so the screen is dimmed only while
        // the button menu is expanded.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) v.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // An alpha of 240 out of 255 almost hides the form; any touch on the overlay then
                // collapses the menu, which runs onMenuCollapsed in turn.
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
                // Removing the listener stops touches on the overlay from collapsing a menu that
                // is already closed.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabLimpiar = (FloatingActionButton) v.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) v.findViewById(R.id.fab_notificar);
        FloatingActionButton fabGuardar = (FloatingActionButton) v.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEnviar = (FloatingActionButton) v.findViewById(R.id.fab_email);

        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the fragment's root view v, not the clicked button, so the clear
                // helper can reach every field of the form.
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

        fabEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // The snackbar is created once and reused for every result, and its text view is styled
        // here so later calls only need to change the text.
        snack = Snackbar.make(v, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API level 17, so older devices rely on the gravity
        // setting below.
        if (Build.VERSION.SDK_INT > 16)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // An indefinite duration keeps the result on screen until it is changed or cleared,
        // instead of letting it time out.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout)v.findViewById(R.id.rtl01);

        // This value array runs parallel to the label array, so the entry at the chosen spinner
        // position is that option's points. For example, if the entry at position 2 is 1, choosing
        // position 2 sets id1 to 1. Both arrays need the same length, or a selection could index
        // past the end.
        final int[] nig_gramV_array = getResources().getIntArray(R.array.nig_gramV_array);
        Spinner spnGram = (Spinner) v.findViewById(R.id.spnGram);
        ArrayAdapter<CharSequence> featuredPersonsAdapterGram = ArrayAdapter.createFromResource(getActivity(), R.array.nig_gram_array, R.layout.score_spinner_item);
        featuredPersonsAdapterGram.setDropDownViewResource(R.layout.score_spinner_item);
        spnGram.setAdapter(featuredPersonsAdapterGram);
        spnGram.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // A value of -1 in the resource marks a choice that has no points, and that
                // criterion is treated as unanswered.
                int pos = nig_gramV_array[position];
                if (pos != -1)
                    id1 = pos;
                else
                    id1 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the criterion counts as unanswered and the result is
                // recalculated.
                id1 = -1;
                mostrarResultado();
            }
        });

        // Same pattern as the first spinner, but it fills id2 from its own parallel value array.
        final int[] nig_neutrofilosV_array = getResources().getIntArray(R.array.nig_neutrofilosV_array);
        Spinner spnNeutrofilos = (Spinner) v.findViewById(R.id.spnNeutrofilos);
        ArrayAdapter<CharSequence> featuredPersonsAdapterNeutrofilos = ArrayAdapter.createFromResource(getActivity(), R.array.nig_neutrofilos_array, R.layout.score_spinner_item);
        featuredPersonsAdapterNeutrofilos.setDropDownViewResource(R.layout.score_spinner_item);
        spnNeutrofilos.setAdapter(featuredPersonsAdapterNeutrofilos);
        spnNeutrofilos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                int pos = nig_neutrofilosV_array[position];
                if (pos != -1)
                    id2 = pos;
                else
                    id2 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }
        });

        // Same pattern; fills id3.
        final int[] nig_proteinasV_array = getResources().getIntArray(R.array.nig_proteinasV_array);
        Spinner spnProteinas = (Spinner) v.findViewById(R.id.spnProteinas);
        ArrayAdapter<CharSequence> featuredPersonsAdapterProteinas = ArrayAdapter.createFromResource(getActivity(), R.array.nig_proteinas_array, R.layout.score_spinner_item);
        featuredPersonsAdapterProteinas.setDropDownViewResource(R.layout.score_spinner_item);
        spnProteinas.setAdapter(featuredPersonsAdapterProteinas);
        spnProteinas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                int pos = nig_proteinasV_array[position];
                if (pos != -1)
                    id3 = pos;
                else
                    id3 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }
        });

        // Same pattern; fills id4.
        final int[] nig_neutrofilostV_array = getResources().getIntArray(R.array.nig_neutrofilostV_array);
        Spinner spnNeutrofilost = (Spinner) v.findViewById(R.id.spnNeutrofilost);
        ArrayAdapter<CharSequence> featuredPersonsAdapterNeutrofilost = ArrayAdapter.createFromResource(getActivity(), R.array.nig_neutrofilost_array, R.layout.score_spinner_item);
        featuredPersonsAdapterNeutrofilost.setDropDownViewResource(R.layout.score_spinner_item);
        spnNeutrofilost.setAdapter(featuredPersonsAdapterNeutrofilost);
        spnNeutrofilost.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                int pos = nig_neutrofilostV_array[position];
                if (pos != -1)
                    id4 = pos;
                else
                    id4 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Same pattern; fills id5.
        final int[] nig_convulsionesV_array = getResources().getIntArray(R.array.nig_convulsionesV_array);
        Spinner spnConvulsiones = (Spinner) v.findViewById(R.id.spnConvulsiones);
        ArrayAdapter<CharSequence> featuredPersonsAdapterConvulsiones = ArrayAdapter.createFromResource(getActivity(), R.array.nig_convulsiones_array, R.layout.score_spinner_item);
        featuredPersonsAdapterConvulsiones.setDropDownViewResource(R.layout.score_spinner_item);
        spnConvulsiones.setAdapter(featuredPersonsAdapterConvulsiones);
        spnConvulsiones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                int pos = nig_convulsionesV_array[position];
                if (pos != -1)
                    id5 = pos;
                else
                    id5 = -1;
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
     * Recalculates the total from scratch on every change, so earlier results never carry over.
     * For example, with id2 = 1, id3 = 0 and the rest -1, the total goes -1, 1, 1, 1, 1 and ends
     * at 1, which gives red. If all five are -1, the total stays -1 and the snackbar is shown
     * empty.
     */
    private void mostrarResultado() {
        total = -1;
        // Grey is the default, and it is kept only when no criterion has been answered.
        color = 0xFFC0C0C0;
        texto = "";
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);

        if (total >= 0) {
            // A total of 0 gives green, and any total of 1 or more gives red, so every answered
            // state gets one of the two colours.
            if (total == 0) {
                color = 0xFF4CAF50;
                texto = getResources().getString(R.string.nig_valor_1);
            }
            if (total >= 1) {
                color = 0xFFF44336;
                texto = getResources().getString(R.string.nig_valor_2);
            }
            // The colouring and layout of the message are left to the shared helper, which
            // receives the total and the text.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        }
        else {
            // The empty snackbar is still shown, so an earlier result does not stay visible after
            // every answer is cleared.
            tv.setText("");
            snack.show();
        }

        // Refreshes the completion icon after every recalculation, using the colour set above.
        scoreCompleto(getView());
    }

    /**
     * Shows a grey warning icon while any of the five criteria is -1; once all are answered, it
     * shows the done icon tinted with the colour Comun.recuperarColor maps from the result colour.
     * It always returns true.
     */
    public boolean scoreCompleto(View v) {
        ImageView img = (ImageView) v.findViewById(R.id.txtImg);
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1) {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        } else {
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    /**
     * Adds one criterion to the running total, with -1 as a sentinel for both arguments. Examples:
     * (2, -1) gives 2, (-1, -1) gives -1, (0, -1) gives 0, (-1, 3) gives 3 and (1, 3) gives 4. An
     * answered criterion worth zero therefore moves the total off -1, so "all zero" can be told
     * apart from "nothing answered".
     */
    public int sumarTotales(int item, int tot) {
        if (tot == -1)
        {
            if (item != -1)
                return item;
            else
                return tot;
        }
        else
        {
            if (item != -1)
                return tot + item;
            else
                return tot;
        }
    }

    /**
     * Besides resetting the form through the shared helper, it forgets the patient id and
     * observations, so the next dialog shows the hints again.
     */
    public void limpiarScore(View v) {
        Comun.limpiarScores(v, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * Opens the patient dialog in "notify" mode; the notification itself is created when the
     * dialog's accept button is pressed.
     */
    public void notificarScore() {
        dialogoId("notify");
    }
    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }
    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }
    /**
     * Opens the info screen in place of this one and pushes the change onto the back stack under
     * this class's name, so Back returns here. The bundle passed to setArguments replaces the
     * arguments that newInstance stored.
     */
    public void infoScore() {
        Bundle b = new Bundle();
        b.putString("section_number", mParam1);
        b.putString("info", getResources().getString(R.string.info_nig));
        b.putString("link", getResources().getString(R.string.nig_link));
        b.putString("opc", ARG_SECTION_OPC);

        Fragment fragment = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_nig),
                getResources().getString(R.string.nig_link),
                ARG_SECTION_OPC);
        fragment.setArguments(b);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();
        ((MainActivity)getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * The parameter idpat hides the field of the same name; an empty value is replaced by the
     * default patient label before it is used.
     */
    public void notificar2Score(String idpat) {
        int color_not = 0;
        // Only green maps to the green notification colour here. Every other value falls through
        // to the red one, except the grey of a score with no answers (total -1), which is grey.
        if (this.color == 0xFF4CAF50)
            color_not = Comun.getColorGoo(getContext(),R.color.verde);
        else if (this.color == 0xFFFF9800)
            color_not = Comun.getColorGoo(getContext(),R.color.naranja);
        else if (total == -1)
            color_not = Comun.getColorGoo(getContext(),R.color.gris);
        else
            color_not = Comun.getColorGoo(getContext(),R.color.rojo);

        String mTitulo = getResources().getString(R.string.title_activity_nigrovic);
        if (idpat.equals(""))
            idpat = getResources().getString(R.string.paciente_id_default);

        // The class's simple name is passed to the notification helper together with the current
        // total, text and mapped colour.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), mTitulo, idpat, total, texto, color_not);

        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * Shows a dialog asking for the patient id and observations, pre-filled from the last accepted
     * values. On accept, opcion picks the action: "notify" creates a notification and a log entry,
     * "save" stores the assessment, and any other value sends it by email.
     */
    public void dialogoId (final String opcion) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View promptView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(promptView);

        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);

        // Cancelling, either with the negative button or by touching outside, leaves idpat and
        // observ unchanged.
        builder.setCancelable(true);
        final EditText ev = (EditText) promptView.findViewById(R.id.edtPacienteId);
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) promptView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both values are stored in the fields before the action runs, so the next dialog
                // opens pre-filled; empty entries are replaced by the default labels.
                idpat = ev.getText().toString();
                if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);

                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // The log summary uses "\n" between the total and the text, whereas the
                        // HTML paths below use "<br/>".
                        String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.notificar),getResources().getString(R.string.title_activity_nigrovic),
                                idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs l = new Logs(mensaje);
                        db.createLogs(l);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_nigrovic),idpat,observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto,"salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_nigrovic),idpat,observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto,"email");
                        break;
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertD = builder.create();
        alertD.show();

        // The menu collapses as soon as the dialog is shown, without waiting for the user's
        // choice.
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * With dest "salvar", it logs the action, stores an Assessment row holding the HTML, total,
     * text, colour and observations, and confirms with a toast. With any other dest, it logs the
     * action, writes the HTML to a cached file and starts an email intent. For the logs, the
     * "<br/>" breaks in the summary are turned back into newlines.
     */
    public void crearScoreHTML(String titulo, String idpat, String obs_graves, String resumen, String dest) {
        if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
        String htmlDoc = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, idpat, obs_graves, resumen, color, total);
        if (dest.equals("salvar")) {
            String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.guardar),titulo, idpat, obs_graves, resumen.replace("<br/>","\n"));
            Logs l = new Logs(mensaje);
            db.createLogs(l);

            Assessment a = new Assessment(idpat, titulo, htmlDoc, total, texto, color, obs_graves);
            db.createAssessment(a);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            // The fixed file name means each email overwrites the previous cached document.
            String nomFileCached = "score.html";
            try {
                String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.email),titulo, idpat, obs_graves, resumen.replace("<br/>","\n"));
                Logs l = new Logs(mensaje);
                db.createLogs(l);

                // The log entry is written before the file, so an email attempt is logged even if
                // the file write or the intent later fails.
                Comun.createCachedFile(getActivity(), nomFileCached, htmlDoc);
                Intent intent = Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_nigrovic), getResources().getString(R.string.email_adj), nomFileCached);
                startActivity(intent);
            } catch (IOException e) {
                // A file write failure is printed and shown in a toast, and no intent is started.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
                // This is thrown when no installed app can handle the email intent; the user then
                // sees a toast message instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The score menu inflated here supplies the item ids handled in onOptionsItemSelected.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Both score menu items show the same toast and report the event as handled.
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            default:
                break;
        }

        // Any other item is passed to the default handling, so the activity's own menu items still
        // work.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the runtime to run garbage collection when the fragment is destroyed; the JVM may
        // ignore the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mParam2 must be set through newInstance, because equals is called on it directly; the
        // host's menu title is restored to the list or the home entry.
        if (mParam2.equals("lista"))
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called from onButtonPressed only while the fragment is attached, since mListener is
         * cleared in onDetach.
         */
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Implements a five-item scoring form as a Fragment. Each spinner's selected position is looked up
 * in an integer resource array to get its points, which are stored in one of five fields.
 * mostrarResultado sums those fields, picks a colour band and text, shows them in a Snackbar that
 * stays on screen, and marks the form complete or incomplete. A floating action menu clears the
 * form or opens a dialog asking for a patient id and observations; confirming that dialog posts a
 * notification and writes a log row through DatabaseHelper, while crearScoreHTML holds the
 * save-to-database and email paths. The tv, snack, db and rlt01 fields are created in initViews,
 * and every later handler relies on them.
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
 * The host activity must be MainActivity and must implement OnFragmentInteractionListener:
 * initViews casts to the first and onAttach enforces the second.
 */
public class McisaacFragment extends Fragment {

    private static final String TAG = "PediatricScores";

    /**
     * Bundle keys for the two newInstance arguments; note that the title is stored under the key
     * "section_number".
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    private TextView tv;
    /**
     * mParam1 is the title shown in the action bar and notifications; mParam2 is compared with
     * "lista" in onDestroyView to decide which navigation title to restore.
     */
    private String mParam1, mParam2;
    private OnFragmentInteractionListener mListener;

    private FloatingActionsMenu fabMenu;

    /**
     * id1 to id5 hold the points of each spinner, with -1 meaning unset; total stays -1 until at
     * least one item is set; color is an ARGB value chosen by mostrarResultado.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, total = -1, color = 0;
    /**
     * idpat and observ keep the last values confirmed in the patient dialog, so the next dialog
     * opens prefilled; limpiarScore resets both to empty.
     */
    private String texto = "", idpat = "", observ = "";
    private Snackbar snack;
    private DatabaseHelper db;
    private RelativeLayout rlt01;

    private Tracker mTracker;

    public McisaacFragment() {
    }

    /**
     * param1 becomes the screen title and param2 the origin marker checked in onDestroyView; both
     * travel in the arguments Bundle, so they survive the fragment being recreated.
     */
    public static McisaacFragment newInstance(String param1, String param2) {
        McisaacFragment fragment = new McisaacFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the framework would never invoke onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);

        // If no arguments were set, both parameters stay null.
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
        // Failing fast here means mListener is non-null for the whole time the fragment is
        // attached; onDetach clears it again, so onButtonPressed becomes a no-op after detach.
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
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mcisaac, container, false);
        initViews(view);
        return view;
    }

    /**
     * Wires the whole screen. It updates the host's menu and title, opens the database helper,
     * sets up the dim overlay behind the floating action menu, configures the shared Snackbar, and
     * attaches a listener to each of the five spinners that stores that item's points and
     * recomputes the result.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent; it only darkens while the action menu is expanded.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // While the menu is open, any touch on the overlay collapses it and is consumed,
                // so the controls underneath cannot be used until the menu closes.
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
                // Removing the listener on collapse lets touches reach the form again.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar),
                fabNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar),
                fabGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar),
                fabEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // This uses the fragment's root view rather than the clicked button, because
                // limpiarScore needs the whole form.
                limpiarScore(view);
            }
        });
        fabNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                notificarScore();
            }
        });
        fabGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                salvarScore();
            }
        });
        fabEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                enviarScore();
            }
        });

        // A single Snackbar is created here and reused by every recalculation; only its text and
        // colour change afterwards.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // Get the Snackbar's text view
        tv = (TextView) snack.getView().findViewById(android.support.design.R.id.snackbar_text);
        // setTextAlignment exists only from API 17, hence the version check; the gravity call
        // below also centres the text on older versions.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);  // texto mas grande
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(),R.color.colorPrimary));
        // With an indefinite duration the result stays visible until the form changes, instead of
        // disappearing after a few seconds.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // The point values come from an integer array indexed by spinner position, so that array
        // must have at least as many entries as mci_general_array has labels; an entry of -1 marks
        // a position that counts as unset.
        final int[] generalV = getResources().getIntArray(R.array.mci_generalV_array);
        Spinner spinner01 = (Spinner) view.findViewById(R.id.spnFiebre);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter01 = ArrayAdapter.createFromResource(getActivity(),
                R.array.mci_general_array, R.layout.score_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter01.setDropDownViewResource(R.layout.score_spinner_item);
        spinner01.setAdapter(adapter01);

        spinner01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: if position 2 maps to 1 in the array, id1 becomes 1; if the position
                // maps to -1, id1 returns to unset and that item drops out of the sum.
                int val = generalV[position];
                if (val != -1) {
                    id1 = val;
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

        // The second, third and fourth items reuse the same label and value arrays as the first,
        // so all four share one scale; only the fifth item uses separate age arrays.
        final int[] generalV2 = getResources().getIntArray(R.array.mci_generalV_array);
        Spinner spinner02 = (Spinner) view.findViewById(R.id.spnHipertrofia);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter02 = ArrayAdapter.createFromResource(getActivity(),
                R.array.mci_general_array, R.layout.score_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter02.setDropDownViewResource(R.layout.score_spinner_item);
        spinner02.setAdapter(adapter02);

        spinner02.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int tmp = generalV2[position];
                if (tmp != -1) {
                    id2 = tmp;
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

        final int[] generalV3 = getResources().getIntArray(R.array.mci_generalV_array);
        Spinner spinner03 = (Spinner) view.findViewById(R.id.spnAdenopatia);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter03 = ArrayAdapter.createFromResource(getActivity(),
                R.array.mci_general_array, R.layout.score_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter03.setDropDownViewResource(R.layout.score_spinner_item);
        spinner03.setAdapter(adapter03);

        spinner03.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int tmp = generalV3[position];
                if (tmp != -1) {
                    id3 = tmp;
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
        final int[] generalV4 = getResources().getIntArray(R.array.mci_generalV_array);
        final Spinner spinner04 = (Spinner) view.findViewById(R.id.spnTos);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter04 = ArrayAdapter.createFromResource(getActivity(),
                R.array.mci_general_array, R.layout.score_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter04.setDropDownViewResource(R.layout.score_spinner_item);
        spinner04.setAdapter(adapter04);

        spinner04.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int tmp = generalV4[position];
                if (tmp != -1) {
                    id4 = tmp;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // The fifth item uses its own label and value arrays, so these two arrays must match each
        // other in length, just as the general pair must.
        final int[] edadV = getResources().getIntArray(R.array.mci_edadV_array);
        final Spinner spinner05 = (Spinner) view.findViewById(R.id.spnEdad);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter05 = ArrayAdapter.createFromResource(getActivity(),
                R.array.mci_edad_array, R.layout.score_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter05.setDropDownViewResource(R.layout.score_spinner_item);
        spinner05.setAdapter(adapter05);

        spinner05.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int tmp = edadV[position];
                if (tmp != -1) {
                    id5 = tmp;
                } else {
                    id5 = -1;
                }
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
     * Recomputes the result from scratch on every spinner change. It resets total to -1, the
     * colour to grey and the text to empty, folds the five items in with sumarTotales, then picks
     * a band: 0 to 1 green, 2 to 3 orange, 4 to 5 red. A total above 5 keeps the grey colour and
     * empty text. Example: with points 1, unset, 1, 1 and 0, total is 3, so it lands in the orange
     * band with mci_valor_2.
     */
    private void mostrarResultado() {
        total = -1;
        color = 0xFFC0C0C0;
        texto = "";

        // Passing the running total back in lets sumarTotales tell "nothing set yet" (-1) apart
        // from a real sum of 0.
        total = sumarTotales(id1,total);
        total = sumarTotales(id2,total);
        total = sumarTotales(id3,total);
        total = sumarTotales(id4,total);
        total = sumarTotales(id5,total);

        if (total >= 0) {
            if (total >= 0 && total <= 1) {
                color = 0xFF4CAF50;
                texto = getResources().getString(R.string.mci_valor_1);
            }
            if (total >= 2 && total <= 3) {
                color = 0xFFFF9800;
                texto = getResources().getString(R.string.mci_valor_2);
            }

            if (total >= 4 && total <= 5) {
                color = 0xFFF44336;
                texto = getResources().getString(R.string.mci_valor_3);
            }
            // A known total is shown through Comun.snackbarBottom with the band text; when every
            // item is unset the Snackbar is still shown, but with blank text.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            tv.setText("");
            snack.show();
        }
        // The completion icon depends on color, which has just been set above, so this call must
        // come after the band is chosen.
        scoreCompleto(getView());

    }

    /**
     * Returns true only when all five items have a value. A complete form shows the done icon,
     * tinted by the resource that Comun.recuperarColor gives for the current band colour;
     * otherwise it shows a grey warning icon.
     */
    public boolean scoreCompleto(View vista) {
        ImageView iv = (ImageView) vista.findViewById(R.id.txtImg);
        if ((id1 != -1) && (id2 != -1) && (id3 != -1) && (id4 != -1) && (id5 != -1)) {
            iv.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            iv.setImageResource(R.mipmap.ic_done);
            return true;
        } else {
            iv.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            iv.setImageResource(R.mipmap.ic_warning);
            return false;
        }
    }

    public void limpiarScore(View vista) {
        // Comun.limpiarScores resets the views. The patient id and observations are cleared here
        // so that the next dialog opens with hints instead of the old values.
        Comun.limpiarScores(vista, tv, snack);
        idpat = "";
        observ = "";
    }

    public void notificarScore() {
        // Notification always goes through the patient dialog first; only the dialog's accept
        // button calls notificar2Score.
        dialogoId("notify");
    }

    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens InfoFragment with the title, the info text and the link, replacing the main content
     * and adding this fragment's class name to the back stack, so pressing Back returns to the
     * form.
     */
    public void infoScore() {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_TITLE, mParam1);
        bundle.putString("info", getResources().getString(R.string.info_mci));
        bundle.putString("link", getResources().getString(R.string.mci_link));
        bundle.putString("opc", "opcion");

        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_mci), getResources().getString(R.string.mci_link), "opcion");
        fragment.setArguments(bundle);

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Maps the ARGB band color to a color resource for the notification. Any color other than the
     * green or orange constants goes to the red resource, except an empty form (total -1), which
     * goes to the grey one.
     */
    public void notificar2Score(String idpat) {
        // This compares the exact ARGB constants set in mostrarResultado, so changing a band
        // colour there also changes which branch is taken here.
        int color2 = color;
        if (color2 == 0xFF4CAF50) {
            color2 = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color2 == 0xFFFF9800) {
            color2 = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            color2 = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            color2 = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String title = getResources().getString(R.string.title_activity_mcisaac);
        String paciente = idpat;
        // An empty id is replaced with the default patient label so the notification never shows a
        // blank name.
        if (paciente.equals("")) {
            paciente = getResources().getString(R.string.paciente_id_default);
        }
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), title, paciente, total, texto,color2);
        // Collapsing the menu also triggers onMenuCollapsed, which clears the overlay and its
        // touch listener.
        if (fabMenu.isExpanded()) fabMenu.collapse();

    }

    /**
     * Shows a dialog that asks for a patient id and observations, then acts on opcion when the
     * user accepts: "notify" posts a notification and writes a log row, "save" stores an
     * assessment, and any other value sends the score by email. Cancel closes the dialog and
     * leaves idpat and observ unchanged.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Passing null as the parent is usual for dialog layouts, since AlertDialog supplies the
        // container.
        View dialoglayout = inflater.inflate(R.layout.id_dialog, null);
        builder.setView(dialoglayout);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText ev = (EditText) dialoglayout.findViewById(R.id.edtPacienteId);
        // Stored values are prefilled as real text, and empty ones appear as hints, so a hint is
        // never captured as input.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }
        final EditText evObs = (EditText) dialoglayout.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Empty fields are replaced with default strings before anything is stored, so
                // idpat and observ are never empty after acceptance and the next dialog shows them
                // as text.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // The log message reuses total and texto exactly as the last recalculation
                        // left them, so an empty form logs -1 with empty text.
                        String snot = Comun.crearMsgLogs(
                                getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_mcisaac),
                                idpat,
                                observ,
                                getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs logsn = new Logs(snot);
                        db.createLogs(logsn);
                        break;
                    case "save":
                        // The HTML paths join total and texto with a <br/> tag; crearScoreHTML
                        // turns it back into a newline for its log message.
                        crearScoreHTML(getResources().getString(R.string.title_activity_mcisaac), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_mcisaac), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The dialog is already showing when the action menu collapses behind it.
        if (fabMenu.isExpanded()) fabMenu.collapse();

    }

    /**
     * The observ parameter hides the field of the same name, so this method uses only the text
     * passed in; obs is the HTML result text. For "salvar" it writes a log row and an Assessment
     * to the database; for any other opcion it writes a log row, saves the HTML to a cached file
     * named score.html, and starts an email intent that refers to that file.
     */
    public void crearScoreHTML(String titulo, String paciente, String observ, String obs, String opcion) {

        String idpac = paciente;
        if (idpac.equals("")) {
            idpac = getResources().getString(R.string.paciente_id_default);
        }

        String asunto = titulo;
        // The HTML is built before the branch because both paths need it: the database path stores
        // it and the email path writes it to the cached file.
        String htmlCont = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, asunto, idpac, observ, obs, color, total);

        if (opcion.equals("salvar")) {

            String ssal = Comun.crearMsgLogs(
                    getResources().getString(R.string.guardar),
                    asunto,
                    idpac,
                    observ,
                    obs.replace("<br/>", "\n"));
            Logs logss = new Logs(ssal);
            db.createLogs(logss);

            //Save this assessment in the database
            Assessment ass = new Assessment(idpac, asunto, htmlCont, total, texto, color,observ);
            // The Assessment keeps the current total, texto and ARGB colour along with the HTML,
            // so a saved record does not depend on the form's later state.
            db.createAssessment(ass);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();

        } else {
            try {
                String semail = Comun.crearMsgLogs(
                        getResources().getString(R.string.email),
                        asunto,
                        idpac,
                        observ,
                        obs.replace("<br/>", "\n"));
                Logs logsm = new Logs(semail);
                // The log row is written before the file and intent steps, so it remains even if
                // either of them throws.
                db.createLogs(logsm);

                Comun.createCachedFile(getActivity(), "score.html", htmlCont);

                // The attachment name must match the file name used just above.
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_mcisaac), getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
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
        //respond to menu item selection
        switch (item.getItemId()) {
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
        // Asks the runtime to run a garbage collection when the fragment is destroyed; the VM may
        // ignore the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the host menu title that matches where the form was opened from: "lista"
        // restores the list title, any other value restores the home title.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }

    }

    /**
     * Adds one item to a running total while keeping -1 as "nothing counted yet". An unset item
     * (-1) leaves the total unchanged, and the first set item replaces -1 instead of adding to it.
     * Example: starting from -1, items 1, -1 and 2 give 1, then 1, then 3; with five unset items
     * the result stays -1.
     */
    public int sumarTotales(int valor, int idactual){
        int resultado;
            if (idactual == -1) {
                if (valor != -1) {
                    resultado = valor;
                } else {
                    resultado = -1;
                }
            } else {
                if (valor != -1) {
                    idactual += valor;
                }
                resultado = idactual;
            }
        return  resultado;
    }

    /**
     * The host activity must implement this interface; onButtonPressed forwards a Uri to it while
     * the fragment is attached.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

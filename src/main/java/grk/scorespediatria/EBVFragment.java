/*
 * Estimates a child's blood volume from body weight, shown in a screen with a weight field and
 * three spinners for weight unit, per-kilogram factor and volume unit. Each input listener stores
 * its value in a field and calls mostrarResultado, which recomputes the total, shows it in a
 * persistent snackbar and, through scoreCompleto, swaps the status icon. The floating action menu
 * clears the inputs or opens a patient dialog that routes to notifying, saving or e-mailing the
 * result. The save and e-mail paths render an HTML version and log the action. The fragment needs
 * a host that implements OnFragmentInteractionListener and, from initViews and onDestroyView on, a
 * MainActivity.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import java.text.DecimalFormat;

/**
 * Inputs live in fields that use -1 as "not chosen yet", so the result and icon react to whichever
 * control changed last without re-reading every view.
 */
public class EBVFragment extends Fragment {

    private static final String TAG = "PediatricScores";

    /**
     * Argument key for the title that initViews puts in the action bar and infoScore passes on.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key for the origin tag that onDestroyView uses to pick which navigation menu to
     * restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * Section title read from the arguments in onCreate.
     */
    private String mParam1;
    /**
     * Origin tag from the arguments; onDestroyView switches on "lista", "utilidades" or anything
     * else.
     */
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private Tracker mTracker;

    /**
     * Spinner positions map to fixed meanings in mostrarResultado, so reordering the backing
     * string arrays changes the computation.
     */
    private Spinner spnUnidades, spnMedia, spnUdsVolumen;
    private EditText etxtPeso;
    /**
     * Text view inside the snackbar, kept so each recomputation rewrites the same message instead
     * of creating a new snackbar.
     */
    private TextView tv;
    private RelativeLayout rlt01;
    private FloatingActionsMenu fabMenu;
    private Snackbar snack;

    /**
     * total stays -1 until the first recomputation, after which it holds the volume in the chosen
     * unit.
     */
    private double peso, total;
    /**
     * color is 0 until mostrarResultado first runs; after that it is always the green value set
     * there.
     */
    private int unidades, media, udsvolumen, color;
    /**
     * texto is the bare label and textoVolumen the label plus formatted volume and unit, reused
     * for logs, saved assessments and HTML.
     */
    private String texto, textoVolumen;
    /**
     * Patient id and notes kept between dialogs so the next dialog is prefilled; uds is the unit
     * suffix "L" or "mL".
     */
    private String idpat, observ, uds;

    private DatabaseHelper db;

    /**
     * Empty strings rather than null so the equals("") checks in dialogoId and notificar2Score
     * work before any input.
     */
    public EBVFragment() {
        // Required empty public constructor
        total = -1;
        color = 0;
        texto = "";
        textoVolumen = "";
        idpat = "";
        observ = "";
        uds = "";
    }

    /**
     * Packs the title and origin tag into the arguments bundle, which the framework keeps across
     * re-creation, unlike constructor parameters.
     */
    public static EBVFragment newInstance(String param1, String param2) {
        EBVFragment fragment = new EBVFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for the info and
        // alarm actions.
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
        // Fails at attach time if the host lacks the callback interface, rather than later when
        // onButtonPressed would need it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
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
        final View view = inflater.inflate(R.layout.fragment_ebv, container, false);

        initViews(view);

        return view;
    }

    /**
     * Must run after the view is inflated, because every lookup here is done on the passed root
     * view.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and is only dimmed while the action menu is open.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Dims the background and makes any touch on it collapse the menu; the listener is
                // removed again in onMenuCollapsed so the overlay stops swallowing touches.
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

        // One snackbar is created per view and set to LENGTH_INDEFINITE below, so the result stays
        // on screen until it is replaced or cleared.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set next.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER); // API 17+
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // This layout is the block handed to Comun.crearHTMLScore when the HTML version is built.
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // Spinner Unidades
        unidades = -1;
        // Position 0 is kilograms and position 1 pounds; mostrarResultado converts only position
        // 1.
        spnUnidades = (Spinner) view.findViewById(R.id.spnUnidades);
        ArrayAdapter<CharSequence> unidadesAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.ebv_udspeso_array, R.layout.score_spinner_item);
        unidadesAdapter.setDropDownViewResource(R.layout.score_spinner_item);

        spnUnidades.setAdapter(unidadesAdapter);
        spnUnidades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                unidades = position;
                mostrarResultado();
            }

            // With no selection the first entry, kilograms, is assumed.
            public void onNothingSelected(AdapterView<?> parent) {
                unidades = 0;
                mostrarResultado();
            }
        });

        // EditText Peso
        peso = -1;
        // The watcher below turns every edit into a number or the -1 sentinel and recomputes.
        etxtPeso = (EditText) view.findViewById(R.id.etxtPeso);
        etxtPeso.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pes = etxtPeso.getText().toString();
                // An empty field marks the weight as missing, which hides the result and shows the
                // warning icon.
                if (pes.matches("")) {
                    peso = -1;
                } else if (pes.matches("-")) {

                } else {
                    try {
                        peso = Double.parseDouble(etxtPeso.getText().toString());
                    } catch (NumberFormatException nfe) {
                        // Any text that does not parse, such as "1.2.3", is treated like an empty
                        // field.
                        peso = -1;
                    }
                }
                mostrarResultado();
            }
        });

        // Spinner Media
        media = -1;
        // Position selects the millilitres-per-kilogram factor in mostrarResultado: 0→75, 1→65,
        // 2→80, 3→85, any other→96.
        spnMedia = (Spinner) view.findViewById(R.id.spnMedia);
        ArrayAdapter<CharSequence> mediaAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.ebv_promedio_array, R.layout.score_spinner_item);
        mediaAdapter.setDropDownViewResource(R.layout.score_spinner_item);

        spnMedia.setAdapter(mediaAdapter);
        // Position 2 (80 mL/kg) is the default; limpiarScore restores the same position.
        spnMedia.setSelection(2);
        spnMedia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                media = position;
                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                media = 0;
                mostrarResultado();
            }
        });

        // Spinner Unidades Volumen
        udsvolumen = -1;
        // Position 0 shows litres and position 1 millilitres, the default also restored by
        // limpiarScore.
        spnUdsVolumen = (Spinner) view.findViewById(R.id.spnUdsVolumen);
        ArrayAdapter<CharSequence> udsVolAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.ebv_udsvol_array, R.layout.score_spinner_item);
        udsVolAdapter.setDropDownViewResource(R.layout.score_spinner_item);

        spnUdsVolumen.setAdapter(udsVolAdapter);
        spnUdsVolumen.setSelection(1);
        spnUdsVolumen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                udsvolumen = position;
                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                udsvolumen = 0;
                mostrarResultado();
            }
        });
    }

    /**
     * Called by every input listener; resets the outputs first so a missing input never leaves an
     * old volume displayed.
     */
    private void mostrarResultado() {
        total = 0.0;
        color = Color.parseColor("#4CAF50"); // Verde
        texto = "";
        textoVolumen = "";
        // Keeps at most two decimals and drops trailing zeros, e.g. 798.3225 → "798.32", 0.8 →
        // "0.8".
        DecimalFormat df = new DecimalFormat("#.##");

        // A result needs a positive weight and all three spinners reported; otherwise the snackbar
        // text is emptied.
        if (peso > 0 && unidades >= 0 && media >= 0 && udsvolumen >= 0) {
            // Peso en kg (libras convertidas si unidades == 1)
            double pesoenf = peso * (unidades == 1 ? 0.45359237 : 1);
            pesoenf = pesoenf * 100.0 / 100.0;

            // Volumen estimado
            if (pesoenf > 0 && media >= 0) {
                double tot = 0;
                // Worked example: 10 kg with the default position 2 gives 80 × 10 = 800 mL.
                switch (media) {
                    case 0:
                        tot = 75.0;
                        break;
                    case 1:
                        tot = 65.0;
                        break;
                    case 2:
                        tot = 80.0;
                        break;
                    case 3:
                        tot = 85.0;
                        break;
                    default:
                        tot = 96.0;
                        break;
                }
                total = tot * pesoenf;
            }

            // Volumen en mililitros o en litros
            if (udsvolumen == 0) {
                total = total / 1000;
                uds = "L";
                texto = getResources().getString(R.string.ebv_texto);
                textoVolumen = getResources().getString(R.string.ebv_texto) + " " + df.format(total) + " L";
            } else {
                total = total / 1;
                uds = "mL";
                texto = getResources().getString(R.string.ebv_texto);
                textoVolumen = getResources().getString(R.string.ebv_texto) + " " + df.format(total) + " mL";
            }

            // Comun receives the number, label and unit separately and builds the snackbar message
            // from them.
            Comun.snackbarBottomTools(tv, snack, total, texto, uds, 0, "", "");
        } else {
            tv.setText("");
            snack.show();
        }

        // getView() is the inflated root by now because the listeners only exist after initViews
        // ran on it.
        scoreCompleto(getView());
    }

    /**
     * Checks the -1 sentinels only; with every input given it shows the done icon tinted from the
     * color field.
     */
    public boolean scoreCompleto(final View view) {
        final ImageView imgView = (ImageView) view.findViewById(R.id.txtImg);
        if (peso == -1.0 || unidades == -1 || media == -1 || udsvolumen == -1) {
            imgView.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imgView.setImageResource(R.mipmap.ic_warning);
        } else {
            imgView.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imgView.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    /**
     * Clearing the text also fires the watcher, which sets the weight to -1 and recomputes; the
     * spinners then go back to their default positions.
     */
    public void limpiarScore(View view) {
        // Limpiar los controles
        peso = -1;
        etxtPeso.setText("");
        etxtPeso.clearFocus();
        Comun.limpiarScores(view, tv, snack);
        spnUdsVolumen.setSelection(1);
        spnMedia.setSelection(2);
        // Forgetting the patient id and notes makes the next dialog show hints instead of the
        // previous patient.
        idpat = "";
        observ = "";
    }

    /**
     * The three menu actions share one patient dialog and differ only in the tag it routes on.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    public void salvarScore() {
        dialogoId("save");
    }

    public void enviarScore() {
        dialogoId("email");
    }

    /**
     * The bundle set after newInstance replaces the arguments that newInstance stored on the info
     * fragment.
     */
    public void infoScore() {
        Bundle infoBundle = new Bundle();
        infoBundle.putString("section_number", mParam1);
        infoBundle.putString("info", getResources().getString(R.string.info_ebv));
        infoBundle.putString("link", getResources().getString(R.string.ebv_link));
        infoBundle.putString("opc", ARG_SECTION_OPC);
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_ebv), getResources().getString(R.string.ebv_link), ARG_SECTION_OPC);
        fragment.setArguments(infoBundle);
        // Added to the back stack so Back returns to this calculator with its inputs.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(getClass().getName()).commit();
    }

    public void notificar2Score(String pacienteid) {

        // Maps the stored color to an app color resource; a color of 0, before any computation,
        // falls to the red branch.
        int color2;
        if (color == Color.parseColor("#4CAF50")) {
            color2 = Comun.getColorGoo(getContext(), R.color.verde); // Verde
        } else if (color == Color.parseColor("#FF9800")) {
            color2 = Comun.getColorGoo(getContext(), R.color.naranja); // Naranja
        } else {
            color2 = Comun.getColorGoo(getContext(), R.color.rojo); // Rojo
        }

        String title = getResources().getString(R.string.title_activity_ebv);
        String txtscore = getResources().getString(R.string.ebv_texto);

        // An empty id is replaced by the default label so the notification is never titled with a
        // blank.
        if (pacienteid.equals("")) {
            pacienteid = getResources().getString(R.string.paciente_id_default);
        }
        
        Comun.createNotificationTools(getActivity(),
                getActivity().getApplicationContext(),
                getClass().getSimpleName(),
                title,
                pacienteid,
                total,
                color2,
                txtscore,
                uds);
        // Collapsing here also drops the dimmed overlay through onMenuCollapsed.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Builds the patient dialog, then on Accept stores the entered values and dispatches on
     * opcion; "notify" and "save" are matched, and any other tag is handled as e-mail.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final View dialogoId = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        alertDialogBuilder.setView(dialogoId);
        alertDialogBuilder.setTitle(getResources().getString(R.string.paciente));
        alertDialogBuilder.setMessage(getResources().getString(R.string.paciente_id));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setCancelable(true);

        final EditText edtPacienteId = (EditText) dialogoId.findViewById(R.id.edtPacienteId);
        // Prefills the last confirmed id, or shows the default as a hint so an untouched field
        // still reads empty.
        if (idpat.equals("")) {
            edtPacienteId.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            edtPacienteId.setText(idpat);
        }

        final EditText evObs = (EditText) dialogoId.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                idpat = edtPacienteId.getText().toString();
                // Empty inputs become default strings, so the logs and the saved assessment always
                // carry some patient id and note.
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
                        // The notify path logs here itself, while save and e-mail log inside
                        // crearScoreHTML.
                        String textologs = Comun.crearMsgLogs(
                                getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_ebv),
                                idpat,
                                observ,
                                textoVolumen.replaceAll("<br/>", "\n"));
                        Logs log = new Logs(textologs);
                        db.createLogs(log);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_ebv), idpat, observ, textoVolumen, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_ebv), idpat, observ, textoVolumen, "email");
                        break;
                }
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // The menu is collapsed right after showing the dialog, without waiting for the user's
        // choice.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    // guardar o enviar por email Assessment como HTML
    public void crearScoreHTML(String scorename, String pacienteid, String iobs, String itexto, String opcion) {
        // Repeats the empty-id fallback for callers that pass the id straight in.
        String pacid = pacienteid;
        if (pacienteid.equals("")) {
            pacid = getResources().getString(R.string.paciente_id_default);
        }
        String scoreAsHTML = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, scorename, pacid, iobs, itexto, color, total);

        // "salvar" stores an assessment in the database; any other value sends e-mail.
        if (opcion.equals("salvar")) {
            String textologs = Comun.crearMsgLogs(
                    getResources().getString(R.string.guardar),
                    scorename,
                    pacid,
                    iobs,
                    itexto.replace("<br/>", "\n"));
            Logs logs = new Logs(textologs);
            db.createLogs(logs);

            // The saved text comes from the textoVolumen field, not the itexto parameter, so it
            // always reflects the latest computation.
            String txt = textoVolumen.replace("<br/>", "\n");
            Assessment a = new Assessment(pacid, scorename, scoreAsHTML, total, txt, color, iobs);
            db.createAssessment(a);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                String textologs = Comun.crearMsgLogs(
                        getResources().getString(R.string.email),
                        scorename,
                        pacid,
                        iobs,
                        itexto.replace("<br/>", "\n"));
                Logs logs = new Logs(textologs);
                db.createLogs(logs);

                // The HTML is written to a cached file named "score.html", and the e-mail intent
                // attaches that same file name.
                Comun.createCachedFile(getActivity(), "score.html", scoreAsHTML);
                Intent emailIntent = Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_ebv),
                        getResources().getString(R.string.email_adj),
                        "score.html");
                startActivity(emailIntent);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e1) {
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
            case R.id.action_info:
                infoScore();
                return true;
            case R.id.action_alarma:
                // Opens the shared alarm dialog with this score's title and class name as tag.
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_ebv), 1, 120, 10, getClass().getSimpleName());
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
        // Only asks the runtime for a collection; the VM may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the navigation menu the user came from, chosen by the origin tag passed to
        // newInstance.
        switch (mParam2) {
            case "lista":
                ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
                break;
            case "utilidades":
                // A flag set elsewhere on MainActivity redirects the return to home once and is
                // cleared here so later exits go back to utilities.
                if (((MainActivity) getActivity()).NotifyRecibida) {
                    ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
                    ((MainActivity) getActivity()).NotifyRecibida = false;
                } else {
                    ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_utilidades));
                }
                break;
            default:
                ((MainActivity) getActivity()).setOriginalMenuFab(getResources().getString(R.string.nav_home));
                break;
        }
    }

    /**
     * Host callback that onButtonPressed forwards a Uri to; onAttach demands the host implement
     * it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Computes a weight-based daily volume and lets the user log, save, notify or email it. Weight
 * text, a weight-unit spinner, a rate spinner and a volume-unit spinner each write a field and
 * call mostrarResultado. That method recomputes total, texto and textoVolumen and shows them in a
 * persistent Snackbar and a status icon. The floating action menu clears the inputs, or opens a
 * patient-ID dialog whose confirm button sends the result to a notification, the local database or
 * an emailed HTML report. initViews must run, through onCreateView, before any recompute, because
 * it creates the Snackbar, its text view and the database helper that later steps use.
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
import android.widget.AdapterView.OnItemSelectedListener;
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

public class HSFFragment extends Fragment {
    /**
     * Argument key for the title that goes to the action bar and is passed on to InfoFragment.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key for the menu the fragment was opened from; onDestroyView switches on "lista",
     * "utilidades" or anything else to restore the host's menu.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    private static final String TAG = "PediatricScores";

    // Calculadora tools
    private TextView tv;
    /**
     * One Snackbar is built in initViews and reused for every result; its text goes through tv
     * rather than setText on the Snackbar.
     */
    private Snackbar snack;
    private RelativeLayout rlt01;
    /**
     * peso is -1 while no valid weight has been entered. total is reset to 0 on every recompute,
     * and its last value feeds the notification, the HTML report and the saved Assessment.
     */
    private double peso, total = -1;
    /**
     * caudal is the rate spinner index, and only index 1 adds a rate. udsvolumen 0 gives L/hr, 1
     * gives mL/hr and any other value gives mL/min. unidades 1 means pounds. color holds the ARGB
     * value used to tint the icon and tag saved results.
     */
    private int caudal, udsvolumen, unidades, color = 0;
    private EditText etxtPeso;
    private Spinner spnUdsVolumen;
    /**
     * textoVolumen joins its lines with "<br/>" for the HTML report; logs and saved results swap
     * these for newlines.
     */
    private String texto = "", textoVolumen = "";

    // Local database
    private String idpat = "", observ = "";
    /**
     * Created in initViews, so saving or logging needs the view to have been built first.
     */
    private DatabaseHelper db;

    // Opcion del menu
    private String mParam1, mParam2;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Collapsed after the dialog opens and after a notification is sent, so the menu does not stay
     * open behind them.
     */
    private FloatingActionsMenu fabMenu;

    // Google Analytics
    private Tracker mTracker;

    /**
     * The framework recreates fragments through this no-argument constructor, so arguments must
     * travel through newInstance's Bundle.
     */
    public HSFFragment() { }

    /**
     * Packs both strings into the arguments Bundle; onCreate reads them back into mParam1 and
     * mParam2.
     */
    public static HSFFragment newInstance(String sectionNumber, String opcion) {
        HSFFragment fragment = new HSFFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, sectionNumber);
        args.putString(ARG_SECTION_OPC, opcion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards the URI only while a host is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement the listener, rather than later when
        // the listener is used.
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_hsf, container, false);
        initViews(v);
        return v;
    }

    /**
     * Casts the host to MainActivity, then wires every input. Each listener writes its own field
     * and calls mostrarResultado. The Snackbar and tv are created before the spinners and the text
     * watcher are set up, because those listeners use them.
     */
    public void initViews(final View v) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // Instancia database
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.frame_layout);
        // The frame acts as a scrim and stays fully transparent while the floating menu is
        // collapsed.
        frameLayout.getBackground().setAlpha(0);
        fabMenu= (FloatingActionsMenu) v.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Darkens the scrim to 240 of 255 while the menu is open. Any touch on it
                // collapses the menu and is consumed, so taps do not reach the form underneath.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick keeps accessibility click handling in step with the
                        // consumed touch.
                        v.performClick();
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

        FloatingActionButton fab_clean = (FloatingActionButton) v.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab_notify = (FloatingActionButton) v.findViewById(R.id.fab_notificar);
        FloatingActionButton fab_save = (FloatingActionButton) v.findViewById(R.id.fab_guardar);
        FloatingActionButton fab_email = (FloatingActionButton) v.findViewById(R.id.fab_email);

        fab_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // v is the fragment's root view, captured through the final parameter.
                limpiarScore(v);
            }
        });
        fab_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });
        fab_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });
        fab_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        snack = Snackbar.make(v, "", Snackbar.LENGTH_LONG);
        tv = (TextView)  snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment needs API 17, so it is guarded. Horizontal gravity below centres the
        // text on all versions.
        if (Build.VERSION.SDK_INT>16)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // getDimension returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid scaling
        // it twice.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result on screen until it is cleared rather than timing
        // out.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) v.findViewById(R.id.rtl01);

        final TextView txtUdsVolumen = (TextView) v.findViewById(R.id.txtUdsVolumen);
        spnUdsVolumen = (Spinner) v.findViewById(R.id.spnUdsVolumen);
        // Calcular caudal
        caudal = -1;
        final Spinner spnCaudal = (Spinner) v.findViewById(R.id.spnCalcularCaudal);
        ArrayAdapter<CharSequence> adaptercaudal = ArrayAdapter.createFromResource(getActivity(),
                R.array.hsf_caudal_array, R.layout.score_spinner_item);
        adaptercaudal.setDropDownViewResource(R.layout.score_spinner_item);
        spnCaudal.setAdapter(adaptercaudal);
        spnCaudal.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i,
                                       long row) {
                // Index 0 hides the volume-unit row; any other index shows it, although
                // mostrarResultado only computes a rate for index 1.
                caudal = i;
                if (caudal==0) {
                    txtUdsVolumen.setVisibility(View.GONE);
                    spnUdsVolumen.setVisibility(View.GONE);
                } else {
                    txtUdsVolumen.setVisibility(View.VISIBLE);
                    spnUdsVolumen.setVisibility(View.VISIBLE);
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the fragment falls back to index 0, which computes no
                // rate.
                caudal = 0;
                mostrarResultado();
            }
        });

        // Uds de peso
        unidades = -1;
        final Spinner spnUnidades = (Spinner) v.findViewById(R.id.spnUnidades);
        ArrayAdapter<CharSequence> adapterunidades = ArrayAdapter.createFromResource(getActivity(),
                R.array.hsf_unidades_array , R.layout.score_spinner_item);
        adapterunidades.setDropDownViewResource(R.layout.score_spinner_item);
        spnUnidades.setAdapter(adapterunidades);
        spnUnidades.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i,
                                       long row) {
                // Index 1 makes mostrarResultado convert the weight from pounds to kilograms.
                unidades = i;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                unidades = 0;
                mostrarResultado();
            }
        });

        // Starts invalid, so no result is shown until a weight is typed.
        peso = -1;
        etxtPeso = (EditText) v.findViewById(R.id.etxtPeso);
        etxtPeso.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String valor = s.toString();
                // Reset before parsing, so empty, unparsable or out-of-range text always leaves
                // the result incomplete.
                peso = -1;
                if (!valor.isEmpty()) {
                    try {
                        Double val1 = Double.parseDouble(valor);
                        // The range is checked on the number as typed, before any pound
                        // conversion. "3.5" is accepted, while "2" or "250" set the error and keep
                        // peso at -1.
                        if (val1 >= 3.499 && val1 <= 200) {
                            peso = val1;
                        } else {
                            etxtPeso.setError(getString(R.string.hsf_err01));
                        }
                    } catch (NumberFormatException e) {
                        // Si llegamos aqui significa que valor es: ".", "+", "-" o "+-", por lo que se deja peso = -1
                        etxtPeso.setError(getString(R.string.hsf_err01));
                    }
                }
                // Runs on every edit, including clearing the field, so the result and icon always
                // match the current text.
                mostrarResultado();
            }
        });

        // Uds del volumen
        udsvolumen = -1;
        ArrayAdapter<CharSequence> adapterudsvolumen = ArrayAdapter.createFromResource(getActivity(),
                R.array.hsf_udsvolumen_array , R.layout.score_spinner_item);
        adapterudsvolumen.setDropDownViewResource(R.layout.score_spinner_item);
        spnUdsVolumen.setAdapter(adapterudsvolumen);
        // Index 1 is the mL/hr branch in mostrarResultado. udsvolumen stays -1, which falls into
        // the mL/min branch, until the listener reports this selection.
        spnUdsVolumen.setSelection(1);
        spnUdsVolumen.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i,
                                       long row) {
                udsvolumen = i;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                udsvolumen = 0;
                mostrarResultado();
            }
        });
    }

    /**
     * Rebuilds the result from the shared fields. Weight in kg is tiered: 100 per kg up to 10,
     * then 1000 plus 50 per kg over 10, then 1500 plus 20 per kg over 20, capped at 2400. For
     * example 15 kg gives 1000 + 5*50 = 1250, and 25 kg gives 1500 + 5*20 = 1600.
     */
    private void mostrarResultado() {
        double calculo = 0;
        total = 0;
        // Verde (ARGB)
        color = -11751600;
        texto = "";
        textoVolumen = "";
        // At most two decimals and no trailing zeros, so 1250 shows as "1250" and 52.0833 as
        // "52.08".
        DecimalFormat df = new DecimalFormat("#.##");
        boolean completo = true;

        // When data is incomplete the else branch blanks the Snackbar and marks the icon as
        // incomplete.
        if (validarDatos()) {
            double p = peso;
            if (unidades==1)
                p = peso * 0.45359237; // lbs --> kg
            // Multiplying by 100 and dividing by 100.0 leaves the value as p.
            calculo = p * 100/100.0;

            if (calculo < 10)
                total = calculo*100;

            // The tiers meet without a jump: exactly 10 kg gives 1000 and exactly 20 kg gives
            // 1500.
            if (calculo >= 10 && calculo < 20)
                total = 1000 + (calculo-10)*50;

            if (calculo >= 20)
                total = 1500 + (calculo-20)*20;

            // The cap is first reached at 65 kg (1500 + 45*20).
            if (total > 2400)
                total = 2400;

            // Rounds to one decimal, for example 997.903 becomes 9979.03 / 10 after Math.round,
            // which is 997.9.
            total = Math.round(total * 10.0) / 10.0;
            double x = 0;
            String all = "";
            String udsCaudal = "mL/hr";

            // Spreads the daily total over 24 hours. With 1250, L/hr gives 0.052 (shown "0.05"),
            // mL/hr gives 52.08 and mL/min gives 1250/1440 = 0.87.
            if (caudal==1) {
                if (udsvolumen == 0) {
                    x = total/1000.0/24.0;
                    udsCaudal = "L/hr";
                } else if (udsvolumen == 1) {
                    x = total/24.0;
                } else {
                    x = total/1440.0;
                    udsCaudal = "mL/min";
                }
            }

            texto = getResources().getString(R.string.hsf_texto);
            String uds = getResources().getString(R.string.hsf_uds);
            textoVolumen = getResources().getString(R.string.hsf_texto) + " " + df.format(total) + " " + uds + "<br/>";

            if (caudal==1) {
                textoVolumen = textoVolumen + getResources().getString(R.string.hsf_textouds) + " " + df.format(x) + " " + udsCaudal;
                // all stays empty and x stays 0 when no rate is requested, so the Snackbar shows
                // only the volume.
                all = getResources().getString(R.string.hsf_textouds);
            }

            Comun.snackbarBottomTools(tv,snack,total,texto,uds,x,all,udsCaudal);

        } else {
            tv.setText("");
            snack.show();
            completo = false;
        }

        // getView() is non-null here only because the listeners that call this method are attached
        // in initViews.
        scoreCompleto(getView(),completo);
    }

    /**
     * Shows a grey warning icon when incomplete, otherwise a check tinted through
     * Comun.recuperarColor(color). The return value is always true.
     */
    public boolean scoreCompleto(View v, boolean completo) {
        ImageView txtImg = (ImageView) v.findViewById(R.id.txtImg);
        if (!completo) {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            txtImg.setImageResource(R.mipmap.ic_warning);
        } else {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            txtImg.setImageResource(R.mipmap.ic_done);
        }


        return true;
    }

    private boolean validarDatos() {
        // unidades starts at -1 until its spinner reports a selection, so a valid weight alone is
        // not enough. caudal and udsvolumen are not checked.
        return (peso>0 && (unidades>=0));
    }

    public void limpiarScore(View v) {
        // Variables calculadora
        peso = -1;
        // Clearing the text fires the TextWatcher, which sets peso to -1 again and recomputes.
        etxtPeso.setText("");
        etxtPeso.clearFocus();
        Comun.limpiarScores(v,tv,snack);
        // Restores the default mL/hr unit; the spinner listener then updates udsvolumen.
        spnUdsVolumen.setSelection(1);
        // Variables database
        idpat = "";
        // Cleared so the next patient dialog shows hints instead of the previous patient's data.
        observ = "";
    }

    public void notificarScore() {
        String opc = "notify";
        // The keyword is dispatched in the dialog's confirm button; "notify" is matched there by
        // exact value.
        dialogoId(opc);
    }

    public void salvarScore() {
        String opc = "save";
        // "save" is routed to crearScoreHTML with the "salvar" option.
        dialogoId(opc);
    }

    public void enviarScore() {
        String opc = "email";
        // Any keyword other than "notify" or "save" ends in the email branch.
        dialogoId(opc);
    }

    /**
     * Replaces main_content with InfoFragment and adds the transaction to the back stack, so Back
     * returns here. Replacing destroys this view, which runs onDestroyView and restores the host's
     * menu.
     */
    public void infoScore() {

        Bundle bundle1 = new Bundle();
        bundle1.putString(ARG_SECTION_TITLE, mParam1);
        bundle1.putString("info", getResources().getString(R.string.info_hsf));
        bundle1.putString("link", getResources().getString(R.string.hsf_link));
        bundle1.putString("opc", "opcion");

        Fragment fragment = InfoFragment.newInstance(mParam1,getResources().getString(R.string.info_hsf),getResources().getString(R.string.hsf_link), "opcion");
        // This Bundle replaces the arguments set inside newInstance, using the same title, info
        // and link values.
        fragment.setArguments(bundle1);
        android.support.v4.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_content, fragment).addToBackStack(getClass().getName()).commit();
    }

    /**
     * Picks the notification colour by comparing color with the green and orange ARGB codes; any
     * other value, including the initial 0, gives red.
     */
    public void notificar2Score(String id) {
        int colorScore;
        // Verde (ARGB)
        if (color == -11751600)
            colorScore = Comun.getColorGoo(getContext(),R.color.verde);
        // Naranja (ARGB)
        else if (color == -26624)
            colorScore = Comun.getColorGoo(getContext(),R.color.naranja);
        else
            colorScore = Comun.getColorGoo(getContext(),R.color.rojo);

        // Obtener datos
        String scoreNombre = getResources().getString(R.string.title_activity_hsf);
        String scoreNombreCorto = getResources().getString(R.string.hsf_texto);
        // An empty id is replaced by the default patient label, so the notification always names
        // someone.
        if (id.equals(""))
            id = getResources().getString(R.string.paciente_id_default);
        // Sends the current total, so the notification reflects the last recompute.
        Comun.createNotificationTools(getActivity(),getActivity().getApplicationContext(),getClass().getSimpleName(),scoreNombre,id,total,colorScore,scoreNombreCorto,getResources().getString(R.string.hsf_uds));

        // Reinicia el menu flotante
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * Prefills the patient dialog from idpat and observ if they were set earlier, otherwise shows
     * hints. Only the confirm button stores the input and runs the action chosen by opcion.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.id_dialog, null);

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setTitle(getResources().getString(R.string.paciente));
        alertDialogBuilder.setMessage(getResources().getString(R.string.paciente_id));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setCancelable(true);

        final EditText edtId = (EditText) dialogView.findViewById(R.id.edtPacienteId);
        if (idpat.equals(""))
            edtId.setHint(getResources().getString(R.string.paciente_id_default));
        else
            edtId.setText(idpat);
        final EditText edtObs = (EditText) dialogView.findViewById(R.id.edtObservaciones);
        if (observ.equals(""))
            edtObs.setHint(getResources().getString(R.string.paciente_obs));
        else
            edtObs.setText(observ);

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick (DialogInterface dialog, int id) {
                // Empty fields become default labels and are kept in the fields, so the next
                // dialog opens with them filled in.
                idpat = edtId.getText().toString();
                if (idpat.equals(""))
                    idpat = getResources().getString(R.string.paciente_id_default);

                observ = edtObs.getText().toString();
                if (observ.equals(""))
                    observ = getResources().getString(R.string.paciente_sin_obs);

                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // The log stores textoVolumen with its "<br/>" separators turned into
                        // newlines.
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar),getResources().getString(R.string.title_activity_hsf),idpat,observ,textoVolumen.replaceAll("<br/>","\n"));

                        Logs logs = new Logs(msg);
                        // The log row is written after the notification is created.
                        db.createLogs(logs);
                        break;
                    case "save":
                        crearScoreHTML( getResources().getString(R.string.title_activity_hsf),
                                idpat,
                                observ,
                                textoVolumen, "salvar");
                        break;
                    default:
                        crearScoreHTML( getResources().getString(R.string.title_activity_hsf),
                                idpat,
                                observ,
                                textoVolumen, "email");
                }
            }
        });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling keeps idpat and observ as they were before the dialog opened.
                dialog.cancel();
            }
        });

        // The dialog is shown before the floating menu is collapsed below.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Reinicia el menu flotante
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * Builds the report HTML from the rlt01 layout, then either saves it or emails it. opcion
     * "salvar" writes a log row and an Assessment; any other value writes a log row, then sends
     * the report.
     */
    public void crearScoreHTML(String titulo, String paciente, String obs, String resultado, String opcion) {
        String id = paciente;
        if (id.equals(""))
            id = getResources().getString(R.string.paciente_id_default);

        String htmlScore;

        // color and total come from the last recompute, not from the arguments.
        htmlScore = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, id, obs, resultado, color, total);

        if (opcion.equals("salvar")) {
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar),titulo,id,obs,resultado.replace("<br/>","\n"));

            // Guarda el mensaje en la BBDD
            Logs logs = new Logs(msg);
            db.createLogs(logs);
            // The Assessment stores textoVolumen with newlines, whatever was passed as resultado.
            resultado = textoVolumen.replace("<br/>","\n");
            Assessment vp = new Assessment(id,titulo,htmlScore,total,resultado,color,obs);
            db.createAssessment(vp);

            // The confirmation appears only after both database writes have been called.
            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            try {
                // Crear log del envio del mensaje
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email),titulo,id,obs,resultado.replace("<br/>","\n"));

                // Guarda el mensaje en la BBDD
                Logs logs = new Logs(msg);
                // The log is written before the file and the email, so it exists even if sending
                // fails.
                db.createLogs(logs);

                // Envio del correo
                Comun.createCachedFile(getActivity(), "score.html", htmlScore);
                // Writes score.html to the cache, then starts an email intent that refers to that
                // file name.
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),getResources().getString(R.string.title_activity_hsf),getResources().getString(R.string.email_adj),"score.html"));
            } catch (IOException e) {
                // IOException comes from writing the cached file; the exception text is shown to
                // the user.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException anfe) {
                // Raised by startActivity when no app can handle the email intent.
                Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT);
                toast.show();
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
                // Opens the shared alarm dialog with this score's title and the class name as
                // identifiers.
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(),getResources().getString(R.string.title_activity_hsf),1,120,10,getClass().getSimpleName());
                return true;
            case R.id.action_info:
                // Opens the info screen through a fragment transaction rather than a dialog.
                infoScore();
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
        // Only requests a garbage collection; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        // Restores the host's title and menu according to where the fragment was opened from. From
        // "utilidades", a pending notification flag sends the user to the home entry and is
        // cleared, so this happens only once.
        super.onDestroyView();

        // Vuelve a dejar como inicial el titulo y menu de la main activity
        switch (mParam2) {
            case "lista":
                ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
                break;
            case "utilidades":
                if (((MainActivity) getActivity()).NotifyRecibida) {
                    ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
                    ((MainActivity) getActivity()).NotifyRecibida = false;
                } else
                    ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_utilidades));
                break;
            default:
                ((MainActivity) getActivity()).setOriginalMenuFab(getResources().getString(R.string.nav_home));
                break;
        }
    }

    /**
     * The host activity must implement this interface, as enforced in onAttach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

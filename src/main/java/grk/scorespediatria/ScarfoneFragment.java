/*
 * Shows a five-item score form in which each spinner maps the chosen position to an integer from a
 * resource array, then sums those values and shows the total, band text and band colour in a
 * persistent snackbar. initViews wires the spinners, the overlay and four floating action buttons.
 * Every spinner change writes one of id1 to id5 and calls mostrarResultado, which recomputes
 * total, color and texto and then refreshes the completeness icon through scoreCompleto. The
 * notify, save and email buttons go through dialogoId, which collects a patient id and notes
 * before notificar2Score or crearScoreHTML reads the shared state. The casts in initViews and the
 * check in onAttach require the host to be a MainActivity that implements
 * OnFragmentInteractionListener.
 */
package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

public class ScarfoneFragment extends Fragment {

    /**
     * Argument key whose value is passed to setActionBarTitle and reused as the title of the info
     * screen and the alarm dialog, despite the key's text.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key for the second creation value, which onDestroyView compares with "lista" to
     * choose the menu to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    private static final String TAG = "PediatricScores";
    private Tracker mTracker;

    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    /**
     * Per-item values, with -1 meaning not chosen. total stays -1 until at least one item is
     * chosen, and color holds the ARGB band colour that mostrarResultado sets.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, total = -1, color = 0;
    /**
     * Band text for the current total; it stays empty when the total falls in no band.
     */
    private String texto = "";
    /**
     * Text view inside the shared snackbar; initViews styles it once and each result update
     * rewrites it.
     */
    private TextView tv;
    private Snackbar snack;
    private RelativeLayout rlt01;
    /**
     * Patient id and notes kept between dialogs so the next dialog is prefilled; limpiarScore
     * resets both to empty so the hints show again.
     */
    private String idpat = "", observ = "";
    private FloatingActionsMenu fabMenu;
    /**
     * Created in initViews and used to store logs and saved assessments.
     */
    private DatabaseHelper db;

    public ScarfoneFragment() {
        // Required empty public constructor
    }

    /**
     * Packs opc as the title and opc2 as the option into the argument bundle that onCreate reads
     * back into mParam1 and mParam2.
     */
    public static ScarfoneFragment newInstance(String opc, String opc2) {
        ScarfoneFragment fragment = new ScarfoneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, opc);
        args.putString(ARG_SECTION_OPC, opc2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would never be called for
        // this fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards the URI to the host only while attached, because onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so later calls through mListener cannot hit a host of the
        // wrong type.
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_scarfone, container, false);
        initViews(view);
        return view;
    }

    /**
     * Sets the menu and title through MainActivity, creates the database helper, then wires the
     * overlay, buttons, snackbar and spinners. The snackbar and tv are set up before the spinner
     * listeners, which call mostrarResultado and use them.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // Keeps the overlay transparent while the action menu is collapsed.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Dims the content behind the expanded menu. Any touch on the overlay is consumed
                // and collapses the menu, and onMenuCollapsed then undoes both changes.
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
                // Removing the listener stops the overlay from consuming touches once the menu is
                // closed.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fab1 = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab2 = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fab3 = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fab4 = (FloatingActionButton) view.findViewById(R.id.fab_email);

        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fragment's root view rather than the clicked button, because clearing
                // needs the whole form.
                limpiarScore(view);
            }
        });

        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notify, save and email each open the patient dialog with a different action
                // string.
                notificarScore();
            }
        });

        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });

        fab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        // The snackbar is created once and reused. Its text starts empty and it is made indefinite
        // below, so it stays on screen until the next update replaces its text.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(android.support.design.R.id.snackbar_text);
        // setTextAlignment is only available above JELLY_BEAN, so older devices rely on the
        // gravity set next.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // getDimension already returns pixels, so the pixel unit keeps the size from being scaled
        // a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // Passed to Comun.crearHTMLScore when the report is built.
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // The value array is indexed by the spinner position, so it must have the same length and
        // order as the label array. An entry whose value is -1 marks the item as not chosen; a
        // position whose value is 2, for example, sets id1 to 2.
        final int[] frec = getResources().getIntArray(R.array.sca_frecV_array);
        Spinner spinner = (Spinner) view.findViewById(R.id.spnFrecuencia);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.sca_frec_array, R.layout.score_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.score_spinner_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int opc = frec[position];
                // Both branches store the mapped value, including -1, and recompute the result.
                if (opc != -1) {
                    id1 = opc;
                    mostrarResultado();
                } else {
                    id1 = opc;
                    mostrarResultado();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing selected counts as unset, which drops this item from the total.
                id1 = -1;
                mostrarResultado();
            }
        });

        // Same pattern as the first spinner, writing id2.
        final int[] sib = getResources().getIntArray(R.array.sca_sibilanciasV_array);
        Spinner spinner1 = (Spinner) view.findViewById(R.id.spnSibilancias);
        ArrayAdapter<CharSequence> spinnerAdapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.sca_sibilancias_array, R.layout.score_spinner_item);
        spinnerAdapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spinner1.setAdapter(spinnerAdapter1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int opc = sib[position];
                if (opc != -1) {
                    id2 = opc;
                    mostrarResultado();
                } else {
                    id2 = opc;
                    mostrarResultado();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }
        });

        // Same pattern, writing id3.
        final int[] cocie = getResources().getIntArray(R.array.sca_cocienteV_array);
        Spinner spinner2 = (Spinner) view.findViewById(R.id.spnConciente);
        ArrayAdapter<CharSequence> spinnerAdapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.sca_cociente_array, R.layout.score_spinner_item);
        spinnerAdapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spinner2.setAdapter(spinnerAdapter2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int opc = cocie[position];
                if (opc != -1) {
                    id3 = opc;
                    mostrarResultado();
                } else {
                    id3 = opc;
                    mostrarResultado();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }
        });

        // Same pattern, writing id4.
        final int[] musc = getResources().getIntArray(R.array.sca_musculosV_array);
        Spinner spinner3 = (Spinner) view.findViewById(R.id.spnMusculos);
        ArrayAdapter<CharSequence> spinnerAdapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.sca_musculos_array, R.layout.score_spinner_item);
        spinnerAdapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spinner3.setAdapter(spinnerAdapter3);
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int opc = musc[position];
                if (opc != -1) {
                    id4 = opc;
                    mostrarResultado();
                } else {
                    id4 = opc;
                    mostrarResultado();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Same pattern, writing id5.
        final int[] satO2 = getResources().getIntArray(R.array.sca_sat02V_array);
        Spinner spinner4 = (Spinner) view.findViewById(R.id.spnSat02);
        ArrayAdapter<CharSequence> spinnerAdapter4 = ArrayAdapter.createFromResource(getActivity(), R.array.sca_sat02_array, R.layout.score_spinner_item);
        spinnerAdapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spinner4.setAdapter(spinnerAdapter4);
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int opc = satO2[position];
                if (opc != -1) {
                    id5 = opc;
                    mostrarResultado();
                } else {
                    id5 = opc;
                    mostrarResultado();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Resets total, colour and text, then folds the five items through sumarTotales. For example,
     * values 3, 2, -1, 3 and 2 give 3+2+3+2 = 10, which selects the 9–13 band and sca_valor_2,
     * while the icon stays a warning because id3 is unset.
     */
    private void mostrarResultado() {
        total = -1;
        color = Color.parseColor("#C0C0C0");
        texto = "";
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        // A total of 0 or above means at least one item is chosen. A total of 0, or one above 15,
        // matches none of the three bands, so it is still shown but with the reset colour and
        // empty text.
        if (total >= 0) {
            if (total >= 1 && total <= 8) {
                color = Color.parseColor("#4CAF50");
                texto = getResources().getString(R.string.sca_valor_1);
            }
            if (total >= 9 && total <= 13) {
                color = Color.parseColor("#FF9800");
                texto = getResources().getString(R.string.sca_valor_2);
            }
            if (total >= 14 && total <= 15) {
                color = Color.parseColor("#F44336");
                texto = getResources().getString(R.string.sca_valor_3);
            }
            // Hands the total and band text to Comun.snackbarBottom together with the shared
            // snackbar and its text view.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With no item chosen, the snackbar stays shown with blank text.
            tv.setText("");
            snack.show();
        }
        // Uses getView because the listeners run only after onCreateView has returned the view.
        scoreCompleto(getView());
    }

    /**
     * Shows the warning icon tinted with gris while any item is unset. Once all five are set, it
     * shows the done icon tinted through Comun.recuperarColor with the current band colour. It
     * returns true in every case.
     */
    public boolean scoreCompleto(View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.txtImg);
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1) {
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imageView.setImageResource(R.mipmap.ic_warning);
        } else {
            imageView.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imageView.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    /**
     * Delegates the form reset to Comun.limpiarScores and forgets the patient id and notes, so the
     * next dialog shows the hint texts.
     */
    public void limpiarScore(View view) {
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * Each of these three maps its button to an action string handled in dialogoId, where any
     * string other than "notify" or "save" takes the email path.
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
     * Replaces main_content with an InfoFragment and adds the transaction to the back stack under
     * this class name, so back returns to this score. It then asks MainActivity to restore the
     * menu for this title.
     */
    public void infoScore() {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_TITLE, mParam1);
        bundle.putString("info", getResources().getString(R.string.info_sca));
        bundle.putString("link", getResources().getString(R.string.sca_link));
        bundle.putString("opc", ARG_SECTION_OPC);
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_sca), getResources().getString(R.string.sca_link), ARG_SECTION_OPC);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(this.getClass().getName())
                .commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * color is compared with the exact band values. Any other colour falls through to the red
     * resource, except an empty form (total -1), which gets the grey one.
     */
    public void notificar2Score(String idpatient) {
        // auxi only records whether the menu was expanded, so the menu is collapsed only in that
        // case.
        int auxi = 0;
        int mcolor;
        if (color == Color.parseColor("#4CAF50")) {
            mcolor = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == Color.parseColor("#FF9800")) {
            mcolor = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            mcolor = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            mcolor = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String title = getResources().getString(R.string.title_activity_scarfone);
        // An empty id is replaced with the default patient label before the notification is built.
        if (idpatient.equals("")) {
            idpatient = getResources().getString(R.string.paciente_id_default);
        }
        // The notification is tagged with this class's simple name, as the alarm dialog is.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(), title, idpatient, total, texto, mcolor);
        if (fabMenu.isExpanded()) auxi = 1;
        if (auxi != 0) fabMenu.collapse();
    }

    /**
     * Builds a dialog whose two fields are prefilled from idpat and observ, or show hints when
     * those are empty. Accepting stores the field texts, replacing empty ones with default
     * strings, so idpat is never empty after an accept. Cancelling leaves the previous values
     * untouched.
     */
    public void dialogoId(final String opcion) {
        int auxi = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.id_dialog, null);
        builder.setView(v);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);
        final EditText edt = (EditText) v.findViewById(R.id.edtPacienteId);
        if (idpat.equals("")) {
            edt.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            edt.setText(idpat);
        }
        final EditText edt2 = (EditText) v.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            edt2.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            edt2.setText(observ);
        }
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                idpat = edt.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = edt2.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }
                // The notify path logs the total and texto joined with a newline. The save and
                // email paths join them with "<br/>" for the HTML, which crearScoreHTML turns back
                // into a newline for its log entry.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // For a total of 10, the log body is the total_score string followed by
                        // "10", a newline and the band text.
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_scarfone), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs logs = new Logs(msg);
                        db.createLogs(logs);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_scarfone), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_scarfone), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the dialog without touching idpat or observ.
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The action menu collapses as soon as the dialog appears, not when it is answered.
        if (fabMenu.isExpanded()) auxi = 1;
        if (auxi != 0) fabMenu.collapse();
    }

    /**
     * Builds the HTML report once. With opc "salvar" it logs the action and stores an Assessment
     * holding the HTML, total, text and colour. Any other opc takes the email path, which writes
     * score.html to the cache and starts a send intent.
     */
    public void crearScoreHTML(String titulo, String idpatient, String observacion, String msg, String opc) {
        String html;
        // Callers other than dialogoId may pass an empty id, so the default label is applied here
        // too.
        if (idpatient.equals("")) {
            idpatient = getResources().getString(R.string.paciente_id_default);
        }
        html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, idpatient, observacion, msg, color, total);
        if (opc.equals("salvar")) {
            // Converts the HTML line breaks so this log entry has the same layout as the one
            // written on notify.
            String msgLog = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, idpatient, observacion, msg.replace("<br/>", "\n"));
            Logs logs = new Logs(msgLog);
            db.createLogs(logs);
            Assessment assessment = new Assessment(idpatient, titulo, html, total, texto, color, observacion);
            db.createAssessment(assessment);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                String msgLog = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, idpatient, observacion, msg.replace("<br/>", "\n"));
                Logs logs = new Logs(msgLog);
                // The email action is logged before the file is written, so the log entry exists
                // even if the file or the intent fails.
                db.createLogs(logs);
                // If writing the file throws IOException, the email intent is never started and
                // the stack trace is printed and shown in a toast.
                Comun.createCachedFile(getActivity(), "score.html", html);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_scarfone), getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
                // Raised when no installed app can handle the send intent; the user gets the
                // email_gmail message instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared score menu, whose alarm and info items are handled below.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_alarma:
                // Opens the alarm dialog through Comun, passing the title and this class's simple
                // name as the notification code does.
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_scarfone), 1, 120, 5, this.getClass().getSimpleName());
                return true;
            case R.id.action_info:
                infoScore();
                return true;
        }
        // Items not handled here fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a garbage collection, which the runtime is free to ignore.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mParam2 comes from newInstance. "lista" restores the list menu entry and any other value
        // restores the home entry.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Adds id to totalx while treating -1 as unset on both sides. -1 and 3 give 3, 3 and -1 give
     * 3, and 3 and 2 give 5, so the result stays -1 only if every folded value was -1.
     */
    public int sumarTotales(int id, int totalx) {
        if (totalx == -1 && id != -1) {
            totalx = id;
        } else if (totalx != -1 && id != -1) {
            totalx += id;
        }
        return totalx;
    }

    /**
     * Implemented by the host activity; onAttach throws if it is missing.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

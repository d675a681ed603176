/*
 * Scores seven clinical items chosen from spinners, shows a points band with its colour and a
 * logistic mortality estimate in a persistent snackbar, and lets the user save, email or notify
 * the result. Each spinner listener stores its item's points in a field, with -1 meaning unset,
 * and calls mostrarResultado. That method rebuilds total, colour and text from all seven fields,
 * then scoreCompleto updates the completion icon. The floating menu's buttons open a patient
 * dialog. Accepting it saves an Assessment, emails an HTML file or posts a notification, and each
 * of these also writes a log row through DatabaseHelper. The host must implement
 * OnFragmentInteractionListener and is cast to MainActivity for menu and title changes.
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

public class MSSSFragment extends Fragment {

    /**
     * Argument key for the action-bar title; its string value differs from its name, and infoScore
     * uses the same literal key for the title.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    private static final String TAG = "PediatricScores";

    private Tracker mTracker;

    private RelativeLayout rlt01;
    private TextView tv;
    /**
     * Points for each of the seven items, looked up in the spinner's value array; -1 means no
     * answer. These fields feed both the band total and the mortality sum.
     */
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    private int id6 = -1;
    private int id7 = -1;
    /**
     * Sum of the answered items' points, or -1 while none is answered; mostrarResultado rebuilds
     * it from scratch on every spinner change.
     */
    private int total = -1;
    /**
     * ARGB colour of the current band, reset to grey 0xffc0c0c0 on each recompute; notificar2Score
     * compares it, and the HTML export and completion icon use it.
     */
    private int color = 0;
    /**
     * Result text for the snackbar and exports, plus the patient id and observations remembered
     * between dialogs.
     */
    private String texto = "", idpat = "", observ = "";
    private FloatingActionsMenu fabMenu;
    private DatabaseHelper db;
    /**
     * One snackbar for the fragment's view, reused for every result rather than recreated.
     */
    private Snackbar snack;

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public MSSSFragment() {
    }

    /**
     * Stores the title and an origin option in the arguments; onDestroyView compares the option
     * with "lista" to choose which menu title to restore.
     */
    public static MSSSFragment newInstance(String param1, String param2) {
        MSSSFragment fragment = new MSSSFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu is called and adds the info and alarm items.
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
        // Fails at attach time when the host lacks the listener, so mListener is non-null from
        // attach until detach.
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
        // Drops the reference to the detached activity; onButtonPressed then does nothing.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_msss, container, false);
        initViews(view);
        return view;
    }

    /**
     * Wires the menu, overlay, action buttons, snackbar and seven spinners. It must finish before
     * any spinner callback uses tv, snack or the completion icon, since those are set up here.
     */
    public void initViews(final View view) {

        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);

        // The dimming overlay starts fully transparent; alpha goes from 0 to 240 while the menu is
        // open.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // While the menu is open, any touch on the overlay collapses it and is consumed,
                // so views underneath do not react.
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
                // Removing the listener lets touches through again once the menu closes.
                frameLayout.setOnTouchListener(null);
            }
        });
        final FloatingActionButton limpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        final FloatingActionButton notificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        final FloatingActionButton salvar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        final FloatingActionButton enviar = (FloatingActionButton) view.findViewById(R.id.fab_email);

        limpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });
        notificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        salvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // Created with empty text, since each result supplies its own; the indefinite duration set
        // below keeps it on screen until it is replaced.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set next.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // This layout is what Comun.crearHTMLScore renders into the HTML report.
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // Value array parallel to the label array: choosing position pos scores
        // selectedValues1[pos] points.
        final int[] selectedValues1 = getResources().getIntArray(R.array.mss_hipotensionV_array);
        Spinner spn1 = (Spinner) view.findViewById(R.id.spnHipotension);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.mss_hipotension_array, R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spn1.setAdapter(adapter1);
        AdapterView.OnItemSelectedListener spinnerListener1 = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Both branches store the looked-up value, so id1 simply equals it and a -1 entry
                // leaves the item unanswered. Every change recomputes the whole result.
                int po = selectedValues1[pos];
                if (po != -1) {
                    id1 = po;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Losing the selection counts as unanswered and still refreshes the result.
                id1 = -1;
                mostrarResultado();
            }

        };
        spn1.setOnItemSelectedListener(spinnerListener1);

        // Same pattern for the second item. The seven blocks differ only in their arrays, view id
        // and target field.
        final int[] selectedValues2 = getResources().getIntArray(R.array.mss_excesoV_array);
        Spinner spn2 = (Spinner) view.findViewById(R.id.spnExceso);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.mss_exceso_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spn2.setAdapter(adapter2);
        AdapterView.OnItemSelectedListener spinnerListener2 = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int po = selectedValues2[pos];
                if (po != -1) {
                    id2 = po;
                } else {
                    id2 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id2 = -1;
                mostrarResultado();
            }

        };
        spn2.setOnItemSelectedListener(spinnerListener2);

        final int[] selectedValues3 = getResources().getIntArray(R.array.mss_escalaV_array);
        Spinner spn3 = (Spinner) view.findViewById(R.id.spnEscala);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.mss_escala_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spn3.setAdapter(adapter3);
        AdapterView.OnItemSelectedListener spinnerListener3 = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int po = selectedValues3[pos];
                if (po != -1) {
                    id3 = po;
                } else {
                    id3 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id3 = -1;
                mostrarResultado();
            }

        };
        spn3.setOnItemSelectedListener(spinnerListener3);

        final int[] selectedValues4 = getResources().getIntArray(R.array.mss_leucocitosV_array);
        Spinner spn4 = (Spinner) view.findViewById(R.id.spnLeucocitos);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.mss_leucocitos_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spn4.setAdapter(adapter4);
        AdapterView.OnItemSelectedListener spinnerListener4 = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int po = selectedValues4[pos];
                if (po != -1) {
                    id4 = po;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id4 = -1;
                mostrarResultado();
            }

        };
        spn4.setOnItemSelectedListener(spinnerListener4);

        final int[] selectedValues5 = getResources().getIntArray(R.array.mss_pttV_array);
        Spinner spn5 = (Spinner) view.findViewById(R.id.spnPTT);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(),
                R.array.mss_ptt_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spn5.setAdapter(adapter5);
        AdapterView.OnItemSelectedListener spinnerListener5 = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int po = selectedValues5[pos];
                if (po != -1) {
                    id5 = po;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id5 = -1;
                mostrarResultado();
            }

        };
        spn5.setOnItemSelectedListener(spinnerListener5);

        final int[] selectedValues6 = getResources().getIntArray(R.array.mss_cianosisV_array);
        Spinner spn6 = (Spinner) view.findViewById(R.id.spnCianosis);
        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(),
                R.array.mss_cianosis_array, R.layout.score_spinner_item);
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        spn6.setAdapter(adapter6);
        AdapterView.OnItemSelectedListener spinnerListener6 = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int po = selectedValues6[pos];
                if (po != -1) {
                    id6 = po;
                } else {
                    id6 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id6 = -1;
                mostrarResultado();
            }

        };
        spn6.setOnItemSelectedListener(spinnerListener6);

        // Last item; because every listener calls mostrarResultado, a change to any of the seven
        // items refreshes the display.
        final int[] selectedValues7 = getResources().getIntArray(R.array.mss_oliguriaV_array);
        Spinner spn7 = (Spinner) view.findViewById(R.id.spnOliguria);
        ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(getActivity(),
                R.array.mss_oliguria_array, R.layout.score_spinner_item);
        adapter7.setDropDownViewResource(R.layout.score_spinner_item);
        spn7.setAdapter(adapter7);
        AdapterView.OnItemSelectedListener spinnerListener7 = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int po = selectedValues7[pos];
                if (po != -1) {
                    id7 = po;
                } else {
                    id7 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id7 = -1;
                mostrarResultado();
            }

        };
        spn7.setOnItemSelectedListener(spinnerListener7);

    }

    /**
     * Rounds half away from zero to one decimal using the string form: add 0.05 (or subtract it
     * for negatives), then keep one digit after the point. Example: 17.48 becomes "17.53", which
     * is cut to 17.5.
     */
    private double fmt(double f) {
        String aux = "";
        if (f >= 0) {
            aux = "" + (f + 0.05);
        } else {
            aux = "" + (f - 0.05);
        }
        // Keeps everything up to and including the first digit after the decimal point.
        int index = aux.indexOf('.');
        return Double.parseDouble(aux.substring(0, index + 2));
    }

    /**
     * Everything is recomputed from the seven fields, so the order of spinner events does not
     * matter.
     */
    private void mostrarResultado() {
        double suma = -1;

        total = -1;
        color = 0xffc0c0c0;
        texto = "";
        // The total stays -1 until the first answered item, then the rest are added. Example:
        // fields -1, 2, -1, 0, -1, -1, -1 give 2. A 0-point answer alone still makes the total 0,
        // so a result is shown.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);
        total = sumarTotales(id7, total);

        // The mortality sum counts an item only when its points are above 0, and then adds its
        // fixed weight once, however many points it scored.
        suma = 0;
        suma = sumarBetas(id1, 1.957, suma);
        suma = sumarBetas(id2, 1.004, suma);
        suma = sumarBetas(id3, 2.041, suma);
        suma = sumarBetas(id4, 1.071, suma);
        suma = sumarBetas(id5, 1.277, suma);
        suma = sumarBetas(id6, 2.030, suma);
        suma = sumarBetas(id7, 1.185, suma);

        if (total >= 0) {
            // Bands: 0–3 is green, 4–5 orange, 6 or more red.
            if (total >= 0 && total <= 3) {
                color = 0xff4caf50;
                texto = getResources().getString(R.string.mss_valor_1);
            }
            if (total >= 4 && total <= 5) {
                color = 0xffff9800;
                texto = getResources().getString(R.string.mss_valor_2);
            }
            if (total >= 6) {
                color = 0xfff44336;
                texto = getResources().getString(R.string.mss_valor_3);
            }
            // Logistic model with intercept -5.623: res = e^s/(1+e^s). With no positive item, s =
            // -5.623 and e^s ≈ 0.00361, shown as 0.4 %. With only the third and sixth items, s =
            // -1.552, giving 17.5 %. With all seven, s = 4.942, giving 99.3 %.
            suma += -5.623;
            double exp = Math.exp(suma);
            double res = exp / (exp + 1);
            texto += "\n" + getResources().getString(R.string.mss_mortalidad) + " " + fmt(res * 100) + " %";
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With nothing answered, the snackbar shows empty text instead of being hidden.
            tv.setText("");
            snack.show();
        }
        // Refreshes the completion icon after every recompute.
        scoreCompleto(getView());
    }

    /**
     * Shows a done icon tinted with the band colour only when all seven items are answered,
     * otherwise a grey warning icon. It always returns true.
     */
    public boolean scoreCompleto(View view) {
        ImageView txtImg = (ImageView) view.findViewById(R.id.txtImg);
        if (id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1 &&
                id5 != -1 && id6 != -1 && id7 != -1) {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            txtImg.setImageResource(R.mipmap.ic_done);
        } else {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            txtImg.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    /**
     * Delegates view and snackbar clearing to Comun.limpiarScores, then forgets the patient id and
     * observations so the next dialog shows hints again.
     */
    public void limpiarScore(View v) {
        Comun.limpiarScores(v, tv, snack);
        idpat = "";
        observ = "";
    }

    public void notificarScore() {
        // Each action button only opens the patient dialog with a tag; the real work runs when the
        // dialog is accepted.
        dialogoId("notify");
    }

    public void salvarScore() {
        dialogoId("save");
    }

    public void enviarScore() {
        dialogoId("email");
    }

    /**
     * Opens this score's info page in main_content and adds it to the back stack, so Back returns
     * here. The bundle built above replaces the arguments that newInstance set.
     */
    public void infoScore() {
        Bundle args = new Bundle();
        args.putString("section_number", mParam1);
        args.putString("info", getResources().getString(R.string.info_mss));
        args.putString("link", getResources().getString(R.string.mss_link));
        args.putString("opc", ARG_SECTION_OPC);
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_mss),
                getResources().getString(R.string.mss_link), ARG_SECTION_OPC);
        fragment.setArguments(args);
        (getActivity().getSupportFragmentManager()).beginTransaction().replace(R.id.main_content, fragment).addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Maps the band colour to the notification colour. Any value that is not green or orange
     * falls through to red, except an empty form (total -1), which is grey.
     */
    public void notificar2Score(String idp) {
        int color2;
        if (color == 0xFF4caf50) {
            color2 = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == 0xFFff9800) {
            color2 = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            color2 = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            color2 = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String title = getResources().getString(R.string.title_activity_msss);
        // An empty id is replaced with the default patient label.
        if (idp.equals("")) {
            idp = getResources().getString(R.string.paciente_id_default);
        }
        // The notification carries the class name, title, id, total and text; the menu is then
        // closed if it was open.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(), title, idp, total, texto, color2);
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * Shows the patient dialog, prefilled with the remembered id and observations, or with hints
     * when they are empty. The chosen action runs only on accept; Cancel just dismisses.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v1 = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(v1);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);
        final EditText ev = (EditText) v1.findViewById(R.id.edtPacienteId);
        if (idpat.equals("")) ev.setHint(getResources().getString(R.string.paciente_id_default));
        else ev.setText(idpat);
        final EditText evObs = (EditText) v1.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) evObs.setHint(getResources().getString(R.string.paciente_obs));
        else evObs.setText(observ);
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty fields become default strings before use, so idpat is never empty
                // afterwards and later dialogs show it as text rather than as a hint.
                idpat = ev.getText().toString();
                if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);
                // String cases are matched by value, so "notify" still reaches its label even
                // though it comes after default; "email" and any other tag take default.
                switch (opcion) {
                    case "save":
                        // The score text joins total and texto with <br/> for the HTML;
                        // crearScoreHTML turns these back into newlines for the log.
                        crearScoreHTML(getResources().getString(R.string.title_activity_msss), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_msss), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                    case "notify":
                        notificar2Score(idpat);
                        // Notifying writes only a log row, no assessment.
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_msss), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs l = new Logs(msg);
                        db.createLogs(l);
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
        AlertDialog alert = builder.create();
        alert.show();
        // Closes the menu once the dialog is shown so the overlay stops dimming.
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * Renders rlt01 and the result into an HTML string. With "salvar" it stores the HTML with a
     * log row and an Assessment. Otherwise it logs, writes the HTML to the cache as score.html and
     * starts an email intent.
     */
    public void crearScoreHTML(String title, String id, String obs, String msg, String opcion) {
        final String HTML_NAME = "score.html";
        if (id.equals("")) id = getResources().getString(R.string.paciente_id_default);
        String img = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, title, id, obs, msg, color, total);
        String msgl;
        if (opcion.equals("salvar")) {
            // Log rows use plain newlines instead of the HTML breaks.
            msgl = Comun.crearMsgLogs(getResources().getString(R.string.guardar), title, id, obs, msg.replace("<br/>", "\n"));
            Logs l = new Logs(msgl);
            db.createLogs(l);
            Assessment a = new Assessment(id, title, img, total, texto, color, obs);
            db.createAssessment(a);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            // The log row is written before the file, so it remains even if writing or sending
            // fails.
            try {
                msgl = Comun.crearMsgLogs(getResources().getString(R.string.email), title, id, obs, msg.replace("<br/>", "\n"));
                Logs l = new Logs(msgl);
                db.createLogs(l);
                Comun.createCachedFile(getActivity(), HTML_NAME, img);
                this.startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_msss), getResources().getString(R.string.email_adj), HTML_NAME));
            } catch (IOException ex) {
                // A failure to write the file starts no email, and the user is told with a
                // short message.
                ex.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.email) + ": " + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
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

        // Info opens the explanation page; the alarm item opens the shared alarm dialog, passing
        // its numeric arguments straight to Comun.
        switch (item.getItemId()) {
            case R.id.action_info:
                infoScore();
                return true;
            case R.id.action_alarma:
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_msss), 1, 120, 5, this.getClass().getSimpleName());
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
        // Runtime.gc only requests a collection; the JVM may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the menu title of the screen this score was opened from: the list when the
        // option is "lista", home otherwise.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Adds the weight once when the item's points are above 0, otherwise returns suma unchanged; a
     * starting value of -1 is treated as 0. The parameter id1 shadows the field of the same name.
     * Example: sumarBetas(2, 1.004, 1.957) returns 2.961, and sumarBetas(0, 1.004, 1.957) returns
     * 1.957.
     */
    public double sumarBetas(int id1, double beta1, double suma) {
        switch (id1 > 0 ? "sumar" : "terminar") {
            case "sumar":
                if (suma == -1) {
                    suma = 0;
                    suma += 1 * beta1;
                } else {
                    suma += 1 * beta1;
                }
                break;
            case "terminar":
                break;
        }
        return suma;
    }

    /**
     * Sums points with -1 meaning "nothing yet": an unset total takes the first answered value,
     * later values are added, and unanswered items (-1) never change it. Example: (3, -1) gives 3,
     * (0, 3) gives 3, and (-1, 3) gives 3.
     */
    public int sumarTotales(int _id, int _total) {
        switch (_total != -1 ? "sumar" : "terminar") {
            case "sumar":
                if (_id != -1) {
                    _total += _id;
                }
                break;
            case "terminar":
                if (_id != -1) {
                    _total = _id;
                }
                break;
        }
        return _total;
    }

    /**
     * Hosts must implement this for onAttach to succeed; onButtonPressed forwards a URI through
     * it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}

/*
 * Scores a seven-item form. Each spinner maps its chosen position to a value from a parallel
 * integer resource array, where -1 means not scored, and stores it in one of the fields id1 to
 * id7. Every change calls mostrarResultado, which sums the scored items with sumarTotales, picks a
 * band colour and text, shows them in a persistent Snackbar and updates the completion icon. The
 * floating menu clears the form, or opens a patient dialog that sends a notification and writes a
 * log through DatabaseHelper; crearScoreHTML turns the current total, colour and text into HTML to
 * save or email. The host must be MainActivity and must implement OnFragmentInteractionListener,
 * because the code casts to both.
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
 * Stays attached to MainActivity for its whole view lifetime, switching its menu on create and
 * restoring it in onDestroyView. Score state lives only in fields, so it is not kept across
 * recreation.
 */
public class PippFragment extends Fragment {

    /** Atributos */
    private static final String TAG = "PediatricScores";

    private Tracker mTracker;

    private DatabaseHelper db;

    /**
     * Argument key for the title, which is used both as the action bar title and in infoScore. The
     * stored value is the title, not a number.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key for the caller tag; onDestroyView compares the stored value with "lista" to
     * choose which menu to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private FloatingActionsMenu fabMenu;

    private Snackbar snack;
    private TextView tv;
    private RelativeLayout rlt01;

    /**
     * Per-item values, where -1 means the item is not scored, plus the running total, which stays
     * -1 until at least one item is scored. mostrarResultado recomputes total from scratch on
     * every selection.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, id6 = -1, id7 = -1, total = -1;
    /**
     * Band colour and text from the last mostrarResultado call. notificar2Score, scoreCompleto and
     * crearScoreHTML read them, so they must be current before those run.
     */
    private int color = 0;
    private String texto = "";
    /**
     * Patient id and observations from the last accepted dialog. They prefill the next dialog and
     * are cleared by limpiarScore.
     */
    private String idpat = "", observ = "";

    /** Constructores */
    public static PippFragment newInstance(String param1, String param2) {
        // Factory that puts both strings into the arguments Bundle, so the framework can restore
        // them when it recreates the fragment.
        PippFragment fragment = new PippFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);

        return fragment;
    }

    public PippFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        // Without arguments both params stay null. onDestroyView calls mParam2.equals, so callers
        // are expected to use newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /** Eventos del fragment */
    public void onButtonPressed(Uri uri) {
        // Forwards to the host only while attached; onDetach clears mListener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to any context that does not implement the listener fails at once, instead of
        // failing later in onButtonPressed.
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

    /** Crear vistas del fragment */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated unattached (false), because the FragmentManager adds it to the
        // container itself.
        View vista = inflater.inflate(R.layout.fragment_pipp, container, false);

        initViews(vista);
        return vista;
    }

    /** Métodos de interfaz */
    public void initViews(View vista) {
        ((MainActivity)getActivity()).setChangeMenu();
        ((MainActivity)getActivity()).setActionBarTitle(mParam1);

        // Opened per view creation. The same helper records logs and assessments for the notify
        // and save paths.
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) vista.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent (alpha 0 of 255). It is only darkened while the
        // action menu is open.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) vista.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Oscurece el fondo y permite cerrar el menu tocando fuera de el
                frameLayout.getBackground().setAlpha(240);
                // Any touch on the overlay collapses the menu and consumes the event.
                // onMenuCollapsed then removes this listener, so touches reach the form again.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        // performClick keeps accessibility click handling working for a view that
                        // consumes touches.
                        view.performClick();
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

        FloatingActionButton fab1 = (FloatingActionButton) vista.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab2 = (FloatingActionButton) vista.findViewById(R.id.fab_notificar);
        FloatingActionButton fab3 = (FloatingActionButton) vista.findViewById(R.id.fab_guardar);
        FloatingActionButton fab4 = (FloatingActionButton) vista.findViewById(R.id.fab_email);
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures the inflated root, so limpiarScore resets the views in this layout.
                limpiarScore(vista);
            }
        });
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // The Snackbar and its text view are built once and reused by every mostrarResultado call.
        // The LENGTH_LONG given here is overridden below by LENGTH_INDEFINITE, so the result stays
        // shown until replaced or hidden.
        snack = Snackbar.make(vista, "", Snackbar.LENGTH_LONG);
        // snackbar_text is the id of the message view inside the Snackbar layout. The styling
        // below needs this view directly.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set next.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        // Allows up to five lines, so a long band text with the total is not cut to the default
        // two.
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);
        // This container is handed to Comun.crearHTMLScore when building the saved or emailed
        // report.
        rlt01 = (RelativeLayout) vista.findViewById(R.id.rtl01);

        // This local array shadows the field id1, which is why the listener writes through
        // PippFragment.this. Position i of the value array must match position i of the label
        // array given to the adapter, or the wrong value is scored.
        int[] id1 = getResources().getIntArray(R.array.pip_edadV_array);
        Spinner spn1 = (Spinner) vista.findViewById(R.id.spnEdad);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.pip_edad_array, R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spn1.setAdapter(adapter1);
        spn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the value for the chosen row. An entry of -1 marks a row that scores
                // nothing, and the field keeps -1 as the unscored marker.
                int code = id1[i];
                if (code != -1) {
                    PippFragment.this.id1 = code;
                }
                else {
                    PippFragment.this.id1 = -1;
                }
                // Recomputes the whole result on every change, including the initial selection the
                // spinner reports after layout.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected the item counts as unscored, so the total drops it.
                PippFragment.this.id1 = -1;
                mostrarResultado();
            }
        });

        // Same pattern as the first spinner: the value array is parallel to the label array, -1
        // means unscored, and the local shadows field id2.
        int[] id2 = getResources().getIntArray(R.array.pip_actitudV_array);
        Spinner spn2 = (Spinner) vista.findViewById(R.id.spnActitud);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.pip_actitud_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spn2.setAdapter(adapter2);
        spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int code = id2[i];
                if (code != -1) {
                    PippFragment.this.id2 = code;
                }
                else {
                    PippFragment.this.id2 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                PippFragment.this.id2 = -1;
                mostrarResultado();
            }
        });

        // Same parallel value/label arrangement for the third item, which feeds field id3.
        int[] id3 = getResources().getIntArray(R.array.pip_frecuenciaV_array);
        Spinner spn3 = (Spinner) vista.findViewById(R.id.spnFrecuencia);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.pip_frecuencia_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spn3.setAdapter(adapter3);
        spn3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int code = id3[i];
                if (code != -1) {
                    PippFragment.this.id3 = code;
                }
                else {
                    PippFragment.this.id3 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                PippFragment.this.id3 = -1;
                mostrarResultado();
            }
        });

        // Same pattern for the fourth item, which feeds field id4.
        int[] id4 = getResources().getIntArray(R.array.pip_saturacionV_array);
        Spinner spn4 = (Spinner) vista.findViewById(R.id.spnSaturacion);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(), R.array.pip_saturacion_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spn4.setAdapter(adapter4);
        spn4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int code = id4[i];
                if (code != -1) {
                    PippFragment.this.id4 = code;
                }
                else {
                    PippFragment.this.id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                PippFragment.this.id4 = -1;
                mostrarResultado();
            }
        });

        // Same pattern for the fifth item, which feeds field id5.
        int[] id5 = getResources().getIntArray(R.array.pip_cejasV_array);
        Spinner spn5 = (Spinner) vista.findViewById(R.id.spnCejas);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(), R.array.pip_cejas_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spn5.setAdapter(adapter5);
        spn5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int code = id5[i];
                if (code != -1) {
                    PippFragment.this.id5 = code;
                }
                else {
                    PippFragment.this.id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                PippFragment.this.id5 = -1;
                mostrarResultado();
            }
        });

        // Same pattern for the sixth item, which feeds field id6.
        int[] id6 = getResources().getIntArray(R.array.pip_apretarV_array);
        Spinner spn6 = (Spinner) vista.findViewById(R.id.spnApretar);
        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(), R.array.pip_apretar_array, R.layout.score_spinner_item);
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        spn6.setAdapter(adapter6);
        spn6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int code = id6[i];
                if (code != -1) {
                    PippFragment.this.id6 = code;
                }
                else {
                    PippFragment.this.id6 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                PippFragment.this.id6 = -1;
                mostrarResultado();
            }
        });

        // Same pattern for the seventh item, which feeds field id7.
        int[] id7 = getResources().getIntArray(R.array.pip_contraccionV_array);
        Spinner spn7 = (Spinner) vista.findViewById(R.id.spnContraccion);
        ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(getActivity(), R.array.pip_contraccion_array, R.layout.score_spinner_item);
        adapter7.setDropDownViewResource(R.layout.score_spinner_item);
        spn7.setAdapter(adapter7);
        spn7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int code = id7[i];
                if (code != -1) {
                    PippFragment.this.id7 = code;
                }
                else {
                    PippFragment.this.id7 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                PippFragment.this.id7 = -1;
                mostrarResultado();
            }
        });
    }

    private void mostrarResultado() {
        // Resets total, colour and text before summing, so values from an earlier selection never
        // leak into this result.
        total = -1;
        color = Color.rgb(192, 192, 192);
        texto = "";
        // sumarTotales is chained through all seven items. For example, item values 2, -1, 1, 0,
        // -1, 3, -1 give 2, 2, 3, 3, 3, 6, 6. A partly filled form therefore still gets a total
        // and a band.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);
        total = sumarTotales(id7, total);

        // A negative total means no item is scored. In that case the Snackbar is shown with empty
        // text, and colour and texto keep their reset values.
        if (total >= 0) {
            // Bands: 0 to 6 is the first band, 7 to 12 the second and 13 to 21 the third. For
            // example, a total of 9 selects the second colour and pip_valor_2.
            if (total >= 0 && total <= 6) {
                color = Color.rgb(76, 175, 80);
                texto = getResources().getString(R.string.pip_valor_1);
            }
            if (total >= 7 && total <= 12) {
                color = Color.rgb(255, 152, 00);
                texto = getResources().getString(R.string.pip_valor_2);
            }
            if (total >= 13 && total <= 21) {
                color = Color.rgb(244, 67, 54);
                texto = getResources().getString(R.string.pip_valor_3);
            }

            // Comun.snackbarBottom receives both the total and the band text to fill the shared
            // text view.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        }
        else {
            tv.setText("");
            snack.show();
        }
        // Runs after colour has been set, because the completion icon is tinted with the band
        // colour.
        scoreCompleto(getView());
    }

    /**
     * The icon shows done only when all seven items are scored. Otherwise it shows the warning
     * icon in grey, even if a partial total is displayed. The method returns true in every case.
     */
    public boolean scoreCompleto(View vista) {
        ImageView img = (ImageView) vista.findViewById(R.id.txtImg);
        if (id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1 && id5 != -1 && id6 != -1 && id7 != -1) {
            // The band colour is mapped to a colour resource id with Comun.recuperarColor, because
            // ContextCompat.getColor takes a resource id.
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        }
        else {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    public void limpiarScore(View vista) {
        // Resetting the views goes through Comun. The patient id and observations are cleared
        // here, so the next dialog shows hints instead of old values.
        Comun.limpiarScores(vista, tv, snack);
        idpat = "";
        observ = "";
    }

    public void notificarScore() {
        // Opens the patient dialog. Only after Accept does notificar2Score run, together with a
        // log entry.
        dialogoId("notify");
    }

    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void infoScore() {
        // The arguments Bundle built here replaces the one newInstance set up, so these keys are
        // the ones InfoFragment receives.
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_pip));
        args.putString("link", getResources().getString(R.string.pip_link));
        args.putString("opc", ARG_SECTION_OPC);

        Fragment infoFrag = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_pip), getResources().getString(R.string.pip_link), ARG_SECTION_OPC);

        infoFrag.setArguments(args);
        // Adds the transaction to the back stack under this class name, so Back returns to the
        // form.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, infoFrag).addToBackStack(this.getClass().getName()).commit();
        ((MainActivity)getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Maps the band colour to a notification colour. Only exact matches with green or orange are
     * recognised; red falls through to rojo, and an empty form (total -1) gives gris.
     */
    public void notificar2Score(String pacid) {
        // For colour matching, the first two comparisons test the same RGB values as
        // mostrarResultado, so they must stay in step with it.
        int source = color == Color.rgb(76, 175, 80) ? Comun.getColorGoo(getContext(), R.color.verde) :
                color == Color.rgb(255, 152, 0) ? Comun.getColorGoo(getContext(), R.color.naranja) :
                total == -1 ? Comun.getColorGoo(getContext(), R.color.gris) :
                        Comun.getColorGoo(getContext(), R.color.rojo);

        String msg = getResources().getString(R.string.title_activity_pipp);
        // Falls back to the default patient label when the id is empty.
        pacid = pacid.equals("") ? getResources().getString(R.string.paciente_id_default) : pacid;

        // The class simple name, the title, the patient id, the total, the band text and the
        // mapped colour are all passed to Comun.createNotification.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(), msg, pacid, total, texto, source);

        // Closes the action menu after notifying, which also clears the dark overlay.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * opcion selects what Accept does: "notify" notifies and logs, "save" stores an assessment,
     * and any other value emails a report. The dialog's text fields are reached through final
     * locals, so the click listener can read them.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(v);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText ev = (EditText) v.findViewById(R.id.edtPacienteId);
        // An empty stored id shows a hint; otherwise the last accepted id is prefilled for
        // editing.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        }
        else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) v.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        }
        else {
            evObs.setText(observ);
        }

        builder.setPositiveButton(
                getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Empty inputs are replaced with default strings before use, so the
                        // notification and logs always carry an id and an observation.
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

                                // The notify log joins the total and text with a newline. The HTML
                                // paths below use <br/>, which crearScoreHTML turns back into a
                                // newline for its own logs.
                                String pipn = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_pipp), idpat, observ,
                                        getResources().getString(R.string.total_score) + total + "\n" + texto);
                                Logs lpn = new Logs(pipn);
                                db.createLogs(lpn);
                                break;
                            case "save":
                                crearScoreHTML(getResources().getString(R.string.title_activity_pipp), idpat, observ,
                                        getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                                break;
                            default:
                                crearScoreHTML(getResources().getString(R.string.title_activity_pipp), idpat, observ,
                                        getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                                break;
                        }
                    }
                }
        );

        builder.setNegativeButton(
            getResources().getString(R.string.cancelar),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            }
        );

        builder.create().show();
        // Collapsing right after show hides the overlay while the dialog is open.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * The parameter texto shadows the field. The report and the log use the parameter (total line
     * plus band text), while the Assessment stores this.texto, the band text alone.
     */
    public void crearScoreHTML(String msg, String pacid, String obs, String texto, String opcion) {
        pacid = pacid.equals("") ? getResources().getString(R.string.paciente_id_default) : pacid;
        // The HTML is built first, because both branches need it: saving stores it in the
        // Assessment, and emailing writes it to score.html.
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, msg, pacid, obs, texto, color, total);

        if (opcion.equals("salvar")) {
            // The log gets the plain-text form of the result, with <br/> replaced by newlines.
            String plog = Comun.crearMsgLogs(getResources().getString(R.string.guardar), msg, pacid, obs, texto.replace("<br/>", "\n"));
            Logs l = new Logs(plog);
            db.createLogs(l);

            // The row holds patient id, title, HTML, numeric total, band text, colour and
            // observations, all taken from the last mostrarResultado.
            Assessment a = new Assessment(pacid, msg, html, total, this.texto, color, obs);
            db.createAssessment(a);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                String plog = Comun.crearMsgLogs(getResources().getString(R.string.email), msg, pacid, obs, texto.replace("<br/>", "\n"));
                Logs l = new Logs(plog);
                // The log is written before the file and the email intent, so a send that later
                // fails still leaves a log entry.
                db.createLogs(l);

                // The report is written to the cache under a fixed name, so each email overwrites
                // the previous file. The intent then attaches it by that name.
                Comun.createCachedFile(getActivity(), "score.html", html);

                Intent email = Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_pipp),
                        getResources().getString(R.string.email_adj), "score.html");

                startActivity(email);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both score actions share the score menu, and each handled item returns true to consume
        // the click.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_info) {
            Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
            return true;
        }

        if (id == R.id.action_alarma) {
            Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
            return true;
        }

        // Items not handled here go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /** Eventos del ciclo de vida del fragment */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Requests a garbage collection when the fragment is destroyed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        // The menu restored depends on the caller tag from the arguments: "lista" restores the
        // list entry and anything else restores home.
        super.onDestroyView();

        // Verificamos si se llamo desde el fragmento de listas o desde el inicio
        if (mParam2.equals("lista")) {
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        }
        else {
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /** Metodos auxiliares */
    public int sumarTotales(int id, int total) {
        // Combines one item into the running total while keeping -1 as "nothing scored yet". If
        // both are -1 the result stays -1. The first scored item replaces -1, for example (4, -1)
        // gives 4, and after that values add, for example (3, 4) gives 7. An unscored item leaves
        // the total unchanged.
        int count = 0;
        if (total == -1) {
            count = id != -1 ? id : total;
        }
        else {
            count = id != -1 ? total + id : total;
        }

        return count;
    }

    /** Interfaz para el fragment */
    public interface OnFragmentInteractionListener {
        /**
         * The host receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}

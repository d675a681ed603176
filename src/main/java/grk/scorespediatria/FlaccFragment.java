/*
 * Presents a five-item score as spinners, adds the chosen item values into a total, and shows the
 * banded result in a persistent snackbar and a completeness icon. Each spinner listener writes one
 * of id1 to id5 and then calls mostrarResultado, which rebuilds total, color and texto from
 * scratch and then calls scoreCompleto. Those three fields are shared state that the notification,
 * logging and HTML export later read. The notify button opens dialogoId to collect a patient
 * identifier and observations, then notificar2Score posts a notification and a log row goes to
 * DatabaseHelper. initViews must run from onCreateView before any handler, because it creates db,
 * snack, tv and fabMenu, which the handlers use.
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
import android.support.v4.app.FragmentTransaction;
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

public class FlaccFragment extends Fragment {

    /**
     * Argument keys. The title value becomes the action bar title. The opcion value is compared
     * with "lista" in onDestroyView to choose which menu entry MainActivity restores.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    private static final String TAG = "PediatricScores";

    private OnFragmentInteractionListener mListener;

    private Tracker mTracker;

    private DatabaseHelper db;
    /**
     * Last patient identifier and observations accepted in the dialog. They are kept so the next
     * dialog opens prefilled, and limpiarScore resets them to empty.
     */
    private String idpat = "";
    private String observ = "";
    private String mParam1;
    private String mParam2;

    public FlaccFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the title and option in the argument bundle rather than in fields, so onCreate can
     * read them back when the fragment is recreated.
     */
    public static FlaccFragment newInstance(String param1, String param2) {
        FlaccFragment fragment = new FlaccFragment();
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

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_flacc, container, false);

        initViews(view);

        return view;
    }

    // Variables FAB
    private FloatingActionsMenu fabMenu;
    private Snackbar snack;
    private TextView tv;
    private RelativeLayout rlt01;

    // Variables score
    private int id1 = -1;
    /**
     * id1 to id5 each hold the points chosen on one spinner, with -1 meaning no choice yet. total
     * is -1 until at least one item is chosen, and color holds the ARGB value of the current
     * result band.
     */
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    private int total = -1;
    private int color = 0;
    private String texto = "";

    /**
     * Casts the host to MainActivity, so any other host activity throws ClassCastException here.
     * Everything created below is kept in fields for the click and selection handlers.
     */
    public void initViews(final View view) {

        // Para mostrar botones cambiar menú, y título de la barra de acción
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // Base de datos para logs y evaluaciones
        db = new DatabaseHelper(getActivity());

        // Para mostrar u ocultar el fabMenu //////////////////////////////////////////////////////
        final FrameLayout fl = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The frame's background acts as a dimming overlay. It starts fully transparent and only
        // becomes visible while the action menu is expanded.
        fl.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                fl.getBackground().setAlpha(240);
                // While expanded, any touch on the overlay collapses the menu and returns true, so
                // the touch does not reach the form underneath.
                fl.setOnTouchListener(new View.OnTouchListener() {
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
                fl.getBackground().setAlpha(0);
                // Removing the listener on collapse lets touches pass through to the spinners
                // again.
                fl.setOnTouchListener(null);
            }
        });
        // Fin mostrar u ocultar el fabMenu //////////////////////////////////////////////////////

        // Listeners de los FABs //////////////////////////////////////////////////////////////////
        FloatingActionButton fab_limpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab_notificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fab_guardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fab_email = (FloatingActionButton) view.findViewById(R.id.fab_email);

        // Passes the fragment root view captured by initViews, not the clicked button, because
        // limpiarScore needs the whole form to reset it.
        fab_limpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { limpiarScore(view);}
        });
        fab_notificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { notificarScore(); }
        });
        fab_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { salvarScore(); }
        });
        fab_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { enviarScore(); }
        });
        // Fin listeners de los FABs //////////////////////////////////////////////////////////////

        // Snackbar para mostrar el resultado /////////////////////////////////////////////////////
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set just
        // below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration overrides the LENGTH_LONG given to make, so the result stays on
        // screen until replaced.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);
        // This layout is later handed to Comun.crearHTMLScore when the score is exported.
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);
        // Fin Snackbar para mostrar el resultado /////////////////////////////////////////////////

        // Variables para el Score //////////////////////////////////////////////////////////////
        final int[] selectedValues1 = getResources().getIntArray(R.array.fla_caraV_array);
        Spinner spn1 = (Spinner) view.findViewById(R.id.spnCara);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.fla_cara_array, R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spn1.setAdapter(adapter1);
        spn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An entry of -1 in the value array marks a choice that counts as unanswered. It
                // clears id1, so the item is left out of the total and the form is reported
                // incomplete.
                int selected = selectedValues1[position];
                if (selected != -1) {
                    id1 = selected;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }

            // No selection is treated like the unanswered entry, and the result is recomputed.
            public void onNothingSelected(AdapterView<?> parent) {
                id1 = -1;
                mostrarResultado();
            }
        });

        // The remaining four spinners repeat the same pattern, each writing its own id field and
        // then recomputing the result.
        final int[] selectedValues2 = getResources().getIntArray(R.array.fla_piernasV_array);
        Spinner spn2 = (Spinner) view.findViewById(R.id.spnPiernas);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.fla_piernas_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spn2.setAdapter(adapter2);
        spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selected = selectedValues2[position];
                if (selected != -1) {
                    id2 = selected;
                } else {
                    id2 = -1;
                }
                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues3 = getResources().getIntArray(R.array.fla_actividadV_array);
        Spinner spn3 = (Spinner) view.findViewById(R.id.spnActividad);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.fla_actividad_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spn3.setAdapter(adapter3);
        spn3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selected = selectedValues3[position];
                if (selected != -1) {
                    id3 = selected;
                } else {
                    id3 = -1;
                }
                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues4 = getResources().getIntArray(R.array.fla_llantoV_array);
        Spinner spn4 = (Spinner) view.findViewById(R.id.spnLlanto);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(), R.array.fla_llanto_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spn4.setAdapter(adapter4);
        spn4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selected = selectedValues4[position];
                if (selected != -1) {
                    id4 = selected;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Fifth and last item. All five listeners end in mostrarResultado, so the display always
        // reflects the latest selection.
        final int[] selectedValues5 = getResources().getIntArray(R.array.fla_capacidadV_array);
        Spinner spn5 = (Spinner) view.findViewById(R.id.spnCapacidad);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(), R.array.fla_capacidad_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spn5.setAdapter(adapter5);
        spn5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selected = selectedValues5[position];
                if (selected != -1) {
                    id5 = selected;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -1;
                mostrarResultado();
            }
        });
        // Fin variables para el Score //////////////////////////////////////////////////////////
    }

    // Función que obtiene el resultado y lo muestra en el snack. /////////////////////////
    private void mostrarResultado() {

        // Resets to the empty state on every call: total -1, grey colour and no text. The result
        // is always rebuilt from the five fields and never updated incrementally.
        total = -1;
        color = 0xffc0c0c0;
        texto = "";

        // Chained so that unanswered items are skipped. For example, with id1=2, id2=-1 and id3=1
        // (others -1), total goes -1, 2, 2, 3, 3, 3.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);

        // Bands by total: 0 is green, 1–2 and 3–5 are orange, and 6–8 and 9–10 are red. Bands that
        // share a colour differ only in texto. A total above 10 matches no band and keeps the grey
        // colour and empty text.
        if (total >= 0) {

            if (total == 0) {
                color = 0xff4caf50;    // Verde
                texto = getResources().getString(R.string.fla_valor_1);
            }
            if (total >= 1 && total <= 2) {
                color = 0xffff9800;    // Naranja
                texto = getResources().getString(R.string.fla_valor_2);
            }
            if (total >= 3 && total <= 5) {
                color = 0xffff9800;    // Naranja
                texto = getResources().getString(R.string.fla_valor_3);
            }
            if (total >= 6 && total <= 8) {
                color = 0xfff44336;    // Rojo
                texto = getResources().getString(R.string.fla_valor_4);
            }
            if (total >= 9 && total <= 10) {
                color = 0xfff44336;    // Rojo
                texto = getResources().getString(R.string.fla_valor_5);
            }

            // Mostrando en el snackbar
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);

        } else {
            // With no item chosen, the snackbar still shows but with empty text, replacing any
            // earlier result.
            tv.setText("");
            snack.show();
        }

        // Runs after color is set, because the completeness icon is tinted with the band colour.
        scoreCompleto(getView());
    } // Fin función que obtiene el resultado y lo muestra en el snack. ////////////////////

    /**
     * Adds valor to total while treating -1 in either argument as absent. An absent total takes
     * valor as is, and an absent valor leaves total unchanged, so the result is -1 only when both
     * are -1.
     */
    public int sumarTotales(int valor, int total) {
        if (total == -1) {
            if (valor != -1) {
                total = valor;
            }
        } else {
            if (valor != -1) {
                total += valor;
            }
        }
        return total;
    }

    // Función para informar si el score está completo. ///////////////////////////////////
    public boolean scoreCompleto(View view) {

        ImageView img = (ImageView) view.findViewById(R.id.txtImg);
        // Complete only when all five items have a value. A partly filled form shows a grey
        // warning icon, even though mostrarResultado still shows a partial total.
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1) {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        } else {
            // Comun.recuperarColor maps the ARGB band colour to a value that is used here as a
            // colour resource id.
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        }

        // Always returns true; only the icon change matters to callers.
        return true;
    } // Fin función para informar si el score está completo. /////////////////////////////

    // Función que limpia los valores del formulario. /////////////////////////////////////
    public void limpiarScore(View fragmentView) {

        // Comun.limpiarScores resets the form, the snackbar text and the snackbar. Clearing idpat
        // and observ makes the next dialog show hints instead of the previous entry.
        Comun.limpiarScores(fragmentView, tv, snack);
        idpat = "";     // Limpiando el id del paciente
        observ = "";
    } // Fin función que limpia los valores del formulario. ////////////////////////////////

    // Función que envía la información a la notificación
    public void notificarScore() {
        // The notification is built only after the dialog is accepted, in notificar2Score.
        dialogoId("notify");
    } // Fin función que envía la información a la notificación

    // Guardar el score: sólo muestra un aviso
    public void salvarScore() {
        // Only shows a notice. The "save" branch of dialogoId is not reached from this button.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    // Enviar por correo electrónico: sólo muestra un aviso
    public void enviarScore() { Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show(); }

    /**
     * Replaces this fragment in main_content with an InfoFragment that carries the title, info
     * text and link. The transaction goes on the back stack under this class name, so Back returns
     * to the form.
     */
    public void infoScore() {

        // Cargando un Fragment nuevo
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_TITLE, mParam1);
        bundle.putString("info", getResources().getString(R.string.info_fla));
        bundle.putString("link", getResources().getString(R.string.fla_link));
        bundle.putString("opc", ARG_SECTION_OPC);

        Fragment newFragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_fla), getResources().getString(R.string.fla_link), ARG_SECTION_OPC);
        newFragment.setArguments(bundle);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_content, newFragment).addToBackStack(getClass().getName()).commit();

        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    // Función que obtiene el resultado y lo muestra en la notificación. ///////////////////////////
    public void notificar2Score(String idpat) {

        // Estableciendo color de la notificación
        int color_not;
        // Colours are compared by exact ARGB value, so these constants must stay equal to the ones
        // set in mostrarResultado. Any other value takes the red branch, except an empty form
        // (total -1), which is grey.
        if (color == 0xff4caf50) {
            color_not = Comun.getColorGoo(getContext(), R.color.verde);
        } else {
            if (color == 0xffff9800) {
                color_not = Comun.getColorGoo(getContext(), R.color.naranja);
            } else if (total == -1) {
                color_not = Comun.getColorGoo(getContext(), R.color.gris);
            } else {
                color_not = Comun.getColorGoo(getContext(), R.color.rojo);
            }
        } // Fin estableciendo color de la notificación

        String act_title = getResources().getString(R.string.title_activity_flacc);
        String paciente = idpat;

        // From dialogoId the identifier is already non-empty, because it is defaulted there. This
        // fallback covers direct calls with an empty string.
        if (idpat.equals("")) {
            paciente = getResources().getString(R.string.paciente_id_default);
        }

        // Creando la notificación
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(), act_title, paciente, total, texto, color_not);
        // Fin creando la notificación

        // Colapsando el fabMenu después de utilizarlo
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    } // Fin función que obtiene el resultado y lo muestra en la notificación. //////////////////////

    // Función que crea un diálogo para obtener la identificación del paciente. /////////////////////////
    public void dialogoId(final String opcion) {

        // The dialog is cancelable, and Cancel only closes it, so idpat and observ keep their
        // previous values.
        AlertDialog.Builder pIdDialog = new AlertDialog.Builder(getActivity());
        final View pIdView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        pIdDialog.setView(pIdView);
        pIdDialog.setTitle(getResources().getString(R.string.paciente));
        pIdDialog.setMessage(getResources().getString(R.string.paciente_id));
        pIdDialog.setIcon(R.mipmap.ic_launcher);
        pIdDialog.setCancelable(true);

        final EditText ev = (EditText) pIdView.findViewById(R.id.edtPacienteId);
        // Prefills the fields with the last accepted entries, or shows hints if nothing has been
        // accepted since the last clear.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) pIdView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        pIdDialog.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // An empty entry is replaced by the default identifier string. This makes idpat
                // non-empty, so the next dialog opens with that default as text rather than as a
                // hint.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }

                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                // Only notificarScore calls this method in the code shown, always with "notify".
                // Any option other than "notify" or "save" is treated as email.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);

                        // Crear log para la base de datos
                        String titulo = getResources().getString(R.string.title_activity_flacc);
                        String results = getResources().getString(R.string.total_score);
                        // The log body puts the total and band text on separate lines. It reads
                        // total and texto from the last mostrarResultado run, not from the
                        // spinners directly.
                        String logs = Comun.crearMsgLogs(getResources().getString(R.string.notificar), titulo, idpat, observ, results + total + "\n" + texto);

                        Logs log = new Logs(logs);
                        db.createLogs(log);

                        break;
                    case "save":
                        // HTML variants join total and text with "<br/>". crearScoreHTML turns
                        // that back into a newline for the log entry.
                        crearScoreHTML(getResources().getString(R.string.title_activity_flacc), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_flacc), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                }
            }
        });

        pIdDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
        });

        AlertDialog alertDialog = pIdDialog.create();

        alertDialog.show();

        // Colapsando el fabMenu después de utilizarlo
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    } // Fin función que crea un diálogo para obtener la identificación del paciente. ///////////////

    ////// Función que crea y envía un score en HTML
    public void crearScoreHTML(String title, String paciente, String observ, String resultados, String opcion) {

        // Id para el paciente
        if (paciente.equals("")) {
            // Falls back to the default identifier, so the export and the stored assessment never
            // carry an empty patient field.
            paciente = getResources().getString(R.string.paciente_id_default);
        }

        // The HTML uses the current color and total fields, so it matches the snackbar as of the
        // last recompute.
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, title, paciente, observ, resultados, color, total);

        // "salvar" stores a log row and a full Assessment, including the HTML. Every other option
        // goes down the email path.
        if (opcion.equals("salvar")) {
            // Crear los logs de la base de datos
            String logs = Comun.crearMsgLogs(getResources().getString(R.string.guardar), title, paciente, observ, resultados.replace("<br/>", "\n"));

            Logs log = new Logs(logs);
            db.createLogs(log);

            Assessment assessment = new Assessment(paciente, title, html, total, texto, color, observ);
            db.createAssessment(assessment);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            // Enviar un correo
            try {
                // Crear los logs de la base de datos
                String logs = Comun.crearMsgLogs(getResources().getString(R.string.email), title, paciente, observ, resultados.replace("<br/>", "\n"));

                // The log row is written before the file and the email intent, so a failed send
                // still leaves an email log entry.
                Logs log = new Logs(logs);
                db.createLogs(log);

                // The cached file name must match the attachment name passed to getSendEmailIntent
                // below.
                Comun.createCachedFile(getActivity(), "score.html", html);

                String para = getResources().getString(R.string.email_send);
                String asunto = getResources().getString(R.string.title_activity_flacc);
                String mensaje = getResources().getString(R.string.email_adj);

                Intent emailIntent = Comun.getSendEmailIntent(para, asunto, mensaje, "score.html");

                startActivity(emailIntent);

            } catch (IOException e) {
                // A failure writing the cached file shows the exception text, and no email is
                // started.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // Raised when no installed activity can handle the send intent; a message string
                // is shown instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }

    }
    ////// Función que crea y envía un score en HTML

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu; its alarm and info items are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.score, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Both items only show the same notice. Other items fall through to the default handling.
        switch (id) {
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_info:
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
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The "lista" option restores the list menu entry, and any other value restores home.
        // mParam2 comes from the arguments read in onCreate.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Implemented by the host activity; onAttach enforces this before any call to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

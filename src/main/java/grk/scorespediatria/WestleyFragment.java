/*
 * Computes a five-item severity score from five spinners, shows the total with a colored band text
 * in a persistent snackbar, and marks the form complete or incomplete with an icon. Each spinner
 * listener stores its item's value in one of the id fields and calls mostrarResultado, which folds
 * the fields with sumarTotales, picks color and texto from the total's band, and refreshes the
 * snackbar and the icon. The floating action menu clears the form, or opens a patient dialog whose
 * accept button sends a notification and writes a log entry; its save and email buttons only show
 * a not-available toast. The patient id and observations stay in fields between dialogs until the
 * form is cleared. The host must be MainActivity and must implement OnFragmentInteractionListener.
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
 * Fragmento del score Westley de la actividad principal {@link MainActivity}.
 * Fragmento que conecta con {@link InfoFragment} para mostrar las referencias de los índices.
 */
public class WestleyFragment extends Fragment {

    /**
     * Bundle key for the title, read into mParam1 in onCreate and shown as the action bar title by
     * initViews.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Bundle key for the origin option read into mParam2; onDestroyView compares it with "lista"
     * to choose which navigation title to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    private static final String TAG = "PediatricScores";
    private Tracker mTracker;
    /**
     * Set in onAttach from the host and cleared in onDetach, so onButtonPressed does nothing while
     * the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Layout handed to Comun.crearHTMLScore when the result HTML is built.
     */
    private RelativeLayout rlt01;
    /**
     * Created once in initViews; mostrarResultado and limpiarScore reuse it together with tv, its
     * text view.
     */
    private Snackbar snack;
    private TextView tv;

    /**
     * Kept as a field so the dialog and notification paths can collapse the menu after acting.
     */
    private FloatingActionsMenu fabMenu;

    // Identificadores de selección de los spinners
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;

    /**
     * Sum of the selected values, or -1 while every spinner is unset; each mostrarResultado call
     * rebuilds it from scratch.
     */
    private int total = -1;
    /**
     * ARGB band color of the current total: 0 until the first mostrarResultado call, then grey
     * when no band applies; scoreCompleto and notificar2Score translate it to a color resource.
     */
    private int color = 0;
    /**
     * Band text for the current total, empty when no band applies; it goes into logs, the HTML and
     * the saved Assessment.
     */
    private String texto = "";

    /**
     * Last patient id accepted in the dialog; empty means the dialog shows a hint, and the accept
     * button replaces empty input with the default id.
     */
    private String idpat = "";
    /**
     * Last observations accepted in the dialog, handled like idpat but with the no-observations
     * text as the default.
     */
    private String observ = "";

    /**
     * Title from the arguments, used for the action bar and passed to InfoFragment.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Created in initViews and used to write Logs and Assessment records.
     */
    private DatabaseHelper db;

    public WestleyFragment() {
        // Required empty public constructor
    }

    /**
     * Crear una nueva instancia de este fragment usando los parámetros
     *
     * @param param1 Parámetro 1.
     * @param param2 Parámetro 2.
     * @return Devuelve un nuevo objeto.
     */
    public static WestleyFragment newInstance(String param1, String param2) {
        // Arguments go through a Bundle so they survive the framework recreating the fragment with
        // the empty constructor.
        WestleyFragment fragment = new WestleyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu to add R.menu.score.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive onFragmentInteraction callbacks.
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
        // Dropped so the fragment holds no reference to an activity it is no longer attached to.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_westley, container, false);

        // initViews needs the inflated root because it looks up every control there and anchors
        // the snackbar to it.
        initViews(rootView);

        return rootView;
    }

    /**
     * Método para inicializar componentes
     *
     * @param v : View
     */
    public void initViews(final View v) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.frame_layout);
        // The dimming overlay starts fully transparent and only becomes visible while the action
        // menu is expanded.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) v.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Alpha 240 of 255 dims the form behind the expanded menu; the touch listener
                // collapses the menu on any tap on the overlay and returns true, so the touch does
                // not reach the form underneath.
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
                // Removing the listener lets touches reach the form again once the menu is closed.
                frameLayout.setOnTouchListener(null);
            }
        });

        final FloatingActionButton fab1 = (FloatingActionButton) v.findViewById(R.id.fab_limpiar);
        final FloatingActionButton fab2 = (FloatingActionButton) v.findViewById(R.id.fab_notificar);
        final FloatingActionButton fab3 = (FloatingActionButton) v.findViewById(R.id.fab_guardar);
        final FloatingActionButton fab4 = (FloatingActionButton) v.findViewById(R.id.fab_email);
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the root view captured by initViews rather than the clicked button, so the
                // clear can reach the whole form.
                limpiarScore(v);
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

        // Anchored to the root view with empty text; mostrarResultado fills in the text later.
        snack = Snackbar.make(v, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set on
        // the next line.
        if (Build.VERSION.SDK_INT > 16) { //17
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result on screen, replacing the LENGTH_LONG passed to
        // make.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) v.findViewById(R.id.rtl01);

        // Parallel to the spinner's label array: the label at position p scores
        // selectedValues1[p], and a -1 entry counts as unselected.
        final int[] selectedValues1 = getResources().getIntArray(R.array.wes_estridorV_array);
        Spinner westleySeverityEstridorSpinner = (Spinner) v.findViewById(R.id.spnEstridor);
        ArrayAdapter<CharSequence> spinnerAdapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.wes_estridor_array, R.layout.score_spinner_item);
        spinnerAdapter1.setDropDownViewResource(R.layout.score_spinner_item);
        westleySeverityEstridorSpinner.setAdapter(spinnerAdapter1);
        westleySeverityEstridorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int value = selectedValues1[position];
                // A -1 entry leaves id1 unset, so sumarTotales skips it and scoreCompleto shows
                // the warning icon.
                if (value != -1) {
                    id1 = value;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Having no selection is handled the same way as a -1 entry.
                id1 = -1;
                mostrarResultado();
            }
        });

        // Same scheme as the first spinner, with its own value array, storing into id2; the next
        // three spinners fill id3, id4 and id5 the same way.
        final int[] selectedValues2 = getResources().getIntArray(R.array.wes_tirajeV_array);
        Spinner westleySeverityTirajeSpinner = (Spinner) v.findViewById(R.id.spnTiraje);
        ArrayAdapter<CharSequence> spinnerAdapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.wes_tiraje_array, R.layout.score_spinner_item);
        spinnerAdapter2.setDropDownViewResource(R.layout.score_spinner_item);
        westleySeverityTirajeSpinner.setAdapter(spinnerAdapter2);
        westleySeverityTirajeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int value = selectedValues2[position];
                if (value != -1) {
                    id2 = value;
                } else {
                    id2 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id2 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues3 = getResources().getIntArray(R.array.wes_hipoventilacionV_array);
        Spinner westleySeverityHipoventilacionSpinner = (Spinner) v.findViewById(R.id.spnHipoventilacion);
        ArrayAdapter<CharSequence> spinnerAdapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.wes_hipoventilacion_array, R.layout.score_spinner_item);
        spinnerAdapter3.setDropDownViewResource(R.layout.score_spinner_item);
        westleySeverityHipoventilacionSpinner.setAdapter(spinnerAdapter3);
        westleySeverityHipoventilacionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int value = selectedValues3[position];
                if (value != -1) {
                    id3 = value;
                } else {
                    id3 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id3 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues4 = getResources().getIntArray(R.array.wes_cianosisV_array);
        Spinner westleySeverityCianosisSpinner = (Spinner) v.findViewById(R.id.spnCianosis);
        ArrayAdapter<CharSequence> spinnerAdapter4 = ArrayAdapter.createFromResource(getActivity(), R.array.wes_cianosis_array, R.layout.score_spinner_item);
        spinnerAdapter4.setDropDownViewResource(R.layout.score_spinner_item);
        westleySeverityCianosisSpinner.setAdapter(spinnerAdapter4);
        westleySeverityCianosisSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int value = selectedValues4[position];
                if (value != -1) {
                    id4 = value;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id4 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues5 = getResources().getIntArray(R.array.wes_concienciaV_array);
        Spinner westleySeverityConcienciaSpinner = (Spinner) v.findViewById(R.id.spnConciencia);
        ArrayAdapter<CharSequence> spinnerAdapter5 = ArrayAdapter.createFromResource(getActivity(), R.array.wes_conciencia_array, R.layout.score_spinner_item);
        spinnerAdapter5.setDropDownViewResource(R.layout.score_spinner_item);
        westleySeverityConcienciaSpinner.setAdapter(spinnerAdapter5);
        westleySeverityConcienciaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int value = selectedValues5[position];
                if (value != -1) {
                    id5 = value;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id5 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Método para mostrar el resultado del score
     */
    private void mostrarResultado() {
        // Reset first so the total is rebuilt from the five fields instead of accumulating over
        // calls.
        total = -1;

        color = 0xffc0c0c0; //Gris por defecto
        texto = "";

        // sumarTotales treats -1 as unset; with fields 1, -1, 2, 0, -1 the chain gives 1, 1, 3, 3,
        // 3, so a partial form still yields the sum of the chosen items.
        this.total = sumarTotales(id1, total);
        this.total = sumarTotales(id2, total);
        this.total = sumarTotales(id3, total);
        this.total = sumarTotales(id4, total);
        this.total = sumarTotales(id5, total);

        // Bands: 0-2 green with wes_valor_1, 3-5 orange with wes_valor_2, 6-11 red with
        // wes_valor_3, 12-17 red with wes_valor_4; for example a total of 7 gives red and
        // wes_valor_3.
        if (total >= 0) {
            if (total >= 0 && total <= 2) {
                color = 0xff4caf50; //Verde
                texto = getResources().getString(R.string.wes_valor_1);
            }
            if (total >= 3 && total <= 5) {
                color = 0xffff9800; //Naranja
                texto = getResources().getString(R.string.wes_valor_2);
            }
            if (total >= 6 && total <= 11) {
                color = 0xfff44336; //Rojo
                texto = getResources().getString(R.string.wes_valor_3);
            }
            if (total >= 12 && total <= 17) {
                color = 0xfff44336; //Rojo
                texto = getResources().getString(R.string.wes_valor_4);
            }

            // Comun.snackbarBottom puts the total and the band text into the shared snackbar.
            Comun.snackbarBottom(getActivity().getApplicationContext(), this.tv, this.snack, this.total, texto);
        } else {
            // With nothing selected the snackbar is still shown, but with empty text.
            tv.setText("");
            snack.show();
        }

        // Runs after every change so the completeness icon follows the spinners; it reads color,
        // so it must come after the band is chosen.
        scoreCompleto(getView());
    }

    /**
     * Método para cambiar el icono dependiendo si están completos o no los datos del Score
     */
    public boolean scoreCompleto(View v) {
        ImageView imgCompleto = (ImageView) v.findViewById(R.id.txtImg);
        // Any unset field gives the grey warning icon; only when all five fields have values is
        // the done icon tinted with the band color through Comun.recuperarColor.
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1) {
            imgCompleto.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imgCompleto.setImageResource(R.mipmap.ic_warning);
        } else {
            //Recogemos el color y ejecutamos el .colorFilter
            imgCompleto.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imgCompleto.setImageResource(R.mipmap.ic_done);
        }
        // The result is always true.
        return true;
    }

    /**
     * Método que limpia el Score.
     *
     * @param view : View.
     */
    public void limpiarScore(View view) {
        // Comun.limpiarScores resets the shown score; the patient fields are cleared here so the
        // next dialog shows its hints again.
        Comun.limpiarScores(view, tv, snack);

        this.idpat = "";
        this.observ = "";
    }

    /**
     * Método que notifica el resultado del Score.
     */
    public void notificarScore() {
        // Opens the patient dialog; its "notify" branch calls notificar2Score once the user
        // accepts.
        dialogoId("notify");
    }

    /**
     * Método que avisa de que la función no está disponible.
     */
    public void salvarScore() {
        // Saving is not available from this button; only a toast is shown.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Método que avisa de que la función no está disponible.
     */
    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Método que muestra la información del Score.
     */
    public void infoScore() {
        Bundle args = new Bundle();
        args.putString("section_number", mParam1);
        args.putString("info", getResources().getString(R.string.info_wes));
        args.putString("link", getResources().getString(R.string.wes_link));
        args.putString("opc", "opcion");

        // InfoFragment gets the title, the reference text and the link; the transaction replaces
        // the main content and adds this screen to the back stack, so Back returns to the score.
        Fragment fragment = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_wes),
                getResources().getString(R.string.wes_link),
                "opcion");
        fragment.setArguments(args);

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();

        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Método que notifica el resultado del Score.
     *
     * @param idPatient : nombre del Paciente.
     */
    public void notificar2Score(String idPatient) {
        int color2 = 0;
        // Anything that is neither green nor orange maps to red, except an empty form (total -1),
        // which maps to grey.
        if (color == 0xff4caf50) { //Verde
            color2 = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == 0xffff9800) { //Naranja
            color2 = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            color2 = Comun.getColorGoo(getContext(), R.color.gris);
        } else { //Rojo
            color2 = Comun.getColorGoo(getContext(), R.color.rojo);
        }

        String titulo = getResources().getString(R.string.title_activity_westley);
        // Empty ids are replaced by the default patient label before the notification is built.
        if (idPatient.equals("")) {
            idPatient = getResources().getString(R.string.paciente_id_default);
        }

        // Passes the simple class name, the title, patient id, total, band text and the resolved
        // color to Comun.createNotification.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), titulo, idPatient, total, texto, color2);

        // Collapsing the menu also removes the dimming overlay through the menu listener set in
        // initViews.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Método que nos muestra un cuadro de diálogo para meter el id del paciente
     */
    public void dialogoId(String opcion) {
        // Kept in final locals so the dialog's click listener can read them after this method has
        // returned.
        final String o = opcion;
        final WestleyFragment este = this;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(v);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText ev = (EditText) v.findViewById(R.id.edtPacienteId);
        // A previously accepted value is shown as text; otherwise a hint appears, so reopening the
        // dialog keeps the last patient.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) v.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Empty input is stored as the default id and the no-observations text, so later
                // logs and HTML get these defaults instead of blank fields.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = este.getResources().getString(R.string.paciente_id_default);
                }

                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                // opcion selects the action: "notify" sends the notification and logs it, "save"
                // stores an assessment, and any other value emails the HTML.
                switch (o) {
                    case "notify":
                        notificar2Score(idpat);
                        // The log text puts the band text on a new line, where the HTML paths use
                        // <br/>.
                        String msg1 = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_westley), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs lo1 = new Logs(msg1);
                        db.createLogs(lo1);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_westley), idpat, observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_westley), idpat, observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();

        // show does not wait for the user, so the menu collapses as soon as the dialog opens.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Método que crea un string de html con el resultado, datos del paciente y el gráfico generado para compartir
     *
     * @param idPatient : Identificador del paciente.
     * @param observ    : Observaciones del paciente.
     */
    public void crearScoreHTML(String title, String idPatient, String observ, String texto, String opcion) {
        // Falls back to the default id when called with an empty id.
        String ipat;
        if (idPatient.equals("")) {
            ipat = getResources().getString(R.string.paciente_id_default);
        } else {
            ipat = idPatient;
        }

        // Built before the switch because both branches use it: the save branch stores it and the
        // email branch writes it to the cached file.
        String htmlResultado = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, title, ipat, observ, texto, this.color, this.total);

        String msgLog;

        switch (opcion) {
            case "salvar": {
                // The texto parameter shadows the field: the log gets the parameter with <br/>
                // turned into newlines, while the Assessment below stores the field's band text
                // and the total separately.
                msgLog = Comun.crearMsgLogs(getResources().getString(R.string.guardar), title, ipat, observ, texto.replace("<br/>", "\n"));
                Logs lo1 = new Logs(msgLog);
                db.createLogs(lo1);
                //Guardamos la info en la bbdd
                Assessment assessment = new Assessment(ipat, title, htmlResultado, this.total, this.texto, this.color, observ);
                db.createAssessment(assessment);

                Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                try {
                    msgLog = Comun.crearMsgLogs(getResources().getString(R.string.email), title, ipat, observ, texto.replace("<br/>", "\n"));
                    Logs lo1 = new Logs(msgLog);
                    db.createLogs(lo1);

                    // Crear el archivo en cache para adjuntarlo al correo
                    Comun.createCachedFile(getActivity(), "score.html", htmlResultado);

                    // The email intent attaches the file by the same name written to the cache
                    // just before.
                    startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                            getResources().getString(R.string.title_activity_westley),
                            getResources().getString(R.string.email_adj),
                            "score.html"));
                } catch (IOException e) {
                    // If the attachment cannot be written, no email is started and the user gets
                    // a toast.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                } catch (ActivityNotFoundException ex) {
                    // Raised by startActivity when no app can handle the email intent.
                    Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items show the not-available toast and return true to consume the selection; any
        // other item goes to the default handling.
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
    public void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a garbage collection after the fragment is destroyed; the JVM is
        // free to ignore the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the navigation title of the screen this one was opened from: the list when
        // created with "lista", otherwise home.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Método para sumar totales
     *
     * @param campo : campo
     * @param total : total
     * @return : devuelve el total con la suma
     */
    public int sumarTotales(int campo, int total) {
        // -1 means unset on both sides: an unset field leaves the total unchanged, and the first
        // set field replaces an unset total instead of being added to -1. For example, campo 2
        // with total -1 gives 2, campo -1 with total 4 gives 4, and campo 3 with total 2 gives 5.
        int num = total;
        if (total == -1) {
            if (campo != -1) {
                num = campo;
            }
        } else {
            if (campo != -1) {
                num = total + campo;
            }
        }

        return num;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the given Uri while a listener is attached.
         */
        void onFragmentInteraction(Uri uri);
    }

}

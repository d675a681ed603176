/*
 * Runs the pediatric trauma score screen. Six spinners each map the chosen position to a point
 * value from a parallel integer resource array and store it in id1 to id6, where -99 means nothing
 * chosen. Every selection change calls mostrarResultado, which adds up the set values, picks a
 * result band's color and text, shows them in a snackbar and updates the completeness icon. A
 * floating action menu offers clear, notify, save and email. Notify opens a patient dialog whose
 * accept button posts a notification and writes a log row through DatabaseHelper. The host must be
 * a MainActivity that implements OnFragmentInteractionListener.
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
 * Fragment de la pantalla del Score Pediátrico de Trauma
 *
 */
public class TraumaFragment extends Fragment {

    // Constantes
    private static final String TAG = "PediatricScores";
    /**
     * Argument key for param1, which onCreate stores in mParam1. refreshUI uses it as the action
     * bar title, and infoScore passes it to InfoFragment.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key for param2, which onCreate stores in mParam2. onDestroyView compares it with
     * "lista" to choose which navigation title to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    // Tracker instanciado
    private Tracker mTracker;

    //Parámetros del Fragment
    private String mParam1, mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed only forwards calls while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Created in initViews. The dialog's notify path and crearScoreHTML use it to write Logs rows,
     * and the save path also writes an Assessment row.
     */
    private DatabaseHelper db;

    /**
     * Layout passed to Comun.crearHTMLScore as the source for the HTML copy of the score.
     */
    private RelativeLayout rlt01;
    /**
     * A single snackbar, created in cargarElementos and reused for every result, so restyling it
     * once applies to every later message.
     */
    private Snackbar snack;
    /**
     * Kept as a field so notificar2Score and dialogoId can collapse the menu after they act.
     */
    private FloatingActionsMenu fabMenu;

    /**
     * id1 to id6 hold the points of the six spinners, and -99 marks a criterion with no value.
     * total is their sum, or -99 when none is set. color starts at 0 and gets its band value on
     * the first mostrarResultado. scoreCompleto, notificar2Score and crearScoreHTML all read it.
     */
    private int id1=-99, id2=-99, id3=-99, id4=-99, id5=-99, id6=-99, total=-99, color=0;
    /**
     * texto is the band description. idpat and observ remember the last patient id and observation
     * accepted in the dialog so the next dialog is prefilled. limpiarScore empties both.
     */
    private String texto="", idpat="", observ="";

    /**
     * The snackbar's text view, styled once in cargarElementos and then written by
     * mostrarResultado and the Comun helpers.
     */
    private TextView tv;

    /**
     * The framework recreates fragments through this constructor, so all inputs travel in the
     * arguments bundle rather than in constructor parameters.
     */
    public TraumaFragment() {
        // Required empty public constructor
    }

    /**
     * Instancia un nuevo TraumaFragment.
     *
     * @param param1 Parámetro 1.
     * @param param2 Parámetro 2.
     * @return Una nueva instancia de TraumaFragment.
     */
    public static TraumaFragment newInstance(String param1, String param2) {
        // Putting both values into the arguments bundle lets them survive recreation. onCreate
        // reads them back into mParam1 and mParam2.
        TraumaFragment fragment = new TraumaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would never run for
        // this fragment.
        setHasOptionsMenu(true);
        // With no arguments, mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate la vista para ese framenet
        View rootView = inflater.inflate(R.layout.fragment_trauma, container, false);

        // Inicia los elementos de este fragment de la interfaz de usuario
        initViews(rootView);

        return rootView;
    }

    /**
     * Elementos de la interfaz de usuario
     * @param view vista raíz del fragment
     */
    public void initViews(View view) {
        // Casts the host activity to MainActivity, so any other host fails here. It runs before
        // the widgets are wired.
        refreshUI();
        // A new helper is made each time the view is created. Only the dialog and save or email
        // paths use it.
        db = new DatabaseHelper(getActivity());
        cargarElementos(view);
    }

    /**
     * Refrescar el menú
     */
    private void refreshUI() {
        // Modificar el menú de cara a diferenciar la vista de fragment ampliado
        ((MainActivity)getActivity()).setChangeMenu();
        ((MainActivity)getActivity()).setActionBarTitle(mParam1);
    }

    /**
     * Carga de los elementos en el Fragment del Score
     * @param view vista raíz del fragment
     */
    private void cargarElementos(final View view) {
        //El fondo del frameLayout empieza transparente
        final FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.frame_layout);
        // The overlay's background starts fully transparent, so it stays invisible until the menu
        // expands.
        frameLayout.getBackground().setAlpha(0);

        // Botones flotantes y sus listeners
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        // Expanding darkens the overlay to alpha 240 and adds a touch listener that collapses the
        // menu. Collapsing restores alpha 0 and removes that listener, so touching the hidden
        // overlay no longer collapses anything.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Oscurecer el frameLayout para mostrar los FABs y poder cancelarlos
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick keeps the click path intact for accessibility when onTouch
                        // is overridden. Returning true consumes the touch, so a tap on the dark
                        // area only closes the menu.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                // Borrar el frame y el listener
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
            }
        });

        // Each of the four buttons just delegates to one method: clear, notify, save or email.
        FloatingActionButton fab1= (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab2= (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fab3= (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fab4= (FloatingActionButton) view.findViewById(R.id.fab_email);
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fragment's root view to limpiarScore, which hands it to
                // Comun.limpiarScores together with the snackbar and its text view.
                limpiarScore(view);
            }
        });
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        fab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // Cargar los elementos SnackBar
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // The snackbar's internal text view is looked up by the design library id so its
        // alignment, size, line count and background can be restyled.
        tv = (TextView) snack.getView().findViewById(android.support.design.R.id.snackbar_text);
        // setTextAlignment exists only from API 17. The gravity call below is made on every
        // version, so older devices still get centered text.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        //Para versiones menores debe modificar el gravity
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // Para dp a px el tamaño del texto
        tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        // Up to five lines, so a long band description is not cut to the default snackbar height.
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // The indefinite duration overrides the LENGTH_LONG given to make, so the result stays on
        // screen until it is replaced.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // Layout imprimible
        rlt01 = (RelativeLayout)view.findViewById(R.id.rtl01);

        // Cargar los elementos para el score seleccionado
        final int[] valuesPeso = getResources().getIntArray(R.array.tra_pesoV_array);
        Spinner spinnerPeso = (Spinner) view.findViewById(R.id.spnPeso);
        ArrayAdapter<CharSequence> adapterPeso = ArrayAdapter.createFromResource(getActivity(),
                R.array.tra_peso_array, R.layout.score_spinner_item);
        adapterPeso.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerPeso.setAdapter(adapterPeso);
        spinnerPeso.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Both branches leave id1 equal to the array value, so a -99 entry makes this
                // criterion count as empty.
                int comparar = valuesPeso[position];
                if (comparar != -99) {
                    id1 = comparar;
                } else {
                    id1 = -99;
                }
                // Every selection change recomputes the whole result from all six fields, not just
                // this one.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // When the spinner reports no selection, the criterion is cleared back to the
                // sentinel and the result is recomputed.
                id1 = -99;
                mostrarResultado();
            }
        });

        // Second criterion, following the same pattern as the first and writing id2.
        final int[] valuesVia = getResources().getIntArray(R.array.tra_viaV_array);
        Spinner spinnerVia = (Spinner) view.findViewById(R.id.spnVia);
        ArrayAdapter<CharSequence> adapterVia = ArrayAdapter.createFromResource(getActivity(),
                R.array.tra_via_array, R.layout.score_spinner_item);
        adapterVia.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerVia.setAdapter(adapterVia);
        spinnerVia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                int comparar = valuesVia[position];
                if (comparar != -99) {
                    id2 = comparar;
                } else {
                    id2 = -99;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -99;
                mostrarResultado();
            }
        });

        // Third criterion, same pattern, writing id3.
        final int[] valuesPresion = getResources().getIntArray(R.array.tra_presionV_array);
        Spinner spinnerPresion = (Spinner) view.findViewById(R.id.spnPresion);
        ArrayAdapter<CharSequence> adapterPresion = ArrayAdapter.createFromResource(getActivity(),
                R.array.tra_presion_array, R.layout.score_spinner_item);
        adapterPresion.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerPresion.setAdapter(adapterPresion);
        spinnerPresion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                int comparar = valuesPresion[position];
                if (comparar != -99) {
                    id3 = comparar;
                } else {
                    id3 = -99;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -99;
                mostrarResultado();
            }
        });

        // Fourth criterion, same pattern, writing id4.
        final int[] valuesSistema = getResources().getIntArray(R.array.tra_sistemaV_array);
        Spinner spinnerSistema = (Spinner) view.findViewById(R.id.spnSistema);
        ArrayAdapter<CharSequence> adapterSistema = ArrayAdapter.createFromResource(getActivity(),
                R.array.tra_sistema_array, R.layout.score_spinner_item);
        adapterSistema.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerSistema.setAdapter(adapterSistema);
        spinnerSistema.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int comparar = valuesSistema[position];
                if (comparar != -99) {
                    id4 = comparar;
                } else {
                    id4 = -99;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -99;
                mostrarResultado();
            }
        });

        // Fifth criterion, same pattern, writing id5.
        final int[] valuesHerida = getResources().getIntArray(R.array.tra_heridaV_array);
        Spinner spinnerHerida = (Spinner) view.findViewById(R.id.spnHerida);
        ArrayAdapter<CharSequence> adapterHerida = ArrayAdapter.createFromResource(getActivity(),
                R.array.tra_herida_array, R.layout.score_spinner_item);
        adapterHerida.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerHerida.setAdapter(adapterHerida);
        spinnerHerida.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int comparar = valuesHerida[position];
                if (comparar != -99) {
                    id5 = comparar;
                } else {
                    id5 = -99;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -99;
                mostrarResultado();
            }
        });

        // Sixth criterion, same pattern, writing id6.
        final int[] valuesEsqueletico = getResources().getIntArray(R.array.tra_esqueleticoV_array);
        Spinner spinnerEsqueletico = (Spinner) view.findViewById(R.id.spnEsqueletico);
        ArrayAdapter<CharSequence> adapterEsqueletico = ArrayAdapter.createFromResource(getActivity(),
                R.array.tra_esqueletico_array, R.layout.score_spinner_item);
        adapterEsqueletico.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerEsqueletico.setAdapter(adapterEsqueletico);
        spinnerEsqueletico.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int comparar = valuesEsqueletico[position];
                if (comparar != -99) {
                    id6 = comparar;
                } else {
                    id6 = -99;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -99;
                mostrarResultado();
            }
        });
    }

    /**
     * Muestra el resultado final del Score del comparando en una barra en la parte inferior de la vista.
     */
    private void mostrarResultado() {
        // Resets before recomputing so a stale band from an earlier selection cannot remain.
        // 0xffc0c0c0 stays as the color while total is -99.
        total = -99;
        color = 0xffc0c0c0;
        texto="";

        // valor total del scoring
        total = sumarTotales(id1,total);
        total = sumarTotales(id2,total);
        total = sumarTotales(id3,total);
        total = sumarTotales(id4,total);
        total = sumarTotales(id5,total);
        total = sumarTotales(id6,total);

        // Mostrar el resultado en el layout además del color correspondiente en el snack y el drawable img
        if (total != -99) {
            if(total>8){
                color = 0xff4caf50;
                texto = getResources().getString(R.string.tra_valor_1);
            }else if(total>=7 && total<=8){
                color = 0xffff9800;
                texto = getResources().getString(R.string.tra_valor_2);
            }else if(total>=5 && total<=6){
                color = 0xffff9800;
                texto = getResources().getString(R.string.tra_valor_3);
            }else if(total>=3 && total<=4){
                color = 0xffff9800;
                texto = getResources().getString(R.string.tra_valor_4);
            }else if(total>=1 && total<=2){
                color = 0xfff44336;
                texto = getResources().getString(R.string.tra_valor_5);
            }else if(total<=0 && total>=-3){
                color = 0xfff44336;
                texto = getResources().getString(R.string.tra_valor_6);
            }else if(total<=-4){
                color = 0xfff44336;
                texto = getResources().getString(R.string.tra_valor_7);
            }

            // Comun.snackbarBottom receives the text view, the snackbar, total and the band text
            // to display.
            Comun.snackbarBottom(getActivity().getApplicationContext(),tv,snack,total,texto);
        }else{
            // With nothing selected, the snackbar is still shown, with empty text.
            tv.setText("");
            snack.show();
        }
        // getView() is non-null here because the spinner listeners only fire after onCreateView
        // has returned the view.
        scoreCompleto(getView());
    }

    /**
     * Revisa si todos los elementos han sido seleccionados por el usuario o hay alguno faltante
     * y actualiza el icono en consecuencia
     * @param view vista que contiene el icono
     * @return siempre true
     */
    public boolean scoreCompleto(View view) {
        // The done icon appears only when all six criteria are set. It is tinted with the resource
        // that Comun.recuperarColor returns for the current band color. Otherwise a grey warning
        // icon appears. The method returns true in every case.
        ImageView imagen = (ImageView)view.findViewById(R.id.txtImg);
        if (id1 != -99 && id2 != -99 && id3 != -99 && id4 != -99 && id5 != -99 && id6 != -99) {
            imagen.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imagen.setImageResource(R.mipmap.ic_done);
        }
        else{
            imagen.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imagen.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    /**
     * Limpia los scores y las variables de paciente
     * @param view View con las propiedades para el Snack
     */
    public void limpiarScore(View view) {
        // Clearing idpat and observ makes the next patient dialog show hints instead of the
        // previous patient's data.
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * Abre el diálogo del paciente para notificar el resultado del Score actual
     */
    public void notificarScore() {
        // "notify" is the value that dialogoId's switch matches to post a notification.
        dialogoId("notify");
    }

    /**
     * Muestra un aviso de que la función no está disponible en esta versión
     */
    public void salvarScore() {
        // Shows only the unavailable-feature toast. The patient dialog is not opened here.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Muestra un aviso de que la función no está disponible en esta versión
     */
    public void enviarScore() {
        // Shows the same toast as salvarScore. No email is built here.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens InfoFragment in R.id.main_content and adds this fragment to the back stack under its
     * class name, so Back returns to the score. setArguments then installs the hand-built bundle
     * as the new fragment's arguments. Finally, MainActivity's menu is switched back to its
     * original form with this score's title.
     */
    public void infoScore() {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_TITLE, mParam1);
        bundle.putString("info", getResources().getString(R.string.info_tra));
        bundle.putString("link", getResources().getString(R.string.tra_link));
        bundle.putString("opc", "opcion");

        Fragment fragment = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_tra),
                getResources().getString(R.string.tra_link),
                "opcion");
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(this.getClass().getName())
                .commit();

        ((MainActivity)getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Genera una notificación permanente tras pulsar fab notificar del Score y el diálogo ID posterior
     * @param id String, id del paciente pasado por el diálogo posterior al botón notificar.
     */
    public void notificar2Score(String id) {
        // Color de la notificación según el resultado
        int bcolor = 0;
        // Maps the result color to the notification color. Only the two exact values match; any
        // other color falls through to red, except an empty score (total -99), which is grey.
        if (color == 0xff4caf50)
            bcolor = Comun.getColorGoo(getContext(), R.color.verde);
        else if (color == 0xffff9800)
            bcolor= Comun.getColorGoo(getContext(), R.color.naranja);
        else if (total == -99)
            bcolor = Comun.getColorGoo(getContext(), R.color.gris);
        else
            bcolor = Comun.getColorGoo(getContext(), R.color.rojo);

        // Uses the trauma screen title as the notification heading. An empty id is replaced by the
        // default patient id string.
        String idhint = getResources().getString(R.string.title_activity_trauma);
        String idpnot = id;
        if (id.equals(""))
            idpnot = getResources().getString(R.string.paciente_id_default);

        // Passes the class simple name, heading, patient id, total, band text and the mapped
        // notification color to Comun.createNotification.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(),
                idhint, idpnot, total, texto, bcolor);

        if(fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * Builds the patient dialog with id and observation fields. The accept button stores the
     * entered values, putting default strings in place of empty ones. It then branches on opcion:
     * "notify" posts a notification and logs it, "save" calls crearScoreHTML with "salvar", and
     * any other value calls it with "email". Because defaults are stored, the next dialog shows
     * the default text instead of the hint.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the AlertDialog supplies the container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);

        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        // Cancelling, by button or outside touch, leaves idpat and observ as they were.
        builder.setCancelable(true);

        final EditText ev = (EditText) view.findViewById(R.id.edtPacienteId);
        // An empty stored value shows a hint. Otherwise the last accepted id is placed as editable
        // text.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) view.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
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
                        // The log text puts a newline between total and band text. The save and
                        // email paths use <br/> instead because that string goes into HTML, and
                        // crearScoreHTML turns it back into a newline for their log.
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_trauma),
                                idpat,observ,
                                getResources().getString(R.string.total_score) + total + "\n" +texto);
                        Logs logs = new Logs(msg);
                        db.createLogs(logs);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_trauma), idpat, observ,
                                getResources().getString(R.string.total_score)+total+"<br/>"+texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_trauma), idpat, observ,
                                getResources().getString(R.string.total_score)+total+"<br/>"+texto, "email");
                        break;
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only dismisses the dialog. No field is changed.
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // Collapses the FAB menu once the dialog is up so the dark overlay does not sit behind it.
        if(fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * Renders the score as HTML from rlt01 plus the patient data, color and total. "salvar" writes
     * a log row, stores an Assessment with that HTML and shows a confirmation toast. Any other
     * option writes a log row, caches the HTML as score.html and starts an email intent that
     * references that file.
     */
    public void crearScoreHTML(String scorename, String id, String observacion, String resultado, String opcion) {
        Assessment assessment;

        // This local variable shadows the field, so the field idpat is not changed here.
        String idpat = id;
        if (id.equals(""))
            idpat = getResources().getString(R.string.paciente_id_default);

        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(),rlt01, scorename, idpat, observacion, resultado, color, total);

        if(opcion.equals("salvar")){
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                    scorename,
                    idpat,
                    observacion,
                    resultado.replace("<br/>","\n"));
            Logs logs = new Logs(msg);
            db.createLogs(logs);
            assessment = new Assessment(idpat, scorename, html, total, texto, color, observacion);
            db.createAssessment(assessment);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        }else{
            try{
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email),
                        scorename,
                        idpat,
                        observacion,
                        resultado.replace("<br/>","\n"));
                Logs logs = new Logs(msg);
                db.createLogs(logs);

                // The cached file has to be written before the intent that names "score.html" is
                // started. An IOException here skips the email and shows the exception text.
                Comun.createCachedFile(getActivity(), "score.html", html);
                startActivity(Comun.getSendEmailIntent(
                        getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_trauma),
                        getResources().getString(R.string.email_adj),
                        "score.html"));
            }catch(IOException e){
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            }catch(ActivityNotFoundException e){
                // Raised when no activity handles the email intent. The user gets the email_gmail
                // message instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the score menu. onOptionsItemSelected answers its info and alarm items with the
        // unavailable-feature toast and passes other items to the superclass.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alarma:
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
        // Requests a garbage collection once the fragment is destroyed. The runtime may ignore the
        // request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the navigation title that matches where the user came from: the list title when
        // mParam2 is "lista", otherwise the home title.
        if(mParam2.equals("lista"))
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }

    /**
     * Interacción con el activity principal
     */
    public interface OnFragmentInteractionListener {
        /**
         * Callback the host activity must implement. onAttach enforces this.
         */
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Forwards the uri only while a listener is attached, so calls before onAttach or after
     * onDetach do nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attachment fail with a
        // RuntimeException naming that context.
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
        // Dropped on detach so the fragment no longer holds the activity.
        mListener = null;
    }

    //Suma dos valores ignorando los que valen -99 (sin seleccionar)
    public int sumarTotales(int comparar, int total) {
        // Treats -99 as "no value" on both sides. For example, (3, -99) gives 3, (-99, 5) gives 5,
        // (2, 5) gives 7 and (-99, -99) stays -99, so a -99 total only means that no criterion has
        // been chosen.
        if (total == -99) {
            if (comparar != -99)
                total = comparar;
        } else {
            if (comparar != -99)
                total = total + comparar;
        }

        return total;
    }

}

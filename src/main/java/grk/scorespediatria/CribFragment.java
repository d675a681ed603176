/*
 * Shows a six-item neonatal risk score form and adds the chosen points of six spinners into one
 * total. Each spinner pick stores that item's points in a field and calls mostrarResultado.
 * mostrarResultado adds up the points, picks a band text and colour, updates a shared Snackbar and
 * sets a completeness icon. The floating action menu clears the form or opens a patient dialog.
 * From that dialog the current total, text and colour go to a system notification and a log row
 * through DatabaseHelper; an HTML copy can also be saved as an assessment or attached to an email.
 * The host activity must be a MainActivity that implements OnFragmentInteractionListener, and the
 * fragment needs both arguments set through newInstance.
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

public class CribFragment extends Fragment {

    // Nombre de las secciones
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    private Tracker mTracker;
    /**
     * Log tag string; no shown method reads it.
     */
    private static final String TAG = "PediatricScores";
    // the fragment initialization parameters
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Points for each of the six items, in the order weight, gestational age, malformation,
     * maximum, minimum and the sixth spinner. A value of -1 means the item is unset.
     */
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    private int id6 = -1;
    /**
     * Sum of the set items, or -1 when none is set. It is rebuilt from scratch on every
     * mostrarResultado call.
     */
    private int total = -1;
    /**
     * ARGB colour of the current band; notificar2Score and scoreCompleto compare against it and
     * the HTML export embeds it.
     */
    private int color = 0;
    /**
     * Band description text for the current total, empty when no item is set.
     */
    private String texto = "";

    // Variables miembro del fragmento
    private DatabaseHelper db;
    private Snackbar snack;
    private TextView tv;
    private FloatingActionsMenu fabMenu;
    private RelativeLayout rlt01;
    /**
     * Patient id and notes typed into the last accepted dialog. They prefill the next dialog and
     * limpiarScore resets them to empty.
     */
    private String idpat = "";
    private String observ = "";

    /**
     * Both strings go into the arguments bundle under the two keys above. onCreate reads them
     * back, so the title and option survive the fragment being recreated from its arguments.
     */
    public static CribFragment newInstance(String param1, String param2) {
        CribFragment fragment = new CribFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CribFragment() {
        // Required empty public constructor
    }

    /**
     * Turns on the options menu and copies the two arguments into fields. Without arguments both
     * stay null, and onDestroyView would then fail on mParam2.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * The view is built with attachToRoot false because the fragment manager attaches it itself.
     * All listeners and resources are wired in initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crib, container, false);
        initViews(view);

        return view;
    }


    // This event fires 1st, before creation of fragment or any views
    // The onAttach method is called when the Fragment instance is associated with an Activity.
    // This does not mean the Activity is fully initialized.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener. Any other context stops the attach with a
        // RuntimeException rather than failing later in onButtonPressed.
        if (context instanceof CribFragment.OnFragmentInteractionListener) {
            mListener = (CribFragment.OnFragmentInteractionListener) context;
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

    /**
     * Passes the uri to the host only while attached; after onDetach the call is silently dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Requires the host to be a MainActivity; the casts throw ClassCastException otherwise. Wiring
     * order matters: the Snackbar and its TextView are created before the spinner listeners,
     * because each selection calls mostrarResultado, which writes to tv and snack.
     */
    public void initViews(View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // Creamos o recuperamos la base de datos para logs y evaluación
        db = new DatabaseHelper(getActivity());

        // FrameLayout oscuro para el botón flotante
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent (alpha 0) and is darkened only while the menu is
        // open.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        // Expanding raises the overlay to alpha 240 and installs a touch listener that collapses
        // the menu. Collapsing sets alpha back to 0 and removes the listener, so the overlay
        // consumes touches only while the menu is open.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.performClick();

                        // Colapsamos el menu FAB al tocar la capa oscura
                        fabMenu.collapse();
                        // Returning true consumes the touch, so taps on the dark layer never reach
                        // the form underneath.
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

        FloatingActionButton fab_limpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab_notificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fab_guardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fab_email = (FloatingActionButton) view.findViewById(R.id.fab_email);

        // The clear action uses the inflated root view captured from initViews' parameter, so
        // Comun.limpiarScores works on the whole form.
        fab_limpiar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });
        fab_notificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                notificarScore();
            }
        });
        fab_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        fab_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // Creamos el objeto Snackbar para mostrar el resultado
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // Obtenemos el objeto TextView del snackbar y lo formateamos
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // Alineamos el texto al centro
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        // Propiedades adicionales al snackbar
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // This overrides the LENGTH_LONG given to make: the result bar stays visible until the
        // next update or until it is dismissed.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // The result layout is kept so crearScoreHTML can pass it to Comun.crearHTMLScore.
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // Valores de los spinner
        final int mValor1[] = getResources().getIntArray(R.array.cri_pesoV_array);
        // Each value array is read by spinner position, so it must have at least as many entries
        // as the matching label array, or onItemSelected throws ArrayIndexOutOfBoundsException.
        final int mValor2[] = getResources().getIntArray(R.array.cri_gestacionV_array);
        final int mValor3[] = getResources().getIntArray(R.array.cri_malformacionV_array);
        final int mValor4[] = getResources().getIntArray(R.array.cri_maximoV_array);
        final int mValor5[] = getResources().getIntArray(R.array.cri_minimaV_array);
        final int mValor6[] = getResources().getIntArray(R.array.cri_maximaV_array);

        // Spinner Peso
        Spinner spin1 = (Spinner) view.findViewById(R.id.spnPeso);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cri_peso_array, R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spin1.setAdapter(adapter1);
        spin1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The label at position pos maps to the points at mValor1[pos]. An entry of -1
                // leaves the item unset, and any other entry becomes its score.
                int seleccion = mValor1[pos];
                if (seleccion != -1) {
                    id1 = seleccion;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // With nothing selected the item goes back to unset, and the total is recomputed
                // without it.
                id1 = -1;
                mostrarResultado();
            }
        });

        // Spinner Edad Gestacional
        Spinner spin2 = (Spinner) view.findViewById(R.id.spnGestacion);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cri_gestacion_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spin2.setAdapter(adapter2);
        spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same mapping as the weight spinner, using the gestational-age value array.
                int seleccion2 = mValor2[pos];
                if (seleccion2 != -1) {
                    id2 = seleccion2;
                } else {
                    id2 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id2 = -1;
                mostrarResultado();
            }
        });

        // Spinner Malformacion
        Spinner spin3 = (Spinner) view.findViewById(R.id.spnMalformacion);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cri_malformacion_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spin3.setAdapter(adapter3);
        spin3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same mapping, using the malformation value array.
                int seleccion3 = mValor3[pos];
                if (seleccion3 != -1) {
                    id3 = seleccion3;
                } else {
                    id3 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id3 = -1;
                mostrarResultado();
            }
        });

        // Spinner FiO2/PA maxima en 72 Horas
        Spinner spin4 = (Spinner) view.findViewById(R.id.spnMaximo);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cri_maximo_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spin4.setAdapter(adapter4);
        spin4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same mapping, using the maximum value array.
                int seleccion4 = mValor4[pos];
                if (seleccion4 != -1) {
                    id4 = seleccion4;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Spinner FiO2/PA minima en 72 Horas
        Spinner spin5 = (Spinner) view.findViewById(R.id.spnMinima);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cri_minima_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spin5.setAdapter(adapter5);
        spin5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same mapping, using the minimum value array.
                int seleccion5 = mValor5[pos];
                if (seleccion5 != -1) {
                    id5 = seleccion5;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id5 = -1;
                mostrarResultado();
            }
        });

        // Spinner Indice Oxigenacion
        Spinner spin6 = (Spinner) view.findViewById(R.id.spnMaxima);
        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cri_maxima_array, R.layout.score_spinner_item);
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        spin6.setAdapter(adapter6);
        spin6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same mapping, using the sixth value array.
                int seleccion6 = mValor6[pos];
                if (seleccion6 != -1) {
                    id6 = seleccion6;
                } else {
                    id6 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                id6 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Recomputes everything from the six id fields, so it does not matter which spinner changed or
     * in what order.
     */
    private void mostrarResultado() {

        // Calcula el total
        total = -1;
        // Grey is the colour kept when no item is set. notificar2Score treats any colour other
        // than the green and orange below as red, except this empty form, which is grey.
        color = Color.argb(255, 192, 192, 192);
        // Colour and text are reset first, so a form with every item unset keeps grey and an empty
        // text.
        texto = "";

        // Spinners: Peso
        total = sumarTotales(id1, total);
        // Spinners: E.Gestacional
        total = sumarTotales(id2, total);
        // Spinners: Malformación
        total = sumarTotales(id3, total);
        // Spinners: Pao2/Fio2 Maxima 72h
        total = sumarTotales(id4, total);
        // Spinners: Pao2/Fio2 Minima 72h
        total = sumarTotales(id5, total);
        // Spinners: Indice Oxigenacion
        total = sumarTotales(id6, total);

        // The bands are exclusive ranges: 0..5 green, 6..10 orange, 11..15 red, and 16 or more red
        // with a different text. For example, points 3, 2, 0, 4, 1 and 2 give 12, which selects
        // cri_valor_3 and red. A total of 0 from items worth zero still counts as a result.
        if (total >= 0) {
            if (total >= 0 && total <= 5) {
                texto = getResources().getString(R.string.cri_valor_1);
                color = Color.argb(255, 76, 175, 80);
            }
            if (total >= 6 && total <= 10) {
                texto = getResources().getString(R.string.cri_valor_2);
                color = Color.argb(255, 255, 152, 0);
            }
            if (total >= 11 && total <= 15) {
                texto = getResources().getString(R.string.cri_valor_3);
                color = Color.argb(255, 244, 67, 54);
            }
            // Totals of 16 and above share the 11..15 red but show cri_valor_4.
            if (total >= 16) {
                texto = getResources().getString(R.string.cri_valor_4);
                color = Color.argb(255, 244, 67, 54);
            }

            // Modificamos el texto del snackbar y le cambiamos el color
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With no item set the bar is shown with empty text, not hidden.
            tv.setText("");
            snack.show();
        }

        // getView() is used because this runs from spinner callbacks long after initViews' view
        // parameter is gone.
        scoreCompleto(getView());
    }

    /**
     * Uses -1 as 'no total yet': the first set item replaces -1 and later set items are added, so
     * unset items never lower the sum. Trace: total -1 and id 4 gives 4; then id -1 keeps 4; then
     * id 3 gives 7. If every id is -1 the result stays -1.
     */
    public int sumarTotales(int id, int total) {
        if (total == -1) {
            if (id != -1) total = id;
        } else {
            if (id != -1) total += id;
        }
        return total;
    }

    // Comprueba si el puntuación está completo o no
    public boolean scoreCompleto(View view) {

        // The icon is a done mark only when all six items are set, tinted by the resource that
        // Comun.recuperarColor maps the band colour to. One or more unset items give a grey
        // warning. The return value is always true.
        ImageView txtImg = (ImageView) view.findViewById(R.id.txtImg);

        if (id1 != -1 && id2 != -1 && id3 != -1) {
            if (id4 != -1 && id5 != -1 && id6 != -1) {
                txtImg.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
                txtImg.setImageResource(R.mipmap.ic_done);
            } else {
                txtImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
                txtImg.setImageResource(R.mipmap.ic_warning);
            }
        } else {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            txtImg.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    /**
     * Besides the shared reset in Comun, the remembered patient id and notes are cleared, so the
     * next dialog shows hints instead of old entries.
     */
    public void limpiarScore(View view) {
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * Always passes "notify", so the accept button of the dialog leads to notificar2Score and a
     * log row.
     */
    public void notificarScore() {

        dialogoId("notify");
    }

    /**
     * Shows the pplus_funcion message and does not open the dialog.
     */
    public void salvarScore() {

        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the same pplus_funcion message as salvarScore.
     */
    public void enviarScore() {

        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    // Activa el fragment info para mostrar el score
    public void infoScore() {

        // The bundle carries the section title, info text, link and the key constant
        // ARG_SECTION_OPC as the option value.
        Bundle args = new Bundle();
        args.putString("section_number", mParam1);
        args.putString("info", getResources().getString(R.string.info_cri));
        args.putString("link", getResources().getString(R.string.cri_link));
        args.putString("opc", ARG_SECTION_OPC);

        // setArguments is called after newInstance, so InfoFragment reads its arguments from the
        // bundle built above.
        Fragment frag = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_cri),
                getResources().getString(R.string.cri_link), ARG_SECTION_OPC);
        frag.setArguments(args);
        // The replacement goes on the back stack under this class name, so Back returns to this
        // score with its view rebuilt.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, frag)
                .addToBackStack(this.getClass().getName())
                .commit();

        // Marcamos como visitado y cambiamos las opciones del menú de NavigationDrawer
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    // Crea la notificación
    public void notificar2Score(String idp) {

        // Creamos el color de la notificación en función del nivel de riesgo
        int colording;
        // The stored band colour is matched exactly against the green and orange used by
        // mostrarResultado, then mapped to the app's colour resources.
        if (color == Color.argb(255, 76, 175, 80)) {
            colording = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == Color.argb(255, 255, 152, 0)) {
            colording = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            colording = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            colording = Comun.getColorGoo(getContext(), R.color.rojo);
        }

        String titulo = getResources().getString(R.string.title_activity_crib);

        // Comprobamos si se ha rellenado el id del paciente
        String idapp = getResources().getString(R.string.paciente_id_default);
        // An empty id is replaced by the default patient label. dialogoId already does this before
        // calling, so here it only matters for other callers.
        if (!idp.equals("")) idapp = idp;

        // Sends the numeric total and the band text as they are at this moment; the fragment's
        // simple class name is passed as well.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(),
                titulo, idapp, total, texto, colording);

        // Contraemos el menu para el boton flotante
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    // Dialogo para introducir un id de paciente y notiicar o enviar el score
    public void dialogoId(String opcion) {

        // Dialogo modal con el id y las observaciones del paciente
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Voy a asociar el layout xml con el AlertDialog.Builder
        final View alertDialogView = inflater.inflate(R.layout.id_dialog, null);
        builder.setView(alertDialogView);
        // Añadimos titulo, mensaje y icono
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        // Permite cancelar el dialogo
        builder.setCancelable(true);

        // Rellenamos los edittext
        final EditText idpaciente = (EditText) alertDialogView.findViewById(R.id.edtPacienteId);
        // A blank remembered value shows as a hint, so accepting the dialog unchanged still reads
        // as empty and gets the default below.
        if (idpat.equals("")) {
            idpaciente.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            idpaciente.setText(idpat);
        }
        final EditText observaciones = (EditText) alertDialogView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            observaciones.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            observaciones.setText(observ);
        }

        // Añadimos los botones
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            // Runs only on the accept button. The values read here are stored in idpat and observ
            // before use, so they also prefill the next dialog.
            public void onClick(DialogInterface dialog, int id) {
                idpat = idpaciente.getText().toString();
                // Empty fields become the default id and 'no notes' strings. Those defaults then
                // count as real text, and the next dialog shows them as text instead of hints.
                if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                observ = observaciones.getText().toString();
                if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);

                // The option string chooses the action: "notify" sends a notification and a log
                // row, "save" stores an assessment, and any other value emails the HTML.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // The log entry joins the score line and the band text with a newline, for
                        // plain-text storage.
                        String log = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_crib), idpat, observ,
                                getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs lg = new Logs(log);
                        db.createLogs(lg);
                        break;
                    // The HTML paths join the same parts with <br/>; crearScoreHTML turns that
                    // back into newlines for its log row.
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_crib), idpat, observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_crib), idpat, observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel drops whatever was typed; idpat and observ keep their earlier values.
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Contraemos el menu para el boton flotante
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    // Salva o envia la evaluación por correo electrónico
    public void crearScoreHTML(String titulo, String idp, String obs, String total, String opcion) {
        // The total parameter is the formatted score line and hides the int field, which is why
        // this.total is used for the numeric score. Both branches write a log row first.
        String log = "";
        String html = "";

        // Comprobamos si se ha rellenado el id del paciente
        String idapp = idp;
        // Same empty-id default as notificar2Score, applied before the id goes into the HTML and
        // the logs.
        if (idp.equals("")) idapp = getResources().getString(R.string.paciente_id_default);

        // The HTML is built once from the result layout and shared by the save and email branches.
        html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, idapp, obs, total, color, this.total);

        // Acción en función de la opción
        if (opcion.equals("salvar")) {
            // Logs use plain text, so the <br/> separators from dialogoId become newlines again.
            log = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, idapp, obs,
                    total.replace("<br/>", "\n"));
            Logs lg = new Logs(log);
            db.createLogs(lg);

            // Guardamos el score en la base de datos
            Assessment ass = new Assessment(idapp, titulo, html, this.total, texto, color, obs);
            // Persists the full HTML together with the numeric total, band text, colour and notes
            // for this patient id.
            db.createAssessment(ass);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            // Guardamos el log
            try {
                log = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, idapp, obs,
                        total.replace("<br/>", "\n"));
                Logs lg = new Logs(log);
                db.createLogs(lg);
                // Uses a fixed cache file name, so each email overwrites the score.html left by
                // the previous one.
                String fname = "score.html";

                // Guardamos el archivo HTML en memoria cache
                Comun.createCachedFile(getActivity(), fname, html);
                // Enviamos por correo electrónico
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_crib),
                        getResources().getString(R.string.email_adj), fname));
            } catch (IOException e) {
                // On a write failure the stack trace is printed and shown in a toast.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // Shown when no activity can handle the email intent; the log row was already
                // written before the send was tried.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses the shared score menu; its info and alarm items are handled in onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Infla el menu; esto añade items al action bar si esta presente
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The info and alarm items only show the pplus_funcion message. Other ids go to the
        // superclass, which returns false when it does not handle them.
        switch (id) {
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
        // Asks the runtime for a garbage collection when the fragment is destroyed.
        Runtime.getRuntime().gc();
    }

    // Cuando el fragmento es destruido,
    @Override
    public void onDestroyView() {
        // Gives the drawer back its normal menu when the view goes away: "lista" restores the list
        // entry and any other value restores home. mParam2 must be non-null here.
        super.onDestroyView();
        // Marcamos como desactivado
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Callback that any activity hosting this fragment must implement; onButtonPressed forwards a
     * uri through it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

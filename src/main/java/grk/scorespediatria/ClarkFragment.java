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

/**
 * Screen for one score with seven items, each picked from a spinner. It shows the running total in
 * a persistent Snackbar and can notify, save or email the result with a patient ID and
 * observations. The host must be MainActivity and must also implement
 * OnFragmentInteractionListener.
 */
public class ClarkFragment extends Fragment {

    // Etiqueta TAG para logs
    private static final String TAG = "PediatricScores";

    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    // Definicion de reglas de valoracion
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    private int id6 = -1;
    private int id7 = -1;
    /**
     * Like id1 to id7, total holds -1 while nothing has been chosen, so -1 is never a real score.
     * Item values taken from the resource array must therefore not rely on -1 meaning anything but
     * "not chosen".
     */
    private int total = -1;
    /**
     * Set by mostrarResultado to grey, green or red. Until the first spinner callback it stays 0,
     * which matches none of them.
     */
    private int color = 0;
    private String texto = "";
    /**
     * Remembered between dialogs so the next dialog opens prefilled. limpiarScore empties them
     * again.
     */
    private String idpat = "";
    private String observ = "";

    // Definicion de Snackbar
    private Snackbar snack;
    private TextView tv;
    // Definicion de variables contenedor layout
    private RelativeLayout rlt01;
    // Definicion de botones fab
    private FloatingActionsMenu fabMenu;
    // Definicion de base de datos
    private DatabaseHelper db;
    // Definicion de Objeto Tracker de Google Analytics
    private Tracker mTracker;
    // Definicion de parametros
    private String mParam1;
    private String mParam2;
    // Definicion de interaccion con la actividad
    private OnFragmentInteractionListener mListener;

    public ClarkFragment() {
        // Required empty public constructor
    }

    /**
     * param1 is the title shown in the action bar. param2 is read in onDestroyView, where "lista"
     * picks the list title and anything else the home title.
     */
    public static ClarkFragment newInstance(String param1, String param2) {
        ClarkFragment fragment = new ClarkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    // Metodo para inicializar el Fragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments mParam2 stays null and onDestroyView will throw, so this fragment
        // should be created through newInstance with a non-null option.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    // Metodo para notificar interaccion a la actividad
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    // Metodo para atachar interaccion con la actividad
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time rather than later, when onButtonPressed would have nothing to
        // call.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    // Metodo para cerrar interaccion con la actividad
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // Metodo para crear las vistas del Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clark, container, false);
        initViews(rootView);
        return rootView;
    }

    // Metodo que inicializa variables e interfaz
    public void initViews(final View view) {
        ((MainActivity)getActivity()).setChangeMenu();
        ((MainActivity)getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The dimming overlay starts fully transparent so it is invisible while the menu is
        // closed.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Alpha 240 of 255 darkens the content behind the open menu. The touch listener
                // turns any tap on the overlay into a collapse.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // performClick keeps accessibility click events working. Returning true
                        // consumes the touch so it never reaches the spinners underneath.
                        view.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Dropping the listener lets touches reach the content again once the menu is
                // closed.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabButtonLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabButtonNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fabButtonGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fabButtonEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        fabButtonLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Limpia sobre la vista raiz del fragment
                limpiarScore(view);
            }
        });
        fabButtonNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });
        fabButtonGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });
        fabButtonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        // Se crea el Snackbar para el resultado
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // Reaches into the design library's own Snackbar text view so it can be centred and
        // allowed up to five lines.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment only exists from API 17. Older devices rely on the gravity set below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // The Snackbar is created as LENGTH_LONG but switched to indefinite, so the result stays
        // visible until it is replaced.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        //=============================================================================
        // Contenedor layout
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);
        //=============================================================================

        //=============================================================================
        // SCORE 1 (ID spnFuego)
        //=============================================================================
        // Obtiene el array de valores -- deben de estar en formato entero
        final int[] ids1 = getResources().getIntArray(R.array.cla_generalV_array);
        // Spinner
        Spinner spn1 = (Spinner) view.findViewById(R.id.spnFuego);
        // Crea el adaptador basado en el string-array y el layout de spinner
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cla_general_array,
                R.layout.score_spinner_item);
        // Especifica el layout que sera usado cuando la lista de opciones aparezca
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        // Aplica el adaptador al spinner
        spn1.setAdapter(adapter1);
        // All seven spinners use the same label array and value array, so every item is scored on
        // the same scale. The spinner position indexes the value array, so both arrays must have
        // the same length and order.
        spn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A -1 entry marks the "not chosen" row. Both branches store the value, and -1
                // keeps the item out of the total.
                int value = ids1[position];
                if (value != -1){
                    id1 = value;
                }
                else{
                    id1 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Treats an empty selection as "not chosen" and recalculates, so the total never
                // keeps a stale value.
                id1 = -1;
                mostrarResultado();
            }
        });
        //=============================================================================

        //=============================================================================
        // SCORE 2 (ID spnNivel)
        //=============================================================================
        // Obtiene el array de valores -- deben de estar en formato entero
        final int[] ids2 = getResources().getIntArray(R.array.cla_generalV_array);
        // Spinner
        Spinner spn2 = (Spinner) view.findViewById(R.id.spnNivel);
        // Crea el adaptador basado en el string-array y el layout de spinner
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cla_general_array,
                R.layout.score_spinner_item);
        // Especifica el layout que sera usado cuando la lista de opciones aparezca
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        // Aplica el adaptador al spinner
        spn2.setAdapter(adapter2);
        spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = ids2[position];
                if (value != -1){
                    id2 = value;
                }
                else{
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
        //=============================================================================

        //=============================================================================
        // SCORE 3 (ID spnEsputo)
        //=============================================================================
        // Obtiene el array de valores -- deben de estar en formato entero
        final int[] ids3 = getResources().getIntArray(R.array.cla_generalV_array);
        // Spinner
        Spinner spn3 = (Spinner) view.findViewById(R.id.spnEsputo);
        // Crea el adaptador basado en el string-array y el layout de spinner
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cla_general_array,
                R.layout.score_spinner_item);
        // Especifica el layout que sera usado cuando la lista de opciones aparezca
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        // Aplica el adaptador al spinner
        spn3.setAdapter(adapter3);
        spn3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = ids3[position];
                if (value != -1){
                    id3 = value;
                }
                else{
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
        //=============================================================================

        //=============================================================================
        // SCORE 4 (ID spnQuemaduras)
        //=============================================================================
        // Obtiene el array de valores -- deben de estar en formato entero
        final int[] ids4 = getResources().getIntArray(R.array.cla_generalV_array);
        // Spinner
        Spinner spn4 = (Spinner) view.findViewById(R.id.spnQuemaduras);
        // Crea el adaptador basado en el string-array y el layout de spinner
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cla_general_array,
                R.layout.score_spinner_item);
        // Especifica el layout que sera usado cuando la lista de opciones aparezca
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        // Aplica el adaptador al spinner
        spn4.setAdapter(adapter4);
        spn4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = ids4[position];
                if (value != -1){
                    id4 = value;
                }
                else{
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
        //=============================================================================

        //=============================================================================
        // SCORE 5 (ID spnSignos)
        //=============================================================================
        // Obtiene el array de valores -- deben de estar en formato entero
        final int[] ids5 = getResources().getIntArray(R.array.cla_generalV_array);
        // Spinner
        Spinner spn5 = (Spinner) view.findViewById(R.id.spnSignos);
        // Crea el adaptador basado en el string-array y el layout de spinner
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cla_general_array,
                R.layout.score_spinner_item);
        // Especifica el layout que sera usado cuando la lista de opciones aparezca
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        // Aplica el adaptador al spinner
        spn5.setAdapter(adapter5);
        spn5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = ids5[position];
                if (value != -1){
                    id5 = value;
                }
                else{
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
        //=============================================================================

        //=============================================================================
        // SCORE 6 (ID spnSintomas)
        //=============================================================================
        // Obtiene el array de valores -- deben de estar en formato entero
        final int[] ids6 = getResources().getIntArray(R.array.cla_generalV_array);
        // Spinner
        Spinner spn6 = (Spinner) view.findViewById(R.id.spnSintomas);
        // Crea el adaptador basado en el string-array y el layout de spinner
        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cla_general_array,
                R.layout.score_spinner_item);
        // Especifica el layout que sera usado cuando la lista de opciones aparezca
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        // Aplica el adaptador al spinner
        spn6.setAdapter(adapter6);
        spn6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = ids6[position];
                if (value != -1){
                    id6 = value;
                }
                else{
                    id6 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -1;
                mostrarResultado();
            }
        });
        //=============================================================================

        //=============================================================================
        // SCORE 7 (ID spnRonquera)
        //=============================================================================
        // Obtiene el array de valores -- deben de estar en formato entero
        final int[] ids7 = getResources().getIntArray(R.array.cla_generalV_array);
        // Spinner
        Spinner spn7 = (Spinner) view.findViewById(R.id.spnRonquera);
        // Crea el adaptador basado en el string-array y el layout de spinner
        ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(getActivity(),
                R.array.cla_general_array,
                R.layout.score_spinner_item);
        // Especifica el layout que sera usado cuando la lista de opciones aparezca
        adapter7.setDropDownViewResource(R.layout.score_spinner_item);
        // Aplica el adaptador al spinner
        spn7.setAdapter(adapter7);
        spn7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = ids7[position];
                if (value != -1){
                    id7 = value;
                }
                else{
                    id7 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id7 = -1;
                mostrarResultado();
            }
        });
        //=============================================================================
    }

    // Metodo para mostrar resultado del score -- total se inicializa en -1
    private void mostrarResultado() {
        // Starts from the "nothing chosen" state on every call, so the result depends only on the
        // current id1 to id7.
        total = -1;
        color = Color.rgb(192, 192, 192);
        texto = "";
        // Example: if the items hold -1, 1, 0, 1 and the rest -1, total goes -1, 1, 1, 2. Unchosen
        // items are skipped, not added as -1.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);
        total = sumarTotales(id7, total);
        // Any total of 0 or 1 shows green with empty text. A total of 2 or more shows red with the
        // cla_valor_1 text. With no choices the colour stays grey.
        if (total >= 0) {
            color = Color.rgb(76, 175, 80);
            if (total >= 2) {
                color = Color.rgb(244, 67, 54);
                texto = getResources().getString(R.string.cla_valor_1);
            }
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // Limpia el texto del Snackbar
            tv.setText("");
            snack.show();
        }
        // Uses getView(), which is null until onCreateView returns. This must run only from
        // callbacks after the view exists.
        scoreCompleto(getView());
    }

    // Metodo para saber si el score esta completo
    public boolean scoreCompleto(View v) {
        ImageView imagen = (ImageView) v.findViewById(R.id.txtImg);
        // The icon shows a warning until all seven items are chosen. Once complete it is tinted
        // with the result colour.
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1 || id6 == -1 || id7 == -1) {
            imagen.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imagen.setImageResource(R.mipmap.ic_warning);
        } else {
            imagen.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imagen.setImageResource(R.mipmap.ic_done);
        }
        // The result is true on every path, so callers learn nothing from it. Completeness is
        // shown only by the icon.
        return true;
    }

    // Metodo para limpiar scores
    public void limpiarScore(View view) {
        // Also forgets the patient ID and observations, so the next dialog shows hints instead of
        // old text.
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    // Listener para interaccion con la actividad
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void notificarScore() {
        dialogoId("notify");
    }

    public void salvarScore() {
        dialogoId("save");
    }

    public void enviarScore() {
        dialogoId("email");
    }

    public void infoScore() {
        Bundle args = new Bundle();
        args.putString("section_number", mParam1);
        args.putString("info", getResources().getString(R.string.info_cla));
        args.putString("link", getResources().getString(R.string.cla_link));
        // Passes the key name constant itself as the "opc" value, not the option received in
        // mParam2.
        args.putString("opc", ClarkFragment.ARG_SECTION_OPC);
        Fragment frag = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_cla),
                getResources().getString(R.string.cla_link),
                ClarkFragment.ARG_SECTION_OPC);
        // This replaces whatever arguments newInstance attached, so only the keys in this bundle
        // reach the fragment.
        frag.setArguments(args);

        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, frag)
                .addToBackStack(getClass().getName())
                .commit();
        ((MainActivity)getActivity()).setOriginalMenu(mParam1);
    }

    public void notificar2Score(String idPat) {
        int colorb = R.color.verde;
        // Maps the stored result colour to a notification colour. Any value other than the green
        // or orange matches gets red, except an empty form (total -1, with grey or the initial 0),
        // which gets grey.
        if (color == Color.rgb(76, 175, 80)) {
            colorb = R.color.verde;
            colorb = Comun.getColorGoo(getContext(), colorb);
        } else if (color == Color.rgb(255, 152, 0)) {
            colorb = R.color.naranja;
            colorb = Comun.getColorGoo(getContext(), colorb);
        } else if (total == -1) {
            colorb = R.color.gris;
            colorb = Comun.getColorGoo(getContext(), colorb);
        } else {
            colorb = R.color.rojo;
            colorb = Comun.getColorGoo(getContext(), colorb);
        }
        String titulo = getResources().getString(R.string.title_activity_clark);
        // Callers from the dialog already replace an empty ID, so this only matters for direct
        // calls.
        if(idPat.equals(""))
            idPat = getResources().getString(R.string.paciente_id_default);
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(),
                getClass().getSimpleName(),
                titulo, idPat, total, texto, colorb);
        // Colapsa el menu flotante
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    // Metodo para ingresar ID de paciente
    public void dialogoId(final String opcion) {
        // Builds the alert dialog from the current activity
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Extraemos el inflater para generar el dialogo
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the dialog supplies its own container.
        final View dialogLayout = inflater.inflate(R.layout.id_dialog, null);
        builder.setView(dialogLayout);
        // Dialog's title
        builder.setTitle(getResources().getString(R.string.paciente));
        // Dialog's message
        builder.setMessage(getResources().getString(R.string.paciente_id));
        // Dialog's icon
        builder.setIcon(R.mipmap.ic_launcher);
        // Dialog's behavior
        builder.setCancelable(true);
        // Set up the input
        final EditText ev = (EditText) dialogLayout.findViewById(R.id.edtPacienteId);
        // A remembered value is shown as editable text, otherwise only a hint. After one accepted
        // dialog the defaults below are stored, so they appear as text from then on.
        if (idpat.equals(""))
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        else
            ev.setText(idpat);
        final EditText evObs = (EditText) dialogLayout.findViewById(R.id.edtObservaciones);
        if (observ.equals(""))
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        else
            evObs.setText(observ);
        // Set up the buttons
        builder.setPositiveButton(getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        idpat = ev.getText().toString();
                        // Empty input is stored as the default ID and "no observations" text, so
                        // idpat and observ are never empty after this.
                        if (idpat.equals(""))
                            idpat = getResources().getString(R.string.paciente_id_default);
                        observ = evObs.getText().toString();
                        if (observ.equals(""))
                            observ = getResources().getString(R.string.paciente_sin_obs);
                        // "save" is passed on as "salvar", the only value crearScoreHTML treats as
                        // saving. Every other value emails.
                        switch (opcion) {
                            case "email":
                                crearScoreHTML(getResources().getString(R.string.title_activity_clark),
                                        idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto,
                                        "email");
                                break;
                            case "save":
                                crearScoreHTML(getResources().getString(R.string.title_activity_clark),
                                        idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto,
                                        "salvar");
                                break;
                            case "notify":
                                // Only the notify path logs here. Save and email write their own
                                // log entries in crearScoreHTML.
                                notificar2Score(idpat);
                                String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                        getResources().getString(R.string.title_activity_clark),
                                        idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                                Logs log = new Logs(msg);
                                db.createLogs(log);
                                break;
                            // Any unknown option falls back to email.
                            default:
                                crearScoreHTML(getResources().getString(R.string.title_activity_clark),
                                        idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto,
                                        "email");
                                break;
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Build the AlertDialog and show
        builder.create().show();
        // Colapsa el menu flotante
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    // Metodo para crear el layout como html para guardar y email
    public void crearScoreHTML(String titulo, String idPat, String obs, String texto, String opcion) {
        // Builds the HTML report from the layout and either stores it with a log entry or emails
        // it as an attachment. The texto parameter shadows the field: it holds the full "total
        // plus text" line with <br/> breaks.
        if (idPat.equals(""))
            idPat = getResources().getString(R.string.paciente_id_default);
        String msg = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01,
                titulo, idPat, obs, texto, color, total);
        // Only the exact value "salvar" saves. Anything else takes the email branch.
        if (opcion.equals("salvar")) {
            String msg2 = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, idPat, obs,
                    texto.replace("<br/>", "\n"));
            Logs log = new Logs(msg2);
            db.createLogs(log);
            // this.texto is the interpretation text alone, unlike the combined texto parameter
            // used in the log.
            Assessment assessment = new Assessment(idPat, titulo, msg, total, this.texto, color, obs);
            db.createAssessment(assessment);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The log entry is written before the file and the intent, so it exists even if
                // sending then fails.
                String msg2 = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, idPat, obs,
                        texto.replace("<br/>", "\n"));
                Logs log = new Logs(msg2);
                db.createLogs(log);
                // The attachment name passed to getSendEmailIntent must match this cached file
                // name.
                Comun.createCachedFile(getActivity(), "score.html", msg);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_clark),
                        getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                // If the file cannot be written, no email is started and the user gets a toast.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
                // Shown when no app can handle the send intent.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()){
            case R.id.action_info:
                infoScore();
                return true;
            case R.id.action_alarma:
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(),
                        getResources().getString(R.string.title_activity_clark),
                        1, 120, 10, getClass().getSimpleName());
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
    public void onDestroyView()  {
        // mParam2 must be non-null here; see onCreate.
        super.onDestroyView();
        // Cambia el titulo del toolbar al original
        if(mParam2.equals("lista"))
            ((MainActivity)getActivity()).setOriginalMenu(
                    getResources().getString(R.string.nav_lista));
        else
            ((MainActivity)getActivity()).setOriginalMenu(
                    getResources().getString(R.string.nav_home));
    }

    // Sumatoria de totales
    public int sumarTotales(int id, int tot) {
        // Adds id to tot while treating -1 as "nothing" on both sides. For example (-1, -1) gives
        // -1, (3, -1) gives 3, (3, 2) gives 5 and (-1, 2) gives 2.
        if (tot == -1) {
            if (id != -1) {
                tot = id;
            }
        } else {
            if (id != -1) {
                tot = tot + id;
            }
        }
        return tot;
    }
}

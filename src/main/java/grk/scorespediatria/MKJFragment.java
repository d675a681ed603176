/*
 * Shows a score form with nine spinners, keeps a running total of the values picked, and shows
 * that total with a color band and result text in a persistent snackbar and a status icon. Each
 * spinner listener stores its option's value in one of id1 to id9 and calls mostrarResultado. That
 * method sums the fields through sumarTotales, sets the shared color and texto fields, and
 * refreshes the icon through scoreCompleto. The floating action menu clears the form or opens a
 * patient dialog through dialogoId. The dialog's accept button then notifies, saves to the
 * database or emails an HTML copy, each reading the same total, color and texto fields. The host
 * must implement OnFragmentInteractionListener, and initViews casts it to MainActivity.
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
import android.support.v4.app.FragmentManager;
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

public class MKJFragment extends Fragment {

    private static final String TAG = "PediatricScores";

    /**
     * Parametros del menu
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Bundle keys written by newInstance and read back in onCreate; the title value also becomes
     * the action bar title in initViews.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * Parametros de la actividad
     */
    private String mParam1; // Titulo de la actividad
    /**
     * Compared with "lista" in onDestroyView to choose which menu title to restore, so it must
     * arrive through the arguments set by newInstance.
     */
    private String mParam2; // Origen de llamada al activity

    /**
     * Parametros
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Root of the score rows, handed to Comun.crearHTMLScore when building the HTML copy of the
     * result.
     */
    private RelativeLayout rlt01;

    /**
     * id1 to id9 each hold the value of one spinner's current option, with -1 meaning nothing
     * counts for that item; mostrarResultado and scoreCompleto read all nine.
     */
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    private int id6 = -1;
    private int id7 = -1;
    private int id8 = -1;
    private int id9 = -1;
    /**
     * -1 while no spinner has a counted value, otherwise the sum from mostrarResultado; it is read
     * by notification, logging, saving and the HTML export.
     */
    private int total = -1;
    /**
     * Opaque ARGB color chosen in mostrarResultado from the total's band; notificar2Score,
     * scoreCompleto and the saved Assessment derive their colors from it.
     */
    private int color = 0;
    /**
     * Result text for the current band, empty when total is -1.
     */
    private String texto = "";
    /**
     * Patient id and observations kept from the last accepted dialog so the next dialog opens
     * prefilled; limpiarScore resets both to empty.
     */
    private String idpat = "";
    private String observ = "";

    /**
     * Created in initViews; receives Logs and Assessment records from the dialog actions.
     */
    private DatabaseHelper db;
    private FloatingActionsMenu fabMenu;
    /**
     * One snackbar built in initViews and reused for every result update instead of creating a new
     * one per change.
     */
    private Snackbar snack;
    /**
     * The snackbar's own text view, styled once in initViews and written by mostrarResultado or
     * Comun.snackbarBottom.
     */
    private TextView tv;
    private Tracker mTracker;

    public MKJFragment() {
        // Required empty public constructor
    }

    /**
     * Creo una nueva instancia del MKJFragment
     *
     * @return A new instance of fragment MKJFragment.
     */
    public static MKJFragment newInstance(String section, String opcion) {
        // Arguments go through a Bundle so the framework can restore them when it recreates the
        // fragment; onCreate reads them back.
        MKJFragment fragment = new MKJFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, section);
        args.putString(ARG_SECTION_OPC, opcion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called, and the alarm and info items never
        // reach the action bar.
        setHasOptionsMenu(true);

        // With no arguments, mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE); // Titulo del menu
            mParam2 = getArguments().getString(ARG_SECTION_OPC); // Origen de llamada al activity
        }
    }

    /**
     * Invoco el interfaz para el Activity
     *
     * @param uri
     */
    public void onButtonPressed(Uri uri) {
        // mListener is null after onDetach, so calls made then are dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Asocio al contexto de actividad
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interface fails fast with a RuntimeException instead
        // of failing later on first use.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Libero el listener de la actividad
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference lets the detached activity be released; onButtonPressed checks
        // for this null.
        mListener = null;
    }

    /**
     * Creo la vista de la activity desde el layout indicado
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_mkjsc, container, false);

        // All listeners are wired here, before the view is returned, so the first spinner
        // callbacks find db, snack and tv already set.
        initViews(view);

        return view;
    }

    /**
     * Asigno modelo de layout y manejo
     */
    public void initViews(final View v) {
        // Ajusto por ser submenu
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // Creo base de datos
        db = new DatabaseHelper(getActivity());

        // Inicializo el menu
        final FrameLayout frameLayout=(FrameLayout) v.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and only dims the screen while the action menu is
        // expanded.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) v.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Alpha 240 of 255 nearly hides the form behind the expanded menu; the touch
                // listener makes any tap on the overlay collapse the menu and consumes the event.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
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
                // Removing the listener stops the transparent overlay from swallowing touches
                // meant for the form.
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
            }
        });

        // The four buttons only start actions; the work lives in limpiarScore and in dialogoId
        // through the three score methods.
        FloatingActionButton fbLimpiar = (FloatingActionButton) v.findViewById(R.id.fab_limpiar);
        FloatingActionButton fbNotificar = (FloatingActionButton) v.findViewById(R.id.fab_notificar);
        FloatingActionButton fbGuardar = (FloatingActionButton) v.findViewById(R.id.fab_guardar);
        FloatingActionButton fbEnviar = (FloatingActionButton) v.findViewById(R.id.fab_email);

        fbLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Limpio sobre la vista completa del fragment
                limpiarScore(v);
            }
        });

        fbNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });

        fbGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });

        fbEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // Inicializo zona de información
        snack = Snackbar.make(v, "", Snackbar.LENGTH_LONG);
        // Looks up the support library's snackbar_text id to style the message text directly.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // Compatibilidad con API < 17
        if (Build.VERSION.SDK_INT > 16)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Centering by gravity also applies below API 17, where the alignment call above is
        // skipped.
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // The duration is switched to indefinite after make, so the result stays on screen until
        // it is dismissed or replaced.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // Defino elementos de la vista
        rlt01 = (RelativeLayout) v.findViewById(R.id.rtl01);

        // Indico que Spinner tiene cada uno de los array de resultados
        final int[] id_age = getResources().getIntArray(R.array.mkj_ageV_array);
        // The label array feeds the adapter and the parallel value array (id_age) is indexed by
        // the same position, so both resources must have the same length and order.
        Spinner spinner_age = (Spinner) v.findViewById(R.id.spnAge);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.mkj_age_array, R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spinner_age.setAdapter(adapter);
        spinner_age.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Both branches store valor_id, so a -1 entry in the value array marks an option
                // that adds nothing to the total.
                int valor_id = id_age[pos];
                if (valor_id != -1)
                    id1 = valor_id;
                else id1 = -1;
                // Recomputes after every change, so the total and icon always follow the current
                // selections.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Treats no selection as unanswered, the same as a -1 option.
                id1 = -1;
                mostrarResultado();
            }
        });

        // Indico que Spinner tiene cada uno de los array de resultados
        final int[] id_contact = getResources().getIntArray(R.array.mkj_contactV_array);
        Spinner spinner_contact = (Spinner) v.findViewById(R.id.spnContact);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.mkj_contact_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spinner_contact.setAdapter(adapter2);
        spinner_contact.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same pattern as the age spinner: position into id_contact, result into id2, then
                // recompute.
                int valor_id = id_contact[pos];
                if (valor_id != -1)
                    id2 = valor_id;
                else id2 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }
        });

        // Indico que Spinner tiene cada uno de los array de resultados
        final int[] id_bcg = getResources().getIntArray(R.array.mkj_bcgV_array);
        Spinner spinner_bcg = (Spinner) v.findViewById(R.id.spnBCG);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.mkj_bcg_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spinner_bcg.setAdapter(adapter3);
        spinner_bcg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position into id_bcg, result into id3.
                int valor_id = id_bcg[pos];
                if (valor_id != -1)
                    id3 = valor_id;
                else id3 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }
        });

        // Indico que Spinner tiene cada uno de los array de resultados
        final int[] id_history = getResources().getIntArray(R.array.mkj_historyV_array);
        Spinner spinner_history = (Spinner) v.findViewById(R.id.spnHistory);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(), R.array.mkj_history_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spinner_history.setAdapter(adapter4);
        spinner_history.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position into id_history, result into id4.
                int valor_id = id_history[pos];
                if (valor_id != -1)
                    id4 = valor_id;
                else id4 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Indico que Spinner tiene cada uno de los array de resultados
        final int[] id_inmuno = getResources().getIntArray(R.array.mkj_inmunoV_array);
        Spinner spinner_inmuno = (Spinner) v.findViewById(R.id.spnInmuno);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(), R.array.mkj_inmuno_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spinner_inmuno.setAdapter(adapter5);
        spinner_inmuno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position into id_inmuno, result into id5.
                int valor_id = id_inmuno[pos];
                if (valor_id != -1)
                    id5 = valor_id;
                else id5 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -1;
                mostrarResultado();
            }
        });

        // Indico que Spinner tiene cada uno de los array de resultados
        final int[] id_mcpiii = getResources().getIntArray(R.array.mkj_pcmiiiV_array);
        Spinner spinner_mcpiii = (Spinner) v.findViewById(R.id.spnPcmiii);
        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(), R.array.mkj_pcmiii_array, R.layout.score_spinner_item);
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        spinner_mcpiii.setAdapter(adapter6);
        spinner_mcpiii.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position into id_mcpiii, whose values come from the pcmiii value array; the
                // result goes into id6.
                int valor_id = id_mcpiii[pos];
                if (valor_id != -1)
                    id6 = valor_id;
                else id6 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -1;
                mostrarResultado();
            }
        });

        // Indico que Spinner tiene cada uno de los array de resultados
        final int[] id_physical = getResources().getIntArray(R.array.mkj_physicalV_array);
        Spinner spinner_physical = (Spinner) v.findViewById(R.id.spnPhysical);
        ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(getActivity(), R.array.mkj_physical_array, R.layout.score_spinner_item);
        adapter7.setDropDownViewResource(R.layout.score_spinner_item);
        spinner_physical.setAdapter(adapter7);
        spinner_physical.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position into id_physical, result into id7.
                int valor_id = id_physical[pos];
                if (valor_id != -1)
                    id7 = valor_id;
                else id7 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id7 = -1;
                mostrarResultado();
            }
        });

        // Indico que Spinner tiene cada uno de los array de resultados
        final int[] id_radio = getResources().getIntArray(R.array.mkj_radioV_array);
        Spinner spinner_radio = (Spinner) v.findViewById(R.id.spnRadiological);
        ArrayAdapter<CharSequence> adapter8 = ArrayAdapter.createFromResource(getActivity(), R.array.mkj_radio_array, R.layout.score_spinner_item);
        adapter8.setDropDownViewResource(R.layout.score_spinner_item);
        spinner_radio.setAdapter(adapter8);
        spinner_radio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position into id_radio, result into id8.
                int valor_id = id_radio[pos];
                if (valor_id != -1)
                    id8 = valor_id;
                else id8 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id8 = -1;
                mostrarResultado();
            }
        });

        // Indico que Spinner tiene cada uno de los array de resultados
        final int[] id_tuberculin = getResources().getIntArray(R.array.mkj_tuberculinV_array);
        Spinner spinner_tuberculin = (Spinner) v.findViewById(R.id.spnTuberculin);
        ArrayAdapter<CharSequence> adapter9 = ArrayAdapter.createFromResource(getActivity(), R.array.mkj_tuberculin_array, R.layout.score_spinner_item);
        adapter9.setDropDownViewResource(R.layout.score_spinner_item);
        spinner_tuberculin.setAdapter(adapter9);
        spinner_tuberculin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position into id_tuberculin, result into id9.
                int valor_id = id_tuberculin[pos];
                if (valor_id != -1)
                    id9 = valor_id;
                else id9 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id9 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Calculo el resultado final si no hay -1 en los id
     */
    private void mostrarResultado() {
        // Reinicio variables
        total = -1;
        // Gray is the color kept when no item has a value yet.
        color = 0xffC0C0C0; // gris
        texto = "";

        // Sumo los valores de total
        total = sumarTotales(id1, total);
        // The sum skips -1 items, so total becomes non-negative as soon as any one spinner has a
        // value; for example id1=2, id3=1 and all others -1 gives total 3.
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);
        total = sumarTotales(id7, total);
        total = sumarTotales(id8, total);
        total = sumarTotales(id9, total);

        // Realizo el calculo del score si la suma es válida
        if (total >= 0) {
            // 0–2 puntos
            if (total >= 0 && total <= 2) {
                // Each band check runs in turn, and at most one matches a given total; with total
                // 3 only the 3–4 band applies, which gives orange and mkj_valor_2.
                color = 0xff4CAF50; // verde
                texto = getResources().getString(R.string.mkj_valor_1);
            }
            // 3–4 puntos
            if (total >= 3 && total <= 4) {
                color = 0xffff9800; // naranja
                texto = getResources().getString(R.string.mkj_valor_2);
            }
            // 5–6 puntos
            if (total >= 5 && total <= 6) {
                color = 0xffF44336; // rojo
                texto = getResources().getString(R.string.mkj_valor_3);
            }
            // The 5–6 and 7-or-more bands share the same red and differ only in the text shown.
            if (total >= 7) {
                // 7 o más puntos
                color = 0xffF44336; // rojo
                texto = getResources().getString(R.string.mkj_valor_4);
            }

            // Shown for partial totals too, since the icon and not the snackbar signals whether
            // every item is answered.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        }
        else {
            // With no item counted, the snackbar is cleared but still shown, so the bar stays in
            // place empty.
            tv.setText("");
            snack.show();
        }

        // Informo si el registo es valido o no
        scoreCompleto(getView());
    }

    /**
     * Compruebo que todos los resultados están completos
     */
    public boolean scoreCompleto(View view) {
        // The icon is a warning unless all nine ids differ from -1; only then is it tinted with
        // the band color mapped by Comun.recuperarColor.
        ImageView img = (ImageView) view.findViewById(R.id.txtImg);
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1 || id6 == -1) {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        } else if (id7 == -1 || id8 == -1 || id9 == -1) {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        } else {
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        }

        // The icon is updated as a side effect, and every path returns true, including an
        // incomplete form.
        return true;
    }

    /**
     * Limpio todos los campos del score
     *
     * @param view
     */
    public void limpiarScore(View view) {
        // Comun.limpiarScores handles the views and the snackbar; the kept patient id and
        // observations are reset here so the next dialog opens empty.
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * Notifico el score calculado
     */
    public void notificarScore() {
        // Each action asks first for the patient id and observations; the string passed here picks
        // the branch in dialogoId.
        dialogoId("notify");
    }

    /**
     * Guardo el score en la base de datos
     */
    public void salvarScore() {
        dialogoId("save");
    }

    /**
     * Envio el score por correo externo
     */
    public void enviarScore() {
        dialogoId("email");
    }

    /**
     * Información sobre el score
     */
    public void infoScore() {
        // Lanzo la info sobre el SCORE
        Bundle bundle = new Bundle();
        // The info fragment gets the title, info text and link; the bundle set below becomes its
        // arguments.
        bundle.putString(ARG_SECTION_TITLE, mParam1);
        bundle.putString("info", getResources().getString(R.string.info_mkj));
        bundle.putString("link", getResources().getString(R.string.mkj_link));
        bundle.putString("opc", ARG_SECTION_OPC);
        Fragment infoF = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_mkj), getResources().getString(R.string.mkj_link), ARG_SECTION_OPC);
        infoF.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Added to the back stack under this class name, so Back returns to this form.
        fragmentTransaction.replace(R.id.main_content, infoF).addToBackStack(this.getClass().getName()).commit();
        // Vuelvo añadir el menu contextual para la APP
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Notifico el score calculado
     */
    public void notificar2Score(String idpat) {
        int color2;
        // Green and orange map to their resources. Every other value maps to rojo, except an empty
        // form (total -1), which maps to gris.
        if (color == 0xff4CAF50) color2 = Comun.getColorGoo(getContext(), R.color.verde);
        else if (color == 0xffff9800) color2 = Comun.getColorGoo(getContext(), R.color.naranja);
        else if (total == -1) color2 = Comun.getColorGoo(getContext(), R.color.gris);
        else color2 = Comun.getColorGoo(getContext(), R.color.rojo);
        String accion = getResources().getString(R.string.title_activity_mkj);
        // The id passed in is used as given unless empty, in which case the default patient label
        // is shown in the notification.
        String pacienteid = idpat;
        if (idpat.equals(""))
            pacienteid = getResources().getString(R.string.paciente_id_default);
        String clase = this.getClass().getSimpleName();
        // Creo la notificacion
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), clase, accion, pacienteid, total, texto, color2);
        // Collapses the menu so the overlay also clears after notifying.
        if (fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Dialogo con id para el paciente
     *
     * @param opcion
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder miBuilder = new AlertDialog.Builder(getActivity());
        // The dialog layout has no parent, so it is inflated without a container and handed to the
        // builder.
        View promptsView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        miBuilder.setView(promptsView);
        miBuilder.setTitle(getResources().getString(R.string.paciente));
        miBuilder.setMessage(getResources().getString(R.string.paciente_id));
        miBuilder.setIcon(R.mipmap.ic_launcher);
        miBuilder.setCancelable(true);
        final EditText ev = (EditText) promptsView.findViewById(R.id.edtPacienteId);
        // A field with no kept value shows a hint instead of text, so an untouched field reads as
        // empty on accept.
        if (idpat.equals("")) ev.setHint(getResources().getString(R.string.paciente_id_default));
        else ev.setText(idpat);
        final EditText evObs = (EditText) promptsView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) evObs.setHint(getResources().getString(R.string.paciente_obs));
        else evObs.setText(observ);
        miBuilder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty entry becomes the default id or the no-observations text, and these
                // replacements are kept in the fields, so the next dialog shows them as real text.
                idpat = ev.getText().toString();
                if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);
                // Only "notify" and "save" are matched by name; any other option string, such as
                // "email", takes the email path.
                switch (opcion) {
                    case "notify":
                        // Notifico
                        notificar2Score(idpat);
                        // Guardo el log
                        String crearMsg = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_mkj), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs miLog = new Logs(crearMsg);
                        db.createLogs(miLog);
                        break;
                    case "save":
                        // Creo el fichero HTML con los datos del resultado
                        crearScoreHTML(getResources().getString(R.string.title_activity_mkj), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        // Creo el fichero HTML con los datos del resultado
                        crearScoreHTML(getResources().getString(R.string.title_activity_mkj), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });
        miBuilder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = miBuilder.create();
        dialog.show();
        // Collapsing right after show keeps the dimmed overlay from staying behind the dialog.
        if (fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Creo el fichero HTML temporal para ser enviado
     * @param title
     * @param idpat
     * @param observ
     * @param texto
     * @param email
     */
    public void crearScoreHTML(String title, String idpat, String observ, String texto, String email) {
        // Callers from dialogoId have already replaced an empty id, so this only matters for other
        // callers.
        if (idpat.equals("")) {
            idpat = getResources().getString(R.string.paciente_id_default);
        }

        // Creo el HTML
        String scorehtml = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, title, idpat, observ, texto, color, total);

        // "salvar" stores the result; any other value sends it by email.
        if (email.equals("salvar")) {
            // Guardo el log de la operación
            String crearMsg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), title, idpat, observ, texto.replace("<br/>", "\n"));
            Logs miLog = new Logs(crearMsg);
            db.createLogs(miLog);
            // Guardo el score en la base de datos
            Assessment miAssessment = new Assessment(idpat, title, scorehtml, total, this.texto, color, observ);
            db.createAssessment(miAssessment);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            // Intento enviar por correo
            try {
                // Guardo el log de la operación
                String crearMsg = Comun.crearMsgLogs(getResources().getString(R.string.email), title, idpat, observ, texto.replace("<br/>", "\n"));
                // The log entry is written before the file, so a failed write or a missing mail
                // app still leaves it recorded.
                Logs miLog = new Logs(crearMsg);
                db.createLogs(miLog);
                // Envio el cuerpo como fichero adjunto
                Comun.createCachedFile(getActivity(), "score.html", scorehtml);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_mkj), getResources().getString(R.string.email_adj),
                        "score.html"));
            } catch (IOException e) {
                e.printStackTrace();
                // A write failure is shown to the user as the exception text.
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // Raised when no installed app can handle the send intent; the user gets the
                // email_gmail message instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asocio el menu propio del score al botón
     *
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Infla el menu; Esto añade items en la action bar si esta presente.
        inflater.inflate(R.menu.score, menu);
    }

    /**
     * Acciones para el score del menu
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manejo los eventos clicks sobre la action bar
        int id = item.getItemId();

        switch (id) {
            case R.id.action_alarma:
                // Hands the alarm dialog the score title, the fixed numbers 1, 120 and 10 as
                // given, and this class's simple name.
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(),
                        getResources().getString(R.string.title_activity_mkj), 1, 120, 10, this.getClass().getSimpleName());
                return true;
            case R.id.action_info:
                infoScore();
                return true;
            default:
                // Si no se ha pulsado un caso manejado por el programador,
                // entonces pasa el evento a la superclase
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Runtime.gc only asks the virtual machine for a collection; it does not force one.
        super.onDestroy();
        // Limpiamos memoria
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        // Restores the main menu title when this form's view goes away; a "lista" origin goes back
        // to the list entry and any other goes back to home.
        super.onDestroyView();

        // Selecciono el item si la llamada viene desde el Activity, elimino titulo de menu
        if (mParam2.equals("lista")) ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }

    /**
     * Suma los totales para si es primera opcion del Spinner
     * o si no lo es
     */
    public int sumarTotales(int valor, int total) {
        // Treats -1 as no value on either side; for example (3, -1) gives 3, (-1, 3) gives -1, and
        // (2, 3) gives 5.
        int iValor;
        if (total == -1) {
            // Starting from no total, the first counted value becomes the total itself, so the -1
            // marker is never added in.
            if (valor != -1)    iValor = valor;
            else                iValor = total;
        } else {
            if (valor != -1)    iValor = total + valor;
            else                iValor = total;
        }

        return iValor;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     */
    public interface OnFragmentInteractionListener {

        /**
         * Called only through onButtonPressed, and only while a listener is attached.
         */
        void onFragmentInteraction(Uri uri);
    }
}

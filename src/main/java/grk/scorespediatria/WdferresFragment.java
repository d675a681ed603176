/*
 * Computes a six-item pediatric score from six spinners and reports it as a snackbar, a status
 * icon and an optional notification. Each spinner maps its selected index through a parallel
 * integer resource array into id1..id6, where -1 means unscored. Every change calls
 * mostrarResultado, which folds the six values with sumarTotales into total, picks a band color
 * and text, and refreshes the snackbar and icon. The FAB menu clears the form, opens the patient
 * dialog that posts a notification and writes a log, or shows a toast for save and email. The host
 * must be a MainActivity implementing OnFragmentInteractionListener.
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
 * Keeps the whole score state in instance fields shared by the spinner listeners,
 * mostrarResultado, the dialog and the notification and HTML builders; these read total, color and
 * texto as last set by mostrarResultado rather than recomputing them.
 */
public class WdferresFragment extends Fragment {

    /**
     * Argument key for the action bar title passed as newInstance's first parameter; infoScore
     * also reuses it as a bundle key.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key for the origin string; onDestroyView compares its value with "lista" to choose
     * which menu title to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    private static final String TAG = "PediatricScores";

    /**
     * Sum of the scored items, or -1 while no item is scored; mostrarResultado rebuilds it from
     * id1..id6 on every change.
     */
    private int total = -1;
    /**
     * Points for each of the six items, -1 meaning not chosen; id1 to id6 follow the order in
     * which initViews wires the spinners.
     */
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    private int id6 = -1;
    /**
     * ARGB color of the current band, set by mostrarResultado; notificar2Score compares it against
     * the same literals and scoreCompleto passes it to Comun.recuperarColor.
     */
    private int color = 0;
    /**
     * Band text for the current total; it stays empty while total is -1.
     */
    private String texto = "";

    /**
     * Action bar title from the arguments, also used as the title for the info screen and the
     * restored menu.
     */
    private String mParam1;
    /**
     * Origin string from the arguments, read in onDestroyView.
     */
    private String mParam2;

    /**
     * Layout handed to Comun.crearHTMLScore when the HTML report is built.
     */
    private RelativeLayout rlt01;

    private FloatingActionsMenu fabMenu;
    /**
     * A single snackbar reused for every result; its text view is kept in tv so the Comun helpers
     * can rewrite it.
     */
    private Snackbar snack;
    private TextView tv;

    /**
     * Patient id and observations from the last accepted dialog; they prefill the next dialog and
     * are cleared only by limpiarScore.
     */
    private String idpat = "";
    private String observ = "";
    /**
     * Created in initViews; the dialog and HTML actions write logs through it, so they must not
     * run before the view is built.
     */
    private DatabaseHelper db;

    private Tracker mTracker;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while detached.
     */
    private OnFragmentInteractionListener mListener;

    public WdferresFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WdferresFragment.
     */
    public static WdferresFragment newInstance(String param1, String param2) {
        // Both strings go into the arguments bundle, which onCreate reads back, so they are
        // available again when the system recreates the fragment.
        WdferresFragment fragment = new WdferresFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu and onOptionsItemSelected would not be invoked for
        // this fragment.
        setHasOptionsMenu(true);

        // When created without arguments, mParam1 and mParam2 stay null.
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
        // Fails fast when the host does not implement the listener interface; initViews separately
        // casts the activity to MainActivity.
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
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The container only supplies layout parameters; the fragment manager attaches the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_wdferres, container, false);

        initViews(rootView);
        return rootView;
    }

    /**
     * Wires the view in order: host menu and title, database helper, FAB menu and overlay,
     * snackbar, then the six spinners. The snackbar and tv must exist before any spinner listener
     * runs, since mostrarResultado writes to them.
     */
    public void initViews(View rootView) {
        // Final copy captured by the clear button's listener so that limpiarScore receives the
        // root view.
        final View view = rootView;

        /* Cambiar menu */
        ((MainActivity) getActivity()).setChangeMenu();
        /* Actualizar títulos */
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        /* Inicializar db */
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent; its background alpha is raised only while the FAB
        // menu is expanded.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Dims the content behind the expanded menu, at alpha 240 out of 255.
                frameLayout.getBackground().setAlpha(240);

                // While the menu is expanded, any touch on the overlay collapses it and is
                // consumed, so controls behind it do not get the tap.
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

        FloatingActionButton fabAction = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        FloatingActionButton fabSalvar = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEmail = (FloatingActionButton) rootView.findViewById(R.id.fab_email);

        fabAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });

        fabNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        // Save and email only show the pplus_funcion toast through salvarScore and enviarScore;
        // the dialog's save and email branches run only when dialogoId gets an option other than
        // "notify".
        fabSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        fabEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        /* Crear snackbar con parametros */
        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        // The text view is looked up by the support library's snackbar_text id and kept for later
        // text changes.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists from API 17 on, so older devices rely on the gravity set next.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration replaces the LENGTH_LONG given at creation, keeping the result
        // visible until another call changes or hides it.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);

        // Points for each option, indexed like the labels in wdf_sibilancias_array; it must have
        // at least as many entries as the label array, or a selection throws
        // ArrayIndexOutOfBoundsException. The same holds for the five value arrays below.
        final int[] selectedValues1 = getResources().getIntArray(R.array.wdf_sibilanciasV_array);

        Spinner spnSibilancias = (Spinner) rootView.findViewById(R.id.spnSibilancias);
        ArrayAdapter<CharSequence> adaptersibilancias = ArrayAdapter.createFromResource(getActivity(),
                R.array.wdf_sibilancias_array, R.layout.score_spinner_item);
        adaptersibilancias.setDropDownViewResource(R.layout.score_spinner_item);
        spnSibilancias.setAdapter(adaptersibilancias);
        spnSibilancias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A -1 entry marks an option that leaves this item unscored; any other value,
                // including 0, counts toward total. Example: a value of 2 sets id1 to 2.
                int valor = selectedValues1[arg2];
                if (valor != -1) {
                    id1 = valor;
                } else {
                    id1 = -1;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // With no selection the item falls back to unscored and the result is recomputed.
                id1 = -1;

                mostrarResultado();
            }
        });

        // Item 2, stored in id2, with values parallel to wdf_tiraje_array.
        final int[] selectedValues2 = getResources().getIntArray(R.array.wdf_tirajeV_array);

        Spinner spnTiraje = (Spinner) rootView.findViewById(R.id.spnTiraje);
        ArrayAdapter<CharSequence> adaptertiraje = ArrayAdapter.createFromResource(getActivity(),
                R.array.wdf_tiraje_array, R.layout.score_spinner_item);
        adaptertiraje.setDropDownViewResource(R.layout.score_spinner_item);
        spnTiraje.setAdapter(adaptertiraje);
        spnTiraje.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                int valor = selectedValues2[arg2];
                if (valor != -1) {
                    id2 = valor;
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

        // Item 3, stored in id3, with values parallel to wdf_frecuenciar_array.
        final int[] selectedValues3 = getResources().getIntArray(R.array.wdf_frecuenciarV_array);

        Spinner spnFR = (Spinner) rootView.findViewById(R.id.spnFR);
        ArrayAdapter<CharSequence> adapterfr = ArrayAdapter.createFromResource(getActivity(),
                R.array.wdf_frecuenciar_array, R.layout.score_spinner_item);
        adapterfr.setDropDownViewResource(R.layout.score_spinner_item);
        spnFR.setAdapter(adapterfr);
        spnFR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                int valor = selectedValues3[arg2];
                if (valor != -1) {
                    id3 = valor;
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

        // Item 4, stored in id4, with values parallel to wdf_frecuenciac_array.
        final int[] selectedValues4 = getResources().getIntArray(R.array.wdf_frecuenciacV_array);

        Spinner spnFC = (Spinner) rootView.findViewById(R.id.spnFC);
        ArrayAdapter<CharSequence> adapterfc = ArrayAdapter.createFromResource(getActivity(),
                R.array.wdf_frecuenciac_array, R.layout.score_spinner_item);
        adapterfc.setDropDownViewResource(R.layout.score_spinner_item);
        spnFC.setAdapter(adapterfc);
        spnFC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                int valor = selectedValues4[arg2];
                if (valor != -1) {
                    id4 = valor;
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

        // Item 5, stored in id5, with values parallel to wdf_ventilacion_array.
        final int[] selectedValues5 = getResources().getIntArray(R.array.wdf_ventilacionV_array);

        Spinner spnVentilacion = (Spinner) rootView.findViewById(R.id.spnVentilacion);
        ArrayAdapter<CharSequence> adapterventilacion = ArrayAdapter.createFromResource(getActivity(),
                R.array.wdf_ventilacion_array, R.layout.score_spinner_item);
        adapterventilacion.setDropDownViewResource(R.layout.score_spinner_item);
        spnVentilacion.setAdapter(adapterventilacion);
        spnVentilacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                int valor = selectedValues5[arg2];
                if (valor != -1) {
                    id5 = valor;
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

        // Item 6, stored in id6, with values parallel to wdf_cianosis_array.
        final int[] selectedValues6 = getResources().getIntArray(R.array.wdf_cianosisV_array);

        Spinner spnCianosis = (Spinner) rootView.findViewById(R.id.spnCianosis);
        ArrayAdapter<CharSequence> adaptercianosis = ArrayAdapter.createFromResource(getActivity(),
                R.array.wdf_cianosis_array, R.layout.score_spinner_item);
        adaptercianosis.setDropDownViewResource(R.layout.score_spinner_item);
        spnCianosis.setAdapter(adaptercianosis);
        spnCianosis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                int valor = selectedValues6[arg2];
                if (valor != -1) {
                    id6 = valor;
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

    /* Función para determinar el resultado del Score */
    private void mostrarResultado() {
        // Resets to -1, gray and empty text on each call, so the result depends only on the
        // current id1..id6 and not on the previous total.
        total = -1;
        color = 0xffC0C0C0;
        texto = "";

        // sumarTotales skips unscored items. Example: id1=2, id2=-1, id3=3 and the rest -1 go -1 →
        // 2 → 2 → 5, so total is 5 even though four items are missing.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);

        // Bands: 0–3 uses wdf_valor_1, 4–8 uses wdf_valor_2 and anything above 8 uses wdf_valor_3.
        // The total of 5 from the example lands in the middle band.
        if (total != -1) {
            if (total >= 0 && total <= 3) {
                color = 0xff4CAF50;
                texto = getResources().getString(R.string.wdf_valor_1);
            }
            if (total >= 4 && total <= 8) {
                color = 0xffFF9800;
                texto = getResources().getString(R.string.wdf_valor_2);
            }
            if (total > 8) {
                color = 0xffF44336;
                texto = getResources().getString(R.string.wdf_valor_3);
            }

            // Writes the total and band text into tv and shows the snackbar through Comun.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With nothing scored, the snackbar stays on screen with empty text.
            tv.setText("");
            snack.show();
        }

        /* Score completo */
        scoreCompleto(getView());
    }

    /**
     * Shows a warning icon tinted gris until all six items are chosen, then a done icon tinted
     * with the color resource that Comun.recuperarColor returns for the current band. Example:
     * with five items set and id6 at -1, the icon stays a warning even though a total is already
     * shown.
     */
    public boolean scoreCompleto(View v) {
        ImageView img;

        img = (ImageView) v.findViewById(R.id.txtImg);
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1 || id6 == -1) {
            /* Pintamos el score de color gris */
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);

            return true;
        } else {
            /* Pintamos el score */
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);

            return true;
        }
    }

    /* Botón limpiar del FAB pulsado */
    public void limpiarScore(View v) {
        /* Llamar a limpiar scores */
        Comun.limpiarScores(v, tv, snack);

        /* Reiniciar idpat y observaciones */
        idpat = "";
        // Emptying these makes the next patient dialog show hints instead of the previous
        // patient's values.
        observ = "";
    }

    /* Notificación del score */
    public void notificarScore() {
        // The notification is posted only after the user accepts the patient dialog; see the
        // notify branch in dialogoId.
        dialogoId("notify");
    }

    /* Función salvar score */
    public void salvarScore() {
        // Shows a toast only; nothing is stored here.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /* Función enviar score */
    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /* Función principal de la opción info */
    public void infoScore() {
        // Builds an InfoFragment from the title, info text and link, puts it in place of
        // main_content, then restores the host's original menu for the title.
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_wdf));
        args.putString("link", getResources().getString(R.string.wdf_link));
        args.putString("opc", ARG_SECTION_OPC);

        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_wdf), getResources().getString(R.string.wdf_link), ARG_SECTION_OPC);
        fragment.setArguments(args);
        // addToBackStack lets Back return to this score; the entry is tagged with this class name.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /* Función notificar log y mostrar notificación */
    public void notificar2Score(String pac_id) {
        int col = color;
        int colnot = 0;
        // These literals must stay identical to the ones assigned in mostrarResultado. Any other
        // color takes the rojo branch, except the gray set before a value is chosen (total -1),
        // which gets gris.
        if (col == 0xff4CAF50) {
            colnot = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (col == 0xffFF9800) {
            colnot = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            colnot = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            colnot = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        // The notification title is the score's activity title. An empty id becomes the default
        // patient id; ids coming from dialogoId are already non-empty.
        String cont = getResources().getString(R.string.title_activity_wdferres);
        if (pac_id.equals("")) {
            pac_id = getResources().getString(R.string.paciente_id_default);
        }

        /* Crear la notificación */
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), cont, pac_id, total, texto, colnot);

        /* Contraer fab */
        if (fabMenu.isExpanded()) {
            // Collapsing also restores the transparent overlay through onMenuCollapsed.
            fabMenu.collapse();
        }
    }

    /* Diálogo para introducir el identificador del paciente */
    public void dialogoId(final String opcion) {
        /* Crear dialogo */
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog reuses idpat and observ: empty values appear as hints, non-empty ones are
        // filled in for editing.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.id_dialog, null);
        builder.setView(dialogLayout);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);
        final EditText ev = (EditText) dialogLayout.findViewById(R.id.edtPacienteId);
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }
        final EditText evObs = (EditText) dialogLayout.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Blank fields are replaced by default strings, so after any acceptance idpat and
                // observ are non-empty and the next dialog shows them as text rather than hints.
                // Example: accepting an empty id stores paciente_id_default.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                // notify posts the notification and logs the result with a newline before the band
                // text. save and every other option build HTML with <br/> instead, which
                // crearScoreHTML turns back into newlines for its log.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        /* guardar log */
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_wdferres), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        // The log is written after the notification and uses total and texto as
                        // they stand when Accept is pressed.
                        Logs log = new Logs(msg);
                        db.createLogs(log);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_wdferres), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_wdferres), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });
        // Cancel leaves idpat and observ unchanged.
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alertdialog = builder.create();
        alertdialog.show();

        /* Contraer fab */
        if (fabMenu.isExpanded()) {
            // The FAB menu collapses as soon as the dialog opens, before the user answers.
            fabMenu.collapse();
        }
    }

    /* Función para crear scoreHTML y enviarla por email o guardarla en la BD */
    public void crearScoreHTML(String titulo, String pac, String obs, String texto, String opc) {
        // The same file name goes to createCachedFile and to the email intent, so both refer to
        // one cached file.
        String nombreF = "score.html";
        String sujeto = getResources().getString(R.string.email_send);
        String msg = "";
        // An empty id becomes the default patient id before it goes into the HTML, the log and the
        // assessment.
        if (pac.equals("")) {
            pac = getResources().getString(R.string.paciente_id_default);
        }

        // The HTML is built before the branch because both saving and emailing use it.
        String s = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, pac, obs, texto, color, total);

        /* Salvar el score en la BD */
        if (opc.equals("salvar")) {
            /* guardar log */
            msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, pac, obs, texto.replace("<br/>", "\n"));
            Logs log = new Logs(msg);
            db.createLogs(log);
            /* guardar assessment */
            Assessment ass = new Assessment(pac, titulo, s, total, this.texto, color, obs);
            // The parameter texto holds the total line with <br/>; the assessment instead stores
            // the plain band text from this.texto, along with total, color and observations.
            db.createAssessment(ass);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            // The log entry is written before the file and the intent, so it remains even when
            // either of them fails.
            try {
                /* guardar log */
                msg = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, pac, obs, texto.replace("<br/>", "\n"));
                Logs log = new Logs(msg);
                db.createLogs(log);
                /* crear fichero */
                Comun.createCachedFile(getActivity(), nombreF, s);
                /* crear intent para enviar el email */
                Intent intent = Comun.getSendEmailIntent(sujeto, getResources().getString(R.string.title_activity_wdferres), getResources().getString(R.string.email_adj), nombreF);
                // Throws ActivityNotFoundException when no app handles the intent; the second
                // catch below handles it.
                startActivity(intent);
            } catch (IOException e) {
                e.printStackTrace();
                // Shows the exception text so that a failed cache write is visible to the user.
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex1) {
                // Shows the email_gmail message when no mail app can take the intent.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        /* Añadir items menu */
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Both menu items only show the pplus_funcion toast and return true to mark the event
            // handled; other items go to the default handling.
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alarma:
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
        // Restores the host's menu title according to the origin argument: nav_lista when mParam2
        // is "lista", otherwise nav_home.
        super.onDestroyView();
        /* Al destruir la vista, determinamos el origen del menu */
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /* Función para sumar los números estén iniciados en -1 */
    public int sumarTotales(int num, int tot) {
        // -1 means "nothing yet" for both arguments: the first scored number replaces -1 instead
        // of being added to it, which would leave the total one too low. Example: sumarTotales(0,
        // -1) returns 0, sumarTotales(3, 0) returns 3 and sumarTotales(-1, 3) returns 3.
        if (tot == -1) {
            if (num != -1) {
                tot = num;
            }
        } else {
            if (num != -1) {
                tot += num;
            }
        }
        return tot;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri it was given; the host registers as the receiver
         * in onAttach.
         */
        void onFragmentInteraction(Uri uri);
    }
}

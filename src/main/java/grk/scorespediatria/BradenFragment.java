/*
 * Runs a seven-item scoring form inside a fragment: each spinner maps its chosen row to an integer
 * from a parallel resource array and stores it in one of the fields id1 to id7, where -1 means
 * unscored. Every selection change calls mostrarResultado, which sums the scored items with
 * sumarTotales, sorts the total into one of three bands, and sets the shared color and texto
 * fields. It then shows the result in a persistent snackbar and updates the completion icon. A
 * floating action menu offers clear, notify, save and send. Notify opens a patient-id dialog whose
 * accept handler builds a notification and a database log from the same total, texto and color.
 * The save and send buttons only show a toast.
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

public class BradenFragment extends Fragment {
    private static final String TAG = "PediatricScores";
    private Tracker mTracker;
    public static final String ARG_SECTION_OPC = "opcion";
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Title passed as ARG_SECTION_TITLE; it is used for the action bar and the info screen.
     */
    private String mParam1;
    /**
     * Caller option passed as ARG_SECTION_OPC; onDestroyView compares it with "lista" to pick
     * which menu to restore.
     */
    private String mParam2;
    /**
     * Host activity callback, set in onAttach and cleared in onDetach, so it is only non-null
     * while attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Kept as a field so each action can collapse the menu after it runs.
     */
    private FloatingActionsMenu fabMenu;
    /**
     * Form container; crearScoreHTML passes it to Comun.crearHTMLScore to render the score as
     * HTML.
     */
    private RelativeLayout rlt01;
    /**
     * One snackbar is created per view and reused; its text view tv is rewritten on each result
     * instead of making a new snackbar.
     */
    private Snackbar snack;
    private TextView tv;

    /**
     * Per-item points from the spinners. -1 marks an item with no score yet, and scoreCompleto
     * treats any -1 as an incomplete form.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, id6 = -1, id7 = -1;
    /**
     * total stays -1 while no item is scored. color holds the ARGB int chosen for the current
     * band, which notificar2Score and the HTML export reuse.
     */
    private int total = -1, color = 0;
    /**
     * Band description matching total, or empty when nothing is scored; it is appended to logs,
     * notifications and exports.
     */
    private String texto = "";
    /**
     * Last patient id and observations entered in the dialog; they prefill the next dialog and are
     * emptied by limpiarScore.
     */
    private String idpat = "", observ = "";

    /**
     * Built in initViews, so the save and log paths in dialogoId and crearScoreHTML rely on the
     * view having been created first.
     */
    private DatabaseHelper db;

    public BradenFragment() {
    }

    /**
     * param1 is stored under ARG_SECTION_TITLE and param2 under ARG_SECTION_OPC; onCreate reads
     * them back into mParam1 and mParam2.
     */
    public static BradenFragment newInstance(String param1, String param2) {

        BradenFragment fragment = new BradenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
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
        // The host must implement the listener; any other host fails at attach time with a
        // RuntimeException, before the view is built.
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView =
                inflater.inflate(R.layout.fragment_braden, container, false);

        initViews(rootView);

        return rootView;
    }

    /**
     * Inicializar la vista con los elementos al crearlos.
     * Inicializar librerías y componentes.
     *
     * @param rootView: Vista de root
     */
    public void initViews(final View rootView) {

        //Menu cabecera
        ((MainActivity) getActivity()).setChangeMenu();
        //Actualizar titulo action bar
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // A new helper is made each time the view is built, and the log and assessment writes go
        // through it.
        db = new DatabaseHelper(getActivity());

        /*
        * Menu de botones flotantes
        */
        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and is dimmed to alpha 240 only while the menu is
        // expanded.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // While expanded, any touch on the overlay collapses the menu and consumes the
                // event, so taps do not reach the form underneath.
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
                // Removing the listener on collapse stops a tap on the overlay from collapsing the
                // menu.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fab_limpiar = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab_notificar = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        FloatingActionButton fab_salvar = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        FloatingActionButton fab_enviar = (FloatingActionButton) rootView.findViewById(R.id.fab_email);

        // Each of the four buttons only forwards to one method below; clear passes rootView so
        // Comun.limpiarScores can reach the form's views.
        fab_limpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(rootView);
            }
        });

        fab_notificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });

        fab_salvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });

        fab_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        /*
        * Snackbar
        * */
        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        // The snackbar's internal text view is looked up by the design library id so its
        // alignment, size and line count can be styled.
        tv = (TextView) snack.getView().findViewById(android.support.design.R.id.snackbar_text);
        // setTextAlignment exists only from API 17 (above JELLY_BEAN), so older devices rely on
        // the gravity set on the next line.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the score visible until the snackbar is dismissed or
        // rewritten, and overrides the LENGTH_LONG given to make.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        /*
        *Formulario del Score
         */
        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);

        // Value array N is parallel to label array N: a spinner position indexes both, so the two
        // resources must have the same length and order.
        final int[] selectedValues1 = getResources().getIntArray(R.array.bra_movilidadV_array);
        Spinner spnColor = (Spinner) rootView.findViewById(R.id.spnMovilidad);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.bra_movilidad_array, R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spnColor.setAdapter(adapter1);

        spnColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // A -1 entry in the value array marks a row, such as a prompt, that scores
                // nothing; in that case the field is reset to -1.
                int valor = selectedValues1[position];
                if (valor != -1) {
                    id1 = valor;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }

            // Losing the selection counts the item as unscored, and the total is then recomputed
            // without it.
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id1 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues2 = getResources().getIntArray(R.array.bra_actividadV_array);
        Spinner spnActividad = (Spinner) rootView.findViewById(R.id.spnActividad);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.bra_actividad_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spnActividad.setAdapter(adapter2);

        spnActividad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int valor = selectedValues2[position];
                if (valor != -1) {
                    id2 = valor;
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

        final int[] selectedValues3 = getResources().getIntArray(R.array.bra_percepcionV_array);
        Spinner spnPercepcion = (Spinner) rootView.findViewById(R.id.spnPercepcion);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.bra_percepcion_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spnPercepcion.setAdapter(adapter3);

        spnPercepcion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int valor = selectedValues3[position];
                if (valor != -1) {
                    id3 = valor;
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

        final int[] selectedValues4 = getResources().getIntArray(R.array.bra_humedadV_array);
        Spinner spnHumedad = (Spinner) rootView.findViewById(R.id.spnHumedad);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.bra_humedad_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spnHumedad.setAdapter(adapter4);

        spnHumedad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int valor = selectedValues4[position];
                if (valor != -1) {
                    id4 = valor;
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

        final int[] selectedValues5 = getResources().getIntArray(R.array.bra_friccionV_array);
        Spinner spnFriccion = (Spinner) rootView.findViewById(R.id.spnFriccion);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(),
                R.array.bra_friccion_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spnFriccion.setAdapter(adapter5);

        spnFriccion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int valor = selectedValues5[position];
                if (valor != -1) {
                    id5 = valor;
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

        final int[] selectedValues6 = getResources().getIntArray(R.array.bra_nutricionV_array);
        Spinner spnNutricion = (Spinner) rootView.findViewById(R.id.spnNutricion);
        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(),
                R.array.bra_nutricion_array, R.layout.score_spinner_item);
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        spnNutricion.setAdapter(adapter6);

        spnNutricion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int valor = selectedValues6[position];
                if (valor != -1) {
                    id6 = valor;
                } else {
                    id6 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id6 = -1;
                mostrarResultado();
            }
        });

        final int[] selectedValues7 = getResources().getIntArray(R.array.bra_perfusionV_array);
        Spinner spnPerfusion = (Spinner) rootView.findViewById(R.id.spnPerfusion);
        ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(getActivity(),
                R.array.bra_perfusion_array, R.layout.score_spinner_item);
        adapter7.setDropDownViewResource(R.layout.score_spinner_item);
        spnPerfusion.setAdapter(adapter7);

        spnPerfusion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                int valor = selectedValues7[position];
                if (valor != -1) {
                    id7 = valor;
                } else {
                    id7 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id7 = -1;
                mostrarResultado();
            }
        });

    }

    /*
    * Funciones score
     */

    /**
     * Sumar y mostrar resultados por pantalla en base al formulario
     */
    private void mostrarResultado() {
        // All result state is reset before summing, so a band chosen on an earlier call cannot
        // survive when total falls back to -1.
        total = -1;
        color = -4144960;
        texto = "";

        // Folding the seven items through sumarTotales skips unscored ones. For example, with
        // id1=3, id2=-1 and id3=4 the running total goes -1, 3, 3, 7.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);
        total = sumarTotales(id7, total);

        // A partial total is still classified, so the band can show before every item is chosen;
        // only scoreCompleto reports whether the form is finished.
        if (total >= 0) {
            // The three ranges are contiguous and do not overlap, so exactly one branch sets color
            // and texto. For example, 16 falls in the first band, 17 and 22 in the second, and 23
            // in the third.
            if (total <= 16) {
                color = -769226;
                texto = getResources().getString(R.string.bra_valor_1);
            }

            if (total >= 17 && total <= 22) {
                color = -26624;
                texto = getResources().getString(R.string.bra_valor_2);
            }

            if (total >= 23) {
                color = -11751600;
                texto = getResources().getString(R.string.bra_valor_3);
            }

            // Comun.snackbarBottom writes total and texto into tv and shows snack.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With nothing scored the snackbar is shown empty rather than hidden.
            tv.setText("");
            snack.show();
        }

        // getView() is non-null only after onCreateView has returned, which holds for the spinner
        // callbacks that call this method.
        scoreCompleto(getView());
    }

    /**
     * Validar si el score es completo y sus implicaciones
     */
    public boolean scoreCompleto(View view) {
        // Looks up the status icon inside the given view, so view must be the fragment's inflated
        // layout.
        ImageView img = (ImageView) view.findViewById(R.id.txtImg);
        // A single unscored item makes the form incomplete: a gray warning icon is shown and false
        // is returned.
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1 || id6 == -1 || id7 == -1) {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
            return false;
        } else {
            // When every item is scored, the tick icon is tinted with the color resource that
            // Comun.recuperarColor maps from the band's color value.
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
            return true;
        }
    }

    /**
     * Limpiar todos los componentes del score
     *
     * @param v vista
     */
    public void limpiarScore(View v) {
        // This method only clears the patient id and observations itself; the id fields change
        // through the spinner listeners.
        Comun.limpiarScores(v, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * Enviar notificación del score
     */
    public void notificarScore() {
        // The "notify" option makes the dialog's accept handler call notificar2Score and write a
        // log entry.
        dialogoId("notify");
    }

    /**
     * Salvar scores y logs en la app
     */
    public void salvarScore() {
        // Saving shows the pplus_funcion message instead of opening the dialog.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Exportar score a un formato
     */
    public void enviarScore() {
        // Sending shows the same pplus_funcion message as saving.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Ir a la información del score
     */
    public void infoScore() {
        // Carries the title, info text, link and option for the info screen.
        Bundle args1 = new Bundle();
        args1.putString(ARG_SECTION_TITLE, mParam1);
        args1.putString("info", getResources().getString(R.string.info_bra));
        args1.putString("link", getResources().getString(R.string.bra_link));
        args1.putString("opc", "opcion");
        Fragment mFragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_bra), getResources().getString(R.string.bra_link), "opcion");
        // setArguments replaces whatever bundle newInstance attached, so args1 is the bundle the
        // info fragment reads.
        mFragment.setArguments(args1);
        // The back-stack entry lets the back key return to this form. The original menu is
        // restored because the info screen does not use the score menu.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, mFragment).addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Crear la notificación
     */
    public void notificar2Score(String pat) {
        //Definir el color de prioridad del score
        int prioridad;
        // These exact color values are the ones set in mostrarResultado, so the two must change
        // together. Any other value falls through to the red priority, except the gray used
        // while nothing is selected (total -1), which gives gris.
        if(color == -11751600) {
            prioridad =  Comun.getColorGoo(getContext(), R.color.verde);
        } else if(color == -26624) {
            prioridad =  Comun.getColorGoo(getContext(), R.color.naranja);
        } else if(total == -1) {
            prioridad =  Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            prioridad =  Comun.getColorGoo(getContext(), R.color.rojo);
        }

        String titulo = getResources().getString(R.string.title_activity_braden);
        // An empty id falls back to the default patient label, so the notification always names
        // someone.
        if (pat.equals("")) {
            pat = getResources().getString(R.string.paciente_id_default);
        }
        // The notification shows the current total and texto, and is tinted with prioridad.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), titulo, pat, total, texto, prioridad);

        // Collapsing here also removes the dim overlay through onMenuCollapsed.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Dialogo para ingresar el id del paciente
     * * Dependiendo de la opción del usuario se realiza:
     * 0: Notificar el score
     * 1: Salvar en la app y sus logs
     * * Otros: Enviar score a un formato
     *
     * @param opcion: salvar o notificar el score
     */
    public void dialogoId(final String opcion) {
        // The option string picks the action: "notify" notifies and logs, "save" calls
        // crearScoreHTML with "salvar", and any other value calls it with "email".
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The null root is needed because the dialog, not a parent layout, hosts this view.
        View textEntryView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(textEntryView);

        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText ev = (EditText) textEntryView.findViewById(R.id.edtPacienteId);
        // A remembered id is prefilled as text; otherwise the default label is shown only as a
        // hint, so the field reads empty unless the user types.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) textEntryView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        // Both callbacks run after the dialog closes, so they read the fields at accept time
        // rather than when the dialog was built.
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Recuperar los id introducidos
                idpat = ev.getText().toString();
                // Empty input is replaced with the default strings before use, so idpat and observ
                // are never empty after an accept.
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }

                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                String todo = "";
                // The switch is on String, so the option must match "notify" or "save" exactly,
                // including case.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        //Salvar el log en la app
                        todo = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_braden), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        // The notify log joins total and texto with a newline, while the HTML
                        // paths below use <br/>.
                        Logs myLog = new Logs(todo);
                        db.createLogs(myLog);
                        break;
                    case "save":
                        // The third argument is the text "total" (label, number, <br/>, band
                        // text). crearScoreHTML reads the numeric total from the field instead.
                        crearScoreHTML(getResources().getString(R.string.title_activity_braden),idpat, observ, getResources().getString(R.string.total_score)+total+"<br/>"+texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_braden),idpat, observ, getResources().getString(R.string.total_score)+total+"<br/>"+texto, "email");
                        break;
                }
            }
        });

        // Cancel leaves idpat, observ and the score unchanged.
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The menu is collapsed whatever the user later chooses in the dialog.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Crear el html para enviar el score por e-mail o guardar en la app
     */
    public void crearScoreHTML(String titulo, String pid, String obs, String total, String condic) {
        // pid can arrive empty when called directly; the default label keeps the export, the log
        // and the stored record from using a blank id.
        String id_p = pid;
        if (id_p.equals("")) {
            id_p = getResources().getString(R.string.paciente_id_default);
        }

        // The String parameter total shadows the int field, so BradenFragment.this.total is used
        // for the numeric score passed alongside the text.
        String texto_html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, id_p, obs, total, color, BradenFragment.this.total);

        // Only the exact value "salvar" stores the result; any other condic takes the email path.
        if (condic.equals("salvar")) {
            //Guardar el score en logs
            String todo = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, id_p, obs, total.replace("<br/>", "\n"));
            // The log text turns <br/> back into newlines so the stored message matches the notify
            // log format.
            Logs myLog = new Logs(todo);
            db.createLogs(myLog);

            // The stored assessment keeps the rendered HTML together with the numeric total, band
            // text and color, so it can be shown again without the form.
            Assessment t2 = new Assessment(id_p, titulo, texto_html, BradenFragment.this.total, texto, color, obs);
            db.createAssessment(t2);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                //Guardar en logs
                String todo = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, id_p, obs, total.replace("<br/>", "\n"));
                Logs myLog = new Logs(todo);
                db.createLogs(myLog);

                // The HTML is first written to a cached file named score.html, and the email
                // intent then attaches it by that same name.
                Comun.createCachedFile(getActivity(), "score.html", texto_html);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_braden), getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Menu Score

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu; its two items are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both known items only show the pplus_funcion message. Other ids go to the superclass so
        // the host can still handle them.
        switch (id) {
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();

                break;
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the item as handled so it is not passed on.
        return true;
    }

    //Propias del Fragment

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only asks the runtime to collect; the call does not guarantee that any memory is freed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        // Restores the host's menu with the title that matches the caller: nav_lista when mParam2
        // is "lista", nav_home otherwise.
        super.onDestroyView();
        //Al finalizar el fragment volver al menu original
        if (mParam2.equals("lista")) {//depende de quien llamo
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    //Otras funciones

    /**
     * Sumar un valor al total, ignorando los valores -1 (sin seleccionar)
     */
    public int sumarTotales(int id, int total) {
        // Starts from the running total so an unscored id returns it unchanged. For example,
        // sumarTotales(-1, 5) is 5.
        int a = total;
        // -1 acts as "empty" instead of 0, so the first scored item replaces it rather than being
        // added to it. For example, sumarTotales(4, -1) is 4, not 3.
        if (total == -1) {
            if (id != -1) {
                a = id;
            }
        } else {
            if (id != -1) {
                a = id + total;
            }
        }
        return a;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The only caller shown is onButtonPressed, which forwards to this while the fragment is
         * attached.
         */
        void onFragmentInteraction(Uri uri);
    }

}

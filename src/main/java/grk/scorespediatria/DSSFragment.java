/*
 * Scores a five-item form and shows the result live, then lets the user notify, save or email it
 * with a patient ID and notes. Each spinner maps its position to a points value in one of id1 to
 * id5, where -1 means not chosen. After every change, mostrarResultado adds the chosen values with
 * sumarTotales, picks one of three bands with a colour and text, shows it in a snackbar, and
 * updates the completion icon. The notify, save and email buttons in the floating menu all open
 * dialogoId, which passes the remembered ID and notes to notificar2Score or crearScoreHTML, and
 * these write logs and assessments through DatabaseHelper. The host activity must be a
 * MainActivity that also implements OnFragmentInteractionListener.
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
 * Use the {@link DSSFragment#newInstance} factory method to create an instance of this fragment.
 */
public class DSSFragment extends Fragment {
    /**
     * Argument keys read in onCreate: the first holds the text used as the toolbar title, and the
     * second holds the option string that onDestroyView tests against "lista".
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    private static final String TAG = "PediatricScores";



    private Tracker mTracker;
    private FloatingActionsMenu fabMenu;
    /**
     * Created in initViews and used by the notify, save and email paths to write logs and
     * assessments, so every floating-menu action depends on initViews having run first.
     */
    private DatabaseHelper db;

    // SNACKBAR
    private Snackbar snack;
    /**
     * The snackbar's own text view, looked up and styled once in initViews and then rewritten by
     * mostrarResultado on each recalculation.
     */
    private TextView tv;
    /**
     * Layout passed to Comun.crearHTMLScore when the HTML for saving or emailing is built.
     */
    private RelativeLayout rlt01;

    // Rango de valores par calculo del resultado final
    private double id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, total = -1;
    /**
     * Result colour as an ARGB int: mostrarResultado first sets it to grey and then to the colour
     * of the band. scoreCompleto, notificar2Score and crearScoreHTML read it, so they show
     * whatever the last recalculation left.
     */
    private int color = 0;
    private String texto = "";


    // Datos para logs de acciones
    private String idpat = "";
    /**
     * The patient ID and notes are kept between dialogs so the next dialog is filled in with them.
     * limpiarScore resets both to "" so the hints appear again. After a dialog is accepted with
     * empty fields, they hold the default strings, which later dialogs show as text and not as
     * hints.
     */
    private String observ = "";

    /**
     * Both stay null when the fragment is created without arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is only non-null while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    public DSSFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DSSFragment.
     */
    public static DSSFragment newInstance(String param1, String param2) {
        // Stores both strings in the arguments bundle. Arguments survive when the fragment is
        // recreated, and onCreate reads them back from there.
        DSSFragment fragment = new DSSFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected below would not run for
        // this fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }

    }

    /**
     * Forwards the URI to the host only while attached. After onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener. Any other context fails at attach time with a
        // RuntimeException.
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
        View rootView = inflater.inflate(R.layout.fragment_dss, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Casts the host to MainActivity, so hosting this fragment in any other activity throws
     * ClassCastException here. The snackbar and its text view are set up before the spinner
     * listeners, because every listener reaches mostrarResultado, which uses both.
     */
    public void initViews(final View rootView) {

        ((MainActivity) getActivity()).setChangeMenu();

        // Titulo del Toolbar
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // Acceso a la base de datos
        db = new DatabaseHelper(getActivity());

        // Fondo del FAB menu
        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The frame's background is the dimming overlay behind the floating menu, kept fully
        // transparent until the menu expands.
        frameLayout.getBackground().setAlpha(0);

        // FAB menu
        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(
                new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

                    @Override
                    public void onMenuExpanded() {

                        // Alpha 240 of 255 almost hides the form. The touch listener returns true,
                        // so every touch on the overlay is consumed and collapses the menu instead
                        // of reaching the views beneath.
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
                        // Removing the listener lets touches pass to the form again while the menu
                        // is closed.
                        frameLayout.setOnTouchListener(null);
                    }
                }
        );

        final FloatingActionButton actionLimpiar = (FloatingActionButton) rootView.findViewById(
                R.id.fab_limpiar);
        FloatingActionButton actionNotificar = (FloatingActionButton) rootView.findViewById(
                R.id.fab_notificar);
        FloatingActionButton actionSalvar = (FloatingActionButton) rootView.findViewById(
                R.id.fab_guardar);
        FloatingActionButton actionEnviar = (FloatingActionButton) rootView.findViewById(
                R.id.fab_email);

        // Clear acts at once. Notify, save and email all go through the patient dialog, each with
        // its own option string.
        actionLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(rootView);
            }
        });
        actionNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });

        actionSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });

        actionEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // Resultado del Score por Snackbar
        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, hence the test for versions above 16. The
        // horizontal gravity below is applied on every version.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // getDimension returns pixels, so the size is given in COMPLEX_UNIT_PX to avoid scaling it
        // a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration replaces the LENGTH_LONG given to make, so the result stays on
        // screen until it is replaced.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);
        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);

        // Obtenemos valores de los arrays
        final int[] intEdadV = getResources().getIntArray(R.array.dss_edadV_array);
        // Configuracion del Spinner Edad
        Spinner edadSpinner = (Spinner) rootView.findViewById(R.id.spnEdad);
        ArrayAdapter<CharSequence> edadAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.dss_edad_array, R.layout.score_spinner_item);
        edadAdapter.setDropDownViewResource(R.layout.score_spinner_item);
        edadSpinner.setAdapter(edadAdapter);
        edadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Both branches store the looked-up value, so an entry of -1 in the array leaves
                // id1 unset and any other entry becomes the points. For example, an entry of 3 at
                // the chosen position gives id1 = 3.
                int item = intEdadV[i];
                switch (item) {
                    case -1:
                        id1 = -1;
                        break;
                    default:
                        id1 = item;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id1 = -1;
                mostrarResultado();
            }
        });


        // Configuracion del Spinner Hepato
        Spinner hepatoSpinner = (Spinner) rootView.findViewById(R.id.spnHepato);
        ArrayAdapter<CharSequence> hepatoAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.dss_hepato_array, R.layout.score_spinner_item);
        hepatoAdapter.setDropDownViewResource(R.layout.score_spinner_item);
        hepatoSpinner.setAdapter(hepatoAdapter);
        hepatoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Points here are fixed by position instead of by an array: 1 gives 0, 2 gives
                // 8.5, and position 0 or any other position leaves the item unset (-1).
                if (i == 1) {
                    id2 = 0;
                } else if (i == 2) {
                    id2 = 8.5;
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
        });

        // Obtenemos valores de los arrays
        final int[] intPssV = getResources().getIntArray(R.array.dss_pssV_array);
        // Configuracion del Spinner PSS
        Spinner pssSpinner = (Spinner) rootView.findViewById(R.id.spnPSS);
        ArrayAdapter<CharSequence> pssAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.dss_pss_array, R.layout.score_spinner_item);
        pssAdapter.setDropDownViewResource(R.layout.score_spinner_item);
        pssSpinner.setAdapter(pssAdapter);
        pssSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int item = intPssV[i];
                switch (item) {
                    case -1:
                        id3 = -1;
                        break;
                    default:
                        id3 = item;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id3 = -1;
                mostrarResultado();
            }
        });

        // Obtenemos valores de los arrays
        final int[] intBlancasV = getResources().getIntArray(R.array.dss_blancasV_array);
        // Configuracion del Spinner Blancas
        Spinner blancasSpinner = (Spinner) rootView.findViewById(R.id.spnBlancas);
        ArrayAdapter<CharSequence> blancasAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.dss_blancas_array, R.layout.score_spinner_item);
        blancasAdapter.setDropDownViewResource(R.layout.score_spinner_item);
        blancasSpinner.setAdapter(blancasAdapter);
        blancasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int item = intBlancasV[i];
                switch (item) {
                    case -1:
                        id4 = -1;
                        break;
                    default:
                        id4 = item;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // Configuracion del Spinner Plaquetas
        Spinner plaquetasSpinner = (Spinner) rootView.findViewById(R.id.spnPlaquetas);
        ArrayAdapter<CharSequence> plaquetasAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.dss_plaquetas_array, R.layout.score_spinner_item);
        plaquetasAdapter.setDropDownViewResource(R.layout.score_spinner_item);
        plaquetasSpinner.setAdapter(plaquetasAdapter);
        plaquetasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Fixed points by position: 1 gives 0, 2 gives 4.5, and anything else leaves id5
                // unset.
                if (i == 1) {
                    id5 = 0;
                } else if (i == 2) {
                    id5 = 4.5;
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
        });

    }

    /**
     * Rebuilds the result from scratch on every call, so it depends only on the current id1 to
     * id5. A partial form is still classified as soon as any one item is chosen. Example: with
     * only the liver item at 8.5 and platelets at 4.5, the sum goes -1 → 8.5 → 13.0, which is
     * above 11.5, giving the red band and dss_valor_3.
     */
    private void mostrarResultado() {

        // Resultados finales
        total = -1;
        color = 0xffC0C0C0;
        texto = "";

        // Suma de valores
        total = sumarTotales(id1, total);
        // Each call folds in one item. Unset items (-1) are skipped, so the order of the calls
        // does not change the sum.
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);

        // Clasificacion total
        if (total >= 0) {
            // Bands are below 2.5, 2.5 to 11.5 inclusive, and above 11.5. The tests do not
            // overlap, so exactly one applies whenever total >= 0. Each band sets its own
            // color.
            if (total < 2.5) {
                color = 0xff4CAF50;
                texto = getResources().getString(R.string.dss_valor_1);
            }
            if (total >= 2.5 && total <= 11.5) {
                color = 0xffFF9800;
                texto = getResources().getString(R.string.dss_valor_2);
            }
            if (total > 11.5) {
                color = 0xfff43f36;
                texto = getResources().getString(R.string.dss_valor_3);
            }

            // Mensaje en Snackbar
            Comun.snackbarBottom(getActivity().getApplicationContext(),
                    tv, snack, total, texto);
        } else {
            // With no item chosen, the snackbar is still shown, but empty. It is not dismissed.
            tv.setText("");
            snack.show();

        }

        // The icon is refreshed on every recalculation, using the colour just chosen above.
        scoreCompleto(getView());

    }

    // Marca con un icono si todos los valores del score estan seleccionados
    public boolean scoreCompleto(View rootView){
        // The done icon appears only when all five items hold a value other than -1. Otherwise the
        // grey warning icon is shown, even if a band is already on screen. The return value is
        // always true and is ignored by mostrarResultado.
        ImageView img = (ImageView) rootView.findViewById(R.id.txtImg);
        if((id1 == -1 || id2 ==-1 || id3 == -1 || id4 == -1 || id5 == -1)){
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        } else {
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }


    // Eliminar las selecciones de los Spinners y el resultado
    public void limpiarScore(View rootView) {

        // Clearing the spinners and snackbar is left to Comun.limpiarScores. Here only the
        // remembered patient ID and notes are reset, so the next dialog shows hints again.
        Comun.limpiarScores(rootView, tv, snack);
        idpat = "";
        observ = "";
    }

    // Generar mensaje de notificacion
    public void notificarScore() {
        // The option string must match a case in dialogoId: "save" and "notify" are matched
        // exactly, and any other string leads to email.
        dialogoId("notify");
    }

    // Salvar Score como html
    public void salvarScore() {
        dialogoId("save");
    }

    // Enviar por email
    public void enviarScore() {
        dialogoId("email");
    }

    // Pantalla Info del Caculador
    public void infoScore() {

        // Keys "info", "link" and "opc" plus the title are what InfoFragment receives. Because
        // setArguments is called after newInstance, this bundle is the one the new fragment ends
        // up with.
        Bundle information = new Bundle();
        information.putString(ARG_SECTION_TITLE, mParam1);
        information.putString("info", getResources().getString(R.string.info_dss));
        information.putString("link", getResources().getString(R.string.dss_link));
        information.putString("opc", ARG_SECTION_OPC);
        Fragment fragmentInfo = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_dss), getResources().getString(R.string.dss_link),
                ARG_SECTION_OPC);
        fragmentInfo.setArguments(information);
        // Replacing the fragment destroys this fragment's view and so triggers onDestroyView.
        // addToBackStack lets Back bring the score screen back.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content,
                fragmentInfo).addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }


    // Generar mensaje de notificacion
    public void notificar2Score(String idPaciente) {

        // Picks the notification colour from the ARGB value left by the last mostrarResultado
        // call, so it reflects the band shown on screen.
        int color_notif;
        // Compares against exact ARGB values. Any other color, including the 0xfff43f36 set by
        // mostrarResultado, gives the red notification, except an empty form (total -1), which
        // gives the grey one.
        if (color == 0xff4CAF50) {
            color_notif = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == 0xffFF9800) {
            color_notif = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            color_notif = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            color_notif = Comun.getColorGoo(getContext(), R.color.rojo);
        }

        String app_title = getResources().getString(R.string.title_activity_dss);
        String opcion = getClass().getSimpleName();

        // The dialog path already puts the default string in place of an empty ID, but this method
        // is public, so the check is repeated for direct callers.
        String idpaciente = idPaciente;
        if (idpaciente.equals("")) {
            idpaciente = getResources().getString(R.string.paciente_id_default);
        }
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(),
                opcion, app_title, idpaciente, total, texto, color_notif);

        // Collapsing here also runs onMenuCollapsed, which hides the overlay again.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }

    }

    // Dialogo para añadir ID del paciente
    public void dialogoId(final String opcion) {

        // The action runs only when Accept is pressed. Cancel and dismissing the dialog leave
        // idpat, observ and the stored data unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null parent is used because the dialog supplies the container for this view.
        View dlgId = inflater.inflate(R.layout.id_dialog, null);

        builder.setView(dlgId);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);
        final EditText ev = (EditText) dlgId.findViewById(R.id.edtPacienteId);
        // An empty stored ID gives a hint, which getText later reads as empty. A stored ID is
        // placed as real text.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) dlgId.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }
        builder.setPositiveButton(getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Tomar el dato de edtPacienteId
                        idpat = ev.getText().toString();
                        // An empty field becomes the default ID. That value is saved in idpat, so
                        // the next dialog shows it as text.
                        if (idpat.equals("")) {
                            idpat = getResources().getString(R.string.paciente_id_default);
                        }

                        // Tomar el dato de edtObservaciones
                        observ = evObs.getText().toString();
                        if (observ.equals("")) {
                            observ = getResources().getString(R.string.paciente_sin_obs);
                        }

                        // Only "save" and "notify" are matched. Every other option string,
                        // including "email", goes to the default branch and sends by email.
                        switch (opcion) {
                            case "save":
                                // The result text uses "<br/>" for HTML. crearScoreHTML turns it
                                // back into line breaks for its log entry.
                                crearScoreHTML(getResources().getString(R.string.title_activity_dss),
                                        idpat,
                                        observ,
                                        getResources().getString(R.string.total_score) +
                                                total + "<br/>" + texto,
                                        "salvar");
                                break;
                            case "notify":
                                // Notificar y salvar log
                                notificar2Score(idpat);

                                // The notify log uses "\n" directly, since this text is never put
                                // into HTML.
                                String contenido = Comun.crearMsgLogs(
                                        getResources().getString(R.string.notificar),
                                        getResources().getString(R.string.title_activity_dss),
                                        idpat,
                                        observ,
                                        getResources().getString(R.string.total_score) + total
                                                + "\n" + texto);
                                Logs log = new Logs(contenido);
                                // The notification is created before the log is written, so a
                                // failure while writing the log does not stop the notification.
                                db.createLogs(log);
                                break;
                            default:
                                crearScoreHTML(getResources().getString(R.string.title_activity_dss),
                                        idpat,
                                        observ,
                                        getResources().getString(R.string.total_score) +
                                                total + "<br/>" + texto,
                                        "email");
                                break;
                        }
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Cancelling leaves the fields as they were, so text typed and then
                        // cancelled is lost.
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Collapsing after show removes the overlay behind the dialog whichever button was used.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }

    }

    // Crear fichero HTML con el score seleccionado
    public void crearScoreHTML(String scorename, String patId, String observ, String res,
            String op) {

        // Replaces an empty ID with the default, so the HTML, log and assessment never hold a
        // blank patient ID.
        String idPaciente = patId;
        if (idPaciente.equals("")) {
            idPaciente = getResources().getString(R.string.paciente_id_default);
        }
        // The HTML is built before the branch, so saving and emailing both use the same content,
        // made from the current colour and total.
        String fileContent = Comun.crearHTMLScore(getActivity().getApplicationContext(),rlt01, scorename,
                idPaciente, observ, res, color, total);

        // "salvar" stores a log and an Assessment that holds the full HTML. Any other value of op
        // writes the HTML to a cache file and starts an email.
        if (op.equals("salvar")) {

            // Salvar el logs de guardar el score
            String contenido = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                    scorename, idPaciente, observ, res.replace("<br/>", "\n"));
            Logs log = new Logs(contenido);
            db.createLogs(log);
            // The assessment keeps the total, band text and colour separately from the HTML, as
            // they were at the moment of saving.
            Assessment received = new Assessment(idPaciente, scorename, fileContent, total, texto,
                    color, observ);
            db.createAssessment(received);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score),
                    Toast.LENGTH_SHORT).show();

        } else {
            try {

                // Salvar el file en cache
                String file = "score.html";

                // Salvar el logs de envio del score por email
                String contenido = Comun.crearMsgLogs(getResources().getString(R.string.email),
                        scorename, idPaciente, observ, res.replace("<br/>", "\n"));
                // The email log is written before the file and the intent, so it is stored even
                // when the file write throws or no email app is found.
                Logs log = new Logs(contenido);
                db.createLogs(log);

                // The cache file must be written before the intent is built, because the intent
                // refers to it by the name "score.html".
                Comun.createCachedFile(getActivity(), file, fileContent);
                startActivity(Comun.getSendEmailIntent(
                        getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_dss),
                        getResources().getString(R.string.email_adj),
                        file
                ));

            } catch (IOException e) {
                // A failed file write is printed and shown in a toast.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    // Menu principal
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adds the info and alarm entries handled in onOptionsItemSelected.
        inflater.inflate(R.menu.score, menu);
    }

    // Menu Principal
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the info and alarm items are handled here. Any other item goes to the superclass.
        switch (id) {
            case R.id.action_info:
                infoScore();
                return true;
            case R.id.action_alarma:
                // The numbers 1, 120 and 10 and this class's simple name are passed unchanged to
                // Comun.dialogoAlarm.
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(),
                        getResources().getString(R.string.title_activity_dss),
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
        // Only asks for garbage collection; the runtime may ignore the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The option argument decides which navigation title is restored: "lista" gives nav_lista,
        // and any other value gives nav_home.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Adds up the chosen items with -1 meaning "nothing yet". Unset items (-1) are skipped, and
     * the first chosen value replaces the -1 instead of being added to it. Example: (-1, -1) gives
     * -1, (0, -1) gives 0, and (8.5, 0) gives 8.5. A chosen 0 therefore moves the total off -1 and
     * lets the bands be applied.
     */
    public double sumarTotales(double dato, double total_calculado) {
        if (total_calculado == -1) {
            if (dato != -1) {
                total_calculado = dato;
            }
        } else {
            if (dato != -1) {
                total_calculado += dato;
            }
        }
        return total_calculado;
    }

    /**
     * This interface must be implemented by activities that contain this fragment to allow an
     * interaction in this fragment to be communicated to the activity and potentially other
     * fragments contained in that activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The only member: the host receives the URI passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }

}

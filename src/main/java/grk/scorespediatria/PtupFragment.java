/*
 * Runs a seven-criterion score screen: each spinner maps its selected position to a point value
 * from a matching integer resource array, and mostrarResultado sums those points into a total. The
 * total is sorted into three bands (0–1, 2–4, 5 and above), each with its own colour and message,
 * which are shown in a snackbar that stays on screen. Fields id1–id7 hold each criterion's points,
 * with -1 meaning nothing is chosen. mostrarResultado rebuilds total, color and texto from these
 * fields after every change, and the notify, save and email paths read them later. The notify
 * button in the floating menu opens dialogoId, which collects a patient id and notes and then
 * posts a notification with a log entry, or builds an HTML report that is either stored in the
 * database or attached to an email. The host must be a MainActivity that implements
 * OnFragmentInteractionListener, and initViews must run before any selection event, because it
 * creates the snackbar, its text view and the database helper.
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

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PtupFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class PtupFragment extends Fragment {

    // sufijo para los mensajes LogCat
    private static final String TAG = "PediatricScores";
    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards events only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created once in initViews and shared by mostrarResultado and limpiarScore. It is kept on
     * screen indefinitely rather than timing out.
     */
    private Snackbar snack;
    /**
     * The snackbar's own message view, restyled once in initViews so the result text is centred
     * and can wrap to five lines.
     */
    private TextView tv;
    /**
     * Collapsed after the dialog opens or a notification is posted, so the dimmed overlay does not
     * stay up.
     */
    private FloatingActionsMenu fabMenu;

    // Creacion Base de Datos
    private DatabaseHelper db;

    // Id de cada seccion
    /**
     * The fragment argument representing the section id.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Key for the second argument. onDestroyView compares its value with "lista" to choose which
     * title to hand back to MainActivity.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    // Valores seleccionados de cada criterio y resultado
    private int id1 = -1;
    /**
     * Together with id1 above, id2 through id7 hold the points of the seven criteria in spinner
     * order. -1 means "not chosen" and is skipped by sumarTotales, while 0 is a real score.
     */
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    private int id6 = -1;
    private int id7 = -1;
    /**
     * Stays -1 only while all seven criteria are unchosen. Otherwise it is the sum of the chosen
     * points and picks the result band.
     */
    private int total = -1;
    /**
     * ARGB colour of the current band. mostrarResultado resets it to a neutral value before
     * banding. scoreCompleto, notificar2Score and the HTML report all read it.
     */
    private int color = 0;
    /**
     * Message string of the current band, or empty when no criterion is chosen.
     */
    private String texto = "";

    // ids para Notificacion
    private String idpat = "";
    /**
     * idpat and observ remember what the dialog last accepted so the next dialog can prefill them.
     * limpiarScore empties both.
     */
    private String observ = "";

    // HTML
    private RelativeLayout rlt01;

    // Google Analytics
    private Tracker mTracker;

    /**
     * mParam1 is the screen title, used for the action bar and passed on to InfoFragment.
     */
    private String mParam1;
    /**
     * mParam2 is the option string that onDestroyView checks.
     */
    private String mParam2;

    public PtupFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the argument bundle rather than fields, so onCreate can read them back
     * when the system recreates the fragment.
     */
    public static PtupFragment newInstance(String param1, String param2) {
        PtupFragment fragment = new PtupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * setHasOptionsMenu(true) is what makes the framework call onCreateOptionsMenu and
     * onOptionsItemSelected for this fragment.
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

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement the listener, instead of
     * failing later in onButtonPressed.
     */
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

    /**
     * Dropping the reference keeps a detached fragment from holding on to its old activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The view is inflated without being attached to the container (attachToRoot is false),
     * because the fragment manager attaches it itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ptup, container, false);
        initViews(view);
        return view;
    }


    /**
     * Called from onCreateView with the freshly inflated root. v is captured by the clear button
     * so that limpiarScore works on the whole layout, not on the clicked button.
     */
    public void initViews(final View v) {
        ((MainActivity) getActivity()).setChangeMenu();

        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // Creacion Base de Datos
        db = new DatabaseHelper(getActivity());

        // Boton FAB Menu Layer
        final FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and only dims while the floating menu is expanded.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) v.findViewById(R.id.fab_menu);
        // On expand, the overlay's alpha goes to 240 of 255 and any touch on it collapses the
        // menu. On collapse, the alpha returns to 0 and the touch listener is removed, so the
        // overlay stops intercepting taps.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Returning true consumes the touch, so it does not also reach the views
                        // under the dimmed overlay.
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

        // Boton FAB Menu Item
        final FloatingActionButton fabLimpia = (FloatingActionButton) v.findViewById(R.id.fab_limpiar);
        final FloatingActionButton fabNotifica = (FloatingActionButton) v.findViewById(R.id.fab_notificar);
        final FloatingActionButton fabSalva = (FloatingActionButton) v.findViewById(R.id.fab_guardar);
        final FloatingActionButton fabEnvia = (FloatingActionButton) v.findViewById(R.id.fab_email);

        // The clear button resets the form, and the notify button opens the patient dialog. The
        // save and email buttons only show a toast.
        fabLimpia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                limpiarScore(v);
            }
        });
        fabNotifica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });
        fabSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });
        fabEnvia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        // Made with empty text. The LENGTH_LONG given here is replaced by LENGTH_INDEFINITE a few
        // lines below, so the result stays visible until changed.
        snack = Snackbar.make(v, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17 up. The gravity set next centres the text on
        // every version.
        if (Build.VERSION.SDK_INT > 16)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // COMPLEX_UNIT_PX is used because getDimension already returns the size converted to
        // pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);
        // The container handed to Comun.crearHTMLScore when the report is built.
        rlt01 = (RelativeLayout) v.findViewById(R.id.rtl01);

        // Oxigenoterapia
        final int oxi[] = getResources().getIntArray(R.array.ptu_oxigenoterapiaV_array);
        // oxi[i] is the point value for spinner position i, so the label array and the value array
        // must have the same length and order. A value of -1 leaves the criterion unscored.
        Spinner ptuOxigenoterapia = (Spinner) v.findViewById(R.id.spnOxigenoterapia);
        ArrayAdapter<CharSequence> adapterSip = ArrayAdapter.createFromResource(getActivity(),
                R.array.ptu_oxigenoterapia_array,
                R.layout.score_spinner_item);
        adapterSip.setDropDownViewResource(R.layout.score_spinner_item);
        ptuOxigenoterapia.setAdapter(adapterSip);
        ptuOxigenoterapia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Both branches come down to id1 = oxi[i]. For example, if position 2 holds the
                // value 3, id1 becomes 3, and a -1 entry stores -1.
                int temp = oxi[i];

                if (temp != -1) {
                    id1 = temp;
                } else {
                    id1 = -1;
                }
                // Runs on every change, including the first selection the spinner reports after
                // layout, so the result is always rebuilt from all seven fields.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Losing the selection clears the criterion, so it drops out of the total.
                id1 = -1;
                mostrarResultado();
            }
        });

        // Respiratorio
        final int resp[] = getResources().getIntArray(R.array.ptu_respiratorioV_array);
        // Same position-to-points pattern as above, feeding id2.
        final Spinner ptuRespiratorio = (Spinner) v.findViewById(R.id.spnRespiratorio);
        ArrayAdapter<CharSequence> adapterRespiratorio = ArrayAdapter.createFromResource(getActivity(),
                R.array.ptu_respiratorio_array,
                R.layout.score_spinner_item);
        adapterRespiratorio.setDropDownViewResource(R.layout.score_spinner_item);
        ptuRespiratorio.setAdapter(adapterRespiratorio);
        ptuRespiratorio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int temp = resp[position];

                if (temp != -1) {
                    id2 = temp;
                } else {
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

        // Hemodinamica
        final int hemodinamica[] = getResources().getIntArray(R.array.ptu_hemodinamicaV_array);
        // Same pattern, feeding id3.
        final Spinner ptuHemodinamica = (Spinner) v.findViewById(R.id.spnHemodinamica);
        ArrayAdapter<CharSequence> adapterHemodinamica = ArrayAdapter.createFromResource(getActivity(),
                R.array.ptu_hemodinamica_array,
                R.layout.score_spinner_item);
        adapterHemodinamica.setDropDownViewResource(R.layout.score_spinner_item);
        ptuHemodinamica.setAdapter(adapterHemodinamica);
        ptuHemodinamica.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int temp = hemodinamica[position];

                if (temp != -1) {
                    id3 = temp;
                } else {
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

        // Neurologico
        final int neurologico[] = getResources().getIntArray(R.array.ptu_neurologicoV_array);
        // Same pattern, feeding id4.
        final Spinner ptuNeurologico = (Spinner) v.findViewById(R.id.spnNeurologico);
        ArrayAdapter<CharSequence> adapterNeurologico = ArrayAdapter.createFromResource(getActivity(),
                R.array.ptu_neurologico_array,
                R.layout.score_spinner_item);
        adapterNeurologico.setDropDownViewResource(R.layout.score_spinner_item);
        ptuNeurologico.setAdapter(adapterNeurologico);
        ptuNeurologico.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int temp = neurologico[position];

                if (temp != -1) {
                    id4 = temp;
                } else {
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

        // Necesidad por situaciones
        final int necesidad[] = getResources().getIntArray(R.array.ptu_necesidadV_array);
        // Same pattern, feeding id5.
        final Spinner ptuNecesidad = (Spinner) v.findViewById(R.id.spnNecesidad);
        ArrayAdapter<CharSequence> adapterNecesidad = ArrayAdapter.createFromResource(getActivity(),
                R.array.ptu_necesidad_array,
                R.layout.score_spinner_item);
        adapterNecesidad.setDropDownViewResource(R.layout.score_spinner_item);
        ptuNecesidad.setAdapter(adapterNecesidad);
        ptuNecesidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int temp = necesidad[position];

                if (temp != -1) {
                    id5 = temp;
                } else {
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

        // Via para soporte
        final int via[] = getResources().getIntArray(R.array.ptu_viaV_array);
        // Same pattern, feeding id6.
        final Spinner ptuVia = (Spinner) v.findViewById(R.id.spnVia);
        ArrayAdapter<CharSequence> adapterVia = ArrayAdapter.createFromResource(getActivity(),
                R.array.ptu_via_array,
                R.layout.score_spinner_item);
        adapterVia.setDropDownViewResource(R.layout.score_spinner_item);
        ptuVia.setAdapter(adapterVia);
        ptuVia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int temp = via[position];

                if (temp != -1) {
                    id6 = temp;
                } else {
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

        // Tratamiento o respuesta a la atencion
        final int tratamiento[] = getResources().getIntArray(R.array.ptu_tratamientoV_array);
        // Same pattern, feeding id7.
        final Spinner ptuTratamiento = (Spinner) v.findViewById(R.id.spnTratamiento);
        ArrayAdapter<CharSequence> adapterTratamiento = ArrayAdapter.createFromResource(getActivity(),
                R.array.ptu_tratamiento_array,
                R.layout.score_spinner_item);
        adapterTratamiento.setDropDownViewResource(R.layout.score_spinner_item);
        ptuTratamiento.setAdapter(adapterTratamiento);
        ptuTratamiento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int temp = tratamiento[position];

                if (temp != -1) {
                    id7 = temp;
                } else {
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
    }

    /**
     * Starts from total -1 and folds each criterion in with sumarTotales, so unchosen ones are
     * skipped. For example, id1=1, id2=2 with the rest at -1 gives total 3, which falls in the 2–4
     * band.
     */
    private void mostrarResultado() {
        total = -1;
        color = 0xffc0c0c0;
        texto = "";

        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);
        total = sumarTotales(id7, total);

        // Only when all seven are unchosen. The snackbar is still shown, but with blank text.
        if (total < 0) {
            tv.setText("");
            snack.show();
        } else {
            // The three ranges do not overlap and together cover every total of 0 or more. For
            // example, 1 is in the first band, 2 in the second and 5 in the third.
            if ((total >= 0) && (total <= 1)) {
                color = 0xff4caf50;
                texto = getResources().getString(R.string.ptu_valor_1);
            }
            if ((total >= 2) && (total <= 4)) {
                color = 0xffff9800;
                texto = getResources().getString(R.string.ptu_valor_2);

            }
            if (total >= 5) {
                color = 0xfff44336;
                texto = getResources().getString(R.string.ptu_valor_3);
            }

            // Passes the total and band message, with the snackbar and its view, to
            // Comun.snackbarBottom.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        }
        // Runs on both branches, so the status icon always matches the current selections.
        scoreCompleto(getView());
    }

    /**
     * The form counts as complete only when none of the seven fields is -1. The done icon is then
     * tinted with the colour resource that Comun.recuperarColor returns for color. Otherwise a
     * grey warning icon is shown. The method returns true in every case.
     */
    public boolean scoreCompleto(View v) {
        ImageView imagen;

        imagen = (ImageView) v.findViewById(R.id.txtImg);
        if ((id1 != -1) && (id2 != -1) && (id3 != -1) && (id4 != -1) && (id5 != -1) && (id6 != -1) && (id7 != -1)) {
            imagen.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imagen.setImageResource(R.mipmap.ic_done);
        } else {
            imagen.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imagen.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    /**
     * Passes the root view, the snackbar and its text view to Comun.limpiarScores, then forgets
     * the dialog values so the next dialog shows hints again.
     */
    public void limpiarScore(View v) {
        Comun.limpiarScores(v, tv, snack);

        idpat = "";
        observ = "";
    }

    /**
     * The only way from the floating menu to the patient dialog. Its "notify" option leads to
     * notificar2Score.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    /**
     * Shows the pplus_funcion message instead of opening the dialog.
     */
    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * The arguments InfoFragment.newInstance sets are then replaced by setArguments with a bundle
     * keyed "info", "link" and "opc". The replacement is added to the back stack under this class
     * name so Back returns here, and MainActivity then receives mParam1 through setOriginalMenu.
     */
    public void infoScore() {
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_ptu));
        args.putString("link", getResources().getString(R.string.ptu_link));
        args.putString("opc", "opcion");
        Fragment newFragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_ptu),
                getResources().getString(R.string.ptu_link), "opcion");
        newFragment.setArguments(args);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_content, newFragment).addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Reads the shared color, total and texto, so it reflects the last mostrarResultado call. The
     * empty-id fallback below matters only for callers that skip dialogoId, which always passes a
     * non-empty id.
     */
    public void notificar2Score(String idpaciente) {
        int colorn;
        String titulo, patid;

        // Only the exact green and orange values map to their notification colours. Any other
        // value maps to red, except the grey left in place while no criterion is chosen
        // (total -1), which maps to grey.
        if (color == 0xff4caf50) colorn = Comun.getColorGoo(getContext(), R.color.verde);
        else if (color == 0xffff9800) colorn = Comun.getColorGoo(getContext(), R.color.naranja);
        else if (total == -1) colorn = Comun.getColorGoo(getContext(), R.color.gris);
        else colorn = Comun.getColorGoo(getContext(), R.color.rojo);

        titulo = getResources().getString(R.string.title_activity_ptup);
        if (idpaciente.equals("")) patid = getResources().getString(R.string.paciente_id_default);
        else patid = idpaciente;

        // The class's simple name is passed as the source tag, together with the title, patient
        // id, total, message and notification colour.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(),
                titulo, patid, total, texto, colorn);

        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Any opcion other than "notify" or "save" takes the email path. Accepting stores the typed or
     * default values back into idpat and observ.
     */
    public void dialogoId(final String opcion) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        final LayoutInflater li = getActivity().getLayoutInflater();
        View dialogo = li.inflate(R.layout.id_dialog, null);

        alertDialog.setView(dialogo);
        alertDialog.setTitle(getResources().getString(R.string.paciente));
        alertDialog.setMessage(getResources().getString(R.string.paciente_id));
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setCancelable(true);

        final EditText ev = (EditText) dialogo.findViewById(R.id.edtPacienteId);
        // A hint leaves the field empty, so accepting it unchanged substitutes the default id. A
        // remembered value is placed as real text instead.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }
        final EditText evObs = (EditText) dialogo.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        alertDialog.setPositiveButton(getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Empty input is replaced by the default string and remembered, so the
                        // next dialog opens with that default already filled in as text.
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
                                // The log text separates total and message with a newline. The
                                // HTML paths use <br/> and convert it back to a newline before
                                // logging.
                                String addlog = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                        getResources().getString(R.string.title_activity_ptup), idpat, observ,
                                        getResources().getString(R.string.total_score) + total + "\n" + texto);
                                Logs log = new Logs(addlog);
                                db.createLogs(log);
                                break;

                            // Saves locally: crearScoreHTML with "salvar" stores a log entry and
                            // an Assessment row.
                            case "save":
                                crearScoreHTML(getResources().getString(R.string.title_activity_ptup), idpat,
                                        observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto,
                                        "salvar");
                                break;

                            // Covers "email" and any other value, building the report and sending
                            // it with envio "email".
                            default:
                                crearScoreHTML(getResources().getString(R.string.title_activity_ptup), idpat,
                                        observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto,
                                        "email");
                                break;
                        }
                    }
                });
        alertDialog.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling leaves idpat and observ as they were.
                        dialog.cancel();
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
        // Collapses the menu after the dialog is shown, so the overlay behind the dialog goes back
        // to transparent.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * The observ parameter hides the field of the same name. The HTML is built from rlt01 plus the
     * current color and total, whatever the value of envio. "salvar" stores it, and any other
     * value writes it to a cache file and sends it by email.
     */
    public void crearScoreHTML(String titulo, String idpaciente, String observ, String resultado, String envio) {
        String patid, html, addmsg;

        if (idpaciente.equals("")) patid = getResources().getString(R.string.paciente_id_default);
        else patid = idpaciente;

        html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, patid, observ,
                resultado, color, total);

        switch (envio) {
            case "salvar":
                // Guarda log del Score
                addmsg = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                        titulo, patid, observ, resultado.replace("<br/>", "\n"));
                Logs log2 = new Logs(addmsg);
                db.createLogs(log2);

                // The row keeps the full HTML with the raw total, message, colour and notes, so it
                // can be reused without rebuilding the report.
                Assessment assessment = new Assessment(patid, titulo, html,
                        total, texto, color, observ);
                db.createAssessment(assessment);

                Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
                break;

            default:
                try {
                    // Guarda email del Score en Log
                    addmsg = Comun.crearMsgLogs(getResources().getString(R.string.email),
                            titulo, patid, observ, resultado.replace("<br/>", "\n"));
                    Logs log3 = new Logs(addmsg);
                    db.createLogs(log3);

                    // The file name given to createCachedFile and to getSendEmailIntent must
                    // match, and the file is written before the intent is started.
                    Comun.createCachedFile(getActivity(), "score.html", html);
                    startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                            getResources().getString(R.string.title_activity_ptup),
                            getResources().getString(R.string.email_adj), "score.html"));
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Called only because onCreate enabled the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.score, menu);
    }

    /**
     * Both score actions show the same pplus_funcion message. Any other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runtime.gc only asks the VM to collect and does not guarantee that anything is freed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the screen was opened with option "lista", MainActivity gets the nav_lista title.
        // Any other option gives it nav_home.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * -1 is the "nothing yet" marker on both sides. Traces: (-1,-1) gives -1; (2,-1) gives 2;
     * (3,2) gives 5; (-1,5) stays 5; (0,-1) gives 0, so a zero score still counts as chosen.
     */
    public int sumarTotales(int id, int total) {
        if (total == -1) {
            if (id != -1) {
                total = id;
            }
        } else {
            if (id != -1) {
                total = total + id;
            }
        }
        return total;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri forwarded by onButtonPressed while the fragment is attached.
         */
        void onFragmentInteraction(Uri uri);
    }
}

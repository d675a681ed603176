/*
 * Fragment that turns a typed peso and a spinner posicion into five size and length values, shows
 * them in a results panel and a persistent snackbar, and lets the user notify, save or email the
 * result. initViews wires every widget. Each edit of the peso field or change of the spinner
 * updates the shared fields peso and posicion and calls mostrarResultado, which recomputes the
 * values, fills total, texto and textoumb, and then lets scoreCompleto show or hide the panel. The
 * notify, save and email actions all pass through dialogoId, which collects an identifier and
 * observations before calling notificar2Score or crearScoreHTML, so those reflect the last
 * mostrarResultado run. The host activity must implement OnFragmentInteractionListener and is cast
 * to MainActivity for title and menu changes.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import java.text.DecimalFormat;

/**
 * Score screen that keeps its inputs and last results in instance fields shared by the listeners,
 * the dialog and the export methods.
 */
public class ETUFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreate; the first value becomes the
     * action bar title, the second tells onDestroyView which menu to restore.
     */
    public static final String ARG_SECTION_TITLE    = "section_number";
    public static final String ARG_SECTION_OPC      = "opcion";

    // Log. de depuracion
    private static final String TAG = "PediatricScores";
    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed forwards only while
     * it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    // Analytics
    private Tracker mTracker;

    // Variables auxiliares comunes a todos los fragments
    private TextView tv;
    /**
     * Floating actions menu; dialogoId and notificar2Score collapse it after acting so the dimmed
     * overlay goes away.
     */
    private FloatingActionsMenu fabMenu;
    /**
     * Snackbar kept for the whole view lifetime; its text view tv is styled once in initViews and
     * refilled by mostrarResultado.
     */
    private Snackbar snack;
    /**
     * Created in initViews and used to store Logs entries and Assessment records.
     */
    private DatabaseHelper db;

    // Variables auxiliares especificas del fragment
    private RelativeLayout rlt01;
    /**
     * Label and value pairs for the five results; ocultarResultado switches all ten views
     * together.
     */
    private TextView txtETTSize, txtETTLong, txtETTSizeValue, txtETTLongValue;
    private TextView txtUMBSize, txtUACLong, txtUMBSizeValue, txtUACLongValue;
    private TextView txtUVCLongValue, txtUVCLong;
    private EditText etxtPeso;
    /**
     * -1 means no spinner choice yet; otherwise the spinner index, where 0 selects the first
     * length rule in mostrarResultado.
     */
    private int posicion;
    /**
     * peso is -1 while the field is empty or rejected and holds the accepted number otherwise;
     * total receives the first computed size and is what notifications and saved records carry.
     */
    private double total = -1, peso;
    /**
     * Starts at 0 and is set to -11751600 on every mostrarResultado call; notificar2Score, the
     * HTML report and saved records read it.
     */
    private int color = 0;
    /**
     * texto and textoumb are the result strings rebuilt by mostrarResultado; idpat and observ keep
     * the last dialog entries until limpiarScore empties them.
     */
    private String texto = "", textoumb = "", idpat ="", observ = "";

    // Parametros que recibe el fragment y recupera de los bundle
    private String mParam1;
    /**
     * Null when no arguments were supplied; onDestroyView switches on it.
     */
    private String mParam2;

    public ETUFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the arguments bundle so they survive re-creation, which goes through
     * the empty constructor.
     */
    public static ETUFragment newInstance(String param1, String param2) {
        ETUFragment fragment = new ETUFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fuerza a que el fragment pase por el onCreateOptionsMenu.
        setHasOptionsMenu(true);
        // Arguments are absent when the fragment is built with the bare constructor; then both
        // parameters stay null.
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
        // Fails fast with a RuntimeException when the host does not implement the listener, so
        // mListener never holds another type.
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
        // Dropped so the detached activity is not referenced any more.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        View v = inflater.inflate(R.layout.fragment_etu, container, false);
        initViews(v);

        return v;
    }

    /**
     * Must finish before any listener fires, since mostrarResultado, scoreCompleto and
     * ocultarResultado use the views and fields assigned here.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity)getActivity()).setActionBarTitle(mParam1);

        // One helper per created view; used later for log and assessment inserts.
        db = new DatabaseHelper(getActivity());

        // Implementacion del FAB menu
        final FrameLayout frameLayout= (FrameLayout) view.findViewById(R.id.frame_layout);

        // The overlay starts fully transparent and only dims while the menu is expanded.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Dims the content to alpha 240 of 255 and makes any touch on the overlay collapse
                // the menu; returning true consumes the event so it does not reach the form
                // beneath.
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
                // Restores transparency and removes the touch listener so touches reach the form
                // again.
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
            }
        });

        // Each action button only delegates; notify, save and email first show the identifier
        // dialog.
        FloatingActionButton fab_limpiar = (FloatingActionButton)view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab_notificar = (FloatingActionButton)view.findViewById(R.id.fab_notificar);
        FloatingActionButton fab_guardar = (FloatingActionButton)view.findViewById(R.id.fab_guardar);
        FloatingActionButton fab_email = (FloatingActionButton)view.findViewById(R.id.fab_email);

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

        // Snackbar con menu en el borde inferior
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // Text view inside the snackbar, looked up by the support library id so the result can be
        // centered, resized and limited to five lines.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // Centra el resultado del score
        if(Build.VERSION.SDK_INT > 16) {
            // setTextAlignment exists only from API 17, hence the SDK check; the gravity call
            // below also covers older devices.
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);  // Numero de lineas visibles

        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result bar on screen, overriding the LENGTH_LONG given to
        // make.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // Respuestas Score
        rlt01 =  (RelativeLayout) view.findViewById(R.id.rtl01);
        txtETTSize = (TextView) view.findViewById(R.id.txtETTSize);
        txtETTSizeValue = (TextView) view.findViewById(R.id.txtETTSizeValue);
        txtETTLong = (TextView) view.findViewById(R.id.txtETTLong);
        txtETTLongValue = (TextView) view.findViewById(R.id.txtETTLongValue);
        txtUMBSize = (TextView) view.findViewById(R.id.txtUMBSize);
        txtUMBSizeValue = (TextView) view.findViewById(R.id.txtUMBSizeValue);
        txtUACLong = (TextView) view.findViewById(R.id.txtUACLong);
        txtUACLongValue = (TextView) view.findViewById(R.id.txtUACLongValue);
        txtUVCLong = (TextView) view.findViewById(R.id.txtUVCLong);
        txtUVCLongValue = (TextView) view.findViewById(R.id.txtUVCLongValue);

        // Results start hidden; scoreCompleto reveals them once both inputs are valid.
        ocultarResultado(false);

        // Implementacion del Spinner
        posicion = -1;
        // posicion was reset to -1 just above, so scoreCompleto shows the warning icon until the
        // spinner reports a selection.
        Spinner spinner = (Spinner) view.findViewById(R.id.spnPosicion);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.etu_posicion_array, R.layout.score_spinner_item);
        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Every selection recomputes at once.
                posicion = pos;
                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection the first index is assumed.
                posicion = 0;
                mostrarResultado();
            }
        });

        // Implementacion del TextChangedListener para el edit text
        peso = -1;
        // peso was reset to -1 just above, so the form counts as incomplete until a number is
        // accepted.
        etxtPeso = (EditText) view.findViewById(R.id.etxtPeso);
        etxtPeso.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int before, int count, int after) {  }

            @Override
            public void onTextChanged(CharSequence cs, int start, int lengthBefore, int lengthAfter) {  }

            @Override
            public void afterTextChanged(Editable es) {
                double pesoed;
                String pesodec = es.toString();
                // Reset before parsing, so empty, unparsable or out-of-range text leaves peso at
                // -1 and scoreCompleto hides the results.
                peso = -1.0;
                if(!pesodec.isEmpty()) {
                    try {
                        pesoed = Double.parseDouble(pesodec);

                        // Accepts only 0.3 to 6.0 inclusive; for example 7 or 0.2 set an error on
                        // the field while 2.5 is stored.
                        if (!(pesoed >= 0.3 && pesoed <= 6.0)) {
                            etxtPeso.setError(getString(R.string.etu_err01));
                        } else {
                            peso = pesoed;
                        }
                    } catch(NumberFormatException nfe) {
                        // Text such as a lone dot or minus sign fails to parse and gets the same
                        // error.
                        etxtPeso.setError(getString(R.string.etu_err01));
                    }
                }
                // Runs even after an error so the panel and snackbar drop stale results.
                mostrarResultado();
            }
        });
    }

    /**
     * Despite the name, true makes all ten result views visible and false removes them from the
     * layout with GONE.
     */
    private void ocultarResultado(Boolean ver) {
        if (ver) {
            txtETTSize.setVisibility(View.VISIBLE);
            txtETTSizeValue.setVisibility(View.VISIBLE);
            txtETTLong.setVisibility(View.VISIBLE);
            txtETTLongValue.setVisibility(View.VISIBLE);
            txtUMBSize.setVisibility(View.VISIBLE);
            txtUMBSizeValue.setVisibility(View.VISIBLE);
            txtUACLong.setVisibility(View.VISIBLE);
            txtUACLongValue.setVisibility(View.VISIBLE);
            txtUVCLong.setVisibility(View.VISIBLE);
            txtUVCLongValue.setVisibility(View.VISIBLE);
        } else {
            txtETTSize.setVisibility(View.GONE);
            txtETTSizeValue.setVisibility(View.GONE);
            txtETTLong.setVisibility(View.GONE);
            txtETTLongValue.setVisibility(View.GONE);
            txtUMBSize.setVisibility(View.GONE);
            txtUMBSizeValue.setVisibility(View.GONE);
            txtUACLong.setVisibility(View.GONE);
            txtUACLongValue.setVisibility(View.GONE);
            txtUVCLong.setVisibility(View.GONE);
            txtUVCLongValue.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes every value from peso and posicion and refreshes the panel, the snackbar and the
     * shared fields. total, texto and textoumb are cleared first, so a rejected input leaves no
     * earlier result behind. It ends by calling scoreCompleto with getView(), because listeners
     * call it without the root view.
     */
    private void mostrarResultado() {
        double sizeETT, longETT, sizeUMB, longUAC, longUVC;

        total = 0;
        color = -11751600;
        texto = "";
        textoumb = "";

        // At most two decimals with trailing zeros dropped, so 3.0 prints as 3 and 8.3 as 8.3.
        final DecimalFormat df = new DecimalFormat("#.##");
        // peso is positive only after a successful parse inside the accepted range.
        if (peso > 0) {
            // Every value starts at 0 before the range checks below assign it.
            sizeETT = 0;
            longETT = 0;
            sizeUMB = 0;
            longUAC = 0;
            longUVC = 0;

            // Tamaño ETT
            if (peso < 1) sizeETT = 2.5;
            // Size steps by peso: under 1 gives 2.5, from 1 to under 3 gives 3.0, from 3 to 5
            // inclusive gives 3.5 and above 5 gives 4.0; peso 2.0 gives 3.0.
            if (peso >= 1 && peso < 3) sizeETT = 3.0;
            if (peso >= 3 && peso <= 5.0) sizeETT = 3.5;
            if (peso > 5.0) sizeETT = 4.0;

            // Longitud ETT
            if (posicion == 0) {
                // For index 0, peso of 1 or more uses a linear rule capped at 11 and smaller
                // values use a three-step table; peso 2.0 gives 2.0 × 1.1 + 6.1 = 8.3, peso 5.0
                // gives 11.6 capped to 11, and peso 0.8 gives 6.5.
                if (peso >= 1.0) {
                    longETT = peso * 1.1 + 6.1;
                    if(longETT >= 11.0) longETT = 11.0;
                } else {
                    if (peso < 0.55) longETT = 5.5;
                    if(peso >= 0.55 && peso <= 0.699) longETT = 6.0;
                    if(peso >= 0.7 && peso <= 0.999) longETT = 6.5;
                }
            } else {
                // Every other index uses a steeper rule capped at 12; peso 2.0 gives 2.0 × 1.4 +
                // 6.2 = 9.0 and peso 5.0 gives 13.2, capped to 12.
                if (peso > 0) {
                    longETT = peso * 1.4 + 6.2;
                    if(longETT >= 12.0) longETT = 12.0;
                }
            }

            // Tamaño umbilical
            if (peso < 1.5) sizeUMB = 3.5;
            // The 1.5 threshold picks both the umbilical size and the longUAC formula; peso 2.0
            // gives 5.0 and 2.0 × 2.5 + 9.7 = 14.7, while peso 1.0 gives 3.5 and 1.0 × 4 + 7 = 11.
            // The longUVC rule gives 2.0 × 1.5 + 4.5 = 7.5 for peso 2.0.
            if (peso >= 1.5) sizeUMB = 5.0;

            // Longitud arteria umbilical
            if (peso < 1.5) longUAC = peso * 4.0 + 7.0;
            if (peso >= 1.5) longUAC = peso * 2.5 + 9.7;

            // Longitud vena umbilical
            longUVC = peso * 1.5 + 4.5;

            // Guardo en la variable compartida el total
            total = sizeETT;

            // Visualizar el resultado
            txtETTSizeValue.setText(df.format(sizeETT));
            // Only the first size was copied into total, so notifications and saved records carry
            // that value and not the other four.
            txtETTLongValue.setText(df.format(longETT));
            txtUMBSizeValue.setText(df.format(sizeUMB));
            txtUACLongValue.setText(df.format(longUAC));
            txtUVCLongValue.setText(df.format(longUVC));

            // Generar el texto para snackbar
            texto = getResources().getString(R.string.etu_texto);
            String unidad = getResources().getString(R.string.etu_umb_uds);
            String textu = getResources().getString(R.string.etu_texto_umb);
            // textoumb joins the two sizes with an HTML line break; the log and save paths turn it
            // into newlines.
            textoumb = texto + " " + df.format(sizeETT) + "<br/>";
            textoumb += textu + " " + df.format(sizeUMB) + " " + unidad;

            // Comun builds the visible snackbar text from both sizes, their labels and the unit.
            Comun.snackbarBottomTools(tv, snack, sizeETT, texto, "", sizeUMB, textu, unidad);
        } else {
            // With no valid peso the bar is still shown, but empty.
            tv.setText("");
            snack.show();
        }

        // Mostrar estado del score
        scoreCompleto(getView());
    }

    public boolean scoreCompleto(View view) {
        // Icon that signals whether both inputs are filled.
        ImageView img = (ImageView) view.findViewById(R.id.txtImg);

        // Incomplete means no spinner index or no accepted peso; then a grey warning icon is shown
        // and the results are hidden.
        if (posicion == -1 || peso == -1) {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
            ocultarResultado(false);
        } else {
            // Complete: the done icon is tinted with the resource that Comun.recuperarColor maps
            // from color and the results are shown. The method always returns true.
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
            ocultarResultado(true);
        }

        return true;
    }

    // Limpiar todos los widgets y valores del score a su estado inicial
    public void limpiarScore(View view) {
        // Clearing the text fires the watcher, which sets peso to -1 again and calls
        // mostrarResultado, so the panel hides before Comun resets the other widgets and the
        // snackbar. posicion is not changed; idpat and observ are emptied so the next dialog shows
        // hints again.
        peso = -1;
        etxtPeso.setText("");
        etxtPeso.clearFocus();
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    // Metodo para notificar el score que se quiere calcular
    public void notificarScore() {
        // The option strings here and below must match cases in dialogoId's switch; any value
        // other than notify and save takes the email path.
        dialogoId("notify");
    }

    // Metodo para salvar el score calculado y se quiere almacenar en BD para su posterior consulta
    public void salvarScore() {
        dialogoId("save");
    }

    // Método para enviar el score por correo. Se genera un HTML y es adjuntado al correo
    public void enviarScore() {
        dialogoId("email");
    }

    // Metodo para dar informacion sobre el score que se esta calculando
    public void infoScore() {
        // Replaces the main content with InfoFragment carrying the title, info text and link, and
        // adds the transaction to the back stack under this class name so Back returns here. The
        // bundle set afterwards replaces the arguments that newInstance stored.
        android.support.v4.app.FragmentManager fragmentManagerd;
        android.support.v4.app.FragmentTransaction fragmentTransactiond;

        // Crear el Fragment y enviarle los parámetros
        Fragment fragmentdos;
        Bundle bundled = new Bundle();

        bundled.putString("section_number", mParam1);
        bundled.putString("info", getResources().getString(R.string.info_etu));
        bundled.putString("link", getResources().getString(R.string.etu_link));
        bundled.putString("opc", "opcion");

        fragmentdos = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_etu),
                getResources().getString(R.string.etu_link), "opcion");
        fragmentdos.setArguments(bundled);

        // Reemplaza el contenido de la vista con un fragment
        fragmentManagerd = getActivity().getSupportFragmentManager();
        fragmentTransactiond = fragmentManagerd.beginTransaction();
        fragmentTransactiond.replace(R.id.main_content, fragmentdos);
        fragmentTransactiond.addToBackStack(((Object)this).getClass().getName());
        fragmentTransactiond.commit();
    }

    // Generar una notificacion con el total calculado para el score
    public void notificar2Score(String id) {
        // Tint chosen from color: -11751600 gives verde, -26624 gives naranja and anything else
        // rojo. mostrarResultado only assigns -11751600, so verde applies once a result has been
        // computed, while the initial 0 falls to rojo.
        int color_act;

        if(color == -11751600)  color_act = Comun.getColorGoo(getContext(), R.color.verde);
        else if(color == -26624)  color_act = Comun.getColorGoo(getContext(), R.color.naranja);
        else color_act = Comun.getColorGoo(getContext(), R.color.rojo);
        String nombre = getResources().getString(R.string.title_activity_etu);
        String r1 = getResources().getString(R.string.etu_texto);
        // An empty id is replaced by the default patient id string before the notification is
        // built.
        if (id.equals("")) id = getResources().getString(R.string.paciente_id_default);

        // The notification carries total with the etu_umb_uds unit string and uses the class
        // simple name as its tag.
        Comun.createNotificationTools(this.getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(),
                nombre, id, total, color_act, r1, getResources().getString(R.string.etu_umb_uds));

        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    // Metodo para generar un cuadro de dialogo para la introducción de un identificador
    // de paciente para la notificación del resultado del score
    public void dialogoId(final String opcion) {

        // Shows the dialog and performs the chosen action on Accept; the entries stay in idpat and
        // observ, so the next dialog opens prefilled.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText edtId = (EditText) view.findViewById(R.id.edtPacienteId);
        // Hints appear only while nothing is stored; stored values are shown as editable text.
        if (idpat.equals("")) edtId.setHint(getResources().getString(R.string.paciente_id_default));
        else edtId.setText(idpat);

        final EditText edtObs = (EditText) view.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) edtObs.setHint(getResources().getString(R.string.paciente_obs));
        else edtObs.setText(observ);

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                String mensaje;
                idpat = edtId.getText().toString();
                // Empty entries are replaced by default strings before being stored, so later
                // dialogs show those defaults as text rather than as hints.
                if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                observ = edtObs.getText().toString();
                if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);

                // notify posts the notification and writes a log with textoumb's breaks turned
                // into newlines; save and email both go through crearScoreHTML with a different
                // mode string.
                switch(opcion) {
                    case "notify":
                        notificar2Score(idpat);

                        mensaje = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_etu),
                                idpat, observ, textoumb.replaceAll("<br/>", "\n"));
                        Logs lognot = new Logs(mensaje);
                        db.createLogs(lognot);

                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_etu),
                                idpat, observ, textoumb, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_etu),
                                idpat, observ, textoumb, "email");
                        break;
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog alerta = builder.create();
        alerta.show();

        // The menu is collapsed right after showing the dialog, without waiting for the user's
        // choice.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    // Generar el codigo HTML con los datos calculados en el score
    public void crearScoreHTML(String nombre_score, String id, String observ, String r1, String txt) {
        // Same empty-id fallback as notificar2Score, for callers that skip the dialog.
        if (id.equals("")) id = getResources().getString(R.string.paciente_id_default);
        // The HTML report is built from the rlt01 layout plus the score name, id, observations,
        // result text, color and total.
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, nombre_score, id, observ, r1, color, total);

        //Guardar datos en la BD y mostrar mensaje
        String mensaje;
        // salvar writes a log entry and an Assessment record; any other mode exports by email.
        if (txt.equals("salvar")) {
            mensaje = Comun.crearMsgLogs(getResources().getString(R.string.guardar), nombre_score, id, observ, r1.replace("<br/>", "\n"));
            Logs logsdb = new Logs(mensaje);
            db.createLogs(logsdb);

            String r3 = textoumb.replace("<br/>", "\n");
            // The record stores total, textoumb with newlines, color and observations along with
            // the HTML.
            Assessment sc = new Assessment(id, nombre_score, html, total, r3, color, observ);
            db.createAssessment(sc);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            // Generar y enviar el fichero por email
            try {
                mensaje = Comun.crearMsgLogs(getResources().getString(R.string.email), nombre_score, id, observ, r1.replace("<br/>", "\n"));
                Logs logsemail = new Logs(mensaje);
                db.createLogs(logsemail);

                // The report is written to a cached file named score.html, which the email intent
                // then attaches by that same name.
                Comun.createCachedFile(getActivity(),"score.html", html);
                Intent emailIntent = Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_etu),
                        getResources().getString(R.string.email_adj), "score.html");

                startActivity(emailIntent);
            } catch (IOException e1) {
                // A failed file write shows the exception text in a toast.
                e1.printStackTrace();
                Toast.makeText(getActivity(), e1.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e2) {
                // No activity can handle the email intent, so the email_gmail message is shown
                // instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Inicializa el menu principal con las opciones especificas del fragment
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu, which is offered because onCreate called setHasOptionsMenu.
        inflater.inflate(R.menu.score, menu);
    }

    // Implementar las acciones del menu principal especificas para el score
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_info) {
            // The info action opens the info screen; returning true marks the item as handled.
            infoScore();
            return true;
        } else if (id == R.id.action_alarma) {
            // The alarm action delegates to Comun with the screen title, fixed numeric settings
            // and the class simple name.
            Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(),
                    getResources().getString(R.string.title_activity_etu), 1, 120, 10, getClass().getSimpleName());
            return true;
        }

        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a garbage collection pass; the runtime may ignore the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restaurar titulo y menu del MainActivity
        switch (mParam2) {
            // When opened from utilidades, a pending NotifyRecibida flag sends the menu back to
            // home and clears the flag; otherwise the utilidades menu is restored.
            case "utilidades":
                if (((MainActivity)getActivity()).NotifyRecibida) {
                    ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
                    ((MainActivity)getActivity()).NotifyRecibida = false;
                } else  ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_utilidades));
                break;
            // From lista, the list menu comes back.
            case "lista":
                ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
                break;
            // Any other origin restores the home menu with its floating button.
            default:
                ((MainActivity)getActivity()).setOriginalMenuFab(getResources().getString(R.string.nav_home));
                break;
        }
    }

    /**
     * Must be implemented by the host activity, or onAttach throws.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}

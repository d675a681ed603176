/*
 * Runs a six-item shock score form: each spinner maps the chosen row to an integer from a parallel
 * resource array, mostrarResultado adds the chosen values into a total, picks a color and result
 * text by range, and shows them in a persistent snackbar. The fields id1–id6, total, color and
 * texto are written only by the spinner handlers and mostrarResultado, and are then read by
 * scoreCompleto, notificar2Score and crearScoreHTML, so those methods report whatever the last
 * recalculation left. A floating action menu clears the form or opens a patient dialog that posts
 * a notification and writes a log row through DatabaseHelper. The host activity must be a
 * MainActivity that implements OnFragmentInteractionListener.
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
 * A simple {@link Fragment} subclass.
 * Use the {@link ShockFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShockFragment extends Fragment {
    private static final String TAG = "PediatricScores";

    // the fragment initialization parameters
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Key for the second factory argument; onDestroyView compares the stored value with "lista" to
     * decide which navigation menu to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * Score chosen on each of the six spinners, in layout order; -1 means no value is selected and
     * makes sumarTotales skip that item.
     */
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    private int id6 = -1;
    /**
     * Sum of the selected items, or -1 when none of them has a value; notificar2Score checks for
     * -1 to tell an empty form apart from a scored one.
     */
    private int total = -1;

    /**
     * Built once in initViews and reused on every recalculation, so its text view tv is configured
     * only once.
     */
    private Snackbar snack;
    private TextView tv;
    /**
     * ARGB color of the current result band, set by mostrarResultado and passed on to the
     * completion icon, the HTML report and the saved assessment.
     */
    private int color = 0;
    private String texto = "";

    //Db Handler
    private DatabaseHelper db;
    private RelativeLayout rlt01;
    private FloatingActionsMenu fabMenu;
    /**
     * Patient id and observations from the last accepted dialog; they pre-fill the next dialog
     * until limpiarScore empties them.
     */
    private String idpat = "";
    private String observ = "";

    //Google Analytics
    private Tracker mTracker;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public ShockFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ShockFragment.
     */
    public static ShockFragment newInstance(String param1, String param2) {
        // Both values are stored as arguments so that onCreate can read them back when the
        // fragment is recreated.
        ShockFragment fragment = new ShockFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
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
        // Fails fast when the host does not implement the listener, so mListener is never set to
        // an object of the wrong type.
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
        // Dropping the reference after detach makes onButtonPressed do nothing until the fragment
        // is attached again.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shock, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Wires every view and listener; it casts the activity to MainActivity, so it fails with a
     * ClassCastException under any other host.
     */
    public void initViews(final View rootView){
        //set Menu action bar
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        //frame de fondo cuando modal esta abierto
        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The dimming overlay starts fully transparent and is darkened only while the action menu
        // is open.
        frameLayout.getBackground().setAlpha(0);

        //btn accion flotantes multiple
        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        // While the menu is open, a touch anywhere on the overlay collapses it; on collapse the
        // touch listener is removed again, so touches reach the form below.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.performClick();
                        fabMenu.collapse();
                        // Returning true consumes the touch, so it does not also reach the
                        // controls under the overlay.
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
        // Save and email only show a "function not available" toast; clear and notify do the real
        // work.
        FloatingActionButton fabLimpiar = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        FloatingActionButton fabGuardar = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEmail = (FloatingActionButton) rootView.findViewById(R.id.fab_email);

        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(rootView);
            }
        });
        fabNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        fabGuardar.setOnClickListener(new View.OnClickListener() {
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

        //Snackbar principal para mostrar total
        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // Text alignment is set only above JELLY_BEAN; centering through gravity is applied on
        // every version.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // The snackbar stays on screen until it is dismissed, so the total remains visible while
        // the user changes answers.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);

        //Spinners para definir valores de score de Shock
        //Color
        final int[] selectedValues1 = getResources().getIntArray(R.array.sho_colorV_array);
        Spinner spn1 = (Spinner) rootView.findViewById(R.id.spnColor);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.sho_color_array, R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spn1.setAdapter(adapter1);

        spn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An entry of -1 in the value array marks a row with no score, which leaves the
                // item unset; any other entry becomes that item's score.
                int selValue = selectedValues1[position];
                if (selValue != -1)
                    id1 = selValue;
                else
                    id1 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
                // Treated the same as an unset item, so the total and completion icon are
                // recalculated without it.
                id1 = -1;
                mostrarResultado();
            }
        });
        //Circulacion Periferica
        final int[] selectedValues2 = getResources().getIntArray(R.array.sho_circulacionV_array);
        Spinner spn2 = (Spinner) rootView.findViewById(R.id.spnCirculacion);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.sho_circulacion_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spn2.setAdapter(adapter2);

        spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selValue = selectedValues2[position];
                if (selValue != -1)
                    id2 = selValue;
                else
                    id2 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
                id2 = -1;
                mostrarResultado();
            }
        });
        //Llenado Capilar
        final int[] selectedValues3 = getResources().getIntArray(R.array.sho_llenadoV_array);
        Spinner spn3 = (Spinner) rootView.findViewById(R.id.spnLlenado);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.sho_llenado_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spn3.setAdapter(adapter3);

        spn3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selValue = selectedValues3[position];
                if (selValue != -1)
                    id3 = selValue;
                else
                    id3 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
                id3 = -1;
                mostrarResultado();
            }
        });

        //Temperatura
        final int[] selectedValues4 = getResources().getIntArray(R.array.sho_tempV_array);
        Spinner spn4 = (Spinner) rootView.findViewById(R.id.spnTemp);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(), R.array.sho_temp_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spn4.setAdapter(adapter4);

        spn4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selValue = selectedValues4[position];
                if (selValue != -1)
                    id4 = selValue;
                else
                    id4 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        //Pulsos
        final int[] selectedValues5 = getResources().getIntArray(R.array.sho_pulsosV_array);
        Spinner spn5 = (Spinner) rootView.findViewById(R.id.spnPulsos);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(), R.array.sho_pulsos_array, R.layout.score_spinner_item);
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spn5.setAdapter(adapter5);

        spn5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selValue = selectedValues5[position];
                if (selValue != -1)
                    id5 = selValue;
                else
                    id5 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
                id5 = -1;
                mostrarResultado();
            }
        });

        //Presion Arterial
        final int[] selectedValues6 = getResources().getIntArray(R.array.sho_presionV_array);
        Spinner spn6 = (Spinner) rootView.findViewById(R.id.spnPresion);
        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(), R.array.sho_presion_array, R.layout.score_spinner_item);
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        spn6.setAdapter(adapter6);

        spn6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selValue = selectedValues6[position];
                if (selValue != -1)
                    id6 = selValue;
                else
                    id6 = -1;
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
                id6 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Rebuilds total, color and texto from scratch on every change, so no earlier selection
     * carries over.
     */
    private void mostrarResultado() {
        total = -1;
        color = 0xFFC0C0C0;
        texto = "";

        // Each call adds one item and skips unset ones; for example values 0, 1, 0, 2, -1, 0 give
        // total 3, which falls in the 1–3 band even though item five is still unset.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);

        // Bands are 0, 1–3, 4–6 and 7–12; the last two use the same color but different result
        // text.
        if (total >= 0) {
            if (total == 0) {
                color = 0xFF4CAF50;
                texto = getResources().getString(R.string.sho_valor_1);
            }
            if (total >= 1 && total <= 3) {
                color = 0xFFFF9800;
                texto = getResources().getString(R.string.sho_valor_2);
            }
            if (total >= 4 && total <= 6){
                color = 0xFFF44336;
                texto = getResources().getString(R.string.sho_valor_3);
            }
            if (total >= 7 && total <= 12){
                color = 0xFFF44336;
                texto = getResources().getString(R.string.sho_valor_4);
            }
            //se muestra el total
            Comun.snackbarBottom(this.getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With nothing selected the snackbar stays visible but has empty text.
            tv.setText("");
            snack.show();
        }
        //actualiza el icono segun si el score esta completo
        scoreCompleto(getView());
    }

    //revisar que se hayan completado todos los items del Score para las alarmas
    public boolean scoreCompleto(View v) {
        // Complete only when all six items are set; a partial total can still be shown while the
        // icon stays a warning.
        boolean completo = true;
        ImageView imgDone = (ImageView) v.findViewById(R.id.txtImg);
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1 || id6 == -1)
            completo = false;
        if (!completo) {
            imgDone.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imgDone.setImageResource(R.mipmap.ic_warning);
        } else {
            // The done icon is tinted through Comun.recuperarColor, which turns the band color
            // into a color resource.
            imgDone.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imgDone.setImageResource(R.mipmap.ic_done);
        }
        return completo;
    }

    //limpia el score
    public void limpiarScore(View v) {
        // Comun.limpiarScores receives the root view together with the snackbar and its text view;
        // the patient fields are cleared here so the next dialog starts empty.
        Comun.limpiarScores(v, tv, snack);
        idpat = "";
        observ = "";
    }

    //muestra alarma notificando el Score
    public void notificarScore() {
        // Asks for patient id and observations first; the notification itself is built in the
        // dialog's accept handler.
        dialogoId("notify");
    }

    //muestra aviso de funcion no disponible
    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    //muestra aviso de funcion no disponible
    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    //despliega informacion breve sobre la formula del Score
    public void infoScore() {
        // The argument bundle set here replaces the one built inside InfoFragment.newInstance, so
        // these keys are the ones the info screen receives.
        Bundle args = new Bundle();

        args.putString("section_number", mParam1);
        args.putString("info", getResources().getString(R.string.info_sho));
        args.putString("link", getResources().getString(R.string.sho_link));
        args.putString("opc", ARG_SECTION_OPC);

        Fragment infoFragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_sho),
                getResources().getString(R.string.sho_link), ARG_SECTION_OPC);
        infoFragment.setArguments(args);

        // Added to the back stack under this class name, so back returns to the score form.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, infoFragment)
                .addToBackStack(this.getClass().getName())
                .commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    //crea alarma de notificacion
    public void notificar2Score(String idpat) {
        // The idpat parameter hides the field of the same name; an empty value is replaced with
        // the default patient id string before the notification is built.
        int color2;
        // Matches the exact ARGB literals set in mostrarResultado, so those literals must change
        // together. Any other value gives rojo, except an empty form (total -1), which gives gris.
        if (color == 0xFF4CAF50)
            color2 = Comun.getColorGoo(getContext(), R.color.verde);
        else if (color == 0xFFFF9800)
            color2 = Comun.getColorGoo(getContext(), R.color.naranja);
        else if (total == -1)
            color2 = Comun.getColorGoo(getContext(), R.color.gris);
        else
            color2 = Comun.getColorGoo(getContext(), R.color.rojo);
        // The notification carries the fragment's class name, title, patient id, total, result
        // text and band color.
        String title = getResources().getString(R.string.title_activity_shock);
        if (idpat.equals(""))
            idpat = getResources().getString(R.string.paciente_id_default);
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(),
                title, idpat, total, texto, color2);
        // Collapsing the menu also removes the overlay's touch listener through onMenuCollapsed.
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * opcion picks the action taken when the dialog is accepted: "notify" posts a notification and
     * logs it, "save" stores the report, and any other value emails it.
     */
    public void dialogoId(final String opcion) {
        // get id_dialog.xml view
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.id_dialog, null);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setTitle(getResources().getString(R.string.paciente));
        alertDialogBuilder.setMessage(getResources().getString(R.string.paciente_id));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setCancelable(true);

        final EditText ev = (EditText) dialogView.findViewById(R.id.edtPacienteId);
        // A stored value is placed in the field for editing; an empty one only shows a hint, so
        // accepting without typing gives an empty string.
        if (idpat.equals(""))
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        else
            ev.setText(idpat);

        final EditText evObs = (EditText) dialogView.findViewById(R.id.edtObservaciones);
        if (observ.equals(""))
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        else
            evObs.setText(observ);

        // set dialog message
        alertDialogBuilder
                .setPositiveButton(getResources().getString(R.string.aceptar),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Empty entries become default texts, and the results are kept in
                                // the fields for the next dialog.
                                idpat = ev.getText().toString();
                                if (idpat.equals(""))
                                    idpat = getResources().getString(R.string.paciente_id_default);
                                observ = evObs.getText().toString();
                                if (observ.equals(""))
                                    observ = getResources().getString(R.string.paciente_sin_obs);
                                switch (opcion) {
                                    case "notify":
                                        notificar2Score(idpat);
                                        // The log body repeats the total and result text on
                                        // separate lines, using the values from the last
                                        // mostrarResultado.
                                        String body = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_shock),
                                                idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                                        Logs logSh = new Logs(body);
                                        db.createLogs(logSh);
                                        break;
                                    case "save":
                                        // The report body uses an HTML line break; crearScoreHTML
                                        // turns it back into a newline for the log entry.
                                        crearScoreHTML(getResources().getString(R.string.title_activity_shock), idpat, observ,
                                                getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                                        break;
                                    default:
                                        crearScoreHTML(getResources().getString(R.string.title_activity_shock), idpat, observ,
                                                getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                                }

                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancelar),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
        // The dialog is already shown at this point, so the menu collapses behind it.
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    //crear un archivo HTML con el resultado del Score
    public void crearScoreHTML(String title, String idpaciente, String observ, String body, String action) {
        // Repeated here because crearScoreHTML is public and may be called with an empty id that
        // never passed through the dialog.
        if (idpaciente.equals(""))
            idpaciente = getResources().getString(R.string.paciente_id_default);
        // The HTML report is built from the rlt01 layout together with the current color and
        // total, so it shows the form as it is right now.
        String contents = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, title, idpaciente,
                observ, body, color, total);
        // Only the exact action "salvar" saves; every other action string takes the email branch.
        if (action.equals("salvar")) {
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), title, idpaciente, observ,
                    body.replace("<br/>", "\n"));
            Logs logShock = new Logs(msg);
            db.createLogs(logShock);

            // The saved assessment keeps the HTML together with the total, result text, color and
            // observations, so it does not depend on the screen staying as it is.
            Assessment score = new Assessment(idpaciente, title, contents, total, texto, color, observ);
            db.createAssessment(score);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email), title, idpaciente, observ,
                        body.replace("<br/>", "\n"));
                // The log row is written before the file and intent, so a later IOException or a
                // missing mail app still leaves an entry.
                Logs logShock = new Logs(msg);
                db.createLogs(logShock);

                // The cached file name must match the attachment name given to getSendEmailIntent.
                Comun.createCachedFile(getActivity(), "score.html", contents);
                Intent result = Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_shock),
                        getResources().getString(R.string.email_adj), "score.html");
                startActivity(result);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException exception) {
                // Raised by startActivity when no installed app can handle the send intent.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both toolbar actions currently show only the "function not available" toast and consume
        // the event.
        switch (id) {
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_info:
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
        // Asks the runtime for garbage collection after the fragment is destroyed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the list menu when the fragment was opened with "lista", and the home menu in
        // every other case.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            //restaurar menu home
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Adds one item into a running total where -1 means "nothing yet": subtotal -1 with id 2 gives
     * 2, subtotal 2 with id -1 stays 2, and subtotal 2 with id 3 gives 5.
     */
    public int sumarTotales(int id, int subtotal) {
        if (subtotal == -1) {
            if (id != -1)
                subtotal = id;
        } else {
            if (id != -1)
                subtotal = subtotal + id;
        }
        return subtotal;
    }

    /**
     * Implemented by the host activity; onAttach requires it, and onButtonPressed forwards a Uri
     * through it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

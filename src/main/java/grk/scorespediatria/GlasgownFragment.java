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

public class GlasgownFragment extends Fragment{

    private static final String TAG = "PediatricScores";

    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    private String mParam1, mParam2;

    private Snackbar snack;
    private TextView tv;

    private int id1 = -1, id2 = -1, id3 = -1, total = -1, color = 0;
    private String texto = "", idpat = "", observ = "";
    String valores = "";

    private FloatingActionsMenu fabMenu;

    private RelativeLayout rlt01;
    private DatabaseHelper db;

    private OnFragmentInteractionListener mListener;
    private Tracker mTracker;

    public GlasgownFragment() {
    }

    /**
     * The title goes under "section_number" and is used as the action bar title. The second value
     * is read back in onDestroyView to choose the menu to restore.
     */
    public static GlasgownFragment newInstance(String param1, String param2) {
        GlasgownFragment fragment = new GlasgownFragment();
        Bundle args = new Bundle();

        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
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
        // The host activity must implement the listener interface, otherwise attaching fails at
        // once. Elsewhere it is also cast to MainActivity, so in practice the host must be that
        // class.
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
        // Dropping the reference means onButtonPressed does nothing once detached, instead of
        // calling an activity that is gone.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_glasgown, container, false);

        initViews(rootView);
        return rootView;
    }

    public void initViews(final View view) {

        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and only fades in, at alpha 240, while the action
        // menu is expanded.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);

        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

            @Override
            public void onMenuExpanded() {

                //Make a fade background effect
                frameLayout.getBackground().setAlpha(240);
                // While the menu is expanded, the transparent overlay takes every touch and
                // returns true so nothing underneath receives it. Any touch collapses the menu.
                // performClick keeps the touch reported as a click for accessibility.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.performClick();

                        // Collapse the actions if the background is clicked
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {

                //Cancels the fade background effect
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener stops the invisible overlay from swallowing touches once
                // the menu is closed.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton limpiarBtn = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton notificarBtn = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton salvarBtn = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton enviarBtn = (FloatingActionButton) view.findViewById(R.id.fab_email);

        // Listener para el boton LIMPIAR
        limpiarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });
        // Listener para el boton NOTIFICAR
        notificarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });
        // Listener para el boton GUARDAR
        salvarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });
        // Listener para el boton ENVIAR
        enviarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        // The Snackbar and its TextView are created once and reused by every result update and by
        // limpiarScore.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);

        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);

        // setTextAlignment exists only from API 17, which is why the check is strictly greater
        // than JELLY_BEAN. setGravity below centers the text on every version.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5); // Show multiple lines

        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(),R.color.colorPrimary));

        // This overrides the LENGTH_LONG passed to make(), so the result stays on screen until it
        // is replaced or dismissed.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // ---------------------------------------------------------------------------------------------------------------
        // Spinner 01 de calculo de score - GLASGOW: APERTURA OCULAR
        // ---------------------------------------------------------------------------------------------------------------
        final int[] dataValues1 = getResources().getIntArray(R.array.gln_aperturaV_array);

        Spinner spin1 = (Spinner) view.findViewById(R.id.spnApertura);

        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.gln_apertura_array,
                R.layout.score_spinner_item);

        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spin1.setAdapter(adapter1);
        spin1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {

                // Position indexes the value array, so gln_aperturaV_array must have the same
                // length and order as gln_apertura_array. An entry of -1 marks an option that
                // carries no score.
                int selected = dataValues1[pos];
                if (selected != -1) {
                    id1 = selected;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Losing the selection counts as "no value", so the total and the completion icon
                // are recalculated without this part.
                id1 = -1;
                mostrarResultado();
            }
        });

        // ---------------------------------------------------------------------------------------------------------------
        // Spinner 02 de calculo de score - GLASGOW: RESPUESTA VERBAL
        // ---------------------------------------------------------------------------------------------------------------
        final int[] dataValues2 = getResources().getIntArray(R.array.gln_verbalV_array);

        Spinner spin2 = (Spinner) view.findViewById(R.id.spnVerbal);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.gln_verbal_array,
                R.layout.score_spinner_item);

        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spin2.setAdapter(adapter2);
        spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {

                int selected = dataValues2[pos];
                if (selected != -1) {
                    id2 = selected;
                } else {
                    id2 = -1;
                }
                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }
        });

        // ---------------------------------------------------------------------------------------------------------------
        // Spinner 03 de calculo de score - GLASGOW: RESPUESTA MOTORA
        // ---------------------------------------------------------------------------------------------------------------
        final int[] dataValues3 = getResources().getIntArray(R.array.gln_motrizV_array);

        Spinner spin3 = (Spinner) view.findViewById(R.id.spnMotriz);

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.gln_motriz_array,
                R.layout.score_spinner_item);

        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spin3.setAdapter(adapter3);
        spin3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {

                int selected = dataValues3[pos];
                if (selected != -1) {
                    id3 = selected;
                } else {
                    id3 = -1;
                }
                mostrarResultado();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }
        });

    }

    // ---------------------------------------------------------------------------------------------------------------
    // Metodo mostrarResultado: Esta función suma el valor del score por cada respuesta seleccionada. EL funcionamiento
    // es el siguiente:
    //
    //  (1) El score inicial (this.total) se asigna a -1 cuando aún no se ha seleccionado el valor de ninguna lista desplegable.
    //  (2) El calculo del score total, se genera por medio de llamadas a un metodo "suma" donde se consideran los valores actualmente
    //      seleccionados en todos los Spinner.
    //  (3) Con el valor total calculado previamente se establecen (por rangos) el color y el texto del score.
    // ---------------------------------------------------------------------------------------------------------------
    private void mostrarResultado() {

        // Starting from -1 on every call keeps totals from piling up across spinner changes. The
        // sum stays -1 only if none of the three spinners has a value.
        this.total = -1;

        // Grey and an empty text are the fallback. Any total outside the bands below, such as one
        // above 15, keeps them.
        color = 0xffc0c0c0;
        texto = "";

        // Hacer la suma de todos los estados seleccionados.
        this.total = sumarTotales(this.id1, this.total); // E
        this.total = sumarTotales(this.id2, this.total); // V
        this.total = sumarTotales(this.id3, this.total); // M


        if (this.total >= 0) { // Con este range se "cubre" una excepción cuando se selecciona la opción : NADA (-1)
            if (this.total >= 0 && this.total <= 8) {
                // These exact color literals are compared by equality in notificar2Score. A change
                // here must be made there too, or every result falls through to the red icon.
                color = 0xfff44336;
                texto = getResources().getString(R.string.gln_valor_1);
            }
            if (this.total >= 9 && this.total <= 11) {
                color = 0xffff9800;
                texto = getResources().getString(R.string.gln_valor_2);
            }
            if (this.total >= 12 && this.total <= 14) {
                color = 0xffff9800;
                texto = getResources().getString(R.string.gln_valor_3);
            }
            if (this.total == 15) {
                color = 0xff4caf50;
                texto = getResources().getString(R.string.gln_valor_4);
            }

            // A part with no selection is written as 0 in the summary, so E4 with nothing for V
            // gives "E4 V0 M6". The total itself does not count it as 0, because sumarTotales
            // skipped it.
            int result1 = this.id1, result2 = this.id2, result3 = this.id3;

            if (this.id1 == -1)
                result1 = 0;

            if (this.id2 == -1)
                result2 = 0;

            if (this.id3 == -1)
                result3 = 0;

            this.valores = "E" + result1 + " V" + result2 + " M" + result3;

            // Mostrar el resultado (total + texto) a través de un snackbar.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, this.total, texto, this.valores);
        } else {
            // Valor de inicio
            tv.setText("");
            snack.show();
        }

        // Actualizar el estado del check (OK / NO)
        scoreCompleto(getView());
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Metodo scoreCompleto: Esta función valida si se cuenta con información para todos los campos del score,
    // por que si no se considera que es un score incompleto.
    // ---------------------------------------------------------------------------------------------------------------
    public boolean scoreCompleto(View view) {

        ImageView img = (ImageView) view.findViewById(R.id.txtImg);

        // The score counts as complete only when all three parts have a value. This method always
        // returns true, whatever it finds.
        if (this.id1 != -1 && this.id2 != -1 && this.id3 != -1) {
            // Seleccionar imagen con el color del resultado y poner el icono "done" << CALCULO COMPLETO >>
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(this.color)));
            img.setImageResource(R.mipmap.ic_done);
        } else {
            // Seleccionar imagen en gris y poner el icono "warning" << FALTAN DATOS >>
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Metodo limpiarScore: Esta función es llamada cuando se pulsa el boton LIMPIAR del Score. En si borra el estado
    // de todos los Spinners y reinicializa el estado de los valores y colores
    // ---------------------------------------------------------------------------------------------------------------
    public void limpiarScore(View view) {

        Comun.limpiarScores(view, tv, snack);

        // Clearing these makes the next patient dialog start again from hints instead of the
        // previous patient's data.
        idpat = "";
        observ = "";
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Metodo notificarScore: Esta función es llamada cuando se pulsa el boton NOTIFICAR. Con este evento se pasa al
    // metodo que manda a crear una notificación del sistema para cada Score.
    // ---------------------------------------------------------------------------------------------------------------
    public void notificarScore() {
        //---------------------------
        // Mostrar dialogo --> notificar2Score()
        //---------------------------
        dialogoId("notify");
        //---------------------------
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Metodo salvarScore: Esta función es llamada cuando se pulsa el boton SALVAR. Solo muestra un aviso de
    // función no disponible.
    // ---------------------------------------------------------------------------------------------------------------
    public void salvarScore() {
        // Saving is not offered from this button. It only shows the "not available" toast, and the
        // "save" path in dialogoId is reached only through other callers.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Metodo enviarScore: Esta función es llamada cuando se pulsa el boton EMAIL. Solo muestra un aviso de
    // función no disponible.
    // ---------------------------------------------------------------------------------------------------------------
    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Metodo infoScore: Esta función es llamada cuando se pulsa el boton de INFO. Esté evento muestra información del
    // score (BIO) y así como también "créditos" del mismo.
    // ---------------------------------------------------------------------------------------------------------------
    public void infoScore() {

        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_TITLE, mParam1);
        bundle.putString("info", getResources().getString(R.string.info_gln));
        bundle.putString("link", getResources().getString(R.string.gln_link));
        bundle.putString("opc", ARG_SECTION_OPC);

        // setArguments on the next line replaces the arguments that newInstance set, so the bundle
        // built above is what the info fragment receives.
        Fragment fragment = InfoFragment.newInstance(mParam1,getResources().getString(R.string.info_gln),getResources().getString(R.string.gln_link),ARG_SECTION_OPC);
        fragment.setArguments(bundle);

        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Adding to the back stack lets Back return to this score screen rather than leaving it.
        fragmentManager.beginTransaction().replace(R.id.main_content, fragment).addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);

    }

    // ---------------------------------------------------------------------------------------------------------------
    // Metodo notificar2Score: Esta función crea la notificación del sistema con el resumen del score, usando
    // el color que corresponde al resultado.
    // ---------------------------------------------------------------------------------------------------------------
    public void notificar2Score(String idPaciente) {

        // Color del icono según el resultado
        int icono;

        // Only green and orange have their own branch. Red gets the red icon, and the grey "no
        // result" color of an empty form (total -1) gets the grey one.
        if (this.color == 0xff4caf50)
            icono = Comun.getColorGoo(getContext(), R.color.verde);
        else if (this.color == 0xffff9800)
            icono = Comun.getColorGoo(getContext(), R.color.naranja);
        else if (total == -1)
            icono = Comun.getColorGoo(getContext(), R.color.gris);
        else
            icono = Comun.getColorGoo(getContext(), R.color.rojo);

        // Título de la notificación
        String titulo = getResources().getString(R.string.title_activity_glasgown);
        String nombreTarea = getClass().getSimpleName();

        if (idPaciente.equals(""))
            idPaciente = getResources().getString(R.string.paciente_id_default);

        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), nombreTarea,
                           titulo, idPaciente, this.total, texto, icono, valores);

        // The menu may still be expanded when the notification is created, so it is collapsed here
        // to hide the fading overlay.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    // Dialogo para capturar el id del paciente y las observaciones antes de la opción indicada
    public void dialogoId(final String opcion) {

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.id_dialog, null);

        b.setView(dialogView);

        b.setTitle(getResources().getString(R.string.paciente));
        b.setMessage(getResources().getString(R.string.paciente_id));
        b.setIcon(R.mipmap.ic_launcher);
        b.setCancelable(true);

        final EditText edtId = (EditText) dialogView.findViewById(R.id.edtPacienteId);

        // An empty stored value shows the default only as a hint, so accepting an untouched field
        // still yields empty input, which is then replaced above.
        if (idpat.equals("")) {
            edtId.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            edtId.setText(idpat);
        }

        final EditText edtObs = (EditText) dialogView.findViewById(R.id.edtObservaciones);

        if (observ.equals("")) {
            edtObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            edtObs.setText(observ);
        }

        b.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Empty fields are replaced with default strings before use. As a result, idpat
                // and observ are never empty after Accept, and the next dialog shows them as text
                // rather than as hints.
                idpat = edtId.getText().toString();
                if(idpat.equals(""))
                    idpat = getResources().getString(R.string.paciente_id_default);

                observ = edtObs.getText().toString();
                if(observ.equals(""))
                    observ = getResources().getString(R.string.paciente_sin_obs);

                // "save", "email" and "notify" are the options handled here. Any other value takes
                // the email path. The summary uses <br/> for the HTML output and \n for the log
                // entry.
                switch (opcion) {
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_glasgown), idpat, observ, getResources().getString(R.string.total_score) + total + " (" + valores + ")<br/>" + texto, "salvar");
                        break;
                    case "email":
                        crearScoreHTML(getResources().getString(R.string.title_activity_glasgown), idpat, observ, getResources().getString(R.string.total_score) + total + " (" + valores + ")<br/>" + texto,"email");
                        break;
                    case "notify":
                        notificar2Score(idpat);
                        //---------------------------
                        // Crear mensaje para salvarlo en los logs de la aplicación
                        //---------------------------
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_glasgown), idpat, observ, getResources().getString(R.string.total_score) + total + " (" + valores + ")\n" + texto);
                        Logs log = new Logs(msg);
                        db.createLogs(log);
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_glasgown), idpat, observ, getResources().getString(R.string.total_score) + total + " (" + valores + ")<br/>" + texto,"email");
                }
            }
        });

        b.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog dialog_info = b.create();
        dialog_info.show();

        // Collapsing the menu right after showing the dialog keeps the overlay from staying on
        // behind it.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }

    }

    public void crearScoreHTML(String titulo, String idPaciente, String observacion, String resumen, String tipo) {

        // An empty patient id is replaced with the default string, so both the stored record and
        // the email always carry an id.
        if (idPaciente.equals(""))
            idPaciente = getResources().getString(R.string.paciente_id_default);

        String score_resumen = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, idPaciente, observacion, resumen, this.color, this.total);

        // Only "salvar" writes a log entry and an Assessment row. Every other value of tipo logs
        // the action and sends an email.
        if (tipo.equals("salvar")) {
            //---------------------------
            // Crear mensaje para salvarlo en los logs de la aplicación
            //---------------------------
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, idPaciente, observacion, resumen.replace("<br/>", "\n"));
            Logs log = new Logs(msg);
            db.createLogs(log);
            //---------------------------
            // (1) Salvando el score. El metodo de "createAssessment" de la clase sqlite
            // sirve para meter datos en la entidad "assessment" de la Base de Datos
            //---------------------------
            Assessment nota = new Assessment(idPaciente, titulo, score_resumen, this.total, " (" + this.valores + ") " + this.texto, this.color, observacion);
            db.createAssessment(nota);
            //---------------------------

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();

        } else {
            try {
                //---------------------------
                // Crear mensaje para salvarlo en los logs de la aplicación
                //---------------------------
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, idPaciente, observacion, resumen.replace("<br/>", "\n"));
                Logs log = new Logs(msg);
                db.createLogs(log);
                //---------------------------
                // (2) Almacenar el file / temporal como File o parece como cache (interno) dentro de la applicación.
                // Esto sirve para poder compartirlo a través del correo electrónico
                //---------------------------
                Comun.createCachedFile(getActivity(), "score.html", score_resumen);
                //---------------------------
                // (3) Generar el intent para email. Recibimos como parámetros: 1) Texto del Email. 2) Texto el asunto.
                // 3) Texto con el body del msj del email. 4) El file a compartir. En este caso es el SCORE en HTML.
                //---------------------------
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_glasgown), getResources().getString(R.string.email_adj), "score.html"));
                //---------------------------
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Infla el menu; esto agrega los items a la barra de acción si esta la presente.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manejar los clicks en el menu de la barra

        int id = item.getItemId();

        // Both items only show the "not available" toast. Returning true marks the click as
        // handled so it is not passed on.
        switch (id) {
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
        super.onDestroyView();

        // The "opcion" argument decides which menu title is restored on leaving. "lista" restores
        // the list title, and any other value restores home.
        if(mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        }else{
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    //----------------------------------------------------------------------------------------------------------
    //         MÉTODOS PARA OPERACIONES CON IDs
    //----------------------------------------------------------------------------------------------------------

    // Suma un valor al total; -1 significa "sin valor" en ambos parámetros
    public int sumarTotales(int valores, int total){

        // -1 means "no value" for both arguments. While total is still -1, the first real value
        // replaces it instead of being added, so the -1 never enters a sum. For example, E=4,
        // V=-1, M=6 gives -1 → 4 → 4 → 10.
        if(total==-1) {
            if (valores != -1) {
                total = valores;
            }
        }
        else {
            if (valores != -1) {
                total = total + valores;
            }
        }

        return total;
    }

    public interface OnFragmentInteractionListener {
        /**
         * The host activity implements this. It is called only through onButtonPressed, and only
         * while the fragment is attached.
         */
        void onFragmentInteraction(Uri uri);
    }
}

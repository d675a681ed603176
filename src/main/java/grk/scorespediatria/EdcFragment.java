/*
 * Lets the user rate four items on the spinners spnAspecto, spnOjos, spnMucosas and spnLagrimas.
 * Each spinner maps its selected position to a point value through a parallel integer resource
 * array and stores it in id1 to id4, where -1 means unanswered. Every selection change calls
 * mostrarResultado, which adds the answered values through sumarTotales, picks a band text and
 * colour value, shows them in a persistent snackbar and swaps a done or warning icon through
 * scoreCompleto. A floating action menu clears the form, opens a patient dialog whose accept
 * button sends a notification and writes a log row through DatabaseHelper, or shows a toast for
 * save and email. The fields total, color, texto, idpat and observ carry state from the spinners
 * to the dialog, notification and report code, which read whatever the last mostrarResultado and
 * dialog left there.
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
 * Fragmento del score EDC
 */
public class EdcFragment extends Fragment {

    private static final String TAG = "PediatricScores";

    /*------- Parametros de entrada del Fragment ---------*/
    public static final String ARG_SECTION_TITLE = "section_number";

    /**
     * Bundle key for the second argument. onDestroyView compares its value with "lista", and
     * infoScore passes this key string itself as the info fragment's option.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    /*------- Parametros de entrada del Fragment ---------*/
    private String mParam1;  //Titulo del score

    /**
     * Navigation option read from the arguments. onDestroyView uses it to pick which menu title to
     * restore when the view is torn down.
     */
    private String mParam2;

    /*------- Parametros privados del fragment ---------*/
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, total = -1, color = 0;

    /**
     * texto is the band text from the last mostrarResultado. idpat and observ hold the last
     * patient id and observations accepted in the dialog, and they are refilled into it next time
     * until limpiarScore empties them.
     */
    private String texto = "", idpat = "", observ = "";

    private Tracker mTracker;

    /**
     * Host activity, set in onAttach and cleared in onDetach, so onButtonPressed does nothing
     * while detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Created in initViews each time the view is built. It is used to write log rows and, on save,
     * assessment rows.
     */
    private DatabaseHelper db;

    /*------- Componentes graficos del fragment ---------*/
    private FloatingActionsMenu fabMenu;
    /**
     * Built once in initViews and reused for every result. It is set indefinite so it stays on
     * screen until replaced or cleared.
     */
    private Snackbar snack;
    /**
     * The snackbar's own message view, restyled once in initViews and rewritten by
     * mostrarResultado.
     */
    private TextView tv;
    /**
     * Layout passed to Comun.crearHTMLScore as the source for the report HTML.
     */
    private RelativeLayout rlt01;

    //Flujo de trabajo del fragmento

    public EdcFragment() {
    }

    /**
     * Stores the title and option in the argument bundle, which the framework keeps across
     * recreation, so onCreate can read them back.
     */
    public static EdcFragment newInstance(String param1, String param2) {
        EdcFragment fragment = new EdcFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and the score menu inflated.
        setHasOptionsMenu(true);
        // Without arguments both params stay null.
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
        // The host must implement the listener. Any other host fails at attach time with a
        // RuntimeException rather than later on a null listener.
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
        // attachToRoot is false because the container adds the view itself.
        View view = inflater.inflate(R.layout.fragment_edc, container, false);
        initViews(view);
        return view;
    }

    /*---------------  Funciones de usuario ---------------------------*/

    //Inicializacion del fragmento
    public void initViews(View v) {

        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        //Inicia la BBDD del fragment
        db = new DatabaseHelper(getActivity());

        //FloatingButton
        final FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent. Alpha 240 of 255 dims the screen only while the
        // menu is open.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) v.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {

                frameLayout.getBackground().setAlpha(240);
                // While the menu is expanded, any touch on the overlay collapses it and is
                // consumed, so controls under it do not receive the touch. performClick keeps
                // click accessibility events working.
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
                // Removing the listener lets touches reach the form again once the menu is
                // collapsed.
                frameLayout.setOnTouchListener(null);
            }
        });
        FloatingActionButton limpiar = (FloatingActionButton) v.findViewById(R.id.fab_limpiar);
        FloatingActionButton notificar = (FloatingActionButton) v.findViewById(R.id.fab_notificar);
        FloatingActionButton guardar = (FloatingActionButton) v.findViewById(R.id.fab_guardar);
        FloatingActionButton informe = (FloatingActionButton) v.findViewById(R.id.fab_email);
        limpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the root view from initViews, not the clicked button, so
                // Comun.limpiarScores can reach the whole form.
                limpiarScore(v);
            }
        });
        notificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });
        informe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        //Configuracion SnackBar
        snack = Snackbar.make(v, "", Snackbar.LENGTH_LONG);
        // Looks up the snackbar's message view by the design library's id so its alignment, size
        // and line count can be set.
        tv = (TextView) snack.getView().findViewById(android.support.design.R.id.snackbar_text);
        // setTextAlignment exists only from API 17, hence the guard. Gravity is set on every
        // version.
        if (Build.VERSION.SDK_INT > 16)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        // Allows up to five lines so the score and band text are not cut.
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Overrides the LENGTH_LONG from make so the result stays shown until replaced.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        //Cargamos el RelativeLayout que va a ser capturado en la imagen
        rlt01 = (RelativeLayout) v.findViewById(R.id.rtl01);

        //Configuracion de las preguntas y respuestas

        // -- Aspecto

        final int[] selectedValues1 = getResources().getIntArray(R.array.edc_aspectoV_array);

        // A position in the edc_aspecto_array labels indexes selectedValues1, so both arrays must
        // share length and order. A shorter value array throws ArrayIndexOutOfBoundsException on
        // selection.
        final Spinner spinner1 = (Spinner) v.findViewById(R.id.spnAspecto);

        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.edc_aspecto_array, R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spinner1.setAdapter(adapter1);

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // The stored value is the array entry, not the position. An entry of -1 marks an
                // option that counts as unanswered.
                int selectedValue = selectedValues1[pos];

                if (selectedValue != -1)
                    id1 = selectedValue;
                else
                    id1 = -1;

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No selection counts as unanswered and still refreshes the result.
                id1 = -1;
                mostrarResultado();
            }
        });

        // -- Ojos

        final int[] selectedValues2 = getResources().getIntArray(R.array.edc_ojosV_array);

        // Same pattern as the first spinner, with edc_ojos_array labels and edc_ojosV_array
        // values.
        final Spinner spinner2 = (Spinner) v.findViewById(R.id.spnOjos);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.edc_ojos_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spinner2.setAdapter(adapter2);

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                // Points for the chosen option; -1 is kept as unanswered.
                int selectedValue = selectedValues2[pos];

                if (selectedValue != -1)
                    id2 = selectedValue;
                else
                    id2 = -1;

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }
        });

        // -- Mucosas

        final int[] selectedValues3 = getResources().getIntArray(R.array.edc_mucosasV_array);

        // Same pattern, with the mucosas label and value arrays.
        final Spinner spinner3 = (Spinner) v.findViewById(R.id.spnMucosas);

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.edc_mucosas_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spinner3.setAdapter(adapter3);

        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                int selectedValue = selectedValues3[pos];

                if (selectedValue != -1)
                    id3 = selectedValue;
                else
                    id3 = -1;

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }
        });

        // -- Lagrimas

        final int[] selectedValues4 = getResources().getIntArray(R.array.edc_lagrimasV_array);

        // Same pattern, with the lagrimas label and value arrays.
        final Spinner spinner4 = (Spinner) v.findViewById(R.id.spnLagrimas);

        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.edc_lagrimas_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spinner4.setAdapter(adapter4);

        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                int selectedValue = selectedValues4[pos];

                if (selectedValue != -1)
                    id4 = selectedValue;
                else
                    id4 = -1;

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing this answer also lowers the total on the next sum.
                id4 = -1;
                mostrarResultado();
            }
        });
    }

    //Muestra el resultado
    private void mostrarResultado() {
        // These values are reset before summing so a band from an earlier selection never carries
        // over. A total of -1 means nothing is answered, and -4144960 is the colour value kept
        // when no band matches.
        total = -1;
        color = -4144960;
        texto = "";

        // Each call adds one answer and skips -1. Example: id1 2, id2 -1, id3 1, id4 0 gives -1,
        // then 2, 2, 3 and 3, which falls in band edc_valor_2.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);

        // The bands cover 0, 1 to 4 and 5 to 8. A total above 8 matches none, leaving color at
        // -4144960 and texto empty, and it still goes to the snackbar.
        if (total >= 0) {
            if (total == 0) {
                color = -11751600;
                texto = getResources().getString(R.string.edc_valor_1);
            }
            if (total >= 1 && total <= 4) {
                color = -26624;
                texto = getResources().getString(R.string.edc_valor_2);
            }
            if (total >= 5 && total <= 8) {
                color = -769226;
                texto = getResources().getString(R.string.edc_valor_3);
            }
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With nothing answered, the snackbar is shown with empty text.
            tv.setText("");
            snack.show();
        }
        // Runs on every change so the icon tracks the current answers.
        scoreCompleto(getView());
    }

    //Marca con un icono si todas las cuestiones estan rellenadas
    public boolean scoreCompleto(View v) {
        ImageView img = (ImageView) v.findViewById(R.id.txtImg);
        // The done icon appears only when all four items are answered. Its tint comes from the
        // current color value through Comun.recuperarColor. A partial form keeps the grey warning
        // icon even when total is already positive.
        if (id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1) {
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        } else {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        }
        // Returns true on both paths.
        return true;
    }

    //Limpiar el score y resetear las variables
    public void limpiarScore(View v) {
        // The form reset is done by Comun.limpiarScores. Only the dialog fields are cleared here,
        // so the next dialog shows hints again.
        Comun.limpiarScores(v, tv, snack);
        idpat = "";
        observ = "";
    }

    //Notificar el resultado score en un mensaje emergente y guarda en log
    public void notificarScore() {
        // The notification itself is sent from the dialog's accept button through notificar2Score.
        dialogoId("notify");
    }

    //Avisa de que la funcion de guardado no esta disponible
    public void salvarScore() {
        // Only shows the pplus_funcion message; nothing is written.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    //Avisa de que la funcion de envio no esta disponible
    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    //Muestra el fragmento de info
    public void infoScore() {
        // setArguments below replaces the bundle newInstance set with this one. It carries the
        // title, the info text and the link, and under opc the ARG_SECTION_OPC key string.
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_edc));
        args.putString("link", getResources().getString(R.string.edc_link));
        args.putString("opc", ARG_SECTION_OPC);
        Fragment infoFragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_edc), getResources().getString(R.string.edc_link), ARG_SECTION_OPC);
        infoFragment.setArguments(args);
        // Replaces the main content and adds to the back stack under this class name, so Back
        // returns to this score.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, infoFragment)
                .addToBackStack(getClass().getName())
                .commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    //Realiza la notificacion de emergencia con el score EDC
    public void notificar2Score(String idnombre) {
        int colorcabecera;
        // Only the two lower band colours are matched. Any other value, including the grey
        // default, falls through to red, except an empty form (total -1), which is grey.
        if (color == -11751600) {
            colorcabecera = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == -26624) {
            colorcabecera = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            colorcabecera = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            colorcabecera = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String category = getResources().getString(R.string.title_activity_edc);
        // An empty id falls back to the default patient label.
        if (idnombre.equals("")) {
            idnombre = getResources().getString(R.string.paciente_id_default);
        }
        // Passes the class simple name, category, total, band text and header colour to
        // Comun.createNotification.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(),
                getClass().getSimpleName(), category, idnombre, total, texto, colorcabecera);
        //Cierra el menu flotante
        if (fabMenu.isExpanded()) {
            // Collapsing fires onMenuCollapsed, which also hides the overlay and drops its touch
            // listener.
            fabMenu.collapse();
        }
    }

    //Dialogo para rellenar el id del paciente
    public void dialogoId(final String opcion) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the dialog supplies its own container.
        final View dialogView = inflater.inflate(R.layout.id_dialog, null);
        dialog.setView(dialogView);
        dialog.setTitle(getResources().getString(R.string.paciente));
        dialog.setMessage(getResources().getString(R.string.paciente_id));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(true);
        final EditText ev = (EditText) dialogView.findViewById(R.id.edtPacienteId);
        // A stored id is prefilled as text; otherwise the default label is only a hint. Accepting
        // an untouched field therefore reads it as empty, and the default is substituted below.
        if (idpat.equals(""))
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        else
            ev.setText(idpat);
        final EditText evObs = (EditText) dialogView.findViewById(R.id.edtObservaciones);
        if (observ.equals(""))
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        else
            evObs.setText(observ);
        dialog.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // After accept, idpat and observ are never empty, so the next dialog prefills them
                // instead of showing hints.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }
                // Only the literal "notify" sends a notification. "save" stores the HTML report,
                // and any other string builds the report and emails it.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        //Registro en los logs de la actividad
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_edc), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        // The log text joins total and band text with a newline, while the report
                        // branches use <br/> for HTML.
                        Logs log = new Logs(msg);
                        db.createLogs(log);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_edc), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_edc), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel keeps the previous idpat and observ.
                dialog.cancel();
            }
        });
        final AlertDialog b = dialog.create();
        b.show();
        //Cierra el menu flotante
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    //Crea el informe y lo guarda en BBDD y/o envia por correo el informe
    public void crearScoreHTML(String tipo, String id, String obs, String texto, String opcion) {
        if (id.equals("")) {
            id = getResources().getString(R.string.paciente_id_default);
        }
        //Crea el string a partir del RelativeLayout
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, tipo, id, obs, texto, color, total);
        // Any option other than "salvar" takes the email branch.
        if (opcion.equals("salvar")) {
            //Registro en los logs de la actividad
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), tipo, id, obs, texto.replace("<br/>", "\n"));
            // The log text turns the <br/> separators back into newlines.
            Logs log = new Logs(msg);
            db.createLogs(log);
            //Salva a la BBDD el score
            Assessment score = new Assessment(id, tipo, html, total, this.texto, color, obs);
            // The parameter texto shadows the field. The assessment row stores this.texto, the
            // band text alone, while the log above used the parameter, which also carries the
            // total line.
            db.createAssessment(score);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            //Prepara el mensaje de correo y lo envia
            try {
                //Registro en los logs de la actividad
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email), tipo, id, obs, texto.replace("<br/>", "\n"));
                // The log row is written before the file and the intent, so it remains even if the
                // email step fails.
                Logs log = new Logs(msg);
                db.createLogs(log);
                //Salvamos fichero en cachedfiles
                Comun.createCachedFile(getActivity(), "score.html", html);
                //Creamos el mensaje a enviar
                Intent sendEmail = Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_edc), getResources().getString(R.string.email_adj), "score.html");
                // The intent refers to score.html by name, so the cache write must succeed first.
                // An IOException from it skips startActivity.
                startActivity(sendEmail);
            } catch (IOException e) {
                e.printStackTrace();
                // The exception text is shown to the user as it is.
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // When no app handles the intent, the email_gmail message is shown instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*---------------  Funciones de la ActionBar ---------------------------*/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu; this requires the setHasOptionsMenu call in onCreate.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The alarm and info items both show only the pplus_funcion message and report the event
        // as consumed. Any other item goes to the default handling.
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
        // Only requests a collection; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the list title when the fragment was opened with option "lista", otherwise the
        // home title.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /*---------------  Funciones auxiliares ---------------------------*/

    //Operaciones de suma con -1
    public int sumarTotales(int a, int b) {
        // -1 means no value. If both are -1 the result is -1, if only b is -1 the result is a, if
        // only a is -1 it is b, and otherwise it is a + b. Examples: sumarTotales(3, -1) is 3,
        // sumarTotales(-1, 4) is 4 and sumarTotales(2, 4) is 6.
        int result = b;
        //filtramos los valores de resultado
        if (b == -1) {
            if (a != -1) {
                result = a;
            }
        } else {
            if (a != -1) {
                result = a + b;
            } else {
                result = b;
            }
        }
        return result;
    }

    //------------- OTROS METODOS -------------------

    public interface OnFragmentInteractionListener {

        /**
         * Implemented by the host activity; onButtonPressed forwards a Uri to it.
         */
        void onFragmentInteraction(Uri uri);
    }

}

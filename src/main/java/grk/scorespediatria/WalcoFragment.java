/*
 * Runs a single-item pain score: a seekbar with eleven labels, 0 to 10, sets id1, and
 * mostrarResultado turns it into a total, a colour and a text shown in a persistent snackbar and a
 * status icon. A floating action menu offers reset, notify, save and email actions; notify opens a
 * patient dialog whose accept button creates a notification and writes a log row through
 * DatabaseHelper. The fields id1, total, color, texto, idpat and observ are shared between these
 * steps, with -1 meaning "not chosen". A configuration change sets rota and detaches and
 * reattaches the fragment, so onDestroyView skips restoring the navigation menu and initViews
 * rebuilds the view.
 */
package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WalcoFragment extends Fragment {

    /**
     * Bundle keys read in onCreate: the title goes to mParam1 and the opening option to mParam2.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    private String mParam1;
    private String mParam2;
    private WalcoSeekbarIntervals SeekbarWithIntervals = null;
    private static final String TAG = "PediatricScores";

    private OnFragmentInteractionListener mListener;
    private FloatingActionsMenu fabMenu;
    // Son para saber cuando se auto rota la pantalla y no modificar el boton de navegacion original
    private Boolean rota = false;

    private TextView tv;
    private Snackbar snack;
    private RelativeLayout rlt01;
    /**
     * Seekbar position of the single item, or -1 before any choice.
     */
    private int id1 = -1;
    /**
     * Score total derived from id1 in mostrarResultado; -1 means no result yet.
     */
    private int total = -1;
    /**
     * Result colour set by mostrarResultado and read by scoreCompleto, notificar2Score and
     * crearScoreHTML.
     */
    private int color = Color.TRANSPARENT;
    private String texto = "";
    /**
     * Patient id and observations entered in the dialog; empty strings make the dialog show hints
     * instead of text.
     */
    private String idpat = "";
    private String observ = "";
    private DatabaseHelper db;
    private ImageView img;
    private Tracker mTracker;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sectionTitle Title for the section.
     * @param option       Option for the access.
     * @return A new instance of fragment WalcoFragment.
     */
    public static WalcoFragment newInstance(String sectionTitle, String option) {
        WalcoFragment fragment = new WalcoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, sectionTitle);
        args.putString(ARG_SECTION_OPC, option);
        fragment.setArguments(args);
        return fragment;
    }

    public WalcoFragment() {
        // Required empty public constructor
    }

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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails at attach time with a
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walco, container, false);
        initViews(view);
        return view;
    }

    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        // Cleared on every view build so a later onDestroyView that is not caused by rotation
        // restores the navigation menu.
        rota = false;

        db = new DatabaseHelper(getActivity());
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The dimming frame starts fully transparent; it only darkens while the action menu is
        // open.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // The background color is changed when the menu is expanded and on it’s close.
                frameLayout.getBackground().setAlpha(240);
                // A click on the dark frame closes the menu
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // permite accesibilidad (ciegos)
                        v.performClick();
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

        // botones para el menu floating action
        FloatingActionButton fabReset = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        // The buttons are wired by the listeners below: reset clears the score, the second button
        // notifies, and the other two only show an unavailable-function toast.
        FloatingActionButton fabSave = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fabInfo = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fabAlarm = (FloatingActionButton) view.findViewById(R.id.fab_email);

        fabReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View vi) {
                limpiarScore(view);
            }
        });

        fabSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                notificarScore();
            }
        });

        fabInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                salvarScore();
            }
        });

        fabAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                enviarScore();
            }
        });
        // One snackbar is built per view and reused for every result, so its text view is styled
        // once here.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment only exists from API 17, hence the version check; older devices rely on
        // the gravity set next.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result visible until the next change or reset.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        List<String> intervals = getIntervals();
        // Clearing the cached reference makes getSeekbarWithIntervals look the seekbar up in the
        // newly inflated view; after a detach and attach the old reference would point at the
        // discarded layout.
        SeekbarWithIntervals = null;
        getSeekbarWithIntervals(view).setIntervals(intervals);

        SeekbarWithIntervals.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, from the user or from code, recalculates the result at
                // once.
                id1 = progress;
                mostrarResultado();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Returns the eleven labels 0 to 10, one for each seekbar position.
     */
    private List<String> getIntervals() {
        return new ArrayList<String>() {
            {
                add("0");
                add("1");
                add("2");
                add("3");
                add("4");
                add("5");
                add("6");
                add("7");
                add("8");
                add("9");
                add("10");
            }
        };
    }

    /**
     * Looks the seekbar up only once per view; initViews resets the cache before calling this.
     */
    private WalcoSeekbarIntervals getSeekbarWithIntervals(View view) {
        if (SeekbarWithIntervals == null) {
            SeekbarWithIntervals = (WalcoSeekbarIntervals) view.findViewById(R.id.seekbarWithIntervals);
        }
        return SeekbarWithIntervals;
    }

    private void mostrarResultado() {
        // total starts at -1 so that sumarTotales treats it as an empty second scale and returns
        // id1 alone.
        total = -1;
        color = 0xFFC0C0C0; //gris
        int color0 = 0xFF4CAF50; //verde0
        int color1 = 0xFFFF9800; //naranja
        int color2 = 0xFFF44336; //rojo

        texto = "";

        // For example, id1 = 5 gives total 5, which falls in the 3 to 6 band: orange colour and
        // the wal_valor_3 text.
        total = sumarTotales(id1, total);

        // Bands are 0 green; 1 to 2 and 3 to 6 orange with different texts; 7 to 8 and 9 to 10 red
        // with different texts. A total above 10 keeps gray and an empty text.
        if (total >= 0) {
            if (total == 0) {
                color = color0;
                texto = getResources().getString(R.string.wal_valor_1);
            }
            if (total >= 1 && total <= 2) {
                color = color1;
                texto = getResources().getString(R.string.wal_valor_2);
            }
            if (total >= 3 && total <= 6) {
                color = color1;
                texto = getResources().getString(R.string.wal_valor_3);
            }
            if (total >= 7 && total <= 8) {
                color = color2;
                texto = getResources().getString(R.string.wal_valor_4);
            }
            if (total >= 9 && total <= 10) {
                color = color2;
                texto = getResources().getString(R.string.wal_valor_5);
            }
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            tv.setText("");
            snack.show();
        }
        scoreCompleto(getView());
    }

    /**
     * Funcion usada para verificar si todos los parametros estan completos antes de mostrar los resultados
     *
     * @param view Contexto en el que se ejecuta.
     * @return Si todos los elementos completan el score
     */
    public boolean scoreCompleto(View view) {
        // Returns true in every case; it only updates the icon: a gray warning while id1 is -1,
        // otherwise a check mark tinted from the result colour.
        img = (ImageView) view.findViewById(R.id.txtImg);
        if (id1 == -1) {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        } else {
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    /**
     * Reinicia todos los campos del score
     *
     * @param view Contexto en el que se ejecuta.
     */
    public void limpiarScore(View view) {
        // Moving the seekbar back to 0 goes through the same progress listener as a user change
        // whenever the position actually changes.
        SeekbarWithIntervals.setProgress(0);
        // img is only set once scoreCompleto has run, so it is looked up here if reset is pressed
        // first.
        if (img == null) {
            img = (ImageView) view.findViewById(R.id.txtImg);
        }
        img.setColorFilter(ContextCompat.getColor(getContext(), R.color.rojo));
        img.setImageResource(R.mipmap.ic_warning);
        Comun.limpiarScores(view, tv, snack);
        // Clearing the patient fields makes the next dialog show hints again.
        idpat = "";
        observ = "";
    }

    /**
     * Notificar el resultado por medio de un elemento Notification.
     */
    public void notificarScore() {
        // Para: NOTIFICAR
        dialogoId("notify");
    }

    /**
     * Guardar el resultado: solo muestra el aviso de funcion no disponible.
     */
    public void salvarScore() {
        // Only shows the unavailable-function toast.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Enviar resultado por email: solo muestra el aviso de funcion no disponible.
     */
    public void enviarScore() {
        // Only shows the unavailable-function toast.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Muestra las informacion respecto al score.
     */
    public void infoScore() {
        // The info text, link and option are passed both to the factory and in a separate bundle;
        // setArguments replaces whatever arguments the factory attached with this bundle.
        Bundle bundle = new Bundle();
        bundle.putString("section_number", mParam1);
        bundle.putString("info", getResources().getString(R.string.info_wal));
        bundle.putString("link", getResources().getString(R.string.wal_link));
        bundle.putString("opc", ARG_SECTION_OPC);
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_wal), getResources().getString(R.string.wal_link), ARG_SECTION_OPC);
        fragment.setArguments(bundle);
        // Adding to the back stack lets the back button return to this score.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(this.getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    public void notificar2Score(String idpat) {
        int colSave;
        // These literals must match the colours assigned in mostrarResultado. Any other colour is
        // notified as red, except an empty form (total -1), which is notified as gray.
        if (color == 0xFF4CAF50) { //verde0
            // For example, total 3 gives orange and the naranja colour, while total 7 gives red
            // and falls to the last branch.
            colSave = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == 0xFFFF9800) { //naranja
            colSave = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            colSave = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            colSave = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String title = getResources().getString(R.string.title_activity_walco);
        String id = "";
        // An empty id is replaced by the default patient label before the notification is built.
        if (idpat.equals("")) {
            id = getResources().getString(R.string.paciente_id_default);
        } else {
            id = idpat;
        }
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(), title, id, total, texto, colSave);
        // Closing the menu also clears the dimmed frame through onMenuCollapsed.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    // Asigna el id del paciente para poder guardar el resultado del calculo
    @SuppressWarnings("deprecation")
    public void dialogoId(final String opcion) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        alertDialogBuilder.setView(dialoglayout);

        alertDialogBuilder.setTitle(getResources().getString(R.string.paciente));
        alertDialogBuilder.setMessage(getResources().getString(R.string.paciente_id));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setCancelable(true);

        // The id field shows the stored id when one exists, otherwise the default hint; the
        // observations field below works the same way.
        final EditText ev = (EditText) dialoglayout.findViewById(R.id.edtPacienteId);
        // siempre que no sea nulo es igual
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) dialoglayout.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty entries are replaced by default texts, so the stored idpat and observ are
                // never empty after accepting.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }
                // "notify" creates a notification and a log row with the total and text joined by
                // a newline; "save" stores through crearScoreHTML, and any other option emails
                // through it. The HTML variants use "<br/>" instead of a newline.
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        String infoNotify = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_walco), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs logsNo = new Logs(infoNotify);
                        db.createLogs(logsNo);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_walco), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_walco), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // The menu is closed right after the dialog is shown, not when it is answered.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Crea un HTML con la informacion de score para guardarlo o enviarlo por email.
     *
     * @param score       'que' score estoy calculando.
     * @param id          Identificador del paciente.
     * @param obs         Observaciones (comentarios) sobre el paciente.
     * @param res         Resultado a mostrar.
     * @param salv_enviar "salvar" para guardar; cualquier otro valor envia por email.
     */
    public void crearScoreHTML(String score, String id, String obs, String res, String salv_enviar) {
        Logs logs;
        Assessment assessment;
        // Resolves the patient id, renders the result area rlt01 into an HTML page, then stores or
        // emails it depending on salv_enviar.
        String cprpt = id, htmlAll, infoSave;
        if (id.equals("")) {
            cprpt = getResources().getString(R.string.paciente_id_default);
        } else {
            cprpt = id;
        }
        htmlAll = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, score, cprpt, obs, res, color, total);
        switch (salv_enviar) {
            case "salvar":
                // base de datos
                String info = Comun.crearMsgLogs(getResources().getString(R.string.guardar), score, cprpt, obs, res.replace("<br/>","\n"));
                logs = new Logs(info);
                db.createLogs(logs);
                // The Assessment row keeps the HTML page together with the raw total, text and
                // colour.
                assessment = new Assessment(cprpt, score, htmlAll, total, texto, color, obs);
                db.createAssessment(assessment);
                Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
                break;
            default:
                // quiere decir que mando email
                try {
                    infoSave = Comun.crearMsgLogs(getResources().getString(R.string.email), score, cprpt, obs, res.replace("<br/>","\n"));
                    logs = new Logs(infoSave);
                    db.createLogs(logs);
                    // archivo temporal que se adjunta al email
                    Comun.createCachedFile(getActivity(), "score.html", htmlAll);
                    startActivity(Comun.getSendEmailIntent(
                            getResources().getString(R.string.email_send),
                            getResources().getString(R.string.title_activity_walco),
                            getResources().getString(R.string.email_adj),
                            "score.html"));
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();
                } catch (ActivityNotFoundException e1) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adds the info and alarm actions from the score menu; setHasOptionsMenu in onCreate is
        // what makes the framework call this.
        inflater.inflate(R.menu.score, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Both score menu actions only show the unavailable-function toast; other items go to
            // the default handling.
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alarma:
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

    /**
     * El addToBackStack agrega nuevos fragmentos a la pila de vuelta para no destruirlos
     * nuevamente se llama a onCreate. Si no lo agregara a la pila de volver atras recien
     * pasaria por aqui
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a garbage collection each time the fragment is destroyed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // permite usar el back cuando gire la pantalla
        if (!rota) {
            // mParam2 must have been supplied through ARG_SECTION_OPC; a "lista" option returns to
            // the list title, and any other value returns to the home title.
            if (mParam2.equals("lista")) {
                ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
            } else {
                ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String idioma;
        SharedPreferences sPrefs = getActivity().getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The toast language comes from the "idioma" preference, default "en"; any unknown code
        // also gets the English text.
        idioma = sPrefs.getString("idioma", "en");
        String desc = "";
        switch (idioma) {
            case "es":
                desc = "Vista actualizada";
                break;
            case "fr":
                desc = "Vue actualisée";
                break;
            case "pt":
                desc = "Vista atualizada";
                break;
            default:
                desc = "View updated";
                break;
        }
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(getActivity(), desc, Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(getActivity(), desc, Toast.LENGTH_SHORT).show();
        }
        // Setting rota before the detach keeps onDestroyView from restoring the navigation menu;
        // initViews then clears it when the view is rebuilt.
        rota = true;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Detaching and reattaching destroys and recreates the view, so the layout is inflated
        // again for the new configuration.
        ft.detach(this).attach(this).commit();
    }

    /**
     * Logra que se puedan sumar los diferentes valor que voy eligiendo de las escalas
     *
     * @param n1 Integer Algun numero de la primera escala.
     * @param n2 Integer Algun numero de la segunda escala.
     * @return El resultado de la suma de los diferentes parametros.
     */
    public int sumarTotales(int n1, int n2) {
        // -1 marks an unset value: (4, -1) gives 4, (4, 3) gives 7, (-1, 3) gives 3, and (-1, -1)
        // gives -1, so a result exists only when at least one value is set.
        int n = 0;
        if (n2 == -1) {
            if (n1 != -1) {
                n = n1;
            } else {
                n = n2;
            }
        } else {
            if (n1 != -1) {
                n = n1 + n2;
            } else {
                n = n2;
            }
        }
        return n;
    }

    /**
     * Host activities implement this to receive the uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Scores one sedation item picked from a spinner and shows the result as coloured text in a
 * snackbar and as a status icon. A floating action menu offers clear, notify, save and email
 * actions. onCreate reads the title and option arguments, and onCreateView calls initViews to wire
 * the views. Each spinner change stores the item's value in id1 and calls mostrarResultado, which
 * sets the shared total, color and texto fields that the notify, log and HTML steps read later.
 * The host must be MainActivity and must implement OnFragmentInteractionListener, because both are
 * cast or checked.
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

public class SbsFragment extends Fragment {

    /**
     * Key under which newInstance stores the title that initViews puts in the action bar and
     * infoScore passes on.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Key for the option string, which onDestroyView compares with "lista" to decide which
     * navigation menu to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    private static final String TAG = "PediatricScores";
    private String mParam1;
    /**
     * Option argument; it must be supplied, because onDestroyView calls equals on it without a
     * null check.
     */
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private RelativeLayout rlt01;
    private TextView tv;
    private Snackbar snack;
    private FloatingActionsMenu fabMenu;
    private DatabaseHelper db;
    /**
     * -99 is the "not chosen / not computed" sentinel for id1 and total, and color holds an ARGB
     * int compared against literal values in notificar2Score.
     */
    private int id1 = -99, total = -99, color = 0;
    /**
     * Patient id and observations are kept between dialog openings so the dialog can prefill them;
     * limpiarScore resets them to empty.
     */
    private String texto = "", idpat = "", observ = "";
    private Tracker mTracker;

    public SbsFragment() {
    }

    /**
     * Both strings go into the argument bundle so they survive fragment recreation; onCreate reads
     * them back.
     */
    public static SbsFragment newInstance(String param1, String param2) {
        SbsFragment fragment = new SbsFragment();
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
        // Attaching to a host that does not implement the listener fails immediately with a
        // RuntimeException rather than later in onButtonPressed.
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
        // Clearing the reference means onButtonPressed does nothing after detach instead of
        // calling a stale activity.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sbs, container, false);
        // initViews needs the activity already attached, since it casts getActivity() to
        // MainActivity and builds the DatabaseHelper from it.
        initViews(rootView);
        return rootView;
    }

    //Inicio metodos

    /**
     * Metodo para inicar las vistas
     */
    public void initViews(final View view) {
        //Mostrar menu actual
        ((MainActivity) getActivity()).setChangeMenu();
        //Poner titulo en la barra principal
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and only dims while the action menu is expanded.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // 240 of 255 alpha dims almost everything; the touch listener then collapses the
                // menu on any touch and returns true, so views under the overlay never get that
                // touch.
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
                // Removing the listener on collapse lets touches reach the views beneath again.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton actionClear = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton actionNotify = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton actionSave = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton actionEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        actionClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's root view captured by initViews is passed, not the clicked button
                // v, so clearing works on the whole form.
                limpiarScore(view);
            }
        });

        actionNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });

        actionSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });

        actionEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        //Snackbar
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment is only available above JELLY_BEAN, so older devices rely on the
        // gravity set below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // An indefinite duration keeps the result on screen until mostrarResultado replaces the
        // text or the snackbar is dismissed.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        //Declaracion de valores
        final int[] opc_sbs_sedacionV = getResources().getIntArray(R.array.sbs_sedacionV_array);

        //Declaracion de Spinner
        final Spinner spn01 = (Spinner) view.findViewById(R.id.spnSedacion);
        ArrayAdapter<CharSequence> adp01 = ArrayAdapter.createFromResource(getActivity(), R.array.sbs_sedacion_array,
                R.layout.score_spinner_item);
        adp01.setDropDownViewResource(R.layout.score_spinner_item);
        spn01.setAdapter(adp01);
        spn01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int posicionSpn, long id) {
                // The value array runs parallel to the spinner's text array, so the selected
                // position indexes the item's score; an entry of -99 marks a choice that does not
                // count, for example a placeholder row.
                int[] opc_temp = opc_sbs_sedacionV;
                int valor_temp = opc_temp[posicionSpn];

                // Either way id1 ends up equal to the array value, so a -99 entry leaves the score
                // marked incomplete.
                if (valor_temp != -99) {
                    id1 = valor_temp;
                } else {
                    id1 = -99;
                }

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Losing the selection resets the item and refreshes the display, so an old result
                // does not stay shown.
                id1 = -99;
                mostrarResultado();
            }
        });
    }

    /**
     * Metodo para mostrar resultado
     */
    private void mostrarResultado() {
        // Result fields are reset on every call, so a previous band's colour and text never
        // survive a change to an incomplete selection.
        total = -99;
        // Gris: score sin completar
        color = -4144960;
        texto = "";

        // With total reset to -99, sumarTotales simply returns id1; for example, a selected value
        // of -3 gives total -3.
        total = sumarTotales(id1, total);

        if (total != -99) {
            // Bands: -3 is orange with text 1, -2 through 0 green with text 2, and 1 or 2 red with
            // text 3. A total outside these, such as 3 or -4, keeps the grey colour and empty text
            // but is still sent to the snackbar.
            if (total == -3) {
                // Naranja
                color = -26624;
                texto = getResources().getString(R.string.sbs_valor_1);
            }
            if (total == -1 || total == -2 || total == 0) {
                // Verde
                color = -11751600;
                texto = getResources().getString(R.string.sbs_valor_2);
            }
            if (total >= 1 && total <= 2) {
                // Rojo
                color = -769226;
                texto = getResources().getString(R.string.sbs_valor_3);
            }
            // Resultado por SnackBar
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // An incomplete score still shows the snackbar, with empty text.
            tv.setText("");
            snack.show();
        }

        //Verificar score
        scoreCompleto(getView());
    }

    /**
     * Metodo para verificar Score
     */
    public boolean scoreCompleto(View view) {
        // A grey warning icon means no valid item is chosen; otherwise a done icon is tinted with
        // the result colour resolved through Comun.recuperarColor. The method always returns true.
        ImageView img = (ImageView) view.findViewById(R.id.txtImg);
        if (id1 == -99) {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        } else {
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    /**
     * Metodo para limpiar el Score
     */
    public void limpiarScore(View view) {
        Comun.limpiarScores(view, tv, snack);
        // Clearing the remembered patient fields makes the next dialog show hints again instead of
        // the previous entries.
        idpat = "";
        observ = "";
    }

    /* Mostrar notificacion*/
    public void notificarScore() {
        // Notifying first asks for a patient id and observations; the notification itself is sent
        // from the dialog's accept button.
        dialogoId("notify");
    }

    /* Salvar Evaluacion */
    public void salvarScore() {
        // Save and email currently only show the pplus_funcion message and do not open the patient
        // dialog.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /* Enviar Email */
    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Metodo para mostrar info del Score
     */
    public void infoScore() {
        String vtitulo = mParam1;
        String vmsg = getResources().getString(R.string.info_sbs);
        String vlink = getResources().getString(R.string.sbs_link);

        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, vtitulo);
        args.putString("info", vmsg);
        args.putString("link", vlink);
        args.putString("opc", ARG_SECTION_OPC);
        // The setArguments call replaces whatever bundle newInstance built with these four keys.
        Fragment infoFragment = InfoFragment.newInstance(vtitulo, vmsg, vlink, ARG_SECTION_OPC);
        infoFragment.setArguments(args);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_content, infoFragment);
        // Adding to the back stack lets Back return to this score instead of leaving the screen.
        fragmentTransaction.addToBackStack(getClass().getName());
        fragmentTransaction.commit();

        //Mostrar menu actual
        ((MainActivity) getActivity()).setOriginalMenu((vtitulo));
    }

    /**
     * Metodo para mostrar notificacion con el resultado final
     */
    public void notificar2Score(String idpac) {
        int ncolor;
        // These literals must match the ones set in mostrarResultado. Any other color falls
        // through to red, except an empty form (total -99), which is grey.
        if (color == -11751600) {
            ncolor = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == -26624) {
            ncolor = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -99) {
            ncolor = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            ncolor = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String ntitle = getResources().getString(R.string.title_activity_sbs);
        // An empty id is replaced here as well as in the dialog, so any caller gets a readable
        // patient label in the notification.
        if (idpac.equals("")) {
            idpac = getResources().getString(R.string.paciente_id_default);
        }
        Comun.createNotification(this.getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(), ntitle, idpac, total, texto, ncolor);
        // The menu is collapsed so the dimmed overlay disappears after the action finishes.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Creacion de dialogo de id
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.id_dialog, null);
        dialog.setView(dialogView);
        dialog.setTitle(getResources().getString(R.string.paciente));
        dialog.setMessage(getResources().getString(R.string.paciente_id));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(true);
        final EditText edt = (EditText) dialogView.findViewById(R.id.edtPacienteId);
        // With no stored id the field shows a hint; otherwise it shows the last accepted value so
        // the user can keep it.
        final String id = idpat;
        if (id.equals("")) {
            edt.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            edt.setText(id);
        }
        final EditText obs = (EditText) dialogView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            obs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            obs.setText(observ);
        }
        dialog.setPositiveButton(getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty inputs are replaced with default strings and stored in the fields,
                        // so the next dialog shows those defaults as text rather than as hints.
                        idpat = edt.getText().toString();
                        if (idpat.equals("")) {
                            idpat = getResources().getString(R.string.paciente_id_default);
                        }
                        observ = obs.getText().toString();
                        if (observ.equals("")) {
                            observ = getResources().getString(R.string.paciente_sin_obs);
                        }
                        String des = "";
                        // "notify" sends the notification and logs with a newline separator;
                        // "save" and "email" build HTML using <br/>; any other value is handled
                        // like "email".
                        switch (opcion) {
                            case "notify":
                                //Proceso de notificar el score
                                notificar2Score(idpat);

                                //Salvar en log
                                des = Comun.crearMsgLogs(getResources()
                                        .getString(R.string.notificar), getResources()
                                        .getString(R.string.title_activity_sbs), idpat, observ,
                                        getResources().getString(R.string.total_score) + total + "\n" + texto);
                                Logs newLog = new Logs(des);
                                db.createLogs(newLog);
                                break;
                            case "save":
                                crearScoreHTML(getResources().getString(R.string.title_activity_sbs),
                                        idpat, observ, getResources()
                                                .getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                                break;
                            case "email":
                                crearScoreHTML(getResources().getString(R.string.title_activity_sbs),
                                        idpat, observ, getResources()
                                                .getString(R.string.total_score) + total + "<br/>" + texto, "email");
                                break;
                            default:
                                crearScoreHTML(getResources().getString(R.string.title_activity_sbs),
                                        idpat, observ, getResources()
                                                .getString(R.string.total_score) + total + "<br/>" + texto, "email");
                                break;
                        }
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves idpat and observ unchanged.
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // The menu is collapsed right after show(), while the dialog is still open, not when it is
        // answered.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Metodo para crear el documento HTML
     */
    public void crearScoreHTML(String titulo, String idpac, String obspac, String resultado, String opcion) {

        String msgHTML = "";
        if (idpac.equals("")) {
            idpac = getResources().getString(R.string.paciente_id_default);
        }
        // The HTML is built from the rlt01 layout and the current color and total, so it reflects
        // whatever mostrarResultado last computed.
        msgHTML = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, idpac, obspac, resultado, color, total);

        // "salvar" writes a log and an Assessment row; every other value goes to the email branch.
        // Both convert <br/> back to newlines for the plain-text log.
        if (opcion.equals("salvar")) {
            //Salvar en log
            String des = Comun.crearMsgLogs(getResources()
                    .getString(R.string.guardar), titulo, idpac, obspac, resultado.replace("<br/>", "\n"));
            Logs newLog = new Logs(des);
            db.createLogs(newLog);

            //Salvar Evaluacion
            Assessment asm = new Assessment(idpac, titulo, msgHTML, total, texto, color, obspac);
            db.createAssessment(asm);

            // Mostrando cuadro de dialogo
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            // The log entry is written before the file and the mail intent, so it exists even when
            // sending fails. A missing mail app and a failed file write each show a
            // toast.
            try {
                //Salvar en log
                String des = Comun.crearMsgLogs(getResources()
                        .getString(R.string.email), titulo, idpac, obspac, resultado.replace("<br/>", "\n"));
                Logs newLog = new Logs(des);
                db.createLogs(newLog);

                //Enviar en correo
                Comun.createCachedFile(getActivity(), "score.html", msgHTML);
                startActivity(Comun.getSendEmailIntent(getResources()
                        .getString(R.string.email_send), getResources()
                        .getString(R.string.title_activity_sbs), getResources()
                        .getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Metodo para crear menu de los Fragments
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The score menu supplies the info and alarm items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Both items only show the pplus_funcion message; returning true marks them handled,
            // and other items go to the superclass.
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This only requests garbage collection; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving this screen restores the list menu when the fragment was opened with the option
        // "lista", and the home menu for any other option.
        if(mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu((getResources().getString(R.string.nav_home)));
        }
    }

    //Fin metodos

    //Inicio Calcular resultados
    /**
     * Metodo para sumar total
     */
    public int sumarTotales(int valor_temp, int total) {
        // -99 means "no value" for both arguments. The first valid value replaces the sentinel
        // instead of being added to it: total -99 with value 2 gives 2, total 1 with value -3
        // gives -2, and a value of -99 leaves total unchanged.
        if (total == -99) {
            if (valor_temp != -99) {
                total = valor_temp;
            }
        } else {
            if (valor_temp != -99) {
                total += valor_temp;
            }
        }

        return total;
    }

    /**
     * Interface para comunicarse con MainActivity
     */
    public interface OnFragmentInteractionListener {
        /**
         * The host activity implements this interface; onButtonPressed forwards a Uri through it
         * while the fragment is attached.
         */
        void onFragmentInteraction(Uri uri);
    }
    //Fin Calcular resultados
}

/*
 * Runs a three-item pediatric score screen: each of three spinners maps its selected position to
 * an integer through a parallel resource array and stores it in id1, id2 or id3, with -1 meaning
 * unset. Every selection change calls mostrarResultado, which sums the set items with
 * sumarTotales, picks a color and an interpretation text, shows them in a persistent snackbar and
 * updates the completion icon. The floating action menu clears the form, asks for a patient id and
 * observations before posting a notification and writing a log, or shows a toast for save and
 * email. Fields shared across these callbacks (total, color, texto, idpat, observ) carry the
 * latest result into the dialog, notification and HTML paths. The host activity must implement
 * OnFragmentInteractionListener and be a MainActivity, and initViews must run before any spinner
 * event, because the result display uses the snackbar it builds.
 */
package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
 * Activities that contain this fragment must implement the
 * {@link YiosFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link YiosFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class YiosFragment extends Fragment {

    /**
     * The key is "section_number" but the value stored under it is the screen title, which
     * initViews puts in the action bar.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key for the calling option; onDestroyView compares its value with "lista" to choose
     * which menu to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    /**
     * Title read from the arguments in onCreate; used for the action bar and passed to the info
     * screen.
     */
    private String mParam1;
    private String mParam2;
    private static final String TAG = "PediatricScores";
    private Tracker mTracker;
    /**
     * Created in initViews; receives log entries on notify, save and email, and assessments on
     * save.
     */
    private DatabaseHelper db;

    private OnFragmentInteractionListener mListener;
    /**
     * Text view inside the snackbar, styled once in initViews and reused for every result update.
     */
    private TextView tv;
    private Snackbar snack;
    private FloatingActionsMenu fabMenu;
    /**
     * Layout that crearScoreHTML passes to Comun.crearHTMLScore when building the HTML report.
     */
    private RelativeLayout rlt01;
    /**
     * Item values from the three spinners; -1 means the item has no value yet and is skipped by
     * sumarTotales.
     */
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    /**
     * Sum of the set items, or -1 while none is set; recomputed from scratch on each
     * mostrarResultado call.
     */
    private int total = -1;
    /**
     * Starts transparent and is overwritten on the first mostrarResultado call; notificar2Score
     * and the HTML and assessment paths read it.
     */
    private int color = Color.TRANSPARENT;
    /**
     * Interpretation text, filled only when the total reaches 7; empty otherwise.
     */
    private String texto = "";
    /**
     * Patient id and observations kept between dialogs so they are prefilled; limpiarScore empties
     * both.
     */
    private String idpat = "";
    private String observ = "";

    public YiosFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sectionNumber Parameter 1.
     * @param opcion        Parameter 2.
     * @return A new instance of fragment YiosFragment.
     */
    public static YiosFragment newInstance(String sectionNumber, String opcion) {
        // Values travel in the arguments bundle instead of constructor fields, so onCreate can
        // read them again when the fragment is recreated.
        YiosFragment fragment = new YiosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, sectionNumber);
        args.putString(ARG_SECTION_OPC, opcion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        this.setHasOptionsMenu(true);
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
        // Attaching to a host that lacks the listener interface fails at once with a
        // RuntimeException rather than later at onButtonPressed.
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
        // Dropping the reference on detach keeps onButtonPressed from calling into a host that is
        // gone; the null check there covers this.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_yios, container, false);
        // Wiring happens here rather than in onCreate because the listeners need the inflated
        // view.
        initViews(view);
        return view;
    }

    /**
     * Sets the action bar from mParam1, then wires the FAB menu with its dimming backdrop, the
     * four action buttons, the styled snackbar and the three spinners, in that order.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        db = new DatabaseHelper(getActivity());

        //configurar background para fabMenu
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The backdrop starts fully transparent so the score is visible while the FAB menu is
        // closed.
        frameLayout.getBackground().setAlpha(0);

        // configurar fabMenu
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Opening the menu dims the content with alpha 240 of 255 and makes any touch on
                // the backdrop close the menu.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Returning true consumes the touch so it does not reach the score
                        // controls under the backdrop.
                        view.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener on collapse lets touches pass to the form again.
                frameLayout.setOnTouchListener(null);
            }
        });
        //fab
        FloatingActionButton fabLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fabSalvar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEnviar = (FloatingActionButton) view.findViewById(R.id.fab_email);

        //fab funciones
        fabLimpiar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View clickedView) {
                // clears the whole score layout, not only the clicked button
                limpiarScore(view);
            }
        });

        fabNotificar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                notificarScore();
            }
        });

        fabSalvar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                salvarScore();
            }
        });

        fabEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        // The duration is later set to indefinite so the result stays on screen until the next
        // update.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set on
        // the next line to center the text.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        // Up to five lines let the total and a long interpretation text show without truncation.
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        //spinner 1
        final int[] intValueDroplist1 = getResources().getIntArray(R.array.yio_actitudV_array);
        Spinner spinnerDroplist1 = (Spinner) view.findViewById(R.id.spnActitud);
        ArrayAdapter<CharSequence> adapterDroplist1 = ArrayAdapter.createFromResource(getActivity(), R.array.yio_actitud_array, R.layout.score_spinner_item);
        adapterDroplist1.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerDroplist1.setAdapter(adapterDroplist1);
        spinnerDroplist1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                int intValue = intValueDroplist1[pos];
                if (intValue != -1) {
                    id1 = intValue;
                } else {
                    id1 = -1;
                }
                // Every change recomputes the whole result, so the display always matches the
                // three current selections.
                mostrarResultado();

            }

            // Losing the selection clears the item so a stale value is not summed.
            public void onNothingSelected(AdapterView<?> parent) {
                id1 = -1;
                mostrarResultado();
            }
        });

        //spinner 2
        final int[] intValueDroplist2 = getResources().getIntArray(R.array.yio_coloracionV_array);
        Spinner spinnerDroplist2 = (Spinner) view.findViewById(R.id.spnColoracion);
        ArrayAdapter<CharSequence> adapterDroplist2 = ArrayAdapter.createFromResource(getActivity(), R.array.yio_coloracion_array, R.layout.score_spinner_item);
        adapterDroplist2.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerDroplist2.setAdapter(adapterDroplist2);
        spinnerDroplist2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                int intValue = intValueDroplist2[pos];
                if (intValue != -1) {
                    id2 = intValue;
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

        //spinner 3
        final int[] intValueDroplist3 = getResources().getIntArray(R.array.yio_respiracionV_array);
        Spinner spinnerDroplist3 = (Spinner) view.findViewById(R.id.spnRespiracion);
        ArrayAdapter<CharSequence> adapterDroplist3 = ArrayAdapter.createFromResource(getActivity(), R.array.yio_respiracion_array, R.layout.score_spinner_item);
        adapterDroplist3.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerDroplist3.setAdapter(adapterDroplist3);
        spinnerDroplist3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                int intValue = intValueDroplist3[pos];
                if (intValue != -1) {
                    id3 = intValue;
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

    /**
     * Recomputes the result from id1, id2 and id3, updates the snackbar and then the completion
     * icon; each spinner callback ends by calling it.
     */
    private void mostrarResultado() {

        //total
        total = -1;
        color = 0xffc0c0c0;
        texto = "";
        // Summing starts from -1 so an all-unset form keeps -1; for example id1 = 3, id2 = -1, id3
        // = 2 gives 3 and then 5.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);

        // A partial form also shows a result as long as one item is set; scoreCompleto separately
        // flags whether all three are chosen.
        if (total >= 0) {
            // Totals of 7 or more get their own color and the interpretation text; for example 3 +
            // 2 + 2 = 7 takes this branch, while 6 gets the other color with empty text.
            if (total >= 7) {
                color = 0xfff44336;
                texto = getResources().getString(R.string.yio_valor_1);
            } else {
                color = 0xffff9800;
            }
            // Comun.snackbarBottom receives the styled text view and the snackbar, so the total
            // and text appear in the persistent bar.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);

        } else {
            // With nothing set the bar is shown with empty text instead of being dismissed.
            tv.setText("");
            snack.show();
        }
        // Uses the fragment's root view, so this must run only while the view exists.
        scoreCompleto(getView());
    }

    /**
     * Shows a done icon tinted with the result color when all three items are set, otherwise a
     * grey warning icon; true is returned on every path and mostrarResultado ignores it.
     */
    public boolean scoreCompleto(View view) {
        boolean exito = true;
        ImageView chek = (ImageView) view.findViewById(R.id.txtImg);
        //validador de score
        if (id1 == -1 || id2 == -1 || id3 == -1) {
            exito = false;
        }

        // Comun.recuperarColor turns the ARGB value in color into a color resource id for
        // ContextCompat.getColor.
        if (exito == true) {
            chek.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            chek.setImageResource(R.mipmap.ic_done);
        } else {
            chek.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            chek.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    /**
     * Passes the root view so Comun.limpiarScores can clear the whole form along with the
     * snackbar; the saved patient id and observations are dropped so the next dialog shows hints
     * again.
     */
    public void limpiarScore(View view) {
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    public void notificarScore() {
        // Notifying always goes through the patient dialog first; the dialog's accept button calls
        // notificar2Score.
        dialogoId("notify");
    }

    /**
     * Save and email only show a toast here; the save and email branches of dialogoId are not
     * reached from these buttons.
     */
    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the info screen for this score with its info text and link, keeping the current title.
     */
    public void infoScore() {


        Bundle bundle = new Bundle();
        bundle.putString("section_number", mParam1);
        bundle.putString("info", getResources().getString(R.string.info_yio));
        bundle.putString("link", getResources().getString(R.string.yio_link));
        bundle.putString("opc", "opcion");

        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_yio), getResources().getString(R.string.yio_link), "opcion");
        fragment.setArguments(bundle);
        // Replacing main_content and adding to the back stack lets the back button return to this
        // score with its state.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Any color other than the two compared here maps to R.color.rojo, except an empty form
     * (total -1), which maps to R.color.gris. An empty pid falls back to the default patient id.
     */
    public void notificar2Score(String pid) {
        int colorgoo;
        // Matches the exact ARGB values that mostrarResultado assigns; the value set for totals of
        // 7 or more is not matched and ends in the last branch, giving red.
        if (color == 0xff4caf50) {
            colorgoo = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == 0xffff9800) {
            colorgoo = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            colorgoo = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            colorgoo = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String autor = getResources().getString(R.string.title_activity_yios);
        String scpat = pid;
        if (pid.equals("")) {
            scpat = getResources().getString(R.string.paciente_id_default);
        }

        // The class name is passed to the notification helper along with the title, patient id,
        // total, text and color.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(), autor, scpat, total, texto, colorgoo);

        // Collapsing the menu after notifying removes the dimmed backdrop.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }

    }

    /**
     * Builds a dialog asking for patient id and observations, then on accept runs the action named
     * by scorecode: "notify" posts a notification and writes a log, "save" writes an HTML report
     * and stores it, and any other code sends it by email.
     */
    public void dialogoId(final String scorecode) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.id_dialog, null);
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText edtPacienteId = (EditText) view.findViewById(R.id.edtPacienteId);
        // A remembered id is prefilled; otherwise only a hint is shown, so an untouched field
        // reads as empty on accept.
        if (idpat.equals("")) {
            edtPacienteId.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            edtPacienteId.setText(idpat);
        }

        final EditText edtObservaciones = (EditText) view.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            edtObservaciones.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            edtObservaciones.setText(observ);
        }

        builder.setPositiveButton(getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Empty fields are replaced by default texts and stored in idpat and
                        // observ, so after the first accept idpat is never empty until
                        // limpiarScore runs.
                        idpat = edtPacienteId.getText().toString();
                        if (idpat.equals("")) {
                            idpat = getResources().getString(R.string.paciente_id_default);
                        }
                        observ = edtObservaciones.getText().toString();
                        if (observ.equals("")) {
                            observ = getResources().getString(R.string.paciente_sin_obs);
                        }

                        // Switching on a String relies on equals, so the codes must match the
                        // literals exactly.
                        switch (scorecode) {
                            case "notify":
                                notificar2Score(idpat);
                                // The log body joins total and text with a newline, while the HTML
                                // paths below use an HTML line break for the same content.
                                String messagelogs = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_yios), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                                Logs todo = new Logs(messagelogs);
                                db.createLogs(todo);
                                break;
                            case "save":
                                crearScoreHTML(getResources().getString(R.string.title_activity_yios), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                                break;
                            default:
                                crearScoreHTML(getResources().getString(R.string.title_activity_yios), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                                break;
                        }
                    }
                }
        );

        builder.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel leaves idpat and observ as they were before the dialog.
                        dialog.cancel();
                    }
                }
        );

        AlertDialog dialog = builder.create();
        dialog.show();

        // The dialog is already shown here, so the menu collapses behind it.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Builds the HTML report from the form layout and the current color and total, then either
     * logs and stores it as an assessment ("salvar") or logs it and opens an email with it
     * attached as a cached file (any other action).
     */
    public void crearScoreHTML(String titulo, String paciente, String observacion, String contenido, String action) {
        if (paciente.equals("")) {
            paciente = getResources().getString(R.string.paciente_id_default);
        }
        // Reads color and total from the fields, not from the arguments, so the report reflects
        // the latest mostrarResultado call.
        String htmltxt = (Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, paciente, observacion, contenido, color, total));

        if (action.equals("salvar")) {
            // Log entries hold plain text, so HTML line breaks are turned back into newlines.
            String messagelogs = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, paciente, observacion, contenido.replace("<br/>", "\n"));
            Logs todo = new Logs(messagelogs);
            db.createLogs(todo);

            Assessment evaluacion = new Assessment(paciente, titulo, htmltxt, total, texto, color, observacion);
            db.createAssessment(evaluacion);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                String messagelogs = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, paciente, observacion, contenido.replace("<br/>", "\n"));
                Logs todo = new Logs(messagelogs);
                // The log is written before the file, so an email attempt is logged even if
                // writing or sending then fails.
                db.createLogs(todo);

                // The attachment is written to the cache under a fixed name, so each email
                // overwrites the previous file.
                Comun.createCachedFile(getActivity(), "score.html", htmltxt);

                // If no app can handle the send intent, startActivity throws
                // ActivityNotFoundException, caught below.
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_yios), getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                // A failed file write is printed and shown in a toast.
                e.printStackTrace();
                // The exception text itself is shown to the user.
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // Shown when no app can handle the email intent.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated because setHasOptionsMenu was enabled in onCreate.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // Both menu items only show a toast and consume the event by returning true.
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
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
        // Asks the runtime for a garbage collection when the fragment is destroyed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the host menu for the screen this score was opened from: the list when mParam2
        // is "lista", otherwise home.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }

    }

    /**
     * Adds one item to a running sum where -1 means unset on both sides: (-1, -1) gives -1, (-1,
     * 4) gives 4, (3, -1) gives 3, and (3, 4) gives 7.
     */
    public int sumarTotales(int valorScore, int total) {
        int sumatoria = total;
        if (sumatoria == -1) {
            if (valorScore != -1) {
                sumatoria = valorScore;
            }
        } else {
            if (valorScore != -1) {
                sumatoria = sumatoria + valorScore;
            }
        }
        return sumatoria;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the given Uri while a host is attached.
         */
        void onFragmentInteraction(Uri uri);
    }
}

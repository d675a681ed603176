/*
 * Runs a four-item score whose spinners each map a chosen row to a point value, keeping one value
 * per item in id1 to id4, where -1 means the item is not scored. Each selection calls
 * mostrarResultado, which folds the four values through sumarTotales, picks a band colour and text
 * from the total, shows them in a snackbar that is built once and reused, and refreshes the
 * completeness icon. The floating action menu clears the form, or opens a patient dialog that
 * leads to notificar2Score or crearScoreHTML; these write Logs and Assessment rows through
 * DatabaseHelper. The host activity is cast to MainActivity and must implement
 * OnFragmentInteractionListener, and the arguments from newInstance must be read before initViews
 * runs.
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

public class EvansFragment extends Fragment {

    /**
     * Argument keys: the title under this key becomes mParam1 and is used as the action bar title;
     * the value under ARG_SECTION_OPC becomes mParam2, which onDestroyView compares with "lista".
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    private static final String TAG = "PediatricScores";
    /**
     * Per-item points and their sum; -1 marks an unscored item, and total stays -1 until at least
     * one item is scored. color holds the ARGB band colour, 0 until mostrarResultado first runs.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, total = -1, color = 0;
    /**
     * texto is the band text for the current total; idpat and observ keep the last dialog entries
     * so the dialog can be pre-filled, and limpiarScore resets them.
     */
    private String texto = "", idpat = "", observ = "";
    private String mParam1, mParam2;
    private Tracker mTracker;
    private OnFragmentInteractionListener mListener;
    /**
     * Layout handed to Comun.crearHTMLScore when the HTML report is built.
     */
    private RelativeLayout rlt01;
    private Snackbar snack;
    private TextView tv;
    private FloatingActionsMenu fabMenu;
    private DatabaseHelper db;

    public EvansFragment() {
    }

    /**
     * Puts both values in the arguments bundle, so they are still there when the fragment is
     * recreated and onCreate reads them again.
     */
    public static EvansFragment newInstance(String param1, String param2) {
        EvansFragment fragment = new EvansFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected would not be invoked for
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
        // Attaching to a context that does not implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing once the fragment is detached.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evans, container, false);
        initViews(view);
        return view;
    }

    /**
     * Needs mParam1 from onCreate and a host that is a MainActivity, because both casts below fail
     * otherwise.
     */
    public void initViews(View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        db = new DatabaseHelper(getActivity());
        final FrameLayout frameLayout = view.findViewById(R.id.frame_layout);
        // The frame acts as a scrim behind the menu; alpha 0 keeps it invisible while the menu is
        // collapsed.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // 240 of 255 makes the scrim almost opaque; the touch listener returns true, so a
                // tap is consumed and collapses the menu rather than reaching the spinners below.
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
                // Removing the listener lets touches pass through again once the menu is closed.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabLimpiar = view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = view.findViewById(R.id.fab_notificar);
        FloatingActionButton fabGuardar = view.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEmail = view.findViewById(R.id.fab_email);
        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the root view inflated in onCreateView, so Comun.limpiarScores works on
                // this fragment's whole layout.
                limpiarScore(view);
            }
        });
        fabNotificar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notificarScore();
            }
        });
        fabGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                salvarScore();
            }
        });
        fabEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enviarScore();
            }
        });
        //se puede crear una snackbar desde una view cualquiera por ello tomamos el diseño completo
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // Takes the snackbar's own text view by the design library id, so the styling below holds
        // for every later message shown in this snackbar.
        tv = snack.getView().findViewById(android.support.design.R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so it is skipped on 16 and older, where the
        // gravity set next still centres the text.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // getDimension returns pixels, so the size is set in pixel units to avoid scaling it
        // twice.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result on screen until the next message replaces it.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);
        rlt01 = view.findViewById(R.id.rtl01);

        //1-spinner TAS
        final int[] custom_values1 = getResources().getIntArray(R.array.eva_tasV_array);
        final Spinner spnTas = (Spinner) view.findViewById(R.id.spnTas);
        // The label array and the values array are indexed by the same position, so both resources
        // must list the same number of entries in the same order.
        ArrayAdapter<CharSequence> adaptertas = ArrayAdapter.createFromResource(getActivity(), R.array.eva_tas_array,
                R.layout.score_spinner_item);
        adaptertas.setDropDownViewResource(R.layout.score_spinner_item);
        spnTas.setAdapter(adaptertas);
        spnTas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An entry of -1 in the values array marks a row that leaves the item unscored;
                // any other entry becomes the item's points.
                int idx = custom_values1[position];
                if (idx != -1) {
                    id1 = idx;
                } else {
                    id1 = -1;
                }
                // Recomputes after every change; a Spinner also reports its first selection after
                // layout, so each spinner triggers one computation when the screen opens.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id1 = -1;
                mostrarResultado();
            }
        });

        //2-spinner fc
        final int[] custom_values2 = getResources().getIntArray(R.array.eva_fcV_array);
        // Second item: same pattern as the first spinner, writing id2.
        final Spinner spnFc = (Spinner) view.findViewById(R.id.spnFc);
        ArrayAdapter<CharSequence> adapterfc = ArrayAdapter.createFromResource(getActivity(), R.array.eva_fc_array,
                R.layout.score_spinner_item);
        adapterfc.setDropDownViewResource(R.layout.score_spinner_item);
        spnFc.setAdapter(adapterfc);
        spnFc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idx = custom_values2[position];
                if (idx != -1) {
                    id2 = idx;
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

        //3-spinner sudoracion
        final int[] custom_values3 = getResources().getIntArray(R.array.eva_sudoracionV_array);
        // Third item, writing id3.
        final Spinner spnSudoracion = (Spinner) view.findViewById(R.id.spnSudoracion);
        ArrayAdapter<CharSequence> adapterSudoracion = ArrayAdapter.createFromResource(getActivity(), R.array.eva_sudoracion_array,
                R.layout.score_spinner_item);
        adapterSudoracion.setDropDownViewResource(R.layout.score_spinner_item);
        spnSudoracion.setAdapter(adapterSudoracion);
        spnSudoracion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idx = custom_values3[position];
                if (idx != -1) {
                    id3 = idx;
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

        //4-spinner lagrimas
        final int[] custom_values4 = getResources().getIntArray(R.array.eva_lagrimasV_array);
        // Fourth item, writing id4.
        final Spinner spnLagrimas = (Spinner) view.findViewById(R.id.spnLagrimas);
        ArrayAdapter<CharSequence> adapterLagrimas = ArrayAdapter.createFromResource(getActivity(), R.array.eva_lagrimas_array,
                R.layout.score_spinner_item);
        adapterLagrimas.setDropDownViewResource(R.layout.score_spinner_item);
        spnLagrimas.setAdapter(adapterLagrimas);
        spnLagrimas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int idx = custom_values4[position];
                if (idx != -1) {
                    id4 = idx;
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

    }

    /**
     * Starts each run from the unscored state (total -1, grey, empty text) and adds the items in
     * order. Example: id1=1, id2=-1, id3=2, id4=0 gives -1, then 1, 1, 3, 3; total 3 falls in the
     * 2..3 band, so amber and eva_valor_2.
     */
    private void mostrarResultado() {
        total = -1;
        color = 0xffc0c0c0; //gray
        texto = "";
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        // Bands cover 0..8; a total outside them is still shown, but with grey and empty text. Two
        // bands share amber and differ only in their text.
        if (total >= 0) {
            if (total >= 0 && total <= 1) {
                color = 0xff4caf50;  //green
                texto = getResources().getString(R.string.eva_valor_1);
            }
            if (total >= 2 && total <= 3) {
                color = 0xffff9800;  //amber
                texto = getResources().getString(R.string.eva_valor_2);
            }
            if (total >= 4 && total <= 5) {
                color = 0xffff9800;  //amber
                texto = getResources().getString(R.string.eva_valor_3);
            }
            if (total >= 6 && total <= 8) {
                color = 0xfff44336;  //red
                texto = getResources().getString(R.string.eva_valor_4);
            }
            // Comun.snackbarBottom receives the number and the band text and shows them in the
            // styled snackbar.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With no item scored, the snackbar is shown with empty text.
            tv.setText("");
            snack.show();
        }
        scoreCompleto(getView());
    }

    /**
     * The done icon, tinted with the band colour through Comun.recuperarColor, appears only when
     * all four items are scored; otherwise a grey warning icon. The return value is true in both
     * cases.
     */
    public boolean scoreCompleto(View view) {
        ImageView icon = view.findViewById(R.id.txtImg);
        if ((id1 != -1) && (id2 != -1) && (id3!= -1) && (id4 != -1)) {
            icon.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            icon.setImageResource(R.mipmap.ic_done);
        } else {
            icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            icon.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    //funcionalidad de los botones FAB
    public void limpiarScore(View view) {
        // Comun.limpiarScores resets the layout and the snackbar; clearing idpat and observ makes
        // the next dialog show hints again.
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * A notification first asks for the patient id and notes, so it goes through the dialog with
     * the "notify" option.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    public void salvarScore() {
        // Save and e-mail buttons only show the pplus_funcion message here; the save and e-mail
        // branches of crearScoreHTML run only when dialogoId is called with those options.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens InfoFragment in main_content and adds the change to the back stack, so Back returns to
     * this score.
     */
    public void infoScore() {
        //fragment llamado desde MainActivity
        Bundle arguments = new Bundle();
        arguments.putString(ARG_SECTION_TITLE, mParam1);
        arguments.putString("info", getResources().getString(R.string.info_eva));
        arguments.putString("link", getResources().getString(R.string.eva_link));
        arguments.putString("opc", ARG_SECTION_OPC);
        // The bundle built above is set after newInstance returns, so these keys are the arguments
        // the new fragment holds.
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_eva), getResources().getString(R.string.eva_link), ARG_SECTION_OPC);
        fragment.setArguments(arguments);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Builds a status notification from the current total, band text and a resource colour mapped
     * from the band colour, then closes the action menu if it is open.
     */
    public void notificar2Score(String idpat) {
        String title = "";
        int colorResult = color;
        // Maps the band color literal to a resource color. Any value other than green or amber
        // takes the rojo branch, except an empty form (total -1), which takes gris.
        if (colorResult == 0xff4caf50) {   //verde
            colorResult = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (colorResult == 0xffff9800) {  //naranja
            colorResult = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {  //gris
            colorResult = Comun.getColorGoo(getContext(), R.color.gris);
        } else {  //rojo
            colorResult = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        title = getResources().getString(R.string.title_activity_evans);
        // The parameter shadows the field, so an empty id is replaced by the default only for this
        // notification; the field keeps its value.
        if (idpat.equals("")) {
            idpat = getResources().getString(R.string.paciente_id_default);
        }
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), title, idpat, total, texto, colorResult);
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * opcion selects the action on accept: "save" stores the report, "notify" posts a notification
     * and logs it, and any other value e-mails the report.
     */
    public void dialogoId(final String opcion) {
        //Instantiate builder variable
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // get layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View vista = inflater.inflate(R.layout.id_dialog, null);
        // set layout to builder
        builder.setView(vista);
        //set title for alert dialog
        builder.setTitle(getResources().getString(R.string.paciente));
        //set message for alert dialog
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);
        final EditText edtId = vista.findViewById(R.id.edtPacienteId);
        // An empty stored value is shown only as a hint, so the field stays empty and accepting it
        // yields the default id.
        if (idpat.equals("")) {
            edtId.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            edtId.setText(idpat);
        }
        final EditText evObs = vista.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }
        //set listeners for dialog buttons
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored in the fields so the dialog is pre-filled next time; empty input becomes
                // the default id or the no-notes text, which then appears as real text rather than
                // a hint.
                idpat = edtId.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }
                //por defecto la otra opcion es enviar por email
                switch (opcion) {
                    case "save":
                        // The report text joins the total label and the band text with an HTML
                        // break, because crearScoreHTML builds HTML.
                        crearScoreHTML(getResources().getString(R.string.title_activity_evans), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    case "notify":
                        notificar2Score(idpat);
                        // The log message uses a newline instead of a break, because it is plain
                        // text.
                        String msgLog = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_evans), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs log = new Logs(msgLog);
                        db.createLogs(log);
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_evans), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling leaves idpat and observ as they were.
                dialog.cancel();
            }
        });
        //create alert dialog
        AlertDialog alertDialog = builder.create();
        //show alert dialog
        alertDialog.show();
        // Runs right after show, so the menu collapses behind the open dialog.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * The total parameter is the label text (number plus band text); this.total is the numeric
     * score, and both go to Comun.crearHTMLScore with the band colour.
     */
    public void crearScoreHTML(String titulo, String idpat, String observ, String total, String opcion) {
        if (idpat.equals("")) {
            idpat = getResources().getString(R.string.paciente_id_default);
        }
        String score = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, idpat, observ, total, color, this.total);
        switch (opcion) {
            case "salvar":
                // The log stores plain text, so HTML breaks are turned back into newlines.
                String msgLog = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, idpat, observ, total.replace("<br/>", "\n"));
                Logs log = new Logs(msgLog);
                db.createLogs(log);
                // The Assessment row keeps the generated HTML together with the numeric total,
                // band text, colour and notes.
                Assessment a = new Assessment(idpat, titulo, score, this.total, texto, color, observ);
                db.createAssessment(a);
                Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
                break;
            default:
                try {
                    // Logs the send, writes the HTML to a cached file named score.html, and starts
                    // an e-mail intent that refers to the same file name.
                    String msgLog2 = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, idpat, observ, total.replace("<br/>", "\n"));
                    Logs log2 = new Logs(msgLog2);
                    db.createLogs(log2);
                    String filename = "score.html";
                    Comun.createCachedFile(getActivity(), filename, score);
                    startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_evans), getResources().getString(R.string.email_adj), filename));
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                } catch (ActivityNotFoundException ex) {
                    // Thrown when no installed app can handle the e-mail intent; the user sees the
                    // email_gmail message instead.
                    Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu; onOptionsItemSelected handles its items.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Both items only show the pplus_funcion message and return true to mark the selection
            // as handled.
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            default:
                // Other items fall through so the activity or other fragments can handle them.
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
        //clean up unused memory allocations
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        /*
            De esta forma esta controlado desde donde vienes, si vienes desde principal
            volverá al menu principal, y si vas viniendo desde lista seguira en lista
         */
        if (mParam2.equals("lista")) { //cuando vienen del menu lista
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Adds i1 to the running sum i2, where -1 on either side means nothing: (-1,-1) gives -1,
     * (2,-1) gives 2, (-1,3) gives 3, (2,3) gives 5. An item value of -1 can therefore never be
     * added as points.
     */
    public int sumarTotales(int i1, int i2) {
        if (i2 == -1) {
            if (i1 != -1) {
                i2 = i1;
            }
        } else {
            if (i1 != -1) {
                i2 = i2 + i1;
            }
        }
        return i2;
    }

    /**
     * Host callback that onButtonPressed forwards a Uri to; onAttach requires the host to
     * implement it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}

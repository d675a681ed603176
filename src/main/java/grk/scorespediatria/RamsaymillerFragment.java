/*
 * Shows a one-question score screen: the spinner choice is mapped through a parallel integer
 * resource array into id1, turned into a total, given a colour band and shown in an indefinite
 * snackbar next to a status icon. A floating action menu offers clear, notify, save and email
 * actions. The notify path first asks for a patient id and an observation in a dialog, then raises
 * a notification and writes a log entry through DatabaseHelper. dialogoId can also produce an HTML
 * report for saving or emailing. The fields id1, total, color and texto are rewritten on each
 * selection and read by the notification, log and report code. initViews must run before anything
 * touching snack, tv, fabMenu, rlt01 or db, and the host must be a MainActivity that implements
 * OnFragmentInteractionListener.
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

public class RamsaymillerFragment extends Fragment {

    private static final String TAG = "PediatricScores";

    // the fragment initialization parameters
    public static final String ARG_SECTION_TITLE = "section_number"; //Argumento
    public static final String ARG_SECTION_OPC = "opcion"; //Argumento TAB

    /**
     * Title passed in by newInstance; it is set as the action bar title, passed to the info screen
     * and used to restore the menu.
     */
    private String mParam1;
    /**
     * Origin option; onDestroyView compares it with "lista" to pick which navigation menu to
     * restore.
     */
    private String mParam2;

    /**
     * Host activity captured in onAttach and released in onDetach, so it is only non-null while
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    /* Propìedades */
    private int id1 = -1, total = -1, color = 0;
    /**
     * id1 is the value of the chosen option and total is the computed score; -1 in either means
     * there is no answer yet. color and texto hold the band chosen by mostrarResultado and are
     * read later by the notification and report code.
     */
    private String texto = "";
    private RelativeLayout rlt01;

    private Snackbar snack;
    private TextView tv;
    private FloatingActionsMenu fabMenu;
    /**
     * Last patient id and observation typed in the dialog, kept so that reopening the dialog shows
     * them again; limpiarScore resets both to "".
     */
    private String idpat = "", observ = "";

    /* Database */
    private DatabaseHelper db;

    /* Analytics */
    private Tracker mTracker;

    public RamsaymillerFragment() {
        //Constructor vacío requerido
    }

    /**
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RamsaymillerFragment.
     */
    public static RamsaymillerFragment newInstance(String param1, String param2) {
        // Both strings go into the arguments Bundle so that they survive recreation, and onCreate
        // reads them back.
        RamsaymillerFragment fragment = new RamsaymillerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Este método indicamos que este fragment tendrá su propio menú.
        setHasOptionsMenu(true);
        // Arguments are absent when the empty constructor is used directly, leaving mParam1 and
        // mParam2 null.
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
        // The host has to implement the listener; any other context fails fast here instead of
        // failing later in onButtonPressed.
        if( context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_ramsaymiller, container, false);

        initViews(v);

        return v;
    }

    public void initViews(final View v) {

        //Activamos el boton de cambio de menu
        ((MainActivity) getActivity()).setChangeMenu();

        //Cambiamos el título de la barra
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        /* Database */
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout)v.findViewById(R.id.frame_layout);
        // The dimming overlay starts fully transparent and only becomes visible while the action
        // menu is expanded.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) v.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // At alpha 240 of 255 the overlay nearly hides the score. Its touch listener
                // consumes every touch and collapses the menu, so tapping outside closes it.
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
                // Removing the listener lets touches reach the score views again once the menu is
                // closed.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabLimpiar = (FloatingActionButton) v.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) v.findViewById(R.id.fab_notificar);
        FloatingActionButton fabGuardar = (FloatingActionButton) v.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEmail = (FloatingActionButton) v.findViewById(R.id.fab_email);

        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Uses the outer root view v, not the clicked button, because Comun.limpiarScores
                // needs the whole layout.
                limpiarScore(v);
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

        //--------------------------------------------------------------
        //Crea el Snackbar
        snack = Snackbar.make(v, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, which is the first level above JELLY_BEAN
        // (16), so older devices rely on gravity alone.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5); // show multiple line
        //Aplica otro color al fondo
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));

        //La duracion de la snackbar es infinita, no desaparece
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);
        //---------------------------------------------------------------

        //Relative Layout root
        rlt01 = (RelativeLayout) v.findViewById(R.id.rtl01);

        /* Campo 1 */
        final int[] selectedValues1 = getResources().getIntArray(R.array.ram_sedacionV_array);

        Spinner miSpinner = (Spinner) v.findViewById(R.id.spnSedacion);
        // The labels come from ram_sedacion_array and the scores from ram_sedacionV_array, matched
        // by position. Both arrays must have the same length and order, or
        // selectedValues1[position] picks the wrong value or goes out of range.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.ram_sedacion_array, R.layout.score_spinner_item);

        adapter.setDropDownViewResource(R.layout.score_spinner_item);
        miSpinner.setAdapter(adapter);
        miSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View container, int position, long id) {
                //Obtenemos el valor de la opción seleccionada
                int selected1 = selectedValues1[position];

                // A -1 entry in the value array marks the unscored option, which leaves id1 at -1
                // so the screen shows no result.
                if (selected1 != -1) {
                    id1=selected1;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id1 = -1;
                mostrarResultado();
            }
        });
    }

    //Métodos de utilidad

    private void mostrarResultado() {

        // Resets to the no-result state: grey colour, empty text and total -1. This state is used
        // when no option is chosen or the total falls outside every band.
        total=-1;
        color = 0xffc0c0c0;
        texto = "";

        // With total at -1, sumarTotales returns id1 itself. For example, id1 = 3 gives 3, and id1
        // = -1 gives -1.
        total = sumarTotales(id1, total);

        // The bands cover 0-1, 2-3 and 4-6, each with its own colour and text. A total of 3, for
        // instance, takes the second band and the rmi_valor_2 text. A value outside 0..6 keeps the
        // grey default and empty text.
        if (total >= 0) {
            if (total >= 0 && total <= 1) { color = 0xfff44336; texto = getResources().getString(R.string.rmi_valor_1);}
            if (total >= 2 && total <= 3) { color = 0xffff9800; texto = getResources().getString(R.string.rmi_valor_2);}
            if (total >= 4 && total <= 6) { color = 0xff4caf50; texto = getResources().getString(R.string.rmi_valor_3);}

            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, this.total, texto);
        } else {
            // With no answer the snackbar still shows, but with empty text.
            tv.setText("");
            //Muestra el snackbar
            snack.show();
        }

        // Runs on every selection so the status icon follows the current color field.
        scoreCompleto(getView());
    }

    public boolean scoreCompleto(View v) {
        // Shows a grey warning icon while id1 is -1. Otherwise it shows a done icon tinted through
        // Comun.recuperarColor with the colour of the current band.
        ImageView imageView = (ImageView) v.findViewById(R.id.txtImg);

        if(id1 == -1) {
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imageView.setImageResource(R.mipmap.ic_warning);
        } else {
            imageView.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imageView.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    public void limpiarScore(final View v) {
        // Comun.limpiarScores handles the views and snackbar. Only the dialog memory is reset
        // here, so the next dialog shows hints again.
        Comun.limpiarScores(v, tv, snack);
        idpat="";
        observ="";
    }

    public void notificarScore() {
        // Within this class this is the only caller of dialogoId, and it passes "notify".
        dialogoId("notify");
    }

    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void infoScore() {
        //Bundle
        Bundle b = new Bundle();
        // The same values are put in this Bundle and also passed to InfoFragment.newInstance.
        // setArguments below replaces whatever newInstance stored with this Bundle.
        b.putString(ARG_SECTION_TITLE, mParam1);
        b.putString("info", getResources().getString(R.string.info_rmi));
        b.putString("link", getResources().getString(R.string.rmi_link));
        b.putString("opc", "opcion");

        //Setting up our Fragment and our Arguments
        InfoFragment mFragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_rmi), getResources().getString(R.string.rmi_link), "opcion");
        mFragment.setArguments(b);
        // Replaces the main content and pushes the transaction under this class's name, so Back
        // returns to the score.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, mFragment).addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    public void notificar2Score(String idpacient) {
        // The colour is copied so that the notification colour is mapped from the band without
        // changing the color field used by the icon and report.
        int color2 = color;
        String titulo = getResources().getString(R.string.title_activity_ramsaymiller);
        String paciente;
        // An empty id falls back to the default patient label. Calls from the dialog already pass
        // a non-empty id.
        if (idpacient.equals("")) {
            paciente = getResources().getString(R.string.paciente_id_default);
        } else {
            paciente = idpacient;
        }

        // Only green and orange are matched. Red ends up in the red notification, and the grey
        // "no result" colour (total -1) in a grey one.
        if (color2 == 0xff4caf50) {
            color2 = Comun.getColorGoo(getContext(), R.color.verde);//Verde
        } else if (color2 == 0xffff9800) {
            color2 = Comun.getColorGoo(getContext(), R.color.naranja);//Naranja
        } else if (total == -1) {
            color2 = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            color2 = Comun.getColorGoo(getContext(), R.color.rojo);//Rojo
        }

        // The notification gets the current total and texto, so it reflects the last spinner
        // selection.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), titulo, paciente, total, texto, color2);
        //Ocultar menu
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Builds a patient-id dialog that is prefilled from idpat and observ when they are set.
     * Otherwise it shows hints. opcion picks what Accept does.
     */
    public void dialogoId(final String opcion) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(view);

        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText ev = (EditText) view.findViewById(R.id.edtPacienteId);

        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) view.findViewById(R.id.edtObservaciones);

        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Empty inputs are replaced by default strings before they are stored. The stored
                // values are therefore never "" after Accept, and the next dialog shows them as
                // text rather than as hints.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }
                // "notify" raises the notification and logs plain text with newline separators.
                // "save" passes "salvar" to crearScoreHTML. Any other value takes the email path.
                switch(opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        //Guardar log
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_ramsaymiller),
                                                            idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs log = new Logs(msg);
                        db.createLogs(log);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_ramsaymiller), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_ramsaymiller), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Collapsing the menu right after show keeps the overlay from staying dimmed behind the
        // dialog.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        //Ocultar menu
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    public void crearScoreHTML(String act, String idpaciente, String observ, String resultados, String email) {

        // Local copies shadow the fields, so the saved Assessment and the HTML use the values
        // current at the moment Accept was pressed.
        int color = this.color;
        int total = this.total;
        String string2 = "";

        if (idpaciente.equals("")) {
            idpaciente = getResources().getString(R.string.paciente_id_default);
        }
        // The HTML report is rendered from the root layout rlt01 together with the patient data,
        // result text, colour and total.
        string2 = Comun.crearHTMLScore(getActivity().getApplicationContext(), this.rlt01, act, idpaciente, observ, resultados, color, total);
        // Only the exact string "salvar" stores the report; every other value is treated as email.
        // Results are written with <br/> for HTML and converted to newlines for the log.
        if (email.equals("salvar")) {
            //Guardar log
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), act,
                    idpaciente, observ, resultados.replace("<br/>", "\n"));
            Logs log = new Logs(msg);
            db.createLogs(log);
            //Guardar score
            Assessment score = new Assessment(idpaciente, act, string2, total, texto, color, observ);
            db.createAssessment(score);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            //Email
            try {
                //Guardar log
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email), act,
                        idpaciente, observ, resultados.replace("<br/>", "\n"));
                Logs log = new Logs(msg);
                db.createLogs(log);

                // The report is written to a cache file named score.html, which the send intent
                // then refers to by the same name.
                Comun.createCachedFile(getActivity(), "score.html", string2);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_ramsaymiller), getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                // A file write failure is printed and shown in a toast. No intent is started.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // Thrown when no app can handle the send intent; the user gets a toast and nothing
                // is sent.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /* Menu Actions */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_alarma) {
            //Activar alarma
            Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
            return true;
        }

        if (id == R.id.action_info) {
            //info score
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
        // Asks the runtime to run garbage collection as the fragment is destroyed.
        Runtime.getRuntime().gc();//GC
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        // mParam2 decides whether the list menu or the home menu is restored when the score view
        // goes away.
        if(mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Adds two optional values where -1 means absent. Two absent values give -1, one absent value
     * gives the other, and two present values give their sum. Examples: (-1, 4) gives 4, (2, 3)
     * gives 5, (-1, -1) gives -1.
     */
    public int sumarTotales(int total, int valor) {
        int resultado;
        if (total == -1) {
            if (valor == -1) {
                resultado = total;
            } else {
                resultado = valor;
            }
        } else {
            if (valor == -1) {
                resultado = total;
            } else {
                resultado = total+valor;
            }
        }
        return resultado;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

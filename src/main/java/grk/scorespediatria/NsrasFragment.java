/*
 * Runs a six-item paediatric score form. Each spinner maps the chosen position to points from a
 * parallel integer resource array and stores them in one of id1 to id6. Every change calls
 * mostrarResultado, which sums the selected points, picks a colour and text, updates a persistent
 * snackbar and refreshes the completion icon. A floating action menu clears the form, opens a
 * patient dialog that posts a notification and writes a log through DatabaseHelper, or shows a
 * toast for save and email. crearScoreHTML builds an HTML report and either stores an Assessment
 * or emails a cached file. The host must implement OnFragmentInteractionListener, and the code
 * casts it to MainActivity.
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
 * A {@link Fragment} subclass.
 * Use the {@link NsrasFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NsrasFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1, the title, and
     * mParam2, the option describing where the fragment was opened from.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * mParam1 becomes the action bar title and the title passed to InfoFragment. onDestroyView
     * compares mParam2 with "lista" to decide which menu to restore.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Points for each of the six score items, with -1 meaning no selection. The spinner listeners
     * write these values and mostrarResultado and scoreCompleto read them.
     */
    private int id1 =-1;
    private int id2 =-1;
    private int id3 =-1;
    private int id4 =-1;
    private int id5 =-1;
    private int id6 =-1;
    /**
     * Result of the last mostrarResultado call. total is -1 when nothing is selected, color is an
     * ARGB value and texto is non-empty only for totals of 13 or less. Notifications, logs and
     * saved assessments reuse these values, so they reflect whatever was last displayed.
     */
    private int total=-1;
    private int color=0;
    private String texto="";
    private static final String TAG = "PediatricScores";
    /**
     * The snackbar's own text view. initViews restyles it once, and later code writes into it
     * directly.
     */
    private TextView tv;
    private Snackbar snack;
    /**
     * Layout handed to Comun.crearHTMLScore when the HTML report is built.
     */
    private RelativeLayout rlt01;

    private FloatingActionsMenu fabMenu;
    /**
     * Patient id and observations from the last accepted dialog. They prefill the next dialog, and
     * limpiarScore resets them to "" so the hints show again.
     */
    private String idpat="";
    private String observ="";
    private DatabaseHelper db;

    private Tracker mTracker;
    private OnFragmentInteractionListener mListener;

    public NsrasFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NsrasFragment.
     */
    public static NsrasFragment newInstance(String title, String opcion) {
        // The system recreates fragments with the empty constructor and restores the arguments
        // bundle, so the parameters travel in arguments rather than in fields.
        NsrasFragment fragment = new NsrasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        args.putString(ARG_SECTION_OPC, opcion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would never receive onCreateOptionsMenu or
        // onOptionsItemSelected.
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
        // Attaching fails at once if the host lacks the interface. onDetach clears mListener,
        // which makes onButtonPressed do nothing afterwards.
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
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_nsras, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Metodo que inicializa todas las parte graficas del fragment con sus respectivos eventos.
     *
     */
    public void initViews(final View rootView){
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // A new helper is created each time the view is built. The dialog and crearScoreHTML use
        // it for logs and assessments.
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The overlay frame starts fully transparent, so it is invisible until the menu expands.
        frameLayout.getBackground().setAlpha(0);

        fabMenu= (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        // On expand, the overlay is darkened to alpha 240 and a touch listener collapses the menu
        // on any touch. Returning true consumes the event so the spinners underneath get nothing.
        // On collapse, alpha returns to 0 and the listener is removed so the overlay stops
        // intercepting touches.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.
                OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick keeps the touch handling consistent with accessibility
                        // click handling.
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

        FloatingActionButton fabLimpiar = (FloatingActionButton) rootView.
                findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) rootView.
                findViewById(R.id.fab_notificar);
        FloatingActionButton fabSalvar = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEnviar = (FloatingActionButton) rootView.findViewById(R.id.fab_email);

        // The clear button resets the form, notify goes through the patient dialog, and save and
        // email only show a toast.
        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                limpiarScore(rootView);
            }
        });
        fabNotificar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notificarScore();
            }
        });
        fabSalvar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                salvarScore();
            }
        });
        fabEnviar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enviarScore();
            }
        });

        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment needs API 17. The check is strictly greater than JELLY_BEAN (16), so
        // only 17 and later call it, while gravity centring applies on every version.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {                                //android api 17
            tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        // This local color shadows the field, and the field is not changed here.
        int color=Comun.getColorGoo(getContext(), R.color.colorPrimary);

        snack.getView().setBackgroundColor(color);
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01=(RelativeLayout) rootView.findViewById(R.id.rtl01);



        // Each spinner pairs a label array for the adapter with an integer array of points at the
        // same positions, so both resources must match in length and order. Example: if position 2
        // of the points array holds 3, choosing the third label sets id1 to 3.
        final int []array1=getResources().getIntArray(R.array.nsr_condicionV_array);
        Spinner spCondicion = (Spinner) rootView.findViewById(R.id.spnCondicion);

        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
                R.array.nsr_condicion_array, R.layout.score_spinner_item);

        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spCondicion.setAdapter(adapter1);
        spCondicion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       android.view.View view, int position, long id) {
                int a=array1[position];
                // A -1 entry in the points array leaves the item counted as unselected, so it adds
                // nothing and keeps the completion icon on warning.
                if (a!=-1) {
                    id1=a;
                } else {
                    id1=-1;
                }
                mostrarResultado();

            }

            // Losing the selection clears the item and recomputes, so the total never keeps stale
            // points.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id1=-1;
                mostrarResultado();
            }
        });


        // The second item follows the same label/points pattern and writes id2.
        final int []array2=getResources().getIntArray(R.array.nsr_estadoV_array);
        Spinner spEstado = (Spinner) rootView.findViewById(R.id.spnEstado);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
                R.array.nsr_estado_array,  R.layout.score_spinner_item);

        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spEstado.setAdapter(adapter2);
        spEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       android.view.View view, int position, long id) {
                int a=array2[position];
                if (a!=-1) {
                    id2=a;
                } else {
                    id2=-1;
                }
                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2=-1;
                mostrarResultado();
            }
        });


        // The third item writes id3 from its own points array.
        final int []array3=getResources().getIntArray(R.array.nsr_movilidadV_array);
        Spinner spMovilidad = (Spinner) rootView.findViewById(R.id.spnMovilidad);

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
                R.array.nsr_movilidad_array,  R.layout.score_spinner_item);

        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spMovilidad.setAdapter(adapter3);
        spMovilidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       android.view.View view, int position, long id) {
                int a=array3[position];
                if (a!=-1) {
                    id3=a;
                } else {
                    id3=-1;
                }
                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3=-1;
                mostrarResultado();
            }
        });


        // The fourth item writes id4.
        final int []array4=getResources().getIntArray(R.array.nsr_actividadV_array);
        Spinner spActividad = (Spinner) rootView.findViewById(R.id.spnActividad);

        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(),
                R.array.nsr_actividad_array,  R.layout.score_spinner_item);

        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spActividad.setAdapter(adapter4);
        spActividad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       android.view.View view, int position, long id) {
                int a=array4[position];
                if (a!=-1) {
                    id4=a;
                } else {
                    id4=-1;
                }
                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4=-1;
                mostrarResultado();
            }
        });

        // The fifth item writes id5.
        final int []array5=getResources().getIntArray(R.array.nsr_nutricionV_array);
        Spinner spNutricion = (Spinner) rootView.findViewById(R.id.spnNutricion);

        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(), R.array.nsr_nutricion_array,  R.layout.score_spinner_item);

        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        spNutricion.setAdapter(adapter5);
        spNutricion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       android.view.View view, int position, long id) {
                int a=array5[position];
                if (a!=-1) {
                    id5=a;
                } else {
                    id5=-1;
                }
                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id5=-1;
                mostrarResultado();
            }
        });


        // The sixth item writes id6. It is the last of the fields checked by scoreCompleto.
        final int []array6=getResources().getIntArray(R.array.nsr_humedadV_array);
        Spinner spHumedad = (Spinner) rootView.findViewById(R.id.spnHumedad);

        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(), R.array.nsr_humedad_array,  R.layout.score_spinner_item);

        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        spHumedad.setAdapter(adapter6);
        spHumedad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       android.view.View view, int position, long id) {
                int a=array6[position];
                if (a!=-1) {
                    id6=a;
                } else {
                    id6=-1;
                }
                mostrarResultado();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6=-1;
                mostrarResultado();
            }
        });
    }

    /**
     * Metodo que muestra el score resultado de la suma de las opciones que viene asociado con un
     * numero entero y un texto predefinido
     *
     */
    private void mostrarResultado() {
        // Everything is reset first, so grey and empty text remain when nothing is selected and no
        // earlier colour or text survives.
        total=-1;
        color=0xffc0c0c0;
        texto="";

        // Example: id1=2, id4=3 and the rest -1 gives total -1, 2, 2, 2, 5, 5, 5. A partly filled
        // form therefore already shows a result.
        total=sumarTotales(id1,total);
        total=sumarTotales(id2,total);
        total=sumarTotales(id3,total);
        total=sumarTotales(id4,total);
        total=sumarTotales(id5,total);
        total=sumarTotales(id6,total);
        // Totals of 13 or less get red and the nsr_valor_1 text. Higher totals get orange with
        // empty text. Example: 10 is red with text, 14 is orange without.
        if (total!=-1) {
            if (total<=13) {
                color=0xfff44336;
                texto=getResources().getString(R.string.nsr_valor_1);
            } else {
                color=0xffff9800;
            }

            // Comun.snackbarBottom receives the total and text to display. The else branch shows
            // the snackbar with empty text when nothing is selected.
            Comun.snackbarBottom(getActivity().getApplicationContext(),tv,snack,total,texto);
        } else {
            tv.setText("");
            snack.show();
        }

        // The return value of scoreCompleto is always true and is ignored here.
        scoreCompleto(getView());
    }

    /**
     * Only when all six items are selected is the done icon shown, tinted with the colour resource
     * Comun.recuperarColor derives from color. Otherwise a grey warning icon is shown. The method
     * always returns true.
     */
    public boolean scoreCompleto(View rootView) {
        ImageView mImageView=(ImageView) rootView.findViewById(R.id.txtImg);
        //si las 6 opciones estan seleccionadas
        if (id1!=-1 && id2!=-1 && id3!=-1 && id4!=-1 && id5!=-1 && id6!=-1) {
            mImageView.setColorFilter(ContextCompat.getColor(getContext(),
                    Comun.recuperarColor(color)));
            mImageView.setImageResource(R.mipmap.ic_done);
        } else {
            mImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            mImageView.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    /**
     * Metodo que limpia el score y el snackbar para deja el estado inicial
     *
     * @param v: view que se correponde con la vista principal del layout
     */
    public void limpiarScore(View v){
        // Comun.limpiarScores resets the views and snackbar. Clearing idpat and observ also makes
        // the next dialog show hints instead of the old patient.
        Comun.limpiarScores(v,tv,snack);
        idpat="";
        observ="";
    }

    /**
     * The notification is not sent here. It comes from the dialog's positive button once a patient
     * id is entered.
     */
    public void notificarScore(){
        dialogoId("notify");
    }

    /**
     * The save action only shows a toast.
     */
    public void salvarScore(){
        Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
    }

    /**
     * The email action also only shows a toast.
     */
    public void enviarScore(){
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void infoScore() {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_SECTION_TITLE, mParam1);
        arguments.putString("info",getResources().getString(R.string.info_nsr));
        arguments.putString("link",getResources().getString(R.string.nsr_link));
        arguments.putString("opc", "opcion");

        Fragment fragment2 = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_nsr),
                getResources().getString(R.string.nsr_link),"opcion");
        fragment2.setArguments(arguments);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment2)
                .addToBackStack(this.getClass().getName())
                .commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * The parameter idpat shadows the field. The colour chosen here is passed to
     * Comun.createNotification together with the class simple name, score title, total and texto.
     */
    public void notificar2Score(String idpat) {
        int color2;
        // The colour is matched against exact ARGB constants. Any other value takes the rojo
        // branch, except the grey 0xffc0c0c0 of an empty form (total -1), which takes gris.
        if (color==0xff4caf50) {    //verde
            color2=Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color==0xffff9800) {     //naranja
            color2=Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total==-1) {
            color2=Comun.getColorGoo(getContext(), R.color.gris);
        } else {     //rojo
            color2=Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String scoretitle=getResources().getString(R.string.title_activity_nsras);
        // The dialog already replaces an empty id, so this default only matters when the method is
        // called another way.
        if (idpat.equals(""))
            idpat=getResources().getString(R.string.paciente_id_default);
        Comun.createNotification(getActivity(),getActivity().getApplicationContext(),
                this.getClass().getSimpleName(),scoretitle,idpat,total,texto,color2);
        // Collapsing also resets the overlay through the menu's collapse listener.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Metodo que muestra un cuadro de dialogo con un editText para introducir un ID del paciente
     *
     * @param opcion: id correspondiente al menu en el que se ha invocado el metodo
     */
    public void dialogoId(final String opcion){
        // The dialog prefills the remembered id and observations, or shows hint strings when they
        // are empty. Its positive button stores the input and dispatches on opcion.
        final AlertDialog.Builder dialogo = new AlertDialog.Builder(getActivity());
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        dialogo.setView(dialogLayout);
        dialogo.setTitle(getResources().getString(R.string.paciente));
        dialogo.setMessage(getResources().getString(R.string.paciente_id));
        dialogo.setIcon(R.mipmap.ic_launcher);
        dialogo.setCancelable(true);

        final EditText ev = (EditText) dialogLayout.findViewById(R.id.edtPacienteId);
        if (idpat.equals(""))
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        else
            ev.setText(idpat);

        final EditText evObs = (EditText) dialogLayout.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        dialogo.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener()  {

            public void onClick(DialogInterface dialog, int id) {
                // Empty inputs are replaced with default strings before being stored. The next
                // dialog therefore shows those defaults as real text, not as hints.
                idpat=ev.getText().toString();
                if (idpat.equals(""))
                    idpat=getResources().getString(R.string.paciente_id_default);
                observ=evObs.getText().toString();
                if (observ.equals(""))
                    observ=getResources().getString(R.string.paciente_sin_obs);

                // "save" builds HTML and stores it, "notify" posts a notification and writes a
                // log, and any other value builds HTML for email. The HTML subtitle separates
                // total and text with <br/>, while the notify log uses a newline.
                switch (opcion) {
                    case "save": {
                        crearScoreHTML(getResources().getString(R.string.title_activity_nsras),
                                idpat, observ,getResources().getString(R.string.total_score)+total+"<br/>"+texto, "salvar");
                        break;
                    }
                    case "notify": {
                        notificar2Score(idpat);
                        String title=getResources().getString(R.string.title_activity_nsras);
                        String subtitle=getResources().getString(R.string.total_score)+total+"\n"+texto;
                        String msg= Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                title,idpat,observ,subtitle);
                        // The notify action is recorded in the database log with title, patient,
                        // observations and result.
                        Logs logs = new Logs(msg);
                        db.createLogs(logs);
                        break;
                    }
                    default: {
                        crearScoreHTML(getResources().getString(R.string.title_activity_nsras),
                                idpat, observ,getResources().getString(R.string.total_score)+total+"<br/>"+texto, "email");
                        break;
                    }
                }
            }
        });

        // Cancelling discards what was typed, and the stored idpat and observ stay as they were.
        dialogo.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // on pressing cancel button
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = dialogo.create();
        alertDialog.show();
        // The menu is collapsed once the dialog is visible, so the darkened overlay does not stay
        // behind it.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    public void crearScoreHTML(String titlescore, String id, String observ,
                               String subtitle, String opcion){
        // This local shadows the field, and the default id is applied to the local only.
        String idpat=id;
        if (id.equals(""))
            idpat=getResources().getString(R.string.paciente_id_default);

        // The HTML embeds the current color and total, so it must run after mostrarResultado has
        // produced the values to report.
        String html= Comun.crearHTMLScore(getActivity().getApplicationContext(),rlt01,titlescore,
                idpat,observ,subtitle,color,total);

        // "salvar" writes a log, stores an Assessment holding the HTML and result fields, and
        // confirms with a toast. Any other option takes the email path.
        if (opcion.equals("salvar")) {
            // Plain-text log entries need newlines, while the html string built above keeps its
            // <br/> markup.
            subtitle=subtitle.replace("<br/>", "\n");
            String msg= Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                    titlescore,idpat,observ,subtitle);
            Logs logs = new Logs(msg);
            db.createLogs(logs);
            Assessment assessment= new Assessment(idpat,titlescore,html,total,texto,color,observ);
            db.createAssessment(assessment);
            Toast.makeText(getActivity(),getResources().getString(R.string.guardar_score),Toast.LENGTH_SHORT).show();
        } else {
            // The log is written before the file and the intent, so a failed send is still logged.
            // An IOException from writing score.html is shown as a toast, and
            // ActivityNotFoundException when no app can handle the intent shows the email_gmail
            // message.
            try {
                subtitle = subtitle.replace("<br/>", "\n");
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email),
                        titlescore, idpat, observ, subtitle);
                Logs logs = new Logs(msg);
                db.createLogs(logs);

                // The intent's attachment refers to this cached file by the same name, so the two
                // names must stay equal.
                Comun.createCachedFile(getActivity(), "score.html", html);
                Intent enviarEmail = Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_nsras),
                        getResources().getString(R.string.email_adj), "score.html");
                startActivity(enviarEmail);
            } catch (IOException e1) {
                e1.printStackTrace();
                Toast.makeText(getActivity(), e1.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Both items handled in onOptionsItemSelected come from this menu resource.
        inflater.inflate(R.menu.score, menu);
    }

    /**
     * Metodo que ejecuta segun el elemento del action bar al hacer click.
     *
     * @param item: MenuItem que el usuario ha presionado, contiene un código identificador
     * @return se devuelve true si se ha tratado de forma manual o super en caso contrario
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The alarm and info items each show the same toast and report the event as handled. Other
        // items fall through to super.
        switch (id) {
            case R.id.action_alarma: {
                Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
            case R.id.action_info: {
                Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Metódode destrucción del Fragment, donde forzamos la llamada a Garbage Collector (GC).
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // System.gc only requests a collection, and the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    /**
     * Metododestrucción del Fragment, con el que hemos creado donde dependiendo desde donde se
     * haya lanzado el fragment se restaura en el MainActivity un menu u otro.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When opened from the list the list menu is restored, otherwise the home menu.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu((getResources().getString(R.string.nav_lista)));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu((getResources().getString(R.string.nav_home)));
        }
    }

    /**
     * -1 is the empty sentinel. The first selected value replaces it rather than being added,
     * which avoids an off-by-one. Example: total -1 with id 4 gives 4 (not 3), then id -1 keeps 4,
     * then id 2 gives 6.
     */
    public int sumarTotales(int id,int total) {
        if (total==-1) {
            if (id!=-1) {
                total=id;
            }
        } else {
            if (id!=-1) {
                total=total+id;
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
         * onButtonPressed forwards its Uri to the host through this callback.
         */
        void onFragmentInteraction(Uri uri);
    }
}

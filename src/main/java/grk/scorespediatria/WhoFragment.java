/*
 * Shows a four-item pediatric score screen. Each spinner choice maps through a resource integer
 * array to a value, and only the values 0, 1 and 2 are counted. Every change recomputes the
 * counts, a result text and a color, which appear in a persistent snackbar and a completion icon.
 * The fields id1 to id4, total, color, texto and val are shared state: mostrarResultado writes
 * them, and the notify, save and email paths read them. The notify button opens a patient dialog
 * whose accept action posts a notification and writes a log through DatabaseHelper, while
 * crearScoreHTML turns the same state into HTML to store as an Assessment or attach to an email.
 */
package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
 * Use the {@link WhoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WhoFragment extends Fragment
{
    private static final String TAG = "PediatricScores";
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * mParam1 is the section title, used for the action bar and the info screen; mParam2 is
     * compared with "lista" in onDestroyView to pick which menu title to restore.
     */
    private String mParam1;
    private String mParam2;

    private Tracker mTracker;

    private OnFragmentInteractionListener mListener;
    private RelativeLayout rlt01;
    private TextView tv;
    private Snackbar snack;
    /**
     * Each idN holds the mapped value of spinner N, and -1 means no scored choice; total and color
     * are recomputed by mostrarResultado and feed the HTML, the Assessment and the notification
     * color.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, total = -1, color = 0;
    /**
     * Result text chosen by mostrarResultado; it stays empty while nothing is scored.
     */
    private String texto = "";
    /**
     * Summary line of the form "A = x B = y C = z" built by mostrarResultado and reused in logs,
     * notifications and the HTML result.
     */
    String val = "";
    /**
     * Patient id and observations are kept between dialogs so dialogoId can prefill them;
     * limpiarScore resets both to empty.
     */
    private String idpat = "";
    private String observ = "";
    //Llamada a DatabaseHelper para CRUD en logs y assessment
    private DatabaseHelper db;
    //Menu flotante
    private FloatingActionsMenu fabMenu;

    public WhoFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment
     */
    public static WhoFragment newInstance(String param1, String param2)
    {
        // The system keeps fragment arguments across recreation, unlike constructor parameters, so
        // both strings travel in a Bundle.
        WhoFragment fragment = new WhoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);

        // Arguments are null when the no-argument constructor is used without newInstance, and
        // then both params stay null.
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    public void onButtonPressed(Uri uri)
    {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must implement the listener; throwing here exposes a wrongly wired activity at
        // attach time rather than on first use.
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropping the reference stops the fragment from holding on to the detached activity.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_who, container, false);

        //Metodo para introducir valores al resto de widgets en la vista
        initViews(view);

        return view;
    }

    /**
     * Requires the host to be a MainActivity, because the casts fail otherwise. Builds the
     * floating menu, one reusable snackbar and four spinners; each spinner listener writes one idN
     * field and then calls mostrarResultado.
     */
    public void initViews(final View view)
    {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        //Llamada a DatabaseHelper para CRUD en logs y assessment
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay background starts fully transparent and becomes visible only while the
        // floating menu is expanded.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onMenuExpanded()
            {
                // While the menu is expanded the overlay is nearly opaque and consumes every touch
                // to collapse the menu, so taps cannot reach the score widgets behind it.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onMenuCollapsed()
            {
                frameLayout.getBackground().setAlpha(0);
                // Removing the touch listener on collapse stops the overlay from intercepting
                // touches.
                frameLayout.setOnTouchListener(null);
            }
        });
        final FloatingActionButton fabLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        final FloatingActionButton fabNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        final FloatingActionButton fabGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        final FloatingActionButton fabMail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        // limpiarScore receives the fragment's root view, not the clicked button, so it can reach
        // every score widget.
        fabLimpiar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {limpiarScore(view);}
        });

        fabNotificar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {notificarScore();}
        });

        // The save and email buttons only show the plus-version message; they do not open the
        // patient dialog.
        fabGuardar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {salvarScore();}
        });

        fabMail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {enviarScore();}
        });

        // The snackbar is created once and reused by mostrarResultado and limpiarScore, so only
        // its text view tv is updated on each change.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView)snack.getView().findViewById(android.support.design.R.id.snackbar_text);
        // The SDK check guards setTextAlignment, which older versions lack; the gravity call below
        // centers the text on every version.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // The indefinite duration replaces the LENGTH_LONG given to make, so the result stays
        // visible until it is replaced or dismissed.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // The value array is indexed by spinner position, so it needs at least as many entries as
        // the label array; an entry of -1 marks a position that scores nothing.
        final int [] selectedValues1 = getResources().getIntArray(R.array.who_condicionV_array);
        Spinner spn1 = (Spinner) view.findViewById(R.id.spnCondicion);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.who_condicion_array, R.layout.score_spinner_item);
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        spn1.setAdapter(adapter1);

        spn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The position picks the mapped value, and a -1 entry leaves id1 unscored, which
                // the completeness check treats as missing.
                int valSel = selectedValues1[position];

                if (valSel != -1)
                    id1 = valSel;
                else
                    id1 = -1;

                //Metodo para mostrar evaluacion y resultado
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // A cleared selection counts as unscored, and the result is recomputed so the
                // snackbar and icon stay in step.
                id1 = -1;

                //Metodo para mostrar evaluacion y resultado
                mostrarResultado();
            }

        });

        // Same mapping as the first spinner, writing id2 from the who_ojosV_array values.
        final int [] selectedValues2 = getResources().getIntArray(R.array.who_ojosV_array);
        Spinner spn2 = (Spinner) view.findViewById(R.id.spnOjos);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.who_ojos_array, R.layout.score_spinner_item);
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        spn2.setAdapter(adapter2);

        spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                int valSel = selectedValues2[position];

                if (valSel != -1)
                    id2 = valSel;
                else
                    id2 = -1;

                //Metodo para mostrar evaluacion y resultado
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                id2 = -1;

                //Metodo para mostrar evaluacion y resultado
                mostrarResultado();
            }

        });

        // Same mapping, writing id3 from the who_sedV_array values.
        final int [] selectedValues3 = getResources().getIntArray(R.array.who_sedV_array);
        Spinner spn3 = (Spinner) view.findViewById(R.id.spnSed);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.who_sed_array, R.layout.score_spinner_item);
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        spn3.setAdapter(adapter3);

        spn3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                int valSel = selectedValues3[position];

                if (valSel != -1)
                    id3 = valSel;
                else
                    id3 = -1;

                //Metodo para mostrar evaluacion y resultado
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                id3 = -1;

                //Metodo para mostrar evaluacion y resultado
                mostrarResultado();
            }

        });

        // Same mapping, writing id4 from the who_signoV_array values.
        final int [] selectedValues4 = getResources().getIntArray(R.array.who_signoV_array);
        Spinner spn4 = (Spinner) view.findViewById(R.id.spnSigno);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(), R.array.who_signo_array, R.layout.score_spinner_item);
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        spn4.setAdapter(adapter4);

        spn4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                int valSel = selectedValues4[position];

                if (valSel != -1)
                    id4 = valSel;
                else
                    id4 = -1;

                //Metodo para mostrar evaluacion y resultado
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                id4 = -1;

                //Metodo para mostrar evaluacion y resultado
                mostrarResultado();
            }

        });
    }

    //Metodo para mostrar evaluacion y resultado
    private void mostrarResultado()
    {
        // a, b and c count how many of the four items hold value 0, 1 and 2; -1 and any other
        // value count toward none. Example: id1=1, id2=2, id3=1, id4=0 gives a=1, b=2, c=1,
        // total=3 and val "A = 1 B = 2 C = 1".
        int a = 0, b = 0, c = 0;
        // Resetting before recounting keeps an old color or text from surviving a change; the
        // color starts as the neutral default, which stays in place when nothing is scored.
        total = -1;
        color = Color.parseColor("#c0c0c0");
        texto = "";
        //id1=[0], id1=[1], id1=[2]
        if (id1 == 0) a = 1;
        if (id1 == 1) b = 1;
        if (id1 == 2) c = 1;
        //id2=[0], id2=[1], id2=[2]
        if (id2 == 0) a++;
        if (id2 == 1) b++;
        if (id2 == 2) c++;
        //id3=[0], id3=[1], id3=[2]
        if (id3 == 0) a++;
        if (id3 == 1) b++;
        if (id3 == 2) c++;
        //id4=[0], id4=[1], id4=[2]
        if (id4 == 0) a++;
        if (id4 == 1) b++;
        if (id4 == 2) c++;
        
        // total counts only the items in categories 1 and 2, so it ranges from 0 to 4 and ignores
        // category 0.
        total = b + c;
        val = "A = " + a + " B = " + b + " C = " + c;

        //Si no hay puntuación no mostrar nada
        if(a == 0 && b == 0 && c == 0)
        {
            tv.setText("");
            snack.show();
        }
        else
        {
            // Variable total
            if (total >= 0 && total <= 2)
            {
                color = Color.parseColor("#4CAF50");
                texto = getResources().getString(R.string.who_valor_1);
            }
            if (b >= 2)
            {
                color = Color.parseColor("#FF9800");
                texto = getResources().getString(R.string.who_valor_2);
            }
            if (c >= 2)
            {
                color  = Color.parseColor("#F44336");;
                texto = getResources().getString(R.string.who_valor_3);
            }
            //Mostrar el resultado en el snackbar
            Comun.snackbarBottom(tv, snack, val, texto);
        }
        // Runs on both branches so the completion icon also refreshes after a selection is
        // cleared.
        scoreCompleto(getView());
    }
    
    public boolean scoreCompleto(View view)
    {
        // The score is complete only when all four items hold a value other than -1; the icon then
        // takes the current result color through Comun.recuperarColor, otherwise a warning icon
        // tinted gris. The method always returns true.
        ImageView img = (ImageView) view.findViewById(R.id.txtImg);

        if(id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1)
        {
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        }
        else
        {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    //Metodo para limpiar score de puntuaciones
    public void limpiarScore(View view)
    {
        // Clearing the patient fields too makes the next dialog show hints instead of the previous
        // patient's entries.
        Comun.limpiarScores(view,tv,snack);
        idpat = observ = "";
    }

    //Metodo para notificar un score
    public void notificarScore()
    {
        // The notification path goes through dialogoId so a patient id and observations are
        // collected first.
        dialogoId("notify");
    }

    //Metodo para salvar un score
    public void salvarScore()
    {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    //Metodo para enviar un score por mail
    public void enviarScore()
    {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    //Informacion sobre el Score
    public void infoScore()
    {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_TITLE, mParam1);
        bundle.putString("info", getResources().getString(R.string.info_who));
        bundle.putString("link", getResources().getString(R.string.who_link));
        bundle.putString("opc", ARG_SECTION_OPC);

        // The bundle passed to setArguments becomes the new fragment's arguments, replacing
        // whatever newInstance stored.
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_who), getResources().getString(R.string.who_link), ARG_SECTION_OPC);
        fragment.setArguments(bundle);
        // Adding the transaction to the back stack under this class name lets Back return to the
        // score screen.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(this.getClass().getName()).commit();
        ((MainActivity)getActivity()).setOriginalMenu(mParam1);

    }

    //Metodo para notificar con valor de puntuación
    public void notificar2Score(String idd)
    {
        int codColor;

        // Maps the computed result color to a color resource for the notification; any other
        // value, including the neutral default set when nothing is scored, falls through to
        // R.color.rojo.
        if(color == Color.parseColor("#4CAF50"))
            codColor = Comun.getColorGoo(getContext(), R.color.verde);
        else if(color == Color.parseColor("#FF9800"))
            codColor = Comun.getColorGoo(getContext(), R.color.naranja);
        else
            codColor = Comun.getColorGoo(getContext(), R.color.rojo);

        String tit = getResources().getString(R.string.title_activity_who);
        // An empty id is replaced by the default patient text so the notification never shows a
        // blank message.
        String mensaje = idd.equals("")?getResources().getString(R.string.paciente_id_default):idd;
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(),
                tit, mensaje, val, texto, codColor);
        //collapse de Boton de opciones Material Desing
        if(fabMenu.isExpanded())
            fabMenu.collapse();
    }

    public void dialogoId(final String opcion)
    {
        // The accept action dispatches on opcion: "save" builds HTML to store, "notify" posts a
        // notification and a log, and any other value builds HTML for email.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        //Se asigna a inflater el layout correspondiente para instanciar sus views
        LayoutInflater inflater = getActivity().getLayoutInflater();
        //Se obtiene la vista en una referencia
        View vistaPregunta = inflater.inflate(R.layout.id_dialog, null);
        //Se asigna la vista junto con el builder
        dialogBuilder.setView(vistaPregunta);
        //Se establece el Titulo
        dialogBuilder.setTitle(getResources().getString(R.string.paciente));
        //Se establece el texto de la informacion
        dialogBuilder.setMessage(getResources().getString(R.string.paciente_id));
        //Se establece el icono de la aplicacion
        dialogBuilder.setIcon(R.mipmap.ic_launcher);
        //Se establece si el Dialog es cancelable o no
        dialogBuilder.setCancelable(true);
        //De la vista se obtiene el EditText con el que se interactuara
        final EditText ev = (EditText)vistaPregunta.findViewById(R.id.edtPacienteId);
        // After one accept, idpat holds at least the default id text, so later dialogs show it as
        // editable text instead of a hint until limpiarScore clears it.
        if (idpat.equals(""))
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        else
            ev.setText(idpat);
        //De la vista se obtiene el EditText con el que se interactuara
        final EditText evObs = (EditText)vistaPregunta.findViewById(R.id.edtObservaciones);
        if (observ.equals(""))
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        else
            evObs.setText(observ);
        //Se ejecutan las acciones programadas al presionar el boton POSITIVO (Aceptar)
        dialogBuilder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // Empty inputs are replaced by default strings before use, so the paths below
                // never receive an empty id or observation from here.
                idpat = ev.getText().toString();
                if (idpat.equals(""))
                    idpat = getResources().getString(R.string.paciente_id_default);

                observ = evObs.getText().toString();
                if (observ.equals(""))
                    observ = getResources().getString(R.string.paciente_sin_obs);

                switch(opcion)
                {
                    case "save": //Salvar score
                        // The HTML paths join val and texto with "<br/>", while the notify log
                        // below uses "\n" because log text is plain.
                        crearScoreHTML(getResources().getString(R.string.title_activity_who), idpat, observ, val + "<br/>" + texto, "salvar");
                        break;
                    case "notify": //Notificar score
                        notificar2Score(idpat);

                        String msgN = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_who),
                                idpat, observ, val + "\n" + texto);
                        Logs logN = new Logs(msgN);
                        // The log entry is written after the notification has been posted.
                        db.createLogs(logN);

                        break;
                    default: //email
                        crearScoreHTML(getResources().getString(R.string.title_activity_who), idpat, observ, val + "<br/>" + texto, "email");
                        break;
                }
            }
        });
        //Se ejecutan las acciones programadas al presionar el boton NEGATIVO (Cancelar)
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
        //collapse de Boton de opciones Material Desing
        if(fabMenu.isExpanded())
            fabMenu.collapse();
    }

    public void crearScoreHTML(String titulo, String id, String obs, String result, String tipo)
    {
        // Repeats the dialog's default for callers that pass an empty id directly.
        if(id.equals(""))
            id = getResources().getString(R.string.paciente_id_default);

        // The HTML is built before branching because both the save and email paths use it; rlt01,
        // color and total are the shared screen state it is built from.
        String respuesta = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, id, obs, result, color, total);
        if(tipo.equals("salvar"))
        {
            // The log gets the result with "<br/>" turned back into newlines, while the Assessment
            // keeps the HTML.
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, id, obs, result.replace("<br/>", "\n"));
            Logs log = new Logs(msg);
            db.createLogs(log);

            // The Assessment stores the id, title, HTML, numeric total, a "(counts) text" summary,
            // the result color and the observations.
            Assessment salvar = new Assessment(id, titulo, respuesta, total, " (" + val + ") " +texto, color, obs);
            db.createAssessment(salvar);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The log is written before the cached file and the intent, so an IOException or a
            // missing email app leaves the log entry in place; each failure is reported with a
            // toast.
            try
            {
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, id, obs, result.replace("<br/>", "\n"));
                Logs log = new Logs(msg);
                db.createLogs(log);

                // The same file name "score.html" goes to both calls so the email intent attaches
                // the file that was just written.
                Comun.createCachedFile(getActivity(), "score.html", respuesta);
                Intent intent = Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_who), getResources().getString(R.string.email_adj), "score.html");
                startActivity(intent);
            }
            catch(IOException ex)
            {ex.printStackTrace(); Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();}
            catch (ActivityNotFoundException e)
            {Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();}
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        //Inflate the menu;
        //this adds items to the action bar if is present.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //Handle action bar item clicks here.
        int id = item.getItemId();

        // Both menu items only show the plus-version message; any other item goes to the
        // superclass.
        switch(id)
        {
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
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Requests a garbage collection once the fragment is destroyed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Requires mParam2 to be non-null, so the fragment must come from newInstance with a
        // non-null second argument; "lista" restores the list title, and any other value restores
        // the home title.
        if(mParam2.equals("lista"))
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener
    {
        /**
         * Called through onButtonPressed whenever a listener is attached.
         */
        void onFragmentInteraction(Uri uri);
    }

    //Metodo que decide que sumar al global total
    public int sumarTotales(int first, int second)
    {
        // -1 marks a missing value: the method returns the sum only when both are present, the
        // present one otherwise, and -1 when both are missing. Examples: (3,2) gives 5, (3,-1)
        // gives 3, (-1,2) gives 2 and (-1,-1) gives -1.
        if (second == -1)
        {
            if (first != -1)
                return first;
            else
                return second;
        }
        else
        {
            if(first != -1)
                return first +second;
            else
                return second;
        }
    }
}

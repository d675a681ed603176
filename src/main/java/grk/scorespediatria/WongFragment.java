/*
 * Shows the Wong faces pain score. Picking a face in the spinner sets a single item value, and
 * mostrarResultado turns it into a total, a colour and a result text. These are shown in a reused
 * snackbar and a status icon. A floating-action menu clears the score, notifies, saves or emails.
 * The fields id1, total, color, texto, idpat and observ are shared by the spinner listener, the
 * patient dialog, the notification builder and the HTML builder, so those builders read whatever
 * mostrarResultado last stored. Notifying goes through dialogoId: its accept button stores the
 * patient data, posts a notification and writes a log row through DatabaseHelper.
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
 * The host activity must be a MainActivity that also implements OnFragmentInteractionListener,
 * because onAttach and initViews depend on both.
 */
public class WongFragment extends Fragment {
    /**
     * Argument key whose value becomes mParam1, used as the action-bar title and passed on to the
     * info screen.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key whose value becomes mParam2; onDestroyView compares it with "lista" to decide
     * which navigation entry to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    private static final String TAG = "PediatricScores";

    private OnFragmentInteractionListener mListener;

    /** Cadenas de texto para guardar el titulo y la opcion */
    private String mParam1, mParam2;

    private TextView tv;
    private RelativeLayout rlt01;
    private Snackbar snack;
    private FloatingActionsMenu fabMenu;
    private DatabaseHelper db;
    private Tracker mTracker;

    /**
     * Sentinel -1 means no face chosen (id1) or no result (total); color holds the packed colour
     * int chosen by mostrarResultado.
     */
    private int id1 = -1, total = -1, color = 0;
    /**
     * idpat and observ keep the last accepted dialog input so the dialog can be prefilled next
     * time; limpiarScore empties them.
     */
    private String texto = "", idpat = "", observ = "";
        
    public WongFragment() {

    }

    /**
     * Both strings go into the arguments Bundle so they survive the fragment being recreated;
     * onCreate reads them back.
     */
    public static WongFragment newInstance(String param1, String param2) {
        WongFragment fragment = new WongFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and add the score menu.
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
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails fast at attach time rather than leaving mListener null for later calls.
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
        View rootView = inflater.inflate(R.layout.fragment_wong, container, false);

        // The views must exist before the spinner listener fires, because mostrarResultado writes
        // to tv and snack.
        initViews(rootView);

        return rootView;
    }

    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        // One helper per view creation; every log and assessment row written by this fragment goes
        // through it.
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The frame is a dimming overlay that stays fully transparent while the action menu is
        // closed.
        frameLayout.getBackground().setAlpha(0);

        //Controles FloatingActionButton
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // While the menu is open, any touch on the dimmed overlay closes it and is
                // consumed, so it never reaches the views behind.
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
                // Removing the listener lets touches pass through the transparent overlay again.
                frameLayout.setOnTouchListener(null);
            }
        });
        FloatingActionButton btnClean = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton btnNotify = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton btnSave = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton btnEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });
        btnNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        //Control Snackbar
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // tv is the snackbar's own text view, styled once here and rewritten on every result
        // change.
        tv = (TextView) snack.getView().findViewById(android.support.design.R.id.snackbar_text);

        // setTextAlignment exists only from API 17, so older devices rely on the gravity set
        // below.
        if (android.os.Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize)); //tamaño fuente en pixels
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(this.getContext(), R.color.colorPrimary));
        // Indefinite duration keeps the result visible until the score is cleared or replaced.
        snack.setDuration(((int) Snackbar.LENGTH_INDEFINITE));

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        //Controles Spinner Wong
        final int[] selectedValues1 = getResources().getIntArray(R.array.wongV_array);
        Spinner spn = (Spinner) view.findViewById(R.id.spnFace);

        //Poner imagenes a spinner
        Integer[] srcImgs = {R.mipmap.cara, R.mipmap.cara0, R.mipmap.cara2, R.mipmap.cara4, R.mipmap.cara6, R.mipmap.cara8, R.mipmap.cara10};
        // The spinner position indexes both srcImgs and wongV_array, so the array needs an entry
        // for each of the seven images.
        spn.setAdapter(new WongSpinnerAdapter(getActivity(), R.layout.wong_spinner_item, srcImgs));

        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int itownS = selectedValues1[pos];

                // A -1 entry in the array means no value, and id1 stays -1 in that case.
                if (itownS != -1) {
                    id1 = itownS;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Treated the same as an item whose value is -1, so the result and the icon fall
                // back to the empty state.
                id1 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Rebuilds the result from id1 alone. For example, id1 = 4 gives total 4, which falls in the
     * 4..6 band, so color is -26624 and texto is won_valor_3. A total outside the tested values,
     * such as 3, keeps the default colour and empty text but still shows the snackbar.
     */
    private void mostrarResultado() {
        // Resetting first matters because sumarTotales adds to total; a stale total would be
        // summed again.
        total = -1;
        color = -4144960;
        texto = "";

        // With total at -1, the result is id1 itself, or -1 when no face is chosen.
        total = sumarTotales(id1, total);

        if (total >= 0) {
            if (total == 0) {
                color = -11751600;
                texto = getResources().getString(R.string.won_valor_1);
            }
            if (total == 2) {
                color = -26624;
                texto = getResources().getString(R.string.won_valor_2);
            }
            if (total >= 4 && total <= 6) {
                color = -26624;
                texto = getResources().getString(R.string.won_valor_3);
            }
            if (total == 8) {
                color = -769226;
                texto = getResources().getString(R.string.won_valor_4);
            }
            if (total == 10) {
                color = -769226;
                texto = getResources().getString(R.string.won_valor_5);
            }

            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With no result the snackbar still shows, but with empty text, replacing any earlier
            // result.
            tv.setText("");
            snack.show();
        }

        // Uses the fragment's root view, which exists here because the listener is only set up
        // inside initViews.
        scoreCompleto(getView());
    }
    
    /**
     * Shows a grey warning icon until a face is chosen, then a done icon tinted to match the
     * result. Its return value is always true.
     */
    public boolean scoreCompleto(View view) {
        ImageView txtImg = (ImageView) view.findViewById(R.id.txtImg);

        if (id1 == -1) {
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            txtImg.setImageResource(R.mipmap.ic_warning);
        } else {      
            // recuperarColor must map the packed colour to a colour resource id, since
            // ContextCompat.getColor expects one.
            txtImg.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            txtImg.setImageResource(R.mipmap.ic_done);
        }

        return true;
    }

    public void limpiarScore(View view) {
        // Resets the score views and the snackbar; the dialog fields are cleared here as well, so
        // the next dialog shows hints again.
        Comun.limpiarScores(view, tv, snack);

        //Limpiar campos diálogo
        idpat = "";
        observ = "";
    }

    public void notificarScore() {
        dialogoId("notify");
    }

    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens InfoFragment in the main content area and adds this fragment to the back stack, so
     * Back returns to the score.
     */
    public void infoScore() {
        Bundle args = new Bundle();
        args.putString("section_number", mParam1);
        args.putString("info", getResources().getString(R.string.info_won));
        args.putString("link", getResources().getString(R.string.won_link));
        args.putString("opc", ARG_SECTION_OPC); //procedencia (cabecera o lista)

        Fragment fragment = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_won),
                getResources().getString(R.string.won_link),
                ARG_SECTION_OPC);
        fragment.setArguments(args);

        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.main_content, fragment);
        // Keyed by this class name, so the transaction can later be found or popped under that
        // name.
        trans.addToBackStack(this.getClass().getName());
        trans.commit();

        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Maps the packed result colour to a notification colour resource; for example, total 8 sets
     * color -769226, which matches neither test and is not -1, so it gives red.
     */
    public void notificar2Score(String idpat) {
        int ncolor;

        // Any colour other than the two tested gives the red notification colour, except the
        // default for no result (total -1), which gives grey.
        if (color == -11751600) {
            ncolor = Comun.getColorGoo(this.getContext(), R.color.verde);
        } else if (color == -26624) {
            ncolor = Comun.getColorGoo(this.getContext(), R.color.naranja);
        } else if (total == -1) {
            ncolor = Comun.getColorGoo(this.getContext(), R.color.gris);
        } else {
            ncolor = Comun.getColorGoo(this.getContext(), R.color.rojo);
        }

        String titulo = getResources().getString(R.string.title_activity_wong);
        // The notification always carries a readable patient label, even when the caller passes an
        // empty id.
        if (idpat.equals("")) {
            idpat = getResources().getString(R.string.paciente_id_default);
        }

        // The total and texto fields are read as they stand, so they reflect the last
        // mostrarResultado call.
        Comun.createNotification(getActivity(),getActivity().getApplicationContext(),this.getClass().getSimpleName(),titulo,idpat, total, texto, ncolor);

        //Colapsar el FAB si está expandido
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Builds a patient id and notes dialog; opcion selects what the accept button does: "notify"
     * notifies and logs, "save" stores an assessment, and anything else emails.
     */
    public void dialogoId(final String opcion) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.id_dialog, null);

        dialog.setView(dialogView);
        dialog.setTitle(getResources().getString(R.string.paciente));
        dialog.setMessage(getResources().getString(R.string.paciente_id));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(true);

        final EditText ev = (EditText) dialogView.findViewById(R.id.edtPacienteId);
        // An empty stored value only sets a hint, so accepting without typing yields empty text,
        // which the accept handler replaces with a default.
        if (idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) dialogView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        dialog.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Blank fields are stored as the default strings, so the next opening of the
                // dialog shows those defaults as real text rather than hints.
                idpat = ev.getText().toString();
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }
                observ = evObs.getText().toString();
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);

                        //Guardar en BBDD
                        String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_wong), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        // The log message uses "\n" line breaks, while the save and email branches
                        // pass "<br/>" for HTML.
                        Logs nota = new Logs(mensaje);
                        db.createLogs(nota);
                        break;
                    case "save":
                        // The text built here becomes crearScoreHTML's texto parameter, which
                        // shadows the field of the same name.
                        crearScoreHTML(getResources().getString(R.string.title_activity_wong), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_wong), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });

        dialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();

        //Colapsar el FAB si está expandido
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * "salvar" writes a log row and an Assessment row; any other opcion logs, writes score.html to
     * the cache and starts an email intent. The texto parameter uses "<br/>" breaks, which are
     * turned back into newlines for the log.
     */
    public void crearScoreHTML(String title, String idpat, String obs, String texto, String opcion) {
        if (idpat.equals("")) {
            idpat = getResources().getString(R.string.paciente_id_default);
        }

        // The HTML is built from rlt01 together with the current color and total fields.
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, title, idpat, obs, texto, color, total);

        if (opcion.equals("salvar")) {
            //Guardar en BBDD
            String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.guardar), title, idpat, obs, texto.replace("<br/>", "\n"));
            Logs nota = new Logs(mensaje);
            db.createLogs(nota);

            // this.texto is the plain result text, unlike the composed texto parameter.
            Assessment eval = new Assessment(idpat, title, html, total, this.texto, color, obs);
            db.createAssessment(eval);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                //Guardar en BBDD
                String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.email), title, idpat, obs, texto.replace("<br/>", "\n"));
                Logs nota = new Logs(mensaje);
                db.createLogs(nota);

                //Enviar por email
                Comun.createCachedFile(getActivity(), "score.html", html);
                // The log row is written before the email intent, so it stays even when no mail
                // app is found and the catch below runs.
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_wong), getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException ie) {
                ie.printStackTrace();
                Toast.makeText(getActivity(), ie.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
                //android.content.ActivityNotFoundException: No Activity found to handle Intent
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

        if (id == R.id.action_info) {
            // Both menu items are consumed here and only show the same toast.
            Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
            return true;
        } else if (id == R.id.action_alarma) {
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
        // Runs when the fragment is destroyed and only asks the runtime for a garbage collection.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the navigation entry matching where the fragment was opened from: "lista" gives
        // nav_lista, any other value nav_home.
        if (mParam2.equals("lista")) { //procedencia (cabecera o lista)
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }
    
    /**
     * Adds nuevoid to the running total id, with -1 meaning "none" on both sides: (-1, -1) gives
     * -1, (4, -1) gives 4, (4, 2) gives 6 and (-1, 2) gives 2.
     */
    public int sumarTotales(int nuevoid, int id) {
        if (id == -1) {
            if (nuevoid != -1) {
                id = nuevoid;
            }
        } else {
            if (nuevoid != -1) {
                id = id + nuevoid;
            }
        }
        return id;
    }   

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

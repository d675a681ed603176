/*
 * Shows a checklist of ten boxes in three groups: two "patho", two "major" and six "minor". It
 * counts the ticked boxes in each group and turns the counts into a red, orange or green result,
 * shown in a persistent snackbar and as a tint on a status image. Each box listener stores 1 or -1
 * in its flag field and calls mostrarResultado, which rebuilds all counts from scratch. Floating
 * buttons clear the form or open a patient dialog. Accepting the dialog sends a notification,
 * saves an assessment with a log entry, or emails an HTML summary, and all of these reuse the
 * shared clasi, texto and color fields. The host must be a MainActivity that implements
 * OnFragmentInteractionListener.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DukeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DukeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DukeFragment extends Fragment {
    /**
     * Expandable floating menu holding the clear, notify, save and email buttons; it is collapsed
     * after a notification and whenever the patient dialog opens.
     */
    private FloatingActionsMenu fabMenu;
    private static final String TAG = "PediatricScores";
    private CheckBox chkPatho1;
    private CheckBox chkPatho2;
    private CheckBox chkMajor1;
    private CheckBox chkMajor2;
    private CheckBox chkMinor1;
    private CheckBox chkMinor2;
    private CheckBox chkMinor3;
    private CheckBox chkMinor4;
    private CheckBox chkMinor5;
    private CheckBox chkMinor6;
    private RelativeLayout rlt01;
    private TextView tv; //texto de la notificacion para el Snackbar
    /**
     * A single snackbar is created once in initViews and reused for every result, so its text is
     * replaced instead of new bars being stacked.
     */
    private Snackbar snack;
    private ImageView img;
    /**
     * Argument key for the title; its value goes to the action bar and to the info screen.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key for the caller option; onDestroyView compares this value with "lista" to choose
     * which menu to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    /**
     * Result colour as an ARGB int from Color.parseColor. It starts at 0, is reset to grey on each
     * recount and then set to red, orange or green, and is read by scoreCompleto, notificar2Score,
     * the HTML and the saved assessment.
     */
    private int color = 0;
    private DatabaseHelper db;
    /**
     * Result heading and explanation built by mostrarResultado; both stay empty when no box is
     * ticked and are reused as they are by the notification, logs and HTML.
     */
    private String clasi = "";
    private String texto = "";
    /**
     * Per-box flags: 1 when the box is ticked, -1 when not; the listeners keep them in step with
     * the boxes and sumarTotales turns them into counts.
     */
    private int idp1 = -1;
    private int idp2 = -1;
    private int idm1 = -1;
    private int idm2 = -1;
    private int idn1 = -1;
    private int idn2 = -1;
    private int idn3 = -1;
    private int idn4 = -1;
    private int idn5 = -1;
    private int idn6 = -1;
    private int total = 0;
    /**
     * Counts of ticked boxes per group, rebuilt from zero on every recount; they range from 0 to
     * 2, 0 to 2 and 0 to 6.
     */
    private int totalp = 0;
    private int totalm = 0;
    private int totaln = 0;
    /**
     * Patient id and observations from the last accepted dialog, prefilled in the next one;
     * limpiarScore empties them.
     */
    private String idpat = "";
    private String observ = "";
    private Tracker mTracker;

    /**
     * Title and caller option read from the arguments in onCreate; both stay null when no
     * arguments were set.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Host activity as listener, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DukeFragment.
     */
    public static DukeFragment newInstance(String param1, String param2) {
        // Stores both values under the argument keys so they survive re-creation; onCreate reads
        // them back into mParam1 and mParam2.
        DukeFragment fragment = new DukeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards the uri to the host; it does nothing between onDetach and the next onAttach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener
        // interface.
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
        // Inflar layout para este fragment
        View rootView = inflater.inflate(R.layout.fragment_duke, container, false);
        // All views, listeners and the snackbar are wired anew on each view creation.
        initViews(rootView);
        return rootView;
    }

    /**
     * Casts the activity to MainActivity for the menu and title calls, so the host must be that
     * class.
     */
    public void initViews(final View rootView) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        // A new helper is created on each view creation; dialogoId and crearScoreHTML write logs
        // and assessments through it.
        db = new DatabaseHelper(getActivity());
        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The frame starts fully transparent; its alpha rises to 240 while the menu is open, which
        // dims the screen behind the buttons.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // While the menu is expanded, any touch on the dimmed frame is consumed and
                // collapses it; onMenuCollapsed removes this listener so the frame stops catching
                // touches.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Calling performClick keeps accessibility click handling consistent for a
                        // view whose touch listener consumes the event.
                        view.performClick();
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
        final FloatingActionButton fabClean = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        final FloatingActionButton fabNotify = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        final FloatingActionButton fabSave = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        final FloatingActionButton fabEmail = (FloatingActionButton) rootView.findViewById(R.id.fab_email);
        fabClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                limpiarScore(rootView);
            }
        });
        fabNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });
        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });
        fabEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });
        // Created with empty text; its text view is styled once here and filled later through
        // Comun.snackbarBottom.
        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, hence the check; the gravity set below centres
        // the text on older versions as well.
        if (Build.VERSION.SDK_INT > 16) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        snack.setDuration(Snackbar.LENGTH_INDEFINITE); // permite que el mensaje quede visible hasta que se indique lo contrario
        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01); // se utilizara para generar el html
        chkPatho1 = (CheckBox) rootView.findViewById(R.id.chkPatho1);
        chkPatho1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ticking either patho box clears and disables every major and minor box.
                // Unticking one re-enables them only if the other patho box is not ticked. For
                // example, with both ticked, unticking patho1 finds idp2 still 1, so the boxes
                // stay disabled. Marcar runs before mostrarResultado, so the count uses the
                // cleared flags.
                if (chkPatho1.isChecked()) { idp1 = 1; Marcar(false); } else { idp1 = -1; if (idp2 == 1) { Marcar(false); } else { Marcar(true); } }
                mostrarResultado();
            }
        });
        chkPatho2 = (CheckBox) rootView.findViewById(R.id.chkPatho2);
        chkPatho2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (chkPatho2.isChecked()) { idp2 = 1; Marcar(false); } else { idp2 = -1; if (idp1 == 1) { Marcar(false); } else { Marcar(true); } }
                mostrarResultado();
            }
        });
        chkMajor1 = (CheckBox) rootView.findViewById(R.id.chkMajor1);
        chkMajor1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Major and minor boxes only set their own flag; unlike the patho boxes they never
                // enable or disable others.
                if (chkMajor1.isChecked()) { idm1 = 1; } else { idm1 = -1; }
                mostrarResultado();
            }
        });
        chkMajor2 = (CheckBox) rootView.findViewById(R.id.chkMajor2);
        chkMajor2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (chkMajor2.isChecked()) { idm2 = 1; } else { idm2 = -1; }
                mostrarResultado();
            }
        });
        chkMinor1 = (CheckBox) rootView.findViewById(R.id.chkMinor1);
        chkMinor1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (chkMinor1.isChecked()) { idn1 = 1; } else { idn1 = -1; }
                mostrarResultado();
            }
        });
        chkMinor2 = (CheckBox) rootView.findViewById(R.id.chkMinor2);
        chkMinor2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (chkMinor2.isChecked()) { idn2 = 1; } else { idn2 = -1; }
                mostrarResultado();
            }
        });
        chkMinor3 = (CheckBox) rootView.findViewById(R.id.chkMinor3);
        chkMinor3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (chkMinor3.isChecked()) { idn3 = 1; } else { idn3 = -1; }
                mostrarResultado();
            }
        });
        chkMinor4 = (CheckBox) rootView.findViewById(R.id.chkMinor4);
        chkMinor4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (chkMinor4.isChecked()) { idn4 = 1; } else { idn4 = -1; }
                mostrarResultado();
            }
        });
        chkMinor5 = (CheckBox) rootView.findViewById(R.id.chkMinor5);
        chkMinor5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (chkMinor5.isChecked()) { idn5 = 1; } else { idn5 = -1; }
                mostrarResultado();
            }
        });
        chkMinor6 = (CheckBox) rootView.findViewById(R.id.chkMinor6);
        chkMinor6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (chkMinor6.isChecked()) { idn6 = 1; } else { idn6 = -1; }
                mostrarResultado();
            }
        });
        // Called with empty strings to set up the snackbar before any box is ticked.
        Comun.snackbarBottom(tv, snack, "", ""); // La inicializacion de la notificacion
    }

    /**
     * Derives the result from the flags alone, never from the previous result, so the answer is
     * the same however many times listeners fire during Marcar or limpiarScore.
     */
    private void mostrarResultado() {
        total = 0;
        totalp = 0;
        totalm = 0;
        totaln = 0;
        // Grey is the default; it remains the colour whenever all counts are 0.
        color = Color.parseColor("#C0C0C0");
        texto = "";
        clasi = "";
        // Each ticked box adds 1. For example, with minor1 and minor4 ticked, totaln becomes
        // 0+1+0+0+1+0 = 2.
        totalp = sumarTotales(idp1, totalp);
        totalp = sumarTotales(idp2, totalp);
        totalm = sumarTotales(idm1, totalm);
        totalm = sumarTotales(idm2, totalm);
        totaln = sumarTotales(idn1, totaln);
        totaln = sumarTotales(idn2, totaln);
        totaln = sumarTotales(idn3, totaln);
        totaln = sumarTotales(idn4, totaln);
        totaln = sumarTotales(idn5, totaln);
        totaln = sumarTotales(idn6, totaln);
        // With no box ticked, the snackbar shows empty text, clasi and texto stay empty and color
        // stays grey.
        if (totalp == 0 && totalm == 0 && totaln == 0) {
            tv.setText("");
            snack.show();
        } else {
            // The branches are tested in order and the first match wins: any checked patho box
            // gives red, then the red count rules, then the orange ones, and green otherwise.
            // The orange counts must match exactly, so one major with two minors falls through to green.
            if (totalp >= 1) {
                color = Color.parseColor("#F44336");
                // The patho heading shows only the patho count; the other two headings show the
                // major count and then the minor count.
                clasi = getResources().getString(R.string.duk_tit_1) + totalp;
                texto = getResources().getString(R.string.duk_valor_1);
            } else {
                // Examples: one major and three minors gives totalm 1 and totaln 3, which meets
                // the second red test before the orange test for exactly three minors is reached.
                // Three minors with no major fall to orange. Four minors with no major reach
                // green.
                if (totalm == 2 || (totalm == 1 && totaln >= 3) || totaln >= 5) {
                    color = Color.parseColor("#F44336");
                    clasi = getResources().getString(R.string.duk_tit_2) + totalm + " " + getResources().getString(R.string.duk_tit_3) + totaln;
                    texto = getResources().getString(R.string.duk_valor_1);
                } else {
                    if ((totalm == 1 && totaln == 1) || (totaln == 3)) {
                        color = Color.parseColor("#FF9800");
                        clasi = getResources().getString(R.string.duk_tit_2) + totalm + " " + getResources().getString(R.string.duk_tit_3) + totaln;
                        texto = getResources().getString(R.string.duk_valor_2);
                    } else {
                        color = Color.parseColor("#4CAF50");
                        clasi = getResources().getString(R.string.duk_tit_2) + totalm + " " + getResources().getString(R.string.duk_tit_3) + totaln;
                        texto = getResources().getString(R.string.duk_valor_3);
                    }
                }
            }
            Comun.snackbarBottom(tv, snack, clasi, texto);
        }
        // getView is the fragment's root view; the status image is looked up there on each call.
        scoreCompleto(getView());
    }

    /**
     * Unticks every major and minor box and then sets their enabled state; the patho boxes are not
     * touched. setChecked(false) on a ticked box fires its listener, which sets that flag to -1
     * and recounts.
     */
    private void Marcar(boolean marca) {
        chkMajor1.setChecked(false); chkMajor2.setChecked(false);
        chkMinor1.setChecked(false); chkMinor2.setChecked(false); chkMinor3.setChecked(false);
        chkMinor4.setChecked(false); chkMinor5.setChecked(false); chkMinor6.setChecked(false);
        chkMajor1.setEnabled(marca);
        chkMajor2.setEnabled(marca);
        chkMinor1.setEnabled(marca);
        chkMinor2.setEnabled(marca);
        chkMinor3.setEnabled(marca);
        chkMinor4.setEnabled(marca);
        chkMinor5.setEnabled(marca);
        chkMinor6.setEnabled(marca);
    }

    /**
     * Reruns the red and orange tests of mostrarResultado. When neither holds, which covers an
     * empty form and every green result, the image is tinted grey; otherwise it takes the colour
     * mapped by Comun.recuperarColor. The icon is ic_done in both cases and the method always
     * returns true. A threshold changed in mostrarResultado must be changed here too, or the tint
     * will disagree with the snackbar.
     */
    public boolean scoreCompleto(View rootView) {
        img = (ImageView) rootView.findViewById(R.id.txtImg);
        if (totalp < 1 && !(totalm == 2 || (totalm == 1 && totaln >= 3) || totaln >= 5 || (totalm == 1 && totaln == 1) || totaln == 3)) {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_done);
        } else {
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    /**
     * Unticking the boxes fires their listeners, which recount and retint the image; the image and
     * snackbar are reset only afterwards, so the warning icon is what remains. Unticking patho1
     * while patho2 is ticked keeps the others disabled until patho2 is unticked, which re-enables
     * them.
     */
    public void limpiarScore(View rootView) {
        chkPatho1.setChecked(false); chkPatho2.setChecked(false); chkMajor1.setChecked(false); chkMajor2.setChecked(false);
        chkMinor1.setChecked(false); chkMinor2.setChecked(false); chkMinor3.setChecked(false); chkMinor4.setChecked(false);
        chkMinor5.setChecked(false); chkMinor6.setChecked(false);
        // img is first set by scoreCompleto; if no box was ever ticked, unticking fires no
        // listener and img may still be null here.
        if (img == null) { // Se recupera la imagen si aun no se obtuvo.
            img = (ImageView) rootView.findViewById(R.id.txtImg);
        }
        img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
        img.setImageResource(R.mipmap.ic_warning);
        Comun.limpiarScores(rootView, tv, snack);
        // Emptying these makes the next dialog show hints instead of the previous values.
        idpat = ""; observ = "";
    }

    /**
     * Each button action only opens the patient dialog; the chosen work runs when the dialog is
     * accepted.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    public void salvarScore() {
        dialogoId("save");
    }

    public void enviarScore() {
        dialogoId("email");
    }

    /**
     * The bundle set afterwards replaces the arguments that newInstance gave the new fragment,
     * using the keys "info", "link" and "opc". The back stack entry lets the back button return to
     * this screen.
     */
    public void infoScore() {
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_duk));
        args.putString("link", getResources().getString(R.string.duk_link));
        args.putString("opc", "opcion");
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_duk), getResources().getString(R.string.duk_link), "opcion");
        fragment.setArguments(args);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, fragment) // reemplaza la vista en el FragmentManager
                .addToBackStack(getClass().getName())
                .commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1); // se actualiza el menu a la opcion original
    }

    /**
     * Builds the notification from the current clasi and texto, so it reflects the last recount,
     * then closes the floating menu if it is open.
     */
    public void notificar2Score(String idPaciente) {
        int colorNoti;
        // Only these two colour values get green or orange. Every other value gets the red
        // notification colour, except an empty form (no box ticked, all counts 0), which is grey.
        if (color == -11751600) {
            colorNoti = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == -26624){
            colorNoti = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (totalp == 0 && totalm == 0 && totaln == 0) {
            colorNoti = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            colorNoti = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String titulo = getResources().getString(R.string.title_activity_duke);
        String mensaje;
        // An empty id shows the default patient text; through dialogoId the id is never empty,
        // because the dialog already substitutes that default.
        if (idPaciente.equals("")) {
            mensaje = getResources().getString(R.string.paciente_id_default);
        } else {
            mensaje = idPaciente;
        }
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), titulo, mensaje, clasi, texto, colorNoti);
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * The action string selects what accepting does: "notify" sends a notification and logs it,
     * "save" stores an assessment, and any other value emails the HTML.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder ventana = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater(); // Obtener el inflater y establecer el layout a la vista
        // passing null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.id_dialog, null);
        ventana.setView(view);
        // setting dialog title
        ventana.setTitle(getResources().getString(R.string.paciente));
        ventana.setMessage(getResources().getString(R.string.paciente_id));
        ventana.setIcon(R.mipmap.ic_launcher); // setting icon
        ventana.setCancelable(true); // Click para salir
        final EditText ev = (EditText) view.findViewById(R.id.edtPacienteId);
        // An empty stored value appears as a hint. Once a dialog has been accepted with an empty
        // field, the stored default text appears as real text instead.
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
        ventana.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Empty input is replaced by default strings before storing, so idpat and observ
                // stay non-empty after any accept until limpiarScore.
                idpat = ev.getText().toString();
                if (idpat.equals("")) { idpat = getResources().getString(R.string.paciente_id_default); }
                observ = evObs.getText().toString();
                if (observ.equals("")) { observ = getResources().getString(R.string.paciente_sin_obs); }
                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // Only the notify branch logs here; save and email log inside
                        // crearScoreHTML. This log joins clasi and texto with a newline, while the
                        // HTML branches use <br/>.
                        String logMsgNotify = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_duke), idpat, observ, (clasi + "\n" + texto));
                        Logs logNotify = new Logs(logMsgNotify);
                        db.createLogs(logNotify);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_duke), idpat, observ, (clasi + "<br/>" + texto),"salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_duke), idpat, observ, (clasi + "<br/>" + texto),"email");
                }
            }
        });
        ventana.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        ventana.create().show();
        // show does not block, so the menu collapses as soon as the dialog appears, not after a
        // button is pressed.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    public void crearScoreHTML(String nombreScore, String idPaciente, String observaciones, String evaluacion, String opcion) {
        if (idPaciente.equals("")) { idPaciente = getResources().getString(R.string.paciente_id_default); }
        // The local texto holds the HTML from Comun.crearHTMLScore and shadows the field; the
        // Assessment below receives both this HTML and this.texto, the result explanation.
        String texto = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, nombreScore, idPaciente, observaciones, evaluacion, color, total);
        String logMsg;
        if (opcion.equals("salvar")) {
            // The log gets line breaks where the HTML evaluation has <br/>.
            logMsg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), nombreScore, idPaciente, observaciones, evaluacion.replace("<br/>", "\n"));
            Logs log =  new Logs(logMsg);
            db.createLogs(log);
            Assessment ass = new Assessment(idPaciente, nombreScore, texto, total, this.texto, color, observaciones);
            db.createAssessment(ass);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                // The log entry is written before the cached file and the send intent, so it is
                // kept even when either of them fails. An IOException and a missing mail app
                // each show a toast.
                logMsg = Comun.crearMsgLogs(getResources().getString(R.string.email), nombreScore, idPaciente, observaciones, evaluacion.replace("<br/>", "\n"));
                Logs log =  new Logs(logMsg);
                db.createLogs(log);
                // The same file name is passed to the send intent below.
                Comun.createCachedFile(getActivity(), "score.html", texto);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_duke), getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { // fragment menu
        // Adds the score menu whose info and alarm items are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_info: // accion perteneciente al item del menu antes descrito
                infoScore();
                return true;
            case R.id.action_alarma:
                // The fixed numeric arguments are passed unchanged to Comun.dialogoAlarm together
                // with this class's simple name.
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_duke),
                                    1, 120, 10, getClass().getSimpleName());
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
        // Only requests a collection; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mParam2 comes from the arguments; the comparison picks the menu restored on leaving, the
        // list entry when opened with "lista" and home otherwise.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Adds dato to total unless dato is -1, which marks an unticked box. The total == -1 branch
     * starts the sum from dato instead; the calls in mostrarResultado start from 0 and only add,
     * so they always take the second branch. Example: sumarTotales(1, 2) gives 3 and
     * sumarTotales(-1, 2) gives 2.
     */
    public int sumarTotales(int dato, int total) {
        int resultado = total;
        if (total == -1) {
            if (dato != -1) {
                resultado = dato;
            }
        } else {
            if (dato != -1) {
                resultado = dato + total;
            }
        }
        return  resultado;
    }

    /**
     * Callback the host must provide; onButtonPressed calls it while the fragment is attached.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Shows the equipment sizes for one Broselow colour band and lets the user clear, notify, save or
 * email that result. The user picks a colour in the spinner, and mostrarResultado copies that
 * band's strings into thirteen text views. It also records the band number in total, the text tint
 * in color and the spinner label in texto. Each floating button except the clear button opens
 * dialogoId, which asks for a patient id and observations. The dialog then posts a notification,
 * or builds an HTML page with crearHTMLScore that crearScoreHTML stores in the database or
 * attaches to an email. The host must be a MainActivity that also implements
 * OnFragmentInteractionListener, since both onAttach and the view setup cast to them.
 */
package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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
 * {@link BroselowFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class BroselowFragment extends Fragment {

    private static final String TAG = "PediatricScores";
    public static final String ARG_SECTION_TITLE = "section_number";//numero de seccion
    public static final String ARG_SECTION_OPC = "opcion";//titulo de la opcion
    /**
     * mParam1 holds the section title from the arguments and is reused for the action bar, the
     * info screen and restoring the menu; mParam2 holds the caller's option, which onDestroyView
     * switches on to decide which menu to restore.
     */
    private String mParam1;
    private String mParam2;


    private FloatingActionsMenu fabMenu;

    private OnFragmentInteractionListener mListener;
    private Tracker mTracker;
    private DatabaseHelper db;


    /**
     * Value mapped from the spinner position: 1 to 9 selects a band, -1 means no selection. It
     * starts at 0, which matches no band and is not -1, so the icon shows done until the spinner
     * first reports a selection.
     */
    private int id1 = 0;
    /**
     * Band number stored in notifications, logs and assessments; set to the same value as id1 for
     * 1 to 9 and left unchanged otherwise.
     */
    private int total = 0;
    /**
     * Text colour of the last chosen band. It tints the status icon and is passed to
     * notifications, the HTML page and saved assessments; it stays 0 until a band is chosen.
     */
    private int color = 0;
    /**
     * Set to the plain text of the selected spinner item; the save path later overwrites it with a
     * compacted copy.
     */
    private String texto = "";//para almacenar texto de scores
    /**
     * The patient id and observations are remembered between dialogs so they can be prefilled, and
     * limpiarScore empties both.
     */
    private String idpat = "";
    private String observ = "";

    private Spinner spnColor;

    /**
     * Each band writes one string into each of these thirteen views, and crearHTMLScore reads
     * their text back into its table rows.
     */
    private TextView txtResuscitation;
    private TextView txtOxigen;
    private TextView txtOral;
    private TextView txtLaryngoscope;
    private TextView txtEttube;
    private TextView txtEtinsert;
    private TextView txtSucction;
    private TextView txtBpcuff;
    private TextView txtIvcatheter;
    private TextView txtIo;
    private TextView txtNgtube;
    private TextView txtUrinary;
    private TextView txtChest;

    private TextView tv;//para mostrar un mensaje
    /**
     * Found lazily by scoreCompleto or limpiarScore, whichever runs first, then reused.
     */
    private ImageView img;//para modificar icono y color
    /**
     * Container that takes the band background colour and whose direct children crearHTMLScore
     * walks to build the HTML form.
     */
    private RelativeLayout rlt01;
    /**
     * Built in initViews with empty text and handed, along with its styled text view tv, to
     * Comun.limpiarScores.
     */
    private Snackbar snack;


    public BroselowFragment() {
        // Required empty public constructor
    }

    //Parametros para comunicarse con activity o para volver a ella
    public static BroselowFragment newInstance(String numFragmento, String opcion) {
        // The title and option go into the arguments Bundle, which onCreate reads back into
        // mParam1 and mParam2.
        BroselowFragment fragment = new BroselowFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, numFragmento);
        args.putString(ARG_SECTION_OPC, opcion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
        // fragment.
        setHasOptionsMenu(true);// Como vamos a utilizar un menu añadido al ActionBar especificamos esta linea
        if (getArguments() != null) {//Argumentos para comunicarnos con activity
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    // Aqui se enviaria algo a la activity relacionado con el fragment
    public void onButtonPressed(Uri uri) {
        // The callback is forwarded only between onAttach and onDetach, because mListener is null
        // outside that window.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that lacks the interface fails at once with a RuntimeException,
        // so no later call has to check the type.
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
        // Cleared so that onButtonPressed makes no call into an activity that has gone.
        mListener = null;
    }

    //Parte principal que crea la vista principal del fragmento
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_broselow, container, false);
        initViews(view);//se llama cuando se inicie el fragment
        return view;
    }

    /**
     * Wires every view, the floating menu, the snackbar and the spinner. It must run before any
     * button or menu action, since they all use the fields set here.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        // Database helper used for log entries on notify, save and email, and for assessments on
        // save.
        db = new DatabaseHelper(getActivity());//Para poder utilizar la base de datos y almacenar logs, assessments

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);

        // El fondo empieza totalmente transparente
        Drawable background = frameLayout.getBackground();
        background.setAlpha(0);

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);

        // While the menu is open the overlay is made nearly opaque (alpha 240 of 255) and any tap
        // on it collapses the menu. Collapsing restores full transparency.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Fade-in the frame layout when the menu opens.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Reporting a click keeps accessibility services informed. Returning true
                        // consumes the touch so views under the overlay do not react to it.
                        v.performClick();
                        //and collapse FloatingActionMenu
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Dropping the listener lets touches reach the score views again once the menu is
                // closed.
                frameLayout.setOnTouchListener(null);
            }
        });

        // Button A clears the score. B, C and D all open the same patient dialog and differ only
        // in the option string it receives.
        final FloatingActionButton actionA = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        final FloatingActionButton actionB = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        final FloatingActionButton actionC = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        final FloatingActionButton actionD = (FloatingActionButton) view.findViewById(R.id.fab_email);

        // The root view is passed so limpiarScore can find the icon even if no selection has
        // happened yet.
        actionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Inicializar valores por defecto
                limpiarScore(view);
            }
        });

        actionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });

        actionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });

        actionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // The snackbar is not shown here; only its text view is styled for later use by the shared
        // clearing code.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, which is the first level above JELLY_BEAN, so
        // older devices rely on the gravity set below.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // getDimension returns pixels, so the size is applied in pixel units to avoid scaling it a
        // second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);  // show multiple line
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // An indefinite duration replaces the LENGTH_LONG given at creation, so the bar stays
        // until it is dismissed.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // rlt01 must be the parent of the result views, because crearHTMLScore only reads its
        // direct children.
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        txtResuscitation = (TextView) view.findViewById(R.id.txtResuscitation);
        txtOxigen = (TextView) view.findViewById(R.id.txtOxigen);
        txtOral = (TextView) view.findViewById(R.id.txtOral);
        txtLaryngoscope = (TextView) view.findViewById(R.id.txtLaryngoscope);
        txtEttube = (TextView) view.findViewById(R.id.txtEttube);
        txtEtinsert = (TextView) view.findViewById(R.id.txtEtinsert);
        txtSucction = (TextView) view.findViewById(R.id.txtSucction);
        txtBpcuff = (TextView) view.findViewById(R.id.txtBpcuff);
        txtIvcatheter = (TextView) view.findViewById(R.id.txtIvcatheter);
        txtIo = (TextView) view.findViewById(R.id.txtIo);
        txtNgtube = (TextView) view.findViewById(R.id.txtNgtube);
        txtUrinary = (TextView) view.findViewById(R.id.txtUrinary);
        txtChest = (TextView) view.findViewById(R.id.txtChest);

        //Creación del primer spinner
        final int[] selectedValues1 = getResources().getIntArray(R.array.cbr_colorV_array);
        // selectedValues1 is indexed by spinner position, so the int array must have at least as
        // many entries as the colour string array.
        spnColor = (Spinner) view.findViewById(R.id.spnColor);

        String[] mArrayColores = getActivity().getResources().getStringArray(R.array.cbr_color_array);
        // The array holds exactly nine slots, so the colour string array can hold no more than
        // nine entries.
        Spanned[] mArrayColoresSpanned = new Spanned[9];//Para spinner con HTML
        // The colour labels contain HTML markup, which fromHtml turns into styled text for the
        // spinner rows.
        for (int i = 0; i < mArrayColores.length; i++)
            mArrayColoresSpanned[i] = Html.fromHtml(mArrayColores[i]);

        spnColor.setAdapter(new ArrayAdapter<Spanned>(getActivity(), R.layout.score_spinner_item, mArrayColoresSpanned));

        // A spinner normally reports its initial selection after layout too, so the result views
        // fill in without a touch.
        spnColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // For example, if position 2 maps to 3, id1 becomes 3 and mostrarResultado shows
                // band 3. Both branches below leave id1 equal to the mapped value, including -1.
                int selectedItemValue = selectedValues1[position];

                if (selectedItemValue != -1)
                    id1 = selectedItemValue;
                else
                    id1 = -1;

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, id1 becomes -1 and mostrarResultado only switches the
                // icon to a warning.
                id1 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Fills the thirteen views, the container background, color and total from id1, captures the
     * spinner label, then refreshes the status icon.
     */
    private void mostrarResultado() {
        // When id1 is -1 the views, color and total keep whatever the previous band set.
        if (id1 != -1) {
            if (id1 == 1) {
                txtResuscitation.setText(getResources().getString(R.string.cbr_1_resuscitation));
                txtOxigen.setText(getResources().getString(R.string.cbr_1_oxigen));
                txtOral.setText(getResources().getString(R.string.cbr_1_oral));
                txtLaryngoscope.setText(getResources().getString(R.string.cbr_1_laryngoscope));
                txtEttube.setText(getResources().getString(R.string.cbr_1_ettube));
                txtEtinsert.setText(getResources().getString(R.string.cbr_1_etinsert));
                txtSucction.setText(getResources().getString(R.string.cbr_1_sucction));
                txtBpcuff.setText(getResources().getString(R.string.cbr_1_bpcuff));
                txtIvcatheter.setText(getResources().getString(R.string.cbr_1_ivcatheter));
                txtIo.setText(getResources().getString(R.string.cbr_1_io));
                txtNgtube.setText(getResources().getString(R.string.cbr_1_ngtube));
                txtUrinary.setText(getResources().getString(R.string.cbr_1_urinary));
                txtChest.setText(getResources().getString(R.string.cbr_1_chest));
                rlt01.setBackgroundColor(getResources().getColor(R.color.bgris));
                color = getResources().getColor(R.color.btgris);
                // Background and text colours are separate resources per band. The same branch
                // pattern repeats for each value from 1 to 9.
                total = 1;
            } else if (id1 == 2) {
                txtResuscitation.setText(getResources().getString(R.string.cbr_2_resuscitation));
                txtOxigen.setText(getResources().getString(R.string.cbr_2_oxigen));
                txtOral.setText(getResources().getString(R.string.cbr_2_oral));
                txtLaryngoscope.setText(getResources().getString(R.string.cbr_2_laryngoscope));
                txtEttube.setText(getResources().getString(R.string.cbr_2_ettube));
                txtEtinsert.setText(getResources().getString(R.string.cbr_2_etinsert));
                txtSucction.setText(getResources().getString(R.string.cbr_2_sucction));
                txtBpcuff.setText(getResources().getString(R.string.cbr_2_bpcuff));
                txtIvcatheter.setText(getResources().getString(R.string.cbr_2_ivcatheter));
                txtIo.setText(getResources().getString(R.string.cbr_2_io));
                txtNgtube.setText(getResources().getString(R.string.cbr_2_ngtube));
                txtUrinary.setText(getResources().getString(R.string.cbr_2_urinary));
                txtChest.setText(getResources().getString(R.string.cbr_2_chest));
                rlt01.setBackgroundColor(getResources().getColor(R.color.brosa));
                color = getResources().getColor(R.color.btrosa);
                total = 2;
            } else if (id1 == 3) {
                txtResuscitation.setText(getResources().getString(R.string.cbr_3_resuscitation));
                txtOxigen.setText(getResources().getString(R.string.cbr_3_oxigen));
                txtOral.setText(getResources().getString(R.string.cbr_3_oral));
                txtLaryngoscope.setText(getResources().getString(R.string.cbr_3_laryngoscope));
                txtEttube.setText(getResources().getString(R.string.cbr_3_ettube));
                txtEtinsert.setText(getResources().getString(R.string.cbr_3_etinsert));
                txtSucction.setText(getResources().getString(R.string.cbr_3_sucction));
                txtBpcuff.setText(getResources().getString(R.string.cbr_3_bpcuff));
                txtIvcatheter.setText(getResources().getString(R.string.cbr_3_ivcatheter));
                txtIo.setText(getResources().getString(R.string.cbr_3_io));
                txtNgtube.setText(getResources().getString(R.string.cbr_3_ngtube));
                txtUrinary.setText(getResources().getString(R.string.cbr_3_urinary));
                txtChest.setText(getResources().getString(R.string.cbr_3_chest));
                rlt01.setBackgroundColor(getResources().getColor(R.color.brojo));
                color = getResources().getColor(R.color.btrojo);
                total = 3;
            } else if (id1 == 4) {
                txtResuscitation.setText(getResources().getString(R.string.cbr_4_resuscitation));
                txtOxigen.setText(getResources().getString(R.string.cbr_4_oxigen));
                txtOral.setText(getResources().getString(R.string.cbr_4_oral));
                txtLaryngoscope.setText(getResources().getString(R.string.cbr_4_laryngoscope));
                txtEttube.setText(getResources().getString(R.string.cbr_4_ettube));
                txtEtinsert.setText(getResources().getString(R.string.cbr_4_etinsert));
                txtSucction.setText(getResources().getString(R.string.cbr_4_sucction));
                txtBpcuff.setText(getResources().getString(R.string.cbr_4_bpcuff));
                txtIvcatheter.setText(getResources().getString(R.string.cbr_4_ivcatheter));
                txtIo.setText(getResources().getString(R.string.cbr_4_io));
                txtNgtube.setText(getResources().getString(R.string.cbr_4_ngtube));
                txtUrinary.setText(getResources().getString(R.string.cbr_4_urinary));
                txtChest.setText(getResources().getString(R.string.cbr_4_chest));
                rlt01.setBackgroundColor(getResources().getColor(R.color.bpurpura));
                color = getResources().getColor(R.color.btpurpura);
                total = 4;
            } else if (id1 == 5) {
                txtResuscitation.setText(getResources().getString(R.string.cbr_5_resuscitation));
                txtOxigen.setText(getResources().getString(R.string.cbr_5_oxigen));
                txtOral.setText(getResources().getString(R.string.cbr_5_oral));
                txtLaryngoscope.setText(getResources().getString(R.string.cbr_5_laryngoscope));
                txtEttube.setText(getResources().getString(R.string.cbr_5_ettube));
                txtEtinsert.setText(getResources().getString(R.string.cbr_5_etinsert));
                txtSucction.setText(getResources().getString(R.string.cbr_5_sucction));
                txtBpcuff.setText(getResources().getString(R.string.cbr_5_bpcuff));
                txtIvcatheter.setText(getResources().getString(R.string.cbr_5_ivcatheter));
                txtIo.setText(getResources().getString(R.string.cbr_5_io));
                txtNgtube.setText(getResources().getString(R.string.cbr_5_ngtube));
                txtUrinary.setText(getResources().getString(R.string.cbr_5_urinary));
                txtChest.setText(getResources().getString(R.string.cbr_5_chest));
                rlt01.setBackgroundColor(getResources().getColor(R.color.bamarillo));
                color = getResources().getColor(R.color.btamarillo);
                total = 5;
            } else if (id1 == 6) {
                txtResuscitation.setText(getResources().getString(R.string.cbr_6_resuscitation));
                txtOxigen.setText(getResources().getString(R.string.cbr_6_oxigen));
                txtOral.setText(getResources().getString(R.string.cbr_6_oral));
                txtLaryngoscope.setText(getResources().getString(R.string.cbr_6_laryngoscope));
                txtEttube.setText(getResources().getString(R.string.cbr_6_ettube));
                txtEtinsert.setText(getResources().getString(R.string.cbr_6_etinsert));
                txtSucction.setText(getResources().getString(R.string.cbr_6_sucction));
                txtBpcuff.setText(getResources().getString(R.string.cbr_6_bpcuff));
                txtIvcatheter.setText(getResources().getString(R.string.cbr_6_ivcatheter));
                txtIo.setText(getResources().getString(R.string.cbr_6_io));
                txtNgtube.setText(getResources().getString(R.string.cbr_6_ngtube));
                txtUrinary.setText(getResources().getString(R.string.cbr_6_urinary));
                txtChest.setText(getResources().getString(R.string.cbr_6_chest));
                rlt01.setBackgroundColor(getResources().getColor(R.color.bblanco));
                color = getResources().getColor(R.color.btblanco);
                total = 6;
            } else if (id1 == 7) {
                txtResuscitation.setText(getResources().getString(R.string.cbr_7_resuscitation));
                txtOxigen.setText(getResources().getString(R.string.cbr_7_oxigen));
                txtOral.setText(getResources().getString(R.string.cbr_7_oral));
                txtLaryngoscope.setText(getResources().getString(R.string.cbr_7_laryngoscope));
                txtEttube.setText(getResources().getString(R.string.cbr_7_ettube));
                txtEtinsert.setText(getResources().getString(R.string.cbr_7_etinsert));
                txtSucction.setText(getResources().getString(R.string.cbr_7_sucction));
                txtBpcuff.setText(getResources().getString(R.string.cbr_7_bpcuff));
                txtIvcatheter.setText(getResources().getString(R.string.cbr_7_ivcatheter));
                txtIo.setText(getResources().getString(R.string.cbr_7_io));
                txtNgtube.setText(getResources().getString(R.string.cbr_7_ngtube));
                txtUrinary.setText(getResources().getString(R.string.cbr_7_urinary));
                txtChest.setText(getResources().getString(R.string.cbr_7_chest));
                rlt01.setBackgroundColor(getResources().getColor(R.color.bazul));
                color = getResources().getColor(R.color.btazul);
                total = 7;
            } else if (id1 == 8) {
                txtResuscitation.setText(getResources().getString(R.string.cbr_8_resuscitation));
                txtOxigen.setText(getResources().getString(R.string.cbr_8_oxigen));
                txtOral.setText(getResources().getString(R.string.cbr_8_oral));
                txtLaryngoscope.setText(getResources().getString(R.string.cbr_8_laryngoscope));
                txtEttube.setText(getResources().getString(R.string.cbr_8_ettube));
                txtEtinsert.setText(getResources().getString(R.string.cbr_8_etinsert));
                txtSucction.setText(getResources().getString(R.string.cbr_8_sucction));
                txtBpcuff.setText(getResources().getString(R.string.cbr_8_bpcuff));
                txtIvcatheter.setText(getResources().getString(R.string.cbr_8_ivcatheter));
                txtIo.setText(getResources().getString(R.string.cbr_8_io));
                txtNgtube.setText(getResources().getString(R.string.cbr_8_ngtube));
                txtUrinary.setText(getResources().getString(R.string.cbr_8_urinary));
                txtChest.setText(getResources().getString(R.string.cbr_8_chest));
                rlt01.setBackgroundColor(getResources().getColor(R.color.borange));
                color = getResources().getColor(R.color.btorange);
                total = 8;
            } else if (id1 == 9) {
                txtResuscitation.setText(getResources().getString(R.string.cbr_9_resuscitation));
                txtOxigen.setText(getResources().getString(R.string.cbr_9_oxigen));
                txtOral.setText(getResources().getString(R.string.cbr_9_oral));
                txtLaryngoscope.setText(getResources().getString(R.string.cbr_9_laryngoscope));
                txtEttube.setText(getResources().getString(R.string.cbr_9_ettube));
                txtEtinsert.setText(getResources().getString(R.string.cbr_9_etinsert));
                txtSucction.setText(getResources().getString(R.string.cbr_9_sucction));
                txtBpcuff.setText(getResources().getString(R.string.cbr_9_bpcuff));
                txtIvcatheter.setText(getResources().getString(R.string.cbr_9_ivcatheter));
                txtIo.setText(getResources().getString(R.string.cbr_9_io));
                txtNgtube.setText(getResources().getString(R.string.cbr_9_ngtube));
                txtUrinary.setText(getResources().getString(R.string.cbr_9_urinary));
                txtChest.setText(getResources().getString(R.string.cbr_9_chest));
                rlt01.setBackgroundColor(getResources().getColor(R.color.bverde));
                color = getResources().getColor(R.color.btverde);
                total = 9;
            }

            // toString of the Spanned item yields its text without markup. Any id1 other than -1
            // reaches this line, even a value outside 1 to 9 that changed no field.
            texto = spnColor.getSelectedItem().toString();
        }

        // getView returns the view inflated in onCreateView, where the status icon is found.
        scoreCompleto(getView());//Comprobamos si el score es completo
    }

    //Actualiza el icono segun el score este completo o no
    public boolean scoreCompleto(View view) {
        img = (ImageView) view.findViewById(R.id.txtImg);

        // Both states use the current band colour as the tint and differ only in the image:
        // warning when id1 is -1, done otherwise.
        if (id1 == -1) {
            img.setColorFilter(color);
            img.setImageResource(R.mipmap.ic_warning);
        } else {
            img.setColorFilter(color);
            img.setImageResource(R.mipmap.ic_done);
        }

        // Returns true in every case; only the icon change matters.
        return true;
    }

    /**
     * Resets the icon to the warning image, lets Comun.limpiarScores reset the fields, and forgets
     * the patient data. id1, total, color and texto are left as they were.
     */
    public void limpiarScore(View view) {
        //Inicializar valores por defecto
        if (img == null)//Por si acaso todavia no ha sido instanciado
            img = (ImageView) view.findViewById(R.id.txtImg);

        img.setColorFilter(color);
        img.setImageResource(R.mipmap.ic_warning);

        //Para limpiar cada uno de los campos
        Comun.limpiarScores(view, tv, snack);

        // With both empty, the next dialog shows hints instead of the old values.
        idpat = "";
        observ = "";
    }

    /**
     * These three entry points differ only in the option that dialogoId passes to its accept
     * handler.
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
     * Opens InfoFragment in place of this one, with the score's info text and link, and keeps this
     * fragment on the back stack.
     */
    public void infoScore() {
        FragmentManager fnManager;
        Fragment fragmentG;

        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        args.putString("info", getResources().getString(R.string.info_cbr));
        args.putString("link", getResources().getString(R.string.cbr_link));
        args.putString("opc", "opcion");
        // The same four values are placed both in the Bundle above and in the newInstance call.
        // setArguments then installs that Bundle on the new fragment.
        fragmentG = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_cbr), getResources().getString(R.string.cbr_link), "opcion");
        fragmentG.setArguments(args);
        // The back stack entry is named after this class, so pressing back returns here.
        fnManager = getActivity().getSupportFragmentManager();
        //Gestionar el nombre del fragment para la pila
        fnManager.beginTransaction().replace(R.id.main_content, fragmentG).addToBackStack(getClass().getName()).commit();

        ((MainActivity) getActivity()).setOriginalMenu(mParam1);//Para volver a menu original
    }

    /**
     * The parameter shadows the field; an empty id is replaced by the default patient string for
     * this notification only.
     */
    public void notificar2Score(String idpat) {
        // Cleanup example: texto "Ab c\nD" passed to the notification becomes "Abc-D", because
        // line breaks turn into dashes and all whitespace is removed.
        int colorAux = color;
        String title_score = getResources().getString(R.string.title_activity_broselow);
        if (idpat.equals(""))
            idpat = getResources().getString(R.string.paciente_id_default);
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(),
                title_score, idpat, total, texto.replace("<br/>", "-").replace("\n", "-").replaceAll("\\s+", ""), colorAux);

        //Colapse el fabMenu
        if (fabMenu.isExpanded()) {
            // Collapsing only when expanded keeps a closed menu from being touched.
            fabMenu.collapse();
        }
    }

    //Creacion del dialogo para el identificador del paciente y para las observaciones
    public void dialogoId(final String opcion) {
        // Builds the patient dialog. The accept button carries out the action named by opcion;
        // cancel only closes the dialog.
        AlertDialog.Builder dialogo = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        View viewInflated = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);

        dialogo.setView(viewInflated);
        dialogo.setTitle(getResources().getString(R.string.paciente));
        dialogo.setMessage(getResources().getString(R.string.paciente_id));
        dialogo.setIcon(R.mipmap.ic_launcher);
        // Cancelable, so back or an outside tap closes it without running any action.
        dialogo.setCancelable(true);

        //Edittext id del paciente
        final EditText ev = (EditText) viewInflated.findViewById(R.id.edtPacienteId);
        // A stored value is prefilled as text; otherwise the default appears only as a hint, so an
        // unchanged field still reads back as empty.
        if (idpat.equals(""))
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        else
            ev.setText(idpat);
        //EditText observaciones del paciente
        final EditText evObs = (EditText) viewInflated.findViewById(R.id.edtObservaciones);
        if (observ.equals(""))
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        else
            evObs.setText(observ);

        //Añadir botones
        dialogo.setPositiveButton(getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    // Reads both fields when accept is pressed. Empty input is turned into the
                    // default id or the no-observations string before any action, so later steps
                    // never see empty values from here.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Obtener y establecer el resultado

                        //Cuando se pulse aceptar se verifica el edittext usado para el identificador del paciente
                        idpat = ev.getText().toString();
                        if (idpat.equals(""))
                            idpat = getResources().getString(R.string.paciente_id_default);
                        observ = evObs.getText().toString();
                        if (observ.equals(""))
                            observ = getResources().getString(R.string.paciente_sin_obs);

                        //Notificar, salvar o enviar por email segun la opcion elegida
                        switch (opcion) {
                            // Posts the notification, then logs the action. The log data is total,
                            // a dash, and texto with line breaks as dashes and whitespace removed;
                            // for example total 3 and "A b" give "3-Ab".
                            case "notify":
                                notificar2Score(idpat);
                                String strMsgCrear = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_broselow),
                                        idpat, observ, total + "-" + texto.replace("\n", "-").replaceAll("\\s+", ""));
                                Logs log = new Logs(strMsgCrear);
                                db.createLogs(log);
                                break;
                            // Saving and emailing both build data as total, "<br/>", then texto;
                            // crearScoreHTML later turns "<br/>" into a dash for the log.
                            case "save":
                                crearScoreHTML(getResources().getString(R.string.title_activity_broselow),
                                        idpat, observ, total + "<br/>" + texto, "salvar");
                                break;
                            // Any option other than notify or save is handled as email.
                            default://"email"
                                crearScoreHTML(getResources().getString(R.string.title_activity_broselow),
                                        idpat, observ, total + "<br/>" + texto, "email");
                                break;
                        }
                    }
                }
        );

        // Cancelling keeps idpat and observ as they were before the dialog opened.
        dialogo.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );

        //Mostrar el cuadro de dialogo
        dialogo.create().show();

        //Colapse el fabMenu
        if (fabMenu.isExpanded()) {
            // The menu collapses as soon as the dialog is shown, before the user answers.
            fabMenu.collapse();
        }
    }


    /**
     * Builds the HTML page once, then either stores it (envio "salvar") or writes it to a cached
     * file and opens an email intent for it. A log entry is written in both branches.
     */
    public void crearScoreHTML(String nombre, String idpat, String observ, String data, String envio) {
        // The cached file and the email intent use the same name, so both must refer to this
        // value.
        String fichero = "score.html";
        String strHTML = "";

        // Callers other than the dialog may pass an empty id; it is replaced with the default
        // before the HTML and the records are built.
        if (idpat.equals(""))
            idpat = getResources().getString(R.string.paciente_id_default);
        // The page is built before the branch, so the saved assessment and the emailed file
        // contain the same markup.
        strHTML = crearHTMLScore(getActivity().getApplicationContext(), rlt01, nombre, idpat, observ, data, color);
        if (envio.equals("salvar")) {//Si deseamos salvar el score en la bbdd, se puede consultar luego
            //Para almacenar una entrada en los logs tabla Logs
            String strMsgCrear = Comun.crearMsgLogs(getResources().getString(R.string.guardar), nombre, idpat, observ,
                    data.replace("<br/>", "-").replace("\n", "-").replaceAll("\\s+", ""));
            Logs log = new Logs(strMsgCrear);
            db.createLogs(log);

            //Para almacenar una entrada en la tabla scores (assessment)
            texto = texto.replace("<br/>", "-").replace("\n", "-").replaceAll("\\s+", "");
            // texto is compacted in the field itself before the Assessment is built, so later
            // actions see the compact form until the spinner sets it again.
            Assessment assess = new Assessment(idpat, nombre, strHTML, total, texto, color, observ);
            db.createAssessment(assess);

            // The toast follows the two database calls in code order, which is the only feedback
            // that saving ran.
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {//Compartir el score por email

            // The log entry is written before the file is created, so it is kept even if writing
            // the file or starting the intent fails.
            try {
                //Para almacenar la entrada en la tabla Logs
                String strMsgCrear = Comun.crearMsgLogs(getResources().getString(R.string.email), nombre, idpat, observ,
                        data.replace("<br/>", "-").replace("\n", "-").replaceAll("\\s+", ""));
                Logs log = new Logs(strMsgCrear);
                db.createLogs(log);

                //Para mandar la informacion por un intent
                Comun.createCachedFile(getActivity(), fichero, strHTML);

                // The intent is built from the subject and attachment text and the same file name
                // that was just written to the cache.
                Intent i = Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_broselow), getResources().getString(R.string.email_adj), fichero);

                startActivity(i);
            } catch (IOException i) {
                // A failed cache write is shown to the user as the exception text and ends the
                // email attempt.
                i.printStackTrace();
                Toast.makeText(getActivity(), i.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException a) {
                // Thrown by startActivity when no app accepts the intent; a fixed message is shown
                // instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Dentro del action bar el icono para compartir
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //añadimos los elementos del menu, indicando el menu a utilizar
        inflater.inflate(R.menu.score, menu);
    }

    //Opciones del menu seleccionadas, principal o de un fragmento deben estar separadas
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Info replaces this fragment via infoScore and reports the item as handled.
            case R.id.action_info:
                //Mostramos la informacion del score
                infoScore();
                return true;
            // The alarm dialog gets the score title, three fixed numeric arguments and this
            // class's simple name.
            case R.id.action_alarma:
                //Mostramos el dialogo de alarma
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_broselow),
                        1, 120, 10, getClass().getSimpleName());
                return true;
            default:
                // Other items go to the superclass so the activity can still handle them.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();// Always call the superclass method first
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a collection; the runtime may ignore the request.
        Runtime.getRuntime().gc();
    }

    //Cuando la vista del fragment es destruida
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the activity menu that matches where the fragment was opened from: the list,
        // the utilities entry, or the home menu with its floating button.
        switch (mParam2) {
            case "lista":
                ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
                break;
            case "utilidades":
                // When opened from a notification, the home menu is restored and the flag is
                // cleared so the next utilities visit restores the utilities menu.
                if (((MainActivity) getActivity()).NotifyRecibida) {//Si la utilidad ha sido llamada desde una notificación
                    ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
                    ((MainActivity) getActivity()).NotifyRecibida = false;
                } else {//Si la utilidad ha sido iniciada normalmente
                    ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_utilidades));
                }
                break;
            default:
                ((MainActivity) getActivity()).setOriginalMenuFab(getResources().getString(R.string.nav_home));
                break;
        }
    }

    /**
     * Builds a complete HTML document as a string. It first walks the direct children of entorno
     * in order to produce the form, then adds a fixed table of the thirteen result rows, the
     * escaped observations and a footer.
     */
    public String crearHTMLScore(Context context, RelativeLayout entorno, String nombre, String edad, String observ, String data, int color) {
        int childCount = entorno.getChildCount();
        // The builder only starts the string; every later part is appended by string
        // concatenation.
        String htmlPage = new StringBuilder()
                .append("<!DOCTYPE html>")
                .append("<head>").toString();
        htmlPage += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">";
        htmlPage += "<title>Pediatric Scores</title>";
        htmlPage += "<STYLE type=\"text/css\">";
        htmlPage += "body { background:#CDDCEC; font-family:\"Lucida Grande\", Tahoma, Arial, Verdana, sans-serif; font-size:small; margin:8px 0 16px; text-align:center;}";
        htmlPage += "h1 { background-color:#4B75B3; margin:0; min-height:0; color:white; padding-left:20px; padding-top:10px; }";
        htmlPage += "h1 a { display:block; min-height:40px; overflow:hidden;}";
        htmlPage += "#top { display:block; height:10px; margin:10px auto 0; width:650px; }";
        htmlPage += "#form_container { background:#fff; margin:0 auto; text-align:left; width:640px;}";
        htmlPage += "form.score { margin:20px 20px 0; padding:0 0 20px;}";
        htmlPage += ".score { font-family:Lucida Grande, Tahoma, Arial, Verdana, sans-serif;font-size:small;}";
        htmlPage += ".form_description { border-bottom:1px dotted #ccc; clear:both; display:inline-block; margin:0 0 1em; }";
        htmlPage += ".form_description[class] { display:block;}";
        htmlPage += ".form_description h2 { clear:left; font-size:160%; font-weight:400; margin:0 0 3px;}";
        htmlPage += ".form_description p { font-size:95%; line-height:130%; margin:0 0 12px;}";
        htmlPage += "label.description { border:none; color:#222; display:block; font-size:95%; font-weight:700; line-height:150%; padding:0 0 1px; white-space: nowrap;}";
        htmlPage += "form li.highlighted { background-color:#fff7c0;}";
        htmlPage += "form ul { font-size:100%; list-style-type:none; margin:0; padding:0; width:100%;}";
        htmlPage += "form li { display:block; margin:0; padding:4px 5px 2px 9px; position:relative; white-space: nowrap;}";
        htmlPage += "form li span { color:#444; float:left; margin:0 4px 0 0; padding:0 0 8px;}";
        htmlPage += "input.radio { display:block; height:13px; line-height:1.4em; margin:6px 0 0 3px; width:13px;}";
        htmlPage += "label.choice { color:#444; display:block; font-size:100%;line-height:1.4em; margin:-1.55em 0 0 25px; padding:4px 0 5px; width:90%;}";
        htmlPage += "form li span label, table { clear:both; color:#444; display:block; font-size:9px; line-height:9px; margin:0; padding-top:3px; }";
        htmlPage += "form li:after { clear:both; content:\".\"; display:block; height:0; visibility:hidden;}";
        htmlPage += "#footer { width:640px; clear:both; color:#999999; text-align:left; width:640px; padding-bottom: 15px; padding-left: 20px; font-size: 85%; }";
        htmlPage += "#footer a { color:#999999; text-decoration: none; border-bottom: 1px dotted #999999;}";
        htmlPage += "#footer p { line-height:130%; margin:0 0 14px;};";
        htmlPage += ".no_guidelines form li { width: 97%;}";
        htmlPage += "</STYLE>";
        htmlPage += "</head>";
        htmlPage += "<body id=\"main_body\" >";
        htmlPage += "<div id=\"form_container\">";
        htmlPage += "<h1><a>Pediatric Scores</a></h1>";

        htmlPage += "<form id=\"form\" class=\"score\">";
        htmlPage += "<div class=\"form_description\">";
        htmlPage += "<h2>" + nombre + "</h2>";
        // The id passed as edad is HTML-encoded, so characters such as < or & appear literally on
        // the page.
        htmlPage += "<p>" + "Id" + ": " + TextUtils.htmlEncode(edad) + "</p>";
        htmlPage += "</div>";

        // Only direct children are read, and the position i is used to build the element ids and
        // names.
        for (int i = 0; i < childCount; ++i) {
            View v = entorno.getChildAt(i);

            // Hidden or gone text views are left out; spinners are handled below whatever their
            // visibility.
            if (v.getVisibility() == View.VISIBLE) {
                if (v instanceof TextView) {
                    final TextView tv = (TextView) v;
                    // getResourceName throws if the view has no id, so every visible TextView
                    // child of entorno needs an id resource.
                    String nombre2 = context.getResources().getResourceName(tv.getId());
                    String identif = (String) tv.getTag();

                    // The view with this resource name is skipped entirely.
                    if (!nombre2.equals("grk.scorespediatria:id/txtSpacios")) {
                        if (identif != null) {
                            // The "obs" tag produces an h3 heading; its text goes through
                            // Comun.shorten with a limit argument of 85.
                            if (identif.equals("obs")) {
                                htmlPage += "<h3 style=\"color:#00A8E0\">" + Comun.shorten(tv.getText() + "", 85) + "</h3>";
                            } else if (identif.equals("edt")) {
                                // The "edt" tag emits a label and then closes the li and ul opened
                                // by an earlier untagged view.
                                htmlPage += "<label for=\"element_" + i + "\">&#160;&#160;" + Comun.shorten(tv.getText().toString().replace("\n", "<br/>"), 85) + "</label>";
                                htmlPage += "</li>";
                                htmlPage += "</ul>";
                            }
                        } else {
                            // An untagged text view opens a ul and a highlighted li that stay open
                            // until an "edt" view or a spinner closes them.
                            htmlPage += "<ul >";
                            htmlPage += "<li id=\"li_" + i + "\" " + "class=\"highlighted\"" + ">";
                            htmlPage += "<label class=\"description\" " + "for=\"element_" + i + "\">" + Comun.shorten(tv.getText().toString().replace("\n", "<br/>"), 85) + "</label>";
                        }
                    }
                }
            }

            // A spinner writes a span of radio inputs, one per adapter item, and then closes the
            // open li and ul.
            if (v instanceof Spinner) {
                Spinner sp = (Spinner) v;
                int spinnerCount = sp.getAdapter().getCount();
                int spSelectedPos = sp.getSelectedItemPosition();
                String nombre2 = context.getResources().getResourceName(v.getId());
                String identif = (String) sp.getTag();
                int j = 1;//donde empezar a coger datos
                htmlPage += "<span>";

                // The "sel" tag includes item 0. Without it the first adapter item is skipped; for
                // example, with four items and no tag, items 1 to 3 are written.
                if (identif != null && identif.equals("sel"))
                    j = 0;
                else
                    j = 1;

                // The item at the selected position is marked checked and all others are disabled.
                // Every input in the group shares the name element_(i-1), which ties it to the
                // item before the spinner.
                for (; j < spinnerCount; j++) {
                    if (j == spSelectedPos)
                        htmlPage += "<input id=" + "\"element_" + i + "_" + j + "\"" + " " + "name=" + "\"element_" + (i - 1) + "\"" + " " + "type=\"radio\"" + " " + "value=\"" + j + "\"" + " checked/>";
                    else
                        htmlPage += "<input id=" + "\"element_" + i + "_" + j + "\"" + " " + "name=" + "\"element_" + (i - 1) + "\"" + " " + "type=\"radio\"" + " " + "value=\"" + j + "\"" + " disabled/>";

                    // In item text, "<" is replaced with &lt;, all whitespace is removed, and the
                    // result goes through Comun.shorten with 85.
                    htmlPage += "<label class=\"choice\" " + "for=\"element_" + i + "_" + j + "\">" + Comun.shorten(("" + sp.getAdapter().getItem(j)).replaceAll("<", "&lt;").replaceAll("\\s+", ""), 85) + "</label>";
                }

                // These closing tags end the span and the list entry opened for this spinner.
                htmlPage += "</span>";
                htmlPage += "</li>";
                htmlPage += "</ul>";
            }
        }

        // The values are read from the text views at call time, so the table shows whichever band
        // mostrarResultado last applied.
        htmlPage += "<table class=\"score\" border=\"0\" width=\"100%\" cellpadding=\"5\" cellspacing=\"5\">";
        htmlPage += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.cbr_resuscitation) + "</td>";
        htmlPage += "<td>" + txtResuscitation.getText() + "</td></tr>";
        htmlPage += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.cbr_oxigen) + "</td>";
        htmlPage += "<td>" + txtOxigen.getText() + "</td></tr>";
        htmlPage += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.cbr_oral) + "</td>";
        htmlPage += "<td>" + txtOral.getText() + "</td></tr>";
        htmlPage += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.cbr_laryngoscope) + "</td>";
        htmlPage += "<td>" + txtLaryngoscope.getText() + "</td></tr>";
        htmlPage += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.cbr_ettube) + "</td>";
        htmlPage += "<td>" + txtEttube.getText() + "</td></tr>";
        htmlPage += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.cbr_etinsert) + "</td>";
        htmlPage += "<td>" + txtEtinsert.getText() + "</td></tr>";
        htmlPage += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.cbr_sucction) + "</td>";
        htmlPage += "<td>" + txtSucction.getText() + "</td></tr>";
        htmlPage += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.cbr_bpcuff) + "</td>";
        htmlPage += "<td>" + txtBpcuff.getText() + "</td></tr>";
        htmlPage += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.cbr_ivcatheter) + "</td>";
        htmlPage += "<td>" + txtIvcatheter.getText() + "</td></tr>";
        htmlPage += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.cbr_io) + "</td>";
        htmlPage += "<td>" + txtIo.getText() + "</td></tr>";
        htmlPage += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.cbr_ngtube) + "</td>";
        htmlPage += "<td>" + txtNgtube.getText() + "</td></tr>";
        htmlPage += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.cbr_urinary) + "</td>";
        htmlPage += "<td>" + txtUrinary.getText() + "</td></tr>";
        htmlPage += "<tr><td style=\"font-weight:bold\">" + getResources().getString(R.string.cbr_chest) + "</td>";
        htmlPage += "<td>" + txtChest.getText() + "</td></tr>";
        htmlPage += "</table>";

        // These closing tags follow the table whatever the loop left open.
        htmlPage += "</span>";
        htmlPage += "</li>";
        htmlPage += "</ul>";

        //Incluir observaciones del paciente
        htmlPage += "<div id=\"" + "observ" + "\">";
        // The observations heading is read through the passed context, while the table labels use
        // this fragment's resources.
        htmlPage += "<h3>" + context.getResources().getString(R.string.observaciones) + "</h3>";
        // Observations are HTML-encoded, and each newline becomes a CR LF character reference so
        // the line breaks show in the textarea.
        htmlPage += "<textarea name=\"textarea\" rows=\"5\" cols=\"73\">" + TextUtils.htmlEncode(observ).replace("\n", "&#13;&#10;") + "</textarea>";
        htmlPage += "</div>";

        htmlPage += "</form>";

        htmlPage += "<div id=\"footer\">";
        htmlPage += "Generated by <a href=\"http://www.scores.example\">" + "Pediatric Scores" + "</a>";
        htmlPage += "</div>";
        htmlPage += "</div>";

        htmlPage += "</body>";
        htmlPage += "</html>";

        // The whole page is returned as one string, which the caller stores in an assessment or
        // writes to the cached email file.
        return htmlPage;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the given Uri whenever a listener is attached.
         */
        void onFragmentInteraction(Uri uri);
    }
}

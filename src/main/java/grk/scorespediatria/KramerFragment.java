/*
 * Runs a pediatric jaundice score on a body image where the user taps one of five zones. onTouch
 * reads the tapped pixel on a hidden hotspot image, keeps at most one zone flag set and stores the
 * zone in idK. Colorear then re-tints the body drawable through a stacked theme, and
 * mostrarResultado turns idK into a result text, an ARGB color, a snackbar and a status icon. The
 * floating menu clears the score or opens the patient dialog. The dialog's choice sends a
 * notification and log entry, saves an HTML assessment to the database, or writes score.html to
 * the cache and emails it.
 */
package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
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
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

public class KramerFragment extends Fragment implements View.OnTouchListener{

    /**
     * Argument keys read back in onCreate; the first key's value is the section title, the second
     * holds where the fragment was opened from.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    /**
     * mParam1 becomes the action bar title and the info screen title; mParam2 picks the menu
     * restored in onDestroyView.
     */
    private String mParam1;
    private String mParam2;

    private RelativeLayout rlt01;
    private TextView tv;
    private Snackbar snack;


    private OnFragmentInteractionListener mListener;
    public KramerFragment() {
        // Required empty public constructor
    }

    private static final String TAG = "PediatricScores";

    /**
     * One flag per body zone, tested in zone order 1 to 5 by Colorear; onTouch keeps at most one
     * of them true. They are boxed and stay null until InicializarBoleans runs, so unboxing them
     * earlier throws.
     */
    private Boolean bCara,bPecho,bRodillas,bPiernas,bPiesmanos;
    private ImageView imageView;
    /**
     * idK is -1 when no zone is chosen and 1 to 5 otherwise; color is the ARGB result color that
     * mostrarResultado derives from it.
     */
    private int idK=-1,color=0;
    private String texto="";

    private FloatingActionsMenu fabMenu;
    private DatabaseHelper db;
    /**
     * The last patient id and observations entered in the dialog, reused to prefill it until
     * limpiarScore empties them.
     */
    private String idpat = "", observ = "";
    private Tracker mTracker;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment KramerFragment.
     */
    public static KramerFragment newInstance(String param1, String param2) {
        // Both values go into the arguments bundle so they survive the fragment being recreated,
        // and onCreate reads them back.
        KramerFragment fragment = new KramerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // With no arguments both params stay null, and onDestroyView would then throw on mParam2.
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
        // The host activity must implement the listener, or attaching fails at once with a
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
        // Inflate the layout for this fragment

        View rootView =  inflater.inflate(R.layout.fragment_kramer, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Set by infoScore before the info screen replaces this one; on return, initViews redraws the
     * kept zone flags instead of resetting them.
     */
    private boolean  info = false;

    /**
     * Sets the title, then wires the dimming overlay, the four action buttons and the shared
     * snackbar. Last, it either restores or resets the zone state.
     */
    public void initViews(View rootView){
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent so it does not hide the image until the menu opens.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);

        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

            @Override
            public void onMenuExpanded() {
                // Alpha 240 of 255 nearly hides the content behind the open menu.
                frameLayout.getBackground().setAlpha(240);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Any touch on the dimmed overlay closes the menu and is consumed, so the
                        // image under it gets no taps while the menu is open.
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

        final FloatingActionButton actionLimpiar = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        final FloatingActionButton actionNotificar = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        final FloatingActionButton actionSave = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        final FloatingActionButton actionSend = (FloatingActionButton) rootView.findViewById(R.id.fab_email);

        actionLimpiar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                limpiarScore(rootView);
            }
        });

        actionNotificar.setOnClickListener(new View.OnClickListener() {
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

        actionSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });

        // One snackbar is built here and reused by mostrarResultado and limpiarScore through the
        // tv and snack fields, rather than a new one per result.
        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set next.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN )
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(),R.color.colorPrimary));
        // Indefinite duration keeps the result visible until it is dismissed explicitly when the
        // zone is cleared.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);

        imageView = (ImageView) rootView.findViewById(R.id.imageview);
        // The fragment itself handles touches on the body image; see onTouch.
        if (imageView != null) imageView.setOnTouchListener(this);

        // info is cleared before use, so only the first view created after infoScore restores the
        // zones; later view creations reset them.
        if  (info)  {
            info = false;
            Colorear(rootView);
            toast(getResources().getString(R.string.tocar_zona));
        }  else {
            InicializarBoleans(rootView);
        }

    }

    /**
     * Restores the uncolored drawing from the DefaultScene style, clears all five zone flags and
     * refreshes the result. idK is left as it is, so callers that need a cleared score set it to
     * -1 first, as limpiarScore does.
     */
    private void InicializarBoleans(View v){
        final Resources.Theme theme = new ContextThemeWrapper(getActivity(), R.style.DefaultScene).getTheme();
        changeTheme(theme);

        this.bCara= false;
        this.bPecho= false;
        this.bPiernas= false;
        this.bRodillas= false;
        this.bPiesmanos= false;
        mostrarResultado(v);

        // The hint string differs below API 21.
        if(Build.VERSION.SDK_INT>=21)  toast(getResources().getString(R.string.tocar_zona));
        else toast(getResources().getString(R.string.coloreado));
    }

    private void changeTheme(Resources.Theme theme) {

        final Resources resources = getResources();
        // The vector drawable is loaded again against the given theme, so its theme-based colors
        // follow whatever styles that theme holds.
        final Drawable vectorDrawable = ResourcesCompat.getDrawable(resources, R.drawable.bilirrubina, theme);
        imageView.setImageDrawable(vectorDrawable);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventaction = event.getAction();
        boolean consum=false;

        // Touch coordinates are truncated to whole pixels and read directly on the hotspot image,
        // so a zone is found only where both images line up.
        int X = (int)event.getX();
        int Y = (int)event.getY();

        // findViewById returns v itself when v carries this id, so touches arriving from any other
        // view are ignored.
        ImageView view = (ImageView) v.findViewById(R.id.imageview);
        if (view == null) return false;

        switch (eventaction) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on ACTION_DOWN is what makes the ACTION_UP of the same gesture
                // arrive here; a tap on no zone is still consumed and changes nothing.
                consum = true;
                // The hidden hotspot image marks each body zone with its own color
                int touchColor = getHotspotColor(R.id.imagemap, X, Y);
                ColorTool ct = new ColorTool();
                int tolerance = 25;
                // Each branch toggles its own zone. Tapping the chest with nothing chosen sets idK
                // 2 and bPecho true and clears the rest; tapping it again makes bPecho false and
                // idK -1. Tapping the face while the chest is chosen sets idK 1 and clears bPecho.
                if (ct.closeMatch(Color.BLUE, touchColor, tolerance)){
                    this.idK=1;
                    this.bCara= !this.bCara;
                    if (this.bCara) {
                        this.bPecho=false;
                        this.bRodillas=false;
                        this.bPiernas=false;
                        this.bPiesmanos=false;
                    }  else idK=-1;

                    Colorear(v);
                }  else
                if (ct.closeMatch(Color.RED, touchColor, tolerance)){
                    this.idK=2;
                    this.bPecho= !this.bPecho;

                    if (this.bPecho) {
                        this.bCara=false;

                        this.bRodillas=false;
                        this.bPiernas=false;
                        this.bPiesmanos=false;
                    } else idK=-1;
                    Colorear(v);
                }  else
                if (ct.closeMatch(Color.YELLOW, touchColor, tolerance)){
                    this.idK=3;
                    this.bRodillas= !this.bRodillas;
                    if (this.bRodillas) {
                        this.bCara=false;
                        this.bPecho=false;
                        this.bPiernas=false;
                        this.bPiesmanos=false;
                    } else idK=-1;
                    Colorear(v);
                }  else
                if (ct.closeMatch(Color.GREEN, touchColor, tolerance)){
                    this.idK=4;
                    this.bPiernas= !this.bPiernas;
                    if (this.bPiernas){
                        this.bCara=false;
                        this.bPecho=false;
                        this.bRodillas=false;
                        this.bPiesmanos=false;
                    }  else idK=-1;

                    Colorear(v);
                }  else
                if (ct.closeMatch(Color.MAGENTA, touchColor, tolerance)){
                    this.idK=5;
                    this.bPiesmanos= !this.bPiesmanos;
                    if (this.bPiesmanos) {
                        this.bCara=false;
                        this.bPecho=false;
                        this.bRodillas=false;
                        this.bPiernas=false;
                    } else idK=-1;
                    Colorear(v);
                }
                break;
            // performClick on release keeps accessibility click handling working for a view with a
            // custom touch listener; other actions such as moves return false.
            case MotionEvent.ACTION_UP:
                v.performClick();
                consum = true;
                break;

        }
        return(consum);
    }

    public void Colorear(View v) {

        // A fresh theme is built each time, so no style from an earlier selection carries over.
        Resources.Theme theme = getResources().newTheme();
        // applyStyle with force false only fills attributes not yet defined, so each later style
        // adds values and never overrides ones set before it.
        theme.applyStyle(R.style.Negro, false);

        // Zones are cumulative: choosing zone n applies the styles of zones 1 through n. For
        // example, bRodillas applies Negro, Cara, Pecho and Rodillas, tinting face, chest and
        // knees.
        if (this.bCara) theme.applyStyle(R.style.Cara, false);
        if (this.bPecho)  {
            theme.applyStyle(R.style.Cara, false);
            theme.applyStyle(R.style.Pecho, false);
        }
        if (this.bRodillas)  {
            theme.applyStyle(R.style.Cara, false);
            theme.applyStyle(R.style.Pecho, false);
            theme.applyStyle(R.style.Rodillas, false);
        }
        if (this.bPiernas)  {
            theme.applyStyle(R.style.Cara, false);
            theme.applyStyle(R.style.Pecho, false);
            theme.applyStyle(R.style.Rodillas, false);
            theme.applyStyle(R.style.Piernas, false);
        }
        if (this.bPiesmanos)  {
            theme.applyStyle(R.style.Cara, false);
            theme.applyStyle(R.style.Pecho, false);
            theme.applyStyle(R.style.Rodillas, false);
            theme.applyStyle(R.style.Piernas, false);
            theme.applyStyle(R.style.PiesManos, false);
        }

        // The drawable is applied first and the result refreshed after, both from the current
        // flags and idK.
        changeTheme(theme);
        mostrarResultado(v);
    }

    public int getHotspotColor (int hotspotId, int x, int y) {
        // The hotspot image is looked up in the activity, not in this fragment's view; if it is
        // absent the method returns 0.
        ImageView img = (ImageView) getActivity().findViewById(hotspotId);
        if (img == null) {
            Log.d("ImageAreasActivity", "Hot spot image not found");
            return 0;
        } else {
            // The drawing cache is switched on only long enough to copy the rendered hotspot image
            // into a separate bitmap.
            img.setDrawingCacheEnabled(true);
            Bitmap hotspots = Bitmap.createBitmap(img.getDrawingCache());
            if (hotspots == null) {
                Log.d("ImageAreasActivity", "Hot spot bitmap was not created");
                return 0;
            } else {
                img.setDrawingCacheEnabled(false);
                // x and y must lie inside the copied bitmap, or getPixel throws
                // IllegalArgumentException.
                return hotspots.getPixel(x, y);
            }
        }
    }

    private void mostrarResultado(View v) {
        // Grey is the default, kept when idK is -1.
        this.color = 0xFFC0C0C0;

        this.texto="";

        // A chosen zone sets its text and color and shows them in the snackbar; no zone blanks and
        // hides it. Either way the status icon is refreshed.
        if (idK!=-1) {
            if (this.idK==1) {
                texto = getResources().getString(R.string.kra_valor_1);
                // -26624 equals 0xFFFF9800, so notificar2Score maps zone 1 to naranja. Zones 2 to
                // 5 (0xFFF44336) fall to rojo, and the grey 0xFFC0C0C0 of no zone to gris.
                this.color = -26624;
            }
            if (this.idK==2) {
                texto = getResources().getString(R.string.kra_valor_2);
                this.color = 0xFFF44336;
            }
            if (this.idK==3) {
                texto = getResources().getString(R.string.kra_valor_3);
                this.color = 0xFFF44336;
            }
            if (this.idK==4) {
                texto = getResources().getString(R.string.kra_valor_4);
                this.color = 0xFFF44336;
            }
            if (this.idK==5) {
                texto = getResources().getString(R.string.kra_valor_5);
                this.color = 0xFFF44336;
            }

            Comun.snackbarBottomG(getActivity().getApplicationContext(), this.tv, this.snack, idK, texto);

        }  else{
            this.tv.setText(""); snack.dismiss();
        }

        scoreCompleto(v);

    }

    public boolean scoreCompleto(View v) {

        // Colorear is called with the touched image, which does not contain the icon, so the
        // lookup falls back to the fragment's root view. It returns false only when the icon
        // cannot be found at all.
        ImageView img = (ImageView)v.findViewById(R.id.txtImg);
        if (img == null)
        {
            img = (ImageView)getView().findViewById(R.id.txtImg);
            if (img == null)
                return false;
        }

        // No zone shows a grey warning icon; a chosen zone shows a check tinted by
        // Comun.recuperarColor applied to the result color.
        if (this.idK == -1){
            // mensaje que indique si esta completo o no.
            img.setColorFilter(ContextCompat.getColor(getContext(),R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        }  else {
            img.setColorFilter(ContextCompat.getColor(getContext(),Comun.recuperarColor(this.color)));
            img.setImageResource(R.mipmap.ic_done);
        }
        return  true;
    }

    public void limpiarScore(View v) {
        // Comun.limpiarScores clears the view and snackbar. Then the stored patient data and zone
        // are cleared, and idK is set to -1 before InicializarBoleans so the refreshed result
        // shows no zone.
        Comun.limpiarScores(v, this.tv, this.snack);
        idpat = "";
        observ = "";
        this.snack.dismiss();
        this.idK = -1;
        InicializarBoleans(v);
    }

    /**
     * The three actions differ only in the option string that dialogoId dispatches on after the
     * user accepts.
     */
    public void notificarScore() {
        dialogoId("notify");
    }

    public void salvarScore(){
        dialogoId("save");
    }


    public void enviarScore() { dialogoId("email"); }

    /**
     * Opens the info screen over this one and adds it to the back stack; info makes the return
     * trip restore the current zones.
     */
    public void infoScore(){

        Bundle args = new Bundle();
        args.putString("section_number", mParam1);
        args.putString("info", getResources().getString(R.string.info_kra));
        args.putString("link",getResources().getString(R.string.kra_link));
        args.putString("opc","opcion");

        Fragment fragment = null;

        fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_kra),getResources().getString(R.string.kra_link), "opcion");
        // The bundle built above replaces the arguments newInstance set, with the same title, info
        // text, link and option.
        fragment.setArguments(args);

        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(getClass().getName()).commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
        this.info = true;
    }

    public void notificar2Score(String p_id) {
        // The local color shadows the field. The mapped notification color follows the result
        // color, and idK -1 yields grey.
        int color = this.color;
        int colorn = 0x00000000;
        if (color==0xFF4CAF50) colorn = Comun.getColorGoo(getContext(),R.color.verde);
        else if (color==0xFFFF9800) colorn = Comun.getColorGoo(getContext(),R.color.naranja);
        else if (idK==-1) colorn = Comun.getColorGoo(getContext(),R.color.gris);
        else colorn = Comun.getColorGoo(getContext(),R.color.rojo);


        String titulo = getResources().getString(R.string.title_activity_kramer);
        // An empty id is shown in the notification as the default patient label.
        String contenido = (p_id.equals("")) ? getResources().getString(R.string.paciente_id_default) : p_id;
        Comun.createNotification(getActivity(),this.getActivity().getApplicationContext(), this.getClass().getSimpleName(),titulo, contenido, this.idK, this.texto, colorn);
        // The menu is closed again here after the notification is posted.
        if (fabMenu.isExpanded()) fabMenu.collapse();
    }

    public void dialogoId(final String opcion) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setTitle(getResources().getString(R.string.paciente));
        alertDialogBuilder.setMessage(getResources().getString(R.string.paciente_id));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setCancelable(true);

        final EditText ev = (EditText) dialogView.findViewById(R.id.edtPacienteId);
        // A stored value prefills each field; otherwise only a hint is shown. After an empty
        // accept the stored value becomes the default label, so the next dialog shows it as real
        // text.
        if (idpat.equals("")){
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        }  else {
            ev.setText(idpat);
        }
        final EditText evObs= (EditText) dialogView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")){
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        }  else {
            evObs.setText(observ);
        }

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty inputs are replaced by default texts, so the actions below always get a
                // non-empty id and observation.
                idpat = ev.getText().toString();
                if (idpat.equals("")){
                    idpat = getResources().getString(R.string.paciente_id_default);
                }

                observ = evObs.getText().toString();
                if (observ.equals("")){
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                // "save" stores the assessment and "notify" posts a notification and writes a log
                // entry. Every other option, including "email", builds the HTML for mailing.
                switch(opcion){
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_kramer),idpat,observ, getResources().getString(R.string.kra_zona) +  idK+"<br/>"+texto,"salvar");
                        break;
                    case "notify":
                        notificar2Score(idpat);
                        // The log uses a newline between zone and text where the HTML forms use a
                        // br tag.
                        String msglog =  Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_kramer),idpat,observ, getResources().getString(R.string.kra_zona) +  idK + "\n"+texto);
                        Logs logg = new Logs (msglog);
                        db.createLogs(logg);
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_kramer),idpat,observ, getResources().getString(R.string.kra_zona) +  idK+"<br/>"+texto,"email");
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

        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
        // The dialog shows asynchronously, so the menu is closed right away and does not wait for
        // the user's answer.
        if (fabMenu.isExpanded()) fabMenu.collapse();
    }

    public void crearScoreHTML(String title, String id, String observ, String lineas, String opcion){

        if (id.equals("")) id = getResources().getString(R.string.paciente_id_default);
        // The image is rendered at its current on-screen size, so it must already be laid out; a
        // zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        imageView.draw(canvas);

        // The snapshot is scaled to a fixed 268 by 392 before Comun.crearHTMLScoreG puts it into
        // the HTML body.
        int w = 268, h = 392;
        Bitmap b = Bitmap.createScaledBitmap(bitmap, w, h, true);
        final String body =  Comun.crearHTMLScoreG(getActivity().getApplicationContext(),rlt01, title, id, observ, lineas, this.color, b);
        // Both bitmaps are recycled once the body string exists, so neither may be used after this
        // point.
        if (b!=null) b.recycle();
        canvas.setBitmap(null);
        if (bitmap!=null) bitmap.recycle();

        // Saving writes a log entry and an Assessment holding the HTML, zone, text, color and
        // observations. Otherwise the HTML goes to score.html in the cache and an email intent is
        // started.
        if (opcion.equals("salvar")){
            String msglog =  Comun.crearMsgLogs(getResources().getString(R.string.guardar), title,id,observ, lineas.replace("<br/>","\n"));
            Logs logg = new Logs (msglog);
            db.createLogs(logg);

            Assessment a = new Assessment(id, title, body, this.idK, this.texto, this.color, observ);
            db.createAssessment(a);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        }  else  {
            try {
                String msglog =  Comun.crearMsgLogs(getResources().getString(R.string.email), title, id, observ,lineas.replace("<br/>","\n"));
                Logs logg = new Logs (msglog);
                db.createLogs(logg);

                // An IOException from writing the file skips the email and shows the exception
                // text. A missing mail app shows the email_gmail message instead.
                Comun.createCachedFile(getActivity(), "score.html", body);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_kramer),
                        getResources().getString(R.string.email_adj),"score.html"));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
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
        // The alarm item opens Comun.dialogoAlarm with this score's title and class name, and the
        // info item opens the info screen; both report the item as handled.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_alarma) {
            Comun.dialogoAlarm(getActivity(),getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_kramer),1,120,10,this.getClass().getSimpleName());
            return true;
        } else if (id == R.id.action_info) {
            infoScore();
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
        // An explicit garbage collection is requested each time the fragment is destroyed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hands back the menu of the screen this fragment was opened from: the list when mParam2
        // is "lista", home otherwise.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        }  else ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }

    public void toast(String msg) {
        int dur = Toast.LENGTH_LONG;
        CharSequence text = msg;
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, dur);
        toast.show();

    }


    /**
     * The host activity must implement this interface; onAttach enforces it, and onButtonPressed
     * forwards a Uri through it while the fragment is attached.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

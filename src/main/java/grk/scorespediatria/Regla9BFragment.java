/*
 * Turns an infant body diagram into a burned-surface percentage. Each touch on the picture reads
 * the colour of the same point in a hidden hotspot image and matches it to one of fourteen
 * regions. The match toggles that region's flag and sets its percentage value. Colorear then
 * redraws the picture through a theme holding one style per selected region, and mostrarResultado
 * adds the values into the total shown in a snackbar. Clearing, notifying, saving and emailing are
 * reached from a floating button menu; the last three ask first for a patient ID and notes.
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
import android.support.v4.app.FragmentManager;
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

/**
 * Fragmento relacionado con la regla de los nueves para bebés (Wallace)
 */
public class Regla9BFragment extends Fragment implements View.OnTouchListener {
    private static final String TAG = "PediatricScores";

    /** Clave del título de la sección. **/
    public static final String ARG_SECTION_TITLE = "section_number";
    /** Clave de la opción. **/
    public static final String ARG_SECTION_OPC = "opcion";
    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null while the fragment is
     * detached.
     */
    private OnFragmentInteractionListener mListener;
    private Tracker mTracker;

    /**
     * Section title from the arguments; it becomes the action bar title and is passed on to the
     * info screen.
     */
    private String mParam1;
    /**
     * Option from the arguments; onDestroyView compares it to "lista" to pick the menu title to
     * restore, so it must be set (via newInstance) before the view is destroyed.
     */
    private String mParam2;

    /**
     * A single Snackbar is reused for every result; tv is its text view, styled once in initViews.
     */
    private Snackbar snack;
    private TextView tv;
    /**
     * Sentinel -1 means no region is selected; otherwise it holds the sum of the selected regions'
     * percentages.
     */
    private double total = -1;
    /**
     * Each idN holds its region's percentage while the region is selected and -1 otherwise: 9 for
     * each side of the head, 13 for the back, 18 for the front, 4.5 for each arm side, 7 for each
     * leg side and 2.5 for each buttock, which adds up to 100 when all fourteen are selected.
     */
    private double id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, id6 = -1, id7 = -1, id8 = -1, id9 = -1, id10 = -1,
            id11 = -1, id12 = -1, id13 = -1, id14 = -1;
    /**
     * Toggle state per region; these boxed flags must be assigned (by InicializarBoleans) before
     * onTouch or Colorear read them, as unboxing a null Boolean throws.
     */
    private Boolean bCabezaAtras;
    private Boolean bCabezaDelante;
    private Boolean bEspalda;
    private Boolean bFrente;
    private Boolean bBrazoIzdaAtras;
    private Boolean bBrazoIzdaDelante;
    private Boolean bBrazoDchaAtras;
    private Boolean bBrazoDchaDelante;
    private Boolean bPiernaIzdaAtras;
    private Boolean bPiernaDchaAtras;
    private Boolean bPiernaIzdaDelante;
    private Boolean bPiernaDchaDelante;
    private Boolean bNalgaDcha;
    private Boolean bNalgaIzda;

    /**
     * Picture that shows the coloured regions and is also captured as a bitmap when building the
     * HTML report.
     */
    private ImageView imageView;
    private RelativeLayout rlt01;
    /**
     * Result colour: grey 0xFFC0C0C0 while empty and 0xFFF44336 once any region is selected; it
     * drives the status icon and the report.
     */
    private int color = 0;
    /**
     * Extra result text appended to messages; notificar2Score and crearScoreHTML empty it again
     * after use.
     */
    private String texto = "";
    private FloatingActionsMenu fabMenu;
    /**
     * Set when the info screen is opened, so the next initViews repaints the kept selection
     * instead of resetting it.
     */
    private boolean info = false;
    /**
     * Last patient ID and notes entered, used to prefill the dialog; limpiarScore empties both.
     */
    private String idpat = "";
    private String observ = "";

    private DatabaseHelper db;

    public Regla9BFragment() {
        // Required empty public constructor
    }

    /**
     * Método estático usado para instanciar el fragmento
     * con dos parámetros.
     */
    public static Regla9BFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle so onCreate can read them back after the
        // fragment is recreated.
        Regla9BFragment fragment = new Regla9BFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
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
        // The host must implement the listener interface; any other context fails fast at attach
        // time.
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
        final View view = inflater.inflate(R.layout.fragment_regla9b, container, false);
        initViews(view);
        return view;
    }

    /**
     * Assumes the host activity is a MainActivity; the casts below throw otherwise.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        db = new DatabaseHelper(getActivity());
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and only darkens (alpha 240) while the button menu
        // is open.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // While the menu is open, any touch on the overlay closes it and is consumed, so
                // the content underneath does not react.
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
                // Removing the listener stops the overlay from collapsing the menu once it is
                // already closed.
                frameLayout.setOnTouchListener(null);
            }
        });
        FloatingActionButton fab1 = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab2 = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fab3 = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fab4 = (FloatingActionButton) view.findViewById(R.id.fab_email);
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the fragment's root view captured from initViews, not the clicked button v,
                // so limpiarScore can find the status icon.
                limpiarScore(view);
            }
        });
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificarScore();
            }
        });
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salvarScore();
            }
        });
        fab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarScore();
            }
        });
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment needs API 17 or newer; the gravity set next centres the text on every
        // level.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);  // show multiple line
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(),R.color.colorPrimary));
        // Indefinite duration keeps the result visible until mostrarResultado or limpiarScore
        // dismisses it.
        snack.setDuration(-2);//Snackbar.LENGTH_INDEFINITE=-2
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);
        imageView = (ImageView) view.findViewById(R.id.imageview);
        // The fragment itself receives touches on the picture through onTouch.
        if (imageView != null)
            imageView.setOnTouchListener(this);
        // Coming back from the info screen keeps the flags and values, so only the colouring and
        // status are rebuilt.
        if(info){// Si venimos de la info.
            info=false;
            Colorear(view);
            toast(getResources().getString(R.string.tocar));
        }
        else
            InicializarBoleans(view);
    }

    /**
     * void InicializarBoleans()
     *
     */
    private void InicializarBoleans(View view) {
        // Redraws the picture with the default scene theme, showing no region as selected.
        Resources.Theme theme = new ContextThemeWrapper(getActivity(), R.style.DefaultScene).getTheme();
        changeTheme(theme);
        // Only the flags are reset here; the idN values are reset by limpiarScore after this call,
        // and on first display they are already -1.
        bCabezaAtras = false;
        bCabezaDelante = false;
        bEspalda = false;
        bFrente = false;
        bBrazoIzdaAtras = false;
        bBrazoIzdaDelante = false;
        bBrazoDchaAtras = false;
        bBrazoDchaDelante = false;
        bPiernaIzdaAtras = false;
        bPiernaDchaAtras = false;
        bPiernaIzdaDelante = false;
        bPiernaDchaDelante = false;
        bNalgaDcha = false;
        bNalgaIzda = false;
        // Refreshes the status icon from the current total, grey warning when it is -1.
        scoreCompleto(view);
        // The hint shown differs by API level, Lollipop and newer getting the touch hint.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toast(getResources().getString(R.string.tocar));
        } else {
            toast(getResources().getString(R.string.coloreado));
        }
    }

    private void changeTheme(Resources.Theme theme) {
        // The theme passed in decides how the drawable's theme attributes resolve, which is how
        // each region gets its colour.
        Drawable drawable = ResourcesCompat
                .getDrawable(getResources(), R.drawable.regla_9_wallace_bebes, theme);
        imageView.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean res = false;
        int eventaction = event.getAction();
        // Touch coordinates on the picture are used as pixel coordinates in the hotspot image, so
        // both images must share size and position.
        int X = (int) event.getX();
        int Y = (int) event.getY();
        ImageView img = (ImageView) view.findViewById(R.id.imageview);
        if (img == null)
            return false;
        switch (eventaction) {
            // Only ACTION_DOWN toggles a region, so one tap changes it once even though ACTION_UP
            // is also consumed.
            case MotionEvent.ACTION_DOWN:
                view.performClick();
                int touchColor = getHotspotColor(R.id.imagemap, X, Y);
                ColorTool ct = new ColorTool();
                res = true;
                // Regions are tested in order with a tolerance of 25 and the first close match
                // wins; for example, a pure red hotspot pixel toggles the back of the head,
                // setting id1 to 9 on the first tap and back to -1 on the second.
                if (ct.closeMatch(Color.RED, touchColor, 25)) {
                    // Cabeza Detrás
                    bCabezaAtras = !bCabezaAtras;
                    if (bCabezaAtras) id1 = 9;
                    else id1 = -1;
                    Colorear(view);
                } else if (ct.closeMatch(Color.BLUE, touchColor, 25)) {
                    // Cabeza Delante
                    bCabezaDelante = !bCabezaDelante;
                    if (bCabezaDelante) id2 = 9;
                    else id2 = -1;
                    Colorear(view);
                } else if (ct.closeMatch(Color.YELLOW, touchColor, 25)) {
                    // Espalda
                    bEspalda = !bEspalda;
                    if (bEspalda) id3 = 13;
                    else id3 = -1;
                    Colorear(view);
                } else if (ct.closeMatch(Color.GREEN, touchColor, 25)) {
                    // Frente
                    bFrente = !bFrente;
                    if (bFrente) id4 = 18;
                    else id4 = -1;
                    Colorear(view);
                } else if (ct.closeMatch(Color.MAGENTA, touchColor, 25)) {
                    // Brazo Izquierdo Atrás
                    bBrazoIzdaAtras = !bBrazoIzdaAtras;
                    if (bBrazoIzdaAtras) id5 = 4.5;
                    else id5 = -1;
                    Colorear(view);
                } else if (ct.closeMatch(Color.CYAN, touchColor, 25)) {
                    // Brazo Izquierdo Delante
                    bBrazoIzdaDelante = !bBrazoIzdaDelante;
                    if (bBrazoIzdaDelante) id6 = 4.5;
                    else id6 = -1;
                    Colorear(view);
                } else if (ct.closeMatch(Color.rgb(240, 230, 140), touchColor, 25)) {
                    // Brazo Derecho Delante.
                    bBrazoDchaDelante = !bBrazoDchaDelante;
                    if (bBrazoDchaDelante) id7 = 4.5;
                    else id7 = -1;
                    Colorear(view);
                } else if (ct.closeMatch(Color.rgb(139, 117, 0), touchColor, 25)) {
                    // Brazo Derecho Atras
                    bBrazoDchaAtras = !bBrazoDchaAtras;
                    if (bBrazoDchaAtras) id8 = 4.5;
                    else id8 = -1;
                    Colorear(view);
                } else if (ct.closeMatch(Color.rgb(127, 255, 212), touchColor, 25)) {
                    // Pierna Izquierda Atrás
                    bPiernaIzdaAtras = !bPiernaIzdaAtras;
                    if (bPiernaIzdaAtras) id9 = 7;
                    else id9 = -1;
                    Colorear(view);
                } else if (ct.closeMatch(Color.rgb(255, 165, 0), touchColor, 25)) {
                    // Pierna Derecha Atrás
                    bPiernaDchaAtras = !bPiernaDchaAtras;
                    if (bPiernaDchaAtras) id10 = 7;
                    else id10 = -1;
                    Colorear(view);
                } else if (ct.closeMatch(Color.rgb(160, 32, 240), touchColor, 25)) {
                    // Pierna Izquierda Delante.
                    bPiernaIzdaDelante = !bPiernaIzdaDelante;
                    if (bPiernaIzdaDelante) id11 = 7;
                    else id11 = -1;
                    Colorear(view);
                } else if (ct.closeMatch(Color.rgb(165, 42, 42), touchColor, 25)) {
                    // Pierna Derecha delante.
                    bPiernaDchaDelante = !bPiernaDchaDelante;
                    if (bPiernaDchaDelante) id12 = 7;
                    else id12 = -1;
                    Colorear(view);
                } else if (ct.closeMatch(Color.rgb(250, 128, 114), touchColor, 25)) {
                    // Nalga Izquerda
                    bNalgaIzda = !bNalgaIzda;
                    if (bNalgaIzda) id13 = 2.5;
                    else id13 = -1;
                    Colorear(view);
                } else if (ct.closeMatch(Color.rgb(74, 112, 139), touchColor, 25)) {
                    // Nalga Derecha
                    bNalgaDcha = !bNalgaDcha;
                    if (bNalgaDcha) id14 = 2.5;
                    else id14 = -1;
                    Colorear(view);
                }
                break;
            // Consuming ACTION_UP as well keeps the whole gesture with this listener.
            case MotionEvent.ACTION_UP:
                view.performClick();
                res = true;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * void Colorear()
     *
     */
    public void Colorear(View view) {
        // A fresh theme is built on each call, so regions that were deselected lose their style
        // instead of keeping it from an earlier pass.
        Resources.Theme theme = getResources().newTheme();
        theme.applyStyle(R.style.Negro, false);
        if (bCabezaAtras) theme.applyStyle(R.style.CabezaAtras, false);
        if (bCabezaDelante) theme.applyStyle(R.style.CabezaDelante, false);
        if (bEspalda) theme.applyStyle(R.style.Espalda, false);
        if (bFrente) theme.applyStyle(R.style.Frente, false);
        if (bBrazoIzdaAtras) theme.applyStyle(R.style.BrazoIzdaAtras, false);
        if (bBrazoIzdaDelante) theme.applyStyle(R.style.BrazoIzdaDelante, false);
        if (bBrazoDchaAtras) theme.applyStyle(R.style.BrazoDchaAtras, false);
        if (bBrazoDchaDelante) theme.applyStyle(R.style.BrazoDchaDelante, false);
        if (bPiernaIzdaAtras) theme.applyStyle(R.style.PiernaIzdaAtras, false);
        if (bPiernaDchaAtras) theme.applyStyle(R.style.PiernaDchaAtras, false);
        if (bPiernaIzdaDelante) theme.applyStyle(R.style.PiernaIzdaDelante, false);
        if (bPiernaDchaDelante) theme.applyStyle(R.style.PiernaDchaDelante, false);
        if (bNalgaDcha) theme.applyStyle(R.style.NalgaDcha, false);
        if (bNalgaIzda) theme.applyStyle(R.style.NalgaIzda, false);
        // Repaints first, then recomputes the total and status for the same selection.
        changeTheme(theme);
        mostrarResultado(view);
    }

    /**
     * int getHotspotColor()
     *
     * @param hotspotId int
     * @param x         int
     * @param y         int
     * @return int
     */
    public int getHotspotColor(int hotspotId, int x, int y) {
        // The hotspot image is looked up in the activity, and 0 is returned when it or its bitmap
        // is missing.
        ImageView img = (ImageView) getActivity().findViewById(hotspotId);
        if (img == null) {
            Log.d("ImageAreasActivity", "Hot spot image not found");
            return 0;
        } else {
            img.setDrawingCacheEnabled(true);
            // A copy is taken from the drawing cache, so the bitmap stays usable after the cache
            // is switched off below.
            Bitmap hotspots = Bitmap.createBitmap(img.getDrawingCache());
            if (hotspots == null) {
                Log.d("ImageAreasActivity", "Hot spot bitmap was not created");
                return 0;
            } else {
                img.setDrawingCacheEnabled(false);
                // x and y must lie inside the bitmap, because getPixel throws for points outside
                // it.
                return hotspots.getPixel(x, y);
            }
        }
    }

    /**
     * void mostrarResultado()
     *
     */
    private void mostrarResultado(View view) {
        // The result is rebuilt from scratch on every call from the grey colour, empty text and
        // the -1 sentinel.
        color = 0xFFC0C0C0;
        texto = "";
        total = -1;
        // Folds each region into the total; for example, with only the two head sides selected:
        // -1, then 9 from id1, then 18 from id2, and the twelve -1 values leave it at 18.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);
        total = sumarTotales(id7, total);
        total = sumarTotales(id8, total);
        total = sumarTotales(id9, total);
        total = sumarTotales(id10, total);
        total = sumarTotales(id11, total);
        total = sumarTotales(id12, total);
        total = sumarTotales(id13, total);
        total = sumarTotales(id14, total);
        // Any selected region makes the total differ from -1, since every region value is
        // positive.
        if (total != -1) {
            color = 0xFFF44336;
            Comun.snackbarBottomR9(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            tv.setText("");
            snack.dismiss();
        }
        scoreCompleto(view);
    }

    /**
     * boolean scoreCompleto()
     *
     */
    public boolean scoreCompleto(View view) {
        // Falls back to the fragment's own view when the given view has no status icon, and
        // returns false if neither has one.
        ImageView iv = (ImageView) view.findViewById(R.id.txtImg);
        if (iv == null) {
            iv = (ImageView) getView().findViewById(R.id.txtImg);
            if (iv == null)
                return false;
        }
        // Grey warning icon while nothing is selected, otherwise a done icon tinted from the
        // result colour.
        if (total == -1) {
            iv.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            iv.setImageResource(R.mipmap.ic_warning);
        } else {
            iv.setColorFilter(ContextCompat.getColor(getContext(),
                    Comun.recuperarColor(color)));
            iv.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    /**
     * void limpiarScore()
     *
     */
    public void limpiarScore(View view) {
        // The total is set to -1 before InicializarBoleans so the status icon it refreshes shows
        // the empty state.
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
        snack.dismiss();
        total = -1;
        InicializarBoleans(view);
        id1 = -1;
        id2 = -1;
        id3 = -1;
        id4 = -1;
        id5 = -1;
        id6 = -1;
        id7 = -1;
        id8 = -1;
        id9 = -1;
        id10 = -1;
        id11 = -1;
        id12 = -1;
        id13 = -1;
        id14 = -1;
    }

    /**
     * void notificarScore()
     *
     */
    public void notificarScore() {
        // Notification, save and email all pass through the patient dialog, and its option string
        // chooses the action.
        dialogoId("notify");
    }

    /**
     * void salvarScore
     */
    public void salvarScore() {
        dialogoId("save");
    }

    /**
     * void enviarScore()
     *
     */
    public void enviarScore() {
        dialogoId("email");
    }

    /**
     * void infoScore()
     *
     */
    public void infoScore() {
        // The Bundle built here replaces the arguments set by InfoFragment.newInstance through the
        // setArguments call below.
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, mParam1);
        String infoText = getResources().getString(R.string.info_wab);
        String infoLink = getResources().getString(R.string.wab_link);
        args.putString("info", infoText);
        args.putString("link", infoLink);
        args.putString("opc", ARG_SECTION_OPC);

        Fragment fragment = InfoFragment.newInstance(mParam1, infoText, infoLink, ARG_SECTION_OPC);
        fragment.setArguments(args);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
        // Flags the return path so initViews keeps the current selection when this fragment's view
        // is rebuilt from the back stack.
        info = true;
    }

    /**
     * void notificar2Score(String idPaciente)
     *
     * @param idPaciente String
     */
    public void notificar2Score(String idPaciente) {
        // The notification text reports the current total, for example "…18.0 %" after selecting
        // both head sides.
        texto = getResources().getString(R.string.total_quemado) + total + " %";
        // The icon colour follows the result colour; a colour other than green or orange maps to
        // red, except an empty form (total -1), which maps to grey.
        int colorIcon = color == 0xFF4CAF50 ? Comun.getColorGoo(getContext(),R.color.verde)
                : ((color == 0xFFFF9800) ? Comun.getColorGoo(getContext(),R.color.naranja)
                : ((total == -1) ? Comun.getColorGoo(getContext(),R.color.gris)
                : Comun.getColorGoo(getContext(),R.color.rojo)));
        String titleScore = getResources().getString(R.string.title_activity_walleceb);
        // An empty patient ID is replaced by the default ID string.
        String idPat = idPaciente.equals("") ? getResources().getString(R.string.paciente_id_default) : idPaciente;
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(),
                this.getClass().getSimpleName(), titleScore, idPat, total, texto, colorIcon);
        // texto is emptied here, so the log entry that dialogoId builds right after this call ends
        // with an empty string.
        texto = "";
        if(fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * void dialogoId(String opcion)
     *
     * @param opcion String
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View viewInflated = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(viewInflated);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);
        final EditText ev = (EditText) viewInflated.findViewById(R.id.edtPacienteId);
        // Prefills the last accepted ID and notes; when empty, only hints are shown.
        if (idpat.equals(""))
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        else
            ev.setText(idpat);
        final EditText evObs = (EditText) viewInflated.findViewById(R.id.edtObservaciones);
        if (observ.equals(""))
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        else
            evObs.setText(observ);
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Blank answers are stored as the default ID and the "no notes" string, and these
                // stored values prefill the next dialog.
                idpat = ev.getText().toString();
                if(idpat.equals(""))
                    idpat=getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                if(observ.equals(""))
                    observ=getResources().getString(R.string.paciente_sin_obs);
                // "notify" sends a notification and logs it, "save" stores a report, and any other
                // option builds an emailed report.
                switch (opcion) {
                    case "notify": {
                        notificar2Score(idpat);
                        String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_walleceb), idpat, observ,
                                getResources().getString(R.string.total_quemado)+total+" %\n"+texto);
                        Logs logs = new Logs(mensaje);
                        db.createLogs(logs);
                        break;
                    }
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_walleceb),
                                idpat, observ, getResources().getString(R.string.total_quemado) + total + " %<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_walleceb),
                                idpat, observ, getResources().getString(R.string.total_quemado) + total + " %<br/>" + texto, "email");
                        break;
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
        // The button menu is closed once the dialog is open.
        if(fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * void crearScoreHTML
     */
    public void crearScoreHTML(String titleScore, String idPaciente, String observ, String resultFinal, String titulo) {
        String idPat = idPaciente.equals("") ? getResources().getString(R.string.paciente_id_default) : idPaciente;
        // Captures the picture at its laid-out size, so it must already have a nonzero width and
        // height; the copy is then scaled to 268 by 392 for the report.
        Bitmap bm = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bm);
        imageView.draw(c);
        Bitmap bmp = Bitmap.createScaledBitmap(bm, 268, 392, true);
        String cuerpoHTML = Comun.crearHTMLScoreG(getActivity().getApplicationContext(), rlt01,
                titleScore, idPat, observ, resultFinal, color, bmp);
        // Both bitmaps are recycled once the HTML is built, as they are not used after that.
        if (bmp != null) bmp.recycle();
        c.setBitmap(null);
        if (bm != null) bm.recycle();
        // "salvar" logs the result and stores an Assessment with the HTML; any other title writes
        // score.html to the cache and opens an email intent.
        if (titulo.equals("salvar")) {
            // Line breaks in the HTML result are turned into newlines for the plain-text log.
            String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titleScore, idPat, observ, resultFinal.replace("<br/>", "\n"));
            Logs logs = new Logs(mensaje);
            db.createLogs(logs);
            texto = getResources().getString(R.string.total_quemado) + total + " %";
            Assessment assessment = new Assessment(idPat, titleScore, cuerpoHTML, total, texto, color, observ);
            texto = "";
            db.createAssessment(assessment);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                String mensaje = Comun.crearMsgLogs(getResources().getString(R.string.email), titleScore, idPat, observ, resultFinal.replace("<br/>", "\n"));
                Logs logs = new Logs(mensaje);
                db.createLogs(logs);
                String nombreFichero = "score.html";
                Comun.createCachedFile(getActivity(), nombreFichero, cuerpoHTML);
                startActivity(Comun.getSendEmailIntent(
                        getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_walleceb),
                        getResources().getString(R.string.email_adj), nombreFichero));
            } catch (IOException e) {
                // A failure to write the cached file is shown as a toast holding the exception
                // text.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e1) {
                // With no activity able to handle the email intent, a message string is shown
                // instead.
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
        switch (id) {
            case R.id.action_alarma:
                // Opens the shared alarm dialog for this score, passing the fragment's class name
                // as an identifier.
                Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_walleceb),1,120,10,this.getClass().getSimpleName());
                return true;
            case R.id.action_info:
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
        // Asks the VM to collect garbage after the fragment is destroyed.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the menu title for the screen this fragment was opened from, the list or the
        // home screen.
        if (mParam2.equals("lista"))
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }


    /**
     * Método para mostrar un toast por pantalla
     *
     * @param mensaje Mensaje que se mostrará en el toast
     * @return void
     */
    public void toast(String mensaje) {
        // Uses the application context and the long duration.
        Toast.makeText(getActivity().getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();
    }

    /**
     * Método para la suma de los totales.
     *
     * @param id    Valor de un lugar
     * @param total Total
     * @return double
     */
    public double sumarTotales(double id, double total) {
        // Sentinel -1 on either side means "nothing yet": the first value other than -1 replaces
        // it, and later ones are added. For example, (4.5, -1) gives 4.5, (7, 4.5) gives 11.5 and
        // (-1, 11.5) stays 11.5.
        if (total == -1) {
            if (id != -1) total = id;
        } else if (id != -1) total += id;
        return total;
    }

    /**
     * Interfaz para el fragmento.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host activity; onButtonPressed forwards a URI through it while
         * attached.
         */
        void onFragmentInteraction(Uri uri);
    }
}

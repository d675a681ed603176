/*
 * Shows a body diagram on which touching a region turns it on or off, and adds up a fixed value
 * per region into a total. A touch is resolved by reading the pixel colour at the same point of a
 * hidden, colour-coded hotspot image; onTouch flips one of twelve Boolean flags and its matching
 * id value, then Colorear redraws the diagram and mostrarResultado recomputes the total for the
 * snackbar and status icon. The floating action menu offers clear, notify, save and email; the
 * last three open dialogoId, which collects a patient ID and notes before notifying, storing or
 * mailing the result. The flags and id values outlive the view, and the info flag makes initViews
 * recolour from them instead of resetting.
 */
package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

/**
 * A simple {@link Fragment} subclass.
 *
 * Activity containing this fragment MUST implement the
 * {@link Regla9NFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link Regla9NFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Regla9NFragment extends Fragment implements View.OnTouchListener {
    private static final String TAG = "PediatricScores";

    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private DatabaseHelper db;
    private ImageView imageView;
    /**
     * One flag per body region, kept in step with the id value of the same region by onTouch; they
     * are boxed, so InicializarBoleans must run before onTouch or Colorear unboxes them.
     */
    private Boolean bCabezaAtras, bCabezaDelante, bEspalda, bFrente, bBrazoIzdaAtras, bBrazoIzdaDelante, bBrazoDchaAtras, bBrazoDchaDelante;
    private Boolean bPiernaIzdaAtras, bPiernaDchaAtras, bPiernaIzdaDelante, bPiernaDchaDelante;
    private RelativeLayout rlt01;
    private TextView tv;
    private Snackbar snack;
    private FloatingActionsMenu fabMenu;
    /**
     * Each idN holds its region's value while the region is on and -1 while it is off; total uses
     * -1 to mean no region chosen, which scoreCompleto and the snackbar logic test for.
     */
    private double total = -1, id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, id6 = -1, id7 = -1, id8 = -1, id9 = -1;
    private double id10 = -1, id11 = -1, id12 = -1;
    /**
     * Set by infoScore so that the next initViews, run when the user comes back from the info
     * screen, repaints the kept selection instead of clearing it.
     */
    private boolean info = false;
    /**
     * Written by mostrarResultado and passed on to the notification, the status icon, the HTML
     * report and the saved assessment.
     */
    private int color = 0;
    /**
     * texto is scratch text built just before a notification or save and cleared afterwards; idpat
     * and observ are kept so the next dialog is prefilled with them.
     */
    private String texto = "", idpat = "", observ = "";
    private Tracker mTracker;

    public Regla9NFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Regla9NFragment.
     */
    public static Regla9NFragment newInstance(String param1, String param2) {
        // Both values go into the arguments bundle; onCreate reads them back, and onDestroyView
        // needs the second one to be non-null.
        Regla9NFragment fragment = new Regla9NFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, which adds the alarm and info actions.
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
        // Dropped so the fragment holds no reference to an activity it has left.
        mListener = null;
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_regla9n, container, false);
        initViews(rootview);
        return rootview;
    }

    /**
     * Wires the overlay, the action menu, the snackbar and the touch listener, then either
     * restores or resets the selection. It casts the host to MainActivity, so the fragment only
     * works inside that activity.
     */
    public void initViews(final View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent; it is only dimmed while the action menu is open.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Dims the overlay and makes any touch on it close the menu; onMenuCollapsed
                // removes that listener so the overlay stops catching touches.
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
                frameLayout.setOnTouchListener(null);
            }
        });
        FloatingActionButton fab_limpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab_alarma = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fab_guardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fab_enviar = (FloatingActionButton) view.findViewById(R.id.fab_email);

        fab_limpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiarScore(view);
            }
        });
        fab_alarma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        fab_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        fab_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // A single snackbar is built here and reused by mostrarResultado, which only changes its
        // text; tv is its text view, styled once.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set on
        // the next line alone.
        if (Build.VERSION.SDK_INT > 16) tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor
                (Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Overrides the LENGTH_LONG given above, so the result stays on screen until
        // mostrarResultado or limpiarScore dismisses it.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        imageView = (ImageView) view.findViewById(R.id.imageview);
        if (imageView != null) {
            imageView.setOnTouchListener(this);
        }

        // After a return from the info screen the flags still hold the earlier selection, so the
        // diagram is repainted from them; otherwise everything starts cleared.
        if (info) {
            info = false;
            Colorear(view);
            toast(getResources().getString(R.string.tocar));
        } else {
            InicializarBoleans(view);
        }
    }

    /**
     * Loads the diagram with the default scene theme, turns every region off and sets the status
     * icon from the current total. It leaves the id values and total alone, so callers that clear
     * the score must reset those themselves.
     */
    private void InicializarBoleans(View v) {
        changeTheme(new ContextThemeWrapper(getActivity(), R.style.DefaultScene).getTheme());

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
        scoreCompleto(v);

        // A different hint string is shown below Lollipop than on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toast(getResources().getString(R.string.tocar));
        } else {
            toast(getResources().getString(R.string.coloreado));
        }
    }

    /**
     * The drawable is loaded again with the given theme, so its colours follow whatever styles
     * that theme carries; this is how Colorear shows which regions are on.
     */
    private void changeTheme(Resources.Theme theme) {
        Drawable background =
                ResourcesCompat.getDrawable(getResources(),R.drawable.regla_9_wallace_ninos, theme);
        imageView.setImageDrawable(background);
    }

    /**
     * Handles touches on the diagram: on ACTION_DOWN it looks up the hotspot colour under the
     * finger and toggles the one region whose colour matches within the tolerance.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = true;
        int primerplano, touchColor;
        int action = event.getAction();
        int evX = (int)event.getX();
        int evY = (int)event.getY();

        // v is the diagram itself, and findViewById returns the view when its own id matches, so
        // this only guards against the listener being set on another view.
        ImageView imgView = (ImageView) v.findViewById(R.id.imageview);
        if(imgView == null) { return false; }

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:

                primerplano = R.id.imagemap;
                // Uses the same x and y as the visible image, so the hotspot image has to be the
                // same size and position as the diagram for a touch to land in the right region.
                touchColor = getHotspotColor(primerplano, evX, evY);
                ColorTool ct = new ColorTool();
                int tolerance = 25;

                // The branches are tried in order and the first match wins, so a colour close to
                // two references within the tolerance goes to the earlier one; with no match
                // nothing changes.
                if (ct.closeMatch(Color.RED, touchColor, tolerance)) // CABEZA ATRÁS
                {
                    bCabezaAtras = !bCabezaAtras;
                    // With every region on, the values add up to 7+7+18+18+4×4.5+4×8 = 100.
                    if (bCabezaAtras) id1 = 7; else id1 = -1;
                    Colorear(v);
                }
                else if (ct.closeMatch(Color.BLUE, touchColor, tolerance)) // CABEZA DELANTE
                {
                    bCabezaDelante = !bCabezaDelante;
                    if (bCabezaDelante) id2 = 7; else id2 = -1;
                    Colorear(v);
                }
                else if (ct.closeMatch(Color.YELLOW, touchColor, tolerance)) // ESPALDA
                {
                    bEspalda = !bEspalda;
                    if (bEspalda) id3 = 18; else id3 = -1;
                    Colorear(v);
                }
                else if (ct.closeMatch(Color.GREEN, touchColor, tolerance)) // FRENTE
                {
                    bFrente = !bFrente;
                    if (bFrente) id4 = 18; else id4 = -1;
                    Colorear(v);
                }
                else if (ct.closeMatch(Color.MAGENTA, touchColor, tolerance)) // BRAZO IZDA. ATRÁS
                {
                    bBrazoIzdaAtras = !bBrazoIzdaAtras;
                    if (bBrazoIzdaAtras) id5 = 4.5; else id5 = -1;
                    Colorear(v);
                }
                else if (ct.closeMatch(Color.CYAN, touchColor, tolerance)) // BRAZO IZDA. DELANTE
                {
                    bBrazoIzdaDelante = !bBrazoIzdaDelante;
                    if (bBrazoIzdaDelante) id6 = 4.5; else id6 = -1;
                    Colorear(v);
                }
                else if (ct.closeMatch(Color.rgb(240,230,140), touchColor, tolerance)) // DCHA. DELANTE
                {
                    bBrazoDchaDelante = !bBrazoDchaDelante;
                    if (bBrazoDchaDelante) id7 = 4.5; else id7 = -1;
                    Colorear(v);
                }
                else if (ct.closeMatch(Color.rgb(139,117,0), touchColor, tolerance)) // DCHA. ATRÁS
                {
                    bBrazoDchaAtras = !bBrazoDchaAtras;
                    if (bBrazoDchaAtras) id8 = 4.5; else id8 = -1;
                    Colorear(v);
                }
                else if (ct.closeMatch(Color.rgb(127,255,212), touchColor, tolerance)) // PIERNA IZDA. ATRÁS
                {
                    bPiernaIzdaAtras = !bPiernaIzdaAtras;
                    if (bPiernaIzdaAtras) id9 = 8; else id9 = -1;
                    Colorear(v);
                }
                else if (ct.closeMatch(Color.rgb(255,165,0), touchColor, tolerance)) // DCHA ATRÁS
                {
                    bPiernaDchaAtras = !bPiernaDchaAtras;
                    if (bPiernaDchaAtras) id10 = 8; else id10 = -1;
                    Colorear(v);
                }
                else if (ct.closeMatch(Color.rgb(160,32,240), touchColor, tolerance)) // IZDA DELANTE
                {
                    bPiernaIzdaDelante = !bPiernaIzdaDelante;
                    if (bPiernaIzdaDelante) id11 = 8; else id11 = -1;
                    Colorear(v);
                }
                else if (ct.closeMatch(Color.rgb(165,42,42), touchColor, tolerance)) // DCHA DELANTE
                {
                    bPiernaDchaDelante = !bPiernaDchaDelante;
                    if (bPiernaDchaDelante) id12 = 8; else id12 = -1;
                    Colorear(v);
                }
                break;

            // Consuming ACTION_DOWN is what makes Android deliver the rest of the gesture here;
            // the click is reported on ACTION_UP.
            case MotionEvent.ACTION_UP:

                v.performClick();
                break;

            default:
                // Any other action, such as a move, is left unconsumed.
                ret = false;
        }
        return ret;
    }

    /**
     * Builds a new theme from scratch on each call, layering the style of every region that is on
     * over the base style, so the picture always reflects all twelve flags and not just the last
     * touch. It then updates the total.
     */
    public void Colorear(View v)
    {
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

        changeTheme(theme);
        mostrarResultado(v);
    }

    /**
     * Returns the ARGB colour of the hotspot image at (x, y), or 0 when the image or its bitmap
     * cannot be had. onTouch compares that 0 like any other colour.
     */
    public int getHotspotColor (int hotspotId, int x, int y) {
        // Looked up through the activity rather than the fragment view, so the hotspot image is
        // found wherever it sits in the activity layout.
        ImageView img = (ImageView) getActivity().findViewById (hotspotId);
        if(img == null)
        {
            Log.d("ImageAreasActivity", "Hot spot image not found");
            return 0;
        }
        else
        {
            img.setDrawingCacheEnabled(true);
            // The cached bitmap is copied before the drawing cache is turned off on the next
            // lines, so the pixel read comes from the copy.
            Bitmap hotspots = Bitmap.createBitmap(img.getDrawingCache());
            if(hotspots == null)
            {
                Log.d("ImageAreasActivity", "Hot spot bitmap was not created");
                return 0;
            }
            else
            {
                img.setDrawingCacheEnabled(false);
                return hotspots.getPixel(x, y);
            }
        }
    }

    /**
     * Recomputes the total from the twelve id values on every call rather than adding or
     * subtracting the last change, so the result does not depend on the order of touches. It then
     * shows or hides the snackbar and updates the status icon.
     */
    private void mostrarResultado(View v) {

        // Colour and text are reset first, so with nothing chosen the else branch leaves the reset
        // colour for the icon and reports.
        color = -4144960; texto = "";

        total = -1;
        // Example: with only id1 = 7 and id3 = 18 set, total goes -1 → 7 → 25 and the other ten
        // calls leave it at 25.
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

        // Because every region value is positive, the total is -1 only when no region is on.
        if (total != -1) {
            color = -769226;
            Comun.snackbarBottomR9(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            tv.setText("");
            snack.dismiss();
        }
        scoreCompleto(v);
    }

    /**
     * Shows a grey warning icon while no region is chosen and a done icon tinted by color
     * otherwise; returns false only when the icon cannot be found.
     */
    public boolean scoreCompleto(View v) {
        ImageView img = (ImageView) v.findViewById(R.id.txtImg);
        if (img == null) {
            // When called from onTouch, v is the diagram, which does not contain txtImg, so the
            // search falls back to the fragment's root view. During initViews getView() is still
            // null, but there v is the root view and the first lookup succeeds.
            img = (ImageView) getView().findViewById(R.id.txtImg);
            if (img == null) return false;
        }
        if (total == -1) {
            img.setColorFilter(ContextCompat.getColor(getContext(),R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);

        } else {
            img.setColorFilter(ContextCompat.getColor(getContext(),Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    /**
     * Clears the snackbar, the patient fields, the flags and the id values, and returns the
     * diagram to its default look.
     */
    public void limpiarScore(View v) {
        Comun.limpiarScores(v, tv, snack);
        idpat = "";
        observ = "";

        snack.dismiss();
        // Must be reset before InicializarBoleans, because that call updates the status icon from
        // total; otherwise the icon would keep the old result.
        total = -1;

        InicializarBoleans(v);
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
    }

    /**
     * Notify, save and email all go through the patient dialog first; the action is carried as the
     * string that dialogoId switches on.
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
     * Replaces this fragment with the info screen and puts it on the back stack. The fragment
     * object and its fields stay alive while its view is destroyed, so info = true lets initViews
     * restore the selection when the user comes back.
     */
    public void infoScore() {
        Fragment fragment = null;

        Bundle extras = new Bundle();
        extras.putString(ARG_SECTION_TITLE, mParam1);
        extras.putString("info", getResources().getString(R.string.info_wan));
        extras.putString("link", getResources().getString(R.string.wan_link));
        extras.putString("opc", "opcion");

        // The bundle built above is then set as the new fragment's arguments, replacing whatever
        // newInstance put there.
        fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_wan), getResources().getString(R.string.wan_link), "opcion");
        fragment.setArguments(extras);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(this.getClass().getName())
                .commit();

        ((MainActivity)getActivity()).setOriginalMenu(mParam1);

        info = true;
    }

    /**
     * Posts a system notification with the total, a colour chosen as below and the patient ID, or
     * the default ID when it is empty, then clears texto and closes the action menu.
     */
    public void notificar2Score(String idPac) {

        // Example: a total of 25 gives the total_quemado string followed by "25.0 %", because
        // total is a double.
        texto = getResources().getString(R.string.total_quemado) + total + " %";

        int iColor;
        // The green and orange branches require exactly these colour values, and any other value
        // falls through to red, except an empty form (total -1), which is grey.
        if (color == -11751600) {
            iColor = Comun.getColorGoo(getContext(),R.color.verde);
        } else if (color == -26624) {
            iColor = Comun.getColorGoo(getContext(),R.color.naranja);
        } else if (total == -1) {
            iColor = Comun.getColorGoo(getContext(),R.color.gris);
        } else {
            iColor = Comun.getColorGoo(getContext(),R.color.rojo);
        }
        String sTitulo = getResources().getString(R.string.title_activity_wallecen);

        if (idPac.equals("")) {
            idPac = getResources().getString(R.string.paciente_id_default);
        }

        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName()
                , sTitulo, idPac, total, texto, iColor);
        texto = "";
        if (fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Shows a dialog that prefills or hints the patient ID and notes, and on accept runs the
     * action named by opcion: "notify", "save", or any other value for email.
     */
    public void dialogoId(final String opcion) {
        // Vamos a mostrar un dialog en el que el usuario pueda editar el ID del paciente

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(v);
        builder.setTitle(getResources().getString(R.string.paciente));
        builder.setMessage(getResources().getString(R.string.paciente_id));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText ev = (EditText) v.findViewById(R.id.edtPacienteId);
        // An empty stored value shows only a hint, so the field stays empty unless the user types.
        if (idpat.equals("")) ev.setHint(getResources().getString(R.string.paciente_id_default));
        else ev.setText(idpat);

        final EditText evObs = (EditText) v.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) evObs.setHint(getResources().getString(R.string.paciente_obs));
        else evObs.setText(observ);

        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                idpat = ev.getText().toString();
                // Empty input is stored as the default ID, so later steps never receive an empty
                // ID from this dialog.
                if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);

                switch (opcion) {
                    case "notify":
                        notificar2Score(idpat);
                        // The notify branch logs the total and texto to the database after
                        // notificar2Score has already cleared texto.
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_wallecen), idpat, observ, getResources().getString(R.string.total_quemado) + total + " %\n" + texto);
                        Logs logs = new Logs(msg);
                        db.createLogs(logs);
                        break;
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_wallecen), idpat, observ, getResources().getString(R.string.total_quemado) + total + " %<br/>" + texto, "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_wallecen), idpat, observ, getResources().getString(R.string.total_quemado) + total + " %<br/>" + texto, "email");
                        break;
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
        // The menu is closed right after the dialog is shown, without waiting for the user's
        // choice.
        if (fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Captures the diagram as an image, builds the HTML report from it, then either stores the
     * assessment and a log entry ("salvar") or writes the report to a cached file and opens an
     * email intent (any other opc). The observ and texto parameters hide the fields of the same
     * name, hence this.texto below.
     */
    public void crearScoreHTML(String title, String idPac, String observ, String texto, String opc) {

        String sID = idPac;
        if (sID.equals("")) sID = getResources().getString(R.string.paciente_id_default);

        Bitmap.Config conf = Bitmap.Config.ARGB_4444;
        // Uses the diagram's current laid-out size; Bitmap.createBitmap rejects a width or height
        // of zero, so the diagram must have been measured first.
        Bitmap bm = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), conf);
        Canvas canvas = new Canvas(bm);
        imageView.draw(canvas);

        // Scaled to a fixed 268×392 pixels for the report; filtering smooths the scaled result.
        Bitmap bmScaled = Bitmap.createScaledBitmap(bm, 268, 392, true);

        String html = Comun.crearHTMLScoreG(getActivity().getApplicationContext(), rlt01, title, sID, observ, texto, color, bmScaled);

        // Both bitmaps are recycled right after crearHTMLScoreG returns, so that method has to
        // finish using the image before returning.
        if (bmScaled != null) {
            bmScaled.recycle();
        }
        canvas.setBitmap(null);
        if (bm != null) {
            bm.recycle();
        }

        if (opc.equals("salvar")) {
            // The log gets the same text as the report, with the HTML line breaks turned back into
            // newlines.
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), title, sID, observ, texto.replace("<br/>", "\n"));
            Logs logs = new Logs(msg);
            db.createLogs(logs);

            // The field is filled only for the Assessment constructor and cleared again, so the
            // next report does not carry it.
            this.texto = getResources().getString(R.string.total_quemado) + total + " %";
            Assessment assessment = new Assessment(sID, title, html, total, this.texto, color, observ);
            this.texto = "";
            db.createAssessment(assessment);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email), title, sID, observ, texto.replace("<br/>", "\n"));
                Logs logs = new Logs(msg);
                db.createLogs(logs);

                final String nomFichero = "score.html";

                // The file must be written before the intent is built, since the intent refers to
                // the file by the same name.
                Comun.createCachedFile(getActivity(), nomFichero, html);

                Intent mailer = Comun.getSendEmailIntent(getResources().getString(R.string.email_send)
                        , getResources().getString(R.string.title_activity_wallecen), getResources().getString(R.string.email_adj), nomFichero);
                startActivity(mailer);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ea) {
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

        if (id == R.id.action_alarma) {
            // Opens the shared alarm dialog, passing this screen's title, fixed numeric values and
            // the class name.
            Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_wallecen), 1, 120, 10, this.getClass().getSimpleName());
            return true;
        }
        if (id == R.id.action_info) {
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

        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the navigation menu of the screen that opened this one; mParam2 must not be
        // null here, so the fragment has to be made with newInstance and a non-null second
        // argument.
        if (mParam2.equals("lista")) {
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }

    public void toast(String msg) {
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Adds id to the running total, treating -1 in either one as empty: (-1, -1) stays -1, (-1, 7)
     * gives 7, (7, -1) stays 7, and (7, 18) gives 25.
     */
    public double sumarTotales(double id, double totid) {
        if (totid == -1) { if (id != -1) return id; }
        else { if (id != -1) totid+=id; }
        return totid;
    }
}

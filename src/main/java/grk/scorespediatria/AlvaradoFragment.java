/*
 * Scores eight criteria, each picked from a spinner, and keeps each criterion's points in id1 to
 * id8, where -1 means unanswered. Every spinner change writes its field and calls
 * mostrarResultado. That method folds the eight values through sumarTotales, maps the total to a
 * colour and result string, shows them in the shared snackbar and updates the completeness icon
 * through scoreCompleto. The floating action menu clears the form, opens the patient dialog for a
 * notification, or shows a toast for save and email. The dialog's positive button routes by its
 * msg argument to a notification, a saved assessment or an emailed HTML attachment, and each of
 * these writes a log entry through DatabaseHelper. The host must implement
 * OnFragmentInteractionListener and be a MainActivity, whose menu and title the fragment changes
 * when its view is built and restores when the view is destroyed.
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
import android.support.v4.app.FragmentManager;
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

public class AlvaradoFragment extends android.support.v4.app.Fragment {

    private Tracker mTracker;

    private static final String TAG = "PediatricScores";

    /**
     * Bundle keys that onCreate reads into mParam1, the action bar title, and mParam2, which
     * decides the menu entry that onDestroyView restores.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is non-null only while
     * the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    private FloatingActionsMenu fabMenu;

    /**
     * One snackbar is built in initViews and reused for every result; tv is its text view,
     * restyled once and rewritten on each change.
     */
    private Snackbar snack;
    private TextView tv;

    /**
     * Created in initViews and used to store log entries and saved assessments.
     */
    private DatabaseHelper db;

    /**
     * Points for each criterion, in the order the spinners are wired: migracion, anorexia,
     * nauseas, dolor, blumberg, temperatura, leucocitosis, neutrofilia. -1 marks a criterion with
     * no answer yet.
     */
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    private int id6 = -1;
    private int id7 = -1;
    private int id8 = -1;

    /**
     * total stays -1 until at least one criterion is answered; color and texto hold the band of
     * the last result and are read by the notify, save and email paths.
     */
    private int total = -1;
    private int color = 0;
    private String texto = "";
    /**
     * Patient id and observations from the last accepted dialog; they prefill the next dialog and
     * limpiarScore resets them.
     */
    private String idpat = "";
    private String observ = "";

    /**
     * Layout handed to Comun.crearHTMLScore when the HTML body for saving or emailing is built.
     */
    private RelativeLayout rlt01;

    public AlvaradoFragment() {
        // Required empty public constructor
    }

    /**
     * param1 becomes the action bar title; param2 is compared with "lista" in onDestroyView, so it
     * must not be null.
     */
    public static AlvaradoFragment newInstance(String param1, String param2) {
        AlvaradoFragment fragment = new AlvaradoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the score menu is not shown.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards to the host only while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time so that later listener calls never need a type check.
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
        View view = inflater.inflate(R.layout.fragment_alvarado, container, false);

        initViews(view);

        return view;
    }

    public void initViews(final View rootView) {

        ((MainActivity)getActivity()).setChangeMenu();
        ((MainActivity)getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and only dims while the action menu is open.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);

        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Dims the overlay, and any touch on it collapses the menu; returning true
                // consumes the touch, so the spinners underneath do not react while the menu is
                // open.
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
                // Removing the listener lets touches reach the form again once the menu is closed.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabLimpiar = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        FloatingActionButton fabSalvar = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEnviar = (FloatingActionButton) rootView.findViewById(R.id.fab_email);

        fabLimpiar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                limpiarScore(rootView);
            }
        });

        fabNotificar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });

        fabSalvar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });

        fabEnviar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // Built with empty text; mostrarResultado and limpiarScore fill and show it later.
        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);

        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only on newer API levels; the gravity call below centres the
        // text on older ones as well.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.snackbar_textsize));
        // Up to five lines, so that a long result string is not cut to the default two.
        tv.setMaxLines(5);//muestra 5 lineas del texto del snackbar
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(),R.color.colorPrimary));
        // Indefinite duration keeps the current result on screen until the next change replaces
        // it.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);
        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);

        // Points are looked up by spinner position, so this value array must have at least as many
        // entries as the label array alv_gen01_array.
        final int[] intArrayMigracion = getResources().getIntArray(R.array.alv_gen01V_array);
        final Spinner spnMigracion = (Spinner) rootView.findViewById(R.id.spnMigracion);
        ArrayAdapter<CharSequence> alvGen01Adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.alv_gen01_array, R.layout.score_spinner_item);
        alvGen01Adapter.setDropDownViewResource(R.layout.score_spinner_item);
        // Each spinner gets its own adapter instance, although six of them read the same label and
        // value arrays.
        spnMigracion.setAdapter(alvGen01Adapter);
        spnMigracion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = intArrayMigracion[position];

                // An entry of -1 in the value array leaves the criterion unanswered, so it adds
                // nothing to the total and keeps the form incomplete.
                if (valor != -1)
                    id1 = valor;
                else
                    id1 = -1;

                // Every change recomputes the whole result from all eight fields, not just this
                // one.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Losing the selection counts as unanswered.
                id1 = -1;
                mostrarResultado();
            }
        });

        final int[] intArrayAnorexia = getResources().getIntArray(R.array.alv_gen01V_array);
        final Spinner spnAnorexia = (Spinner) rootView.findViewById(R.id.spnAnorexia);
        alvGen01Adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.alv_gen01_array, R.layout.score_spinner_item);
        alvGen01Adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnAnorexia.setAdapter(alvGen01Adapter);
        spnAnorexia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = intArrayAnorexia[position];

                if (valor != -1)
                    id2 = valor;
                else
                    id2 = -1;

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }
        });

        final int[] intArrayNauseas = getResources().getIntArray(R.array.alv_gen01V_array);
        final Spinner spnNauseas = (Spinner) rootView.findViewById(R.id.spnNauseas);
        alvGen01Adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.alv_gen01_array, R.layout.score_spinner_item);
        alvGen01Adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnNauseas.setAdapter(alvGen01Adapter);
        spnNauseas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = intArrayNauseas[position];

                if (valor != -1)
                    id3 = valor;
                else
                    id3 = -1;

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }
        });

        // Dolor uses the second pair of arrays, alv_gen02 and alv_gen02V, whose point values
        // differ from the first pair.
        final int[] intArrayDolor = getResources().getIntArray(R.array.alv_gen02V_array);
        final Spinner spnDolor = (Spinner) rootView.findViewById(R.id.spnDolor);
        ArrayAdapter<CharSequence> alvGen02Adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.alv_gen02_array, R.layout.score_spinner_item);
        alvGen02Adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnDolor.setAdapter(alvGen02Adapter);
        spnDolor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = intArrayDolor[position];

                if (valor != -1)
                    id4 = valor;
                else
                    id4 = -1;

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        final int[] intArrayBlumberg = getResources().getIntArray(R.array.alv_gen01V_array);
        final Spinner spnBlumberg = (Spinner) rootView.findViewById(R.id.spnBlumberg);
        alvGen01Adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.alv_gen01_array, R.layout.score_spinner_item);
        alvGen01Adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnBlumberg.setAdapter(alvGen01Adapter);
        spnBlumberg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = intArrayBlumberg[position];

                if (valor != -1)
                    id5 = valor;
                else
                    id5 = -1;

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -1;
                mostrarResultado();
            }
        });

        final int[] intArrayTemperatura = getResources().getIntArray(R.array.alv_gen01V_array);
        final Spinner spnTemperatura = (Spinner) rootView.findViewById(R.id.spnTemperatura);
        alvGen01Adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.alv_gen01_array, R.layout.score_spinner_item);
        alvGen01Adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnTemperatura.setAdapter(alvGen01Adapter);
        spnTemperatura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = intArrayTemperatura[position];

                if (valor != -1)
                    id6 = valor;
                else
                    id6 = -1;

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -1;
                mostrarResultado();
            }
        });

        // Leucocitosis also uses the second pair of arrays; the other six spinners use the first
        // pair.
        final int[] intArrayLeucocitosis = getResources().getIntArray(R.array.alv_gen02V_array);
        final Spinner spnLeucocitosis = (Spinner) rootView.findViewById(R.id.spnLeucocitosis);
        alvGen02Adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.alv_gen02_array, R.layout.score_spinner_item);
        alvGen02Adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnLeucocitosis.setAdapter(alvGen02Adapter);
        spnLeucocitosis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = intArrayLeucocitosis[position];

                if (valor != -1)
                    id7 = valor;
                else
                    id7 = -1;

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id7 = -1;
                mostrarResultado();
            }
        });

        final int[] intArrayNeutrofilia = getResources().getIntArray(R.array.alv_gen01V_array);
        final Spinner spnNeutrofilia = (Spinner) rootView.findViewById(R.id.spnNeutrofilia);
        alvGen01Adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.alv_gen01_array, R.layout.score_spinner_item);
        alvGen01Adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spnNeutrofilia.setAdapter(alvGen01Adapter);
        spnNeutrofilia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int valor = intArrayNeutrofilia[position];

                if (valor != -1)
                    id8 = valor;
                else
                    id8 = -1;

                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id8 = -1;
                mostrarResultado();
            }
        });
    }

    private void mostrarResultado() {
        // Result state is reset on each call, so nothing carries over from an earlier selection.
        total = -1;

        color = 0xFFC0C0C0;
        texto = "";

        // Unanswered fields are skipped. For example, with id1=1, id2=-1 and id4=2, total goes -1
        // → 1 → 1 → 3, and it stays -1 only if all eight are -1.
        total = sumarTotales(id1,total);
        total = sumarTotales(id2,total);
        total = sumarTotales(id3,total);
        total = sumarTotales(id4,total);
        total = sumarTotales(id5,total);
        total = sumarTotales(id6,total);
        total = sumarTotales(id7,total);
        total = sumarTotales(id8,total);
        // A total of 0 is a real result, since answered criteria can be worth 0 points; only -1
        // means nothing was chosen.
        if (total >= 0) {
            if (total >= 0 && total <= 4) {
                color = 0xFF4CAF50;
                texto = getResources().getString(R.string.alv_valor_1);
            }
            if (total >= 5 && total <= 6) {
                color = 0xFFFF9800;
                texto = getResources().getString(R.string.alv_valor_2);
            }
            if (total >= 7 && total <= 8) {
                color = 0xFFF44336;
                texto = getResources().getString(R.string.alv_valor_3);
            }
            // A total above 10 matches no band, so color keeps its default and texto stays empty
            // while the snackbar still shows.
            if (total >= 9 && total <=10) {
                color = 0xFFF44336;
                texto = getResources().getString(R.string.alv_valor_4);
            }
            // Hands the total and band text to Comun to render in the snackbar.
            Comun.snackbarBottom(getActivity().getApplicationContext(),tv,snack,total,texto);
        }
        else {
            // With nothing answered, the snackbar is shown with empty text.
            tv.setText("");
            snack.show();
        }

        // Runs after color is set, because the completed icon is tinted with the band colour.
        scoreCompleto(getView());
    }

    public boolean scoreCompleto(View view) {
        ImageView iv = (ImageView) view.findViewById(R.id.txtImg);

        // The form counts as complete only when all eight criteria are answered; before that the
        // warning icon is shown in grey.
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1 || id6 == -1 ||
                id7 == -1 || id8 == -1) {
            iv.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            iv.setImageResource(R.mipmap.ic_warning);
        }
        else {
            // Comun.recuperarColor maps the ARGB band value in color to a colour resource id for
            // ContextCompat.
            iv.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            iv.setImageResource(R.mipmap.ic_done);
        }
        // The return value is always true.
        return true;
    }

    public void limpiarScore(View view) {

        // Comun resets the form views and snackbar; the remembered patient data is cleared here so
        // the next dialog shows hints again.
        Comun.limpiarScores(view,tv,snack);
        idpat = "";
        observ = "";
    }

    public void notificarScore() {
        String msg = "notify";
        // The "notify" case in dialogoId sends a notification and writes a log entry.
        dialogoId(msg);
    }

    public void salvarScore() {
        // Saving from the action button only shows a toast; the storing path is reached through
        // dialogoId's "save" case.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                Toast.LENGTH_SHORT).show();
    }

    public void infoScore() {

        // This bundle carries ARG_SECTION_OPC itself as the "opc" value, not mParam2.
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_TITLE, mParam1);
        bundle.putString("info",getResources().getString(R.string.info_alv));
        bundle.putString("link",getResources().getString(R.string.alv_link));
        bundle.putString("opc",ARG_SECTION_OPC);

        Fragment fragment = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_alv),
                getResources().getString(R.string.alv_link), ARG_SECTION_OPC);
        // setArguments replaces the fragment's arguments with the bundle built above.
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction= fragmentManager.beginTransaction();
        // The back stack entry brings this fragment back on Back, and onDestroyView runs as it is
        // replaced.
        transaction.replace(R.id.main_content,fragment).addToBackStack(getClass().getName()).commit();

        ((MainActivity)getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Maps the result colour to the notification colour. Green and orange map to their own
     * colours; red, grey and any other value fall back to rojo, except an empty form (total -1),
     * which gives gris.
     */
    public void notificar2Score(String idPat) {
        // Red is the fallback; the checks below override it, and the total check runs last, so an
        // empty form always gets grey.
        int color1 = Comun.getColorGoo(getContext(),R.color.rojo);
        if (color == 0xFF4CAF50)
            color1 = Comun.getColorGoo(getContext(),R.color.verde);
        if (color == 0xFFFF9800)
            color1 = Comun.getColorGoo(getContext(),R.color.naranja);
        if (total == -1)
            color1 = Comun.getColorGoo(getContext(),R.color.gris);

        String score = getResources().getString(R.string.title_activity_alvarado);

        // A blank id is replaced by the default patient string so that the notification always
        // names a patient.
        if(idPat.equals(""))
            idPat = getResources().getString(R.string.paciente_id_default);

        // The simple class name is passed to Comun.createNotification together with the score
        // title, total, text and colour.
        String Class = getClass().getSimpleName();
        Comun.createNotification(getActivity(),getActivity().getApplicationContext(),Class,
                score,idPat,total,texto,color1);

        // Closes the action menu so the dimmed overlay does not stay up after notifying.
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    public void dialogoId(final String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because AlertDialog.Builder attaches the view itself.
        final View dialoglayout = inflater.inflate(R.layout.id_dialog, null);
        builder.setView(dialoglayout);
        String tit = getResources().getString(R.string.paciente);
        builder.setTitle(tit);
        String msg1 = getResources().getString(R.string.paciente_id);
        builder.setMessage(msg1);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);
        final EditText ev = (EditText) dialoglayout.findViewById(R.id.edtPacienteId);
        // An empty remembered id shows the default as a hint; otherwise the last accepted id is
        // prefilled as editable text.
        if (idpat.equals("")) {
            String str = getResources().getString(R.string.paciente_id_default);
            ev.setHint(str);
        }
        else
            ev.setText(idpat);
        final EditText evObs = (EditText) dialoglayout.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) {
            String str = getResources().getString(R.string.paciente_obs);
            evObs.setHint(str);
        } else
            evObs.setText(observ);
        String positiveText = getResources().getString(R.string.aceptar);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // positive button logic
                        idpat = ev.getText().toString();
                        // Blank input is stored as the default id and "no observations" text, so
                        // the next dialog prefills these strings rather than showing hints.
                        if (idpat.equals("")) {
                            idpat = getResources().getString(R.string.paciente_id_default);
                        }
                        observ = evObs.getText().toString();
                        if (observ.equals("")) {
                            observ = getResources().getString(R.string.paciente_sin_obs);
                        }

                        // msg picks the action: "save" stores an assessment, "notify" posts a
                        // notification, and any other value emails the result.
                        switch (msg) {
                            case "save":
                                crearScoreHTML(getResources().getString(R.string.title_activity_alvarado),
                                        idpat,
                                        observ,
                                        getResources().getString(R.string.total_score)
                                                + total + "<br/>" + texto, "salvar");
                                break;

                            case "notify":
                                notificar2Score(idpat);
                                // The notification is posted before its log entry is written, and
                                // the log uses a plain newline in place of the HTML break.
                                String msgSave = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                        getResources().getString(R.string.title_activity_alvarado), idpat, observ,
                                        getResources().getString(R.string.total_score)
                                                + total + "\n" + texto);
                                Logs lognotif = new Logs(msgSave);
                                db.createLogs(lognotif);
                                break;

                            default:
                                crearScoreHTML(getResources().getString(R.string.title_activity_alvarado),
                                        idpat,
                                        observ,
                                        getResources().getString(R.string.total_score)
                                                + total + "<br/>" + texto, "email");
                        }
                    }
                });
        String negativeText = getResources().getString(R.string.cancelar);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // negative button logic
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The menu collapses right after the dialog opens, so the overlay is cleared while the
        // dialog is up.
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    public void crearScoreHTML(String pacienteScore, String idPat, String observ, String msg, String from) {
        // Repeats the blank-id default for callers that skip the dialog.
        if (idPat.equals(""))
            idPat = getResources().getString(R.string.paciente_id_default);

        // The HTML body is built once and shared by both branches: stored in the assessment or
        // written to the attachment file.
        String body = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01,
                pacienteScore, idPat, observ, msg, color, total);

        // Only the exact string "salvar" saves; any other value of from takes the email branch.
        if (from.equals("salvar")) {
            String msgSave = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                    pacienteScore, idPat, observ, msg.replace("<br/>","\n"));
            Logs logsave = new Logs(msgSave);
            db.createLogs(logsave);

            // Stores id, title, HTML body, total, band text, ARGB colour and observations as one
            // assessment row.
            Assessment assessment = new Assessment(idPat,pacienteScore, body, total, texto, color, observ);
            db.createAssessment(assessment);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score),
                    Toast.LENGTH_SHORT).show();
        }
        else {
            // The log entry is written before the attachment, so a later IOException still leaves
            // an email log entry.
            try {
                String msgEmail = Comun.crearMsgLogs(getResources().getString(R.string.email),
                        pacienteScore, idPat, observ, msg.replace("<br/>","\n"));
                Logs logMail = new Logs(msgEmail);
                db.createLogs(logMail);
                // The file must exist before the intent is built, because the intent names
                // "score.html" as its attachment.
                Comun.createCachedFile(getActivity(),"score.html",body);
                Intent intent = Comun.getSendEmailIntent(
                        getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_alvarado),
                        getResources().getString(R.string.email_adj),
                        "score.html");
                startActivity(intent);
            } catch (IOException e) {
                // A failure writing the attachment prints a stack trace and shows it in a toast. No
                // email is started.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.email_gmail),
                        Toast.LENGTH_SHORT).show();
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

        // Both score menu actions only show the toast; any other item falls through to the default
        // handling.
        switch (id) {
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion),
                        Toast.LENGTH_SHORT).show();
                return true;
            default:break;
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
        // Asks the runtime to collect garbage after the fragment is destroyed; the JVM may ignore
        // the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mParam2 must be non-null here; "lista" restores the list entry, and any other value
        // restores home.
        if (mParam2.equals("lista"))
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }

    /**
     * Combines a criterion's points with the running total, treating -1 as "no value" on either
     * side. For example (2, -1) → 2, (-1, 3) → 3, (2, 3) → 5, and (-1, -1) → -1.
     */
    public int sumarTotales(int valorNuevo, int valorTotal) {
        int sumaTotales;
        if (valorTotal == -1) {
            if (valorNuevo == -1)
                sumaTotales = valorTotal;
            else
                sumaTotales = valorNuevo;
        } else {
            if (valorNuevo == -1)
                sumaTotales = valorTotal;
            else
                sumaTotales = valorNuevo + valorTotal;
        }
        return sumaTotales;
    }

    /**
     * Implemented by the host activity; onAttach throws if it is missing, and onButtonPressed
     * delivers through it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

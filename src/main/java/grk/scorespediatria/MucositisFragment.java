/*
 * Computes an eight-item mucositis score. Each spinner maps its chosen position to a number from a
 * parallel integer resource array and stores it in one of id1..id8, with -1 marking an item that
 * has no value. Every selection change runs mostrarResultado, which sums the items through
 * sumarTotales, picks a color and text band, shows them in a shared snackbar and refreshes the
 * completeness icon. A floating action menu clears the form or opens dialogoId, which can notify
 * and log, or route to crearScoreHTML to save or email an HTML copy. The host must be a
 * MainActivity implementing OnFragmentInteractionListener.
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

public class MucositisFragment extends Fragment {
    private Tracker mTracker;

    private static final String TAG = "PediatricScores";

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back
     * into mParam1 (the app bar title) and mParam2 (the option checked in onDestroyView).
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";
    private DatabaseHelper db;
    private Snackbar snack;
    private TextView tv;
    private RelativeLayout rlt01;
    private FloatingActionsMenu fabMenu;
    /**
     * One slot per scored item, filled by that item's spinner listener; -1 means the item has no
     * value, and scoreCompleto treats the form as complete only when none of the eight is -1.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1;
    private int id5 = -1, id6 = -1, id7 = -1, id8 = -1;
    /**
     * Outputs rebuilt by mostrarResultado on every change and read later by scoreCompleto,
     * notificar2Score, dialogoId and crearScoreHTML, so those methods always see the last computed
     * band.
     */
    private int total = -1, color = 0;
    private String texto = "";
    /**
     * Patient id and observation remembered between dialogs so dialogoId can prefill them;
     * limpiarScore resets both to empty so the dialog shows hints again.
     */
    private String idpat="", observ="";

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    private String mParam1;
    private String mParam2;

    public MucositisFragment() {
    }

    /**
     * Packs the title and the option string into the arguments bundle; using this factory is what
     * gives onCreate non-null mParam1 and mParam2.
     */
    public static MucositisFragment newInstance(String param1, String param2) {
        MucositisFragment fragment = new MucositisFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be called.
        setHasOptionsMenu(true);

        // When no arguments were set, both params stay null; onDestroyView then fails on
        // mParam2.equals, so the fragment must be created with a non-null option.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards the Uri to the host only while attached; after onDetach the call is silently
     * dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time so later calls through mListener never need a type check.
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
        // Dropping the reference avoids holding the old activity after detach.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mucositis, container, false);
        // All views, listeners and the snackbar are wired here before the view is returned, so the
        // spinner callbacks can rely on tv, snack and getView().
        this.initViews(rootView);
        return rootView;
    }

    /**
     * Casts the host to MainActivity twice, so this fragment only works inside that activity; any
     * other host throws ClassCastException here.
     */
    public void initViews(View rootView) {
        // cambia menu
        ((MainActivity) getActivity()).setChangeMenu();
        // setea titulo en el appbar
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        // Database helper used later by the log and assessment writes in dialogoId and
        // crearScoreHTML.
        db = new DatabaseHelper(getActivity());

        FrameLayout mFrameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        // The frame acts as a scrim behind the action menu: fully transparent while collapsed,
        // nearly opaque while expanded.
        mFrameLayout.getBackground().setAlpha(0);

        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Raising the alpha to 240 of 255 dims the content behind the expanded menu.
                mFrameLayout.getBackground().setAlpha(240);
                mFrameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any touch on the scrim collapses the menu and is consumed, so the
                        // spinners underneath cannot be changed while it is open; performClick
                        // keeps the touch visible to accessibility services.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                mFrameLayout.getBackground().setAlpha(0);
                // Removing the listener lets touches reach the form again once the menu is closed.
                mFrameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fab_limpiar = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab_notificar = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
        FloatingActionButton fab_salvar = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
        FloatingActionButton fab_email = (FloatingActionButton) rootView.findViewById(R.id.fab_email);

        // Only the clear and notify buttons do work; the save and email buttons lead to methods
        // that just show a toast.
        fab_limpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { limpiarScore(rootView); }
        });
        fab_notificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { notificarScore(); }
        });
        fab_salvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { salvarScore(); }
        });
        fab_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { enviarScore(); }
        });

        // One snackbar and its text view are built once and reused by every update, so styling
        // done here carries over to each result shown later.
        snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        tv = (TextView) snack.getView().findViewById(android.support.design.R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set on
        // the next line.
        if (Build.VERSION.SDK_INT > 16)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Overrides LENGTH_LONG so the result stays on screen until something hides it.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // Kept as a field because crearScoreHTML passes this layout to Comun.crearHTMLScore to
        // build the report.
        rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);

        // Value array read by position, parallel to the label array below; it must have at least
        // as many entries as there are labels or onItemSelected throws
        // ArrayIndexOutOfBoundsException.
        int[] spn_muc_vozV = getResources().getIntArray(R.array.muc_vozV_array);
        Spinner spn_voz = (Spinner) rootView.findViewById(R.id.spnVoz);
        ArrayAdapter<CharSequence> spn_voz_adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.muc_voz_array, R.layout.score_spinner_item);
        spn_voz_adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spn_voz.setAdapter(spn_voz_adapter);
        spn_voz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Both branches store the array entry, so an entry of -1 in the resource makes
                // that choice count as no value.
                if (spn_muc_vozV[position] != -1) id1 = spn_muc_vozV[position];
                else id1 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Losing the selection clears the item so the total and completeness icon no
                // longer count it.
                id1 = -1;
                mostrarResultado();
            }
        });

        int[] spn_muc_tragarV = getResources().getIntArray(R.array.muc_tragarV_array);
        Spinner spn_tragar = (Spinner) rootView.findViewById(R.id.spnTragar);
        ArrayAdapter<CharSequence> spn_tragar_adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.muc_tragar_array, R.layout.score_spinner_item);
        spn_tragar_adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spn_tragar.setAdapter(spn_tragar_adapter);
        spn_tragar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (spn_muc_tragarV[position] != -1) id2 = spn_muc_tragarV[position];
                else id2 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id2 = -1;
                mostrarResultado();
            }
        });

        int[] spn_muc_labiosV = getResources().getIntArray(R.array.muc_labiosV_array);
        Spinner spn_labios = (Spinner) rootView.findViewById(R.id.spnLabios);
        ArrayAdapter<CharSequence> spn_lab_adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.muc_labios_array, R.layout.score_spinner_item);
        spn_lab_adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spn_labios.setAdapter(spn_lab_adapter);
        spn_labios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (spn_muc_labiosV[position] != -1) id3 = spn_muc_labiosV[position];
                else id3 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id3 = -1;
                mostrarResultado();
            }
        });

        int[] spn_muc_lenguaV = getResources().getIntArray(R.array.muc_lenguaV_array);
        Spinner spn_lengua = (Spinner) rootView.findViewById(R.id.spnLengua);
        ArrayAdapter<CharSequence> spn_lengua_adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.muc_lengua_array, R.layout.score_spinner_item);
        spn_lengua_adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spn_lengua.setAdapter(spn_lengua_adapter);
        spn_lengua.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (spn_muc_lenguaV[position] != -1) id4 = spn_muc_lenguaV[position];
                else id4 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id4 = -1;
                mostrarResultado();
            }
        });

        int[] spn_muc_salivaV = getResources().getIntArray(R.array.muc_salivaV_array);
        Spinner spn_saliva = (Spinner) rootView.findViewById(R.id.spnSaliva);
        ArrayAdapter<CharSequence> spn_saliva_adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.muc_saliva_array, R.layout.score_spinner_item);
        spn_saliva_adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spn_saliva.setAdapter(spn_saliva_adapter);
        spn_saliva.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (spn_muc_salivaV[position] != -1) id5 = spn_muc_salivaV[position];
                else id5 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id5 = -1;
                mostrarResultado();
            }
        });

        int[] spn_muc_mucosasV = getResources().getIntArray(R.array.muc_mucosasV_array);
        Spinner spn_mucosas = (Spinner) rootView.findViewById(R.id.spnMucosas);
        ArrayAdapter<CharSequence> spn_mucosas_adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.muc_mucosas_array, R.layout.score_spinner_item);
        spn_mucosas_adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spn_mucosas.setAdapter(spn_mucosas_adapter);
        spn_mucosas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (spn_muc_mucosasV[position] != -1) id6 = spn_muc_mucosasV[position];
                else id6 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id6 = -1;
                mostrarResultado();
            }
        });

        int[] spn_muc_enciasV = getResources().getIntArray(R.array.muc_enciasV_array);
        Spinner spn_encias = (Spinner) rootView.findViewById(R.id.spnEncias);
        ArrayAdapter<CharSequence> spn_encias_adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.muc_encias_array, R.layout.score_spinner_item);
        spn_encias_adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spn_encias.setAdapter(spn_encias_adapter);
        spn_encias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (spn_muc_enciasV[position] != -1) id7 = spn_muc_enciasV[position];
                else id7 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id7 = -1;
                mostrarResultado();
            }
        });

        int[] spn_muc_dientesV = getResources().getIntArray(R.array.muc_dientesV_array);
        Spinner spn_dientes = (Spinner) rootView.findViewById(R.id.spnDientes);
        ArrayAdapter<CharSequence> spn_dientes_adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.muc_dientes_array, R.layout.score_spinner_item);
        spn_dientes_adapter.setDropDownViewResource(R.layout.score_spinner_item);
        spn_dientes.setAdapter(spn_dientes_adapter);
        spn_dientes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (spn_muc_dientesV[position] != -1) id8 = spn_muc_dientesV[position];
                else id8 = -1;
                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                id8 = -1;
                mostrarResultado();
            }
        });
    }

    private void mostrarResultado(){
        // All three outputs are reset on every change, so a cleared item cannot leave a stale band
        // behind. With the reset total of -1, notificar2Score gives gris.
        total = -1 ; color = -4144960; texto = "";
        // Example: id1 = -1, id2 = 2, id3 = 3, rest -1 gives -1, -1, 2, 5, then 5 through id8; the
        // first valued item replaces -1 instead of adding to it.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);
        total = sumarTotales(id7, total);
        total = sumarTotales(id8, total);

        // Bands: 0 to 8, 9 to 16 and 17 to 24; a total above 24 matches none, so color keeps the
        // reset value and texto stays empty while the snackbar still shows the number.
        if (total >= 0) {
            if(total<=8) { color = -11751600; texto = getResources().getString(R.string.muc_valor_1); }
            if(total>=9 && total<=16) { color = -26624; texto = getResources().getString(R.string.muc_valor_2); }
            if(total>=17 && total<=24) { color = -769226; texto = getResources().getString(R.string.muc_valor_3); }

            // Uses the application context and the shared tv and snack, so the text and number
            // appear in the same persistent snackbar each time.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        }
        else {
            // With no item valued the snackbar is still shown but with empty text.
            tv.setText("");
            snack.show();
        }
        // Runs after the band is chosen because scoreCompleto tints the icon from the current
        // color.
        scoreCompleto(getView());
    }

    /**
     * Shows the done icon tinted with the color resource Comun.recuperarColor gives for the band
     * color only when all eight items have values; otherwise a grey warning icon. It always
     * returns true.
     */
    public boolean scoreCompleto(View v){
        ImageView iv1 = (ImageView) v.findViewById(R.id.txtImg);
        if (id1!=-1 && id2!=-1 && id3!=-1 && id4!=-1 && id5!=-1 && id6!=-1 && id7!=-1 && id8!=-1 ) {
            iv1.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            iv1.setImageResource(R.mipmap.ic_done);
        } else {
            iv1.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            iv1.setImageResource(R.mipmap.ic_warning);
        }
        return true;
    }

    public void limpiarScore(View v) {
        // Clearing of the views is delegated to Comun; the patient fields are reset here so the
        // next dialog starts with hints.
        Comun.limpiarScores(v,tv,snack);
        idpat = ""; observ = "";
    }

    public void notificarScore(){
        // Notification goes through the patient dialog first; notificar2Score runs only after the
        // user accepts.
        dialogoId("notify");
    }

    public void salvarScore(){
        // Shows only a toast; nothing is saved from this button.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    public void enviarScore(){
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the info screen and pushes it on the back stack, so Back returns to this score.
     */
    public void infoScore(){
        // envio datos a un nuevo fragmento
        Bundle data = new Bundle();
        data.putString(ARG_SECTION_TITLE, mParam1);
        data.putString("info", getResources().getString(R.string.info_muc));
        data.putString("link", getResources().getString(R.string.muc_link));
        data.putString("opc", ARG_SECTION_OPC);
        // setArguments is called after newInstance, so data is the bundle the new fragment holds
        // as its arguments.
        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_muc), getResources().getString(R.string.muc_link), ARG_SECTION_OPC);
        fragment.setArguments(data);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(getClass().getName()).commit();

        // cambia menu
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    public void notificar2Score(String id){
        // Example: a total of 20 leaves color at -769226, which matches neither test nor total ==
        // -1, so the notification uses rojo.
        int gCol=0;
        // Only the exact colors set in mostrarResultado select verde or naranja; any other value
        // gives rojo, except an empty form (total -1), which gives gris.
        if(color == -11751600) gCol = Comun.getColorGoo(getContext(),R.color.verde);
        else if(color == -26624) gCol = Comun.getColorGoo(getContext(),R.color.naranja);
        else if(total == -1) gCol = Comun.getColorGoo(getContext(),R.color.gris);
        else gCol = Comun.getColorGoo(getContext(),R.color.rojo);

        // The notification title is the score name, not the band text; the band text and total go
        // as separate arguments.
        String ttitle = getResources().getString(R.string.title_activity_mucositis);
        // Only an exact empty string is replaced; a value that is just spaces is passed through as
        // the patient id.
        if (id.equals("")) id = getResources().getString(R.string.paciente_id_default);
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(),
                ttitle, id, total, texto, gCol);

        // Collapsing also removes the scrim's touch listener through onMenuCollapsed.
        if(fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * Builds the patient dialog each call and decides its accept action from opcion: "save",
     * "notify" or anything else for email.
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater infl = getActivity().getLayoutInflater();
        View promptsView = infl.inflate(R.layout.id_dialog, null);

        alertDialogBuilder.setView(promptsView);

        alertDialogBuilder.setTitle(getResources().getString(R.string.paciente));
        alertDialogBuilder.setMessage(getResources().getString(R.string.paciente_id));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setCancelable(true);

        final EditText ev = (EditText) promptsView.findViewById(R.id.edtPacienteId);
        // Empty stored values show a hint; otherwise the previous entry is prefilled so repeated
        // actions keep the same patient.
        if (idpat.equals("")) ev.setHint(getResources().getString(R.string.paciente_id_default));
        else ev.setText (idpat);

        final EditText evObs = (EditText) promptsView.findViewById(R.id.edtObservaciones);
        if (observ.equals("")) evObs.setHint(getResources().getString(R.string.paciente_obs));
        else evObs.setText(observ);

        // The dialog never validates input; empty fields are replaced with default strings, and
        // those defaults are then stored, so the next dialog prefills them as text instead of
        // hints.
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                idpat = ev.getText().toString();
                if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);
                // The HTML paths join total and text with a br tag, the log path with a newline,
                // so each output renders its own line break.
                switch (opcion) {
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_mucositis), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    case "notify":
                        notificar2Score(idpat);
                        // The log row is written after the notification is created, using the
                        // remembered observation text.
                        String notif = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_mucositis), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs log = new Logs(notif);
                        db.createLogs(log);
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_mucositis), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show returns at once, so the menu collapses before the user answers; the accept handler
        // runs later with whatever total and texto are current then.
        alertDialog.show();

        if(fabMenu.isExpanded()) fabMenu.collapse();
    }

    /**
     * The total parameter is the display string and shadows the field, so this.total is used
     * wherever the numeric score is needed.
     */
    public void crearScoreHTML(String stitle, String id, String obs, String total, String accion) {
        if (id.equals("")) id = getResources().getString(R.string.paciente_id_default);
        // The report is built once and reused by both branches: stored in the Assessment or
        // written to the cached file.
        String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, stitle, id, obs, total, color, this.total);
        if(accion.equals("salvar")) {
            // para logs
            String slog = Comun.crearMsgLogs(getResources().getString(R.string.guardar), stitle, id, obs, total.replace("<br/>", "\n"));
            Logs log = new Logs(slog);
            db.createLogs(log);
            // assessment
            Assessment assessment = new Assessment(id, stitle, html, this.total, texto, color, obs);
            db.createAssessment(assessment);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        }
        else {
            // The log row is written before the file and the email, so a failed file write or a
            // missing mail app still leaves a log entry; each failure shows its own toast.
            try {
                // para logs
                String slog = Comun.crearMsgLogs(getResources().getString(R.string.email), stitle, id, obs, total.replace("<br/>", "\n"));
                Logs log = new Logs(slog);
                db.createLogs(log);
                // The email intent refers to the attachment by this same file name, so both must
                // stay in step.
                Comun.createCachedFile(getActivity(), "score.html", html);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_mucositis),
                        getResources().getString(R.string.email_adj), "score.html"));
            }
            catch (IOException e) { e.printStackTrace(); Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show(); }
            catch (ActivityNotFoundException ex) { Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show(); }
        }
    }

    // -1 means no value selected yet
    public int sumarTotales(int tresult, int total){
        // Keeps -1 only while every item seen so far is -1, so a sum of valued items that are all
        // 0 becomes 0, not -1.
        if (total == -1){
            if (tresult != -1){
                total = tresult;
            }
        }
        else{
            if (tresult != -1){
                total += tresult;
            }
        }
        return total;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        // Inflates the shared score menu; its items are handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both known items show the same toast and consume the event; any other id goes to the
        // superclass.
        switch (id) {
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Only a request to the runtime; it does not guarantee collection.
        Runtime.getRuntime().gc();
    }

    /**
     * Restores the host's menu when the view goes away: the list title when mParam2 is "lista",
     * otherwise the home title; mParam2 must be non-null here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // cambia menu
        if(mParam2.equals("lista")) ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));

    }

    /**
     * The host activity implements this; onAttach rejects any context that does not.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

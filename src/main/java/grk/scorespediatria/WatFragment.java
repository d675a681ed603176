/*
 * Scores an eleven-item form shown as a fragment. Each spinner maps its chosen position to a
 * number through a parallel integer resource array and stores it in one of the id fields, then
 * calls mostrarResultado. That method sums the chosen values with sumarTotales, picks a colour and
 * description, shows them in a persistent snackbar and updates a completion icon. A floating
 * action menu clears the form, or opens dialogoId to collect a patient identifier and observations
 * before notificar2Score posts a notification and a log entry is written to the database;
 * crearScoreHTML turns the form layout into HTML to store it as an Assessment or attach it to an
 * email. The host must implement OnFragmentInteractionListener and be a MainActivity, whose menu
 * and title are switched in initViews and restored in onDestroyView.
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

/**
 * Holds the form's state in fields shared by every listener and action, so the dialogs, the
 * notification and the saved HTML use the total, colour and description left by the most recent
 * mostrarResultado run.
 */
public class WatFragment extends Fragment {

    /**
     * Bundle key for the screen title, whatever its string value says; the title becomes the
     * action bar title and is passed on to the info screen.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Bundle key for the caller option; onDestroyView compares it with "lista" to choose which
     * menu to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";
    private static final String TAG = "PediatricScores";
    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private FloatingActionsMenu fabMenu;
    private TextView tv;
    private Snackbar snack;
    private RelativeLayout rlt01;
    private DatabaseHelper db;
    private Tracker mTracker;
    private String mParam1, mParam2;
    /**
     * Score of each of the eleven items in spinner order, -1 while the item has no value; total is
     * their sum, or -1 when none is set, and color is the colour chosen for that total.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, id6 = -1, id7 = -1, id8 = -1, id9 = -1, id10 = -1, id11 = -1,
            total = -1, color = 0;
    /**
     * texto is the description shown with the total and is only filled when the total reaches 3;
     * idpat and observ remember the patient identifier and observations from the last accepted
     * dialog until limpiarScore clears them.
     */
    private String texto = "", idpat = "", observ = "";

    public WatFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WatFragment.
     */
    public static WatFragment newInstance(String param1, String param2) {
        // Values travel in the arguments bundle rather than in fields, because fragment arguments
        // are kept when the system recreates the fragment, and onCreate reads them back.
        WatFragment fragment = new WatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
        // Missing arguments leave mParam1 and mParam2 null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards a Uri to the host; does nothing between onDetach and the next onAttach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the listener interface, rather
        // than later when onButtonPressed runs.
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
        // Dropping the reference stops onButtonPressed from reaching a detached activity.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment y MainActivity para familia de menus
        View view = inflater.inflate(R.layout.fragment_wat, container, false);
        // initViews casts getActivity() to MainActivity, so the host must be that class; it
        // switches the activity's menu and title before wiring the controls.
        initViews(view);
        return view;
    }

    /**
     * Click en los controles
     */
    public void initViews(View view) {
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        //Acceso a la bbdd
        db = new DatabaseHelper(getActivity());

        //Animacion al pulsar fabmenu
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent; alpha 240 of 255 dims the form while the action
        // menu is open.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // The touch listener exists only while the menu is expanded: any touch on the
                // overlay collapses the menu and is consumed, so it does not reach the form
                // underneath.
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

        //FAB-Items
        FloatingActionButton fabItemLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabItemNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fabItemGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fabItemEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        //Click boton fab1
        fabItemLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the spinners, the snackbar and the remembered patient data.
                limpiarScore(view);
            }
        });

        //Click boton fab2
        fabItemNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the patient dialog in notify mode; the notification is posted only if the
                // dialog is accepted.
                notificarScore();
            }
        });

        //Click boton fab3
        fabItemGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows the feature message; the database save in crearScoreHTML is reached
                // through dialogoId with "save".
                salvarScore();
            }
        });

        //Click boton fab4
        fabItemEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows the feature message; the email path in crearScoreHTML is reached
                // through dialogoId with an option other than notify or save.
                enviarScore();
            }
        });

        //Snackbar: total y descripcion
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // The snackbar's own text view is restyled so the total and description can be centred
        // across up to five lines.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists from API 17, so older versions rely on the gravity set on the
        // next line.
        if (Build.VERSION.SDK_INT > 16) tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Indefinite duration overrides the LENGTH_LONG given to make, keeping the result on
        // screen until it is replaced or cleared.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        //RelativeLayout con todo el contenido para generar el score
        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        //Spinner 1: DIARREA
        final int[] valoresDiarrea = getResources().getIntArray(R.array.wat_diarreaV_array);
        // Each item follows the same pattern: a label array fills the spinner and a value array in
        // the same order gives the points for each position; the value array needs at least as
        // many entries as the label array, or the lookup by position throws.
        final Spinner spinnerDiarrea = (Spinner) view.findViewById(R.id.spnDiarrea);
        ArrayAdapter<CharSequence> adapterDiarrea = ArrayAdapter.createFromResource(getActivity(),
                R.array.wat_diarrea_array, R.layout.score_spinner_item);
        adapterDiarrea.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerDiarrea.setAdapter(adapterDiarrea);

        spinnerDiarrea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adaptView, View view, int posicion, long id) {
                // Either branch stores the array value itself, so an entry of -1 leaves the item
                // unscored; for example, values {-1, 0, 1, 2} with position 3 selected give id1 =
                // 2.
                int v = valoresDiarrea[posicion];
                if (v != -1)
                    id1 = v;
                else {
                    id1 = -1;
                }
                // Every change recomputes the whole total from all eleven fields rather than
                // adjusting it, so the order of selections does not matter.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adaptView) {
                // Losing the selection unscores the item and refreshes the result.
                id1 = -1;
                mostrarResultado();
            }
        });

        //Spinner 2: VOMITOS
        final int[] valoresVomitos = getResources().getIntArray(R.array.wat_vomitosV_array);
        final Spinner spinnerVomitos = (Spinner) view.findViewById(R.id.spnVomitos);
        ArrayAdapter<CharSequence> adapterVomitos = ArrayAdapter.createFromResource(getActivity(),
                R.array.wat_vomitos_array, R.layout.score_spinner_item);
        adapterVomitos.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerVomitos.setAdapter(adapterVomitos);

        spinnerVomitos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adaptView, View view, int posicion, long id) {
                // The result goes to id2, the second term summed by mostrarResultado.
                int v = valoresVomitos[posicion];
                if (v != -1)
                    id2 = v;
                else {
                    id2 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adaptView) {
                id2 = -1;
                mostrarResultado();
            }
        });

        //Spinner 3: TEMPERATURA
        final int[] valoresTemperatura = getResources().getIntArray(R.array.wat_temperaturaV_array);
        final Spinner spinnerTemperatura = (Spinner) view.findViewById(R.id.spnTemperatura);
        ArrayAdapter<CharSequence> adapterTemperatura = ArrayAdapter.createFromResource(getActivity(),
                R.array.wat_temperatura_array, R.layout.score_spinner_item);
        adapterTemperatura.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerTemperatura.setAdapter(adapterTemperatura);

        spinnerTemperatura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adaptView, View view, int posicion, long id) {
                int v = valoresTemperatura[posicion];
                if (v != -1)
                    id3 = v;
                else {
                    id3 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adaptView) {
                id3 = -1;
                mostrarResultado();
            }
        });

        //Spinner 4: ESTADO
        final int[] valoresEstado = getResources().getIntArray(R.array.wat_estadoV_array);
        final Spinner spinnerEstado = (Spinner) view.findViewById(R.id.spnEstado);
        ArrayAdapter<CharSequence> adapterEstado = ArrayAdapter.createFromResource(getActivity(),
                R.array.wat_estado_array, R.layout.score_spinner_item);
        adapterEstado.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerEstado.setAdapter(adapterEstado);

        spinnerEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adaptView, View view, int posicion, long id) {
                // id4 is also checked by scoreCompleto, so while it stays -1 the warning icon
                // remains.
                int v = valoresEstado[posicion];
                if (v != -1)
                    id4 = v;
                else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adaptView) {
                id4 = -1;
                mostrarResultado();
            }
        });

        //Spinner 5: temblores
        final int[] valoresTemblores = getResources().getIntArray(R.array.wat_tembloresV_array);
        final Spinner spinnerTemblores = (Spinner) view.findViewById(R.id.spnTemblores);
        ArrayAdapter<CharSequence> adapterTemblores = ArrayAdapter.createFromResource(getActivity(),
                R.array.wat_temblores_array, R.layout.score_spinner_item);
        adapterTemblores.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerTemblores.setAdapter(adapterTemblores);

        spinnerTemblores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adaptView, View view, int posicion, long id) {
                int v = valoresTemblores[posicion];
                if (v != -1)
                    id5 = v;
                else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adaptView) {
                id5 = -1;
                mostrarResultado();
            }
        });

        //Spinner 6: sudoracion
        final int[] valoresSudoracion = getResources().getIntArray(R.array.wat_sudoracionV_array);
        final Spinner spinnerSudoracion = (Spinner) view.findViewById(R.id.spnSudoracion);
        ArrayAdapter<CharSequence> adapterSudoracion = ArrayAdapter.createFromResource(getActivity(),
                R.array.wat_sudoracion_array, R.layout.score_spinner_item);
        adapterSudoracion.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerSudoracion.setAdapter(adapterSudoracion);

        spinnerSudoracion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adaptView, View view, int posicion, long id) {
                int v = valoresSudoracion[posicion];
                if (v != -1)
                    id6 = v;
                else {
                    id6 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adaptView) {
                id6 = -1;
                mostrarResultado();
            }
        });

        //Spinner 7: movimientos
        final int[] valoresMovimientos = getResources().getIntArray(R.array.wat_movimientosV_array);
        final Spinner spinnerMovimientos = (Spinner) view.findViewById(R.id.spnMovimientos);
        ArrayAdapter<CharSequence> adapterMovimientos = ArrayAdapter.createFromResource(getActivity(),
                R.array.wat_movimientos_array, R.layout.score_spinner_item);
        adapterMovimientos.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerMovimientos.setAdapter(adapterMovimientos);

        spinnerMovimientos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adaptView, View view, int posicion, long id) {
                // Same mapping stored in id7; a value of 0 still counts as scored, unlike -1.
                int v = valoresMovimientos[posicion];
                if (v != -1)
                    id7 = v;
                else {
                    id7 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adaptView) {
                id7 = -1;
                mostrarResultado();
            }
        });

        //Spinner 8: bostezos
        final int[] valoresBostezos = getResources().getIntArray(R.array.wat_bostezosV_array);
        final Spinner spinnerBostezos = (Spinner) view.findViewById(R.id.spnBostezos);
        ArrayAdapter<CharSequence> adapterBostezos = ArrayAdapter.createFromResource(getActivity(),
                R.array.wat_bostezos_array, R.layout.score_spinner_item);
        adapterBostezos.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerBostezos.setAdapter(adapterBostezos);

        spinnerBostezos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int posicion, long id) {
                int v = valoresBostezos[posicion];
                if (v != -1)
                    id8 = v;
                else {
                    id8 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id8 = -1;
                mostrarResultado();
            }
        });

        //Spinner 9: sobresalto
        final int[] valoresSobresalto = getResources().getIntArray(R.array.wat_sobresaltoV_array);
        final Spinner spinnerSobresalto = (Spinner) view.findViewById(R.id.spnSobresalto);
        ArrayAdapter<CharSequence> adapterSobresalto = ArrayAdapter.createFromResource(getActivity(),
                R.array.wat_sobresalto_array, R.layout.score_spinner_item);
        adapterSobresalto.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerSobresalto.setAdapter(adapterSobresalto);

        spinnerSobresalto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int posicion, long id) {
                int v = valoresSobresalto[posicion];
                if (v != -1)
                    id9 = v;
                else {
                    id9 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id9 = -1;
                mostrarResultado();
            }
        });

        //Spinner 10: tono
        final int[] valoresTono = getResources().getIntArray(R.array.wat_tonoV_array);
        final Spinner spinnerTono = (Spinner) view.findViewById(R.id.spnTono);
        ArrayAdapter<CharSequence> adapterTono = ArrayAdapter.createFromResource(getActivity(),
                R.array.wat_tono_array, R.layout.score_spinner_item);
        adapterTono.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerTono.setAdapter(adapterTono);

        spinnerTono.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int posicion, long id) {
                int v = valoresTono[posicion];
                if (v != -1)
                    id10 = v;
                else {
                    id10 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id10 = -1;
                mostrarResultado();
            }
        });

        //Spinner 11: tiempo
        final int[] valoresTiempo = getResources().getIntArray(R.array.wat_tiempoV_array);
        final Spinner spinnerTiempo = (Spinner) view.findViewById(R.id.spnTiempo);
        ArrayAdapter<CharSequence> adapterTiempo = ArrayAdapter.createFromResource(getActivity(),
                R.array.wat_tiempo_array, R.layout.score_spinner_item);
        adapterTiempo.setDropDownViewResource(R.layout.score_spinner_item);
        spinnerTiempo.setAdapter(adapterTiempo);

        spinnerTiempo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int posicion, long id) {
                // id11 is the last term summed; all eleven fields must be set before scoreCompleto
                // shows the done icon.
                int v = valoresTiempo[posicion];
                if (v != -1)
                    id11 = v;
                else {
                    id11 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id11 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Realiza la suma de todos los valores y muestra el resultado;
     * si el total es >= 3 se muestra en rojo con su descripcion,
     * si el total es < 3 se muestra en naranja
     */
    private void mostrarResultado() {
        // Each run starts from the no-score state of total -1, the neutral colour and no
        // description, so nothing from an earlier run survives.
        total = -1;
        color = 0xFFC0C0C0;
        texto = "";

        // sumarTotales skips unscored items; for example, id1 = 2, id2 = -1, id3 = 1 and the rest
        // -1 give total 3, while all -1 keeps total at -1.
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

        //mostrar snackbar
        if (total >= 0) {
            // Totals of 3 or more get the first colour and the wat_valor_1 description; totals
            // from 0 to 2 get the second colour with no description, which notificar2Score maps to
            // naranja.
            if (total >= 3) {
                color=0xFFF44336;
                texto = getResources().getString(R.string.wat_valor_1);
            }else {
                color=0xFFFF9800;
            }

            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);

        } else {
            // With nothing scored, the snackbar is still shown, but with empty text.
            tv.setText("");
            snack.show();
        }

        //Mostrar imagen de la puntuacion
        final View view = getView();
        // getView() is the fragment's root view, where scoreCompleto looks up the status icon.
        scoreCompleto(view);
    }

    /**
     * Muestra si se han completado todos los valores del wat
     *
     * @return siempre true
     */
    public boolean scoreCompleto(final View view) {
        // The icon is grey with the warning image while any item is -1; once all eleven are set,
        // it is tinted from color through Comun.recuperarColor and shows the done image.
        ImageView imagen = (ImageView) view.findViewById(R.id.txtImg);
        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1 || id6 == -1 || id7 == -1
                || id8 == -1 || id9 == -1 || id10 == -1 || id11 == -1) {
            imagen.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            imagen.setImageResource(R.mipmap.ic_warning);
        } else {
            imagen.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            imagen.setImageResource(R.mipmap.ic_done);
        }

        return true;
    }

    /**
     * Limpia todos los campos: spinners y resultdo
     */
    public void limpiarScore(final View view) {
        // Comun.limpiarScores resets the views; the remembered patient identifier and observations
        // are cleared here so the next dialog starts with hints.
        Comun.limpiarScores(view, tv, snack);

        idpat = "";
        observ = "";
    }

    /**
     * Notificar el score en una barra
     */
    public void notificarScore() {
        // The notification itself is created in notificar2Score, called from the dialog's accept
        // button.
        dialogoId("notify");
    }

    /**
     * Salvar el score en la bbdd
     */
    public void salvarScore() {
        // Only shows the feature message; it does not open the dialog.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Enviar email el resumen
     */
    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Muestra un fragment con la info sobre el score
     */
    public void infoScore() {
        // Builds the arguments for the information screen: the title, the info text, the link and
        // a fixed option string.
        Bundle arguments = new Bundle();
        arguments.putString(ARG_SECTION_TITLE, mParam1);
        arguments.putString("info", getResources().getString(R.string.info_wat));
        arguments.putString("link", getResources().getString(R.string.wat_link));
        arguments.putString("opc", "opcion");

        Fragment infoFragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_wat),
                getResources().getString(R.string.wat_link), "opcion");
        // setArguments installs the bundle built above as the InfoFragment's arguments.
        infoFragment.setArguments(arguments);

        // Replaces the main content and pushes the transaction on the back stack, so Back returns
        // to the form; the activity menu is then restored with this screen's title.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, infoFragment)
                .addToBackStack(getClass().getName())
                .commit();

        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Crea una notificacion del SCORE
     */
    public void notificar2Score(String idPaciente) {

        int colorSnack;
        // Only exact ARGB values are matched. Any other value, including the red set by
        // mostrarResultado, falls through to rojo, except an empty form (total -1), which is grey.
        if (color == 0xFF4CAF50)
            colorSnack = Comun.getColorGoo(getContext(), R.color.verde);
        else if (color == 0xFFFF9800)
            colorSnack = Comun.getColorGoo(getContext(), R.color.naranja);
        else if (total == -1)
            colorSnack = Comun.getColorGoo(getContext(), R.color.gris);
        else
            colorSnack = Comun.getColorGoo(getContext(), R.color.rojo);

        // The notification text is the patient identifier, or the default string when it is empty.
        String mTitle = getResources().getString(R.string.title_activity_wat);
        String mText = "";
        if (idPaciente.equals("")) {
            mText = getResources().getString(R.string.paciente_id_default);
        } else {
            mText = idPaciente;
        }

        // The notification carries the total and description from the last mostrarResultado run,
        // tinted with the colour chosen above.
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(),
                getClass().getSimpleName(), mTitle, mText, total, texto, colorSnack);
        // Collapsing stops the overlay from staying dimmed after the notification is posted.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Para rellenar el id paciente y observaciones
     */
    public void dialogoId(final String opcion) {
        // Builds a dialog from id_dialog with two fields; the action named by opcion runs only
        // when the positive button is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View view = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        builder.setView(view);

        String id = getResources().getString(R.string.paciente);
        builder.setTitle(id);
        id = getResources().getString(R.string.paciente_id);
        builder.setMessage(id);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(true);

        final EditText ev = (EditText) view.findViewById(R.id.edtPacienteId);
        //cuando se guarde el score una vez dado un nombre para el paciente
        if (idpat.equals("")) {
            // An empty remembered value shows the default as a hint, so the field itself stays
            // empty; otherwise the earlier text is prefilled for editing.
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }

        final EditText evObs = (EditText) view.findViewById(R.id.edtObservaciones);
        //cuando se guarde el score una vez dado una observacion para el paciente
        if (observ.equals("")) {
            // Same rule for observations: a hint when nothing is remembered, the earlier text
            // otherwise.
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        //boton aceptar
        String mensajePExito = getResources().getString(R.string.aceptar);
        builder.setPositiveButton(mensajePExito, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //recoger el nombre puesto por el usuario
                idpat = ev.getText().toString();
                // Empty input is replaced by the default identifier; for example, a blank field
                // stores paciente_id_default, which is then reused as prefilled text next time.
                if (idpat.equals("")) {
                    idpat = getResources().getString(R.string.paciente_id_default);
                }

                //recoger la observacion puesta por el usuario
                observ = evObs.getText().toString();
                // Blank observations are stored as the paciente_sin_obs text.
                if (observ.equals("")) {
                    observ = getResources().getString(R.string.paciente_sin_obs);
                }

                //Acciones a realizar: tres en total salvar, email y notificar
                if (opcion.equals("notify")) {
                    // notify posts the notification, then writes a log entry whose summary puts a
                    // newline between the total and the description.
                    notificar2Score(idpat);
                    String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                            getResources().getString(R.string.title_activity_wat),
                            idpat, observ,
                            getResources().getString(R.string.total_score) + total + "\n" + texto);
                    Logs l = new Logs(msg);
                    db.createLogs(l);
                } else if (opcion.equals("save")) {
                    // save builds the HTML report; its summary uses <br/> because it goes into
                    // HTML, and crearScoreHTML turns that back into a newline for the log.
                    crearScoreHTML(getResources().getString(R.string.title_activity_wat), idpat, observ,
                            getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                } else {
                    // Any option other than notify and save falls through to the email path.
                    crearScoreHTML(getResources().getString(R.string.title_activity_wat), idpat, observ,
                            getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                }
            }
        });

        //boton cancelar
        String mensajeAdmiN = getResources().getString(R.string.cancelar);
        builder.setNegativeButton(mensajeAdmiN, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel closes the dialog without touching idpat or observ.
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Collapsing after show hides the action menu and its dimmed overlay behind the dialog.
        if (fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    /**
     * Crea el score para guardarlo o enviarlo como email
     */
    public void crearScoreHTML(String title, String idPaciente, String observacion, String resumen, String filename) {
        // Replaces an empty identifier with the default; dialogoId already substitutes it, but
        // other callers may not.
        if (idPaciente.equals("")) {
            idPaciente = getResources().getString(R.string.paciente_id_default);
        }

        // The report is generated from rlt01, the layout holding every spinner, together with the
        // text fields, the colour and the total.
        String data = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01,
                title, idPaciente, observacion, resumen, color, total);

        // filename selects the action: salvar stores the report, and any other value emails it.
        if (filename.equals("salvar")) {
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                    title, idPaciente, observacion, resumen.replace("<br/>", "\n"));
            Logs l = new Logs(msg);
            db.createLogs(l);

            //Crear el Score para ser guardado
            Assessment scoreSave = new Assessment(idPaciente, title, data, total, texto, color, observacion);
            // The Assessment stores the HTML together with the total, description, colour and
            // observations from the current state.
            db.createAssessment(scoreSave);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();

        } else {
            try {
                // The log entry is written before the file and the intent, so it is kept even when
                // sending fails.
                String msg = Comun.crearMsgLogs(getResources().getString(R.string.email),
                        title, idPaciente, observacion, resumen.replace("<br/>", "\n"));
                Logs l = new Logs(msg);
                db.createLogs(l);

                // The HTML is written first to a cached score.html, because the email intent
                // attaches that file by name.
                Comun.createCachedFile(getActivity(), "score.html", data);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_wat),
                        getResources().getString(R.string.email_adj),
                        "score.html"));

            } catch (IOException e) {
                // A failed file write reports the exception text in a toast.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException e) {
                // Raised when no activity can handle the send intent; a message string is shown
                // instead.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*Metodos para el menu*/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu, with its info and alarm items, to the activity's menu.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both items only show the feature message and consume the event; other items go to the
        // superclass.
        switch (id) {
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            default:
                break;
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
        // This only requests a garbage collection; the runtime decides whether to run one.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the activity menu for the screen this form was opened from: the list when
        // mParam2 is "lista", the home screen otherwise.
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Metodo para realizar la suma total del score
     */
    public int sumarTotales(int val, int t) {
        // -1 means no value yet: the first scored value replaces it, later ones are added, and
        // unscored values leave t unchanged; for example, t = -1 with val = 2 and then val = 0
        // goes -1, 2, 2.
        if (t == -1) {
            if (val != -1) t = val;
        } else {
            if (val != -1) t += val;
        }

        return t;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}

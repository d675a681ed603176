/*
 * Runs a neonatal facial pain score form: ten item spinners map their positions to points through
 * the nfcV_array resource, and a patient spinner chooses between a nine-item total flagged at 3 or
 * more ("PRE") and a ten-item total flagged at 4 or more ("TER"). Every selection callback writes
 * one item field and calls mostrarResultado, which rebuilds total, color and texto, refreshes the
 * result snackbar and then the completion icon through scoreCompleto. The floating action menu
 * clears the form, or opens a patient dialog whose answer feeds a notification plus a log entry,
 * or an HTML report that is saved with an Assessment or attached to an email. The host must be a
 * MainActivity implementing OnFragmentInteractionListener, and initViews, called from
 * onCreateView, must run first because it creates the database helper, snackbar and menu that the
 * later methods use.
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
 * Fragmento para la opción NEWBORN FACIAL CODING SYSTEM.
 *
 */
@SuppressWarnings("ALL")
public class NfcsFragment extends Fragment {

    private static final String TAG = "PediatricScores";

    // Inicio de las variables del fragmento
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Bundle key for the second factory argument; onDestroyView compares its value with "lista" to
     * choose which toolbar title to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    /**
     * Host activity captured in onAttach and cleared in onDetach, so it is non-null only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Section title from the arguments, used as the action bar title and passed on to the info
     * screen.
     */
    private String mParam1;
    /**
     * Origin marker from the arguments; onDestroyView reads it without a null check, so the
     * fragment must be built through newInstance or otherwise given both arguments.
     */
    private String mParam2;

    /**
     * Label of the tenth item; it is shown only while the patient spinner is not on its first
     * entry.
     */
    private TextView txtLeguap;
    /**
     * Tenth item spinner; it is assigned here before the patient spinner's listener is registered,
     * because that listener resets and hides it.
     */
    private Spinner spnLeguap;

    /**
     * Expandable button menu; dialogoId and notificar2Score collapse it once their work is shown.
     */
    private FloatingActionsMenu fabMenu;
    /**
     * Result bar, made indefinite in initViews so the score stays on screen until cleared.
     */
    private Snackbar snack;
    /**
     * Text view inside the snackbar, restyled once in initViews and then written by
     * Comun.snackbarBottom or blanked when there is no score.
     */
    private TextView tv;
    /**
     * Layout holding the form, handed to Comun.crearHTMLScore to build the report.
     */
    private RelativeLayout rlt01;
    private DatabaseHelper db;
    private Tracker mTracker;

    /**
     * Points of the first item; -1 means not yet scored, and the same rule holds for id2 through
     * id10.
     */
    private int id1 = -1;
    private int id2 = -1;
    private int id3 = -1;
    private int id4 = -1;
    private int id5 = -1;
    private int id6 = -1;
    private int id7 = -1;
    private int id8 = -1;
    private int id9 = -1;
    /**
     * Tenth item, counted only for the "TER" patient type in both mostrarResultado and
     * scoreCompleto.
     */
    private int id10 = -1;
    /**
     * Running score; it stays -1 when none of the counted items has a value, which
     * mostrarResultado and notificar2Score treat as "no result".
     */
    private int total = -1;
    /**
     * "PRE" for the first patient spinner entry and "TER" for any other; it stays empty until the
     * spinner first reports a selection.
     */
    private String paciente = "";
    /**
     * ARGB value chosen by mostrarResultado; it is later matched against literals in
     * notificar2Score and passed to the report, the stored Assessment and Comun.recuperarColor.
     */
    private int color = 0;
    /**
     * Interpretation text, filled only when the total reaches the threshold for the patient type,
     * otherwise empty.
     */
    private String texto = "";
    /**
     * Patient id from the dialog; once accepted it is never empty again (it falls back to the
     * default string), so the dialog prefills it until limpiarScore clears it.
     */
    private String idpat = "";
    /**
     * Observations from the dialog, following the same fallback and clearing rules as idpat.
     */
    private String observ = "";

    /**
     * Set by infoScore before leaving for the info screen; while true, the patient spinner
     * callback leaves the tenth item selection untouched instead of resetting it.
     */
    private boolean info = false;

    // Fin de variables del fragmento

    /**
     * Constructor obligatorio vacío.
     */
    public NfcsFragment() {
    }

    /**
     * Se usa la siguiente factoría para crear una nueva instancia de este fragmento
     * pasando los parametros mParam1 y mParam2.
     *
     * @param param1 Parametro 1.
     * @param param2 Parametro 2.
     * @return Una nueva instancia del fragmento NfcsFragment.
     */
    public static NfcsFragment newInstance(String param1, String param2) {
        // Stores both strings in the arguments bundle so onCreate can read them back, including
        // after the system recreates the fragment.
        NfcsFragment fragment = new NfcsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework would not call onCreateOptionsMenu, so the score menu items
        // would not appear.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    /**
     * Forwards the URI to the host only while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener,
        // instead of failing later on first use.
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
        // Drops the reference so the detached fragment no longer points at its former activity.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_nfcs, container, false);
        // Everything the other methods rely on (db, snack, tv, fabMenu, rlt01 and the spinner
        // listeners) is created here, before the view is returned.
        initViews(view);
        return view;
    }

    // Resto del código del fragmento

    /**
     * Función de inicialización de variables y establecimiento de valores de los componentes iniciales.
     * @param view Vista raíz del fragmento
     */
    public void initViews(View view) {
        // Inicio de la preparación del layout_nfcs del fragmento
        // Se establece el titulo inicial y se prepara el NavigationDrawer para el fragmento
        ((MainActivity) getActivity()).setChangeMenu();
        ((MainActivity) getActivity()).setActionBarTitle(mParam1);
        // A new helper is created each time the view is built; salvarScore and dialogoId paths
        // write logs and assessments through it.
        db = new DatabaseHelper(getActivity());

        // The frame acts as a dimming overlay: its background starts fully transparent and only
        // becomes visible while the menu is open.
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Alpha 240 of 255 nearly covers the form behind the open menu.
                frameLayout.getBackground().setAlpha(240);
                // The touch listener exists only while expanded, so any tap on the dim area
                // collapses the menu.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // performClick keeps accessibility services informed of the click;
                        // returning true consumes the touch so it does not reach the form
                        // underneath.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }

                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the listener lets touches pass normally once the menu is closed.
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabLimpiar = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fabNotificar = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fabGuardar = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fabEmail = (FloatingActionButton) view.findViewById(R.id.fab_email);

        fabLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the root view captured from initViews so Comun.limpiarScores can reach the
                // form widgets.
                limpiarScore(view);
            }
        });
        fabNotificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificarScore();
            }
        });
        fabGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarScore();
            }
        });
        fabEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // Preparación de la Snackbar para mostrar el resultado del Score
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        // The text view is looked up by the support library's snackbar_text id, so the styling
        // below depends on that layout.
        tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment is only used on versions newer than JELLY_BEAN; the gravity call after
        // it covers centering on every version.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // Reads a dimension in pixels and applies it as pixels, so no second density scaling
        // happens.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Overrides the LENGTH_LONG given to make, so the result bar stays until hidden or
        // replaced.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

        // Preparación de los componentes del formulario
        txtLeguap = (TextView) view.findViewById(R.id.txtLeguap);
        spnLeguap = (Spinner) view.findViewById(R.id.spnLeguap);

        // Patient type selector; its position decides between the nine-item and ten-item rules in
        // mostrarResultado and scoreCompleto.
        Spinner spnPaciente = (Spinner) view.findViewById(R.id.spnPaciente);
        ArrayAdapter<CharSequence> adapterPaciente = ArrayAdapter.createFromResource(getActivity(), R.array.nfc_paciente_array, R.layout.score_spinner_item);
        adapterPaciente.setDropDownViewResource(R.layout.score_spinner_item);
        spnPaciente.setAdapter(adapterPaciente);
        spnPaciente.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Returning from the info screen fires this callback again; with info set the
                // tenth item keeps its value, and a return to position 0 ends that state.
                if (info) {
                    if (pos == 0) {
                        info = false;
                    }
                } else {
                    // Every normal patient change puts the tenth spinner back on its first entry,
                    // which makes its own listener recompute id10 from values10[0].
                    spnLeguap.setSelection(0);
                }
                // Position 0 hides the tenth item and marks "PRE"; any other position shows it and
                // marks "TER".
                if (pos == 0) {
                    paciente = "PRE";
                    txtLeguap.setVisibility(View.GONE);
                    spnLeguap.setVisibility(View.GONE);
                } else {
                    paciente = "TER";
                    txtLeguap.setVisibility(View.VISIBLE);
                    spnLeguap.setVisibility(View.VISIBLE);
                }
                // Recomputes right away so the snackbar and icon follow the new patient type.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Points for each spinner position; nfc_array and nfcV_array must have the same length, or
        // values1[pos] throws for a position past the end of the points array.
        final int[] values1 = getResources().getIntArray(R.array.nfcV_array);
        Spinner spnFrente = (Spinner) view.findViewById(R.id.spnFrente);
        ArrayAdapter<CharSequence> adapterFrente = ArrayAdapter.createFromResource(getActivity(), R.array.nfc_array, R.layout.score_spinner_item);
        adapterFrente.setDropDownViewResource(R.layout.score_spinner_item);
        spnFrente.setAdapter(adapterFrente);
        spnFrente.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // A -1 entry in nfcV_array marks an unscored choice; for any other entry the field
                // takes the points, e.g. an entry of 2 sets id1 to 2.
                int valor = values1[pos];
                if (valor != -1) {
                    id1 = valor;
                } else {
                    id1 = -1;
                }
                // Each selection recalculates the whole score, not just this item.
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Losing the selection counts the item as unscored again.
                id1 = -1;
                mostrarResultado();
            }
        });

        final int[] values2 = getResources().getIntArray(R.array.nfcV_array);
        Spinner spnParpados = (Spinner) view.findViewById(R.id.spnParpados);
        ArrayAdapter<CharSequence> adapterParpados = ArrayAdapter.createFromResource(getActivity(), R.array.nfc_array, R.layout.score_spinner_item);
        adapterParpados.setDropDownViewResource(R.layout.score_spinner_item);
        spnParpados.setAdapter(adapterParpados);
        spnParpados.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = values2[pos];
                if (valor != -1) {
                    id2 = valor;
                } else {
                    id2 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id2 = -1;
                mostrarResultado();
            }
        });

        final int[] values3 = getResources().getIntArray(R.array.nfcV_array);
        Spinner spnSurco = (Spinner) view.findViewById(R.id.spnSurco);
        ArrayAdapter<CharSequence> adapterSurco = ArrayAdapter.createFromResource(getActivity(), R.array.nfc_array, R.layout.score_spinner_item);
        adapterSurco.setDropDownViewResource(R.layout.score_spinner_item);
        spnSurco.setAdapter(adapterSurco);
        spnSurco.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = values3[pos];
                if (valor != -1) {
                    id3 = valor;
                } else {
                    id3 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id3 = -1;
                mostrarResultado();
            }
        });

        final int[] values4 = getResources().getIntArray(R.array.nfcV_array);
        Spinner spnLabios = (Spinner) view.findViewById(R.id.spnLabios);
        ArrayAdapter<CharSequence> adapterLabios = ArrayAdapter.createFromResource(getActivity(), R.array.nfc_array, R.layout.score_spinner_item);
        adapterLabios.setDropDownViewResource(R.layout.score_spinner_item);
        spnLabios.setAdapter(adapterLabios);
        spnLabios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = values4[pos];
                if (valor != -1) {
                    id4 = valor;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id4 = -1;
                mostrarResultado();
            }
        });

        final int[] values5 = getResources().getIntArray(R.array.nfcV_array);
        Spinner spnBocav = (Spinner) view.findViewById(R.id.spnBocav);
        ArrayAdapter<CharSequence> adapterBocav = ArrayAdapter.createFromResource(getActivity(), R.array.nfc_array, R.layout.score_spinner_item);
        adapterBocav.setDropDownViewResource(R.layout.score_spinner_item);
        spnBocav.setAdapter(adapterBocav);
        spnBocav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = values5[pos];
                if (valor != -1) {
                    id5 = valor;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id5 = -1;
                mostrarResultado();
            }
        });

        final int[] values6 = getResources().getIntArray(R.array.nfcV_array);
        Spinner spnBocah = (Spinner) view.findViewById(R.id.spnBocah);
        ArrayAdapter<CharSequence> adapterBocah = ArrayAdapter.createFromResource(getActivity(), R.array.nfc_array, R.layout.score_spinner_item);
        adapterBocah.setDropDownViewResource(R.layout.score_spinner_item);
        spnBocah.setAdapter(adapterBocah);
        spnBocah.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = values6[pos];
                if (valor != -1) {
                    id6 = valor;
                } else {
                    id6 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id6 = -1;
                mostrarResultado();
            }
        });

        final int[] values7 = getResources().getIntArray(R.array.nfcV_array);
        Spinner spnLengua = (Spinner) view.findViewById(R.id.spnLengua);
        ArrayAdapter<CharSequence> adapterLengua = ArrayAdapter.createFromResource(getActivity(), R.array.nfc_array, R.layout.score_spinner_item);
        adapterLengua.setDropDownViewResource(R.layout.score_spinner_item);
        spnLengua.setAdapter(adapterLengua);
        spnLengua.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = values7[pos];
                if (valor != -1) {
                    id7 = valor;
                } else {
                    id7 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id7 = -1;
                mostrarResultado();
            }
        });

        final int[] values8 = getResources().getIntArray(R.array.nfcV_array);
        Spinner spnBarbilla = (Spinner) view.findViewById(R.id.spnBarbilla);
        ArrayAdapter<CharSequence> adapterBarbilla = ArrayAdapter.createFromResource(getActivity(), R.array.nfc_array, R.layout.score_spinner_item);
        adapterBarbilla.setDropDownViewResource(R.layout.score_spinner_item);
        spnBarbilla.setAdapter(adapterBarbilla);
        spnBarbilla.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = values8[pos];
                if (valor != -1) {
                    id8 = valor;
                } else {
                    id8 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id8 = -1;
                mostrarResultado();
            }
        });

        final int[] values9 = getResources().getIntArray(R.array.nfcV_array);
        Spinner spnLabiosc = (Spinner) view.findViewById(R.id.spnLabiosc);
        ArrayAdapter<CharSequence> adapterLabiosc = ArrayAdapter.createFromResource(getActivity(), R.array.nfc_array, R.layout.score_spinner_item);
        adapterLabiosc.setDropDownViewResource(R.layout.score_spinner_item);
        spnLabiosc.setAdapter(adapterLabiosc);
        spnLabiosc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = values9[pos];
                if (valor != -1) {
                    id9 = valor;
                } else {
                    id9 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id9 = -1;
                mostrarResultado();
            }
        });

        final int[] values10 = getResources().getIntArray(R.array.nfcV_array);
        // Looks up the same tenth spinner again; the field set earlier and this one are the same
        // widget, so the reset in the patient listener reaches the adapter and listener attached
        // below.
        spnLeguap = (Spinner) view.findViewById(R.id.spnLeguap);
        ArrayAdapter<CharSequence> adapterLeguap = ArrayAdapter.createFromResource(getActivity(), R.array.nfc_array, R.layout.score_spinner_item);
        adapterLeguap.setDropDownViewResource(R.layout.score_spinner_item);
        spnLeguap.setAdapter(adapterLeguap);
        // The tenth item uses the same position-to-points mapping as the other nine, storing into
        // id10.
        spnLeguap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = values10[pos];
                if (valor != -1) {
                    id10 = valor;
                } else {
                    id10 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id10 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Muestra la puntuación obtenida con la evaluación
     *
     * Los valores de las puntuaciones obtenidas se establecen en la hoja de recursos nfcV_array.
     */
    private void mostrarResultado() {
        // Calcular la puntuación
        this.total = -1;
        // Starting color when no threshold is met; it is replaced below whenever at least one
        // counted item has a value.
        this.color = 0xffc0c0c0;
        this.texto = "";
        // sumarTotales skips unscored items, so the total is the sum of the scored ones, e.g.
        // id1=1, id2=-1, id3=2 and the rest -1 gives 3; it stays -1 only when all nine are
        // unscored.
        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);
        total = sumarTotales(id7, total);
        total = sumarTotales(id8, total);
        total = sumarTotales(id9, total);

        // Mostrar el resultado
        if (total >= 0) {
            // "PRE" totals only the first nine items and compares against 3.
            if (paciente.equals("PRE")) {
                // Example for "PRE": points 1, 1 and 1 on three items give 3, so the color becomes
                // the first literal and texto takes nfc_valor_1; a total of 2 keeps texto empty
                // with the second literal.
                if (total >= 3) {
                    this.color = 0xfff44336;
                    this.texto = getResources().getString(R.string.nfc_valor_1);
                } else {
                    this.color = 0xffff9800;
                }
            } else {
                // Only the "TER" branch adds the tenth item, and only after the nine-item total is
                // already at least 0.
                total = sumarTotales(id10, total);
                // Example for "TER": nine items totalling 3 plus id10=1 reach 4, which sets texto
                // to nfc_valor_2; with id10 unscored the total stays 3 and only the color changes.
                if (total >= 4) {
                    this.color = 0xfff44336;
                    this.texto = getResources().getString(R.string.nfc_valor_2);
                } else {
                    this.color = 0xffff9800;
                }
            }
            // Comun.snackbarBottom receives the snackbar text view, so it handles both the wording
            // and the display of the result.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, this.texto);
        } else {
            // Vaciar el texto del snackbar porque no hay ningún resultado
            tv.setText("");
            // With nothing scored the bar is still shown, but empty.
            snack.show();
        }
        // Runs after color is settled, because the done icon is tinted from this.color.
        scoreCompleto(getView());
    }

    /**
     * Compruebe que se ha completado toda la informacón del score.
     *
     * @return           Si el score está completo
     */
    public boolean scoreCompleto(View view) {
        // Updates the title icon only; the return value is true in every branch and does not
        // reflect completeness.
        ImageView imgTitle = (ImageView) view.findViewById(R.id.txtImg);
        // Completion needs nine scored items for "PRE" and ten for "TER", so the same answers can
        // be complete for one type and incomplete for the other.
        if (paciente.equals("PRE")) {
            if (id1 != (-1) && id2 != (-1) && id3 != (-1) && id4 != (-1) && id5 != (-1) &&
                    id6 != (-1) && id7 != (-1) && id8 != (-1) && id9 != (-1)) {
                // When complete, the icon takes the result color through Comun.recuperarColor and
                // shows the done image.
                imgTitle.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(this.color)));
                imgTitle.setImageResource(R.mipmap.ic_done);
            } else {
                // When any required item is still -1, the icon turns grey with the warning image.
                imgTitle.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
                imgTitle.setImageResource(R.mipmap.ic_warning);
            }
        } else {
            if (id1 != (-1) && id2 != (-1) && id3 != (-1) && id4 != (-1) && id5 != (-1) &&
                    id6 != (-1) && id7 != (-1) && id8 != (-1) && id9 != (-1) && id10 != (-1)) {
                imgTitle.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(this.color)));
                imgTitle.setImageResource(R.mipmap.ic_done);
            } else {
                imgTitle.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
                imgTitle.setImageResource(R.mipmap.ic_warning);
            }
        }
        return true;
    }

    /**
     * Limpia los campos del formulario y oculta el snackbar con la puntuación.
     */
    public void limpiarScore(View view) {
        // Comun.limpiarScores resets the form and hides the result; clearing idpat and observ
        // makes the next dialog show hints again instead of the previous patient.
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    /**
     * Enviar una notificación con el resultado del score.
     */
    public void notificarScore() {
        // The "notify" option sends a notification and writes a log entry once the dialog is
        // accepted.
        dialogoId("notify");
    }

    /**
     * Salva el resultado del score en la base de datos.
     */
    public void salvarScore() {
        // Shows only the pplus_funcion message; nothing is written to the database here.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Envia el resultado del score por correo electrónico.
     */
    public void enviarScore() {
        // Shows only the pplus_funcion message; no email is prepared here.
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    /**
     * Envia a un fragmento con la información sobre el score y un enlace a una página de la web.
     */
    public void infoScore() {
        // The same four values go into this bundle and into InfoFragment.newInstance; setArguments
        // below replaces whatever newInstance stored with this bundle.
        Bundle args = new Bundle();
        args.putString("section_number", mParam1);
        args.putString("info", getResources().getString(R.string.info_nfc));
        args.putString("link", getResources().getString(R.string.nfc_link));
        args.putString("opc", "opcion");

        Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_nfc), getResources().getString(R.string.nfc_link), "opcion");
        fragment.setArguments(args);
        // Replaces the main content and adds the transaction to the back stack under this class
        // name, so Back returns to this form.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(this.getClass().getName())
                .commit();
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);

        // Marca que se está en info
        info = true;
    }

    /**
     * Envía una notificación con el resultado obtenido.
     */
    public void notificar2Score(String paciente) {
        // Chooses the notification icon color from the stored result color, with total as a
        // fallback test.
        int idColor;
        // El color del icono, se usa el mismo
        if (color == 0xFF4CAF50) {
            idColor = Comun.getColorGoo(getContext(), R.color.verde);
        } else if (color == 0xFFFF9800) {
            // The below-threshold color from mostrarResultado maps to the naranja resource.
            idColor = Comun.getColorGoo(getContext(), R.color.naranja);
        } else if (total == -1) {
            idColor = Comun.getColorGoo(getContext(), R.color.gris);
        } else {
            idColor = Comun.getColorGoo(getContext(), R.color.rojo);
        }
        String subtitle = getResources().getString(R.string.title_activity_nfcs);
        // El paciente
        if (paciente.equals("")) {
            // The parameter hides the field of the same name; only this local copy falls back to
            // the default patient string.
            paciente = getResources().getString(R.string.paciente_id_default);
        }

        // Ejecutar la notificación
        Comun.createNotification(getActivity(),
                getActivity().getApplicationContext(),
                this.getClass().getSimpleName(),
                subtitle,
                paciente,
                total,
                texto,
                idColor);

        // Si el FAB está expandido hay que colapsarlo
        if(fabMenu.isExpanded()) {
            // Closes the menu so its dim overlay does not stay over the form after the
            // notification.
            fabMenu.collapse();
        }
    }

    /**
     * Se abre un diálogo de información del paciente.
     * En la información se incluiría el nombre, id/numero cama, observaciones, ...
     */
    public void dialogoId(final String opcion) {
        // The dialog returns before the user answers; the chosen action runs later inside the
        // positive button callback.
        AlertDialog.Builder dialogIdPaciente = new AlertDialog.Builder(getActivity());
        View mView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        dialogIdPaciente.setView(mView);
        dialogIdPaciente.setTitle(getResources().getString(R.string.paciente));
        dialogIdPaciente.setMessage(getResources().getString(R.string.paciente_id));
        dialogIdPaciente.setIcon(R.mipmap.ic_launcher);
        dialogIdPaciente.setCancelable(true);
        final EditText ev = (EditText) mView.findViewById(R.id.edtPacienteId);
        // Shows a hint for an empty id and prefills a remembered one; the observations field below
        // follows the same rule.
        if(idpat.equals("")) {
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        } else {
            ev.setText(idpat);
        }
        final EditText evObs = (EditText) mView.findViewById(R.id.edtObservaciones);
        if(observ.equals("")) {
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        } else {
            evObs.setText(observ);
        }

        dialogIdPaciente.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the answers in the fields before acting, so the next dialog opens with
                // them; empty answers are replaced by default strings.
                idpat = ev.getText().toString();
                if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                if (observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);

                // "notify" sends a notification and logs it; "save" builds the report to store;
                // any other value builds the report for email.
                switch (opcion) {
                    case "notify":
                        // Receives the already defaulted id, so the notification never shows an
                        // empty patient.
                        notificar2Score(idpat);
                        // Salvar el resultado en el log
                        String resultado = Comun.crearMsgLogs(
                                getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_nfcs),
                                idpat,
                                observ,
                                getResources().getString(R.string.total_score) + total + "\n" + texto);
                        // The log message joins total and texto with a newline, e.g. a total of 4
                        // with nfc_valor_2 gives total_score + "4", a newline and that text.
                        Logs logs = new Logs(resultado);
                        db.createLogs(logs);
                        break;
                    // The report variants join total and texto with "<br/>" for HTML;
                    // crearScoreHTML turns it back into a newline for the log.
                    case "save":
                        crearScoreHTML(getResources().getString(R.string.title_activity_nfcs),
                                idpat,
                                observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto,
                                "salvar");
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_nfcs),
                                idpat,
                                observ,
                                getResources().getString(R.string.total_score) + total + "<br/>" + texto,
                                "email");
                        break;
                }
            }
        });
        // Cancelling keeps the previous idpat and observ and runs no action.
        dialogIdPaciente.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialogIdPaciente.create();
        alertDialog.show();
        // Si el FAB está expandido hay que colapsarlo
        if(fabMenu.isExpanded()) {
            // The menu is collapsed right after the dialog appears, whatever the user then
            // chooses.
            fabMenu.collapse();
        }
    }

    /**
     * Se crea el HTML con los datos introducidos en el formulario de la página. También se le
     * pasa el RelativeLayout donde está contenido el formulario.
     *
     */
    public void crearScoreHTML(String titulo, String paciente, String observ, String resultado, String opc) {

        // Repeats the default id fallback because this method can be called with an empty patient
        // string.
        if (paciente.equals("")) paciente = getResources().getString(R.string.paciente_id_default);

        // The report is built before the branch so the same HTML goes into the stored assessment
        // or the email attachment.
        String mensajeEmail = Comun.crearHTMLScore(getActivity().getApplicationContext(),
                rlt01,
                titulo,
                paciente,
                observ,
                resultado,
                color,
                total);

        // Only the exact "salvar" option stores the result; any other value takes the email path.
        if (opc.equals("salvar")) {
            // Salvar el resultado en el log
            String resultadolog = Comun.crearMsgLogs(
                    getResources().getString(R.string.guardar),
                    titulo,
                    paciente,
                    observ,
                    resultado.replace("<br/>", "\n"));
            Logs logs = new Logs(resultadolog);
            db.createLogs(logs);
            // Salvar la información del paciente
            Assessment assessment = new Assessment(paciente, titulo, mensajeEmail, total, texto, color, observ);
            db.createAssessment(assessment);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            // The log entry is written before the file, so it remains even when the cache write or
            // email launch fails.
            try {
                // Salvar el resultado en el log
                String resultadolog = Comun.crearMsgLogs(
                        getResources().getString(R.string.email),
                        titulo,
                        paciente,
                        observ,
                        resultado.replace("<br/>", "\n"));
                // Logs the email action with the HTML line breaks turned back into newlines.
                Logs logs = new Logs(resultadolog);
                db.createLogs(logs);
                // Salvar el archivo temporal
                Comun.createCachedFile(getActivity(), "score.html", mensajeEmail);
                // Preparar el fichero guardado como adjunto al correo
                startActivity(Comun.getSendEmailIntent(
                        getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_nfcs),
                        getResources().getString(R.string.email_adj),
                        "score.html"));
            } catch (IOException e) {
                // A failed cache write is shown in a toast, and no email is started.
                e.printStackTrace();
                // Shows the exception text so the user sees why no email was started.
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException anfe) {
                // Raised when no app can handle the email intent; the user gets the email_gmail
                // message instead of a crash.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Añade el contenido del menú "score.xml" al menú implementado en la barra de herramientas (Toolbar).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called only because onCreate enabled the options menu; adds the score menu items to the
        // toolbar.
        inflater.inflate(R.menu.score, menu);
    }

    /**
     * Se manejan los eventos producidos por el usuario al pulsar uno de los botones del menú.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The info item shows the pplus_funcion message instead of opening infoScore.
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            // The alarm item likewise only shows the pplus_funcion message.
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
                return true;
            // Other items, such as those of the activity, are passed to the default handling.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection pass; the runtime may ignore the request.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        // Restores the toolbar for the screen the user came from: the list title when mParam2 is
        // "lista", otherwise the home title.
        super.onDestroyView();
        // Reestablecer el titulo y los iconos del Toolbar
        if (mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        } else {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
    }

    /**
     * Se calculan los valores totales de cada uno de los elementos preguntados en el score
     *
     * @param valor      Nueva puntuación a sumar
     * @param acumulado  Total acumulado hasta el momento
     * @return           Total calculado
     */
    public int sumarTotales(int valor, int acumulado) {
        // -1 means "nothing yet" for both inputs: an unscored value leaves the accumulator as it
        // is, and the first scored value replaces -1 instead of being added to it.
        int tot = acumulado;
        // Example: acumulado -1 and valor 2 return 2, not 1; acumulado 2 and valor -1 return 2;
        // acumulado 2 and valor 1 return 3.
        if (acumulado == -1) {
            if (valor != -1) {
                tot = valor;
            }
        } else {
            // Both values are already at least 0 here, so the plain sum is correct.
            if (valor != -1) {
                tot = valor + tot;
            }
        }
        return tot;
    }

    /**
     * Interfaz para interaccion entre el fragmento y la actividad.
     *
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host activity and called through onButtonPressed with the given URI.
         */
        public void onFragmentInteraction(Uri uri);
    }
}

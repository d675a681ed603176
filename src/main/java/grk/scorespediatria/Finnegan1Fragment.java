/*
 * Runs a fifteen-item scoring form. Each spinner maps its selected position to an integer through
 * a parallel value array, stores it in one of the idN fields and calls mostrarResultado. That
 * method folds the set items into total, picks a colour band and text, shows them in a persistent
 * snackbar and marks the form complete or incomplete. The floating menu clears the form or,
 * through the patient dialog, posts a notification and writes a log row; crearScoreHTML turns the
 * result into an HTML report that is either saved as an Assessment or cached and sent by email.
 * The host must be a MainActivity that implements OnFragmentInteractionListener.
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

public class Finnegan1Fragment extends Fragment {
    /**
     * Argument key for the title. mParam1 is read from it and becomes the action-bar title and the
     * title passed to InfoFragment. Its value is the same key string that infoScore writes by
     * hand.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    /**
     * Argument key for the option read into mParam2. onDestroyView compares that value with
     * "lista" to choose which menu to restore.
     */
    public static final String ARG_SECTION_OPC = "opcion";

    private static final String TAG = "PediatricScores";

    private Tracker mTracker;  //Analytics
    private FloatingActionsMenu fabMenu;
    /**
     * Built once in initViews and reused for every result; tv is its message view.
     */
    private Snackbar snack;
    private TextView tv;
    /**
     * Created in initViews; it receives the log rows and the saved Assessment records.
     */
    private DatabaseHelper db;
    /**
     * Layout handed to Comun.crearHTMLScore when the HTML report is built.
     */
    private RelativeLayout rlt01;

    /**
     * Each idN holds the value of one item, read from its value array, with -1 meaning not yet
     * scored. scoreCompleto treats the form as complete only when none of them is -1.
     */
    private int id1 = -1; //LLANTO
    private int id2 = -1; //HORAS DE VIDA
    private int id3 = -1; //REFLEJO SUCCION
    private int id4 = -1; //TEMBLORES NEONATALES
    private int id5 = -1; //TEMBLORES AL MANIPULAR
    private int id6 = -1; //HIPERTONIA
    private int id7 = -1; //ESCORIACIONES/AUTOLISIS
    private int id8 = -1; //CONVULSIONES
    private int id9 = -1; //SUDORACION
    private int id10 = -1; //TEMPERATURA
    private int id11 = -1; //BOSTEZOS
    private int id12 = -1; //ESTORNUDOS
    private int id13 = -1; //SECRECIONES NASALES
    private int id14 = -1; //PATRON RESPIRATORIO
    private int id15 = -1; //DEPOSICIONES
    /**
     * Sum of the scored items, or -1 while none is scored. Together with color and texto it is
     * rebuilt on every call to mostrarResultado and read by the notification, log and HTML paths.
     */
    private int total = -1;
    private int color = 0;
    private String texto = "";
    /**
     * Patient id and observations from the last accepted dialog. They are empty until then and
     * after limpiarScore, which makes the dialog show hints instead of text.
     */
    private String idpat = "";
    private String observ = "";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public Finnegan1Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Finnegan1Fragment.
     */
    public static Finnegan1Fragment newInstance(String param1, String param2) {
        // Both values go into the arguments Bundle, so onCreate can read them back, also when the
        // fragment is recreated.
        Finnegan1Fragment fragment = new Finnegan1Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, param1);
        args.putString(ARG_SECTION_OPC, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, so the score menu is added.
        setHasOptionsMenu(true);
        // Without arguments, mParam1 and mParam2 stay null. onDestroyView calls equals on mParam2,
        // so the fragment is expected to be created through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_SECTION_TITLE);
            mParam2 = getArguments().getString(ARG_SECTION_OPC);
        }
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing once onDetach has cleared the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface; any other context fails at attach time
        // with a RuntimeException.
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
        // Drops the reference so the fragment does not keep its former activity.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vista;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        vista = inflater.inflate(R.layout.fragment_finnegan1, container, false);
        // Every control is wired before the view is returned, so the spinner callbacks find snack,
        // tv and db already set.
        initViews(vista);
        return vista;
    }

    /**
     * Runs once per created view. It sets the host menu and title, opens the database helper,
     * wires the floating menu and its overlay, styles the shared snackbar and connects all fifteen
     * spinners to mostrarResultado. It casts the activity to MainActivity, so the host must be
     * that class.
     */
    public void initViews(View view) {
        ((MainActivity) getActivity()).setChangeMenu();

        ((MainActivity) getActivity()).setActionBarTitle(mParam1);

        db = new DatabaseHelper(getActivity());

        final FrameLayout frameLayout = view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and only darkens while the menu is expanded.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // While the menu is expanded, the overlay is nearly opaque and any touch on it
                // collapses the menu. Returning true consumes the touch so it is not passed on.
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
                // Collapsing restores transparency and removes the listener, so touches no longer
                // collapse anything.
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton btnLimpiarScore = view.findViewById(R.id.fab_limpiar);
        FloatingActionButton btnNotificarScore = view.findViewById(R.id.fab_notificar);
        FloatingActionButton btnSalvarScore = view.findViewById(R.id.fab_guardar);
        FloatingActionButton btnEnviarScore = view.findViewById(R.id.fab_email);

        btnLimpiarScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer view is used, so the clear helper works on the whole form rather than
                // on the pressed button.
                limpiarScore(view);
            }
        });

        btnNotificarScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the patient dialog in notify mode. The notification is posted only when
                // the dialog is accepted.
                notificarScore();
            }
        });

        btnSalvarScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the same short toast as enviarScore, without opening the patient dialog.
                salvarScore();
            }
        });

        btnEnviarScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarScore();
            }
        });

        // One snackbar is reused for every result, and its text view is styled once here.
        snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        tv = snack.getView().findViewById(R.id.snackbar_text);
        // setTextAlignment exists only from API 17, so older devices rely on the horizontal
        // gravity set next.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // The size is given in pixels because getDimension already converts the dimension resource
        // to pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // Replaces the LENGTH_LONG given to make, so the result bar stays up until dismissed
        // instead of timing out.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        rlt01 = view.findViewById(R.id.rtl01);

        // Each item pairs a label array, shown in the spinner, with a value array in the same
        // order. The selected position indexes the value array, so both must have the same length.
        // A value of -1 marks an option that scores nothing.
        int[] tvalues1 = getResources().getIntArray(R.array.fim_llantoV_array);
        final Spinner spnllanto = view.findViewById(R.id.spnLlanto);
        ArrayAdapter<CharSequence> adapterllanto = ArrayAdapter.createFromResource(getActivity(),
                R.array.fim_llanto_array, R.layout.score_spinner_item);
        adapterllanto.setDropDownViewResource(R.layout.score_spinner_item);
        spnllanto.setAdapter(adapterllanto);
        // A Spinner reports its initial selection once laid out, so the result is computed even
        // before the user picks anything.
        spnllanto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long id) {
                // Example: choosing position 2 stores tvalues1[2] in id1. If that entry is -1, id1
                // becomes -1 and the item counts as unscored.
                int aux = tvalues1[possition];
                if (aux != -1) {
                    id1 = aux;
                } else {
                    id1 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // No selection also marks the item unscored and refreshes the result.
                id1 = -1;
                mostrarResultado();
            }
        });

        // fim_horasV_array gives the values for the fim_horas_array labels, position for position;
        // the chosen value goes to id2.
        int[] tvalues2 = getResources().getIntArray(R.array.fim_horasV_array);
        final Spinner spnhorasvida = view.findViewById(R.id.spnHoras);
        ArrayAdapter<CharSequence> adapterhorasvida = ArrayAdapter.createFromResource(getActivity(),
                R.array.fim_horas_array, R.layout.score_spinner_item);
        adapterhorasvida.setDropDownViewResource(R.layout.score_spinner_item);
        spnhorasvida.setAdapter(adapterhorasvida);
        spnhorasvida.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long id) {
                int aux = tvalues2[possition];
                if (aux != -1) {
                    id2 = aux;
                } else {
                    id2 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id2 = -1;
                mostrarResultado();
            }
        });

        // fim_reflejoV_array must match fim_reflejo_array entry by entry; the chosen value goes to
        // id3.
        int[] tvalues3 = getResources().getIntArray(R.array.fim_reflejoV_array);
        final Spinner spnreflejo = view.findViewById(R.id.spnReflejo);
        ArrayAdapter<CharSequence> adapterreflejo = ArrayAdapter.createFromResource(getActivity(),
                R.array.fim_reflejo_array, R.layout.score_spinner_item);
        adapterreflejo.setDropDownViewResource(R.layout.score_spinner_item);
        spnreflejo.setAdapter(adapterreflejo);
        spnreflejo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long id) {
                int aux = tvalues3[possition];
                if (aux != -1) {
                    id3 = aux;
                } else {
                    id3 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id3 = -1;
                mostrarResultado();
            }
        });

        // fim_tembloreV_array must match fim_temblore_array entry by entry; the chosen value goes
        // to id4.
        int[] tvalues4 = getResources().getIntArray(R.array.fim_tembloreV_array);
        final Spinner spntemblorneona = view.findViewById(R.id.spnTemblore);
        ArrayAdapter<CharSequence> adaptertemblorneona = ArrayAdapter.createFromResource(getActivity(),
                R.array.fim_temblore_array, R.layout.score_spinner_item);
        adaptertemblorneona.setDropDownViewResource(R.layout.score_spinner_item);
        spntemblorneona.setAdapter(adaptertemblorneona);
        spntemblorneona.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long id) {
                int aux = tvalues4[possition];
                if (aux != -1) {
                    id4 = aux;
                } else {
                    id4 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id4 = -1;
                mostrarResultado();
            }
        });

        // fim_temblorsV_array must match fim_temblors_array entry by entry; the chosen value goes
        // to id5.
        int[] tvalues5 = getResources().getIntArray(R.array.fim_temblorsV_array);
        final Spinner spntemblormanip = view.findViewById(R.id.spnTemblors);
        ArrayAdapter<CharSequence> adaptertemblormanip = ArrayAdapter.createFromResource(getActivity(),
                R.array.fim_temblors_array, R.layout.score_spinner_item);
        adaptertemblormanip.setDropDownViewResource(R.layout.score_spinner_item);
        spntemblormanip.setAdapter(adaptertemblormanip);
        spntemblormanip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long id) {
                int aux = tvalues5[possition];
                if (aux != -1) {
                    id5 = aux;
                } else {
                    id5 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id5 = -1;
                mostrarResultado();
            }
        });

        // fim_hipertoniaV_array must match fim_hipertonia_array entry by entry; the chosen value
        // goes to id6.
        int[] tvalues6 = getResources().getIntArray(R.array.fim_hipertoniaV_array);
        final Spinner spnhipertonia = view.findViewById(R.id.spnHipertonia);
        ArrayAdapter<CharSequence> adapterhipertonia = ArrayAdapter.createFromResource(getActivity(),
                R.array.fim_hipertonia_array, R.layout.score_spinner_item);
        adapterhipertonia.setDropDownViewResource(R.layout.score_spinner_item);
        spnhipertonia.setAdapter(adapterhipertonia);
        spnhipertonia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long id) {
                int aux = tvalues6[possition];
                if (aux != -1) {
                    id6 = aux;
                } else {
                    id6 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id6 = -1;
                mostrarResultado();
            }
        });

        // fim_escoriacionesV_array must match fim_escoriaciones_array entry by entry; the chosen
        // value goes to id7.
        int[] tvalues7 = getResources().getIntArray(R.array.fim_escoriacionesV_array);
        final Spinner spnescor = view.findViewById(R.id.spnEscoriaciones);
        ArrayAdapter<CharSequence> adapterescor = ArrayAdapter.createFromResource(getActivity(),
                R.array.fim_escoriaciones_array, R.layout.score_spinner_item);
        adapterescor.setDropDownViewResource(R.layout.score_spinner_item);
        spnescor.setAdapter(adapterescor);
        spnescor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long id) {
                int aux = tvalues7[possition];
                if (aux != -1) {
                    id7 = aux;
                } else {
                    id7 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id7 = -1;
                mostrarResultado();
            }
        });

        // fim_convulsionesV_array must match fim_convulsiones_array entry by entry; the chosen
        // value goes to id8.
        int[] tvalues8 = getResources().getIntArray(R.array.fim_convulsionesV_array);
        final Spinner spnconvulsiones = view.findViewById(R.id.spnConvulsiones);
        ArrayAdapter<CharSequence> adapterconvulsiones = ArrayAdapter.createFromResource(getActivity(),
                R.array.fim_convulsiones_array, R.layout.score_spinner_item);
        adapterconvulsiones.setDropDownViewResource(R.layout.score_spinner_item);
        spnconvulsiones.setAdapter(adapterconvulsiones);
        spnconvulsiones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long id) {
                int aux = tvalues8[possition];
                if (aux != -1) {
                    id8 = aux;
                } else {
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

        // fim_sudoracionV_array must match fim_sudoracion_array entry by entry; the chosen value
        // goes to id9.
        int[] tvalues9 = getResources().getIntArray(R.array.fim_sudoracionV_array);
        final Spinner spnsudor = view.findViewById(R.id.spnSudoracion);
        ArrayAdapter<CharSequence> adaptersudor = ArrayAdapter.createFromResource(getActivity(),
                R.array.fim_sudoracion_array, R.layout.score_spinner_item);
        adaptersudor.setDropDownViewResource(R.layout.score_spinner_item);
        spnsudor.setAdapter(adaptersudor);
        spnsudor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long id) {
                int aux = tvalues9[possition];
                if (aux != -1) {
                    id9 = aux;
                } else {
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

        // fim_fiebreV_array must match fim_fiebre_array entry by entry; the chosen value goes to
        // id10.
        int[] tvalues10 = getResources().getIntArray(R.array.fim_fiebreV_array);
        final Spinner spntemperatura = view.findViewById(R.id.spnFiebre);
        ArrayAdapter<CharSequence> adaptertemperatura = ArrayAdapter.createFromResource(getActivity(),
                R.array.fim_fiebre_array, R.layout.score_spinner_item);
        adaptertemperatura.setDropDownViewResource(R.layout.score_spinner_item);
        spntemperatura.setAdapter(adaptertemperatura);
        spntemperatura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long id) {
                int aux = tvalues10[possition];
                if (aux != -1) {
                    id10 = aux;
                } else {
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

        // fim_bostezosV_array must match fim_bostezos_array entry by entry; the chosen value goes
        // to id11.
        int[] tvalues11 = getResources().getIntArray(R.array.fim_bostezosV_array);
        final Spinner spnbostezos = view.findViewById(R.id.spnBostezos);
        ArrayAdapter<CharSequence> adapterbostezos = ArrayAdapter.createFromResource(getActivity(),
                R.array.fim_bostezos_array, R.layout.score_spinner_item);
        adapterbostezos.setDropDownViewResource(R.layout.score_spinner_item);
        spnbostezos.setAdapter(adapterbostezos);
        spnbostezos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long id) {
                int aux = tvalues11[possition];
                if (aux != -1) {
                    id11 = aux;
                } else {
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

        // fim_estornudosV_array must match fim_estornudos_array entry by entry; the chosen value
        // goes to id12.
        int[] tvalues12 = getResources().getIntArray(R.array.fim_estornudosV_array);
        final Spinner spnestornudos = view.findViewById(R.id.spnEstornudos);
        ArrayAdapter<CharSequence> adapterestornudos = ArrayAdapter.createFromResource(getActivity(),
                R.array.fim_estornudos_array, R.layout.score_spinner_item);
        adapterestornudos.setDropDownViewResource(R.layout.score_spinner_item);
        spnestornudos.setAdapter(adapterestornudos);
        spnestornudos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long id) {
                int aux = tvalues12[possition];
                if (aux != -1) {
                    id12 = aux;
                } else {
                    id12 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id12 = -1;
                mostrarResultado();
            }
        });

        // fim_secrecionesV_array must match fim_secreciones_array entry by entry; the chosen value
        // goes to id13.
        int[] tvalues13 = getResources().getIntArray(R.array.fim_secrecionesV_array);
        final Spinner spnsecrnasales = view.findViewById(R.id.spnSecreciones);
        ArrayAdapter<CharSequence> adaptersecrnasales = ArrayAdapter.createFromResource(getActivity(),
                R.array.fim_secreciones_array, R.layout.score_spinner_item);
        adaptersecrnasales.setDropDownViewResource(R.layout.score_spinner_item);
        spnsecrnasales.setAdapter(adaptersecrnasales);
        spnsecrnasales.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long id) {
                int aux = tvalues13[possition];
                if (aux != -1) {
                    id13 = aux;
                } else {
                    id13 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id13 = -1;
                mostrarResultado();
            }
        });

        // fim_patronV_array must match fim_patron_array entry by entry; the chosen value goes to
        // id14.
        int[] tvalues14 = getResources().getIntArray(R.array.fim_patronV_array);
        final Spinner spnpatron = view.findViewById(R.id.spnPatron);
        ArrayAdapter<CharSequence> adapterpatron = ArrayAdapter.createFromResource(getActivity(),
                R.array.fim_patron_array, R.layout.score_spinner_item);
        adapterpatron.setDropDownViewResource(R.layout.score_spinner_item);
        spnpatron.setAdapter(adapterpatron);
        spnpatron.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long id) {
                int aux = tvalues14[possition];
                if (aux != -1) {
                    id14 = aux;
                } else {
                    id14 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id14 = -1;
                mostrarResultado();
            }
        });

        // fim_deposicionesV_array must match fim_deposiciones_array entry by entry; the chosen
        // value goes to id15.
        int[] tvalues15 = getResources().getIntArray(R.array.fim_deposicionesV_array);
        final Spinner spndeposiciones = view.findViewById(R.id.spnDeposiciones);
        ArrayAdapter<CharSequence> adapterdeposiciones = ArrayAdapter.createFromResource(getActivity(),
                R.array.fim_deposiciones_array, R.layout.score_spinner_item);
        adapterdeposiciones.setDropDownViewResource(R.layout.score_spinner_item);
        spndeposiciones.setAdapter(adapterdeposiciones);
        spndeposiciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int possition, long id) {
                int aux = tvalues15[possition];
                if (aux != -1) {
                    id15 = aux;
                } else {
                    id15 = -1;
                }
                mostrarResultado();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                id15 = -1;
                mostrarResultado();
            }
        });
    }

    /**
     * Recomputes total, color and texto from all fifteen fields on every selection change, then
     * updates the snackbar and the completion icon.
     */
    private void mostrarResultado() {
        // Starts from the not-scored state, so a form whose items are all unset ends at -1 with
        // empty text.
        total = -1;
        // Neutral colour kept while no item is scored. notificar2Score gives that empty form the
        // grey notification colour.
        color = -4144960;
        texto = "";
        // Items are folded in order through sumarTotales. Example: id1 = 2, id2 = -1, id3 = 3 and
        // the rest -1 take total through -1, 2, 2, 5, after which it stays at 5.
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
        total = sumarTotales(id15, total);
        // Bands are 0 to 7, 8 to 12, 13 to 16, and 17 and above. The ranges are disjoint and
        // together cover every total of zero or more, so exactly one band sets color and texto. In
        // the example, 5 lands in the first band.
        if (total >= 0) {
            if (total >= 0 && total <= 7) {
                color = -11751600;
                texto = getResources().getString(R.string.fim_valor_1);
            }
            if (total >= 8 && total <= 12) {
                color = -26624;
                texto = getResources().getString(R.string.fim_valor_2);
            }
            if (total >= 13 && total <= 16) {
                color = -769226;
                texto = getResources().getString(R.string.fim_valor_3);
            }
            // The fourth band uses the same colour value as the third, so the notification and
            // icon tints are the same for both; only texto differs.
            if (total >= 17) {
                color = -769226;
                texto = getResources().getString(R.string.fim_valor_4);
            }
            // Comun.snackbarBottom gets the application context, the text view and the snackbar,
            // together with the total and the band text.
            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            // With nothing scored, the bar is shown with blank text rather than hidden.
            tv.setText("");
            snack.show();
        }
        // getView is used because the view passed to initViews is not stored.
        scoreCompleto(getView());
    }

    /**
     * Any field still at -1 gives a grey warning icon. Otherwise the done icon is tinted from
     * color through Comun.recuperarColor. The returned value is always true.
     */
    public boolean scoreCompleto(View view) {
        ImageView ImagenPuntos = view.findViewById(R.id.txtImg);

        if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1 || id6 == -1 ||
                id7 == -1 || id8 == -1 || id9 == -1 || id10 == -1 || id11 == -1 || id12 == -1 ||
                id13 == -1 || id14 == -1 || id15 == -1) {
            ImagenPuntos.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            ImagenPuntos.setImageResource(R.mipmap.ic_warning);
        } else {
            ImagenPuntos.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            ImagenPuntos.setImageResource(R.mipmap.ic_done);
        }
        return true;
    }

    /**
     * Comun.limpiarScores gets the view, the text view and the snackbar. Clearing idpat and observ
     * makes the next dialog start with hints again.
     */
    public void limpiarScore(View view) {
        Comun.limpiarScores(view, tv, snack);
        idpat = "";
        observ = "";
    }

    public void notificarScore() {
        dialogoId("notify");
    }

    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion)
                , Toast.LENGTH_SHORT).show();
    }

    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion)
                , Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the info screen in place of this fragment and switches the host menu. The back-stack
     * entry carries this class name, so Back returns here. The Bundle passed to setArguments
     * replaces the arguments that newInstance stored, so the info screen holds the keys
     * section_number, info, link and opc.
     */
    public void infoScore() {
        Bundle args = new Bundle();
        args.putString("section_number", mParam1);
        args.putString("info", getResources().getString(R.string.info_fim));
        args.putString("link", getResources().getString(R.string.fim_link));
        args.putString("opc", "opcion");
        Fragment newFragment = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_fim), getResources().getString(R.string.fim_link),
                "opcion");
        newFragment.setArguments(args);

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, newFragment)
                .addToBackStack(getClass().getName())
                .commit();
        //Cambia el menú
        ((MainActivity) getActivity()).setOriginalMenu(mParam1);
    }

    /**
     * Maps the band colour to a notification colour. The first band maps to verde and the second
     * to naranja. Every other value maps to rojo, except an empty form (total -1), which maps to
     * gris.
     */
    public void notificar2Score(String idP) {
        // Colour is checked before total. mostrarResultado keeps color at its neutral value
        // whenever total is -1, so an empty form fails the first two tests and gets gris.
        int tipo;
        if (color == -11751600)
            tipo = Comun.getColorGoo(getContext(), R.color.verde);
        else if (color == -26624)
            tipo = Comun.getColorGoo(getContext(), R.color.naranja);
        else if (total == -1)
            tipo = Comun.getColorGoo(getContext(), R.color.gris);
        else
            tipo = Comun.getColorGoo(getContext(), R.color.rojo);

        String TSN = getResources().getString(R.string.title_activity_finnegan1);
        // Keeps the notification from showing an empty id when this method is called directly.
        if (idP.equals(""))
            idP = getResources().getString(R.string.paciente_id_default);

        // The class simple name goes to createNotification along with the title, id, total, band
        // text and notification colour.
        Comun.createNotification(getActivity(), getActivity()
                .getApplicationContext(), getClass().getSimpleName(), TSN, idP, total, texto, tipo);

        // Collapses the floating menu so its overlay does not stay over the form after notifying.
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * Asks for patient id and observations, then runs the action named by opcion. "save" and
     * "email" build the HTML report, "notify" posts a notification and logs it, and any other
     * value behaves like "email".
     */
    public void dialogoId(final String opcion) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        View mView = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        mBuilder.setView(mView);
        mBuilder.setTitle(getResources().getString(R.string.paciente));
        mBuilder.setMessage(getResources().getString(R.string.paciente_id));
        mBuilder.setIcon(R.mipmap.ic_launcher);
        mBuilder.setCancelable(true);

        final EditText ev = (EditText) mView.findViewById(R.id.edtPacienteId);
        // Earlier input is shown as text; without any, the field shows only a hint. An untouched
        // field therefore stays empty, and the default is applied on accept.
        if (idpat.equals(""))
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        else
            ev.setText(idpat);

        final EditText evObs = (EditText) mView.findViewById(R.id.edtObservaciones);
        if (observ.equals(""))
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        else
            evObs.setText(observ);

        mBuilder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Blank entries become the default id and the no-observations text. After any
                // accept, idpat and observ are non-empty, and the dialog reopens with them as
                // text.
                idpat = ev.getText().toString();
                if (idpat.equals(""))
                    idpat = getResources().getString(R.string.paciente_id_default);
                observ = evObs.getText().toString();
                if (observ.equals(""))
                    observ = getResources().getString(R.string.paciente_sin_obs);

                switch (opcion) {
                    case "save":
                        // The score line uses <br/> because msg goes into the HTML report;
                        // crearScoreHTML turns it back into newlines for the log.
                        crearScoreHTML(getResources().getString(R.string.title_activity_finnegan1),
                                idpat, observ, getResources().getString(R.string.total_score) + total
                                        + "<br/>" + texto, "salvar");
                        break;
                    case "email":
                        crearScoreHTML(getResources().getString(R.string.title_activity_finnegan1),
                                idpat, observ, getResources().getString(R.string.total_score) + total
                                        + "<br/>" + texto, "email");
                        break;
                    case "notify":
                        // Posts the notification first, then writes a log row to the database. The
                        // log line uses a newline because it is plain text.
                        notificar2Score(idpat);
                        String msg1 = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_finnegan1),
                                idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs log1 = new Logs(msg1);
                        db.createLogs(log1);
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_finnegan1),
                                idpat, observ, getResources().getString(R.string.total_score) + total
                                        + "<br/>" + texto, "email");
                        break;
                }
            }
        });
        mBuilder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = mBuilder.create();
        alert.show();
        // Collapsing here takes the darkened overlay away while the dialog is open.
        if (fabMenu.isExpanded())
            fabMenu.collapse();
    }

    /**
     * Builds the HTML report once, then stores it or sends it. "salvar" writes a log row, saves an
     * Assessment with the HTML, total, band text, colour and observations, and confirms with a
     * toast. Any other opcion writes a log row, caches the HTML as score.html and starts the
     * intent from Comun.getSendEmailIntent.
     */
    public void crearScoreHTML(String titulo, String Paciente_ID, String Observaciones, String msg, String opcion) {
        String pacienteId = Paciente_ID;
        // An empty id is replaced here too, so direct calls also get the default.
        if (Paciente_ID.equals(""))
            pacienteId = getResources().getString(R.string.paciente_id_default);
        String HTML = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, pacienteId, Observaciones, msg, color, total);
        if (opcion.equals("salvar")) {
            //create logs
            String msg1 = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
                    titulo,
                    pacienteId,
                    Observaciones,
                    msg.replace("<br/>", "\n"));
            Logs log = new Logs(msg1);
            db.createLogs(log);
            //save score
            Assessment assessment = new Assessment(pacienteId, titulo, HTML, total, texto, color, Observaciones);
            db.createAssessment(assessment);
            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score),
                    Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The log row is written before the file. A failed write or a missing mail app
                // still leaves the email entry in the log.
                String msg1 = Comun.crearMsgLogs(getResources().getString(R.string.email),
                        titulo,
                        pacienteId,
                        Observaciones,
                        msg.replace("<br/>", "\n"));
                Logs log = new Logs(msg1);
                db.createLogs(log);

                Comun.createCachedFile(getActivity(), "score.html", HTML);
                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
                        getResources().getString(R.string.title_activity_finnegan1),
                        getResources().getString(R.string.email_adj), "score.html"));
            } catch (IOException e) {
                // A write failure is printed and shown in a toast.
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the score menu; onOptionsItemSelected handles its alarm and info items.
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Alarm and info both show the same toast and return true to mark the event handled. Other
        // items go to the superclass.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_alarma:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion)
                        , Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_info:
                Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion)
                        , Toast.LENGTH_SHORT).show();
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
        // Requests a collection after the fragment is destroyed; the runtime treats this only as a
        // hint.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the host menu for the screen this fragment was opened from. "lista" in mParam2
        // selects the list entry, and any other value the home entry. mParam2 must be non-null
        // here.
        if (mParam2.equals("lista"))
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }

    // Adds a value to the running total; -1 means "not set" for both.
    public int sumarTotales(int valor, int total) {
        // Example: (3, -1) gives 3, (2, 3) gives 5, (-1, 5) gives 5, and (-1, -1) stays -1. A
        // first value of 0 turns total from -1 to 0, which mostrarResultado reads as scored.
        if (total == -1) {
            if (valor != -1)
                total = valor;
        } else {
            if (valor != -1)
                total += valor;
        }
        return total;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Reached only through onButtonPressed while a host is attached.
         */
        void onFragmentInteraction(Uri uri);
    }

}

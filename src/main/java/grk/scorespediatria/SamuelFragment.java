package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
 * Score de Samuel.
 *
 * A simple {@link Fragment} subclass.
 * Use the {@link SamuelFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SamuelFragment extends Fragment {

    public static final String ARG_SECTION_TITLE = "section_number";
    public static final String ARG_SECTION_OPC = "opcion";

    // Atributos
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private RelativeLayout rlt01;
    private FloatingActionsMenu fabMenu;
    private Tracker mTracker;

    private DatabaseHelper db;

    private Snackbar snack;
    private TextView tv;

    /**
     * Each field holds the points of one answer, or -1 when that item has no answer.
     */
    private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, id6 = -1, id7 = -1, id8 = -1;
    /**
     * A total of -1 means no item has been scored. The colour is the packed int set by
     * mostrarResultado.
     */
    private int total = -1, color = 0;
    private String texto = "", idpat = "", observ = "";
    private static final String TAG = "PediatricScores";

    public SamuelFragment() {
        // Required empty public constructor
    }

    public static SamuelFragment newInstance(String sectionNumber, String opcion) {
        SamuelFragment fragment = new SamuelFragment();
        Bundle args = new Bundle();
        //Añadimos el número de sección como argumento al fragment
        args.putString(ARG_SECTION_TITLE, sectionNumber);
        args.putString(ARG_SECTION_OPC, opcion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu is never called for this fragment.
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
        // The host activity must implement the listener, or attaching fails at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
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
        final View rootView = inflater.inflate(R.layout.fragment_samuel, container, false);
        // Obtenemos los elementos de la vista
        initViews(rootView);

        return rootView;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Obtenemos los elementos de la vista
     *
     * @param rootView elemento padre de vista de fragment_samuel
     */
    public void initViews(View rootView){
        //Actualiza valores iniciales de menu
        ((MainActivity)getActivity()).setChangeMenu();
        ((MainActivity)getActivity()).setActionBarTitle(mParam1);

        // Creamos objeto DatabaseHelper
        db = new DatabaseHelper(getActivity());

        // Obtenemos el framelayout
        final FrameLayout frameLayout = rootView.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent. It only dims the screen while the menu is open.
        frameLayout.getBackground().setAlpha(0);

        fabMenu = rootView.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // While the menu is open, this listener takes every touch on the overlay and
                // collapses the menu. The touch does not reach the views behind it.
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
                // The listener is removed on collapse so that touches pass through to the score
                // again.
                frameLayout.setOnTouchListener(null);
            }
        });

        // Obtenemos cada item del floating button menu
        FloatingActionButton fab1 = rootView.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab2 = rootView.findViewById(R.id.fab_notificar);
        FloatingActionButton fab3 = rootView.findViewById(R.id.fab_guardar);
        FloatingActionButton fab4 = rootView.findViewById(R.id.fab_email);

        // Establecemos las funciones on click  fab1 para la opción limpiar Score
        fab1.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    limpiarScore(rootView);
                }
            });
        // Establecemos las funciones on click  fab2 para la opción notificar on Score
        fab2.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    notificarScore();
                }
            });
        // Establecemos las funciones on click  fab3 para la opción guardar Score
        fab3.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    salvarScore();
                }
            });
        // Establecemos las funciones on click  fab4 para la opción email Score
        fab4.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    enviarScore();
                }
            });

        snack  = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
        View snackLayout = snack.getView();
        tv = snackLayout.findViewById(R.id.snackbar_text);
        // setTextAlignment needs API 17 or higher. Gravity below also centres the text on older
        // versions.
        if(android.os.Build.VERSION.SDK_INT > 16)
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
        tv.setMaxLines(5);
        snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
        // This replaces the LONG duration given to make, so the result bar stays up until it is
        // dismissed.
        snack.setDuration(Snackbar.LENGTH_INDEFINITE);

        // Obtenemos el layout del score para realizar la copia
        rlt01 = rootView.findViewById(R.id.rtl01);

        //Obtenemos referencia en array de valores del spinner del SAM
        final int[] valor1 = getResources().getIntArray(R.array.sam_general01V_array);
        Spinner spn1 = rootView.findViewById(R.id.spnAnorexia);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.sam_general01_array, R.layout.score_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter1.setDropDownViewResource(R.layout.score_spinner_item);
        // Apply the adapter to the spinner
        spn1.setAdapter(adapter1);

        spn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The position indexes the value array, so it must have as many entries as the
                // label array shown in this spinner. An entry of -1 counts as not answered.
                int valor = valor1[pos];
                if(valor != -1)
                    id1 = valor;
                else
                    id1 = -1;

                mostrarResultado();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the item drops out of the sum and the score becomes
                // incomplete.
                id1 = -1;
                mostrarResultado();
            }
        });
        //Obtenemos referencia en array de valores del spinner 2
        final int[] valor2 = getResources().getIntArray(R.array.sam_general01V_array);
        Spinner spn2 = rootView.findViewById(R.id.spnNauseas);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.sam_general01_array, R.layout.score_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter2.setDropDownViewResource(R.layout.score_spinner_item);
        // Apply the adapter to the spinner
        spn2.setAdapter(adapter2);

        spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = valor2[pos];
                if(valor != -1)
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
        //Obtenemos referencia en array de valores del spinner 3
        final int[] valor3 = getResources().getIntArray(R.array.sam_general01V_array);
        Spinner spn3 = rootView.findViewById(R.id.spnMigracion);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(), R.array.sam_general01_array, R.layout.score_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter3.setDropDownViewResource(R.layout.score_spinner_item);
        // Apply the adapter to the spinner
        spn3.setAdapter(adapter3);

        spn3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = valor3[pos];
                if(valor != -1)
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
        //Obtenemos referencia en array de valores del spinner 4
        final int[] valor4 = getResources().getIntArray(R.array.sam_general01V_array);
        Spinner spn4 = rootView.findViewById(R.id.spnFiebre);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(), R.array.sam_general01_array, R.layout.score_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter4.setDropDownViewResource(R.layout.score_spinner_item);
        // Apply the adapter to the spinner
        spn4.setAdapter(adapter4);

        spn4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = valor4[pos];
                if(valor != -1)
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
        //Obtenemos referencia en array de valores del spinner 5
        final int[] valor5 = getResources().getIntArray(R.array.sam_general02V_array);
        Spinner spn5 = rootView.findViewById(R.id.spnDolorp);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(), R.array.sam_general02_array, R.layout.score_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter5.setDropDownViewResource(R.layout.score_spinner_item);
        // Apply the adapter to the spinner
        spn5.setAdapter(adapter5);

        spn5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = valor5[pos];
                if(valor != -1)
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
        //Obtenemos referencia en array de valores del spinner 6
        final int[] valor6 = getResources().getIntArray(R.array.sam_general02V_array);
        Spinner spn6 = rootView.findViewById(R.id.spnDolorc);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(), R.array.sam_general02_array, R.layout.score_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter6.setDropDownViewResource(R.layout.score_spinner_item);
        // Apply the adapter to the spinner
        spn6.setAdapter(adapter6);

        spn6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = valor6[pos];
                if(valor != -1)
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
        //Obtenemos referencia en array de valores del spinner 7
        final int[] valor7 = getResources().getIntArray(R.array.sam_general01V_array);
        Spinner spn7 = rootView.findViewById(R.id.spnLeucocitos);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(getActivity(), R.array.sam_general01_array, R.layout.score_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter7.setDropDownViewResource(R.layout.score_spinner_item);
        // Apply the adapter to the spinner
        spn7.setAdapter(adapter7);

        spn7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = valor7[pos];
                if(valor != -1)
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
        //Obtenemos referencia en array de valores del spinner 8
        final int[] valor8 = getResources().getIntArray(R.array.sam_general01V_array);
        Spinner spn8 = rootView.findViewById(R.id.spnNeutrofilia);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter8 = ArrayAdapter.createFromResource(getActivity(), R.array.sam_general01_array, R.layout.score_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter8.setDropDownViewResource(R.layout.score_spinner_item);
        // Apply the adapter to the spinner
        spn8.setAdapter(adapter8);

        spn8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                int valor = valor8[pos];
                if(valor != -1)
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

    /**
     * Muestra el texto con el resultado del score
     */
    private void mostrarResultado() {
        // The total is rebuilt from all eight answers on every change, so it never depends on the
        // order in which the spinners were touched.
        total = -1;
        // This is the colour while no answer is counted. notificar2Score gives that empty form
        // gris.
        color = -4144960;
        texto = "";

        total = sumarTotales(id1, total);
        total = sumarTotales(id2, total);
        total = sumarTotales(id3, total);
        total = sumarTotales(id4, total);
        total = sumarTotales(id5, total);
        total = sumarTotales(id6, total);
        total = sumarTotales(id7, total);
        total = sumarTotales(id8, total);

        // A result is shown as soon as any one item is answered, so a partial score still gets a
        // band and a colour. Completeness is shown separately by scoreCompleto.
        if(total >= 0) {
            // Bands: 0 to 2, 3 to 6, and 7 or more. Each band sets the colour and text together.
            if(total >= 0 && total <= 2) {
                // These colour literals are compared again in notificar2Score, so a change here
                // must be made there too.
                color = -11751600;
                texto = getResources().getString(R.string.sam_valor_1);
            }
            if(total >= 3 && total <= 6) {
                color = -26624;
                texto = getResources().getString(R.string.sam_valor_2);
            }
            if(total >= 7) {
                color  = -769226;
                texto = getResources().getString(R.string.sam_valor_3);
            }

            Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
        } else {
            tv.setText("");
            snack.show();
        }
        // This runs after the colour is set above, because scoreCompleto tints the icon from that
        // colour.
        scoreCompleto(getView());
    }

    /**
     * The tick icon appears only when all eight answers differ from -1. Otherwise a grey warning
     * icon is shown. This needs the fragment's view to exist and always returns true.
     */
    public boolean scoreCompleto(final View vistaPadre) {

        ImageView img = vistaPadre.findViewById(R.id.txtImg);
        if(id1 != -1 && id2 != -1 && id3 != -1 && id4 != -1 && id5 != -1 && id6 != -1 && id7 != -1 && id8 != -1) {
            img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
            img.setImageResource(R.mipmap.ic_done);
        } else {
            img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
            img.setImageResource(R.mipmap.ic_warning);
        }

        return true;
    }

    // Limpia checkoboxes, radiobuttons y el score de todos los elementos
    public void limpiarScore(View rootView) {
        // The patient id and observations are cleared too, so the next dialog shows the hints
        // again.
        Comun.limpiarScores(rootView, tv, snack);
        idpat = "";
        observ = "";
    }

    // Notifica el score realizado
    public void notificarScore() {
        dialogoId("notify");
    }

    // Salva el score realizado
    public void salvarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    // Envía el score realizado
    public void enviarScore() {
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
    }

    // InfoFragment sobre score realizado
    public void infoScore() {
        //Proceso para reemplazar el fragment actual por InfoFragment
        Bundle argumentos = new Bundle();
        argumentos.putString(ARG_SECTION_TITLE, mParam1);
        argumentos.putString("info", getResources().getString(R.string.info_sam));
        argumentos.putString("link", getResources().getString(R.string.sam_link));
        argumentos.putString("opc", "opcion");
        Fragment newFragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_sam), getResources().getString(R.string.sam_link), "opcion");
        // setArguments replaces any arguments that newInstance set. This bundle carries the title,
        // info text, link and option keys.
        newFragment.setArguments(argumentos);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // Reemplazamos el contenido del fragmento
        transaction.replace(R.id.main_content, newFragment);
        // The back-stack entry lets Back return to this score.
        transaction.addToBackStack(getClass().getName());
        transaction.commit();
        // Restauramos el menú original con el título de la sección
        ((MainActivity)getActivity()).setOriginalMenu(mParam1);
    }

    public void notificar2Score(String idpat) {
        int mColor;
        // Seleccionamos el color adecuado según el valor
        if(color == -11751600)
            mColor = Comun.getColorGoo(getContext(), R.color.verde);
        else if(color == -26624)
            mColor = Comun.getColorGoo(getContext(), R.color.naranja);
        else if(total == -1)
            mColor = Comun.getColorGoo(getContext(), R.color.gris);
        else
            mColor = Comun.getColorGoo(getContext(), R.color.rojo);

        String scoreTittle = getResources().getString(R.string.title_activity_samuel), pattID;

        if(idpat.equals(""))
            pattID = getResources().getString(R.string.paciente_id_default);
        else
            pattID = idpat;

        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(), scoreTittle, pattID, total, texto, mColor);

        //Cerramos el menú flotante si estuviese abierto
        if(fabMenu.isExpanded())
            fabMenu.collapse();
    }

    //Muestra diálogo y después se encarga de llamar a notificar2Score o crearScoreHTML
    public void dialogoId(final String opcion) {
        //Opción del diálogo
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The view is inflated with no parent, because the dialog gives it its own parent in
        // setView.
        View vw = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
        //Introducimos en el Builder la vista con el layout
        builder.setView(vw);
        //Título del diálogo
        builder.setTitle(getResources().getString(R.string.paciente));
        //Mensaje del diálogo
        builder.setMessage(getResources().getString(R.string.paciente_id));
        //Icono del diálogo
        builder.setIcon(R.mipmap.ic_launcher);
        //Cierra el modal al pulsar fuera del cuadro del diálogo
        builder.setCancelable(true);
        //Obtenemos el editText del identificador del paciente
        final EditText ev = vw.findViewById(R.id.edtPacienteId);
        // An empty id shows the default as a hint only. The field itself stays empty.
        if(idpat.equals(""))
            ev.setHint(getResources().getString(R.string.paciente_id_default));
        else
            ev.setText(idpat);

        final EditText evObs = vw.findViewById(R.id.edtObservaciones);
        if(observ.equals(""))
            evObs.setHint(getResources().getString(R.string.paciente_obs));
        else
            evObs.setText(observ);

        //anadimos el botón de aceptación y su respectivo listener
        builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A blank id or observation is replaced by its default text. After accepting,
                // neither field is ever empty.
                idpat = ev.getText().toString();
                if(idpat.equals(""))
                    idpat = getResources().getString(R.string.paciente_id_default);

                observ = evObs.getText().toString();
                if(observ.equals(""))
                    observ = getResources().getString(R.string.paciente_sin_obs);

                // Any option other than "save", "email" or "notify" falls through to email.
                switch(opcion) {
                    case "save":
                        // The summary uses <br/> for HTML. crearScoreHTML turns it back into line
                        // breaks for the log.
                        crearScoreHTML(getResources().getString(R.string.title_activity_samuel), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
                        break;
                    case "email":
                        crearScoreHTML(getResources().getString(R.string.title_activity_samuel), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                    case "notify":
                        // Notifying writes only a log entry and never an assessment.
                        notificar2Score(idpat);
                        // Añadimos el texto a la base de datos de Logs
                        String msgLogs = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_samuel), idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs logs = new Logs(msgLogs);
                        db.createLogs(logs);
                        break;
                    default:
                        crearScoreHTML(getResources().getString(R.string.title_activity_samuel), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
                        break;
                }
            }
        });

        //anadimos el botón de cancelación y su respectivo listener
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        //Cerramos el menú flotante si estuviese abierto
        if(fabMenu.isExpanded())
            fabMenu.collapse();
    }

    //Crea el score en formato HTML para poderlo salvar en la base de datos o enviar por email
    public void crearScoreHTML(String titulo, String idpat2, String observ2, String resumen, String accion) {
        // This repeats the dialog's default so that direct callers with an empty id still get one.
        if(idpat2.equals(""))
            idpat2 = getResources().getString(R.string.paciente_id_default);

        // Guardamos el HTML en un String para luego usarlo
        String htmls = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, titulo, idpat2, observ2, resumen, color, total);

        if(accion.equals("salvar")) {
            // Añadimos el texto a la base de datos de Logs
            String texto = Comun.crearMsgLogs(getResources().getString(R.string.guardar), titulo, idpat2, observ2, resumen.replace("<br/>", "\n"));
            Logs logs = new Logs(texto);
            db.createLogs(logs);
            // Añadimos el texto a la base de datos de Assessment
            Assessment assess = new Assessment(idpat2, titulo, htmls, total, this.texto, color, observ2);
            // Saving writes both a log row and an assessment row, with nothing in between that
            // could stop the second.
            db.createAssessment(assess);

            Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Añadimos el texto a la base de datos de Logs
                String texto = Comun.crearMsgLogs(getResources().getString(R.string.email), titulo, idpat2, observ2, resumen.replace("<br/>", "\n"));
                Logs logs = new Logs(texto);
                // The email log is written before the file is created. If the file write or
                // sending then fails, the log entry still exists.
                db.createLogs(logs);

                // Creamos en cache un archivo html para adjuntarlo al correo
                Comun.createCachedFile(getActivity(), "score.html", htmls);

                startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_samuel), getResources().getString(R.string.email_adj), "score.html"));
            } catch(IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            } catch(ActivityNotFoundException anfe) {
                // This is shown when no activity on the device can handle the email intent.
                Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Obtenemos el menú en forma de xml
        inflater.inflate(R.menu.score, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both items only show the same toast and return true, so the activity does not handle
        // them.
        if (id == R.id.action_alarma) {
            Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
            return true;
        } else if (id == R.id.action_info){
            Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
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
        // mParam2 must be non-null here. The fragment has to be built through newInstance with an
        // option, or this throws. "lista" returns to the list title, and anything else returns to
        // the home title.
        if(mParam2.equals("lista"))
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        else
            ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }

    /**
     * Suma las puntuaciones del score realizado y devuelve el total
     *
     * @param valor Puntuación devuelta por el seleccionador
     * @param total valor actual de la puntuación
     * @return la suma de ambos parametros en función del resultado
     */
    public int sumarTotales(int valor, int total) {
        // A total of -1 means nothing has been counted yet, so the first real value replaces it
        // instead of being added to -1. Worked example: starting at -1, the values 2, -1 and 1
        // give 2, then 2, then 3. The result stays -1 only when every item is -1.
        if(total == -1) {
            if(valor != -1)
                return valor;
            else
                return total;
        } else {
            if(valor != -1)
                return valor + total;
            else
                return total;
        }
    }
}

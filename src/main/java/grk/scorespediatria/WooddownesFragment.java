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
 * {@link WooddownesFragment} - Fragmento uitilizado para realizar la escala de Wood-Downes para el asma.<p>
 * Use la clase {@link WooddownesFragment#newInstance}.<p>
 * Menus: Limpiar, Notificar, Guardar, Email, Info, Alarma
 */
public class WooddownesFragment extends Fragment {

  public static final String ARG_SECTION_TITLE = "section_number";
  public static final String ARG_SECTION_OPC = "opcion";
  private static final String TAG = "PediatricScores";
  private String mParam1;
  private String mParam2;

  private FloatingActionsMenu fabMenu;
  private OnFragmentInteractionListener mListener;
  private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, total = -1;
  private int color = 0;
  private String texto = "", idpat = "", observ = "";
  private Tracker mTracker;
  private RelativeLayout rlt01;
  private Snackbar snack;
  private TextView tv;
  private DatabaseHelper db;

  public WooddownesFragment() {
    // required constructor
  }

  /**
   * Método para obtener una instancia del fragmento usando los parametros suministrados.
   *
   * @param param1 Parametro con el titulo.
   * @param param2 Parametro con la opción.
   * @return instance Instancia del fragmento a devolver.
   */
  public static WooddownesFragment newInstance(String param1, String param2) {
    WooddownesFragment fragment = new WooddownesFragment();
    Bundle args = new Bundle();
    args.putString(ARG_SECTION_TITLE, param1);
    args.putString(ARG_SECTION_OPC, param2);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu is never called for this fragment.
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
    // The host activity must implement the listener; any other host fails as soon as the fragment
    // is attached.
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Released on detach so the fragment keeps no reference to the old activity.
    mListener = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_wooddownes, container, false);
    initViews(view);

    return view;
  }

  /**
   * Método para inicializar los controles de la interfaz.
   *
   * @param view La vista del fragmento.
   */
  public void initViews(View view) {

    ((MainActivity) getActivity()).setChangeMenu();
    ((MainActivity) getActivity()).setActionBarTitle(mParam1);

    db = new DatabaseHelper(getActivity());

    final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
    // The overlay starts fully transparent and is only dimmed while the floating menu is open.
    frameLayout.getBackground().setAlpha(0);

    fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
    fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
      // Cuando se abre el menú...
      @Override
      public void onMenuExpanded() {
        frameLayout.getBackground().setAlpha(240);
        // While the menu is open, any touch on the overlay is consumed and closes the menu, so the
        // controls underneath cannot be used.
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            v.performClick();
            fabMenu.collapse();
            return true;
          }
        });

      }

      // Cuando se cierra el menú...
      @Override
      public void onMenuCollapsed() {
        frameLayout.getBackground().setAlpha(0);
        // Removing the listener lets touches reach the controls behind the overlay again.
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
        limpiarScore(view);
      }
    });

    fab2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        notificarScore();
      }
    });

    fab3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        salvarScore();
      }
    });

    fab4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        enviarScore();
      }
    });

    // Definir snackbar
    snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
    tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
    // setTextAlignment exists only from API 17 onwards, hence the version check. Gravity below
    // centres the text on every version.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
      tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }
    tv.setGravity(Gravity.CENTER_HORIZONTAL);
    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
    tv.setMaxLines(5);
    snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
    // The snackbar is built with LENGTH_LONG but switched to indefinite, so the result stays
    // visible until it is replaced or cleared.
    snack.setDuration(Snackbar.LENGTH_INDEFINITE);

    // Añadir códido para los spinners
    rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

    // Each value array is read by the same position as its label array, so both must have the same
    // length and order. A -1 entry marks a position that does not count towards the total.
    final int[] valores1 = getResources().getIntArray(R.array.wdm_sat02V_array);
    Spinner spn1 = (Spinner) view.findViewById(R.id.spnSat02);
    ArrayAdapter<CharSequence> aa1 = ArrayAdapter.createFromResource(getActivity(), R.array.wdm_sat02_array, R.layout.score_spinner_item);
    aa1.setDropDownViewResource(R.layout.score_spinner_item);
    spn1.setAdapter(aa1);
    spn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the item value, or -1 for a position that does not count, then recomputes the
        // result and the completion icon.
        if (valores1[position] != -1) {
          id1 = valores1[position];
        } else {
          id1 = -1;
        }
        mostrarResultado();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        // With no selection the item goes back to -1, so it drops out of the total and the score
        // shows as incomplete.
        id1 = -1;
        mostrarResultado();
      }
    });

    final int[] valores2 = getResources().getIntArray(R.array.wdm_frecuenciaV_array);
    Spinner spn2 = (Spinner) view.findViewById(R.id.spnFrecuencia);
    ArrayAdapter<CharSequence> aa2 = ArrayAdapter.createFromResource(getActivity(), R.array.wdm_frecuencia_array, R.layout.score_spinner_item);
    aa2.setDropDownViewResource(R.layout.score_spinner_item);
    spn2.setAdapter(aa2);
    spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (valores2[position] != -1) {
          id2 = valores2[position];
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

    final int[] valores3 = getResources().getIntArray(R.array.wdm_sibilanciasV_array);
    Spinner spn3 = (Spinner) view.findViewById(R.id.spnSibilancias);
    ArrayAdapter<CharSequence> aa3 = ArrayAdapter.createFromResource(getActivity(), R.array.wdm_sibilancias_array, R.layout.score_spinner_item);
    aa3.setDropDownViewResource(R.layout.score_spinner_item);
    spn3.setAdapter(aa3);
    spn3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (valores3[position] != -1) {
          id3 = valores3[position];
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

    final int[] valores4 = getResources().getIntArray(R.array.wdm_retraccionesV_array);
    Spinner spn4 = (Spinner) view.findViewById(R.id.spnRetracciones);
    ArrayAdapter<CharSequence> aa4 = ArrayAdapter.createFromResource(getActivity(), R.array.wdm_retracciones_array, R.layout.score_spinner_item);
    aa4.setDropDownViewResource(R.layout.score_spinner_item);
    spn4.setAdapter(aa4);
    spn4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (valores4[position] != -1) {
          id4 = valores4[position];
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
  }

  /**
   * Método para mostrar el total obtenido de la suma de los spinners
   * marcados a través del snackbar. Y cambia la imagen, poniendo el check
   * cuando se completa todos y el triangulo de error caso contrario.
   */
  private void mostrarResultado() {

    // The total starts at -1, meaning "no item chosen yet", so sumarTotales can tell an empty
    // score from a real total of 0.
    total = -1;
    color = -4144960;  // Default
    texto = "";

    // The total is built one item at a time and skips any item still at -1. So a partial score is
    // shown too: with only 2 and 3 chosen the total is 5.
    total = sumarTotales(id1, total);
    total = sumarTotales(id2, total);
    total = sumarTotales(id3, total);
    total = sumarTotales(id4, total);

    // Ranges: 0 to 3 is the first level, 4 to 5 the second, 6 and above the third. For example, 1
    // + 2 + 1 + 0 = 4 falls in the second level. The colour literals set here are compared again
    // in notificar2Score, so the two places must keep the same values.
    if (total >= 0) {
      if (0 <= total && total <= 3) {
        color = -11751600;  // Verde
        texto = getResources().getString(R.string.wdm_valor_1);
      }
      if (4 <= total && total <= 5) {
        color = -26624;  // Naranja
        texto = getResources().getString(R.string.wdm_valor_2);
      }
      if (total >= 6) {
        color = -769226;  // Rojo
        texto = getResources().getString(R.string.wdm_valor_3);
      }
      // Mostrar texto y finalmente mostrar snackbar
      Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
    } else {
      tv.setText("");
      snack.show();
    }

    // getView() is null until onCreateView has returned. This relies on the spinner callbacks
    // firing only after that, once the spinners are laid out.
    scoreCompleto(getView());
  }

  /**
   * Método para poner el icono del score completado o incompleto.
   *
   * @param v La vista completa del fragmento.
   * @return siempre true.
   */
  public boolean scoreCompleto(View v) {
    ImageView img = (ImageView) v.findViewById(R.id.txtImg);
    // The check icon needs all four items chosen, even though mostrarResultado already shows a
    // partial total. It is tinted from the colour of the last computed level.
    if ((id1 != -1) && (id2 != -1) && (id3 != -1) && (id4 != -1)) { // Ok. Todo lleno
      img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
      img.setImageResource(R.mipmap.ic_done);
    } else {
      img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
      img.setImageResource(R.mipmap.ic_warning);
    }
    return true;
  }

  /**
   * Método para limpiar todos los spinners, variables y snackbar para poder usar una nuevo score.
   *
   * @param v La vista completa del fragmento.
   */
  public void limpiarScore(View v) {

    Comun.limpiarScores(v, tv, snack);

    // Clearing these makes the next patient dialog show hints instead of the previous patient's
    // data.
    idpat = "";
    observ = "";
  }

  /**
   * Método que llama al dialogo para escribir la id con el parametro para generar la notificación.
   */
  public void notificarScore() {
    dialogoId("notify");
  }

  /**
   * Método que muestra el toast de función proxima.
   */
  public void salvarScore() {
    Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
  }

  /**
   * Método que muestra el toast de función proxima.
   */
  public void enviarScore() {
    Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();

  }

  /**
   * Método que crea un fragmento para cargar la información de la escala.
   */
  public void infoScore() {
    Bundle bundle = new Bundle();
    bundle.putString(ARG_SECTION_TITLE, mParam1);
    bundle.putString("info", getResources().getString(R.string.info_wdm));
    bundle.putString("link", getResources().getString(R.string.wdm_link));
    bundle.putString("opc", ARG_SECTION_OPC);

    Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_wdm), getResources().getString(R.string.wdm_link), ARG_SECTION_OPC);
    // setArguments replaces the arguments set by newInstance, so this bundle is what the info
    // fragment ends up with.
    fragment.setArguments(bundle);

    getActivity().getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.main_content, fragment)
        .addToBackStack(this.getClass().getName())
        .commit();

    // Cambiar menu
    ((MainActivity) getActivity()).setOriginalMenu(mParam1);
  }

  /**
   * Método para mostrar y generar la notificación.
   *
   * @param idp La id del paciente
   */
  public void notificar2Score(String idp) {
    // Valores para activar en notificacion
    int clr;
    // Any colour other than the first two literals ends up red, except the default set in
    // mostrarResultado when no item is chosen (total -1), which ends up grey.
    if (color == -11751600) {
      clr = Comun.getColorGoo(getContext(), R.color.verde);
    } else if (color == -26624) {
      clr = Comun.getColorGoo(getContext(), R.color.naranja);
    } else if (total == -1) {
      clr = Comun.getColorGoo(getContext(), R.color.gris);
    } else {
      clr = Comun.getColorGoo(getContext(), R.color.rojo);
    }

    String t = getResources().getString(R.string.title_activity_wooddownes);

    if (idp.equals("")) {
      idp = getResources().getString(R.string.paciente_id_default);
    }

    // Crear notificacion
    Comun.createNotification(getActivity(), getActivity().getApplicationContext(),
        this.getClass().getSimpleName(), t, idp, total, texto, clr);

    // The menu is collapsed so the dimmed overlay does not stay up after the notification is
    // created.
    if (fabMenu.isExpanded()) {
      fabMenu.collapse();
    }
  }

  /**
   * Método para mostrar el dialogo para escribir la id con el parametro.
   *
   * @param opcion El parametro a determinar: notificar o guardar
   */
  public void dialogoId(final String opcion) {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    View viewId = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);

    builder.setView(viewId);
    builder.setTitle(getResources().getString(R.string.paciente));
    builder.setMessage(getResources().getString(R.string.paciente_id));
    builder.setIcon(R.mipmap.ic_launcher);
    builder.setCancelable(true);

    final EditText id = (EditText) viewId.findViewById(R.id.edtPacienteId);
    // A patient id entered earlier is filled in again; otherwise only the hint is shown.
    if (idpat.equals("")) {
      id.setHint(getResources().getString(R.string.paciente_id_default));
    } else {
      id.setText(idpat);
    }

    final EditText obs = (EditText) viewId.findViewById(R.id.edtObservaciones);
    if (observ.equals("")) {
      obs.setHint(getResources().getString(R.string.paciente_obs));
    } else {
      obs.setText(observ);
    }

    builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // An empty patient id or observation is replaced by the default strings before it is used
        // in the notification, log or HTML.
        idpat = id.getText().toString();
        if (idpat.equals("")) {
          idpat = getResources().getString(R.string.paciente_id_default);
        }
        observ = obs.getText().toString();
        if (observ.equals("")) {
          observ = getResources().getString(R.string.paciente_sin_obs);
        }
        // Only "notify" and "save" are told apart; any other option goes down the email path.
        switch (opcion) {
          case "notify": // notificar
            notificar2Score(idpat);
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_wooddownes), idpat, observ, getResources().getString(R.string.total_score) + total
                + "\n" + texto);
            final Logs logs = new Logs(msg);
            db.createLogs(logs);
            break;
          case "save":
            crearScoreHTML(getResources().getString(R.string.title_activity_wooddownes), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
            break;
          default:
            crearScoreHTML(getResources().getString(R.string.title_activity_wooddownes), idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
            break;
        }
      }
    });
    builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();

    if (fabMenu.isExpanded()) {
      fabMenu.collapse();
    }
  }

  /**
   * Método para crear el HTML del score y guardarlo o enviarlo por email.
   *
   * @param grupo El titulo del score
   * @param id    La id del paciente.
   * @param obs   Las observaciones del paciente.
   * @param total El texto del score
   * @param param El parametro a determinar: guardar o email
   */
  public void crearScoreHTML(String grupo, String id, String obs, String total, String param) {
    // Crear el html a partir de las variables obtenidas y guardarla o enviarla por email
    if (id.equals("")) {
      id = getResources().getString(R.string.paciente_id_default);
    }

    // this.total is the numeric score; the parameter total is the text shown to the user.
    String scoreHTML = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, grupo, id, obs, total, color, this.total);

    if (param.equals("salvar")) {
      // Guardar logs
      String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), grupo, id, obs, total.replace("<br/>", "\n"));
      final Logs logs = new Logs(msg);
      db.createLogs(logs);
      // Guardar score
      Assessment assessment = new Assessment(id, grupo, scoreHTML, this.total, texto, color, obs);
      db.createAssessment(assessment);

      Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
    } else {
      try {
        // The log entry is written before the file and the email app are tried. So it stays
        // recorded even when no app can take the intent.
        String msg = Comun.crearMsgLogs(getResources().getString(R.string.email), grupo, id, obs, total.replace("<br/>", "\n"));
        final Logs logs = new Logs(msg);
        db.createLogs(logs);

        // The attachment name passed to the email intent must match this cache file name.
        Comun.createCachedFile(getActivity(), "score.html", scoreHTML);

        startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
            getResources().getString(R.string.title_activity_wooddownes),
            getResources().getString(R.string.email_adj), "score.html"));
      } catch (IOException e) {
        e.printStackTrace();
        Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
      } catch (ActivityNotFoundException e) {
        // Raised when no activity can handle the send intent; the user gets a toast instead of a
        // crash.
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
      // Info and alarm only show the "coming soon" toast. Returning true marks the item as
      // handled.
      case R.id.action_info:
        Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
        return true;
      case R.id.action_alarma:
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

    // mParam2 comes only from the arguments set in newInstance and must not be null here. "lista"
    // brings back the list menu; any other value brings back the home menu.
    if (mParam2.equals("lista")) { // Lista
      // Cambiar menu
      ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
    } else {
      // Cambiar menu
      ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
    }
  }

  /**
   * Método para sumar los totales de cada segmento del score.
   *
   * @param id Valor entero a agregar al total.
   * @param tot Valor entero con el total actual.
   *
   * @return tot Valor entero resultante de la sumatoria.
   */
  public int sumarTotales(int id, int tot) {
    // -1 is the sentinel for both "item not chosen" and "nothing summed yet". The first chosen
    // value replaces the sentinel instead of being added to it. For example, (-1, 2) gives 2, (2,
    // 3) gives 5 and (5, -1) stays 5. A chosen value of 0 turns -1 into 0, which then counts as a
    // valid total.
    if (tot == -1) { // Es primera vez, no sumar
      if (id != -1) {
        tot = id;
      }
    } else {
      if (id != -1) { // Sumar
        tot = tot + id;
      }
    }
    return tot;
  }


  /**
   * {@link OnFragmentInteractionListener} es una interfaz para manejar eventos de la
   * actividad que contiene el fragmento.
   */
  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
  }

}

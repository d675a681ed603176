package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link MorrayFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MorrayFragment extends Fragment {
  private static final String TAG = "PediatricScores";
  public static final String ARG_SECTION_TITLE = "section_number";
  public static final String ARG_SECTION_OPC = "opcion";

  private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, total = -1, color = 0;
  private String texto = "", idpat = "", observ = "";
  private String mParam1;
  private String mParam2;

  private OnFragmentInteractionListener mListener;
  private Tracker mTracker;
  private TextView tv;
  private Snackbar snack;
  private RelativeLayout rlt01;
  private DatabaseHelper db;

  private FloatingActionsMenu fabMenu;

  public MorrayFragment() {
    // Required empty public constructor
  }

  /**
   * param1 becomes the action bar title and the section name. param2 picks the menu restored in
   * onDestroyView.
   */
  public static MorrayFragment newInstance(String param1, String param2) {
    MorrayFragment fragment = new MorrayFragment();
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
    // Fails fast at attach time if the host cannot receive interaction callbacks.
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
    View rootView = inflater.inflate(R.layout.fragment_morray, container, false);
    initViews(rootView);
    return rootView;
  }

  public void initViews(final View rootView) {

    //Cambiamos el menu a ese fragment
    ((MainActivity)getActivity()).setChangeMenu();
    //Colocamos el titulo de la ActionBar
    ((MainActivity)getActivity()).setActionBarTitle(mParam1);

    //creamos la base de datos
    db = new DatabaseHelper(getActivity());

    final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
    //ocultar el sombreado del fondo del layoutInflater
    frameLayout.getBackground().setAlpha(0);

    //Inicio codigo fabMenu
    fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
    fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener(){
      @Override
      public void onMenuExpanded() {
        //activar sombreado si el menu se expande
        frameLayout.getBackground().setAlpha(240);

        //comprobar si el usuario toca en el fondo sombreado para cerrar el menu completo
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            v.performClick();
            //Si el usuario toca en el fondo estando el fabMenu expandido cerrarlo
            fabMenu.collapse();
            //bloquea el evento
            return true;
          }
        });
      }
      @Override
      public void onMenuCollapsed() {
        //cuando se encoja el signo + desactivar el sombreado
        frameLayout.getBackground().setAlpha(0);
        // Removing the listener lets touches reach the content again once the menu is closed.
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

    //Fin codigo fabMenu

    //snackbar inferior de la pantalla
    snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
    tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
    // setTextAlignment exists only from API 17. Older versions rely on the gravity below for
    // centring.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
      tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }
    tv.setGravity(Gravity.CENTER_HORIZONTAL);
    //cambiamos el tamaño de la letra
    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
    tv.setMaxLines(5);  // show multiple line
    //establecemos el color del snackbar
    snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(),R.color.colorPrimary));
    // The snackbar stays until replaced, so the current score is always on screen. The LENGTH_LONG
    // passed to make is overridden here.
    snack.setDuration(Snackbar.LENGTH_INDEFINITE);

    //creamos el relativelayout para la creacion de la imagen del score
    rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01); //layout en el xml

    // The value array is indexed by spinner position, so it must be at least as long as the label
    // array. An entry of -1 marks a position that is not an answer. Spinners fire onItemSelected
    // for their initial selection, so the result is computed once the layout is shown.
    final int[] selectedValues1 = getResources().getIntArray(R.array.mor_corticalV_array);
    Spinner spinner1 = (Spinner) rootView.findViewById(R.id.spnCortical);
    ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
        R.array.mor_cortical_array, R.layout.score_spinner_item);
    adapter1.setDropDownViewResource(R.layout.score_spinner_item);
    spinner1.setAdapter(adapter1);
    spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // An item was selected. You can retrieve the selected item using
        // parent.getItemAtPosition(position)
        int valor = selectedValues1[pos];
        if (valor != -1){
          id1 = valor;
        } else {
          //el primer valor no se coje porque puede ser el texto de informacion
          id1 = -1;
        }
        mostrarResultado();
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        id1 = -1;
        mostrarResultado();
      }
    });

    final int[] selectedValues2 = getResources().getIntArray(R.array.mor_rluminosoV_array);
    Spinner spinner2 = (Spinner) rootView.findViewById(R.id.spnLuminoso);
    ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
        R.array.mor_rluminoso_array, R.layout.score_spinner_item);
    adapter2.setDropDownViewResource(R.layout.score_spinner_item);
    spinner2.setAdapter(adapter2);
    spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // An item was selected. You can retrieve the selected item using
        // parent.getItemAtPosition(position)
        int valor = selectedValues2[pos];
        if (valor != -1){
          id2 = valor;
        } else {
          //el primer valor no se coje porque puede ser el texto de informacion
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

    final int[] selectedValues3 = getResources().getIntArray(R.array.mor_roculoV_array);
    Spinner spinner3 = (Spinner) rootView.findViewById(R.id.spnOculo);
    ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
        R.array.mor_roculo_array, R.layout.score_spinner_item);
    adapter3.setDropDownViewResource(R.layout.score_spinner_item);
    spinner3.setAdapter(adapter3);
    spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // An item was selected. You can retrieve the selected item using
        // parent.getItemAtPosition(position)
        int valor = selectedValues3[pos];
        if (valor != -1){
          id3 = valor;
        } else {
          //el primer valor no se coje porque puede ser el texto de informacion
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

    final int[] selectedValues4 = getResources().getIntArray(R.array.mor_rcornealV_array);
    Spinner spinner4 = (Spinner) rootView.findViewById(R.id.spnCorneal);
    ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(),
        R.array.mor_rcorneal_array, R.layout.score_spinner_item);
    adapter4.setDropDownViewResource(R.layout.score_spinner_item);
    spinner4.setAdapter(adapter4);
    spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // An item was selected. You can retrieve the selected item using
        // parent.getItemAtPosition(position)
        int valor = selectedValues4[pos];
        if (valor != -1){
          id4 = valor;
        } else {
          //el primer valor no se coje porque puede ser el texto de informacion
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

    final int[] selectedValues5 = getResources().getIntArray(R.array.mor_respiracionV_array);
    Spinner spinner5 = (Spinner) rootView.findViewById(R.id.spnRespiracion);
    ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(),
        R.array.mor_respiracion_array, R.layout.score_spinner_item);
    adapter5.setDropDownViewResource(R.layout.score_spinner_item);
    spinner5.setAdapter(adapter5);
    spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // An item was selected. You can retrieve the selected item using
        // parent.getItemAtPosition(position)
        int valor = selectedValues5[pos];
        if (valor != -1){
          id5 = valor;
        } else {
          //el primer valor no se coje porque puede ser el texto de informacion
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

  }

  private void mostrarResultado() {

    //0.El valor por defecto
    total = -1;
    //establecemos el color por defecto
    color = Color.parseColor("#C0C0C0");
    texto = "";

    //1.Calculamos el total de la puntuación
    total = sumarTotales(id1,total);
    total = sumarTotales(id2,total);
    total = sumarTotales(id3,total);
    total = sumarTotales(id4,total);
    total = sumarTotales(id5,total);

    //2.Cambiamos el color y el texto a resaltar en el snackbar
    if (total >= 0) {
      color = Color.parseColor("#4CAF50");
      if (total >= 0 && total <= 3) {
        texto = getResources().getString(R.string.mor_valor_1);
        color = Color.parseColor("#F44336");
      }
      //3.Mostramos el valor en el snackbar del score
      Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
    }else{ //5.La falta de un valor deja el snackbar sin texto
      tv.setText("");
      snack.show();
    }
    //4.Comprobamos si el score esta completo
    scoreCompleto(getView());

  }

  public boolean scoreCompleto(View rootView){
    //Codigo para comprobar que se han introducido los datos necesarios
    ImageView iv = (ImageView) rootView.findViewById(R.id.txtImg);
    // Complete means all five items are answered. The icon colour comes from the colour last set
    // by mostrarResultado.
    if (id1 == -1 || id2 == -1 || id3 == -1 || id4 == -1 || id5 == -1) {
      iv.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
      iv.setImageResource(R.mipmap.ic_warning);
    } else {
      iv.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
      iv.setImageResource(R.mipmap.ic_done);
    }
    return true;
  }


  public void limpiarScore(View rootView) {
    //limpiar el score y colocarlo a 0
    Comun.limpiarScores(rootView,tv,snack);
    //retornar a por defecto el idpaciente y la observacion
    idpat= "";
    observ= "";
  }

  public void notificarScore(){
    dialogoId("notify");
  }

  public void salvarScore(){
    //SALVAR EN HMTL a travez de un dio
    dialogoId("save");
  }

  public void enviarScore(){
    //ENVIAR POR CORREO ELECTRONICO el hmtl a travez de un dio
    dialogoId("email");
  }

  //Muestra informacion del score usand otro fragment dentro
  public void infoScore(){

    Bundle bundle = new Bundle();
    bundle.putString("section_number", mParam1);
    bundle.putString("info", getResources().getString(R.string.info_mor));
    bundle.putString("link", getResources().getString(R.string.mor_link));
    bundle.putString("opc", "opcion");

    Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_mor), getResources().getString(R.string.mor_link),
        "opcion");

    // setArguments replaces the bundle that newInstance stored, so this bundle's keys are what
    // InfoFragment receives.
    fragment.setArguments(bundle);

    // Added to the back stack so Back returns to this score.
    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).addToBackStack(this.getClass().getName()).commit();
    ((MainActivity)getActivity()).setOriginalMenu(mParam1);

  }

  public void notificar2Score(String idpaciente){
    // This local colour shadows the field; this.color is the score colour computed by
    // mostrarResultado. Any score colour that matches neither constant falls through to rojo,
    // except an empty form (total -1), which gets gris.
    int color = 0;
    //Crear la notificacion a nivel de sistema
    if(this.color==-11751600){
      color = Comun.getColorGoo(getContext(),R.color.verde);
    }else if(this.color == -26624){
      color = Comun.getColorGoo(getContext(),R.color.naranja);
    }else if(total == -1){
      color = Comun.getColorGoo(getContext(),R.color.gris);
    }else{
      color = Comun.getColorGoo(getContext(),R.color.rojo);
    }

    //colocamos el titulo de la notificacion
    String title = getResources().getString(R.string.title_activity_morray);

    // A blank patient id is replaced by the default label, so the notification never shows an
    // empty id.
    if(idpaciente.equals("")) idpaciente = getResources().getString(R.string.paciente_id_default);
    Comun.createNotification(getActivity(),getActivity().getApplicationContext(), this.getClass().getSimpleName(), title, idpaciente, total, texto, color);

    if(fabMenu.isExpanded()){
      fabMenu.collapse();
    }
  }

  /**
   * Builds the patient dialog shared by notify, save and email. idpat and observ persist between
   * dialogs, so the fields are prefilled with the last accepted values. Until then they show only
   * hints.
   */
  public void dialogoId(final String opcion){

    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
    LayoutInflater inflaterLayout = getActivity().getLayoutInflater();
    final View dialogLayout = inflaterLayout.inflate(R.layout.id_dialog, null);
    dialog.setView(dialogLayout);

    dialog.setTitle(getResources().getString(R.string.paciente));
    dialog.setMessage(getResources().getString(R.string.paciente_id)); //setMessage
    dialog.setIcon(R.mipmap.ic_launcher);
    dialog.setCancelable(true);

    final EditText ev1 = (EditText) dialogLayout.findViewById(R.id.edtPacienteId);
    if(idpat.equals("")){
      ev1.setHint(getResources().getString(R.string.paciente_id_default));
    }else{
      ev1.setText(idpat);
    }
    final EditText ev2 = (EditText) dialogLayout.findViewById(R.id.edtObservaciones);
    if(observ.equals("")){
      ev2.setHint(getResources().getString(R.string.paciente_obs));
    }else{
      ev2.setText(observ);
    }

    dialog.setPositiveButton(getResources().getString(R.string.aceptar) , new  DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        //establecemos el valor del idpaciente para poder ser usado despues
        idpat = ev1.getText().toString();
        // Blank input is stored as the default labels. After one accepted dialog, idpat and observ
        // are never empty until limpiarScore resets them.
        if(idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
        observ = ev2.getText().toString();
        if(observ.equals("")) observ = getResources().getString(R.string.paciente_sin_obs);
        switch (opcion) {
          case "notify":
            //Crear la notificacion a nivel de sistema
            notificar2Score(idpat);
            String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar), getResources().getString(R.string.title_activity_morray), idpat, observ, getResources().getString(R.string.total_score)+total+"\n"+texto);
            Logs log = new Logs(msg);
            //creamos la entrada en logs para indicar que se ha notificado el score
            db.createLogs(log);
            break;
          case "save":
            //SALVAR EN HTML
            crearScoreHTML(getResources().getString(R.string.title_activity_morray), idpat, observ, getResources().getString(R.string.total_score)+total+"<br/>"+texto, "salvar");
            break;
          // Any opcion other than "notify" or "save" takes the email path.
          default:
            //ENVIAR POR CORREO EL HTML
            crearScoreHTML(getResources().getString(R.string.title_activity_morray), idpat, observ ,getResources().getString(R.string.total_score)+total+"<br/>"+texto, "email");
            break;
        }
      }
    });
    dialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
    AlertDialog alertDialog = dialog.create();
    alertDialog.show();

    // The dialog is shown without blocking, so the menu collapses straight away, while the dialog
    // is still open.
    if(fabMenu.isExpanded()){
      fabMenu.collapse();
    }
  }

  /**
   * The total parameter is the display string and shadows the int field; this.total is the numeric
   * score. The log copy turns "<br/>" into newlines so the log text has no HTML breaks.
   */
  public void crearScoreHTML(String title, String idpaciente, String observacion, String total, String accion){
    if(idpaciente.equals("")) idpaciente = getResources().getString(R.string.paciente_id_default);
    String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, title, idpaciente, observacion, total, color, this.total);
    if(accion.equals("salvar")) {
      //se crea el mensaje para el log
      String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar), title, idpaciente, observacion, total.replace("<br/>", "\n"));
      Logs log = new Logs(msg);
      //creamos la entrada en logs para indicar que se ha guardado el score
      db.createLogs(log);

      // The log entry is written before the assessment, so a save always leaves a log line even if
      // createAssessment fails.
      Assessment assess = new Assessment(idpaciente, title, html, this.total, texto, color, observacion);
      //salvar en la base de datos
      db.createAssessment(assess);
      Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score),Toast.LENGTH_SHORT).show();
    }else{
      try {
        // The log entry is written before the cache file and the intent. An email attempt is
        // therefore logged even when file creation throws IOException or no activity handles the
        // send intent. Both are reported to the user.
        String msg = Comun.crearMsgLogs(getResources().getString(R.string.email), title, idpaciente, observacion, total.replace("<br/>", "\n"));
        Logs log = new Logs(msg);
        //creamos la entrada en logs para indicar que se ha enviado el score
        db.createLogs(log);
        //creamos un archvio html en cache y lo enviamos
        Comun.createCachedFile(getActivity(), "score.html", html);
        // The intent refers to the file by the same name, "score.html", that createCachedFile just
        // wrote; both names must match.
        startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send), getResources().getString(R.string.title_activity_morray), getResources().getString(R.string.email_adj), "score.html"));
      } catch (IOException e){
        e.printStackTrace();
        Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
      } catch (ActivityNotFoundException ex) {
        Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
      }
    }

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
    //menu para generar alarmas
    inflater.inflate(R.menu.score, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle navigation view item clicks here.
    switch (item.getItemId()) {
      case R.id.action_info:
        infoScore();
        return true;
      case R.id.action_alarma:
        Comun.dialogoAlarm(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.title_activity_morray), 1, 120, 5, this.getClass().getSimpleName());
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
    // mParam2 must come from newInstance; if it was created without arguments, equals on null
    // throws here. Only "lista" restores the list menu, and any other value restores home.
    if(mParam2.equals("lista"))
      ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
    else
      ((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));

  }

  /**
   * Folds one item into the running total, with -1 meaning "not answered" for both the item and
   * the total. The total stays -1 only until the first answered item, which replaces it; after
   * that, answered items are added and unanswered ones are skipped. Example: items -1, 2, 1, -1, 0
   * give -1, 2, 3, 3, 3.
   */
  public int sumarTotales(int valor_id, int total){
    if (total == -1){
      if(valor_id != -1){ //si anteriormente habia sido contestado la pregunta
        total = valor_id;
      }//Si es el primer id de las preguntas
    } else { //sino es el primer id de las preguntas
      if(valor_id != -1){ //si anteriormente habia sido contestado la pregunta
        total+= valor_id;
      } //else continue
    }
    return total;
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

}

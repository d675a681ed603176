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
 * Fragment responsable de la creacion y de las acciones del Score de Steward
 */
public class StewardFragment extends Fragment {
	private static final String TAG = "PediatricScores";
	private OnFragmentInteractionListener mListener;

	public static final String ARG_SECTION_TITLE = "section_number";
	public static final String ARG_SECTION_OPC = "opcion";

	// Elementos del Layout
	private TextView tv;
	private Snackbar snack;
	private FloatingActionsMenu fabMenu;
	private RelativeLayout rlt01;

	// Variables de Data
	private int id1 = -1;
	private int id2 = -1;
	private int id3 = -1;
	private int total = -1;
	private int color = 0;
	private String texto = "", idpat = "", observ = "";
	private String mParam1;
	private String mParam2;
	private DatabaseHelper db;
	private Tracker mTracker;

	public StewardFragment() {
		// Required empty public constructor
	}

	/**
	 * Creacion del Fragment
	 * @param sectionNumber Titulo de la Seccion
	 * @param opcion Opcion
	 * @return Instancia del Fragment
	 */
	public static StewardFragment newInstance(String sectionNumber, String opcion) {
		StewardFragment fragment = new StewardFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, sectionNumber);
		args.putString(ARG_SECTION_OPC, opcion);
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
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			// The host activity must implement the listener. Attaching to any other context fails
			// immediately.
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_steward, container, false);

		initViews(view);

		return view;
	}

	/**
	 * Creación de los elementos y Views
	 * @param view Vista
	 */
	public void initViews(final View view){
		((MainActivity) getActivity()).setChangeMenu();
		((MainActivity) getActivity()).setActionBarTitle(mParam1);

		db = new DatabaseHelper(getActivity());

		/* Floating Menu */
		final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
		frameLayout.getBackground().setAlpha(0);
		fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);

		fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
			@Override
			public void onMenuExpanded() {
				// The overlay is invisible (alpha 0) while the menu is collapsed and almost opaque
				// (240 of 255) while it is expanded.
				frameLayout.getBackground().setAlpha(240);
				// While the menu is open, any touch on the overlay collapses it. Returning true
				// consumes the touch, so the views underneath get nothing.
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
				// Removing the listener lets touches reach the content again once the menu is
				// closed.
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

		/* End Floating Menu */

		/* Snackbar */
		snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
		tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
		// setTextAlignment exists only from API 17 onward. On older versions, centering relies on
		// the gravity set below.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		}
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
		tv.setMaxLines(5);
		snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
		// With an indefinite duration, the result stays on screen until it is replaced, instead of
		// disappearing after the long timeout.
		snack.setDuration(Snackbar.LENGTH_INDEFINITE);
		/* End Snackbar */

		//Inicializacion Layout
		rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);

		/* Spinner1 */
		final int [] sValues1 = getResources().getIntArray(R.array.ste_concienciaV_array);

		Spinner spinner4 = (Spinner) view.findViewById(R.id.spnConciencia);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(
				getActivity(), R.array.ste_conciencia_array, R.layout.score_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter4.setDropDownViewResource(R.layout.score_spinner_item);
		// Apply the adapter to the spinner
		spinner4.setAdapter(adapter4);

		spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Each value array must have the same length and order as its text array, because
				// the selected position indexes it directly. A -1 entry marks an option that gives
				// no score.
				int val = sValues1[position];

				// Both branches store val. The -1 case is spelled out to keep the "not scored"
				// sentinel the same one that sumarTotales and scoreCompleto test.
				if (val != -1) {
					id1 = val;
				} else {
					id1 = -1;
				}
				// Calcular el Score e Interpretacion
				mostrarResultado();
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				id1 = -1;
				// Calcular el Score e Interpretacion
				mostrarResultado();
			}
		});
		/* End Spinner1 */

		/* Spinner2 */
		final int [] sValues2 = getResources().getIntArray(R.array.ste_ventilacionV_array);

		Spinner spinner5 = (Spinner) view.findViewById(R.id.spnVentilacion);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(
				getActivity(), R.array.ste_ventilacion_array, R.layout.score_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter5.setDropDownViewResource(R.layout.score_spinner_item);
		// Apply the adapter to the spinner
		spinner5.setAdapter(adapter5);

		spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				int val = sValues2[position];

				if (val != -1) {
					id2 = val;
				} else {
					id2 = -1;
				}
				// Calcular el Score e Interpretacion
				mostrarResultado();
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				id2 = -1;
				// Calcular el Score e Interpretacion
				mostrarResultado();
			}
		});
		/* End Spinner2 */

		/* Spinner3 */
		final int [] sValues3 = getResources().getIntArray(R.array.ste_movimientosV_array);

		Spinner spinner6 = (Spinner) view.findViewById(R.id.spnMovimientos);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(
				getActivity(), R.array.ste_movimientos_array, R.layout.score_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter6.setDropDownViewResource(R.layout.score_spinner_item);
		// Apply the adapter to the spinner
		spinner6.setAdapter(adapter6);

		spinner6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				int val = sValues3[position];

				if (val != -1) {
					id3 = val;
				} else {
					id3 = -1;
				}
				// Calcular el Score e Interpretacion
				mostrarResultado();
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				id3 = -1;
				// Calcular el Score e Interpretacion
				mostrarResultado();
			}
		});
		/* End Spinner3 */

	}

	/**
	 * Mostrar en el Snackbar el resultado del Score y su texto interpretativo
	 */
	private void mostrarResultado() {
		// Starts from the -1 sentinel so that a spinner left at -1 adds nothing. The default color
		// covers the case where nothing is selected.
		total = -1;
		color = -4144960;
		texto = "";

		total = sumarTotales(id1, total);
		total = sumarTotales(id2, total);
		total = sumarTotales(id3, total);

		// This is true as soon as any one spinner has a value, so the snackbar can show a partial
		// total. Only scoreCompleto checks that all three are filled.
		if(total >= 0) {
			// Only a total of exactly 6 gets the first color and the interpretation text. Any
			// other total gets the second color with an empty text.
			if (total == 6) {
				// notificar2Score compares against these exact values (-11751600 and -26624) to
				// choose verde or naranja. Any other value there becomes rojo, so changing a value
				// here means changing it there too.
				color = -11751600;
				texto = getResources().getString(R.string.ste_valor_1);
			} else {
				color = -26624;
			}
			Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
		}else{
			tv.setText("");
			snack.show();
		}

		scoreCompleto(getView());
	}

	/**
	 * Marca visualmente si el Score esta completo o no
	 * @param view Vista
	 * @return Siempre true
	 */
	public boolean scoreCompleto(View view){
		ImageView img = (ImageView) view.findViewById(R.id.txtImg);

		// The done icon takes the result color only when all three ids differ from -1. Otherwise
		// the icon is grey with a warning.
		if(id1 != -1 && id2 != -1 && id3 != -1) {
			img.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
			img.setImageResource(R.mipmap.ic_done);
		}else{
			img.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
			img.setImageResource(R.mipmap.ic_warning);
		}
		return true;
	}

	/**
	 * Limpia la puntuación de un score
	 */
	public void limpiarScore(View view) {
		Comun.limpiarScores(view, tv, snack);
		// Clearing these makes the next patient dialog show hints instead of the previous
		// patient's data.
		idpat = "";
		observ = "";
	}

	/**
	 * Elegir Notificar el Score
	 */
	public void notificarScore() {
		dialogoId("notify");
	}

	/**
	 * Salvar el Score como HTML
	 */
	public void salvarScore() {
		Toast.makeText(getActivity(),
				getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Enviar el Score como HTML
	 */
	public void enviarScore() {
		Toast.makeText(getActivity(),
				getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Info Score con informacion referida al Score
	 */
	public void infoScore(){
		Bundle bundle = new Bundle();
		bundle.putString(ARG_SECTION_TITLE, mParam1);
		bundle.putString("info", getResources().getString(R.string.info_ste));
		bundle.putString("link", getResources().getString(R.string.ste_link));
		bundle.putString("opc", ARG_SECTION_OPC);

		Fragment info = InfoFragment.newInstance(mParam1,
                getResources().getString(R.string.info_ste),
                getResources().getString(R.string.ste_link),
                ARG_SECTION_OPC);
		info.setArguments(bundle);

		// Adding the transaction to the back stack makes Back return to this score instead of
		// leaving it.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content, info)
				.addToBackStack(this.getClass().getName())
				.commit();

		MainActivity ma = (MainActivity) getActivity();
        ma.setOriginalMenu(mParam1);
	}

	/**
	 * Notificacion del Score
	 * @param idpatient ID Paciente
	 */
	public void notificar2Score(String idpatient){
		int color2 = color;
		String titulo = getResources().getString(R.string.title_activity_steward);
		String pId = idpatient;

		// Translates the stored color value into the notification color. The default value used
		// when nothing is selected (total -1) ends up as gris.
		if(color2 == -11751600){
			color2 = Comun.getColorGoo(getContext(), R.color.verde);
		}else if(color2 == -26624){
			color2 = Comun.getColorGoo(getContext(), R.color.naranja);
		}else if(total == -1){
			color2 = Comun.getColorGoo(getContext(), R.color.gris);
		}else{
			color2 = Comun.getColorGoo(getContext(), R.color.rojo);
		}

		if(pId.equals("")){
			pId = getResources().getString(R.string.paciente_id_default);
		}

		Comun.createNotification(getActivity(),
                getActivity().getApplicationContext(),
                this.getClass().getSimpleName(),
                titulo,
                pId,total,texto,color2);

		if(fabMenu.isExpanded()){
			fabMenu.collapse();
		}
	}

	/**
	 * Pide el Id del paciente
	 * @param opcion Opcion elegida
	 */
	public void dialogoId(final String opcion){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.id_dialog,null);
		builder.setView(dialogView);

		builder.setTitle(getResources().getString(R.string.paciente));
		builder.setMessage(getResources().getString(R.string.paciente_id));
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setCancelable(true);

		final EditText edtPaciente = (EditText) dialogView.findViewById(R.id.edtPacienteId);

		// An empty idpat means no patient has been entered since the last clear, so the field
		// shows a hint instead of text.
		if(idpat.equals("")){
			edtPaciente.setHint(getResources().getString(R.string.paciente_id_default));
		}else{
			edtPaciente.setText(idpat);
		}

		final EditText edtObservaciones = (EditText) dialogView.findViewById(R.id.edtObservaciones);

		if(observ.equals("")){
			edtObservaciones.setHint(getResources().getString(R.string.paciente_obs));
		}else{
			edtObservaciones.setText(observ);
		}

		builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				idpat = edtPaciente.getText().toString();
				// Empty fields are replaced with defaults before use. As a result, idpat and
				// observ are never empty after the dialog is accepted, and the next dialog shows
				// them prefilled.
				if (idpat.equals("")) {
					idpat = getResources().getString(R.string.paciente_id_default);
				}

				observ = edtObservaciones.getText().toString();
				if (observ.equals("")) {
					observ = getResources().getString(R.string.paciente_sin_obs);
				}

				// "notify" raises a notification and writes a log entry, and "save" stores the
				// assessment. Any other option falls through to sending by email.
				switch (opcion){
					case "notify":
						notificar2Score(idpat);
                        // Manda un mensaje de log
                        String msg = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
                                getResources().getString(R.string.title_activity_steward), idpat, observ,
                                getResources().getString(R.string.total_score) + total + "\n" + texto);
                        Logs l = new Logs(msg);
                        db.createLogs(l);
						break;
					case "save":
						crearScoreHTML(getResources().getString(R.string.title_activity_steward), idpat, observ,
								getResources().getString(R.string.total_score)+total+"<br/>"+texto,"salvar");
						break;
					default:
						crearScoreHTML(getResources().getString(R.string.title_activity_steward), idpat, observ,
								getResources().getString(R.string.total_score)+total+"<br/>"+texto,"email");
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

		AlertDialog a = builder.create();
		a.show();

		// The dialog is already showing, so the floating menu is collapsed and its overlay does
		// not stay over the screen.
		if(fabMenu.isExpanded()){
			fabMenu.collapse();
		}
	}

	/**
	 * Lo que se envia o guarda en HTML
	 * @param score Nombre del Score
	 * @param idpatient ID Paciente
	 * @param observaciones Observaciones Paciente
	 * @param resultado Resultado evaluacion Score
	 * @param accion Accion elegida
	 */
	public void crearScoreHTML(String score, String idpatient, String observaciones, String resultado,String accion){
		String idpaciente = idpatient;
		// An empty id falls back to the default patient id, so the HTML, the log and the stored
		// assessment always carry an id.
		if(idpatient.equals("")){
			idpaciente = getResources().getString(R.string.paciente_id_default);
		}

		String s = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, score, idpaciente, observaciones, resultado, color, total);

		// Only the exact string "salvar" saves to the database. Every other action takes the email
		// path.
		if(accion.equals("salvar")){
			// Guarda en BBDD el String en HTML
			String msg = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
					score, idpaciente,observaciones,resultado.replace("<br/>","\n"));
			Logs l = new Logs(msg);
			db.createLogs(l);
			Assessment as = new Assessment(idpaciente, score, s, total, texto,color, observaciones);
			db.createAssessment(as);
			// Manda mensaje confirmacion
			Toast.makeText(getActivity(),
					getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();

		}else{
			try {
				// Manda el Scores en HTML al destinatario mediante email,
				// se requiere un gestor de email para que funcione
				String msg = Comun.crearMsgLogs(getResources().getString(R.string.email),
						score, idpaciente,observaciones,resultado.replace("<br/>","\n"));
				Logs l = new Logs(msg);
				db.createLogs(l);
				// The email attachment is written under this fixed name, so each send replaces the
				// previous cached file.
				String filename = "score.html";
				Comun.createCachedFile(getActivity(),filename,s);
				startActivity(Comun.getSendEmailIntent(
						getResources().getString(R.string.email_send),
						getResources().getString(R.string.title_activity_steward),
						getResources().getString(R.string.email_adj),
						filename));
			} catch (IOException ioe) {
				// A failure writing the cached file is reported to the user. By that point the log
				// entry has already been created.
				ioe.printStackTrace();
				Toast.makeText(getActivity(), ioe.toString(), Toast.LENGTH_SHORT).show();
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.score, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.action_alarma://Action d'alarma
				Toast.makeText(getActivity(),
						getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
				return true;

			case R.id.action_info://Action d'info
				Toast.makeText(getActivity(),
						getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void onResume(){
		super.onResume();
	}

	public void onDestroy(){
		super.onDestroy();
		// Recolector de basura, por si acaso
		Runtime.getRuntime().gc();
	}

	public void onDestroyView() {
		super.onDestroyView();

		// mParam2 must be non-null here, as newInstance sets it. The value "lista" returns the
		// menu to the list entry, and anything else returns it to home.
		if(mParam2.equals("lista")) {
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
        }else{
            ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
        }
	}

	/**
	 * Suma 2 enteros, si el score es -1 el total no cambia
	 * @param score Score
	 * @param total Total del Score
	 * @return Total del Score
	 */
	public int sumarTotales(int score, int total){
		// A total of -1 means no item has been scored yet, so the first real score replaces it
		// instead of being added to it. For example, (score -1, total -1) gives -1, (2, -1) gives
		// 2, (-1, 2) stays 2 and (3, 2) gives 5. A score of 0 still turns -1 into 0, so a zero
		// answer counts as scored.
		if(total == -1){
			if (score != -1) {
				total = score;
			}
		}else {
			if (score != -1) {
				total += score;
			}
		}
		return total;
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

}

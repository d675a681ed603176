/*
 * Drives a six-item scoring screen. Each of six spinners maps its chosen position to an integer
 * from a parallel resource array, stores it in id1 to id6 and calls mostrarResultado. That method
 * sums the chosen values, picks a colour and text band, shows them in a persistent snackbar and
 * updates a completeness icon through scoreCompleto. The value -1 marks an unanswered item
 * everywhere: in the per-item fields, in total and in sumarTotales. A floating action menu offers
 * clearing and a patient-data dialog that leads to a notification plus a database log entry; its
 * other two actions only show a toast.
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
 * Hosts must be MainActivity, because initViews, infoScore and onDestroyView cast to it. They must
 * also implement OnFragmentInteractionListener, or onAttach throws.
 */
public class DownesFragment extends Fragment {
	private static final String TAG = "PediatricScores";
	// Keys para pasar argumentos
	public static final String ARG_SECTION_TITLE = "section_number";
	/**
	 * Argument keys. The value under ARG_SECTION_TITLE becomes the action bar title, and the value
	 * under ARG_SECTION_OPC decides in onDestroyView which menu entry is restored.
	 */
	public static final String ARG_SECTION_OPC = "opcion";
	// Argumentos
	private String mParam1;
	/**
	 * mParam1 holds the section title and mParam2 the option compared against "lista". Both stay
	 * null when the fragment was created without arguments.
	 */
	private String mParam2;
	// Contadores
	private int id1 = -1;
	/**
	 * Value of each answered item, taken from its spinner's value array, or -1 while unanswered.
	 * scoreCompleto treats the score as complete only when all six differ from -1.
	 */
	private int id2 = -1;
	private int id3 = -1;
	private int id4 = -1;
	private int id5 = -1;
	private int id6 = -1;
	/**
	 * Sum of the answered values, or -1 when no item is answered. It is recomputed from scratch on
	 * every selection change and read by the notification, log and report paths.
	 */
	private int total = -1;
	/**
	 * Colour int chosen by mostrarResultado. notificar2Score, scoreCompleto and crearScoreHTML
	 * read whatever the last mostrarResultado call left here.
	 */
	private int color = 0;
	/**
	 * Band text shown with the total; it is also appended to the notification, the log entries and
	 * the report value.
	 */
	private String texto = "";
	/**
	 * Patient id and observations typed in the dialog. They persist between dialogs to prefill the
	 * fields, and only limpiarScore resets them to empty.
	 */
	private String idpat = "", observ = "";
	private DatabaseHelper db;
	private OnFragmentInteractionListener mListener;
	private RelativeLayout rlt01;
	/**
	 * One Snackbar is built in initViews and reused for every result. tv is its text view,
	 * restyled once there.
	 */
	private Snackbar snack;
	private TextView tv;
	private FloatingActionsMenu fabMenu;
	private Tracker mTracker;

	public DownesFragment() {
		// Required empty public constructor
	}

	/** Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of this fragment. */
	public static DownesFragment newInstance(String param1, String param2) {
		// Arguments go in a Bundle rather than in constructor fields, so the framework can restore
		// them when it recreates the fragment through the empty constructor.
		DownesFragment fragment = new DownesFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, param1);
		args.putString(ARG_SECTION_OPC, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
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
		// Fails at attach time, so mListener is non-null from attach until onDetach clears it.
		// onButtonPressed still checks for null because it can run after detach.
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
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_downes, container, false);
		initViews(view);
		return view;
	}

	/** Initiates views
	 * @param view */
	public void initViews(final View view) {
		// Change menu icon
		((MainActivity) getActivity()).setChangeMenu();
		// Change ActionBar title
		((MainActivity) getActivity()).setActionBarTitle(mParam1);
		// Database reference
		db = new DatabaseHelper(getActivity());
		// FAB Menu
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        // The frame behind the floating menu acts as a dimming overlay: alpha 0 of 255 while
        // collapsed and 240 while expanded.
        frameLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override public void onMenuExpanded() {
                frameLayout.getBackground().setAlpha(240);
                // While the menu is expanded, any touch on the overlay collapses it and returns
                // true, consuming the touch. onMenuCollapsed removes this listener so normal
                // touches work again.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override public boolean onTouch(View v, MotionEvent event) {
                        // performClick is called so that accessibility services see the touch as a
                        // click.
                        v.performClick();
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                frameLayout.setOnTouchListener(null);
            }
        });
        FloatingActionButton fab0 = (FloatingActionButton) view.findViewById(R.id.fab_limpiar);
        FloatingActionButton fab1 = (FloatingActionButton) view.findViewById(R.id.fab_notificar);
        FloatingActionButton fab2 = (FloatingActionButton) view.findViewById(R.id.fab_guardar);
        FloatingActionButton fab3 = (FloatingActionButton) view.findViewById(R.id.fab_email);
        fab0.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                limpiarScore(view);
            }
        });
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                notificarScore();
            }
        });
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                salvarScore();
            }
        });
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                enviarScore();
            }
        });
		// Created with empty text. The instance and its text view are kept in fields so every
		// result reuses the same bar.
		snack = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
		tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
		// setTextAlignment exists only from API 17, so older devices rely on the gravity set on
		// the next line.
		if (Build.VERSION.SDK_INT > 16)
			tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
		tv.setMaxLines(5);
		snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
		// Indefinite duration keeps the result visible until it is replaced or cleared, instead of
		// timing out.
		snack.setDuration(Snackbar.LENGTH_INDEFINITE);
		rlt01 = (RelativeLayout) view.findViewById(R.id.rtl01);
		// MURMULLO
		final int[] selectedValues1 = getResources().getIntArray(R.array.dow_murmulloV_array);
		Spinner planet1 = (Spinner) view.findViewById(R.id.spnMurmullo);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(),
				R.array.dow_murmullo_array, R.layout.score_spinner_item);
		adapter1.setDropDownViewResource(R.layout.score_spinner_item);
		planet1.setAdapter(adapter1);
		planet1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A value of -1 in the array counts as unanswered. Both branches leave id1 equal
				// to selectedValue.
				int selectedValue = selectedValues1[position];
				if (selectedValue != -1)
					id1 = selectedValue;
				else
					id1 = -1;
				mostrarResultado();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Losing the selection counts as unanswered, which also turns the status icon back
				// to the warning.
				id1 = -1;
				mostrarResultado();
			}
		});
		// TIRAJE
		final int[] selectedValues2 = getResources().getIntArray(R.array.dow_tirajeV_array);
		Spinner planet2 = (Spinner) view.findViewById(R.id.spnTiraje);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(),
				R.array.dow_tiraje_array, R.layout.score_spinner_item);
		adapter2.setDropDownViewResource(R.layout.score_spinner_item);
		planet2.setAdapter(adapter2);
		planet2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int selectedValue = selectedValues2[position];
				if (selectedValue != -1)
					id2 = selectedValue;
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
		// FRECUENCIAR
		final int[] selectedValues3 = getResources().getIntArray(R.array.dow_frecuenciarV_array);
		Spinner planet3 = (Spinner) view.findViewById(R.id.spnFrecuenciar);
		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getActivity(),
				R.array.dow_frecuenciar_array, R.layout.score_spinner_item);
		adapter3.setDropDownViewResource(R.layout.score_spinner_item);
		planet3.setAdapter(adapter3);
		planet3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int selectedValue = selectedValues3[position];
				if (selectedValue != -1)
					id3 = selectedValue;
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
		// FRECUENCIAC
		final int[] selectedValues4 = getResources().getIntArray(R.array.dow_frecuenciacV_array);
		Spinner planet4 = (Spinner) view.findViewById(R.id.spnFrecuenciac);
		ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getActivity(),
				R.array.dow_frecuenciac_array, R.layout.score_spinner_item);
		adapter4.setDropDownViewResource(R.layout.score_spinner_item);
		planet4.setAdapter(adapter4);
		planet4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int selectedValue = selectedValues4[position];
				if (selectedValue != -1)
					id4 = selectedValue;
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
		// QUEJIDO
		final int[] selectedValues5 = getResources().getIntArray(R.array.dow_quejidoV_array);
		Spinner planet5 = (Spinner) view.findViewById(R.id.spnQuejido);
		ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(),
				R.array.dow_quejido_array, R.layout.score_spinner_item);
		adapter5.setDropDownViewResource(R.layout.score_spinner_item);
		planet5.setAdapter(adapter5);
		planet5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int selectedValue = selectedValues5[position];
				if (selectedValue != -1)
					id5 = selectedValue;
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
		// CIANOSIS
		final int[] selectedValues6 = getResources().getIntArray(R.array.dow_cianosisV_array);
		Spinner planet6 = (Spinner) view.findViewById(R.id.spnCianosis);
		ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(getActivity(),
				R.array.dow_cianosis_array, R.layout.score_spinner_item);
		adapter6.setDropDownViewResource(R.layout.score_spinner_item);
		planet6.setAdapter(adapter6);
		planet6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int selectedValue = selectedValues6[position];
				if (selectedValue != -1)
					id6 = selectedValue;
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
	}

	/** Muestra el resultado total en la barra inferior a traves de un
	 * Snackbar. Muestra un resultado coloreado segun esté el paciente. */
	private void mostrarResultado() {
		// Every call restarts from the -1 sentinel and grey, so the result reflects only the
		// current six fields.
		total = -1;
		color = -4144960; // gris
		texto = "";
		// Sumar opcion si se ha seleccionado
		total = sumarTotales(id1, total);
		total = sumarTotales(id2, total);
		total = sumarTotales(id3, total);
		total = sumarTotales(id4, total);
		total = sumarTotales(id5, total);
		total = sumarTotales(id6, total);
		// Comprobar total y elegir color
		if (total != -1) {
			// The bands are tested in order, and later matches overwrite earlier ones. A total of
			// 0 keeps dow_valor_1 in green, 1 to 3 gives dow_valor_2 in green, 4 to 6 gives orange
			// with dow_valor_3, and 7 to 11 gives red with dow_valor_4. For total 5, the first
			// test sets dow_valor_1, then the 4 to 6 test replaces it with orange and dow_valor_3.
			if (total >= 0) {
				color = -11751600; // verde
				texto = getResources().getString(R.string.dow_valor_1);
			}
			if (total >= 1 && total <= 3) {
				color = -11751600; // verde
				texto = getResources().getString(R.string.dow_valor_2);
			}
			if (total >= 4 && total <= 6) {
				color = -26624; // naranja
				texto = getResources().getString(R.string.dow_valor_3);
			}
			if (total >= 7 && total <= 11) {
				color = -769226; // rojo
				texto = getResources().getString(R.string.dow_valor_4);
			}
			// Mostrar snackbar coloreado
			Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
		} else {
			// With nothing answered, the bar stays on screen but shows empty text.
			tv.setText("");
			snack.show();
		}
		// Comprobación
		scoreCompleto(getView());
	}

	/** Comprueba si cada spinner ha sido seleccionado para cambiar la imagen
	 * de estado */
	public boolean scoreCompleto(View view) {
		// Any unanswered item gives a grey warning icon. With all six answered, the icon is a done
		// mark tinted by the band colour through Comun.recuperarColor. Because this runs after
		// every result update, the icon tracks the spinners. The return value is always true.
		ImageView imgStatus = (ImageView) view.findViewById(R.id.txtImg);
		if ((id1 == -1) || (id2 == -1) || (id3 == -1) || (id4 == -1) || (id5 == -1) || (id6 == -1)) {
			imgStatus.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
			imgStatus.setImageResource(R.mipmap.ic_warning);
		} else {
			imgStatus.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
			imgStatus.setImageResource(R.mipmap.ic_done);
		}
		return true;
	}

	/** Limpiar datos sobre el score y datos del paciente */
	public void limpiarScore(View view) {
		// Resetting the spinners and the snackbar is left to Comun.limpiarScores. The patient
		// fields are cleared here so the next dialog shows hints instead of the previous patient.
		Comun.limpiarScores(view, tv, snack);
		idpat = "";
		observ = "";
	}

	/** Hace una notificación con los resultados actuales{@link #dialogoId(String)} */
	public void notificarScore() {
		// Goes through the patient dialog first; notificar2Score runs only if the user accepts.
		dialogoId("notify");
	}

	/** Función solo disponible en la versión plus */
	public void salvarScore() {
		// Saving and emailing are not routed to dialogoId here; both buttons only show the
		// pplus_funcion message.
		Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
	}

	/** Función solo disponible en la versión plus */
	public void enviarScore() {
		Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
	}

	/** Muestra información sobre el score y un link */
	public void infoScore() {
		// Builds the info screen and swaps it into main_content with a back-stack entry, so Back
		// returns to this score.
		Bundle bundle = new Bundle();
		bundle.putString(ARG_SECTION_TITLE, mParam1);
		bundle.putString("info", getResources().getString(R.string.info_dow));
		bundle.putString("link", getResources().getString(R.string.dow_link));
		bundle.putString("opc", ARG_SECTION_OPC);
		Fragment f = InfoFragment.newInstance(mParam1,
				getResources().getString(R.string.info_dow),
				getResources().getString(R.string.dow_link),
				ARG_SECTION_OPC);
		// This bundle replaces the arguments that newInstance attached, leaving the four keys set
		// above.
		f.setArguments(bundle);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.main_content, f).addToBackStack(getClass().getName()).commit();
		((MainActivity) getActivity()).setOriginalMenu(mParam1);
	}

	/** Crea una notificación con el resultado y el color correspondiente */
	public void notificar2Score(String idpat) {
        int colorId;
        // Only the two exact literals from mostrarResultado map to green or orange. Any other
        // value falls through to red, except the grey used before any selection (total -1),
        // which gives grey.
        if (color == -11751600) // 1 verde
            colorId = Comun.getColorGoo(getContext(), R.color.verde);
        else if (color == -26624) // 2 naranja
            colorId = Comun.getColorGoo(getContext(), R.color.naranja);
        else if (total == -1)
            colorId = Comun.getColorGoo(getContext(), R.color.gris);
        else
            colorId = Comun.getColorGoo(getContext(), R.color.rojo); // 3 rojo
        // Comprobar si hay algun dato acerca del paciente
        String titulo = getResources().getString(R.string.title_activity_downes);
        // The parameter shadows the field, so replacing an empty id with the default text changes
        // only what this notification shows.
        if (idpat.equals("")) idpat = getResources().getString(R.string.paciente_id_default);
        Comun.createNotification(getActivity(), getActivity().getApplicationContext(), getClass().getSimpleName(),
                titulo, idpat, total, texto, colorId);
        // Collapsing also clears the overlay through onMenuCollapsed.
        if (fabMenu.isExpanded()) fabMenu.collapse();
	}

	/** Muestra un cuadro de diálogo{@link #notificarScore()} , {@link
	 * #salvarScore()} y {@link #enviarScore()} para añadir datos del paciente
	 * a la notificación guardado o email. Según la opción refiere los
	 * dialogos a notificación o guardar-enviar. */
	public void dialogoId(final String opcion) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		final View layout = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
		alert.setView(layout);
		alert.setTitle(getResources().getString(R.string.paciente));
		alert.setMessage(getResources().getString(R.string.paciente_id));
		alert.setIcon(R.mipmap.ic_launcher);
		alert.setCancelable(true);
		final EditText ev = (EditText) layout.findViewById(R.id.edtPacienteId);
		// Empty stored values appear as hints and non-empty ones as editable text. After one
		// accepted dialog, idpat holds at least the default id, so later dialogs prefill it as
		// text.
		if (idpat.equals("")) ev.setHint(getResources().getString(R.string.paciente_id_default));
		else ev.setText(idpat);
		final EditText evObs = (EditText) layout.findViewById(R.id.edtObservaciones);
		if (observ.equals("")) evObs.setHint(getResources().getString(R.string.paciente_obs));
		else evObs.setText(observ);
		alert.setPositiveButton(getResources().getString(R.string.aceptar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Blank entries are replaced by the default id and the no-observations
						// text before any branch runs. Notification, logs and reports therefore
						// never receive empty fields from here.
						idpat = ev.getText().toString();
						if (idpat.equals(""))
							idpat = getResources().getString(R.string.paciente_id_default);
						observ = evObs.getText().toString();
						if (observ.equals(""))
							observ = getResources().getString(R.string.paciente_sin_obs);
						// Only "notify" reaches this dialog from the shown buttons. "save" and
						// "email" map to crearScoreHTML's "salvar" and "email" modes, and any
						// other string falls back to email.
						switch (opcion) {
							case "notify": // Notificar
								// Notifies first, then stores a plain-text log entry whose result
								// line uses "\n" where the report branches use "<br/>".
								notificar2Score(idpat);
								// Guardar notificacion en Logs
								String log = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
										getResources().getString(R.string.title_activity_downes), idpat, observ,
										getResources().getString(R.string.total_score) + total + "\n" + texto);
								Logs logs = new Logs(log);
								db.createLogs(logs);
								break;
							case "save": // Guardar
								crearScoreHTML(getResources().getString(R.string.title_activity_downes),
										idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
								break;
							case "email": // Email
								crearScoreHTML(getResources().getString(R.string.title_activity_downes),
										idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
								break;
							default:
								crearScoreHTML(getResources().getString(R.string.title_activity_downes),
										idpat, observ, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
						}
					}
				});
		// Cancel, or tapping outside since the dialog is cancelable, discards the typed values;
		// idpat and observ change only on accept.
		alert.setNegativeButton(getResources().getString(R.string.cancelar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}
				});
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
		// Collapsing after the dialog is shown removes the dim overlay while the dialog is open.
		if (fabMenu.isExpanded()) fabMenu.collapse();
	}

	/** Crea un archivo HTML con los datos del score para guardarlo en la base
	 * de datos o enviarlo con el email */
	public void crearScoreHTML(String titulo, String pacientefy, String obs,
	                           String valor, String opcion) {
		// An empty id gets the same default text here, because this public method can also be
		// called directly with an empty id.
		if (pacientefy.equals("")) {
			pacientefy = getResources().getString(R.string.paciente_id_default);
		}
		// Plantilla
		String report = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01,
				titulo, pacientefy, obs, valor, color, total);
		// Opciones
		if (opcion.equals("salvar")) {
			// Guardar en BD
			String log = Comun.crearMsgLogs(getResources().getString(R.string.guardar),
					titulo, pacientefy, obs, valor.replace("<br/>", "\n"));
			// Saving writes two rows: a log entry with the "<br/>" breaks turned into newlines,
			// and an Assessment holding the rendered HTML with total, band text, colour and
			// observations.
			Logs logs = new Logs(log);
			db.createLogs(logs);
			Assessment assessment = new Assessment(pacientefy, titulo, report, total, texto, color, obs);
			db.createAssessment(assessment);
			Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
		} else {
			// Enviar por email
			try {
				// Guardar en Logs
				String log = Comun.crearMsgLogs(getResources().getString(R.string.email),
						titulo, pacientefy, obs, valor.replace("<br/>", "\n"));
				// The log row is written before the file and the intent, so an email that fails to
				// launch still leaves a log entry.
				Logs logs = new Logs(log);
				db.createLogs(logs);
				// Crear email
				Comun.createCachedFile(getActivity(), "score.html", report);
				// The report is cached as score.html, and that same name is passed to
				// getSendEmailIntent as the attachment.
				startActivity(Comun.getSendEmailIntent(getResources().getString(R.string.email_send),
						getResources().getString(R.string.title_activity_downes),
						getResources().getString(R.string.email_adj), "score.html"));
			} catch (IOException e) {
				// A failed file write shows the exception text. With no app to handle the intent,
				// ActivityNotFoundException shows email_gmail instead.
				e.printStackTrace();
				Toast.makeText(getActivity(), String.valueOf(e.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
			} catch (ActivityNotFoundException e) {
				// Gmail no instalado
				Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** Sumar el valor de la opcion a la suma total */
	public int sumarTotales(int idx, int sum) {
		// The first answered value replaces the -1 sentinel rather than being added to it; adding
		// would make every total one too low. An unanswered idx leaves sum unchanged. Examples:
		// sumarTotales(2, -1) is 2, sumarTotales(-1, 2) is 2 and sumarTotales(1, 2) is 3.
		if (sum == -1) {
			if (idx != -1)
				sum = idx;
		} else {
			if (idx != -1)
				sum += idx;
		}
		return sum;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.score, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both entries handled here only show the pplus_funcion toast and return true to mark the
		// event consumed. Any other item goes to super.
		switch (item.getItemId()) {
			case R.id.action_alarma:
				Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
				return true;
			case R.id.action_info:
				Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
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
		// Java treats System.gc through Runtime only as a request to collect, not a guarantee.
		Runtime.getRuntime().gc();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Restores the navigation state matching where the screen was opened from: nav_lista when
		// the option is "lista", nav_home otherwise.
		if (mParam2.equals("lista")) {
			((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
		} else {
			((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
		}
	}

	/** This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that
	 * activity. */
	public interface OnFragmentInteractionListener {
		/**
		 * Implemented by the host activity; onButtonPressed forwards a Uri through it.
		 */
		void onFragmentInteraction(Uri uri);
	}

}

/*
 * Presents a form of ten spinners, one per question, whose selected positions map to point values
 * stored in id1 to id10, with -1 marking an unanswered question. Every selection change runs
 * mostrarResultado, which folds the answers through sumarTotales into total, picks a band color
 * and text, shows them in a persistent snackbar and refreshes the completeness icon. A floating
 * actions menu clears the form or opens a patient dialog, whose accept handler stores the patient
 * id and observations and then notifies, saves or emails the result, logging it through
 * DatabaseHelper. The fields total, color and texto are written only by mostrarResultado and read
 * later by the notification and HTML paths, so those report whatever the last recalculation left.
 * The host activity must be MainActivity and implement OnFragmentInteractionListener.
 */
package grk.scorespediatria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class GorelickFragment extends Fragment {

	// ****************CONSTANTES****************

	private static final String TAG = "PediatricScores";
	/**
	 * Bundle key for the first argument, which is used as the action bar title and passed on to
	 * InfoFragment.
	 */
	public static final String ARG_SECTION_TITLE = "section_number";
	public static final String ARG_SECTION_OPC = "opcion";


	// ****************VARIABLES*****************
	private String mParam1;
	/**
	 * Second argument; onDestroyView compares it with "lista" to choose which menu title to
	 * restore, so it is read there without a null check.
	 */
	private String mParam2;
	/**
	 * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
	 * is detached.
	 */
	private OnFragmentInteractionListener mListener;
	// Variables SNACK
	private Snackbar snack;
	/**
	 * Text view inside the snackbar, kept so mostrarResultado and Comun can rewrite its text
	 * without rebuilding the snackbar.
	 */
	private TextView tv;
	// Variables GUI
	private RelativeLayout rlt01;
	// Variables FabMenu
	private FloatingActionsMenu fabMenu;
	//Variables Scores
	private int id1 = -1, id2 = -1, id3 = -1, id4 = -1, id5 = -1, id6 = -1, id7 = -1, id8 = -1, id9 = -1, id10=-1;
	/**
	 * Computed result of the form: total stays -1 while every id1 to id10 is -1, and color and
	 * texto hold the band chosen for the last total.
	 */
	private int total = -1, color = 0;
	/**
	 * idpat and observ survive between dialog openings so the dialog can prefill them;
	 * limpiarScore clears both.
	 */
	private String texto = "", idpat = "", observ = "";
	//Variables Analitycs
	private Tracker mTracker;
	//Variables Database
	private DatabaseHelper db;

	// ****************FUNCIONES*****************
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment GorelickFragment.
	 */
	public static GorelickFragment newInstance(String param1, String param2) {
		// Arguments go through a Bundle rather than fields so Android can restore them when it
		// recreates the fragment.
		GorelickFragment fragment = new GorelickFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, param1);
		args.putString(ARG_SECTION_OPC, param2);
		fragment.setArguments(args);
		return fragment;
	}
	public GorelickFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Without arguments both params stay null, which the action bar title and onDestroyView
		// then receive as is.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_SECTION_TITLE);
			mParam2 = getArguments().getString(ARG_SECTION_OPC);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_gorelick, container, false);
		// initViews also registers the spinner listeners, so the score state starts being filled
		// as soon as the view exists.
		initViews(rootView);
		return rootView;
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Failing fast here makes a host that lacks the listener crash at attach time instead of
		// on a later callback.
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
		// Dropping the reference avoids holding the activity after the fragment leaves it.
		mListener = null;
	}

	// Inicializacion de GUI
	public void initViews(View rootView) {

		//PERSONALIZACION DEL ACTIONBAR
		((MainActivity) getActivity()).setChangeMenu();
		((MainActivity) getActivity()).setActionBarTitle(mParam1);
		// Creas ua nueva instancia al helper de base de datos
		db = new DatabaseHelper(getActivity());
		//PERSONALIZACION DEL FABMENU
		final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
		// The dimming overlay starts fully transparent and only becomes visible while the menu is
		// expanded.
		frameLayout.getBackground().setAlpha(0);
		fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
		// Expanding the menu makes the overlay nearly opaque and lets any touch on it collapse the
		// menu; collapsing undoes both, so the overlay stops intercepting touches.
		fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
			@Override
			public void onMenuExpanded() {
				frameLayout.getBackground().setAlpha(240);
				frameLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Calling performClick keeps the touch handler consistent with
						// accessibility click handling before the touch is consumed by returning
						// true.
						v.performClick();
						fabMenu.collapse();
						return true;
					}
				});
			}
			@Override
			public void onMenuCollapsed() {
				frameLayout.getBackground().setAlpha(0);
				frameLayout.setOnTouchListener(null);
			}
		});
		// Each of the four buttons delegates to one method; only clear and notify reach the score
		// logic, through limpiarScore and dialogoId.
		FloatingActionButton limpiarButton = (FloatingActionButton) rootView.findViewById(R.id.fab_limpiar);
		FloatingActionButton informarButton = (FloatingActionButton) rootView.findViewById(R.id.fab_notificar);
		FloatingActionButton salvarButton = (FloatingActionButton) rootView.findViewById(R.id.fab_guardar);
		FloatingActionButton emailButton = (FloatingActionButton) rootView.findViewById(R.id.fab_email);
		limpiarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				limpiarScore(rootView);
			}
		});
		informarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notificarScore();
			}
		});
		salvarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salvarScore();
			}
		});
		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enviarScore();
			}
		});
		//PERSONALIZACION DEL SNACKBAR
		snack = Snackbar.make(rootView, "", Snackbar.LENGTH_LONG);
		// The text view is found by the Snackbar library's own id so its alignment, size and line
		// count can be changed.
		tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
		// centramos el texto dentro del snackbar
		if (Build.VERSION.SDK_INT > 16) {
			// setTextAlignment exists only from API 17, hence the version check; the gravity call
			// below covers older devices.
			tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		}
		// centramos el texto dentro del snackbar
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		//Set Text Size
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textsize));
		// Up to five lines lets the result text from mostrarResultado fit under the total.
		tv.setMaxLines(5);
		snack.getView().setBackgroundColor(Comun.getColorGoo(getContext(), R.color.colorPrimary));
		// The duration is switched to indefinite after make, so the result stays on screen until
		// it is replaced or cleared.
		snack.setDuration(Snackbar.LENGTH_INDEFINITE);
		rlt01 = (RelativeLayout) rootView.findViewById(R.id.rtl01);

		// Positions in the spinner's label array line up with entries in this value array; a value
		// of -1 stands for no answer.
		int[] valuesOjos = getResources().getIntArray(R.array.gor_generalV_array);
		final Spinner spinnerOjos = (Spinner) rootView.findViewById(R.id.spnOjos);
		ArrayAdapter<CharSequence> spinnerAdapterOjos = ArrayAdapter.createFromResource(getActivity(),
				R.array.gor_general_array, R.layout.score_spinner_item);
		spinnerAdapterOjos.setDropDownViewResource(R.layout.score_spinner_item);
		spinnerOjos.setAdapter(spinnerAdapterOjos);
		// Android also reports the initial selection, so mostrarResultado runs once per spinner
		// when the form first appears.
		spinnerOjos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Both branches store the value as read, so id1 simply mirrors the value array
				// entry for position i.
				int value = valuesOjos[i];
				if (value != -1) {
					id1 = value;
				} else {
					id1 = -1;
				}
				mostrarResultado();
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				id1 = -1;
				mostrarResultado();
			}
		});

		// Same pattern as the first spinner, writing id2.
		int[] valuesMucosas = getResources().getIntArray(R.array.gor_generalV_array);
		final Spinner spinnerMucosas = (Spinner) rootView.findViewById(R.id.spnMucosas);
		ArrayAdapter<CharSequence> spinnerAdapterMucosas = ArrayAdapter.createFromResource(getActivity(),
				R.array.gor_general_array, R.layout.score_spinner_item);
		spinnerAdapterMucosas.setDropDownViewResource(R.layout.score_spinner_item);
		spinnerMucosas.setAdapter(spinnerAdapterMucosas);
		spinnerMucosas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				int value = valuesMucosas[i];
				if (value != -1) {
					id2 = value;
				} else {
					id2 = -1;
				}
				mostrarResultado();
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				id2 = -1;
				mostrarResultado();
			}
		});

		// Same pattern, writing id3.
		int[] valuesLagrimas = getResources().getIntArray(R.array.gor_generalV_array);
		final Spinner spinnerLagrimas = (Spinner) rootView.findViewById(R.id.spnLagrimas);
		ArrayAdapter<CharSequence> spinnerAdapterLagrimas = ArrayAdapter.createFromResource(getActivity(),
				R.array.gor_general_array, R.layout.score_spinner_item);
		spinnerAdapterLagrimas.setDropDownViewResource(R.layout.score_spinner_item);
		spinnerLagrimas.setAdapter(spinnerAdapterLagrimas);
		spinnerLagrimas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				int value = valuesLagrimas[i];
				if (value != -1) {
					id3 = value;
				} else {
					id3 = -1;
				}
				mostrarResultado();
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				id3 = -1;
				mostrarResultado();
			}
		});

		// Same pattern, writing id4.
		int[] valuesTurgencia = getResources().getIntArray(R.array.gor_generalV_array);
		final Spinner spinnerTurgencia = (Spinner) rootView.findViewById(R.id.spnTurgencia);
		ArrayAdapter<CharSequence> spinnerAdapterTurgencia = ArrayAdapter.createFromResource(getActivity(),
				R.array.gor_general_array, R.layout.score_spinner_item);
		spinnerAdapterTurgencia.setDropDownViewResource(R.layout.score_spinner_item);
		spinnerTurgencia.setAdapter(spinnerAdapterTurgencia);
		spinnerTurgencia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				int value = valuesTurgencia[i];
				if (value != -1) {
					id4 = value;
				} else {
					id4 = -1;
				}
				mostrarResultado();
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				id4 = -1;
				mostrarResultado();
			}
		});

		// Same pattern, writing id5.
		int[] valuesEstado = getResources().getIntArray(R.array.gor_generalV_array);
		final Spinner spinnerEstado = (Spinner) rootView.findViewById(R.id.spnEstado);
		ArrayAdapter<CharSequence> spinnerAdapterEstado = ArrayAdapter.createFromResource(getActivity(),
				R.array.gor_general_array, R.layout.score_spinner_item);
		spinnerAdapterEstado.setDropDownViewResource(R.layout.score_spinner_item);
		spinnerEstado.setAdapter(spinnerAdapterEstado);
		spinnerEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				int value = valuesEstado[i];
				if (value != -1) {
					id5 = value;
				} else {
					id5 = -1;
				}
				mostrarResultado();
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				id5 = -1;
				mostrarResultado();
			}
		});

		// Same pattern, writing id6.
		int[] valuesRelleno = getResources().getIntArray(R.array.gor_generalV_array);
		final Spinner spinnerRelleno = (Spinner) rootView.findViewById(R.id.spnRelleno);
		ArrayAdapter<CharSequence> spinnerAdapterRelleno = ArrayAdapter.createFromResource(getActivity(),
				R.array.gor_general_array, R.layout.score_spinner_item);
		spinnerAdapterRelleno.setDropDownViewResource(R.layout.score_spinner_item);
		spinnerRelleno.setAdapter(spinnerAdapterRelleno);
		spinnerRelleno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				int value = valuesRelleno[i];
				if (value != -1) {
					id6 = value;
				} else {
					id6 = -1;
				}
				mostrarResultado();
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				id6 = -1;
				mostrarResultado();
			}
		});

		// Same pattern, writing id7.
		int[] valuesPulso = getResources().getIntArray(R.array.gor_generalV_array);
		final Spinner spinnerPulso = (Spinner) rootView.findViewById(R.id.spnPulso);
		ArrayAdapter<CharSequence> spinnerAdapterPulso = ArrayAdapter.createFromResource(getActivity(),
				R.array.gor_general_array, R.layout.score_spinner_item);
		spinnerAdapterPulso.setDropDownViewResource(R.layout.score_spinner_item);
		spinnerPulso.setAdapter(spinnerAdapterPulso);
		spinnerPulso.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				int value = valuesPulso[i];
				if (value != -1) {
					id7 = value;
				} else {
					id7 = -1;
				}
				mostrarResultado();
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				id7 = -1;
				mostrarResultado();
			}
		});

		// Same pattern, writing id8.
		int[] valuesTaquicardia = getResources().getIntArray(R.array.gor_generalV_array);
		final Spinner spinnerTaquicardia = (Spinner) rootView.findViewById(R.id.spnTaquicardia);
		ArrayAdapter<CharSequence> spinnerAdapterTaquicardia = ArrayAdapter.createFromResource(getActivity(),
				R.array.gor_general_array, R.layout.score_spinner_item);
		spinnerAdapterTaquicardia.setDropDownViewResource(R.layout.score_spinner_item);
		spinnerTaquicardia.setAdapter(spinnerAdapterTaquicardia);
		spinnerTaquicardia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				int value = valuesTaquicardia[i];
				if (value != -1) {
					id8 = value;
				} else {
					id8 = -1;
				}
				mostrarResultado();
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				id8 = -1;
				mostrarResultado();
			}
		});

		// Same pattern, writing id9.
		int[] valuesRespiracion = getResources().getIntArray(R.array.gor_generalV_array);
		final Spinner spinnerRespiracion = (Spinner) rootView.findViewById(R.id.spnRespiracion);
		ArrayAdapter<CharSequence> spinnerAdapterRespiracion = ArrayAdapter.createFromResource(getActivity(),
				R.array.gor_general_array, R.layout.score_spinner_item);
		spinnerAdapterRespiracion.setDropDownViewResource(R.layout.score_spinner_item);
		spinnerRespiracion.setAdapter(spinnerAdapterRespiracion);
		spinnerRespiracion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				int value = valuesRespiracion[i];
				if (value != -1) {
					id9 = value;
				} else {
					id9 = -1;
				}
				mostrarResultado();
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				id9 = -1;
				mostrarResultado();
			}
		});

		// Same pattern, writing id10, the last answer that mostrarResultado and scoreCompleto
		// check.
		int[] valuesOliguria = getResources().getIntArray(R.array.gor_generalV_array);
		final Spinner spinnerOliguria = (Spinner) rootView.findViewById(R.id.spnOliguria);
		ArrayAdapter<CharSequence> spinnerAdapterOliguria = ArrayAdapter.createFromResource(getActivity(),
				R.array.gor_general_array, R.layout.score_spinner_item);
		spinnerAdapterOliguria.setDropDownViewResource(R.layout.score_spinner_item);
		spinnerOliguria.setAdapter(spinnerAdapterOliguria);
		spinnerOliguria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				int value = valuesOliguria[i];
				if (value != -1) {
					id10 = value;
				} else {
					id10 = -1;
				}
				mostrarResultado();
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				id10 = -1;
				mostrarResultado();
			}
		});

	}

	// MaSTRA RESULTADO BOTON INFERIOR
	private void mostrarResultado() {
		// Resetting total, color and texto first means a recalculation never keeps a band from an
		// earlier total.
		total = -1;
		color = Color.parseColor("#C0C0C0");
		texto = "";
		// Each call adds one answer and skips -1, so for id1 = 1, id3 = 2 and every other id -1
		// the chain gives total 3.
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

		// Bands are 0 to 2, 3 to 5 and 6 to 10; a total above 10 keeps the grey default color and
		// empty text but is still shown.
		if (total >= 0) {
			if ((total >= 0) && (total < 3)) {
				color = Color.parseColor("#4CAF50");
				texto = getResources().getString(R.string.gor_valor_1);
			}
			if ((total >= 3) && (total <= 5)) {
				color = Color.parseColor("#FF9800");
				texto = getResources().getString(R.string.gor_valor_2);
			}
			if ((total >= 6) && (total <= 10)) {
				color = Color.parseColor("#F44336");
				texto = getResources().getString(R.string.gor_valor_3);
			}
			// With total 3 the second band is chosen, and Comun writes total and texto into the
			// snackbar.
			Comun.snackbarBottom(getActivity().getApplicationContext(), tv, snack, total, texto);
		} else {
			// With no answers at all the snackbar is still shown, but with empty text.
			tv.setText("");
			snack.show();
		}
		// Runs on every recalculation so the completeness icon follows the latest answers and
		// color.
		scoreCompleto(getView());
	}

	// Comprobamos que todos los spinner tienen valor
	public boolean scoreCompleto(View v) {
		ImageView ivIsComplete = (ImageView) v.findViewById(R.id.txtImg);
		// Any single unanswered question turns the icon into a grey warning; only when all ten
		// have values does it show the done image tinted by the band color.
		if ((id1 == -1) || (id2 == -1) || (id3 == -1) || (id4 == -1) || (id5 == -1) || (id6 == -1) || (id7 == -1) ||
				(id8 == -1) || (id9 == -1) || (id10 == -1)) {
			// Change the button color
			ivIsComplete.setColorFilter(ContextCompat.getColor(getContext(), R.color.gris));
			// Set the button image
			ivIsComplete.setImageResource(R.mipmap.ic_warning);
		} else {
			// Change the button color
			ivIsComplete.setColorFilter(ContextCompat.getColor(getContext(), Comun.recuperarColor(color)));
			// Set the button image
			ivIsComplete.setImageResource(R.mipmap.ic_done);
		}
		return true;
	}

	// Resetea los valores para una nueva valoracion
	public void limpiarScore(View v) {
		// Comun resets the form views and the snackbar; the patient fields are cleared here so the
		// next dialog shows hints again.
		Comun.limpiarScores(v, tv, snack);
		idpat ="";
		observ = "";
	}
	// Muestra el dialogo de paciente para notificar el score
	public void notificarScore() {
		// The dialog handles the notify case by calling notificar2Score after the patient id is
		// entered.
		dialogoId("notify");
	}
	//FUNCION PROVISIONAL PARA MOSTRAR NO IMPLEMENTADO AUN
	public void salvarScore() {
		Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
	}
	//FUNCION PROVISIONAL PARA MOSTRAR NO IMPLEMENTADO AUN
	public void enviarScore() {
		Toast.makeText(getActivity(), getResources().getString(R.string.pplus_funcion), Toast.LENGTH_SHORT).show();
	}
	//Info de la escala GORELICK
	public void infoScore() {
		// Passes the title, the info text, the link and the option to InfoFragment, then sets this
		// bundle as its arguments.
		Bundle bundle = new Bundle();
		bundle.putString(ARG_SECTION_TITLE, mParam1);
		bundle.putString("info", getResources().getString(R.string.info_gor));
		bundle.putString("link", getResources().getString(R.string.gor_link));
		bundle.putString("opc", "opcion");
		Fragment fragment = InfoFragment.newInstance(mParam1, getResources().getString(R.string.info_gor),
				getResources().getString(R.string.gor_link), "opcion");
		fragment.setArguments(bundle);
		// Adding to the back stack under this class name lets the back button return to the form.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment)
				.addToBackStack(this.getClass().getName()).commit();
		((MainActivity) getActivity()).setOriginalMenu(mParam1);
	}
	// Crea una notificacion con el tema del score y el total
	public void notificar2Score(String id) {
		int color_n;
		// Maps the band color set by mostrarResultado to a notification color. Any other value
		// falls through to red, except an empty form (total -1), which is grey.
		if (color == Color.parseColor("#4CAF50")) {
			color_n = Comun.getColorGoo(getContext(), R.color.verde);
		} else if (color == Color.parseColor("#FF9800")) {
			color_n = Comun.getColorGoo(getContext(), R.color.naranja);
		} else if (total == -1) {
			color_n = Comun.getColorGoo(getContext(), R.color.gris);
		} else {
			color_n = Comun.getColorGoo(getContext(), R.color.rojo);
		}
		String titulo = getResources().getString(R.string.title_activity_gorelick);
		// An empty id is replaced by the default patient label so the notification never shows a
		// blank patient.
		if(id.equals("")) {
			id = getResources().getString(R.string.paciente_id_default);
		}
		// The notification carries the current total and texto, so it reflects the last
		// recalculation, not a fresh one.
		Comun.createNotification(getActivity(), getActivity().getApplicationContext(), this.getClass().getSimpleName(), titulo,
				id, total, texto, color_n);
		// Collapsing the menu also removes the overlay through the collapse listener in initViews.
		if (fabMenu.isExpanded()) {
			fabMenu.collapse();
		}
	}
	//Muestra el dialogo para introducir identificador del paciente y observaciones
	public void dialogoId(final String opcion) {
		// The dialog view is inflated with a null parent because the AlertDialog supplies its own
		// container.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.id_dialog, null);
		builder.setView(v);
		builder.setTitle(getResources().getString(R.string.paciente));
		builder.setMessage(getResources().getString(R.string.paciente_id));
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setCancelable(true);
		final EditText edtId = (EditText) v.findViewById(R.id.edtPacienteId);
		// An empty stored id shows the default label as a hint; a stored one, including the
		// default written by a previous accept, is prefilled as text.
		if(idpat.equals("")) {
			edtId.setHint(getResources().getString(R.string.paciente_id_default));
		} else{
			edtId.setText(idpat);
		}
		final EditText edtObs = (EditText) v.findViewById(R.id.edtObservaciones);
		if(observ.equals("")) {
			edtObs.setHint(getResources().getString(R.string.paciente_obs));
		} else{
			edtObs.setText(observ);
		}
		builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Empty inputs are replaced by default strings, so the stored idpat and observ are
				// non-empty after any accept.
				idpat = edtId.getText().toString();
				if (idpat.equals("")) {
					idpat = getResources().getString(R.string.paciente_id_default);

				}
				observ = edtObs.getText().toString();
				if (observ.equals("")) {
					observ = getResources().getString(R.string.paciente_sin_obs);
				}
				// The option string chooses the action: "notify" notifies and logs, "save"
				// persists through crearScoreHTML, and any other value sends by email.
				switch (opcion) {
					case "notify":
						notificar2Score(idpat);
						// The log message joins the action label, the score title, the patient,
						// the observations and a plain-text total with the result text.
						String mlogs = Comun.crearMsgLogs(getResources().getString(R.string.notificar),
								getResources().getString(R.string.title_activity_gorelick),
								idpat, observ, getResources().getString(R.string.total_score) + total + "\n" + texto);
						Logs elog = new Logs(mlogs);
						db.createLogs(elog);
						break;
					// Save and email pass HTML line breaks in the info text; crearScoreHTML turns
					// them back into newlines for the log.
					case "save":
						crearScoreHTML(getResources().getString(R.string.title_activity_gorelick), idpat, observ
								, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "salvar");
						break;
					default:
						crearScoreHTML(getResources().getString(R.string.title_activity_gorelick), idpat, observ
								, getResources().getString(R.string.total_score) + total + "<br/>" + texto, "email");
						break;
				}
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert1 = builder.create();
		alert1.show();
		// Collapsing the menu here keeps the overlay from staying behind the dialog.
		if (fabMenu.isExpanded()) {
			fabMenu.collapse();
		}
	}
	// Crea la visualizacion en formato HTML del score para crear un fichero en cache con esa informacion
	public void crearScoreHTML(String nombreScore, String idPaciente, String obs, String info, String operacion) {
		// Same default as the dialog, for callers that pass an empty id directly.
		if(idPaciente.equals("")) {
			idPaciente = getResources().getString(R.string.paciente_id_default);
		}
		// The HTML is built from the rlt01 layout together with the current color and total.
		String html = Comun.crearHTMLScore(getActivity().getApplicationContext(), rlt01, nombreScore, idPaciente, obs,
				info, color, total);
		// The "salvar" operation logs, then stores an Assessment holding the HTML, total, texto
		// and color in the database; every other operation takes the email branch.
		if (operacion.equals("salvar")) {
			String mlogs = Comun.crearMsgLogs(getResources().getString(R.string.guardar), nombreScore, idPaciente,  obs,
					info.replace("<br/>", "\n"));
			Logs elog = new Logs(mlogs);
			db.createLogs(elog);
			// The Assessment receives the patient id, the score name and the HTML built above,
			// along with the current total, texto, color and observations.
			Assessment scoreReport = new Assessment(idPaciente, nombreScore, html, total, texto, color, obs);
			db.createAssessment(scoreReport);
			Toast.makeText(getActivity(), getResources().getString(R.string.guardar_score), Toast.LENGTH_SHORT).show();
		} else {
			// The log entry is written before the cached file is created. An IOException therefore
			// still leaves the log entry, and the failure is shown in a toast. When no activity can
			// handle the email intent, a toast is shown instead.
			try {
				String mlogs = Comun.crearMsgLogs(getResources().getString(R.string.email), nombreScore, idPaciente,  obs,
						info.replace("<br/>", "\n"));
				Logs elog = new Logs(mlogs);
				db.createLogs(elog);
				Comun.createCachedFile(getActivity(), "score.html", html);
				Intent openEmail = Comun.getSendEmailIntent(getResources().getString(R.string.email_send)
						, getResources().getString(R.string.title_activity_gorelick)
						, getResources().getString(R.string.email_adj), "score.html");
				startActivity(openEmail);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(), getResources().getString(R.string.email_gmail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// *************INTERFAZ DE COMUNICACION FRAGMENTO -> ACTIVIDAD*************
	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 * <p/>
	 * See the Android Training lesson <a href=
	 * "http://developer.android.com/training/basics/fragments/communicating.html"
	 * >Communicating with Other Fragments</a> for more information.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	// *****************************MENU*****************************
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.score, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Both listed items show the same toast and return true to mark the event as handled; any
		// other item goes to the default handling.
		switch(id){
			case R.id.action_info:
				Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
				return true;
			case R.id.action_alarma:
				Toast.makeText(getActivity(),getResources().getString(R.string.pplus_funcion),Toast.LENGTH_SHORT).show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}
	// *****************************CICLO VIDA ACTIVIDAD*****************************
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
		// Leaving the form restores the menu title of the screen it came from, chosen by the
		// second argument.
		if(mParam2.equals("lista")){
			((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_lista));
		} else{
			((MainActivity)getActivity()).setOriginalMenu(getResources().getString(R.string.nav_home));
		}
	}

	/*********************FUNCIONES AUXILIARES********************/
	public int sumarTotales( int nuevo, int a_sumar){
		// Combines one answer with the running sum, treating -1 as absent on either side: (-1, -1)
		// gives -1, (2, -1) gives 2, (-1, 3) gives 3 and (2, 3) gives 5.
		int valor = -1;
		// When nothing has been summed yet, the new answer starts the sum, and a 0 answer
		// correctly yields 0 rather than -1.
		if(a_sumar == -1){
			if(nuevo != -1){
				valor=nuevo;
			}
		} else{
			// Once a sum exists, a missing answer leaves it unchanged instead of subtracting one.
			if(nuevo != -1){
				valor=nuevo+a_sumar;
			} else{
				valor=a_sumar;
			}
		}
		return valor;
	}

}

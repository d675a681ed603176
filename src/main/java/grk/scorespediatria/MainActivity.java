/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and a content area
 * (R.id.main_content) where each section and score is shown as a fragment added to the back stack.
 * On creation it fixes the interface language from the "settings" preferences before inflating the
 * layout. It then wires the drawer, the suggestion button and a hidden score list, and routes the
 * launching intent, which may name a fragment class and title to open. Drawer items call the
 * select* methods; each replaces the content fragment, closes the drawer and resets the toolbar
 * through setOriginalMenu, while selectScore builds score fragments by reflection. The public
 * helpers setChangeMenu, setChangeInfo, setChangeBrowser and their setOriginal* counterparts
 * switch the toolbar between the drawer icon and a back arrow, and desActivarFab shows or hides
 * the floating button. An App Indexing view action is started in onStart and ended in onStop.
 */
package grk.scorespediatria;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;

import java.util.List;
import java.util.Locale;

/**
 * Implements the OnFragmentInteractionListener of every fragment it can host; the single empty
 * onFragmentInteraction(Uri) near the end is the only callback this class provides for them.
 */
public class MainActivity extends AppCompatActivity implements
		MainFragment.OnFragmentInteractionListener, ListaFragment.OnFragmentInteractionListener,
		ToolsFragment.OnFragmentInteractionListener,
		LogsFragment.OnFragmentInteractionListener,
		AssessmentFragment.OnFragmentInteractionListener,
		IdiomaFragment.OnFragmentInteractionListener,
		VersionFragment.OnFragmentInteractionListener,
		AboutFragment.OnFragmentInteractionListener,
		RateFragment.OnFragmentInteractionListener,
        ErrorFragment.OnFragmentInteractionListener,
		InfoFragment.OnFragmentInteractionListener,
		BrowserFragment.OnFragmentInteractionListener,
        ApgarFragment.OnFragmentInteractionListener,
        SilvermanFragment.OnFragmentInteractionListener,
        CribFragment.OnFragmentInteractionListener,
        ShockFragment.OnFragmentInteractionListener,
        CapurroFragment.OnFragmentInteractionListener,
        CapurroACOGFragment.OnFragmentInteractionListener,
        BallardFragment.OnFragmentInteractionListener,
        EhiFragment.OnFragmentInteractionListener,
        FatesFragment.OnFragmentInteractionListener,
        ThompsonFragment.OnFragmentInteractionListener,
        SarnatFragment.OnFragmentInteractionListener,
        RodwellFragment.OnFragmentInteractionListener,
        Finnegan1Fragment.OnFragmentInteractionListener,
        Finnegan2Fragment.OnFragmentInteractionListener,
        PippFragment.OnFragmentInteractionListener,
        NipsFragment.OnFragmentInteractionListener,
        EdinFragment.OnFragmentInteractionListener,
        SunFragment.OnFragmentInteractionListener,
        NfcsFragment.OnFragmentInteractionListener,
        CriesFragment.OnFragmentInteractionListener,
        FlaccFragment.OnFragmentInteractionListener,
        EvansFragment.OnFragmentInteractionListener,
        CheopsFragment.OnFragmentInteractionListener,
        OpsFragment.OnFragmentInteractionListener,
        WongFragment.OnFragmentInteractionListener,
        WalcoFragment.OnFragmentInteractionListener,
        TraumaFragment.OnFragmentInteractionListener,
        PecarnFragment.OnFragmentInteractionListener,
        Pecarn2Fragment.OnFragmentInteractionListener,
        GlasgowlFragment.OnFragmentInteractionListener,
        GlasgownFragment.OnFragmentInteractionListener,
        RaimondiFragment.OnFragmentInteractionListener,
        MorrayFragment.OnFragmentInteractionListener,
        ComfortFragment.OnFragmentInteractionListener,
        RamsayFragment.OnFragmentInteractionListener,
        RamsaymillerFragment.OnFragmentInteractionListener,
        RassFragment.OnFragmentInteractionListener,
	    SbsFragment.OnFragmentInteractionListener,
	    AldreteFragment.OnFragmentInteractionListener,
        StewardFragment.OnFragmentInteractionListener,
        WatFragment.OnFragmentInteractionListener,
        SosFragment.OnFragmentInteractionListener,
        MucositisFragment.OnFragmentInteractionListener,
        WestleyFragment.OnFragmentInteractionListener,
        TaussigFragment.OnFragmentInteractionListener,
        McisaacFragment.OnFragmentInteractionListener,
        IratalFragment.OnFragmentInteractionListener,
        WoodFragment.OnFragmentInteractionListener,
        DownesFragment.OnFragmentInteractionListener,
        WooddownesFragment.OnFragmentInteractionListener,
        WdferresFragment.OnFragmentInteractionListener,
        HsjdFragment.OnFragmentInteractionListener,
        EsbaFragment.OnFragmentInteractionListener,
        PulmonaryFragment.OnFragmentInteractionListener,
        ScarfoneFragment.OnFragmentInteractionListener,
        EsfuerzoFragment.OnFragmentInteractionListener,
        NyhaFragment.OnFragmentInteractionListener,
        SqtlFragment.OnFragmentInteractionListener,
        SqtcFragment.OnFragmentInteractionListener,
        Ross1Fragment.OnFragmentInteractionListener,
        Ross2Fragment.OnFragmentInteractionListener,
        DukeFragment.OnFragmentInteractionListener,
        GorelickFragment.OnFragmentInteractionListener,
        WhoFragment.OnFragmentInteractionListener,
        EdcFragment.OnFragmentInteractionListener,
        YiosFragment.OnFragmentInteractionListener,
        YaleFragment.OnFragmentInteractionListener,
        BoyerFragment.OnFragmentInteractionListener,
        NigrovicFragment.OnFragmentInteractionListener,
        MSSSFragment.OnFragmentInteractionListener,
        SamuelFragment.OnFragmentInteractionListener,
        AlvaradoFragment.OnFragmentInteractionListener,
        NsrasFragment.OnFragmentInteractionListener,
        BradenFragment.OnFragmentInteractionListener,
        PelodFragment.OnFragmentInteractionListener,
        Pelod2Fragment.OnFragmentInteractionListener,
        pSOFAFragment.OnFragmentInteractionListener,
        PrismFragment.OnFragmentInteractionListener,
        Pim2Fragment.OnFragmentInteractionListener,
        Pim3Fragment.OnFragmentInteractionListener,
        PtupFragment.OnFragmentInteractionListener,
        HSFFragment.OnFragmentInteractionListener,
        BSAFragment.OnFragmentInteractionListener,
        EBVFragment.OnFragmentInteractionListener,
        ABLFragment.OnFragmentInteractionListener,
        GFRFragment.OnFragmentInteractionListener,
        ETUFragment.OnFragmentInteractionListener,
        EKGFragment.OnFragmentInteractionListener,
        DEXFragment.OnFragmentInteractionListener,
        GSCFragment.OnFragmentInteractionListener,
        GDCFragment.OnFragmentInteractionListener,
        BroselowFragment.OnFragmentInteractionListener,
        MKJFragment.OnFragmentInteractionListener,
        CSMFragment.OnFragmentInteractionListener,
        DSSFragment.OnFragmentInteractionListener,
        KramerFragment.OnFragmentInteractionListener,
        ClarkFragment.OnFragmentInteractionListener,
        Regla9NFragment.OnFragmentInteractionListener,
        Regla9BFragment.OnFragmentInteractionListener,
        LundFragment.OnFragmentInteractionListener,
        PediatricPlusFragment.OnFragmentInteractionListener {

	// Action of the suggestion Snackbar. It is assigned in onCreate after the FAB listener is
	// created, which works because the FAB listener reads this field only when it is clicked.
	private View.OnClickListener snackClickListener;
	private Toolbar toolbar;
	private DrawerLayout drawerLayout;
	private NavigationView navigationView;
    // Request code that identifies the notification-permission request in the permission result
    // callback.
    private final int POST_NOTIFICATIONS_PERMISSION_CODE = 1;
    // Set to true only in abrirFragmentNotify, when the launching intent opened one of the ten
    // screens whose titles are title_activity_hsf through title_activity_broselow; nothing in this
    // class resets it.
    public boolean NotifyRecibida = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//idioma
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
		// First-run flag: the language is taken from the device only on the first launch;
		// afterwards the stored "idioma" value is used as is.
		boolean initialized = preferences.getBoolean("initialized", false);
		String idioma = Locale.getDefault().getLanguage();
		if(!initialized){
			SharedPreferences.Editor log = preferences.edit();
			log.putBoolean("initialized", true);

			// Only Spanish, Portuguese and French are kept; any other device language, for example
			// "de", is stored as "en".
			switch ( idioma ) {
				case "es" -> idioma = "es";
				case "pt" -> idioma = "pt";
				case "fr" -> idioma = "fr";
				default -> idioma = "en";
			}

			log.putString("idioma", idioma);
			log.putString("vista", "lista");
			// Commit the changes edits
			log.apply();
		}

		// Must run before setContentView so the layout and strings inflate in the stored language;
		// apply() above has already updated the in-memory preferences that actualizarIdioma reads,
		// even though the disk write is asynchronous.
		MainActivity.actualizarIdioma(getApplicationContext(), getBaseContext());

		//inicializar
		setContentView(R.layout.activity_main);

		setToolbar();

		drawerLayout = findViewById(R.id.drawer_layout);
		navigationView = findViewById(R.id.nav_view);
		// Drawer wiring must happen before abrirFragmentNotify, which fires a drawer menu action
		// that needs the listener installed here.
		if (navigationView != null) {
			setupDrawerContent(navigationView);
		}

		// POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); on older
		// releases no request is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                        POST_NOTIFICATIONS_PERMISSION_CODE);
            }
        }
			
		FloatingActionButton fab = findViewById(R.id.fab);
		// The floating button only shows a suggestion Snackbar; the email is composed only if the
		// user taps its action.
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Snackbar.make(findViewById(android.R.id.content), R.string.sugerencia, Snackbar.LENGTH_LONG)
				.setAction(R.string.log_yes, snackClickListener)
				.setActionTextColor(Color.RED).show();
			}
			});
		
		snackClickListener = new View.OnClickListener(){
		            public void onClick(View v) {
		                // Builds a send intent with the address, subject and body from string
		                // resources and wraps it in a chooser so the user picks the mail app.
		                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					    intent.setType("plain/text");
					    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { MainActivity.this.getString(R.string.error_email) });
					    intent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.this.getString(R.string.sugerencia_asunto));
					    intent.putExtra(Intent.EXTRA_TEXT, MainActivity.this.getString(R.string.sugerencia_texto));
					    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(Intent.createChooser(intent, MainActivity.this.getString(R.string.error_send)));
		            }
		};

		// The score card list is built from CardGetScores and given its adapter here, but it
		// starts hidden (GONE).
		RecyclerView rcvLista= findViewById(R.id.rcvLista);
		List<CardScores> scoresList = CardGetScores.getDataSet(this);
		rcvLista.setLayoutManager(new LinearLayoutManager(this));
		RecyclerView.Adapter adaptador = new CardRecyclerAdapter(scoresList, this);
		rcvLista.setAdapter(adaptador);
		rcvLista.setVisibility(View.GONE);

		// Shows the home section and, if the launching intent names a fragment, opens that
		// fragment on top of it.
		abrirFragmentNotify();

		// searchable
        Intent iPrincipal = getIntent();
        String action = iPrincipal.getAction();
        Uri strData = iPrincipal.getData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because abrirFragmentNotify reads getIntent(); without it a second
		// notification would reopen the screen named by the original launch intent.
		setIntent(intent);

		// A search query is forwarded only to MainFragment, LogsFragment or AssessmentFragment
		// when one of them fills main_content; with any other fragment showing, the query is
		// ignored.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);

			if (getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MainFragment) {
				((MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_content)).onQueryTextChange(query);
			}
			else if (getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof LogsFragment) {
				((LogsFragment) getSupportFragmentManager().findFragmentById(R.id.main_content)).onQueryTextChange(query);
			}
			else if (getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof AssessmentFragment) {
				((AssessmentFragment) getSupportFragmentManager().findFragmentById(R.id.main_content)).onQueryTextChange(query);
			}
		} else {
			// Any non-search intent, such as a new notification tap, goes through the same routing
			// as a fresh launch.
			abrirFragmentNotify();
		}
	}

	// Always resets to home first: firing nav_home reaches the drawer listener's fallback branch,
	// which shows the FAB and calls selectHome. The "fragmento" extra is a simple class name that
	// gets the package prefixed, e.g. "ApgarFragment" becomes "grk.scorespediatria.ApgarFragment",
	// and "titulo" becomes the toolbar title; the value "MainActivity" means stay on home.
	protected void abrirFragmentNotify() {
		navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
		String scoreKey = getIntent().getStringExtra("fragmento");
		String scoreName = getIntent().getStringExtra("titulo");
		if (scoreKey != null && !scoreKey.equals("MainActivity")) {
			selectScore(scoreName, "grk.scorespediatria." + scoreKey);
			// The ten titles here are the same list selectScore uses to set "opcion" to
			// "utilidades".
			if(scoreName.equals(getResources().getString(R.string.title_activity_hsf))
			|| scoreName.equals(getResources().getString(R.string.title_activity_bsa))
			|| scoreName.equals(getResources().getString(R.string.title_activity_ebv))
			|| scoreName.equals(getResources().getString(R.string.title_activity_abl))
			|| scoreName.equals(getResources().getString(R.string.title_activity_gfr))
			|| scoreName.equals(getResources().getString(R.string.title_activity_etu))
			|| scoreName.equals(getResources().getString(R.string.title_activity_ekg))
			|| scoreName.equals(getResources().getString(R.string.title_activity_dex))
			|| scoreName.equals(getResources().getString(R.string.title_activity_gdc))
			|| scoreName.equals(getResources().getString(R.string.title_activity_broselow))) {
				NotifyRecibida = true;
			}
		}
	}

    // Installs the toolbar as the action bar with the menu icon; clicks on that icon arrive as
    // android.R.id.home in onOptionsItemSelected, which opens the drawer.
    private void setToolbar() {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	// Each selection first hides the FAB; only the tools item and the fallback branch (home and
	// any id not listed) show it again. Returning true keeps the tapped item highlighted. This
	// listener is installed again from onConfigurationChanged.
	private void setupDrawerContent(@NonNull NavigationView navigationView) {
		navigationView.setNavigationItemSelectedListener(
				new NavigationView.OnNavigationItemSelectedListener() {
					@Override
					public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
						desActivarFab(0);
						menuItem.setChecked(true);
						String title = menuItem.getTitle().toString();
						int itemId = menuItem.getItemId();

						if (itemId == R.id.nav_lista) {
							selectLista(title);
						} else if (itemId == R.id.nav_tools) {
							desActivarFab(1);
							selectTools(title);
						} else if (itemId == R.id.nav_logs) {
							selectLogs(title);
						} else if (itemId == R.id.nav_historico) {
							selectHistorico(title);
						} else if (itemId == R.id.nav_idioma) {
							selectIdioma(title);
						} else if (itemId == R.id.nav_version) {
							selectVersion(title);
						} else if (itemId == R.id.nav_acerca) {
							selectAbout(title);
						} else if (itemId == R.id.nav_valorar) {
							selectRate(title);
						} else if (itemId == R.id.nav_errores) {
							selectError(title);
						} else if (itemId == R.id.nav_salir) {
							selectSalir();
						} else {
							desActivarFab(1);
							selectHome(title);
						}

						return true;
					}
				});
	}
	
	// The menu title is passed both to newInstance and in a "section_number" bundle; setArguments
	// replaces any arguments newInstance may have set.
	private void selectHome(@NonNull String menu) {
		Bundle bundle = new Bundle();
		bundle.putString("section_number", menu);

		Fragment fragment;
        fragment = MainFragment.newInstance(menu);
		fragment.setArguments(bundle);

		// Pushing each replace on the support back stack under this class's name lets back
		// navigation restore the previous section.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
				.commit();

		drawerLayout.closeDrawers();
		setOriginalMenu(menu); // Actualiza toolbar etc.
	}

	// Same pattern as selectHome, for the language screen.
	private void selectIdioma(@NonNull String menu) {
			Bundle bundle = new Bundle();
			bundle.putString("section_number", menu);

			Fragment fragment;
			fragment = IdiomaFragment.newInstance(menu);
			fragment.setArguments(bundle);

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.main_content, fragment)
					.addToBackStack(getClass().getName())
					.commit();

			drawerLayout.closeDrawers();
			setOriginalMenu(menu);
	}
		
	private void selectVersion(@NonNull String menu) {
		Bundle bundle = new Bundle();
		bundle.putString("section_number", menu);

		Fragment fragment;
		fragment = VersionFragment.newInstance(menu);
		fragment.setArguments(bundle);

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_content, fragment)
				.addToBackStack(getClass().getName())
				.commit();

		drawerLayout.closeDrawers();
		setOriginalMenu(menu);
	}
	
	private void selectAbout(@NonNull String menu) {
		Bundle bundle = new Bundle();
		bundle.putString("section_number", menu);

		Fragment fragment;
		fragment = AboutFragment.newInstance(menu);
		fragment.setArguments(bundle);

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_content, fragment)
				.addToBackStack(getClass().getName())
				.commit();

		drawerLayout.closeDrawers();
		setOriginalMenu(menu);
	}

	private void selectRate(@NonNull String menu) {
        Bundle bundle = new Bundle();
        bundle.putString("section_number", menu);

        Fragment fragment;
        fragment = RateFragment.newInstance(menu);
        fragment.setArguments(bundle);

		getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();

        drawerLayout.closeDrawers();
		setOriginalMenu(menu);
    }

	private void selectError(@NonNull String menu) {
		Bundle bundle = new Bundle();
		bundle.putString("section_number", menu);

		Fragment fragment;
		fragment = ErrorFragment.newInstance(menu);
		fragment.setArguments(bundle);

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_content, fragment)
				.addToBackStack(getClass().getName())
				.commit();

		drawerLayout.closeDrawers();
		setOriginalMenu(menu);
	}

	private void selectLista(@NonNull String menu) {
		Bundle bundle = new Bundle();
		bundle.putString("section_number", menu);

		Fragment fragment;
		fragment = ListaFragment.newInstance(menu);
		fragment.setArguments(bundle);

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
				.commit();

		drawerLayout.closeDrawers();
		setOriginalMenu(menu);
	}
	
	private void selectTools(@NonNull String menu) {
        Bundle bundle = new Bundle();
        bundle.putString("section_number", menu);

        Fragment fragment;
        fragment = ToolsFragment.newInstance(menu);
        fragment.setArguments(bundle);

		getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();

        drawerLayout.closeDrawers();
		setOriginalMenu(menu);
    }
	
	private void selectLogs(@NonNull String menu) {
		Bundle bundle = new Bundle();
		bundle.putString("section_number", menu);

		Fragment fragment;
		fragment = LogsFragment.newInstance(menu);
		fragment.setArguments(bundle);

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
				.commit();

		drawerLayout.closeDrawers();
		setOriginalMenu(menu);
	}

	// The historico drawer item opens AssessmentFragment, which is also one of the three search
	// targets handled in onNewIntent.
	private void selectHistorico(@NonNull String menu) {
		Bundle bundle = new Bundle();
		bundle.putString("section_number", menu);

		Fragment fragment;
		fragment = AssessmentFragment.newInstance(menu);
		fragment.setArguments(bundle);

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
				.commit();

		drawerLayout.closeDrawers();
		setOriginalMenu(menu);
	}

	// scoreName must be a fully qualified Fragment subclass with a public no-argument constructor,
	// because Class.newInstance is used; menu becomes both the "section_number" argument and the
	// toolbar title.
	public void selectScore(@NonNull String menu, String scoreName) {
		Bundle bundle = new Bundle();
		bundle.putString("section_number", menu);
		// "opcion" is "utilidades" for the ten tool titles and "inicio" for any other title, e.g.
		// the title_activity_broselow string yields "utilidades" and a title outside that list
		// yields "inicio".
		if(menu.equals(getResources().getString(R.string.title_activity_hsf)
		) || menu.equals(getResources().getString(R.string.title_activity_bsa)
		) || menu.equals(getResources().getString(R.string.title_activity_ebv)
		) || menu.equals(getResources().getString(R.string.title_activity_abl)
		) || menu.equals(getResources().getString(R.string.title_activity_gfr)
		) || menu.equals(getResources().getString(R.string.title_activity_etu)
		) || menu.equals(getResources().getString(R.string.title_activity_ekg)
		) || menu.equals(getResources().getString(R.string.title_activity_dex)
		) || menu.equals(getResources().getString(R.string.title_activity_gdc)
		) || menu.equals(getResources().getString(R.string.title_activity_broselow))) {
			bundle.putString("opcion", "utilidades");
		} else {
			bundle.putString("opcion", "inicio");
		}

		Class cls;
		Fragment fragment = null;

		// Reflection failures are only printed with printStackTrace.
		try {
			cls = Class.forName(scoreName);
			fragment = (Fragment) cls.newInstance();
			fragment.setArguments(bundle);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
				
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();

		// Score screens always hide the FAB; unlike the drawer sections, this method does not
		// close the drawer itself.
		desActivarFab(0);
		setOriginalMenu(menu);
	}

	// par 1 shows the floating button; any other value, such as 0, hides it.
	public void desActivarFab(int par) {
		FloatingActionButton fab = findViewById(R.id.fab);
		if (par == 1) {
        	fab.setVisibility(View.VISIBLE);
        } else {
        	fab.setVisibility(View.GONE);
        }
	}

	private void selectSalir() {
		// moveTaskToBack(true) sends the whole task to the background before finish() ends this
		// activity.
		moveTaskToBack(true);
		finish();
	}

	// Compares the stored "idioma" (default "en" when unset) with the JVM default language and
	// does nothing when they match. For example, stored "fr" on a device set to Spanish makes fr
	// the default locale and rewrites basecontext's resource configuration, so later string
	// lookups through that context resolve to French.
	public static void actualizarIdioma(Context context, Context basecontext){
		SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		String idioma = preferences.getString("idioma","en");
		if (!Locale.getDefault().getLanguage().equals(idioma)) {
			Locale locale = new Locale(idioma);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			// From API 24 (N) the locale is set through setLocale and read back from the
			// LocaleList; older releases use the public locale field.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocale(locale);
				Locale.setDefault(config.getLocales().get(0));
			}
			else{
				config.locale = locale;
				Locale.setDefault(config.locale);
			}

			// Only basecontext's resources are updated; the first Context argument is used only to
			// read the preferences.
			basecontext.getResources().updateConfiguration(config, basecontext.getResources().getDisplayMetrics());
		}
	}

	// Back-arrow mode for a detail screen: the arrow calls onBackPressed instead of opening the
	// drawer, and the FAB is hidden.
	public void setChangeMenu() {
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.mipmap.ic_keyboard_backspace);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        desActivarFab(0);
	}

	// Looking up the toolbar and passing it to setSupportActionBar again makes AppCompat reattach
	// its own navigation click handler, replacing the back listener set by the setChange* methods,
	// so the menu icon opens the drawer again.
	public void setOriginalMenu(@NonNull String title) {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
    }

	// Same as setOriginalMenu but also shows the FAB, for screens that offer the suggestion
	// button.
	public void setOriginalMenuFab(@NonNull String title) {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		desActivarFab(1);
	}
	
	// Hides the whole action bar; the title and arrow set first take effect once setOriginalInfo
	// shows it again. The FAB is hidden only when an action bar exists.
	public void setChangeInfo() {
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setTitle(getResources().getString(R.string.title_activity_info));
			actionBar.setHomeAsUpIndicator(R.mipmap.ic_keyboard_backspace);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.hide();

			desActivarFab(0);
		}
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
	}
	
	// Reinstalls the toolbar and shows the action bar, then attaches the back listener again, so
	// unlike setOriginalMenu the navigation icon still goes back; the up indicator is not set
	// here.
	public void setOriginalInfo(@NonNull String title) {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setTitle(title);
			actionBar.show();
		}

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
    }

	// Changes only the title and arrow icon, leaving the home-as-up flag and the FAB as they were;
	// the navigation click goes back.
	public void setChangeBrowser() {
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setTitle(getResources().getString(R.string.title_activity_browser));
			actionBar.setHomeAsUpIndicator(R.mipmap.ic_keyboard_backspace);
		}

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The main menu is inflated only while the drawer is closed; with the drawer open the
		// superclass result is returned and no items are added.
		if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// Only the home item is handled, opening the drawer; while a back-arrow listener is set on
		// the toolbar, navigation clicks go to onBackPressed and do not reach this method.
		switch (item.getItemId()) {
			case android.R.id.home:
				drawerLayout.openDrawer(GravityCompat.START);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// Called only for configuration changes the activity declares it handles. The drawer listener
	// is reattached and the stored language reapplied, because the incoming configuration can
	// carry the system locale instead of the stored one.
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (navigationView != null) {
			setupDrawerContent(navigationView);
		}
		actualizarIdioma(getApplicationContext(), getBaseContext());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning false without calling super reports every key-down as unhandled and skips
    	// AppCompatActivity's own onKeyDown handling.
    	return false;
	}

	@Override
	public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer absorbs the back press before any navigation.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // When the manager from getFragmentManager() has no back-stack entries,
            // super.onBackPressed() runs, and FragmentActivity's default handling pops the support
            // back stack filled by the select* methods, finishing only once that stack is empty.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getFragmentManager().popBackStack();
            }
        }

	}

	// Intentionally empty: nothing is done with interaction URIs sent by hosted fragments.
	@Override
	public void onFragmentInteraction(Uri uri) {
	}

	// Does nothing when no action bar is installed.
	public void setActionBarTitle(String title) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
		}
	}

	// Uses the same name and URL as the Indexable pushed in onStart, so the start and end calls
	// refer to the same view action.
	public Action getIndexApiAction() {
		return Actions.newView("Main", "https://app.example");
	}

	@Override
	public void onStart() {
		super.onStart();

		// Each start refreshes the on-device index entry for the main screen and then begins the
		// view action.
		FirebaseAppIndex.getInstance().update(new Indexable.Builder()
				.setName("Main")
				.setUrl("https://app.example")
				.build());
		FirebaseUserActions.getInstance().start(getIndexApiAction());
	}

	@Override
	public void onStop() {
		// Ends the view action before super.onStop so every start in onStart is paired with an end
		// while the screen stops being visible.
		FirebaseUserActions.getInstance().end(getIndexApiAction());
		super.onStop();
	}
}

/*
 * Shows the saved assessment history in a list loaded through DatabaseHelper, and lets the user
 * search it, clear it or open one entry. onCreateView calls initViews, which wires the delete
 * button, fills the list through cargarListView and sets the row click handler. arrayOfAssets
 * keeps the full list from the last load. Each change to the options-menu SearchView query runs
 * filter over that full list and hands the result to the adapter through setFilter, and collapsing
 * the search hands the full list back. Tapping a row reads that row's txtContent text and shows it
 * in a BrowserFragment that replaces main_content.
 */
package grk.scorespediatria;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AssessmentFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Bundle key for the title, reused for the title passed to the BrowserFragment opened from a
     * row.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    private OnFragmentInteractionListener mListener;

    private ListView listView;
    private AssessmentScoresAdapter adapter;
    /**
     * Full result of the last database load; search always filters this list rather than the
     * adapter's current rows, so removing characters from the query widens the result again.
     */
    private ArrayList<Assessment> arrayOfAssets;
    /**
     * Assigned at the end of initViews; the delete button's listener reads it only when clicked,
     * and by then it has been set.
     */
    private View.OnClickListener snackClickListener;

    private DatabaseHelper handler;

    public AssessmentFragment() {
        // Required empty public constructor
    }

    public static AssessmentFragment newInstance(String title) {
        AssessmentFragment fragment = new AssessmentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the framework does not call onCreateOptionsMenu for this fragment, and the
        // search item would not appear.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            String mTitle = getArguments().getString(ARG_SECTION_TITLE);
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
        // The host activity must implement the listener; any other host makes attaching fail with
        // a RuntimeException.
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
        // Drops the reference to the host so the fragment does not keep it after detaching.
        mListener = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_assessment, container, false);
        initViews(rootView);

        return rootView;
    }

    public void initViews(View v) {
        //ocultar fab
        ((MainActivity) getActivity()).desActivarFab(0);
        //base datos historial
        handler = new DatabaseHelper(getActivity());

        //asignar evento click al fab
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // History is deleted only if the user taps the Snackbar action; letting the
                // Snackbar time out leaves everything in place.
                Snackbar.make(view, R.string.historial_delete, Snackbar.LENGTH_LONG)
                        .setAction(R.string.log_yes, snackClickListener)
                        .setActionTextColor(Color.RED).show();
            }
        };
        FloatingActionButton fabH = v.findViewById(R.id.fabH);
        fabH.setOnClickListener(onClickListener);
        //asignar el listview
        listView = v.findViewById(R.id.lstHistorial);
        //llenar el listview
        cargarListView();

        // Opens a tapped entry; it reads the text of the tapped row view rather than an adapter
        // item.
        AdapterView.OnItemClickListener itemClickListenerFab = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter fills txtContent from the entry's content field, so this is that
                // entry's stored content.
                TextView label = view.findViewById(R.id.txtContent);
                final String tag = getResources().getString(R.string.title_activity_browser);
                String frag_content = (String) label.getText();

                // This bundle, with the title and the content under "html", is set as the new
                // fragment's arguments.
                Bundle mArgs = new Bundle();
                mArgs.putString(ARG_SECTION_TITLE, tag);
                mArgs.putString("html", frag_content);
                Fragment fragment = BrowserFragment.newInstance(tag, frag_content);
                fragment.setArguments(mArgs);

                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Adding the transaction to the back stack lets Back return to this list instead
                // of leaving the screen.
                fragmentManager.beginTransaction()
                        .replace(R.id.main_content, fragment)
                        .addToBackStack(getClass().getName())
                        .commit();

                ((MainActivity) getActivity()).setOriginalMenu(tag);
            }
        };
        listView.setOnItemClickListener(itemClickListenerFab);

        snackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every stored assessment is deleted, then the list is reloaded so arrayOfAssets
                // and the rows match the now empty table; the new adapter also drops any active
                // filter.
                handler.deleteAllAssessment();
                cargarListView();

                Toast.makeText(getActivity(), R.string.historial_borrados, Toast.LENGTH_SHORT).show();

            }
        };
    }

    private void cargarListView() {
        // Copies the database result into a new list; the adapter built next is given this same
        // list instance.
        arrayOfAssets = new ArrayList<>(handler.getAllAssessment());
        adapter = new AssessmentScoresAdapter(getActivity(), arrayOfAssets);
        listView.setAdapter(adapter);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.historial, menu);
        MenuItem menuItem = menu.findItem(R.id.action_buscar);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // Query changes are delivered to onQueryTextChange and onQueryTextSubmit on this fragment.
        searchView.setOnQueryTextListener(this);

        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // Both callbacks return true so the search view is allowed to open and close.
        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // restore the full list when the search is closed
                adapter.setFilter(arrayOfAssets);
                return true; // Return true to collapse action view
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The search item is consumed here; its action view handles the searching.
        if (id == R.id.action_buscar) {


            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happened on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filtering always starts from the full list, so the result depends only on the current
        // query.
        final ArrayList<Assessment> filteredModelList = filter(arrayOfAssets, query);

        adapter.setFilter(filteredModelList);
        return true;
    }

    private ArrayList<Assessment> filter(ArrayList<Assessment> models, String query) {
        // Matching is case-insensitive: query "APGAR" becomes "apgar" and matches a score such as
        // "Apgar 7" after it is also lowercased.
        query = query.toLowerCase();

        final ArrayList<Assessment> filteredModelList = new ArrayList<>();

        if (models.size() > 0) {
            for (Assessment model : models) {
                final String patient = model.getPatient();
                final String fecha = model.getCreatedAt().toLowerCase();
                final String score = model.getScore().toLowerCase();

                // Entries with a null patient are never kept; an empty query matches every string,
                // so it keeps every entry that has a patient.
                if (patient != null && (patient.toLowerCase().contains(query) || score.contains(query) || fecha.contains(query))) {
                    filteredModelList.add(model);

                }
            }
        }
        return filteredModelList;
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

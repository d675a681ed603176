/*
 * arrayOfLogs is the full copy of the log table that both the search filter and the search
 * collapse read from; cargarListView refreshes it from DatabaseHelper and rebinds the list.
 * setFilter always installs a fresh adapter over whatever list it is given, so filtering never
 * changes arrayOfLogs. The delete action reaches the database only through the Snackbar's action
 * button.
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
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the log of saves, notifications and e-mails in a searchable list. The fab asks for
 * confirmation through a Snackbar before it deletes every log.
 */
public class LogsFragment extends Fragment implements SearchView.OnQueryTextListener {
    public static final String ARG_SECTION_TITLE = "section_number";
    private OnFragmentInteractionListener mListener;

    private ListView listView;
    /**
     * Unfiltered source list; replaced by cargarListView and only read elsewhere.
     */
    private ArrayList<Logs> arrayOfLogs;
    /**
     * Set near the end of initViews, after the fab listener that passes it; that works because the
     * fab reads the field only when tapped, after initViews has returned.
     */
    private View.OnClickListener snackClickListener;

    /**
     * Created in initViews, so cargarListView and the delete action need the view to have been
     * built first.
     */
    private DatabaseHelper handler;

    public LogsFragment() {
        // Required empty public constructor
    }

    public static LogsFragment newInstance(String title) {
        LogsFragment fragment = new LogsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment and the search item is
        // not wired.
        setHasOptionsMenu(true);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_logs, container, false);
        initViews(rootView);
        return rootView;
    }

    public void initViews(View v) {
        ((MainActivity) getActivity()).desActivarFab(0);
        handler = new DatabaseHelper(getActivity());

        FloatingActionButton fabL = v.findViewById(R.id.fabL);
        fabL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Snackbar only asks; if its action is not tapped before it times out, nothing
                // is deleted.
                Snackbar.make(view, R.string.logs_delete, Snackbar.LENGTH_LONG)
                        .setAction(R.string.log_yes, snackClickListener)
                        .setActionTextColor(Color.RED).show();
            }
        });
        listView = v.findViewById(R.id.lstLogs);
        // Must follow the listView and handler assignments, since cargarListView uses both.
        cargarListView();

        snackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading after the delete also empties arrayOfLogs, so a later search or
                // collapse shows no stale rows.
                handler.deleteAllLogs();
                cargarListView();

                Toast.makeText(getActivity(), R.string.logs_borrados, Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void cargarListView() {
        // Copies the rows into a new ArrayList held by this fragment.
        arrayOfLogs = new ArrayList<>(handler.getAllLogs());
        setFilter(arrayOfLogs);
    }

    // Each row shows the log's note and, under it, its date.
    private void setFilter(List<Logs> logs) {
        // ArrayAdapter by default writes each item's toString() into text1; the override replaces
        // that with the note and fills text2 with the date, reusing the view super returns.
        listView.setAdapter(new ArrayAdapter<Logs>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, logs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Logs item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.getNote());
                ((TextView) view.findViewById(android.R.id.text2)).setText(item.getCreatedAt());
                return view;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When the activity's menu has no search item, the fragment wires no search.
        MenuItem menuItem = menu.findItem(R.id.action_search);
        if (menuItem == null) {
            return;
        }
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(this);

        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Uses the searchable configuration registered for the host activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search puts the full list back, whatever the last query left.
                setFilter(arrayOfLogs);
                return true;
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // false lets the SearchView handle the submit its own way; the list is already filtered as
        // the text changes.
        return false;
    }

    // Case-insensitive match on the note and the date, always from the full list.
    @Override
    public boolean onQueryTextChange(String query) {
        // Lowercasing both sides makes the match case-insensitive: query LOG matches a note
        // containing Log, and an empty query matches every row.
        query = query.toLowerCase();
        final List<Logs> filteredModelList = new ArrayList<>();
        for (Logs model : arrayOfLogs) {
            if (model.getNote().toLowerCase().contains(query) || model.getCreatedAt().toLowerCase().contains(query)) {
                filteredModelList.add(model);
            }
        }
        // Shows the matches without touching arrayOfLogs, so a shorter query widens the results
        // again.
        setFilter(filteredModelList);
        return true;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Loads the score cards once into scoresList and hands that list to a CardRecyclerAdapter in a
 * vertical RecyclerView. Each search text change runs filter over the full scoresList and passes
 * the result to the adapter's setFilter; collapsing the search passes scoresList itself, restoring
 * every card.
 */
package grk.scorespediatria;

import android.app.SearchManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Home: the score cards of the current language, searchable from the toolbar. Tapping a card
 * opens its score through MainActivity.selectScore.
 */
public class MainFragment extends Fragment implements SearchView.OnQueryTextListener {
    public static final String ARG_SECTION_TITLE = "section_number";
    private OnFragmentInteractionListener mListener;

    /**
     * Full card list; filter builds new lists from it and never changes it.
     */
    private List<CardScores> scoresList;
    /**
     * Created in initViews; the search callbacks reach the cards only through it.
     */
    private CardRecyclerAdapter adapter;

    public MainFragment() {
        // Required empty public constructor
    }

    public static MainFragment newInstance(String title) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which wires the toolbar search.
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
            // Attach throws a RuntimeException unless the host implements the listener.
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
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * The cast requires a MainActivity host.
     */
    public void initViews(View v) {
        ((MainActivity) getActivity()).desActivarFab(1);

        scoresList = CardGetScores.getDataSet(getActivity());
        RecyclerView rcvScores = v.findViewById(R.id.rcvScores);
        rcvScores.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcvScores.addItemDecoration(new CardSpacesItemDecoration(4));
        // The adapter starts with the full list.
        adapter = new CardRecyclerAdapter(scoresList, getActivity());
        rcvScores.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // Without a search item in the menu, no search is wired.
        if (menuItem == null) {
            return;
        }
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(this);

        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Takes the searchable configuration of the host activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapse restores all cards by handing back the unfiltered list.
                adapter.setFilter(scoresList);
                return true;
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // false leaves submit to the SearchView's default handling; filtering already happens on
        // each keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each change filters from the full list, not from the last result, so deleting characters
        // brings cards back.
        adapter.setFilter(filter(scoresList, query));
        return true;
    }

    // Case-insensitive match on the title, name, group, subgroup and remarks of each card.
    private List<CardScores> filter(List<CardScores> models, String query) {
        // Fields are joined with spaces into one lowercased text, so a query can span two fields:
        // with title Foo and name Bar the text starts foo bar, and the query o b matches. An empty
        // query is contained in every text, so all cards stay.
        query = query.toLowerCase();
        final List<CardScores> filteredModelList = new ArrayList<>();
        for (CardScores model : models) {
            // String concatenation turns a null field into the text null, which then takes part in
            // the match.
            String text = (model.getScore() + " " + model.getName() + " " + model.getGrupo() + " "
                    + model.getSubGrupo() + " " + model.getObservaciones()).toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

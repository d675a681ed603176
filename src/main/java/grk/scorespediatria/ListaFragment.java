/*
 * Turns the score list from CardGetScores into two-line rows and, on a tap, builds that score's
 * fragment from its class name and swaps it into main_content on the back stack. Rows are built
 * from scoresList in order with no filtering, so a row's position is the index of its CardScores
 * in that list.
 */
package grk.scorespediatria;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scores as a plain list. A score opened from here gets "opcion" = "lista", so on close it
 * restores this list's title.
 */
public class ListaFragment extends Fragment {
    /**
     * Holds the title despite the key text.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    private OnFragmentInteractionListener mListener;

    /**
     * Kept after initViews so the click handler can map a row position back to its CardScores.
     */
    private List<CardScores> scoresList;

    public ListaFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the title under ARG_SECTION_TITLE in the fragment's arguments.
     */
    public static ListaFragment newInstance(String title) {
        ListaFragment fragment = new ListaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attach fails with a RuntimeException unless the host implements the listener.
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
        View v = inflater.inflate(R.layout.fragment_lista, container, false);
        initViews(v);
        return v;
    }

    public void initViews(View v) {
        ((MainActivity) getActivity()).desActivarFab(0);

        scoresList = CardGetScores.getDataSet(getActivity());
        // Each row is a map for SimpleAdapter: score is the first line, and name is the name and
        // group joined by a middle dot, e.g. name Foo and group Bar give Foo · Bar.
        List<Map<String, String>> rows = new ArrayList<>();
        for (CardScores item : scoresList) {
            Map<String, String> row = new HashMap<>();
            row.put("score", item.getScore());
            row.put("name", item.getName() + " · " + item.getGrupo());
            rows.add(row);
        }
        ListView listView = v.findViewById(R.id.lstScores);
        // The from keys and to ids pair up by position: score goes to text1 and name to text2.
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"score", "name"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the row position, which equals the index in scoresList.
                abrirScore(scoresList.get(i));
            }
        });
    }

    private void abrirScore(CardScores item) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_TITLE, item.getScore());
        bundle.putString("opcion", "lista");

        Fragment fragment;
        try {
            // The class is looked up in this package by the name getActividad() returns; it must
            // be a Fragment with a public no-argument constructor. A missing or non-instantiable
            // class prints the stack trace and returns, so nothing opens and the menu is left as
            // it was.
            fragment = (Fragment) Class.forName("grk.scorespediatria." + item.getActividad()).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
            e.printStackTrace();
            return;
        }
        fragment.setArguments(bundle);

        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // replace plus addToBackStack lets Back bring this list back; setOriginalMenu then runs
        // with the score's title once the commit is queued.
        fragmentManager.beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(getClass().getName())
                .commit();

        ((MainActivity) getActivity()).setOriginalMenu(item.getScore());
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

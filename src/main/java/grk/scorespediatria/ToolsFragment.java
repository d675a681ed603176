/*
 * Fills a vertical RecyclerView with the tool cards from CardGetTools, using the same
 * CardRecyclerAdapter and card spacing as the score home screen.
 */
package grk.scorespediatria;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The tool cards (lista_tools_<idioma>.json). A card opens its tool through MainActivity.selectScore,
 * which gives it "opcion" = "utilidades".
 */
public class ToolsFragment extends Fragment {
    /**
     * Holds the title despite the key text.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    private OnFragmentInteractionListener mListener;

    public ToolsFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the title in the arguments so the framework can restore it.
     */
    public static ToolsFragment newInstance(String title) {
        ToolsFragment fragment = new ToolsFragment();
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
        // Cleared so onButtonPressed does nothing once detached.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tools, container, false);
        initViews(v);
        return v;
    }

    /**
     * The cast needs a MainActivity host; desActivarFab gets 1 here, as on the score cards screen
     * and unlike the list and log screens.
     */
    public void initViews(View v) {
        ((MainActivity) getActivity()).desActivarFab(1);

        RecyclerView rcvTools = v.findViewById(R.id.rcvTools);
        rcvTools.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcvTools.addItemDecoration(new CardSpacesItemDecoration(4));
        // There is no search here, so neither the adapter nor its list is kept in a field.
        rcvTools.setAdapter(new CardRecyclerAdapter(CardGetTools.getDataSet(getActivity()), getActivity()));
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

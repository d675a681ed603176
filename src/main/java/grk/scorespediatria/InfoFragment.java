/*
 * Reads a title, an HTML info text and a link from its arguments in onCreate, then shows them when
 * the view is built. Its floating button sends the activity's Back, so closing by the button or by
 * the system Back both end in onDestroyView, where MainActivity gets the title back.
 */
package grk.scorespediatria;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A score's information page: its "info" HTML text and its reference "link". The action bar is
 * hidden while it shows (setChangeInfo) and shown again with the score's title when it closes.
 */
public class InfoFragment extends Fragment {
    /**
     * The key's text is section_number, but it carries the title string; the other arguments use
     * the literal keys info, link and opc.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    private OnFragmentInteractionListener mListener;

    /**
     * Stay null when the fragment has no arguments, since onCreate copies them only when
     * getArguments() is non-null.
     */
    private String mTitle, mInfo, mLink;

    public InfoFragment() {
        // Required empty public constructor
    }

    /**
     * The strings go in the argument Bundle rather than in fields, so the framework can restore
     * them when it recreates the fragment.
     */
    public static InfoFragment newInstance(String title, String info, String link, String opc) {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        args.putString("info", info);
        args.putString("link", link);
        args.putString("opc", opc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_SECTION_TITLE);
            mInfo = getArguments().getString("info");
            mLink = getArguments().getString("link");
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
        // The host activity must implement the listener; any other host makes attach fail at once
        // with a RuntimeException naming it.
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
        View v = inflater.inflate(R.layout.fragment_info, container, false);
        initViews(v);
        return v;
    }

    /**
     * The host must be a MainActivity, or the cast throws ClassCastException; setChangeInfo runs
     * before any text is set.
     */
    public void initViews(View v) {
        ((MainActivity) getActivity()).setChangeInfo();

        TextView txtTitulo = v.findViewById(R.id.txtInfoTitulo);
        txtTitulo.setText(mTitle);
        TextView txtInfo = v.findViewById(R.id.txtInfo);
        // The info text is markup, so it is parsed into styled text; the title and link are shown
        // as they are.
        txtInfo.setText(Html.fromHtml(mInfo));
        TextView txtLink = v.findViewById(R.id.txtLink);
        txtLink.setText(mLink);

        FloatingActionButton fab = v.findViewById(R.id.fabInfo);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts like the system Back button, popping this page and so triggering
                // onDestroyView.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * The activity is used after super, so the fragment must still be attached to a MainActivity
     * at this point.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).setOriginalInfo(mTitle);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Displays an HTML string handed over at creation inside a WebView. newInstance stores the title
 * and the page, under "html", in the arguments, and onCreate copies the page into mHtml.
 * initViews, run from onCreateView, loads that page, so the arguments are read before the view is
 * built. Entering the screen calls setChangeBrowser on the host MainActivity, and destroying its
 * view calls setOriginalMenu with the history title.
 */
package grk.scorespediatria;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the HTML page of a saved result, opened from the history.
 */
public class BrowserFragment extends Fragment {
    public static final String ARG_SECTION_TITLE = "section_number";
    private OnFragmentInteractionListener mListener;

    private String mHtml;

    public BrowserFragment() {
        // Required empty public constructor
    }

    public static BrowserFragment newInstance(String title, String html) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        args.putString("html", html);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mHtml = getArguments().getString("html");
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
            // A host without the listener makes attach fail with a RuntimeException.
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
        View v = inflater.inflate(R.layout.fragment_browser, container, false);
        initViews(v);
        return v;
    }

    public void initViews(View v) {
        ((MainActivity) getActivity()).setChangeBrowser();

        WebView webView = v.findViewById(R.id.wvBrowser);
        // The page is loaded from the string itself as UTF-8 HTML, with no base URL and no history
        // URL.
        webView.loadDataWithBaseURL(null, mHtml, "text/html", "UTF-8", null);
    }

    /**
     * Runs each time the view is torn down, so the host's menu is reset to the history title
     * whenever this screen is left.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).setOriginalMenu(getResources().getString(R.string.nav_historico));
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

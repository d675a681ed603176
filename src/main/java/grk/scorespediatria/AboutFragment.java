/*
 * Shows the app's about text followed by its installed version name, rendered from HTML in a
 * single text view. newInstance stores the title in the arguments, onAttach requires the host to
 * implement the listener, and onCreateView inflates the layout and then runs initViews. initViews
 * casts the host to MainActivity and calls desActivarFab(0) before filling the text.
 */
package grk.scorespediatria;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * About the app: its purpose and version.
 */
public class AboutFragment extends Fragment {
    /**
     * The key reads section_number, but newInstance stores the screen title under it.
     */
    public static final String ARG_SECTION_TITLE = "section_number";
    private OnFragmentInteractionListener mListener;

    public AboutFragment() {
        // Required empty public constructor
    }

    public static AboutFragment newInstance(String title) {
        AboutFragment fragment = new AboutFragment();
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
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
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
        // Cleared on detach so onButtonPressed stops reaching the old host.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        initViews(v);
        return v;
    }

    public void initViews(View v) {
        ((MainActivity) getActivity()).desActivarFab(0);

        // Stays empty when the package lookup fails, so the text then ends right after the version
        // label.
        String versionName = "";
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView txtAcerca = v.findViewById(R.id.txtAcerca);
        // Two line breaks separate the about text from the version, and fromHtml turns the
        // combined markup into styled text.
        txtAcerca.setText(Html.fromHtml(getResources().getString(R.string.acerca_texto)
                + "<br/><br/>" + getResources().getString(R.string.version_ver) + versionName));
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

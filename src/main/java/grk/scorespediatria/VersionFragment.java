/*
 * Shows an information screen with the app's version name, the screen density bucket and
 * resource-folder label with its pixel size, the Android API level and release, and an
 * HTML-formatted text resource. The host activity must implement OnFragmentInteractionListener,
 * which onAttach enforces and onButtonPressed uses. initViews runs once for each inflated view,
 * from onCreateView, and casts the host to MainActivity before it fills the text views.
 */
package grk.scorespediatria;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class VersionFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the section title.
     */
    public static final String ARG_SECTION_TITLE = "section_number";

    private OnFragmentInteractionListener mListener;

    /**
     * Builds the fragment with its title in the arguments bundle, so the value survives the
     * fragment being recreated by the framework.
     */
    public static VersionFragment newInstance(String sectionTitle) {
        VersionFragment fragment = new VersionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, sectionTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public VersionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            String mSectionTitle = getArguments().getString(ARG_SECTION_TITLE);
        }
    }

    /**
     * Forwards the uri to the host; calls made between onDetach and the next onAttach are dropped
     * because mListener is null then.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails at attach time with a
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
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_version, container, false);
        initViews(view);
        return view;
    }

    /**
     * Interface for communication between the fragments
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void initViews(View view) {
        ((MainActivity) getActivity()).desActivarFab(0);
        TextView txtVersion = (TextView) view.findViewById(R.id.txtVersion);
        txtVersion.setText(getDensityName(getActivity()));

        String versionName = "";
        try {
            // Flag 0 asks for no extra package data; if the lookup throws, versionName stays empty
            // and only the label is shown.
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version label followed by the version name is what txtVersion ends up showing.
        txtVersion.setText(getResources().getString(R.string.version_ver) + versionName);
        TextView txtLayout = (TextView) view.findViewById(R.id.txtLayout);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, an xhdpi device with a 1920 by 1080 display shows the density text followed
        // by "(1920px X 1080px)", height first.
        txtLayout.setText(getDensityName(getActivity()) + " (" + metrics.heightPixels + "px X " + metrics.widthPixels + "px)");

        TextView txtSDK = (TextView) view.findViewById(R.id.txtAndroidVer);
        txtSDK.setText(getAndroidVersion());

        TextView txtSug = (TextView) view.findViewById(R.id.txtSugerencia);
        // The string resource is parsed as HTML so its markup renders as styled text.
        txtSug.setText(Html.fromHtml(getResources().getString(R.string.version_cambios)));
    }

    /**
     * Builds the layout label from the version_lay string, a density bucket name and a folder
     * suffix.
     */
    private static String getDensityName(Context context) {
        // A resource integer is checked for 720, 721 or 820 to pick the folder suffix; any other
        // value leaves the suffix empty.
        int smallesWidthDP = context.getResources().getInteger(R.integer.value_dim_folder);
        String smallestdp = "";
        if (smallesWidthDP == 720) {
            smallestdp = "sw720dp-port";
        }
        if (smallesWidthDP == 721) {
            smallestdp = "sw720dp-land";
        }
        if (smallesWidthDP == 820) {
            smallestdp = "w820dp";
        }

        // Thresholds are checked from highest to lowest, so a density of 2.625 returns "xhdpi" and
        // 0.75 falls through to "ldpi".
        double density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            return context.getResources().getString(R.string.version_lay) + "xxxhdpi " + smallestdp;
        }
        if (density >= 3.0) {
            return context.getResources().getString(R.string.version_lay) + "xxhdpi " + smallestdp;
        }
        if (density >= 2.0) {
            return context.getResources().getString(R.string.version_lay) + "xhdpi " + smallestdp;
        }
        if (density >= 1.5) {
            return context.getResources().getString(R.string.version_lay) + "hdpi " + smallestdp;
        }
        if (density >= 1.0) {
            return context.getResources().getString(R.string.version_lay) + "mdpi " + smallestdp;
        }
        return context.getResources().getString(R.string.version_lay) + "ldpi " + smallestdp;
    }

    /**
     * For API 23 with release "6.0" this returns the version_android_sdk label followed by "23
     * (6.0)".
     */
    public String getAndroidVersion() {
        String versionRelease = Build.VERSION.RELEASE; // version
        int versionSDK = Build.VERSION.SDK_INT; // api
        return getResources().getString(R.string.version_android_sdk) + versionSDK + " (" + versionRelease + ")";
    }
}

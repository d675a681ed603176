package grk.scorespediatria;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RateFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RateFragment extends Fragment {
    // the fragment initialization parameters
    public static final String ARG_SECTION_TITLE = "section_number";

    /**
     * Set in onAttach, which throws if the host does not implement OnFragmentInteractionListener,
     * and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    // variables
    private View.OnClickListener snackClickListener;

    public RateFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sectionNumber Parameter 1.
     * @return A new instance of fragment RateFragment.
     */
    public static RateFragment newInstance(String sectionNumber) {
        RateFragment fragment = new RateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_SECTION_TITLE);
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

        View v = inflater.inflate(R.layout.fragment_rate, container, false);
        initViews(v);
        return v;
    }

    //init views
    public void initViews(View v) {
        //desactivar fab
        ((MainActivity) getActivity()).desActivarFab(0);

        // The language is read from the "settings" preferences under "idioma" and defaults to
        // "en".
        SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Captured once when the views are built. A later language change is seen only when the
        // fragment is recreated.
        final String idioma = sp.getString("idioma", "en");

        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fabR);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // snackClickListener is assigned a few lines below. It is read only when the FAB
                // is tapped, after initViews has finished, so the action is never null.
                Snackbar.make(view, R.string.valorar_tienda, Snackbar.LENGTH_LONG)
                        .setAction(R.string.log_yes, snackClickListener)
                        .setActionTextColor(Color.RED)
                        .show();
            }
        });
        snackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                // Enlace a la tienda según idioma; sin enlace si el idioma no es conocido
                switch (idioma) {
                    case "es":
                        if (Build.MANUFACTURER.equals("Amazon"))
                            i.setData(Uri.parse("amzn://apps/android?p=com.example.pediatricscores"));
                        else
                            i.setData(Uri.parse("market://details?id=grk.scorespediatria"));
                        break;
                    case "en":
                        if (Build.MANUFACTURER.equals("Amazon"))
                            i.setData(Uri.parse("amzn://apps/android?p=com.example.pediatricscores"));
                        else
                            i.setData(Uri.parse("market://details?id=grk.scorespediatria&hl=en"));
                        break;
                    case "fr":
                        if (Build.MANUFACTURER.equals("Amazon"))
                            i.setData(Uri.parse("amzn://apps/android?p=com.example.pediatricscores"));
                        else
                            i.setData(Uri.parse("market://details?id=grk.scorespediatria&hl=fr"));
                        break;
                    case "pt":
                        if (Build.MANUFACTURER.equals("Amazon"))
                            i.setData(Uri.parse("amzn://apps/android?p=com.example.pediatricscores"));
                        else
                            i.setData(Uri.parse("market://details?id=grk.scorespediatria&hl=pt"));
                        break;
                }
                // The chooser lets the user pick the app that opens the store link.
                startActivity(Intent.createChooser(i, getString(R.string.valorar_tienda)));

            }
        };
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

/*
 * Shows the saved language as the checked radio button and reacts when the user picks another.
 * initViews, run from onCreateView after the host's desActivarFab(0), reads the stored code and
 * checks the matching button. It falls back to English both when no code is saved and when the
 * code is unknown. Only after that does it attach the change listener, so the initial check does
 * not trigger it.
 */
package grk.scorespediatria;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

/**
 * Language choice (en, es, pt, fr). The choice is stored as "idioma" in the "settings" preferences,
 * applied with MainActivity.actualizarIdioma, and the activity is rebuilt so every text follows it.
 */
public class IdiomaFragment extends Fragment {
    public static final String ARG_SECTION_TITLE = "section_number";
    private OnFragmentInteractionListener mListener;

    public IdiomaFragment() {
        // Required empty public constructor
    }

    public static IdiomaFragment newInstance(String title) {
        IdiomaFragment fragment = new IdiomaFragment();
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
        View v = inflater.inflate(R.layout.fragment_idioma, container, false);
        initViews(v);
        return v;
    }

    public void initViews(View v) {
        ((MainActivity) getActivity()).desActivarFab(0);

        // Shared with the listener below, which writes to the same preferences file.
        final SharedPreferences preferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        RadioGroup rgIdioma = v.findViewById(R.id.rgIdioma);
        // Arrow-form cases do not fall through, and any value other than es, pt or fr checks
        // English.
        switch (preferences.getString("idioma", "en")) {
            case "es" -> rgIdioma.check(R.id.rbEs);
            case "pt" -> rgIdioma.check(R.id.rbPt);
            case "fr" -> rgIdioma.check(R.id.rbFr);
            default -> rgIdioma.check(R.id.rbEn);
        }
        // Set after the initial check; set earlier, the check above would store the value and
        // recreate the activity, whose new view would check again and recreate in a loop.
        rgIdioma.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the three below falls back to English, matching the default on
                // the read side.
                String idioma = "en";
                if (checkedId == R.id.rbEs) {
                    idioma = "es";
                } else if (checkedId == R.id.rbPt) {
                    idioma = "pt";
                } else if (checkedId == R.id.rbFr) {
                    idioma = "fr";
                }
                // apply writes to disk in the background but updates the in-memory value at once,
                // so the recreated activity already reads the new code.
                preferences.edit().putString("idioma", idioma).apply();
                MainActivity.actualizarIdioma(getActivity().getApplicationContext(), getActivity().getBaseContext());
                // Recreate comes last, after the preference is stored and actualizarIdioma has
                // run, since the rebuilt activity depends on both.
                getActivity().recreate();
            }
        });
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

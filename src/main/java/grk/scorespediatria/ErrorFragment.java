/*
 * Lets the user report a problem by e-mail after a confirmation step. Tapping the fabE button
 * shows a long Snackbar whose yes action runs snackClickListener. That listener builds an
 * ACTION_SEND intent with the address, subject and body from string resources and opens it through
 * a chooser. initViews, called from onCreateView, first calls desActivarFab(0) on the host
 * MainActivity.
 */
package grk.scorespediatria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Report an error: the FAB asks for confirmation, then opens an e-mail to error_email.
 */
public class ErrorFragment extends Fragment {
    public static final String ARG_SECTION_TITLE = "section_number";
    private OnFragmentInteractionListener mListener;

    private View.OnClickListener snackClickListener;

    public ErrorFragment() {
        // Required empty public constructor
    }

    public static ErrorFragment newInstance(String title) {
        ErrorFragment fragment = new ErrorFragment();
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
            // A host that lacks the listener makes attach fail with a RuntimeException.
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
        View v = inflater.inflate(R.layout.fragment_error, container, false);
        initViews(v);
        return v;
    }

    public void initViews(View v) {
        ((MainActivity) getActivity()).desActivarFab(0);

        FloatingActionButton fab = v.findViewById(R.id.fabE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the Snackbar closes without its action being pressed, nothing is sent.
                Snackbar.make(view, R.string.errores_confirmar, Snackbar.LENGTH_LONG)
                        .setAction(R.string.log_yes, snackClickListener)
                        .setActionTextColor(Color.RED)
                        .show();
            }
        });
        // Assigned after the FAB listener is set; this order works because the field is read only
        // when the FAB is clicked, after initViews has finished.
        snackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.error_email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.errores_asunto));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.errores_texto));
                // The chooser lets the user pick from every app that handles this send intent,
                // rather than going straight to a default one.
                startActivity(Intent.createChooser(intent, getString(R.string.error_send)));
            }
        };
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

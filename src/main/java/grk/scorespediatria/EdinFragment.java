/*
 * An empty fragment that only declares a callback interface taking a Uri.
 */
package grk.scorespediatria;

import android.net.Uri;
import android.support.v4.app.Fragment;

public class EdinFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

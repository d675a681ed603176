/*
 * A bare Fragment subclass whose only member is its listener interface.
 */
package grk.scorespediatria;

import android.net.Uri;
import android.support.v4.app.Fragment;

public class NyhaFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

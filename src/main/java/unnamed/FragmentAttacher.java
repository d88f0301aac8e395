/*
 * Callback contract whose implementer attaches the given Fragment using the supplied
 * FragmentManager.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface FragmentAttacher {
    void attachFragment(FragmentManager fragmentManager, Fragment fragment);
}

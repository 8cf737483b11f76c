package navigation;

import androidx.fragment.app.Fragment;

/**
 * A fragment that names where the back button takes the user.
 */
public interface BackTargetProvider {
    Class<? extends Fragment> getBackTarget();
}

package navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Navigation between the flow's fragments, implemented by the activity that hosts them.
 */
public interface Navigator {
    void nextTo(Class<? extends Fragment> nextFragmentClass, Bundle args);

    void backTo(Class<? extends Fragment> targetFragmentClass);
}

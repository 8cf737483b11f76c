package app.identification.webview;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import navigation.BackTargetProvider;

/**
 * The step contract of a flow screen: its place in the progress bar, where next and back lead and
 * the arguments handed on. The back button (MainActivity.onBackPressed) follows the back
 * destination.
 */
public interface WebViewHost extends BackTargetProvider {
    int getStepNumber();

    Class<? extends Fragment> getNextDestination();

    Class<? extends Fragment> getBackDestination();

    Bundle buildArguments();

    @Override
    default Class<? extends Fragment> getBackTarget() {
        return getBackDestination();
    }
}

package app.identification.webview;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The step contract of a flow screen: its place in the progress bar, where next and back lead and
 * the arguments handed on.
 */
public interface WebViewHost {
    int getStepNumber();

    Class<? extends Fragment> getNextDestination();

    Class<? extends Fragment> getBackDestination();

    Bundle buildArguments();
}

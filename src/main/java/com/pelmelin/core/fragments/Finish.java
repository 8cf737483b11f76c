package com.pelmelin.core.fragments;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

/**
 * Navigation target only: BaseActivity ends with RESULT_OK when asked to go to this class. It is
 * never shown.
 */
@Keep
public final class Finish extends Fragment {
}

/*
 * Wraps a fixed Fragment as a no-argument Kotlin function, so the view-model helpers can ask for
 * their owner only when they need it.
 */
package app.nfc;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/* Lambda that returns the fragment it was created with. */
public final class FragmentProvider  extends Lambda<Fragment> implements Function0<Fragment> {
    final Fragment fragment;

    public FragmentProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    public final Fragment invoke() {
        return this.fragment;
    }
}

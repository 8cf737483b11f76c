package listener;

import android.widget.ImageView;

import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.resultpage.model.ResultPageImage;

/**
 * Carries image clicks on a result page to the page's fragment. The project holds no screen that
 * shows a result image on its own (BaseActivity only keeps the shared-element move for one), so a
 * click changes nothing yet.
 */
public final class FragmentHolder {
    private final BaseFragment fragment;

    public FragmentHolder(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void onImageClick(ImageView imageView, ResultPageImage item) {
    }
}

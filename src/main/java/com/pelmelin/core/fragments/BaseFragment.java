package com.pelmelin.core.fragments;

import android.view.View;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.events.ReadIDEvent;
import com.pelmelin.core.events.ReadIDTracker;
import com.pelmelin.core.flows.base.Flow;

/**
 * Base of every SDK fragment: events go to the flow's tracker and the root view takes the flow's
 * background colour. Subclasses need a public no-arg constructor, because the activity creates
 * them by reflection.
 */
@Keep
public abstract class BaseFragment extends Fragment {

    public BaseFragment() {
        super();
    }

    /**
     * The name reported in screen events.
     */
    protected abstract String getScreenName();

    /**
     * Without a flow the view keeps the colours of its layout.
     */
    protected void initViews(View view) {
        Flow flow = ReadIDData.getFlow();
        if (flow == null || flow.getUIResources() == null) {
            return;
        }
        UIResources uiResources = flow.getUIResources();
        view.setBackgroundColor(uiResources.get(view.getContext(), UIResources.ReadIDColor.BACKGROUND_COLOR));
    }

    /**
     * Nothing is tracked when there is no flow or the host set no tracker.
     */
    protected void trackEvent(ReadIDEvent event) {
        Flow flow = ReadIDData.getFlow();
        ReadIDTracker tracker = flow != null ? flow.getReadIDTracker() : null;
        if (tracker != null) {
            tracker.trackEvent(event);
        }
    }
}

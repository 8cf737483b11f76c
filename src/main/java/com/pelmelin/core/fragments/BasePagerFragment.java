package com.pelmelin.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.flows.base.Flow;

import java.util.ArrayList;
import java.util.List;

import nl.zalvotix.identificeren.R;

/**
 * A screen whose content is a row of tabs over a ViewPager2 of page fragments, with the title and
 * primary button of a ScreenFragment.
 */
@Keep
public abstract class BasePagerFragment extends ScreenFragment {

    /**
     * One page: its tab title, the fragment class shown (created with its no-arg constructor)
     * and an id the screen uses to tell its pages apart.
     */
    @Keep
    public static final class Page {
        @StringRes
        private final int titleRes;
        private final Class<? extends Fragment> fragmentClass;
        private final int id;

        public Page(@StringRes int titleRes, Class<? extends Fragment> fragmentClass, int id) {
            this.titleRes = titleRes;
            this.fragmentClass = fragmentClass;
            this.id = id;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        public int getId() {
            return id;
        }
    }

    private ViewPager2 viewPager;
    private LinearLayout tabs;
    private List<Page> pages = new ArrayList<>();

    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        private int selected = -1;

        @Override
        public void onPageSelected(int position) {
            updateTabs(position);
            // The first selection is the initial page, not a tab change.
            if (selected != -1 && selected != position) {
                onTabSelected();
            }
            selected = position;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.readid_pager, container, false);
        viewPager = view.findViewById(R.id.readid_view_pager);
        tabs = view.findViewById(R.id.readid_tabs);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        return view;
    }

    @Override
    public void onDestroyView() {
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewPager.setAdapter(null);
        viewPager = null;
        tabs = null;
        super.onDestroyView();
    }

    /**
     * Called when the user moves to another page.
     */
    protected void onTabSelected() {
    }

    protected int getCurrentItem() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    protected void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    /**
     * Shows the pages in this order; a tab per page is shown only when there is more than one.
     */
    protected void setPages(List<Page> pages) {
        this.pages = new ArrayList<>(pages);
        tabs.removeAllViews();
        if (this.pages.size() > 1) {
            for (int i = 0; i < this.pages.size(); i++) {
                final int position = i;
                TextView tab = (TextView) getLayoutInflater().inflate(R.layout.readid_pager_tab, tabs, false);
                tab.setText(this.pages.get(i).getTitleRes());
                tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
                tabs.addView(tab);
            }
        }
        tabs.setVisibility(this.pages.size() > 1 ? View.VISIBLE : View.GONE);
        viewPager.setAdapter(new PageAdapter(this, this.pages));
        updateTabs(viewPager.getCurrentItem());
    }

    private void updateTabs(int selected) {
        if (tabs == null) {
            return;
        }
        Flow flow = getFlow();
        UIResources uiResources = flow != null ? flow.getUIResources() : null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == selected);
            if (uiResources != null) {
                tab.setTextColor(uiResources.get(tab.getContext(),
                        i == selected ? UIResources.ReadIDColor.TITLE_COLOR : UIResources.ReadIDColor.TEXT_COLOR));
            }
        }
    }

    private static final class PageAdapter extends FragmentStateAdapter {
        private final List<Page> pages;

        PageAdapter(Fragment fragment, List<Page> pages) {
            super(fragment);
            this.pages = pages;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            try {
                return pages.get(position).getFragmentClass().getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create page " + pages.get(position).getFragmentClass(), e);
            }
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }
}

package com.pelmelin.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmelin.core.events.ScreenPresented;
import com.pelmelin.core.resultpage.ResultPageAdapter;
import com.pelmelin.core.resultpage.model.ResultPageItem;

import java.util.List;

import nl.zalvotix.identificeren.R;

/**
 * A page of a result pager: a list of result items rendered by ResultPageAdapter.
 */
@Keep
public abstract class BaseResultPageFragment extends BaseFragment {
    private ResultPageAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.readid_result_page, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        adapter = new ResultPageAdapter(this);
        recyclerView.setAdapter(adapter);
        initViews(recyclerView);
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    /**
     * Replaces the shown items.
     */
    protected void setResultData(List<? extends ResultPageItem> items) {
        if (adapter != null) {
            adapter.setData(items);
        }
    }

    /**
     * A page counts as presented each time it becomes the current page.
     */
    protected void trackFragmentStartedEvent() {
        trackEvent(new ScreenPresented(getScreenName()));
    }
}

/*
 * Base fragment that inflates its layout through a subclass-supplied view binding and then runs a
 * fixed start-up order. Once the view exists, it hands the restored state, or else the arguments,
 * to onExtractData, then calls setUpUI. The other hooks are empty defaults. Two flags record
 * whether data was loaded and whether this is the current tab.
 */
package com.zensarel.radiofmapp.ypylibs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

public abstract class YPYFragment<B extends ViewBinding> extends Fragment {
    protected B viewBinding;
    private boolean isDataLoaded;
    private boolean isFirstInTab;

    protected abstract B getViewBinding(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field so subclasses can reach their views from setUpUI and the later hooks.
        viewBinding = getViewBinding(inflater, container);
        return viewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A saved state takes precedence over the arguments. A subclass that saves its data under
        // the argument keys therefore gets it back after recreation. The bundle is null when
        // neither exists.
        onExtractData(savedInstanceState != null ? savedInstanceState : getArguments());
        setUpUI();
    }

    public void setUpUI() {
    }

    public void applyDarkMode(boolean isDarkMode) {
    }

    public void startLoadData() {
    }

    public void onExtractData(Bundle bundle) {
    }

    public void notifyData() {
    }

    public void notifyData(int position) {
    }

    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        isDataLoaded = dataLoaded;
    }

    public void setFirstInTab(boolean firstInTab) {
        isFirstInTab = firstInTab;
    }

    public boolean isCurrentTab() {
        return isFirstInTab;
    }

    public boolean onBackPressed() {
        return false;
    }

    public String getScreenName() {
        return getArguments() != null ? getArguments().getString("name_screen") : null;
    }

    public boolean isBusy() {
        return false;
    }
}

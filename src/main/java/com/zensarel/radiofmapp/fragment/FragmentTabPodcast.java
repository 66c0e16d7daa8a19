/*
 * Lists podcasts, either trending ones or the results for a typed query, under a search form
 * inflated into the header layout. Everything turns on searchQuery: requestPage asks for trending
 * when it is empty, a search sets it and reloads from scratch, and a back press clears it and
 * reloads. The query survives recreation through the saved-state bundle under "search_data".
 * createAdapter shows the header and hides the trending title while a query is active.
 */
package com.zensarel.radiofmapp.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.PodCastModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.BaseRecyclerAdapter;
import unnamed.RadioApi;
import unnamed.AppUtils;
import unnamed.PodcastAdapter;
import unnamed.SearchFormBinding;
import unnamed.NetworkUtils;
import unnamed.SettingManager;

public class FragmentTabPodcast extends XRadioListFragment<PodCastModel> {
    private SearchFormBinding podcastSearchBinding;
    /**
     * Null or empty means trending mode; otherwise it holds the last submitted search text.
     */
    private String searchQuery;
    /**
     * One transformation is shared by every row the adapter loads.
     */
    private RoundedCornersTransformation cornersTransform;

    @Override
    public void initListViews() {
        this.setupVerticalDividers(2);
        int cornerRadius = this.mainActivity.getResources().getDimensionPixelOffset(R.dimen.corner_radius);
        // Corner radius comes from the dimension resource, with a margin of 0.
        this.cornersTransform = new RoundedCornersTransformation(cornerRadius, 0);
        //update list padding
        this.viewBinding.recyclerView.setPadding(0, 0, 0, 0);
        // Theme colors are applied once at inflation here; later theme changes go through
        // applyDarkMode.
        this.bindSearchForm(SettingManager.isDarkMode(this.mainActivity));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty query is not saved, so restoring brings the tab back to trending mode.
        if (!TextUtils.isEmpty(this.searchQuery)) {
            outState.putString("search_data", this.searchQuery);
        }
    }

    @Override
    public void onExtractData(Bundle savedInstanceState) {
        super.onExtractData(savedInstanceState);
        if (savedInstanceState != null) {
            // Without the key, getString returns null, which again means trending.
            this.searchQuery = savedInstanceState.getString("search_data");
        }
    }

    private void bindSearchForm(boolean isDarkTheme) {
        this.podcastSearchBinding = SearchFormBinding.inflate(this.getLayoutInflater(), this.viewBinding.headerLayout, false);
        if (isDarkTheme) {
            int titleColor = ContextCompat.getColor(this.mainActivity, R.color.dark_text_main_color);
            int hintColor = ContextCompat.getColor(this.mainActivity, R.color.dark_text_second_color);
            this.podcastSearchBinding.searchTitleView.setTextColor(titleColor);
            // The binding field can be null, so every use of listTitleView checks it first.
            if (this.podcastSearchBinding.listTitleView != null) {
                this.podcastSearchBinding.listTitleView.setTextColor(titleColor);
            }
            this.podcastSearchBinding.searchEdit.setTextColor(titleColor);
            this.podcastSearchBinding.searchEdit.setHintTextColor(hintColor);
            this.podcastSearchBinding.searchLayout.setBackgroundResource(R.drawable.bg_dark_edit_search);
            this.podcastSearchBinding.searchEdit.setHint(R.string.info_hint_search_podcast);
            //set search image color
            ImageViewCompat.setImageTintList(this.podcastSearchBinding.searchIcon, ContextCompat.getColorStateList(this.mainActivity, R.color.dark_text_second_color));
        }
        if (this.podcastSearchBinding.listTitleView != null) {
            this.podcastSearchBinding.listTitleView.setText(R.string.title_trending_podcasts);
        }
        LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(-1, -2);
        this.viewBinding.headerLayout.addView(this.podcastSearchBinding.getRoot(), formParams);
        // Registered after the form is added, so searches work as soon as the header is shown.
        this.podcastSearchBinding.searchEdit.setOnEditorActionListener((v, actionId, event) -> this.onSearchAction(v, actionId, event));
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // Only the search action is handled; any other action returns false and is left to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            AppUtils.hideSoftKeyboard(this.mainActivity, this.podcastSearchBinding.searchEdit);
            // getText can be null, which is treated the same as an empty query.
            String query = this.podcastSearchBinding.searchEdit.getText() != null ? this.podcastSearchBinding.searchEdit.getText().toString() : "";
            // An empty query still hides the keyboard and consumes the action, but it keeps the
            // current list.
            if (!TextUtils.isEmpty(query)) {
                this.mainActivity.setAppBarExpanded(true);
                this.searchQuery = query;
                // The list is reset before loading so that requestPage starts again from the first
                // page with the new query.
                this.resetList(false);
                this.startLoadData();
            }
            result = true;
        }
        return result;
    }

    @Override
    public BaseRecyclerAdapter<PodCastModel> createAdapter(final ArrayList<PodCastModel> listModels) {
        this.viewBinding.headerLayout.setVisibility(View.VISIBLE);
        if (this.podcastSearchBinding.listTitleView != null) {
            // The trending title shows only when there is no query; search results hide it.
            this.podcastSearchBinding.listTitleView.setVisibility(TextUtils.isEmpty(this.searchQuery) ? View.VISIBLE : View.GONE);
        }
        this.mainActivity.setAppBarExpanded(true);
        PodcastAdapter result = new PodcastAdapter(this.mainActivity, listModels, this.cornersTransform);
        result.setOnItemClickListener(podcast -> this.openPodcast(podcast));
        return result;
    }

    @Override
    ArrayList<PodCastModel> processList(ArrayList<PodCastModel> list, boolean load) {
        return insertAds(list, load);
    }

    @Override
    public ResultModel<PodCastModel> requestPage(int pageNum, int count) {
        ResultModel<PodCastModel> result = null;
        if (NetworkUtils.isOnline(this.mainActivity)) {
            // With a query, trending is false and the text is sent as the search term; without
            // one, the query argument may be null.
            boolean isTrending = TextUtils.isEmpty(this.searchQuery);
            result = RadioApi.getPodcasts(pageNum, count, isTrending, this.searchQuery);
        }
        return result;
    }

    private void openPodcast(PodCastModel podcast) {
        this.mainActivity.openPodcastDetail(podcast);
    }

    @Override
    public void applyDarkMode(boolean isDarkTheme) {
        super.applyDarkMode(isDarkTheme);
        int titleColor = ContextCompat.getColor(this.mainActivity, isDarkTheme ? R.color.dark_text_main_color : R.color.light_text_main_color);
        int hintColor = ContextCompat.getColor(this.mainActivity, isDarkTheme ? R.color.dark_text_second_color : R.color.light_text_second_color);
        if (this.podcastSearchBinding != null) {
            this.podcastSearchBinding.searchTitleView.setTextColor(titleColor);
            if (this.podcastSearchBinding.listTitleView != null) {
                this.podcastSearchBinding.listTitleView.setTextColor(titleColor);
            }
            this.podcastSearchBinding.searchEdit.setTextColor(titleColor);
            this.podcastSearchBinding.searchEdit.setHintTextColor(hintColor);
            //set search image color
            ImageViewCompat.setImageTintList(this.podcastSearchBinding.searchIcon, ContextCompat.getColorStateList(this.mainActivity, isDarkTheme ? R.color.dark_text_hint_color : R.color.light_text_hint_color));
            this.podcastSearchBinding.searchLayout.setBackgroundResource(isDarkTheme ? R.drawable.bg_dark_edit_search : R.drawable.bg_light_edit_search);
        }
    }

    @Override
    PodCastModel createAdItem() {
        return new PodCastModel(true);
    }

    @Override
    public boolean onBackPressed() {
        boolean result;
        // While a search is active, back returns to trending, reloads, and consumes the key; only
        // without a query is the base handling used.
        if (!TextUtils.isEmpty(this.searchQuery)) {
            this.searchQuery = null;
            // Clearing the field keeps the visible text in step with the reset query.
            this.podcastSearchBinding.searchEdit.setText("");
            this.resetList(false);
            this.startLoadData();
            result = true;
        } else {
            result = super.onBackPressed();
        }
        return result;
    }
}

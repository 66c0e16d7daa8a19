/*
 * Serves as a browse tab: a search form at the top hands queries to the activity, a header holds a
 * horizontal country list, and the main list is a grid of genres. requestPage fetches the
 * countries into cachedCountries and then returns the genres. createAdapter binds the cached
 * countries to the header's recycler view and passes the header root to GenreAdapter. Because the
 * header takes the first adapter row, notifyData shifts positions by one, and onDestroy releases
 * the country list.
 */
package com.zensarel.radiofmapp.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.CountryModel;
import com.zensarel.radiofmapp.model.GenreModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.RadioApi;
import unnamed.SearchHeaderBinding;
import unnamed.AppUtils;
import unnamed.CountryAdapter;
import unnamed.NetworkUtils;
import unnamed.SearchFormBinding;
import unnamed.SettingManager;
import unnamed.GenreAdapter;

public class FragmentTabSearch extends XRadioListFragment<GenreModel> {
    private SearchHeaderBinding headerBinding;
    private SearchFormBinding searchFormBinding;
    /**
     * Replaced only by a successful fetch, so a failed fetch keeps the earlier list; it is cleared
     * and nulled in onDestroy.
     */
    private ArrayList<CountryModel> cachedCountries;

    @Override
    public void initListViews() {
        this.setupDividers(3, 2);
        int hPadding = getResources().getDimensionPixelOffset(R.dimen.small_margin);
        // Equal small padding on the left and right, none on the top or bottom.
        this.viewBinding.recyclerView.setPadding(hPadding, 0, hPadding, 0);
        boolean isDarkTheme = SettingManager.isDarkMode(this.mainActivity);
        // The form goes into headerLayout, while the header built next becomes part of the genre
        // adapter.
        this.bindSearchForm(isDarkTheme);
        this.bindHeader(isDarkTheme);
    }

    private void bindSearchForm(boolean isDarkTheme) {
        this.searchFormBinding = SearchFormBinding.inflate(this.getLayoutInflater(), this.viewBinding.headerLayout, false);
        if (isDarkTheme) {
            int titleColor = ContextCompat.getColor(this.mainActivity, R.color.dark_text_main_color);
            int hintColor = ContextCompat.getColor(this.mainActivity, R.color.dark_text_second_color);
            this.searchFormBinding.searchTitleView.setTextColor(titleColor);
            this.searchFormBinding.searchEdit.setTextColor(titleColor);
            this.searchFormBinding.searchEdit.setHintTextColor(hintColor);
            this.searchFormBinding.searchLayout.setBackgroundResource(R.drawable.bg_dark_edit_search);
            //set search image color
            ImageViewCompat.setImageTintList(this.searchFormBinding.searchIcon, ContextCompat.getColorStateList(this.mainActivity, R.color.dark_text_second_color));
        }
        LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(-1, -2);
        this.viewBinding.headerLayout.addView(this.searchFormBinding.getRoot(), formParams);
        // Searching does not reload this tab; the query is passed on to the activity.
        this.searchFormBinding.searchEdit.setOnEditorActionListener((v, actionId, event) -> this.onSearchAction(v, actionId, event));
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            AppUtils.hideSoftKeyboard(this.mainActivity, this.searchFormBinding.searchEdit);
            String query = this.searchFormBinding.searchEdit.getText() != null ? this.searchFormBinding.searchEdit.getText().toString() : "";
            if (!TextUtils.isEmpty(query)) {
                // The field is cleared before the query is handed off, so this tab keeps no search
                // text afterwards.
                this.searchFormBinding.searchEdit.setText("");
                this.mainActivity.openSearch(query);
            }
            result = true;
        }
        return result;
    }

    private void bindHeader(boolean isDarkTheme) {
        // Inflated against the recycler view without attaching; GenreAdapter receives the root as
        // a whole view.
        this.headerBinding = SearchHeaderBinding.inflate(this.getLayoutInflater(), this.viewBinding.recyclerView, false);
        if (isDarkTheme) {
            int titleColor = ContextCompat.getColor(this.mainActivity, R.color.dark_text_main_color);
            this.headerBinding.titleView.setTextColor(titleColor);
            this.headerBinding.subTitleView.setTextColor(titleColor);
        }
        // The country row uses its own linear layout, separate from the grid dividers set up for
        // genres.
        this.setupLinearLayout(this.headerBinding.recyclerView);
    }

    @Override
    public ResultModel<GenreModel> requestPage(int offset, int count) {
        if (NetworkUtils.isOnline(this.mainActivity)) {
            // Countries are fetched first; the genre result is returned as it is, even when the
            // country request fails.
            ResultModel<CountryModel> result = RadioApi.getCountries();
            if (result != null && result.isResultOk()) {
                this.cachedCountries = result.getListModels();
            }
            return RadioApi.getGenres();
        }
        // When offline, neither list is requested and null is returned.
        return null;
    }

    @Override
    public BaseRecyclerAdapter<GenreModel> createAdapter(final ArrayList<GenreModel> listModels) {
        this.viewBinding.headerLayout.setVisibility(View.VISIBLE);
        // When no countries have been cached, the header's recycler keeps whatever adapter it
        // already had.
        if (this.cachedCountries != null) {
            this.headerBinding.recyclerView.setAdapter(new CountryAdapter(this.mainActivity, this.cachedCountries));
        }
        GenreAdapter result = new GenreAdapter(this.mainActivity, listModels, this.headerBinding.getRoot());
        result.setOnItemClickListener(genreModel -> this.openGenre(genreModel));
        return result;
    }

    private void openGenre(GenreModel genre) {
        this.mainActivity.openGenreDetail(genre);
    }

    @Override
    public void notifyData(int position) {
        // headerBinding is set in initListViews, so after that every position is shifted: genre 0
        // becomes adapter position 1.
        super.notifyData(this.headerBinding != null ? position + 1 : position);
    }

    @Override
    public void applyDarkMode(boolean isDarkTheme) {
        super.applyDarkMode(isDarkTheme);
        int titleColor = ContextCompat.getColor(this.mainActivity, isDarkTheme ? R.color.dark_text_main_color : R.color.light_text_main_color);
        int hintColor = ContextCompat.getColor(this.mainActivity, isDarkTheme ? R.color.dark_text_second_color : R.color.light_text_second_color);
        if (this.headerBinding != null) {
            this.headerBinding.titleView.setTextColor(titleColor);
            this.headerBinding.subTitleView.setTextColor(titleColor);
        }

        if (this.searchFormBinding != null) {
            this.searchFormBinding.searchTitleView.setTextColor(titleColor);
            this.searchFormBinding.searchEdit.setTextColor(titleColor);
            this.searchFormBinding.searchEdit.setHintTextColor(hintColor);
            ImageViewCompat.setImageTintList(this.searchFormBinding.searchIcon, ContextCompat.getColorStateList(this.mainActivity, isDarkTheme ? R.color.dark_text_hint_color : R.color.light_text_hint_color));
            this.searchFormBinding.searchLayout.setBackgroundResource(isDarkTheme ? R.drawable.bg_dark_edit_search : R.drawable.bg_light_edit_search);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is emptied as well as dropped before the fragment goes away.
        if (this.cachedCountries != null) {
            this.cachedCountries.clear();
            this.cachedCountries = null;
        }
    }
}

package com.zensarel.radiofmapp.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.databinding.DataBindingUtil;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.CountryModel;
import com.zensarel.radiofmapp.model.GenreModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.BaseRadioAdapter;
import unnamed.RadioApi;
import unnamed.SearchHeaderBinding;
import unnamed.AppUtils;
import unnamed.ListBinding;
import unnamed.SearchFormBinding;
import unnamed.ThemeUtils;
import unnamed.GenreAdapter;

public class FragmentTabSearch extends XRadioListFragment<GenreModel> {
    private SearchHeaderBinding headerBinding;
    private SearchFormBinding searchFormBinding;
    private ArrayList<CountryModel> cachedCountries;
    private ArrayList<CountryModel> countries;

    @Override
    public void setUpUI() {
        int orientation = this.activity.getResources().getConfiguration().orientation;
        this.setGridTypeUI(3, 2);
        int hPadding = getResources().getDimensionPixelOffset(R.dimen.small_margin);
        ((ListBinding) this.binding).recyclerView.setPadding(hPadding, 0, hPadding, 0);
        boolean isDarkTheme = ThemeUtils.isDarkTheme(this.activity);
        this.bindSearchForm(isDarkTheme);
        this.bindHeader(isDarkTheme);
    }

    private void bindSearchForm(boolean isDarkTheme) {
        this.searchFormBinding = DataBindingUtil.inflate(this.getLayoutInflater(), R.layout.item_form_search, ((ListBinding) this.binding).headerLayout, false);
        if (isDarkTheme) {
            int titleColor = ContextCompat.getColor(this.activity, R.color.dark_text_main_color);
            int hintColor = ContextCompat.getColor(this.activity, R.color.dark_text_second_color);
            this.searchFormBinding.searchTitleView.setTextColor(titleColor);
            this.searchFormBinding.searchEdit.setTextColor(titleColor);
            this.searchFormBinding.searchEdit.setHintTextColor(hintColor);
            this.searchFormBinding.searchLayout.setBackgroundResource(R.drawable.bg_dark_edit_search);
            //set search image color
            ImageViewCompat.setImageTintList(this.searchFormBinding.searchIcon, ContextCompat.getColorStateList(this.activity, R.color.dark_text_second_color));
        }
        LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(-1, -2);
        ((ListBinding) this.binding).headerLayout.addView(this.searchFormBinding.getRoot(), formParams);
        this.searchFormBinding.searchEdit.setOnEditorActionListener((v, actionId, event) -> this.onSearchAction(v, actionId, event));
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            AppUtils.hideSoftKeyboard(this.activity, this.searchFormBinding.searchEdit);
            String query = this.searchFormBinding.searchEdit.getText() != null ? this.searchFormBinding.searchEdit.getText().toString() : "";
            if (!TextUtils.isEmpty(query)) {
                this.searchFormBinding.searchEdit.setText("");
                this.activity.goToSearch(query);
            }
            result = true;
        }
        return result;
    }

    private void bindHeader(boolean isDarkTheme) {
        this.headerBinding = DataBindingUtil.inflate(this.getLayoutInflater(), R.layout.item_header_search, ((ListBinding) this.binding).recyclerView, false);
        if (isDarkTheme) {
            int titleColor = ContextCompat.getColor(this.activity, R.color.dark_text_main_color);
            this.headerBinding.titleView.setTextColor(titleColor);
            this.headerBinding.subTitleView.setTextColor(titleColor);
        }
        this.setUpRecyclerView(this.headerBinding.recyclerView);
    }

    @Override
    public ResultModel<GenreModel> loadListModels(int pageNum, int count) {
        if (AppUtils.isOnline(this.activity)) {
            ResultModel<CountryModel> result = RadioApi.getCountries();
            if (result != null && result.isResultOk()) {
                this.countries = result.getListModels();
            }
            return RadioApi.getGenres();
        }
        return null;
    }

    @Override
    public BaseRadioAdapter<GenreModel> createAdapter(final ArrayList<GenreModel> listModels) {
        ((ListBinding) this.binding).headerLayout.setVisibility(View.VISIBLE);
        GenreAdapter result = new GenreAdapter(this.activity, listModels, this.headerBinding.getRoot());
        result.setOnItemClickListener(genreModel -> this.openGenre(genreModel));
        return result;
    }

    private void openGenre(GenreModel genre) {
        this.activity.goToGenre(genre);
    }

    @Override
    public void notifyItemAt(int actionPos) {
        super.notifyItemAt(this.headerBinding != null ? actionPos + 1 : actionPos);
    }

    @Override
    public void updateTheme(boolean isDarkTheme) {
        super.updateTheme(isDarkTheme);
        int titleColor = ContextCompat.getColor(this.activity, isDarkTheme ? R.color.dark_text_main_color : R.color.light_text_main_color);
        int hintColor = ContextCompat.getColor(this.activity, isDarkTheme ? R.color.dark_text_second_color : R.color.light_text_second_color);
        if (this.headerBinding != null) {
            this.headerBinding.titleView.setTextColor(titleColor);
            this.headerBinding.subTitleView.setTextColor(titleColor);
        }

        if (this.searchFormBinding != null) {
            this.searchFormBinding.searchTitleView.setTextColor(titleColor);
            this.searchFormBinding.searchEdit.setTextColor(titleColor);
            this.searchFormBinding.searchEdit.setHintTextColor(hintColor);
            ImageViewCompat.setImageTintList(this.searchFormBinding.searchIcon, ContextCompat.getColorStateList(this.activity, isDarkTheme ? R.color.dark_text_hint_color : R.color.light_text_hint_color));
            this.searchFormBinding.searchLayout.setBackgroundResource(isDarkTheme ? R.drawable.bg_dark_edit_search : R.drawable.bg_light_edit_search);
        }
    }

    @Override
    public void O0() {
        super.O0();
        if (this.cachedCountries != null) {
            this.cachedCountries.clear();
            this.cachedCountries = null;
        }
    }
}

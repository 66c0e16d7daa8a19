package com.zensarel.radiofmapp.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.model.TopRadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.BaseRadioAdapter;
import unnamed.FeatureHeaderBinding;
import unnamed.RadioApi;
import unnamed.RadioTitleHeaderBinding;
import unnamed.RadioAdapter;
import unnamed.AppUtils;
import unnamed.ListBinding;
import unnamed.SectionAdapter;
import unnamed.ThemeUtils;

public class FragmentTabLive extends XRadioListFragment<RadioModel> {
    private FeatureHeaderBinding featureBinding;
    private TopRadioModel topRadios;
    private SectionAdapter newReleasesAdapter, editorChoicesAdapter;

    @Override
    public void setUpUI() {
        this.setTypeUI(2);
        this.bindFeatureHeader();
    }

    private void bindFeatureHeader() {
        this.featureBinding = DataBindingUtil.inflate(this.getLayoutInflater(), R.layout.item_header_feature, ((ListBinding) this.binding).recyclerView, false);
    }

    @Override
    ArrayList<RadioModel> processListModels(ArrayList<RadioModel> cacheList, boolean addToTop) {
        return mergeListModels(cacheList, addToTop);
    }

    @Override
    public ResultModel<RadioModel> loadListModels(int pageNum, int count) {
        ResultModel<RadioModel> result = null;
        if (AppUtils.isOnline(this.activity)) {
            if (pageNum == 0) {
                ResultModel<TopRadioModel> topRadiosResult = RadioApi.getTopRadios(this.activity, 10);
                if (topRadiosResult != null && topRadiosResult.isResultOk()) {
                    this.topRadios = topRadiosResult.firstModel();
                    if (this.topRadios != null) {
                        if (this.topRadios.getListEditorChoices() != null) {
                            this.activity.listCache.syncFavorites(this.topRadios.getListEditorChoices().getListModels(), 5);
                        }
                        if (this.topRadios.getListNewReleases() != null) {
                            this.activity.listCache.syncFavorites(this.topRadios.getListNewReleases().getListModels(), 5);
                        }
                    }
                }
            }

            result = RadioApi.getLiveRadios(this.activity, pageNum, count);
        }

        if (result != null && result.isResultOk()) {
            this.activity.listCache.syncFavorites(result.getListModels(), 5);
        }
        return result;
    }

    @Override
    public void onFavoriteChanged(long radioId, boolean isFavored) {
        super.onFavoriteChanged(radioId, isFavored);
        try {
            if (this.activity != null && this.topRadios != null) {
                ResultModel<RadioModel> newReleases = this.topRadios.getListNewReleases();
                if (this.newReleasesAdapter != null && newReleases != null && newReleases.firstModel() != null) {
                    int pos = this.activity.listCache.findAndUpdateFavorite(newReleases.getListModels(), radioId, isFavored);
                    if (pos >= 0) {
                        this.activity.runOnUiThread(() -> this.scrollNewReleases(pos));
                    }
                }

                ResultModel<RadioModel> editorChoices = this.topRadios.getListEditorChoices();
                if (this.editorChoicesAdapter != null && editorChoices != null && editorChoices.firstModel() != null) {
                    int pos = this.activity.listCache.findAndUpdateFavorite(editorChoices.getListModels(), radioId, isFavored);
                    if (pos >= 0) {
                        this.activity.runOnUiThread(() -> this.scrollEditorChoices(pos));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollNewReleases(int position) {
        this.newReleasesAdapter.notifyItemChanged(position);
    }

    private void scrollEditorChoices(int position) {
        this.editorChoicesAdapter.notifyItemChanged(position);
    }

    @Override
    public BaseRadioAdapter<RadioModel> createAdapter(final ArrayList<RadioModel> listModels) {
        this.newReleasesAdapter = this.editorChoicesAdapter = null;
        if (this.topRadios != null) {
            this.featureBinding.sectionsLayout.removeAllViews();
            boolean isDark = ThemeUtils.isDarkTheme(this.activity);
            this.editorChoicesAdapter = this.buildSection(this.topRadios.getListEditorChoices(), isDark); //build editor choices section
            this.newReleasesAdapter = this.buildSection(this.topRadios.getListNewReleases(), isDark); //build new releases section
        }
        final RadioAdapter result = new RadioAdapter(this.activity, listModels, this.topRadios != null ? this.featureBinding.getRoot() : null);
        result.setOnItemClickListener(radioModel -> this.onListItemClick(listModels, radioModel));
        result.setOnRadioActionListener(new RadioAdapter.OnRadioActionListener() {
            @Override
            public void onMenuClick(View view, RadioModel radioModel, boolean isFavored) {
                FragmentTabLive.this.activity.showPopupMenu(view, radioModel);
            }

            @Override
            public void onFavoriteClick(RadioModel radioModel, boolean isFavored) {
                FragmentTabLive.this.activity.updateFavorite(radioModel, FragmentTabLive.this.viewType, isFavored);
            }
        });
        return result;
    }

    private void onListItemClick(ArrayList<RadioModel> radios, RadioModel radio) {
        this.activity.startPlayingList(radio, radios);
    }

    private SectionAdapter buildSection(ResultModel<RadioModel> section, boolean isDarkTheme) {
        SectionAdapter result;
        if (section == null || section.firstModel() == null) {
            result = null;
        } else {
            RadioTitleHeaderBinding headerBinding = this.createHeader(section.getMsg(), isDarkTheme);
            headerBinding.seeMoreView.setOnClickListener(view -> this.onSeeMoreClick(section, view));
            this.setUpRecyclerView(headerBinding.recyclerView);
            result = new SectionAdapter(this.activity, section.getListModels());
            headerBinding.recyclerView.setAdapter(result);
            result.setOnItemClickListener(radioModel -> this.onSectionItemClick(section, radioModel));
            result.setOnFavoriteClickListener((radioModel, isFavored) -> this.onSectionItemFavorite(radioModel, isFavored));
        }
        return result;
    }

    private RadioTitleHeaderBinding createHeader(String title, boolean isDarkTheme) {
        RadioTitleHeaderBinding result = DataBindingUtil.inflate(this.getLayoutInflater(), R.layout.item_header_radio_title, this.featureBinding.sectionsLayout, false);
        result.titleView.setText(title);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
        this.featureBinding.sectionsLayout.addView(result.getRoot(), headerParams);
        result.seeMoreView.setVisibility(View.VISIBLE);
        if (isDarkTheme) {
            result.titleView.setTextColor(ContextCompat.getColor(this.activity, R.color.dark_text_main_color));
            result.seeMoreView.setTextColor(ContextCompat.getColor(this.activity, R.color.dark_see_more_color));
        }
        return result;
    }

    private void onSectionItemFavorite(RadioModel radio, boolean isFavored) {
        this.activity.updateFavorite(radio, 5, isFavored);
    }

    private void onSectionItemClick(ResultModel<RadioModel> section, RadioModel radio) {
        this.activity.startPlayingList(radio, section.getListModels());
    }

    private void onSeeMoreClick(ResultModel<RadioModel> section, View v) {
        this.activity.goToSeeMore(section.getMsg(), section.getStatus());
    }

    @Override
    public void updateTheme(boolean isDarkTheme) {
        super.updateTheme(isDarkTheme);
        if (this.featureBinding != null) {
            this.featureBinding.titleView.setTextColor(ContextCompat.getColor(this.activity, isDarkTheme ? R.color.dark_text_main_color : R.color.light_text_main_color));
        }
    }

    @Override
    RadioModel createLoadingModel() {
        return new RadioModel(true);
    }

    @Override
    public void notifyItemAt(int actionPos) {
        super.notifyItemAt(this.featureBinding != null ? actionPos + 1 : actionPos);
    }
}

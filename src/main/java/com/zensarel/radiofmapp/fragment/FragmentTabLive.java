/*
 * Shows a paged list of live radios, optionally topped by a feature header that holds horizontal
 * editor-choice and new-release sections. On page 0, requestPage fetches the top radios before the
 * live page and keeps them in topRadios. createAdapter later reads that field to build the section
 * adapters and to decide whether the RadioAdapter gets the header view. Favorite state is synced
 * through the data manager for both the sections and each live page. While the header exists it
 * takes the first adapter row, so notifyData shifts positions by one, and refreshItemById carries
 * favorite changes into the section lists too.
 */
package com.zensarel.radiofmapp.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.model.TopRadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.FeatureHeaderBinding;
import unnamed.RadioApi;
import unnamed.RadioDataManager;
import unnamed.RadioTitleHeaderBinding;
import unnamed.RadioAdapter;
import unnamed.NetworkUtils;
import unnamed.SectionAdapter;
import unnamed.SettingManager;

public class FragmentTabLive extends XRadioListFragment<RadioModel> {
    /**
     * Inflated with the recycler view as parent but not attached; it is then handed to the
     * RadioAdapter as a whole view.
     */
    private FeatureHeaderBinding featureBinding;
    /**
     * Written only when a page-0 top-radios request succeeds; an offline or failed page 0 leaves
     * the previous value in place.
     */
    private TopRadioModel topRadios;
    /**
     * Both are null unless topRadios is set and the matching section has at least one model;
     * refreshItemById relies on this to skip the sections.
     */
    private SectionAdapter newReleasesAdapter, editorChoicesAdapter;

    @Override
    public void initListViews() {
        this.setupVerticalDividers(2);
        this.bindFeatureHeader();
    }

    private void bindFeatureHeader() {
        // The parent only supplies layout params here; the view is placed in the list through the
        // adapter.
        this.featureBinding = FeatureHeaderBinding.inflate(this.getLayoutInflater(), this.viewBinding.recyclerView, false);
    }

    @Override
    ArrayList<RadioModel> processList(ArrayList<RadioModel> list, boolean load) {
        return insertAds(list, load);
    }

    @Override
    public ResultModel<RadioModel> requestPage(int pageNum, int count) {
        ResultModel<RadioModel> result = null;
        // When offline, no request is made and null is returned.
        if (NetworkUtils.isOnline(this.mainActivity)) {
            if (pageNum == 0) {
                // Top radios are fetched only for the first page, limited to 10, and always before
                // the live page, so later pages reuse the sections already stored.
                ResultModel<TopRadioModel> topRadiosResult = RadioApi.getTopRadios(this.mainActivity, 10);
                if (topRadiosResult != null && topRadiosResult.isResultOk()) {
                    this.topRadios = topRadiosResult.firstModel();
                    if (this.topRadios != null) {
                        if (this.topRadios.getListEditorChoices() != null) {
                            // Each section gets the same favorite sync as the live page below, so
                            // a station shown in both places carries the same favorite state.
                            this.mainActivity.dataManager.syncFavorites(this.topRadios.getListEditorChoices().getListModels(), RadioDataManager.TYPE_FAVORITE);
                        }
                        if (this.topRadios.getListNewReleases() != null) {
                            this.mainActivity.dataManager.syncFavorites(this.topRadios.getListNewReleases().getListModels(), RadioDataManager.TYPE_FAVORITE);
                        }
                    }
                }
            }

            // The live page is requested whatever happened to the top-radios request.
            result = RadioApi.getLiveRadios(this.mainActivity, pageNum, count);
        }

        // Only a successful result is synced, but a failed result is still returned to the caller
        // unchanged.
        if (result != null && result.isResultOk()) {
            this.mainActivity.dataManager.syncFavorites(result.getListModels(), RadioDataManager.TYPE_FAVORITE);
        }
        return result;
    }

    @Override
    public void refreshItemById(long radioId, boolean isFavored) {
        // The base class updates the main list first; the code below then does the same for each
        // section that has an adapter.
        super.refreshItemById(radioId, isFavored);
        // Any exception from the section updates is printed and swallowed, so a section problem
        // never aborts the main-list refresh done above.
        try {
            if (this.mainActivity != null && this.topRadios != null) {
                ResultModel<RadioModel> newReleases = this.topRadios.getListNewReleases();
                if (this.newReleasesAdapter != null && newReleases != null && newReleases.firstModel() != null) {
                    // A negative position means the radio is not in this section, and then nothing
                    // is notified.
                    int pos = this.mainActivity.dataManager.updateItemState(newReleases.getListModels(), radioId, isFavored);
                    if (pos >= 0) {
                        // runOnUiThread runs at once on the UI thread and posts otherwise, so the
                        // adapter is always notified on the UI thread.
                        this.mainActivity.runOnUiThread(() -> this.scrollNewReleases(pos));
                    }
                }

                ResultModel<RadioModel> editorChoices = this.topRadios.getListEditorChoices();
                if (this.editorChoicesAdapter != null && editorChoices != null && editorChoices.firstModel() != null) {
                    int pos = this.mainActivity.dataManager.updateItemState(editorChoices.getListModels(), radioId, isFavored);
                    if (pos >= 0) {
                        this.mainActivity.runOnUiThread(() -> this.scrollEditorChoices(pos));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollNewReleases(int position) {
        // Re-binds only the one row at position in the new-release section.
        this.newReleasesAdapter.notifyItemChanged(position);
    }

    private void scrollEditorChoices(int position) {
        this.editorChoicesAdapter.notifyItemChanged(position);
    }

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(final ArrayList<RadioModel> listModels) {
        // Cleared first so that a list built without topRadios never keeps section adapters from
        // an earlier build.
        this.newReleasesAdapter = this.editorChoicesAdapter = null;
        if (this.topRadios != null) {
            // createHeader adds views to this layout, so without this each rebuild would stack
            // duplicate sections.
            this.featureBinding.sectionsLayout.removeAllViews();
            boolean isDark = SettingManager.isDarkMode(this.mainActivity);
            // Built in this order, the editor choices appear above the new releases in the header.
            this.editorChoicesAdapter = this.buildSection(this.topRadios.getListEditorChoices(), isDark); //build editor choices section
            this.newReleasesAdapter = this.buildSection(this.topRadios.getListNewReleases(), isDark); //build new releases section
        }
        // The header is passed only when top radios exist; with null, the adapter has no extra
        // first row, which matches notifyData.
        final RadioAdapter result = new RadioAdapter(this.mainActivity, listModels, this.topRadios != null ? this.featureBinding.getRoot() : null);
        result.setOnItemClickListener(radioModel -> this.onListItemClick(listModels, radioModel));
        result.setOnRadioActionListener(new RadioAdapter.OnRadioActionListener() {
            @Override
            public void onMenuClick(View view, RadioModel radioModel, boolean isFavored) {
                FragmentTabLive.this.mainActivity.showPopupMenu(view, radioModel);
            }

            @Override
            public void onFavoriteClick(RadioModel radioModel, boolean isFavored) {
                // Favorites toggled in the main list use this fragment's type; section rows use a
                // fixed type instead (see onSectionItemFavorite).
                FragmentTabLive.this.mainActivity.updateFavorite(radioModel, FragmentTabLive.this.type, isFavored);
            }
        });
        return result;
    }

    private void onListItemClick(ArrayList<RadioModel> radios, RadioModel radio) {
        this.mainActivity.startPlayingList(radio, radios);
    }

    private SectionAdapter buildSection(ResultModel<RadioModel> section, boolean isDarkTheme) {
        SectionAdapter result;
        // A null or empty section gets no header view and no adapter.
        if (section == null || section.firstModel() == null) {
            result = null;
        } else {
            // The section message serves as the visible title and is also passed on by the
            // see-more action.
            RadioTitleHeaderBinding headerBinding = this.createHeader(section.getMsg(), isDarkTheme);
            headerBinding.seeMoreView.setOnClickListener(view -> this.onSeeMoreClick(section, view));
            this.setupLinearLayout(headerBinding.recyclerView);
            result = new SectionAdapter(this.mainActivity, section.getListModels());
            headerBinding.recyclerView.setAdapter(result);
            result.setOnItemClickListener(radioModel -> this.onSectionItemClick(section, radioModel));
            result.setOnFavoriteClickListener((radioModel, isFavored) -> this.onSectionItemFavorite(radioModel, isFavored));
        }
        return result;
    }

    private RadioTitleHeaderBinding createHeader(String title, boolean isDarkTheme) {
        RadioTitleHeaderBinding result = RadioTitleHeaderBinding.inflate(this.getLayoutInflater(), this.featureBinding.sectionsLayout, false);
        result.titleView.setText(title);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
        this.featureBinding.sectionsLayout.addView(result.getRoot(), headerParams);
        result.seeMoreView.setVisibility(View.VISIBLE);
        // Only the dark theme is set here; in light mode the colors from the inflated layout stay
        // as they are.
        if (isDarkTheme) {
            result.titleView.setTextColor(ContextCompat.getColor(this.mainActivity, R.color.dark_text_main_color));
            result.seeMoreView.setTextColor(ContextCompat.getColor(this.mainActivity, R.color.dark_see_more_color));
        }
        return result;
    }

    private void onSectionItemFavorite(RadioModel radio, boolean isFavored) {
        // Section favorites are always reported with type 5, not with this fragment's type.
        this.mainActivity.updateFavorite(radio, 5, isFavored);
    }

    private void onSectionItemClick(ResultModel<RadioModel> section, RadioModel radio) {
        this.mainActivity.startPlayingList(radio, section.getListModels());
    }

    private void onSeeMoreClick(ResultModel<RadioModel> section, View v) {
        // Opens the full list for this section, identified by its message and status.
        this.mainActivity.openTopRadios(section.getMsg(), section.getStatus());
    }

    @Override
    public void applyDarkMode(boolean isDarkTheme) {
        super.applyDarkMode(isDarkTheme);
        if (this.featureBinding != null) {
            // Only the feature title is recolored here; section headers pick up the theme only
            // when createAdapter rebuilds them.
            this.featureBinding.titleView.setTextColor(ContextCompat.getColor(this.mainActivity, isDarkTheme ? R.color.dark_text_main_color : R.color.light_text_main_color));
        }
    }

    @Override
    RadioModel createAdItem() {
        return new RadioModel(true);
    }

    @Override
    public void notifyData(int position) {
        // With the header present, item 3 of the list sits at adapter position 4; without it, the
        // position is passed unchanged.
        super.notifyData(this.topRadios != null ? position + 1 : position);
    }
}

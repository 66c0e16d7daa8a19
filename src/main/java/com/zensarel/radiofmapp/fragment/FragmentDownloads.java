/*
 * Shows the radios saved through downloads as one list, loaded all at once from DownloadUtils.
 * initListViews sets the list spacing and builds the rounded-corner transformation that
 * createAdapter gives the adapter for artwork. Row taps, menu taps and favorite toggles go to the
 * hosting activity. A row tap starts playback of the whole loaded list from that item.
 */
package com.zensarel.radiofmapp.fragment;

import android.view.View;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.BaseRecyclerAdapter;
import unnamed.DownloadUtils;
import unnamed.DownloadedRadioAdapter;

public class FragmentDownloads extends XRadioListFragment<RadioModel> {

    private RoundedCornersTransformation cornerTransformation;

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(ArrayList<RadioModel> items) {
        // The adapter receives the cornerTransformation field as initListViews left it.
        DownloadedRadioAdapter adapter = new DownloadedRadioAdapter(mainActivity, items, null, cornerTransformation);
        adapter.setOnItemClickListener(item -> addToPlaylist(items, item));
        adapter.setOnItemMenuClickListener((view, item) -> showItemMenu(view, item));
        adapter.setOnFavoriteClickListener((item, checked) -> onItemChecked(item, checked));
        return adapter;
    }

    @Override
    public ResultModel<RadioModel> requestPage(int offset, int count) {
        // Offset and count are not used; each call returns every downloaded radio in a single
        // result.
        return DownloadUtils.getDownloadedRadios(mainActivity);
    }

    @Override
    public void initListViews() {
        setupVerticalDividers(2);
        viewBinding.recyclerView.setPadding(0, 0, 0, mainActivity.getResources().getDimensionPixelOffset(R.dimen.dialog_margin));
        int radius = mainActivity.getResources().getDimensionPixelOffset(R.dimen.corner_radius);
        cornerTransformation = new RoundedCornersTransformation(radius, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while no list exists yet, so a later resume keeps the items already shown
        // instead of fetching them again.
        if (items == null) {
            startLoadData();
        }
    }

    private void addToPlaylist(ArrayList<RadioModel> radioModels, RadioModel radioModel) {
        mainActivity.startPlayingList(radioModel, radioModels);
    }

    private void showItemMenu(View view, RadioModel radioModel) {
        mainActivity.showPopupMenu(view, radioModel);
    }

    private void onItemChecked(RadioModel radioModel, boolean checked) {
        // Passes the base class's type value to the activity together with the item and its new
        // checked state.
        mainActivity.updateFavorite(radioModel, type, checked);
    }
}

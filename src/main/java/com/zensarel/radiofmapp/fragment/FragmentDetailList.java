package com.zensarel.radiofmapp.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.RadioAdapter;
import unnamed.RadioApi;
import unnamed.RadioDataManager;

/**
 * The radios of a genre (type 7) or the results of a search (type 8). Subclasses list other radio
 * pages through fetchRadios.
 */
public class FragmentDetailList extends XRadioListFragment<RadioModel> {
    private long genreId;
    private String searchData;

    @Override
    public void initListViews() {
        setupVerticalDividers(2);
    }

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(ArrayList<RadioModel> list) {
        RadioAdapter radioAdapter = new RadioAdapter(mainActivity, list);
        radioAdapter.setOnItemClickListener(model -> mainActivity.startPlayingList(model, list));
        radioAdapter.setOnRadioActionListener(new RadioAdapter.OnRadioActionListener() {
            @Override
            public void onMenuClick(View view, RadioModel model, boolean isFavorite) {
                mainActivity.showPopupMenu(view, model);
            }

            @Override
            public void onFavoriteClick(RadioModel model, boolean isFavorite) {
                mainActivity.updateFavorite(model, type, isFavorite);
            }
        });
        return radioAdapter;
    }

    ResultModel<RadioModel> fetchRadios(int offset, int count) {
        return type == 8 ? RadioApi.searchRadios(searchData, offset, count) : RadioApi.getRadiosByGenre(genreId, offset, count);
    }

    @Override
    public ResultModel<RadioModel> requestPage(int offset, int count) {
        ResultModel<RadioModel> result = fetchRadios(offset, count);
        if (result != null && result.isResultOk()) {
            mainActivity.dataManager.syncFavorites(result.getListModels(), RadioDataManager.TYPE_FAVORITE);
        }
        return result;
    }

    @Override
    ArrayList<RadioModel> processList(ArrayList<RadioModel> list, boolean load) {
        return insertAds(list, load);
    }

    @Override
    RadioModel createAdItem() {
        return new RadioModel(true);
    }

    /** A new query on the open search screen loads afresh. */
    public void startSearch(String query) {
        if (!TextUtils.isEmpty(query) && !query.equals(searchData)) {
            searchData = query;
            resetList(false);
            startLoadData();
        }
    }

    @Override
    public void onExtractData(Bundle bundle) {
        super.onExtractData(bundle);
        if (bundle != null) {
            genreId = bundle.getLong("cat_id", 0);
            searchData = bundle.getString("search_data");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("cat_id", genreId);
        outState.putString("search_data", searchData);
    }
}

/*
 * Lists the radios of one top category named by topType, fetched page by page through
 * getRadiosByTopType. topType is read only from the bundle under "type_top" and written back there
 * on save. requestPage returns null when offline or when no type is set. Tapping a radio plays it
 * within the loaded list, and favorites are reported with this fragment's type.
 */
package com.zensarel.radiofmapp.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.RadioApi;
import unnamed.NetworkUtils;
import unnamed.RadioAdapter;

public class FragmentTopRadios extends XRadioListFragment<RadioModel> {
    /**
     * Empty or null means no request is made.
     */
    private String topType;

    @Override
    public void initListViews() {
        this.setupVerticalDividers(2);
    }

    @Override
    public ResultModel<RadioModel> requestPage(int offset, int count) {
        ResultModel<RadioModel> result = null;
        // Both conditions must hold; otherwise null goes back to the base class.
        if (NetworkUtils.isOnline(this.mainActivity) && !TextUtils.isEmpty(this.topType)) {
            result = RadioApi.getRadiosByTopType(this.mainActivity, this.topType, offset, count);
        }
        return result;
    }

    @Override
    public BaseRecyclerAdapter<RadioModel> createAdapter(final ArrayList<RadioModel> listModels) {
        RadioAdapter result = new RadioAdapter(this.mainActivity, listModels);
        result.setOnItemClickListener(radioModel -> this.onRadioClick(listModels, radioModel));
        result.setOnRadioActionListener(new RadioAdapter.OnRadioActionListener() {
            @Override
            public void onMenuClick(View view, RadioModel radioModel, boolean isFavored) {
                FragmentTopRadios.this.mainActivity.showPopupMenu(view, radioModel);
            }

            @Override
            public void onFavoriteClick(RadioModel radioModel, boolean isFavored) {
                FragmentTopRadios.this.mainActivity.updateFavorite(radioModel, FragmentTopRadios.this.type, isFavored);
            }
        });
        return result;
    }

    private void onRadioClick(ArrayList<RadioModel> source, RadioModel radio) {
        // Playback gets the whole loaded list, so the player can move on through the other radios
        // in this category.
        this.mainActivity.startPlayingList(radio, source);
    }

    @Override
    ArrayList<RadioModel> processList(ArrayList<RadioModel> list, boolean load) {
        return insertAds(list, load);
    }

    @Override
    public void onExtractData(Bundle savedInstanceState) {
        super.onExtractData(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key gives an empty string; a null bundle leaves topType unchanged.
            this.topType = savedInstanceState.getString("type_top", "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved without checking, so a null type is stored as null.
        outState.putString("type_top", this.topType);
    }

    @Override
    RadioModel createAdItem() {
        return new RadioModel(true);
    }
}

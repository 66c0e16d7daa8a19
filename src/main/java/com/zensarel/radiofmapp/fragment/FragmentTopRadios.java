package com.zensarel.radiofmapp.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import java.util.ArrayList;

import unnamed.BaseRadioAdapter;
import unnamed.RadioApi;
import unnamed.AppUtils;
import unnamed.RadioAdapter;

public class FragmentTopRadios extends XRadioListFragment<RadioModel> {
    private String topType;

    @Override
    public void setUpUI() {
        this.setTypeUI(2);
    }

    @Override
    public ResultModel<RadioModel> loadListModels(int pageNum, int count) {
        ResultModel<RadioModel> result = null;
        if (AppUtils.isOnline(this.activity) && !TextUtils.isEmpty(this.topType)) {
            result = RadioApi.getRadiosByTopType(this.activity, this.topType, pageNum, count);
        }
        return result;
    }

    @Override
    public BaseRadioAdapter<RadioModel> createAdapter(final ArrayList<RadioModel> listModels) {
        RadioAdapter result = new RadioAdapter(this.activity, listModels);
        result.setOnItemClickListener(radioModel -> this.onRadioClick(listModels, radioModel));
        result.setOnRadioActionListener(new RadioAdapter.OnRadioActionListener() {
            @Override
            public void onMenuClick(View view, RadioModel radioModel, boolean isFavored) {
                FragmentTopRadios.this.activity.showPopupMenu(view, radioModel);
            }

            @Override
            public void onFavoriteClick(RadioModel radioModel, boolean isFavored) {
                FragmentTopRadios.this.activity.updateFavorite(radioModel, FragmentTopRadios.this.viewType, isFavored);
            }
        });
        return result;
    }

    private void onRadioClick(ArrayList<RadioModel> source, RadioModel radio) {
        this.activity.startPlayingList(radio, source);
    }

    @Override
    ArrayList<RadioModel> processListModels(ArrayList<RadioModel> cacheList, boolean addToTop) {
        return mergeListModels(cacheList, addToTop);
    }

    @Override
    public void readBundle(Bundle savedInstanceState) {
        super.readBundle(savedInstanceState);
        if (savedInstanceState != null) {
            this.topType = savedInstanceState.getString("type_top", "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type_top", this.topType);
    }

    @Override
    RadioModel createLoadingModel() {
        return new RadioModel(true);
    }
}

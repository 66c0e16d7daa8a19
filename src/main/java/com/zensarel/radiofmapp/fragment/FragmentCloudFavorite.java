package com.zensarel.radiofmapp.fragment;

import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import unnamed.RadioApi;

/** The signed-in user's favourites kept on the server (type 18), paged. */
public class FragmentCloudFavorite extends FragmentDetailList {

    @Override
    ResultModel<RadioModel> fetchRadios(int offset, int count) {
        return RadioApi.getCloudFavorites(mainActivity, offset, count);
    }
}

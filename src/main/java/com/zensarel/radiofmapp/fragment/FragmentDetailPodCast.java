/*
 * Lists the episodes of one podcast. The podcast model is read from the "model" key of the
 * restored state or the arguments. Each fetch requests the whole feed, whatever offset and count
 * are asked for.
 */
package com.zensarel.radiofmapp.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zensarel.radiofmapp.model.PodCastModel;
import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import unnamed.RadioApi;

/** The episodes of the podcast in the arguments (type 17), read from its feed in one request. */
public class FragmentDetailPodCast extends FragmentDetailList {
    private PodCastModel podcast;

    @Override
    ResultModel<RadioModel> fetchRadios(int offset, int count) {
        // Returns null until a podcast has been extracted. Offset and count are ignored, so every
        // call returns the full episode list.
        return podcast != null ? RadioApi.getPodcastEpisodes(podcast) : null;
    }

    @Override
    public void onExtractData(Bundle bundle) {
        super.onExtractData(bundle);
        if (bundle != null) {
            podcast = bundle.getParcelable("model");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key it is read from, because onExtractData prefers the saved state
        // over the arguments after recreation.
        outState.putParcelable("model", podcast);
    }
}

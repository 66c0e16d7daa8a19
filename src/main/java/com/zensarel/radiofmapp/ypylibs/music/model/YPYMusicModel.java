/*
 * Adds a duration to the base model, plus an isOfflineModel hook that defaults to false. The radio
 * model overrides that hook using its paths.
 */
package com.zensarel.radiofmapp.ypylibs.music.model;

import com.zensarel.radiofmapp.ypylibs.model.AbstractModel;

public class YPYMusicModel extends AbstractModel {

    protected long duration;

    public YPYMusicModel() {
    }

    public YPYMusicModel(boolean isShowAds) {
        super(isShowAds);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isOfflineModel() {
        return false;
    }
}

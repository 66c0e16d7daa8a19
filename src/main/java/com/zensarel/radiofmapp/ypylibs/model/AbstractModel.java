/*
 * Base of the models: a numeric id and a flag marking an item as an ad slot, which the list
 * adapter turns into an ad row. It is Serializable so subclasses can go through object streams.
 */
package com.zensarel.radiofmapp.ypylibs.model;

import java.io.Serializable;

public class AbstractModel implements Serializable {

    protected long id;
    protected boolean isShowAds;

    public AbstractModel() {
    }

    public AbstractModel(boolean isShowAds) {
        this.isShowAds = isShowAds;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isShowAds() {
        return isShowAds;
    }

    public void onDestroyAds() {
    }
}

/*
 * Plain holder for a genre's name and artwork string; apart from the inherited id and ads flag it
 * has no state or logic.
 */
package com.zensarel.radiofmapp.model;

import com.zensarel.radiofmapp.ypylibs.model.AbstractModel;

public class GenreModel extends AbstractModel {

    private String name;
    private String artWork;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtWork() {
        return artWork;
    }

    public void setArtWork(String artWork) {
        this.artWork = artWork;
    }
}

/*
 * Pairs two separately fetched radio lists, editor's choices and new releases, so both can travel
 * together. Each keeps its own status and message, and either stays null until set.
 */
package com.zensarel.radiofmapp.model;

import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

public class TopRadioModel {

    private ResultModel<RadioModel> listEditorChoices;
    private ResultModel<RadioModel> listNewReleases;

    public ResultModel<RadioModel> getListEditorChoices() {
        return listEditorChoices;
    }

    public void setListEditorChoices(ResultModel<RadioModel> listEditorChoices) {
        this.listEditorChoices = listEditorChoices;
    }

    public ResultModel<RadioModel> getListNewReleases() {
        return listNewReleases;
    }

    public void setListNewReleases(ResultModel<RadioModel> listNewReleases) {
        this.listNewReleases = listNewReleases;
    }
}

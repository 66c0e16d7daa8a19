/*
 * Outcome of an API call: a status, a message and a list of parsed items. The list starts empty
 * rather than null.
 */
package com.zensarel.radiofmapp.ypylibs.model;

import java.util.ArrayList;

public class ResultModel<T> {

    private int status;
    private String msg;
    private ArrayList<T> listModels = new ArrayList<>();

    public ResultModel(int status) {
        this(status, "");
    }

    public ResultModel(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<T> getListModels() {
        return listModels;
    }

    public void setListModels(ArrayList<T> listModels) {
        this.listModels = listModels;
    }

    public boolean isResultOk() {
        // Only status 200 counts as success; other 2xx values do not.
        return status == 200;
    }

    public T firstModel() {
        // Returns null for a null or empty list instead of throwing.
        return listModels != null && listModels.size() > 0 ? listModels.get(0) : null;
    }
}

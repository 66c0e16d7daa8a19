/*
 * Plain holder for a country's name and code, with no behaviour beyond the inherited id and ads
 * flag.
 */
package com.zensarel.radiofmapp.model;

import com.zensarel.radiofmapp.ypylibs.model.AbstractModel;

public class CountryModel extends AbstractModel {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

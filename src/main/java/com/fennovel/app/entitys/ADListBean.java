/*
 * Holds an ad list response: a user info string, a version number and a list of ADbean items that
 * callers read whole or filtered by position. Both read paths treat a missing list as empty, so
 * they never return null.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ADListBean implements Serializable {
    private String userInfo;
    private long version;
    private List<ADbean> adList;

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public List<ADbean> getAdList() {
        // The empty list made here is not stored, so items added to it do not reach this bean; use
        // setAdList to attach a list.
        return adList == null ? new ArrayList<>() : adList;
    }

    public void setAdList(List<ADbean> adList) {
        this.adList = adList;
    }

    /**
     * Copies, in list order, each ad whose position equals area; for example area 2 keeps only the
     * ads reporting position 2, and an unset list gives an empty result.
     */
    public ArrayList<ADbean> getBeans(int area) {
        ArrayList<ADbean> ad = new ArrayList<>();
        if (adList == null) {
            return ad;
        }
        for (ADbean bean : adList) {
            if (bean.getPosition() == area) {
                ad.add(bean);
            }
        }
        return ad;
    }
}

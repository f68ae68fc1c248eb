/*
 * Holds an ad entry's display area, readable only through getPosition.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 广告条目；position 为展示区域
 */
public class ADbean implements Serializable {

    private int position;

    public int getPosition() {
        return position;
    }
}

/*
 * Holds only the callback interface for picking a rating; the class itself has no state or
 * behavior.
 */
package com.fennovel.app.views;

/**
 * 评分弹窗。应用里只用到它的回调接口（MainActivity 实现它）。
 */
public class RatePopWindow {

    public interface RateWindowClickListener {
        void onSelectedRate(int rate);
    }
}

package com.fennovel.map.listener;

//导航初始化和路径规划的回调：1 未初始化或规划失败，2 初始化成功，3 规划成功
public interface OnNaviErrorListener {
    void onNavi(int code);
}

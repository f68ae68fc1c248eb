// Stand-in for the Baidu navigation SDK's professional navigation settings.
package com.baidu.navisdk.adapter;

public interface IBNProfessionalNaviSetting {
    void setStartByFullView(boolean startByFullView);
}

// Stand-in for ImmersionBar's SimpleImmersionFragment (the served one extends the androidx Fragment):
// a support Fragment that calls initImmersionBar() whenever it becomes visible to the user - once
// its activity is created, when shown again (onHiddenChanged) and when its pager page is selected
// (setUserVisibleHint).
package com.gyf.immersionbar.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class SimpleImmersionFragment extends Fragment {
    private boolean mActivityCreated;

    public abstract void initImmersionBar();

    public boolean immersionBarEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivityCreated = true;
        if (getUserVisibleHint() && !isHidden()) {
            immersionBar();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mActivityCreated && !isHidden()) {
            immersionBar();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mActivityCreated && getUserVisibleHint()) {
            immersionBar();
        }
    }

    private void immersionBar() {
        if (immersionBarEnabled() && getActivity() != null) {
            initImmersionBar();
        }
    }
}

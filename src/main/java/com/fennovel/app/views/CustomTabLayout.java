/*
 * Builds a four-tab bar of check boxes, for all, online, offline and activation, at indexes 0 to
 * 3, inflated into this layout. ViewUtils.inject fills the annotated fields and routes the
 * @OnClick ids to onClick, and the labels come from LanguageUtil. A click checks the tapped tab,
 * unchecks the other three, moves the attached ViewPager and gives only the active tab its
 * underline drawable. selectTab makes the same visual change without moving the pager.
 * setViewPager must be called before any click or toFirstTab, because both use the pager directly.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 通用自定义标签布局
 */
public class CustomTabLayout extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    /**
     * Set only through setViewPager, and used without a null check by onClick and toFirstTab.
     */
    private ViewPager mViewPager;

    /**
     * Filled by ViewUtils.inject in initViews from the inflated children, so this and the three
     * fields below are null until that call.
     */
    @ViewInject(R.id.cb_tb_all)
    private CheckBox mAll;
    @ViewInject(R.id.cb_tb_online)
    private CheckBox mOnline;
    @ViewInject(R.id.cb_tb_offline)
    private CheckBox mOffline;
    @ViewInject(R.id.cb_tb_activation)
    private CheckBox mActivation;

    public CustomTabLayout(Context context) {
        super(context);
        mContext = context;
        initViews(mContext);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews(mContext);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews(mContext);
    }

    /**
     * Inflates with this as the parent so the tab views become its children. inject must come
     * after inflate because it looks the ids up among those children, and the setText calls need
     * the injected fields.
     */
    private void initViews(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.common_custom_tablayout, this);
        ViewUtils.inject(this);
        mAll.setText(LanguageUtil.getInstance().getString("main_list_title_all"));
        mOnline.setText(LanguageUtil.getInstance().getString("main_list_title_on"));
        mOffline.setText(LanguageUtil.getInstance().getString("main_list_title_off"));
        mActivation.setText(LanguageUtil.getInstance().getString("main_list_title_active"));
    }

    public void setViewPager(ViewPager viewPager){
        mViewPager = viewPager;
    }

    /**
     * Index 0 is all, 1 is online, 2 is offline and 3 is activation. Any other index changes
     * nothing.
     */
    public void setTabText(int index,String text){
        switch (index){
            case 0:
                mAll.setText(text);
                break;
            case 1:
                mOnline.setText(text);
                break;
            case 2:
                mOffline.setText(text);
                break;
            case 3:
                mActivation.setText(text);
                break;
        }
    }

    /**
     * Checks only the tab at the given position and gives only it the underline, without moving
     * the pager. For example, selectTab(2) checks offline and clears the other three. Positions
     * outside 0 to 3 change nothing.
     */
    public void selectTab(int position){
        switch (position){
            case 0:
                mAll.setChecked(true);
                mOnline.setChecked(false);
                mOffline.setChecked(false);
                mActivation.setChecked(false);
                setdrawableBottom(mAll,true);
                setdrawableBottom(mOnline,false);
                setdrawableBottom(mOffline,false);
                setdrawableBottom(mActivation,false);

                break;
            case 1:
                mOnline.setChecked(true);
                mAll.setChecked(false);
                mOffline.setChecked(false);
                mActivation.setChecked(false);
                setdrawableBottom(mAll,false);
                setdrawableBottom(mOnline,true);
                setdrawableBottom(mOffline,false);
                setdrawableBottom(mActivation,false);
                break;
            case 2:
                mOffline.setChecked(true);
                mAll.setChecked(false);
                mOnline.setChecked(false);
                mActivation.setChecked(false);
                setdrawableBottom(mAll,false);
                setdrawableBottom(mOnline,false);
                setdrawableBottom(mOffline,true);
                setdrawableBottom(mActivation,false);
                break;
            case 3:
                mActivation.setChecked(true);
                mAll.setChecked(false);
                mOnline.setChecked(false);
                mOffline.setChecked(false);
                setdrawableBottom(mAll,false);
                setdrawableBottom(mOnline,false);
                setdrawableBottom(mOffline,false);
                setdrawableBottom(mActivation,true);
                break;
        }
    }

    /**
     * A CheckBox toggles itself before its click listener runs, so each case sets the tapped box
     * back to checked. That way a second tap on the active tab cannot leave every tab unchecked.
     */
    @Override
    @OnClick({R.id.cb_tb_all,R.id.cb_tb_online,R.id.cb_tb_offline,R.id.cb_tb_activation})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cb_tb_all:
                mAll.setChecked(true);
                mOnline.setChecked(false);
                mOffline.setChecked(false);
                mActivation.setChecked(false);
                // Moves the pager only when it is on a different page, so a tap on the current tab
                // makes no setCurrentItem call.
                if (mViewPager.getCurrentItem()!=0){
                    mViewPager.setCurrentItem(0);
                }
                setdrawableBottom(mAll,true);
                setdrawableBottom(mOnline,false);
                setdrawableBottom(mOffline,false);
                setdrawableBottom(mActivation,false);
                break;
            case R.id.cb_tb_online:
                mOnline.setChecked(true);
                mAll.setChecked(false);
                mOffline.setChecked(false);
                mActivation.setChecked(false);
                if (mViewPager.getCurrentItem()!=1){
                    mViewPager.setCurrentItem(1);
                }
                setdrawableBottom(mAll,false);
                setdrawableBottom(mOnline,true);
                setdrawableBottom(mOffline,false);
                setdrawableBottom(mActivation,false);
                break;
            case R.id.cb_tb_offline:
                mOffline.setChecked(true);
                mAll.setChecked(false);
                mOnline.setChecked(false);
                mActivation.setChecked(false);
                if (mViewPager.getCurrentItem()!=2){
                    mViewPager.setCurrentItem(2);
                }
                setdrawableBottom(mAll,false);
                setdrawableBottom(mOnline,false);
                setdrawableBottom(mOffline,true);
                setdrawableBottom(mActivation,false);
                break;
            case R.id.cb_tb_activation:
                mActivation.setChecked(true);
                mAll.setChecked(false);
                mOnline.setChecked(false);
                mOffline.setChecked(false);
                if (mViewPager.getCurrentItem()!=3){
                    mViewPager.setCurrentItem(3);
                }
                setdrawableBottom(mAll,false);
                setdrawableBottom(mOnline,false);
                setdrawableBottom(mOffline,false);
                setdrawableBottom(mActivation,true);
                break;
        }

    }
    //全部标签
    public void toFirstTab(){
        // Moves only the pager to page 0. Check states and underlines stay as they were unless the
        // caller also calls selectTab(0).
        if (mViewPager.getCurrentItem()!=0){
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * Loads a new drawable on every call and sets its bounds to its minimum width and height,
     * because setCompoundDrawables draws with whatever bounds the drawable already has. A true
     * flag puts the drawable below the text. A false flag clears all four compound drawables, not
     * only the bottom one.
     */
    private void setdrawableBottom(CheckBox ch, boolean isshow){
        Drawable leftPic = getResources().getDrawable(R.drawable.common_seekbar_bg_blue2);
        leftPic.setBounds(0, 0, leftPic.getMinimumWidth(),leftPic.getMinimumHeight());
        if (isshow){
            ch.setCompoundDrawables(null,null,null,leftPic);
        }else{
            ch.setCompoundDrawables(null,null,null,null);
        }
    }
}

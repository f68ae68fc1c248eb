/*
 * Lists car brand names from a string array and returns the tapped brand's id and name to the
 * caller, then finishes. The id and name arrays are parallel: the same index must describe the
 * same brand in both.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 选择车辆品牌。点一个品牌后以结果码 CarSettingActivityV2.CODE_SELECT_BRAND 返回，
 * String extra "brandId" 和 "brandName"；调用方再用 UpdateVehicleByParam 保存。
 */
@ContentView(R.layout.activity_vehicle_brand)
public class VehicleBrandActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.lv_vehicle_brand)
    ListView lvBrand;

    private String[] mBrandIds;
    private String[] mBrandNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBrandIds = getResources().getStringArray(R.array.sm_brand_ids);
        mBrandNames = getResources().getStringArray(R.array.sm_brand_names);
        // The list shows names only, so a row's position equals its index in both arrays.
        lvBrand.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mBrandNames));
        lvBrand.setOnItemClickListener(this);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_brand_title));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The tapped position indexes both arrays, so the id array must have at least as many
        // entries as the name array.
        data.putExtra("brandId", mBrandIds[position]);
        data.putExtra("brandName", mBrandNames[position]);
        // The result code is CODE_SELECT_BRAND rather than RESULT_OK, so the caller must check for
        // that code to read the extras.
        setResult(CarSettingActivityV2.CODE_SELECT_BRAND, data);
        finish();
    }
}

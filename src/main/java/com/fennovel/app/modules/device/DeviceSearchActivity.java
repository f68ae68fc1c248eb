/*
 * Lets the user search devices by keyword and keeps up to ten past keywords, stored per user as a
 * serialized ArrayList in a cache file. Each search trims the keyword, adds it to the in-memory
 * list if it is new, writes the whole list back through writeObj and opens
 * DeviceSearchResultActivity with the keyword under "KeyWord". onResume reloads the list from the
 * file through readObj, so the adapter shows what was last saved. The footer row clears both the
 * file and the list.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.KeyBoardUtils;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.HistroyAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 设备搜索界面
 */
@ContentView(R.layout.device_search_activity)
public class DeviceSearchActivity extends BaseActivity
{
	private EditText mEditText; 		// 输入框
	private HistroyAdapter mAdapter; 	// 历史记录适配器
	private ListView mListView; 		// 历史记录集合
	/**
	 * Ordered oldest first: new keywords are appended and the oldest is dropped from index 0.
	 * onResume replaces this instance with the one read from the file.
	 */
	private ArrayList<String> mList = new ArrayList<String>();	// 历史记录数据集合
	private File mHistoryFile;		// 存储本地历史记录文件
	private View mFooterView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addListActivitys(this);
		initView();
	}
	/**
	 * 初始化视图
	 */
	public void initView()
	{
		mListView = (ListView) findViewById(R.id.device_search_listview);
		mEditText = (EditText) findViewById(R.id.common_search_text);
		mEditText.setHint("请输入IMEI号后5位或设备名称");
		// The file name is the user ID, so each signed-in user has a separate history in the app
		// cache directory.
		mHistoryFile = new File(getCacheDir(),SharedPre.getInstance(MainApplication.getInstance()).getUserID());
		mAdapter = new HistroyAdapter(this);
		mListView.setAdapter(mAdapter);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(mEditText.getText().toString().trim());
				}
				// Returning false leaves the editor action unconsumed, so the default handling of
				// the key still runs after the search.
				return false;
			}
		});
		// 底部视图
		mFooterView = View.inflate(this,R.layout.clean_history_tv,null);
		TextView tvClear = (TextView) mFooterView.findViewById(R.id.tv_clear_history);
		tvClear.setText(mLanguageUtil.getString("clean_history_recorder"));
		mListView.addFooterView(mFooterView);
		mListView.setFooterDividersEnabled(false);
		mFooterView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clearHistory();
			}
		});
		// Item点击事件监听，列表按最新记录在前显示
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Position counts from the newest entry, so it is mapped back into the
				// oldest-first list: with three entries, position 0 reads index 2, the last
				// keyword added.
				search(mList.get(mList.size() - 1 - position));
			}
		});
	}
	/**
	 * 点击事件
	 * 
	 * @param v v
	 */
	@OnClick({R.id.common_search_back,R.id.common_delete_icon,R.id.common_search_button})
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.common_search_back: // 返回
			finish();
			break;
		case R.id.common_delete_icon: // 清除输入框
			mEditText.setText("");
			break;
		case R.id.common_search_button: // 查询
			// The untrimmed text is passed here because search trims it itself.
			search(mEditText.getText().toString());
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// readObj returns null when the file is missing or unreadable, or holds something other
		// than an ArrayList. In that case the footer is hidden and the previous mList is kept.
		if(readObj(mHistoryFile) != null)
		{
			mList = readObj(mHistoryFile);
			if(mList.size() > 0)
				mFooterView.setVisibility(View.VISIBLE);
		}
		else
			mFooterView.setVisibility(View.GONE);
		mAdapter.setData(mList);
	}
	/**
	 * 查询
	 * 
	 * @param key 查询关键字
	 */
	public void search(String key)
	{
		// 关闭键盘
		KeyBoardUtils.closeKeybord(mEditText, this);
		// 存储以查询内容
		String name = key.toString().trim();
		// An empty or all-space keyword is rejected before anything is stored or the result screen
		// is opened.
		if(name.length() == 0)
		{
			showToast(mLanguageUtil.getString("please_enter_search_content"));
			return;
		}
		boolean b = false;
		// A keyword already in the list keeps its original position rather than moving to the
		// newest end.
		for(String str : mList)
			if(name.equals(str))
				b = true;
		if(!b)
			mList.add(name);
		// At most one entry is added per call, so a single removal keeps the cap: an eleventh
		// keyword drops the oldest at index 0, leaving ten.
		if(mList.size() > 10)
			mList.remove(0);
		// 历史记录存本地文件
		writeObj(mList,mHistoryFile);
		// 按关键字跳转查询结果界面
		Bundle bundle = new Bundle();
		bundle.putString("KeyWord", name);
		startActivity(DeviceSearchResultActivity.class, bundle);
		
	}
	/**
	 * 从文件中读取数据
	 * @param file 历史记录文件
	 * @return object
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<String> readObj(File file)
	{
		try
		{
			ObjectInputStream input = new ObjectInputStream(new  FileInputStream(file));
			Object obj = input.readObject();
			if(obj instanceof ArrayList<?>)
				return (ArrayList<String>) obj;
			input.close();
		} 
		catch (IOException e) {e.printStackTrace();} 
		catch (ClassNotFoundException e) {e.printStackTrace();}
		return null;
	}
	/**
	 * 写入数据
	 * @param object 数据
	 * @param file 历史记录文件
	 */
	public void writeObj(ArrayList<String> object,File file)
	{
		try
		{	
			// Opening a FileOutputStream truncates the file, so each call replaces the saved
			// history with the whole list.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(object);
			oos.flush();
			oos.close();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 清理历史记录
	 */
	public void clearHistory()
	{
		// Deleting the file makes the next readObj in onResume return null, so the cleared history
		// stays cleared.
		if(mHistoryFile.exists())
			mHistoryFile.delete();
		mList.clear();
		mFooterView.setVisibility(View.GONE);
		mAdapter.setData(new ArrayList<String>());
		showToast(mLanguageUtil.getString("clean_history_succ"));
	}


	@Override
	public void initNavigationBar() {
	}
}

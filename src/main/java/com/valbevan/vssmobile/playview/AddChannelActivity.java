/*
 * Lets the user choose device channels to play, up to four at a time, and returns that choice to
 * the calling activity. The screen starts with the current playback list from the
 * "AddChannelActivity" extra and also keeps an unchanged copy of it. Devices come from the P2P
 * list or the local device table, depending on the stored P2P state. A child click adds a channel
 * to the working list or removes it, and the shared adapter redraws the list. The Play button
 * returns result 1 with the new and full lists. Back, the left button, or having nothing new
 * returns result 2.
 */
package com.valbevan.vssmobile.playview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.adapter.DeviceAdapter;
import com.valbevan.vssmobile.db.DeviceInfoDBManager;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.db.P2PDBManger;
import com.valbevan.vssmobile.entity.DevCart;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity 设备通道页面
 *
 */
public class AddChannelActivity extends Activity{
	/**
	 * This is the working selection. The same list object is handed to DeviceAdapter, so a change
	 * here shows up after notifyDataSetChanged.
	 */
	private List<DeviceInfo> m_devicesList;
	private List<DevCart> m_devCartsList;
	private ExpandableListView lv;
	private DeviceAdapter adapter;
	private String loginstate;
	private UINavigationBar navigationBar;
	private LoginDBManager ldb;
	/**
	 * Snapshot of the channels that were already playing when the screen opened. Clicks on these
	 * channels are ignored, and they are subtracted when the result is built.
	 */
	private List<DevCart> devCartList;
	private LinearLayout playLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addchannel);
		
		ldb = LoginDBManager.getInstance(AddChannelActivity.this);
		//通道列表
		lv = (ExpandableListView)findViewById(R.id.lv_activity_addchannel);
		//导航栏
		navigationBar = (UINavigationBar)findViewById(R.id.navigation_activity_addchannel);
		//播放
		playLayout = (LinearLayout)findViewById(R.id.play_addchannel_activity);
		playLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The new entries are the working list minus the snapshot, matched through DevCart
				// equality. For example, opening with [A] and adding B gives [B], which means
				// result 1. If the user only removed A, the list is empty and the result is 2, so
				// removals are not reported.
				List<DevCart> myList = new ArrayList<DevCart>();
				myList.addAll(m_devCartsList);
				myList.removeAll(devCartList);
				if (myList.size()>0) {
					intent.putExtra("AddChannelList", (Serializable)myList);
					intent.putExtra("AddChannelActivity", (Serializable)m_devCartsList);
					AddChannelActivity.this.setResult(1, intent);
					finish();
				}else {
					AddChannelActivity.this.setResult(2);
					finish();
				}
			}
		});
		
		//获取传递过来的列表
		if (getIntent().getSerializableExtra("AddChannelActivity")!= null) {
			m_devCartsList = (List<DevCart>)getIntent().getSerializableExtra("AddChannelActivity");
		}else {
			m_devCartsList = new ArrayList<DevCart>();
		}
		
		devCartList = new ArrayList<DevCart>();
		devCartList.addAll(m_devCartsList);
		
		//获取设备列表
		loginstate = ldb.getP2PState(1);
		// When the state is "1" the device list comes from the synced P2P list, otherwise from the
		// local device table. The same state string is also passed to the adapter.
		if (loginstate.equals("1")) {
			m_devicesList = P2PDBManger.getInstance(AddChannelActivity.this).getP2PDeviceList();
		}else {
			m_devicesList = DeviceInfoDBManager.getDeivceInfoList();
		}
		
		//左按钮
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddChannelActivity.this.setResult(2);
				finish();	
			}
		});
		
		//适配器
		adapter = new DeviceAdapter(m_devicesList, AddChannelActivity.this, m_devCartsList,loginstate);
		//加载适配器
		lv.setAdapter(adapter);
		//设备通道列表点击
		lv.setOnChildClickListener(new OnClickDevicesChildListListener());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AddChannelActivity.this.setResult(2);
			finish();
		}	
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 设备通道列表点击事件
	 *
	 */
	class OnClickDevicesChildListListener implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			// 查询设备选中项
			DevCart devCart = new DevCart();
			// groupPosition indexes m_devicesList. childPosition starts at 0, so channel numbers
			// start at 1: the first child is channel 1.
			devCart.setDeviceInfo(m_devicesList.get(groupPosition));
			// 设置设备通道号
			devCart.setChannelNum(childPosition + 1);
			// 设置标志
			boolean isSelected = false;
			//判断是否已存在播放队列
			for(int i=0;i<devCartList.size();i++){
				DevCart _devCart = devCartList.get(i);
				//判断设备UUID是否相同
				if (Constants.DefaultView == 0) {
					if(_devCart.getDeviceInfo().getUuid().equals(devCart.getDeviceInfo().getUuid())){
						//设备通道已在播放则不处理
						if(devCart.getChannelNum() == _devCart.getChannelNum()){
							// A channel from the starting snapshot cannot be toggled here.
							// Returning false leaves the click unconsumed.
							return false;
						}
					}
				}else {
					if(_devCart.getDeviceInfo().getDjLsh().equals(devCart.getDeviceInfo().getDjLsh())){
						//设备通道已在播放则不处理
						if(devCart.getChannelNum() == _devCart.getChannelNum()){
							return false;
						}
					}
				}
			}
			
			// 查询选中的播放项
			int select_index = -1;
			// If several entries match, select_index ends up on the last one, and only that entry
			// is removed.
			for (int i = 0; i < m_devCartsList.size(); i++) {
				// 获取播放队列
				DevCart _devCart = m_devCartsList.get(i);
				// 判断设备UUID是否相同
				if (Constants.DefaultView == 0) {
					if (_devCart.getDeviceInfo().getUuid()
							.equals(devCart.getDeviceInfo().getUuid())){
						//判断设备通道 是否已经播放
						if(devCart.getChannelNum() == _devCart.getChannelNum()){
							// 设备通道已经播放，执行不播放动作
							isSelected = true;
							select_index = i;
						}	
					}
				}else {
					if (_devCart.getDeviceInfo().getDjLsh()
							.equals(devCart.getDeviceInfo().getDjLsh())){
						//判断设备通道 是否已经播放
						if(devCart.getChannelNum() == _devCart.getChannelNum()){
							// 设备通道已经播放，执行不播放动作
							isSelected = true;
							select_index = i;
						}
					}
				}
			
			}
			// 已选中实行反选
			if (isSelected) 
			{
				m_devCartsList.remove(select_index);
			} else {
				//未选中，判断播放窗口是否已满
				if (m_devCartsList.size() >= 4) {
					Toast.makeText(AddChannelActivity.this, R.string.alertMsg23,
							Toast.LENGTH_SHORT).show();
				} else {
					m_devCartsList.add(devCart);
				}
			}
			// 刷新数据适配
			adapter.notifyDataSetChanged();

			// Both the add and the remove path consume the click once the adapter has been told to
			// refresh.
			return true;
		}
	}
	
}

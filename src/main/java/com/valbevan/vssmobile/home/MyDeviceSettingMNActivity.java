/*
 * Lets the user view and edit a device's per-channel video settings (resolution width, frame rate,
 * bit rate and alarm type), query its firmware version and request an upgrade. On creation it asks
 * SDK.StartGetDeviceSetting for the configuration. receiveDeviceSettingHandler parses the reply
 * into _deviceFullSettingJSON and two maps keyed by channel number: _ChannelSetting holds the
 * received entries and _ChannelSettingNew holds the editable copies. Switching channels writes the
 * previous channel's widgets back into _ChannelSettingNew, and each such write rebuilds the
 * cam_conf array of the full JSON. Saving diffs the two maps, uploads the full JSON through
 * HttpCenter, then calls SDK.StartSaveDeviceSetting for groups of up to four changed channels,
 * reporting results to Handlers.
 */
package com.valbevan.vssmobile.home;

import P2P.SDK;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.common.SwitchButton;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.libzlvss.Zlvss;
import com.valbevan.vssmobile.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

//设备设置
public class MyDeviceSettingMNActivity extends Activity {
	
	private UINavigationBar navigationBar;  //表头的导航栏
	
	private DeviceInfo devInfo;
	private Dialog queryDialog;
	private Dialog uploadDialog;
	
	private Spinner sp_ChannelSelector;
	private List<Integer> channelList;
	private ArrayAdapter<Integer> adapter;
	private RelativeLayout rl_ChannelSelector;
	private Spinner sp_ResolutionSelector;
	private Spinner sp_FrameRateSelector;
	private Spinner sp_BitStreamSelector;
	private TextView tv_Version;
	private Button btn_update;
	
	private SwitchButton sb_AlarmSwitch; //报警开关 
	private SwitchButton sb_CloudStorageSwitch; //云存储开关 
	/**
	 * Zero-based index of the channel on screen. It holds InvalidChannelNum until the channel
	 * spinner first reports a selection, and the save button treats that value as channel 0.
	 */
	private int _channelNum = InvalidChannelNum;
	
	private boolean _HaveInit = false; //初始化完毕标记
	
	private static String TAG_CAMCONF = "cam_conf";
	
	//存放当前配置信息
	private JSONObject _deviceFullSettingJSON = null; //CAMCONF对象
	private JSONObject _deviceChangeSettingJSON = null; //CAMCONF对象
	
	//UNSET 
	private static int InvalidChannelNum = -9999;
	
	private int devID = -1;
	
	/**
	 * Static, so one lock is shared by every instance of this activity. It guards the
	 * save-then-show sequence in ShowChannelSetting(int).
	 */
	private static Lock m_SaveSettingLock = new ReentrantLock();
	
	private byte[] MainAudioEnable;
	private byte[] AssiAudioEnable;
	
	private byte[] LocalCloudStorage;
	private byte[] MetionCloudStorage;
	private byte[] OcclusionCloudStorage; 
	private byte[] LostCloudStorage;
	
	private int audioNum = 32;
	
	private int sysResult;
	private int streamResult;
	private int cloudResult;
	private int devResult;
	private int cloudUpdate;
	private SwitchButton detectionSwitch;
	private SwitchButton loseSwitch;
	private SwitchButton coverSwitch;
	private SwitchButton audioSwitch;
	private SwitchButton pushSwitch;
	private TextView tv_time;
	private int pushResult;
	private int pushUpdate;
	private int audioUpdate;
	private int channel_index_1 = 0;
	private int channel_index_2 = 0;
	private Spinner spinner2;
	private boolean isLoseOn;
	private boolean isDetectionOn;
	private boolean isCoverOn;
	private boolean isAudioOn;
	private boolean isPushOpen;
	private boolean isLocalPushOpen;
	private boolean[] isAudioOpened;
	private boolean[] isFinished;
	private Zlvss zlvss = Zlvss.getInstance();
	private int channelNum;
	private int channelPush;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_HaveInit = false;
		
		//去除TITLE
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_devicesettingmnlayout);
				
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry a DeviceInfo under SettingDeviceInfo, because the channel
		// count and the uuid used by every request come from it.
		devInfo = (DeviceInfo)bundle.get("SettingDeviceInfo");
		
		// Both dialogs use the same layout. The query dialog stays up until
		// receiveDeviceSettingHandler dismisses it, and the upload dialog stays up until
		// saveDeviceSettingHandler runs.
		queryDialog = createDialog(true);
		uploadDialog = createDialog(false);
		
		navigationBar = (UINavigationBar) findViewById(R.id.navigation_activity_devicesetting);
		
		this.sp_ChannelSelector = (Spinner) this.findViewById(R.id.deviceset_mn_channelselector);
		this.rl_ChannelSelector = (RelativeLayout) this.findViewById(R.id.deviceset_mn_channelselectorRL);
		this.sp_ResolutionSelector = (Spinner) this.findViewById(R.id.deviceset_mn_resolutionselector);
		this.sp_FrameRateSelector = (Spinner) this.findViewById(R.id.deviceset_mn_frameRateselector);
		this.sp_BitStreamSelector = (Spinner) this.findViewById(R.id.deviceset_mn_bitStreamselector);
		this.tv_Version = (TextView) this.findViewById(R.id.deviceset_mn_VersionNo);
		this.btn_update = (Button) this.findViewById(R.id.deviceset_mn_updatebutton);
		this.sb_AlarmSwitch = (SwitchButton) this.findViewById(R.id.deviceset_mn_alarmswitch);
		this.sb_CloudStorageSwitch = (SwitchButton) this.findViewById(R.id.deviceset_mn_cloudstorageswitch);
		
		this.btn_update.setOnClickListener(new Click());
		
		navigationBar.getBtn_left().setOnClickListener(nagivationClick);
		navigationBar.getBtn_right().setOnClickListener(nagivationClick);
		
		// The spinner lists channels from 1 to n, while the settings maps and _channelNum use
		// 0-based numbers; for a 4-channel device the items are 1, 2, 3 and 4. With one channel
		// the selector row is hidden.
		int channelNum = Integer.valueOf(devInfo.getnChnNum());
		this.channelList = new ArrayList<Integer>();
	    for(int i=1;i<=channelNum;i++){
	    	this.channelList.add(i);
	    }

		this.adapter = new ArrayAdapter<Integer>(this, R.layout.item_channel_list, R.id.num_item_channel_list,channelList);
		this.sp_ChannelSelector.setAdapter(adapter);
		if(channelNum == 1){
			this.rl_ChannelSelector.setVisibility(View.GONE);
		}
		
		//填充分辨率下来框
		SystemUtils.FillAdapter(this.sp_ResolutionSelector, this, R.layout.my_spinner_item, R.array.devSetResolution, 0,new SelectedListener());
		
		//填充帧率下来行框
		SystemUtils.FillAdapter(this.sp_FrameRateSelector, this, R.layout.my_spinner_item, R.array.devSetFrameRate, 0,new SelectedListener());
		
		//填充码流下来框
		SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream, 0,new SelectedListener());
		
		//选择频道下来框
		this.sp_ChannelSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the 1-based item to the 0-based channel key: choosing item 3 (position
				// 2) shows channel 2, after saving the widgets of the channel shown before.
				_channelNum = channelList.get(position)-1;
				ShowChannelSetting(_channelNum);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
			
		});
		
		//报警开关
		sb_AlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});
		
		//云存储开关
		sb_CloudStorageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});
		
		//获取设备版本
		this.getDeviceVersion(devInfo.getUuid());
		
 		//开始获取远程配置
		SDK.StartGetDeviceSetting(devInfo.getUuid(), receiveDeviceSettingHandler);
		queryDialog.show();
		
		_HaveInit = true;
		// Controls stay disabled until receiveDeviceSettingHandler re-enables them, which it does
		// for any reply, including a failure.
		EnableControl(false);
	}
	
	/**
	 * Toggles only the editable widgets. The navigation bar buttons stay active, so the save
	 * branch checks for a missing configuration itself.
	 */
	private void EnableControl(boolean blnEnable){
		this.sp_ChannelSelector.setEnabled(blnEnable);
		this.sp_ResolutionSelector.setEnabled(blnEnable);
		this.sp_FrameRateSelector.setEnabled(blnEnable);
		this.sp_BitStreamSelector.setEnabled(blnEnable);		
		this.tv_Version.setEnabled(blnEnable);
		this.btn_update.setEnabled(blnEnable);
		this.sb_AlarmSwitch.setEnabled(blnEnable);
		this.sb_CloudStorageSwitch.setEnabled(blnEnable);
	}
	
	/**
	 * Returns true when every non-null key of obj1 appears in obj2 with the same string form;
	 * equal whole-object strings return at once. Keys present only in obj2 are not checked, so
	 * {bps:96} compared with {bps:96,fps:5} counts as unchanged, while {bps:96} compared with
	 * {bps:128} does not.
	 */
	private boolean CompareChannelSetting(JSONObject obj1,JSONObject obj2){
		boolean blnRet = true;
		
		String strObj1 = SystemUtils.ConvertObjectToString(obj1,"");
		String strObj2 = SystemUtils.ConvertObjectToString(obj2,"");
		
		if(strObj1.equals(strObj2) == true){
			return blnRet;
		}
		
		for(Map.Entry<String, Object> entry : obj1.entrySet()) {
			//若值为NULL，直接跳过
			if(entry.getValue() == null || entry.getKey() == null){
				continue;
			}
			
			if(obj2.containsKey(entry.getKey()) == false){
				return false;
			}
			
			String strValue1 = SystemUtils.ConvertObjectToString(entry.getValue(),"");
			String strValue2 = SystemUtils.ConvertObjectToString(obj2.get(entry.getKey()),"");
			
			if(strValue1.equals(strValue2) == false){
				//KEY下的值如果相同，表明没有修改过
				return false;
			}
		}
		
		return blnRet;
	}
	
	private Map<String, Object> _ChannelSettingChange = new HashMap<String, Object>();
	/**
	 * Rebuilds _ChannelSettingChange from scratch. A working entry is included when its channel is
	 * missing from the received settings or differs from it according to CompareChannelSetting.
	 * Keys that do not parse as integers are skipped.
	 */
	private void UpdateChangeSettingInfo(){
		_ChannelSettingChange.clear();
		
		for(Map.Entry<String, Object> entry : _ChannelSettingNew.entrySet()) {
			//若值为NULL，直接跳过
			if(entry.getValue() == null || entry.getKey() == null){
				continue;
			}
			
			JSONObject obj = (JSONObject)entry.getValue();
			
			int nChannel = SystemUtils.ConvertObjectToInt(entry.getKey(),-1);
			if(nChannel == -1){
				continue;
			}
			
			if(_ChannelSetting.containsKey(nChannel + "") == true){
				if(CompareChannelSetting(obj,(JSONObject)_ChannelSetting.get(nChannel + "")) == false){
					_ChannelSettingChange.put(nChannel + "", obj);
				}
			}else{
				_ChannelSettingChange.put(nChannel + "", obj);
			}
		}
	}
	
	//每次保存频道信息之前，对频道配置信息进行完整性检查
	private void SaveChannelSetting(int nChannelIndex)
	{
		// As the save button: nothing is kept until a query has filled the configuration.
		if(nChannelIndex == InvalidChannelNum || _deviceFullSettingJSON == null){
			return;
		}
		
		//设置新的码流信息
		String strBps = sp_BitStreamSelector.getSelectedItem().toString().toLowerCase().replace("kbps", "").trim();
		SetChannelSetting(nChannelIndex,"bps",strBps);
		
		String strFps = sp_FrameRateSelector.getSelectedItem().toString();
		SetChannelSetting(nChannelIndex,"fps",strFps);
		
		// The resolution position maps to a width: 0 gives 352, 1 gives 704 and 2 gives 1280. Any
		// other position stores an empty width, which ShowChannelSetting then does not match.
		int nSeletIndex = this.sp_ResolutionSelector.getSelectedItemPosition();
		String strWidth = "";
		switch(nSeletIndex){
		case 0:
			strWidth = "352";
			break;
		case 1:
			strWidth = "704";
			break;
		case 2:
			strWidth = "1280";
			break;
		default:
			break;
		}
		
		SetChannelSetting(nChannelIndex,"width",strWidth);
		
		String strAlert_type = "";
		
		// An enabled alarm is written as alert_type 3 and a disabled one as 0. ShowChannelSetting
		// also reads 1 as enabled.
		if(sb_AlarmSwitch.isChecked() == true){
			strAlert_type = "3";
		}else{
			strAlert_type = "0";
		}
		
		SetChannelSetting(nChannelIndex,"alert_type",strAlert_type);
	}
	
	/**
	 * Replaces cam_conf with an array of every working entry that has a channel key. The order
	 * follows HashMap iteration, not channel number. Entries that SetChannelSetting created from
	 * an empty object have no channel key and are left out.
	 */
	private void SaveChannelSettingToFullSettingJSON(){
		JSONArray arrayFull = new JSONArray();
		arrayFull.clear();
		
		for(Map.Entry<String, Object> entry : _ChannelSettingNew.entrySet()) {
			//若值为NULL，直接跳过
			if(entry.getValue() == null){
				continue;
			}
			
			//将数据保存至ChannelSettingJSON对象
			JSONObject obj = (JSONObject)entry.getValue();
			
			if(obj.containsKey("channel") == true){
				arrayFull.add(obj);
			}
		}
		
		_deviceFullSettingJSON.put(TAG_CAMCONF, arrayFull);
	}
	
	/**
	 * Collects entries the same way as SaveChannelSettingToFullSettingJSON, but from the given map
	 * into a new object, leaving _deviceFullSettingJSON untouched.
	 */
	private JSONObject SaveChannelSettingToSettingJSON(Map<String, Object> channelSetting){
		JSONObject jsonObject = new JSONObject();
		
		JSONArray arrayFull = new JSONArray();
		arrayFull.clear();
		
		for(Map.Entry<String, Object> entry : channelSetting.entrySet()) {
			//若值为NULL，直接跳过
			if(entry.getValue() == null){
				continue;
			}
			
			//将数据保存至ChannelSettingJSON对象
			JSONObject obj = (JSONObject)entry.getValue();
			
			if(obj.containsKey("channel") == true){
				arrayFull.add(obj);
			}
		}
		
		jsonObject.put(TAG_CAMCONF, arrayFull);
		
		return jsonObject;
	}
	
	/**
	 * -1 means no channel has been shown yet, so the first ShowChannelSetting call has nothing to
	 * save.
	 */
	private int _OldSelectChannel = -1;
	//显示配置信息
	private void ShowChannelSetting(int nChannelNum){
		// Saving the previous channel before loading the new one keeps edits when the user
		// switches; choosing the same channel again skips the save. If no entry is found, the
		// widgets keep their values, but _OldSelectChannel still moves to the new channel.
		m_SaveSettingLock.lock();
		
		if(_OldSelectChannel != -1 && nChannelNum != _OldSelectChannel){
			SaveChannelSetting(_OldSelectChannel);
		}
		
		JSONObject obj = getChannelSetting(nChannelNum);
		if(obj != null){
			ShowChannelSetting(obj);
		}
		_OldSelectChannel = nChannelNum;
		m_SaveSettingLock.unlock();
	}
	
	/**
	 * 显示指定通道配置
	 * @param set
	 */
	private void ShowChannelSetting(JSONObject set){
		// Maps the stored strings onto spinner positions. An fps other than 1, 5, 10 or 15 falls
		// back to position 3.
		String bps = SystemUtils.getJSONItem("bps", set);
		String fps = SystemUtils.getJSONItem("fps", set);
		String width = SystemUtils.getJSONItem("width", set);
		String alert_type = SystemUtils.getJSONItem("alert_type", set);
		
		if("1".equals(fps))
		{
			this.sp_FrameRateSelector.setSelection(0);
		}
		else if("5".equals(fps))
		{
			this.sp_FrameRateSelector.setSelection(1);
		}
		else if("10".equals(fps))
		{
			this.sp_FrameRateSelector.setSelection(2);
		}
		else if("15".equals(fps))
		{
			this.sp_FrameRateSelector.setSelection(3);
		}
		else
		{
			this.sp_FrameRateSelector.setSelection(3);
		}
		
		// The width selects both the resolution and the bit-rate list given to the bit stream
		// spinner, and bps selects the position in that list. For example, width 704 with bps 384
		// selects resolution 1 and position 2 of devSetBitStream1. An unlisted bps only sets the
		// current list to position 0, and an unlisted width changes neither spinner.
		if("352".equals(width))
		{
			this.sp_ResolutionSelector.setSelection(0);
			if("48".equals(bps)){
				SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream, 0,new SelectedListener());
			}else if("96".equals(bps)){
				SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream, 1,new SelectedListener());
			}else if("160".equals(bps)){
				SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream, 2,new SelectedListener());
			}else if("224".equals(bps)){
				SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream, 3,new SelectedListener());
			}else{
				this.sp_BitStreamSelector.setSelection(0);
			}
		}else if("704".equals(width))
		{
			this.sp_ResolutionSelector.setSelection(1);
			if("128".equals(bps)){
				SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream1, 0,new SelectedListener());
			}else if("256".equals(bps)){
				SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream1, 1,new SelectedListener());
			}else if("384".equals(bps)){
				SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream1, 2,new SelectedListener());
			}else if("512".equals(bps)){
				SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream1, 3,new SelectedListener());
			}else if("640".equals(bps)){
				SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream1, 4,new SelectedListener());
			}else{
				this.sp_BitStreamSelector.setSelection(0);
			}
		}else if("1280".equals(width))
		{
			this.sp_ResolutionSelector.setSelection(2);
			if("224".equals(bps)){
				SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream2, 0,new SelectedListener());
			}else if("384".equals(bps)){
				SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream2, 1,new SelectedListener());
			}else if("640".equals(bps)){
				SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream2, 2,new SelectedListener());
			}else if("768".equals(bps)){
				SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream2, 3,new SelectedListener());
			}else if("896".equals(bps)){
				SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream2, 4,new SelectedListener());
			}else if("1280".equals(bps)){
				SystemUtils.FillAdapter(this.sp_BitStreamSelector, this, R.layout.my_spinner_item, R.array.devSetBitStream2, 5,new SelectedListener());
			}else{
				this.sp_BitStreamSelector.setSelection(0);
			}
		}
		
		// Any alert_type other than 0, 1 or 3 leaves the switch as it was.
		if("0".equals(alert_type))
		{
			this.sb_AlarmSwitch.setChecked(false);
		}else if("1".equals(alert_type) || "3".equals(alert_type))
		{
			this.sb_AlarmSwitch.setChecked(true);
		}
	}
	
	/**
	 * getChannelSetting returns the stored working object when there is one, so the put changes it
	 * in place. Otherwise a clone of another channel, or a new empty object, is stored under this
	 * channel. A blank key only stores the entry again and rebuilds cam_conf.
	 */
	private void SetChannelSetting(int nChannelIndex,String strKey,Object objValue){
		JSONObject obj = getChannelSetting(nChannelIndex);
		if(obj == null){
			obj = new JSONObject();
		}
		
		if(strKey.trim().length() > 0)
		{
			obj.put(strKey, objValue);
		}
		
		_ChannelSettingNew.put(nChannelIndex + "", obj);
		
		SaveChannelSettingToFullSettingJSON();
	}
	
	//保存设备设置事件
	private Handler saveDeviceSettingHandler = new Handler(){
		
		boolean blnHaveMessage = false;
		
		@Override
		public void handleMessage(Message msg) {
			// Codes come from the SDK save callback, from HttpCenter.SaveSettingToMNDevice when it
			// fails, or are -999 when nothing changed. Only 0 is shown as success and only -999 as
			// unchanged. The upload dialog is dismissed for every message, including the reply to
			// each grouped save.
			if (msg != null && msg.getData() != null && blnHaveMessage == false) 
			{
				switch(msg.what)
				{
				case 0:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_save_success), Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_save_failed), Toast.LENGTH_SHORT).show();
					break;
				case -999:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_config_unchanged), Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_save_failed), Toast.LENGTH_SHORT).show();
					break;
				}
			}
			uploadDialog.dismiss();
		}
	};
	
	//升级按钮点击事件
	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.deviceset_mn_updatebutton: //升级按钮
				// The upgrade request runs in the background, and its result arrives as a toast
				// through DeviceUpgradeHandler.
				updateDevice(devInfo.getUuid());
				break;
			}
		}

	}
	
	/**
	 * 导航栏按钮事件（返回 / 保存当前频道配置）
	 */
	private View.OnClickListener nagivationClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The button tag decides the action: 1 closes the activity and 2 saves. A tag that is
			// not an integer throws.
			int tag = Integer.valueOf(v.getTag().toString()); 
			switch(tag)
			{
			case 1://back to up
				finish();
				break;
			case 2:	//保存按钮
				// Saving does nothing until a query has filled the configuration.
				if(_deviceFullSettingJSON == null || _deviceFullSettingJSON.isEmpty() == true){
					break;
				}
				// If the channel spinner never reported a selection, the widgets are saved as
				// channel 0.
				if(_channelNum == InvalidChannelNum){
					_channelNum = 0;
				}
				
				//将图像控件中的数据保存至缓存JSON
				SaveChannelSetting(_channelNum);
				
				//将新增或修改的通道信息保存至变更数据
				UpdateChangeSettingInfo();
				
				// Nothing is sent when no channel differs from the received configuration, and the
				// -999 message shows the unchanged toast.
				if(_ChannelSettingChange.size() > 0)
				{					
					//显示请等待弹窗
					uploadDialog.show();
					new Thread(){

						@Override
						public void run() {	
							int nIndex = 0;
							int nChangeCount = _ChannelSettingChange.size();
							Map<String, Object> settingChange = new HashMap<String, Object>();
							
							String strChannelList = "";
							int nSendCount = 0;
							//保存配置至设备
							int nRet = HttpCenter.SaveSettingToMNDevice(devInfo.getUuid(), _deviceFullSettingJSON);
							
							if(nRet == 0)
							{
								//分组请求保存设置（4个通道/1组）
								for(Map.Entry<String, Object> entry : _ChannelSettingChange.entrySet()) {
									nIndex++;
									settingChange.put(entry.getKey(), entry.getValue());
									strChannelList += ((strChannelList.trim().length() > 0) ? ",":"") + SystemUtils.ConvertObjectToInt(entry.getKey(),0);
									// A group is sent when four channels have been collected or
									// when this entry is the last change. With 6 changes, the
									// first call happens when nIndex reaches 4 and the second when
									// 1*4 + 2 equals 6. Each call passes the full settings
									// converted by HttpCenter and the comma-separated channel
									// numbers.
									if(nIndex < 4 && ((nSendCount * 4 + nIndex) != nChangeCount)){
										continue;
									}
									
									SDK.StartSaveDeviceSetting(devInfo.getUuid(), 
											HttpCenter.ConvertJsonToSettingParams(_deviceFullSettingJSON), 
											strChannelList,saveDeviceSettingHandler);
									nIndex = 0;
									nSendCount++;
								}
							}else{
								//返回错误代码
								saveDeviceSettingHandler.sendEmptyMessage(nRet);
								return;
							}
						}
					}.start();
				}else{
					saveDeviceSettingHandler.sendEmptyMessage(-999);
				}
				break;
			}
		}
	};
	
	//Spinner的OnItemSelectedListener事件类
		class SelectedListener implements AdapterView.OnItemSelectedListener
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Read before any refill, so a resolution change keeps the same bit-rate position
				// in the new list.
				int nBSSelectIndex = sp_BitStreamSelector.getSelectedItemPosition();
				
				switch(parent.getId())
				{
				case R.id.deviceset_mn_channelselector:
					_channelNum = Integer.valueOf(sp_ChannelSelector.getSelectedItem().toString())-1;
					ShowChannelSetting(_channelNum);
					break;
				case R.id.deviceset_mn_frameRateselector:
					if(view == null)//若上下文为NULL，则跳出 
					{
						break;
					}
					switch(position)
					{
					case 0:
						break;
					case 1:
						break;
					case 2:
						break;
					case 3:
						break;
					default:
						break;
					}
					break;
				case R.id.deviceset_mn_bitStreamselector:
					if(view == null)//若上下文为NULL，则跳出
					{
						break;
					}
					String strTemp = MyDeviceSettingMNActivity.this.sp_BitStreamSelector.getSelectedItem().toString();
					break;
				case R.id.deviceset_mn_resolutionselector:
					// Each resolution has its own bit-rate array: 0 uses devSetBitStream, 1 uses
					// devSetBitStream1 and 2 uses devSetBitStream2. Each refill installs a fresh
					// SelectedListener.
					switch(position)
					{
					case 0:
						if(view != null)
						{	
							SystemUtils.FillAdapter(MyDeviceSettingMNActivity.this.sp_BitStreamSelector, view.getContext(), R.layout.my_spinner_item, R.array.devSetBitStream, nBSSelectIndex,new SelectedListener());
						}
						break;
					case 1:
						if(view != null)
						{
							SystemUtils.FillAdapter(MyDeviceSettingMNActivity.this.sp_BitStreamSelector, view.getContext(), R.layout.my_spinner_item, R.array.devSetBitStream1, nBSSelectIndex,new SelectedListener());
						}
						break;
					case 2:
						if(view != null)
						{
							SystemUtils.FillAdapter(MyDeviceSettingMNActivity.this.sp_BitStreamSelector, view.getContext(), R.layout.my_spinner_item, R.array.devSetBitStream2, nBSSelectIndex,new SelectedListener());
						}
						break;
					}
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		}
	
	/**
	 * On first use, creates a configuration whose cam_conf is an empty string, so later reads find
	 * no channels.
	 */
	private JSONObject GetDeviceSettingJSON()
	{
		if(_deviceFullSettingJSON == null)
		{
			_deviceFullSettingJSON = new JSONObject();
			_deviceFullSettingJSON.put(TAG_CAMCONF, "");
		}
		return _deviceFullSettingJSON;
	}
	
	private JSONArray GetDeviceSettingJSONArray()
	{
		JSONObject obj = GetDeviceSettingJSON();
		
		return GetDeviceSettingJSONArray(obj);
	}
	
	/**
	 * Returns null when cam_conf is missing or empty; otherwise parses its string form as a JSON
	 * array.
	 */
	private JSONArray GetDeviceSettingJSONArray(JSONObject json)
	{
		JSONArray arrArg = null;
		String cam_conf = SystemUtils.getJSONItem(MyDeviceSettingMNActivity.TAG_CAMCONF,json);
		if("".equals(cam_conf) || cam_conf == null)
		{
			
		}
		else
		{
			arrArg = JSON.parseArray(cam_conf);
		}
		return arrArg;
	}
	
	/**
	 * Prefers the working entry for channelNo. Without one, it clones the first entry in HashMap
	 * iteration order and relabels it with channelNo, so a new channel starts from another
	 * channel's values. With no entries at all it returns null.
	 */
	private JSONObject getChannelSetting(int channelNo){
		JSONObject obj = null;
		
		if(_ChannelSettingNew != null && _ChannelSettingNew.size() > 0 && _ChannelSettingNew.containsKey("" + channelNo) == true
				&& _ChannelSettingNew.get("" + channelNo) != null){
			obj = (JSONObject)_ChannelSettingNew.get("" + channelNo);
		}else{
			if(_ChannelSettingNew.size() > 0){
				for(Iterator<Map.Entry<String, Object>> it = _ChannelSettingNew.entrySet().iterator();it.hasNext();){
					Map.Entry<String, Object> entry = it.next();
					
					obj = (JSONObject)(((JSONObject)entry.getValue()).clone());
					break;
				}
				
				if(obj != null){
					obj.put("channel", channelNo);
				}
			}
		}
		
		return obj;
	}
	
	//存储设备通道的配置信息列表
	private Map<String, Object> _ChannelSetting = new HashMap<String, Object>();
	private Map<String, Object> _ChannelSettingNew = new HashMap<String, Object>();
	
	//处理获取远程设备配置事件
	private Handler receiveDeviceSettingHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.getData() != null) 
			{
				Bundle bdData = null;
				String strDeviceID = null;
				String strSetting = null;
				switch(msg.what)
				{
				case 1:
					bdData = msg.getData();
					
					strDeviceID = SystemUtils.getBundleItem("deviceId", bdData);
					strSetting = SystemUtils.getBundleItem("setting", bdData);
					
					// The full object is kept and sent back on save; its cam_conf array is rebuilt
					// below from the parsed channels.
					_deviceFullSettingJSON = JSON.parseObject(strSetting);
					
					System.out.println("2016.04.16TEST Receive strSetting   ----   " + strSetting);

					JSONArray array = GetDeviceSettingJSONArray(JSON.parseObject(strSetting));

					// A reply without channel entries gives no array, and so no channels.
					int nCount = (array == null) ? 0 : array.size();
					
					for(int n = 0;n < nCount;n++){
						JSONObject obj = array.getJSONObject(n);
						int nChannelIndex = SystemUtils.getJSONItemToInt("channel", obj, -1);
						
						// Entries without a channel field are dropped. Each kept entry is stored
						// as received and as a clone. Then cam_conf is rebuilt from the clones and
						// channel 0 is displayed, using a copy of another channel if no entry is
						// numbered 0.
						if(nChannelIndex != -1){
							_ChannelSetting.put(nChannelIndex + "", obj);
							_ChannelSettingNew.put(nChannelIndex + "", obj.clone());
						}
					}
					
					//将完整的配置信息更新至对应的对象中
					SaveChannelSettingToFullSettingJSON();
					
					//默认显示第一个频道的信息;
					ShowChannelSetting(0);
					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_query_success), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_query_failed), Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// Runs for every message, so the dialog closes and the controls unlock even on failure
			// or an unknown code.
			queryDialog.dismiss();
			EnableControl(true);
		}
	};
	
	//更新设备事件
	private void updateDevice(final String deviceId){
		new Thread() {
			
			@Override
			public void run() {
				// Only a 0 result counts as the upgrade request having been sent.
				int nRet = HttpCenter.UpdateMNDevice(deviceId);
				
				if(nRet != 0){
					DeviceUpgradeHandler.sendEmptyMessage(_UPGRADE_FAIL);
				}else{
					DeviceUpgradeHandler.sendEmptyMessage(_UPGRADE_SUCCE);
				}
			}
			
		}.start();
	}
	
	//获取设备版本
	private void getDeviceVersion(final String deviceId){
		new Thread(){
			
			@Override
			public void run() {
				org.json.JSONObject json = null;
				// The reply must be JSON with ver and upver. An upver of "notupver" hides the
				// upgrade button, and any other value shows it. A parse error is only printed, so
				// no message is sent and the version text stays unset.
				String strRet = HttpCenter.GetMNDeviceVersion(deviceId);
				try {
					json = new org.json.JSONObject(strRet);
					String strUpVer = SystemUtils.getJSONItem("upver", json);
					String strVer = SystemUtils.getJSONItem("ver", json);
					
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("version", strVer);
					bundle.putString("upver", strUpVer);
					msg.what = _UPGRADE_NEEDUPGRADE;
					msg.setData(bundle);
					if(strUpVer.equals("notupver")){
						msg.what = _UPGRADE_NOTNEEDUPGRADE;
					}
					DeviceUpgradeHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}.start();
	}
	
	/**
	 * Message codes shared by updateDevice, getDeviceVersion and DeviceUpgradeHandler, whose
	 * switch uses the same literal values 0 to 3.
	 */
	private static int _UPGRADE_SUCCE = 3;
	private static int _UPGRADE_FAIL = 2;
	private static int _UPGRADE_NEEDUPGRADE = 1;
	private static int _UPGRADE_NOTNEEDUPGRADE = 0;
	//设备更新处理事件
	private Handler DeviceUpgradeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg != null && msg.getData() != null)
			{
				String strValue = null;
				switch(msg.what)
				{
				case 0:
					strValue = SystemUtils.getBundleItem("version", msg.getData());
					btn_update.setVisibility(View.GONE);
					tv_Version.setText(strValue);
					break;
				case 1:
					strValue = SystemUtils.getBundleItem("version", msg.getData());
					btn_update.setVisibility(View.VISIBLE);
					tv_Version.setText(strValue);
					break;
				case 2:
					Toast.makeText(getApplicationContext(), 
							getResources().getString(R.string.deviceset_mn_sendupgradefailed), 
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(getApplicationContext(), 
							getResources().getString(R.string.deviceset_mn_sendupgradesucceed), 
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
	
	/**
	 * isDown selects the query text when true and the upload text when false. The dialog's content
	 * is the inner layout of the inflated view, sized to fill its parent.
	 */
	private Dialog createDialog(boolean isDown){
		LayoutInflater inflater = LayoutInflater.from(MyDeviceSettingMNActivity.this); 
		View view = inflater.inflate(R.layout.remind_dialog, null);
		TextView text = (TextView)view.findViewById(R.id.text_remind_dialog);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_layout);
		if(isDown){
			text.setText(R.string.deviceset_query);
		}
		else{
			text.setText(R.string.deviceset_upload);
		}

		Dialog load_dialog = new Dialog(MyDeviceSettingMNActivity.this, R.style.loading_dialog);
		load_dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		return load_dialog;
	}
}

/*
 * A home-screen layout that lists the account's devices as an expandable list, with one group per
 * device and one child row per channel, and lets the user pick up to four channels for live
 * viewing. A sync fetches the VSS and MN device lists over HTTP on a worker thread and rewrites
 * the P2P device table. It then probes each VSS device's channel count and online state with
 * Zlvss, using one thread per device, and waits on CountDownLatches before posting refreshHandler,
 * which reloads m_devicesList from the database on the UI thread. m_isRefreshing is set when a
 * sync starts and cleared by refreshHandler, and other entry points check it. The per-device popup
 * menu works on the row stored in m_menuIndex: rename, delete, push toggle, zero-channel view,
 * remote playback and settings run their network steps on threads and report back through handlers
 * that update the databases and redraw. Failed MN channel covers are retried one key at a time
 * through the SDK.
 */
package com.valbevan.vssmobile.home;

import P2P.SDK;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.adapter.MenuAdapter;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.common.PullToRefreshExpandableListView;
import com.valbevan.vssmobile.db.DeviceInfoDBManagerCloud;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.db.P2PDBManger;
import com.valbevan.vssmobile.db.PushDBManager;
import com.valbevan.vssmobile.db.RealPlayInfoDBManager;
import com.valbevan.vssmobile.db.SettingDBManager;
import com.valbevan.vssmobile.entity.DevCart;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.RealPlayInfo;
import com.valbevan.vssmobile.entity.RegisterDevice;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.libzlvss.Zlvss;
import com.valbevan.vssmobile.media.ThumbnailsManager;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.playview.RemotePlayerActivity;
import com.valbevan.vssmobile.playview.ZeroPlayerActivity;
import com.valbevan.vssmobile.utils.BitmapUtils;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.DensityUtil;
import com.valbevan.vssmobile.utils.Profile;
import com.valbevan.vssmobile.utils.SystemUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FrameLayout that inflates its own content. Construction registers the instance with Common and
 * hands ServerOfflineHandler to the SDK as its offline notifier.
 */
@SuppressLint("InflateParams")
public class MyDeviceListLayout extends FrameLayout {
    private final String VSSMOBILE = "VssMobile";
    /**
     * Guards the adapter's reads of m_devicesList and the reload in refreshHandler. It is static,
     * so every instance shares it.
     */
    private static Lock _DevicesListLock = new ReentrantLock();
    /**
     * Makes SynchDeviceList calls from different threads run one at a time. It is static, so every
     * instance shares it.
     */
    private static Lock _SynchDevicesListLock = new ReentrantLock();
    private Zlvss m_zlvss = null;
    /**
     * Set true when a sync starts and cleared by refreshHandler after the reload. While it is set,
     * initDevicesListLayout and SynchDeviceList do nothing, and the delete menu item shows a wait
     * alert instead of deleting.
     */
    private boolean m_isRefreshing = false;

    /**
     * These values mirror the getIsP2P() strings that getGroupView compares as literals. "0" shows
     * an IP address, "1" a uuid and "2" a domain.
     */
    private final String ZL_DEVICE_TYPE_LAN = "0";
    private final String ZL_DEVICE_TYPE_P2P = "1";
    private final String ZL_DEVICE_TYPE_DO = "2";

    /**
     * Values that return_p2pserver_status can report. Only the offline value is compared, in
     * requesetDevicesState_CodeBak.
     */
    private final int P2PSERVER_STATUS_ONLINE = 1;
    private final int P2PSERVER_STATUS_OFFLINE = 2;
    private final int P2PSERVER_STATUS_CONNECTING = 3;

    /**
     * Keys of each row map handed to MenuAdapter: the row label and its drawable resource id.
     */
    private final String OPTION_NAME = "option_name";
    private final String OPTION_PIC = "option_pic";

    private Context m_context = null;
    private OnBottomClickListener m_onBottomClickListener = null;
    private View m_rootView = null;
    private View m_addFavorView = null;
    private View m_addDevView = null;
    private View m_playView = null;
    private PullToRefreshExpandableListView m_pullToRefreshExpandableListView = null;
    private ExpandableListViewAdapter m_expandableListViewAdapter = null;
    /**
     * The rows the adapter draws, indexed by group position and by m_menuIndex. The list is
     * replaced as a whole from p2pdb rather than edited in place.
     */
    private List<DeviceInfo> m_devicesList = null;
    /**
     * The channels chosen for live view, each a device plus a 1-based channel number. The
     * child-click listener caps it at four, and the adapter reads it to mark selected rows and
     * icons.
     */
    private List<DevCart> m_devCartsList = null;
    private View m_menuView = null;
    /**
     * Group position whose popup menu is open. OnGroupMoreClickListener sets it from the row's
     * tag, and every menu action reads the device through it.
     */
    private int m_menuIndex = 0;
    private ListView m_menuListView = null;
    private List<Map<String, Object>> m_menuArrayList = null;
    private LoginDBManager ldb;
    private Profile profile;
    /**
     * Working copy of the stored P2P device list, used while requesetDevicesState_CodeBak merges
     * the server lists into the table.
     */
    private List<DeviceInfo> p2pDeviceList=new ArrayList<DeviceInfo>();
    /**
     * Latest VSS device list from the server, set by SynchDeviceList. ShowRealPlayViewHandler
     * reads it, together with deviceListMN, to decide which saved channels still belong to a known
     * device.
     */
    private List<DeviceInfo> deviceList=null;
    private List<DeviceInfo> deviceListMN=null;//内网设备
    /**
     * Collects each DeviceInfo once a ChannelNumThread has stored its channel count. It is cleared
     * before each probe round, and the sync writes it back to p2pdb after the latch completes.
     */
    private List<DeviceInfo> m_deviceList=new ArrayList<DeviceInfo>();
    /**
     * Field initializers, including every Handler below, run before this body.
     * ServerOfflineHandler therefore already exists when it is passed to the SDK, and each handler
     * is bound to the looper of the thread that constructs this view.
     */
    public MyDeviceListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;

        this.m_rootView = LayoutInflater.from(context).inflate(R.layout.mydevicelistlayout, null);
        this.addView(m_rootView);

        this.initDevicesListLayout();

        // Registers this instance with the shared Common object, so code elsewhere can reach the
        // list, for example to start a sync.
        Common.getInstance().setMyDeviceListLayout(this);
        SDK.SetServerOfflineNotifer(ServerOfflineHandler);
    }
    /**
     * Any message from the SDK shows the kicked-out toast on this handler's thread. The message
     * content is ignored.
     */
    private Handler ServerOfflineHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            Toast.makeText(m_context, R.string.user_kicked_out, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Redraws from the current m_devicesList without reloading it from the database. Callers that
     * changed the table must reload the list themselves first.
     */
    public void reloadDevicesListView() {
        this.m_expandableListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Reply target passed to SDK.StartRefreshCover. A reply drops the key currently being retried
     * and resets m_TotalCont to 0, which lets the StartRefeshMNChannelCover loop move on to the
     * next key at once instead of waiting for its ten-tick limit. The message content is only
     * printed.
     */
    public Handler RefreshChannelCoverHandler = new Handler() {
        public void handleMessage(Message msg) {
            // If the loop already dropped this key by timeout, a late reply leaves the counter
            // alone, so it cannot cut short the wait on a newer key.
            if(lstRefeshCoverState.containsKey(m_CurrentChannelCoverKey))
            {
                lstRefeshCoverState.remove(m_CurrentChannelCoverKey);
                m_TotalCont = 0;
            }
            System.out.println("2016.04.06TEST "+msg.getData().toString());
        };
    };

    //点击播放菜单
    public Handler ShowRealPlayViewHandler = new Handler(){
        // what 0 opens the live player, and any other value is ignored. When saved real-play
        // restore is on, the first four saved cloud entries are turned into carts. An entry is
        // skipped if its uuid matches neither current list, as long as at least one list is
        // non-empty. The carts then become both the player's devices and the new selection.
        public void handleMessage(android.os.Message msg) {
            int nWhat=msg.what;
            switch (nWhat) {
                case 0:
                    // The restore applies only when the real-play setting equals 1 and the cloud
                    // table has at least one row. Otherwise the player opens with no devices
                    // extra.
                    if(SettingDBManager.getItem().getmRealPlayInfo()==1
                            && RealPlayInfoDBManager.getCursorCloud()>0)
                    {
                        List<DevCart> devCartsList=new ArrayList<DevCart>();
                        List<RealPlayInfo> list=RealPlayInfoDBManager.getCloud();
                        // nCount counts every saved entry, matched or not, so only the first four
                        // rows are ever looked at. For example, with rows A, B, C, D, E where B's
                        // uuid is gone, the carts are A, C and D, and E is never reached.
                        int nCount=0;
                        // When both lists are null or empty, for example before the first sync has
                        // finished, no uuid check is possible. In that case the first four saved
                        // rows are used unchecked.
                        if((deviceList!=null && deviceList.size()>0)
                                ||(deviceListMN!=null && deviceListMN.size()>0))
                        {
                            for (RealPlayInfo realPlayInfo : list) {
                                boolean blnFind=false;
                                if(nCount<4)
                                {
                                    String uuid = realPlayInfo.getUuid();
                                    if(deviceList!=null && deviceList.size()>0)
                                    {
                                        for (DeviceInfo devInfo : deviceList) {
                                            if(devInfo.getUuid().equals(uuid))
                                            {
                                                blnFind=true;
                                                break;
                                            }
                                        }
                                    }
                                    // The MN list is searched only when the VSS list had no match,
                                    // so a uuid present in both lists is found once.
                                    if(!blnFind && deviceListMN!=null && deviceListMN.size()>0)
                                    {
                                        for (DeviceInfo devInfo : deviceListMN) {
                                            if(devInfo.getUuid().equals(uuid))
                                            {
                                                blnFind=true;
                                                break;
                                            }
                                        }
                                    }
                                    if(blnFind)
                                    {
                                        int ChannelNum = realPlayInfo.getChannelNum();
                                        DevCart devCart=new DevCart();
                                        devCart.setChannelNum(ChannelNum);
                                        // The cart's DeviceInfo comes from the cloud device table
                                        // by uuid, not from the fetched lists. Its stored fields
                                        // are whatever ShowRealPlayView saved last time.
                                        DeviceInfo deviceInfo = DeviceInfoDBManagerCloud.getItemByUUID(uuid);
                                        devCart.setDeviceInfo(deviceInfo);
                                        devCartsList.add(devCart);
                                    }
                                }
                                nCount++;
                            }
                        }
                        else
                        {
                            for (RealPlayInfo realPlayInfo : list) {
                                if(nCount<4)
                                {
                                    String uuid = realPlayInfo.getUuid();
                                    int ChannelNum = realPlayInfo.getChannelNum();
                                    DevCart devCart=new DevCart();
                                    devCart.setChannelNum(ChannelNum);
                                    DeviceInfo deviceInfo = DeviceInfoDBManagerCloud.getItemByUUID(uuid);
                                    devCart.setDeviceInfo(deviceInfo);
                                    devCartsList.add(devCart);
                                }
                                nCount++;
                            }
                        }
                        // ShowRealPlayView rewrites the cloud tables from these carts before they
                        // replace the current selection. An empty list leaves the tables untouched
                        // but still clears the selection.
                        ShowRealPlayView(m_context, devCartsList);
                        m_devCartsList = devCartsList;
                    }
                    else
                    {
                        // Without a restore, the player opens with no devices extra, and the
                        // current selection stays as it was.
                        ShowRealPlayView(m_context, null);
                    }
                    break;

                default:
                    break;
            };
        } ;
    };
    /**
     * Any message runs a full SynchDeviceList on a worker thread, off the thread that owns this
     * handler.
     */
    public Handler SynchMyDeviceListHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            //同步在线设备列表
            new Thread() {
                public void run() {
                    SynchDeviceList();
                }
            }.start();
        } ;
    };
    /**
     * Pending MN cover retries. Each key is uuid, underscore, 0-based channel, and each value is
     * always false. DownLoadMNDeviceCover's thread fills it; StartRefeshMNChannelCover's loop and
     * RefreshChannelCoverHandler remove entries. It is a plain HashMap touched from those threads.
     */
    Map<String,Object> lstRefeshCoverState=new HashMap<String,Object>();
    /**
     * Ticks spent on the current cover key, reset to 0 when RefreshChannelCoverHandler drops that
     * key.
     */
    private int m_TotalCont=0;
    /**
     * The key most recently sent to SDK.StartRefreshCover. It starts empty and is replaced each
     * time the loop picks a new key.
     */
    private String m_CurrentChannelCoverKey="";
    /**
     * Does nothing while a sync runs, which keeps the current adapter and lists. Otherwise it
     * fetches the database and profile singletons, creates a new bottom-bar listener and an empty
     * selection, sizes the list area, inflates the popup menu, wires the bottom buttons and
     * pull-to-refresh, and creates a fresh adapter.
     */
    public void initDevicesListLayout() {
        if(!m_isRefreshing)
        {
            this.m_zlvss = Zlvss.getInstance();
            this.pdb = PushDBManager.getInstance(m_context);
            this.ldb = LoginDBManager.getInstance(m_context);
            this.p2pdb = P2PDBManger.getInstance(m_context);
            this.m_onBottomClickListener = new OnBottomClickListener();
            this.m_devCartsList = new ArrayList<DevCart>();
            this.profile=Profile.getInstance(m_context);

            LinearLayout linearLayout = (LinearLayout)this.m_rootView.findViewById(R.id.layout_linear_mydevicelist);
            DisplayMetrics dm = Common.getInstance().getDisplayMetrics();
            // The list area gets the screen height minus 220 dp, leaving room for the rest of the
            // screen. For example, a 1920 px screen at 3 px per dp gives 1920 - 660 = 1260 px.
            int height = dm.heightPixels - DensityUtil.dip2px(m_context,220);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

            // The menu is inflated once here and reused. OnGroupMoreClickListener adds it as an
            // overlay on this FrameLayout, and the menu handlers remove it.
            this.m_menuView = LayoutInflater.from(m_context).inflate(R.layout.layout_home_deviceslist_menu, null);

            this.m_pullToRefreshExpandableListView = (PullToRefreshExpandableListView) this.m_rootView.findViewById(R.id.myhome_devslist_refreshview);
            this.m_menuListView = (ListView)this.m_menuView.findViewById(R.id.home_devslist_menu_listview);
            // An alpha of 255 makes the menu list's background fully opaque.
            // OnGroupMoreClickListener sets it again each time the menu opens.
            this.m_menuListView.getBackground().setAlpha(255);

            this.m_addDevView = this.m_rootView.findViewById(R.id.myhome_devslist_bottomlayout02);
            this.m_playView = this.m_rootView.findViewById(R.id.myhome_devslist_bottomlayout03);

            this.m_addDevView.setOnClickListener(this.m_onBottomClickListener);
            this.m_playView.setOnClickListener(this.m_onBottomClickListener);

            this.m_pullToRefreshExpandableListView.setOnRefreshListener(new OnPullableRefreshListener());
            // The list stays empty until refreshHandler first reloads it from p2pdb, so the
            // adapter shows no groups until then.
            this.m_devicesList = new ArrayList<DeviceInfo>();

            initDevicesListView();
        }
    }

    /**
     * Attaches a new adapter and the child-click listener. A null group indicator removes the
     * default expand arrow from each group row.
     */
    public void initDevicesListView() {
        m_expandableListViewAdapter = new ExpandableListViewAdapter();
        this.m_pullToRefreshExpandableListView.setAdapter(m_expandableListViewAdapter);
        this.m_pullToRefreshExpandableListView.setOnChildClickListener(new OnClickDevicesChildListListener());
        // With the default indicator removed, each group row shows only its own cell layout.
        this.m_pullToRefreshExpandableListView.setGroupIndicator(null);
    }
    /**
     * Rebuilds the seven menu rows for the device at index. Their order must match the position
     * cases in OnClickMenuListListener: 0 modify, 1 delete, 2 favor, 3 push, 4 multiview, 5
     * remote, 6 setting. Position 2 has no case and only closes the menu.
     */
    public void initMenuListView(int index) {

        this.m_menuArrayList = new ArrayList<Map<String, Object>>();

        DeviceInfo m_devInfo = this.m_devicesList.get(index);
        String m_uuid = m_devInfo.getUuid();
        // A stored value of 0 means push is on for this uuid. It is kept in the field because menu
        // case 3 and handler read it after the menu closes, so they act on the state seen when the
        // menu opened.
        isOpen = pdb.getPush(m_uuid);
        boolean isPushOpen = false;
        if(isOpen == 0){
            isPushOpen = true;
        }
        // The push progress dialog is built now, worded for closing when push is on and for
        // opening otherwise. Case 3 shows it and handler dismisses it.
        this.dialog= createDialog(isPushOpen);

        Map<String, Object> optionMap01 = new HashMap<String, Object>();
        optionMap01.put(OPTION_NAME, this.m_context.getResources().getString(R.string.home_options_modify));
        optionMap01.put(OPTION_PIC, R.drawable.home_option_modify);

        Map<String, Object> optionMap02 = new HashMap<String, Object>();
        optionMap02.put(OPTION_NAME, this.m_context.getResources().getString(R.string.home_options_delete));
        optionMap02.put(OPTION_PIC, R.drawable.home_option_delete);

        Map<String, Object> optionMap03 = new HashMap<String, Object>();
        optionMap03.put(OPTION_NAME, this.m_context.getResources().getString(R.string.home_options_favor));
        optionMap03.put(OPTION_PIC, R.drawable.home_option_favor);

        Map<String, Object> optionMap04 = new HashMap<String, Object>();
        // The fourth row offers the opposite of the current push state: a close label when push is
        // on, an open label otherwise.
        if(isOpen == 0){
            optionMap04.put(OPTION_NAME, this.m_context.getResources().getString(R.string.menu_push_close));
        } else {
            optionMap04.put(OPTION_NAME, this.m_context.getResources().getString(R.string.menu_push_open));
        }
        optionMap04.put(OPTION_PIC, R.drawable.home_option_push);

        Map<String, Object> optionMap05 = new HashMap<String, Object>();
        optionMap05.put(OPTION_NAME, this.m_context.getResources().getString(R.string.home_options_multiview));
        optionMap05.put(OPTION_PIC, R.drawable.home_option_multiview);

        Map<String, Object> optionMap06 = new HashMap<String, Object>();
        optionMap06.put(OPTION_NAME, this.m_context.getResources().getString(R.string.home_options_remote));
        optionMap06.put(OPTION_PIC, R.drawable.home_option_remote);

        Map<String, Object> optionMap07 = new HashMap<String, Object>();
        optionMap07.put(OPTION_NAME, this.m_context.getResources().getString(R.string.home_options_setting));
        optionMap07.put(OPTION_PIC, R.drawable.home_option_setting);


        // The insertion order fixes the positions that OnClickMenuListListener switches on.
        this.m_menuArrayList.add(optionMap01);
        this.m_menuArrayList.add(optionMap02);
        this.m_menuArrayList.add(optionMap03);
        this.m_menuArrayList.add(optionMap04);
        this.m_menuArrayList.add(optionMap05);
        this.m_menuArrayList.add(optionMap06);
        this.m_menuArrayList.add(optionMap07);

        MenuAdapter adapter = new MenuAdapter(this.m_menuArrayList, this.m_context, 2);
        m_menuListView.setAdapter(adapter);

        m_menuListView.setOnItemClickListener(new OnClickMenuListListener());
    }

    public void pullToRefreshListView() {
        this.m_pullToRefreshExpandableListView.pullToRefreshManually();
    }

    /**
     * Posts the network-failure toast on the UI thread. requesetDevicesState_CodeBak sends to it
     * when a P2P server reconnect returns 0.
     */
    private Handler toastHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Toast.makeText(m_context, R.string.network_failToServer, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Called from the pull-to-refresh worker thread after the re-login. It delegates to
     * SynchDeviceList, so that thread stays blocked for the whole sync.
     */
    private void requesetDevicesState(){
        SynchDeviceList();
    }

    /**
     * Merges the server lists into the stored table instead of rebuilding it. Stored devices found
     * in neither list are deleted, and stored ones found in the MN list are replaced. New devices
     * and stored non-MN devices with channel count "0" are probed and inserted. Every non-MN
     * device then gets a DeviceThread status pass before refreshHandler is posted. The flag makes
     * overlapping calls return at once.
     */
    private void requesetDevicesState_CodeBak() {
        if(m_isRefreshing)
            return;

        m_isRefreshing = true;

        int state = this.m_zlvss.return_p2pserver_status();
        // If the P2P server reports offline, a reconnect is tried first. A result of 0 posts the
        // failure toast through toastHandle, since this runs off the UI thread.
        if(state == this.P2PSERVER_STATUS_OFFLINE) {
            int result = this.m_zlvss.p2pserver_reconnect();
            if(result == 0)
                this.toastHandle.sendEmptyMessage(0);
        }

        // The VSS list is requested with the login token and the push registration id, and the MN
        // list with the MN user id that LoginServer or the pull refresh stored.
        List<DeviceInfo> deviceList = HttpCenter.getUserDeviceList(Constants.token, profile.getRegistrationId());//服务器列表
        List<DeviceInfo> deviceListMN  = HttpCenter.getMNUserDeviceList(Constants.MN_userid);

        p2pDeviceList = p2pdb.getP2PDeviceList();//数据库
        // First pass over stored rows: a uuid in the VSS list is kept as is, one found in the MN
        // list is replaced by the MN copy and written back, and anything else is deleted from the
        // table.
        for(int i=0; i<p2pDeviceList.size(); i++){
            DeviceInfo p2pDevice = p2pDeviceList.get(i);
            boolean isIn = false;
            for(int j=0; j<deviceList.size(); j++){
                DeviceInfo device = deviceList.get(j);
                if(p2pDevice.getUuid().equals(device.getUuid())){
                    isIn = true;
                    break;
                }
            }
            if(deviceListMN!=null && !isIn)//有的话再查找内网
            {
                for(int j=0; j<deviceListMN.size(); j++){
                    DeviceInfo device = deviceListMN.get(j);
                    if(p2pDevice.getUuid().equals(device.getUuid())){
                        p2pDeviceList.set(i, device);
                        p2pdb.insertDevice(device);
                        isIn = true;
                        break;
                    }
                }
            }
            if(!isIn){
                p2pdb.deleteDeviceByUUID(p2pDevice.getUuid());
            }
        }

        // The list is reloaded after the deletions, so the second pass matches only against rows
        // that survived.
        p2pDeviceList = null;
        p2pDeviceList = p2pdb.getP2PDeviceList();
        List<DeviceInfo> listDevice=new ArrayList<DeviceInfo>();
        // Second pass: VSS devices already stored overwrite their in-memory entry, and new ones
        // are collected in listDevice for probing and insertion.
        for(int i=0; i<deviceList.size(); i++){
            DeviceInfo device = deviceList.get(i);
            boolean isIn = false;
            for(int j=0; j<p2pDeviceList.size(); j++){
                DeviceInfo p2pDevice = p2pDeviceList.get(j);
                if(device.getUuid().equals(p2pDevice.getUuid())){
                    p2pDeviceList.set(j, device);
                    isIn = true;
                    break;
                }
            }
            if(!isIn){
                listDevice.add(device);
            }
        }

        // MN devices that are already stored are rewritten to the table, and new ones join
        // listDevice. MN entries in listDevice start no probe thread below.
        if(deviceListMN!=null)
        {
        	for(int i=0; i<deviceListMN.size(); i++){
                DeviceInfo device = deviceListMN.get(i);
                boolean isIn = false;
                for(int j=0; j<p2pDeviceList.size(); j++){
                    DeviceInfo p2pDevice = p2pDeviceList.get(j);
                    if(device.getUuid().equals(p2pDevice.getUuid())){
                        p2pDeviceList.set(j, device);
                        p2pdb.insertDevice(device);
                        isIn = true;
                        break;
                    }
                }
                if(!isIn){
                    listDevice.add(device);
                }
            }
        }

        // Stored non-MN devices whose channel count is still "0" are probed again along with the
        // new devices.
        for(DeviceInfo deviceInfo:p2pDeviceList)
        {
        	if(deviceInfo.getnChnNum().equals("0") && deviceInfo.getP2PType()!=Constants.P2PType_MN){
                listDevice.add(deviceInfo);
            }
        }

        m_deviceList.clear();
        if(listDevice.size()>0)
        {
        	int nMNCount=0;
        	if(deviceListMN!=null)
        	{
        		nMNCount=deviceListMN.size();
        	}
            // The latch starts at listDevice's size less the MN list's size, one count per non-MN
            // probe thread. For example, 3 new VSS and 2 new MN devices give 5 - 2 = 3.
            CountDownLatch latch = new CountDownLatch(listDevice.size()-nMNCount);
            for(int i=0; i<listDevice.size(); i++){
                DeviceInfo deviceInfo=listDevice.get(i);
                if(deviceInfo.getP2PType()!=Constants.P2PType_MN){
                    ChannelNumThread channelNumThread = new ChannelNumThread(latch, deviceInfo);
                    channelNumThread.start();
                    try {
                        // A 1 ms sleep between starts staggers the probe threads slightly.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // ChannelNumThread updated the listDevice entries in place, so this insert writes the
            // probed channel counts.
            p2pdb.insertDeviceList(listDevice);
        }

        //更新内网设备封面
        DownLoadMNDeviceCover(deviceListMN);

        // Re-read from the table so the status pass works on the merged rows, not the fetched
        // objects.
        m_devicesList = p2pdb.getP2PDeviceList();

        if(m_devicesList.size() > 0) {
            int nVSSDeviceCount=0;
            for(int i=0; i<m_devicesList.size(); i++)
            {
                DeviceInfo devInfo = m_devicesList.get(i);
                if(devInfo.getP2PType()!=Constants.P2PType_MN)
                {
                    nVSSDeviceCount++;
                }
            }
            // Non-MN rows are counted first so the latch matches the number of DeviceThreads
            // started below, each of which counts down once.
            CountDownLatch latch = new CountDownLatch(nVSSDeviceCount);
            for (int i = 0; i < m_devicesList.size(); i++) {
                DeviceInfo devInfo = m_devicesList.get(i);
                System.out.println("requesetDevicesState>>>>>>>>>>>>>>>>>>>>>>>>>>>>9_3");
                if(devInfo == null || devInfo.getP2PType()==Constants.P2PType_MN){
                    continue;
                }
                DeviceThread thread = new DeviceThread(latch, devInfo);
                thread.start();
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Posts the reload to the UI thread with no delay. refreshHandler clears the flag again
        // when it runs.
        this.refreshHandler.sendEmptyMessageDelayed(0, 0);
        m_isRefreshing = false;
    }
    /**
     * Fetches cover images for MN devices on a new background thread, so the caller never waits.
     * Covers may therefore land after the list has already been redrawn. A null or empty list
     * starts no thread. The covers that failed are then requested again through the SDK.
     */
    private void DownLoadMNDeviceCover(final List<DeviceInfo> lstMNDevice)
    {
    	if(lstMNDevice==null || lstMNDevice.size()==0)
        {
        	return;
        }
    	
    	//下载所有内网设备的封面图
        new Thread(){
            public void run() {
            	for (DeviceInfo devInfo : lstMNDevice) {
            		// The channel count is parsed with 1 as the fallback. More than one channel
            		// fetches each channel's cover URL by 0-based index and saves it under the
            		// 1-based thumbnail path. A single channel uses the device's photo path.
            		int nChannelCount=SystemUtils.ConvertStringToInt(devInfo.getnChnNum(), 1);
            		if(nChannelCount>1)
                	{
            			HttpCenter.getMNDeviceAllChannelCover(devInfo.getUuid());
            			for (int n=0;n<nChannelCount;n++) {
            				String strLocalFilePath=ThumbnailsManager.getThumbnailpath(devInfo.getUuid(),n+1);
            				boolean blnDownloadRet=false;
							String strCoverPath = HttpCenter.getMNDeviceChannelCover(devInfo.getUuid(), n);
							// A blank URL skips the download and leaves the result false, so that
							// channel is queued for an SDK refresh.
							if(strCoverPath.trim().length()>0)
							{
								blnDownloadRet = BitmapUtils.DownloadBitmap(strCoverPath, strLocalFilePath,true);
							}
							if(!blnDownloadRet)
	            			{
	            				//更新多通道封面的进度
	            				String strKey=devInfo.getUuid()+"_"+n;
	            				// The key uses the 0-based index while the file uses index + 1.
	            				// For example, uuid ABC channel n = 2 is saved as thumbnail 3 and
	            				// queued as "ABC_2".
	            				lstRefeshCoverState.put(strKey, false);
	            			}
						}
                	}
                	else
                	{
                		//下载封面
                		String strLocalFilePath=ThumbnailsManager.getThumbnailpath(devInfo.getUuid(),1);
                    	// A non-blank photo path is downloaded to the channel 1 thumbnail. A blank
                    	// path queues the key uuid_0 instead.
                    	if(devInfo.getPhotoPath().trim().length()>0)
        				{
        					BitmapUtils.DownloadBitmap(devInfo.getPhotoPath(), strLocalFilePath,true);
        				}
                    	else
						{
							String strKey=devInfo.getUuid()+"_"+0;
            				lstRefeshCoverState.put(strKey, false);
						}
                	}
				}
            	// Starts only after every device in the list has been processed, from this same
            	// worker thread. It returns at once if nothing was queued.
            	StartRefeshMNChannelCover();
            };
        }.start();
    }
    /**
     * Retries queued covers one at a time on a new thread. When the counter is 0 it picks a key
     * and asks the SDK to refresh that uuid and channel. Later ticks sleep 100 ms each. A reply,
     * or the counter reaching 10, drops the key, so each key waits at most about 9 × 100 = 900 ms.
     * Once the map is empty, the list is redrawn on the UI thread.
     */
    private void StartRefeshMNChannelCover()
    {
    	if(lstRefeshCoverState==null || lstRefeshCoverState.size()==0)
    	{
    		return;
    	}
    	new Thread(){
    		public void run() {
    			while (lstRefeshCoverState.size()>0) {
    				// Ten ticks without a reply: the current key is given up and the counter reset
    				// to 0, so the next pass picks another key.
    				if(m_TotalCont>=10)
    				{
    					if(lstRefeshCoverState.containsKey(m_CurrentChannelCoverKey))
    					{
    						lstRefeshCoverState.remove(m_CurrentChannelCoverKey);
    						m_TotalCont = 0;
    					}
    					continue;
    				}
    				// A counter of 0 means no key is in flight, either at the start or just after
    				// a reply or timeout dropped the previous key.
    				if(m_TotalCont==0)
    				{
    					String myKey="";
    					// Takes the first non-blank key in HashMap iteration order. That order is
    					// not insertion order, so keys are not retried in the order they failed.
    					for (Map.Entry<String, Object> entry:lstRefeshCoverState.entrySet()) {
    						myKey=entry.getKey();
    						if(myKey.trim().length()>0)
    						{
    							m_CurrentChannelCoverKey=myKey;
    							break;
    						}
						}
    					// Part 0 is the uuid and part 1 the 0-based channel, parsed with 0 as the
    					// fallback. For example, "ABC_2" asks the SDK to refresh channel 2 of ABC.
    					String[] keyArr=myKey.split("_");
    					if(keyArr!=null && keyArr.length>=2)
    					{
    						SDK.StartRefreshCover(keyArr[0], SystemUtils.ConvertStringToInt(keyArr[1], 0),RefreshChannelCoverHandler);
    					}
    				}
    				else
    				{
    					// While a request is in flight, each tick sleeps 100 ms before the counter
    					// increments.
    					try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
    				}
    				m_TotalCont++;
				}
    			//已更新完所有的多通道封面
    			// The list is redrawn on the UI thread, which owns it.
    			post(new Runnable() {
    				public void run() {
    					reloadDevicesListView();
    				}
    			});
    		};
    	}.start();
    }
    public Context GetContext() {
        return m_context;
    }
    /**
     * Set once either the VSS or the MN login succeeds. Until then LoginServer logs in on the
     * caller's thread; afterwards each call repeats the login on a new thread.
     */
    private boolean _haveLogin = false;
    private P2PDBManger p2pdb;

    /**
     * Logs in with stored account 1, marks its P2P state as "1" and fills the Constants credential
     * fields. The VSS and MN replies are parsed separately, so a bad or missing field in one does
     * not stop the other. Without a stored account nothing happens.
     */
    private void LoginServer(){
        if(!_haveLogin){
            String[] account = ldb.getAccount(1);
            if(account != null){
                boolean blnHaveLoginVSS=false;
                ldb.updateP2PState(1, "1");
                Constants.userName = account[0];
                Constants.password = account[1];
                String[] result = HttpCenter.login(account[0], account[1]);
                
                try {
                    // result[0] holds the VSS reply. state 0 means success and carries the token
                    // that the device-list and delete requests use.
                    JSONObject jsonObject = new JSONObject(result[0]);
                    int state = jsonObject.getInt("state");
                    if(state == 0){
                        Constants.token = jsonObject.getString("token");
                        blnHaveLoginVSS=true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                boolean blnHaveLoginMN=false;
                try {
                    // result[1] holds the MN reply. mn_token and the alias are stored whatever
                    // mn_state says, but MN_userid only on success. A missing field throws
                    // JSONException and skips the rest of this block.
                    JSONObject jsonObject = new JSONObject(result[1]);
                    String token = jsonObject.getString("mn_token");
                    String sid = jsonObject.getString("mn_sid");
                    Constants.MN_timeToken = token;
                    int  state = jsonObject.getInt("mn_state");
                    if(state == 0){
                        Constants.MN_userid = sid;
                        blnHaveLoginMN=true;
                    }
                    HttpCenter.setMNAlias(sid,token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                // One successful login is enough to switch later calls to the background path.
                if(blnHaveLoginVSS || blnHaveLoginMN)
                {
                	_haveLogin = true;
                }
            }
        }else{
            // The same steps as above on a new thread, so the caller returns before the login
            // finishes and the Constants fields change later.
            new Thread(){
                public void run() {
                    String[] account = ldb.getAccount(1);
                    if(account != null){
                        boolean blnHaveLoginVSS=false;
                        ldb.updateP2PState(1, "1");
                        Constants.userName = account[0];
                        Constants.password = account[1];
                        String[] result = HttpCenter.login(account[0], account[1]);
                        
                        try {
                            JSONObject jsonObject = new JSONObject(result[0]);
                            int state = jsonObject.getInt("state");
                            if(state == 0){
                                Constants.token = jsonObject.getString("token");
                                blnHaveLoginVSS=true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        boolean blnHaveLoginMN=false;
                        try {
                            JSONObject jsonObject = new JSONObject(result[1]);
                            String token = jsonObject.getString("mn_token");
                            String sid = jsonObject.getString("mn_sid");
                            Constants.MN_timeToken = token;
                            int  state = jsonObject.getInt("mn_state");
                            if(state == 0){
                                Constants.MN_userid = sid;
                                blnHaveLoginMN=true;
                            }
                            HttpCenter.setMNAlias(sid,token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                        if(blnHaveLoginVSS || blnHaveLoginMN)
                        {
                        	_haveLogin = true;
                        }
                    }
                };
            }.start();
        }
    }

    /**
     * A full sync that blocks its calling thread on network calls and latches, so callers run it
     * off the UI thread. Under the static lock, and only when no sync is running, it fetches both
     * lists, starts the MN cover downloads, replaces the whole P2P table, probes the VSS channel
     * counts, re-reads the table and checks each non-MN device's state. It then posts
     * refreshHandler, which clears m_isRefreshing on the UI thread.
     */
    public void SynchDeviceList(){
        _SynchDevicesListLock.lock();
        if(!m_isRefreshing)
        {
            m_isRefreshing=true;
            // The VSS devices bound to the account on the platform. ShowRealPlayViewHandler reads
            // both fields as the current lists, so they are set together once both are fetched.
            List<DeviceInfo> vssList = HttpCenter.getUserDeviceList(Constants.token, profile.getRegistrationId());
            deviceListMN  = HttpCenter.getMNUserDeviceList(Constants.MN_userid);
            deviceList = vssList;
            
            //下载所有内网设备的封面图
            DownLoadMNDeviceCover(deviceListMN);
            
            // The table is wiped and rebuilt from the two server lists. Devices removed on the
            // server disappear, and stored rows not on the server are dropped too.
            p2pdb.deleteAll();
            p2pdb.insertDeviceList(deviceList);
            p2pdb.insertDeviceList(deviceListMN);

            // Emptied before the probe threads add to it, so it holds only this round's devices.
            m_deviceList.clear();
            List<DeviceInfo> listDevice=new ArrayList<DeviceInfo>();
            for(int n=0;n<deviceList.size();n++)
            {
                listDevice.add(deviceList.get(n));
            }

            if(listDevice.size()>0)
            {
                // One countDown per started thread, so await returns only after every VSS device's
                // channel count has been stored.
                CountDownLatch latch = new CountDownLatch(listDevice.size());
                for(int i=0; i<listDevice.size(); i++){
                    DeviceInfo deviceInfo=listDevice.get(i);
                    ChannelNumThread channelNumThread = new ChannelNumThread(latch, deviceInfo);
                    channelNumThread.start();
                }
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // m_deviceList holds the same objects, now carrying their probed channel counts,
                // and those are written back here.
                p2pdb.insertDeviceList(m_deviceList);
            }

            // Reloaded from the database so the status pass below sees the rows just written, not
            // the objects fetched above.
            // A local list: the adapter's m_devicesList is swapped only on the UI thread, by refreshHandler.
            List<DeviceInfo> devicesList = p2pdb.getP2PDeviceList();

            if(devicesList.size()>0)
            {
                // The count is the VSS list size, which equals the number of non-MN rows started
                // below when the table holds exactly the two fetched lists. For example, 3 VSS and
                // 2 MN rows give 3 threads and a latch of 3.
                CountDownLatch latch = new CountDownLatch(deviceList.size());
                for(int i=0;i<devicesList.size();i++)
                {
                    DeviceInfo devInfo=devicesList.get(i);
                    if(devInfo.getP2PType()!=Constants.P2PType_MN)
                    {
                        DeviceThread thread=new DeviceThread(latch, devInfo);
                        thread.start();
                    }
                }
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // m_isRefreshing stays set until the UI thread runs this reload, so no second sync can
            // start in between.
            refreshHandler.sendEmptyMessageDelayed(0, 0);
        }
        _SynchDevicesListLock.unlock();
    }

    /**
     * Adds the device to Zlvss and stores the returned channel count on its DeviceInfo. A result
     * of 0 or less is stored as "0", which getChildrenCount turns into no channel rows. The device
     * joins m_deviceList in both cases, and the latch counts down after either outcome.
     */
    private class ChannelNumThread extends Thread {
        private CountDownLatch latch = null;
        private DeviceInfo deviceInfo = null;

        public ChannelNumThread(CountDownLatch latch, DeviceInfo deviceInfo) {
            this.latch = latch;
            this.deviceInfo = deviceInfo;
        }

        @Override
        public void run() {
            // The second argument, 0, is passed through to Zlvss unchanged. The return value is
            // treated only as a channel count.
            int channelNum = m_zlvss.devmanager_addDevice_deviceInfo(deviceInfo, 0);
            if(channelNum>0){
                deviceInfo.setnChnNum(channelNum+"");
                m_deviceList.add(deviceInfo);
            }else{
                deviceInfo.setnChnNum("0");
                m_deviceList.add(deviceInfo);
            }
            // The latch counts down last, after the count and the list entry are in place, so the
            // waiting sync reads finished data.
            latch.countDown();
        }
    }

    /**
     * Brings one device's connection up and records its online state. A device with no devID is
     * created, logged in, and on success marked online and given a channel count; its sub stream
     * is connected and one ChannelThread starts per channel. A failed login or sub connect logs
     * out and marks it offline. A known devID is tested instead and re-logged-in when it reports
     * state 2. The latch counts down at the end.
     */
    private class DeviceThread extends Thread {
        CountDownLatch latch = null;
        DeviceInfo devInfo = null;

        DeviceThread(CountDownLatch latch, DeviceInfo devInfo){
            this.latch = latch;
            this.devInfo = devInfo;
        }

        @Override
        public void run() {
            int devID = m_zlvss.devmanager_get_devID_fromDeviceInfo(devInfo);
            if(devID <= 0){
                devID = m_zlvss.devmanager_createDevice_deviceInfo(devInfo);
                Log.d(VSSMOBILE, devInfo.getDevname() + " 开始登录, devID = " + devID);
                int login_state = m_zlvss.devmanager_loginToDevice_devID(devID, 0);
                Log.d(VSSMOBILE, devInfo.getDevname() + " 登录结束 = " + login_state + ", devID = " + devID);
                if(login_state > 0){
                    Log.d(VSSMOBILE, devInfo.getDevname() + " 登录成功");
                    devInfo.setOnline("1");
                    // A positive login_state doubles as the channel count. It fills nChnNum only
                    // while that is 0 or below, so a count from ChannelNumThread wins. For
                    // example, "0" with a login result of 8 gives 8 channels.
                    if(Integer.valueOf(devInfo.getnChnNum()) <= 0){
                        devInfo.setnChnNum(login_state+"");
                    }
                    int sub_state = m_zlvss.devmanager_connectSubToDevice_devID(devID);
                    if(sub_state > 0){
                        // ChannelThread takes 1-based channel numbers, so a 4-channel device
                        // starts threads for channels 1 to 4. Nothing waits for them.
                        for(int i = 0; i < Integer.valueOf(devInfo.getnChnNum()); i++) {
                            ChannelThread ct = new ChannelThread(devID, devInfo, i + 1);
                            ct.start();
                        }
                    }else{
                        m_zlvss.devmanager_disconnectSubFromDevice_devID(devID);
                        devInfo.setOnline("0");
                        m_zlvss.devmanager_logoutFromDevice_devID(devID);
                    }
                }else{
                    devInfo.setOnline("0");
                    m_zlvss.devmanager_logoutFromDevice_devID(devID);
                }
                // Persists the online flag set above, so refreshHandler's reload shows it.
                p2pdb.updateOnline(devInfo);
                Log.d(VSSMOBILE, "设备 " + devInfo.getDevname() + " 状态测试完毕");
            }else{
                // State 1 means the main connection is believed to be up. It is confirmed with a
                // live test and recorded by the record number, and a failed test logs the device
                // out and records it offline.
                int login_state = m_zlvss.devmanager_isConnectMainToDevice(devID);
                if(login_state == 1){
                    if(m_zlvss.devmanager_test_mainIsConnected(devID))
                        p2pdb.updateOnlineByDjlsh(Integer.valueOf(devInfo.getDjLsh()), 1);
                    else{
                        Log.d(VSSMOBILE, "设备 " + devInfo.getDevname() + " 意外断线");
                        m_zlvss.devmanager_logoutFromDevice_devID(devID);
                        p2pdb.updateOnlineByDjlsh(Integer.valueOf(devInfo.getDjLsh()), 0);
                    }
                }
                // The state is read again rather than reusing login_state, so it reflects any
                // logout done just above. State 2 takes the same login path as a new device.
                if(m_zlvss.devmanager_isConnectMainToDevice(devID) == 2){
                    Log.d(VSSMOBILE, "设备 " + devInfo.getDevname() + " , 重新登录, devID = " + devID);
                    login_state = m_zlvss.devmanager_loginToDevice_devID(devID, 0);
                    Log.d(VSSMOBILE, "设备 " + devInfo.getDevname() + " , 重新登录结束 = " + login_state + ", devID = " + devID);
                    if(login_state > 0){
                        Log.d(VSSMOBILE, "设备 " + devInfo.getDevname() + " , 重新登录成功");
                        devInfo.setOnline("1");
                        if(Integer.valueOf(devInfo.getnChnNum()) <= 0){
                            devInfo.setnChnNum(login_state+"");
                        }
                        int sub_state = m_zlvss.devmanager_connectSubToDevice_devID(devID);
                        if(sub_state > 0){
                            for(int i = 0; i < Integer.valueOf(devInfo.getnChnNum()); i++) {
                                ChannelThread ct = new ChannelThread(devID, devInfo, i + 1);
                                ct.start();
                            }
                        }else{
                            m_zlvss.devmanager_disconnectSubFromDevice_devID(devID);
                            devInfo.setOnline("0");
                            m_zlvss.devmanager_logoutFromDevice_devID(devID);
                        }
                    }else{
                        devInfo.setOnline("0");
                        m_zlvss.devmanager_logoutFromDevice_devID(devID);
                    }
                    p2pdb.updateOnline(devInfo);
                    Log.d(VSSMOBILE, "设备 " + devInfo.getDevname() + " 状态测试完毕");
                }
            }
            latch.countDown();
        }
    }

    /**
     * Connects the video stream of one 1-based channel when devmanager_isConnectVideoToDevice
     * returns anything but 0. A failed connect is followed by a disconnect of that channel.
     */
    private class ChannelThread extends Thread{
        private int devID = 0;
        private DeviceInfo devInfo = null;
        private int chnNum = 0;

        ChannelThread(int devID, DeviceInfo devInfo, int chnNum){
            this.devID = devID;
            this.devInfo = devInfo;
            this.chnNum = chnNum;
        }

        @Override
        public void run() {
            // A return of 0 skips the connect entirely; every other value, whatever it means to
            // Zlvss, triggers a connect attempt.
            int state = m_zlvss.devmanager_isConnectVideoToDevice(devID, chnNum);
            if(state != 0){
                int chn_state = m_zlvss.devmanager_connectVideoToDevice_devID(devID, chnNum);
                if(chn_state > 0)
                    Log.d(VSSMOBILE, "设备 " + devInfo.getDevname() + " 通道 " + chnNum + " 通道连接成功");
                else{
                    m_zlvss.devmanager_disconnectVideoFromDevice_devID(devID, chnNum);
                }
            }

        }
    };

    /**
     * Opens RealPlayerActivity and does nothing when the context is null. A non-empty cart list is
     * passed as the RealPlayer_devices extra and replaces both cloud tables, so the next restore
     * in ShowRealPlayViewHandler sees this selection. An empty or null list opens the player
     * without the extra.
     */
    private void ShowRealPlayView(Context context,List<DevCart> devCartsList){
        if(context != null) {
            Intent intent = new Intent();
            intent.setClass(context, RealPlayerActivity.class);
            if(devCartsList != null && devCartsList.size() > 0){
                intent.putExtra("RealPlayer_devices", (Serializable)devCartsList);
                // Both cloud tables are cleared before the loop, so afterwards they hold exactly
                // these carts, one uuid and channel row and one device row per cart.
                RealPlayInfoDBManager.deleteCloud();
                DeviceInfoDBManagerCloud.deleteItem();
                for (DevCart devCart : devCartsList) {
                    String uuid = devCart.getDeviceInfo().getUuid();
                    int channelNum = devCart.getChannelNum();
                    RealPlayInfoDBManager.updateCloud(uuid, channelNum);
                    DeviceInfo deviceInfo = devCart.getDeviceInfo();
                    DeviceInfoDBManagerCloud.addItem(deviceInfo);
                }
            }
            context.startActivity(intent);
        }
    }
    
    /**
     * 刷新设备列表
     */
    private Handler refreshHandler = new Handler() {
        // Runs on the UI thread. It swaps in a fresh copy of the table under the list lock,
        // redraws, ends the pull animation and clears m_isRefreshing, which ends the sync that
        // posted it.
        public void handleMessage(android.os.Message msg) {
            _DevicesListLock.lock();
            m_devicesList = p2pdb.getP2PDeviceList();
            _DevicesListLock.unlock();
            m_expandableListViewAdapter.notifyDataSetChanged();
            m_pullToRefreshExpandableListView.onRefreshComplete();
            m_isRefreshing = false;
        }
    };

    /**
     * A pull first refreshes both logins and then syncs, all on one worker thread. The UI-thread
     * part only copies account 1 into Constants before starting that thread.
     */
    public class OnPullableRefreshListener implements PullToRefreshExpandableListView.OnRefreshListener{
        @Override
        public void onRefresh() {
            // Without a stored account there is nothing to log in with, so the pull animation is
            // ended at once and no sync starts.
            String[] account = ldb.getAccount(1);
            if(account != null){
                ldb.updateP2PState(1, "1");
                Constants.userName = account[0];
                Constants.password = account[1];

                new Thread(){
                    public void run() {
                        // account is captured by the anonymous thread, so the local must stay
                        // effectively final.
                        String[] result = HttpCenter.login(account[0], account[1]);
                        
                        try {
                            JSONObject jsonObject = new JSONObject(result[0]);
                            int state = jsonObject.getInt("state");
                            if(state == 0){
                                Constants.token = jsonObject.getString("token");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(result[1]);
                            String token = jsonObject.getString("mn_token");
                            String sid = jsonObject.getString("mn_sid");
                            Constants.MN_timeToken = token;
                            int state = jsonObject.getInt("mn_state");
                            if(state == 0){
                                Constants.MN_userid = sid;
                            }
                            HttpCenter.setMNAlias(sid,token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                        // Runs after both logins, so the sync uses the fresh token and MN user id.
                        // If a sync is already running, it returns without posting refreshHandler.
                        requesetDevicesState();
                    }
                }.start();
            }else
                m_pullToRefreshExpandableListView.onRefreshComplete();
        }
    }

    /**
     * Each callback that reads m_devicesList holds _DevicesListLock, because refreshHandler swaps
     * that reference. Group and child ids are plain positions, and each view is inflated fresh on
     * every call.
     */
    @SuppressLint("InflateParams")
    private class ExpandableListViewAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            int nCount=0;
            _DevicesListLock.lock();
            if(m_devicesList != null){
                nCount= m_devicesList.size();
            }
            _DevicesListLock.unlock();
            return nCount;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null list gives "0" and so no children. Otherwise the stored string is parsed, and
            // a non-numeric value throws NumberFormatException.
            String channelNum = "0";
            _DevicesListLock.lock();
            if(m_devicesList != null){
               channelNum = m_devicesList.get(groupPosition).getnChnNum() ;
            }
            _DevicesListLock.unlock();
            return Integer.parseInt(channelNum);
        }

        @Override
        public Object getGroup(int groupPosition) {
            Object obj=null;
            _DevicesListLock.lock();
            if(m_devicesList != null){
                obj = m_devicesList.get(groupPosition);
            }
            _DevicesListLock.unlock();
            return obj;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The child object is just its position. The device and channel are rebuilt from the
            // group position wherever they are needed.
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // The ids reported as stable are plain positions.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new cell is inflated on each call, so no state carries over from a recycled view.
            View contentView = LayoutInflater.from(m_context).inflate(R.layout.layout_home_deviceslist_cell, null);
            _DevicesListLock.lock();
            if(m_devicesList != null){
                DeviceInfo deviceInfo = m_devicesList.get(groupPosition);

                boolean isSelected = false;
                // Any cart on this uuid, whatever its channel, marks the device as selected.
                for (int i = 0; i < m_devCartsList.size(); i++) {
                    DevCart _devCart = m_devCartsList.get(i);
                    if(_devCart.getDeviceInfo().getUuid().equals(deviceInfo.getUuid())){
                        isSelected = true;
                    }
                }

                ImageView imgDevImage = (ImageView) contentView.findViewById(R.id.home_devslist_cell_img);
                // Exactly one channel uses the IPC icons and any other count, including 0, the DVR
                // icons. The selected variant is shown only for online devices.
                if(deviceInfo.getOnline().equals("1")){
                    if(Integer.parseInt(deviceInfo.getnChnNum()) == 1){
                        if(isSelected){
                            imgDevImage.setImageResource(R.drawable.home_ipc_online_selected);
                        }else{
                            imgDevImage.setImageResource(R.drawable.home_ipc_online);
                        }
                    }else{
                        if(isSelected){
                            imgDevImage.setImageResource(R.drawable.home_dvr_online_selected);
                        }else{
                            imgDevImage.setImageResource(R.drawable.home_dvr_online);
                        }
                    }
                }else{
                    if(Integer.parseInt(deviceInfo.getnChnNum()) == 1){
                        imgDevImage.setImageResource(R.drawable.home_ipc_offline);
                    }else{
                        imgDevImage.setImageResource(R.drawable.home_dvr_offline);
                    }
                }

                TextView tvDevName = (TextView) contentView.findViewById(R.id.home_devslist_cell_txtlabel);
                tvDevName.setText(deviceInfo.getDevname());

                TextView tvDetailName = (TextView) contentView.findViewById(R.id.home_devslist_cell_detaillabel);


                // The detail text is chosen from getIsP2P(): "0" shows the IP address, "1" the
                // uuid, "2" the domain, and any other value leaves it unset.
                if(deviceInfo.getIsP2P().equals("0")){
                    tvDetailName.setText(deviceInfo.getIpaddr());
                }
                else if(deviceInfo.getIsP2P().equals("1")){
                    tvDetailName.setText(deviceInfo.getUuid());
                }
                else if(deviceInfo.getIsP2P().equals("2")){
                    tvDetailName.setText(deviceInfo.getDomain());
                }

                // The detail text is filled and then hidden, so only the device name shows.
                tvDetailName .setVisibility(View.GONE);

                View btnMore = contentView.findViewById(R.id.home_devslist_cell_morelayout);
                // The tag carries the group position, which OnGroupMoreClickListener reads back as
                // m_menuIndex.
                btnMore.setTag(groupPosition);
                btnMore.setOnClickListener(new OnGroupMoreClickListener());
            }
            _DevicesListLock.unlock();
            return contentView;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
            // The cart is built for channel childPosition + 1, the same numbering the selection
            // and the thumbnails use.
            _DevicesListLock.lock();
            DevCart devCart = new DevCart();
            devCart.setDeviceInfo(m_devicesList.get(groupPosition));
            devCart.setChannelNum(childPosition + 1);
            View contentView = LayoutInflater.from(m_context).inflate(R.layout.layout_home_deviceslist_channels_cell, null);
            TextView tvChName = (TextView) contentView.findViewById(R.id.home_devslist_channel_cell_txtlabel);
            tvChName.setText(m_context.getString(R.string.home_chn) + " " + (childPosition + 1));
            DeviceInfo devInfo = devCart.getDeviceInfo();
            // This uses the same 1-based path DownLoadMNDeviceCover saves to. For example, child 0
            // reads channel 1's thumbnail.
            String path = ThumbnailsManager.getThumbnailpath(devCart.getDeviceInfo().getUuid(),devCart.getChannelNum());
			File mfile = new File(path);
			// With no file yet, the image view keeps the layout's own picture. A later redraw
			// picks up covers that arrive afterwards.
			if (mfile.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(path);
				ImageView leftView = (ImageView) contentView.findViewById(R.id.home_devslist_channel_cell_img);
				leftView.setImageBitmap(bmp);
			}

            boolean isSelected = false;
            // The check mark needs a cart with both the same uuid and the same channel.
            for (int i = 0; i < m_devCartsList.size(); i++) {
                DevCart _devCart = m_devCartsList.get(i);
                if(_devCart.getDeviceInfo().getUuid().equals(devCart.getDeviceInfo().getUuid())
                        && devCart.getChannelNum() == _devCart.getChannelNum()){
                    isSelected = true;
                }
            }
            if(isSelected){
                ImageView imgTemp = (ImageView)contentView.findViewById(R.id.home_devslist_channel_cell_select_img);
                imgTemp.setImageResource(R.drawable.home_channel_checked);
            }else{
                ImageView imgTemp = (ImageView)contentView.findViewById(R.id.home_devslist_channel_cell_select_img);
                imgTemp.setImageResource(R.drawable.home_channel_unchecked);
            }
            _DevicesListLock.unlock();
            return contentView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * The add-device button needs a non-empty token and opens AddP2PDeviceActivity with request
     * code 2 through MainActivity. The play button opens the current selection, or asks the user
     * to pick a channel when none is chosen.
     */
    class OnBottomClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.myhome_devslist_bottomlayout02:
                {
                    // An empty token means no VSS login has succeeded yet, so adding a device is
                    // refused with a toast.
                    if(Constants.token.equals("")){
                        Toast.makeText(m_context, getResources().getString(R.string.sync_login_first), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(m_context, AddP2PDeviceActivity.class);
                        MainActivity.instance.startActivityForResult(intent, 2);
                    }
                    break;
                }
                case R.id.myhome_devslist_bottomlayout03:
                    // Unlike ShowRealPlayViewHandler, this plays the selection as it stands, with
                    // no saved-row restore.
                    if(m_devCartsList.size() > 0){
                    	ShowRealPlayView(m_context, m_devCartsList);
                    }else{
                        Toast.makeText(m_context, R.string.home_select_chn, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Toggles one channel in the selection. Tapping a selected channel removes it. A new one is
     * added only while fewer than four are chosen and only if its device's online flag is "1". For
     * example, with four chosen, tapping a fifth only shows the limit toast.
     */
    class OnClickDevicesChildListListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            DevCart devCart = new DevCart();
            devCart.setDeviceInfo(m_devicesList.get(groupPosition));

            devCart.setChannelNum(childPosition + 1);

            boolean isSelected = false;
            int select_index = -1;
            // The index of the matching cart is kept for removal. Carts are added only when no
            // match exists, so at most one can match.
            for (int i = 0; i < m_devCartsList.size(); i++) {
                DevCart _devCart = m_devCartsList.get(i);
                if(_devCart.getDeviceInfo().getUuid().equals(devCart.getDeviceInfo().getUuid())
                        && devCart.getChannelNum() == _devCart.getChannelNum()){
                    isSelected = true;
                    select_index = i;
                }
            }
            if(isSelected){
                m_devCartsList.remove(select_index);
            }else{
                // The limit is checked before the online test, so a full selection shows the limit
                // toast even for an offline device.
                if(m_devCartsList.size() >= 4){
                    Toast.makeText(m_context, R.string.alertMsg23, Toast.LENGTH_SHORT).show();
                }else{
                    if(devCart.getDeviceInfo() != null && "1".equals(devCart.getDeviceInfo().getOnline()))
                        m_devCartsList.add(devCart);
                    else
                        Toast.makeText(m_context, R.string.toast_not_online, Toast.LENGTH_SHORT).show();
                }
            }
            m_expandableListViewAdapter.notifyDataSetChanged();
            // Returning true marks the click as handled, and the redraw updates the check marks
            // and the device icons.
            return true;
        }
    }

    /**
     * These fields are shared between initMenuListView, the menu actions and the result handlers:
     * the push table, the push state read when the menu opened, and the two progress dialogs.
     */
    private PushDBManager pdb;
    /**
     * 0 means push is on and 1 means off, as read by initMenuListView for the device whose menu
     * was opened.
     */
    private int isOpen;
    /**
     * dialog belongs to the push toggle and handler dismisses it. dialog2 belongs to
     * delete-with-push, and handler2 dismisses it.
     */
    private Dialog dialog,dialog2;
    /**
     * Each case acts on m_devicesList.get(m_menuIndex). The menu overlay is removed after any
     * position, including position 2, which has no case. The early returns in case 3 skip that
     * removal and leave the menu open.
     */
    class OnClickMenuListListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0: {
                    Intent intent = new Intent();
                    intent.setClass(m_context, ModifyDeviceActivity.class);
                    intent.putExtra("ModifyDeviceInfo", m_devicesList.get(m_menuIndex));
                    // ModifyDeviceActivity answers 2 after a rename, so MainActivity syncs this list.
                    MainActivity.instance.startActivityForResult(intent, 2);
                }
                break;
                case 1: {
                	// While a sync runs, deletion is refused with an alert, and the break still
                	// closes the menu.
                	if(m_isRefreshing){
                        AlertDialog.Builder alert = new AlertDialog.Builder(m_context);
                        alert.setTitle(R.string.alertTitle)
                                .setMessage(R.string.alertMsg44)
                                .setPositiveButton(R.string.alertOK,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();

                    	break;
                    }
                    AlertDialog.Builder alert = new AlertDialog.Builder(m_context);
                    alert.setTitle(R.string.alertTitle)
                            .setMessage(R.string.alertMsg3)
                            .setPositiveButton(R.string.alertOK,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The device is read when the user confirms, so
                                            // m_menuIndex and m_devicesList must still point at
                                            // the same device as when the menu opened.
                                            DeviceInfo devInfo = m_devicesList.get(m_menuIndex);
                                            String devicesn = devInfo.getUuid();

                                            // When saved real-play restore is on, this device's
                                            // saved channel rows are removed, so a restore cannot
                                            // bring it back.
                                            if(SettingDBManager.getItem().getmRealPlayInfo()==1)
                                            {
                                                RealPlayInfoDBManager.deleteCloud(devicesn);
                                            }

                                            int isOpen = pdb.getPush(devicesn);

                                            // When push is on, the device is first unregistered
                                            // from push, or deleted outright when it is an MN P2P
                                            // device. handler2 performs the rest of the delete only
                                            // if that step succeeds.
                                            if(isOpen == 0){
                                                // The dialog is worded for closing push, since this
                                                // path runs only when push is on.
                                                dialog2 = createDialog(true);
                                                dialog2.show();

                                                List<String> devicesnlist = new ArrayList<String>();
                                                devicesnlist.add(devicesn);
                                                // Kept in a local because the background thread
                                                // sends the registration id with the unregister
                                                // request.
                                                final String pushtoken = profile.getRegistrationId();

                                                final RegisterDevice device = new RegisterDevice();
                                                device.setToken(Constants.token);
                                                device.setPushtoken(pushtoken);
                                                device.setPushtype(1);
                                                new Thread(){
                                                    public void run() {
                                                        int state;
                                                        // MN P2P devices are deleted on the server in this
                                                        // first step. Others only unregister push here and
                                                        // are deleted later by handler2.
                                                        if("1".equals(devInfo.getIsP2P()) && devInfo.getP2PType()==Constants.P2PType_MN)
                                                        {
                                                            state = HttpCenter.deleteMNDevice(devInfo);
                                                        }
                                                        else
                                                        {
                                                            state = HttpCenter.registerOrNotDevice(device, devicesnlist, "mobiledevice.unregisterEx");
                                                        }
                                                        Message m_msg = new Message();
                                                        m_msg.what = state;
                                                        m_msg.obj = devInfo;
                                                        handler2.sendMessage(m_msg);

                                                    };
                                                }.start();
                                            } else {
                                                // With push off, Constants.devicesn is cleared if it
                                                // names this device, and the server delete runs
                                                // straight away, reporting to deleteHandler.
                                                if(devicesn.equals(Constants.devicesn)){
                                                    Constants.devicesn = "";
                                                }
                                                new Thread(){
                                                    public void run() {
                                                        int state;
                                                        if("1".equals(devInfo.getIsP2P()) && devInfo.getP2PType()==Constants.P2PType_MN)
                                                        {
                                                            state = HttpCenter.deleteMNDevice(devInfo);
                                                        }
                                                        else
                                                        {
                                                            state = HttpCenter.deleteDevice(Constants.token, devInfo.getUuid());
                                                        }
                                                        Message m_msg = new Message();
                                                        m_msg.what = state;
                                                        m_msg.obj = devInfo;
                                                        deleteHandler.sendMessage(m_msg);
                                                    };
                                                }.start();
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.alertCancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                }
                break;
                case 3: {
                    // Push changes need a VSS login. The return keeps the menu open.
                    if(Constants.token.equals("")){
                        Toast.makeText(m_context, getResources().getString(R.string.sync_login_first), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final DeviceInfo devInfo = m_devicesList.get(m_menuIndex);
                    final String uuid=devInfo.getUuid();
                    
                    //内网推送处理
                    if(devInfo!=null && devInfo.getP2PType()==Constants.P2PType_MN)
                    {
                    	// A stored 1 means push is off, so the request enables it with 1;
                    	// otherwise it disables with 0. The SDK config is applied only when the
                    	// server answers 0. The progress dialog is not shown on this path.
                    	if(pdb.getPush(devInfo.getUuid()) == 1){
                    		new Thread(){
	                            public void run() {
	                                int state= HttpCenter.setMNDevicePush(uuid,1);
	                                if(state==0)
	                                {
	                                	SDK.SendPushConfigApply(uuid, true);
	                                }
	                                Message m_msg = new Message();
	                                m_msg.what = state;
	                                m_msg.obj = uuid;
	                                handler.sendMessage(m_msg);
	                            };
	                        }.start();
                        } else {
                        	new Thread(){
	                            public void run() {
	                                int state=HttpCenter.setMNDevicePush(uuid,0);
	                                if(state==0)
	                                {
	                                	SDK.SendPushConfigApply(uuid, false);
	                                }
	                                Message m_msg = new Message();
	                                m_msg.what = state;
	                                m_msg.obj = uuid;
	                                handler.sendMessage(m_msg);
	                            };
	                        }.start();
                        }
                    }
                    else//VSS设备的处理
                    {
                    	final String pushtoken = profile.getRegistrationId();
                        // A blank uuid cannot be registered, so the user is asked to pick a P2P
                        // device and the menu stays open.
                        if(uuid.equals("")){
                            Toast.makeText(m_context, getResources().getString(R.string.toast_select_p2p), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // An empty registration id means push has no token to register, which
                            // is reported as a network error.
                            if(!pushtoken.equals("")){
                                List<String> devicesnlist = new ArrayList<String>();
                                devicesnlist.add(uuid);
                                final RegisterDevice device = new RegisterDevice();
                                device.setToken(Constants.token);
                                device.setPushtoken(pushtoken);
                                device.setPushtype(1);

                                dialog.show();
                                // With push off, the device is registered; otherwise it is
                                // unregistered. handler then flips the stored flag only when the
                                // server returns 0.
                                if(isOpen == 1){
                                    new Thread(){
                                        public void run() {
                                            int state=HttpCenter.registerOrNotDevice(device, devicesnlist, "mobiledevice.registerEx");
                                            Message m_msg = new Message();
                                            m_msg.what = state;
                                            m_msg.obj = uuid;
                                            handler.sendMessage(m_msg);
                                        };
                                    }.start();
                                } else {
                                    new Thread(){
                                        public void run() {
                                            int state = HttpCenter.registerOrNotDevice(device, devicesnlist, "mobiledevice.unregisterEx");
                                            Message m_msg = new Message();
                                            m_msg.what = state;
                                            m_msg.obj = uuid;
                                            handler.sendMessage(m_msg);
                                        };
                                    }.start();
                                }
                            }else{
                                Toast.makeText(m_context, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
                // Multiview through ZeroPlayerActivity is refused for MN devices with a toast;
                // other devices are passed as the ZeroDeviceInfo extra.
                case 4: {
                	DeviceInfo devInfo = m_devicesList.get(m_menuIndex);
                    // A null device here would already have thrown at getP2PType in the earlier
                    // cases; this check only guards this case.
                    if(devInfo!=null && devInfo.getP2PType()==Constants.P2PType_MN)
                	{
                		Toast.makeText(m_context, R.string.playerview_detailtext_devNoZero, Toast.LENGTH_SHORT).show();
                		break;
                	}
                	Intent intent = new Intent();
                    intent.setClass(m_context, ZeroPlayerActivity.class);
                    intent.putExtra("ZeroDeviceInfo", m_devicesList.get(m_menuIndex));
                    m_context.startActivity(intent);
                }
                break;
                case 5: {
                	DeviceInfo devInfo = m_devicesList.get(m_menuIndex);
                	if(devInfo!=null && devInfo.getP2PType()==Constants.P2PType_MN)
                	{
                		Toast.makeText(m_context, R.string.playerview_detailtext_devNonsupportRemotePlayer, Toast.LENGTH_SHORT).show();
                		break;
                	}
                	
                	Intent intent = new Intent();
                    intent.setClass(m_context, RemotePlayerActivity.class);
                    intent.putExtra("RemoteDeviceInfo", m_devicesList.get(m_menuIndex));
                    m_context.startActivity(intent);
                }
                break;
                // Settings: an MN device must be owned by the user and online, and opens
                // MyDeviceSettingMNActivity. Any other device must be online and opens
                // MyDeviceSettingActivity.
                case 6: {
                    DeviceInfo devInfo = m_devicesList.get(m_menuIndex);
                    if(devInfo!=null && devInfo.getP2PType()==Constants.P2PType_MN)
                	{
                		//内网设备只有自己的设备可以设置
	                    if(devInfo.getIsOwn()==true)
	                    {
	                    	// Online is the string "1". Anything else, including "0", shows the
	                    	// not-online toast and closes the menu.
	                    	if(!m_devicesList.get(m_menuIndex).getOnline().equals("1")) {
		                        Toast.makeText(m_context, getResources().getString(R.string.toast_not_online), Toast.LENGTH_SHORT).show();
		                        break;
		                    }
	                    	Intent intent = new Intent();
		                    intent.setClass(m_context, MyDeviceSettingMNActivity.class);
		                    intent.putExtra("SettingDeviceInfo", m_devicesList.get(m_menuIndex));
		                    m_context.startActivity(intent);
	                    }
	                    else
	                    {
	                    	Toast.makeText(m_context,R.string.setting_no_authorization_configuration, Toast.LENGTH_SHORT).show();
	                    }
                	}
                	else
                	{
	                    if(!m_devicesList.get(m_menuIndex).getOnline().equals("1")) {
	                        Toast.makeText(m_context, getResources().getString(R.string.toast_not_online), Toast.LENGTH_SHORT).show();
	                        break;
	                    }
	                    Intent intent = new Intent();
	                    intent.setClass(m_context, MyDeviceSettingActivity.class);
	                    intent.putExtra("SettingDeviceInfo", m_devicesList.get(m_menuIndex));
	                    m_context.startActivity(intent);
                	}
                }
                break;
                default:
                    break;
            }

            // Runs after every break, so each handled position, and position 2, closes the
            // overlay.
            removeView(m_menuView);
        }
    }

    /**
     * Final step of a delete, on the UI thread. State 0 removes the device row by record number
     * and its push row by uuid, reloads the list, drops carts whose uuid no longer exists and
     * redraws. Any other state only shows the failure toast and leaves the table and the selection
     * as they were.
     */
    private Handler deleteHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {

            if(msg.what == 0){
                DeviceInfo devInfo = (DeviceInfo) msg.obj;
                // The record number is a string parsed with Integer.valueOf, so a non-numeric
                // value throws before either row is removed.
                p2pdb.deleteDevice(Integer.valueOf(devInfo.getDjLsh()));
                pdb.deleteDevice(devInfo.getUuid());

                m_devicesList = p2pdb.getP2PDeviceList();
                List<DevCart> devCartsList = new ArrayList<DevCart>();
                // Keeps only carts whose device row still exists by uuid, so the deleted device's
                // channels drop out of the selection.
                for (DevCart devCart : m_devCartsList) {
                    if(p2pdb.getDeviceByUUID(devCart.getDeviceInfo().getUuid())){
                        devCartsList.add(devCart);
                    }
                }
                m_devCartsList = devCartsList;
                m_devicesList = p2pdb.getP2PDeviceList();
                m_expandableListViewAdapter.notifyDataSetChanged();
            }
            else
                Toast.makeText(m_context, getResources().getString(R.string.toast_delete_failed), Toast.LENGTH_SHORT).show();
        };
    };


    /**
     * Result of a push toggle. It dismisses the progress dialog, then on state 0 flips the stored
     * flag using isOpen from when the menu opened: 1 (off) becomes 0 (on) and the reverse, with a
     * matching toast. Any other state shows a failure toast for the direction that was attempted.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            dialog.dismiss();
            if(msg.what == 0){
                String devicesn = (String) msg.obj;
                // isOpen is the field, not the server reply, so opening another device's menu
                // before the reply arrives changes which flag value and toast are used.
                if(isOpen == 1){
                    Toast.makeText(m_context, getResources().getString(R.string.push_open_success), Toast.LENGTH_SHORT).show();
                    pdb.updatePush(devicesn,0);
                }else{
                    Toast.makeText(m_context, getResources().getString(R.string.push_close_success), Toast.LENGTH_SHORT).show();
                    pdb.updatePush(devicesn,1);
                }
            }else{
                if(isOpen == 1)
                    Toast.makeText(m_context, getResources().getString(R.string.push_open_fail), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(m_context, getResources().getString(R.string.push_close_fail), Toast.LENGTH_SHORT).show();
            }
        };
    };

    /**
     * Result of the first delete step when push was on. State 0 clears Constants.devicesn if it
     * names this device, then finishes the delete on a thread. Any other state shows the
     * push-close failure toast, and the device is kept.
     */
    private Handler handler2 = new Handler(){
        public void handleMessage(android.os.Message msg) {
            dialog2.dismiss();
            if(msg.what == 0){
                final DeviceInfo devInfo=(DeviceInfo) msg.obj;
                // Constants.devicesn is cleared here rather than before the request, so a failed
                // unregister leaves it set.
                if(devInfo.getUuid().equals(Constants.devicesn)){
                    Constants.devicesn = "";
                }

                new Thread(){
                    public void run() {
                        int state;
                        if(devInfo.getP2PType()==Constants.P2PType_MN)
                        {
                            // Already deleted on the server by the first step.
                            state = 0;
                        }
                        else
                        {
                            state = HttpCenter.deleteDevice(Constants.token, devInfo.getUuid());
                        }
                        Message m_msg = new Message();
                        m_msg.what = state;
                        m_msg.obj = devInfo;
                        deleteHandler.sendMessage(m_msg);
                    };
                }.start();
            }else{
                Toast.makeText(m_context, getResources().getString(R.string.push_close_fail), Toast.LENGTH_SHORT).show();
            }
        };
    };

    /**
     * Opens the popup for the tapped row. The position comes from the tag set in getGroupView; the
     * menu is rebuilt for that device and added as an overlay on this FrameLayout.
     */
    class OnGroupMoreClickListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            // The tag is an Integer boxed by getGroupView, so toString and parseInt return the
            // same group position.
            m_menuIndex = Integer.parseInt(v.getTag().toString());
            initMenuListView(m_menuIndex);
            // The overlay is removed by every menu path that finishes, so it is not already a
            // child when added again here.
            addView(m_menuView);
            m_menuListView.getBackground().setAlpha(255);
            m_menuView.setOnClickListener(new OnMenuClickListener());
        }
    }

    /**
     * A tap on the overlay's own view, outside the menu rows, closes the menu without any action.
     */
    class OnMenuClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            removeView(m_menuView);
        }

    }

    /**
     * Builds the progress dialog from remind_dialog. Its text depends on isOpenPush: closing
     * wording when push is on, opening wording otherwise. The inner dialog_layout becomes the
     * content at match-parent size, and the dialog uses the loading_dialog style.
     */
    private Dialog createDialog(boolean isOpenPush) {

        View dialogView = LayoutInflater.from(m_context).inflate( R.layout.remind_dialog, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.text_remind_dialog);
        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.dialog_layout);

        // The wording follows the current state, so true (push on) shows the closing message.
        if(isOpenPush){
            textView.setText(getResources().getString(R.string.dialog_push_close));
        }else{
            textView.setText(getResources().getString(R.string.dialog_push_open));
        }

        Dialog dialog = new Dialog(m_context, R.style.loading_dialog);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return dialog;
    }

}

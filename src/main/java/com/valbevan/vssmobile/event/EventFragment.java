/*
 * Lists alarm events merged from two sources: pages of DynamoDB items for devices that are not of
 * MN type, which are turned into Event objects here, and MN event messages fetched over HTTP by
 * page number. A pull-to-refresh runs MyAsyncTask, which queries the first DynamoDB page in the
 * background, clears the list, restarts MN paging and appends the page; the MN query runs on its
 * own thread and reports through handler. A click on the list footer fetches the next page from
 * each source, using lastKeyEvaluated and _MNMsgPageIndex, and the query dialog sets device,
 * channel and time filters in fields and in Constants before running a filtered query.
 * listMediaKey mirrors the media keys in listEvent so no event is listed twice, and the static
 * list, adapter and paging fields are shared with the static DeleteAlarmRecordHandler.
 * onActivityCreated must run before any other method, because it creates the lists, the adapter
 * and the footer views they all use.
 */
package com.valbevan.vssmobile.event;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.adapter.EventDialogChannelAdapter;
import com.valbevan.vssmobile.adapter.MyEventAdapter;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.common.FLAlertView;
import com.valbevan.vssmobile.common.PullToRefreshListView;
import com.valbevan.vssmobile.db.P2PDBManger;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.Event;
import com.valbevan.vssmobile.entity.EventDiaLogChannel;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.push.EventDetailActivity;
import com.valbevan.vssmobile.push.PushSetupActivity;
import com.valbevan.vssmobile.s3.DynamoDBManager;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.DensityUtil;
import com.valbevan.vssmobile.utils.Profile;
import com.valbevan.vssmobile.utils.SystemUtils;
import com.valbevan.vssmobile.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EventFragment extends Fragment {

    /**
     * Saved state from onActivityCreated, passed to getLayoutInflater when the query dialog is
     * built.
     */
    private Bundle bundle;
    /**
     * Load-more footer added below the list. initLvListener recognises a click on it by comparing
     * the clicked view with this one, and its text reports the paging state.
     */
    private View footer;
    /**
     * Fallback timer that ends the refresh spinner 30 seconds after a pull-to-refresh; timer2 does
     * the same after 45 seconds for the dialog's filtered query. Whichever comes first, the
     * timeout handler or onPostExecute, cancels the timer and sets it to null.
     */
    private Timer timer1;
    private Timer timer2;
    /**
     * The current date and time, captured once in onActivityCreated and used as the starting
     * values of the date and time pickers.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private ProgressBar pb_load_more;
    private TextView tv_loadmore;
    private Dialog dialog;
    private String strChannel;
    private P2PDBManger p2pdb;
    private Profile profile;
    /**
     * UUIDs of devices that are not of MN type, which are the devices passed to DynamoDB queries.
     * listMNP2P holds the UUIDs of MN devices, and listAllP2P holds every device name in
     * device-list order for the dialog's device list. All three are cleared and rebuilt from p2pdb
     * each time they are used.
     */
    private List<String> listVVNATP2P;
    private List<String> listMNP2P;
    private List<String> listAllP2P;
    private UINavigationBar navigation;
    private PullToRefreshListView lv;
    /**
     * Media keys of the events in listEvent, checked before each add so an event that comes back
     * in two pages is listed only once. It is always cleared together with listEvent.
     */
    private static List<String> listMediaKey = null;
    /**
     * Backing list of the event adapter, which is built on this same list. It is static so that
     * DeleteAlarmRecordHandler can reach it.
     */
    private static List<Event> listEvent;
    private static MyEventAdapter adapter;
    /**
     * Message code that both timeout handlers accept.
     */
    private final int TIME_OUT = 0;
    private List<Map<String, AttributeValue>> items = null;
    /**
     * UUID of the device the queries filter on. It stays empty until the dialog is confirmed with
     * a device, and createDialog, Cancel and clearEventList reset it to empty.
     */
    private String devicesn = "";
    /**
     * DynamoDB time bounds, made by TimeUtil.transUTC with true. When beginTime is empty, queries
     * use getListByDevice instead of getListWithTimeByDevice.
     */
    private String beginTime = "";
    private String endTime = "";
    /**
     * MN time bounds, made by transUTC with false. On confirm for a known device they hold the
     * local date and time text instead.
     */
    private String MNbeginTime = "";
    private String MNendTime = "";
    /**
     * Number of MN events requested per page. A reply shorter than this ends MN paging: 3 events
     * mark everything loaded, while 5 events advance the page index from 1 to 2.
     */
    private static int _MNMsgPageSize = 5;
    /**
     * One-based MN page number sent with the next query. Only a full page in handler case 2
     * advances it, and refreshes, confirms and clearEventList reset it to 1.
     */
    private static int _MNMsgPageIndex = 1;
    /**
     * True once an MN reply came back short or empty; the footer then treats MN as fully loaded.
     */
    private static boolean _MNMsgHaveLoadAll = false;
    /**
     * Maps each device UUID to its device name. It is filled from the device database and emptied
     * only by clearEventList, and it serves for name-to-UUID lookup and for checking whether
     * devicesn is a known UUID.
     */
    private static Map<String, String> _MNNameUUIDList = new HashMap<String, String>();
    /**
     * Removes the first listed event whose media key matches the one in the message, and the key.
     * Keys never added to listMediaKey are ignored. listMediaKey must already have been created in
     * onActivityCreated before a message arrives.
     */
    public static android.os.Handler DeleteAlarmRecordHandler = new android.os.Handler() {
        public void handleMessage(Message msg) {
            if (null != msg) {
                switch (msg.what) {
                    case 0: {
                        Bundle obj = msg.getData();
                        if (null != obj) {
                            String strMNMediaKey = (String) obj.get("MNAlarmMediaKey");
                            // The key list is checked first, so a key that is not listed costs no
                            // scan of the events.
                            if(true == listMediaKey.contains(strMNMediaKey)){
                                if(null == listEvent){
                                    return;
                                }
                                int nRemoveIndex = -1;
                                // A linear scan that stops at the first event with this media key,
                                // so only one event is removed per message.
                                for(int n = 0; n < listEvent.size();n++)
                                {
                                    Event event = listEvent.get(n);
                                    if(event.getMediakey().equals(strMNMediaKey) == true){
                                        nRemoveIndex = n;
                                        break;
                                    }
                                }
                                // The key is dropped even when no event matched it, which keeps
                                // listMediaKey from holding a key with no event.
                                listMediaKey.remove(strMNMediaKey);
                                if(nRemoveIndex != -1){
                                    listEvent.remove(nRemoveIndex);
                                    adapter.notifyDataSetChanged();
                                }


                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Runs on the thread that built the fragment when timer1 fires. It stops the refresh spinner
     * and drops the timer so a later refresh starts a new one.
     */
    private Handler timeHandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    lv.onRefreshComplete();
                    if (null != timer1) {
                        timer1.cancel();
                        timer1 = null;
                    }
                    break;
            }
        }
    };
    /**
     * Counterpart of timeHandler1 for timer2, the 45 second fallback of the dialog's filtered
     * query.
     */
    private Handler timeHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    lv.onRefreshComplete();
                    if (null != timer2) {
                        timer2.cancel();
                        timer2 = null;
                    }
                    break;

            }
        }
    };
    /**
     * DynamoDB's last evaluated key of the latest page, passed as the start key for the next page.
     * Null means there is no next page, and it is reset to null before every first-page query.
     */
    private Map<String, AttributeValue> lastKeyEvaluated = null;
    /**
     * Rows of the dialog's channel list, one per channel of the chosen device, each holding its
     * check state and icon.
     */
    private List<EventDiaLogChannel> edc = new ArrayList<EventDiaLogChannel>();
    /**
     * Comma-separated channel positions sent with MN queries; empty when no channel was checked.
     */
    private String strChannelList = "";
    /**
     * Positions of the checked channel rows, stored as strings in the order they were checked.
     */
    List<String> checkedChannels = new ArrayList<String>();
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Each item map is expected to hold every attribute read below; get(...) on an
                    // absent one returns null.
                    List<Map<String, AttributeValue>> items = (List<Map<String, AttributeValue>>) msg.obj;
                    for (Map<String, AttributeValue> map : items) {
                        // Items whose media key is already listed are skipped, so a repeated item
                        // is never added twice.
                        if (!listMediaKey.contains(map.get("mediakey").getS())) {
                            Event event = new Event();
                            event.setStatus(map.get("status").getN());
                            event.setMediakey(map.get("mediakey").getS());
                            event.setDevicesn(map.get("devicesn").getS());
                            event.setExpiretime(map.get("expiretime").getS());
                            event.setAlarmtime(map.get("alarmtime").getS());
                            event.setAlarmtype(map.get("alarmtype").getN());
                            event.setAlarmlevel(map.get("alarmlevel").getN());
                            event.setMedianum(map.get("medianum").getN());
                            event.setChannel(map.get("channel").getN());
                            event.setMediaext(map.get("mediaext").getS());
                            event.setAlarmdata(map.get("alarmdata").getS());
                            // Items from DynamoDB are tagged VVNAT, so a later click on one marks
                            // it read through DynamoDBManager.updateStatus rather than over HTTP.
                            event.setP2PType(Constants.P2PType_VVNAT);
                            event.setDeviceName("此处需要获取VSS对应的设备名称");
                            listEvent.add(event);
                            listMediaKey.add(map.get("mediakey").getS());
                        }
                    }
                    // Swaps the footer's progress bar back for its text now that the page has
                    // arrived.
                    pb_load_more.setVisibility(View.GONE);
                    tv_loadmore.setVisibility(View.VISIBLE);
                    showFooterState();
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 1:
                    // An empty page (not a failed request) ends MN paging.
                    if (null != msg.obj) {
                        _MNMsgHaveLoadAll = true;
                        // With 0 events the footer keeps "No events".
                        if (listEvent.size() != 0) {
                            showFooterState();
                        }
                    }
                    tv_loadmore.setVisibility(View.VISIBLE);
                    pb_load_more.setVisibility(View.GONE);
                    break;
                case 2:
                    // MN events come already built by HttpCenter and are only filtered against
                    // listMediaKey before being added.
                    List<Event> items = (List<Event>) msg.obj;
                    for (int n = 0; n < items.size(); n++) {
                        if (listMediaKey.contains(items.get(n).getMediakey()) == false) {
                            Event event = items.get(n);
                            listEvent.add(event);
                            listMediaKey.add(items.get(n).getMediakey());
                        }
                    }
                    pb_load_more.setVisibility(View.GONE);
                    tv_loadmore.setVisibility(View.VISIBLE);
                    // A full page may have more behind it, so only a short page ends MN paging.
                    if (items.size() < _MNMsgPageSize) {
                        _MNMsgHaveLoadAll = true;
                    } else {
                        _MNMsgPageIndex++;
                    }
                    showFooterState();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; all view lookups wait for onActivityCreated, which needs
        // getView().
        return inflater.inflate(R.layout.fragment_event, container, false);
    }


    /**
     * Reverse lookup in _MNNameUUIDList that returns the first UUID mapped to strDevName, or ""
     * when no device has that name. If two devices share a name, which UUID comes back depends on
     * the HashMap's iteration order.
     */
    private String getDeviceSN(String strDevName) {
        String strRet = "";
        if (_MNNameUUIDList.containsValue(strDevName)) {
            Iterator iter = _MNNameUUIDList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                if (strDevName.equals((String) val)) {
                    strRet = (String) key;
                    break;
                }
            }
        }
        return strRet;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shared device database and settings, used here for the device list, the default view and
        // the unread flag.
        p2pdb = P2PDBManger.getInstance(getActivity());
        profile = Profile.getInstance(getActivity());
        Calendar c = Calendar.getInstance();
        this.year = c.get(Calendar.YEAR);
        this.month = c.get(Calendar.MONTH);
        this.day = c.get(Calendar.DAY_OF_MONTH);
        this.hour = c.get(Calendar.HOUR_OF_DAY);
        this.minute = c.get(Calendar.MINUTE);
        bundle = savedInstanceState;
        // Fresh lists replace the static ones, so DeleteAlarmRecordHandler from here on works on
        // this fragment's lists.
        listEvent = new ArrayList<Event>();
        listMediaKey = new ArrayList<String>();
        navigation = (UINavigationBar) getView().findViewById(R.id.navigation_fragment_event);
        navigation.getBtn_left().setOnClickListener(onClick);
        navigation.getBtn_right().setOnClickListener(onClick);
        listVVNATP2P = new ArrayList<String>();
        listAllP2P = new ArrayList<String>();
        listMNP2P = new ArrayList<String>();
        // Sorts each device's UUID by type and records its name for the dialog, the same pass that
        // onRefresh, initLv and createDialog repeat.
        List<DeviceInfo> listDevice = p2pdb.getP2PDeviceList();
        for (DeviceInfo deviceInfo : listDevice) {
            if (deviceInfo.getP2PType() != Constants.P2PType_MN) {
                listVVNATP2P.add(deviceInfo.getUuid());
            } else {
                listMNP2P.add(deviceInfo.getUuid());
            }
            listAllP2P.add(deviceInfo.getDevname());
            _MNNameUUIDList.put(deviceInfo.getUuid(), deviceInfo.getDevname());
        }
        // The footer is inflated without a parent and starts with the no-data text until a query
        // result changes it.
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_refresh_load_more, null);
        tv_loadmore = (TextView) footer.findViewById(R.id.load_more);
        pb_load_more = (ProgressBar) footer.findViewById(R.id.pull_to_refresh_progress);
        lv = (PullToRefreshListView) getView().findViewById(R.id.lv_fragment_event);
        // The adapter shares listEvent, so every change to the list shows only after
        // notifyDataSetChanged.
        adapter = new MyEventAdapter(getActivity(), listEvent, lv);
        lv.addFooterView(footer);
        tv_loadmore.setText(getResources().getString(R.string.p2refresh_footer_nodata));
        lv.setAdapter(adapter);
        // There are three outcomes. Outside default view 0 the refresh ends at once; without a
        // login token it shows a toast and ends; otherwise the device lists are rebuilt and, if
        // any device exists, a first-page query starts.
        lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (profile.getDefaultView() != 0) {
                    lv.onRefreshComplete();
                } else if (Constants.token.equals("")) {
                    Toast.makeText(getActivity(), R.string.sync_login_first, Toast.LENGTH_SHORT).show();
                    lv.onRefreshComplete();
                } else {
                    listVVNATP2P.clear();
                    listAllP2P.clear();
                    listMNP2P.clear();
                    List<DeviceInfo> listDevice = p2pdb.getP2PDeviceList();
                    if (listDevice != null) {
                        for (DeviceInfo deviceInfo : listDevice) {
                            if (deviceInfo.getP2PType() != Constants.P2PType_MN) {
                                listVVNATP2P.add(deviceInfo.getUuid());
                            } else {
                                listMNP2P.add(deviceInfo.getUuid());
                            }
                            listAllP2P.add(deviceInfo.getDevname());
                            _MNNameUUIDList.put(deviceInfo.getUuid(), deviceInfo.getDevname());
                        }
                    }
                    // With no devices there is nothing to query, so the spinner is stopped at
                    // once.
                    if (listAllP2P.size() == 0) {
                        lv.onRefreshComplete();
                    } else {
                        // A refresh drops the time filters, while the device filter and
                        // strChannelList stay in effect.
                        beginTime = "";
                        MNbeginTime = "";
                        endTime = "";
                        MNendTime = "";
                        if (profile.getHasUnread()) {
                            profile.setHasUnread(false);
                            profile.flush();
                        }
                        new MyAsyncTask().execute();
                        // If MyAsyncTask has not finished within 30 seconds, timeHandler1 stops
                        // the spinner.
                        timer1 = new Timer();
                        timer1.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timeHandler1.sendEmptyMessage(TIME_OUT);
                            }
                        }, 30000);
                    }
                }
            }
        });
        initLvListener();
        // Each creation starts MN paging from page 1.
        _MNMsgPageIndex = 1;
        _MNMsgHaveLoadAll = false;
        // Registers this fragment with the Common singleton.
        Common.getInstance().setEventFragment(EventFragment.this);
    }

    /**
     * In default view 0 this shows only the left navigation button and starts a refresh when there
     * are devices; in other views both buttons are hidden. Constants.isInit makes the no-login
     * toast appear only on the first call: a later call without a token falls through to the else
     * branch and starts a refresh.
     */
    public void initLv() {
        if (profile.getDefaultView() == 0) {
            navigation.getBtn_left().setVisibility(View.VISIBLE);
            navigation.getBtn_right().setVisibility(View.GONE);
        } else {
            navigation.getBtn_left().setVisibility(View.GONE);
            navigation.getBtn_right().setVisibility(View.GONE);
        }

        if (profile.getDefaultView() == 0) {
            if (Constants.token.equals("") && Constants.isInit) {
                Constants.isInit = false;
                Toast.makeText(getActivity(), R.string.sync_login_first, Toast.LENGTH_SHORT).show();
                return;
            } else {
                Constants.isInit = false;
                listVVNATP2P.clear();
                listAllP2P.clear();
                listMNP2P.clear();
                List<DeviceInfo> listDevice = p2pdb.getP2PDeviceList();
                for (DeviceInfo deviceInfo : listDevice) {
                    if (deviceInfo.getP2PType() != Constants.P2PType_MN) {
                        listVVNATP2P.add(deviceInfo.getUuid());
                    } else {
                        listMNP2P.add(deviceInfo.getUuid());
                    }
                    listAllP2P.add(deviceInfo.getDevname());
                    _MNNameUUIDList.put(deviceInfo.getUuid(), deviceInfo.getDevname());
                    System.out.println();
                }
                if (listAllP2P.size() != 0) {
                    // Refreshing is left to the list, so the same checks as onRefresh apply to
                    // what follows.
                    lv.pullToRefreshManually();
                }
            }
        }
    }

    /**
     * Resets the list, MN paging, the name map, the device and channel filters and the MN time
     * bounds, and sets lastKeyEvaluated to null. The footer then reads no-data until the next
     * query fills it.
     */
    public void clearEventList() {
        listEvent.clear();
        listMediaKey.clear();
        _MNMsgPageIndex = 1;
        _MNMsgHaveLoadAll = false;
        _MNNameUUIDList.clear();
        strChannelList = "";
        strChannel = "";
        checkedChannels.clear();
        devicesn = "";
        MNbeginTime = "";
        MNendTime = "";
        lastKeyEvaluated = null;
        tv_loadmore.setText(R.string.p2refresh_footer_nodata);
        adapter.notifyDataSetChanged();
        devicesn = "";
        strChannelList = "";
    }

    /**
     * The footer says all events are loaded only when both sources are done, as its click checks:
     * no next DynamoDB page and MN paging complete. Whichever reply comes last sets it.
     */
    private void showFooterState() {
        // For example, a null lastKeyEvaluated together with finished MN paging shows the
        // loaded-all text; a pending DynamoDB key or MN page shows click-to-load-more.
        if ((null == lastKeyEvaluated) && (_MNMsgHaveLoadAll == true)) {
            tv_loadmore.setText(getResources().getString(R.string.p2refresh_footer_load_all));
        } else {
            tv_loadmore.setText(getResources().getString(R.string.p2refresh_end_click_load_more));
        }
    }

    /**
     * Runs the MN HTTP query on a new thread. The static page index and page size are read when
     * the thread runs, and the reply goes back to handler as what 2 when there are events or what
     * 1 when the result is null or empty.
     */
    private void StartQueryMNAlarmMessage(final String strUUID, final String strChannelList, final String strBeginTime, final String strEndTime) {
        new Thread() {
            public void run() {
                List<Event> lstMsgRet = HttpCenter.QueryMNEventMessageRecord(Constants.MN_userid, strUUID, strChannelList, strBeginTime, strEndTime, _MNMsgPageSize, _MNMsgPageIndex);
                if ((null != lstMsgRet) && (lstMsgRet.size() > 0)) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = lstMsgRet;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = lstMsgRet;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Builds the filter dialog with a device list, a channel list, a date and begin/end times. The
     * chosen date, times and device are kept in Constants, so a reopened dialog shows the previous
     * choices, while the fields here hold the values the queries use.
     */
    private Dialog createDialog() {
        View view = getLayoutInflater(bundle).inflate(R.layout.query_dialog, null);
        final TextView tvDevice = (TextView) view.findViewById(R.id.tv_devicesn_query_dialog);
        final TextView tvTime = (TextView) view.findViewById(R.id.tv_time_query_dialog);
        final ListView lvDevice = (ListView) view.findViewById(R.id.lv_devicesn_query_dialog);
        final TextView tvDate = (TextView) view.findViewById(R.id.tv_date_query_dialog);
        final TextView tvBegin = (TextView) view.findViewById(R.id.tv_begin_query_dialog);
        final TextView tvEnd = (TextView) view.findViewById(R.id.tv_end_query_dialog);
        final TextView tvDevicesn = (TextView) view.findViewById(R.id.tv_devicesn_confirm_query_dialog);
        final ListView lv_channel = (ListView) view.findViewById(R.id.lv_channel_dialog);
        Button btnCancel = (Button) view.findViewById(R.id.button_cancel_query_dialog);
        Button btnConfirm = (Button) view.findViewById(R.id.button_confirm_query_dialog);
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_time_query_dialog);
        final View line = view.findViewById(R.id.line);
        // An empty Constants.date means no date was picked yet, so the date shows today.
        if (Constants.date.equals("")) {
            tvDate.setText(TimeUtil.getCurrentDate());
        } else {
            tvDate.setText(Constants.date);
        }
        // Opening the dialog clears the time filters. They are set again only when the time
        // section is opened or a picker value is accepted.
        devicesn = "";
        beginTime = "";
        MNbeginTime = "";
        endTime = "";
        MNendTime = "";
        final Dialog dialog = new Dialog(getActivity(), R.style.query_dialog);
        dialog.setContentView(view);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Places the dialog at the top of the screen, 65 dp down, converted to pixels for the
        // current density.
        params.x = 0;
        params.gravity = Gravity.TOP;
        params.y = DensityUtil.dip2px(getActivity(), 65);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Shows the device list and hides the chosen-device line, the channel list and
                    // the time section.
                    case R.id.tv_devicesn_query_dialog:
                        tvDevicesn.setVisibility(View.GONE);
                        lv_channel.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                        lvDevice.setVisibility(View.VISIBLE);
                        layout.setVisibility(View.GONE);
                        break;
                    // Opening the time section rebuilds all four time bounds from the shown date,
                    // begin and end, so the default times act as a filter even when no picker is
                    // touched.
                    case R.id.tv_time_query_dialog:
                        tvDevicesn.setVisibility(View.GONE);
                        lv_channel.setVisibility(View.GONE);
                        lvDevice.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                        layout.setVisibility(View.VISIBLE);
                        String temp_beginTime = tvDate.getText().toString() + " " + tvBegin.getText().toString();
                        String temp_endTime = tvDate.getText().toString() + " " + tvEnd.getText().toString();
                        beginTime = TimeUtil.transUTC(temp_beginTime + ":00", true);
                        endTime = TimeUtil.transUTC(temp_endTime + ":00", true);
                        MNbeginTime = TimeUtil.transUTC(temp_beginTime + ":00", false);
                        MNendTime = TimeUtil.transUTC(temp_endTime + ":00", false);
                        break;
                    case R.id.tv_date_query_dialog:
                        // monthOfYear counts from 0, so 1 is added and values below 10 get a
                        // leading zero: monthOfYear 2 and dayOfMonth 7 give "03" and "07".
                        DatePickerDialog date = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String monthStr = (monthOfYear + 1) + "";
                                if ((monthOfYear + 1) < 10) {
                                    monthStr = "0" + monthStr;
                                }
                                String dayStr = dayOfMonth + "";
                                if (dayOfMonth < 10) {
                                    dayStr = "0" + dayStr;
                                }
                                String date = year + "-" + monthStr + "-" + dayStr;
                                tvDate.setText(date);
                                Constants.date = date;
                                String temp_beginTime = date + " " + tvBegin.getText().toString();
                                String temp_endTime = date + " " + tvEnd.getText().toString();
                                beginTime = TimeUtil.transUTC(temp_beginTime + ":00", true);
                                endTime = TimeUtil.transUTC(temp_endTime + ":00", true);
                                MNbeginTime = TimeUtil.transUTC(temp_beginTime + ":00", false);
                                MNendTime = TimeUtil.transUTC(temp_endTime + ":00", false);
                            }
                        }, year, month, day);
                        date.show();
                        break;
                    case R.id.tv_begin_query_dialog:
                        TimePickerDialog timePicker1 = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String hourStr = hourOfDay + "";
                                if (hourOfDay < 10) {

                                    hourStr = "0" + hourStr;
                                }
                                String minuteStr = minute + "";
                                if (minute < 10) {
                                    minuteStr = "0" + minuteStr;
                                }
                                String temp_beginTime = hourStr + ":" + minuteStr;
                                // The new begin time is accepted only if compareTime(begin, end)
                                // is true. Otherwise the old value stays and a toast explains why,
                                // so begin never passes end through this picker.
                                boolean isOK = TimeUtil.compareTime(temp_beginTime, tvEnd.getText().toString());
                                if (isOK) {
                                    tvBegin.setText(temp_beginTime);
                                    Constants.begin_time = temp_beginTime;
                                    beginTime = TimeUtil.transUTC(tvDate.getText().toString() + " " + temp_beginTime + ":00", true);
                                    MNbeginTime = TimeUtil.transUTC(tvDate.getText().toString() + " " + temp_beginTime + ":00", false);
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.start_before_end), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, hour, minute, true);
                        timePicker1.show();
                        break;
                    case R.id.tv_end_query_dialog:
                        TimePickerDialog timePicker2 = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String hourStr = hourOfDay + "";
                                if (hourOfDay < 10) {

                                    hourStr = "0" + hourStr;
                                }
                                String minuteStr = minute + "";
                                if (minute < 10) {
                                    minuteStr = "0" + minuteStr;
                                }
                                String temp_endTime = hourStr + ":" + minuteStr;
                                // Mirror of the begin picker, with the new end time as the second
                                // argument of compareTime.
                                boolean isOK = TimeUtil.compareTime(tvBegin.getText().toString(), temp_endTime);
                                if (isOK) {
                                    tvEnd.setText(temp_endTime);
                                    Constants.end_time = temp_endTime;
                                    endTime = TimeUtil.transUTC(tvDate.getText().toString() + " " + temp_endTime + ":00", true);
                                    MNendTime = TimeUtil.transUTC(tvDate.getText().toString() + " " + temp_endTime + ":00", false);
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.end_after_start), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, hour, minute, true);
                        timePicker2.show();
                        break;
                    case R.id.button_cancel_query_dialog:
                        // Cancel clears the device and channel filters and lists the first pages
                        // anew, as a refresh does (which also clears the times).
                        devicesn = "";
                        Constants.devicesn = "";
                        strChannelList = "";
                        checkedChannels.clear();
                        dialog.dismiss();
                        lv.pullToRefreshManually();
                        break;
                    case R.id.button_confirm_query_dialog:
                        // Without a login token the dialog only closes, and no query runs.
                        if (Constants.token.equals("")) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.sync_login_first), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } else {
                            if (checkedChannels.size() > 0) {
                                // starts as null, so the joined string begins with "null," which is cut off below
                                strChannel = null;
                                for (String str : checkedChannels) {
                                    strChannel += "," + str;
                                }
                                checkedChannels.clear();
                                // For example, checked positions "2" then "0" build "null,2,0",
                                // and cutting the first five characters leaves "2,0".
                                strChannelList = strChannel.substring(5, strChannel.length());
                            } else {
                                strChannelList = "";
                            }
                            // The device comes from Constants.devicesn, which a device pick sets
                            // or createDialog defaults to the first non-MN UUID.
                            devicesn = Constants.devicesn;
                            _MNMsgPageIndex = 1;
                            _MNMsgHaveLoadAll = false;

                            // For a known UUID the time bounds are rebuilt from the stored begin
                            // and end times. The DynamoDB bounds go through transUTC, while the MN
                            // bounds keep the local date and time text.
                            if (true == _MNNameUUIDList.containsKey(devicesn)) {
                                beginTime = TimeUtil.transUTC(tvDate.getText().toString() + " " + Constants.begin_time + ":00", true);
                                endTime = TimeUtil.transUTC(tvDate.getText().toString() + " " + Constants.end_time + ":00", true);
                                MNbeginTime = tvDate.getText().toString() + " " + Constants.begin_time + ":00";
                                MNendTime = tvDate.getText().toString() + " " + Constants.end_time + ":00";
                            }
                            // With no device chosen no query runs, and the dialog just closes.
                            if (!devicesn.equals("")) {
                                timer2 = new Timer();
                                timer2.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timeHandler2.sendEmptyMessage(TIME_OUT);
                                    }
                                }, 45000);
                                // Puts the list into its refreshing state while the filtered query
                                // runs, and timer2 above ends it if no result arrives within 45
                                // seconds.
                                lv.refreshWithTime();
                                new AsyncTask<Void, Void, List<Map<String, AttributeValue>>>() {

                                    @Override
                                    protected List<Map<String, AttributeValue>> doInBackground(Void... params) {
                                        QueryResult result = null;
                                        // Cleared before the query so that a failed or skipped
                                        // query leaves no next page behind.
                                        lastKeyEvaluated = null;
                                        try {
                                            // A devicesn missing from the name map skips DynamoDB,
                                            // so the result is null and only MN replies fill the
                                            // list.
                                            if (true == _MNNameUUIDList.containsKey(devicesn)) {
                                                if (beginTime.equals("")) {
                                                    result = DynamoDBManager.getListByDevice(null, devicesn, listVVNATP2P);
                                                } else {
                                                    result = DynamoDBManager.getListWithTimeByDevice(devicesn, beginTime, endTime, null);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (null != result) {
                                            items = result.getItems();
                                            lastKeyEvaluated = result.getLastEvaluatedKey();
                                            return items;
                                        } else {
                                            return null;
                                        }
                                    }

                                    protected void onPostExecute(List<Map<String, AttributeValue>> result) {
                                        // A finished filtered query, with results or none,
                                        // cancels the 45 second fallback.
                                        if (null != timer2) {
                                            timer2.cancel();
                                            timer2 = null;
                                        }
                                        // The old list is cleared only now, after the query
                                        // returned. Since handler runs its replies after this
                                        // method returns on the same thread, DynamoDB items are
                                        // added before any MN events.
                                        listEvent.clear();
                                        listMediaKey.clear();
                                        StartQueryMNAlarmMessage(devicesn, strChannelList, MNbeginTime, MNendTime);
                                        if (result != null) {

                                            for (Map<String, AttributeValue> map : result) {
                                                if (!listMediaKey.contains(map.get("mediakey").getS())) {
                                                    Event event = new Event();
                                                    event.setStatus(map.get("status").getN());
                                                    event.setMediakey(map.get("mediakey").getS());
                                                    event.setDevicesn(map.get("devicesn").getS());
                                                    event.setExpiretime(map.get("expiretime").getS());
                                                    event.setAlarmtime(map.get("alarmtime").getS());
                                                    event.setAlarmtype(map.get("alarmtype").getN());
                                                    event.setAlarmlevel(map.get("alarmlevel").getN());
                                                    event.setMedianum(map.get("medianum").getN());
                                                    event.setChannel(map.get("channel").getN());
                                                    event.setMediaext(map.get("mediaext").getS());
                                                    event.setAlarmdata(map.get("alarmdata").getS());
                                                    listEvent.add(event);
                                                    listMediaKey.add(map.get("mediakey").getS());
                                                }
                                            }
                                            Log.e("TAG", "success");
                                            // The footer state is updated only when events were
                                            // added; with none it keeps its earlier text.
                                            if (listEvent.size() != 0) {
                                                showFooterState();
                                            }

                                            footer.setVisibility(View.VISIBLE);
                                            adapter.notifyDataSetChanged();
                                            lv.onRefreshComplete(getResources().getString(R.string.p2refresh_head_last_update) + TimeUtil.getCurrentTime());
                                        } else {
                                            // With no DynamoDB result the footer reads no-data,
                                            // though MN replies may still add events after this.
                                            tv_loadmore.setText(getResources().getString(R.string.p2refresh_footer_nodata));
                                            footer.setVisibility(View.VISIBLE);
                                            adapter.notifyDataSetChanged();
                                            lv.onRefreshComplete(getResources().getString(R.string.p2refresh_head_last_update) + TimeUtil.getCurrentTime());
                                        }
                                    }
                                }.execute();

                            }
                            dialog.dismiss();

                        }
                        break;
                }
            }
        };
        tvDevice.setOnClickListener(onClickListener);
        tvTime.setOnClickListener(onClickListener);
        tvDate.setOnClickListener(onClickListener);
        tvBegin.setOnClickListener(onClickListener);
        // Begin and end show the times stored in Constants from earlier pickers.
        tvBegin.setText(Constants.begin_time);
        tvEnd.setOnClickListener(onClickListener);
        tvEnd.setText(Constants.end_time);
        btnCancel.setOnClickListener(onClickListener);
        btnConfirm.setOnClickListener(onClickListener);
        // The device lists are rebuilt so the dialog shows the current devices.
        listVVNATP2P.clear();
        listMNP2P.clear();
        listAllP2P.clear();
        final List<DeviceInfo> listDevice = p2pdb.getP2PDeviceList();
        for (DeviceInfo deviceInfo : listDevice) {
            if (deviceInfo.getP2PType() != Constants.P2PType_MN) {
                listVVNATP2P.add(deviceInfo.getUuid());
            } else {
                listMNP2P.add(deviceInfo.getUuid());
            }
            listAllP2P.add(deviceInfo.getDevname());
            _MNNameUUIDList.put(deviceInfo.getUuid(), deviceInfo.getDevname());
        }
        // If no device was chosen yet, the first non-MN UUID becomes the default. With only MN
        // devices Constants.devicesn stays empty.
        if ((listVVNATP2P.size() > 0) || (listMNP2P.size() > 0)) {
            if (Constants.devicesn.equals("")) {
                if (listVVNATP2P.size() > 0) {
                    Constants.devicesn = listVVNATP2P.get(0);
                }
            }
        }
        // A local adapter for device names, separate from the event adapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_devicesn, R.id.tv_item_devicesn, listAllP2P);
        lvDevice.setAdapter(adapter);
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getnChnNum must hold a decimal number; it sets how many channel rows are shown.
                int channelNum = Integer.parseInt(listDevice.get(position).getnChnNum());
                // listDevice and listAllP2P share one order, so the clicked position gives both
                // the device and its name.
                devicesn = listDevice.get(position).getUuid();
                TextView tv = (TextView) view.findViewById(R.id.tv_item_devicesn);
                String temp_deviceName = tv.getText().toString();
                // Constants.devicesn gets the UUID found by the device name, or the name itself
                // when no UUID maps to it.
                String temp_devicesn = getDeviceSN(temp_deviceName);
                if(temp_devicesn.trim().length() == 0){
                    temp_devicesn = temp_deviceName;
                }
                tvDevicesn.setText(temp_deviceName);
                edc.clear();
                checkedChannels.clear();
                Constants.devicesn = temp_devicesn;
                lvDevice.setVisibility(View.GONE);
                line.setVisibility(View.VISIBLE);
                tvDevicesn.setVisibility(View.VISIBLE);
                lv_channel.setVisibility(View.VISIBLE);
                EventDialogChannelAdapter adapter = new EventDialogChannelAdapter(getActivity(), edc);
                lv_channel.setAdapter(adapter);
                boolean isChecked = false;
                // Rows are labelled from 1 to channelNum and start unchecked; channelNum 4 gives
                // four rows.
                for (int i = 1; i < channelNum + 1; i++) {
                    edc.add(new EventDiaLogChannel(getResources().getString(
                            R.string.home_chn)
                            + " " + i, R.drawable.home_channel_unchecked, isChecked));
                }
                lv_channel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // Toggles the tapped row. Unchecking removes its position string from
                        // checkedChannels, and checking appends it, so tapping row 0 adds "0".
                        boolean _isChecked = edc.get(position).getIsChecked();
                        ImageView checkBox = (ImageView) view.findViewById(R.id.event_dialog_channel_checkbox);
                        EventDiaLogChannel eventDC = edc.get(position);
                        eventDC.setIsChecked(!_isChecked);
                        if (_isChecked) {
                            checkBox.setImageResource(R.drawable.home_channel_unchecked);
                            eventDC.setCheckbox(R.drawable.home_channel_unchecked);
                            // A position is only added while its row is unchecked, so
                            // checkedChannels holds at most one copy of it.
                            for (int i = 0; i < checkedChannels.size(); i++) {
                                String item = checkedChannels.get(i);
                                if (item.equals(Integer.toString(position))) {
                                    checkedChannels.remove(i);
                                }
                            }
                        } else {
                            checkBox.setImageResource(R.drawable.home_channel_checked);
                            eventDC.setCheckbox(R.drawable.home_channel_checked);
                            checkedChannels.add(Integer.toString(position));
                        }
                        edc.set(position, eventDC);
                    }
                });

            }
        });
        return dialog;
    }

    /**
     * Item clicks act only in default view 0. The footer loads the next page of each source, and
     * any other row opens that event's details.
     */
    public void initLvListener() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                if (profile.getDefaultView() == 0) {
                    if (view == footer) {

                        // The same both-done test as showFooterState, so the toast and the footer
                        // text agree.
                        if ((null == lastKeyEvaluated) && (_MNMsgHaveLoadAll == true)) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.p2refresh_footer_load_all), Toast.LENGTH_SHORT).show();
                        } else {
                            // The progress bar replaces the footer text until a reply arrives
                            // through handler.
                            pb_load_more.setVisibility(View.VISIBLE);
                            tv_loadmore.setVisibility(View.GONE);
                            StartQueryMNAlarmMessage(devicesn, strChannelList, MNbeginTime, MNendTime);
                            // DynamoDB is asked only when a next key exists; the MN query above is
                            // made either way.
                            if (lastKeyEvaluated != null) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        QueryResult result = null;
                                        try {
                                            // A non-empty beginTime selects the time-bounded
                                            // query, continuing from lastKeyEvaluated in both
                                            // cases.
                                            if (beginTime.equals("")) {
                                                result = DynamoDBManager
                                                        .getListByDevice(
                                                                lastKeyEvaluated,
                                                                devicesn, listVVNATP2P);
                                            } else {
                                                result = DynamoDBManager
                                                        .getListWithTimeByDevice(
                                                                devicesn,
                                                                beginTime,
                                                                endTime,
                                                                lastKeyEvaluated);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The new key is saved before posting, so the footer state
                                        // handler computes already reflects this page.
                                        if (null != result) {
                                            lastKeyEvaluated = result
                                                    .getLastEvaluatedKey();
                                            items = result.getItems();
                                            Message msg = new Message();
                                            msg.what = 0;
                                            msg.obj = items;
                                            handler.sendMessage(msg);
                                        }

                                    }
                                }.start();
                            }
                        }
                    } else {

                        // List rows are one ahead of listEvent, so position 0 is ignored and row n
                        // shows listEvent n - 1.
                        if (position != 0) {
                            Event event = listEvent.get(position - 1);
                            final String devicesn = event.getDevicesn();
                            final String alarmtime = event.getAlarmtime();
                            final int p2pType = event.getP2PType();
                            final String strMID = event.getMediakey();
                            // Status "0" marks an unread event. It is set to "1" at once, and the
                            // read mark is sent on a background thread: MN events over HTTP by
                            // media key, the others through DynamoDB by device and alarm time.
                            if (event.getStatus().equals("0")) {
                                event.setStatus("1");
                                new Thread() {
                                    public void run() {
                                        if (p2pType == Constants.P2PType_MN) {
                                            HttpCenter.readMNDeviceAlarmMessage(strMID, "", Constants.MN_userid);
                                        } else {
                                            DynamoDBManager.updateStatus(devicesn, alarmtime);
                                        }
                                    }
                                }.start();

                            }
                            // Hides the unread marker on the clicked row without waiting for the
                            // adapter.
                            LinearLayout unreadLayout = (LinearLayout) view.findViewById(R.id.layout_unread_message_item_layout);
                            unreadLayout.setVisibility(View.INVISIBLE);
                            TextView tv_msg = (TextView) view.findViewById(R.id.msgtext_message_item_layout);
                            TextView tv_time = (TextView) view.findViewById(R.id.time_message_item_layout);
                            String time = tv_time.getText().toString();
                            String msg = tv_msg.getText().toString();
                            // medianum parses to 0 when it is not a number. The last picture's key
                            // is mediakey_(num - 1): key "a:b" with num 1 gives "a:b_0", and the
                            // local name "a_b_0.png".
                            int num = SystemUtils.ConvertObjectToInt(event.getMedianum(), 0);
                            String pic = event.getMediakey() + "_" + (num - 1);
                            // MN events carry the picture's whole address in mediaext.
                            String url = p2pType == Constants.P2PType_MN ? event.getMediaext() : pic + event.getMediaext();

                            String pic_local = pic.replace(":", "_") + ".png";
                            Intent intent = new Intent(getActivity(), EventDetailActivity.class);
                            intent.putExtra("alarmtime", event.getAlarmtime());
                            intent.putExtra("devicesn", event.getDevicesn());
                            intent.putExtra("alarmtype", event.getAlarmtype());
                            intent.putExtra("alarmdata", event.getAlarmdata());
                            intent.putExtra("MNAlarmURL",event.getMNAlarmRecordURL());
                            intent.putExtra("P2PType",event.getP2PType());
                            intent.putExtra("UUID",event.getDevicesn());
                            intent.putExtra("MNAlarmLen",event.getMNAlarmRecordLen());
                            intent.putExtra("MNMediaKey",event.getMediakey());
                            // With no media the detail screen gets empty url and pic_local values.
                            if (num != 0) {
                                intent.putExtra("url", url);
                                intent.putExtra("pic_local", pic_local);
                            } else {
                                intent.putExtra("url", "");
                                intent.putExtra("pic_local", "");
                            }
                            intent.putExtra("msg", msg);
                            intent.putExtra("time", time);
                            startActivity(intent);
                        }
                    }

                }
            }
        });
    }

    public void DoFinish() {
    }

    /**
     * The first-page query of a pull-to-refresh. It runs DynamoDB in the background, then on the
     * main thread rebuilds the list and starts the MN query.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, List<Map<String, AttributeValue>>> {

        @Override
        protected List<Map<String, AttributeValue>> doInBackground(
                Void... params) {
            QueryResult result = null;
            // Reset first so that no stale next-page key outlives a failed query.
            lastKeyEvaluated = null;
            // DynamoDB is only queried when at least one non-MN device exists. Otherwise null is
            // returned and only the MN messages are listed.
            if (listVVNATP2P.size() > 0) {
                try {

                    result = DynamoDBManager.getListByDevice(null, devicesn, listVVNATP2P);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != result) {
                    items = result.getItems();
                    lastKeyEvaluated = result.getLastEvaluatedKey();
                    Log.e("LAST", "success");
                    return items;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Map<String, AttributeValue>> result) {
            // A finished refresh, with results or none, cancels the 30 second fallback so it does
            // not end a later refresh early.
            if (null != timer1) {
                timer1.cancel();
                timer1 = null;
            }
            // The list is cleared only after the query returned, so the old events stay visible
            // while the refresh runs.
            listEvent.clear();
            listMediaKey.clear();
            // A refresh restarts MN paging at page 1 before the MN query below.
            _MNMsgPageIndex = 1;
            _MNMsgHaveLoadAll = false;
            // MN replies arrive through handler after this method returns, so they are added after
            // this DynamoDB page.
            StartQueryMNAlarmMessage(devicesn, strChannelList, MNbeginTime, MNendTime);
            adapter.notifyDataSetChanged();
            if (result != null) {
                for (Map<String, AttributeValue> map : result) {
                    if (!listMediaKey.contains(map.get("mediakey").getS())) {
                        Event event = new Event();
                        event.setStatus(map.get("status").getN());
                        event.setMediakey(map.get("mediakey").getS());
                        event.setDevicesn(map.get("devicesn").getS());
                        event.setExpiretime(map.get("expiretime").getS());
                        event.setAlarmtime(map.get("alarmtime").getS());
                        event.setAlarmtype(map.get("alarmtype").getN());
                        event.setAlarmlevel(map.get("alarmlevel").getN());
                        event.setMedianum(map.get("medianum").getN());
                        event.setChannel(map.get("channel").getN());
                        event.setMediaext(map.get("mediaext").getS());
                        event.setAlarmdata(map.get("alarmdata").getS());
                        event.setP2PType(Constants.P2PType_VVNAT);
                        event.setDeviceName("此处需要获取VSS对应的设备名称");
                        listEvent.add(event);
                        listMediaKey.add(map.get("mediakey").getS());
                    }
                }
                if (listEvent.size() != 0) {
                    // With 0 events the footer text is left as it was.
                    showFooterState();
                }
                footer.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                lv.onRefreshComplete(getResources().getString(R.string.p2refresh_head_last_update) + TimeUtil.getCurrentTime());
            } else {
                lv.onRefreshComplete(getResources().getString(R.string.p2refresh_head_last_update) + TimeUtil.getCurrentTime());

            }
        }
    }

    /**
     * Navigation buttons are told apart by their tag, read as an int with 0 as default: 1 opens
     * the query dialog in default view 0 and shows an alert in other views, and 2 opens the push
     * setup screen.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int tag = SystemUtils.ConvertObjectToInt(v.getTag(), 0);
            switch (tag) {
                case 1:
                    if (profile.getDefaultView() != 0) {
                        FLAlertView.showAlertDialog(getActivity(), R.string.query_dialog_not_support);
                    } else {
                        dialog = createDialog();
                        dialog.show();
                    }

                    break;
                case 2:
                    Intent intent = new Intent(getActivity(), PushSetupActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

}

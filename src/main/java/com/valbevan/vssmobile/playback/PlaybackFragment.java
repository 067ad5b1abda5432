/*
 * Lets the user choose a device, a channel, a day and a start and end time, then searches for
 * recorded video files and lists them, and starts BackPlayerActivity when a row is tapped. The
 * search runs on a background thread and takes one of two paths. Devices that are not of the MN
 * type go through Zlvss and are polled until the listener callback sets m_isRevFile. MN devices go
 * through the P2P SDK, whose results are parsed by VideoBackHandler, with a 10-second Timer as a
 * fallback. Both paths fill m_list, which is shared with Common and drawn by ListViewAdapter. The
 * date, time and selection fields written by the pickers and spinners are later read by the search
 * thread and by the row click.
 */
package com.valbevan.vssmobile.playback;

import P2P.SDK;
import P2P.ViESurfaceRenderer;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.common.FLAlertView;
import com.valbevan.vssmobile.db.DeviceInfoDBManager;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.db.P2PDBManger;
import com.valbevan.vssmobile.entity.DevCart;
import com.valbevan.vssmobile.entity.DeviceAudioConfig;
import com.valbevan.vssmobile.entity.DeviceCloudStorageConfig;
import com.valbevan.vssmobile.entity.DeviceInfo;
import com.valbevan.vssmobile.entity.DevicePushConfig;
import com.valbevan.vssmobile.entity.DirInfo;
import com.valbevan.vssmobile.libzlvss.DevConfigListener;
import com.valbevan.vssmobile.libzlvss.DevManagerListener;
import com.valbevan.vssmobile.libzlvss.Zlvss;
import com.valbevan.vssmobile.playview.BackPlayerActivity;
import com.valbevan.vssmobile.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackFragment extends Fragment implements DevManagerListener,
        DevConfigListener {
    private Zlvss m_zlvss = null;
    private Bundle m_bundle = null;
    List<DeviceInfo> m_devicesList = null;
    private View m_rootView = null;
    private String startTime;
    private String endTime;
    private TextView m_dayView = null;
    private TextView m_startTimeView = null;
    private TextView m_endTimeView = null;
    private Spinner m_deviceSpinner = null;
    /**
     * Index into m_devicesList, or -1 while the spinner shows its prompt row; it is always the
     * spinner position minus one.
     */
    private int m_selectedIndex = -1;
    private Spinner m_channelsSpinner = null;
    /**
     * Zero-based channel index, or -1 for the prompt row; channel numbers sent to devices are this
     * value plus one.
     */
    private int m_selectedChannelIndex = -1;
    SpinnerAdapter m_spinnerAdapter = null;
    private TextView m_searchView = null;
    private ListView m_listView = null;
    private ListViewAdapter m_listViewAdapter = null;
    private List<DirInfo> m_list = null;
    ProgressDialog m_dialog = null;
    /**
     * m_month is kept 1-based (1-12), unlike Calendar and DatePickerDialog, which count months
     * from zero.
     */
    private int m_year = 0;
    private int m_month = 0;
    private int m_day = 0;

    private int m_start_hour = 0;
    private int m_start_minute = 0;
    private int m_start_second = 0;
    /**
     * The defaults 23:59:59 make the end of the range cover the rest of the day until the user
     * picks an end time.
     */
    private int m_end_hour = 23;
    private int m_end_minute = 59;
    private int m_end_second = 59;
    /**
     * Return value of the Zlvss search call; searchHandler treats any negative value as a failed
     * request.
     */
    private int m_search_state = 0;
    /**
     * Written by devManager_didReceivedVideoFileResult and read by the polling loop in
     * btnSearchClick, so it connects the listener callback to the search thread.
     */
    private boolean m_isRevFile = false;
    /**
     * Last sub ability reported through devConfig_didReceivedSubAbility; it is handed to the
     * player as the "subAbility" extra.
     */
    private boolean subAbility = false;
    /**
     * Set only on the MN search path; a null value tells both handlers that the timeout is already
     * settled.
     */
    private Timer timeOut;
    private P2PDBManger p2pdb;
    private String sid;
    private LoginDBManager ldb;
    /**
     * Bridges the timer thread to the main thread. Message 0 is forwarded as failure code 6, and
     * the timer is always cancelled and cleared afterwards. A timeout queued just before the
     * list arrived finds the timer already cleared and does nothing.
     */
    private Handler timeOutHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (timeOut == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    videoHandler.sendEmptyMessage(6);
                    break;
            }
            timeOut.cancel();
            timeOut = null;
        }
    };

    public PlaybackFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so that SpinnerAdapter.getView can call getLayoutInflater(m_bundle).
        m_bundle = savedInstanceState;
        View view = inflater.inflate(R.layout.fragment_playback, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // m_zlvss and ldb are assigned in onActivityCreated, which the fragment lifecycle runs
        // before onStart, so they are already set here.
        m_zlvss.setDevManagerListener(this);
        m_zlvss.setDevConfigListener(this);
        // P2P state "1" selects the device list from the P2P database; any other value uses
        // DeviceInfoDBManager.
        if (ldb.getP2PState(1).equals("1")) {
            m_devicesList = this.p2pdb.getP2PDeviceList();
        } else {
            m_devicesList = DeviceInfoDBManager.getDeivceInfoList();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        m_zlvss = Zlvss.getInstance();
        OnSearchClickListener searchlistener = new OnSearchClickListener();
        this.p2pdb = P2PDBManger.getInstance(getActivity());
        this.ldb = LoginDBManager.getInstance(getActivity());
        videoHandler = new VideoBackHandler();
        // This first load uses DeviceInfoDBManager; onStart then reloads the list according to the
        // P2P state.
        m_devicesList = DeviceInfoDBManager.getDeivceInfoList();

        m_list = new ArrayList<DirInfo>();
        //获取当前年月日
        Calendar calendar = Calendar.getInstance();
        m_year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added to match the 1-based m_month used across
        // this class.
        m_month = calendar.get(Calendar.MONTH) + 1;
        m_day = calendar.get(Calendar.DATE);

        // getView() returns the layout that onCreateView inflated, so the finds below run against
        // fragment_playback.
        m_rootView = getView();
        m_dayView = (TextView) m_rootView.findViewById(R.id.playback_search_day_text);
        m_startTimeView = (TextView) m_rootView.findViewById(R.id.playback_search_starttime_text);
        m_endTimeView = (TextView) m_rootView.findViewById(R.id.playback_search_endtime_text);
        m_deviceSpinner = (Spinner) m_rootView.findViewById(R.id.playback_search_device_spinner);
        m_channelsSpinner = (Spinner) m_rootView.findViewById(R.id.playback_search_channel_spinner);
        m_searchView = (TextView) m_rootView.findViewById(R.id.playback_search_btn_text);
        m_listView = (ListView) m_rootView.findViewById(R.id.playback_search_listview);
        m_dayView.setOnClickListener(searchlistener);
        m_startTimeView.setOnClickListener(searchlistener);
        m_endTimeView.setOnClickListener(searchlistener);
        m_searchView.setOnClickListener(searchlistener);

        // Adapter mode 0 lists devices and mode 1 lists channels; each spinner gets a listener of
        // the matching mode.
        deviceAdapter = new SpinnerAdapter(0);
        m_deviceSpinner.setAdapter(deviceAdapter);
        m_deviceSpinner.setOnItemSelectedListener(new OnSpinnerSelectListener(0));

        m_spinnerAdapter = new SpinnerAdapter(1);
        m_channelsSpinner.setAdapter(m_spinnerAdapter);
        m_channelsSpinner.setOnItemSelectedListener(new OnSpinnerSelectListener(1));

        m_dayView.setText(String.format("%d-%02d-%02d",
                m_year, m_month, m_day));

        initPlayBackListView();
        // Registers this fragment with Common, so other code can reach it.
        Common.getInstance().setPlaybackFragment(this);
    }

    private void initPlayBackListView() {
        m_listViewAdapter = new ListViewAdapter();
        m_listView.setAdapter(m_listViewAdapter);
        m_listView.setOnItemClickListener(new OnClickListItemListener());
        m_listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the devices using the same P2P-state rule as onStart and refreshes the device
     * spinner.
     */
    public void initDeviceList() {
        if (ldb.getP2PState(1).equals("1")) {
            m_devicesList = this.p2pdb.getP2PDeviceList();
        } else {
            m_devicesList = DeviceInfoDBManager.getDeivceInfoList();
        }
        // Drops a selection that now points past the end of the list; for example, index 3 with
        // only 3 devices becomes -1.
        if (m_selectedIndex >= m_devicesList.size()) {
            m_selectedIndex = -1;
        }

        deviceAdapter.notifyDataSetChanged();

    }

    private class SpinnerAdapter extends BaseAdapter {
        private int mIndex = 0;

        SpinnerAdapter(int index) {
            mIndex = index;
        }

        @Override
        public int getCount() {
            // The device spinner shows one prompt row plus one row per device. The channel spinner
            // shows the prompt plus the selected device's channel count, or only the prompt when
            // no device is chosen. For example, a device whose getnChnNum is "4" gives 5 rows: the
            // prompt and channels 1 to 4.
            return mIndex == 0 ? m_devicesList.size() + 1
                    : m_selectedIndex == -1 ? 1 : Integer
                    .parseInt(m_devicesList.get(m_selectedIndex).getnChnNum()) + 1;
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is not reused.
            View view = getLayoutInflater(m_bundle).inflate(
                    R.layout.layout_spinner_cell, null);
            if (view != null) {
                TextView textView = (TextView) view
                        .findViewById(R.id.spinner_cell_text);
                if (mIndex == 0) {
                    if (position == 0) {
                        textView.setText(R.string.playback_search_device);
                    } else {
                        // Row 0 is the prompt, so device rows are offset by one: position 2 shows
                        // device index 1.
                        textView.setText(m_devicesList.get(position - 1)
                                .getDevname());
                    }
                } else {
                    if (position == 0) {
                        textView.setText(R.string.playback_search_channel);
                    } else {
                        // The label is the position itself, so row 3 reads "3", which is the
                        // channel number m_selectedChannelIndex + 1 sent later.
                        textView.setText("" + position);
                    }
                }
            }
            return view;
        }
    }

    private class OnSpinnerSelectListener implements AdapterView.OnItemSelectedListener {
        private int mIndex = 0;

        OnSpinnerSelectListener(int index) {
            mIndex = index;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int position, long id) {
            if (mIndex == 0) {
                if (position == 0) {
                    m_selectedIndex = -1;
                } else {
                    // The prompt row takes position 0, so the stored index is the position minus
                    // one.
                    m_selectedIndex = position - 1;
                }

                // The channel spinner's row count depends on m_selectedIndex, so it must be
                // refreshed after the device changes.
                m_spinnerAdapter.notifyDataSetChanged();
            } else {
                if (position == 0) {
                    m_selectedChannelIndex = -1;
                } else {
                    m_selectedChannelIndex = position - 1;
                }
            }

            // Any change of device or channel empties the results, so a row tapped later always
            // belongs to the current selection.
            m_list.clear();
            m_listViewAdapter.notifyDataSetChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    private class OnSearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.playback_search_day_text: {
                    MyDatePickerDialog myDatePickerDialog = new MyDatePickerDialog();
                    // m_month is 1-based and DatePickerDialog expects zero-based months, so March
                    // (3) is passed as 2.
                    int month = m_month == 0 ? m_month : m_month - 1;
                    DatePickerDialog dialog = new DatePickerDialog(
                            getActivity(), myDatePickerDialog, m_year, month, m_day);
                    //显示DatePickerDialog组件
                    dialog.show();
                }
                break;

                case R.id.playback_search_starttime_text: {
                    // Mode 0 writes the start time and mode 1 writes the end time; the pickers
                    // open on the current values and use a 24-hour clock.
                    MyTimePickerDialog dialog = new MyTimePickerDialog(0);
                    TimePickerDialog timeDialog = new TimePickerDialog(
                            getActivity(), dialog, m_start_hour, m_start_minute, true);
                    timeDialog.show();
                }
                break;

                case R.id.playback_search_endtime_text: {
                    MyTimePickerDialog dialog = new MyTimePickerDialog(1);
                    TimePickerDialog timeDialog = new TimePickerDialog(
                            getActivity(), dialog, m_end_hour, m_end_minute, true);
                    timeDialog.show();
                }
                break;

                case R.id.playback_search_btn_text: {
                    btnSearchClick();
                }
                break;
                default:
                    break;
            }
        }
    }

    private class MyTimePickerDialog implements TimePickerDialog.OnTimeSetListener {
        private int mIndex = 0;

        MyTimePickerDialog(int index) {
            mIndex = index;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (mIndex == 0) {
                // The picker has no seconds, so seconds are forced to zero; for example, 9:05
                // shows as "09:05:00" and sets m_start_second to 0.
                String time = String.format("%02d:%02d:%02d", hourOfDay, minute, 0);
                m_start_hour = hourOfDay;
                m_start_minute = minute;
                m_start_second = 0;
                m_startTimeView.setText(time);
            } else {
                String time = String.format("%02d:%02d:%02d", hourOfDay, minute, 0);
                m_end_hour = hourOfDay;
                m_end_minute = minute;
                // Once an end time is picked, the default 59 seconds is lost, so 23:59 becomes
                // 23:59:00.
                m_end_second = 0;
                m_endTimeView.setText(time);
            }
        }
    }

    private class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based; picking the fourth month gives monthOfYear 3, shown and
            // stored as 4.
            String time = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            m_year = year;
            m_month = monthOfYear + 1;
            m_day = dayOfMonth;
            m_dayView.setText(time);
        }
    }

    private class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_list.size();
        }

        @Override
        public Object getItem(int position) {
            return m_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getActivity(), R.layout.layout_playback_list_cell, null);
            DirInfo dir = m_list.get(position);
            // Each row shows the file's full start and end timestamps, for example start 8:15:30
            // and end 8:45:00 as "... 08:15:30 - ... 08:45:00".
            String cell = String.format("%d-%02d-%02d %02d:%02d:%02d - %d-%02d-%02d %02d:%02d:%02d",
                    dir.getDirStartTime_year(),
                    dir.getDirStartTime_month(),
                    dir.getDirStartTime_day(),
                    dir.getDirStartTime_hour(),
                    dir.getDirStartTime_minute(),
                    dir.getDirStartTime_second(),
                    dir.getDirEndTime_year(),
                    dir.getDirEndTime_month(),
                    dir.getDirEndTime_day(),
                    dir.getDirEndTime_hour(),
                    dir.getDirEndTime_minute(),
                    dir.getDirEndTime_second());

            TextView textView = (TextView) view.findViewById(R.id.playback_list_cell_text);
            // On the MN path, the progress dialog is closed when the first result row is drawn.
            // Message 0 in VideoBackHandler closes it itself only for an empty list.
            if (dir.getP2ptype() == Constants.P2PType_MN) {
                if (m_dialog != null && m_dialog.isShowing()) {
                    m_dialog.dismiss();
                }
            }
            textView.setText(cell);
            return view;
        }
    }

    class OnClickListItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            DevCart devCart = new DevCart();
            // A non-empty list exists only after a search with both spinners set, and any
            // selection change clears it, so both indexes are valid here.
            devCart.setDeviceInfo(m_devicesList.get(m_selectedIndex));
            devCart.setChannelNum(m_selectedChannelIndex + 1);
            DirInfo dirInfo = m_list.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("DevCart", devCart);
            bundle.putSerializable("DirInfo", dirInfo);
            // The position is passed as "FileIndex"; it also indexes the list that Common holds
            // from the same search.
            bundle.putInt("FileIndex", position);
            bundle.putBoolean("subAbility", subAbility);

            // When a renderer instance exists, it is switched off play-view mode and its single
            // surface holder is cleared before the player activity starts.
            if (ViESurfaceRenderer.instance != null) {
                ViESurfaceRenderer.instance.SetPlayViewModle(false);
                ViESurfaceRenderer.instance.SetSigleSurfaceHolder(null);
            }
            Intent intent = new Intent();
            intent.setClass(getActivity(), BackPlayerActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Runs on the main thread after the Zlvss wait ends. It always closes the progress dialog
     * first. A negative search state means the request failed. A non-negative state without a
     * received list, or with an empty one, shows a different alert.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (m_dialog != null && m_dialog.isShowing()) {
                m_dialog.dismiss();
            }

            if (m_search_state < 0) {
                FLAlertView.showAlertDialog(getActivity(), R.string.alertMsg9);
            } else {
                if (!m_isRevFile || m_list.isEmpty()) {
                    FLAlertView.showAlertDialog(getActivity(), R.string.alertMsg25);
                } else {
                    m_listViewAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Public entry for other code to empty the results and redraw the list.
     */
    public void clearList() {
        m_list.clear();
        m_listViewAdapter.notifyDataSetChanged();
    }

    public void btnSearchClick() {
        // Position 0 on either spinner is its prompt row, so a search needs a real device and a
        // real channel.
        if (m_deviceSpinner.getSelectedItemPosition() == 0 || m_channelsSpinner.getSelectedItemPosition() == 0) {
            FLAlertView.showAlertDialog(getActivity(), R.string.alertMsg2);
        } else {
            // Clears the shared list and the received flag, so the polling loop below waits for a
            // fresh callback and does not accept a result from an earlier search.
            Common.getInstance().setDirList(null);
            m_isRevFile = false;
            m_list.clear();
            m_listViewAdapter.notifyDataSetChanged();

            // Captured as finals for the worker thread; the date and time fields are read later,
            // inside the thread.
            final DeviceInfo devInfo = m_devicesList.get(m_selectedIndex);
            final int channelNum = m_selectedChannelIndex + 1;
            m_dialog = ProgressDialog.show(getActivity(),
                    getActivity().getResources().getString(R.string.HUDTitle),
                    getActivity().getResources().getString(R.string.HUDMsg2));

            new Thread() {
                @Override
                public void run() {
                    if (devInfo.getP2PType() != Constants.P2PType_MN) {
                        System.out.println("xmy vss流程走完");
                        int devID = m_zlvss
                                .devmanager_get_devID_fromDeviceInfo(devInfo);
                        // Asks for the device's abilities before searching; a reply may update
                        // subAbility through devConfig_didReceivedSubAbility.
                        m_zlvss.deviceSetting_searchDeviceAbilityFromDevice_devID(devID);
                        int startYear = m_year;
                        int startMonth = m_month;
                        int startDay = m_day;
                        int startHour = m_start_hour;
                        int startMinute = m_start_minute;
                        int startSecond = m_start_second;
                        // The start and end both use the single chosen day, so a search covers at
                        // most one calendar day.
                        int endYear = m_year;
                        int endMonth = m_month;
                        int endDay = m_day;
                        int endHour = m_end_hour;
                        int endMinute = m_end_minute;
                        int endSecond = m_end_second;
                        System.out.println(" xmy " + channelNum);
                        // The call's return value is stored, but the file list itself arrives
                        // through devManager_didReceivedVideoFileResult.
                        m_search_state = m_zlvss.playback_searchVideoFile_devID(
                                devID, channelNum, startYear, startMonth,
                                startDay, startHour, startMinute, startSecond,
                                endYear, endMonth, endDay, endHour, endMinute,
                                endSecond);
                        int tryCount = 0;
                        // Polls up to 50 times at 100 ms, about 5 seconds, and stops early once
                        // the callback sets m_isRevFile.
                        while (tryCount++ < 50 && m_isRevFile == false) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Always posts to the main thread; searchHandler then picks the alert or
                        // the redraw from m_search_state, m_isRevFile and m_list.
                        searchHandler.sendEmptyMessage(0);
                    } else {
                        System.out.println("xmy 进入搜索");
                        String uuid = devInfo.getUuid();
                        // The range strings join the day text and the time text with a space, in
                        // the same form the text views show.
                        String dayTime = m_dayView.getText().toString();
                        String startDateTime = dayTime + " " + m_startTimeView.getText().toString();
                        String stopDateTime = dayTime + " " + m_endTimeView.getText().toString();
                        // This thread clears the list here, and VideoBackHandler fills it on the
                        // main thread.
                        m_list.clear();
                        // If no list arrives within 10000 ms, the timer posts to timeOutHandler.
                        // That handler turns it into failure message 6 on videoHandler. A
                        // successful message 0 cancels this timer first, so it is set before the
                        // request.
                        timeOut = new Timer();
                        timeOut.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timeOutHandler.sendEmptyMessage(0);
                            }
                        }, 10000);
                        // The SDK channel is zero-based, so channel 1 is sent as 0. videoHandler
                        // is passed as the handler for the request.
                        SDK.StartGetPlayBackRecordList(
                                uuid,
                                channelNum - 1,
                                startDateTime,
                                stopDateTime,
                                videoHandler);
                    }

                }
            }.start();
        }
    }

    /**
     * Of all the listener callbacks here, only devManager_didReceivedVideoFileResult and
     * devConfig_didReceivedSubAbility have bodies; the rest are left empty.
     */
    public void devManager_didReceivedVideoData(int devID, int num, byte[] data, int len, int width, int height, int isP2P, int proxy, int bWidth, long dataFlow, int codectype) {

    }

    public void devManager_didReceivedAudioData(int devID, int ch2, byte[] aaData, int aaDataLen, int aaDataRate) {

    }

    /**
     * 取到Dir列表后存在Common和对应Fragment的List中
     */
    public void devManager_didReceivedVideoFileResult(int devID,
                                                      ArrayList<DirInfo> arrayList) {
        // The received list replaces m_list rather than being copied into it, so the adapter and
        // Common share the same object. The flag set next ends the polling loop.
        m_list = arrayList;
        m_isRevFile = true;
        Common.getInstance().setDirList(m_list);
    }

    public void devManager_didReceivedAlarmInfo(int devID, int alarmType,
                                                byte[] alarmdata, int dataLen) {

    }

    public void devManager_didReceivedVideoFileData(int devID, byte[] data,
                                                    int len, int width, int height,
                                                    double percent, int codectype) {

    }

    public void devManager_didReceivedAudioFileData(int devID, byte[] aaData,
                                                    int aaDataLen, int aaDataRate) {

    }

    public void devManager_didReceivedRecordData(int devID, int num,
                                                 byte[] data, int len, int width,
                                                 int height, int rate) {

    }

    public void devManager_didReceivedVoiceTalkData(int devID,
                                                    byte[] audioTalkData, int audioTalkDataLen, int audioDataRate) {

    }

    public void devManager_didReceivedVideoDownData(int devID,
                                                    byte[] data, int len, int width,
                                                    int height, int rate, double percent) {

    }

    /**
     * None of these config callbacks keeps data except devConfig_didReceivedSubAbility.
     */
    public void devConfig_didReceivedDeviceVersion(int devID, byte[] versionData) {

    }

    public void devConfig_didReceivedBuildDate(int devID, byte[] buildDateData) {

    }

    public void devConfig_didReceivedAudioInCaps(int devID, int caps) {

    }

    public void devConfig_didReceivedExternAlarmAbility(int devID, boolean ability) {

    }

    public void devConfig_didReceivedMobilePushAbility(int devID, boolean ability) {

    }

    public void devConfig_didReceivedZeroAbility(int devID, boolean ability) {

    }

    public void devConfig_didReceivedSubAbility(int devID, boolean ability) {
        // Only the latest value is kept; it is read when a row is tapped.
        subAbility = ability;

    }

    public void devConfig_didReceivedDeviceBaseConfig(int devID,
                                                      DeviceAudioConfig deviceBaseConfig) {

    }

    public void devConfig_didReceivedMobilePushEnable(int devID,
                                                      boolean mobilePushEnable) {

    }

    public void devConfig_didReceivedCloudStorageConfig(int devID,
                                                        DeviceCloudStorageConfig deviceCloudStorageConfig) {

    }

    public void devConfig_didReceivedMotionEventPushEnable(int devID,
                                                           DevicePushConfig devicePushConfig) {

    }

    public void devConfig_didReceivedLostEventPushEnable(int devID,
                                                         DevicePushConfig devicePushConfig) {

    }

    public void devConfig_didReceivedOcclusionEventPushEnable(int devID,
                                                              DevicePushConfig devicePushConfig) {

    }

    public void devConfig_didReceivedLocalEventPushEnable(int devID,
                                                          DevicePushConfig devicePushConfig) {

    }


    /**
     * Created in onActivityCreated and refreshed by initDeviceList when the device list changes.
     */
    SpinnerAdapter deviceAdapter;
    /**
     * Created in onActivityCreated and passed to the SDK on the MN search path; timeOutHandler
     * also posts failure code 6 here.
     */
    public VideoBackHandler videoHandler;

    /**
     * Handles the MN search replies on the main thread: message 0 carries the file list, 6 marks a
     * failed lookup and 99 shows its own alert.
     */
    public final class VideoBackHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Cancelling first stops the 10-second timer from also reporting a failure for
                    // a search that has already answered.
                    if (timeOut != null) {
                        timeOut.cancel();
                        timeOut = null;
                    }
                    Bundle data = msg.getData();
                    System.out.println("xmy data = " + data.toString());
                    // The reply Bundle holds the files as a JSON array string under "file_list";
                    // each entry has "start_time", "stop_time" and "channel".
                    JSONArray fileList = JSONArray.parseArray(data.getString("file_list"));
                    Iterator<Object> iter = fileList.listIterator();
                    while (iter.hasNext()) {
                        JSONObject obj = (JSONObject) iter.next();
                        startTime = obj.getString("start_time");
                        endTime = obj.getString("stop_time");
                        int channel = Integer.parseInt(obj.getString("channel"));
                        String str = startTime;
                        String[] dateAndTime = new String[2];
                        String[] time = new String[3];
                        // The timestamp is split on the space into a date part and a time part,
                        // and only the time part is used.
                        String[] s = str.split(" ");
                        for (int j = 0; j < s.length; j++) {
                            dateAndTime[j] = s[j];
                        }
                        str = dateAndTime[1];
                        // The time part splits on colons into hour, minute and second; for
                        // example, "08:15:30" gives 8, 15 and 30.
                        s = str.split(":");
                        for (int j = 0; j < s.length; j++) {
                            time[j] = s[j];
                        }
                        // Year, month and day come from the searched day, not from the reply
                        // string.
                        int dirStartTime_year = m_year;
                        int dirStartTime_month = m_month;
                        int dirStartTime_day = m_day;
                        int dirStartTime_hour = Integer.parseInt(time[0]);
                        int dirStartTime_minute = Integer.parseInt(time[1]);
                        int dirStartTime_second = Integer.parseInt(time[2]);
                        str = endTime;
                        s = str.split(" ");
                        for (int j = 0; j < s.length; j++) {
                            dateAndTime[j] = s[j];
                        }
                        str = dateAndTime[1];
                        s = str.split(":");
                        for (int j = 0; j < s.length; j++) {
                            time[j] = s[j];
                        }
                        int dirEndTime_year = m_year;
                        int dirEndTime_month = m_month;
                        int dirEndTime_day = m_day;
                        int dirEndTime_hour = Integer.parseInt(time[0]);
                        int dirEndTime_minute = Integer.parseInt(time[1]);
                        int dirEndTime_second = Integer.parseInt(time[2]);
                        // The raw start and stop strings are stored as well, and the row is tagged
                        // MN, which makes ListViewAdapter close the progress dialog when the row
                        // is first drawn.
                        DirInfo dirInfo = new DirInfo(channel, dirStartTime_year, dirStartTime_month, dirStartTime_day, dirStartTime_hour, dirStartTime_minute, dirStartTime_second, dirEndTime_year, dirEndTime_month, dirEndTime_day, dirEndTime_hour, dirEndTime_minute, dirEndTime_second, Constants.P2PType_MN, startTime, endTime);
                        m_list.add(dirInfo);
                        // The adapter is refreshed after each row, so rows appear while the array
                        // is still being read.
                        m_listViewAdapter.notifyDataSetChanged();
                    }
                    Common.getInstance().setDirList(m_list);
                    // An empty reply draws no rows, so the dialog is closed here and the no-files
                    // alert is shown.
                    if (m_list.isEmpty()) {
                        if (m_dialog != null && m_dialog.isShowing()) {
                            m_dialog.dismiss();
                        }
                        FLAlertView.showAlertDialog(getActivity(), R.string.alertMsg25);
                    }
                    break;
                // Reached from timeOutHandler after 10 seconds without a reply; it closes the
                // dialog and shows the failure alert.
                case 6:				//列表文件查询失败

                    if (m_dialog != null && m_dialog.isShowing()) {
                        m_dialog.dismiss();
                    }
                    FLAlertView.showAlertDialog(getActivity(), R.string.alertMsg9);
                    break;
                case 99:
                    // Closes the dialog and shows the alertMsg59 alert.
                    if (m_dialog != null && m_dialog.isShowing()) {
                        m_dialog.dismiss();
                    }
                    FLAlertView.showAlertDialog(getActivity(), R.string.alertMsg59);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

}

/*
 * Runs the app's main screen, where four tab layouts switch between four fragments declared in the
 * layout and only one fragment is shown at a time. onCreate does the one-time setup of shared
 * state: display metrics go into Common, Constants.width/height change on large-memory devices,
 * P2P state is reset, the JPush registration id goes to HttpCenter, and GCM registration runs when
 * Profile has no id. Launched with the "notification" action, it opens the event tab and polls on
 * a background thread until the event fragment and a token exist. A Handler then refreshes the
 * list. setFragmentIndicator keeps Constants.isEventShown in step with the visible tab, and
 * onResume and MessageReceiver read it to pick the unread event icon.
 */
package com.valbevan.vssmobile;

import P2P.SDK;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.common.FLAlertView;
import com.valbevan.vssmobile.db.DBManager;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.media.MediaManager;
import com.valbevan.vssmobile.media.ThumbnailsManager;
import com.valbevan.vssmobile.s3.AmazonClientManager;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.FileSizeUtil;
import com.valbevan.vssmobile.utils.Profile;

import java.io.IOException;

public class MainActivity extends FragmentActivity implements android.view.View.OnClickListener {
    public static String TAG = "MainActivity";
    /**
     * Set to this on every onCreate, so it refers to the most recently created instance.
     */
    public static MainActivity instance;
    private Fragment[] mFragments;
    private LinearLayout m_tabLayout01 = null;
    private LinearLayout m_tabLayout02 = null;
    private LinearLayout m_tabLayout03 = null;
    private LinearLayout m_tabLayout04 = null;
    FragmentManager m_fragmentManager = null;
    private FragmentTransaction fragmentTransaction;
    private MessageReceiver messageReceiver;
    /**
     * Static so other code can read it: it is true until onCreate finishes, false again in
     * onResume, and true after onStop.
     */
    public static boolean inBackGround = true;

    private GoogleCloudMessaging gcm;

    private Profile profile;

    private LoginDBManager ldb;

    /**
     * Replaced with a new AmazonClientManager on every onCreate.
     */
    public static AmazonClientManager clientManager = null;

    /**
     * Only created on the "notification" launch path, and eventHandler dismisses it.
     */
    private Dialog eventDialog ;

    /**
     * Created on the UI thread, so messages from the polling thread run there. Every message
     * dismisses eventDialog first, so it must only be sent after the dialog has been shown.
     * Message 1 (ready) refreshes the event list, and any other value (0 on timeout) only closes
     * the dialog.
     */
    private Handler eventHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            eventDialog.dismiss();
            switch (msg.what) {
                case 1:
                    Common.getInstance().getEventFragment().initLv();
                    break;
            }
        }
    };

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gcm = GoogleCloudMessaging.getInstance(getBaseContext());
        clientManager = new AmazonClientManager();
        profile = Profile.getInstance(this);
        instance = this;
        // Devices whose FileSizeUtil.getTotalMemorySize result exceeds 1000000000 get
        // Constants.width/height of 1280x720; other devices keep the values already in Constants.
        long total = FileSizeUtil.getTotalMemorySize(this);
        if (total > 1000000000) {
            Constants.width = 1280;
            Constants.height = 720;
        }

        ldb = LoginDBManager.getInstance(this);

        // Resets the P2P state of record 1 to "0" on every start unless it holds "-1", which is
        // left as it is.
        if (!(ldb.getP2PState(1).equals("-1"))) {
            ldb.updateP2PState(1, "0");
        }

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Common.getInstance().setDisplayMetrics(dm);

        // The created objects are not stored in this class.
        new MediaManager(MainActivity.this);

        new ThumbnailsManager(MainActivity.this);

        // The database is opened and closed straight away, with no query in between.
        DBManager m_dbManager = new DBManager(this);
        m_dbManager.openDatabase();
        m_dbManager.closeDatabase();

        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // The extra is keyed by CloudviewActivity.TAG; 0 shows the login-success toast, and a
        // missing extra defaults to -1, which shows nothing.
        int tag = this.getIntent().getIntExtra(CloudviewActivity.TAG, -1);
        if (tag == 0) {
            Toast.makeText(this, R.string.sync_login_success, Toast.LENGTH_SHORT).show();
        }

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        String strJPushID = JPushInterface.getRegistrationID(this);
        HttpCenter.setMNJPushID(strJPushID);

        m_fragmentManager = getSupportFragmentManager();
        // The array order defines the tab indices 0 to 3 used by setFragmentIndicator and onClick.
        mFragments = new Fragment[4];
        mFragments[0] = m_fragmentManager.findFragmentById(R.id.home_fragment);
        mFragments[1] = m_fragmentManager.findFragmentById(R.id.playback_fragment);
        mFragments[2] = m_fragmentManager.findFragmentById(R.id.event_fragment);
        mFragments[3] = m_fragmentManager.findFragmentById(R.id.more_fragment);

        m_tabLayout01 = (LinearLayout) findViewById(R.id.main_tab_layout01);
        m_tabLayout02 = (LinearLayout) findViewById(R.id.main_tab_layout02);
        m_tabLayout03 = (LinearLayout) findViewById(R.id.main_tab_layout03);
        m_tabLayout04 = (LinearLayout) findViewById(R.id.main_tab_layout04);

        m_tabLayout01.setOnClickListener(this);
        m_tabLayout02.setOnClickListener(this);
        m_tabLayout03.setOnClickListener(this);
        m_tabLayout04.setOnClickListener(this);

        // Must come after mFragments and the four tab layouts are assigned, because
        // setFragmentIndicator reads both.
        setFragmentIndicator(0);
        inBackGround = false;

        // An empty stored id triggers registration; register stores the new id, so later starts
        // skip this.
        if (profile.getRegistrationId().equals("")) {
            register();
        }

        String action = this.getIntent().getAction();

        // Notification launch: stores the device serial from the extra in Profile and shows the
        // event tab. With no account in row 1 it only shows a toast; otherwise a dialog stays up
        // while the thread waits.
        if (action != null && action.equals("notification")) {
            String devicesn = this.getIntent().getStringExtra("devicesn");
            profile.setDevicesn(devicesn);
            profile.flush();
            setFragmentIndicator(2);
            if (ldb.getAccount(1) == null) {
                Toast.makeText(this, R.string.sync_login_first, Toast.LENGTH_SHORT).show();
            } else {
                eventDialog = FLAlertView.createDialog(this, R.string.sync_logining);
                eventDialog.show();
                // Polls every 300 ms. tryCount goes up after each sleep and the loop breaks when
                // it reaches 101, which is about 30.3 s. tryCount > 100 then sends 0; an earlier
                // exit, with the fragment present and the token non-empty, sends 1.
                Thread t = new Thread() {
                    public void run() {
                        int tryCount = 0;
                        while (Common.getInstance().getEventFragment() == null || Constants.token.equals("")) {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (++tryCount > 100) {
                                break;
                            }
                        }
                        if (tryCount > 100) {
                            eventHandler.sendEmptyMessage(0);
                        } else {
                            eventHandler.sendEmptyMessage(1);
                        }
                    }
                };
                t.start();
            }
        }
    }

    /**
     * Repaints the event tab with the unread icon when Profile has unread events, using the
     * selected variant if the event tab is showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        inBackGround = false;
        if (profile.getHasUnread()) {
            if (Constants.isEventShown) {
                ImageButton button = (ImageButton) m_tabLayout03.findViewById(R.id.main_tab_btn03);
                button.setImageResource(R.drawable.main_event_selected_unread);
            } else {
                ImageButton button = (ImageButton) m_tabLayout03.findViewById(R.id.main_tab_btn03);
                button.setImageResource(R.drawable.main_event_default_unread);
            }
        }
    }

    /**
     * Receives broadcasts whose action equals TAG; a new receiver is made each time and is paired
     * with the unregister in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        messageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TAG);
        registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(messageReceiver);
        super.onStop();
        inBackGround = true;
    }

    /**
     * Back press within 2000 ms of the last toast exits; otherwise it shows the toast and records
     * the time. Example: presses at t=10000 and t=11500 exit, while t=10000 and t=12500 show the
     * toast again. Exiting calls SDK.SafeUnInit and finish, then System.exit(0) ends the process.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.home_exit),
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                SDK.SafeUnInit();
                finish();
                System.exit(0);
            }
            bRet = true;
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    /**
     * Branches on resultCode, not requestCode: 1 and 2 refresh two different device lists. Any
     * other code reloads the device list only when the default view is 0 and
     * MN_HaveNewChannelCover is set. It then clears the flag, so the reload happens once per new
     * cover.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 1:
                Common.getInstance().getDevicesListLayout().pullToRefreshListView();
                break;
            case 2:
                Common.getInstance().getMyDeviceListLayout().pullToRefreshListView();
                break;
            default:
                if (profile.getDefaultView() == 0 && Constants.MN_HaveNewChannelCover) {
                    Common.getInstance().getMyDeviceListLayout().initDevicesListLayout();
                    Common.getInstance().getMyDeviceListLayout().reloadDevicesListView();
                    Constants.MN_HaveNewChannelCover = false;
                }
                break;
        }
    }

    /**
     * The playback and event tabs reload their fragment's content before switching, while the home
     * tab switches first and then calls switchLayout.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_layout01:
                setFragmentIndicator(0);
                Common.getInstance().getHomeFragment().switchLayout();
                break;
            case R.id.main_tab_layout02:
                Common.getInstance().getPlaybackFragment().initDeviceList();
                setFragmentIndicator(1);
                break;
            case R.id.main_tab_layout03:
                Common.getInstance().getEventFragment().initLv();
                setFragmentIndicator(2);
                break;
            case R.id.main_tab_layout04:
                setFragmentIndicator(3);
                break;
            default:
                break;
        }
    }

    /**
     * Resets all four tabs to their default look, then hides all four fragments and shows the
     * chosen one in a single transaction. For a value outside 0 to 3 the tab visuals are reset but
     * the transaction is never committed, so the visible fragment does not change.
     */
    private void setFragmentIndicator(int which) {
        resetBtn();
        // The unread icon is applied before the switch, so case 2 can replace it with the
        // selected-unread variant.
        if (profile.getHasUnread()) {
            ImageButton button = (ImageButton) m_tabLayout03.findViewById(R.id.main_tab_btn03);
            button.setImageResource(R.drawable.main_event_default_unread);
        }
        fragmentTransaction = m_fragmentManager.beginTransaction().hide(mFragments[0])
                .hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]);

        switch (which) {
            case 0:
                ImageButton btn01 = (ImageButton) m_tabLayout01.findViewById(R.id.main_tab_btn01);
                btn01.setImageResource(R.drawable.main_home_selected);
                TextView tv01 = (TextView) m_tabLayout01.findViewById(R.id.main_tab_tv01);
                tv01.setTextColor(Color.rgb(255, 255, 255));
                fragmentTransaction.show(mFragments[0]).commit();
                Constants.isEventShown = false;
                break;
            case 1:
                ImageButton btn02 = (ImageButton) m_tabLayout02.findViewById(R.id.main_tab_btn02);
                btn02.setImageResource(R.drawable.main_playback_selected);
                TextView tv02 = (TextView) m_tabLayout02.findViewById(R.id.main_tab_tv02);
                tv02.setTextColor(Color.rgb(255, 255, 255));
                fragmentTransaction.show(mFragments[1]).commit();
                Constants.isEventShown = false;
                break;
            case 2:
                // Read by onResume and MessageReceiver to pick the selected or default unread
                // icon.
                Constants.isEventShown = true;
                if (profile.getHasUnread()) {
                    ImageButton button = (ImageButton) m_tabLayout03.findViewById(R.id.main_tab_btn03);
                    button.setImageResource(R.drawable.main_event_selected_unread);
                } else {
                    ImageButton button = (ImageButton) m_tabLayout03.findViewById(R.id.main_tab_btn03);
                    button.setImageResource(R.drawable.main_event_selected);
                }
                TextView tv03 = (TextView) m_tabLayout03.findViewById(R.id.main_tab_tv03);
                tv03.setTextColor(Color.rgb(255, 255, 255));
                fragmentTransaction.show(mFragments[2]).commit();
                break;
            case 3:
                ImageButton btn04 = (ImageButton) m_tabLayout04.findViewById(R.id.main_tab_btn04);
                btn04.setImageResource(R.drawable.main_more_selected);
                TextView tv04 = (TextView) m_tabLayout04.findViewById(R.id.main_tab_tv04);
                tv04.setTextColor(Color.rgb(255, 255, 255));
                fragmentTransaction.show(mFragments[3]).commit();
                Constants.isEventShown = false;
                break;
            default:
                break;
        }
    }

    /**
     * Unselected tabs use grey (190, 190, 190) text and default icons; setFragmentIndicator then
     * marks the chosen tab with white text.
     */
    private void resetBtn() {
        ImageButton btn01 = (ImageButton) m_tabLayout01.findViewById(R.id.main_tab_btn01);
        btn01.setImageResource(R.drawable.main_home_default);
        TextView tv01 = (TextView) m_tabLayout01.findViewById(R.id.main_tab_tv01);
        tv01.setTextColor(Color.rgb(190, 190, 190));
        ImageButton btn02 = (ImageButton) m_tabLayout02.findViewById(R.id.main_tab_btn02);
        btn02.setImageResource(R.drawable.main_playback_default);
        TextView tv02 = (TextView) m_tabLayout02.findViewById(R.id.main_tab_tv02);
        tv02.setTextColor(Color.rgb(190, 190, 190));
        ImageButton btn03 = (ImageButton) m_tabLayout03.findViewById(R.id.main_tab_btn03);
        btn03.setImageResource(R.drawable.main_event_default);
        TextView tv03 = (TextView) m_tabLayout03.findViewById(R.id.main_tab_tv03);
        tv03.setTextColor(Color.rgb(190, 190, 190));
        ImageButton btn04 = (ImageButton) m_tabLayout04.findViewById(R.id.main_tab_btn04);
        btn04.setImageResource(R.drawable.main_more_default);
        TextView tv04 = (TextView) m_tabLayout04.findViewById(R.id.main_tab_tv04);
        tv04.setTextColor(Color.rgb(190, 190, 190));
    }

    /**
     * gcm.register is a blocking network call, so it runs in an AsyncTask off the UI thread. On
     * IOException it only logs, so the stored id stays empty and the next onCreate tries again;
     * the returned value is not used.
     */
    private void register() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    String registrationId = gcm.register(getString(R.string.project_number));// 注册gcm服务
                    Log.i("registrationId", registrationId);
                    profile.setRegistrationId(registrationId);
                    profile.flush();
                } catch (IOException e) {
                    Log.i("Registration Error", e.getMessage());
                }
                return true;
            }
        }.execute(null, null, null);
    }

    /**
     * Only repaints the event tab icon as unread and does not change Profile's unread flag.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String messge = intent.getAction();
            if (messge.equals(TAG)) {
                if (Constants.isEventShown) {
                    ImageButton button = (ImageButton) m_tabLayout03.findViewById(R.id.main_tab_btn03);
                    button.setImageResource(R.drawable.main_event_selected_unread);
                } else {
                    ImageButton button = (ImageButton) m_tabLayout03.findViewById(R.id.main_tab_btn03);
                    button.setImageResource(R.drawable.main_event_default_unread);
                }
            }
        }
    }

}

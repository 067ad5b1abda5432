/*
 * Builds the home screen: a three-page pager (device list, history, favorites) with a sliding
 * cursor under three tab labels, and a switch between an internet device list and a local layout.
 * onActivityCreated sets things up in a fixed order: the login database and profile singletons, a
 * background network check, then the cursor, tabs and pager, then the switch buttons, before
 * switchLayout applies the stored default view. The chosen view is kept in three places that are
 * updated together: the profile's default view, the static Constants.DefaultView and which of the
 * two layouts is visible. Sibling layouts and fragments are reached through the Common singleton,
 * with which this fragment registers itself. A closing handler message hands off to whichever
 * device list matches the default view.
 */
package com.valbevan.vssmobile.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.sync.LoginActivity;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.DensityUtil;
import com.valbevan.vssmobile.utils.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * Home 界面
 *  my device ，device history ，favorite
 *
 */
public class HomeFragment extends Fragment {
	
	private LinearLayout deviceLayout;
	private MyDeviceListLayout devLayout;
	private LoginDBManager ldb;
	
	private ImageView cursor;
	private TextView m_homeTabTv01, m_homeTabTv02, m_homeTabTv03;
	private ViewPager m_pager;
	private List<View> m_viewsList; 
	
	private int offset = 0;
	private int currIndex = 0;	
 	private int bmpW;
 	
 	private Profile profile;
 	
	 private Bundle m_bundle = null;

	private LinearLayout localLayout; // device history favorite
	private LinearLayout internetLayout; // device list layout
	private ImageView iv_switch1, iv_switch2;

	@Override
	public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
		// The saved state is kept so onActivityCreated can hand it to InitViewPager once the view
		// exists.
		m_bundle = savedInstanceState;
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ldb = LoginDBManager.getInstance(getActivity());
		profile = Profile.getInstance(getActivity());
		testNetwork();
		// InitImageView must run before InitViewPager, because the MyOnPageChangeListener built
		// there reads offset and bmpW in its field initializers at construction time.
		InitImageView();
		InitTextView();
		InitViewPager(m_bundle);
		deviceLayout = (LinearLayout)getView().findViewById(R.id.devicelist_home_fragment);
		devLayout = new MyDeviceListLayout(getActivity(), null);
		deviceLayout.addView(devLayout);
		
		localLayout = (LinearLayout)getView().findViewById(R.id.localLayout_fragment_home);
		internetLayout = (LinearLayout)getView().findViewById(R.id.internetLayout_fragment_home);
		iv_switch1 = (ImageView)getView().findViewById(R.id.switch1_fragment_home);
		iv_switch1.setOnClickListener(switchOnClick);
		iv_switch2 = (ImageView)getView().findViewById(R.id.switch2_fragment_home);
		iv_switch2.setOnClickListener(switchOnClick);
		// switchLayout reads localLayout, internetLayout and devLayout, so it can only run after
		// they are looked up and created above.
		switchLayout();
		Common.getInstance().setHomeFragment(this);	
		// The message is queued on the handler's looper, so it is handled after this method has
		// returned.
		ShowRealPlayViewHandler.sendEmptyMessage(0);
	}

	/**
	 * Switch 1 selects the internet view (default view 0), but only with a non-empty login token;
	 * with an empty token it opens LoginActivity and leaves the view and profile unchanged. Switch
	 * 2 selects the local view (default view 1) with no token check.
	 */
	private View.OnClickListener switchOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.switch1_fragment_home:
				if (Constants.token.equals("")) {
					intent=new Intent(getActivity(),LoginActivity.class);
					HomeFragment.this.startActivity(intent);
				} else {
					profile.setDefaultView(0);
					Constants.DefaultView = 0;
					// Flushing persists the new default view in the profile, and
					// Constants.DefaultView mirrors it for code that reads the static copy.
					profile.flush();
					localLayout.setVisibility(View.GONE);
					internetLayout.setVisibility(View.VISIBLE);
					devLayout.pullToRefreshListView();
					Common.getInstance().getPlaybackFragment().clearList();
				}
				break;
				
			case R.id.switch2_fragment_home:
				// Entry 1's P2P state is set to "0" unless it is currently "-1", which is left as
				// is.
				if (!ldb.getP2PState(1).equals("-1")) {
					ldb.updateP2PState(1, "0");
				}
				profile.setDefaultView(1);
				Constants.DefaultView = 1;
				profile.flush();
				internetLayout.setVisibility(View.GONE);
				localLayout.setVisibility(View.VISIBLE);
				Common.getInstance().getDevicesListLayout().pullToRefreshListView();
				Common.getInstance().getPlaybackFragment().clearList();
				Common.getInstance().getEventFragment().clearEventList();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Turns codes posted by testNetwork into toasts: 1 means no network, 2 Wi-Fi, 3 mobile data;
	 * any other code shows nothing. The no-argument Handler binds to the looper of the thread that
	 * constructs the fragment.
	 */
	Handler showNetStateHandler = new Handler() {
		public void handleMessage(android.os.Message msg){
			switch (msg.what) {
			case 1:
				Toast.makeText(getActivity(), R.string.network_no, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getActivity(), R.string.network_wifi, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getActivity(), R.string.network_4G, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * The connectivity query runs on a new thread, and its result is reported only through
	 * showNetStateHandler, so the toast is shown from the handler's thread rather than the worker.
	 */
	public void testNetwork() {
		Thread th = new Thread() {
			@Override
			public void run() {
				// 获取网络状态信息
				ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkinfo = manager.getActiveNetworkInfo();
				// A null active network means no connection at all, which is reported the same way
				// as an unavailable one.
				if(networkinfo == null || !networkinfo.isAvailable()) {
					// 当前网络不可用
					showNetStateHandler.sendEmptyMessage(1);
				} else {
					// WIFI is checked first, so it wins over mobile when both are connected.
					NetworkInfo.State wifiState = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
					if(wifiState == NetworkInfo.State.CONNECTED) {
						//wifi在连接中
						showNetStateHandler.sendEmptyMessage(2);
					} else {
						// If neither is connected, no message is sent and no toast appears.
						NetworkInfo.State mobileState = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
						if(mobileState == NetworkInfo.State.CONNECTED) {
							//GPRS 在连接中
							showNetStateHandler.sendEmptyMessage(3);
						}
					}

				}
			}
		};
		th.start();
	}


	/**
	 * Applies the stored default view. Layouts are swapped and lists refreshed only when the
	 * target layout is not already visible, so repeated calls do not reload anything;
	 * Constants.DefaultView is set in either case. Any value other than 0 is treated as the local
	 * view, and the playback and event fragments are null-checked before they are cleared.
	 */
	public void switchLayout() {
		if (profile.getDefaultView() == 0) {
			if (internetLayout.getVisibility() != View.VISIBLE) {
				localLayout.setVisibility(View.GONE);
				internetLayout.setVisibility(View.VISIBLE);
				devLayout.pullToRefreshListView();
				
				if(Common.getInstance().getPlaybackFragment() != null) {
					Common.getInstance().getPlaybackFragment().clearList();
				}
			}
			Constants.DefaultView = 0;
		} else {
			if (localLayout.getVisibility() != View.VISIBLE) {
				if (!ldb.getP2PState(1).equals("-1")) {
					ldb.updateP2PState(1, "0");
				}
				internetLayout.setVisibility(View.GONE);
				localLayout.setVisibility(View.VISIBLE);
				Common.getInstance().getDevicesListLayout().pullToRefreshListView();
				if(Common.getInstance().getPlaybackFragment() != null) {
					Common.getInstance().getPlaybackFragment().clearList();
				}
				if (Common.getInstance().getEventFragment() != null) {
					Common.getInstance().getEventFragment().clearEventList();
				}
			}
			Constants.DefaultView = 1;
		}
	}

	/**
	 * 初始化TextView
	 */
	private void InitTextView() {
		m_homeTabTv01 = (TextView) getView().findViewById(R.id.home_tab_tv01);
		m_homeTabTv02 = (TextView) getView().findViewById(R.id.home_tab_tv02);
		m_homeTabTv03 = (TextView) getView().findViewById(R.id.home_tab_tv03);
		
		m_homeTabTv01.setOnClickListener(new MyOnClickListener(0));
		m_homeTabTv02.setOnClickListener(new MyOnClickListener(1));
		m_homeTabTv03.setOnClickListener(new MyOnClickListener(2));
	}
	
	/**
	 * 重置TextView
	 */
	private void reseTextView() {
		// Each label is looked up from itself by its own id, which yields that same view. All
		// three are set to grey so that onPageSelected can then highlight only the selected one.
		TextView tv01 = (TextView)m_homeTabTv01.findViewById(R.id.home_tab_tv01);
		TextView tv02 = (TextView)m_homeTabTv02.findViewById(R.id.home_tab_tv02);
		TextView tv03 = (TextView)m_homeTabTv03.findViewById(R.id.home_tab_tv03);
		tv01.setTextColor(Color.rgb(190, 190, 190));
		tv02.setTextColor(Color.rgb(190, 190, 190));
		tv03.setTextColor(Color.rgb(190, 190, 190));
	}
	
	
	/**
	 * The index fixed at construction (0, 1 or 2) is a pager position matching the order of
	 * m_viewsList. Every tab click reloads all three page lists through Common, even when the page
	 * does not change.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int position) {
			index = position;
		}
		
		@Override
		public void onClick(View v) {
			m_pager.setCurrentItem(index);
			Common.getInstance().getDevicesListLayout().reloadDevicesListView();
			Common.getInstance().getHistoryLayout().reloadHistoryLayout();
			Common.getInstance().getFavoriteLayout().reloadFavorListView();
		}
	}

	/**
	 * ViewPager
	 * @param bundle
	 */
	private void InitViewPager(Bundle bundle) {
		m_pager = (ViewPager)getView().findViewById(R.id.home_viewpager);
	    m_viewsList = new ArrayList<View>();
		 getLayoutInflater(bundle);
	     // The order of these adds sets the page positions: 0 devices, 1 history, 2 favorites,
	     // matching the tab indexes.
	     m_viewsList.add(new DevicesListLayout(getActivity(), null));
	     m_viewsList.add(new HistoryLayout(getActivity(), null));
	     m_viewsList.add(new FavoriteLayout(getActivity(), null));
	     m_pager.setAdapter(new MyPagerAdapter(m_viewsList));
	     m_pager.setCurrentItem(0);
	     m_pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	
	/**
	 * 初始化ImageView
	 */
	private void InitImageView() {
		cursor = (ImageView)getView().findViewById(R.id.cursor);
		// bmpW is the cursor bitmap's width in pixels, used to centre it within a tab slot.
		bmpW = BitmapFactory.decodeResource(this.getResources(), R.drawable.a).getWidth(); 
		DisplayMetrics dm = Common.getInstance().getDisplayMetrics();
		// The three tabs share the screen width less 50dp.
		int screenW = dm.widthPixels - DensityUtil.dip2px(getActivity(), 50);
		
		// Example: with widthPixels 1080 and dip2px giving 150, screenW is 930 and screenW/3 is
		// 310; with bmpW 100, offset = (310 - 100) / 2 = 105 using integer division.
		offset = (screenW/3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		// Shifting the image matrix by offset centres the cursor under the first tab before any
		// animation runs.
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}
	
	/**
	 * PagerAdapter
	 *
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;
		
		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		@Override
		
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}
		@Override
		public void finishUpdate(View container) {
			
		}
		@Override
		public int getCount() {
			return  mListViews.size();
		}
		@Override
		public Object instantiateItem(View container, int position) {
			// All three lists are reloaded whenever any page is instantiated, before its view is
			// attached at child index 0.
			Common.getInstance().getDevicesListLayout().reloadDevicesListView();
			Common.getInstance().getHistoryLayout().reloadHistoryLayout();
			Common.getInstance().getFavoriteLayout().reloadFavorListView();
			((ViewPager) container).addView(mListViews.get(position), 0);
			// The page view itself is the key object, so isViewFromObject compares by identity.
			return mListViews.get(position);
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}
		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores what it is given.
			return null;
		}
		@Override
		public void startUpdate(View arg0) {
			
		}
		
	}
	
	/**
	 * OnPageChangeListener
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * one is a full tab slot width: 105 * 2 + 100 = 310 in the example, roughly screenW/3, and
		 * two = 620 is two slots. Both are computed once, when the listener is constructed.
		 */
		int one = offset * 2 + bmpW; 
		int two = one * 2; 
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			// The animation's start x depends on the previous page held in currIndex, and its end
			// x on the newly selected page.
			switch (arg0) {
			case 0:
				if(currIndex == 1){
                      animation = new TranslateAnimation(one, 0, 0, 0);
                      reseTextView();
                      ((TextView)m_homeTabTv01.findViewById(R.id.home_tab_tv01)).setTextColor(Color.rgb(250, 250, 250));
				}
				else if(currIndex == 2){
                      animation = new TranslateAnimation(two, 0, 0, 0);
                      reseTextView();
                      ((TextView)m_homeTabTv01.findViewById(R.id.home_tab_tv01)).setTextColor(Color.rgb(250, 250, 250));
				}
			    break;
				
			case 1:
				if(currIndex == 0){
                      animation = new TranslateAnimation(offset, one, 0, 0);
                      reseTextView();
                      ((TextView)m_homeTabTv02.findViewById(R.id.home_tab_tv02)).setTextColor(Color.rgb(250, 250, 250));
				}
				else if(currIndex == 2){
                      animation = new TranslateAnimation(two, one, 0, 0);
                      reseTextView();
                      ((TextView)m_homeTabTv02.findViewById(R.id.home_tab_tv02)).setTextColor(Color.rgb(250, 250, 250));
				}
				break;
				
			case 2:
				if(currIndex == 0){
                      animation = new TranslateAnimation(offset, two, 0, 0);
                      reseTextView();
                      ((TextView)m_homeTabTv03.findViewById(R.id.home_tab_tv03)).setTextColor(Color.rgb(250, 250, 250));
				}
				else if(currIndex == 1){
                      animation = new TranslateAnimation(one, two, 0, 0);
                      reseTextView();
                      ((TextView)m_homeTabTv03.findViewById(R.id.home_tab_tv03)).setTextColor(Color.rgb(250, 250, 250));
				}
			    break;

			default:
				break;
			}
			// currIndex is updated here so that the next selection knows where the cursor starts.
			currIndex = arg0;
			// setFillAfter keeps the cursor drawn at its end position after the 300 ms slide,
			// since the animation does not move the view's layout.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	}

	/**
	 * Handles message 0 from onActivityCreated. With default view 0 it initialises
	 * MyDeviceListLayout and forwards message 0 to that layout's handler; with default view 1 it
	 * forwards the message to DevicesListLayout's handler. Any other message code or view value
	 * does nothing.
	 */
	private Handler ShowRealPlayViewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (profile.getDefaultView() == 0) {
					Common.getInstance().getMyDeviceListLayout().initDevicesListLayout();
					Common.getInstance().getMyDeviceListLayout().ShowRealPlayViewHandler.sendEmptyMessage(0);
				} else if (profile.getDefaultView() == 1) {
					Common.getInstance().getDevicesListLayout().ShowRealPlayViewHandler.sendEmptyMessage(0);
				}
				break;
			}
		}
	};
}

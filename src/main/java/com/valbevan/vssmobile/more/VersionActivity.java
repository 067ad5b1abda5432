/*
 * Shows an About-style screen with one line: a label string followed by the P2P server address
 * that the shared Zlvss instance reports. The left navigation button closes the activity.
 */
package com.valbevan.vssmobile.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.libzlvss.Zlvss;

/**
 * Activity 版本号
 */
public class VersionActivity extends Activity {
	// 导航栏
	private UINavigationBar m_navigationBar = null;
	private Zlvss zlvss = null;
	private TextView tv_p2pip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局
		setContentView(R.layout.activity_version);
		zlvss = Zlvss.getInstance();
		// 初始化导航栏
		m_navigationBar = (UINavigationBar) this
				.findViewById(R.id.navigation_version);
		
		//p2p地址
		tv_p2pip = (TextView)this.findViewById(R.id.tv_p2padd_version_activity);
		// The address is read once, when the activity is created, so it does not change while the
		// screen stays open.
		String p2pip = zlvss.getP2PServerIPAddr();
		tv_p2pip.setText(getResources().getString(R.string.p2p_server_ip)+" "+p2pip);
		
		// 左功能键
		m_navigationBar.getBtn_left().setOnClickListener(
				new NavigationClickListener());
	}

	/**
	 * 导航栏点击事件
	 * 
	 */
	private class NavigationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag's string form must parse as an integer, or parseInt throws
			// NumberFormatException. Tag 1 closes the screen, and any other value is ignored.
			switch (Integer.parseInt(v.getTag().toString())) {
			case 1:
				// 点击左功能按钮后执行的动作
				finish();
				break;
			}
		}
	}
}

package com.valbevan.vssmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.Profile;

/**
 * Activity 首次使用选择页面：云账号或本地
 * The cloud choice opens CloudviewActivity and stays open; CloudviewActivity finishes it through
 * instance after a login. The local choice sets default view 1 and opens MainActivity.
 */
public class ViewSelectActivity extends Activity {
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static ViewSelectActivity instance = null;
	// 导航栏
	private UINavigationBar navigationBar;
	private Button btnCloud;
	private Button btnLocal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_viewselect);
		instance = this;

		navigationBar = (UINavigationBar) findViewById(R.id.navigation_activity_viewselect);
		btnCloud = (Button) findViewById(R.id.cloud_activity_viewselect);
		btnLocal = (Button) findViewById(R.id.local_activity_viewselect);

		navigationBar.getBtn_left().setOnClickListener(onClick);
		btnCloud.setOnClickListener(onClick);
		btnLocal.setOnClickListener(onClick);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnCloud) {
				//云账号
				startActivity(new Intent(ViewSelectActivity.this, CloudviewActivity.class));
			} else if (v == btnLocal) {
				//本地
				Profile profile = Profile.getInstance(ViewSelectActivity.this);
				profile.setDefaultView(1);
				profile.flush();
				Constants.DefaultView = 1;
				startActivity(new Intent(ViewSelectActivity.this, MainActivity.class));
				finish();
			} else {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}

package com.valbevan.vssmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.Profile;

/**
 * Activity 新版本说明页面
 * The start button goes on as the splash does: VerifyActivity when the app lock is on, else
 * ViewSelectActivity when no account 1 is stored, otherwise MainActivity.
 */
public class LaunchActivity extends Activity {
	// 导航栏
	private UINavigationBar navigationBar;
	private Button btnStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_launch);

		navigationBar = (UINavigationBar) findViewById(R.id.navigation_activity_launch);
		btnStart = (Button) findViewById(R.id.start_activity_launch);

		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				Profile profile = Profile.getInstance(LaunchActivity.this);
				if (LoginDBManager.getInstance(LaunchActivity.this).getAccount(1) == null) {
					// Same reset as the splash does when there is no account.
					profile.setDefaultView(-1);
					Constants.DefaultView = -1;
					profile.flush();
					intent = new Intent(LaunchActivity.this, ViewSelectActivity.class);
				} else {
					intent = new Intent(LaunchActivity.this, MainActivity.class);
				}
				if (profile.getIsPasswordOn()) {
					intent = new Intent(LaunchActivity.this, VerifyActivity.class);
				}
				startActivity(intent);
				finish();
			}
		});
	}
}

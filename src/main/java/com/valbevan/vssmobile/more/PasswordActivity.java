/*
 * Turns the start-up lock on or off, storing the flag and password in Profile. isOn is read once
 * in onCreate and decides both the layout changes and the OK branch: off mode needs a matching
 * password and confirmation, on mode needs the stored password. Each success flushes Profile,
 * toasts and closes the screen; each failure toasts and leaves the fields as typed.
 */
package com.valbevan.vssmobile.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.utils.Profile;

/**
 * Activity 启动密码开关
 * While the lock is off, a password and its confirmation turn it on. While it is on, the current
 * password turns it off. VerifyActivity checks the stored password at start-up.
 */
public class PasswordActivity extends Activity {
	// 导航栏
	private UINavigationBar navigationBar;
	private EditText editPassword;
	private EditText editConfirm;
	private Button btnOK;
	private Profile profile;
	private boolean isOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password);

		profile = Profile.getInstance(this);
		// Read once, so this screen keeps the mode it opened with.
		isOn = profile.getIsPasswordOn();

		navigationBar = (UINavigationBar) findViewById(R.id.navigation_activity_password);
		editPassword = (EditText) findViewById(R.id.edittext_password_activity_password);
		editConfirm = (EditText) findViewById(R.id.edittext_confirm_activity_password);
		btnOK = (Button) findViewById(R.id.ok_activity_password);

		// 已开启时只需输入当前密码
		if (isOn) {
			editPassword.setHint(R.string.lock_password_current);
			editConfirm.setVisibility(View.GONE);
			btnOK.setText(R.string.lock_password_turn_off);
		}

		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The input is not trimmed, so spaces count as part of the password and an
				// all-space password passes the empty check.
				String password = editPassword.getText().toString();
				String confirm = editConfirm.getText().toString();
				if (password.equals("")) {
					Toast.makeText(PasswordActivity.this, R.string.lock_password_null, Toast.LENGTH_SHORT).show();
				} else if (isOn) {
					// The confirmation is not read in this mode because its field is hidden.
					if (!password.equals(profile.getLockPassword())) {
						Toast.makeText(PasswordActivity.this, R.string.sync_password_error, Toast.LENGTH_SHORT).show();
					} else {
						// Only the flag goes off; the stored password stays in Profile.
						profile.setIsPasswordOn(false);
						profile.flush();
						Toast.makeText(PasswordActivity.this, R.string.lock_password_off_success, Toast.LENGTH_SHORT).show();
						finish();
					}
				} else if (!password.equals(confirm)) {
					Toast.makeText(PasswordActivity.this, R.string.sync_password_donot_match, Toast.LENGTH_SHORT).show();
				} else {
					profile.setIsPasswordOn(true);
					profile.setLockPassword(password);
					profile.flush();
					Toast.makeText(PasswordActivity.this, R.string.lock_password_on_success, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}
}

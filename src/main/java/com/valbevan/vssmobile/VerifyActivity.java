/*
 * Gates app start behind the lock password: the OK button compares the typed text with the lock
 * password stored in Profile and, on a match, replaces this screen with the next one. Which screen
 * comes next depends on whether the login database holds account 1. The navigation bar's left
 * image only closes this screen and opens nothing else.
 */
package com.valbevan.vssmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.utils.Profile;

/**
 * Activity 启动密码验证页面
 * The password set in PasswordActivity opens MainActivity, or ViewSelectActivity when no account
 * 1 is stored. A wrong or empty password only shows a toast.
 */
public class VerifyActivity extends Activity {
	// 导航栏
	private UINavigationBar navigationBar;
	private EditText editPassword;
	private Button btnOK;
	private Profile profile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_verify);

		profile = Profile.getInstance(this);

		navigationBar = (UINavigationBar) findViewById(R.id.navigation_activity_verify);
		editPassword = (EditText) findViewById(R.id.password_activity_verify);
		btnOK = (Button) findViewById(R.id.ok_activity_verify);

		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = editPassword.getText().toString();
				// Checked before the comparison, so empty input always gets the empty-password
				// toast and can never match, whatever password is stored.
				if (password.equals("")) {
					Toast.makeText(VerifyActivity.this, R.string.lock_password_null, Toast.LENGTH_SHORT).show();
				} else if (!password.equals(profile.getLockPassword())) {
					Toast.makeText(VerifyActivity.this, R.string.sync_password_error, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent;
					if (LoginDBManager.getInstance(VerifyActivity.this).getAccount(1) == null) {
						intent = new Intent(VerifyActivity.this, ViewSelectActivity.class);
					} else {
						intent = new Intent(VerifyActivity.this, MainActivity.class);
					}
					startActivity(intent);
					// Calling finish after startActivity removes this screen from the back stack,
					// so Back from the next screen does not return to the password prompt.
					finish();
				}
			}
		});
	}
}

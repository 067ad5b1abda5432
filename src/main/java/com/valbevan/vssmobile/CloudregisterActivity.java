/*
 * Collects details for a new cloud account, checks them on the device, and submits them to the
 * server on a worker thread. onCreate wires the region spinner, which persists its choice and
 * switches the server type, and the register button. A valid form shows the progress dialog,
 * builds a RegisterUser and posts the reply's state code to the handler, which reacts on the UI
 * thread. The activity finishes with REGISTER on success or UNREGISTER when the user backs out,
 * for the caller to read.
 */
package com.valbevan.vssmobile;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.common.FLAlertView;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.entity.RegisterUser;
import com.valbevan.vssmobile.http.HttpCenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudregisterActivity extends ActionBarActivity {
	/**
	 * Result codes handed back to the launching activity: REGISTER once the server accepts the
	 * account, UNREGISTER when the user leaves by up or back.
	 */
	private static final int REGISTER = 1;
	private static final int UNREGISTER = 2;
	private EditText editUsername;
	private EditText editPassword;
	private EditText editConfirm;
	private EditText editEmail;
	private Button btnRegister;
	private Dialog dialog;
	private String username;
	private String password;
	private String con_password;
	private String email;
	/**
	 * Created on the main thread, so toasts and finish run there. Each message first dismisses the
	 * progress dialog: states -2, -1 and 1 show a toast and keep the form open, 0 finishes with
	 * REGISTER, and any other value only closes the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case -2:
				Toast.makeText(
						CloudregisterActivity.this,
						getResources().getString(
								R.string.sync_verify_failed), Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				Toast.makeText(
						CloudregisterActivity.this,
						getResources().getString(
								R.string.sync_username_exist), Toast.LENGTH_SHORT)
						.show();
				break;
			case 0:
				setResult(REGISTER);
				finish();
				break;
			// Also posted when the reply cannot be parsed as JSON.
			case 1: 
				Toast.makeText(CloudregisterActivity.this,
						getResources().getString(R.string.network_error_server),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private LoginDBManager ldb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_cloudregister);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ldb = LoginDBManager.getInstance(this);
		editUsername = (EditText) findViewById(R.id.edittext_loginname_activity_cloudregister);
		editPassword = (EditText) findViewById(R.id.edittext_password_activity_cloudregister);
		editConfirm = (EditText) findViewById(R.id.edittext_confirm_password_activity_cloudregister);
		editEmail = (EditText) findViewById(R.id.edittext_email_activity_cloudregister);
		btnRegister = (Button) findViewById(R.id.btn_register_activity_cloudregister);

		Spinner spiner = (Spinner) findViewById(R.id.region);
		// The region choice is shared with the login screen through the "region" preferences under
		// key "position", defaulting to the first entry.
		SharedPreferences pf = this.getSharedPreferences("region",	Context.MODE_PRIVATE);
		int regionItem = pf.getInt("position", 0);
		spiner.setSelection(regionItem);
		spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					android.widget.AdapterView<?> parent, // The AdapterView where the selection happened
					View view, // The view within the AdapterView that was clicked
					int position, // The position of the view in the adapter
					long id) {
				SharedPreferences sp = CloudregisterActivity.this.getSharedPreferences("region", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("position", position);
				editor.commit();
			    // The spinner position indexes regionValus, so that array needs an entry for every
			    // spinner item; for example, position 2 sends m_cVal[2] as the server type.
			    String[]m_cVal = CloudregisterActivity.this.getResources().getStringArray(R.array.regionValus);
				HttpCenter.SetMNServerType(m_cVal[position]);	
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Created once and reused for every attempt; the handler dismisses it.
		dialog = FLAlertView.createDialog(this, R.string.sync_registering);

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				username = editUsername.getText().toString();
				password = editPassword.getText().toString();
				con_password = editConfirm.getText().toString();
				email = editEmail.getText().toString();

				// Checks run in this order and only the first failure is reported; for example,
				// with every field filled, password "abc" and confirm "abd" give the mismatch
				// toast even if the email is malformed.
				if (username.equals("") || password.equals("")) {
					Toast.makeText(
							CloudregisterActivity.this,
							getResources().getString(R.string.sync_username_null),
							Toast.LENGTH_SHORT).show();
				} else if (con_password.equals("")) {
					Toast.makeText(
							CloudregisterActivity.this,
							getResources().getString(
									R.string.sync_confirm_password_null),
							Toast.LENGTH_SHORT).show();
				} else if (email.equals("")) {
					Toast.makeText(
							CloudregisterActivity.this,
							getResources().getString(R.string.sync_email_null),
							Toast.LENGTH_SHORT).show();
				} else if (!password.equals(con_password)) {
					Toast.makeText(
							CloudregisterActivity.this,
							getResources().getString(
									R.string.sync_password_donot_match),
							Toast.LENGTH_SHORT).show();
				} else if (!isEmail(email)) {
					Toast.makeText(
							CloudregisterActivity.this,
							getResources().getString(
									R.string.toast_email_error),
							Toast.LENGTH_SHORT).show();
				} else {
					dialog.show();
					final RegisterUser registerUser = new RegisterUser();
					registerUser.setEmail(email);
					registerUser.setLoginname(username);
					registerUser.setPassword(password);
					// A fixed literal is sent as the captcha; the form collects no code from the
					// user.
					registerUser.setCaptcha("KAPTCHA_SESSION_KEY");
					
					
					// The network call runs off the UI thread, and its outcome returns only
					// through the handler.
					new Thread() {
						@Override
						public void run() {
							String result = HttpCenter.registerUser(registerUser);
							try {
								JSONObject object = new JSONObject(result);
								// A reply without an integer state throws JSONException and is
								// reported as state 1.
								int state = object.getInt("state");
								handler.sendEmptyMessage(state);
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1);
							}
						}
					}.start();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(UNREGISTER);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the screen with UNREGISTER, and the key is then still passed on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(UNREGISTER);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}
}

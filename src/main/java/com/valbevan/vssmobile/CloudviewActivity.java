/*
 * Signs a user in to the cloud account service and, from the same request, to a second MN service,
 * then opens the main screen. onCreate wires the shared region spinner and one click listener for
 * both buttons. Register starts CloudregisterActivity for a result; login checks the fields and
 * calls HttpCenter.login on a worker thread. That call yields two JSON replies. The state and
 * token from the first go to the handler, which on state 0 saves the account and profile and moves
 * to MainActivity; the second only updates MN values in Constants.
 */
package com.valbevan.vssmobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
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
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudviewActivity extends ActionBarActivity {
	public static final String TAG = "CloudviewActivity";
	/**
	 * Must equal the result code that CloudregisterActivity sets after a successful registration.
	 */
	private static final int REGISTER = 1;
	private EditText editLoginname;
	private EditText editPassword;
	private Button btnLogin;
	private Button btnRegister;
	private LoginDBManager ldb;
	private String loginname = "";
	private String password = "";
	private Dialog dialog;
	private Profile profile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_cloudview);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		profile = Profile.getInstance(this);

		ldb = LoginDBManager.getInstance(this);
		editLoginname = (EditText) findViewById(R.id.loginname_activity_cloudview);
		editPassword = (EditText) findViewById(R.id.password_activity_cloudview);
		btnLogin = (Button) findViewById(R.id.login_activity_cloudview);
		btnRegister = (Button) findViewById(R.id.register_activity_cloudview);
		dialog = FLAlertView.createDialog(this, R.string.sync_logining);

		Spinner spiner = (Spinner) findViewById(R.id.region);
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
				SharedPreferences sp = CloudviewActivity.this.getSharedPreferences("region", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("position", position);
				editor.commit();
			    String[]m_cVal = CloudviewActivity.this.getResources().getStringArray(R.array.regionValus);
				HttpCenter.SetMNServerType(m_cVal[position]);	
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Both buttons share one listener that branches on the view id.
		btnLogin.setOnClickListener(onClick);
		btnRegister.setOnClickListener(onClick);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the success code is acted on; UNREGISTER, a canceled result and the request code
		// are all ignored.
		if (resultCode == REGISTER) {
			FLAlertView.showAlertDialog(this,
					R.string.sync_register_success);
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_activity_cloudview:
				Intent intent = new Intent(CloudviewActivity.this,
						CloudregisterActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.login_activity_cloudview:
				loginname = editLoginname.getText().toString();
				password = editPassword.getText().toString();

				// The credentials are copied into Constants before the empty check, so they are
				// overwritten even when a field turns out empty.
				Constants.userName = loginname;
				Constants.password = password;

				if (loginname.equals("") || password.equals("")) {
					Toast.makeText(
							CloudviewActivity.this,
							getResources().getString(R.string.sync_username_null),
							Toast.LENGTH_SHORT).show();
				} else {
					dialog.show();
					new Thread() {
						public void run() {
							// result[0] holds the account login reply and result[1] the MN login
							// reply.
							String[] result = HttpCenter
									.login(CloudviewActivity.this.loginname,CloudviewActivity.this.password);
							try {
								JSONObject resultobject = new JSONObject(result[0]);								
								// Only a reply with state 0 carries a token.
								String token = resultobject.optString("token");
								int state = resultobject.getInt("state");
								Message msg = new Message();
								msg.what = state;
								msg.obj = token;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1);
							}
							// Parsed independently of the first reply; a failed MN login posts
							// nothing, so the account login's outcome stands.
							try {
								JSONObject resultobject = new JSONObject(result[1]);
								// Both keys are read before any Constants field is set, so a reply
								// missing either one leaves every MN value unchanged.
								String  MN_timeToken = resultobject.getString("mn_token");
								String  MN_token     = resultobject.getString("mn_sid");
								Constants.MN_timeToken = MN_timeToken;
								int     MN_state       = resultobject.getInt("mn_state");
								// The session id is kept as the MN user id only when mn_state is
								// 0, while the alias is registered with it whatever the state.
								if(MN_state == 0){
									Constants.MN_userid  = MN_token;
								}
								HttpCenter.setMNAlias(MN_token,MN_timeToken);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		}
	};

	/**
	 * Bound to the main thread at construction, it receives only the account login outcome and
	 * dismisses the progress dialog before any branch. States -3 to -1 and 1 show a toast and keep
	 * the form open, and any other value only closes the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			switch (msg.what) {
			case -3:
				Toast.makeText(
						CloudviewActivity.this,
						getResources()
								.getString(R.string.sync_unknown_error),
						Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(
						CloudviewActivity.this,
						getResources()
								.getString(R.string.sync_loginname_error),
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(
						CloudviewActivity.this,
						getResources()
								.getString(R.string.sync_password_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// Stores the credentials locally and resets the default view to 0 in both the
				// saved profile and Constants, flushing so the choice persists.
				ldb.updateAccount(loginname, password);
				String token = (String) msg.obj;
				Constants.userName  = loginname;
				Constants.token     = token;
				profile.setDefaultView(0);
				Constants.DefaultView = 0;
				profile.flush();
				
				// Closes the selection screen through its static instance, which must still be set
				// here, then opens MainActivity with the TAG extra set to 0.
				ViewSelectActivity.instance.finish();
				Intent intent = new Intent(CloudviewActivity.this,MainActivity.class);
				intent.putExtra(TAG, 0);
				startActivity(intent);
				finish();
				break;
			// Also posted when the first reply is not valid JSON or has no state.
			case 1: 
				Toast.makeText(CloudviewActivity.this,
				getResources().getString(R.string.network_error_server),
				Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	// Up closes this screen without setting a result.
	case android.R.id.home:
		finish();
		return true;
	default:
		return super.onOptionsItemSelected(item);
	}
   }
}

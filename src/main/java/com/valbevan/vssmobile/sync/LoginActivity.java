/*
 * Shows a login form that sends the entered name and password to the server on a worker thread and
 * passes the reply to the UI thread through a Handler. The worker parses two replies from
 * HttpCenter.login. The first gives a state code and a token, which become the Handler message.
 * The second gives MN values, which are written straight into Constants. On state 0 the Handler
 * stores the account, sets the default view to 0 and replaces this screen with LogoutActivity; the
 * other known codes show a toast. A region spinner saves its position in the "region" preferences
 * and passes the matching array entry to HttpCenter.
 */
package com.valbevan.vssmobile.sync;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.common.FLAlertView;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{

	private UINavigationBar navigationBar;
	private EditText editLoginname;
	private EditText editPassword;
	private Button btnLogin;
	private Button btnRegister;
	private Dialog dialog;
	
	private Profile profile;
	private LoginDBManager ldb;
	
	private String loginname = "";
	private String password = "";
	
	/**
	 * Set to this activity only when the register button is pressed, so RegisterActivity can
	 * finish this screen after a successful registration. onResume and onDestroy reset it to null,
	 * so it holds this activity only from that click until this screen resumes again or is
	 * destroyed.
	 */
	public static LoginActivity instance = null;
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.register_activity_login:
				instance = LoginActivity.this;
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.login_activity_login:
				loginname = editLoginname.getText().toString();
				password = editPassword.getText().toString();
				// Constants are written before the empty check, so even an empty or rejected entry
				// overwrites the stored user name and password.
				Constants.userName = loginname;
				Constants.password = password;
				if(!loginname.equals("")&&!password.equals("")){
					dialog.show();
					// The network call runs off the main thread, and the outcome reaches the UI
					// only through handler, because views may be touched only on the main thread.
					new Thread(){
						public void run() {
							// Element 0 holds the reply that decides the outcome shown on screen;
							// element 1 holds the MN reply handled in the second try block.
							String[] result = HttpCenter.login(loginname, password);try {
								JSONObject jsonObject = new JSONObject(result[0]);
								String strToken = jsonObject.optString("token");
								// optString gives an empty token when the key is absent, but
								// getInt throws when "state" is missing or not a number. That
								// lands in the catch, which sends 1 and so shows the network-error
								// toast.
								int nVSSLoginState = jsonObject.getInt("state");
								Message msg = new Message();
								msg.what = nVSSLoginState;
								msg.obj = strToken;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1);
							}
							// This block runs whatever happened in the first one, and a parse
							// failure here only prints the trace. The token is stored and
							// setMNAlias is called for any mn_state, but MN_userid is set only
							// when mn_state is 0.
							try{
								// MN  login
								JSONObject jsonObject = new JSONObject(result[1]);
								String token = jsonObject.getString("mn_token");
								String sid = jsonObject.getString("mn_sid");
								Constants.MN_timeToken = token;
								int MN_state = jsonObject.getInt("mn_state");
								if(MN_state==0){
									Constants.MN_userid = sid;
								}
								HttpCenter.setMNAlias(sid,token);
								
							}catch(JSONException e){
								e.printStackTrace();	
							}
							// Called on this worker thread after both parses, even when the login
							// itself failed.
							Common.getInstance().getMyDeviceListLayout().SynchDeviceList();
						};
					}.start();
				}else{
					Toast.makeText(LoginActivity.this, R.string.sync_username_null, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the switch so every message closes it; a state with
			// no case below, such as -4, shows no toast.
			dialog.dismiss();
			switch(msg.what){
				case 0:
					// Tag 0 makes LogoutActivity show the login-success toast. finish removes this
					// screen, so going back from LogoutActivity does not return here.
					ldb.updateAccount(loginname, password);
					String token = (String)msg.obj;
					Constants.userName = loginname;
					Constants.token = token;
					
					// The default view is stored both in the profile, which is then flushed, and
					// in Constants, so both read 0 after login.
					profile.setDefaultView(0);
					Constants.DefaultView = 0;
					profile.flush();
					
					Intent intent = new Intent(LoginActivity.this, LogoutActivity.class);
					intent.putExtra("tag", 0);
					startActivity(intent);
					finish();
					break;
				case 1:
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.network_error_server),
							Toast.LENGTH_SHORT).show();
					break;
				case -1:// password is error
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.sync_password_error),
							Toast.LENGTH_SHORT).show();
					break;
				case -2://user not exist
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.sync_loginname_error),
							Toast.LENGTH_SHORT).show();
					break;
				case -3://unknown error
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.sync_unknown_error),
							Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		profile = Profile.getInstance(this);
		ldb = LoginDBManager.getInstance(this);
		
		navigationBar = (UINavigationBar)findViewById(R.id.navigation_activity_login);
		editLoginname = (EditText)findViewById(R.id.loginname_activity_login);
		editPassword = (EditText)findViewById(R.id.password_activity_login);
		btnLogin = (Button)findViewById(R.id.login_activity_login);
		btnRegister = (Button)findViewById(R.id.register_activity_login);
		dialog = FLAlertView.createDialog(this, R.string.sync_logining);
		
		Spinner spinner=(Spinner)findViewById(R.id.region);
		SharedPreferences pres=getSharedPreferences("region", MODE_PRIVATE);  
		// Restores the region last chosen on this screen or the register screen, which share the
		// same preferences key; 0 when nothing has been saved.
		int pPosition=pres.getInt("position", 0); 
		spinner.setSelection(pPosition);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id){
				SharedPreferences pres=getSharedPreferences("region", MODE_PRIVATE);  
				SharedPreferences.Editor editor = pres.edit();
			    editor.putInt("position", position); 
			    editor.commit(); 
			    // The spinner position indexes regionValus directly, so that array needs an entry
			    // for every spinner item. For example, choosing item 2 saves 2 and passes
			    // server[2].
			    String[] server=getResources().getStringArray(R.array.regionValus);
			    String pServer=server[position];
			    HttpCenter.SetMNServerType(pServer);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Common.getInstance().getHomeFragment().switchLayout();
				LoginActivity.this.finish();
			}
		});
		
		btnLogin.setOnClickListener(onClick);
		btnRegister.setOnClickListener(onClick);
		
		// LogoutActivity sends tag 1 after a logout, which shows the logout-success toast. The
		// default 0 shows nothing.
		int tag = getIntent().getIntExtra("tag", 0);
		
		if(tag==1){
			Toast.makeText(LoginActivity.this, getResources().getString(R.string.sync_logout_success),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Returning here from RegisterActivity without registering clears the reference set by the
		// register click.
		instance = null;
	}
}

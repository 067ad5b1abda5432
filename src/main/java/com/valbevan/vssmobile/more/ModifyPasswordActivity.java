/*
 * Lets the signed-in user change the password. The form is checked locally, then a background
 * thread sends the old and new password with the current token, and the returned JSON state is
 * routed to handler on the main thread. On state 0 a second thread logs in again with the new
 * password and passes the token to loginHandler, which updates Constants and the profile. The
 * stored account is also updated and the screen closes.
 */
package com.valbevan.vssmobile.more;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.common.FLAlertView;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends Activity{
	
	public static ModifyPasswordActivity instance = null;
	
	private UINavigationBar navigationBar;
	private EditText editOldPassword;
	private EditText editPassword;
	private EditText editConfirm;
	private Button btnModifyPassword;
	
	private Dialog dialog;
	private Profile profile;
	private LoginDBManager ldb;
	
	private String oldPassword = "";
	/**
	 * Static, so the relogin thread and loginHandler read the same new value even after this
	 * screen has finished.
	 */
	private static String password = "";
	private String con_password;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
		setContentView(R.layout.activity_modifypassword);
		
		profile = Profile.getInstance(this);
		ldb = LoginDBManager.getInstance(this);

		navigationBar = (UINavigationBar) findViewById(R.id.navigation_activity_modifypassword);
		editOldPassword = (EditText) findViewById(R.id.edittext_oldpassword_activity_modifypassword);
		editPassword = (EditText) findViewById(R.id.edittext_password_activity_modifypassword);
		editConfirm = (EditText) findViewById(R.id.edittext_confirm_password_activity_modifypassword);
		btnModifyPassword = (Button) findViewById(R.id.modify_activity_modifypassword);
		
		dialog = FLAlertView.createDialog(ModifyPasswordActivity.this, R.string.modify_password);
		
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ModifyPasswordActivity.this.finish();
			}
		});
		
		
		btnModifyPassword.setOnClickListener(onClick);
		
		// Launching with extra tag 1 shows a logged-out notice toast when the screen opens.
		int tag = getIntent().getIntExtra("tag", 0);
		if(tag == 1){
			
			Toast.makeText(ModifyPasswordActivity.this,getResources().getString(R.string.sync_logout_success), Toast.LENGTH_SHORT).show();
		}
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.modify_activity_modifypassword:
				
				oldPassword = editOldPassword.getText().toString();
				password = editPassword.getText().toString();
				con_password = editConfirm.getText().toString();
				
				// An empty confirmation is rejected first and a mismatch second, so an empty new
				// password never reaches the server. The old password is not checked locally.
				if(con_password.equals("")){
					
					Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.sync_confirm_password_null),Toast.LENGTH_SHORT).show();
				}
				else if(!password.equals(con_password)){
					
					Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.sync_password_donot_match),Toast.LENGTH_SHORT).show();
				}
				else{
					
					dialog.show();

					// The request runs off the main thread, and its result returns only as a
					// handler message whose what is the server state.
					new Thread() {

						@Override
						public void run() {
							String result = HttpCenter.modifyUserPassword(Constants.token, oldPassword, password);
							try {
								JSONObject jsonObject = new JSONObject(result);
								int state = jsonObject.getInt("state");
								
								handler.sendEmptyMessage(state);

							} catch (JSONException e) {
								e.printStackTrace();
								// A response that cannot be parsed is sent as state 1, which
								// handler's default branch reports as an unknown error.
								handler.sendEmptyMessage(1);
							}
						}
					}.start();	
				}
				break;

			default:
				break;
			}
		}
	};
	
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {

			// Each negative state dismisses the progress dialog and shows a toast. State -1 uses
			// the server network message, and -5 also closes the screen.
			switch (msg.what) {
			case -5:
				dialog.dismiss();
				Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.sync_password_error), Toast.LENGTH_SHORT).show();
				finish();
				break;

			case -4:
				dialog.dismiss();
				Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.sync_password_error), Toast.LENGTH_SHORT).show();
				break;

			case -3:
				dialog.dismiss();
				Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.sync_password_error), Toast.LENGTH_SHORT).show();
				break;

			case -1:
				dialog.dismiss();
				Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.network_error_server), Toast.LENGTH_SHORT).show();
				break;

			case -2:
				dialog.dismiss();
				Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.sync_password_error), Toast.LENGTH_SHORT).show();
				break;

            case 0:
				// The relogin thread is not awaited: the dialog is dismissed, the stored account
				// updated and the screen finished right after it starts.
				new Thread(){

					@Override
					public void run() {
						
						Constants.password = password;
						// login returns two responses: index 0 carries token and state, and index
						// 1 carries the mn_ fields.
						String[] result = HttpCenter.login(Constants.userName, password);
						try {
							JSONObject jsonObject = new JSONObject(result[0]);
							String strToken = jsonObject.getString("token");
							int nVSSLoginState = jsonObject.getInt("state");

							Message msg = new Message();
							msg.what = nVSSLoginState;
							msg.obj = strToken;
							// The token always goes to loginHandler, which applies it only when
							// the state is 0.
							loginHandler.sendMessage(msg);

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The second response is parsed even when the first fails. MN_userid is
						// set only when mn_state is 0, but setMNAlias runs whenever both fields
						// parse.
						int nMNLoginState = 0;

						try{
							JSONObject jsonObject = new JSONObject(result[1]);
							String token = jsonObject.getString("mn_token");
							String sid = jsonObject.getString("mn_sid");
							nMNLoginState = jsonObject.getInt("mn_state");

							if( nMNLoginState == 0 ){

								Constants.MN_userid = sid;
							}

							HttpCenter.setMNAlias(sid, token);

						}catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}.start();

				dialog.dismiss();
				
				ldb.updateAccount(Constants.userName, password);

            	ModifyPasswordActivity.this.finish();
				
				break;

			default:
				dialog.dismiss();
				Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.sync_unknown_error), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	
	/**
	 * Runs on the main thread, possibly after the screen has already finished. On state 0 it
	 * stores the account and token, resets the default view to 0 in both Profile and Constants,
	 * and flushes the profile.
	 */
	private Handler loginHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
						

			case 0:


				ldb.updateAccount(Constants.userName, password);
				String token = (String)msg.obj;
				Constants.token = token;
				
				profile.setDefaultView(0);
				Constants.DefaultView = 0;
				profile.flush();
				
				ModifyPasswordActivity.this.finish();
				
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	protected void onResume() {
		super.onResume();
		instance = null;
	};
}

/*
 * Collects a user name, password, confirmation and email, checks them in a fixed order, and sends
 * a RegisterUser to the server on a worker thread. The reply's state code reaches the UI thread as
 * msg.what, with the token as msg.obj. On 0 it stores the credentials, finishes the login screen
 * through LoginActivity.instance and opens LogoutActivity with tag 1. 1 marks an unreadable reply,
 * and -1 and -2 show their own toasts. The region spinner works as on the login screen and uses
 * the same "region" preferences, so a region chosen on either screen is restored on the other.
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
import com.valbevan.vssmobile.common.FLAlertView;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.entity.RegisterUser;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.utils.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity{

	private UINavigationBar navigationBar;
	private EditText editUsername;
	private EditText editPassword;
	private EditText editConfirm;
	private EditText editEmail;
	private Button btnRegister;
	
	private Dialog dialog;
	
	private LoginDBManager ldb;
	
	/**
	 * Set on each register click and read again by the handler on success, so the stored account
	 * is the one that was submitted.
	 */
	private String username;
	private String password;
	private String con_password;
	private String email;
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Dismisses the progress dialog for every outcome; a state with no case below shows
			// nothing more.
			dialog.dismiss();
			switch(msg.what){
			case 0:
				String token = (String)msg.obj;
				Constants.userName = username;
				Constants.token = token;
				ldb.updateAccount(username, password);
				
				// instance is set by LoginActivity's register button. Finishing it here leaves
				// LogoutActivity as the screen opened next, with no login screen behind it.
				LoginActivity.instance.finish();
				Intent intent = new Intent(RegisterActivity.this, LogoutActivity.class);
				intent.putExtra("tag", 1);
				startActivity(intent);
				RegisterActivity.this.finish();
				break;
			case 1:
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.network_error_server),
						Toast.LENGTH_SHORT).show();
				break;
			case -1:// user Name is exist
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.sync_username_exist),
						Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.sync_verify_failed),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		
		ldb = LoginDBManager.getInstance(this);
		
		navigationBar = (UINavigationBar)findViewById(R.id.navigation_activity_register);
		editUsername = (EditText)findViewById(R.id.edittext_loginname_activity_register);
		editPassword = (EditText)findViewById(R.id.edittext_password_activity_register);
		editConfirm = (EditText)findViewById(R.id.edittext_confirm_password_activity_register);
		editEmail = (EditText)findViewById(R.id.edittext_email_activity_register);
		btnRegister = (Button)findViewById(R.id.btn_register_activity_register);
		
		Spinner spinner=(Spinner)findViewById(R.id.region);
		SharedPreferences pres=getSharedPreferences("region", MODE_PRIVATE);  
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
			    String[] server=getResources().getStringArray(R.array.regionValus);
			    String pServer=server[position];
			    HttpCenter.SetMNServerType(pServer);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		dialog = FLAlertView.createDialog(this, R.string.sync_registering);
		
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		
		btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				username = editUsername.getText().toString();
				password = editPassword.getText().toString();
				con_password = editConfirm.getText().toString();
				email = editEmail.getText().toString();
				final RegisterUser registerUser;
				// Checks run in order: empty name or password, empty confirmation, empty email,
				// mismatch, email format. Only the first failure shows its toast. For example,
				// password "abc" with confirmation "abd" and email "x" gives the mismatch toast,
				// and the email format is never checked.
				if(!username.equals("")&&!password.equals("")){
					if(con_password.equals("")){
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.sync_confirm_password_null),
								Toast.LENGTH_SHORT).show();
					}else if(email.equals("")){
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.sync_email_null),
								Toast.LENGTH_SHORT).show();
					}else{
						if(!password.equals(con_password)){
							Toast.makeText(RegisterActivity.this, getResources().getString(R.string.sync_password_donot_match),
									Toast.LENGTH_SHORT).show();
						}else{
							if(isEmail(email)==false){
								Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_email_error),
										Toast.LENGTH_SHORT).show();
							}else{
							dialog.show();
							
							registerUser = new RegisterUser();
							registerUser.setEmail(email);
							registerUser.setLoginname(username);
							registerUser.setPassword(password);
							// The captcha is a fixed string, since this form has no captcha input.
							registerUser.setCaptcha("KAPTCHA_SESSION_KEY");
							
							new Thread(){
								public void run() {
									// A reply that is not JSON, or that lacks a numeric "state",
									// ends in the catch, which sends 1 and shows the network-error
									// toast.
									String result = HttpCenter.registerUser(registerUser);
									try {
										JSONObject jsonObject = new JSONObject(result);
										String token = jsonObject.optString("token");
										int rst = jsonObject.getInt("state");
										Message msg = new Message();
										msg.what = rst;
										msg.obj = token;
										handler.sendMessage(msg);
									} catch (JSONException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(1);
									}
								};
							}.start();
							}
						}
					}
				}else{
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.sync_username_null),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	public boolean isEmail(String email) {
        String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";  
        // The pattern is compiled again on every call, and matches() requires the entire input to
        // match, not just part of it.
        Pattern p = Pattern.compile(str);  
        Matcher m = p.matcher(email);  
        return m.matches();
	}
}

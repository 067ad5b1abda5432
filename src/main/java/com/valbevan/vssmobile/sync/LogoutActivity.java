/*
 * Shows the signed-in account, with entries for push setup, password change and logout. The
 * account name comes from LoginDBManager row 1. A logout, after confirmation, clears the session
 * values in Constants and deletes the stored account. It then sets the default view to -1, signs
 * out of MN on a worker thread and clears the P2P, cloud and device tables. Finally it resets the
 * shared device-list and home layouts and opens LoginActivity with tag 1. The incoming tag chooses
 * between the login-success and registration-success toasts.
 */
package com.valbevan.vssmobile.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.common.Common;
import com.valbevan.vssmobile.db.DeviceInfoDBManagerCloud;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.db.P2PDBManger;
import com.valbevan.vssmobile.db.RealPlayInfoDBManager;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.more.ModifyPasswordActivity;
import com.valbevan.vssmobile.push.PushSetupActivity;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.Profile;

public class LogoutActivity extends Activity{
	
	private RelativeLayout layoutPush,layoutModifyPassword;
	private UINavigationBar navigationBar;
	private TextView tvLogout;
	private TextView tvAccount;
	
	private Profile profile;
	private LoginDBManager ldb;
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.push_setup_activity_logout:
				Intent intent = new Intent(LogoutActivity.this, PushSetupActivity.class);
				startActivity(intent);
				break;
			case R.id.modifypassword_activity_logout:
				Intent intentModifyPassword=new Intent(LogoutActivity.this,ModifyPasswordActivity.class);
				startActivity(intentModifyPassword);
				break;
			case R.id.tv_logout_activity_logout:
				showDialog();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logout);
		
		ldb = LoginDBManager.getInstance(this);
		profile = Profile.getInstance(this);
		
		// Row 1 is the same row that the logout deletes; element 0 is shown as the login name.
		String[] account = ldb.getAccount(1);
		tvAccount = (TextView)findViewById(R.id.tv_loginname_activity_logout);
		tvAccount.setText(getResources().getString(R.string.sync_loginname) +
				": " + account[0]);
		
		navigationBar = (UINavigationBar)findViewById(R.id.navigation_activity_logout);
		layoutPush = (RelativeLayout)findViewById(R.id.push_setup_activity_logout);
		tvLogout = (TextView)findViewById(R.id.tv_logout_activity_logout);
		layoutModifyPassword = (RelativeLayout)findViewById(R.id.modifypassword_activity_logout);
		
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Common.getInstance().getHomeFragment().switchLayout();
				LogoutActivity.this.finish();
			}
		});
		tvLogout.setOnClickListener(onClick);
		layoutPush.setOnClickListener(onClick);
		layoutModifyPassword.setOnClickListener(onClick);
		// The default is 0, so an intent without a tag also shows the login-success toast; a tag
		// other than 0 or 1 shows none.
		int tag = getIntent().getIntExtra("tag", 0);
		
		if(tag== 0){ 
			Toast.makeText(LogoutActivity.this, getResources().getString(R.string.sync_login_success),
					Toast.LENGTH_SHORT).show();
		}else if(tag==1){
			Toast.makeText(LogoutActivity.this, getResources().getString(R.string.sync_register_success),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds a confirmation dialog in which cancel only dismisses it, and OK performs the whole
	 * logout.
	 */
	private void showDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(LogoutActivity.this);
		dialog.setTitle(R.string.alertTitle);
		dialog.setNegativeButton(R.string.alertCancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.alertOK, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The session values in memory are cleared first, then account row 1, which
				// onCreate reads, is removed from the database.
				Constants.userName = "";
				Constants.token = "";
				//Clear accounts in the local database.
				ldb.deleteAccount(1);
				profile.setDefaultView(-1);
				// -1 is written to both the profile and Constants, as login writes 0 to both.
				Constants.DefaultView = -1;
				profile.flush();
				//Exit the VSS-MOBILE platform
				new Thread() {
					public void run() {
						HttpCenter.loginOutMN();
					}
				}.start();
				//clear  p2pdb
				P2PDBManger p2pdb=P2PDBManger.getInstance(LogoutActivity.this);
				p2pdb.deleteAll();
				//clear  cloud 
				RealPlayInfoDBManager.deleteCloud();
				//delete device table
				DeviceInfoDBManagerCloud.deleteItem();
				
				// Done after the deletions above, so the shared layouts are reset once the local
				// tables are empty.
				Common.getInstance().getMyDeviceListLayout().initDevicesListLayout();
				Common.getInstance().getHomeFragment().switchLayout();
				
				Intent intent = new Intent(LogoutActivity.this, LoginActivity.class);
				// Tag 1 makes LoginActivity show the logout-success toast.
				intent.putExtra("tag", 1);
				startActivity(intent);
				LogoutActivity.this.finish();
			}
		});
		dialog.setMessage(R.string.sync_message);
		dialog.show();
	}
}

/*
 * Startup screen that sets HttpCenter's server type from a stored region index and then chooses
 * the next activity. On the first start after a version upgrade it goes straight to
 * LaunchActivity. Otherwise, after 2 s, it opens VerifyActivity when password protection is on,
 * ViewSelectActivity when row 1 holds no account, and MainActivity in the remaining case. Whenever
 * no account exists, the default view is set to -1 in both Profile and Constants before leaving.
 */
package com.valbevan.vssmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.db.LoginDBManager;
import com.valbevan.vssmobile.http.HttpCenter;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.Profile;

public class SplashActivity extends Activity {
    private Profile profile;

    LoginDBManager ldb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.splash);
        SharedPreferences preference = getSharedPreferences("region",
                Context.MODE_PRIVATE);
        // The stored index selects an entry of regionValus and must be within that array; a
        // missing key gives 0, the first entry.
        int position = preference.getInt("position", 0);
        String[] country = getResources().getStringArray(R.array.regionValus);
        HttpCenter.SetMNServerType(country[position]);
        profile = Profile.getInstance(this);

        ldb = LoginDBManager.getInstance(this);

        switchModel();
    }

    /**
     * Left empty so back cannot leave the splash while the delayed redirect is pending.
     */
    @Override
    public void onBackPressed() {
    }

    private void switchModel() {
        int nowVersion;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            nowVersion = info.versionCode;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // A missing key (the first start) defaults to the current version. Each start stores the
            // current version, so the first start after an upgrade finds a lower one.
            int lastVersionCode = sharedPreferences.getInt("versionCode", nowVersion);
            // commit() writes synchronously, so the new version is stored before any redirect.
            sharedPreferences.edit().putInt("versionCode", nowVersion).commit();
            if (nowVersion > lastVersionCode) {
                Intent intent = new Intent(SplashActivity.this, LaunchActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Each branch calls finish(), so the splash is not left on the back stack.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (profile.getIsPasswordOn()) {
                            if (ldb.getAccount(1) == null) {
                                profile.setDefaultView(-1);
                                Constants.DefaultView = -1;
                                profile.flush();
                            }
                            Intent intent = new Intent(SplashActivity.this, VerifyActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            if (ldb.getAccount(1) == null) {
                                profile.setDefaultView(-1);
                                Constants.DefaultView = -1;
                                profile.flush();
                                Intent intent = new Intent(SplashActivity.this, ViewSelectActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                                SplashActivity.this.startActivity(mainIntent);
                                SplashActivity.this.finish();
                            }
                        }
                    }
                }, 2000);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info lookup fails, no activity is started and the splash stays on
            // screen.
            e.printStackTrace();
        }
    }
}

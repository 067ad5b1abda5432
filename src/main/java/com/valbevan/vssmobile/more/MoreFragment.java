/*
 * Builds the More tab as a five-row menu: media, cloud, settings, version and password. Each row
 * holds an image resource and a text, and MoreAdapter shows them together with the password-lock
 * flag from Profile. Tapping a row opens the matching activity, and the cloud row chooses login or
 * logout depending on whether a token is held. onResume rereads the flag and rebuilds the adapter,
 * so a change made in the password screen shows on return.
 */
package com.valbevan.vssmobile.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.adapter.MoreAdapter;
import com.valbevan.vssmobile.setting.SettingActivity;
import com.valbevan.vssmobile.sync.LoginActivity;
import com.valbevan.vssmobile.sync.LogoutActivity;
import com.valbevan.vssmobile.utils.Constants;
import com.valbevan.vssmobile.utils.Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreFragment extends Fragment {

	private Bundle m_bundle = null;
	ListView m_listView = null;
	
	private Profile profile;
	private boolean isOn;
	
	private List<Map<String, Object>> listMap;
	private MoreAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {

		m_bundle = savedInstanceState;

		View view = inflater.inflate( R.layout.fragment_more, container,false); 
		return view;
	}

	@Override
	public void onActivityCreated( @Nullable Bundle savedInstanceState) {
		
		super.onActivityCreated( savedInstanceState );

		
		// The view exists only after onCreateView, so the list is looked up here.
		m_listView = (ListView) getView().findViewById( R.id.more_listview );


		profile = Profile.getInstance(getActivity());
		isOn = profile.getIsPasswordOn();


		// Row order must match the position cases in the click listener: 0 media, 1 cloud, 2
		// settings, 3 version, 4 password.
		listMap = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> item1 = new HashMap<String, Object>();
		item1.put("image", R.drawable.more_media);
		item1.put("text", getResources().getString(R.string.tab_media));
		listMap.add(item1);
		
		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put("image", R.drawable.more_cloud);
		item2.put("text", getResources().getString(R.string.sync_title));
		listMap.add(item2);
		
		Map<String, Object> item3 = new HashMap<String, Object>();
		item3.put("image", R.drawable.more_setting);
		item3.put("text", getResources().getString(R.string.tab_setting));
		listMap.add(item3);

		Map<String, Object> item4 = new HashMap<String, Object>();
		item4.put("image", R.drawable.more_version);
		item4.put("text", getResources().getString(R.string.tab_version));
		listMap.add(item4);

		Map<String, Object> item5 = new HashMap<String, Object>();
		item5.put("image", R.drawable.more_password);
		item5.put("text", getResources().getString(R.string.more_password));
		listMap.add(item5);
		
		
		// The adapter receives the rows along with the password flag read just above.
		adapter = new MoreAdapter(getActivity(), listMap, isOn);
		m_listView.setAdapter(adapter);
		
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				switch (position) {

				case 0://本地媒体

					Intent intent1 = new Intent();
					intent1.setClass( getActivity(), MediaActivity.class );
					startActivity( intent1 );
					break;

				case 1://我的云
					
					Intent intent2 = new Intent();
					// An empty token opens LoginActivity. Any other token opens LogoutActivity
					// with extra tag 2.
					if (Constants.token.equals("")) {
						
						intent2.setClass( getActivity(), LoginActivity.class );
					}
					else {
						
						intent2.setClass( getActivity(), LogoutActivity.class );
						intent2.putExtra("tag", 2);
					}

					startActivity( intent2 );
					
					break;

				case 2://系统设置
					
					Intent intent3 = new Intent();
					intent3.setClass( getActivity(), SettingActivity.class );
					startActivity( intent3 );

					break;
					
				case 3://版本号

					Intent intent4 = new Intent();
					intent4.setClass( getActivity(), VersionActivity.class );
					startActivity( intent4 );
					
					break;

				case 4://修改密码

					Intent intent5 = new Intent();
					intent5.setClass( getActivity(), PasswordActivity.class );
					startActivity( intent5 );

					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void onResume() {
		
		super.onResume();

		// onActivityCreated has already set profile and the list view by the time this runs. A
		// fresh adapter over the same rows picks up a password setting changed elsewhere.
		isOn = profile.getIsPasswordOn();
		adapter = new MoreAdapter(getActivity(), listMap, isOn);
		m_listView.setAdapter(adapter);
	}
}

/*
 * Shows a two-row list with the album first and videos second. Tapping a row opens
 * LocalAlbumActivity or LocalVideosActivity, and the navigation bar's left button closes the
 * screen.
 */
package com.valbevan.vssmobile.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;
import com.valbevan.vssmobile.media.LocalAlbumActivity;
import com.valbevan.vssmobile.media.LocalVideosActivity;

import java.util.ArrayList;
import java.util.List;

public class MediaActivity extends Activity{

    private UINavigationBar navigataion = null;
	private ListView m_listView = null;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		
		super.onCreate( savedInstanceState ) ;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView( R.layout.fragment_media );
		
		navigataion = (UINavigationBar)findViewById( R.id.navigation_media_activity );
		
		navigataion.getBtn_left().setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		m_listView = (ListView)findViewById( R.id.media_listview );
		
		// Row order matters because the click handler maps position 0 to the album and position 1
		// to videos. Adding or reordering rows needs the switch changed to match.
		List<String> itemList = new ArrayList<String>();
		itemList.add( getResources().getString( R.string.media_album ) );
		itemList.add( getResources().getString( R.string.media_video ) );

		// The built-in single-text row layout shows each string unchanged.
		ArrayAdapter<String> adapterList = new ArrayAdapter<String>( this, android.R.layout.simple_expandable_list_item_1, itemList );
		m_listView.setAdapter( adapterList );
	
		m_listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// Any position other than the two rows falls to default and does nothing.
				switch( position ) {

					case 0:

						Intent intentAlbum = new Intent();
						intentAlbum.setClass(MediaActivity.this,
								LocalAlbumActivity.class);
						startActivity( intentAlbum );

						break;

					case 1:

						Intent intentVideo = new Intent();
						intentVideo.setClass(MediaActivity.this,
								LocalVideosActivity.class);
						startActivity(intentVideo);
						break;
						
					default:
						break;
				}
			}
		});
	}
}

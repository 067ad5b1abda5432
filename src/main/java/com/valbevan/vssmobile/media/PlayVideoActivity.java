/*
 * Full-screen activity that plays the file named by the launching Intent's "Path" extra, using
 * standard media controls, and closes when the navigation bar's left button is tapped.
 */
package com.valbevan.vssmobile.media;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valbevan.laviewpatrol.R;
import com.valbevan.vssmobile.UINavigationBar;

import java.io.File;

public class PlayVideoActivity extends Activity {

    private UINavigationBar m_navigationBar = null;
	private VideoView m_videoView = null;
	
	String m_videoPath = null;


	@Override
	protected void onCreate( Bundle savedInstanceState ){
		
	    super.onCreate( savedInstanceState );

	    requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView( R.layout.activity_playvideo );
		

		// The launching Intent must carry the "Path" extra; this line reads the extras bundle
		// without a null check.
		m_videoPath = (String)getIntent().getExtras().get("Path");
		

		m_navigationBar = (UINavigationBar) findViewById( R.id.navigation_playvideo );
		
		m_videoView = (VideoView) findViewById(R.id.playvideo_videoview);

		m_navigationBar.getBtn_left().setOnClickListener( new NavigationClickListener() );


		MediaController media = new MediaController( PlayVideoActivity.this );

		File file = new File( m_videoPath );
		// If the file no longer exists, nothing is played and the screen stays empty.
		if( file.exists() ){

			m_videoView.setVideoPath( file.getAbsolutePath() );
			m_videoView.setMediaController( media );
			media.setMediaPlayer(m_videoView);
			m_videoView.requestFocus();
			m_videoView.start();
		}
	}


	private class NavigationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// The clicked view's tag is parsed as an integer. Tag 1 finishes the activity, and
			// other tags are ignored.
			switch (Integer.parseInt(v.getTag().toString()) ) {

				case 1:
					finish();
					break;
			}
		}
	}
}

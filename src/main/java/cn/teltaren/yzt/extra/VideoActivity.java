/*
 * Reads a title and a video address from the intent extras, shows the title, attaches a
 * MediaController and starts playback at once. Playback pauses when the screen leaves the
 * foreground and stops when the activity is destroyed. The back text closes the activity.
 */
package cn.teltaren.yzt.extra;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.teltaren.yzt.R;

/**
 * Plays the video a web page hands over (extras "videoPath" and "videotitle") with the standard
 * controls; back closes it.
 */
public class VideoActivity extends Activity {
	private VideoView video_view;
	private TextView btn_back, txt_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		btn_back = (TextView) findViewById(R.id.btn_back);
		txt_title = (TextView) findViewById(R.id.txt_title);
		video_view = (VideoView) findViewById(R.id.video_view);
		Bundle bundle = getIntent().getExtras();
		txt_title.setText(bundle.getString("videotitle"));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		video_view.setMediaController(new MediaController(this));
		// The address is parsed as a URI, so it can be a network address as well as a local one.
		video_view.setVideoURI(Uri.parse(bundle.getString("videoPath")));
		video_view.start();
	}

	@Override
	protected void onPause() {
		video_view.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// stopPlayback ends playback in the VideoView before the activity goes away.
		video_view.stopPlayback();
		super.onDestroy();
	}
}

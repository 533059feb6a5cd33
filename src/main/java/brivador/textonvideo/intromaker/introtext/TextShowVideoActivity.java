package brivador.textonvideo.intromaker.introtext;

import android.widget.MediaController;
import android.widget.VideoView;

import video.AnimatedText.hypetext.animatedtype.R;

/**
 * Plays one video from the "path" extra; sharing, deleting and leaving work as in the GIF viewer.
 */
public class TextShowVideoActivity extends TextShowGifActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_show_video;
	}

	@Override
	protected String getMimeType() {
		return "video/mp4";
	}

	@Override
	protected void showFile(String path) {
		VideoView videoView = (VideoView) findViewById(R.id.videoView1);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(path);
		videoView.start();
	}
}

/*
 * Shows one saved media file, whose path arrives in the "path" extra, using Glide, with buttons
 * for back, share and delete. The delete button appears only when the "show" extra is true. The
 * layout, the share MIME type and the way the file is displayed come from the protected
 * getLayoutId, getMimeType and showFile methods, which subclasses can override. Delete removes the
 * file and its MediaStore row, then returns RESULT_OK to the caller before closing. Leaving
 * through onBackPressed also asks TextAdManager to show an interstitial, which is requested in
 * onCreate only when show is true.
 */
package brivador.textonvideo.intromaker.introtext;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

import video.AnimatedText.hypetext.animatedtype.R;
import video.AnimatedText.hypetext.animatedtype.TextAdManager;

public class TextShowGifActivity extends AppCompatActivity implements View.OnClickListener{
	ImageButton btn_back;
	ImageButton btn_delete;
	ImageButton btn_share;
	File file;
	boolean show;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		
		String path = getIntent().getExtras().getString("path");
		// A missing "show" extra reads as false, which hides the delete button.
		show=getIntent().getExtras().getBoolean("show");
		file = new File(path);
		
		AdView adView = (AdView)findViewById(R.id.adView);
		TextAdManager.RequestBanner(adView);
		
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		btn_delete = (ImageButton)findViewById(R.id.btn_delete);
		btn_share = (ImageButton)findViewById(R.id.btn_share);
		
		if (!show) {
			btn_delete.setVisibility(View.GONE);
		}else {
			TextAdManager.RequsetInterstial(this);
		}
		
		btn_back.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		
		showFile(path);
	}

	protected int getLayoutId() {
		return R.layout.activity_show_gif;
	}

	protected String getMimeType() {
		return "image/gif";
	}

	protected void showFile(String path) {
		ImageView img = (ImageView)findViewById(R.id.imageView1);
		GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(img);
		Glide.with(this).load(path).into(imageViewTarget);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_delete:
			// If the file no longer exists, nothing happens: the screen stays open and no result
			// is set.
			if (file.exists()) {
				file.delete();
				deleteFileFromMediaStore(getContentResolver(), file);
				// The result is set before onBackPressed finishes the activity, so the caller
				// receives RESULT_OK and removes its grid entry.
				setResult(RESULT_OK);
				onBackPressed();
			}
			break;
		case R.id.btn_share:
			String appnameString = getResources().getString(R.string.app_name);
			Intent sharingIntent =  new Intent(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appnameString);
			Uri screenshotUri = Uri.fromFile(file);
			sharingIntent.setType(getMimeType());
			sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			
			startActivity(Intent.createChooser(sharingIntent, "Share Image"));
			break;
		default:
			break;
		}

	}
	/**
	 * Deletes the MediaStore Files row whose DATA column equals the file's canonical path, using
	 * the absolute path if canonicalisation throws. If no row matched and the absolute path
	 * differs from the canonical one, a second delete tries the absolute path. Any exception is
	 * swallowed.
	 */
	@SuppressLint("NewApi")
	public void deleteFileFromMediaStore(final ContentResolver contentResolver,final File file) {  
		try {  
			String canonicalPath;  
			try {  
				canonicalPath = file.getCanonicalPath();  
			} catch (IOException e) {  
				canonicalPath = file.getAbsolutePath();  
			}  
			final Uri uri = MediaStore.Files.getContentUri("external");  
			final int result = contentResolver.delete(uri,MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });  
			if (result == 0) {  
				final String absolutePath = file.getAbsolutePath();  
				if (!absolutePath.equals(canonicalPath)) {  
					contentResolver.delete(uri,MediaStore.Files.FileColumns.DATA + "=?", new String[] { absolutePath });  
				}  
			}  
		} catch (Exception e) {  

		}  
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		TextAdManager.ShowInterstial();
	}
}

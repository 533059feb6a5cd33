/*
 * Shows, in a grid, the saved media in a folder named after the app on external storage, filtered
 * by the "extention" extra ("gif" or "mp4"). onCreate sets the title and starts getData. getData
 * fills the shared path list on a background thread, then builds a TextimageAdapter over that same
 * list. Tapping a cell records its index in pos and opens the matching viewer for a result. When
 * the viewer returns RESULT_OK, the entry at pos is removed through the adapter, and that shrinks
 * path too, because both hold the same list object.
 */
package brivador.textonvideo.intromaker.introtext;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import video.AnimatedText.hypetext.animatedtype.R;
import video.AnimatedText.hypetext.animatedtype.TextAdManager;

public class TextMyImageActivity extends AppCompatActivity{

	/**
	 * Filled by getFromSdcard and passed to the adapter without copying, so removals made through
	 * the adapter also change the list that GridClick indexes into.
	 */
	ArrayList<String> path = new ArrayList<String>();
	static File[] listFile;
	GridView gridView;
	Context context;
	String extention;
	TextView textView1;
	/**
	 * A value of -1 means no cell is waiting for a viewer result: results arriving then are
	 * ignored, and pos is reset to -1 after each deletion.
	 */
	int pos=-1;

	private TextimageAdapter imageAdapter;

	public TextMyImageActivity() {
		path.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 111 (gif viewer) and 112 (video viewer) are handled the same way:
		// TextShowGifActivity sets RESULT_OK only after it has deleted the file, so the tapped
		// entry is dropped from the grid.
		if(resultCode==RESULT_OK&&pos!=-1){
			switch (requestCode) {
			case 111:
				imageAdapter.deleteData(pos);
				pos=-1;
				break;
			case 112:
				imageAdapter.deleteData(pos);
				pos=-1;
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_image);
		// The extras must be present and carry an "extention" string. Any value other than "gif"
		// or "mp4" leaves the title as laid out, and getFromSdcard then adds no paths.
		extention=getIntent().getExtras().getString("extention");
		textView1 = (TextView)findViewById(R.id.textView1);
		
		if (extention.equals("gif")) {
			textView1.setText("Gif Gallery");
		}
		else if (extention.equals("mp4")) {
			textView1.setText("Video Gallery");
		}
		
		AdView adView = (AdView)findViewById(R.id.adView);
		TextAdManager.RequestBanner(adView);
		
		gridView = (GridView) findViewById(R.id.gallryGridView);

		ImageView back = (ImageView) findViewById(R.id.gridbackimageView1);
		back.setOnClickListener(new GridImgBackClick());

		// From API 11 on, the task is sent to the thread pool executor rather than the default
		// serial queue.
		if (Build.VERSION.SDK_INT >= 11) {
			new getData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new getData().execute();
		}
	}
	/**
	 * Runs on the background thread. Paths are matched by substring anywhere, not only as a
	 * suffix. A missing folder, or one that can't be listed, adds nothing and leaves the grid
	 * empty.
	 */
	public void getFromSdcard() {
		File file = new File(Environment.getExternalStorageDirectory(),getResources().getString(R.string.app_name));
		if (file.isDirectory() && (listFile = file.listFiles()) != null) {
			for (File pth : listFile) {
				if(extention.equals("gif")){
					if(pth.getAbsoluteFile().toString().contains(".gif")){
						path.add(pth.getAbsolutePath());
					}
				}else if(extention.equals("mp4")){
					if(pth.getAbsoluteFile().toString().contains(".mp4")){
						path.add(pth.getAbsolutePath());
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	public class getData extends AsyncTask<Void, Void, Boolean>
	{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(TextMyImageActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			pd.setMessage("Please Wait...");
			pd.show();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			getFromSdcard();
			// onPostExecute never reads this value.
			return false;
		}
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.dismiss();
			try {
				// This condition holds for an empty list as well, so an empty grid still gets an
				// adapter and a click listener.
				if(path!=null&&path.size()>=0){
					imageAdapter = new TextimageAdapter(TextMyImageActivity.this,path,extention);
					gridView.setAdapter(imageAdapter);
					gridView.setOnItemClickListener(new GridClick());
				}
			} catch (Exception e) {
			}
		}
	}

	class GridClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Stored so that onActivityResult knows which entry to remove once the viewer reports
			// a deletion.
			pos=position;
			if (extention.equals("gif")) {
				startActivityForResult(new Intent(getApplicationContext(), TextShowGifActivity.class).putExtra("path", path.get(position)).putExtra("show", true), 111);
			}else if (extention.equals("mp4")) {
				startActivityForResult(new Intent(getApplicationContext(), TextShowVideoActivity.class).putExtra("path", path.get(position)).putExtra("show", true), 112);
			}
		}
	}
	class GridImgBackClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}
}

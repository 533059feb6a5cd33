/*
 * Home screen that opens the editor (TextMainActivity), or the saved-media grid in
 * TextMyImageActivity for videos ("mp4") or GIFs ("gif"). It also offers a popup with privacy
 * policy and store-rating entries. Every button is dispatched by view id through the single
 * onClick switch.
 */
package brivador.textonvideo.intromaker.introtext;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdView;

import video.AnimatedText.hypetext.animatedtype.R;
import video.AnimatedText.hypetext.animatedtype.TextAdManager;
import video.AnimatedText.hypetext.animatedtype.ui.activities.TextMainActivity;
import video.AnimatedText.hypetext.animatedtype.ui.activities.TextPrivacyPolicyActivity;

public class TextStartActivity extends AppCompatActivity implements View.OnClickListener{

	ImageButton btn_start,btn_video,btn_gif,btn_more;
	PopupWindow pwindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		AdView adView = (AdView)findViewById(R.id.adView);
		TextAdManager.RequestBanner(adView);
		
		btn_start      = (ImageButton)findViewById(R.id.btn_start);
		btn_video      = (ImageButton)findViewById(R.id.btn_video);
		btn_gif        = (ImageButton)findViewById(R.id.btn_gif);
		btn_more       = (ImageButton)findViewById(R.id.btn_more);
		
		btn_start.setOnClickListener(this);
		btn_video.setOnClickListener(this);
		btn_gif.setOnClickListener(this);
		btn_more.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_video:
			// The "extention" value must be exactly "mp4" or "gif", because TextMyImageActivity
			// compares it with equals and shows nothing for any other value.
			startActivity(new Intent(getApplicationContext(),TextMyImageActivity.class).putExtra("extention", "mp4"));
			break;
		case R.id.btn_start:
			startActivity(new Intent(this,TextMainActivity.class));
			break;
		case R.id.btn_gif:
			startActivity(new Intent(getApplicationContext(),TextMyImageActivity.class).putExtra("extention", "gif"));
			break;
		case R.id.btn_more:
			openPopupMenu();
			break;
		default:
			break;
		}
	}
	
	public void openPopupMenu(){
		// A new popup is built on every tap, and pwindow holds the newest one, so the item
		// listeners dismiss the popup that is currently showing.
		pwindow = new PopupWindow(this);
		// A background drawable is set so that setOutsideTouchable below can close the popup when
		// the user taps outside it.
		pwindow.setBackgroundDrawable(new BitmapDrawable());
		View inflatedView=getLayoutInflater().inflate(R.layout.pop_window,null);
		pwindow.setContentView(inflatedView);

		LinearLayout llprivacy = (LinearLayout)inflatedView.findViewById(R.id.llprivacy);
		LinearLayout llrateus = (LinearLayout)inflatedView.findViewById(R.id.llrateus);

		llprivacy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(TextStartActivity.this,TextPrivacyPolicyActivity.class));
				pwindow.dismiss();
			}
		});//Clicklistener
		llrateus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The store page URL is built from this app's package name.
				Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
				}
				pwindow.dismiss();
			}
		});//Clicklistener

		// The popup is focusable, so it takes key input, including back, while it is open.
		pwindow.setFocusable(true);
		pwindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		pwindow.setOutsideTouchable(true);
		// The popup is anchored under btn_more and shifted 250 px left and 5 px down from the
		// anchor's bottom-left corner.
		pwindow.showAsDropDown(btn_more, -250,5);
	}//Open Menu Dailog
}

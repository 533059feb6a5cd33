/*
 * Loads and shows interstitial and banner ads through Google Mobile Ads. One interstitial is kept
 * in a static field, which RequsetInterstial replaces and ShowInterstial reads, and every
 * exception is swallowed.
 */
package video.AnimatedText.hypetext.animatedtype;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class TextAdManager {

	static InterstitialAd interstitialAd =null;
	
	public static void RequsetInterstial(Context context)
	{
		try
		{
			interstitialAd=new InterstitialAd(context);	
			interstitialAd.setAdUnitId(context.getString(R.string.full));
			AdRequest adRequest=new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		
		}catch (Exception e) {
		}
	}
	
	
	public static void RequestBanner(AdView adView)
	{try
	{
		AdRequest adRequest = new AdRequest.Builder()
		      .build();
		adView.loadAd(adRequest);
	}catch (Exception e) {
	}
	}
	
	public static void ShowInterstial()
	{
		
		try
		{
			// The ad is shown only once loading has completed. Before any request the field is
			// null, and the caught exception makes this call do nothing.
			if(interstitialAd.isLoaded())
			{
				interstitialAd.show();
			}
		
		}catch (Exception e) {
		}
		
	}
	
}

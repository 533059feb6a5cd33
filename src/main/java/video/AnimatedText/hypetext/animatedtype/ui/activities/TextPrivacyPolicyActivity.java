/*
 * Shows the privacy policy in a WebView. When TextAppStatus reports a connection it loads the
 * remote page; otherwise it loads a bundled HTML asset and shows a toast asking to connect. A
 * progress dialog is shown before either load and dismissed when the page finishes.
 */
package video.AnimatedText.hypetext.animatedtype.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import video.AnimatedText.hypetext.animatedtype.R;

public class TextPrivacyPolicyActivity extends AppCompatActivity {
    ImageButton back;
    ProgressDialog pd;

    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_privacy_policy);

        // Cancelable by back or an outside tap, so a slow load does not trap the user.
        pd = new ProgressDialog(TextPrivacyPolicyActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        pd.setMessage("Please wait...");

        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(true);


        back = (ImageButton) findViewById(R.id.fback);
        web = (WebView) findViewById(R.id.webView1);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        web.getSettings().setJavaScriptEnabled(true);
        final Activity activity = TextPrivacyPolicyActivity.this;
        web.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Load errors appear as a toast with the WebView's description; this is the older
                // callback overload.
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for both the remote and the bundled page, closing the dialog shown before
                // the load.
                pd.dismiss();
                super.onPageFinished(view, url);

            }
        });


        if (TextAppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            //yes internet with url
            pd.show();
            try {
                web.loadUrl("http://studio.example/2018/01/privacy-policy.html");
            } catch (Exception e) {
                pd.dismiss();
            }

        } else {
            //no internet offline

            pd.show();
            try {
                // Offline fallback; the toast below still appears even though this page loads.
                web.loadUrl("file:///android_asset/Privacypolicy.html");
            } catch (Exception e) {
                pd.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();


        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}

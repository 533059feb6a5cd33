/*
 * Shows a splash layout for 3 seconds, then opens TextStartActivity and finishes. On Android M and
 * later it first asks for storage and camera permissions, and the delayed start is posted only
 * once all three are granted, either at once or in onRequestPermissionsResult; any denial finishes
 * the screen. Back and onDestroy remove the pending start so it cannot fire after the splash has
 * gone.
 */
package video.AnimatedText.hypetext.animatedtype.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import brivador.textonvideo.intromaker.introtext.TextStartActivity;

import video.AnimatedText.hypetext.animatedtype.R;

public class TextSplashScreenActivity extends AppCompatActivity {


    /**
     * Matched in onRequestPermissionsResult to recognise this request.
     */
    public static final int MY_PERMISSION_REQUEST_STORAGE = 201;
    Handler handler;
    Runnable delayedStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.mainsplash_screen);
        handler = new Handler();
        delayedStart = new Runnable() {
            @Override
            public void run() {
                // finish follows so that back from the start screen does not return to the splash.
                Intent intent = new Intent(TextSplashScreenActivity.this, TextStartActivity.class);
                startActivity(intent);
                finish();
            }
        };


        if (checkPermision()) {
            callHandler();
        }
    }

    public void callHandler() {
        // Delay in milliseconds before the start screen opens.
        handler.postDelayed(delayedStart, 3000);
    }


    /**
     * Returns true only when no request is needed; false means the outcome arrives later in
     * onRequestPermissionsResult.
     */
    boolean checkPermision() {
        boolean writepermission,
                readpermission,
                camerapermission;


        // Each flag is true when the permission is missing, despite its name.
        writepermission = ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED));
        readpermission = ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED));
        camerapermission = ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED));


        // Below M permissions are granted at install, so the method returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (writepermission || readpermission || camerapermission)) {

            // The order here fixes the order of grantResults, which the result handler reads by
            // index 0, 1 and 2.
            String[] permission = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA
            };


            ActivityCompat.requestPermissions(this, permission, MY_PERMISSION_REQUEST_STORAGE);

        } else {
            return true;

        }

        return false;
    }

    @Override

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSION_REQUEST_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    callHandler();
                } else {
                    Toast.makeText(this, "Premission not granted", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }

    }

    @Override
    protected void onStop() {
        // Drops the keep-screen-on flag once the splash is no longer visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        try {
            // Removes the pending start so leaving by back does not open the start screen
            // afterwards.
            handler.removeCallbacks(delayedStart);
        } catch (Exception e) {
        }
        finish();
    }


    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A recreated splash posts its own start; this instance's start must not fire too.
        handler.removeCallbacks(delayedStart);
        super.onDestroy();
    }
}

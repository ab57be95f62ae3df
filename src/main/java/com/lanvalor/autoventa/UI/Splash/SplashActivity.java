/*
 * Shows the splash layout without a title bar, then after a one-second delay opens MenuActivity.
 * It finishes itself at the same time, so pressing back does not return to the splash.
 */
package com.lanvalor.autoventa.UI.Splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Menu.MenuActivity;
import com.lanvalor.autoventa.UI.Share.ArpaProgressDialog;

public class SplashActivity extends Activity {

    private static final long SPLASH_SCREEN_DELAY = 1000;

    protected ArpaProgressDialog progressDialog;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ArpaProgressDialog(this);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        // Created on the main thread, so the delayed runnable also runs there and can start an
        // activity.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMenu();
            }
        }, SPLASH_SCREEN_DELAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash (Back) cancels the pending opening of the menu.
        handler.removeCallbacksAndMessages(null);
    }

    private void showMenu() {
        startActivity(new Intent().setClass(this, MenuActivity.class));
        finish();
    }
}

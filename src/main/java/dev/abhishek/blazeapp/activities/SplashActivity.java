/*
 * Shows a splash layout for 500 ms, then opens WelcomeActivity when no account is signed in and
 * MainActivity otherwise. In both cases it finishes itself, so Back from the next screen does not
 * return here.
 */
package dev.abhishek.blazeapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.helpers.TwitterHelper;

public class SplashActivity extends Activity {

    boolean started = false;
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setTitle("");
        // Posting to the main looper with a delay keeps the splash visible for 500 ms without
        // blocking the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!TwitterHelper.getNewInstance().isSignedIn(MyApp.getContext())) {
                    Intent intent = new Intent();
                    intent.setClass(activity, WelcomeActivity.class);
                    SplashActivity.this.startActivity(intent);
                    started = true;
                    activity.finish();
                }

                else {
                    Intent intent = new Intent(activity, dev.abhishek.blazeapp.activities.MainActivity.class);
                    SplashActivity.this.startActivity(intent);
                    started = true;
                    activity.finish();
                    // Replaces the default transition with the app's own animations, but only on
                    // the signed-in route to MainActivity.
                    overridePendingTransition(R.anim.nullanim, R.anim.hold);
                }
            }
        }, 500);
    }
}

/*
 * A launch screen. It starts Crashlytics through Fabric and logs a Base64 SHA digest of each
 * signing certificate of the package. It then waits 2 s and opens Login or HomeScreen depending on
 * whether a positive stored user id exists. onCreate calls init before process because process
 * needs ctx and handlerSplash from init.
 */
package com.cylevel.francesmember.screen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.cylevel.francesmember.R;
import com.cylevel.francesmember.comman.AppPreferences;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends AppCompatActivity {

    ImageView imageView;
    Handler handlerSplash;
    Context ctx;
    String deviceModel;
    /**
     * This stays 0 unless a positive id is parsed from preferences, and 0 routes the user to
     * login.
     */
    int regClientUserId;

    private static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fabric is set up before any other work so that crashes in the rest of onCreate are
        // reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);

        try {
            PackageInfo info;
            // The package name is written out in full. If it is not installed, the
            // NameNotFoundException is logged and startup goes on.
            info = getPackageManager().getPackageInfo(
                    "com.cylevel.francesmember",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // With Base64.DEFAULT the logged string ends with a line break.
                String keyhash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", keyhash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e(TAG, e1.getMessage(), e1);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        init();
        process();
    }

    private void init() {
        ctx = this;
        handlerSplash = new Handler();
        imageView = (ImageView) findViewById(R.id.logoImageView);

        // The API level is taken as its number from Build.VERSION.
        deviceModel = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + android.os.Build.VERSION.SDK_INT;
        System.out.println("deviceModel" + deviceModel);
    }

    private void process() {
        try {
            // A missing or non-numeric id throws here and leaves regClientUserId at 0, which sends the
            // user to login.
            regClientUserId = Integer.valueOf(AppPreferences.INSTANCE.getRegClientUserId());
            System.out.println("UserId ####" + regClientUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handlerSplash.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With an id of zero or less, login opens with CLEAR_TOP and a "gps" extra.
                // finish() only marks this screen to close, so the later startActivity still runs
                // and the splash leaves the back stack.
                if (regClientUserId <= 0) {
                    finish();
                    Intent intent = new Intent(ctx, Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("gps","gps");
                    startActivity(intent);
                } else {
                    finish();
                    Intent intent = new Intent(ctx, HomeScreen.class);
                    startActivity(intent);
                }
            }
        }, 2000);
    }

}

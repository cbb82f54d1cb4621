/*
 * Shows a rate-this-app dialog on launch and keeps, in the private "rate_app" preferences, how
 * many launches were counted, when the first one was, and whether the user opted out. app_launched
 * fills the static title and package name, updates the counters through one editor and shows the
 * dialog. showRateDialog reads those statics, so app_launched must run first. The rate button logs
 * an analytics event, sets the opt-out flag and opens the store page; the no button only sets the
 * flag; the later button changes nothing, so the dialog comes back next launch.
 */
package com.gallanex.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.funnyvoicechanger.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 0;
    private final static int LAUNCH_UNTIL_PROMPT = 1;
    private static String APP_TITLE;
    private static String APP_PACKAGE_NAME;

    public static boolean app_launched(Context mContext) {
        return app_launched(mContext,false);
    }
    public static boolean app_launched(Context mContext, boolean debug) {
        boolean appRated = false;
        APP_TITLE = mContext.getResources().getString(R.string.app_name);
        APP_PACKAGE_NAME = mContext.getPackageName();
        SharedPreferences prefs = mContext.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        // Once the flag is set, nothing is counted and the method returns false without showing
        // anything.
        if (prefs.getBoolean("dontshowagain", false)) {
            return appRated;
        }

        // Increment launch counter
        SharedPreferences.Editor editor = prefs.edit();
        // After this increment launch_count is at least 1, so the LAUNCH_UNTIL_PROMPT check of 1
        // passes on every counted launch.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_first_launch", 0);
        // Zero means no date is stored yet, so the first counted call records the current time and
        // later calls keep it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_first_launch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCH_UNTIL_PROMPT) {
            // DAYS_UNTIL_PROMPT of 0 makes the threshold equal to the first launch time, so this
            // passes unless the clock now reads earlier than that.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                appRated = true;
                showRateDialog(mContext, editor);
            }
        }
        // If the timed branch did not show the dialog, it is shown here instead, so each call past
        // the opt-out check shows it once; the return value only tells which branch did it.
        if(!appRated)
        	showRateDialog(mContext, editor);
        // show does not block, so this commit stores the counters while the dialog is still open;
        // the button handlers commit the same editor again later.
        editor.commit();
        return appRated;
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        String msg =  mContext.getResources().getString(R.string.rate_txt);
        msg = msg.replace("{app_name}", APP_TITLE);
        
        builder.setMessage(msg)
                .setTitle(mContext.getResources().getString(R.string.rate_title)+" "+APP_TITLE)
                .setIcon(mContext.getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton(mContext.getResources().getString(R.string.rate_action),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            	EasyTracker easyTracker = EasyTracker.getInstance(mContext);
                            	easyTracker.send(MapBuilder
                            	     .createEvent("ui_action",     // Event category (required)
                            	                  "button_press",  // Event action (required)
                            	                  "rate_button",   // Event label
                            	                  null)            // Event value
                            	     .build()
                            	 );
                                editor.putBoolean("dontshowagain", true);
                                editor.commit();
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE_NAME)));
                                dialog.dismiss();
                            }
                        })
                .setNeutralButton(mContext.getResources().getString(R.string.rate_late), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.rate_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}

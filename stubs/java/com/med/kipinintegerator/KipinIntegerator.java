// Stand-in for the Kipin integration library: opens the Kipin app for a student.
package com.med.kipinintegerator;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class KipinIntegerator {

    public static final String ACTION_LAUNCH_FROM_SIP = "com.med.kipin.LAUNCH_FROM_SIP";
    public static final String EXTRA_NIS = "nis";

    private final Context context;

    public KipinIntegerator(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when the Kipin app is not installed.
     */
    public void launchKipinFromSIP(String nis) {
        Intent intent = new Intent(ACTION_LAUNCH_FROM_SIP);
        intent.putExtra(EXTRA_NIS, nis);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}

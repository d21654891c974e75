/*
 * Broadcast receiver bound to one ImageProcessingActivity that reads the "requestId" extra from
 * each broadcast and asks the activity to open the results for it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.lorderix.lorderix.activity.quize.ImageProcessingActivity;

// Opens the results when the server reports the image as processed.
public class FirebaseNotificationReceiver extends BroadcastReceiver {
    public ImageProcessingActivity activity;

    public FirebaseNotificationReceiver(ImageProcessingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String requestId = intent.getStringExtra("requestId");
        // A missing extra becomes "", so openResultActivity never receives null from here.
        activity.openResultActivity(requestId == null ? "" : requestId);
    }
}

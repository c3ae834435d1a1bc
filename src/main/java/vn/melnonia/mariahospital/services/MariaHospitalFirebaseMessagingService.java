/*
 * Turns each incoming Firebase message into a system notification. The body of the message's
 * notification payload becomes the content text, and tapping the notification opens MainActivity.
 */
package vn.melnonia.mariahospital.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.MainActivity;

public class MariaHospitalFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.w("fcm", "received notification");
        // Reads only the notification payload and passes its body on as the content text.
        String messageBody = remoteMessage.getNotification().getBody();
        showNotification(messageBody);
    }

    public final void showNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity, so that instance comes
        // to the top instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with the same intent means every notification shares one PendingIntent,
        // and FLAG_IMMUTABLE stops its intent from being altered.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentText(messageBody);
        // With auto-cancel off, tapping the notification leaves it in the notification shade.
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed id 1 means each new message replaces the previous notification instead of adding
        // another.
        notificationManager.notify(1, notificationBuilder.build());
    }

}

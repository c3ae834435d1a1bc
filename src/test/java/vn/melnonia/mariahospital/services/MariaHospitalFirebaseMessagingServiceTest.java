/*
 * Checks under Robolectric that a message handed to MariaHospitalFirebaseMessagingService becomes
 * a notification. The test creates the service, gives it a RemoteMessage, and then reads the
 * posted notification from the shadow NotificationManager. It compares the notification's text
 * with the message body and checks that its tap target opens MainActivity.
 */
package vn.melnonia.mariahospital.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.melnonia.mariahospital.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MariaHospitalFirebaseMessagingServiceTest {

    @Test
    public void messageBodyIsPostedAsNotification() {
        MariaHospitalFirebaseMessagingService service = Robolectric.buildService(MariaHospitalFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("내일 오전 10시 진료 예약이 있습니다."));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup is by notification id, so the test finds the notification only if the service
        // posts it under id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("내일 오전 10시 진료 예약이 있습니다.", shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

package vn.melnonia.mariahospital.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import h.c.f.b.a;
import h.c.g.b;
import h.c.i.c_2;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import vn.melnonia.mariahospital.fragments.CertificationFragment;

public class FcmTokenRefreshService extends IntentService {
    public b subscription;
    public int attemptCount;

    /**
     * The superclass uses this name for its worker thread.
     */
    public FcmTokenRefreshService(){
        super(FcmTokenRefreshService.class.getSimpleName());
        new Timer();
        attemptCount = 0;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Reset per intent so each request gets a fresh budget of attempts.
        attemptCount = 0;
        // Poll once a second until a token is available, giving up after 10 attempts
        subscription = h.c.b.d(1000L, TimeUnit.MILLISECONDS)
                .k()
                .j(h.c.l.a.b())
                .e(a.a())
                .g(new c_2<h.c.l.b<Long>>() {
                    @Override
                    public void a(h.c.l.b<Long> longTimed) throws Exception {
                        attemptCount++;
                        if (attemptCount > 10) {
                            subscription.d();
                        }
                        // No token yet: return and let the next tick try again.
                        if (FirebaseInstanceId.i().n() == null) {
                            return;
                        }
                        Log.d("New token", FirebaseInstanceId.i().n());
                        Intent intent = new Intent();
                        // The broadcast carries no extras, so receivers must read the token
                        // themselves.
                        intent.setAction(CertificationFragment.FCM_REFRESH_ACTION);
                        sendBroadcast(intent);
                        subscription.d();
                    }
                });
    }
}

/*
 * Waits for Firebase to issue a registration token and then tells the app that one exists. Each
 * intent resets the attempt counter and starts a one-second interval stream whose ticks arrive on
 * the main thread. On each tick the callback counts an attempt and checks for a token. Once a
 * token is found, it logs the token, broadcasts the refresh action defined by
 * CertificationFragment, and disposes the stream. The handler and the tick callback share the
 * counter and the subscription fields.
 */
package vn.melnonia.mariahospital.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import vn.melnonia.mariahospital.fragments.CertificationFragment;

public class FcmTokenRefreshService extends IntentService {
    public Disposable subscription;
    public int attemptCount;

    public FcmTokenRefreshService(){
        super(FcmTokenRefreshService.class.getSimpleName());
        new Timer();
        attemptCount = 0;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Reset for each intent so every request gets its own attempt budget.
        attemptCount = 0;
        // Poll once a second until a token is available, giving up after 10 attempts
        subscription = io.reactivex.Observable.interval(1000L, TimeUnit.MILLISECONDS)
                .timeInterval()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<io.reactivex.schedulers.Timed<Long>>() {
                    @Override
                    public void accept(io.reactivex.schedulers.Timed<Long> longTimed) throws Exception {
                        // The count goes up before the token check, so the eleventh tick (count
                        // 11) is the first that passes the limit test and disposes the stream.
                        attemptCount++;
                        if (attemptCount > 10) {
                            subscription.dispose();
                        }
                        if (FirebaseInstanceId.getInstance().getToken() == null) {
                            return;
                        }
                        Log.d("New token", FirebaseInstanceId.getInstance().getToken());
                        Intent intent = new Intent();
                        intent.setAction(CertificationFragment.FCM_REFRESH_ACTION);
                        sendBroadcast(intent);
                        subscription.dispose();
                    }
                });
    }
}

/*
 * Adds version and device-type headers to every request, then checks each response for a result
 * code and asks the current activity to show a dialog for it. The body is read once into a string,
 * parsed with Gson as BaseResponse, and then wrapped in a new body so that callers can still read
 * it. Whether a code triggers a dialog depends on the activity and on the fragment in
 * R.id.fragment_container. The dialog itself is posted to the UI thread by show.
 */
package app.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.alert.fragment.CalendarFragment;
import app.model.BaseResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.activities.BaseActivity;
import vn.melnonia.mariahospital.activities.IntroActivity;
import vn.melnonia.mariahospital.fragments.AlertVitroFragment;
import vn.melnonia.mariahospital.fragments.CalendarHistoryFragment;
import vn.melnonia.mariahospital.fragments.CertificationFragment;
import vn.melnonia.mariahospital.fragments.MariaNewsFragment;
import vn.melnonia.mariahospital.fragments.MedicalStandbyFragment;
import vn.melnonia.mariahospital.fragments.MyResultFragment;
import vn.melnonia.mariahospital.fragments.QnAFragment;
import vn.melnonia.mariahospital.fragments.dialogs.CertificationTimerDialogFragment;

/**
 * Each response body is parsed for its result code and passed to the current activity, except on
 * the intro screen where only an HTTP 500 is acted on.
 */
public class ApiInterceptor implements Interceptor {
    /**
     * Activity that supplies package info and receives the dialogs. setActivity replaces it, and
     * both assignments cast, so any context that is not a BaseActivity throws ClassCastException.
     */
    public BaseActivity activity;

    public ApiInterceptor(Context activityContext) {
        activity = (BaseActivity) activityContext;
    }

    public void setActivity(Context activityContext) {
        activity = (BaseActivity) activityContext;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originRequest = chain.request();

        String versionName = null;
        try {
            // The package lookup runs on every request, not once. Each call reads the version of
            // whatever activity is current at that moment.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        Request.Builder newBuilder = originRequest.newBuilder();
        newBuilder.header("version", versionName);
        // A fixed device-type value sent as a header on every call, in addition to any mobile_type
        // query parameter an ApiService method adds.
        newBuilder.header("mobile_type", "1");

        Request requestNew = newBuilder.build();
        Response response = chain.proceed(requestNew);

        Gson gson = new Gson();
        // The body can be read only once, so it is kept and put back into the returned response
        MediaType contentType = response.body().contentType();
        // string() reads the whole body into memory and consumes the original. For that reason
        // every return below swaps in responseBody.
        String bodyString = response.body().string();
        ResponseBody responseBody = ResponseBody.create(contentType, bodyString);

        // Can be null when the container holds no fragment. The instanceof tests below then all
        // fail, and the null check before logging skips the log line.
        Fragment curFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // A body that is not JSON or carries no result code is passed through like the intro's.
        BaseResponse baseResponse = null;
        try {
            baseResponse = gson.fromJson(bodyString, BaseResponse.class);
        } catch (JsonSyntaxException ignored) {
        }

        Log.d("intercept", "done");

        // Checked before the intro-screen and body tests, so an HTTP 500 shows a dialog on every
        // screen. If a 500 body also carries a code handled below, a second dialog can follow.
        if (response.code() == 500) {
            show("HTTP500");
        }

        // The intro screen gets no result-code dialogs at all, not even for 301 or 401.
        if (activity instanceof IntroActivity || baseResponse == null || baseResponse.getResultCode() == null) {
            Response.Builder responseBuilder = response.newBuilder();
            responseBuilder.body(responseBody);
            return responseBuilder.build();
        } else {
            // Tested before the fragment list, so a 301 shows a dialog on every screen except the
            // intro.
            if (baseResponse.getResultCode().equals("301")) {
                show("301");
                Response.Builder responseBuilder = response.newBuilder();
                responseBuilder.body(responseBody);
                return responseBuilder.build();
            }

            // While any of these fragments is shown, every code other than 301 returns here with
            // no dialog.
            if (curFragment instanceof CalendarFragment
                    || curFragment instanceof MedicalStandbyFragment
                    || curFragment instanceof MyResultFragment
                    || curFragment instanceof AlertVitroFragment
                    || curFragment instanceof QnAFragment
                    || curFragment instanceof MariaNewsFragment
                    || curFragment instanceof CalendarHistoryFragment
                    || curFragment instanceof CertificationFragment
                    || curFragment instanceof CertificationTimerDialogFragment) {
                Response.Builder responseBuilder = response.newBuilder();
                responseBuilder.body(responseBody);
                return responseBuilder.build();
            }

            if (curFragment != null)
                Log.d(curFragment.getClass().getSimpleName() + " url", String.valueOf(response.request().urlString()));

            // 200 shows nothing, and 401, 103 and 501 show their own code. Any other code, for
            // example "404", falls to the default error dialog.
            switch (baseResponse.getResultCode()) {
                case "401":
                    show("401");
                    break;
                case "200":
                    break;
                case "103":
                    if (curFragment instanceof AlertVitroFragment)
                        break;

                    show("103");
                    break;
                case "501":
                    show("501");
                    break;
                default:
                    show(null);
                    break;
            }
        }

        // show only posts the dialog, so the response is returned without waiting for the dialog
        // to appear.
        Response.Builder responseBuilder = response.newBuilder();
        responseBuilder.body(responseBody);
        return responseBuilder.build();
    }

    /**
     * Shows the dialog for the code (null: the default error) on the main thread: this runs on
     * the network thread, where no dialog can be shown.
     */
    public void show(final String code) {
        // Captured before posting, so a setActivity call made before the Runnable runs does not
        // move this dialog to another activity.
        final BaseActivity target = activity;
        target.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code == null) {
                    target.showDefaultError();
                } else {
                    target.showNetworkError(code);
                }
            }
        });
    }
}

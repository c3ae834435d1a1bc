package app.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.alert.fragment.CalendarFragment;
import app.model.BaseResponse;

import f.c.d.e_2;
import f.f.a.a0;
import f.f.a.s;
import f.f.a.t;
import f.f.a.x;
import f.f.a.z;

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
 * the intro screen where nothing is acted on.
 */
public class ApiInterceptor implements s {
    public BaseActivity activity;

    /**
     * The context must be a BaseActivity; any other context makes this cast throw
     * ClassCastException.
     */
    public ApiInterceptor(Context activityContext) {
        activity = (BaseActivity) activityContext;
    }

    public void setActivity(Context activityContext) {
        activity = (BaseActivity) activityContext;
    }

    @Override
    public z a(s.a chain) throws IOException {
        x originRequest = chain.a();

        // If the package lookup fails, versionName stays null and is passed on as is.
        String versionName = null;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        x.b newBuilder = originRequest.n();
        newBuilder.f("version", versionName);
        newBuilder.f("mobile_type", "1");

        x requestNew = newBuilder.g();
        z getResponse = chain.b(requestNew);

        e_2 gson = new e_2();
        // The body can be read only once, so it is kept and put back into the returned response
        t contentType = getResponse.k().m();
        String bodyString = getResponse.k().J();
        a0 responseBody = a0.y(contentType, bodyString);

        Fragment curFragment = activity.m().d(R.id.fragment_container);

        // Outside IntroActivity the body must parse and carry a result code, because
        // getResultCode() is dereferenced below.
        BaseResponse tmp = gson.h(bodyString, BaseResponse.class);

        Log.d("intercept", "done");

        // An HTTP 500 is reported apart from the result-code checks, so the same response can
        // still reach a second handler below.
        if (getResponse.o() == 500) {
            activity.handleResponseCode("HTTP500");
        }

        // On the intro screen result codes are never handled; the response is only passed through.
        if (activity instanceof IntroActivity) {
            z.b responseBuilder = getResponse.v();
            responseBuilder.l(responseBody);
            return responseBuilder.m();
        } else {
            // "301" is checked before the screen list below, so it reaches the activity on every
            // screen except the intro one.
            if (tmp.getResultCode().equals("301")) {
                activity.handleResponseCode("301");
                z.b responseBuilder = getResponse.v();
                responseBuilder.l(responseBody);
                return responseBuilder.m();
            }

            // On these screens no result code other than "301" is handled here.
            if (curFragment instanceof CalendarFragment
                    || curFragment instanceof MedicalStandbyFragment
                    || curFragment instanceof MyResultFragment
                    || curFragment instanceof AlertVitroFragment
                    || curFragment instanceof QnAFragment
                    || curFragment instanceof MariaNewsFragment
                    || curFragment instanceof CalendarHistoryFragment
                    || curFragment instanceof CertificationFragment
                    || curFragment instanceof CertificationTimerDialogFragment) {
                z.b responseBuilder = getResponse.v();
                responseBuilder.l(responseBody);
                return responseBuilder.m();
            }

            if (curFragment != null)
                Log.d(curFragment.getClass().getSimpleName() + " url", String.valueOf(getResponse.x().p()));

            switch (tmp.getResultCode()) {
                case "401":
                    activity.handleResponseCode("401");
                    break;
                case "200":
                    break;
                // "103" is ignored while AlertVitroFragment is shown.
                case "103":
                    if (curFragment instanceof AlertVitroFragment)
                        break;

                    activity.handleResponseCode("103");
                    break;
                case "501":
                    activity.handleResponseCode("501");
                    break;
                // Any code other than 401, 200, 103 and 501 counts as unknown, including a code
                // that differs only in form, such as "200 ".
                default:
                    activity.handleUnknownResponse();
                    break;
            }
        }

        z.b responseBuilder = getResponse.v();
        responseBuilder.l(responseBody);
        return responseBuilder.m();
    }
}

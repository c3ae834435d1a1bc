/*
 * Drives the app's screens under Robolectric while the test server answers API routes with chosen
 * codes, and checks which dialog the shared reply handling shows for each code, which screens let
 * codes pass without a dialog, and which headers every request carries. The @Before method
 * registers routes whose reply comes from the request's type parameter or from the shared
 * therapyCode field. A test therefore picks the reply either by the number it passes or by setting
 * therapyCode before the call. Requests go through answer and run, which enqueue a call, block
 * until either callback fires, and then read the dialog the activity shows.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.melnonia.mariahospital.activities.MainActivityTest.dialog;
import static vn.melnonia.mariahospital.activities.MainActivityTest.top;

import android.app.DialogFragment;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;
import standin.ApiServer;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.IntroActivity;
import vn.melnonia.mariahospital.activities.LoginActivity;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;
import vn.melnonia.mariahospital.fragments.HomeFragment;
import vn.melnonia.mariahospital.fragments.TherapyListFragment;
import vn.melnonia.mariahospital.fragments.dialogs.StatusDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class ApiInterceptorTest extends StandInTestBase {
    /**
     * The echo route adds to this list on the server's threads while the test thread reads it,
     * hence the copy-on-write list. Each entry is the method, the version header and the
     * mobile_type header joined by spaces, in request order.
     */
    static final List<String> headers = new CopyOnWriteArrayList<>();
    /**
     * The therapy list route reads this on the server thread and the test writes it between calls;
     * volatile so the route sees the latest code.
     */
    static volatile String therapyCode;

    /**
     * This class's routes: two answer the code asked for as the type ("500" fails the server), the
     * therapy list answers therapyCode and the waiting number a reply the app can't read.
     */
    @Before
    public void echoRoutes() {
        // The type parameter doubles as the reply code: answer sends its number as the magazine
        // list argument, so that same number comes back as the result.
        ApiServer.Endpoint echo = call -> {
            headers.add(call.request.method + " " + call.request.headers.get("version") + " " + call.request.headers.get("mobile_type"));
            // Throwing makes the server fail the call instead of answering, which the app must
            // still turn into the network error dialog.
            if (call.param("type").equals("500")) throw new IOException("test: the server fails");
            return ApiServer.result(call.param("type"));
        };
        server.api.on("pocketmagazine/getList", echo);
        server.api.on("pockettherapy/setLog", echo);
        server.api.on("pockettherapy/getList", call -> ApiServer.result(therapyCode));
        // A plain text body that cannot be read as a result, so the waiting number call ends in
        // failure.
        server.api.on("did/getWaitNumber", call -> "a reply the app can't read");
    }

    @Test
    public void screensRepliesShowTheSharedDialogs() {
        MainActivity main = logIn("김하나", "19880412", 1);
        // Set before the click so the first list request, sent as the list opens, already gets
        // 401; this is why the loop below fetches again only for the other codes.
        therapyCode = "401";
        ((HomeFragment) top(main)).mInjection.performClick();
        // Both managers are flushed: the therapy list is a support fragment, while the progress
        // dialog is a framework DialogFragment found through getFragmentManager.
        main.getSupportFragmentManager().executePendingTransactions();
        main.getFragmentManager().executePendingTransactions();
        // the progress dialog shows while the videos load
        DialogFragment progress = (DialogFragment) main.getFragmentManager().findFragmentByTag("ProgressDialogTag");
        assertTrue(progress.getDialog().isShowing());
        TherapyListFragment videos = (TherapyListFragment) top(main);
        String[][] codes = {{"401", "로그인 실패", "이 기기에서 인증되지 않은 사용자입니다."}, {"501", "인증 실패", "입력하신 정보를 다시 확인해 주세요."},
                {"103", "세션 만료", "개인정보 보호를 위해 로그아웃되었습니다. 로그인 화면으로 이동합니다."}};
        for (String[] code : codes) {
            therapyCode = code[0];
            if (!code[0].equals("401")) videos.fetchMediaList();
            // Once the reply dialog is up, assertFalse checks that the progress dialog has been
            // removed.
            waitUntil(() -> dialog(main) != null);
            assertFalse(progress.isAdded());
            assertEquals(code[1], dialog(main).title);
            assertEquals(code[2], dialog(main).description);
            // the back key leaves it up, so no later reply's dialog is dropped unseen
            dialog(main).getDialog().onBackPressed();
            assertTrue(dialog(main).getDialog().isShowing());
            // The positive button dismisses the dialog, so for the next code dialog(main) finds
            // the new one; after all three codes the activity must be finishing with LoginActivity
            // as the next started activity.
            dialog(main).btn_positive.performClick();
        }
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a reply that can't be read ends the waiting number's call in the network error
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.navigationDrawerFragment.mBtnStandby.performClick();
        waitUntil(() -> dialog(again) != null);
        assertEquals(again.getString(R.string.dialog_network_error_title), dialog(again).title);
    }

    @Test
    public void codesWithoutTheirOwnTextsAndHeaders() {
        // Cleared because the list is static and other tests in this class also add to it.
        headers.clear();
        LoginActivity login = login(true);
        // A 200 reply shows no dialog at all.
        assertNull(answer(login, "200"));
        // setTherapyLog is the only POST here; its 200 echo adds the second header entry.
        run(ApiClient.getApi(login).setTherapyLog(1, 200));
        // an unknown code and a failing server both show the network error
        for (String code : new String[] {"999", "500"}) {
            StatusDialogFragment dialog = answer(login, code);
            assertEquals(code, login.getString(R.string.dialog_network_error_title), dialog.title);
            assertTrue(dialog.getDialog().isShowing());
            dialog.btn_positive.performClick();
        }
        StatusDialogFragment update = answer(login, "301");
        assertEquals("업데이트 알림", update.title);
        // The update dialog for 301 shows a second, negative button.
        assertEquals(View.VISIBLE, update.btn_negative.getVisibility());
        // Five requests in order: the 200 magazine list, the therapy log POST, then 999, 500 and
        // 301 as GETs, each carrying version 1.0 and mobile_type 1.
        assertEquals(Arrays.asList("GET 1.0 1", "POST 1.0 1", "GET 1.0 1", "GET 1.0 1", "GET 1.0 1"), headers);
    }

    @Test
    public void exemptScreensAndTheIntroPassCodesOn() {
        // On the intro screen a 401 shows nothing, while a failing server still shows the network
        // error.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertNull(answer(intro, "401"));
        assertEquals(intro.getString(R.string.dialog_network_error_title), answer(intro, "500").title);
        // With the certification flag false, the login screen lets 401 pass without a dialog but
        // still shows the update notice for 301.
        LoginActivity certification = login(false);
        assertNull(answer(certification, "401"));
        assertEquals("업데이트 알림", answer(certification, "301").title);
    }

    private static LoginActivity login(boolean certified) {
        // Stored before the activity is built, so the value is in place when setup runs.
        MariaHospitalApplication.getInstance().getStorage().putBoolean(LoginActivity.CERTIFICATED_KEY, certified);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The dialog the activity shows once the echo route has answered the code. */
    private static StatusDialogFragment answer(FragmentActivity activity, String code) {
        // parseInt turns the code into the magazine list's numeric argument, which the echo route
        // reads back as type; a non-numeric code throws here.
        run(ApiClient.getApi(activity).getMagazineList(Integer.parseInt(code)));
        // Null when the activity shows no dialog, which the tests assert for codes that pass
        // through.
        return dialog(activity);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void run(Call call) {
        // A one-element array lets the anonymous callback set a flag that the waiting lambda can
        // read.
        boolean[] done = {false};
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Response response, Retrofit retrofit) {
                done[0] = true;
            }

            @Override
            public void onFailure(Throwable t) {
                done[0] = true;
            }
        });
        // Returns only after one of the callbacks has run, whether the call succeeded or failed.
        waitUntil(() -> done[0]);
    }
}

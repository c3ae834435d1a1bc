/*
 * Tests the Q&A screen, which is reached through a web-user login screen (SecureLoginFragment) and
 * then lists that user's consultations from the server. The tests cover a wrong then a right
 * password, expanding an answered row, the chat and web buttons' outside links, paging at the
 * list's end, and server failures at login and when listing. The static helpers openConsult,
 * webUserLogin, current and notice are shared with NewQuestionFragmentTest. They find the screen
 * in fragment_container and the notice dialog by its tag, idling the main looper first so pending
 * transactions are visible.
 */
package vn.melnonia.mariahospital.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import standin.ApiServer;
import standin.StandInServer;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.activities.MainActivityTest;
import vn.melnonia.mariahospital.commons.MariaHospitalApplication;
import vn.melnonia.mariahospital.fragments.dialogs.StatusDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class QnAFragmentTest extends StandInTestBase {

    @Test
    public void theListAsksForTheWebUserThenShowsTheirQuestionsAndAnAnswer() {
        MainActivity main = logIn("김하나", "19880412", 1);
        // The opening step first tries a wrong password and dismisses the failure notice.
        // openConsult then logs in with the right one on the same login screen.
        QnAFragment qna = openConsult(main, () -> {
            SecureLoginFragment login = webUserLogin(main, "maria-0000");
            login.btn_login.performClick();
            waitUntil(() -> notice(main) != null);
            assertEquals("인증 실패", notice(main).title);
            notice(main).btn_positive.performClick();
        });
        // The first page holds 10 questions.
        assertEquals(10, qna.adapter.getCount());
        assertEquals("약 복용 시간 문의", qna.adapter.items.get(0).getQuestionTitle());
        // Row 0 has no answer, so its answer holder is GONE. Row 2 has an answer and is the one
        // expanded below.
        View unanswered = qna.listView.getChildAt(0), answered = qna.listView.getChildAt(2);
        assertEquals(View.GONE, unanswered.findViewById(R.id.qna_a_Holder).getVisibility());
        answered.findViewById(R.id.qna_item).performClick();
        // Idles one second of looper time so the expand animation finishes and the detail holder
        // gets a real height.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // expandedStates is keyed by list position, so position 2 must now be marked expanded.
        assertTrue(qna.adapter.expandedStates.get(2));
        assertTrue(answered.findViewById(R.id.qna_item_detail_holder).getHeight() > 0);
        assertEquals("영양제 복용 문의에 대해 알고 싶습니다.", text(answered, R.id.qna_q_content));
        assertEquals("김정민 원장입니다. 다음 진료 때 자세히 설명해 드리겠습니다.", text(answered, R.id.qna_a_content));
    }

    @Test
    public void kakaoOpensTheBranchLinkOrSaysWhyNotAndWebOpensTheBrowser() {
        MainActivity main = logIn("김하나", "19880412", 1);
        // This time Q&A is opened from the home pager's page 3 and its select button instead of
        // from the drawer.
        QnAFragment qna = openConsult(main, () -> {
            main.homeFragment.mViewPager.setCurrentItem(3);
            main.homeFragment.select_btn.performClick();
        });
        // getNextStartedActivity returns the intent each click started. The chat button opens the
        // branch's chat link and the web button opens the web Q&A page.
        qna.btn_kakao.performClick();
        assertEquals("kakaoplus://plusfriend/home/@sample_clinic_main", shadowOf(main).getNextStartedActivity().getDataString());
        qna.btn_web.performClick();
        assertEquals("https://www.clinic.example/reservation/qna_list.asp", shadowOf(main).getNextStartedActivity().getDataString());

        // checkActivities(true) makes Robolectric refuse intents with no matching activity. The
        // chat click then finds nothing to handle it and shows the not-installed notice instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        qna.btn_kakao.performClick();
        StatusDialogFragment dialog = notice(main);
        assertEquals("카카오톡이 설치되어 있지 않습니다.", dialog.title);
        dialog.btn_positive.performClick();

        // Switches the stored branch to 10 and reopens Q&A, so the chat button's notice
        // description names that branch's clinic.
        MariaHospitalApplication.getInstance().getStorage().putLong("Login patient's branch", 10);
        main.navigationDrawerFragment.mBtnQnA.performClick();
        ShadowLooper.idleMainLooper();
        ((QnAFragment) current(main)).btn_kakao.performClick();
        assertTrue(notice(main).description.contains("Sample Clinic J"));
    }

    @Test
    public void scrollingToTheEndAppendsTheLastPageAgainAfterComingBack() {
        MainActivity main = logIn("김하나", "19880412", 1);
        QnAFragment qna = openConsult(main, main.navigationDrawerFragment.mBtnQnA::performClick);
        // Each pass scrolls to the end twice. The first scroll adds the next page (11 rows); the
        // second reaches the last page, so hasMore turns false at page 3. A round trip to the
        // new-question form reloads the list to its first 10 rows, and the second pass proves that
        // paging starts over and appends the last page again.
        for (int i = 0; i < 2; i++) {
            MariaNewsFragmentTest.scrollToEnd(qna.listView);
            waitUntil(() -> qna.adapter.getCount() == 11);
            // Gives the list a second of looper time to lay out the new rows before the next
            // scroll reads its children.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            MariaNewsFragmentTest.scrollToEnd(qna.listView);
            waitUntil(() -> !qna.hasMore);
            assertEquals(3, qna.page);
            assertEquals("시험관 시술 전 준비 사항", qna.adapter.items.get(10).getQuestionTitle());
            // to the new-question form and back
            qna.new_question.performClick();
            ShadowLooper.idleMainLooper();
            main.onBackPressed();
            waitUntil(() -> qna.adapter.getCount() == 10);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** Opens the consultation, which asks for the web user's login first, and logs in. */
    static QnAFragment openConsult(MainActivity main, Runnable open) {
        // Runs the caller's way of opening Q&A and idles so its transaction commits. It then waits
        // for the login screen, since callers may log in first or reach Q&A through other screens.
        open.run();
        ShadowLooper.idleMainLooper();
        waitUntil(() -> current(main) instanceof SecureLoginFragment);
        SecureLoginFragment login = (SecureLoginFragment) current(main);
        // layout_online must be visible, meaning the account and password form is the part being
        // shown.
        assertEquals(View.VISIBLE, login.layout_online.getVisibility());
        login.account.setText("hana88");
        login.pass.setText("maria-1234");
        login.btn_login.performClick();
        // Returns only once Q&A is on top with at least one row. The extra second lets rows be
        // laid out before callers read listView children.
        waitUntil(() -> current(main) instanceof QnAFragment && ((QnAFragment) current(main)).adapter.getCount() > 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return (QnAFragment) current(main);
    }

    static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Idles first so a dialog shown by a callback that just ran is committed. It returns null
     * while no notice is showing, which the waitUntil checks rely on.
     */
    static StatusDialogFragment notice(MainActivity main) {
        ShadowLooper.idleMainLooper();
        return (StatusDialogFragment) main.getSupportFragmentManager().findFragmentByTag("NoticeDialogTag");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void failingOrLeftLoginKeepsTheAppUp() throws Exception {
        MainActivity main = logIn("김하나", "19880412", 1);
        SecureLoginFragment login = webUserLogin(main, "maria-1234");
        // The login request now throws IOException, so the click must end in the network-error
        // notice with the login screen still current.
        server.api.on("authentication/webUser", call -> {
            throw new IOException("test: the server fails");
        });
        try {
            login.btn_login.performClick();
            waitUntil(() -> login.dialogShowing);
            assertSame(login, current(main));
            assertEquals(main.getString(R.string.dialog_network_error_title), notice(main).title);
            notice(main).btn_positive.performClick();

            // Back is pressed before the next try is answered: the reply finds the screen gone.
            server.api.on("authentication/webUser", call -> ApiServer.result("200"));
            // Back is pressed right after the click, before the looper or the server reply has
            // run. Settling then lets the reply arrive, and the test passes only if nothing fails
            // while the fragment is gone.
            login.btn_login.performClick();
            main.onBackPressed();
            main.getSupportFragmentManager().executePendingTransactions();
            MainActivityTest.settle();
            ShadowLooper.idleMainLooper();
            assertFalse(login.isAdded());
        } finally {
            // Restarts the server so the handlers set in this test do not reach later tests.
            server.stop();
            server = StandInServer.start();
        }
    }

    @Test
    public void failingListServerShowsTheNetworkError() throws Exception {
        MainActivity main = logIn("김하나", "19880412", 1);
        // Logs in first, so the second drawer click below goes straight to Q&A without the login
        // screen.
        openConsult(main, main.navigationDrawerFragment.mBtnQnA::performClick);
        server.api.on("consult/getList", call -> {
            throw new IOException("test: the server fails");
        });
        try {
            main.navigationDrawerFragment.mBtnQnA.performClick();
            ShadowLooper.idleMainLooper();
            QnAFragment qna = (QnAFragment) current(main);
            waitUntil(() -> qna.dialogShowing);
            // After the failed list request the adapter must stay empty while the error dialog
            // shows.
            assertEquals(0, qna.adapter.getCount());
        } finally {
            server.stop();
            server = StandInServer.start();
        }
    }

    /** Opens Q&A from the drawer and fills its web-user login with hana88 and that password. */
    static SecureLoginFragment webUserLogin(MainActivity main, String password) {
        main.navigationDrawerFragment.mBtnQnA.performClick();
        ShadowLooper.idleMainLooper();
        // Waits because the login screen is only current once the drawer click's transaction has
        // run.
        waitUntil(() -> current(main) instanceof SecureLoginFragment);
        SecureLoginFragment login = (SecureLoginFragment) current(main);
        login.account.setText("hana88");
        login.pass.setText(password);
        return login;
    }
}

/*
 * Drives the new-question form reached from Q&A: choose a doctor and a type through a list dialog,
 * fill in title and content, then post. The success test checks that the question becomes the
 * first row of the list and is appended to the server's "consults" array, then removes that entry
 * again. Leaving a choice empty must show a failure notice and store nothing. Server failures must
 * leave the form in place, and a form reopened while the doctor request fails must keep
 * serverTypes null. It reuses QnAFragmentTest's openConsult, current and notice helpers, and waits
 * for server replies with waitUntil.
 */
package vn.melnonia.mariahospital.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import standin.StandInServer;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.activities.MainActivityTest;
import vn.melnonia.mariahospital.fragments.dialogs.NewQuestionDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class NewQuestionFragmentTest extends StandInTestBase {

    @Test
    public void aPostedQuestionShowsAtTheTopOfTheList() {
        MainActivity main = logIn("김하나", "19880412", 1);
        QnAFragment qna = QnAFragmentTest.openConsult(main, main.navigationDrawerFragment.mBtnQnA::performClick);
        NewQuestionFragment form = openForm(main, qna);
        // serverTypes holds the doctor names the form loaded when it opened, in the order the
        // dialog rows show them.
        assertArrayEquals(new String[] {"김정민", "이수진"}, form.serverTypes);
        // Picks row 1 in both boxes. The first box then shows the second doctor, and the stored
        // consult later records type 2 for that row.
        pick(main, form.select_box, 1);
        pick(main, form.select_box_2, 1);
        assertEquals("이수진", form.select_box.getText().toString());
        assertEquals("인공 수정", form.select_box_2.getText().toString());
        form.title.setText("채취 후 샤워");
        form.content.setText("채취한 날 샤워해도 되나요?");
        // The array is fetched before posting, so the entry the post appends can be read
        // afterwards and removed in finally, leaving the data as the other tests expect.
        JsonArray consults = server.api.data.getAsJsonArray("consults");
        form.post.performClick();
        try {
            // Waits until the list reloads with the new question as its first row, and checks it
            // is still the Q&A screen on top.
            waitUntil(() -> qna.adapter.getCount() > 0 && qna.adapter.items.get(0).getQuestionTitle().equals("채취 후 샤워"));
            assertSame(qna, QnAFragmentTest.current(main));
            JsonObject stored = consults.get(consults.size() - 1).getAsJsonObject();
            assertEquals("이수진", stored.get("doctor").getAsString());
            assertEquals(2, stored.get("type").getAsInt());
        } finally {
            // Runs even when an assertion fails, so the shared consults array never keeps the
            // posted question.
            consults.remove(consults.size() - 1);
        }
    }

    @Test
    public void aMissingFieldShowsMissingInfo() {
        MainActivity main = logIn("김하나", "19880412", 1);
        NewQuestionFragment form = openForm(main, QnAFragmentTest.openConsult(main, main.navigationDrawerFragment.mBtnQnA::performClick));
        // Only the first box is chosen and the second stays empty, so the post must fail without
        // reaching the server: the notice appears, the form stays on top and the count of stored
        // consults is unchanged.
        pick(main, form.select_box, 0);
        form.title.setText("채취 후 샤워");
        form.content.setText("채취한 날 샤워해도 되나요?");
        int stored = server.api.data.getAsJsonArray("consults").size();
        form.post.performClick();
        assertEquals("상담글 등록 실패", QnAFragmentTest.notice(main).title);
        assertSame(form, QnAFragmentTest.current(main));
        assertEquals(stored, server.api.data.getAsJsonArray("consults").size());
    }

    /**
     * Clicks new_question and idles so the fragment transaction commits. It then waits until the
     * doctor list has arrived, so callers can open the boxes at once.
     */
    private static NewQuestionFragment openForm(MainActivity main, QnAFragment qna) {
        qna.new_question.performClick();
        ShadowLooper.idleMainLooper();
        NewQuestionFragment form = (NewQuestionFragment) QnAFragmentTest.current(main);
        waitUntil(() -> form.serverTypes != null);
        return form;
    }

    /** Opens the box's list and picks the row at that position. */
    private static void pick(MainActivity main, View box, int position) {
        box.performClick();
        ShadowLooper.idleMainLooper();
        // The choices are shown by a dialog fragment under the tag "dialog". getChildAt only
        // returns laid-out rows, so the position must be one of the rows on screen.
        NewQuestionDialogFragment dialog = (NewQuestionDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.lv.performItemClick(dialog.lv.getChildAt(position), position, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void failingServerKeepsTheForm() throws Exception {
        MainActivity main = logIn("김하나", "19880412", 1);
        NewQuestionFragment form = openForm(main, QnAFragmentTest.openConsult(main, main.navigationDrawerFragment.mBtnQnA::performClick));
        pick(main, form.select_box, 0);
        pick(main, form.select_box_2, 0);
        form.title.setText("채취 후 샤워");
        form.content.setText("채취한 날 샤워해도 되나요?");
        // Both server calls are replaced with handlers that throw IOException. The post fails, and
        // the reopened form's doctor request fails too.
        server.api.on("consult/setQuestion", call -> {
            throw new IOException("test: the server fails");
        });
        server.api.on("consult/getDoctorList", call -> {
            throw new IOException("test: the server fails");
        });
        try {
            // as after a failed call: the form stays, and opened again it has no doctors
            form.post.performClick();
            // Waits for the error dialog, then lets it settle before checking that the form is
            // still the current screen.
            waitUntil(() -> MainActivityTest.dialog(main) != null);
            MainActivityTest.settle();
            ShadowLooper.idleMainLooper();
            assertSame(form, QnAFragmentTest.current(main));
            // Back returns to Q&A, and new_question opens a fresh form whose doctor request now
            // fails, so its serverTypes stays null.
            main.onBackPressed();
            ShadowLooper.idleMainLooper();
            ((QnAFragment) QnAFragmentTest.current(main)).new_question.performClick();
            ShadowLooper.idleMainLooper();
            NewQuestionFragment again = (NewQuestionFragment) QnAFragmentTest.current(main);
            MainActivityTest.settle();
            ShadowLooper.idleMainLooper();
            assertNull(again.serverTypes);
        } finally {
            // Restarts the server field from StandInTestBase so the failing handlers installed
            // here do not reach later tests.
            server.stop();
            server = StandInServer.start();
        }
    }
}

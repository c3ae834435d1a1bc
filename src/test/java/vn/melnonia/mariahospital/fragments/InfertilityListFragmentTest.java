/*
 * Opens the infertility magazine list from the drawer, checks its three rows and their thumbnails,
 * then opens one article and closes it again. A second test makes both magazine calls throw: the
 * article stays blank, and the list, reloaded on the way back, ends empty. It restarts the server
 * afterwards so its throwing handlers do not reach later tests.
 */
package vn.melnonia.mariahospital.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.activities.MainActivityTest;

@RunWith(RobolectricTestRunner.class)
public class InfertilityListFragmentTest extends StandInTestBase {

    @Test
    public void magazineListAndArticle() {
        MainActivity main = logIn("김하나", "19880412", 1);
        main.navigationDrawerFragment.mBtnInfertility.performClick();
        ShadowLooper.idleMainLooper();
        InfertilityListFragment list = (InfertilityListFragment) top(main);
        // Rows are drawn before their images arrive. The wait lasts until all three rows exist and
        // none still reports the not-yet-loaded thumbnail.
        waitPassing(() -> list.mListView.getChildCount() == 3
                && !TherapyFragmentTest.thumbnails(list.mListView, R.id.magazine_media_thumb).contains("none"));
        // magazine_01.png is not on the image host; the rows after it keep their own thumbnails,
        // also when they are drawn again from Picasso's cache.
        List<String> thumbnails = Arrays.asList("err404", "PicassoDrawable", "PicassoDrawable");
        assertEquals(thumbnails, TherapyFragmentTest.thumbnails(list.mListView, R.id.magazine_media_thumb));
        // Redrawing the rows checks that the failed first image does not spread to, or replace,
        // the cached thumbnails of the rows after it.
        list.adapter.notifyDataSetChanged();
        waitPassing(() -> thumbnails.equals(TherapyFragmentTest.thumbnails(list.mListView, R.id.magazine_media_thumb)));
        TextView title = list.mListView.getChildAt(1).findViewById(R.id.magazie_media_title);
        assertEquals("시험관 시술 과정 알아보기", title.getText().toString());

        // Position 1 is the second magazine, the same row whose title was checked above.
        list.mListView.performItemClick(list.mListView.getChildAt(1), 1, 0);
        ShadowLooper.idleMainLooper();
        InfertilityDetailFragment detail = (InfertilityDetailFragment) top(main);
        waitUntil(() -> detail.title.getText().length() > 0);
        assertEquals("시험관 시술 과정 알아보기", detail.title.getText().toString());
        assertEquals("2024.02.20", detail.time.getText().toString());
        // The web view must get the description of entry 1 of the server's magazines array
        // unchanged.
        String body = server.api.data.getAsJsonArray("magazines").get(1).getAsJsonObject().get("description").getAsString();
        assertEquals(body, shadowOf(detail.webView).getLastLoadDataWithBaseURL().data);

        detail.btnClose.performClick();
        ShadowLooper.idleMainLooper();
        assertSame(list, top(main));
    }

    @Test
    public void failingServerLeavesArticleAndListEmpty() throws Exception {
        MainActivity main = logIn("김하나", "19880412", 1);
        main.navigationDrawerFragment.mBtnInfertility.performClick();
        ShadowLooper.idleMainLooper();
        InfertilityListFragment list = (InfertilityListFragment) top(main);
        // The normal list must load first, so the failure below hits only the article call and the
        // list's reload.
        waitUntil(() -> list.adapter.getCount() == 3);
        server.api.on("pocketmagazine/getInfo", call -> {
            throw new IOException("test: the server fails");
        });
        server.api.on("pocketmagazine/getList", call -> {
            throw new IOException("test: the server fails");
        });
        try {
            list.mListView.performItemClick(list.mListView.getChildAt(1), 1, 0);
            ShadowLooper.idleMainLooper();
            InfertilityDetailFragment detail = (InfertilityDetailFragment) top(main);
            waitUntil(() -> MainActivityTest.dialog(main) != null);
            MainActivityTest.settle();
            ShadowLooper.idleMainLooper();
            // Once the failing call's dialog is settled, the detail title is still empty.
            assertEquals(0, detail.title.length());
            // back on the list, which loads again
            detail.btnClose.performClick();
            ShadowLooper.idleMainLooper();
            MainActivityTest.settle();
            ShadowLooper.idleMainLooper();
            assertSame(list, top(main));
            // The reload after closing the article also failed, and the adapter holds no rows.
            assertEquals(0, list.adapter.getCount());
        } finally {
            server.stop();
            server = StandInServer.start();
        }
    }
}

/*
 * Covers the news boards. They can be opened from the home pager or from three drawer buttons.
 * Each board lists its posts, and tapping a row loads that post's page into the row's web view. An
 * open row keeps its page after being scrolled away and back. Scrolling to the end pages through
 * the list until the server has nothing left. open and scrollToEnd hold the steps shared by the
 * tests. The failing test restarts the server in finally.
 */
package vn.melnonia.mariahospital.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import vn.melnonia.mariahospital.R;
import vn.melnonia.mariahospital.StandInTestBase;
import vn.melnonia.mariahospital.activities.MainActivity;
import vn.melnonia.mariahospital.activities.MainActivityTest;

@RunWith(RobolectricTestRunner.class)
public class MariaNewsFragmentTest extends StandInTestBase {

    @Test
    public void eachBoardListsItsPostsAndARowShowsItsPostPage() {
        MainActivity main = logIn("김하나", "19880412", 1);
        NavigationDrawerFragment drawer = main.navigationDrawerFragment;
        // Four ways in: home page 6 and its select button, then the news, guide and lecture drawer
        // buttons. Entry i pairs with titles[i] and pages[i].
        Runnable[] opens = {() -> {
            main.homeFragment.mViewPager.setCurrentItem(6);
            main.homeFragment.select_btn.performClick();
        }, drawer.news::performClick, drawer.guide::performClick, drawer.lecture::performClick};
        String[] titles = {"온라인 상담 운영 안내", "새 배양실 장비 도입", "부부 상담 프로그램", "난임 부부 건강 강좌"};
        // Paths relative to the base URL checked below. Each one names its board's first post.
        String[] pages = {"clinic/board/community_view.asp?code1=openspace1&idx=112", "clinic/board/community_view.asp?code1=openspace2&idx=202",
                "simsin/program/program_06_view.asp?idx=302", "clinic/board/community_view.asp?code1=openspace10&idx=402"};
        for (int i = 0; i < opens.length; i++) {
            MariaNewsFragment news = open(main, opens[i]);
            View row = news.mListView.getChildAt(0);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.item_maria_news_title)).getText().toString());
            WebView web = row.findViewById(R.id.item_maria_news_detail);
            // the web view's engine finishes each page it is given
            shadowOf(web).performSuccessfulPageLoadClientCallbacks();
            // Tapping the row's holder expands it and loads the post page into its web view.
            row.findViewById(R.id.item_maria_news_holder).performClick();
            waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
            assertEquals("https://www.hospital.example/app/" + pages[i], page.baseUrl);
            // Passing the page data as the message shows the whole page if the title heading is
            // missing.
            assertTrue(page.data, page.data.contains("<h3>" + titles[i] + "</h3>"));
            // Advances the clock one second so delayed work has run before visibility is checked.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, web.getVisibility());
            // The adapter tracks expanded and loaded separately, per position. Both must be true
            // for the opened row.
            assertTrue(news.adapter.expandedStates.get(0) && news.adapter.loadedStates.get(0));
            row.findViewById(R.id.item_maria_news_holder).performClick();
            // A second tap collapses the row again.
            assertFalse(news.adapter.expandedStates.get(0));
        }
    }

    @Test
    public void anOpenPostShowsItsPageAgainAfterScrollingBack() {
        MainActivity main = logIn("김하나", "19880412", 1);
        MariaNewsFragment news = open(main, main.navigationDrawerFragment.mBtnNews::performClick);
        news.mListView.getChildAt(0).findViewById(R.id.item_maria_news_holder).performClick();
        waitUntil(() -> shadowOf((WebView) news.mListView.getChildAt(0).findViewById(R.id.item_maria_news_detail)).getLastLoadDataWithBaseURL() != null);
        // Loading the second page (10 + 2 = 12 rows) moves row 0 out of view, so its view is
        // recycled.
        scrollToEnd(news.mListView);
        waitUntil(() -> news.adapter.getCount() == 12);
        for (int i = 0; i < 5; i++) {
            // Five screens up is enough to bring position 0 back to the top, as the next check
            // confirms.
            news.mListView.scrollListBy(-news.mListView.getHeight());
        }
        ShadowLooper.idleMainLooper();
        assertEquals(0, news.mListView.getFirstVisiblePosition());
        WebView web = news.mListView.getChildAt(0).findViewById(R.id.item_maria_news_detail);
        // The web view shown for row 0 must load the first post's page again, because the adapter
        // remembers that row as open.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().baseUrl.endsWith("code1=openspace1&idx=112"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilThereIsNone() {
        MainActivity main = logIn("김하나", "19880412", 1);
        MariaNewsFragment news = open(main, main.navigationDrawerFragment.mBtnNews::performClick);
        // The first page holds 10 posts, the second adds 2, so the last of 12 sits at index 11.
        assertEquals(10, news.adapter.getCount());
        scrollToEnd(news.mListView);
        waitUntil(() -> news.adapter.getCount() == 12);
        assertEquals("1월 진료 일정 안내", news.adapter.items.get(11).getTitle());
        // Lets delayed work from the second load run before the next scroll asks for more.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        scrollToEnd(news.mListView);
        // The third request returns no posts, which turns loading off.
        waitUntil(() -> !news.loadEnabled);
        assertEquals(3, news.pageNumber);
        scrollToEnd(news.mListView);
        // With loading off, another scroll requests nothing: the page number stays 3 and the count
        // stays 12.
        assertEquals(3, news.pageNumber);
        assertEquals(12, news.adapter.getCount());
    }

    /**
     * Runs the given way in, waits until the board has rows, then advances one second so delayed
     * work has run. The fragment is read from the container after idling so the transaction is
     * committed.
     */
    private static MariaNewsFragment open(MainActivity main, Runnable open) {
        open.run();
        ShadowLooper.idleMainLooper();
        MariaNewsFragment news = (MariaNewsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitUntil(() -> news.adapter.getCount() > 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return news;
    }

    /** Drags the list up a screen at a time, as far as it goes. */
    static void scrollToEnd(ListView list) {
        // Five drags of a screen height each; a shorter list stops at its end.
        for (int i = 0; i < 5; i++) {
            list.scrollListBy(list.getHeight());
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void failingServerLeavesTheBoardEmpty() throws Exception {
        MainActivity main = logIn("김하나", "19880412", 1);
        // The board's list call throws, so opening it raises the network dialog and leaves no
        // rows.
        server.api.on("notice/getList", call -> {
            throw new IOException("test: the server fails");
        });
        try {
            main.navigationDrawerFragment.mBtnNews.performClick();
            ShadowLooper.idleMainLooper();
            MariaNewsFragment news = (MariaNewsFragment) top(main);
            waitUntil(() -> MainActivityTest.dialog(main) != null);
            MainActivityTest.settle();
            ShadowLooper.idleMainLooper();
            assertEquals(0, news.adapter.getCount());
        } finally {
            server.stop();
            server = StandInServer.start();
        }
    }
}

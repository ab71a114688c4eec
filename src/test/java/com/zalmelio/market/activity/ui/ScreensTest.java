/*
 * Walks the app's screens with Market.start called before each test: the home entries and app
 * grid, the toast when the server is gone, search, and the screens reached from an app page. next
 * takes the next activity recorded as started. opened checks that this activity targets the
 * expected class, then builds it with that intent. apps waits for a grid of a given size and joins
 * its names, so each grid assertion compares one space-separated string.
 */
package com.zalmelio.market.activity.ui;

import static com.zalmelio.market.activity.Market.waitFor;
import static com.zalmelio.market.activity.ui.AppDetailTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sjhlx2.vbj.R;
import com.zalmelio.market.activity.Market;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        Market.start();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** the names in the app grid, once loaded */
    static String apps(Activity screen, int count) throws Exception {
        RecyclerView grid = screen.findViewById(R.id.rv_apps);
        // waitFor is given an exact child count, so a grid is only read once it holds exactly the
        // expected number of items.
        waitFor(() -> grid.getChildCount() == count);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count; i++) {
            names.append(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText()).append(' ');
        }
        // Names are joined with single spaces and trimmed; for example, two apps give "快记笔记 晨光日历".
        return names.toString().trim();
    }

    static Activity opened(Class<? extends Activity> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void homeShowsEntriesAndApps() throws Exception {
        TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        assertEquals("快记笔记 晨光日历 极速计算器 天气早知道", apps(home, 4));
        RecyclerView entries = home.findViewById(R.id.rv_platform);
        assertEquals("搜索", ((TextView) entries.getChildAt(0).findViewById(R.id.item_name)).getText());
        // Entry 0 must open SearchActivity and entry 1 DownLoadActivity.
        entries.getChildAt(0).performClick();
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
        entries.getChildAt(1).performClick();
        assertEquals(DownLoadActivity.class.getName(), next().getComponent().getClassName());
        ((RecyclerView) home.findViewById(R.id.rv_apps)).getChildAt(3).findViewById(R.id.la_content).performClick();
        // Clicking la_content on the fourth grid item must start an app page for id "1004".
        assertEquals("1004", next().getStringExtra("id"));
    }

    @Test
    public void homeWithoutServerToasts() throws Exception {
        // The server is stopped with no delay and Market.server is cleared, so the new home screen
        // must end up showing the connection toast.
        Market.server.stop(0);
        Market.server = null;
        Robolectric.buildActivity(TabMainActivity.class).setup();
        waitFor(() -> "暂时无法连接服务器".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchShowsMatchingAppsAndRefusesAnEmptyWord() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // An empty word must be refused with a toast. The later search for "日历" must list exactly
        // one app.
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_word)).setText("日历");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("晨光日历", apps(search, 1));
    }

    @Test
    public void appPageOpensSamePublisherRelatedContentAndScreenshot() throws Exception {
        APPDetailActivity page = open("1001");
        page.findViewById(R.id.same_publisher).performClick();
        // Same publisher lists both apps of 1001's publisher, 1001 included. Related lists only
        // 晨光日历, because the server leaves the app itself out of /apps?related= results.
        assertEquals("快记笔记 晨光日历", apps(opened(SameDevActivity.class, next()), 2));
        page.findViewById(R.id.relate_app).performClick();
        assertEquals("晨光日历", apps(opened(RelateActivity.class, next()), 1));
        page.findViewById(R.id.content).performClick();
        // The content screen's first child must hold both the description and the update notes.
        String content = ((TextView) ((ViewGroup) Market.content(opened(ContentActivity.class, next()))).getChildAt(0)).getText().toString();
        assertTrue(content.contains("随手记下想法") && content.contains("新增标签搜索"));
        ((ViewGroup) page.findViewById(R.id.linear_layout)).getChildAt(1).performClick();
        Activity image = opened(ShowImageActivity.class, next());
        // Clicking the second screenshot must open ShowImageActivity on the 1001-2 image, and a
        // click on that image must close it.
        assertTrue(((SimpleDraweeView) Market.content(image)).getController().toString().contains("/img/1001-2.png"));
        Market.content(image).performClick();
        assertTrue(image.isFinishing());
    }
}

package com.zalmelio.market.activity.ui;

import static com.zalmelio.market.activity.Market.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sjhlx2.vbj.R;
import com.zalmelio.market.activity.Market;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {

    @Before
    public void setUp() throws Exception {
        Market.start();
    }

    static APPDetailActivity open(Intent intent) throws Exception {
        // setup runs create, start and resume. Loading can end two ways, so the wait covers both:
        // a known app enables the install button, and an unknown one finishes the page. Waiting
        // only for the button would not hold for an unknown id such as 9999.
        APPDetailActivity page = Robolectric.buildActivity(APPDetailActivity.class, intent).setup().get();
        waitFor(() -> page.isFinishing() || ((TextView) page.findViewById(R.id.btn_install)).isEnabled());
        return page;
    }

    static APPDetailActivity open(String id) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), APPDetailActivity.class).putExtra("id", id));
    }

    static String text(APPDetailActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAppOfTheId() throws Exception {
        APPDetailActivity page = open("1001");
        assertEquals("快记笔记", text(page, R.id.tv_appname));
        assertEquals("1.20M", text(page, R.id.tv_size));
        assertEquals("晨光工作室", text(page, R.id.tv_publisher));
        assertEquals(4.5f, ((RatingBar) page.findViewById(R.id.rating)).getRating(), 0);
        assertTrue(text(page, R.id.etv_right).contains("随手记下想法"));
        // The expected date is formatted from the same millisecond value in the JVM's default time
        // zone, so the check does not depend on the zone the test runs in.
        assertEquals("更新日期:" + new SimpleDateFormat("yyyy/MM/dd").format(new Date(1700000000000L)), text(page, R.id.update_time));
        assertEquals("更新版本2.1.0", text(page, R.id.version));
        // Three children are expected for 1001. ScreensTest clicks the second one and expects the
        // "/img/1001-2.png" image, while app 1002 shows none.
        assertEquals(3, ((LinearLayout) page.findViewById(R.id.linear_layout)).getChildCount());
        assertEquals("下载", text(page, R.id.btn_install));
        // the ad stand-in was called on resume
        assertEquals(1, ((LinearLayout) page.findViewById(R.id.adLinearLayout)).getChildCount());
    }

    @Test
    public void showsTheAppOfAMarketLink() throws Exception {
        // The page must find the app by the package name in the link's id parameter, since no "id"
        // extra is given.
        APPDetailActivity page = open(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.calc")));
        assertEquals("极速计算器", text(page, R.id.tv_appname));
    }

    @Test
    public void anUnknownAppToastsAndFinishes() throws Exception {
        // For an id the server does not know, the page is expected to toast and finish.
        APPDetailActivity page = open("9999");
        assertTrue(page.isFinishing());
        assertEquals("暂时无法获取该应用信息", ShadowToast.getTextOfLatestToast());
        // opened from a list, it goes back there rather than to a new home screen
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void anUnknownLinkToastsAndOpensHome() throws Exception {
        // A link to an unknown package also finishes the page, but unlike an unknown id it must
        // then start TabMainActivity.
        APPDetailActivity page = open(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.none")));
        assertTrue(page.isFinishing());
        assertEquals(TabMainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherStoreSendsTheMarketLinkOrToasts() throws Exception {
        APPDetailActivity page = open("1001");
        page.findViewById(R.id.btn_otherStore).performClick();
        assertEquals("market://details?id=com.example.notes", shadowOf(page).getNextStartedActivity().getDataString());

        // With checkActivities on, Robolectric's startActivity throws when no activity resolves
        // the intent. The test relies on APPDetailActivity being the only handler for the market
        // link, so removing it makes the second click fail to start, and the page must show "异常"
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(page.getPackageManager()).removeActivity(new ComponentName(page, APPDetailActivity.class));
        page.findViewById(R.id.btn_otherStore).performClick();
        assertEquals("异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAppWithoutScreenshotsShowsAndBackClosesIt() throws Exception {
        // App 1002 has no screenshots, so linear_layout stays empty; clicking la_back must finish
        // the page.
        APPDetailActivity page = open("1002");
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.linear_layout)).getChildCount());
        page.findViewById(R.id.la_back).performClick();
        assertTrue(page.isFinishing());
    }
}

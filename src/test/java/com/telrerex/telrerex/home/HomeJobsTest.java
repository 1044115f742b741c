/*
 * Drives the home side's screens end to end. Most tests start MainActivity with home(), tap a
 * tile, check with open() which screen the started intent names, build that screen and wait with
 * TestServer.waitFor until its lists fill. rows(), text(), tapRow() and footer() work through the
 * list adapter, offsetting by header rows and reading footers from the end. pull() and failPull()
 * drive refresh and load-more. The error tests point the static URLString.BASE_URL at a closed
 * port or at a TestServer.Silent server, and tearDown always puts it back and destroys mMain.
 * Static state shared with the app (BASE_URL, the Constant phones, ProductSubActivity.POSITION and
 * COLLECT) is put back by setUp, tearDown, a finally block or the test's own last step.
 */
package com.telrerex.telrerex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.telrerex.telrerex.R;
import com.telrerex.telrerex.TestServer;
import com.telrerex.telrerex.model.home.activities.AboutUsActivity;
import com.telrerex.telrerex.model.home.activities.ClientAndCaseActivity;
import com.telrerex.telrerex.model.home.activities.ExpShareActivity;
import com.telrerex.telrerex.model.home.activities.ImgAndTextActivity;
import com.telrerex.telrerex.model.home.activities.MainActivity;
import com.telrerex.telrerex.model.home.activities.NewProductCenterActivity;
import com.telrerex.telrerex.model.home.activities.NewsCenterActivity;
import com.telrerex.telrerex.model.home.activities.ProductCenterActivity;
import com.telrerex.telrerex.model.home.activities.ProductSubActivity;
import com.telrerex.telrerex.model.home.fragments.CompanyFragment;
import com.telrerex.telrerex.model.home.fragments.OurClientFragment;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.Constant;
import com.telrerex.telrerex.util.IntentBundleKey;
import com.telrerex.telrerex.util.SmartToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

/** The home side's jobs (start, about us, news, clients and cases, experience, product lines). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Kept to restore the base URL after error tests and to query stored favourites.
     */
    private BackendServer mServer;
    /**
     * Set by home() or directly by a test; stays null for tests that never start MainActivity.
     */
    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
        // Static, so it outlives the previous test's activities; each test starts with -1.
        ProductSubActivity.POSITION = -1;
    }

    @After
    public void tearDown() {
        // Restored first, because a test that fails between changing BASE_URL and restoring it
        // would otherwise leave the next test on a dead URL.
        URLString.BASE_URL = mServer.baseUrl();
        if (mMain != null) {
            mMain.pause().stop().destroy(); // stops MineFragment's order timer
        }
    }

    /** Starts the app and taps a home tile; returns the intent it started. */
    private Intent home(int tile) {
        // setup() runs the full start-up, so the tiles exist and the home requests are already
        // sent before the tap.
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        return tap(mMain.get(), tile);
    }

    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Takes the next started intent not yet read from the shadow's queue; null if the click
        // started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails fast if the tap opened some other screen. A null intent or one without an explicit
        // component throws instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Data rows, without XListView's header and footer. */
    private static int rows(ListView list) {
        // For example, with one header and one footer, getCount() of 12 gives 10 data rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The text the row shows in the view textId. */
    private static String text(ListView list, int row, int textId) {
        // A fresh view from the adapter means rows scrolled out of view can still be checked.
        // Adding the header count skips XListView's header row.
        View v = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) v.findViewById(textId)).getText().toString();
    }

    private static Intent tapRow(Activity activity, ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        // The same position is passed as the id, so a listener that reads either sees the data row
        // plus header offset.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View footer(ListView list) {
        // For a footer position the header-wrapping adapter returns the footer view itself, so
        // clicks and visibility changes reach the real footer.
        return list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.header_title)).getText().toString();
    }

    private static Fragment fragment(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void startLoadsBannersAndPhones() throws Exception {
        // Cleared first, so the asserts below pass only if this start's reply set all three.
        Constant.IN_PHONE = Constant.OUT_PHONE = Constant.LINE_ORDER_PHONE = null;
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        LinearLayout dots = (LinearLayout) mMain.get().findViewById(R.id.roll_pager_dot_linear);
        // One dot per banner, so three dots means the banner reply was handled.
        TestServer.waitFor(() -> dots.getChildCount() == 3);
        assertEquals("13800000001", Constant.IN_PHONE);
        assertEquals("13800000002", Constant.OUT_PHONE);
        assertEquals("13800000003", Constant.LINE_ORDER_PHONE);
        assertEquals(3, ((ViewPager) mMain.get().findViewById(R.id.roll_pager_viewpager)).getAdapter().getCount());
    }

    @Test
    public void aboutUsListsItemsNewestFirstAndOpensDetail() throws Exception {
        AboutUsActivity about = open(AboutUsActivity.class, home(R.id.home_ll_about_us));
        ListView list = list(about, R.id.about_us_list);
        TestServer.waitFor(() -> rows(list) == 3);
        // Rows 0 and 2 pin down the order of the three items.
        assertEquals("联系我们", text(list, 0, R.id.product_center_item_label));
        assertEquals("公司简介", text(list, 2, R.id.product_center_item_label));

        ImgAndTextActivity detail = open(ImgAndTextActivity.class, tapRow(about, list, 0));
        assertEquals("联系我们", ((TextView) detail.findViewById(R.id.img_text_title)).getText().toString());
        // The page URL is built from the current base URL, so it must point at this test's server.
        assertEquals(mServer.baseUrl() + "/page/3.html",
                shadowOf((WebView) detail.findViewById(R.id.img_text_web_view)).getLastLoadedUrl());
        // The about-us detail hides the favourite star and the commit view; the product detail
        // below shows them.
        assertEquals(View.GONE, detail.findViewById(R.id.header_iv_right).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.img_text_commit).getVisibility());
    }

    @Test
    public void newsCentrePagesCompanyNewsAndSwitchesTabs() throws Exception {
        NewsCenterActivity news = open(NewsCenterActivity.class, home(R.id.home_ll_news_center));
        ListView company = list(news, R.id.company_xlist);
        // The first page gives 10 rows; one footer tap loads a second page of 5, giving 15.
        TestServer.waitFor(() -> rows(company) == 10);
        assertEquals("公司新闻第1期", text(company, 0, R.id.label_time_label));
        footer(company).performClick();
        TestServer.waitFor(() -> rows(company) == 15);
        assertEquals("公司新闻第15期", text(company, 14, R.id.label_time_label));

        // Each tab switch must show its own list and hide the one before, so the waits check
        // isShown as well as the row count.
        news.findViewById(R.id.news_center_tv_industry).performClick();
        ListView industry = list(news, R.id.industry_xlist);
        TestServer.waitFor(() -> rows(industry) == 4 && industry.isShown());
        assertEquals("行业动态第1期", text(industry, 0, R.id.label_time_label));
        assertFalse(company.isShown());

        news.findViewById(R.id.news_center_tv_staff).performClick();
        ListView staff = list(news, R.id.staff_xlist);
        TestServer.waitFor(() -> rows(staff) == 4 && staff.isShown());
        assertEquals("员工风采第4期", text(staff, 3, R.id.label_time_label));
        assertFalse(industry.isShown());
    }

    @Test
    public void clientsShowLogosAndCasesTabShowsCaseList() throws Exception {
        ClientAndCaseActivity cc = open(ClientAndCaseActivity.class, home(R.id.home_ll_client_case));
        GridView grid = (GridView) cc.findViewById(R.id.our_client_grid);
        // A GridView has no header rows, so getCount() equals the number of clients.
        TestServer.waitFor(() -> grid.getCount() == 6);
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("华东饮料集团", ((TextView) first.findViewById(R.id.our_client_item_label)).getText().toString());
        assertFalse(fragment(cc, OurClientFragment.class).isHidden());

        cc.findViewById(R.id.client_case_tv_case).performClick();
        ListView cases = list(cc, R.id.case_xlist);
        TestServer.waitFor(() -> rows(cases) == 10 && cases.isShown());
        assertEquals("客户案例1", text(cases, 0, R.id.label_time_label));
        // Switching to the cases tab hides the clients fragment rather than only covering it.
        assertTrue(fragment(cc, OurClientFragment.class).isHidden());
        assertEquals(View.VISIBLE, cc.findViewById(R.id.news_center_view_case).getVisibility());
    }

    @Test
    public void experienceCategoriesOpenTheirShares() throws Exception {
        // The experience tile opens ProductCenterActivity with its own title.
        ProductCenterActivity cats = open(ProductCenterActivity.class, home(R.id.home_ll_exp_share));
        assertEquals("维护经验分享", title(cats));
        ListView list = list(cats, R.id.product_center_list);
        TestServer.waitFor(() -> rows(list) == 3);
        assertEquals("水处理设备维护", text(list, 1, R.id.product_center_item_label));

        // The tapped category's name becomes the next screen's title.
        ExpShareActivity shares = open(ExpShareActivity.class, tapRow(cats, list, 1));
        assertEquals("水处理设备维护", title(shares));
        ListView items = list(shares, R.id.exp_share_xlist);
        TestServer.waitFor(() -> rows(items) == 4);
        assertEquals("水处理设备维护经验1", text(items, 0, R.id.label_time_label));
    }

    @Test
    public void productLineTileListsItsProductsAndOpensProductDetail() throws Exception {
        NewProductCenterActivity lines = open(NewProductCenterActivity.class, home(R.id.home_ll_more));
        // Taps a product-line tile on the lines screen, then builds the product list from the
        // intent it started.
        ProductSubActivity sub = open(ProductSubActivity.class, tap(lines, R.id.new_product_ll_beer_line));
        assertEquals("啤酒线", title(sub));
        ListView list = list(sub, R.id.product_sub_list);
        TestServer.waitFor(() -> rows(list) == 2);
        assertEquals("啤酒线高速型", text(list, 1, R.id.product_center_item_label));

        ImgAndTextActivity detail = open(ImgAndTextActivity.class, tapRow(sub, list, 1));
        assertEquals("啤酒线高速型", ((TextView) detail.findViewById(R.id.img_text_title)).getText().toString());
        assertEquals(mServer.baseUrl() + "/page/606.html",
                shadowOf((WebView) detail.findViewById(R.id.img_text_web_view)).getLastLoadedUrl());
        // Product details show the star, commit and contact views, unlike the about-us detail
        // above.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.header_iv_right).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_text_commit).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_text_contact).getVisibility());
    }

    // ------------------------------------------------------------------ rules and error paths

    /** A short page ends paging; a pull-to-refresh starts again from the first page. */
    @Test
    public void pagingStopsAtShortPageAndRefreshStartsOver() throws Exception {
        // Paging trace: page one gives 10 rows and a visible footer. Page two gives 5, short of a
        // full 10, so the footer hides. A pull reloads page one alone, giving 10 rows and the
        // footer again.
        ClientAndCaseActivity cc = open(ClientAndCaseActivity.class, home(R.id.home_ll_client_case));
        cc.findViewById(R.id.client_case_tv_case).performClick();
        ListView cases = list(cc, R.id.case_xlist);
        TestServer.waitFor(() -> rows(cases) == 10);
        assertEquals(View.VISIBLE, footer(cases).getVisibility());
        footer(cases).performClick();
        TestServer.waitFor(() -> rows(cases) == 15);
        assertEquals(View.GONE, footer(cases).getVisibility());

        pull(cases);
        TestServer.waitFor(() -> rows(cases) == 10);
        assertEquals("客户案例1", text(cases, 0, R.id.label_time_label));
        assertEquals(View.VISIBLE, footer(cases).getVisibility());
    }

    /** The pull-to-refresh gesture. */
    private static void pull(ListView list) {
        // A 790 px downward drag in two moves, all events sharing one down time so the list treats
        // them as a single gesture; the test relies on it passing the header's refresh point.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10, 800, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 800, 0));
    }

    private static String deadUrl() throws Exception {
        // Binds a free local port and closes it when the try ends, so the returned URL names a
        // port with nothing listening and connections are refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + closed.getLocalPort() + "/zhong";
        }
    }

    /** With the backend gone, a load-more (footer tap) or a refresh (pull) fails and its spinner stops. */
    private void failPull(ListView list, boolean more) throws Exception {
        // Changed before the gesture so the request it starts fails.
        URLString.BASE_URL = deadUrl();
        View progress;
        if (more) {
            footer(list).performClick();
            // The spinner is looked up after the click, in the footer the list holds now.
            progress = footer(list).findViewById(R.id.xlistview_footer_progressbar);
        } else {
            pull(list);
            // Adapter position 0 is XListView's header view, which holds the refresh spinner.
            progress = list.getAdapter().getView(0, null, list).findViewById(R.id.xlistview_header_progressbar);
        }
        // Visible right after the gesture shows a request started; the wait for GONE shows the
        // error path stopped it.
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestServer.waitFor(() -> progress.getVisibility() == View.GONE);
        // Reached only when the wait succeeds; tearDown covers a failure.
        URLString.BASE_URL = mServer.baseUrl();
    }

    @Test
    public void networkErrorDuringPullStopsTheSpinner() throws Exception {
        NewsCenterActivity news = open(NewsCenterActivity.class, home(R.id.home_ll_news_center));
        ListView company = list(news, R.id.company_xlist);
        ListView industry = list(news, R.id.industry_xlist);
        ListView staff = list(news, R.id.staff_xlist);
        // All three tabs load when the screen opens, so every list is filled before any one is
        // made to fail.
        TestServer.waitFor(() -> rows(company) == 10 && rows(industry) == 4 && rows(staff) == 4);
        failPull(company, true);
        news.findViewById(R.id.news_center_tv_industry).performClick();
        TestServer.waitFor(industry::isShown);
        failPull(industry, false);
        news.findViewById(R.id.news_center_tv_staff).performClick();
        TestServer.waitFor(staff::isShown);
        failPull(staff, false);

        // Opened from the same MainActivity, without starting a new one.
        ClientAndCaseActivity cc = open(ClientAndCaseActivity.class, tap(mMain.get(), R.id.home_ll_client_case));
        cc.findViewById(R.id.client_case_tv_case).performClick();
        ListView cases = list(cc, R.id.case_xlist);
        TestServer.waitFor(() -> rows(cases) == 10);
        failPull(cases, true);

        ProductCenterActivity cats = open(ProductCenterActivity.class, tap(mMain.get(), R.id.home_ll_exp_share));
        ListView categories = list(cats, R.id.product_center_list);
        TestServer.waitFor(() -> rows(categories) == 3);
        ListView items = list(open(ExpShareActivity.class, tapRow(cats, categories, 1)), R.id.exp_share_xlist);
        TestServer.waitFor(() -> rows(items) == 4);
        failPull(items, false);
    }

    /** After a re-creation each tab's list is there once, and the tabs still switch. */
    @Test
    public void recreatedTabScreensHoldEachListOnce() throws Exception {
        // Built without an intent. recreate() destroys the activity and creates it again from
        // saved state, and the fragment manager restores its fragments.
        ActivityController<ClientAndCaseActivity> cc = Robolectric.buildActivity(ClientAndCaseActivity.class).setup();
        cc.recreate();
        // A second OurClientFragment added on top of the restored one would make this 2.
        assertEquals(1, count(cc.get(), OurClientFragment.class));
        cc.get().findViewById(R.id.client_case_tv_case).performClick();
        TestServer.waitFor(list(cc.get(), R.id.case_xlist)::isShown);
        assertTrue(fragment(cc.get(), OurClientFragment.class).isHidden());

        ActivityController<NewsCenterActivity> news = Robolectric.buildActivity(NewsCenterActivity.class).setup();
        news.recreate();
        assertEquals(1, count(news.get(), CompanyFragment.class));
        news.get().findViewById(R.id.news_center_tv_staff).performClick();
        TestServer.waitFor(list(news.get(), R.id.staff_xlist)::isShown);
        assertTrue(fragment(news.get(), CompanyFragment.class).isHidden());
    }

    private static int count(FragmentActivity activity, Class<?> type) {
        int n = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            n += type.isInstance(f) ? 1 : 0;
        }
        return n;
    }

    /** A reply that comes after its screen has closed is dropped, not handed to the closed screen. */
    @Test
    public void repliesAfterTheScreenClosedAreDropped() throws Exception {
        // Silent accepts connections but never answers, so the requests made during the setups
        // below stay pending.
        TestServer.Silent silent = new TestServer.Silent();
        URLString.BASE_URL = silent.url();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<AboutUsActivity> about = Robolectric.buildActivity(AboutUsActivity.class).setup();
        // Both screens close while their requests hang. Closing Silent afterwards makes those
        // requests fail only once their screens are gone.
        main.pause().stop().destroy();
        about.pause().stop().destroy();
        silent.close();
        // a url's next request waits until the reply to the one before has been handled
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        // Each new screen shows a loading dialog during setup, so it is captured before the next
        // screen's dialog becomes the latest.
        Dialog home = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(AboutUsActivity.class).setup();
        Dialog aboutUs = ShadowDialog.getLatestDialog();
        // These requests finish only after the earlier failed replies are handled with their
        // screens already destroyed. Both dialogs closing shows those late replies caused no
        // error.
        TestServer.waitFor(() -> !home.isShowing() && !aboutUs.isShowing());
    }

    /** Unreachable backend: every loading dialog closes, home keeps its phones, lists stay empty. */
    @Test
    public void networkErrorDismissesDialogsAndLeavesScreensEmpty() throws Exception {
        URLString.BASE_URL = deadUrl();
        // The real value is kept and a marker set, so the last assert shows a failed home request
        // leaves IN_PHONE unchanged.
        String phone = Constant.IN_PHONE;
        Constant.IN_PHONE = "earlier";
        try {
            AboutUsActivity about = open(AboutUsActivity.class, home(R.id.home_ll_about_us));
            ProductCenterActivity cats = open(ProductCenterActivity.class, tap(mMain.get(), R.id.home_ll_exp_share));
            // Three dialogs, one each from home, about us and the category screen while they load.
            assertEquals(3, ShadowDialog.getShownDialogs().size());
            TestServer.waitFor(() -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing()) {
                        return false;
                    }
                }
                return true;
            });
            assertEquals(0, rows(list(about, R.id.about_us_list)));
            assertEquals(0, rows(list(cats, R.id.product_center_list)));
            // With no banner reply, no dots are added.
            assertEquals(0, ((LinearLayout) mMain.get().findViewById(R.id.roll_pager_dot_linear)).getChildCount());
            assertEquals("earlier", Constant.IN_PHONE);
        } finally {
            Constant.IN_PHONE = phone;
        }
    }

    /** Many images at once share the loader's few threads; a toast keeps no screen alive, and none shows without one. */
    @Test
    public void imagesShareFewThreadsAndToastsKeepNoScreen() throws Exception {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 30; i++) {
            // File URIs to missing files fail without network use, which queues 30 tasks on the
            // loader's pool.
            ImageLoader.getInstance().displayImage("file:///none/" + i + ".png", new ImageView(mMain.get()));
        }
        // The loader's configuration and executor are private, so reflection reads them by field
        // name.
        Object config = field(ImageLoader.getInstance(), ImageLoader.class, "configuration");
        ThreadPoolExecutor images = (ThreadPoolExecutor) field(config, ImageLoaderConfiguration.class, "taskExecutor");
        // The completed count includes tasks that failed, so this waits until all 30 loads have
        // run.
        TestServer.waitFor(() -> images.getCompletedTaskCount() >= 30);
        // The largest pool size is the most threads the pool ever held; 3 or fewer shows the 30
        // loads queued rather than each getting a thread.
        assertTrue(images.getLargestPoolSize() <= 3);

        Field toast = SmartToast.class.getDeclaredField("mSmartToast");
        toast.setAccessible(true);
        // Clears the static cached toast so makeText builds a new one from the context passed
        // here.
        toast.set(null, null);
        Toast shown = SmartToast.makeText(mMain.get(), "x", Toast.LENGTH_SHORT);
        // A non-Activity context in the cached toast means the static field holds no reference to
        // MainActivity.
        assertFalse(field(shown, Toast.class, "mContext") instanceof Activity);
        // A null activity must return without throwing.
        SmartToast.showText((Activity) null, "x");
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The favourite changed on a product's detail is carried back to the product list's row. */
    @Test
    public void productListTakesFavouriteBackFromDetail() throws Exception {
        TestServer.login(TestServer.CUSTOMER);
        NewProductCenterActivity lines = open(NewProductCenterActivity.class, home(R.id.home_ll_more));
        // The high-tech tile's list also holds 2 products.
        Intent subIntent = tap(lines, R.id.new_product_ll_high_tec);
        ActivityController<ProductSubActivity> sub = Robolectric.buildActivity(ProductSubActivity.class, subIntent).setup();
        ListView list = list(sub.get(), R.id.product_sub_list);
        TestServer.waitFor(() -> rows(list) == 2);

        Intent first = tapRow(sub.get(), list, 0);
        // A default of -1 makes a missing extra fail the comparison below.
        int before = first.getIntExtra(IntentBundleKey.COLLECT, -1);
        String id = first.getStringExtra(IntentBundleKey.ID);
        // The flag carried in the intent must match the server: 1 if the id is among the
        // customer's favourites, else 0.
        assertEquals(mServer.favourites(TestServer.CUSTOMER).contains(id) ? 1 : 0, before);
        ImgAndTextActivity detail = open(ImgAndTextActivity.class, first);
        detail.findViewById(R.id.header_iv_right).performClick();
        // Tapping the star toggles the favourite, and the detail writes the new value to the
        // static COLLECT; for example, 0 becomes 1.
        TestServer.waitFor(() -> ProductSubActivity.COLLECT == 1 - before);
        detail.finish();
        // Pausing and resuming the list screen stands for the return from the detail, which is
        // when the new flag has to reach the row.
        sub.pause().resume();

        Intent again = tapRow(sub.get(), list, 0);
        assertEquals(1 - before, again.getIntExtra(IntentBundleKey.COLLECT, -1));
        ImgAndTextActivity second = open(ImgAndTextActivity.class, again);
        ImageView star = (ImageView) second.findViewById(R.id.header_iv_right);
        // icon_collect_focus marks a favourite and icon_collect_normal marks none, so the second
        // detail must show the toggled state.
        assertEquals(before == 0 ? R.mipmap.icon_collect_focus : R.mipmap.icon_collect_normal,
                shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick(); // back as it was, for the other tests
        TestServer.waitFor(() -> ProductSubActivity.COLLECT == before);
        // Confirms the server's favourites are back where the test started.
        assertEquals(before == 1, mServer.favourites(TestServer.CUSTOMER).contains(id));
    }
}

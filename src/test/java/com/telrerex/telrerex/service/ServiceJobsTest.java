/*
 * Drives the app's real activities under Robolectric against a BackendServer started by
 * TestServer, clicking through screens as a user would. After each flow it checks both the UI and
 * the favourites and orders the server recorded. Screens are chained with next(), which takes the
 * intent the previous activity started last and builds that activity from it, so each step relies
 * on the click before it having started exactly that activity. setUp resets the static state the
 * app keeps across screens (ProductSubActivity.POSITION, the staff phones in Constant, the
 * picker's selected images), so one test's values do not carry into the next.
 */
package com.telrerex.telrerex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrerex.telrerex.R;
import com.telrerex.telrerex.TestServer;
import com.telrerex.telrerex.bean.CommonBean;
import com.telrerex.telrerex.bean.Order;
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.model.conversation.activities.ChatActivity;
import com.telrerex.telrerex.model.home.activities.AfterServiceActivity;
import com.telrerex.telrerex.model.home.activities.ImgAndTextActivity;
import com.telrerex.telrerex.model.home.activities.InOrOutServiceActivity;
import com.telrerex.telrerex.model.home.activities.MainActivity;
import com.telrerex.telrerex.model.home.activities.NewProductCenterActivity;
import com.telrerex.telrerex.model.home.activities.ProductSubActivity;
import com.telrerex.telrerex.model.home.fragments.AfterServiceFragment;
import com.telrerex.telrerex.model.mine.activities.InOrOutServiceOrderActivity;
import com.telrerex.telrerex.model.mine.activities.OrderInfoActivity;
import com.telrerex.telrerex.model.mine.activities.TelrerexLoginActivity;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.Constant;
import com.telrerex.telrerex.util.IntentBundleKey;
import com.telrerex.telrerex.util.pic_select.imgloader.ImgLoaderActivity;
import com.telrerex.telrerex.util.pic_select.imgloader.MyAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** Favourites, the service screens, service requests and product orders with a picture, the order lists. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    /**
     * Phone of the in-warranty staff user: the service test expects it in Constant.IN_PHONE, and
     * the order test logs in with it.
     */
    private static final String STAFF_IN = "13800000001";
    private BackendServer mServer;
    /**
     * Every MainActivity controller that main() creates, so tearDown can destroy each one.
     */
    private final List<ActivityController<MainActivity>> mMains = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // mServer is queried directly for orders and favourites, so the checks do not depend on
        // what the app shows.
        mServer = TestServer.start();
        ProductSubActivity.POSITION = -1;
        Constant.IN_PHONE = "";
        Constant.OUT_PHONE = "";
        Constant.LINE_ORDER_PHONE = "";
        MyAdapter.getSelectedImag().clear();
        // Reports external storage as mounted, so code that checks the storage state before using
        // the Pictures folder goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The home screen; its controller is destroyed after the test so MineFragment's order timer stops. */
    private MainActivity main() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mMains.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : mMains) {
            controller.pause().stop().destroy();
        }
    }

    /** Builds the activity the given one started last, after checking its class. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // Robolectric removes the intent it returns here, so one started activity can be claimed
        // only once; if nothing was started, the null intent fails on the next line.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names first makes a wrong target fail with a clear message instead of
        // building the wrong screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view the list shows at that position (header rows included). */
    private static View row(AdapterView<?> list, int position) {
        // Builds a fresh row with no convertView. In lists with a header, position 0 is the
        // header, which is why the order test reads row 1 for the first order.
        return list.getAdapter().getView(position, null, list);
    }

    private int orderCount() {
        return mServer.orders().size();
    }

    private Map<String, Object> lastOrder() {
        List<Map<String, Object>> orders = mServer.orders();
        // BackendServer.orders() lists orders oldest first, so the last entry is the newest order.
        return orders.get(orders.size() - 1);
    }

    /** From the home screen: 更多产品线, then the 领先技术设备 list (two products). */
    private static ActivityController<ProductSubActivity> productList(Activity from) throws Exception {
        click(from, R.id.home_ll_more);
        Activity centre = next(from, NewProductCenterActivity.class).get();
        click(centre, R.id.new_product_ll_high_tec);
        ActivityController<ProductSubActivity> sub = next(centre, ProductSubActivity.class);
        ListView list = (ListView) sub.get().findViewById(R.id.product_sub_list);
        // Waits until the product request has filled the list with the two products this category
        // is expected to hold.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        return sub;
    }

    private static int star(Activity detail) {
        // Reads which resource the header's right icon was made from: icon_collect_focus when the
        // item is a favourite, icon_collect_normal when it is not.
        return shadowOf(((ImageView) detail.findViewById(R.id.header_iv_right)).getDrawable()).getCreatedFromResId();
    }

    private static int notFavourite(ListView list) {
        int position = 0;
        // Walks forward to the first product whose collected code is 0, so that clicking the star
        // adds a favourite rather than removing one; at least one such product must exist.
        while (((CommonBean) list.getAdapter().getItem(position)).getmCollectedCode() != 0) {
            position++;
        }
        return position;
    }

    @Test
    public void favouriteFromProductDetailIsListedAndLeavesMyCollectionWhenRemoved() throws Exception {
        TestServer.login(TestServer.CUSTOMER);
        MainActivity main = main();
        ProductSubActivity sub = productList(main).get();
        ListView list = (ListView) sub.findViewById(R.id.product_sub_list);
        int position = notFavourite(list);
        CommonBean product = (CommonBean) list.getAdapter().getItem(position);
        // A null view is allowed here; the position also serves as the row id.
        list.performItemClick(null, position, position);
        ImgAndTextActivity first = next(sub, ImgAndTextActivity.class).get();
        click(first, R.id.header_iv_right);
        // The star changes only after the collect request returns, so the test polls for it before
        // checking the server's favourites.
        TestServer.waitFor(() -> star(first) == R.mipmap.icon_collect_focus);
        assertTrue(mServer.favourites(TestServer.CUSTOMER).contains(product.getmId()));

        click(main, R.id.mine_collect);
        ActivityController<ProductSubActivity> collect = next(main, ProductSubActivity.class);
        assertEquals("我的收藏", text(collect.get(), R.id.header_title));
        ListView collected = (ListView) collect.get().findViewById(R.id.product_sub_list);
        // The expected row count comes from the server, because an earlier test flow may already
        // have left favourites for this user.
        int count = mServer.favourites(TestServer.CUSTOMER).size();
        TestServer.waitFor(() -> collected.getAdapter().getCount() == count);
        int at = 0;
        // Finds the row of the product just collected; the list order need not match the product
        // list.
        while (!product.getmId().equals(((CommonBean) collected.getAdapter().getItem(at)).getmId())) {
            at++;
        }
        collected.performItemClick(null, at, at);
        // Pausing the collection screen before the detail opens, and resuming it after the detail
        // finishes, mimics leaving and returning to it. The count check after resume shows that
        // the removed favourite is dropped on return.
        collect.pause();
        ImgAndTextActivity detail = next(collect.get(), ImgAndTextActivity.class).get();
        assertEquals(R.mipmap.icon_collect_focus, star(detail));
        click(detail, R.id.header_iv_right);
        TestServer.waitFor(() -> star(detail) == R.mipmap.icon_collect_normal);
        assertFalse(mServer.favourites(TestServer.CUSTOMER).contains(product.getmId()));
        click(detail, R.id.header_iv_left);
        // The back icon must finish the detail, so that resuming the collection screen below
        // stands for the user's return to it.
        assertTrue(detail.isFinishing());
        collect.resume();
        // With count favourites before, removing one must leave count - 1 rows, and none of them
        // the removed product.
        assertEquals(count - 1, collected.getAdapter().getCount());
        for (int i = 0; i < collected.getAdapter().getCount(); i++) {
            assertFalse(product.getmId().equals(((CommonBean) collected.getAdapter().getItem(i)).getmId()));
        }
    }

    @Test
    public void productDetailActionsNeedAUserAndAnUnchangedFavouriteStaysInMyCollection() throws Exception {
        MainActivity home = main();
        ProductSubActivity anonymous = productList(home).get();
        ((ListView) anonymous.findViewById(R.id.product_sub_list)).performItemClick(null, 0, 0);
        ImgAndTextActivity detail = next(anonymous, ImgAndTextActivity.class).get();
        // With no user logged in, both the star and the contact button must lead to the login
        // screen; next() claims each started intent in turn.
        for (int id : new int[] {R.id.header_iv_right, R.id.img_text_contact}) {
            click(detail, id);
            next(detail, TelrerexLoginActivity.class);
        }

        // Logging in does not rebuild the home screen; the same one is used to open the product
        // list again.
        TestServer.login(TestServer.CUSTOMER);
        ProductSubActivity sub = productList(home).get();
        ListView list = (ListView) sub.findViewById(R.id.product_sub_list);
        int position = notFavourite(list);
        list.performItemClick(null, position, position);
        ImgAndTextActivity product = next(sub, ImgAndTextActivity.class).get();
        click(product, R.id.img_text_contact);
        // Contact opens a chat with the sales staff phone, the third staff number that the service
        // test also checks.
        assertEquals("13800000003", shadowOf(product).getNextStartedActivity().getStringExtra("userId"));
        click(product, R.id.img_text_commit);
        // Commit from a product page opens the line-order form.
        assertEquals(AfterServiceFragment.TYPE_LINE_ORDER, shadowOf(product).getNextStartedActivity().getIntExtra(IntentBundleKey.TYPE, 0));
        click(product, R.id.header_iv_right);
        TestServer.waitFor(() -> star(product) == R.mipmap.icon_collect_focus);

        // back in 我的收藏 from a detail that left the favourite alone, the row stays
        click(home, R.id.mine_collect);
        ActivityController<ProductSubActivity> collect = next(home, ProductSubActivity.class);
        ListView collected = (ListView) collect.get().findViewById(R.id.product_sub_list);
        int count = mServer.favourites(TestServer.CUSTOMER).size();
        TestServer.waitFor(() -> collected.getAdapter().getCount() == count);
        collected.performItemClick(null, 0, 0);
        // The detail changed no favourite here, so a pause and resume must keep every row; only a
        // dropped favourite may shrink the list.
        collect.pause().resume();
        assertEquals(count, collected.getAdapter().getCount());
    }

    @Test
    public void serviceScreensCommitToTheirFormAndContactTheirStaff() throws Exception {
        // The three arrays are parallel: index i pairs a home tile with the form type its commit
        // opens and the staff phone its contact button uses.
        int[] tiles = {R.id.home_ll_service_in_protect, R.id.home_ll_service_out_protect, R.id.home_ll_line};
        int[] forms = {AfterServiceFragment.TYPE_AFTER_SERVICE_REQUIRE, AfterServiceFragment.TYPE_AFTER_SERVICE_SQARE,
                AfterServiceFragment.TYPE_LINE_ORDER};
        String[] phones = {STAFF_IN, "13800000002", "13800000003"};
        MainActivity main = main();
        // the home request fills the staff phones
        TestServer.waitFor(() -> phones[2].equals(Constant.LINE_ORDER_PHONE));
        assertEquals(phones[0], Constant.IN_PHONE);
        click(main, tiles[0]);
        // Before login, both contact and commit on a service screen must redirect to login.
        InOrOutServiceActivity anonymous = next(main, InOrOutServiceActivity.class).get();
        click(anonymous, R.id.in_out_contact);
        next(anonymous, TelrerexLoginActivity.class);
        click(anonymous, R.id.in_out_commit);
        next(anonymous, TelrerexLoginActivity.class);

        TestServer.login(TestServer.CUSTOMER);
        // Each pass opens a fresh service screen from the same home screen and claims the form
        // intent and then the chat intent, each from its own click.
        for (int i = 0; i < 3; i++) {
            click(main, tiles[i]);
            InOrOutServiceActivity screen = next(main, InOrOutServiceActivity.class).get();
            click(screen, R.id.in_out_commit);
            Intent form = shadowOf(screen).getNextStartedActivity();
            assertEquals(AfterServiceActivity.class.getName(), form.getComponent().getClassName());
            assertEquals(forms[i], form.getIntExtra(IntentBundleKey.TYPE, 0));
            click(screen, R.id.in_out_contact);
            Intent chat = shadowOf(screen).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(phones[i], chat.getStringExtra("userId"));
        }
    }

    /** A small JPEG in the picker's folder. */
    private static String pictureFile() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // nanoTime keeps the names distinct, so five calls in one test give five files the picker
        // can tell apart by path.
        File file = new File(dir, "service-" + System.nanoTime() + ".jpg");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }

    /** Picks the files as the user does: the add cell, 图库, tick them in the picker, done. */
    private static void pick(AfterServiceActivity form, String... paths) throws Exception {
        AdapterView<?> grid = (AdapterView<?>) form.findViewById(R.id.after_service_grid);
        // While nothing is picked, row 0 of the grid is the add cell.
        row(grid, 0).findViewById(R.id.to_post_img_item_img).performClick();
        // Item 1 of the chooser dialog is the gallery entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The form starts the picker for a result; the same intent builds the picker and later
        // delivers the result back.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        ImgLoaderActivity picker = Robolectric.buildActivity(ImgLoaderActivity.class, request.intent).setup().get();
        AdapterView<?> images = (AdapterView<?>) picker.findViewById(R.id.img_loader_grid);
        // The picker's adapter is set only after its image scan completes, so the test waits for
        // it.
        TestServer.waitFor(() -> images.getAdapter() != null);
        for (String path : paths) {
            int at = 0;
            // Picker items are file paths; this finds the row for each path to tick it.
            while (!path.equals(images.getAdapter().getItem(at))) {
                at++;
            }
            row(images, at).performClick();
        }
        click(picker, R.id.img_loader_done);
        // The picker's result code is passed to the form by hand with no data intent; the chosen
        // paths stay in MyAdapter.getSelectedImag(), which setUp clears.
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).getResultCode(), null);
        // One cell per picture plus the add cell, so one picture gives 2 cells and five give 6.
        assertEquals(paths.length + 1, grid.getAdapter().getCount());
    }

    private ActivityController<AfterServiceActivity> form(MainActivity main, int tile) {
        click(main, tile);
        InOrOutServiceActivity screen = next(main, InOrOutServiceActivity.class).get();
        click(screen, R.id.in_out_commit);
        return next(screen, AfterServiceActivity.class);
    }

    @Test
    public void serviceRequestAndOrdersWithAPictureReachTheBackend() throws Exception {
        TestServer.login(TestServer.CUSTOMER);
        MainActivity main = main();
        int[] tiles = {R.id.home_ll_service_in_protect, R.id.home_ll_service_out_protect, R.id.home_ll_line};
        int[] types = {2, 1, 3};
        for (int i = 0; i < 3; i++) {
            AfterServiceActivity form = form(main, tiles[i]).get();
            int before = orderCount();
            click(form, R.id.after_service_commit); // empty text: nothing is sent
            // nanoTime makes the content unique, so the order found on the server is surely this
            // one.
            String content = "灌装机漏液" + i + "-" + System.nanoTime();
            ((EditText) form.findViewById(R.id.after_service_et)).setText(content);
            if (i == 0) {
                pick(form, pictureFile());
            }
            click(form, R.id.after_service_commit);
            // The form finishes only after the request succeeds, so waiting for that makes the
            // order-count check reliable.
            TestServer.waitFor(form::isFinishing);
            assertTrue(MyAdapter.getSelectedImag().isEmpty()); // no picture carries over to the next form
            // One more than before, even though there were two commits, shows that the empty-text
            // commit sent nothing.
            assertEquals(before + 1, orderCount());
            Map<String, Object> order = lastOrder();
            assertEquals(content, order.get("memberContent"));
            assertEquals(types[i], order.get("type"));
            assertEquals(TestServer.CUSTOMER, order.get("mobile"));
            String imgs = (String) order.get("memberImgs");
            // Only the first form carries a picture, whose uploaded url under /zhong/files must
            // appear in memberImgs; the other forms send an empty value.
            assertTrue(imgs, i == 0 ? imgs.matches("http://127\\.0\\.0\\.1:\\d+/zhong/files/upload-\\d+\\.jpg")
                    : imgs.isEmpty());
        }
    }

    @Test
    public void failedPictureUploadSendsNoOrderAndBackClearsThePick() throws Exception {
        TestServer.login(TestServer.CUSTOMER);
        MainActivity main = main();
        AfterServiceActivity form = form(main, R.id.home_ll_service_out_protect).get();
        pick(form, pictureFile());
        ((EditText) form.findViewById(R.id.after_service_et)).setText("备件询价");
        int before = orderCount();
        // Binds a free local port and closes it again, so BASE_URL points at a port where nothing
        // listens and the picture upload fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String base = URLString.BASE_URL;
        URLString.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/zhong";
        closed.close();
        try {
            click(form, R.id.after_service_commit);
            Dialog loading = ShadowDialog.getLatestDialog();
            // The loading dialog appears on commit and must be dismissed once the upload fails.
            assertTrue(loading.isShowing());
            TestServer.waitFor(() -> !loading.isShowing());
        } finally {
            // BASE_URL is restored even if an assertion fails, since it is static and later
            // requests would use the closed port.
            URLString.BASE_URL = base;
        }
        // A failed upload must send no order and keep the form open, so the user can still go
        // back.
        assertEquals(before, orderCount());
        assertFalse(form.isFinishing());
        click(form, R.id.header_iv_left);
        assertTrue(form.isFinishing());
        // Leaving the form must clear the shared picture selection.
        assertTrue(MyAdapter.getSelectedImag().isEmpty());
    }

    /** Five pictures keep the add cell last; uploads that end after the form has closed leave it alone. */
    @Test
    public void fivePicturesKeepTheAddCellAndUploadsMayOutliveTheForm() throws Exception {
        TestServer.login(TestServer.CUSTOMER);
        MainActivity main = main();
        ActivityController<AfterServiceActivity> form = form(main, R.id.home_ll_service_out_protect);
        pick(form.get(), pictureFile(), pictureFile(), pictureFile(), pictureFile(), pictureFile());
        AdapterView<?> grid = (AdapterView<?>) form.get().findViewById(R.id.after_service_grid);
        // After five pictures, position 5 (the sixth cell) is still the add cell.
        ImageView add = (ImageView) row(grid, 5).findViewById(R.id.to_post_img_item_img);
        assertEquals(R.drawable.icon_add_img, shadowOf(add.getDrawable()).getCreatedFromResId());

        ((EditText) form.get().findViewById(R.id.after_service_et)).setText("备件询价");
        TestServer.Silent silent = new TestServer.Silent();
        // From here the form's upload goes to silent.url(), so it is still open when the form is
        // destroyed.
        URLString.BASE_URL = silent.url();
        click(form.get(), R.id.after_service_commit);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The form is destroyed while the upload is pending; closing silent afterwards ends the
        // upload, and the test waits for the loading dialog to go away.
        form.pause().stop().destroy();
        silent.close();
        TestServer.waitFor(() -> !loading.isShowing());
    }

    /** Test data: an order placed at the stand-in as the user. */
    private static void placeOrder(UserInfo user, int type, String content) throws Exception {
        // Posts straight to SERVICE_COMMIT with the user's token and id headers, without the UI;
        // the content is URL-encoded as UTF-8 and imgs is left empty.
        HttpURLConnection conn = (HttpURLConnection) new URL(URLString.BASE_URL + URLString.SERVICE_COMMIT
                + "?type=" + type + "&content=" + URLEncoder.encode(content, "UTF-8") + "&imgs=").openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("mt-token", user.getmToken());
        conn.setRequestProperty("mt-id", user.getmId());
        // Reading the code forces the request to run; 200 means the HTTP exchange succeeded.
        assertEquals(200, conn.getResponseCode());
        conn.getInputStream().close();
    }

    private List<Map<String, Object>> ordersOf(String mobile, int type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : mServer.orders()) {
            if (order.get("mobile").equals(mobile) && order.get("type").equals(type)) {
                // Inserting at 0 reverses the server's oldest-first order, so index 0 is the
                // newest order, as the app's lists show it.
                list.add(0, order);
            }
        }
        return list;
    }

    private static int rows(ListView list) {
        // Counts data rows only, leaving out the list's header and load-more footer.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void orderListsPageAndStaffCompletesAnOrderShownInItsDetail() throws Exception {
        UserInfo customer = TestServer.login(TestServer.CUSTOMER);
        // Eleven type-1 orders are one more than a page of 10, so the out-of-warranty list must
        // show a load-more footer.
        for (int i = 0; i < 11; i++) {
            placeOrder(customer, 1, "备件" + i);
        }
        placeOrder(customer, 3, "碳酸饮料线");
        String request = "灌装阀需要检修-" + System.nanoTime();
        placeOrder(customer, 2, request);
        MainActivity main = main();
        // Tiles and titles are indexed by type - 1, covering order types 1 to 3.
        int[] tiles = {R.id.mine_out_order, R.id.mine_in_order, R.id.mine_line_order};
        String[] titles = {"备件、质保期外服务订单", "质保期内服务订单", "产品线订单"};
        ListView list = null;
        Activity screen = null;
        for (int type = 1; type <= 3; type++) {
            click(main, tiles[type - 1]);
            screen = next(main, InOrOutServiceOrderActivity.class).get();
            assertEquals(titles[type - 1], text(screen, R.id.header_title));
            List<Map<String, Object>> mine = ordersOf(TestServer.CUSTOMER, type);
            // shown is a final copy for the lambdas, while list keeps the last screen's list for
            // use after the loop.
            ListView shown = list = (ListView) screen.findViewById(R.id.in_out_order_xlist);
            TestServer.waitFor(() -> rows(shown) == Math.min(10, mine.size()));
            // Row 1 is the newest order, since row 0 is the header.
            assertEquals("订单编号:" + mine.get(0).get("orderSn"),
                    ((TextView) row(list, 1).findViewById(R.id.order_item_sn)).getText().toString());
            if (type == 1) {
                View footer = screen.findViewById(R.id.xlistview_footer_content);
                assertEquals(View.VISIBLE, footer.getVisibility());
                // With eleven orders, the first page shows 10 rows; the footer click loads the
                // 11th. Because 11 < 20, the footer must then be GONE.
                footer.performClick();
                TestServer.waitFor(() -> rows(shown) == Math.min(20, mine.size()));
                assertEquals(mine.size() < 20, footer.getVisibility() == View.GONE);
            }
        }
        // a customer may contact the order's staff but not complete it
        View customerRow = row(list, 1);
        // A customer cannot complete an order, so the second button is hidden.
        assertEquals(View.INVISIBLE, customerRow.findViewById(R.id.order_item_button_2).getVisibility());
        customerRow.findViewById(R.id.order_item_button_1).performClick();
        assertEquals("13800000003", shadowOf(screen).getNextStartedActivity().getStringExtra("userId"));

        // The in-warranty staff user sees every type-2 order, so the newest row is the request
        // placed above.
        TestServer.login(STAFF_IN);
        click(main, R.id.mine_in_order);
        InOrOutServiceOrderActivity orders = next(main, InOrOutServiceOrderActivity.class).get();
        ListView staffList = (ListView) orders.findViewById(R.id.in_out_order_xlist);
        TestServer.waitFor(() -> rows(staffList) > 0);
        // Item 1, because position 0 is the header.
        Order order = (Order) staffList.getAdapter().getItem(1);
        assertEquals(request, lastOrder().get("memberContent"));
        assertEquals(lastOrder().get("orderId"), order.getmOrderId());
        TextView complete = (TextView) row(staffList, 1).findViewById(R.id.order_item_button_2);
        assertEquals("完成售后", complete.getText().toString());
        complete.performClick();
        ShadowActivity.IntentForResult started = shadowOf(orders).getNextStartedActivityForResult();
        // The completion form is built from the intent the list started for a result, so its
        // result can be handed back below.
        AfterServiceActivity form = Robolectric.buildActivity(AfterServiceActivity.class, started.intent).setup().get();
        assertEquals("完成售后", text(form, R.id.header_title));
        int[] boxes = {R.id.after_service_order_about_check_box_1, R.id.after_service_order_about_check_box_2,
                R.id.after_service_order_about_check_box_3, R.id.after_service_order_about_check_box_4,
                R.id.after_service_order_about_check_box_5, R.id.after_service_order_about_check_box_6};
        for (int i = 0; i < 6; i++) {
            CheckBox box = (CheckBox) form.findViewById(boxes[i]);
            // Only the first three department boxes start ticked; all six are then cleared so that
            // the next commit has no department.
            assertEquals(i < 3, box.isChecked());
            box.setChecked(false);
        }
        String reply = "已更换密封圈";
        ((EditText) form.findViewById(R.id.after_service_et)).setText(reply);
        // no department: nothing is sent
        click(form, R.id.after_service_commit);
        ((CheckBox) form.findViewById(boxes[0])).setChecked(true);
        ((CheckBox) form.findViewById(boxes[2])).setChecked(true);
        ((CheckBox) form.findViewById(boxes[4])).setChecked(true);
        // Ticking boxes 1, 3 and 5 must be recorded as departs "01,04,06".
        click(form, R.id.after_service_commit);
        TestServer.waitFor(form::isFinishing);
        // Status 1 marks the order as completed on the server.
        assertEquals(1, lastOrder().get("status"));
        assertEquals("01,04,06", lastOrder().get("departs"));
        assertEquals(reply, lastOrder().get("departContent"));
        // Hands the form's result and intent back to the list by hand; the row must then show the
        // order as completed.
        shadowOf(orders).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("已完成", ((TextView) row(staffList, 1).findViewById(R.id.order_item_button_2)).getText().toString());

        // Opening the row shows the order's detail.
        staffList.performItemClick(row(staffList, 1), 1, 1);
        Activity info = next(orders, OrderInfoActivity.class).get();
        // The detail fills in after its request, so the test waits for the staff reply before
        // checking the other fields.
        TestServer.waitFor(() -> reply.equals(text(info, R.id.order_info_content_1)));
        assertEquals(request, text(info, R.id.order_info_content));
        assertEquals("订单编号:" + order.getmOrderSn(), text(info, R.id.order_info_sn));
    }
}

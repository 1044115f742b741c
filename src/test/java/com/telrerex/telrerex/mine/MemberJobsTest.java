/*
 * Drives the member screens end to end under Robolectric against a BackendServer started for each
 * test, clicking real views and then checking both the server's records and the user saved in
 * shared preferences. Activities are built through start and next, which record their controllers
 * so tearDown can destroy them. Each click idles the main looper, and waitFor polls for conditions
 * that network replies meet later. The helpers call, newUser and freePhone seed accounts over
 * plain HTTP without the UI. The count of shown dialogs is how clickAndAwaitAnswer and
 * assertSendsNothing tell whether a click sent a request.
 */
package com.telrerex.telrerex.mine;

import static com.telrerex.telrerex.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.telrerex.telrerex.R;
import com.telrerex.telrerex.TestServer;
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.model.home.activities.MainActivity;
import com.telrerex.telrerex.model.mine.activities.TelrerexLoginActivity;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.MD5Util;
import com.telrerex.telrerex.util.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Register, login, forgotten password, the Mine tab, avatar, personal info, password and logout. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
    /**
     * Per-test server; tests read user records, issued codes and feedback texts from it to confirm
     * what the screens sent.
     */
    private BackendServer mServer;
    /**
     * Filled by start; a controller built directly with Robolectric.buildActivity is not listed
     * here and must be destroyed by its own test.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A fresh server each test, so accounts and codes from one test cannot satisfy another's
        // checks.
        mServer = TestServer.start();
    }

    /** Destroys what the test built, so MineFragment's order timer stops. */
    @After
    public void tearDown() {
        for (ActivityController<?> c : mControllers) {
            // Follows the lifecycle order pause, stop, destroy; destroying without the first two
            // steps would skip those callbacks.
            c.pause().stop().destroy();
        }
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void registerWithCodeThenLogin() throws Exception {
        // freePhone guarantees the server has no account for this number yet, so registration can
        // succeed.
        String phone = freePhone();
        Activity login = start(TelrerexLoginActivity.class);
        click(login, R.id.sino_star_login_register);
        Activity reg = next(login);
        type(reg, R.id.sino_star_register_et_user_name, phone);
        click(reg, R.id.sino_star_register_tv_code);
        // Waits for two things: the server has issued a code, and the code button is disabled,
        // which shows the countdown started.
        waitFor(() -> mServer.lastValicode(phone) != null
                && !reg.findViewById(R.id.sino_star_register_tv_code).isEnabled());
        type(reg, R.id.sino_star_register_et_code, mServer.lastValicode(phone));
        type(reg, R.id.sino_star_register_et_psw, "abc123");
        type(reg, R.id.sino_star_register_et_psw_again, "abc123");
        type(reg, R.id.sino_star_register_et_name, "新注册用户");
        click(reg, R.id.sino_star_register_tv_register);
        waitFor(reg::isFinishing);
        assertEquals("新注册用户", mServer.user(phone).get("nickname"));
        // The server stores the MD5 of the password, so the check compares digests, not the typed
        // text.
        assertEquals(MD5Util.getMD5("abc123"), mServer.user(phone).get("password"));

        type(login, R.id.sino_star_login_et_user_name, phone);
        // One character off from the registered password, so the server refuses and nothing may be
        // stored or started.
        type(login, R.id.sino_star_login_et_psw, "abc124");
        clickAndAwaitAnswer(login, R.id.sino_star_login);
        assertNull(storedUser());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        type(login, R.id.sino_star_login_et_psw, "abc123");
        // Plain click here, since success finishes the screen; the wait below is on the saved user
        // instead.
        click(login, R.id.sino_star_login);
        waitFor(() -> storedUser() != null);
        assertEquals(phone, storedUser().getmPhone());
        // The saved token must be the one the server holds for this account, or later
        // authenticated calls would fail.
        assertEquals(mServer.user(phone).get("token"), storedUser().getmToken());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgottenPasswordWithCodeThenLoginWithNewOne() throws Exception {
        // newUser registers with TestServer.PASSWORD, which the final check proves is replaced.
        String phone = newUser("忘记密码用户");
        Activity login = start(TelrerexLoginActivity.class);
        click(login, R.id.sino_star_login_foget_psw);
        Activity forget = next(login);
        type(forget, R.id.sino_star_forget_et_phone, phone);
        click(forget, R.id.sino_star_forget_tv_code);
        waitFor(() -> mServer.lastValicode(phone) != null);
        type(forget, R.id.sino_star_forget_et_code, mServer.lastValicode(phone));
        type(forget, R.id.sino_star_forget_et_psw, "new888");
        click(forget, R.id.sino_star_forget_tv_commit);
        waitFor(forget::isFinishing);
        // The new password reached the server as an MD5 digest.
        assertEquals(MD5Util.getMD5("new888"), mServer.user(phone).get("password"));

        type(login, R.id.sino_star_login_et_user_name, phone);
        type(login, R.id.sino_star_login_et_psw, "new888");
        click(login, R.id.sino_star_login);
        waitFor(() -> storedUser() != null);
        assertEquals(phone, storedUser().getmPhone());
        assertTrue(login.isFinishing());
    }

    @Test
    public void mineRefreshesUserFromStandInAndShowsOrderCounts() throws Exception {
        // The storedUser calls in these tests expect a user saved after TestServer.login.
        UserInfo ui = TestServer.login(newUser("旧名字"));
        // Renames the account on the server behind the app, so the screen can only show the new
        // name by fetching it.
        call("/member/updateInfo?nickname=" + URLEncoder.encode("新名字", "UTF-8"), ui);
        // One order of type 1 and one of type 3; per the order-count parser, type 1 counts as out,
        // type 3 as line and type 2 as in, giving total 2 with the in marker hidden.
        call("/order/save?type=1&content=a", ui);
        call("/order/save?type=3&content=b", ui);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_tab_mine);
        waitFor(() -> "新名字".equals(text(main, R.id.mine_name)));
        assertEquals("新名字", storedUser().getmNickName());
        // the order counts come from MineFragment's timer, 5 s after its view exists
        waitFor(() -> main.findViewById(R.id.main_tv_mine_number).getVisibility() == View.VISIBLE);
        assertEquals("2", text(main, R.id.main_tv_mine_number));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_out_order_v).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_line_order_v).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mine_in_order_v).getVisibility());
    }

    @Test
    public void avatarFromAlbumIsCroppedAndUploaded() throws Exception {
        String phone = newUser("头像用户");
        TestServer.login(phone);
        // Kept so the wait below can tell when the upload replaced it.
        String oldThumb = mServer.user(phone).get("thumb");
        File picture = picture();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_icon);
        // The second item of the photo dialog; the assertion below proves it opens the album with
        // ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // Answers the album with a file Uri for the picture just written.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // The crop intent names its activity class, which start(Intent) resolves and builds for
        // real.
        Activity clip = start(crop.intent);
        click(clip, R.id.clip_image_confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // Hands the crop screen's own result back to the main activity, which starts the upload.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        // Two waits: first the server's thumb changes, then the saved user's icon matches it,
        // since the app saves only after the reply.
        waitFor(() -> !oldThumb.equals(mServer.user(phone).get("thumb")));
        waitFor(() -> mServer.user(phone).get("thumb").equals(storedUser().getmIcon()));
        assertTrue(storedUser().getmIcon().contains("/files/upload-"));
    }

    @Test
    public void personalInfoFieldsAndFeedbackReachStandIn() throws Exception {
        String phone = newUser("资料用户");
        TestServer.login(phone);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_personal_info);
        Activity info = next(main);
        // Parallel arrays: index i pairs a row on the info screen with the server field it edits
        // and the value typed.
        int[] rows = {R.id.personal_info_set_name, R.id.personal_info_set_company_name,
                R.id.personal_info_set_job, R.id.personal_info_set_email};
        String[] keys = {"nickname", "companyName", "position", "email"};
        String[] values = {"改后昵称", "新公司", "工程师", "new@example.com"};
        for (int i = 0; i < rows.length; i++) {
            click(info, rows[i]);
            Activity edit = next(info);
            // Only on the first row: the edit screen starts with the current name, and a blank
            // value of spaces sends nothing and leaves the server untouched.
            if (i == 0) {
                assertEquals("资料用户", text(edit, R.id.common_change_et));
                type(edit, R.id.common_change_et, "   ");
                assertSendsNothing(edit, R.id.common_change_bt_commit);
                assertEquals("资料用户", mServer.user(phone).get("nickname"));
            }
            type(edit, R.id.common_change_et, values[i]);
            click(edit, R.id.common_change_bt_commit);
            waitFor(edit::isFinishing);
            assertEquals(values[i], mServer.user(phone).get(keys[i]));
        }
        // All four fields joined with "|" so one assertion shows every saved value at once.
        UserInfo stored = storedUser();
        assertEquals("改后昵称|新公司|工程师|new@example.com", stored.getmNickName() + "|"
                + stored.getmCompanyName() + "|" + stored.getmPosition() + "|" + stored.getmEmail());

        click(main, R.id.mine_feed_back);
        Activity feedback = next(main);
        // The nanoTime suffix makes the text unique, so contains cannot match feedback left by
        // another run.
        String text = "建议增加夜间服务 " + System.nanoTime();
        type(feedback, R.id.common_change_et, text);
        click(feedback, R.id.common_change_bt_commit);
        waitFor(feedback::isFinishing);
        assertTrue(mServer.feedbacks().contains(text));
    }

    @Test
    public void changePasswordRefusesBadInputAndChangesAtStandIn() throws Exception {
        String phone = newUser("改密用户");
        TestServer.login(phone);
        // newUser registered with this password, so its digest is what the server holds until a
        // change succeeds.
        String oldMd5 = MD5Util.getMD5(TestServer.PASSWORD);
        Activity change = openChangePassword();
        type(change, R.id.change_pass_et_old_pass, TestServer.PASSWORD);
        type(change, R.id.change_pass_et_new_pass, "654321");
        // Confirmation differs from the new password, so nothing is sent.
        type(change, R.id.change_pass_et_confirm_new_pass, "654322");
        assertSendsNothing(change, R.id.change_pass_bt_commit);
        // A matching five-character pair is also refused without a request.
        type(change, R.id.change_pass_et_new_pass, "12345");
        type(change, R.id.change_pass_et_confirm_new_pass, "12345");
        assertSendsNothing(change, R.id.change_pass_bt_commit);
        assertEquals(oldMd5, mServer.user(phone).get("password"));

        type(change, R.id.change_pass_et_new_pass, "654321");
        type(change, R.id.change_pass_et_confirm_new_pass, "654321");
        click(change, R.id.change_pass_bt_commit);
        waitFor(change::isFinishing);
        assertEquals(MD5Util.getMD5("654321"), mServer.user(phone).get("password"));
    }

    @Test
    public void logoutClearsStoredUserAndShowsLogin() throws Exception {
        // CUSTOMER is an account the server already has.
        TestServer.login(TestServer.CUSTOMER);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_exit);
        waitFor(() -> storedUser() == null);
        assertEquals(TelrerexLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void registerRefusesBadInputAndWrongCode() throws Exception {
        Activity login = start(TelrerexLoginActivity.class);
        click(login, R.id.sino_star_login_register);
        Activity reg = next(login);
        TextView code = (TextView) reg.findViewById(R.id.sino_star_register_tv_code);
        // Saved so the refused request can be shown not to have started the countdown, which would
        // change the label.
        String label = code.getText().toString();
        // A seven-digit number is refused before any request.
        type(reg, R.id.sino_star_register_et_user_name, "1390000");
        assertSendsNothing(reg, R.id.sino_star_register_tv_code);
        // a known number: the stand-in refuses the code and the countdown does not start
        type(reg, R.id.sino_star_register_et_user_name, TestServer.CUSTOMER);
        clickAndAwaitAnswer(reg, R.id.sino_star_register_tv_code);
        assertTrue(code.isEnabled());
        assertEquals(label, code.getText().toString());

        String phone = freePhone();
        type(reg, R.id.sino_star_register_et_user_name, phone);
        clickAndAwaitAnswer(reg, R.id.sino_star_register_tv_code);
        String sent = mServer.lastValicode(phone);
        // Picks a code guaranteed to differ from the one sent: "111111" if the server happened to
        // send "000000", else "000000".
        type(reg, R.id.sino_star_register_et_code, sent.equals("000000") ? "111111" : "000000");
        type(reg, R.id.sino_star_register_et_psw, "abc123");
        // Mismatched confirmation, then an empty name below; each must be refused on the device.
        type(reg, R.id.sino_star_register_et_psw_again, "abc124");
        type(reg, R.id.sino_star_register_et_name, "某人");
        assertSendsNothing(reg, R.id.sino_star_register_tv_register);
        type(reg, R.id.sino_star_register_et_psw_again, "abc123");
        type(reg, R.id.sino_star_register_et_name, "");
        assertSendsNothing(reg, R.id.sino_star_register_tv_register);
        type(reg, R.id.sino_star_register_et_name, "某人");
        // Only now does a request go out, and the server refuses the wrong code: no account,
        // screen still open.
        clickAndAwaitAnswer(reg, R.id.sino_star_register_tv_register);
        assertNull(mServer.user(phone));
        assertFalse(reg.isFinishing());
        // The refusal neither used up nor replaced the issued code.
        assertEquals(sent, mServer.lastValicode(phone));
    }

    @Test
    public void loginWithEmptyFieldsOrNoNetworkStoresNothing() throws Exception {
        Activity login = start(TelrerexLoginActivity.class);
        // Password left empty, so the login click must not send.
        type(login, R.id.sino_star_login_et_user_name, TestServer.CUSTOMER);
        assertSendsNothing(login, R.id.sino_star_login);
        // Binds a free port, keeps its number and closes it, so the app's next request meets a
        // closed port like a missing network.
        ServerSocket socket = new ServerSocket(0);
        URLString.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/zhong";
        socket.close();
        type(login, R.id.sino_star_login_et_psw, TestServer.PASSWORD);
        clickAndAwaitAnswer(login, R.id.sino_star_login);
        assertNull(storedUser());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void standInRefusalsLeavePasswordUnchanged() throws Exception {
        String phone = newUser("拒绝用户");
        String md5 = MD5Util.getMD5(TestServer.PASSWORD);
        Activity login = start(TelrerexLoginActivity.class);
        click(login, R.id.sino_star_login_foget_psw);
        Activity forget = next(login);
        type(forget, R.id.sino_star_forget_et_phone, phone);
        // clickAndAwaitAnswer waits for the code request's loading dialog to close before the code
        // is read.
        clickAndAwaitAnswer(forget, R.id.sino_star_forget_tv_code);
        String sent = mServer.lastValicode(phone);
        // Same choice as in the register test: a code that cannot equal the one sent.
        type(forget, R.id.sino_star_forget_et_code, sent.equals("000000") ? "111111" : "000000");
        type(forget, R.id.sino_star_forget_et_psw, "new888");
        clickAndAwaitAnswer(forget, R.id.sino_star_forget_tv_commit);
        assertFalse(forget.isFinishing());
        assertEquals(md5, mServer.user(phone).get("password"));

        TestServer.login(phone);
        Activity change = openChangePassword();
        // Wrong old password with a valid matching new pair, so the refusal must come from the
        // server.
        type(change, R.id.change_pass_et_old_pass, "wrong1");
        type(change, R.id.change_pass_et_new_pass, "654321");
        type(change, R.id.change_pass_et_confirm_new_pass, "654321");
        clickAndAwaitAnswer(change, R.id.change_pass_bt_commit);
        assertFalse(change.isFinishing());
        assertEquals(md5, mServer.user(phone).get("password"));
    }

    @Test
    public void cancelledAlbumOrCropUploadsNothing() throws Exception {
        TestServer.login(TestServer.CUSTOMER);
        // Saved so the end of the test can show the avatar was not replaced.
        String icon = storedUser().getmIcon();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_icon);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled album with no data must not lead to a crop screen.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        click(main, R.id.mine_icon);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        album = shadowOf(main).getNextStartedActivityForResult();
        File picture = picture();
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // For a file Uri the crop screen gets the file's own path in the "path" extra.
        assertEquals(picture.getPath(), crop.intent.getStringExtra("path"));
        Activity clip = start(crop.intent);
        click(clip, R.id.clip_image_cancel);
        assertTrue(clip.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(clip).getResultCode());
        // Dialog count before the cancelled crop result; an upload would show a loading dialog and
        // raise it.
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_CANCELED, shadowOf(clip).getResultIntent());
        // Runs any work the result posted before the count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(icon, storedUser().getmIcon());
    }

    /** The album's provider, which puts the path column third. */
    public static class Media extends ContentProvider {
        /**
         * Set by the test before the provider is queried; query returns it as the image path.
         */
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores projection, selection and order and always returns one row with the DATA
            // column third.
            MatrixCursor rows = new MatrixCursor(new String[] {"_id", "_display_name", MediaStore.Images.Media.DATA});
            rows.addRow(new Object[] {1, "avatar.png", sPath});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports a PNG type.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are no-ops: the album path only reads through query.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A picture picked from the media store is cropped from its path; an upload that ends after the screen closed leaves it alone. */
    @Test
    public void avatarFromMediaStoreAndUploadOutlivingTheScreen() throws Exception {
        TestServer.login(TestServer.CUSTOMER);
        // Writes the picture and makes its path the provider's answer.
        Media.sPath = picture().getPath();
        // Registers Media under the authority "media", so the content Uri picked below resolves to
        // it.
        Robolectric.setupContentProvider(Media.class, "media");
        // Built directly rather than through start, so tearDown does not destroy it a second time
        // after the explicit destroy below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_icon);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        // The row id 1 matches the single row Media returns.
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // The crop screen received the DATA column read through the provider, not the Uri.
        assertEquals(Media.sPath, crop.intent.getStringExtra("path"));

        Activity clip = start(crop.intent);
        click(clip, R.id.clip_image_confirm);
        // Points BASE_URL at TestServer.Silent before the crop result starts the upload, so that
        // request cannot get the usual reply.
        TestServer.Silent silent = new TestServer.Silent();
        URLString.BASE_URL = silent.url();
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        // The screen is destroyed first and the server closed afterwards, so the upload ends only
        // after the activity is gone.
        controller.pause().stop().destroy();
        silent.close();
        // Pumps the main looper about fifty times with 20 ms pauses so callbacks posted after
        // destruction run; the test passes if none of them throws.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T start(Class<T> type) {
        // Builds an intent from the application context for the given class.
        return start(new Intent(RuntimeEnvironment.getApplication(), type), type);
    }

    private Activity start(Intent intent) throws Exception {
        // Reads the class from the intent's component, so intents built by the app, such as the
        // crop one, can be started.
        return start(intent, Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class));
    }

    private <T extends Activity> T start(Intent intent, Class<T> type) {
        // setup runs create, start, resume and visible, so views can be found and clicked at once.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mControllers.add(controller);
        return controller.get();
    }

    /** Builds the activity the given one started last. */
    private Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so successive calls walk later
        // starts; if nothing was started it returns null and getComponent throws.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Path to the password screen: main, Mine tab, personal info, then the password row.
     */
    private Activity openChangePassword() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_tab_mine);
        click(main, R.id.mine_personal_info);
        Activity info = next(main);
        click(info, R.id.personal_info_set_password);
        return next(info);
    }

    private static void click(Activity activity, int id) {
        // performClick returns true only when a click listener is attached, so a view without one
        // fails here; idling then runs the main-thread work the click posted.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text without idling the looper; text watchers still run at once.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks; a request shows the loading dialog, which the answer (or the error) dismisses. */
    private static void clickAndAwaitAnswer(Activity activity, int id) throws Exception {
        // The click must raise the shown-dialog count by exactly one, then the wait lasts until
        // that dialog closes.
        int shown = ShadowDialog.getShownDialogs().size();
        click(activity, id);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    /** Every request of these screens shows the loading dialog first: none shown, none sent. */
    private static void assertSendsNothing(Activity activity, int id) {
        // An unchanged dialog count means no request; the screen must also stay open.
        int shown = ShadowDialog.getShownDialogs().size();
        click(activity, id);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertFalse(activity.isFinishing());
    }

    /** A picture in the album's folder. */
    private static File picture() throws Exception {
        // Creates the public Pictures folder if needed; the file avatar.png there is overwritten
        // on each call.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File picture = new File(dir, "avatar.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A 120 by 80 PNG, large enough for the crop screen to load.
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return picture;
    }

    private static UserInfo storedUser() {
        // Reads the user the app saved; null when none is saved, as the logout and failed-login
        // checks expect.
        return SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getUser();
    }

    private String freePhone() {
        String phone;
        do {
            // Example: nanoTime divided by 1000 of 1234567890123 gives 67890123 after the modulo,
            // so the number is 13667890123; the loop repeats until the server has no such account.
            phone = "136" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
        } while (mServer.user(phone) != null);
        return phone;
    }

    /** Registers a customer at the stand-in (password TestServer.PASSWORD) and returns the number. */
    private String newUser(String nickname) throws Exception {
        String phone = freePhone();
        // Asks the server to issue a code for the number, which the next call reads back from it.
        call("/system/valicode?type=1&mobile=" + phone, null);
        // The password is sent as its MD5 digest, matching what the registration screen sends.
        call("/member/reg?mobile=" + phone + "&valicode=" + mServer.lastValicode(phone) + "&password="
                + MD5Util.getMD5(TestServer.PASSWORD) + "&nickname=" + URLEncoder.encode(nickname, "UTF-8"), null);
        // Fails the test at once if the server did not create the account.
        assertNotNull(mServer.user(phone));
        return phone;
    }

    /** One call to the stand-in, as a logged-in user when ui is given; fails unless it answers code 200. */
    private static void call(String pathAndQuery, UserInfo ui) throws Exception {
        // Uses whatever URLString.BASE_URL holds at the moment of the call.
        HttpURLConnection conn = (HttpURLConnection) new URL(URLString.BASE_URL + pathAndQuery).openConnection();
        if (ui != null) {
            // The token and id headers make the server treat the request as this logged-in user.
            conn.setRequestProperty("mt-token", ui.getmToken());
            conn.setRequestProperty("mt-id", ui.getmId());
        }
        InputStream in = conn.getInputStream();
        String body = new String(readAll(in), "UTF-8");
        in.close();
        // The whole body is the failure message, so a refusal shows the server's reason.
        assertTrue(body, body.contains("\"code\":200"));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads in 4096-byte chunks until read returns -1 at end of stream.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

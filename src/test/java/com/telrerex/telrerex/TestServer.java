package com.telrerex.telrerex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.model.mine.parser.TelreRexLoginParser;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.MD5Util;
import com.telrerex.telrerex.util.SharePreferenceUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/**
 * The backend stand-in shared by the job tests: started once for the JVM, with the app pointed
 * at it, and the main looper run until Volley's answers have landed.
 */
public final class TestServer {
    /**
     * CUSTOMER is the mobile used by login(); PASSWORD is sent only as its MD5 hash.
     */
    public static final String CUSTOMER = "13900000000";
    public static final String PASSWORD = "123456";
    /**
     * Kept across tests, so start() creates at most one server per class loader.
     */
    private static BackendServer sServer;

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Starts the stand-in once, points URLString.BASE_URL at it and forgets any stored user. */
    public static BackendServer start() throws Exception {
        // Not synchronized; callers are expected to be on the test thread.
        if (sServer == null) {
            sServer = BackendServer.start(0);
        }
        // Reassigned on every call because tests point BASE_URL at dead or silent addresses and
        // may end before putting it back.
        URLString.BASE_URL = sServer.baseUrl();
        // Drops any user a previous test logged in, so each test starts logged out unless it calls
        // login().
        SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).clearUser();
        return sServer;
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds. Wait for what the
     * app shows: a request still unanswered when a test ends holds back later ones to its url.
     */
    public static void waitFor(Condition condition) throws Exception {
        // The ten-second deadline is fixed from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idle before each check, so answers already delivered reach the screen before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            // The condition is always tested once more after the last idle before the timeout is
            // raised.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /**
     * A backend that takes connections and answers nothing until closed; then they fail as with no
     * backend. It holds a reply back until the screen that asked for it has gone.
     */
    public static final class Silent implements Closeable {
        /**
         * Bound to loopback only with a backlog of 50; port 0 takes any free port.
         */
        private final ServerSocket mSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        /**
         * Synchronized because the accept thread adds while close() iterates; iterating still
         * needs the list's own lock.
         */
        private final List<Socket> mHeld = Collections.synchronizedList(new ArrayList<Socket>());

        public Silent() throws IOException {
            // The thread ends only when accept() throws, which happens once mSocket is closed.
            new Thread(() -> {
                try {
                    while (true) {
                        mHeld.add(mSocket.accept());
                    }
                } catch (IOException closed) {
                    // closed: stop taking connections
                }
            }).start();
        }

        public String url() {
            return "http://127.0.0.1:" + mSocket.getLocalPort() + "/zhong";
        }

        @Override
        public void close() throws IOException {
            // Closing the listener first ends the accept loop. Closing each held socket then makes
            // the waiting clients fail as if the backend had gone.
            mSocket.close();
            synchronized (mHeld) {
                for (Socket s : mHeld) {
                    s.close();
                }
            }
        }
    }

    /** Logs in at the stand-in and stores the user as the login screen does. */
    public static UserInfo login(String mobile) throws Exception {
        // The password goes out as the URL-encoded MD5 of PASSWORD.
        String url = URLString.BASE_URL + URLString.LOGIN + "?mobile=" + mobile + "&password="
                + URLEncoder.encode(MD5Util.getMD5(PASSWORD), "UTF-8");
        UserInfo ui = (UserInfo) new TelreRexLoginParser().fromJson(get(url));
        // Confirms the reply is for the requested mobile before it is stored.
        assertEquals(mobile, ui.getmPhone());
        SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).saveUser(ui);
        return ui;
    }

    private static String get(String url) throws Exception {
        // No timeouts are set. A non-2xx answer makes getInputStream() throw, which fails the
        // test.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoded only once all bytes are in, so a multi-byte character split across two reads
        // stays whole.
        return out.toString("UTF-8");
    }
}

/*
 * Starts a local HTTP server that records the raw query and the mt-token and mt-id headers of each
 * request and replies with whatever text the test put in mReply. send() builds a login request
 * through HttpURL and RequestParam and hands it to RequestManager. It then pumps the main looper
 * until a listener fires, so each test can check both what the server received and what reached
 * the listener. mReply must be set before send(), because the handler reads it on the server's own
 * thread.
 */
package com.telrerex.telrerex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.model.mine.parser.TelreRexLoginParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The request path every screen takes: HttpURL and RequestParam into RequestManager, through
 * ObjectRequest and a parser named by class, to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private HttpServer mServer;
    private String mReply;
    private String mQuery;
    private String mToken;
    private String mId;
    private Object mResult;
    private VolleyError mError;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, which send() reads back through getAddress().
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The query is kept raw, not decoded, so the first test can compare the exact
                // percent-encoding the app produced.
                mQuery = exchange.getRequestURI().getRawQuery();
                mToken = exchange.getRequestHeaders().getFirst("mt-token");
                mId = exchange.getRequestHeaders().getFirst("mt-id");
                byte[] body = mReply.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        // Stops at once with no grace delay, so the next test's server starts cleanly.
        mServer.stop(0);
    }

    private void send(boolean login) throws Exception {
        HttpURL url = new HttpURL();
        // The handler is bound to "/", so any path under this base, including the /zhong prefix,
        // reaches it.
        url.setmBaseUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/zhong" + URLString.LOGIN);
        // The mobile value holds a space, an ampersand and non-ASCII text, so the encoding gets
        // checked; the first test expects "mobile=%E5%BC%A0+%E4%B8%89%261".
        url.setmGetParamPrefix(URLString.LOGIN_MOBILE).setmGetParamValues("张 三&1");
        // A null password value is expected to appear in the query as an empty "password=".
        url.setmGetParamPrefix(URLString.LOGIN_PSW).setmGetParamValues(null);
        RequestParam param = new RequestParam();
        param.setmHttpURL(url);
        param.setPostRequestMethod();
        param.setmParserClassName(TelreRexLoginParser.class.getName());
        if (login) {
            param.setmIsLogin(true);
            param.setmToken("tok");
            param.setmId("7");
        }
        RequestManager.getRequestData(RuntimeEnvironment.getApplication(), new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                mResult = response;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mError = error;
            }
        }, param);
        // Polls up to 200 times, 25 ms apart (about 5 s), and idles the Robolectric main looper
        // each time so the response delivered on the main thread runs; it stops early once either
        // listener has stored something.
        for (int i = 0; i < 200 && mResult == null && mError == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void loginRequestCarriesHeadersAndParsedBeanReachesListener() throws Exception {
        mReply = "{\"code\":200,\"data\":{\"id\":\"7\",\"mobile\":\"13900000000\",\"token\":\"t1\"}}";
        send(true);
        assertNull(mError);
        UserInfo ui = (UserInfo) mResult;
        assertEquals("7", ui.getmId());
        assertEquals("t1", ui.getmToken());
        // The reply's code 200 is expected to surface through the parser as ResultCode.SUCCESS.
        assertEquals(ResultCode.SUCCESS, ui.getmCode());
        assertEquals("mobile=%E5%BC%A0+%E4%B8%89%261&password=", mQuery);
        assertEquals("tok", mToken);
        assertEquals("7", mId);
    }

    @Test
    public void anonymousRequestSendsNoLoginHeaders() throws Exception {
        // A non-200 code with a plain string as data still goes to the success listener, as a
        // UserInfo that carries the code and message.
        mReply = "{\"code\":500,\"data\":\"密码错误\"}";
        send(false);
        UserInfo ui = (UserInfo) mResult;
        assertEquals(500, ui.getmCode());
        assertEquals("密码错误", ui.getmMessage());
        assertNull(ui.getmId());
        // Without setmIsLogin, neither login header may be sent at all.
        assertNull(mToken);
        assertNull(mId);
    }

    @Test
    public void replyThatIsNoJsonEndsInErrorListener() throws Exception {
        // A body that is not JSON must end in the error listener, with no result delivered.
        mReply = "<html>502 Bad Gateway</html>";
        send(false);
        assertNull(mResult);
        assertTrue(mError != null);
    }
}

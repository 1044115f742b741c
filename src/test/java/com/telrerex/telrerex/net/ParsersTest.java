/*
 * Runs JSON replies through DeliverParser, which takes a parser's class name, and checks the beans
 * that come back. Successful replies, refusals with a code other than 200, and a string that is
 * not JSON are all covered.
 */
package com.telrerex.telrerex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hyphenate.easeui.Contact;
import com.telrerex.telrerex.bean.HomeBean;
import com.telrerex.telrerex.bean.OrderNum;
import com.telrerex.telrerex.bean.UserInfo;
import com.telrerex.telrerex.bean.req.ReqCommonBean;
import com.telrerex.telrerex.bean.req.ReqContact;
import com.telrerex.telrerex.bean.req.ReqOrder;
import com.telrerex.telrerex.model.contacts.parser.ContactsParser;
import com.telrerex.telrerex.model.home.parsers.CommonListParser;
import com.telrerex.telrerex.model.home.parsers.HomeParser;
import com.telrerex.telrerex.model.mine.parser.OrderNumParser;
import com.telrerex.telrerex.model.mine.parser.OrderParser;
import com.telrerex.telrerex.model.mine.parser.TelreRexLoginParser;
import com.telrerex.telrerex.net.pscontrol.DeliverParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the parsers that every screen's reply goes through, as DeliverParser runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Each call goes through a new DeliverParser, as the screens' replies do.
     */
    private static Object parse(Class<?> parser, String json) {
        return DeliverParser.newDeliverParser().deliverJson(parser.getName(), json);
    }

    @Test
    public void listParsersKeepOnlyObjectsOfASuccessfulReply() {
        // The data array holds an object, a string and a number; only the object becomes an item.
        ReqCommonBean ok = (ReqCommonBean) parse(CommonListParser.class,
                "{\"code\":200,\"data\":[{\"id\":\"3\",\"title\":\"新闻\",\"collectionFlg\":1},\"x\",5]}");
        assertEquals(1, ok.getmArrayList().size());
        assertEquals("新闻", ok.getmArrayList().get(0).getmLabel());
        assertEquals(1, ok.getmArrayList().get(0).getmCollectedCode());
        ReqCommonBean refused = (ReqCommonBean) parse(CommonListParser.class,
                "{\"code\":401,\"data\":\"请先登录\"}");
        assertEquals(401, refused.getmCode());
        assertEquals("请先登录", refused.getmMessage());
        assertTrue(refused.getmArrayList().isEmpty());
        // A success without data still gives an empty list, not null.
        assertTrue(((ReqCommonBean) parse(CommonListParser.class, "{\"code\":200}")).getmArrayList().isEmpty());
        ReqContact contacts = (ReqContact) parse(ContactsParser.class,
                "{\"code\":200,\"data\":[{\"mobile\":\"13800000001\"},[]]}");
        Contact contact = contacts.getmArrayList().get(0);
        assertEquals(1, contacts.getmArrayList().size());
        assertEquals("13800000001", contact.getmContactPhone());
        assertEquals("", contact.getmNickName());
        ReqOrder orders = (ReqOrder) parse(OrderParser.class,
                "{\"code\":200,\"data\":[{\"orderId\":4,\"status\":1,\"contacts\":\"a,b\"},null]}");
        assertEquals(1, orders.getmArrayList().size());
        assertEquals(4, orders.getmArrayList().get(0).getmOrderId());
        assertEquals(1, orders.getmArrayList().get(0).getmStatus());
    }

    @Test
    public void homeParserReadsPhonesAndBannersOnlyOnSuccess() {
        // qineiAccount, qiwaiAccount and salesAccount fill the three phone fields.
        HomeBean home = (HomeBean) parse(HomeParser.class, "{\"code\":200,\"data\":{\"qineiAccount\":\"1\","
                + "\"qiwaiAccount\":\"2\",\"salesAccount\":\"3\",\"bannerList\":[{\"image\":\"i\",\"url\":\"u\"}]}}");
        assertEquals("1", home.getmQiNeiPhone());
        assertEquals("2", home.getmQiWaiPhone());
        assertEquals("3", home.getmLineOrderPhone());
        assertEquals("i", home.getmArrayList().get(0).getmImageUrl());
        // On failure no field is read from data, so the phones stay null and the banner list
        // empty.
        HomeBean failed = (HomeBean) parse(HomeParser.class, "{\"code\":500,\"data\":\"出错\"}");
        assertNull(failed.getmQiNeiPhone());
        assertTrue(failed.getmArrayList().isEmpty());
    }

    @Test
    public void codeIsLeftAtSuccessOnlyWhenServerSaid200() {
        // type1 is counted as out, type2 as in and type3 as line.
        OrderNum num = (OrderNum) parse(OrderNumParser.class,
                "{\"code\":200,\"data\":{\"type1\":1,\"type2\":2,\"type3\":3}}");
        // A 200 reply is reported as ResultCode.SUCCESS.
        assertEquals(ResultCode.SUCCESS, num.getmCode());
        assertEquals(2, num.getmInNum());
        assertEquals(1, num.getmOutNum());
        assertEquals(3, num.getmLineNum());
        OrderNum refusedNum = (OrderNum) parse(OrderNumParser.class, "{\"code\":401,\"data\":\"请先登录\"}");
        assertEquals(401, refusedNum.getmCode());
        assertEquals(0, refusedNum.getmInNum());
        // A refused login keeps code and message but fills no user fields.
        UserInfo refusedUser = (UserInfo) parse(TelreRexLoginParser.class, "{\"code\":500,\"data\":\"密码错误\"}");
        assertEquals(500, refusedUser.getmCode());
        assertEquals("密码错误", refusedUser.getmMessage());
        assertNull(refusedUser.getmId());
        // Input that is not JSON makes deliverJson return null.
        assertNull(parse(TelreRexLoginParser.class, "not json"));
    }
}

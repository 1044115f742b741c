/*
 * Holds app-wide constants on top of EaseConstant, so callers reach both the inherited EaseUI keys
 * and these through one class.
 */
package com.telrerex.telrerex.util;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant{

    /**
     * The screen metrics are non-final statics, so these 480x800 values at density 1.0 stay in
     * effect only until some code assigns others.
     */
    public static int SCREEN_WIDTH = 480;

    public static int SCREEN_HEIGHT = 800;

    public static float SCREEN_DENSITY = 1.0f;

    /**
     * The phone strings start empty and are also non-final, so readers see an empty string until
     * something assigns a value.
     */
    public static String IN_PHONE = "";

    public static String OUT_PHONE = "";

    public static String LINE_ORDER_PHONE = "";

    /**广播 联系人状态发生变化*/
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";

    public final static String ACCOUNT_REMOVED = "account_removed";/**用户被删除*/
    public final static String ACCOUNT_CONFLICT = "conflict";/**用户冲突*/
    public final static String GROUP_USERNAME = "item_groups";/**群聊*/
    public final static String CHAT_ROOM = "item_chatroom";/**聊天室*/
    public final static String NEW_FRIENDS_USERNAME = "item_new_friends";/**新的好友*/
    public final static String CHAT_ROBOT = "item_robots";/**机器人*/
    public final static String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";/**robot扩展字段*/
    // 广播群组名称变化
    public final static String ACTION_GROUP_CHANAGED = "action_group_changed";
    /**
     * Request codes 2305 to 2307 must stay distinct from each other so that a result handler can
     * tell the three flows apart.
     */
    public static final int TAKE_BIG_PICTURE = 2305;
    public static final int TAKE_BIG_LOCAL_PICTURE = 2306;
    public static final int UPLOAD_IMAGE = 2307;
}

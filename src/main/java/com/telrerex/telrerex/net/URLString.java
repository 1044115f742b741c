/*
 * Endpoint paths and parameter names for the server API, grouped by feature and numbered in the
 * comments. Each path begins with a slash and BASE_URL has none at the end, so joining them gives
 * one separator. The fields are plain public statics holding string values.
 */
package com.telrerex.telrerex.net;

public class URLString {
    public static String START = "pageStart";
    public static String SIZE = "pageSize";
    public static String BASE_URL = "https://203.0.113.10:8080/zhong";
    public static String CONTACTS_UPDATE_TIME = "/system/checkFlg";
    public static String GET_CONTACTS = "/system/memberList";
    public static String CURRENT_USER_INFO = "/member/info";
    //1. 首页相关接口
    public static String HOME = "/system/index";
    //2. 上传图片相关的接口
    public static String UPLOAD_IMG = "/image/upload";
    //3. 产品中心接口
    public static String PRODUCT_CENTER = "/category/list";
    //   3.1 产品子类
    public static String PRODUCT_SUB = "/article/products";
    /**
     * The same "cateId" parameter name is also used by EXP_SHARE_ID.
     */
    public static String PRODUCT_SUB_CATE_ID = "cateId";
    //4. 关于我们接口
    public static String ABOUT_US = "/article/about";
    //5. 新闻中心接口
    public static String NEWS_CENTER = "/article/news";
    public static String NEWS_CENTER_TYPE = "type";
    //6. 运营经验分享
    public static String EXP_SHARE = "/article/exps";
    public static String EXP_SHARE_ID = "cateId";
    public static String EXP_SHARE_CLASS = "/category/exps";//运营经验二级分类
    //7. 我们的案例
    public static String OUR_CASE = "/article/cases";
    //8. 客户中心接口
    public static String OUR_CLIENT = "/article/logos";
    //9. 服务申请接口
    public static String SERVICE_COMMIT = "/order/save";

    /**
     * SERVICE_COMMIT holds the same path, "/order/save", as AFTER_SERVICE_REQUIER, so both name
     * one endpoint.
     */
    public static String SERVICE_COMMIT_TYPE = "type";
    public static String SERVICE_COMMIT_CONTENT = "content";
    public static String SERVICE_COMMIT_IMG = "imgs";

    //     10. 登录接口
    public static String LOGIN = "/member/login";
    /**
     * "jpushCode" is also the key under which the login response returns the push key, as
     * ParserJsonKey.TelreRexLoginKey.JPUSH_KEY.
     */
    public static String LOGIN_MOBILE = "mobile";
    public static String LOGIN_PSW = "password";
    public static String LOGIN_PUSHKEY = "jpushCode";
    //     11. 获取验证码接口
    public static String GET_CODE = "/system/valicode";
    public static String GET_CODE_PHONE = "mobile";
    public static String GET_CODE_TYPE = "type";
    //    12. 注册接口
    public static String REGISTER = "/member/reg";
    public static String REGISTER_PHONE = "mobile";
    /**
     * Registration and password reset both send the code as "valicode" and the password as
     * "password".
     */
    public static String REGISTER_CODE = "valicode";
    public static String REGISTER_PSW = "password";
    public static String REGISTER_INVITE = "invitCode";

    //    13. 忘记密码
    public static String FORGET_PSW = "/member/forgetPwd";
    public static String FORGET_PSW_PHONE = "mobile";
    public static String FORGET_PSW_CODE = "valicode";
    public static String FORGET_PSW_PSW = "password";
    //     14. 设置个人信息
    public static String SET_PERSONAL_INFO = "/member/updateInfo";
    public static String SET_INFO_NAME = "nickname";
    public static String SET_INFO_COM_NAME = "companyName";
    public static String SET_INFO_JOB = "position";
    public static String SET_INFO_EMAIL = "email";
    // 15. 修改密码接口
    public static String CHANGE_PASS = "/member/updatePwd";
    public static String CHANGE_PASS_OLD = "oldPwd";
    public static String CHANGE_PASS_NEW = "newPwd";


    // 16. 意见反馈
    public static String FEED_BACK = "/feedback/save";
    public static String FEED_BACK_CONTENT = "content";

    // 17. 进出服务 订单列表接口
    public static String IN_OUT_SERVICE_ORDER_LIST = "/order/list";
    public static String IN_OUT_SERVICE_ORDER_LIST_TYPE = "type";
    // 18. 进出服务信息详情
    public static String ORDER_INFO = "/order/info";
    /**
     * ORDER_INFO_ID and COMPLETE_ORDER_ORDER_ID both send "orderId", the same key OrderParser
     * reads each order's id from.
     */
    public static String ORDER_INFO_ID = "orderId";
    // 19. 完成订单
    public static String COMPLETE_ORDER = "/order/complate";
    public static String COMPLETE_ORDER_ORDER_ID = "orderId";
    public static String COMPLETE_ORDER_CONTENT = "content";
    public static String COMPLETE_ORDER_IMGS = "imgs";
    public static String COMPLETE_ORDER_DEPARTS = "departs";

    // 20.  服务申请接口
    public static String AFTER_SERVICE_REQUIER = "/order/save";
    public static String AFTER_SERVICE_REQUIER_CONTENT = "content";


    //    21. 获取个人信息
    public static String GET_PERSONAL_INFO = "/member/userInfo";
    /**
     * "mobile" is the same name the login and code requests use for the phone number.
     */
    public static String GET_PERSONAL_INFO_PHONE = "mobile";

    //    22. 收藏
    public static String COLLECT = "/member/collect";
    /**
     * COLLECT_ID sends "id", the key OrderParser reads into each order's id string.
     */
    public static String COLLECT_ID = "id";

    //    23. 我的收藏列表
    public static String COLLECT_LIST = "/member/collectList";

    //    24. 个人订单数量
    public static String ORDER_NUM = "/order/unreadCount";


}

/*
 * JSON key names shared by the parsers. They cover the top-level response keys, plus a nested set
 * naming the login payload fields, where some keys differ from the field names, e.g. ICON reads
 * "thumb".
 */
package com.telrerex.telrerex.net;

public interface ParserJsonKey {
    String CODE = "code";
    String DATA = "data";
    String MESSAGE = "message";
    String ERROR = "error";

    interface TelreRexLoginKey {
        String ROLE = "role";
        String EMAIL = "email";
        String POSITION = "position";
        String COMPANY_NAME = "companyName";
        String ICON = "thumb";
        String ID = "id";
        String NICK = "nickname";
        String PHONE = "mobile";
        String JPUSH_KEY = "jpushCode";
        String TOKEN = "token";
        String SALES_MAN = "salesman";
    }
}

/*
 * Builds the parser from its class name by reflection and returns whatever that parser makes of
 * the JSON text.
 */
package com.telrerex.telrerex.net.pscontrol;

import com.telrerex.telrerex.util.AppLog;

/**
 * Hands a reply to the Parser named by its class name.
 */
public class DeliverParser implements IDeliverParser {

    public static IDeliverParser newDeliverParser() {
        return new DeliverParser();
    }

    @Override
    public Object deliverJson(String key, String json) {
        try {
            // The named class must have a public no-argument constructor and be a Parser; a new
            // instance is made on each call.
            Parser parser = (Parser) Class.forName(key).newInstance();
            return parser.fromJson(json);
        } catch (Exception e) {
            AppLog.Loge("szl", "parser " + key + ":::" + e.getMessage());
            return null;
        }
    }
}

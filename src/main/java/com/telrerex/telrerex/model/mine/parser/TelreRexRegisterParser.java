/*
 * Implements the Parser interface, but both overloads return null for any input, so no
 * registration result object is produced.
 */
package com.telrerex.telrerex.model.mine.parser;

import com.telrerex.telrerex.net.pscontrol.Parser;

import org.json.JSONObject;

public class TelreRexRegisterParser implements Parser {
    @Override
    public Object fromJson(JSONObject jsonObject) {
        return null;
    }

    @Override
    public Object fromJson(String json) {

        return null;
    }
}

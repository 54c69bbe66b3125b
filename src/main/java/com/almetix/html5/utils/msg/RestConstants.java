/*
 * Keeps a public map seeded with two message keys and two Boolean flags; getters read it back and
 * set changes it and returns the same object, so calls can be chained.
 */
package com.almetix.html5.utils.msg;

import java.util.HashMap;
import java.util.Map;

public class RestConstants {
    public static final String MARK_RESULT = "result";
    public static final String MARK_MSG = "errmsg";
    public static final String RESULT_OK = "result_OK";
    public static final String RESULT_FAIL = "result_FAIL";
    public Map<String, Object> keyVals = new HashMap<String, Object>();

    public RestConstants() {
        // Until set replaces them, getResult() and getMSG() return the key names themselves,
        // "result" and "errmsg".
        keyVals.put(MARK_RESULT, MARK_RESULT);
        keyVals.put(MARK_MSG, MARK_MSG);

        keyVals.put(RESULT_OK, Boolean.TRUE);
        keyVals.put(RESULT_FAIL, Boolean.FALSE);

    }

    public RestConstants set(String key, String val) {
        keyVals.put(key, val);
        return this;
    }

    public Object getResult() {
        return keyVals.get(MARK_RESULT);
    }

    public Object getMSG() {
        return keyVals.get(MARK_MSG);
    }

    /**
     * Returns Boolean.TRUE or Boolean.FALSE unless set has stored a string under result_OK or
     * result_FAIL.
     */
    public Object getResult(boolean isOk) {
        return isOk ? keyVals.get(RESULT_OK) : keyVals.get(RESULT_FAIL);
    }
}

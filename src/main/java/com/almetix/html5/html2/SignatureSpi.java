/*
 * Base for parsers that hold raw signature data and build an H5 JSON object from it, with create
 * picking the subclass. setSpiClass stores a class name in a static map that all callers share,
 * and the one-argument create reads it from there.
 */
package com.almetix.html5.html2;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public abstract class SignatureSpi {
    private String data;
    private static Map<String, Object> configs = new HashMap<String, Object>();

    public SignatureSpi(String data) {
        this.data = data;
    }

    public abstract JSONObject  getH5Data() throws Exception;

    public String getData() {
        return data;
    }

    public static final void setSpiClass(String spiClass) {
        SignatureSpi.configs.put("spiClass", spiClass);
    }
    public static SignatureSpi create(String signdata) {
        return SignatureSpi.create(signdata, (String) SignatureSpi.configs.get("spiClass"));
    }

    /**
     * An "ey" prefix always wins over className; a null className or the listed name yields
     * SignatureHtmlSpi, and any other name is loaded by reflection.
     */
    public static SignatureSpi create(String signdata, String className) {
        // Base64-encoded JSON data starts with "ey"
        if (signdata.startsWith("ey")) {
            return new SignatureH5Spi(signdata);
        }
        String spiClass = className;
        if (spiClass == null || "com.kg.core.html.SignatureHtmlSpi".equals(spiClass)) {
            return new SignatureHtmlSpi(signdata);
        }

        try {
            Class<?> cls = Class.forName(spiClass);

            // Needs a public constructor that takes one String; any lookup, construction or cast
            // failure is rethrown with the class name.
            Constructor<?> construct = cls.getConstructor(String.class);
            return (SignatureSpi) construct.newInstance(signdata);
        } catch (Exception e) {
            throw new RuntimeException("instantiate spiClass[" + spiClass + "] error!", e);
        }
    }
}

/*
 * Constants and helpers for building API calls.
 */
package com.syvono.server.xbongbong;

import com.syvono.utils.UtilMap;

import java.util.Map;

public class XBBConf {

    /**
     * XBBClient strips this prefix from request URLs before adding the configured host.
     */
    public static final String HOST = "https://proapi.xbongbong.com";

    /**
     * Keys are kept in the order attr, symbol, value.
     */
    public static Map getConditionMap(String attr, String symbol, Object[] value) {
        return UtilMap.map("attr, symbol, value", attr, symbol, value);
    }
}

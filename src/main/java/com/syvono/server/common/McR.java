/*
 * Immutable response envelope: code, message and payload.
 */
package com.syvono.server.common;

public record McR(int code, String msg, Object data) {

    public static McR success(Object data) {
        return new McR(200, "success", data);
    }

    /**
     * Failures carry code 500 and null data.
     */
    public static McR fail(String msg) {
        return new McR(500, msg, null);
    }
}

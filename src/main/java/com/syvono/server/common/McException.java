/*
 * Unchecked exception whose message is the error text, plus a check that rejects a request map
 * when any listed field is absent or empty.
 */
package com.syvono.server.common;

import java.util.Map;

public class McException extends RuntimeException {

    public McException(String message) {
        super(message);
    }

    /**
     * Fields are checked in the order given, and the first missing or empty one is named: "name,
     * userId" with name "" reports name.
     */
    public static void assertParamException_Null(Map data, String fields) {
        for (String field : fields.split(",\\s*")) {
            Object value = data.get(field);
            if (value == null || value.toString().isEmpty()) {
                throw new McException("缺少参数: " + field);
            }
        }
    }
}

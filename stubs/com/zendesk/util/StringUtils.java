// Stand-in for the Zendesk SDK's string helper (not served).
package com.zendesk.util;

public class StringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}

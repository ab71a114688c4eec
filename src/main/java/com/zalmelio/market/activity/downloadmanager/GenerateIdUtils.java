/*
 * The same url and path always give the same id, through String.hashCode.
 */
package com.zalmelio.market.activity.downloadmanager;

public class GenerateIdUtils {

    public static int generateId(String url, String path) {
        return (url + "|" + path).hashCode();
    }
}

/*
 * Returns the result of File.delete: false when nothing was deleted.
 */
package com.zalmelio.market.activity.utils;

import java.io.File;

public class FileUtil {

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}

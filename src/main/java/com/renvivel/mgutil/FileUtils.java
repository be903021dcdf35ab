package com.renvivel.mgutil;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /*
     * @Name:删除文件
     * @param filePath null or empty does nothing
     * @return true when the file is gone afterwards (also when it never existed)
     **/
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return !file.exists() || file.delete();
    }
}

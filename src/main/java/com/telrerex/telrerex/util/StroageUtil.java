/*
 * Reports the free space and the mount state of the primary external storage.
 */
package com.telrerex.telrerex.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * StroageUtil
 */

public class StroageUtil {

    public static long getSdCardAvailableSize() {
        //得到SDCard路径
        File sdcardDir = Environment.getExternalStorageDirectory();
        //空间统计
        StatFs sf;
        long size = 0;
        // If StatFs cannot be built for the path, 0 is returned, the same value as for a full
        // card.
        try {
            sf = new StatFs(sdcardDir.getPath());
        } catch (Exception e) {
            return size;
        }
        //一个区块占多大字节
        long blockSize = sf.getBlockSize();
        //有多少个区块
        long availCount = sf.getAvailableBlocks();
        // Available bytes are free blocks times block size. For example, 1000 blocks of 4096 bytes
        // give 4096000. Both operands are long, so the product is computed in long.
        size = availCount * blockSize;
        return size;
    }

    /**
     * 检查SD卡是否可用
     */
    public static boolean checkSDCardStatus() {
        // The check is true only in the fully mounted, writable state.
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }
}

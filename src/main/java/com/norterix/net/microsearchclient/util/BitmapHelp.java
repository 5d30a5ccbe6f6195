/*
 * Holds one lazily created xUtils BitmapUtils that caches under msc on external storage, with
 * memory and disk caching turned on; the private constructor leaves getBitmapUtils as the only way
 * in.
 */
package com.norterix.net.microsearchclient.util;

import android.content.Context;
import android.os.Environment;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {
    private static BitmapUtils bitmapUtils;

    /**
     * 构造器私有化
     */
    private BitmapHelp() {

    }

    /**
     * 对外公共的访问方法
     *
     * @param appContext Application context
     * @return
     */
    public static BitmapUtils getBitmapUtils(Context appContext) {
        // Only the first call creates the instance, so the context passed then is the one kept and
        // later contexts are ignored.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(appContext, new StringBuilder(
                    Environment.getExternalStorageDirectory().getPath())
                    .append("/msc").toString(), 100);
            bitmapUtils.configMemoryCacheEnabled(true);
            bitmapUtils.configDiskCacheEnabled(true);
        }
        return bitmapUtils;
    }
}

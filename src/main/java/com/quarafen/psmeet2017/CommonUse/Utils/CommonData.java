package com.quarafen.psmeet2017.CommonUse.Utils;

import android.app.Activity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommonData {

    /** The image loader that Global set up. */
    public static ImageLoader initUiv(Activity activity) {
        return ImageLoader.getInstance();
    }

    /** Display options that show nothing while an image loads or when it fails. */
    public static DisplayImageOptions noPlaceholder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).build();
    }
}

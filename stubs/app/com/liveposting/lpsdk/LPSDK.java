/*
 * Plain stand-in for the LPSDK ad SDK (an ad service, not rebuilt): it loads no ads and leaves the
 * "LpSDK" banner preferences as they are.
 */
package com.liveposting.lpsdk;

import android.content.Context;

public class LPSDK {
    private static final LPSDK INSTANCE = new LPSDK();

    public static LPSDK getInstance() {
        return INSTANCE;
    }

    public void initSet(Context context, String packageName) {
    }
}

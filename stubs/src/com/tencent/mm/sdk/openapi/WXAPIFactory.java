/* Stand-in for the WeChat SDK (not served by any registry): WeChat is never installed here. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always false, unlike the real SDK.
                return false;
            }

            @Override
            public boolean openWXApp() {
                return false;
            }
        };
    }
}

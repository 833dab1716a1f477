/*
 * Dialog built from a layout resource and theme whose back key can be turned off; onBackPressed
 * passes to Dialog only while mCancelOnBack is true, which it is until
 * setCancelOnBackClick(false).
 */
package com.gartenix.lib.ui.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 以指定布局和样式显示的对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int layout, int style) {
        super(context, style);
        setContentView(layout);
    }

    private boolean mCancelOnBack = true;

    /** 返回键是否关闭对话框 */
    public void setCancelOnBackClick(boolean cancel) {
        mCancelOnBack = cancel;
    }

    @Override
    public void onBackPressed() {
        if (mCancelOnBack) {
            super.onBackPressed();
        }
    }
}

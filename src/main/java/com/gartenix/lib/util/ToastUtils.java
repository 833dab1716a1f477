/*
 * Shows centred, toast-like status popups built on a custom dialog. showToastDialog fills the
 * dialog with an icon picked by type and a message, wires a close button, shows the dialog and
 * returns it so the caller can dismiss it later. showToastDialogNoClose reuses it and then hides
 * the close button. showToastWithProgress prepares a centred Toast with a horizontal layout.
 */
package com.gartenix.lib.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartenix.R;
import com.gartenix.lib.ui.view.CustomDialog;

public class ToastUtils {

    /**
     * Type codes for showToastDialog; any value other than TOAST_SUCCESS or TOAST_LOADING, not
     * only TOAST_WARNING, gets the warning icon.
     */
    public static final int TOAST_SUCCESS = 0;
    public static final int TOAST_LOADING = 1;
    public static final int TOAST_WARNING = 2;

    /**
     * 显示Toast
     * @param context 上下文
     * @param message 消息内容
     */
    public static void showToastWithProgress(Context context, String message, int duration){
        Toast toast = Toast.makeText(context, message, 2000);
        // Gravity.CENTER with zero x and y offsets places the toast in the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastView = (LinearLayout) toast.getView();
        toastView.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * 显示Toast
     * @param context 上下文
     * @param message toast内容
     * @param toastType  toast类型
     * @param cancel  是否可取消
     * @param listener  点击叉叉的按钮
     */
    public static Dialog showToastDialog(Context context, String message , int toastType, boolean cancel, View.OnClickListener listener){
        // The lookups below need show_img, show_text and close_btn to exist in
        // layout_loading_toast.
        final CustomDialog dialog = new CustomDialog(context, R.layout.layout_loading_toast, R.style.CustomDialog);
        final ImageView leftImg = (ImageView)dialog.findViewById(R.id.show_img);
        // Outside touches never close the dialog, while back-key and cancel behaviour both follow
        // cancel; with cancel false, only the close button or the caller's dismiss() ends it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelOnBackClick(cancel);
        dialog.setCancelable(cancel);
        TextView rightTv = (TextView)dialog.findViewById(R.id.show_text);
        final View.OnClickListener onCloseListener = listener;
        dialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener sees a closed dialog and gets the
                // close button as its view; a null listener just closes it.
                dialog.dismiss();
                if(onCloseListener != null)
                    onCloseListener.onClick(v);
            }
        });
        if(toastType == TOAST_SUCCESS){
            leftImg.setImageResource(R.drawable.icon_success);
        } else if(toastType == TOAST_LOADING) {
            // The cast requires icon_loading_anim to be an animation drawable, and start() is
            // needed because an AnimationDrawable does not run by itself.
            leftImg.setImageResource(R.drawable.icon_loading_anim);
            AnimationDrawable animationDrawable = (AnimationDrawable) leftImg.getDrawable();
            animationDrawable.start();
        } else {
            leftImg.setImageResource(R.drawable.icon_warnning);
        }
        rightTv.setText(message);
        dialog.show();
        // The dialog is already showing, and the caller owns it, for example to dismiss a loading
        // popup when work finishes.
        return dialog;
    }

    public static Dialog showToastDialogNoClose(Context context, String message , int toastType, boolean cancel){
        Dialog dialog = showToastDialog(context, message, toastType, cancel, null);
        // Hidden after show, and the listener is null anyway. For example,
        // showToastDialogNoClose(ctx, msg, TOAST_LOADING, false) can then only be closed through
        // the returned dialog.
        dialog.findViewById(R.id.close_btn).setVisibility(View.GONE);
        return dialog;
    }

}

/*
 * A FrameLayout with only the inflation constructor; it adds no behaviour of its own and lays out
 * children as FrameLayout does.
 */
package com.galriza.doctor.widget.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 侧滑菜单容器
 */
public class SlideMenu extends FrameLayout {

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A progress bar that is indeterminate from construction, can be tinted with one colour, and can
 * be shown or removed from the layout.
 */
package com.zensarel.radiofmapp.ypylibs.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class YPYProgressBar extends ProgressBar {

    public YPYProgressBar(Context context) {
        this(context, null);
    }

    public YPYProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setProgressColor(int color) {
        // Both tints get the same colour, so the bar looks the same in indeterminate and
        // determinate mode.
        setIndeterminateTintList(ColorStateList.valueOf(color));
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setIndicatorColor(int color) {
        setProgressColor(color);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        setVisibility(GONE);
    }
}

/*
 * A FrameLayout that builds a centred white-on-red TextView badge in its constructor and pins it
 * to its top end corner; setNum only replaces the badge's text and does nothing else to it.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The floating download button with a badge giving the number of downloads.
 */
public class ManagerFloatLayout extends FrameLayout {
    public final TextView numView;

    public ManagerFloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        numView = new TextView(context);
        numView.setTextColor(Color.WHITE);
        numView.setBackgroundColor(Color.RED);
        numView.setGravity(Gravity.CENTER);
        // END rather than RIGHT, so in right-to-left layouts the badge sits at the top left.
        addView(numView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setNum(String num) {
        numView.setText(num);
    }
}

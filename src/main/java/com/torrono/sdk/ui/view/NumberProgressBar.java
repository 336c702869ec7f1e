/*
 * A view that draws progress as a thin bar with its percentage between the reached and remaining
 * parts; both setters redraw. onDraw reserves the label width and splits the rest by progress/max.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar with the percentage written at the end of the reached part.
 */
public class NumberProgressBar extends View {
    public int max = 100;
    public int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 12 sp size turned into pixels with the scaled density, so it follows the user's
        // font-size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An integer percent computed in long and truncated: progress 1 of max 3 gives 33%. A max
        // of 0 or less gives 0%.
        String text = (max > 0 ? progress * 100L / max : 0) + "%";
        float textWidth = paint.measureText(text);
        // Example: a 300 px view with a 30 px label leaves 270. Progress 50 of 100 reaches 135,
        // the label sits at 135–165, and the grey part runs from 165 to 300.
        float barWidth = getWidth() - textWidth;
        float reached = max > 0 ? barWidth * progress / max : 0;
        float middle = getHeight() / 2f;
        paint.setColor(Color.rgb(0x3F, 0x8E, 0xF7));
        canvas.drawRect(0, middle - 3, reached, middle + 3, paint);
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down by
        // half the text height, centring the text on the bar.
        canvas.drawText(text, reached, middle - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(reached + textWidth, middle - 3, getWidth(), middle + 3, paint);
    }
}

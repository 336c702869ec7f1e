/*
 * Abstract ad view base that takes attributes and a default style and only passes them on to
 * BaseAdView.
 */
package ad.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AttributedAdView extends BaseAdView {
    public AttributedAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}

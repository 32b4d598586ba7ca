package com.zalvetec.sgonline;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that caps its measured height at a fraction of the screen
 * height.
 */
public class MaxHeightScrollView extends ScrollView {

    /** Fraction of the screen height the list may occupy at most. */
    private static final float MAX_FRACTION = 0.42f;

    public MaxHeightScrollView(Context context) { super(context); }

    public MaxHeightScrollView(Context context, AttributeSet attrs) { super(context, attrs); }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a 2000 px tall screen gives a cap of 840 px.
        int maxPx = Math.round(getResources().getDisplayMetrics().heightPixels * MAX_FRACTION);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // Unconstrained → impose the cap. A larger constraint is clamped down
        // to the cap. A smaller one is honoured.
        if (mode == MeasureSpec.UNSPECIFIED || size > maxPx) {
            // AT_MOST lets shorter content wrap smaller than the cap.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxPx, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

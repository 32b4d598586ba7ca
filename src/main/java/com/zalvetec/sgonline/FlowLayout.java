/*
 * Arranges children left to right and wraps them onto a new row when the next child would pass the
 * right edge, like words in a paragraph. onMeasure measures every non-GONE child and adds up row
 * heights to size the group. onLayout repeats the same wrap rule on the measured sizes to place
 * the children, so both passes must keep identical logic for their rows to agree. Margins are
 * honored because every child is made to carry MarginLayoutParams.
 */
package com.zalvetec.sgonline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rejecting any other params type makes the framework convert it through generateLayoutParams,
     * which keeps the MarginLayoutParams casts in both passes from failing.
     */
    @Override
    public boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int left = getPaddingLeft();
        final int right = r - l - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > left guard means a child wider than the row is still placed, alone at the
            // start of its own row, instead of producing an empty row.
            if (x + cw > right && x > left) {          // wrap to a new line
                x = left;
                y += rowH;
                rowH = 0;
            }
            // Margins sit inside each slot: a child with an 8px left margin at x = 16 starts
            // drawing at 24, and the slot advance cw includes both side margins.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(),
                    y + lp.topMargin + child.getMeasuredHeight());
            x += cw;
            rowH = Math.max(rowH, ch);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxW = MeasureSpec.getSize(widthMeasureSpec);
        int availW = maxW - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Children are measured against the group's own specs minus its padding; margins are
            // not subtracted here, only added to the slot size afterwards.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // For example, with availW 300 and slot widths 120, 120 and 100, x goes 0, 120, 240.
            // The third child would reach 340, so it starts a new row at x = 0, and y grows by the
            // tallest slot of the first row.
            if (x + cw > availW && x > 0) {
                x = 0;
                y += rowH;
                rowH = 0;
            }
            x += cw;
            rowH = Math.max(rowH, ch);
        }
        // The last row's height is added here because the loop only adds a row's height when a
        // wrap begins the next row.
        int totalH = y + rowH + getPaddingTop() + getPaddingBottom();
        // Width is taken straight from the spec size whatever its mode, so the group always claims
        // the full width it is offered.
        setMeasuredDimension(
                maxW,                                                  // full available width
                resolveSize(totalH, heightMeasureSpec));               // wrap just enough height
    }
}

/*
 * Draws one circle per adapter page of an attached ViewPager, plus a filled circle that slides
 * between them as the pager scrolls. setViewPager registers a page-change listener that writes
 * currentPage and pageOffset, and onDraw reads both to place the filled circle at left +
 * (currentPage + pageOffset) * spacing. The page count is read from the adapter on every measure
 * and draw. With no pager or no adapter the view measures to its padding plus one pixel and draws
 * nothing. The setters change a paint or the geometry and invalidate; setRadius also requests
 * layout because the measured size depends on the radius.
 */
package com.telvivo.bdxc.widget.jazzviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的圆点指示器：每页一个圆点，当前页的圆点用填充色，随滑动平移
 */
public class CirclePageIndicator extends View {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private boolean centered = true;
    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default radius is 3dp; at density 2 that is 6px, giving 18px between circle centres in
        // onDraw.
        radius = 3 * getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.FILL);
        // A transparent page paint has alpha 0, so onDraw skips the page fill until setPageColor
        // gives it some alpha.
        pagePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFDDDDDD);
        // A 1dp stroke makes onDraw shrink the page radius and draw outlines; a width of 0 turns
        // the outlines off.
        strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        // Attaching the same pager again returns here, so its listener is not added a second time.
        if (viewPager == pager) return;
        viewPager = pager;
        currentPage = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (viewPager != null) {
                    currentPage = position;
                    pageOffset = positionOffset;
                    invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The position is only taken here when no scroll offset is pending; during a
                // scroll onPageScrolled already tracks position and offset, and taking the target
                // page early would make the filled circle jump.
                if (viewPager != null && pageOffset == 0) {
                    currentPage = position;
                    invalidate();
                }
            }
        });
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) return 0;
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Width is count diameters plus (count - 1) gaps of one radius, plus 1 for truncation; for
        // 3 pages with radius 6 that is 36 + 12 + 1 = 49 plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) return;
        // Clamps the index when the adapter now has fewer pages than the last reported position.
        if (currentPage >= count) currentPage = count - 1;
        float spacing = radius * 3;
        float left = getPaddingLeft() + radius;
        if (centered) {
            // Centres the span of (count - 1) spacings in the content width; width 100, no
            // padding, 3 pages, spacing 18 gives left = (100 - 36) / 2 = 32 and centres at 32, 50
            // and 68.
            left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * spacing) / 2f;
        }
        float cy = getPaddingTop() + radius;
        float pageRadius = radius;
        // Shrinking by half the stroke width keeps the outer edge of the outline inside radius,
        // since a stroke is drawn centred on the circle's edge.
        if (strokePaint.getStrokeWidth() > 0) {
            pageRadius -= strokePaint.getStrokeWidth() / 2f;
        }
        for (int i = 0; i < count; i++) {
            float cx = left + i * spacing;
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, pageRadius, pagePaint);
            }
            // pageRadius differs from radius only when the stroke width is positive, so this draws
            // the outline only then.
            if (pageRadius != radius) {
                canvas.drawCircle(cx, cy, pageRadius, strokePaint);
            }
        }
        // The filled circle uses the full radius and is drawn last, over the outlines; an offset
        // of 0.5 puts it halfway between two pages.
        canvas.drawCircle(left + (currentPage + pageOffset) * spacing, cy, radius, fillPaint);
    }
}

/*
 * A ViewPager with a selectable page transition and a position-to-object map. setTransitionEffect
 * either installs a transformer that flips pages about their vertical axis or removes the
 * transformer and restores the transform properties on the current children. setObjectForPosition
 * records the object an adapter returned for a position, and findViewFromObject looks that object
 * up and scans the current children with the adapter's isViewFromObject to find the matching page
 * view. Entries are only added or overwritten here, never removed.
 */
package com.telvivo.bdxc.widget.jazzviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * 带翻页动画的 ViewPager。Adapter 在 instantiateItem 中用 setObjectForPosition 登记每页的对象，
 * destroyItem 中用 findViewFromObject 取回要移除的 View
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard,
        FlipHorizontal
    }

    private final SparseArray<Object> objects = new SparseArray<Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        if (effect == TransitionEffect.FlipHorizontal) {
            setPageTransformer(false, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // position: 当前页为 0，左边一页为 -1，右边一页为 1
                    if (position <= -1 || position >= 1) {
                        // Pages a full page or more away are hidden so only the two pages taking
                        // part in the flip can show.
                        page.setVisibility(INVISIBLE);
                        return;
                    }
                    // 绕竖直中轴翻转，转过一半后隐藏
                    page.setVisibility(Math.abs(position) < 0.5f ? VISIBLE : INVISIBLE);
                    // Cancels the pager's horizontal offset so both pages sit in the same place
                    // and only the rotation shows; at position 0.25 the page is moved back a
                    // quarter width and turned 45 degrees.
                    page.setTranslationX(-position * page.getWidth());
                    // A camera distance scaled by the page width and density reduces perspective
                    // distortion while the page is turned near 90 degrees.
                    page.setCameraDistance(page.getWidth() * 8 * getResources().getDisplayMetrics().density);
                    page.setPivotX(page.getWidth() * 0.5f);
                    page.setPivotY(page.getHeight() * 0.5f);
                    page.setRotationY(180f * position);
                }
            });
        } else {
            // Removing the transformer does not undo what it set, so the loop restores visibility,
            // translation and rotation on the children present now; otherwise pages left hidden or
            // rotated by the flip would stay that way.
            setPageTransformer(false, null);
            for (int i = 0; i < getChildCount(); i++) {
                View page = getChildAt(i);
                page.setVisibility(VISIBLE);
                page.setTranslationX(0);
                page.setRotationY(0);
            }
        }
    }

    public void setObjectForPosition(Object obj, int position) {
        // A later call for the same position replaces the earlier object.
        objects.put(position, obj);
    }

    /** position 页对应的子 View，没有时返回 null */
    public View findViewFromObject(int position) {
        Object obj = objects.get(position);
        PagerAdapter adapter = getAdapter();
        // Returns null when nothing was registered for the position or no adapter is set; a
        // registered object whose view is no longer a child also ends in null below.
        if (obj == null || adapter == null) return null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, obj)) {
                return child;
            }
        }
        return null;
    }
}

package com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 列表的一行：内容视图，右侧藏着滑动菜单。offset 为菜单露出的宽度（0 ~ 菜单宽度）
 */
class SwipeMenuLayout extends FrameLayout {

    interface OnMenuClickListener {
        void onMenuClick(SwipeMenuLayout layout, int index);
    }

    private View mContentView;
    private final LinearLayout mMenuView;
    private final SwipeMenu mMenu;
    private final int mMenuWidth;
    private int mOffset;
    private int mPosition;
    private ValueAnimator mAnimator;

    SwipeMenuLayout(Context context, SwipeMenu menu, final OnMenuClickListener listener) {
        super(context);
        mMenu = menu;
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        int menuWidth = 0;
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            ImageView itemView = new ImageView(context);
            itemView.setBackground(item.getBackground());
            itemView.setImageDrawable(item.getIcon());
            itemView.setScaleType(ImageView.ScaleType.CENTER);
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMenuClick(SwipeMenuLayout.this, index);
                }
            });
            mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        mMenuWidth = menuWidth;
        addView(mMenuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, Gravity.END));
        applyOffset();
    }

    View getContentView() {
        return mContentView;
    }

    void setContentView(View contentView) {
        if (mContentView == contentView) return;
        if (mContentView != null) removeView(mContentView);
        mContentView = contentView;
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
        addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        applyOffset();
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    int getMenuWidth() {
        return mMenuWidth;
    }

    int getOffset() {
        return mOffset;
    }

    boolean isOpen() {
        return mOffset > 0;
    }

    /** 跟随手指移动 */
    void setOffset(int offset) {
        cancelAnimation();
        mOffset = Math.max(0, Math.min(mMenuWidth, offset));
        applyOffset();
    }

    void smoothOpen() {
        smoothTo(mMenuWidth);
    }

    void smoothClose() {
        smoothTo(0);
    }

    /** 立即关闭（行被复用时） */
    void closeNow() {
        setOffset(0);
    }

    private void smoothTo(int target) {
        cancelAnimation();
        if (mOffset == target) return;
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Integer) animation.getAnimatedValue();
                applyOffset();
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void applyOffset() {
        if (mContentView != null) mContentView.setTranslationX(-mOffset);
        mMenuView.setTranslationX(mMenuWidth - mOffset);
    }
}

/*
 * A ListView with a pull-down refresh header, a load-more footer and swipe menus on rows.
 * dispatchTouchEvent runs a small state machine: DOWN records the point and the row; the first
 * MOVE past the touch slop chooses swipe (mostly horizontal over a SwipeMenuLayout), pull
 * (downward at the top with refresh enabled) or scroll. Swipe and pull consume the gesture after
 * sending the ListView a cancel, while scroll passes events on. On UP a swipe snaps open or shut
 * at half the menu width, and a pull past the content height starts a refresh. Header height lives
 * in mHeaderView's layout params; resetHeaderHeight animates it back.
 */
package com.telvivo.bdxc.widget.pulltorefresh_swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、点击或滑到底部加载更多、左滑显示菜单的 ListView。
 * 刷新头部始终是唯一的 header（禁用下拉刷新时也在，只是不显示），所以 OnItemClickListener 的 position 要减 1；
 * 菜单点击回调里的 position 是数据下标。
 */
public class PullToRefreshSwipeMenuListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * Finger travel is divided by 1.8, so dragging 180 px grows the header by 100 px.
     */
    private static final float PULL_RATIO = 1.8f;
    /**
     * TOUCH_IGNORE swallows the rest of a gesture whose DOWN only closed an open menu.
     */
    private static final int TOUCH_NONE = 0, TOUCH_SCROLL = 1, TOUCH_PULL = 2, TOUCH_SWIPE = 3, TOUCH_IGNORE = 4;

    private IXListViewListener mListener;
    private OnMenuItemClickListener mMenuItemClickListener;
    private OnSwipeListener mSwipeListener;
    private SwipeMenuCreator mMenuCreator;
    /**
     * The unwrapped adapter is kept so setMenuCreator can wrap it again.
     */
    private ListAdapter mInnerAdapter;

    // 头部
    private final LinearLayout mHeaderView;
    private final LinearLayout mHeaderContent;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    /**
     * 60dp: the height a pull must pass to trigger a refresh and the height the header rests at
     * while refreshing.
     */
    private final int mHeaderContentHeight;
    private ValueAnimator mHeaderAnimator;
    private boolean mRefreshEnable = true;
    private boolean mRefreshing = false;

    // 底部
    private final LinearLayout mFooterContent;
    private final ProgressBar mFooterProgress;
    private final TextView mFooterHint;
    private boolean mLoadEnable = false;
    private boolean mLoading = false;
    private boolean mUserScrolled = false;

    // 触摸
    private final int mTouchSlop;
    private int mTouchState = TOUCH_NONE;
    private float mDownX, mDownY;
    /**
     * Header height when the pull began, so a pull during a refresh continues from 60dp instead of
     * 0.
     */
    private int mPullStartHeight;
    private SwipeMenuLayout mTouchLayout;
    private SwipeMenuLayout mOpenLayout;
    /**
     * Menu offset at swipe start, so a swipe on an open row continues from where it is.
     */
    private int mSwipeStartOffset;

    public PullToRefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderContentHeight = dp(60);

        // ListView 不按 0 高度测量 header，所以可见高度设在 header 里面的 mHeaderView 上
        LinearLayout headerRoot = new LinearLayout(context);
        headerRoot.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.BOTTOM);
        // A starting height of 0 keeps the header collapsed until pulled.
        headerRoot.addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(GONE);
        mHeaderContent.addView(mHeaderProgress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(dp(10), 0, 0, 0);
        mHeaderHint = newText(context, 14);
        mHeaderTime = newText(context, 12);
        mHeaderTime.setVisibility(GONE);
        texts.addView(mHeaderHint);
        texts.addView(mHeaderTime);
        mHeaderContent.addView(texts);
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderContentHeight));
        // Added with isSelectable false so the header cannot be clicked or selected.
        addHeaderView(headerRoot, null, false);
        // Sets the initial hint text from the current height of 0.
        setHeaderState();

        LinearLayout footerView = new LinearLayout(context);
        footerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgress.setVisibility(GONE);
        mFooterContent.addView(mFooterProgress);
        mFooterHint = newText(context, 14);
        mFooterHint.setPadding(dp(10), 0, 0, 0);
        mFooterHint.setText("加载更多");
        mFooterContent.addView(mFooterHint);
        // Tapping the footer loads more, subject to the same checks as scrolling to the end.
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Hidden until setPullLoadEnable(true), matching mLoadEnable starting false.
        mFooterContent.setVisibility(GONE);
        footerView.addView(mFooterContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(50)));
        // The footer is also not selectable; only its inner content handles clicks.
        addFooterView(footerView, null, false);

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Auto load only follows a scroll the user started, once it comes to rest.
                // getCount includes the header and footer, so the check means the footer row is
                // visible.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    mUserScrolled = true;
                } else if (scrollState == SCROLL_STATE_IDLE && mUserScrolled) {
                    mUserScrolled = false;
                    // 滑到最底部时自动加载更多
                    if (getLastVisiblePosition() >= getCount() - 1) {
                        startLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private TextView newText(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(Color.parseColor("#666666"));
        return tv;
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 60dp at density 2.75 gives 165 + 0.5 truncated to 165.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
        // Re-wrapping makes the new creator apply to an adapter already set.
        if (mInnerAdapter != null) {
            setAdapter(mInnerAdapter);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mInnerAdapter = adapter;
        // Any open menu belongs to views of the old adapter, so it is forgotten.
        mOpenLayout = null;
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        super.setAdapter(new SwipeMenuAdapter(getContext(), adapter, mMenuCreator, new SwipeMenuLayout.OnMenuClickListener() {
            @Override
            public void onMenuClick(SwipeMenuLayout layout, int index) {
                if (mMenuItemClickListener != null) {
                    mMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
                }
                // A menu click closes the row's menu and clears it as the open one.
                layout.smoothClose();
                if (mOpenLayout == layout) mOpenLayout = null;
            }
        }));
    }

    /** 启用或禁用下拉刷新；禁用时头部仍在列表中，只是不显示 */
    public void setPullRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
        // INVISIBLE rather than GONE keeps the header in the list; since pulling is refused while
        // disabled, its height stays where it was.
        mHeaderContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    /** 显示或隐藏"加载更多" */
    public void setPullLoadEnable(boolean enable) {
        mLoadEnable = enable;
        if (enable) {
            // Re-enabling clears a load left running, so the footer shows "加载更多" again.
            mLoading = false;
            setFooterState();
            mFooterContent.setVisibility(VISIBLE);
        } else {
            mFooterContent.setVisibility(GONE);
        }
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderState();
        }
        // While the finger is still pulling the height follows the finger; the UP handler resets
        // it afterwards.
        if (mTouchState != TOUCH_PULL) {
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            setFooterState();
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText("最后更新：" + time);
        mHeaderTime.setVisibility(VISIBLE);
    }

    private void startLoadMore() {
        // Refuses while disabled or while a load is running, so onLoadMore is not called twice
        // before stopLoadMore.
        if (!mLoadEnable || mLoading) return;
        mLoading = true;
        setFooterState();
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setFooterState() {
        mFooterProgress.setVisibility(mLoading ? VISIBLE : GONE);
        mFooterHint.setText(mLoading ? "正在加载..." : "加载更多");
    }

    private int getHeaderHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
        // Clamps to 0 when the finger moves back above where the pull started.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    private void setHeaderState() {
        if (mRefreshing) {
            mHeaderProgress.setVisibility(VISIBLE);
            mHeaderHint.setText("正在刷新");
        } else {
            mHeaderProgress.setVisibility(GONE);
            // The hint changes at the same threshold the UP handler uses to start a refresh.
            mHeaderHint.setText(getHeaderHeight() > mHeaderContentHeight ? "松开刷新" : "下拉刷新");
        }
    }

    /** 头部回到正在刷新时的高度或完全收起 */
    private void resetHeaderHeight() {
        // A running animation is cancelled first so two animators never set the height at once.
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
            mHeaderAnimator = null;
        }
        // While refreshing the header settles at 60dp, otherwise it collapses to 0.
        int target = mRefreshing ? mHeaderContentHeight : 0;
        int current = getHeaderHeight();
        if (current == target) return;
        mHeaderAnimator = ValueAnimator.ofInt(current, target);
        mHeaderAnimator.setDuration(250);
        mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mHeaderAnimator.start();
    }

    private boolean isAtTop() {
        // True only when the header row is first and its top is not scrolled above the top
        // padding.
        return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    private SwipeMenuLayout findLayoutAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) return null;
        // pointToPosition counts the header, so subtracting the first visible position gives the
        // child index.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    /** 给父类发一个 CANCEL，取消按下状态和点击 */
    private void cancelSuperTouch(MotionEvent ev) {
        // A copy with action CANCEL clears the ListView's pressed state and pending click; the
        // copy is recycled afterwards.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mTouchState = TOUCH_NONE;
                mTouchLayout = mMenuCreator != null ? findLayoutAt(x, y) : null;
                // When a menu is open, a DOWN anywhere but on its exposed menu area closes it and
                // ignores the rest of the gesture.
                if (mOpenLayout != null && mOpenLayout.isOpen()) {
                    // 菜单打开时，点在菜单之外只关闭菜单
                    boolean onMenu = mTouchLayout == mOpenLayout && x >= mOpenLayout.getRight() - mOpenLayout.getOffset();
                    // The menu area is the strip from the row's right edge back by its current
                    // offset.
                    if (!onMenu) {
                        mOpenLayout.smoothClose();
                        mOpenLayout = null;
                        mTouchState = TOUCH_IGNORE;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mDownX, dy = y - mDownY;
                if (mTouchState == TOUCH_NONE) {
                    // A swipe needs horizontal movement past the slop that beats the vertical, and
                    // a row found at DOWN, which requires a menu creator.
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && mTouchLayout != null) {
                        mTouchState = TOUCH_SWIPE;
                        mSwipeStartOffset = mTouchLayout.getOffset();
                        cancelSuperTouch(ev);
                        if (mSwipeListener != null) mSwipeListener.onSwipeStart(mTouchLayout.getPosition());
                    } else if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        // Resetting mDownY measures the pull from where it was recognised, not
                        // from DOWN, so the header does not jump by the slop distance.
                        if (dy > 0 && mRefreshEnable && isAtTop()) {
                            mTouchState = TOUCH_PULL;
                            mDownY = y;
                            mPullStartHeight = getHeaderHeight();
                            if (mHeaderAnimator != null) mHeaderAnimator.cancel();
                            cancelSuperTouch(ev);
                        } else {
                            mTouchState = TOUCH_SCROLL;
                        }
                    }
                }
                if (mTouchState == TOUCH_SWIPE) {
                    // Offset grows as the finger moves left: from closed, dragging 80 px left
                    // gives offset 80.
                    mTouchLayout.setOffset((int) (mSwipeStartOffset - dx));
                    return true;
                }
                if (mTouchState == TOUCH_PULL) {
                    setHeaderHeight((int) (mPullStartHeight + (y - mDownY) / PULL_RATIO));
                    // Keeps the list at its first row while the header grows.
                    setSelection(0);
                    setHeaderState();
                    return true;
                }
                if (mTouchState == TOUCH_IGNORE) return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The state is cleared before handling so the next gesture starts fresh.
                int state = mTouchState;
                mTouchState = TOUCH_NONE;
                if (state == TOUCH_SWIPE) {
                    // With a 200 px menu, releasing at offset 120 opens it and at 90 closes it.
                    if (mTouchLayout.getOffset() > mTouchLayout.getMenuWidth() / 2) {
                        mTouchLayout.smoothOpen();
                        mOpenLayout = mTouchLayout;
                    } else {
                        mTouchLayout.smoothClose();
                    }
                    if (mSwipeListener != null) mSwipeListener.onSwipeEnd(mTouchLayout.getPosition());
                    return true;
                }
                if (state == TOUCH_PULL) {
                    // Only a release beyond 60dp starts a refresh, and not while one is already
                    // running; either way the header animates to 60dp or 0.
                    if (!mRefreshing && getHeaderHeight() > mHeaderContentHeight) {
                        mRefreshing = true;
                        setHeaderState();
                        if (mListener != null) mListener.onRefresh();
                    }
                    resetHeaderHeight();
                    return true;
                }
                if (state == TOUCH_IGNORE) return true;
                break;
        }
        // DOWN, scroll gestures and moves not yet past the slop go to the normal ListView
        // handling.
        return super.dispatchTouchEvent(ev);
    }
}

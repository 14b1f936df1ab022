/*
 * Small replacement for the SlideMenu library (me.tangke.slidemenu), which no registry serves:
 * a ViewGroup holding a content view, a primary (left) and a secondary (right) menu, added in
 * that order. open() shows a menu over the content and close() hides it; the listener hears the
 * state (0 closed, 1 left menu open, 2 right menu open). A touch beside an open menu closes it,
 * and with edge slide on, a swipe from the left or right edge opens that side's menu.
 */
package me.tangke.slidemenu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlideMenu extends ViewGroup {
    public static final int STATE_CLOSE = 0;
    public static final int STATE_OPEN_LEFT = 1;
    public static final int STATE_OPEN_RIGHT = 2;
    private static final float MENU_WIDTH = 0.8f;

    private int mState = STATE_CLOSE;
    private boolean mEdgeSlide;
    private float mDownX = -1;
    private OnSlideStateChangeListener mListener;

    public interface OnSlideStateChangeListener {
        void onSlideStateChange(int slideState);

        void onSlideOffsetChange(float offsetPercent);
    }

    public SlideMenu(Context context) {
        super(context);
    }

    public void setOnSlideStateChangeListener(OnSlideStateChangeListener listener) {
        mListener = listener;
    }

    public void setEdgeSlideEnable(boolean enable) {
        mEdgeSlide = enable;
    }

    /**
     * The animate flag is ignored: the menu appears at once by becoming visible over the content,
     * while the library slides the content aside, animated when asked.
     */
    public void open(boolean right, boolean animate) {
        setState(right ? STATE_OPEN_RIGHT : STATE_OPEN_LEFT);
    }

    public void close(boolean animate) {
        setState(STATE_CLOSE);
    }

    private void setState(int state) {
        mState = state;
        if (getChildCount() > 1) getChildAt(1).setVisibility(state == STATE_OPEN_LEFT ? VISIBLE : INVISIBLE);
        if (getChildCount() > 2) getChildAt(2).setVisibility(state == STATE_OPEN_RIGHT ? VISIBLE : INVISIBLE);
        if (mListener != null) {
            // The listener hears one offset of 1, -1 or 0 per change, where the library reports
            // offsets continuously as the content moves.
            mListener.onSlideOffsetChange(state == STATE_OPEN_LEFT ? 1 : state == STATE_OPEN_RIGHT ? -1 : 0);
            mListener.onSlideStateChange(state);
        }
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        // the menus start closed
        if (getChildCount() > 1) child.setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            int childWidth = i == 0 ? width : (int) (width * MENU_WIDTH);
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = i == 2 ? r - l - child.getMeasuredWidth() : 0;
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        float edge = 24 * getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mEdgeSlide && mState == STATE_CLOSE && (x < edge || x > getWidth() - edge) ? x : -1;
                return mState == STATE_OPEN_LEFT && x > getWidth() * MENU_WIDTH
                        || mState == STATE_OPEN_RIGHT && x < getWidth() * (1 - MENU_WIDTH);
            case MotionEvent.ACTION_MOVE:
                return mDownX >= 0 && Math.abs(x - mDownX) > edge;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - mDownX;
            float edge = 24 * getResources().getDisplayMetrics().density;
            if (mState != STATE_CLOSE) {
                close(true);
            } else if (mDownX >= 0 && Math.abs(dx) > edge) {
                open(dx < 0, true);
            }
        }
        return true;
    }
}

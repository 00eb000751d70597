package com.bravevik.free.travel.chat.singles.internals;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The swipe deck: the adapter's cards from getTopIndex() on, stacked with the top one in front.
 * Dragging or flinging the top card left or right past a third of the width, or swipe(), takes it
 * off and reports onCardSwiped; a tap reports onCardClicked. The deck's state changes at once;
 * only the card flying out and the one returning to its place are animated.
 */
public class CardStackView extends FrameLayout {

    public interface CardEventListener {
        void onCardDragging(float percentX, float percentY);

        void onCardSwiped(SwipeDirection direction);

        void onCardReversed();

        void onCardMovedToOrigin();

        void onCardClicked(int index);
    }

    private static final int VISIBLE_COUNT = 3;
    private static final float SWIPE_THRESHOLD = 1f / 3;
    private static final long DURATION = 300;

    private ArrayAdapter<?> adapter;
    private CardEventListener listener;
    private int topIndex = 0;
    /** The card views of the deck, the top one last. Cards flying out are no longer in it. */
    private final List<View> cards = new ArrayList<>();

    private final int touchSlop;
    private final float flingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        flingVelocity = 1000 * context.getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    public void setCardEventListener(CardEventListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        topIndex = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refresh();
    }

    /**
     * The adapter position of the card in front; equal to the count once every card is gone.
     */
    public int getTopIndex() {
        return topIndex;
    }

    /**
     * Sends the top card off towards point (a translation in pixels) and reports direction.
     */
    public void swipe(Point point, SwipeDirection direction) {
        View top = getTopCard();
        if (top == null) {
            return;
        }
        flyOut(top, point.x, point.y);
        topIndex++;
        refresh();
        if (listener != null) {
            listener.onCardSwiped(direction);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getTopCard() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = getTopCard();
        if (top == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    startDrag();
                }
                if (dragging) {
                    float width = Math.max(getWidth(), 1);
                    float height = Math.max(getHeight(), 1);
                    top.setTranslationX(dx);
                    top.setTranslationY(dy);
                    top.setRotation(20 * dx / width);
                    if (listener != null) {
                        listener.onCardDragging(clamp(dx / width), clamp(dy / height));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev);
                if (dragging) {
                    release(top, ev.getX() - downX);
                } else {
                    performClick();
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    moveToOrigin(top);
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (getTopCard() != null && listener != null) {
            listener.onCardClicked(topIndex);
        }
        return handled;
    }

    private void release(View top, float dx) {
        velocityTracker.computeCurrentVelocity(1000);
        float vx = velocityTracker.getXVelocity();
        boolean fling = Math.abs(vx) > flingVelocity && Math.abs(vx) > Math.abs(velocityTracker.getYVelocity())
                && Math.signum(vx) == Math.signum(dx);
        if (Math.abs(dx) > getWidth() * SWIPE_THRESHOLD || fling) {
            SwipeDirection direction = dx < 0 ? SwipeDirection.Left : SwipeDirection.Right;
            int distance = 2 * Math.max(getWidth(), getHeight());
            swipe(new Point(dx < 0 ? -distance : distance, (int) top.getTranslationY()), direction);
        } else {
            moveToOrigin(top);
        }
    }

    private void moveToOrigin(View top) {
        top.animate().translationX(0).translationY(0).rotation(0).setDuration(DURATION).start();
        if (listener != null) {
            listener.onCardMovedToOrigin();
        }
    }

    /**
     * The card leaves the deck now and is animated off, then removed from the layout.
     */
    private void flyOut(final View card, int x, int y) {
        cards.remove(card);
        card.animate()
                .translationX(x)
                .translationY(y)
                .rotation(x < 0 ? -30 : 30)
                .setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(card);
                    }
                })
                .start();
    }

    /**
     * Rebuilds the deck's card views from the adapter, below any card still flying out.
     */
    private void refresh() {
        for (View card : cards) {
            removeView(card);
        }
        cards.clear();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (topIndex > count) {
            topIndex = count;
        }
        int last = Math.min(topIndex + VISIBLE_COUNT, count) - 1;
        for (int i = last; i >= topIndex; i--) {
            View card = adapter.getView(i, null, this);
            int depth = i - topIndex;
            card.setScaleX(1 - 0.05f * depth);
            card.setScaleY(1 - 0.05f * depth);
            card.setTranslationY(12 * getResources().getDisplayMetrics().density * depth);
            addView(card, cards.size());
            cards.add(card);
        }
    }

    private View getTopCard() {
        return cards.isEmpty() ? null : cards.get(cards.size() - 1);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.clear();
        velocityTracker.addMovement(ev);
    }

    /**
     * From here on the gesture moves the card, so a scrolling or refreshing parent must not take it.
     */
    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private static float clamp(float value) {
        return Math.max(-1, Math.min(1, value));
    }
}

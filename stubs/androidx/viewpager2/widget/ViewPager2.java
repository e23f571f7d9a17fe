// Stand-in for androidx.viewpager2.widget.ViewPager2 (viewpager2, not served here): only the members this project
// calls. A real working pager view: it shows the adapter's pages one at a time, side by side while it scrolls
// (holders from the adapter's onCreateViewHolder/onBindViewHolder, each page as big as the pager), moves between them
// at once or smoothly, by fake drag (settling to the nearest page) or by a horizontal touch swipe, applies the page
// transformer to every shown page and calls the page-change callbacks in the library's order:
// onPageScrollStateChanged(DRAGGING/SETTLING/IDLE), onPageSelected(position), onPageScrolled(position, offset, px).
// On first layout with items it calls onPageSelected(current) and onPageScrolled(current, 0, 0), as the library does.
package androidx.viewpager2.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class ViewPager2 extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** Duration of a smooth move by one page. */
    private static final long SETTLE_MS_PER_PAGE = 300L;

    private final List<OnPageChangeCallback> callbacks = new ArrayList<>();
    private final Map<Integer, RecyclerView.ViewHolder> holders = new HashMap<>();
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    private RecyclerView.Adapter adapter;
    private PageTransformer pageTransformer;
    private int currentItem;
    /** Scroll position in pages: 1.25 shows page 1 and a quarter of page 2. */
    private float scrollPosition;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean fakeDragging;
    private boolean pendingFirstDispatch;
    private ValueAnimator settleAnimator;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private boolean touchDragging;
    private float downX;
    private float downY;
    private float lastX;

    public ViewPager2(Context context) {
        this(context, null);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPager2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledPagingTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        cancelSettle();
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        currentItem = 0;
        scrollPosition = 0f;
        pendingFirstDispatch = true;
        updatePages();
        requestLayout();
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to item smoothly. */
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (fakeDragging) {
            throw new IllegalStateException("Cannot change current item when ViewPager2 is fake dragging");
        }
        int count = itemCount();
        if (count <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, count - 1));
        if (item == currentItem && scrollState == SCROLL_STATE_IDLE) {
            return;
        }
        cancelSettle();
        boolean newTarget = item != currentItem;
        currentItem = item;
        if (!smoothScroll) {
            if (newTarget) {
                dispatchSelected(item);
            }
            setScroll(item);
            setState(SCROLL_STATE_IDLE);
            return;
        }
        setState(SCROLL_STATE_SETTLING);
        if (newTarget) {
            dispatchSelected(item);
        }
        // Like the library, a far target is first jumped to within 3 pages.
        if (item - scrollPosition > 3) {
            setScroll(item - 3);
        } else if (scrollPosition - item > 3) {
            setScroll(item + 3);
        }
        settleTo(item);
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.remove(callback);
    }

    public void setPageTransformer(PageTransformer transformer) {
        pageTransformer = transformer;
        positionPages();
    }

    /** Starts a fake drag; false if one is already going on. A running settle stops where it is. */
    public boolean beginFakeDrag() {
        if (fakeDragging || touchDragging) {
            return false;
        }
        cancelSettle();
        fakeDragging = true;
        setState(SCROLL_STATE_DRAGGING);
        return true;
    }

    /**
     * Drags by offsetPxFloat pixels: positive towards the previous page, negative towards the next one, never past
     * the first or last page. False when no fake drag is going on.
     */
    public boolean fakeDragBy(float offsetPxFloat) {
        if (!fakeDragging) {
            return false;
        }
        dragBy(offsetPxFloat);
        return true;
    }

    /** Ends the fake drag and settles to the nearest page. False when no fake drag was going on. */
    public boolean endFakeDrag() {
        if (!fakeDragging) {
            return false;
        }
        fakeDragging = false;
        settleAfterDrag(0f);
        return true;
    }

    public boolean isFakeDragging() {
        return fakeDragging;
    }

    public abstract static class OnPageChangeCallback {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    public interface PageTransformer {
        /** position: 0 for the page in front, -1 one page to the left, 1 one page to the right. */
        void transformPage(View page, float position);
    }

    // ---- pages ----

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void dataSetChanged() {
        int count = itemCount();
        for (Integer position : new ArrayList<>(holders.keySet())) {
            RecyclerView.ViewHolder holder = holders.get(position);
            if (position >= count) {
                holders.remove(position);
                removeView(holder.itemView);
            } else {
                adapter.onBindViewHolder(holder, position);
            }
        }
        int clamped = Math.max(0, Math.min(currentItem, count - 1));
        if (clamped != currentItem) {
            cancelSettle();
            currentItem = clamped;
            scrollPosition = clamped;
            if (count > 0) {
                dispatchSelected(clamped);
            }
        }
        updatePages();
        requestLayout();
    }

    /** Shows the pages at the scroll position (one, or two while between pages) and hides the rest. */
    private void updatePages() {
        int count = itemCount();
        int first = Math.max(0, (int) Math.floor(scrollPosition));
        int last = Math.min(count - 1, (int) Math.ceil(scrollPosition));
        for (Map.Entry<Integer, RecyclerView.ViewHolder> entry : holders.entrySet()) {
            int position = entry.getKey();
            View view = entry.getValue().itemView;
            if ((position < first || position > last) && view.getParent() == this) {
                removeView(view);
            }
        }
        for (int position = first; position <= last; position++) {
            RecyclerView.ViewHolder holder = holders.get(position);
            if (holder == null) {
                holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
                adapter.onBindViewHolder(holder, position);
                holders.put(position, holder);
            }
            if (holder.itemView.getParent() != this) {
                addView(holder.itemView);
            }
        }
        positionPages();
    }

    /** Places each shown page at its offset from the scroll position and applies the page transformer. */
    private void positionPages() {
        int width = pageWidth();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        for (Map.Entry<Integer, RecyclerView.ViewHolder> entry : holders.entrySet()) {
            View view = entry.getValue().itemView;
            if (view.getParent() != this) {
                continue;
            }
            if (view.isLayoutRequested() || view.getMeasuredWidth() != width || view.getMeasuredHeight() != height) {
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            float offset = entry.getKey() - scrollPosition;
            int left = getPaddingLeft() + Math.round(offset * width);
            view.layout(left, getPaddingTop(), left + width, getPaddingTop() + height);
            if (pageTransformer != null) {
                pageTransformer.transformPage(view, offset);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        positionPages();
        if (pendingFirstDispatch && itemCount() > 0 && pageWidth() > 0) {
            pendingFirstDispatch = false;
            dispatchSelected(currentItem);
            dispatchScrolled();
        }
    }

    // ---- scrolling ----

    private void setScroll(float position) {
        scrollPosition = position;
        updatePages();
        dispatchScrolled();
    }

    private void dragBy(float offsetPx) {
        int width = pageWidth();
        int count = itemCount();
        if (width <= 0 || count <= 0) {
            return;
        }
        float position = scrollPosition - offsetPx / width;
        setScroll(Math.max(0f, Math.min(position, count - 1)));
    }

    /** Settles to the nearest page, or, for a touch fling, to the next page in the fling's direction. */
    private void settleAfterDrag(float velocityX) {
        int count = itemCount();
        if (count <= 0) {
            setState(SCROLL_STATE_IDLE);
            return;
        }
        int target;
        if (Math.abs(velocityX) >= minFlingVelocity && velocityX != 0f) {
            target = velocityX < 0 ? (int) Math.ceil(scrollPosition) : (int) Math.floor(scrollPosition);
        } else {
            target = Math.round(scrollPosition);
        }
        target = Math.max(0, Math.min(target, count - 1));
        if (scrollPosition == target) {
            if (target != currentItem) {
                currentItem = target;
                dispatchSelected(target);
            }
            setState(SCROLL_STATE_IDLE);
            return;
        }
        setState(SCROLL_STATE_SETTLING);
        if (target != currentItem) {
            currentItem = target;
            dispatchSelected(target);
        }
        settleTo(target);
    }

    private void settleTo(final int target) {
        float distance = Math.abs(target - scrollPosition);
        final ValueAnimator animator = ValueAnimator.ofFloat(scrollPosition, target);
        animator.setDuration(Math.max(1L, (long) (SETTLE_MS_PER_PAGE * distance)));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setScroll((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (settleAnimator == animator) {
                    settleAnimator = null;
                }
                if (!canceled) {
                    if (scrollPosition != target) {
                        setScroll(target);
                    }
                    setState(SCROLL_STATE_IDLE);
                }
            }
        });
        settleAnimator = animator;
        animator.start();
    }

    private void cancelSettle() {
        ValueAnimator animator = settleAnimator;
        settleAnimator = null;
        if (animator != null) {
            animator.cancel();
        }
    }

    private void setState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
            callback.onPageScrollStateChanged(state);
        }
    }

    private void dispatchSelected(int position) {
        for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
            callback.onPageSelected(position);
        }
    }

    private void dispatchScrolled() {
        int position = (int) Math.floor(scrollPosition);
        float offset = scrollPosition - position;
        int offsetPx = Math.round(offset * Math.max(0, pageWidth()));
        for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
            callback.onPageScrolled(position, offset, offsetPx);
        }
    }

    // ---- touch swipe ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (fakeDragging || itemCount() <= 1) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                trackVelocity(ev, true);
                if (settleAnimator != null) {
                    startTouchDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (!touchDragging && Math.abs(ev.getX() - downX) > touchSlop
                        && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    lastX = ev.getX();
                    startTouchDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchDragging) {
                    endTouchDrag(0f);
                }
                break;
            default:
                break;
        }
        return touchDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (fakeDragging || itemCount() <= 1) {
            return fakeDragging;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                trackVelocity(ev, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (!touchDragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    lastX = ev.getX();
                    startTouchDrag();
                }
                if (touchDragging) {
                    dragBy(ev.getX() - lastX);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev, false);
                if (touchDragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    endTouchDrag(velocityTracker.getXVelocity());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (touchDragging) {
                    endTouchDrag(0f);
                }
                return true;
            default:
                return true;
        }
    }

    private void trackVelocity(MotionEvent ev, boolean reset) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (reset) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void startTouchDrag() {
        cancelSettle();
        touchDragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setState(SCROLL_STATE_DRAGGING);
    }

    private void endTouchDrag(float velocityX) {
        touchDragging = false;
        settleAfterDrag(velocityX);
    }
}

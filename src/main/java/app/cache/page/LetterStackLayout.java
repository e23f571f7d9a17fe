/*
 * Lays out one word's letters as a row of square letter views along the layout's bottom edge and
 * turns small touch movements into clicks. initLetters must run first: it stores the word, builds
 * the letter list, fixes card and letter sizes, then calls the onInitLetters hook. layoutLetters
 * then creates, moves, fades in or shrinks away views so that mainLettersViews matches the
 * letters. Subclasses customise the layout through the createLetterView, onInitLetters,
 * onLayoutUpdated, onLetterTouched and getLetterTag hooks. clearAll tears everything down and
 * marks the layout released.
 */
package app.cache.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.cache.GameStore;
import app.game.screen.practice.LetterView;
import app.ui.LetterClickListener;
import app.util.ActivityHelper;
import app.wordgame.letters.LetterNode;
import app.wordgame.letters.LetterViewList;
import app.wordgame.letters.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public class LetterStackLayout<T extends LetterView> extends RelativeLayout implements View.OnTouchListener {
    public static final int ZERO;
    /**
     * The card is 90% of the shorter side with a 3:2 width-to-height ratio. It stays zero until
     * onSizeChanged or initLetters computes it.
     */
    public int stackCardScaledWidth;
    public int stackCardScaledHeight;
    /**
     * Side in pixels of each square letter view, set by initLetters. It is used both as the view
     * size and as the horizontal step between letters.
     */
    public int letterSize;
    /**
     * Latches after the first size change with positive width and height, so later resizes keep
     * the first card size.
     */
    public boolean sizeInitialized;
    /**
     * Volatile, as are released and word, so a write on one thread is visible to reads on another.
     */
    public volatile ArrayList<LetterNode> letters;
    public volatile boolean released;
    /**
     * Position of the touched view, not of the finger, recorded on ACTION_DOWN and compared on
     * ACTION_UP.
     */
    public float downX;
    public float downY;
    public int viewWidth;
    public int viewHeight;
    public volatile Word word;
    public Callback listener;
    public ImageView volumeView;
    /**
     * Views currently in the row. layoutLetters sorts this list by x and brings it to the same
     * length as letters, except for surplus views that are still shrinking away.
     */
    public LetterViewList<T> mainLettersViews;
    public LetterViewList<T> thumbLettersViews;
    /**
     * Built in the constructor around the list then held in mainLettersViews. setMainLettersViews
     * does not pass a new list to it.
     */
    public final LetterClickListener<T> lettersViewClickListener;
    
    /**
     * A touch counts as a tap when the view moved at most 10 pixels on each axis. For example,
     * from (100, 200) to (105, 212) fails, because the y change is 12.
     */
    public final boolean isWithinTapSlop(float x, float x2, float y, float y2) {
        return !(Math.abs(x - x2) > 10.0f || Math.abs(y - y2) > 10.0f);
    }
    
    /**
     * Bit 2 of n forces animate to false and bit 4 drops flags; x is always used. Four cases
     * follow: no views yet, same count, more views than letters, and fewer.
     */
    public static void layoutLetters(LetterStackLayout layoutLetters, int x, boolean animate, int[] flags, int n, Object obj) {
        if ((n & 2) != 0) {
            animate = false;
        }
        int[] completedFlags = (n & 4) == 0 ? flags : null;
        if (layoutLetters.mainLettersViews.isEmpty()) {
            int i = 0;
            final Iterator it = layoutLetters.getLetters().iterator();
            while (it.hasNext()) {
                final int n2 = i + 1;
                final LetterNode letterNode = (LetterNode) it.next();
                final LayoutParams layoutParams = new LayoutParams(layoutLetters.letterSize, layoutLetters.letterSize);
                final LetterView view = layoutLetters.createLetterView(letterNode, 1, animate);
                // Letters sit side by side on the bottom edge. With x 10 and letterSize 40, the
                // letter at index 2 gets x 90 and y viewHeight - 40.
                view.setX(i * layoutLetters.letterSize + x);
                view.setY(layoutLetters.viewHeight - layoutLetters.letterSize);
                // The first four arguments span 0 to viewWidth - letterSize and 0 to viewHeight -
                // letterSize, which are the x and y ranges that keep the square inside the layout.
                // The layout itself is passed last.
                view.setLetterListener(0.0f, layoutLetters.viewWidth - (float) layoutLetters.letterSize, 0.0f, layoutLetters.viewHeight - (float) layoutLetters.letterSize, layoutLetters.viewWidth, layoutLetters.viewHeight, layoutLetters);
                view.setOnClickListener(layoutLetters.lettersViewClickListener);
                // A flag of 1 at a letter's index marks that letter completed at once. When flags
                // is given, it must be at least as long as letters, or the index throws
                // ArrayIndexOutOfBoundsException.
                if (completedFlags != null && completedFlags[i] == 1) {
                    view.onCompleted();
                }
                layoutLetters.addView(view, layoutParams);
                layoutLetters.mainLettersViews.add(view);
                i = n2;
            }
            // Passes false because the new views were placed directly, not moved.
            layoutLetters.onLayoutUpdated(x, false);
        }
        else {
            int i = 0;
            // Sorting by x matches views to letters in on-screen order, so a view whose x has
            // changed takes the letter for its new position.
            if (layoutLetters.mainLettersViews.size() > 1) {
                final LetterComparator letterComparator = new LetterComparator();
                final LetterViewList mainLettersViews = layoutLetters.mainLettersViews;
                if (mainLettersViews.size() > 1) {
                    Collections.sort(mainLettersViews, letterComparator);
                }
            }
            // Same count: each view, left to right, animates to the letter at its index. Positions
            // and layout params are not reset in this branch.
            if (layoutLetters.mainLettersViews.size() == layoutLetters.getLetters().size()) {
                final Iterator iterator = layoutLetters.mainLettersViews.iterator();
                while (iterator.hasNext()) {
                    final LetterView view2 = (LetterView) iterator.next();
                    final ArrayList letters = layoutLetters.getLetters();
                    view2.animateTo((LetterNode) letters.get(i++));
                }
            }
            else if (layoutLetters.mainLettersViews.size() > layoutLetters.getLetters().size()) {
                // More views than letters: the first letters.size() views get fresh params and
                // bounds, move to their slot with a 300 duration argument, and take their letter.
                final Iterator iterator2 = layoutLetters.getLetters().iterator();
                int j = 0;
                while (iterator2.hasNext()) {
                    final int n3 = j + 1;
                    final LetterNode letterNode2 = (LetterNode) iterator2.next();
                    final LayoutParams layoutParams2 = new LayoutParams(layoutLetters.letterSize, layoutLetters.letterSize);
                    ((LetterView) layoutLetters.mainLettersViews.get(j)).setLayoutParams(layoutParams2);
                    ((LetterView) layoutLetters.mainLettersViews.get(j)).setLetterListener(0.0f, layoutLetters.viewWidth - (float) layoutLetters.letterSize, 0.0f, layoutLetters.viewHeight - (float) layoutLetters.letterSize, layoutLetters.viewWidth, layoutLetters.viewHeight, layoutLetters);
                    ((LetterView) layoutLetters.mainLettersViews.get(j)).moveTo(j * layoutLetters.letterSize + x, layoutLetters.viewHeight - (float) layoutLetters.letterSize, 300L, 0, null);
                    ((LetterView) layoutLetters.mainLettersViews.get(j)).animateTo(letterNode2);
                    j = n3;
                }
                // Called before the surplus views go. Those views stay in mainLettersViews until
                // their shrink ends.
                layoutLetters.onLayoutUpdated(x, true);
                if (layoutLetters.getLetters().size() < layoutLetters.mainLettersViews.size()) {
                    int n4 = layoutLetters.getLetters().size();
                    // Surplus views, from index letters.size() to the end, are released, lose
                    // their click listener and scale to zero over 300 ms. ExitAnimListener then
                    // removes them. For example, with 5 views and 3 letters, indices 3 and 4 go.
                    final int size = layoutLetters.mainLettersViews.size();
                    while (true) {
                        final int n5 = n4 + 1;
                        final LetterView letterView2 = (LetterView) layoutLetters.mainLettersViews.get(n4);
                        letterView2.release();
                        letterView2.setOnClickListener(null);
                        letterView2.animate().scaleX(0.0f).scaleY(0.0f).setDuration(300L).setListener(new ExitAnimListener(layoutLetters, letterView2)).start();
                        if (n5 >= size) {
                            break;
                        }
                        n4 = n5;
                    }
                }
            }
            else {
                // Fewer views than letters: existing views are resized, moved to their slot and
                // given the letter at their index, then new views fill the remaining slots.
                final Iterator iterator3 = layoutLetters.mainLettersViews.iterator();
                int k = 0;
                while (iterator3.hasNext()) {
                    final int n6 = k + 1;
                    iterator3.next();
                    final LayoutParams layoutParams3 = new LayoutParams(layoutLetters.letterSize, layoutLetters.letterSize);
                    ((LetterView) layoutLetters.mainLettersViews.get(k)).setLayoutParams(layoutParams3);
                    ((LetterView) layoutLetters.mainLettersViews.get(k)).setLetterListener(0.0f, layoutLetters.viewWidth - (float) layoutLetters.letterSize, 0.0f, layoutLetters.viewHeight - (float) layoutLetters.letterSize, layoutLetters.viewWidth, layoutLetters.viewHeight, layoutLetters);
                    ((LetterView) layoutLetters.mainLettersViews.get(k)).moveTo(k * layoutLetters.letterSize + x, layoutLetters.viewHeight - (float) layoutLetters.letterSize, 300L, 0, null);
                    final LetterView view3 = (LetterView) layoutLetters.mainLettersViews.get(k);
                    final ArrayList letters2 = layoutLetters.getLetters();
                    view3.animateTo((LetterNode) letters2.get(k));
                    k = n6;
                }
                if (layoutLetters.mainLettersViews.size() < layoutLetters.getLetters().size()) {
                    int n8 = layoutLetters.mainLettersViews.size();
                    final int size2 = layoutLetters.getLetters().size();
                    while (true) {
                        final int n9 = n8 + 1;
                        final LayoutParams layoutParams4 = new LayoutParams(layoutLetters.letterSize, layoutLetters.letterSize);
                        // New views start in their slot fully transparent and fade in over 300 ms.
                        // For example, with 2 views and 4 letters, indices 2 and 3 are created.
                        // Completion flags are not applied in this branch.
                        final LetterView view4 = layoutLetters.createLetterView((LetterNode) layoutLetters.getLetters().get(n8), 1, animate);
                        view4.setX(n8 * layoutLetters.letterSize + x);
                        view4.setY(layoutLetters.viewHeight - layoutLetters.letterSize);
                        view4.setAlpha(0.0f);
                        view4.setLetterListener(0.0f, layoutLetters.viewWidth - (float) layoutLetters.letterSize, 0.0f, layoutLetters.viewHeight - (float) layoutLetters.letterSize, layoutLetters.viewWidth, layoutLetters.viewHeight, layoutLetters);
                        view4.setOnClickListener(layoutLetters.lettersViewClickListener);
                        layoutLetters.addView(view4, layoutParams4);
                        layoutLetters.mainLettersViews.add(view4);
                        view4.animate().alpha(1.0f).setDuration(300L).start();
                        if (n9 >= size2) {
                            break;
                        }
                        n8 = n9;
                    }
                }
                layoutLetters.onLayoutUpdated(x, true);
            }
        }
    }
    
    /**
     * Hook run after a layout pass, with the start x and whether existing views were animated. It
     * does nothing by default.
     */
    public void onLayoutUpdated(final int x, final boolean animated) {
    }
    
    /**
     * Default factory makes a base LetterView with the given style and sound flag; layoutLetters
     * passes its animate flag as the sound flag. The cast to T is unchecked, so a subclass with a
     * narrower T must override this.
     */
    public T createLetterView(final LetterNode letterNode, final int style, final boolean sound) {
        Intrinsics.checkNotNullParameter(letterNode, "letter");
        final Context context = this.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        return (T)new LetterView(context, letterNode, style, sound, false);
    }
    
    /**
     * Hook for subclasses. By default it reports the touch as not handled.
     */
    public boolean onLetterTouched(final T letterView) {
        Intrinsics.checkNotNullParameter(letterView, "letterView");
        return false;
    }
    
    public Object getLetterTag(final T letterView) {
        Intrinsics.checkNotNullParameter(letterView, "letterView");
        return null;
    }
    
    public final LetterClickListener<T> getLettersViewClickListener() {
        return this.lettersViewClickListener;
    }
    
    public LetterStackLayout(final Context context, final AttributeSet set) {
        this(context, set, 0);
    }
    
    /**
     * viewWidth and viewHeight take the current size here. onSizeChanged replaces them once the
     * layout first has a positive size.
     */
    public LetterStackLayout(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        this.mainLettersViews = new LetterViewList<>();
        this.thumbLettersViews = new LetterViewList<>();
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
        this.lettersViewClickListener = new LetterClickListener<>(this.mainLettersViews);
    }
    
    public final Callback getListener() {
        return this.listener;
    }
    
    public final void setListener(final Callback listener) {
        this.listener = listener;
    }
    
    public final LetterViewList<T> getMainLettersViews() {
        return this.mainLettersViews;
    }
    
    public final void setMainLettersViews(final LetterViewList<T> mainLettersViews) {
        Intrinsics.checkNotNullParameter(mainLettersViews, "<set-?>");
        this.mainLettersViews = mainLettersViews;
    }
    
    public final LetterViewList<T> getThumbLettersViews() {
        return this.thumbLettersViews;
    }
    
    public final void setThumbLettersViews(final LetterViewList<T> thumbLettersViews) {
        Intrinsics.checkNotNullParameter(thumbLettersViews, "<set-?>");
        this.thumbLettersViews = thumbLettersViews;
    }
    
    public final int getViewWidth() {
        return this.viewWidth;
    }
    
    public final void setViewWidth(final int viewWidth) {
        this.viewWidth = viewWidth;
    }
    
    public final int getViewHeight() {
        return this.viewHeight;
    }
    
    public final void setViewHeight(final int viewHeight) {
        this.viewHeight = viewHeight;
    }
    
    public final int getStackCardScaledWidth() {
        return this.stackCardScaledWidth;
    }
    
    public final void setStackCardScaledWidth(final int stackCardScaledWidth) {
        this.stackCardScaledWidth = stackCardScaledWidth;
    }
    
    public final int getStackCardScaledHeight() {
        return this.stackCardScaledHeight;
    }
    
    public final void setStackCardScaledHeight(final int stackCardScaledHeight) {
        this.stackCardScaledHeight = stackCardScaledHeight;
    }
    
    public final int getLetterSize() {
        return this.letterSize;
    }
    
    public final void setLetterSize(final int letterSize) {
        this.letterSize = letterSize;
    }
    
    /**
     * Throws UninitializedPropertyAccessException when read before setWord or initLetters. The
     * return null after it is never reached.
     */
    public final Word getWord() {
        final Word word = this.word;
        if (word != null) {
            return word;
        }
        Intrinsics.throwUninitializedPropertyAccessException("word");
        return null;
    }
    
    public final void setWord(final Word word) {
        Intrinsics.checkNotNullParameter(word, "<set-?>");
        this.word = word;
    }
    
    public void onInitLetters(final int[] array) {
    }
    
    /**
     * Same rule as getWord: reading letters before initLetters throws.
     */
    public final ArrayList<LetterNode> getLetters() {
        final ArrayList<LetterNode> letters = this.letters;
        if (letters != null) {
            return letters;
        }
        Intrinsics.throwUninitializedPropertyAccessException("letters");
        return null;
    }
    
    public final void setLetters(final ArrayList<LetterNode> letters) {
        Intrinsics.checkNotNullParameter(letters, "<set-?>");
        this.letters = letters;
    }
    
    /**
     * Depends on letters, so this also throws before initLetters.
     */
    public int getLettersCount() {
        return this.getLetters().size();
    }
    
    public final ImageView getVolumeView() {
        return this.volumeView;
    }
    
    public final void setVolumeView(final ImageView volumeView) {
        this.volumeView = volumeView;
    }
    
    public final void setReleased(final boolean released) {
        this.released = released;
    }
    
    @Override
    public void onSizeChanged(final int widthSpec, final int heightSpec, final int oldWidth, final int oldHeight) {
        // Calls super first, then records the size only once: the first call with positive width
        // and height sets it, and later calls change nothing.
        super.onSizeChanged(widthSpec, heightSpec, oldWidth, oldHeight);
        if (!this.sizeInitialized) {
            // MeasureSpec.getSize keeps only the size bits of the value it is given.
            this.viewWidth = MeasureSpec.getSize(widthSpec);
            this.viewHeight = MeasureSpec.getSize(heightSpec);
            if (this.viewWidth > 0 && this.viewHeight > 0) {
                this.sizeInitialized = true;
                // Landscape example: 1000 by 600 gives card height 540 and width 810. Portrait
                // example: 600 by 1000 gives width 540 and height 540 / 3 * 2 = 360, because the
                // integer division happens first.
                if (this.viewWidth > this.viewHeight) {
                    this.stackCardScaledHeight = this.viewHeight * 90 / 100;
                    this.stackCardScaledWidth = this.stackCardScaledHeight * 3 / 2;
                }
                else {
                    this.stackCardScaledWidth = this.viewWidth * 90 / 100;
                    this.stackCardScaledHeight = this.stackCardScaledWidth / 3 * 2;
                }
            }
        }
    }
    
    /**
     * Must run before layoutLetters. It fills word, letters, card size and letterSize, then calls
     * onInitLetters with array.
     */
    public void initLetters(final Word word, final int[] array) {
        Intrinsics.checkNotNullParameter(word, "word");
        this.setWord(word);
        final Word word2 = this.getWord();
        word2.getClass();
        final ArrayList<LetterNode> letters = new ArrayList<>();
        // loadSounds receives the word text, the new empty list and the syllables. The list is
        // then stored as letters, and the word is given to mainLettersViews.
        GameStore.strategy.loadSounds(word2.getWord(), letters, word2.syllables);
        this.setLetters(letters);
        this.mainLettersViews.currentWord = this.getWord();
        ActivityHelper.log(this, "StART INIT LETTERS", null);
        // Fallback for when onSizeChanged has not sized the card yet. It uses the same formula
        // with whatever viewWidth and viewHeight hold now.
        if (this.stackCardScaledWidth == 0) {
            if (this.viewWidth > this.viewHeight) {
                this.stackCardScaledHeight = this.viewHeight * 90 / 100;
                this.stackCardScaledWidth = this.stackCardScaledHeight * 3 / 2;
            }
            else {
                this.stackCardScaledWidth = this.viewWidth * 90 / 100;
                this.stackCardScaledHeight = this.stackCardScaledWidth / 3 * 2;
            }
        }
        // letterSize is the smaller of two values: an equal share of 81% of the card width, and a
        // height cap. With zero letters, the integer division throws ArithmeticException.
        final int lettersCount = this.getLettersCount();
        if (this.viewWidth > this.viewHeight) {
            // Landscape caps height at 20% of the card. A card of 810 by 540 gives a width limit
            // of 656 and a cap of 108, so 5 letters get min(131, 108) = 108.
            final int n = (int)(this.stackCardScaledWidth * 0.9 * 0.9f);
            final int n2 = (int)(this.stackCardScaledHeight * 0.2);
            final int n3 = n / lettersCount;
            if (n3 >= n2) {
                this.letterSize = n2;
            }
            else {
                this.letterSize = n3;
            }
        }
        else {
            // Portrait caps at 40% of the card height. A card of 540 by 360 gives a width limit of
            // 437 and a cap of 144, so 5 letters get min(87, 144) = 87.
            final int n4 = (int)(this.stackCardScaledWidth * 0.9 * 0.9f);
            final int n5 = (int)(this.stackCardScaledHeight * 0.4);
            ActivityHelper.log(this, "MAXW " + n4 + "  MAXH " + n5, null);
            final int n6 = n4 / lettersCount;
            if (n6 >= n5) {
                this.letterSize = n5;
            }
            else {
                this.letterSize = n6;
            }
        }
        // The hook runs last so subclasses see the final letters and letterSize.
        this.onInitLetters(array);
        ActivityHelper.log(this, "END INIT LETTERS", null);
    }
    
    public void clearAll() {
        this.removeAllViews();
        if (this.getHandler() != null) {
            // A null token removes every pending callback and message posted to this view's
            // handler.
            this.getHandler().removeCallbacksAndMessages(null);
        }
        // Views are released before the lists are cleared, because clearing drops the references
        // held here.
        final Iterator<T> iterator = this.mainLettersViews.iterator();
        while (iterator.hasNext()) {
            iterator.next().release();
        }
        final Iterator<T> iterator2 = this.thumbLettersViews.iterator();
        while (iterator2.hasNext()) {
            iterator2.next().release();
        }
        final ImageView volumeView = this.volumeView;
        if (volumeView != null) {
            volumeView.setOnClickListener(null);
        }
        this.mainLettersViews.clear();
        this.thumbLettersViews.clear();
        this.listener = null;
        this.released = true;
    }
    
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (view == null) {
            return false;
        }
        Intrinsics.checkNotNull(motionEvent);
        // Masking with 0xFF strips the pointer index. 0 is ACTION_DOWN and 1 is ACTION_UP; any
        // other action returns true.
        switch (motionEvent.getAction() & 0xFF) {
            case 0: {
                this.downX = view.getX();
                this.downY = view.getY();
                break;
            }
            case 1: {
                LetterView letterView;
                if (view instanceof LetterView) {
                    letterView = (LetterView) view;
                }
                else {
                    letterView = null;
                }
                if (letterView == null) {
                    break;
                }
                // With no children left, the up event is consumed without a click.
                if (this.getChildCount() == 0) {
                    return true;
                }
                final float x = letterView.getX();
                final float y = letterView.getY();
                // A view that stayed within 10 pixels counts as a tap. performClick fires its
                // click listener, and returning false leaves the event unconsumed.
                if (this.isWithinTapSlop(this.downX, x, this.downY, y)) {
                    letterView.performClick();
                    return false;
                }
                break;
            }
        }
        return true;
    }
    
    static {
        ZERO = 0;
    }
    
    /**
     * Events for the layout's owner. This class only stores the listener through setListener, and
     * clearAll drops it.
     */
    public interface Callback
    {
        void onCardMoved(final int p0, final int p1, final int[] p2);
        
        void onStackEmptied();
        
        void onStackFinished();
    }
}

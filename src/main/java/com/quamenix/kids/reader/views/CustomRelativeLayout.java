/*
 * Answers onInterceptTouchEvent with true whenever the view is disabled, so a touch never reaches
 * a child while the screen is switched off, and defers to RelativeLayout otherwise.
 */
package com.quamenix.kids.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Root layout of a screen, tagged with the screen's id. While disabled (ActivityHelper.setTouchEnabled)
 * it keeps every touch from its children.
 */
public class CustomRelativeLayout extends RelativeLayout {

    /**
     * Public and stored unchanged; setActivityID is just another way to set it.
     */
    public String activityID;

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivityID(String activityID) {
        this.activityID = activityID;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the rest of the gesture to this layout's own onTouchEvent and
        // cancels it for the children.
        return !isEnabled() || super.onInterceptTouchEvent(ev);
    }
}

// Stand-in for androidx.constraintlayout.widget.ConstraintLayout (constraintlayout, not served here): only the
// constructors this project calls. It is a plain android.widget.RelativeLayout, so layouts that use this tag place
// their children with RelativeLayout attributes (layout_centerInParent, layout_alignParent*, ...), not constraints.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ConstraintLayout extends RelativeLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Builds a PageBitmapCache on demand from a StackListView's resources, border width and corner
 * radius. Each invoke call creates a new cache, using the values the view holds at that moment.
 */
package app.cache.page;

import android.content.res.Resources;

import com.quamenix.kids.reader.game.learn.mutual.stacklist.StackListView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StackDimensionsFactory extends Lambda<PageBitmapCache> implements Function0<PageBitmapCache> {
    public final StackListView stackView;

    @Override
    public PageBitmapCache invoke() {
        StackListView stackListView = this.stackView;
        Resources resources = stackListView.getResources();
        StackListView stackListView2 = this.stackView;
        return new PageBitmapCache(resources, stackListView2.borderWidth, stackListView2.cornerRadius);
    }

    public StackDimensionsFactory(StackListView stackListView) {
        // Passes an arity of 0 to Lambda, matching the no-argument invoke of Function0.
        super(0);
        this.stackView = stackListView;
    }
}

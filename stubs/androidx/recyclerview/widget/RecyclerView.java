// Stand-in for androidx.recyclerview.widget.RecyclerView (recyclerview, not served here): only the nested types this
// project uses (Adapter, ViewHolder) and the observer hook the ViewPager2 stand-in listens on. The list view itself
// is not used by the project, so it is not stood in for.
package androidx.recyclerview.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class RecyclerView {
    private RecyclerView() {
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** Tells every registered observer (the pager showing this adapter) to rebind its pages. */
        public final void notifyDataSetChanged() {
            // Observers are called in registration order; the library calls the last registered
            // first.
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // A duplicate is skipped silently; the library throws IllegalStateException.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            // Removing an unregistered observer does nothing; the library throws
            // IllegalStateException.
            observers.remove(observer);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }
    }
}

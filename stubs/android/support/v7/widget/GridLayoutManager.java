// Stand-in for the support library's GridLayoutManager (recyclerview-v7, not served from Maven
// Central in a version with these members). Gives RecyclerView its column count and each
// position's span size, one column per position unless a SpanSizeLookup says otherwise.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {

    private final int spanCount;
    private SpanSizeLookup spanSizeLookup;

    public GridLayoutManager(Context context, int spanCount) {
        // No check here; the support library throws for a span count below 1.
        this.spanCount = spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    @Override
    public int getSpanCount() {
        return spanCount;
    }

    @Override
    int getSpanSize(int position) {
        return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
    }

    public abstract static class SpanSizeLookup {

        public abstract int getSpanSize(int position);
    }
}

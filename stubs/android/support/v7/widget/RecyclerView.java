// Stand-in for the support library's RecyclerView (recyclerview-v7, not served from Maven Central
// in a version with these members). No recycling: it holds one item view per adapter position as
// its children, lays them out in rows of the layout manager's span count (an item of span size N
// takes N columns) and scrolls vertically by dragging. setAdapter and notifyDataSetChanged bind
// every position again, keeping a position's view when its view type is unchanged.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's RecyclerView, which binds views only for positions on screen and lays out
 * no children until a layout manager is set, this one lays every item out, one per row when no
 * layout manager is set, and scrolling stops where the finger lifts, with no fling.
 */
public class RecyclerView extends ViewGroup {

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();
    /** Cell origin of each child, worked out in onMeasure and used by onLayout. */
    private int[] cellLeft = new int[0];
    private int[] cellTop = new int[0];
    private int contentHeight;
    private final int touchSlop;
    private float lastY;
    private boolean dragging;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.hosts.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.hosts.add(this);
        }
        holders.clear();
        scrollTo(0, 0);
        rebuild();
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        List<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        int count = adapter != null ? adapter.getItemCount() : 0;
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = i < old.size() && old.get(i).itemViewType == type ? old.get(i) : null;
            if (holder == null) {
                holder = adapter.onCreateViewHolder(this, type);
                holder.itemViewType = type;
            }
            adapter.onBindViewHolder(holder, i);
            holders.add(holder);
        }
        boolean sameViews = getChildCount() == holders.size();
        for (int i = 0; sameViews && i < holders.size(); i++) {
            sameViews = getChildAt(i) == holders.get(i).itemView;
        }
        if (!sameViews) {
            removeAllViews();
            for (ViewHolder holder : holders) {
                addView(holder.itemView);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int spanCount = layoutManager != null ? Math.max(1, layoutManager.getSpanCount()) : 1;
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int count = getChildCount();
        cellLeft = new int[count];
        cellTop = new int[count];
        int column = 0;
        int rowTop = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            int span = layoutManager != null ? layoutManager.getSpanSize(i) : 1;
            // A span size above the span count is cut down to the count here, and one below 1 is
            // raised to 1; the library's GridLayoutManager throws for a span larger than the
            // count.
            span = Math.min(Math.max(span, 1), spanCount);
            if (column + span > spanCount) {
                rowTop += rowHeight;
                column = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + innerWidth * column / spanCount;
            int right = getPaddingLeft() + innerWidth * (column + span) / spanCount;
            cellLeft[i] = left;
            cellTop[i] = rowTop;
            column += span;
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    lp.leftMargin + lp.rightMargin, lp.width);
            int childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    lp.topMargin + lp.bottomMargin, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        contentHeight = rowTop + rowHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount() && i < cellLeft.length; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = cellLeft[i] + lp.leftMargin;
            int top = cellTop[i] + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        scrollTo(0, Math.min(getScrollY(), maxScroll()));
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - getHeight());
    }

    @Override
    protected int computeVerticalScrollRange() {
        return contentHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return true;
    }

    /**
     * Scrolls by the finger's movement once it has moved past the touch slop; returns whether a
     * drag is under way, so the touch is taken from the item views.
     */
    private boolean trackDrag(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && maxScroll() > 0 && Math.abs(y - lastY) > touchSlop) {
                    dragging = true;
                    lastY = y;
                }
                if (dragging) {
                    int target = getScrollY() + (int) (lastY - y);
                    scrollTo(0, Math.max(0, Math.min(target, maxScroll())));
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children get plain MarginLayoutParams, where the library gives
        // RecyclerView.LayoutParams.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final List<RecyclerView> hosts = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView host : new ArrayList<>(hosts)) {
                host.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int itemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Places items one to a row; GridLayoutManager puts them in columns.
     */
    public abstract static class LayoutManager {

        RecyclerView recyclerView;

        int getSpanCount() {
            return 1;
        }

        int getSpanSize(int position) {
            return 1;
        }
    }
}

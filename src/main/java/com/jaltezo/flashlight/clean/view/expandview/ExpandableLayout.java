/*
 * Treats child 0 as an always-visible header and every later child as content that is shown or
 * hidden as one block. The click handler is set once, after inflation, and it flips the expanded
 * flag together with the content visibility.
 */
package com.jaltezo.flashlight.clean.view.expandview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a header and the rest its content. The content starts
 * hidden; a click on the header shows or hides it and tells the listener.
 */
public class ExpandableLayout extends LinearLayout {

    private boolean expanded;
    private OnHeaderClickedListener listener;

    public ExpandableLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation from XML, so the children present at that point start hidden; views
        // added later keep their own visibility.
        setContentVisibility(GONE);
        // With no children there is no header, so no click handler is set and the layout can never
        // expand by tap.
        if (getChildCount() > 0) {
            getChildAt(0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onHeaderClicked fires before the state changes, and onCollapsed or
                    // onExpanded fires after it.
                    if (listener != null) listener.onHeaderClicked();
                    if (expanded) {
                        collapse();
                        if (listener != null) listener.onCollapsed();
                    } else {
                        expanded = true;
                        setContentVisibility(VISIBLE);
                        if (listener != null) listener.onExpanded();
                    }
                }
            });
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * A direct call does not notify onCollapsed; only the header click does.
     */
    public void collapse() {
        expanded = false;
        setContentVisibility(GONE);
    }

    public void setOnHeaderClickedListener(OnHeaderClickedListener listener) {
        this.listener = listener;
    }

    private void setContentVisibility(int visibility) {
        // Starts at 1 so the header is never hidden.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    public interface OnHeaderClickedListener {
        void onExpanded();

        void onCollapsed();

        void onHeaderClicked();
    }
}

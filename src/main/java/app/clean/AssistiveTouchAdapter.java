/*
 * Shows a list of FeatureItem entries as icon-and-name rows in a RecyclerView and turns a tap into
 * a result. Binding stores each item's icon and name as tags on the row container. The one click
 * handler reads those tags back, sends them with the target string through
 * BroadcastSender.sendSelectComplete, and then finishes the hosting activity. Every row uses the
 * same layout, so the view type passed in is ignored.
 */
package app.clean;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scroll.sos.flashlight.R;

import java.util.List;

public class AssistiveTouchAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private Activity activity;
    private List<FeatureItem> items;
    /**
     * Copied unchanged into the "target" extra of every select_complete broadcast this adapter
     * sends.
     */
    private String target;
    private LayoutInflater inflater;

    public AssistiveTouchAdapter(String target, List<FeatureItem> items, Activity activity) {
        this.target = target;
        this.items = items;
        this.activity = activity;
        // The inflater is taken once from the activity and reused for every row.
        inflater = this.activity.getLayoutInflater();
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBoardViewHolder(parent, viewType);
    }
    
    public AssistiveTouchAdapter.BoardViewHolder createBoardViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_select_layout, parent, false);
        return new AssistiveTouchAdapter.BoardViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BoardViewHolder) holder, position);
    }
    
    /**
     * Treats the item's icon value as a drawable resource name in the app package and loads the
     * resulting id with Glide. The two tags set here are the only data onClick receives, so their
     * keys must match the ones read there.
     */
    public void bindViewHolder(BoardViewHolder holder, int position) {
        if(!ListUtils.isEmpty(items)) {
            FeatureItem item = items.get(position);
            String iconName = "" + item.getIcon();
            int iconId = activity.getResources().getIdentifier(iconName, "drawable", activity.getPackageName());
            Glide.with(activity).load(iconId).into(holder.icon);
            // onClick casts this tag to String, so getIcon must return a String or a tap throws
            // ClassCastException.
            holder.container.setTag(R.id.select_id, item.getIcon());
            holder.name.setText(item.getName());
            holder.container.setTag(R.id.select_text, item.getName());
            // This adapter is the listener for every bound row. Rebinding a recycled row
            // overwrites both tags, so a tap always reports the item the row shows now.
            holder.container.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, which keeps bindViewHolder from being called with no
        // data.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onClick(View v) {
        String icon = (String) v.getTag(R.id.select_id);
        String tv = (String) v.getTag(R.id.select_text);
        Log.e("AssistiveTouchBoardView", "tv = " + tv);
        BroadcastSender.sendSelectComplete(activity, target, icon, tv);
        // Finishing right after the broadcast closes the picker, so the choice leaves this screen
        // only through the broadcast.
        activity.finish();
    }

    public static class BoardViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        LinearLayout container;
        TextView name;

        public BoardViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.ll);
            icon = (ImageView) view.findViewById(R.id.iv);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

}

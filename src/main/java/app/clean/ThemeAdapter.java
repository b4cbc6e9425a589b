/*
 * Lists selectable themes in a RecyclerView below a header view supplied by the caller. Position 0
 * is the header (view type 0), and position p shows themes[p - 1] (view type 1), so the item count
 * is the list size plus one. getItemCount rereads the selected theme from ThemeActivity, and
 * binding marks the row whose background name equals it. A tap stores the theme and icon in
 * PrefsStore, refreshes the floating assistive touch view, updates ThemeActivity, and broadcasts
 * the theme and icon change.
 */
package app.clean;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltezo.flashlight.service.LightDetectService;
import com.jaltezo.flashlight.theme.activity.ThemeActivity;
import com.scroll.sos.flashlight.R;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Activity activity;
    private List<ThemeItem> themes;
    private LayoutInflater inflater;
    /**
     * A theme is identified by its background drawable name. "l_0" matches PrefsStore's default
     * theme id and is used until getItemCount reads ThemeActivity's selection.
     */
    private String currentThemeId = "l_0";
    /**
     * Must be set through setHeaderView before the list is laid out. A null header view makes the
     * RecyclerView.ViewHolder constructor throw IllegalArgumentException.
     */
    private View headerView;

    public ThemeAdapter(List<ThemeItem> themes, Activity activity) {
        this.themes = themes;
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThemeViewHolder(parent, viewType);
    }
    
    public ThemeAdapter.ThemeViewHolder createThemeViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if(viewType == 0) {
            // The header view is used as it is for position 0, and binding leaves it untouched.
            view = headerView;
        } else {
            view = inflater.inflate(R.layout.item_theme_layout, parent, false);
        }
        return new ThemeAdapter.ThemeViewHolder(view, viewType);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ThemeViewHolder) holder, position);
    }
    
    public void bindViewHolder(ThemeViewHolder holder, int position) {
        // With an empty or null list nothing is bound. An empty list still reports one item, the
        // header.
        if(!ListUtils.isEmpty(themes)) {
            int viewType = getItemViewType(position);
            if(viewType == 0) {
            } else if(viewType == 1) {
                // The header takes position 0, so the index is one less than the position; for
                // example, position 3 shows themes[2].
                ThemeItem item = themes.get(position - 1);
                String iconName = item.getIcon();
                // Both drawables are looked up by name in the app package; getIdentifier returns 0
                // when no drawable has that name.
                int iconId = activity.getResources().getIdentifier(iconName, "drawable", activity.getPackageName());
                String backgroundName = item.getBackground();
                int backgroundId = activity.getResources().getIdentifier(backgroundName, "drawable", activity.getPackageName());
                Glide.with(activity).load(backgroundId).into(holder.background);
                Glide.with(activity).load(iconId).into(holder.icon);
                holder.name.setText(item.getName());
                // The background name is also the theme id: onClick passes this tag to
                // PrefsStore.setThemeId and sendThemeChange.
                holder.container.setTag(R.id.theme_id, item.getBackground());
                holder.container.setTag(R.id.icon_id, item.getIcon());
                holder.container.setOnClickListener(this);
                // The selected state is set on every bound row, true or false, so a recycled row
                // never keeps the mark of the theme it showed before.
                if(TextUtils.equals(item.getBackground(), currentThemeId)) {
                    holder.selectIcon.setSelected(true);
                } else {
                    holder.selectIcon.setSelected(false);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewtype = 0;
        if(position == 0) {
            viewtype = 0;
        } else {
            viewtype = 1;
        }
        return viewtype;
    }

    public void setHeaderView(View view) {
        headerView = view;
    }

    @Override
    public int getItemCount() {
        // Refreshing currentThemeId here means the selection used while binding follows
        // ThemeActivity's current choice each time RecyclerView asks for the count.
        if(activity instanceof ThemeActivity) {
            currentThemeId = ((ThemeActivity) activity).getSelectedTheme();
        }
        // A null list gives 0 rows, so not even the header is shown.
        return themes != null ? themes.size() + 1 : 0;
    }


    @Override
    public void onClick(View v) {
        String themeId = (String) v.getTag(R.id.theme_id);
        String iconId = (String) v.getTag(R.id.icon_id);
        // The theme and icon are saved before the floating view is refreshed and the broadcasts
        // are sent, so anything that reads PrefsStore in response sees the new pair.
        PrefsStore.setThemeId(activity, themeId);
        PrefsStore.setIconId(activity, iconId);
        // Restarts the fade timer and shows the shared assistiveTouchView; it must already exist, or
        // this throws.
        LightDetectService.assistiveTouchView.startTimer();
        LightDetectService.assistiveTouchView.showIfEnabled();
        if(activity instanceof ThemeActivity) {
            ((ThemeActivity) activity).setSelectedTheme(themeId);
        }
        // Two separate broadcasts are sent, change_theme with the background name and change_icon
        // with the icon name, so a receiver can act on either one alone.
        BroadcastSender.sendThemeChange(activity, themeId);
        BroadcastSender.sendIconChange(activity, iconId);
        FirebaseTracker.getInstance(activity).logEventWithParam("主题页选择", "点击", "iconId = " + iconId);
    }

    public static class ThemeViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView background;
        ImageView icon;
        ImageView selectIcon;
        TextView name;

        public ThemeViewHolder(View view, int viewType) {
            super(view);
            initViews(view, viewType);
        }

        /**
         * For the header view, findViewById returns null for any of these ids the header lacks.
         * These fields are used only by type 1 rows.
         */
        private void initViews(View view, int viewType) {
            container = (LinearLayout) view.findViewById(R.id.ll_theme);
            background = (ImageView) view.findViewById(R.id.iv_background);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            selectIcon = (ImageView) view.findViewById(R.id.iv_select);
            name = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}

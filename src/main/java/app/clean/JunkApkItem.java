/*
 * Shows found APK files as an expandable group with one checkable row per APK. The list comes from
 * the CacheScanner at construction and again in scan(). Row ticks live in the static selectionMap,
 * keyed by list position and shared by every instance. selectedSize keeps the running byte total
 * that getSelectedSize() returns and the header texts show. The first getCount() call with a
 * non-empty list ticks every row through selectAll(), and clean() deletes each file whose position
 * maps to true.
 */
package app.clean;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltezo.flashlight.clean.entity.ApkInfo;
import com.jaltezo.flashlight.clean.view.expandview.ExpandableLayout;
import com.scroll.sos.flashlight.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class JunkApkItem extends JunkItem {
    /**
     * Cleared by the first getCount() that sees APKs, so later calls neither reset the map nor add
     * the sizes again.
     */
    boolean selectAllPending = true;
    private List<ApkInfo> apkList;
    private ApkDetailAdapter detailAdapter;
    private ListView detailList;
    /**
     * Changed only by selectAll() and row clicks; refreshSize() never recomputes it.
     */
    private long selectedSize = 0L; //所有选中的大小
    /**
     * Static, so it is shared by every instance and outlives any one item; selectAll() clears it
     * before refilling.
     */
    private static HashMap<Integer, Boolean > selectionMap = new HashMap<Integer, Boolean>(); // selection state of each list item, keyed by position

    public JunkApkItem(Context context, CacheScanner scanner) {
        super(context, scanner);
        // The superclass constructor has already run setupViews(), so apkList was still null when
        // the adapter was attached and reported zero rows. Field initializers such as
        // selectAllPending = true also run only after super() returns.
        apkList = scanner.getApkInfos();
    }

    @Override
    protected void setupViews() {
        divider.setVisibility(View.GONE);
        contentText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.junk_apk);
        // junk_selected is a format pattern that takes the size text; it shows "0B" until
        // selectAll() or a click supplies a real size.
        String selected = String.format(context.getResources().getString(R.string.junk_selected), "0B");
        contentText.setText(selected);
        sizeText.setText("0B");
        iconView.setImageResource(R.drawable.jun_apk);
        detailIcon.setVisibility(View.VISIBLE);

        // The details list is part of the row layout inflated by JunkItem.createView(), so it is
        // looked up on itemView.
        detailList = (ListView) itemView
                .findViewById(R.id.lv_junk_details);
        // Passing this item lets the adapter call refreshSize() after each row click.
        detailAdapter = new ApkDetailAdapter(this);
        detailList.setAdapter(detailAdapter);

        // The group checkbox stays hidden while APKs are listed. scan() shows it only when the
        // size text still reads "0B", as no APK was found.
        checkBox.setVisibility(View.INVISIBLE);

        // Only swaps the detail arrow icon on expand and collapse; a header click does nothing
        // more here.
        expandLayout.setOnHeaderClickedListener(new ExpandableLayout.OnHeaderClickedListener() {

            @Override
            public void onExpanded() {
                detailIcon.setImageResource(R.drawable.junk_details_close);
            }

            @Override
            public void onCollapsed() {
                detailIcon.setImageResource(R.drawable.junk_details_open);
            }

            @Override
            public void onHeaderClicked() {
            }
        });
    }

    @Override
    public void refreshSize() {
        // With no APKs yet, it reloads the list and refreshes the rows instead of totalling; any
        // exception from the reload is printed and swallowed.
        if(apkList == null || apkList.size() <= 0) {
            try {
                apkList = scanner.getApkInfos();
                if (detailAdapter != null) detailAdapter.notifyDataSetChanged();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return;
        }

        // size is reset here; getSelectedSize() later overwrites it from selectedSize.
        size = 0;

        for(int i=0;i<apkList.size();i++)
        {
            ApkInfo apkInfo = apkList.get(i);
            if(apkInfo.selected) {
            }
        }
    }

    @Override
    public void scan() {
        apkList = scanner.getApkInfos();
        // Notifying the adapter lets the list ask getCount() again, which is where selectAll()
        // fills the map the first time the list is non-empty.
        if (detailAdapter != null) detailAdapter.notifyDataSetChanged();

        // Exact match of the "0B" set in setupViews(); selectAll() replaces it once an APK is
        // listed.
        if("0B".equals(sizeText.getText().toString()))
        {
            // With no APK found, the group shows an unticked checkbox and hides the details arrow.
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(false);
            detailIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public long getSelectedSize() {
        // Returns selectedSize, copied into size first; with nothing ticked this is 0.
        size = 0;
        size = selectedSize;
        return size;
    }

    @Override
    public void clean() {
        // Nothing is deleted when the list is null or empty, even if the map still holds entries.
        if(apkList == null || apkList.size() == 0) return;

        // Walks every position in apkList; a position with no entry in the map (an APK found
        // after selectAll() ran and never ticked) is not deleted.
        for (int i = 0; i < apkList.size(); i++) {
            selectionMap.get(i);
            if (Boolean.TRUE.equals(selectionMap.get(i))) {
                try {
                    // Each deletion has its own try, so one failing file does not stop the rest.
                    FileUtils.deleteFileAndEmptyParents(new File(apkList.get(i).path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static HashMap<Integer, Boolean> getSelectionMap() {
        return selectionMap;
    }

    /**
     * Replaces the map for all instances; the click handler passes the same map back, which leaves
     * it as it was.
     */
    public static void setSelectionMap(HashMap<Integer, Boolean> selectionMap) {
        JunkApkItem.selectionMap = selectionMap;
    }

    /**
     * Ticks every row and adds each APK size to selectedSize, updating both texts on every pass so
     * they end at the full total. Sizes of 1,000 and 3,000 bytes leave 4,000. selectedSize is
     * added to, not reset, and selectAllPending limits this to one run per item.
     */
    private void selectAll() {
        selectionMap.clear();

        for(int i=0;i<apkList.size();i++)
        {
            selectedSize += apkList.get(i).size;
            String sizeString = Formatter.formatFileSize(context, selectedSize);
            String selected = String.format(context.getResources().getString(R.string.junk_selected), sizeString);
            contentText.setText(selected);
            sizeText.setText(sizeString);
            getSelectionMap().put(i, true);
        }
    }

    class ApkDetailAdapter extends BaseAdapter {

        private JunkItem owner;

        public ApkDetailAdapter(JunkItem owner) {
            this.owner = owner;
        }

        /**
         * Besides counting rows, the first call that sees a non-empty list runs selectAll(), so
         * the first ticks and total appear when the list first asks for its size.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (apkList != null) {
                if (selectAllPending && apkList.size() != 0) {
                    selectAllPending = false;
                    selectAll();
                }
                count = apkList.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, and every id is 0; only getView() reads the APK data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag,
            // and a reused row takes its holder from the tag. Every field below must therefore be
            // set on each call.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(),
                        R.layout.view_item_junk_details, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.cb_junk_details);
                holder.sizeText = (TextView) convertView
                        .findViewById(R.id.tv_junk_details_size);

                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_junk_details_name);

                holder.icon = (ImageView) convertView
                        .findViewById(R.id.iv_junk_details_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A damaged APK gets a fixed label and icon in place of its own.
            if (!apkList.get(position).damaged) {
                holder.nameText.setText(apkList.get(position).label);
                holder.icon.setImageDrawable(apkList.get(position).icon);
            } else {
                holder.nameText.setText(parent.getContext().getResources().getString(R.string.damaged_apk));
                holder.icon.setImageResource(R.drawable.junk_damaged_apk);
            }

            // Shows the selection map that clicks update and clean() reads.
            holder.checkBox.setChecked(Boolean.TRUE.equals(selectionMap.get(position)));
            holder.sizeText.setText("" +
                    FileUtils.formatSize(apkList.get(position).size));

            // A new listener is set on each bind so it captures this row's current position.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks change nothing while the map is empty, as before selectAll() has run.
                    if(selectionMap != null && selectionMap.size() > 0) {
                        // A ticked row is unticked and its size subtracted; any other row,
                        // including one missing from the map, is ticked and its size added. A
                        // selectedSize of 4,000 minus a 1,000-byte row gives 3,000.
                        if (Boolean.TRUE.equals(getSelectionMap().get(position))) {
                            selectedSize -= apkList.get(position).size;
                            String sizeString = Formatter.formatFileSize(context, selectedSize);
                            String selected = String.format(context.getResources().getString(R.string.junk_selected), sizeString);
                            contentText.setText(selected);
                            sizeText.setText(sizeString);
                            getSelectionMap().put(position, false);
                            setSelectionMap(getSelectionMap());
                        } else {
                            selectedSize += apkList.get(position).size;
                            String sizeString = Formatter.formatFileSize(context, selectedSize);
                            String selected = String.format(context.getResources().getString(R.string.junk_selected), sizeString);
                            contentText.setText(selected);
                            sizeText.setText(sizeString);
                            getSelectionMap().put(position, true);
                            setSelectionMap(getSelectionMap());
                        }
                        // refreshSize() reloads only an empty list; otherwise it just resets size.
                        owner.refreshSize();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            CheckBox checkBox;
            TextView sizeText;
            TextView nameText;
            ImageView icon;
        }
    }
}

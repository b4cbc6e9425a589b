/*
 * Base for one row of the junk cleaning list. The constructor inflates the shared row layout,
 * binds its views into protected fields and then calls setupViews(), where each subclass fills in
 * texts, icons and the checkbox. Subclasses gather files in scan(), show their total in
 * refreshSize(), delete in clean() and report the bytes to clean through getSelectedSize(), all
 * using the shared CacheScanner.
 */
package app.clean;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltezo.flashlight.clean.view.expandview.ExpandableLayout;
import com.scroll.sos.flashlight.R;

import java.io.File;
import java.util.List;

public abstract class JunkItem {

    public View itemView;
    protected Context context;
    protected CacheScanner scanner;

    protected CheckBox checkBox;
    protected TextView sizeText;
    protected ImageView iconView;
    protected TextView titleText;
    protected TextView contentText;
    public ImageView detailIcon;
    public ExpandableLayout expandLayout;
    protected long size;
    protected boolean selected;
    protected View divider;

    /**
     * setupViews() runs here, before the subclass's own field initializers. A subclass field
     * assigned in setupViews() must have no initializer, or that value is overwritten.
     */
    public JunkItem(Context context, CacheScanner scanner) {
        this.context = context;
        this.scanner = scanner;

        itemView = createView();
        setupViews();
    }

    protected View createView() {
        View itemView = View.inflate(context, R.layout.view_item_clean_junk, null);

        expandLayout = (ExpandableLayout) itemView.findViewById(R.id.exlyt);
        iconView = (ImageView) itemView.findViewById(R.id.iv_clean_junk_icon);
        titleText = (TextView) itemView.findViewById(R.id.tv_clean_junk_title);
        contentText = (TextView) itemView.findViewById(R.id.tv_clean_junk_content);
        sizeText = (TextView) itemView.findViewById(R.id.tv_clean_junk_size);
        detailIcon = (ImageView) itemView.findViewById(R.id.iv_clean_junk_detail_icon);
        checkBox = (CheckBox) itemView.findViewById(R.id.cb_clean_junk);
        divider = itemView.findViewById(R.id.v_clean_junk_divider);

        return itemView;
    }

    protected abstract void setupViews();

    public abstract void refreshSize();

    public abstract void scan();

    public abstract void clean();

    protected void deleteFiles(List<File> files) {
        // A null list, as before scan() runs, is skipped.
        if(files!=null){
            for(int i = 0;i<files.size();i++){
                FileUtils.deleteFile(files.get(i));
            }
        }
    }

    public abstract long getSelectedSize();
}

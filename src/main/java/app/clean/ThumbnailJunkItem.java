/*
 * Represents the thumbnail junk group, with a checkbox that starts ticked. scan() collects the
 * scanner's thumbnail files, and refreshSize() shows their total size as reported by the scanner.
 * While the group is selected, clean() deletes the collected files; getSelectedSize() returns the
 * stored total or zero.
 */
package app.clean;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.scroll.sos.flashlight.R;

import java.io.File;
import java.util.List;

public class ThumbnailJunkItem extends JunkItem {

    private List<File> thumbnailFiles;


    public ThumbnailJunkItem(Context context, CacheScanner scanner) {
        super(context, scanner);
    }

    @Override
    protected void setupViews() {
        titleText.setText(R.string.junk_thumbnail);
        contentText.setText(R.string.junk_selected);
        sizeText.setText("0B");

        iconView.setImageResource(R.drawable.junk_thumbnail);

        detailIcon.setVisibility(View.INVISIBLE);
        selected = true;
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(selected);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Flips on each change event instead of reading isChecked; both begin true, so
                // they stay in step.
                selected = !selected;
            }
        });
    }

    @Override
    public void refreshSize() {
        long thumbnailSize = scanner.getThumbnailSize();
        String sizeString = FileUtils.formatSize(thumbnailSize);
        // Kept in size so getSelectedSize() reports the same figure that is shown.
        size = thumbnailSize;
        sizeText.setText(sizeString);
    }

    @Override
    public void scan() {
        thumbnailFiles = scanner.getThumbnailFiles();
    }

    @Override
    public void clean() {
        if (selected) {
            // Needs scan() first; a null list is skipped by deleteFiles().
            deleteFiles(thumbnailFiles);
        }
    }

    @Override
    public long getSelectedSize() {
        return selected ? size : 0;
    }
}

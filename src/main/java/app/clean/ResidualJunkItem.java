/*
 * Represents the residual files group, with a checkbox that starts ticked. scan() lists the files
 * from the scanner's Android data lookup, and refreshSize() shows their total size as reported by
 * the scanner. While the group is selected, clean() deletes those files, and getSelectedSize()
 * returns the last total or zero.
 */
package app.clean;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.scroll.sos.flashlight.R;

import java.io.File;
import java.util.List;

public class ResidualJunkItem extends JunkItem {

    private List<File> residualFiles;
    public ResidualJunkItem(Context context, CacheScanner scanner) {
        super(context, scanner);
    }

    @Override
    protected void setupViews() {
        titleText.setText(R.string.junk_residual);
        contentText.setText(R.string.junk_selected);
        sizeText.setText("0B");

        iconView.setImageResource(R.drawable.junk_residual);

        detailIcon.setVisibility(View.INVISIBLE);
        selected = true;
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(selected);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Toggles on each change event; it stays matched to the box because both start
                // true.
                selected = !selected;
            }
        });
    }

    @Override
    public void refreshSize() {
        // Stored in size so getSelectedSize() can return it without asking the scanner again.
        size = scanner.getAndroidDataSize();
        String sizeString = FileUtils.formatSize(size);
        sizeText.setText(sizeString);
    }

    @Override
    public void scan() {

        residualFiles = scanner.getAndroidDataFiles();
        ApkHelper.init(context);
        // Each file is logged with its path and size; a null list from the scanner would throw
        // here.
        for (int i = 0; i < residualFiles.size(); i++) {
            Log.w("MyFotoLog", "Residual : --- : " + residualFiles.get(i).getAbsolutePath() + ":"+FileUtils.getFileSize(residualFiles.get(i)));
        }
    }

    @Override
    public void clean() {
        // Depends on scan() having run; before that the list is null and deleteFiles() does
        // nothing.
        if (selected) {
            deleteFiles(residualFiles);
        }
    }

    @Override
    public long getSelectedSize() {
        return selected ? size : 0;
    }
}

/*
 * Represents the cache junk group in the cleaning list, with a checkbox that starts ticked. scan()
 * reads cache files, app cache entries and log files from the shared CacheScanner, and
 * refreshSize() adds up the scanner's three sizes. While the group is selected, clean() deletes
 * the cache and log files and then asks the scanner to free storage. getSelectedSize() returns the
 * last total, or zero when unselected.
 */
package app.clean;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.scroll.sos.flashlight.R;

import java.io.File;
import java.util.List;

public class CacheJunkItem extends JunkItem {

    private List<File> cacheFiles;
    private List<JunkEntry> cacheEntries;
    private List<File> logFiles;

    public CacheJunkItem(Context context, CacheScanner scanner) {
        super(context, scanner);
    }

    @Override
    protected void setupViews() {
        titleText.setText(R.string.junk_cache);
        contentText.setText(R.string.junk_selected);
        sizeText.setText("0B");

        iconView.setImageResource(R.drawable.junk_cache);

        detailIcon.setVisibility(View.INVISIBLE);
        // The group begins selected, so its size counts toward the selected total until the user
        // unticks it.
        selected = true;
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(selected);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Flips the flag on each change event instead of reading isChecked; it matches the
                // box because both start true above.
                selected = !selected;
            }
        });
    }

    @Override
    public void refreshSize() {
        long cacheFilesSize = scanner.getCacheFilesSize();
        long appCacheSize = scanner.getAppCacheSize();
        long logSize = scanner.getLogSize();
        // Stored in size so getSelectedSize() can return it; for example 2,000 + 500 + 100 bytes
        // gives 2,600.
        size = cacheFilesSize + appCacheSize + logSize;
        sizeText.setText(FileUtils.formatSize(cacheFilesSize + appCacheSize + logSize));

    }

    @Override
    public void scan() {
        // Each list is logged with path and size under one tag; a null list from the scanner would
        // throw at size().
        cacheFiles = scanner.getCacheFiles();
        for (int i = 0; i < cacheFiles.size(); i++) {
            Log.w("MyFotoLog", cacheFiles.get(i).getAbsolutePath() + ":" + cacheFiles.get(i).length());
        }
        cacheEntries = scanner.getAppCaches();
        for (int i = 0; i < cacheEntries.size(); i++) {
            Log.w("MyFotoLog", cacheEntries.get(i).path + ":" + cacheEntries.get(i).size);
        }

        logFiles = scanner.getLogFiles();
        for (int i = 0; i < logFiles.size(); i++) {
            Log.w("MyFotoLog", logFiles.get(i).getAbsolutePath() + ":" + logFiles.get(i).length());
        }

    }

    @Override
    public void clean() {
        if (selected) {
            deleteFiles(cacheFiles);
            deleteFiles(logFiles);
            // Runs after both deletions and only when selected; the app cache entries read in
            // scan() are only logged, never deleted by path here.
            scanner.freeStorage();
        }

    }

    @Override
    public long getSelectedSize() {
        return selected ? size : 0;
    }
}

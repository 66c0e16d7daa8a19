/*
 * Finds the recordings folder, preferring app-specific external storage and falling back to
 * internal files. Its files are listed as RadioModel entries, newest first. A content URI can also
 * be deleted through the content resolver, and any failure there gives false.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import java.io.File;
import java.util.Arrays;

public class RecordUtils {

    public static File getRecordDir(Context context) {
        File base = context.getExternalFilesDir(null);
        return new File(base != null ? base : context.getFilesDir(), "records");
    }

    // One model per recording, newest first.
    public static ResultModel<RadioModel> getRecordFiles(Context context) {
        ResultModel<RadioModel> result = new ResultModel<>(200);
        // listFiles returns null when the folder is missing or cannot be read, which gives an
        // empty result.
        File[] files = getRecordDir(context).listFiles(File::isFile);
        if (files == null) return result;
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            RadioModel model = new RadioModel();
            // Drops the extension; a name like ".rec" keeps its whole text because dot must be
            // above 0.
            model.setName(dot > 0 ? name.substring(0, dot) : name);
            model.setPath(file.getAbsolutePath());
            model.setMediaPath(file.getAbsolutePath());
            // The unsigned 32-bit path hash plus 2^32 puts every recording id between 2^32 and
            // 2^33-1.
            model.setId((file.getAbsolutePath().hashCode() & 0xffffffffL) + (1L << 32));
            result.getListModels().add(model);
        }
        return result;
    }

    public static boolean deleteContentUri(Context context, Uri uri) {
        try {
            // True only when at least one row was deleted; any exception is logged and returns
            // false.
            return context.getContentResolver().delete(uri, null, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

/*
 * Finds where downloaded episodes live and rebuilds the downloaded list from disk.
 * getDownloadedRadios reads each serialized model, then uses getDownloadFile to map that model
 * back to its media file. A model is kept only while its media file still exists.
 */
package unnamed;

import android.content.Context;

import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;

// A downloaded episode is <id>.<ext> with <id>.model beside it (the serialized RadioModel).
public class DownloadUtils {

    public static File getDownloadDir(Context context) {
        // Falls back to internal app storage when external storage is unavailable and returns
        // null.
        File base = context.getExternalFilesDir(null);
        return new File(base != null ? base : context.getFilesDir(), "downloads");
    }

    public static File getDownloadFile(Context context, RadioModel model) {
        // Query string and fragment are cut off first, so they can never be taken as part of the
        // extension.
        String path = String.valueOf(model.getPath()).replaceAll("[?#].*", "");
        int dot = path.lastIndexOf('.');
        // A dot counts only after the last slash and not as the final character. For example,
        // ".../show.m4a?x=1" gives m4a, while ".../v1.2/stream" or a path ending in "." gives mp3.
        String ext = dot > path.lastIndexOf('/') && dot < path.length() - 1 ? path.substring(dot + 1) : "mp3";
        return new File(getDownloadDir(context), model.getId() + "." + ext);
    }

    // Newest first.
    public static ResultModel<RadioModel> getDownloadedRadios(Context context) {
        ResultModel<RadioModel> result = new ResultModel<>(200);
        File[] files = getDownloadDir(context).listFiles((dir, name) -> name.endsWith(".model"));
        if (files == null) return result;
        // The order comes from the .model file's modification time, not the media file's.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                RadioModel model = (RadioModel) in.readObject();
                File media = getDownloadFile(context, model);
                // Models whose media file is gone are skipped silently. A model file that cannot
                // be read or cast is logged and skipped without stopping the loop.
                if (media.exists()) {
                    model.setMediaPath(media.getAbsolutePath());
                    result.getListModels().add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}

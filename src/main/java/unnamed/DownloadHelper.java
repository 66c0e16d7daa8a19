/*
 * Downloads podcast episodes and can move finished files into the shared music collection.
 * Downloads and copies run on the background executor. Results come back on the UI thread as a
 * toast, a removal from the downloads list when a fragment is given, and a listener callback to
 * refresh the download button. A download streams into a .part file and writes the model beside
 * it. Only then is the part file renamed, so the final media file appears only once it is
 * complete.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.MainActivity;
import com.zensarel.radiofmapp.fragment.FragmentDownloads;
import com.zensarel.radiofmapp.model.RadioModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Podcast episode downloads: <id>.<ext> in the download dir with the serialized model in <id>.model. */
public class DownloadHelper {
    private final MainActivity activity;
    /**
     * Gets updateDownloadButton after each download, delete or move; may be null.
     */
    private final DragDropListener listener;

    public DownloadHelper(MainActivity activity, DragDropListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean isDownloaded(RadioModel model) {
        // Checks only the final file, so an unfinished .part file does not count as downloaded.
        return model != null && DownloadUtils.getDownloadFile(activity, model).exists();
    }

    public void startDownload(RadioModel model) {
        // canDownload passes only podcast episodes with a web path, so streams and local files are
        // silently ignored.
        if (model == null || !model.canDownload()) {
            return;
        }
        ExecutorSupplier.getInstance().getBackgroundExecutor().execute(() -> {
            boolean done = download(model);
            // The toast and listener need the UI thread, so the result is posted back there.
            activity.runOnUiThread(() -> {
                activity.showToastRes(done ? R.string.info_download_success : R.string.info_download_error);
                notifyListener();
            });
        });
    }

    public void deleteDownload(RadioModel model, FragmentDownloads fragment) {
        File file = DownloadUtils.getDownloadFile(activity, model);
        // Delete results are ignored; the list and listener are updated even if a file was already
        // gone.
        file.delete();
        modelFile(file, model).delete();
        if (fragment != null) {
            fragment.removeItemById(model.getId());
        }
        notifyListener();
    }

    public void moveToGallery(RadioModel model, FragmentDownloads fragment) {
        File file = DownloadUtils.getDownloadFile(activity, model);
        ExecutorSupplier.getInstance().getBackgroundExecutor().execute(() -> {
            boolean done = copyToMediaStore(model, file);
            // Local files are removed only after a successful copy, so a failed move keeps the
            // download.
            if (done) {
                file.delete();
                modelFile(file, model).delete();
            }
            activity.runOnUiThread(() -> {
                activity.showToastRes(done ? R.string.info_move_gallery_success : R.string.info_move_gallery_error);
                if (done && fragment != null) {
                    fragment.removeItemById(model.getId());
                }
                notifyListener();
            });
        });
    }

    private void notifyListener() {
        if (listener != null) {
            listener.updateDownloadButton();
        }
    }

    private static File modelFile(File media, RadioModel model) {
        // The model file sits beside the media file under the same id, e.g. 42.mp3 and 42.model,
        // so both can be found from the media file alone.
        return new File(media.getParentFile(), model.getId() + ".model");
    }

    private boolean download(RadioModel model) {
        File file = DownloadUtils.getDownloadFile(activity, model);
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            File dir = file.getParentFile();
            // Creates the download directory on first use and fails if it cannot be made.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            connection = (HttpURLConnection) new URL(model.getPath()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                copy(in, out);
            }
            // Written through the Serializable base. A field that cannot be serialized makes
            // writeObject throw, which ends in the catch below.
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(modelFile(file, model)))) {
                out.writeObject(model);
            }
            // renameTo reports failure as false instead of throwing, and that value becomes the
            // result.
            return part.renameTo(file);
        } catch (IOException e) {
            // The partial data is discarded, so a retry starts from zero.
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean copyToMediaStore(RadioModel model, File file) {
        // Takes the text after the last dot: "42.mp3" gives "mp3". A name with no dot gives the
        // whole name, since lastIndexOf returns -1.
        String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        ContentValues values = new ContentValues();
        // Falls back to the id when the model has no name, e.g. "42.mp3".
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, (model.getName() != null ? model.getName() : model.getId()) + "." + ext);
        // An unknown extension still gets a generic audio type.
        values.put(MediaStore.Audio.Media.MIME_TYPE, mime != null ? mime : "audio/*");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // RELATIVE_PATH exists only from API level Q, so on older levels the system chooses where
        // the file goes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC);
        }
        ContentResolver resolver = activity.getContentResolver();
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                copy(in, out);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            if (uri != null) {
                // A half-written entry is deleted so the collection keeps no broken item.
                resolver.delete(uri, null, null);
            }
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }
}

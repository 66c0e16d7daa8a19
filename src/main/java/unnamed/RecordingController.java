package unnamed;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.MainActivity;
import com.zensarel.radiofmapp.fragment.FragmentTabLibrary;

import java.io.File;

/**
 * Answers the save dialog shown after a recording: the finished file is already in the record
 * dir, so saving keeps it there and cancelling deletes it.
 */
public class RecordingController {
    private final MainActivity activity;
    private final FragmentTabLibrary library;

    public RecordingController(MainActivity activity, FragmentTabLibrary library) {
        this.activity = activity;
        this.library = library;
    }

    public void saveRecord(Runnable onDone) {
        String path = PlaybackManager.getInstance().getLastRecordFile();
        PlaybackManager.getInstance().lastRecordFile = null;
        if (path != null && new File(path).exists()) {
            activity.showToastRes(R.string.info_save_record_success);
        }
        // A library that has loaded once lists the new file only when it loads again.
        if (library != null) {
            library.setDataLoaded(false);
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    public void cancelRecord() {
        String path = PlaybackManager.getInstance().getLastRecordFile();
        PlaybackManager.getInstance().lastRecordFile = null;
        if (path != null) {
            new File(path).delete();
        }
    }
}

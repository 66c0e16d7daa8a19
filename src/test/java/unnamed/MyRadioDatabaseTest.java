/*
 * Checks the user's own stations in MyRadioDatabase and the offline lists built from files on
 * disk. The first test inserts, renames and deletes a station through the database singleton. The
 * second writes a fake recording and a fake podcast download, with its serialized model beside it,
 * and expects RecordUtils and DownloadUtils to turn them back into RadioModel entries.
 */
package unnamed;

import android.content.Context;

import com.zensarel.radiofmapp.model.RadioModel;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.*;

public class MyRadioDatabaseTest extends TestBase {

    private static RadioModel radio(String name) {
        RadioModel model = new RadioModel();
        model.setName(name);
        model.setPath("http://example.com/" + name);
        return model;
    }

    @Test
    public void insertUpdateDelete() {
        Context c = context();
        MyRadioDatabase db = MyRadioDatabase.getInstance(c);
        RadioModel mine = radio("mine");
        long id = db.insert(mine);
        // Insert must return an id above one million and also write that id back into the model.
        assertTrue(id > 1000000 && id == mine.getId());
        db.insert(radio("other"));
        mine.setName("renamed");
        assertTrue(db.update(mine));
        ArrayList<RadioModel> list = db.getMyRadios(c).getListModels();
        assertEquals(2, list.size());
        // The newest insert comes first: other was added after mine, yet mine, now renamed, is
        // second.
        assertEquals("other", list.get(0).getName());
        assertEquals("renamed", list.get(1).getName());
        assertTrue(db.deleteRadio(id));
        // Deleting the same id a second time must report false.
        assertFalse(db.deleteRadio(id));
        assertEquals(1, db.getMyRadios(c).getListModels().size());
    }

    @Test
    public void recordingsAndDownloadsListed() throws Exception {
        Context c = context();
        SettingManager.initStorage(c);
        Files.write(new File(RecordUtils.getRecordDir(c), "Morning show.mp3").toPath(), new byte[10]);
        // The file name without its .mp3 extension is expected to become the model's name.
        RadioModel record = RecordUtils.getRecordFiles(c).firstModel();
        assertEquals("Morning show", record.getName());
        assertTrue(record.isOfflineFile());

        // The path ends in the query ?x=1, while the download file name is expected to be just
        // 101.wav, without it.
        RadioModel episode = radio("episodes/101.wav?x=1");
        episode.setId(101);
        episode.setPodCast(true);
        File media = DownloadUtils.getDownloadFile(c, episode);
        assertEquals("101.wav", media.getName());
        Files.write(media.toPath(), new byte[10]);
        // Writes the model as <id>.model next to the media file; getDownloadedRadios is expected
        // to read it back with the media path filled in.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(media.getParent(), "101.model")))) {
            out.writeObject(episode);
        }
        RadioModel downloaded = DownloadUtils.getDownloadedRadios(c).firstModel();
        assertEquals(media.getAbsolutePath(), downloaded.getMediaPath());
        assertTrue(downloaded.isOfflineModel() && downloaded.isPodCast());
    }
}

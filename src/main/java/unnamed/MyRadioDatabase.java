/*
 * Keeps hand-added radios in one SQLite table and converts rows to and from RadioModel. Ids given
 * to the app are the SQLite rowid plus an offset, and update and delete subtract it again. Callers
 * must therefore pass ids that came from getMyRadios or insert. A single helper instance, built on
 * the application context, is shared through getInstance.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

// The radios the user added by hand. Their ids are rowid + ID_OFFSET, so they never meet server ids.
public class MyRadioDatabase extends SQLiteOpenHelper {

    /**
     * For example, rowid 7 becomes id 1000007, and update or delete turns 1000007 back into rowid
     * 7.
     */
    private static final long ID_OFFSET = 1000000L;
    private static final String TABLE = "my_radios";
    private static MyRadioDatabase instance;

    private MyRadioDatabase(Context context) {
        // Uses the application context, so the static instance never holds an activity; the schema
        // is at version 1.
        super(context.getApplicationContext(), "my_radios.db", null, 1);
    }

    public static synchronized MyRadioDatabase getInstance(Context context) {
        if (instance == null) instance = new MyRadioDatabase(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No id column is declared. The implicit rowid is the key and is selected by name in
        // queries.
        db.execSQL("CREATE TABLE " + TABLE + " (name TEXT, tags TEXT, path TEXT, art TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ResultModel<RadioModel> getMyRadios(Context context) {
        ResultModel<RadioModel> result = new ResultModel<>(200);
        // Sorting by rowid descending lists the newest inserts first, and try-with-resources
        // closes the cursor.
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"rowid", "name", "tags", "path", "art"},
                null, null, null, null, "rowid DESC")) {
            while (c.moveToNext()) {
                RadioModel model = new RadioModel();
                model.setId(c.getLong(0) + ID_OFFSET);
                model.setName(c.getString(1));
                model.setTags(c.getString(2));
                model.setPath(c.getString(3));
                model.setArtWork(c.getString(4));
                result.getListModels().add(model);
            }
        }
        return result;
    }

    // Returns the new id (also set on the model), or -1.
    public long insert(RadioModel model) {
        long rowId = getWritableDatabase().insert(TABLE, null, values(model));
        // SQLite insert returns -1 on failure, in which case the model's id is left unchanged.
        if (rowId < 0) return -1;
        model.setId(rowId + ID_OFFSET);
        return model.getId();
    }

    public boolean update(RadioModel model) {
        // Returns true only when a row matched. An id below the offset maps to a non-positive
        // rowid, which no insert here produces.
        return getWritableDatabase().update(TABLE, values(model), "rowid = ?",
                new String[]{String.valueOf(model.getId() - ID_OFFSET)}) > 0;
    }

    public boolean deleteRadio(long id) {
        return getWritableDatabase().delete(TABLE, "rowid = ?", new String[]{String.valueOf(id - ID_OFFSET)}) > 0;
    }

    private static ContentValues values(RadioModel model) {
        ContentValues values = new ContentValues();
        values.put("name", model.getName());
        values.put("tags", model.getTags());
        values.put("path", model.getPath());
        values.put("art", model.getArtWork());
        return values;
    }
}

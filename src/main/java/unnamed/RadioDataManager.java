/*
 * Keeps lists in a map keyed by list type, loads a missing list from its cache file on first use
 * and rewrites the file on every set and every favourite change. Every public method locks on the
 * manager, so list updates and file writes from different threads do not interleave. Favourite
 * state lives in two places: the TYPE_FAVORITE list and the isFavorite flag of models in other
 * lists. updateFavorite changes the list and the given model, while syncFavorites copies the
 * list's ids onto a whole other list.
 */
package unnamed;

import android.content.Context;

import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.model.AbstractModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

// The lists of each type (2 live, 3 genres, 5 favorites, ... see MainActivity), kept in memory
// and cached in files (Java serialization) under getFilesDir().
public class RadioDataManager {

    public static final int TYPE_FAVORITE = 5;

    private final Context context;
    private final HashMap<Integer, ArrayList> lists = new HashMap<>();

    public RadioDataManager(Context context) {
        this.context = context.getApplicationContext();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> ArrayList<T> getListData(int type) {
        // Returns the stored list itself, not a copy, or null when the type was never set or read;
        // the element type is an unchecked cast.
        return lists.get(type);
    }

    public synchronized void setListData(int type, ArrayList list) {
        // Stores the caller's list object and writes the file at once.
        lists.put(type, list);
        saveListData(type);
    }

    public synchronized void readCachedData(int type) {
        File file = cacheFile(type);
        if (!file.exists()) return;
        // A missing file leaves the type unset; a corrupt or incompatible file is logged and also
        // leaves it unset.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            lists.put(type, (ArrayList) in.readObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Ad rows are left out of the cache.
    public synchronized void saveListData(int type) {
        ArrayList<Object> list = new ArrayList<>();
        if (lists.get(type) != null) {
            for (Object item : lists.get(type)) {
                // The filter builds a separate list, so ad rows stay in the in-memory list and are
                // left out of the file only.
                if (!(item instanceof AbstractModel && ((AbstractModel) item).isShowAds())) list.add(item);
            }
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile(type)))) {
            out.writeObject(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int updateItemState(ArrayList list, long id, boolean isFavorite) {
        // Sets the flag on the first non-ad RadioModel with that id and returns its index; returns
        // -1 when there is no match or the list is null.
        for (int i = 0; list != null && i < list.size(); i++) {
            Object item = list.get(i);
            if (item instanceof RadioModel && !((RadioModel) item).isShowAds() && ((RadioModel) item).getId() == id) {
                ((RadioModel) item).setFavorite(isFavorite);
                return i;
            }
        }
        return -1;
    }

    public synchronized void syncFavorites(ArrayList<RadioModel> list, int favoriteType) {
        if (list == null) return;
        HashSet<Long> ids = new HashSet<>();
        // May load the favourites file on first use.
        for (Object item : listOf(favoriteType)) {
            if (item instanceof RadioModel) ids.add(((RadioModel) item).getId());
        }
        for (RadioModel model : list) {
            if (!model.isShowAds()) model.setFavorite(ids.contains(model.getId()));
        }
    }

    public synchronized boolean updateFavorite(RadioModel model, boolean isFavorite) {
        ArrayList favorites = listOf(TYPE_FAVORITE);
        int pos = updateItemState(favorites, model.getId(), isFavorite);
        boolean changed = false;
        // Four cases: a present entry being unfavourited is removed, and a missing entry being
        // favourited is copied to the front. The other two cases only set the model's flag and
        // return false without saving.
        if (pos >= 0 && !isFavorite) {
            favorites.remove(pos);
            changed = true;
        } else if (pos < 0 && isFavorite) {
            // The stored favourite is a serialization deep copy, so later changes to the caller's
            // model do not reach it; if copying fails, the same instance is stored instead.
            RadioModel copy = copyOf(model);
            copy.setFavorite(true);
            favorites.add(0, copy);
            changed = true;
        }
        model.setFavorite(isFavorite);
        if (changed) saveListData(TYPE_FAVORITE);
        return changed;
    }

    private ArrayList listOf(int type) {
        // Called with the lock already held, which Java monitors allow again; the result is never
        // null, and an empty list is created when no file exists.
        if (lists.get(type) == null) readCachedData(type);
        if (lists.get(type) == null) lists.put(type, new ArrayList<>());
        return lists.get(type);
    }

    private File cacheFile(int type) {
        // One file per type, for example list_cache_5.dat for favourites.
        return new File(context.getFilesDir(), "list_cache_" + type + ".dat");
    }

    private static RadioModel copyOf(RadioModel model) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(model);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (RadioModel) in.readObject();
            }
        } catch (Exception e) {
            return model;
        }
    }
}

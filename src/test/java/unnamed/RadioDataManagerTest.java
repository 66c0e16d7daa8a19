/*
 * Checks that RadioDataManager keeps favorites and cached lists on disk, so that a newly created
 * instance, as after an app restart, still sees them. The first test marks, syncs, reads and
 * removes a favorite across three instances. The second saves a list under type 2 and reads it
 * back while the network is reported down.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zensarel.radiofmapp.model.RadioModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RadioDataManagerTest extends TestBase {

    @Test
    public void favoritesMarkedAndKeptAcrossRestart() {
        Context c = context();
        ArrayList<RadioModel> live = RadioApi.getLiveRadios(c, 0, 30).getListModels();
        // Saves station 3 of the live list as a favorite, and the model itself is expected to be
        // flagged too.
        assertTrue(new RadioDataManager(c).updateFavorite(live.get(3), true));
        assertTrue(live.get(3).isFavorite());

        RadioDataManager restarted = new RadioDataManager(c);
        ArrayList<RadioModel> again = RadioApi.getLiveRadios(c, 0, 30).getListModels();
        // The new manager marks a freshly fetched list from the stored favorites; only index 3
        // should come out marked.
        restarted.syncFavorites(again, RadioDataManager.TYPE_FAVORITE);
        assertTrue(again.get(3).isFavorite());
        assertFalse(again.get(2).isFavorite());
        assertEquals(1, restarted.getListData(RadioDataManager.TYPE_FAVORITE).size());
        // updateItemState is expected to return the index of the item with that id, 3 here, or -1
        // when no item matches, as with 999.
        assertEquals(3, restarted.updateItemState(again, again.get(3).getId(), false));
        assertFalse(again.get(3).isFavorite());
        assertEquals(-1, restarted.updateItemState(again, 999, true));

        assertTrue(restarted.updateFavorite(again.get(3), false));
        // Removing a station that is no longer a favorite must return false.
        assertFalse(restarted.updateFavorite(again.get(3), false));
        RadioDataManager third = new RadioDataManager(c);
        // A third manager loads the stored favorites from scratch, and they must now be empty.
        third.readCachedData(RadioDataManager.TYPE_FAVORITE);
        assertTrue(third.getListData(RadioDataManager.TYPE_FAVORITE).isEmpty());
    }

    @Test
    public void cacheReadWhenOffline() {
        Context c = context();
        ArrayList<RadioModel> list = RadioApi.getLiveRadios(c, 0, 30).getListModels();
        // Inserting at index 5 makes the list 31 long; the cache read back is expected to hold 30
        // items without this one, so cached index 5 equals list index 6.
        list.add(5, new RadioModel(true));
        RadioDataManager manager = new RadioDataManager(c);
        manager.setListData(2, list);
        manager.saveListData(2);

        // Reports Wi-Fi as disconnected, so NetworkUtils sees no connection.
        shadowOf(c.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtils.isOnline(c));
        RadioDataManager offline = new RadioDataManager(c);
        // A new manager holds nothing until readCachedData is called.
        assertNull(offline.getListData(2));
        offline.readCachedData(2);
        ArrayList<RadioModel> cached = offline.getListData(2);
        assertEquals(30, cached.size());
        assertEquals(list.get(6), cached.get(5));
    }
}

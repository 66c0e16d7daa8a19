// A plain stand-in for the cast device and its session, not the real cast SDK.
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.zensarel.radiofmapp.model.RadioModel;

/**
 * Holds connection as a plain flag; no device is found and nothing reaches a receiver, unlike real
 * casting.
 */
public class CastController {
    private boolean connected;
    private RadioModel castModel;

    public CastController(Context context) {
    }

    public boolean isCastConnected() {
        return connected;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
        castModel = null;
    }

    public void setUpRouteButton(Menu menu, int itemId) {
        MenuItem item = menu != null ? menu.findItem(itemId) : null;
        if (item != null) {
            item.setVisible(true);
            item.setOnMenuItemClickListener(menuItem -> {
                if (connected) {
                    disconnect();
                } else {
                    connect();
                }
                return true;
            });
        }
    }

    public void play(RadioModel model) {
        castModel = model;
    }

    public RadioModel getCastModel() {
        return castModel;
    }
}

/*
 * Lazily builds one shared instance holding the application context, through which callers clear
 * Glide's in-memory image cache.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;

public class ResourceReleaser {
    private static ResourceReleaser instance;
    private final Context context;

    private ResourceReleaser(Context context) {
        // Storing the application context keeps the long-lived singleton from holding on to a
        // passed-in activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ResourceReleaser get(Context context) {
        if (instance == null) {
            instance = new ResourceReleaser(context);
        }
        return instance;
    }

    public void release() {
        Glide.get(context).clearMemory();
    }
}

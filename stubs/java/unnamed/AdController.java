// A plain stand-in for the ad network's controller, not the real SDK.
package unnamed;

import android.app.Activity;
import android.content.Context;

public class AdController {
    protected final Context context;
    private Activity activity;

    public AdController(Context context) {
        this.context = context;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isAttached() {
        return activity != null;
    }
}

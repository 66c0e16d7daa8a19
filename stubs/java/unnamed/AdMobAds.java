// A plain stand-in for the ad network's AdMob controller, not the real SDK.
package unnamed;

import android.content.Context;

public class AdMobAds extends AdController {

    public AdMobAds(Context context) {
        super(context);
    }
}

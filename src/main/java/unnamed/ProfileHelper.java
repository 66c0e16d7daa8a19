/*
 * Lazily created singleton that, for a logged-in user, rebuilds a sign-in request from the stored
 * id, name, email and avatar and runs it on the background executor. It keeps only the application
 * context, so the static instance does not hold on to an Activity.
 */
package unnamed;

import android.content.Context;

/**
 * Makes sure the signed-in user exists on the backend by sending the stored account again.
 */
public class ProfileHelper {
    private static ProfileHelper instance;
    private final Context context;

    private ProfileHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ProfileHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileHelper(context);
        }
        return instance;
    }

    public void refresh() {
        // Without a login there is no stored account to send.
        if (!SettingManager.isLogin(context)) {
            return;
        }
        ApiRequest request = NetworkApi.createSignInRequest(SettingManager.getUserId(context), SettingManager.getUserName(context),
                SettingManager.getUserEmail(context, false), SettingManager.getUserAvatar(context));
        // Fire and forget: the result of execute is not passed back to the caller.
        ExecutorSupplier.getInstance().getBackgroundExecutor().execute(request::execute);
    }
}

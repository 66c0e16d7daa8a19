/*
 * Builds the POST requests for the account and favourite actions; each factory only assembles an
 * ApiRequest with its path and fields and leaves sending to the caller. Factories that take a
 * Context read the stored user id through SettingManager when the request is built, not when it is
 * sent.
 */
package unnamed;

import android.content.Context;

public class NetworkApi {

    public static ApiRequest createFavoriteRequest(Context context, long radioId, String type, int value) {
        // type and value are passed through unchanged; nothing here checks which values are
        // allowed.
        return new ApiRequest("POST", "favorites").add("user_id", SettingManager.getUserId(context))
                .add("radio_id", radioId).add("type", type).add("value", value);
    }

    public static ApiRequest createDeleteAccountRequest(Context context) {
        return new ApiRequest("POST", "account/delete").add("user_id", SettingManager.getUserId(context));
    }

    public static ApiRequest createSignInRequest(String id, String name, String email, String avatar) {
        return new ApiRequest("POST", "signin").add("id", id).add("name", name).add("email", email).add("avatar", avatar);
    }

    public static ApiRequest createReportRequest(Context context, long radioId) {
        return new ApiRequest("POST", "report").add("radio_id", radioId).add("user_id", SettingManager.getUserId(context));
    }
}

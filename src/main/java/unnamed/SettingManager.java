/*
 * Static helpers over one private SharedPreferences file holding the theme mode, the signed-in
 * user's id, name, email and avatar, and the last played radio id with a flag saying whether one
 * exists. Writes use apply, so the in-memory values change at once and disk writes are queued.
 * Sign-in state is not stored on its own but derived from a non-empty user id.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SettingManager {

    private static final String KEY_DARK_MODE = "dark_mode";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_AVATAR = "user_avatar";
    private static final String KEY_LAST_RADIO_ID = "last_radio_id";
    private static final String KEY_HAS_LAST_RADIO = "has_last_radio";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("radio_settings", Context.MODE_PRIVATE);
    }

    public static boolean isDarkMode(Context context) {
        // Only a stored -1 counts as dark; with nothing stored the default 1 reads as light, and
        // so does any other value.
        return prefs(context).getLong(KEY_DARK_MODE, 1L) == -1L;
    }

    // 1 = light, -1 = dark
    public static void setDarkMode(Context context, long mode) {
        prefs(context).edit().putLong(KEY_DARK_MODE, mode).apply();
    }

    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getUserId(context));
    }

    public static String getUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, "");
    }

    public static String getUserName(Context context) {
        return prefs(context).getString(KEY_USER_NAME, "");
    }

    // masked: keeps the first two characters of the local part, e.g. "jo***@mail.com"
    public static String getUserEmail(Context context, boolean masked) {
        String email = prefs(context).getString(KEY_USER_EMAIL, "");
        int at = email.indexOf('@');
        // Masking needs '@' past index 2: for a local part "abcd" the result is "ab***" plus
        // everything from '@' on, while a local part of two characters or fewer, or no '@',
        // returns the address unmasked.
        return masked && at > 2 ? email.substring(0, 2) + "***" + email.substring(at) : email;
    }

    public static String getUserAvatar(Context context) {
        return prefs(context).getString(KEY_USER_AVATAR, "");
    }

    public static void setUser(Context context, String id, String name, String email, String avatar) {
        prefs(context).edit().putString(KEY_USER_ID, id).putString(KEY_USER_NAME, name)
                .putString(KEY_USER_EMAIL, email).putString(KEY_USER_AVATAR, avatar).apply();
    }

    public static void clearUserData(Context context) {
        // Removes only the four user keys, so theme and last-radio values survive sign-out, and
        // isLogin turns false because the id falls back to the empty default.
        prefs(context).edit().remove(KEY_USER_ID).remove(KEY_USER_NAME).remove(KEY_USER_EMAIL)
                .remove(KEY_USER_AVATAR).apply();
    }

    public static long getLastRadioId(Context context) {
        return prefs(context).getLong(KEY_LAST_RADIO_ID, 0L);
    }

    public static void setLastRadioId(Context context, long id) {
        prefs(context).edit().putLong(KEY_LAST_RADIO_ID, id).apply();
    }

    public static boolean hasLastRadio(Context context) {
        return prefs(context).getBoolean(KEY_HAS_LAST_RADIO, false);
    }

    public static void setHasLastRadio(Context context, boolean hasLastRadio) {
        prefs(context).edit().putBoolean(KEY_HAS_LAST_RADIO, hasLastRadio).apply();
    }

    public static void initStorage(Context context) {
        // Creates the record and download directories with any missing parents; directories that
        // already exist are left as they are.
        RecordUtils.getRecordDir(context).mkdirs();
        DownloadUtils.getDownloadDir(context).mkdirs();
    }
}

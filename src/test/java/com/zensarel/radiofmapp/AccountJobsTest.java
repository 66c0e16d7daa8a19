/*
 * Robolectric tests of account features in the main activity: sign-in, answered with a canned
 * success result, then the profile's name, masked email and avatar, sign-out and account deletion,
 * the intents opened by the profile rows, and uploading favorites to the cloud. Helpers reach the
 * favorites tab through the bottom navigation, open the profile through the home menu item and
 * compare a text view's content, while waiting comes from the shared test base.
 */
package com.zensarel.radiofmapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import com.faviapps.reggaeton.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.zensarel.radiofmapp.model.RadioModel;
import org.junit.Test;
import org.robolectric.shadows.*;
import unnamed.*;

public class AccountJobsTest extends TestBase {
    /**
     * JUnit builds a new test object for each method, so every test gets a freshly launched
     * activity.
     */
    private final MainActivity activity = launch();

    private void signIn() throws Exception {
        activity.goToLogin();
        // The avatar URL is built from the configured API URL by replacing "api/" with an art
        // path, so the image is served by the same server.
        Uri photo = Uri.parse(System.getProperty("radio.api.url").replace("api/", "art/1.png"));
        // Answers the pending for-result request with a success status and an account; the test
        // then waits until the user id is persisted.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, MainActivity.RESULT_OK,
                new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount",
                        GoogleSignInAccount.zaa("77", null, "ann@mail.com", "Ann", null, null, photo, 0L, "77", java.util.Set.of())));
        waitFor(() -> SettingManager.isLogin(activity));
    }

    private View favorites() throws Exception {
        activity.mBinding.bottomNavigationView.setSelectedItemId(R.id.action_tab_favorite);
        return loadedList(tab(activity, 1));
    }

    private View profile() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        return activity.getTopFragment().requireView();
    }

    private String str(int res) {
        return activity.getString(res);
    }

    private boolean shows(View root, int id, String text) {
        return text.contentEquals(((TextView) root.findViewById(id)).getText());
    }

    @Test
    public void signInShowsProfileAndCloudHeader() throws Exception {
        View info = favorites().findViewById(R.id.tv_info);
        assertTrue(shows(info, R.id.tv_info, str(R.string.info_save_favorite_cloud)));
        View profile = profile();
        ImageView avatar = profile.findViewById(R.id.img_avatar);
        int width = avatar.getDrawable().getIntrinsicWidth();
        signIn();
        // The profile must refresh by itself: the email shows two letters of the local part, and a
        // changed intrinsic width proves the avatar drawable was replaced.
        waitFor(() -> shows(profile, R.id.tv_user_name, "Ann") && shows(profile, R.id.tv_user_email, "an***@mail.com")
                && avatar.getDrawable().getIntrinsicWidth() != width);
        waitFor(() -> shows(info, R.id.tv_info, str(R.string.info_see_favorite_cloud)));
    }

    @Test
    public void signOutAndDeleteShowTapToLogin() throws Exception {
        View profile = profile();
        // Sign-out and delete-account each run after a fresh sign-in and are confirmed with the
        // dialog's positive button.
        for (int button : new int[]{R.id.btn_sign_out, R.id.btn_delete_account}) {
            signIn();
            profile.findViewById(button).performClick();
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            waitFor(() -> shows(profile, R.id.tv_user_name, str(R.string.info_tap_login)));
        }
        // With the same id set again after deletion, the cloud favorites request is expected to
        // answer 404.
        SettingManager.setUser(activity, "77", "", "", "");
        assertEquals(404, RadioApi.getCloudFavorites(activity, 0, 10).getStatus());
    }

    @Test
    public void profileItemsOpenTheirPages() {
        ViewGroup rows = profile().findViewById(R.id.layout_settings);
        String store = "https://play.google.com/store/apps/details?id=" + activity.getPackageName(), site = "https://radio-app.example/";
        String[] opened = {store, activity.getString(R.string.info_share_app, str(R.string.app_name), store),
                "mailto:contact@radio-app.example", site + "privacy-policy.html", site + "terms-of-use.html"};
        // Rows 0 to 4 are checked in order: rows 0 and 2 compare the intent's data, row 1 the text
        // inside the chooser's wrapped intent, and rows 3 and 4 the URL last loaded by the web
        // view in the dialog.
        for (int i = 0; i < 5; i++) {
            rows.getChildAt(i).findViewById(R.id.layout_item).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(opened[i], i == 1 ? intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                    : i < 3 ? intent.getDataString() : shadowOf((WebView) ((ViewGroup) ShadowDialog.getLatestDialog()
                    .findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).getLastLoadedUrl());
        }
    }

    @Test
    public void cloudFavoritesNeedSignInUploadAndList() throws Exception {
        loadedList(tab(activity, 0)).getChildAt(1).findViewById(R.id.btn_favorite).performClick();
        View list = favorites();
        list.findViewById(R.id.layout_header).performClick();
        // Tapping the cloud header while signed out starts an activity for result with request
        // code 1001.
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        signIn();
        list.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> ShadowToast.showedToast(str(R.string.info_upload_fv_done)));
        RadioModel radio = activity.dataManager.<RadioModel>getListData(RadioDataManager.TYPE_FAVORITE).get(0);
        // After the upload the local favorite carries the uploaded flag, and tapping the header
        // again opens a list that shows it.
        assertTrue(radio.isUploaded());
        list.findViewById(R.id.layout_header).performClick();
        assertTrue(shows(loadedList(activity.getTopFragment()), R.id.tv_name, radio.getName()));
    }
}

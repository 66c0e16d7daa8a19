/*
 * Shows the profile tab: the signed-in user's name, email and avatar, or a tap-to-login prompt,
 * above a themed list of setting rows for rating, sharing, contact, privacy policy and terms of
 * use. setUpUI stores the host activity and creates the Google sign-in client, then startLoadData
 * binds the profile views and builds the rows once, guarded by the data-loaded flag. The sign-out
 * and delete-account buttons each open a confirm dialog. Delete sends a request whose callback
 * runs the same signOut path, which clears stored user data, rebinds the views, scrolls to the top
 * and resets the favorite and live tabs.
 */
package com.zensarel.radiofmapp.fragment;

import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.faviapps.reggaeton.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.zensarel.radiofmapp.MainActivity;
import com.zensarel.radiofmapp.ypylibs.fragment.YPYFragment;
import com.zensarel.radiofmapp.ypylibs.imageloader.GlideImageLoader;
import com.zensarel.radiofmapp.ypylibs.model.ResultModel;

import unnamed.ActionCallback;
import unnamed.ApiRequest;
import unnamed.AppUtils;
import unnamed.FragmentProfileBinding;
import unnamed.ItemSettingBinding;
import unnamed.NetworkApi;
import unnamed.ProfileHelper;
import unnamed.SettingManager;
import unnamed.ShareUtils;

public class FragmentProfile extends YPYFragment<FragmentProfileBinding> implements View.OnClickListener {
    /**
     * Set in setUpUI and dereferenced by almost every other method, so none of them may run before
     * setUpUI.
     */
    private MainActivity activity;
    private GoogleSignInClient signInClient;
    /**
     * Row colours are picked from the dark-mode setting in buildSettingItems and read by
     * addSettingItem, so they hold real values only once buildSettingItems has assigned them.
     */
    private int listBgColor;
    private int accentColor;
    private int dividerColor;
    private int mainTextColor;
    private int secondaryTextColor;
    private int rippleColor;

    /**
     * Inflates a row without attaching it, so the explicit width and height params below take
     * effect when it is added. The row is themed from the colour fields and appended to the
     * settings container in call order. Its click runs the given action.
     */
    private void addSettingItem(boolean isRTL, int iconID, int titleID, ActionCallback action) {
        ItemSettingBinding item = ItemSettingBinding.inflate(getLayoutInflater(), viewBinding.layoutSettings, false);
        item.layoutItem.setBackgroundColor(listBgColor);
        item.layoutRipple.setRippleColor(rippleColor);

        item.imgIcon.setBackgroundColor(accentColor);
        item.tvTitle.setTextColor(mainTextColor);
        item.divider.setBackgroundColor(dividerColor);
        item.tvChevron.setTextColor(secondaryTextColor);

        item.imgIcon.setImageResource(iconID);
        item.tvTitle.setText(titleID);

        // In right-to-left layouts the title aligns to the end and the chevron becomes the
        // left-pointing glyph, so the arrow still points away from the text.
        if (isRTL) {
            item.tvTitle.setGravity(Gravity.END);
            item.tvChevron.setText(Html.fromHtml(activity.getString(R.string.icon_chevron_left)));
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewBinding.layoutSettings.addView(item.getRoot(), lp);

        item.layoutItem.setOnClickListener(v -> runItemAction(action, v));
    }

    /**
     * An exception while building or sending the request is only printed, and the user stays
     * signed in locally. On a response, onProfileLoaded signs out.
     */
    private void deleteAccount() {
        try {
            ApiRequest getProfileRequest = NetworkApi.createDeleteAccountRequest(activity);
            activity.executeRequest(getProfileRequest, this::onProfileLoaded);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        signInClient = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * A null action makes the click do nothing. The clicked view is not consulted.
     */
    private static void runItemAction(ActionCallback action, View view) {
        if (action != null) action.onAction();
    }

    /**
     * The result is not inspected, so any response to the delete request leads to a full local
     * sign-out.
     */
    private void onProfileLoaded(ResultModel resultModel) {
        signOut();
    }

    private void onLoginClick(View view) {
        activity.goToLogin();
    }

    private void openRateApp() {
        // The package name fills the single %1$s slot, so the store details link always names this
        // installed app.
        String appURL = String.format("https://play.google.com/store/apps/details?id=%1$s", activity.getPackageName());
        ShareUtils.openUrl(activity, appURL);
    }

    private void contactUs() {
        ShareUtils.sendEmail(activity, "contact@radio-app.example", "", "");
    }


    private void openPrivacyPolicy() {
        activity.showWebPage(activity.getString(R.string.title_privacy_policy),"https://radio-app.example/privacy-policy.html");
    }

    private void openTermsOfUse() {
        activity.showWebPage(activity.getString(R.string.title_term_of_use),"https://radio-app.example/terms-of-use.html");
    }


    private void scrollToTop() {
        viewBinding.scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Logged out, the name line shows the login prompt and the email line shows the app name. The
     * avatar URL is null, so the default account drawable is shown, and the sign-out and delete
     * sections are hidden. signOut calls this again, so every listener is reassigned on each call.
     */
    private void bindProfileViews() {
        boolean loggedIn = SettingManager.isLogin(activity);
        String displayName = loggedIn ? SettingManager.getUserName(activity) : activity.getString(R.string.info_tap_login);
        viewBinding.tvUserName.setText(displayName);
        String userEmail = loggedIn ? SettingManager.getUserEmail(activity, true) : activity.getString(R.string.app_name);
        viewBinding.tvUserEmail.setText(userEmail);

        String avatarUrl = loggedIn ? SettingManager.getUserAvatar(activity) : null;
        GlideImageLoader.displayImage(activity, viewBinding.imgAvatar, avatarUrl, R.drawable.ic_account_default);

        viewBinding.layoutSignOut.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        viewBinding.layoutDeleteAccount.setVisibility(loggedIn ? View.VISIBLE : View.GONE);

        viewBinding.btnDeleteAccount.setOnClickListener(this);
        viewBinding.btnSignOut.setOnClickListener(this);
        // The user info area only opens the login screen while logged out
        viewBinding.layoutUserInfo.setOnClickListener(loggedIn ? null : this::onLoginClick);
    }

    private void buildSettingItems() {
        // Cleared first so that a second build does not append a duplicate set of rows.
        viewBinding.layoutSettings.removeAllViews();

        boolean isDarkMode = SettingManager.isDarkMode(activity);

        boolean isRTL = AppUtils.isRTL();
        // Every colour must be assigned before the addSettingItem calls below, because each row
        // reads these fields when it is created.
        listBgColor = ContextCompat.getColor(activity, isDarkMode ? R.color.dark_list_bg_color : R.color.light_list_bg_color);

        accentColor = ContextCompat.getColor(activity, isDarkMode ? R.color.dark_color_accent : R.color.light_color_accent);
        dividerColor = ContextCompat.getColor(activity, isDarkMode ? R.color.dark_list_color_divider : R.color.light_list_color_divider);

        mainTextColor = ContextCompat.getColor(activity, isDarkMode ? R.color.dark_list_color_main_text : R.color.light_list_color_main_text);
        secondaryTextColor = ContextCompat.getColor(activity, isDarkMode ? R.color.dark_list_color_secondary_text : R.color.light_list_color_secondary_text);

        rippleColor = ContextCompat.getColor(activity, isDarkMode ? R.color.dark_ripple_button_color : R.color.light_ripple_button_color);

        // The order of these calls is the top-to-bottom order of the rows on screen.
        addSettingItem(isRTL, R.drawable.ic_heart_white_36dp, R.string.title_rate_me, this::openRateApp);
        addSettingItem(isRTL, R.drawable.ic_share_white_24dp, R.string.title_menu_share, this::shareApp);
        addSettingItem(isRTL, R.drawable.ic_email_24dp, R.string.title_contact_us, this::contactUs);
        addSettingItem(isRTL, R.drawable.ic_policy_white_36dp, R.string.title_privacy_policy, this::openPrivacyPolicy);
        addSettingItem(isRTL, R.drawable.ic_tos_white_36dp, R.string.title_term_of_use, this::openTermsOfUse);


        ProfileHelper.getInstance(activity).refresh();
    }

    private void shareApp() {
        String appURL = String.format("https://play.google.com/store/apps/details?id=%1$s", activity.getPackageName());
        // The share template takes the app name as its first argument and the store link as its
        // second.
        String message = String.format(getString(R.string.info_share_app), getString(R.string.app_name), appURL);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        startActivity(Intent.createChooser(sendIntent, getString(R.string.title_menu_share)));
    }

    /**
     * Stored user data is cleared before bindProfileViews, so the rebind reads the logged-out
     * state. The scroll is posted 100 ms later so it runs after hiding the sign-out and delete
     * sections has changed the layout.
     */
    private void signOut() {
        if (signInClient != null) signInClient.signOut();
        SettingManager.clearUserData(activity);

        bindProfileViews();
        viewBinding.scrollView.postDelayed(this::scrollToTop, 100);

        activity.resetFavoriteAndLiveTabs();
    }

    @Override
    protected FragmentProfileBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentProfileBinding.inflate(inflater);
    }

    @Override
    public void setUpUI() {
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        activity = ((MainActivity) requireActivity());
        viewBinding.tvVersion.setText(String.format(activity.getString(R.string.format_version), AppUtils.getVersionName(activity)));
        // The client must exist before a sign-out can run. Otherwise signOut skips the sign-in
        // client and only clears local data.
        initSignIn();
        startLoadData();
    }

    /**
     * Only the two buttons registered in bindProfileViews use this listener. Each one opens a
     * confirm dialog whose positive action is signOut or deleteAccount, and any other id is
     * ignored.
     */
    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_sign_out)
            activity.showConfirmDialog(R.string.title_confirm, getString(R.string.info_logout), R.string.title_sign_out, R.string.title_cancel, this::signOut);
        else if (id == R.id.btn_delete_account)
            activity.showConfirmDialog(R.string.title_confirm, String.format(getString(R.string.format_delete_account), getString(R.string.app_name)), R.string.title_delete_account, R.string.title_cancel, this::deleteAccount);
    }

    @Override
    public void startLoadData() {
        super.startLoadData();
        // The flag makes binding and row building happen once. Later calls skip them, so refreshes
        // after sign-out go through signOut directly.
        if(!isDataLoaded()) {
            setDataLoaded(true);

            bindProfileViews();
            buildSettingItems();
        }
    }
}

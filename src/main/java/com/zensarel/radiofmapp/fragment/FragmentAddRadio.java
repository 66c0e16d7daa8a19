package com.zensarel.radiofmapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.faviapps.reggaeton.R;
import com.zensarel.radiofmapp.MainActivity;
import com.zensarel.radiofmapp.model.RadioModel;
import com.zensarel.radiofmapp.ypylibs.fragment.YPYFragment;

import unnamed.ExecutorSupplier;
import unnamed.FragmentAddRadioBinding;
import unnamed.MyRadioDatabase;
import unnamed.SettingManager;

/** The form of a user's own radio (type 21); a model in the arguments means edit. */
public class FragmentAddRadio extends YPYFragment<FragmentAddRadioBinding> {
    private MainActivity mainActivity;
    private RadioModel model;

    @Override
    protected FragmentAddRadioBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentAddRadioBinding.inflate(inflater, container, false);
    }

    @Override
    public void onExtractData(Bundle bundle) {
        super.onExtractData(bundle);
        if (bundle != null) {
            model = bundle.getParcelable("model");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("model", model);
    }

    @Override
    public void setUpUI() {
        mainActivity = (MainActivity) requireActivity();
        if (model != null) {
            viewBinding.editName.setText(model.getName());
            viewBinding.editUrl.setText(model.getPath());
            viewBinding.editTags.setText(model.getTags());
        }
        viewBinding.btnSave.setOnClickListener(v -> saveRadio());
        applyDarkMode(SettingManager.isDarkMode(mainActivity));
    }

    private void saveRadio() {
        String name = viewBinding.editName.getText().toString().trim();
        String url = viewBinding.editUrl.getText().toString().trim();
        if (TextUtils.isEmpty(name) || !URLUtil.isNetworkUrl(url)) {
            mainActivity.showToastRes(R.string.info_empty_field);
            return;
        }
        boolean isEdit = model != null;
        RadioModel radio = isEdit ? model : new RadioModel();
        radio.setName(name);
        radio.setPath(url);
        radio.setTags(viewBinding.editTags.getText().toString().trim());
        viewBinding.btnSave.setEnabled(false);
        Context context = mainActivity.getApplicationContext();
        ExecutorSupplier.getInstance().getBackgroundExecutor().execute(() -> {
            if (isEdit) {
                MyRadioDatabase.getInstance(context).update(radio);
            } else {
                MyRadioDatabase.getInstance(context).insert(radio);
            }
            mainActivity.runOnUiThread(this::onSaved);
        });
    }

    private void onSaved() {
        mainActivity.showToastRes(R.string.info_update_radio_success);
        Fragment myRadios = mainActivity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_MY_RADIO");
        if (myRadios instanceof XRadioListFragment) {
            ((XRadioListFragment<?>) myRadios).setDataLoaded(false);
            ((XRadioListFragment<?>) myRadios).startLoadData();
        }
        // The form closes itself only while it is still the screen shown.
        if (isAdded()) {
            mainActivity.onBackPressed();
        }
    }

    @Override
    public void applyDarkMode(boolean isDarkMode) {
        super.applyDarkMode(isDarkMode);
        if (viewBinding != null && mainActivity != null) {
            int textColor = ContextCompat.getColor(mainActivity, isDarkMode ? R.color.dark_text_main_color : R.color.light_text_main_color);
            int hintColor = ContextCompat.getColor(mainActivity, isDarkMode ? R.color.dark_text_hint_color : R.color.light_text_hint_color);
            for (EditText edit : new EditText[]{viewBinding.editName, viewBinding.editUrl, viewBinding.editTags}) {
                edit.setTextColor(textColor);
                edit.setHintTextColor(hintColor);
            }
        }
    }
}

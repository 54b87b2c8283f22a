/*
 * Builds the settings screen as four list rows handed to SettingListAdapter: a locker switch, a
 * tap sound switch, a rate entry and an update entry, plus a separate privacy link. Each switch
 * row reads its current value when built and flips the stored value on click. The sound row writes
 * the same preference MainPresenter reads before playing its tap sound. The rate dialog is created
 * on first use, reused afterwards, and dismissed through DialogHelper when the activity is
 * destroyed.
 */
package com.ixlefen.flashlight.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.ixlefen.flashlight.R;
import com.ixlefen.flashlight.dialog.RateDialog;
import com.ixlefen.flashlight.core.DialogHelper;
import com.ixlefen.flashlight.core.PreferenceHelper;
import com.ixlefen.flashlight.stats.analytics.Analytics;
import com.ixlefen.flashlight.set.list.SettingListAdapter;
import com.ixlefen.flashlight.set.list.model.SettingItem;
import com.ixlefen.flashlight.set.list.model.SettingStandardItem;

import commercial.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import com.nox.g_2;
import org.obvabex.common.e.s;
import org.galvalor.sdk.f.a_2;

public class SettingActivity extends BaseActivity<SettingPresenter, SettingModel>
        implements View.OnClickListener, SettingContract.SettingView {

    /**
     * Created by the rate row on first click and shared by later clicks; it is still null at
     * onDestroy if the row was never clicked.
     */
    RateDialog rateDialog = null;

    @Override
    public int getLayouId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void initPresenter() {
        this.mPresenter.init(this, mModel);
    }

    @Override
    protected void initView() {
        setTitle(getResources().getString(R.string.setting));
        ListView listView = findViewById(R.id.setting_list_view);
        List<SettingItem> itemList = new ArrayList<>();
        SettingStandardItem lockerItem = new SettingStandardItem();
        lockerItem.icon = getResources().getDrawable(R.mipmap.setting_icon_battery);
        lockerItem.title = getResources().getString(R.string.clean_func_card_lock_title);
        lockerItem.summary = getResources().getString(R.string.clean_func_card_lock_summary);
        // The initial switch state comes from a_2.a(mContext).a(); the click reads that value
        // again and writes its opposite, so the row's switchOn field plays no part in the flip.
        lockerItem.switchOn = a_2.a(mContext).a();
        lockerItem.clickListener = view -> {
            boolean lockerStatus = a_2.a(mContext).a();
            a_2.a(mContext).a(!lockerStatus);
        };
        itemList.add(lockerItem);

        SettingStandardItem soundItem = new SettingStandardItem();
        soundItem.icon = getResources().getDrawable(R.mipmap.setting_icon_sound);
        soundItem.title = getResources().getString(R.string.setting_sound_title);
        // Defaults to off when unset, the same default playTapSound uses, so both screens agree
        // before the switch is first touched.
        soundItem.switchOn = PreferenceHelper.getBoolean(mContext, "key_setting_voice_enable", false);
        soundItem.clickListener = view -> {

            boolean soundStatus = PreferenceHelper.getBoolean(mContext, "key_setting_voice_enable", false);
            // Reads the stored value fresh and writes its negation, so a stored true becomes false
            // regardless of what the row shows.
            PreferenceHelper.putBoolean(mContext, "key_setting_voice_enable", !soundStatus);
        };
        itemList.add(soundItem);

        SettingStandardItem rateItem = new SettingStandardItem();
        rateItem.icon = getResources().getDrawable(R.mipmap.setting_icon_star);
        rateItem.title = getResources().getString(R.string.setting_tate_title);
        // Action rows hide the switch and act only through their click listener.
        rateItem.switchVisible = false;
        rateItem.clickListener = view -> {
            if (rateDialog == null) {
                rateDialog = new RateDialog(this);
            }
            Dialog dialog = rateDialog;
            if (dialog != null) {
                // A non-Activity or null context still lets the dialog show, and any throwable
                // from show is swallowed so a click cannot crash the screen.
                try {
                    // Show only while the owning activity is alive and the dialog is not already up
                    Context context = dialog.getContext();
                    if ((context == null || !(context instanceof Activity) || !((Activity) context).isFinishing())
                            && (dialog == null || !dialog.isShowing())) {
                        dialog.show();
                    }
                } catch (Throwable e) {
                }
            }
            // Logged on every click, whether or not the dialog was shown.
            Analytics.logEvent("like_us_btn", "settings_ui");
        };
        itemList.add(rateItem);

        SettingStandardItem updateItem = new SettingStandardItem();
        updateItem.icon = getResources().getDrawable(R.mipmap.setting_icon_update);
        updateItem.title = getResources().getString(R.string.apus_tools_update);
        updateItem.switchVisible = false;
        updateItem.clickListener = view -> {
            g_2.a(mContext);
            Analytics.logEvent("check_for_update_btn", "settings_ui");
        };
        itemList.add(updateItem);

        SettingListAdapter adapter = new SettingListAdapter(mContext, itemList);
        listView.setAdapter(adapter);
        // Only the privacy link goes through onClick; the list rows use their own listeners.
        findViewById(R.id.privacy).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses an open rate dialog so it is not left attached to the destroyed activity's
        // window.
        DialogHelper.dismissDialog(rateDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.privacy):
                // Passes this activity and the fixed privacy policy address to s.b.
                s.b(this, "http://static.update.vendor.example/vendor/privacypolicy.html");
                break;
        }
    }
}

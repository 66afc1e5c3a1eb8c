/*
 * Lets the user pick internal or secondary storage for downloads and stores the choice as the
 * boolean preference isStorage, where true means internal. onCreate shows total and free space for
 * each store, hides the card row when no card is present, and applies the saved or forced choice.
 * Only after that does it attach listeners, so the initial setChecked calls fire none of them. The
 * two check boxes act as a radio pair: checking one clears the other, and clicking an
 * already-checked box re-checks it instead of leaving both empty.
 */
package com.callerix.cloudclassroom_nxwy.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.tools.StorageUtils;

public class DownloadLocationActivity extends BaseActivity {
    private CheckBox internalCheckBox, sdCheckBox;
    private TextView internalSizeText, sdSizeText;
    private RelativeLayout sdStorageLayout;
    /**
     * One editor is reused for every write, and each put is followed by commit, which saves
     * synchronously.
     */
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_location);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.download_loaction_manage);
        internalCheckBox = (CheckBox) findViewById(R.id.cb);
        sdCheckBox = (CheckBox) findViewById(R.id.cb2);
        internalSizeText = (TextView) findViewById(R.id.tv_size1);
        sdSizeText = (TextView) findViewById(R.id.tv_size2);
        sdStorageLayout = (RelativeLayout) findViewById(R.id.rl_sd_storage);
        prefsEditor = preferences.edit();
        // Both rows fill the same format string with the total size first, then the available
        // size.
        internalSizeText.setText(getResources().getString(
                R.string.download_loaction_size, StorageUtils.getTotalStorageSize(),
                StorageUtils.getAvailableStorageSize()));
        if (StorageUtils.hasSecondaryStorage(this)) {
            sdStorageLayout.setVisibility(View.VISIBLE);
            sdSizeText.setText(getResources().getString(
                    R.string.download_loaction_size,
                    StorageUtils.getTotalSecondaryStorageSize(this),
                    StorageUtils.getAvailableSecondaryStorageSize(this)));
        } else {
            sdStorageLayout.setVisibility(View.GONE);
        }
        // The preference defaults to internal. Internal is also forced when external storage is
        // not mounted or the card is gone (its row is hidden), and that forced choice is written
        // back, so the stored value matches the checked box.
        if (preferences.getBoolean("isStorage", true) || !StorageUtils.isExternalStorageMounted()
                || !StorageUtils.hasSecondaryStorage(this)) {
            internalCheckBox.setChecked(true);
            sdCheckBox.setChecked(false);
            prefsEditor.putBoolean("isStorage", true);
            prefsEditor.commit();
        } else {
            internalCheckBox.setChecked(false);
            sdCheckBox.setChecked(true);
            prefsEditor.putBoolean("isStorage", false);
            prefsEditor.commit();
        }
        // Clearing sdCheckBox here fires its listener with false, which does nothing, and
        // re-checking an already checked box fires no event, so the two listeners never loop.
        internalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sdCheckBox.setChecked(false);
                    internalCheckBox.setChecked(true);
                    prefsEditor.putBoolean("isStorage", true);
                    prefsEditor.commit();
                }
            }
        });
        // A click runs after the toggle, so an unchecked box here means the user tried to clear
        // the active choice. Re-checking it fires the change listener above, which writes the same
        // value again.
        internalCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((CheckBox) v).isChecked()) {
                    internalCheckBox.setChecked(true);
                    prefsEditor.putBoolean("isStorage", true);
                    prefsEditor.commit();
                }
            }
        });
        sdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    internalCheckBox.setChecked(false);
                    sdCheckBox.setChecked(true);
                    prefsEditor.putBoolean("isStorage", false);
                    prefsEditor.commit();
                }
            }
        });
        // The same guard for the card box, so clicking it never leaves both boxes empty.
        sdCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((CheckBox) v).isChecked()) {
                    sdCheckBox.setChecked(true);
                    prefsEditor.putBoolean("isStorage", false);
                    prefsEditor.commit();
                }
            }
        });
    }
}

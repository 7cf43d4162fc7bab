/*
 * Settings screen: its list has one notification row supplied by SettingsAdapter. Clicking the row
 * flips the stored pull preference and redraws the list so the checkbox shows the new value. It
 * then sets or cancels the pull alarm to match. Home opens this screen through ACTION.
 */
package com.norroria.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.novoda.notils.caster.Views;
import com.novoda.notils.exception.DeveloperError;
import com.norroria.BaseActivity;
import com.norroria.R;
import com.norroria.pull.AlarmCreator;
import com.norroria.pull.PullPreference;

public class Settings extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent action string that Home uses to start this activity.
     */
    public static final String ACTION = "com.norroria.SETTINGS";
    private SettingsAdapter adapter;
    private AlarmCreator alarmCreator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Created before the list is wired up, so row clicks can always use it.
        alarmCreator = AlarmCreator.newInstance(this);

        adapter = setupAdapter();
        setupListView();
    }

    private void setupListView() {
        ListView listview = Views.findById(this, R.id.settings_list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }

    private SettingsAdapter setupAdapter() {
        SettingsAdapter adapter = new SettingsAdapter(this);
        adapter.add(new NotificationSettingItem(getString(R.string.setting_notification)));
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position is the adapter index; setupAdapter adds a single row, so position 0 is the
        // notification toggle.
        switch (position) {
            case 0:
                // toggle the pull preference when the row itself is clicked
                PullPreference.newInstance(this).wantsPulling(!PullPreference.newInstance(this).wantsPulling());
                // Triggers getView again, which re-syncs the checkbox from the preference with its
                // listener detached, so the adapter does not set the alarm or write the preference
                // a second time.
                adapter.notifyDataSetChanged();

                // Reads the value just written, so the alarm follows the stored preference.
                boolean isChecked = PullPreference.newInstance(this).wantsPulling();
                if (isChecked) {
                    alarmCreator.set();
                } else {
                    alarmCreator.remove();
                }
                break;
            case 1:
                break;
            case 2:
                break;
            default:
                throw new DeveloperError("unhandled case");
        }
    }

}

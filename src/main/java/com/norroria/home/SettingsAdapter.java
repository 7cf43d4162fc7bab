/*
 * ArrayAdapter that draws each SettingItem as a title next to a checkbox. Every row's checkbox
 * reflects the single pull preference rather than anything held by the item. The adapter is also
 * the checkbox listener: ticking sets the pull alarm, unticking cancels it, and either way the new
 * value is written back to PullPreference.
 */
package com.norroria.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.novoda.notils.logger.simple.Log;
import com.norroria.R;
import com.norroria.pull.AlarmCreator;
import com.norroria.pull.PullPreference;

public class SettingsAdapter extends ArrayAdapter<SettingItem> implements CompoundButton.OnCheckedChangeListener {

    private final PullPreference pullPreference;
    private final AlarmCreator alarmCreator;
    private final LayoutInflater inflater;

    public SettingsAdapter(final Context context) {
        // Passes resource 0 because getView inflates its own row layout and never uses the
        // ArrayAdapter default.
        super(context, 0);
        inflater = LayoutInflater.from(context);
        pullPreference = PullPreference.newInstance(context);
        alarmCreator = AlarmCreator.newInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated against the parent so layout params apply, but not attached, because the
            // ListView adds the row itself.
            view = inflater.inflate(R.layout.r_checkbox_setting, parent, false);

        }

        CheckBox checkBox = view.findViewById(R.id.checkbox);
        TextView textView = view.findViewById(R.id.title);
        // Recycled views keep their old text, so the title is set on every call, not only after
        // inflation.
        textView.setText(getItem(position).title);

        // detach the listener while syncing the checkbox so it doesn't fire
        if (pullPreference.wantsPulling()) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(true);
            checkBox.setOnCheckedChangeListener(this);
        } else {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(false);
            checkBox.setOnCheckedChangeListener(this);
        }


        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.e(isChecked);

        if (isChecked) {
            // The alarm changes first; the preference write below keeps the stored value matching
            // whatever the user ticked.
            alarmCreator.set();
        } else {
            alarmCreator.remove();
        }

        pullPreference.wantsPulling(isChecked);

    }
}

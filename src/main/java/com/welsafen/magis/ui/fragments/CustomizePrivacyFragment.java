/*
 * newInstance stores the mode flag in the arguments. onCreateView reads the flag, picks the
 * starting settings, sets five switches from them and wires the done button. On done a settings
 * object is built from the switch states and passed to the host activity. The host must implement
 * CustomizeFinishedListener, or the cast throws ClassCastException.
 */
package com.welsafen.magis.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.welsafen.magis.data.MagisPrivacySettings;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;

/**
 * Lets the user choose the five privacy flags one by one. A new mode starts from the mid
 * level's settings, otherwise from the user's own. The chosen settings, as a new object, go to
 * the activity, a {@link CustomizeFinishedListener}.
 */
public class CustomizePrivacyFragment extends Fragment {

    private static final String ARG_CREATE_NEW_MODE = "createNewMode";

    public interface CustomizeFinishedListener {
        void onCustomizeFinished(MagisPrivacySettings settings);
    }

    public static CustomizePrivacyFragment newInstance(boolean createNewMode) {
        CustomizePrivacyFragment fragment = new CustomizePrivacyFragment();
        Bundle arguments = new Bundle();
        // Kept in the arguments rather than in a field, so the flag survives when the system
        // recreates the fragment.
        arguments.putBoolean(ARG_CREATE_NEW_MODE, createNewMode);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize_privacy, container, false);
        // Outside new mode the user's saved settings are used. If none are stored (null), the mid
        // defaults fill in, just as in new mode.
        MagisPrivacySettings current = getArguments().getBoolean(ARG_CREATE_NEW_MODE)
                ? null : LoginManager.getmInstance().getmMagisPrivacySettings();
        if (current == null) {
            current = MagisPrivacySettings.createDefaultMidSettingsObject();
        }
        // The switches are final so the click listener can read their states when done is tapped,
        // not when the view is created.
        final Switch icon = bind(view, R.id.sw_customize_icon, current.getHiddenIcon());
        final Switch pin = bind(view, R.id.sw_customize_pin, current.getHasPin());
        final Switch sounds = bind(view, R.id.sw_customize_sounds, current.getHasSound());
        final Switch alerts = bind(view, R.id.sw_customize_alerts, current.getHasAlerts());
        final Switch callerId = bind(view, R.id.sw_customize_caller_id, current.getShowCallerId());
        view.findViewById(R.id.btn_customize_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MagisPrivacySettings settings = new MagisPrivacySettings();
                settings.setHiddenIcon(icon.isChecked());
                settings.setHasPin(pin.isChecked());
                settings.setHasSound(sounds.isChecked());
                settings.setHasAlerts(alerts.isChecked());
                settings.setShowCallerId(callerId.isChecked());
                ((CustomizeFinishedListener) getActivity()).onCustomizeFinished(settings);
            }
        });
        return view;
    }

    /**
     * Returns the Switch already set to the given checked state; each id must exist in
     * fragment_customize_privacy.
     */
    private Switch bind(View view, int id, boolean checked) {
        Switch flag = view.findViewById(id);
        flag.setChecked(checked);
        return flag;
    }
}

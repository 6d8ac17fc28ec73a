/*
 * Maps a list of PrivacyLevelInfo to rows of item_privacy_level, reusing recycled rows. Each row
 * gets the level's image, its active flag on the radio button, and four text lines through
 * setLine, which also hides a line whose text is null. The stage type, fixed at construction,
 * picks one text color for all four lines.
 */
package com.welsafen.magis.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.ui.activities.ChoosePrivacyLevelActivity;
import com.welsafen.magis.user.PrivacyLevelInfo;

import java.util.ArrayList;

/**
 * The rows of the privacy level list. A row shows the level's image, name and the lines it has
 * (icon, PIN, notifications), and a checked radio button for the active level. In the settings
 * stage the rows sit on a white background and use dark text.
 */
public class PrivacyLevelAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<PrivacyLevelInfo> mLevels;
    /**
     * Compared only with ChoosePrivacyLevelActivity.STAGE_TYPE_SETTINGS; any other value gives
     * white text.
     */
    private final int mStageType;

    public PrivacyLevelAdapter(Context context, ArrayList<PrivacyLevelInfo> levels, int stageType) {
        mContext = context;
        mLevels = levels;
        mStageType = stageType;
    }

    @Override
    public int getCount() {
        return mLevels.size();
    }

    @Override
    public PrivacyLevelInfo getItem(int position) {
        return mLevels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_privacy_level, parent, false);
        // Every field is set on each bind, the radio button's checked state included, so a
        // recycled row never keeps the previous level's values.
        PrivacyLevelInfo level = getItem(position);
        ((ImageView) row.findViewById(R.id.iv_privacy_level_image)).setImageResource(level.getmImage());
        ((RadioButton) row.findViewById(R.id.rb_privacy_level_active)).setChecked(level.ismActive());
        int textColor = ContextCompat.getColor(mContext,
                mStageType == ChoosePrivacyLevelActivity.STAGE_TYPE_SETTINGS ? R.color.privacy_text_dark : R.color.white);
        setLine(row, R.id.tv_privacy_level_name, level.getmName(), textColor);
        setLine(row, R.id.tv_privacy_level_icon_info, level.getmDisableInfo(), textColor);
        setLine(row, R.id.tv_privacy_level_pin_info, level.getmPinInfo(), textColor);
        setLine(row, R.id.tv_privacy_level_notification_info, level.getmNotifiationInfo(), textColor);
        return row;
    }

    private void setLine(View row, int id, String text, int textColor) {
        TextView line = row.findViewById(id);
        line.setText(text);
        line.setTextColor(textColor);
        // Visibility is reset both ways, so a recycled row whose line was hidden shows it again
        // when the new level has text. An empty string stays visible.
        line.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}

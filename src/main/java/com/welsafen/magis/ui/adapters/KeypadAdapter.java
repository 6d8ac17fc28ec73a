/*
 * Binds a list of key labels to dial-pad cells, one per position in list order. Each bind sets the
 * label and a click listener that reports that label to the KeyPressListener. The listener is read
 * at click time, so it can be set or swapped after binding.
 */
package com.welsafen.magis.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsafen.magis.datingphone.R;

import java.util.ArrayList;

/**
 * The keys of a dial pad grid; a tapped key is handed to the KeyPressListener.
 */
public class KeypadAdapter extends RecyclerView.Adapter<KeypadAdapter.KeyViewHolder> {

    /**
     * Told of each key the user taps, with its label ("0".."9", "*", "#").
     */
    public interface KeyPressListener {
        void onKeyPressed(String key);
    }

    private final Context mContext;
    private final ArrayList<String> mKeys;
    /**
     * May stay null; taps are then ignored.
     */
    private KeyPressListener mKeyPressListener;

    public KeypadAdapter(Context context, ArrayList<String> keys) {
        mContext = context;
        mKeys = keys;
    }

    public void setOnKeyPressedListener(KeyPressListener keyPressListener) {
        mKeyPressListener = keyPressListener;
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_keypad, parent, false));
    }

    @Override
    public void onBindViewHolder(KeyViewHolder holder, int position) {
        // The label is captured at each bind, so a recycled holder reports the key of its current
        // position, not the one it showed before.
        final String key = mKeys.get(position);
        holder.mKey.setText(key);
        holder.mKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mKeyPressListener != null) {
                    mKeyPressListener.onKeyPressed(key);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mKeys.size();
    }

    static class KeyViewHolder extends RecyclerView.ViewHolder {

        final TextView mKey;

        KeyViewHolder(View itemView) {
            super(itemView);
            // item_keypad must contain tv_keypad_key; the holder looks it up once and reuses it on
            // every bind.
            mKey = itemView.findViewById(R.id.tv_keypad_key);
        }
    }
}

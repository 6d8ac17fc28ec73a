/*
 * Keeps two lists: the caller's list, held by reference, and a filtered copy that getCount,
 * getItem and getView all read. notifyDataSetChanged rebuilds the copy from the caller's list with
 * the last filter text before telling observers. A caller that changes its list and then calls
 * notifyDataSetChanged therefore sees the change with the search still applied. The Filter only
 * stores the constraint and starts that rebuild.
 */
package com.welsafen.magis.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welsafen.magis.data.SmsMessage;
import com.welsafen.magis.datingphone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the message list: one a conversation, with its name or number, its latest message
 * and its time. It shows the list it was given, which the caller refills in place; the filter
 * keeps the conversations whose name, number or message contains the search text.
 */
public class ConversationAdapter extends BaseAdapter implements Filterable {

    private final Context mContext;
    private final int mResource;
    private final List<SmsMessage> mConversations;
    private List<SmsMessage> mShown;
    private String mFilterText = "";
    private Filter mFilter;

    public ConversationAdapter(Context context, int resource, List<SmsMessage> conversations) {
        mContext = context;
        mResource = resource;
        mConversations = conversations;
        mShown = new ArrayList<>(conversations);
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public SmsMessage getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        mShown = matching(mFilterText);
        super.notifyDataSetChanged();
    }

    private List<SmsMessage> matching(String text) {
        // Case is folded with the default locale on both sides, e.g. the search "ANNA" matches the
        // name "anna m". A null name, number or message does not match, but the other fields still
        // can.
        String needle = text.toLowerCase(Locale.getDefault());
        List<SmsMessage> result = new ArrayList<>();
        for (SmsMessage sms : mConversations) {
            if (needle.isEmpty() || contains(sms.getToUserName(), needle) || contains(sms.getFromUser(), needle)
                    || contains(sms.getMessage(), needle)) {
                result.add(sms);
            }
        }
        return result;
    }

    private static boolean contains(String value, String needle) {
        return value != null && value.toLowerCase(Locale.getDefault()).contains(needle);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; the caller's resource must contain all three
        // text ids.
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(mResource, parent, false);
        // The title uses the recipient name and falls back to the sender number when the name is
        // null or empty. The time is shown relative to now, e.g. "5 minutes ago".
        SmsMessage sms = getItem(position);
        ((TextView) row.findViewById(R.id.tv_conversation_name)).setText(
                TextUtils.isEmpty(sms.getToUserName()) ? sms.getFromUser() : sms.getToUserName());
        ((TextView) row.findViewById(R.id.tv_conversation_message)).setText(sms.getMessage());
        ((TextView) row.findViewById(R.id.tv_conversation_time)).setText(
                DateUtils.getRelativeTimeSpanString(sms.getTimeStamp()));
        return row;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so repeated getFilter calls share one filter.
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // The rows are matched on the main thread, in publishResults, where the list
                    // is refilled too.
                    return new FilterResults();
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A null constraint is stored as empty text, and empty text shows every row.
                    mFilterText = constraint == null ? "" : constraint.toString();
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}

/*
 * Binds the dialer layout, builds the keypad grid, and makes two list pages, recent calls and
 * contacts, that a ViewPager shows as tabs. onResume reloads both lists for the logged-in user and
 * shows the count of a contacts import posted as a sticky event, once. The start button runs dial,
 * which applies the subscription, balance, network and audio permission checks before
 * startCallActivity opens the outgoing call screen. When the permission has to be asked,
 * onPermissionGranted resumes the same path.
 */
package com.welsafen.magis.voice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welsafen.magis.data.CallLog;
import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.data.repository.CallLogRepository;
import com.welsafen.magis.data.repository.MagisContactRepository;
import com.welsafen.magis.data.repository.local.CallLogDatabase;
import com.welsafen.magis.data.repository.local.ContactDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.ui.activities.AddNewContactActivity;
import com.welsafen.magis.ui.activities.BaseActivity2;
import com.welsafen.magis.ui.activities.ContactDetailsActivity;
import com.welsafen.magis.ui.activities.ImportContactsActivity;
import com.welsafen.magis.ui.adapters.KeypadAdapter;
import com.welsafen.magis.utils.NetworkUtils;
import com.welsafen.magis.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * The dialer screen: a keypad that types a number and calls it, and tabs with the user's recent
 * calls and contacts. Also the constants of the calls that the call screens, the call log and the
 * services share.
 */
public class DialerActivity extends BaseActivity2 implements KeypadAdapter.KeyPressListener {

    /**
     * Kinds of call log entries, as CallLog.setIncomingCall stores them.
     */
    public static final int INCOMING_CALL_LOG = 1;
    /**
     * The kinds count up from 1, so value minus one indexes the call_log_kinds strings. For
     * example, MISSED_CALL_LOG 3 reads index 2.
     */
    public static final int OUTGOING_CALL_LOG = 2;
    public static final int MISSED_CALL_LOG = 3;

    /**
     * True while the outgoing call screen dials or talks; no other call is started meanwhile.
     */
    public static boolean SIP_OUTGOING_CALL_IN_PROGRESS = false;

    /**
     * onPermissionGranted matches this request code to start the call once RECORD_AUDIO is
     * granted.
     */
    private static final int REQUEST_AUDIO_FOR_DIALING = 5;
    private static final String[] PERMISSIONS_AUDIO = new String[]{Manifest.permission.RECORD_AUDIO};

    @BindView(R.id.tv_dialpad_field)
    EditText tvDialPad;
    @BindView(R.id.start)
    TextView start;
    @BindView(R.id.stop)
    TextView stop;
    @BindView(R.id.iv_remove_text_keypad)
    ImageView mImageRemoveText;
    @BindView(R.id.iv_hide_keypad)
    ImageView mImageHide;
    @BindView(R.id.fl_error_view)
    LinearLayout mRegitrationErrorView;
    @BindView(R.id.activity_dialer_pager)
    ViewPager tabsViewPager;
    @BindView(R.id.view_import_contacts_success)
    View successViewMsg;
    @BindView(R.id.activity_dialer_frame_container)
    RelativeLayout dialerKeysContainer;
    @BindView(R.id.activity_dialer_tabs)
    TabLayout mSlidingTabLayout;
    @BindView(R.id.activity_dialer_pad)
    RecyclerView dialerGrid;
    @BindView(R.id.view_fab_button)
    ImageButton fabButton;

    private CallLogRepository mCallLogRepository;
    private MagisContactRepository mContactRepository;
    private TwoLineAdapter<CallLog> mRecentCalls;
    private TwoLineAdapter<MagisContact> mContacts;
    /**
     * Built once in onCreate and handed to the pager as they are. Index 0 is the recent calls list
     * and index 1 the contacts list, matching the tab titles.
     */
    private final View[] mPages = new View[2];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialer);
        ButterKnife.bind(this);
        // The call gate reads the balance that this stores.
        updateBalance();
        mCallLogRepository = CallLogRepository.getInstance(CallLogDatabase.getInstance(this));
        mContactRepository = MagisContactRepository.getInstance(ContactDatabase.getInstance(this));

        // Three columns lay the dialer_numbers keys out in rows of three, in the array's order.
        dialerGrid.setLayoutManager(new GridLayoutManager(this, 3));
        KeypadAdapter keypadAdapter = new KeypadAdapter(this,
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.dialer_numbers))));
        keypadAdapter.setOnKeyPressedListener(this);
        dialerGrid.setAdapter(keypadAdapter);
        mImageRemoveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable number = tvDialPad.getText();
                // The guard keeps delete from getting a start of -1 on an empty field.
                if (number.length() > 0) {
                    number.delete(number.length() - 1, number.length());
                }
            }
        });
        mImageHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only the keypad; the typed number stays.
                dialerGrid.setVisibility(dialerGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial();
            }
        });
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DialerActivity.this, AddNewContactActivity.class));
            }
        });

        final String[] callKinds = getResources().getStringArray(R.array.call_log_kinds);
        mRecentCalls = new TwoLineAdapter<CallLog>(this) {
            @Override
            CharSequence firstLine(CallLog call) {
                // The call screens store "" for a caller who is no contact.
                return TextUtils.isEmpty(call.getCallerName()) ? call.getCallNumber() : call.getCallerName();
            }

            @Override
            CharSequence secondLine(CallLog call) {
                // Expects one of the three call kinds. For example, OUTGOING_CALL_LOG 2 reads
                // callKinds[1], followed by a relative time such as "5 minutes ago".
                return callKinds[call.getIncomingCall() - 1] + " " + DateUtils.getRelativeTimeSpanString(call.getTimeStamp());
            }
        };
        mContacts = new TwoLineAdapter<MagisContact>(this) {
            @Override
            CharSequence firstLine(MagisContact contact) {
                return contact.getDisplayName();
            }

            @Override
            CharSequence secondLine(MagisContact contact) {
                return contact.getPhoneNumber();
            }
        };
        // Giving each page an id lets the framework save its list state, which it skips for views
        // without ids.
        mPages[0] = list(R.id.dialer_recent_calls, mRecentCalls);
        ListView contacts = list(R.id.dialer_contacts, mContacts);
        contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The details screen reads the contact from this sticky event.
                EventBus.getDefault().postSticky(mContacts.getItem(position));
                startActivity(new Intent(DialerActivity.this, ContactDetailsActivity.class));
            }
        });
        mPages[1] = contacts;
        tabsViewPager.setAdapter(new TabsAdapter());
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to follow
        // setAdapter.
        mSlidingTabLayout.setupWithViewPager(tabsViewPager);
    }

    private ListView list(int id, ArrayAdapter<?> adapter) {
        ListView list = new ListView(this);
        list.setId(id);
        list.setAdapter(adapter);
        return list;
    }

    /**
     * Reloads the tabs, which the call, contact and import screens change, and tells of an
     * import made since.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Needs a logged-in user, whose id scopes both lists.
        long userId = loginSessionManager.getMagisUser().getId();
        // Clearing before addAll keeps rows from doubling on every return to this screen.
        mRecentCalls.clear();
        mRecentCalls.addAll(mCallLogRepository.getCallLogs(userId));
        mContacts.clear();
        mContacts.addAll(mContactRepository.getMagisContacts(userId));
        // Removing the sticky event shows the message only on the first resume after an import.
        // Later resumes hide it.
        ImportContactsActivity.ContactsImported imported =
                EventBus.getDefault().removeStickyEvent(ImportContactsActivity.ContactsImported.class);
        if (imported != null) {
            ((TextView) successViewMsg).setText(getResources().getQuantityString(
                    R.plurals.contacts_imported, imported.getCount(), imported.getCount()));
        }
        successViewMsg.setVisibility(imported != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onKeyPressed(String key) {
        // append always adds at the end of the text, wherever the cursor is.
        tvDialPad.append(key);
    }

    /**
     * Calls the typed number after the checks the contact details make before a call; an empty
     * number starts nothing.
     */
    private void dial() {
        // A number made only of spaces counts as empty, matching the trimmed number that
        // startCallActivity sends.
        if (tvDialPad.getText().toString().trim().isEmpty()) {
            return;
        }
        // The subscription check comes first. When activeCommunicationActions is false, no other
        // check runs.
        toastNotSubscribed();
        if (!activeCommunicationActions) {
            return;
        }
        // A balance of 0.01 or less counts as used up. For example, 0.01 shows the alert while
        // 0.02 goes on to the next check.
        if (getCurrentBalanceDouble() <= 0.01) {
            showBalanceAlert(getString(R.string.balance_reached_zero));
        } else if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else if (PermissionUtils.shouldAskPermission()) {
            checkPermissions(PERMISSIONS_AUDIO, REQUEST_AUDIO_FOR_DIALING, R.string.permission_audio_rationale);
        } else {
            startCallActivity();
        }
    }

    private void startCallActivity() {
        // Checked here rather than in dial, so the path through onPermissionGranted is covered
        // too.
        if (SIP_OUTGOING_CALL_IN_PROGRESS) {
            Toast.makeText(this, R.string.call_in_progress, Toast.LENGTH_SHORT).show();
            return;
        }
        String number = tvDialPad.getText().toString().trim();
        Intent call = new Intent(this, OutgoingCallActivity.class);
        call.putExtra("phone", number);
        // The contact is looked up by the trimmed number as typed. When no contact of this user
        // has that number, no name extra is sent.
        MagisContact contact = mContactRepository.getMagisContact(loginSessionManager.getMagisUser().getId(), number);
        if (contact != null) {
            call.putExtra("name", contact.getDisplayName());
        }
        startActivity(call);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == REQUEST_AUDIO_FOR_DIALING) {
            startCallActivity();
        }
    }

    /** The recent calls' and the contacts' list, one page each. */
    private class TabsAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Always two pages, one per entry of mPages.
            return mPages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.recent_calls : R.string.contacts);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the prebuilt views in mPages, so the same view is added again rather than
            // a new one inflated. destroyItem has to detach it before it is added back.
            container.addView(mPages[position]);
            return mPages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so matching is by identity.
            return view == object;
        }
    }

    /** Rows of two lines for the tabs' lists. */
    private abstract static class TwoLineAdapter<T> extends ArrayAdapter<T> {

        TwoLineAdapter(Context context) {
            // The adapter starts empty and onResume fills it. Because getView is overridden,
            // ArrayAdapter's own row binding is not used.
            super(context, android.R.layout.simple_list_item_2);
        }

        abstract CharSequence firstLine(T item);

        abstract CharSequence secondLine(T item);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row always has the two-line layout, since this adapter inflates no other.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            ((TextView) row.findViewById(android.R.id.text1)).setText(firstLine(getItem(position)));
            ((TextView) row.findViewById(android.R.id.text2)).setText(secondLine(getItem(position)));
            return row;
        }
    }
}

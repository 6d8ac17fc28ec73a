/*
 * Shows the user's conversation list by merging per-conversation SMS entries and news entries from
 * two local repositories into one list that ConversationAdapter renders. onCreate builds a custom
 * action bar with the balance and top-up area, then wires item clicks, long-click removal, search
 * filtering and swipe refresh, and registers a local broadcast receiver. Broadcasts, resume, swipe
 * refresh, return from a conversation and deletion all reload through updateUi(). Each reload
 * marks every loaded entry as viewed and saves it back. The static NotificationsReceiver sound and
 * vibration flags are 0 while this screen is in front and 1 after pause, stop or destroy.
 */
package com.welsafen.magis.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.data.SmsMessage;
import com.welsafen.magis.data.MagisPhone;
import com.welsafen.magis.data.NewsMessage;
import com.welsafen.magis.data.repository.NewsRepository;
import com.welsafen.magis.data.repository.SmsRepository;
import com.welsafen.magis.data.repository.local.NewsDatabase;
import com.welsafen.magis.data.repository.local.SmsDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.payment.activity.TopupYourCreditActivity;
import com.welsafen.magis.service.firebase.NotificationsReceiver;
import com.welsafen.magis.ui.adapters.ConversationAdapter;
import com.welsafen.magis.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The multi-choice callbacks below inflate the contextual menu and log the checked position; the
 * list itself is driven by the click and long-click listeners set in onCreate.
 */
public class SmsActivity extends BaseActivity2 implements
        AbsListView.MultiChoiceModeListener {

    private TextView balance;
    private SmsRepository magisSmsRepository;
    private NewsRepository magisNewsRepository;
    private long userId;
    /**
     * News entries copied into SmsMessage form, rebuilt on every load so both kinds can sit in one
     * adapter list.
     */
    private ArrayList<SmsMessage> newsSms;
    public List<SmsMessage> sms = new ArrayList<>();
    private List<NewsMessage> news = new ArrayList<>();
    /**
     * The adapter keeps this exact list instance, so reloads clear and refill it in place;
     * assigning a new list here would leave the adapter showing stale data.
     */
    private List<SmsMessage> finalList = new ArrayList<>();
    private String localUserNumber;
    private ImageButton fabButton;
    public ConversationAdapter adapter;
    private ListView listView;
    /**
     * Written by the long-click handler and read later by the remove popup to pick the repository,
     * so it must be set before the popup is shown.
     */
    private String conversationType;
    private String mCurFilter;
    @BindView(R.id.search_edit)
    public EditText searchEdit;
    @BindView(R.id.invite_search_layout)
    LinearLayout inviteSearchLayout;
    @BindView(R.id.no_messages_layout)
    LinearLayout noMessagesLayout;
    @BindView(R.id.list_layout)
    LinearLayout listLayout;

    @BindView(R.id.support_msgs)
    TextView supportMsgs;


    // Refresh data
    @BindView(R.id.srl_refresh_data)
    public SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * True only when the launching intent carries the "fromNotification" extra; it changes what
     * back does.
     */
    private boolean fromNotification;

    /**
     * Any action in the updateUi filter triggers a full reload of both repositories.
     */
    BroadcastReceiver receiverUiUpdate = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateUi();
        }
    };

    /**
     * Built once in onCreate and reused when onResume registers the receiver again.
     */
    private IntentFilter updateUi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);

        ButterKnife.bind(this);
        // The extra is read only when extras exist; otherwise the field keeps its default of
        // false.
        if (getIntent().getExtras() != null) {
            fromNotification = getIntent().getBooleanExtra("fromNotification",
                    false);
        }

        magisSmsRepository = SmsRepository.getInstance(SmsDatabase
                .getInstance(SmsActivity.this));

        magisNewsRepository = NewsRepository.getInstance((NewsDatabase
                .getInstance(SmsActivity.this)));

        // The title, credit area, balance text, top-up label and back arrow are all looked up
        // inside this custom action bar view, so it must be set first.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.activity_custom_actionbar_dialer);
        TextView magisNumber = getSupportActionBar().getCustomView()
                .findViewById(R.id.tv_magis_number);
        TextView topup = getSupportActionBar().getCustomView()
                .findViewById(R.id.topup);
        magisNumber.setText(getResources().getString(R.string.title_activity_messages));
        LinearLayout creditLayout = getSupportActionBar().getCustomView()
                .findViewById(R.id.credit_layout);
        balance = getSupportActionBar().getCustomView()
                .findViewById(R.id.amount);

        // A null phone means the user has no number yet: the balance area then shows a get-number
        // prompt, and tapping it opens the country chooser.
        MagisPhone magisPhone = loginSessionManager.getMagisUser().getMagisPhone();
        if (magisPhone != null) {
            creditLayout.setVisibility(View.VISIBLE);

            // The last stored balance is shown at once, with "0.0" and "$" when nothing is stored
            // yet.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SmsActivity.this);
            String amount = prefs.getString("user_balance_value", "0.0");
            String currency = prefs.getString("balance_currency", "$");
            setBalanceTV(balance);
            handleBalance(amount, currency);
            // The server's balance then replaces the stored one.
            updateBalance();

            topup.setVisibility(View.VISIBLE);
            String msg = getString(R.string.no_support_for_txt_msgs);
            // For "us" or "gb" the text is cut to start at the word "outgoing", and that first
            // letter is uppercased, so "outgoing" becomes "Outgoing".
            if (magisPhone.getCountryCode().equalsIgnoreCase("us") || magisPhone.getCountryCode().equalsIgnoreCase("gb")) {
                String text = msg.substring(msg.indexOf("outgoing"), msg.length());
                msg = text.substring(0, 1).toUpperCase() + text.substring(1);
            }
            msg = msg+ getString(R.string.support_only_messages_between_users);
            supportMsgs.setText(msg);
        } else {
            // Without a phone the credit layout keeps its layout-defined visibility, and only the
            // text and top-up label change.
            balance.setText(getString(R.string.get_number));
            balance.setTextColor(getResources().getColor(R.color.white));
            topup.setVisibility(View.GONE);
        }

        // With a phone a tap opens top-up; without one it needs a network connection and shows the
        // country chooser only if it is not already visible.
        creditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (loginSessionManager.getMagisUser().getMagisPhone() != null) {

                    Intent intent = new Intent(SmsActivity.this, TopupYourCreditActivity.class);
                    startActivity(intent);
                }else {
                    if(NetworkUtils.isOnline(SmsActivity.this)) {
                        if (!isChooseCountryFragmentVisible()) {
                            showChooseCountryFragment();
                        }
                    }else {
                        Toast.makeText(SmsActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
        ImageView back = getSupportActionBar().getCustomView()
                .findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Both flags are cleared while this screen is active; lifecycle methods below set them
        // back to 1.
        NotificationsReceiver.SMS_SOUND_DISABLE = 0;
        NotificationsReceiver.SMS_VIBRATION_DISABLE = 0;
        userId = (int) LoginManager.getmInstance().getMagisUser().getId();

        updateUi = new IntentFilter();
        // Any of these local broadcasts triggers a full reload through updateUi(); KeepAliveService
        // sends the last one when it has stored fetched messages and missed calls.
        updateUi.addAction("SMS_UPDATE_UI");
        updateUi.addAction("MESSAGES_UPDATE_UI");
        updateUi.addAction("NEWS_UPDATE_UI");
        updateUi.addAction("SMS_HOME_UPDATE_CONVERSATION_UI");

        // onPause unregisters this receiver and onResume registers it again with the same filter.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                receiverUiUpdate, updateUi);

        // GET SMS -----------------------------------------------
        Log.d("KK", "ToUserId: " + userId);

        news = magisNewsRepository.getUserNewsListGroupedByConv(userId);
        sms = magisSmsRepository.getUserSmsListGroupedByConv(userId);

        // Each NewsMessage is copied field by field into an SmsMessage; the type field keeps the
        // two kinds apart for removal and for the conversation screen.
        newsSms = new ArrayList<>();
        for (NewsMessage ns : news) {
            SmsMessage smsMessage = new SmsMessage();
            smsMessage.setFromUser(ns.getFromUser());
            smsMessage.setMessage(ns.getMessage());
            smsMessage.setOpened(ns.getOpened());
            smsMessage.setViewed(ns.getViewed());
            smsMessage.setTimeStamp(ns.getTimeStamp());
            smsMessage.setType(ns.getType());
            smsMessage.setToUserName(ns.getToUserName());
            smsMessage.setId(ns.getId());
            smsMessage.setToUser(ns.getToUser());
            smsMessage.setConvId(ns.getConvId());
            smsMessage.setPictureUri(ns.getPictureUri());

            newsSms.add(smsMessage);
        }

        // Saving each entry with viewed set marks the whole list as seen as soon as it is loaded.
        for (SmsMessage sms : sms) {
            sms.setViewed(true);
            magisSmsRepository.saveMagisSms(sms);
        }

        for (NewsMessage news : news) {
            news.setViewed(true);
            magisNewsRepository.saveMagisNews(news);
        }

        // SMS conversations come first and news follows, in repository order.
        finalList.addAll(sms);
        finalList.addAll(newsSms);

        configureFab();

        listView = findViewById(R.id.sms_list);
        adapter = new ConversationAdapter(this, R.layout.item_sms_list_adapter,
                finalList);
        listView.setAdapter(adapter);
        // Reloads right away so the empty-state layouts are set before the first draw.
        updateUi();

        // Returning true consumes the long press so the normal item click does not also open the
        // conversation.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                String fromUser = adapter.getItem(position).getFromUser();
                int conversationId = adapter.getItem(position).getConvId();
                conversationType = adapter.getItem(position).getType();
                showRemovePopup(view, conversationId);
                return true;
            }
        });

        // The conversation screen gets the sender, recipient, type, conversation id, display name,
        // picture and the logged-in user's id as extras.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                String fromUser = adapter.getItem(position).getFromUser();
                String toUser = adapter.getItem(position).getToUser();
                String type = adapter.getItem(position).getType();
                int conversationId = adapter.getItem(position).getConvId();
                adapter.getItem(position).getOpened();
                adapter.getItem(position).getViewed();
                String toUserName = adapter.getItem(position).getToUserName();
                String pictureUri = adapter.getItem(position).getPictureUri();

                Log.d("FROM", fromUser + " TO " + toUser);

                Intent intent = new Intent(getApplicationContext(),
                        SmsConversation.class);
                intent.putExtra("sms_from", fromUser);
                intent.putExtra("sms_to", toUser);
                intent.putExtra("sms_type", type);
                intent.putExtra("sms_conv_id", conversationId);
                intent.putExtra("user_name", toUserName);
                intent.putExtra("target_user_id", userId);
                intent.putExtra("picture_uri", pictureUri);

                // Started for a result so that onActivityResult can reload the list when the user
                // comes back.
                startActivityForResult(intent, 0);

                Log.d("KK", "From: " + fromUser + " To: " + toUser + " Type: "
                        + type + " Conversation ID: " + conversationId);

                /** Reset */
                listView.clearChoices();
                listView.requestLayout();
            }
        });

        // Every keystroke passes the full current text to the adapter's filter.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateSearchUi(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // updateUi ends by stopping the refresh spinner, so the gesture always finishes.
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        /** Update UI*/
                        updateUi();

                    }
                }
        );

    }

    /**
     * The request code is not checked, so any child result is handled the same way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {

        // RESULT_CANCELED is what a child finishing through back returns. Only then are the flags
        // reset and the list reloaded.
        if (resultCode == RESULT_CANCELED) {

            NotificationsReceiver.SMS_SOUND_DISABLE = 0;
            NotificationsReceiver.SMS_VIBRATION_DISABLE = 0;
            updateUi();
        }

    }

    /**
     * Returning true lets the contextual action mode start with this menu.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_gallery, menu);
        return true;
    }

    /**
     * The list is reloaded before the receiver is registered, so changes made while paused still
     * show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateUi();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                receiverUiUpdate, updateUi);

        NotificationsReceiver.SMS_VIBRATION_DISABLE = 0;
        NotificationsReceiver.SMS_SOUND_DISABLE = 0;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }


    /**
     * Returning false means the action-mode menu is never changed after it is created.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * Loads both repositories, saves every entry as viewed, merges them into finalList, switches
     * between the list and empty layouts, and notifies the adapter.
     */
    private void updateUi() {

        news = magisNewsRepository.getUserNewsListGroupedByConv(userId);
        sms = magisSmsRepository.getUserSmsListGroupedByConv(userId);

        // The list is cleared in place because the adapter holds this instance.
        finalList.clear();

        for (SmsMessage sms : sms) {
            sms.setViewed(true);
            magisSmsRepository.saveMagisSms(sms);
        }

        for (NewsMessage news : news) {
            news.setViewed(true);
            magisNewsRepository.saveMagisNews(news);
        }

        // Here the copies are made after the viewed flags are set, so every copied news entry
        // carries viewed = true.
        newsSms = new ArrayList<>();
        for (NewsMessage ns : news) {
            SmsMessage smsMessage = new SmsMessage();
            smsMessage.setFromUser(ns.getFromUser());
            smsMessage.setMessage(ns.getMessage());
            smsMessage.setOpened(ns.getOpened());
            smsMessage.setViewed(ns.getViewed());
            smsMessage.setTimeStamp(ns.getTimeStamp());
            smsMessage.setType(ns.getType());
            smsMessage.setToUserName(ns.getToUserName());
            smsMessage.setId(ns.getId());
            smsMessage.setToUser(ns.getToUser());
            smsMessage.setConvId(ns.getConvId());
            smsMessage.setPictureUri(ns.getPictureUri());

            newsSms.add(smsMessage);
        }
        finalList.addAll(sms);
        finalList.addAll(newsSms);

        // When there is nothing to show, the search/invite bar and the list are hidden and the
        // no-messages layout is shown instead.
        if (finalList.isEmpty()) {
            inviteSearchLayout.setVisibility(View.GONE);
            noMessagesLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            inviteSearchLayout.setVisibility(View.VISIBLE);
            noMessagesLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();

        // Called on every reload, not only after a swipe, so the spinner never stays on.
        mySwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Android's Filter runs the filtering off the UI thread and publishes the result to the
     * adapter afterwards.
     */
    private void updateSearchUi(String searchField) {
        adapter.getFilter().filter(searchField);
    }


    /**
     * The floating button opens SmsNewActivity when the user has a phone; otherwise it follows the
     * same online check and country chooser as the credit area, but without the visibility check.
     */
    private void configureFab() {

        fabButton = findViewById(R.id.view_fab_button);

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (loginSessionManager.getMagisUser().getMagisPhone() != null) {

                    Intent intent = new Intent(SmsActivity.this, SmsNewActivity.class);
                    startActivity(intent);
                }else {
                    if (NetworkUtils.isOnline(SmsActivity.this)) {
                        showChooseCountryFragment();
                    }else {
                        Toast.makeText(SmsActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    /**
     * The receiver is unregistered before the super call, so no reload runs while the screen is
     * paused.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                receiverUiUpdate);
        NotificationsReceiver.SMS_VIBRATION_DISABLE = 1;
        NotificationsReceiver.SMS_SOUND_DISABLE = 1;

        super.onPause();
    }

    /**
     * Logs the conversation id from the sms list at the checked position.
     */
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
                                          long id, boolean checked) {

        Log.d("KK", "ITEM SELECTED: " + sms.get(position).getConvId());

    }


    @Override
    protected void onStop() {
        // Sets the same flags as onPause so they stay at 1 whichever lifecycle exit runs.
        NotificationsReceiver.SMS_VIBRATION_DISABLE = 1;
        NotificationsReceiver.SMS_SOUND_DISABLE = 1;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        NotificationsReceiver.SMS_VIBRATION_DISABLE = 1;
        NotificationsReceiver.SMS_SOUND_DISABLE = 1;
        super.onDestroy();
    }


    /**
     * The conversation id from the long-click handler is passed unchanged to the delete method of
     * the repository matching the type stored at long-click time.
     */
    private void showRemovePopup(View anchorView, final int conversationId) {

        PopupMenu popup = new PopupMenu(getApplicationContext(),
                anchorView);

        popup.inflate(R.menu.menu_popup_remove);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.action_remove) {

                    // Only "NEWS" and "SMS" delete anything; any other type still falls through to
                    // a reload.
                    if (conversationType.equals("NEWS")) {
                        magisNewsRepository.deleteMagisNews(conversationId);


                    } else if (conversationType.equals("SMS")) {
                        magisSmsRepository.deleteMagisSms(conversationId);
                    }

                    updateUi();


                }
                // Returning false does not consume the menu click.
                return false;
            }
        });

        popup.show();
    }

    @Override
    public void onBackPressed() {

        // Opening from a notification sends back to HomeActivity and finishes this screen, instead
        // of returning to whatever was below it.
        if (fromNotification) {
            Intent notificationIntent = new Intent(this, HomeActivity.class);
            startActivity(notificationIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

}

/*
 * Shows one saved contact and lets the user call or message it, or delete or edit it from the
 * menu. The contact comes from a sticky EventBus event, or is reloaded by phone number after
 * recreation, and it drives both the views and whether click listeners are attached. Calling and
 * messaging both pass the activeCommunicationActions flag and a balance check. Calling then needs
 * a connection and the audio permission before the outgoing call screen opens. Messaging
 * normalizes the number, asks the server for a VoIP number for it, and opens the SMS conversation
 * with whichever number results.
 */
package com.welsafen.magis.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welsafen.magis.data.CallLog;
import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.data.SmsMessage;
import com.welsafen.magis.data.repository.CallLogRepository;
import com.welsafen.magis.data.repository.MagisContactRepository;
import com.welsafen.magis.data.repository.SmsRepository;
import com.welsafen.magis.data.repository.local.CallLogDatabase;
import com.welsafen.magis.data.repository.local.ContactDatabase;
import com.welsafen.magis.data.repository.local.SmsDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.rest.model.response.DestinationUserResponse;
import com.welsafen.magis.ui.view.CircleImageView;
import com.welsafen.magis.utils.NetworkUtils;
import com.welsafen.magis.utils.PermissionUtils;
import com.welsafen.magis.voice.DialerActivity;
import com.welsafen.magis.voice.OutgoingCallActivity;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener, so one onClick serves the dial icon, the info holder and
 * the message icon; none of them respond unless a contact was found.
 */
public class ContactDetailsActivity extends BaseActivity2 implements View.OnClickListener {

    @BindView(R.id.tv_detail_contact_name)
    TextView detailContactName;
    @BindView(R.id.tv_detail_contact_mobile)
    TextView detailContactMobile;
    @BindView(R.id.tv_detail_contact_mobile_info)
    TextView detailContactMobileInfo;
    @BindView(R.id.tv_detail_contact_email)
    TextView detailContactEmail;
    @BindView(R.id.tv_detail_contact_general)
    TextView detailContactGeneralInfo;
    @BindView(R.id.iv_detail_contact_image)
    CircleImageView detailContactImage;
    @BindView(R.id.iv_detail_dial_contact)
    ImageView dialContactNumber;
    @BindView(R.id.iv_detail_message_contact)
    ImageView messageContactNumber;
    @BindView(R.id.contacts_detail_holder)
    RelativeLayout contactInformationHolder;


    /**
     * Loaded once in onCreate; syncCallLogs scans this list rather than querying again, so it only
     * sees entries that existed when the screen opened.
     */
    private List<CallLog> callsList = new ArrayList<>();
    private CallLogRepository callLogRepository;
    private MagisContactRepository contactRepository;
    private SmsRepository magisSmsRepository;
    private MagisContact contact;
    /**
     * Scopes the call log and contact lookups, and is passed to the conversation screen as
     * target_user_id.
     */
    private long userId;
    private SharedPreferences sharedpreferences;
    private String type;
    private String dstUserVoipPhone;
    /**
     * Set by each server reply in getDestinationUserData; true means toUser already holds the
     * server's VoIP number, so startMessages keeps it and does not reparse it.
     */
    private boolean dstUserFree;
    private PhoneNumberUtil phoneUtil;
    private Phonenumber.PhoneNumber phoneNo;
    /**
     * Region read from preferences by formatPhone and then used by startMessages to parse toUser,
     * so formatPhone must run first; null when nothing is stored.
     */
    private String prefixString;
    private String fromUser;
    private String toUserName;
    private String userVoipPhone;
    /**
     * Starts as the contact's number; messaging may replace it with a VoIP number or an
     * international form.
     */
    private String toUser;


    /**
     * nextInt(9999) gives 0 to 9998; this id is used only when startMessages finds no existing
     * conversation with the number.
     */
    private int randomConfId;

    public static final String NOTIFICATION_TYPE_SMS = "SMS";
    private static final String KEY_CONTACT_NUMBER = "contact_number";
    private static final int REQUEST_AUDIO_FOR_DIALING = 5;
    /**
     * Only RECORD_AUDIO is requested, under REQUEST_AUDIO_FOR_DIALING, which onPermissionGranted
     * matches to start the call.
     */
    private static final String[] PERMISSIONS_AUDIO = new String[]{Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        ButterKnife.bind(this);

        userId = (int) loginSessionManager.getMagisUser().getId();
        // The call and message gates read the balance that this stores.
        updateBalance();
        callLogRepository = CallLogRepository.getInstance(CallLogDatabase.getInstance(this));
        phoneUtil = PhoneNumberUtil.createInstance(this);
        magisSmsRepository = SmsRepository.getInstance(SmsDatabase.getInstance(this));

        // removeStickyEvent both reads and clears the event, so it is not delivered again later.
        // A recreated screen reads its contact again by the number it saved. If neither gives
        // one, the views stay empty and no click listeners are attached.
        contact = EventBus.getDefault().removeStickyEvent(MagisContact.class);
        contactRepository = MagisContactRepository.getInstance(ContactDatabase.getInstance(this));
        if (contact == null && savedInstanceState != null)
            contact = contactRepository.getMagisContact(userId, savedInstanceState.getString(KEY_CONTACT_NUMBER));
        // Fills the snapshot used by syncCallLogs when the contact is deleted.
        callsList.addAll(callLogRepository.getCallLogs(userId));

        Random rand = new Random();
        randomConfId = rand.nextInt(9999);

        if (contact != null) {
            detailContactName.setText(contact.getDisplayName());
            detailContactMobile.setText(contact.getPhoneNumber());
            detailContactMobileInfo.setText(contact.getType());
            detailContactEmail.setText(contact.getEmail());
            detailContactGeneralInfo.setText(contact.getGeneral());
            // The image is set only for a non-empty URL, so contacts without a photo keep the
            // layout's default image.
            if (contact.getPhotoUrl() != null && !contact.getPhotoUrl().isEmpty()) {
                detailContactImage.setImageURI(Uri.parse(contact.getPhotoUrl()));
            }
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(contact.getDisplayName());
            // Seeds the message target; the call path reads the contact directly instead.
            toUser = contact.getPhoneNumber();
            dialContactNumber.setOnClickListener(this);
            contactInformationHolder.setOnClickListener(this);
            messageContactNumber.setOnClickListener(this);
        }
    }


    /**
     * Only the phone number is saved; onCreate uses it with userId to reload the contact from the
     * repository.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (contact != null)
            outState.putString(KEY_CONTACT_NUMBER, contact.getPhoneNumber());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_contact, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_delete_contact:
                showConfirmationDeleteContactAlert();
                return true;
            case R.id.action_edit_contact:
                // The edit screen receives the contact as a sticky event, in the same way this
                // screen received it. FLAG_ACTIVITY_FORWARD_RESULT hands any pending result
                // request on to that screen, and finish removes this one from the back stack.
                EventBus.getDefault().postSticky(contact);
                Intent intent = new Intent(ContactDetailsActivity.this, AddNewContactActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The info holder and the dial icon share one case, so tapping either starts the same call
     * path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contacts_detail_holder:
            case R.id.iv_detail_dial_contact:
                toastNotSubscribed();
                if(!activeCommunicationActions){
                    break;
                }
                // A balance of exactly 0.01 is blocked, while 0.02 passes on to the network check.
                if (getCurrentBalanceDouble() <= 0.01) {
                    showBalanceAlert(getString(R.string.balance_reached_zero));
                    break;
                } else if(!NetworkUtils.isOnline(this)){
                    Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }else {
                    // When shouldAskPermission is true, the call starts only later, from
                    // onPermissionGranted; otherwise it starts at once.
                    if (PermissionUtils.shouldAskPermission()) {
                        checkPermissions(PERMISSIONS_AUDIO, REQUEST_AUDIO_FOR_DIALING, R.string.permission_audio_rationale);
                    } else {
                        startCallActivity();
                    }
                }
                break;
            case R.id.iv_detail_message_contact:
                toastNotSubscribed();
                if(!activeCommunicationActions){
                    break;
                }
                if (getCurrentBalanceDouble() <= 0.01) {
                    showBalanceAlert(getString(R.string.balance_reached_zero));
                } else {
                    if (NetworkUtils.isOnline(this)) {
                        // formatPhone both builds the lookup key and stores prefixString, which
                        // startMessages later reads inside the server callback.
                        getDestinationUserData(token, formatPhone(toUser));
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * The static SIP_OUTGOING_CALL_IN_PROGRESS flag blocks a second outgoing call. The contact's
     * stored number is passed, not toUser.
     */
    private void startCallActivity() {
        if(!DialerActivity.SIP_OUTGOING_CALL_IN_PROGRESS) {
            Intent dialerActivity = new Intent(ContactDetailsActivity.this, OutgoingCallActivity.class);
            dialerActivity.putExtra("phone", contact.getPhoneNumber());
            dialerActivity.putExtra("name", contact.getDisplayName());
            startActivity(dialerActivity);
        } else {
            Toast.makeText(this, getResources().getString(R.string.call_in_progress), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached only from the callbacks of getDestinationUserData, so it runs after the server reply
     * or failure, on whatever state that callback set.
     */
    public void startMessages() {
        fromUser = loginSessionManager.getMagisUser().getUserPhoneNumber();
        userVoipPhone = loginSessionManager.getMagisUser().getMagisPhone().getVoipPhoneNumber();
        toUserName = contact.getDisplayName();

        // Without a VoIP number, the formatted number is discarded and the contact's raw number is
        // parsed below.
        if(!dstUserFree)
            toUser = contact.getPhoneNumber();

        // Stops when the target matches the user's own number, or when the user's VoIP number
        // matches their own number.
        if (!PhoneNumberUtils.compare(toUser, fromUser) && !PhoneNumberUtils.compare(userVoipPhone, fromUser)) {
            type = ContactDetailsActivity.NOTIFICATION_TYPE_SMS;
            if(!dstUserFree) {
                try {
                    // On a NumberParseException, phoneNo keeps whatever value it held before.
                    phoneNo = phoneUtil.parse(toUser, prefixString);
                    Log.d("KK", "vo TRY " + phoneNo.toString());
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
                // The number is rewritten only when the stored region's calling code equals the
                // parsed number's. For example, with region "GB" and a number that parses to code
                // 44, the INTERNATIONAL form "+44 20 7946 0958" becomes "+442079460958".
                if (phoneNo != null && prefixString != null && !prefixString.isEmpty() &&
                        (phoneUtil.getCountryCodeForRegion(prefixString) == phoneNo.getCountryCode())) {
                    toUser = PhoneNumberUtils.stripSeparators(phoneUtil.format(phoneNo, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
                }
            }

            // Reusing the latest conversation's id makes the new message join that thread instead
            // of starting a random one.
            SmsMessage latestSms = magisSmsRepository.getMostRecentConversation(toUser, false);
            if (latestSms != null) {
                randomConfId = latestSms.getConvId();
            }
            Log.d("KK", "ToUserId: " + userId);
            Log.d("KK", String.valueOf(randomConfId));
            Intent newMessage = new Intent(getApplicationContext(), SmsConversation.class);
            // The contact goes in sms_from and the user in sms_to.
            newMessage.putExtra("sms_from", toUser);
            newMessage.putExtra("sms_to", fromUser);
            newMessage.putExtra("sms_type", NOTIFICATION_TYPE_SMS);
            newMessage.putExtra("sms_conv_id", randomConfId);
            newMessage.putExtra("target_user_id", userId);
            newMessage.putExtra("user_name", toUserName);
            newMessage.putExtra("new_sms", true);
            startActivity(newMessage);
        } else {
            Toast.makeText(this, getResources().getString(R.string.msg_to_yourself), Toast.LENGTH_SHORT).show();
        }
    }

    public void showConfirmationDeleteContactAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ContactDetailsActivity.this);
        builder.setTitle(getResources().getString(R.string.delete_title));
        builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Call log names are cleared before the contact row is removed, while the
                // contact's number is still at hand; setResult then reports the deletion to a
                // caller that asked for a result.
                syncCallLogs(contact);
                contactRepository.deleteMagisContact(contact);
                Toast.makeText(ContactDetailsActivity.this, getResources().getString(R.string.delete_contact), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * PhoneNumberUtils.compare matches loosely, so the same number stored with different
     * formatting still matches. Each match is saved back with a null caller name.
     */
    private void syncCallLogs(MagisContact contactToBeDeleted) {
        for (int i = 0; i < callsList.size(); i++) {
            CallLog callLog = callsList.get(i);
            if (PhoneNumberUtils.compare(contactToBeDeleted.getPhoneNumber(), callLog.getCallNumber())) {
                callLog.setCallerName(null);
                callLogRepository.saveCallLog(callLog);
            }
        }
    }

    /**
     * The request is asynchronous and every outcome ends in startMessages, so the conversation
     * opens even when the lookup fails.
     */
    private void getDestinationUserData(String token, final String toUser) {
        postServiceApi.getUrlService().getDestinationUserInfo(token, toUser).
                enqueue(new Callback<DestinationUserResponse>() {
                    @Override
                    public void onResponse(Call<DestinationUserResponse> call,
                                           Response<DestinationUserResponse> response) {
                        // Only HTTP 200 with a VoIP number counts as found. Anything else, and any
                        // network failure, falls back to the contact's own number.
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            // A 200 reply is assumed to carry the full nested body down to the
                            // destination number.
                            dstUserVoipPhone = response.body().getUserDataInfo().getUserPhoneNumber().getDstUserPhoneNumber();
                            dstUserFree = true;
                            // Here toUser is the formatted parameter; the field is written through
                            // ContactDetailsActivity.this.
                            if (dstUserVoipPhone != null && !toUser.isEmpty() && dstUserFree) {
                                ContactDetailsActivity.this.toUser = dstUserVoipPhone;
                                startMessages();
                            } else {
                                // no VoIP number: the contact's own number, as for a refusal
                                dstUserFree = false;
                                startMessages();
                            }
                        }else{
                            dstUserFree = false;
                            startMessages();
                        }
                    }

                    @Override
                    public void onFailure(Call<DestinationUserResponse> call, Throwable t) {
                        dstUserFree = false;
                        startMessages();
                    }
                });
    }

    /**
     * Separators are stripped before conversion to E.164 with the stored region; if that gives
     * null or empty, the stripped number is returned. For example, "(020) 7946-0958" with region
     * "GB" gives "+442079460958", while with no region stored it stays "02079460958".
     */
    private String formatPhone(String toUser) {
        sharedpreferences = getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
        prefixString = sharedpreferences.getString("Country_Name", null);
        String formattedNo = PhoneNumberUtils.stripSeparators(toUser);
        String formatPhone = PhoneNumberUtils.formatNumberToE164(formattedNo, prefixString);
        if(formatPhone != null && !formatPhone.isEmpty()){
            return formatPhone;
        } else {
            return formattedNo;
        }
    }

    /**
     * Completes a dial tap that was waiting on the audio permission.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == REQUEST_AUDIO_FOR_DIALING) {
            startCallActivity();
        }
    }

    /**
     * A refusal does nothing further, so the dial tap is silently dropped.
     */
    @Override
    public void onPermissionNotGranted(int requestCode) {

    }
}

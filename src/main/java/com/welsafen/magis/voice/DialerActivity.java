package com.welsafen.magis.voice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welsafen.magis.datingphone.R;

/**
 * The dialer screen, and the constants of the calls that the call screens, the call log and the
 * services share.
 */
public class DialerActivity extends AppCompatActivity {

    /**
     * Kinds of call log entries, as CallLog.setIncomingCall stores them.
     */
    public static final int INCOMING_CALL_LOG = 1;
    public static final int OUTGOING_CALL_LOG = 2;
    public static final int MISSED_CALL_LOG = 3;

    /**
     * True while the outgoing call screen dials or talks; no other call is started meanwhile.
     */
    public static boolean SIP_OUTGOING_CALL_IN_PROGRESS = false;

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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialer);
        ButterKnife.bind(this);
    }
}

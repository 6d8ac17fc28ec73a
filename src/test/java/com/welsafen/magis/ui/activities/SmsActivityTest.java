/*
 * Robolectric tests of the SMS list screen, run against the backend replacement held by
 * BackendRule. Each test first logs in through SignedInUser, with or without a purchased number,
 * and this sets userId. The sms and news helpers then save messages under that id into the
 * SmsRepository and NewsRepository singletons, so they must run after logIn. The tests then build
 * SmsActivity and drive its list, search field, action bar, long-press menu, broadcasts and
 * floating button. They check the screens it starts and what the repositories hold afterwards.
 */
package com.welsafen.magis.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welsafen.magis.data.NewsMessage;
import com.welsafen.magis.data.SmsMessage;
import com.welsafen.magis.data.repository.NewsRepository;
import com.welsafen.magis.data.repository.SmsRepository;
import com.welsafen.magis.data.repository.local.NewsDatabase;
import com.welsafen.magis.data.repository.local.SmsDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.payment.activity.TopupYourCreditActivity;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.service.firebase.NotificationsReceiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsActivityTest {

    /**
     * Phone number that every test signs up and logs in with; the balance test also sets the
     * server-side balance under this same number.
     */
    private static final String PHONE = "+491701112233";

    /**
     * JUnit makes a new test instance for each method, so each test gets its own rule. The rule
     * supplies signUp, the backend whose state the tests set and read, and the static await used
     * to wait for asynchronous results.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    private Application app;
    /**
     * Stays 0 until logIn runs; messages saved before that would carry id 0 instead of the
     * logged-in user's id.
     */
    private long userId;
    private SmsRepository smsRepository;
    private NewsRepository newsRepository;

    @Before
    public void setUp() throws IOException {
        // The repositories are fetched for each test from singletons built on this test's
        // application context.
        app = RuntimeEnvironment.getApplication();
        smsRepository = SmsRepository.getInstance(SmsDatabase.getInstance(app));
        newsRepository = NewsRepository.getInstance(NewsDatabase.getInstance(app));
    }

    /**
     * Saves one SMS for the current userId. Calls that share a convId form one conversation, and
     * the timestamp decides where the message sorts inside it and where the conversation sorts in
     * the list.
     */
    private void sms(int convId, String from, String name, String text, long time) {
        SmsMessage sms = new SmsMessage();
        sms.setUserId(userId);
        sms.setConvId(convId);
        sms.setFromUser(from);
        sms.setToUserName(name);
        sms.setMessage(text);
        sms.setTimeStamp(time);
        sms.setType("SMS");
        smsRepository.saveMagisSms(sms);
    }

    /**
     * Saves a news item with sender Magis and a fixed timestamp of 500. That is below the newest
     * message of each SMS conversation in the list test, so the news row sorts last.
     */
    private void news(int convId, String text) {
        NewsMessage news = new NewsMessage();
        news.setUserId(userId);
        news.setConvId(convId);
        news.setFromUser("Magis");
        news.setMessage(text);
        news.setTimeStamp(500);
        news.setType("NEWS");
        newsRepository.saveMagisNews(news);
    }

    private static ListView list(SmsActivity activity) {
        return activity.findViewById(R.id.sms_list);
    }

    /**
     * Keeps the logged-in user's id so that later sms and news calls stamp it on their messages.
     */
    private void logIn(boolean withNumber) throws IOException {
        userId = SignedInUser.logIn(backend, PHONE, withNumber).getId();
    }

    @Test
    public void listShowsTheConversationsNewestFirstMarksThemSeenAndFiltersBySearch() throws IOException {
        logIn(true);
        sms(10, "+4930111", "Anna", "old", 1000);
        sms(20, "+4930222", "Bob", "new", 3000);
        sms(10, "+4930111", "Anna", "first", 500);
        news(30, "welcome");

        ActivityController<SmsActivity> controller = Robolectric.buildActivity(SmsActivity.class).setup();
        SmsActivity activity = controller.get();

        ListView list = list(activity);
        // Three rows, one per conversation. Conv 20 (newest 3000) comes first, then conv 10
        // (newest 1000, with its 500 message folded into the same row), then the news item at 500.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(20, activity.adapter.getItem(0).getConvId());
        assertEquals(10, activity.adapter.getItem(1).getConvId());
        assertEquals("NEWS", activity.adapter.getItem(2).getType());
        // Opening the list has marked every grouped SMS, and the news item, as viewed.
        for (SmsMessage sms : smsRepository.getUserSmsListGroupedByConv(userId)) {
            assertTrue(sms.getViewed());
        }
        assertTrue(newsRepository.getUserNewsListGroupedByConv(userId).get(0).getViewed());
        // While the list is resumed the SMS sound flag reads 0; after pause it reads 1, as checked
        // at the end.
        assertEquals(0, NotificationsReceiver.SMS_SOUND_DISABLE);

        // "ann" matches Anna even though the case differs, so Bob's row and the news row drop out.
        activity.searchEdit.setText("ann");
        // The filtered result only reaches the list once the main looper is idled, so idle it
        // before counting rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Anna", activity.adapter.getItem(0).getToUserName());

        // A row opens its conversation with the numbers and the conversation id.
        shadowOf(list).performItemClick(0);
        // The row click started an intent, and getNextStartedActivity hands it back for its extras
        // to be checked.
        Intent conversation = shadowOf(app).getNextStartedActivity();
        assertEquals(SmsConversation.class.getName(), conversation.getComponent().getClassName());
        assertEquals("+4930111", conversation.getStringExtra("sms_from"));
        assertEquals(10, conversation.getIntExtra("sms_conv_id", -1));
        // The conversation shows its two messages, oldest first.
        ListView messages = Robolectric.buildActivity(SmsConversation.class, conversation).setup().get()
                .findViewById(R.id.conversation_list);
        // Conversation 10 holds two messages: "first" at 500 comes before "old" at 1000.
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("first", messages.getAdapter().getItem(0));
        assertEquals("old", messages.getAdapter().getItem(1));

        controller.pause();
        assertEquals(1, NotificationsReceiver.SMS_SOUND_DISABLE);
    }

    @Test
    public void theListAndTheTopUpScreenShowTheBalanceTheServerHolds() throws IOException {
        logIn(true);
        // The balance is set on the server before the screen opens. The amount appears
        // asynchronously, which is why the test waits on the action-bar text.
        backend.getBackend().setBalance(PHONE, 7.5);
        SmsActivity activity = Robolectric.buildActivity(SmsActivity.class).setup().get();
        View actionBar = activity.getSupportActionBar().getCustomView();
        TextView amount = actionBar.findViewById(R.id.amount);
        // 7.5 is shown with a dollar sign and two decimals, giving $7.50.
        BackendRule.await(() -> "$7.50".equals(amount.getText().toString()));

        // A call used some of it meanwhile: the top-up screen asks the server again.
        backend.getBackend().setBalance(PHONE, 2.25);
        // The credit area in the action bar starts the top-up screen, and the test then builds
        // that screen from the started intent.
        actionBar.findViewById(R.id.credit_layout).performClick();
        TextView shown = Robolectric.buildActivity(TopupYourCreditActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().findViewById(R.id.topup_balance);
        // The top-up screen shows 2.25 through the topup_balance string with $ as the currency,
        // not the 7.50 read earlier.
        BackendRule.await(() -> app.getString(R.string.topup_balance, "2.25", "$").equals(shown.getText().toString()));
    }

    @Test
    public void longPressDeletesTheConversationAndBroadcastsReloadTheList() throws IOException {
        logIn(true);
        sms(10, "+4930111", "Anna", "hi", 1000);
        SmsActivity activity = Robolectric.buildActivity(SmsActivity.class).setup().get();
        ListView list = list(activity);

        // This message is saved after the list was built. It appears only after the SMS_UPDATE_UI
        // local broadcast is sent and the main looper has run the reload.
        sms(20, "+4930222", "Bob", "later", 2000);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("SMS_UPDATE_UI"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());

        // Row 1 is Anna's conversation 10 (newest 1000), below Bob's at 2000. getView builds a row
        // view to pass to the long-click listener.
        View row = list.getAdapter().getView(1, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Choosing the remove item in the latest popup deletes the conversation that was
        // long-pressed.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_remove));

        // Only Bob's conversation 20 is left, both in the list and in the repository.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(20, activity.adapter.getItem(0).getConvId());
        assertEquals(1, smsRepository.getUserSmsListGroupedByConv(userId).size());
    }

    @Test
    public void anEmptyListShowsTheEmptyView() throws IOException {
        logIn(true);
        SmsActivity activity = Robolectric.buildActivity(SmsActivity.class).setup().get();

        // With no messages, the empty layout shows and the list layout is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_messages_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_layout).getVisibility());
        // With a number, the support note is shown and the new-message button opens a message.
        assertTrue(((TextView) activity.findViewById(R.id.support_msgs)).getText().length() > 0);
        // A user who has a number goes straight to SmsNewActivity.
        activity.findViewById(R.id.view_fab_button).performClick();
        assertEquals(SmsNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutANumberNewMessageOpensTheCountryChooserInstead() throws IOException {
        logIn(false);
        SmsActivity activity = Robolectric.buildActivity(SmsActivity.class).setup().get();

        activity.findViewById(R.id.view_fab_button).performClick();
        // The looper is idled so that the chooser can be shown before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isChooseCountryFragmentVisible());
        // No activity is started, because the country chooser stays inside this screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

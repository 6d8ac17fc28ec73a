/*
 * Checks that the SMS repository groups one user's messages by conversation and deletes them by
 * conversation id, and that the newest-message lookup matches a number as sender or as recipient
 * across users. Before each test, setUp stores four messages through the repository built on the
 * test application's database, and the tests then read and delete them.
 */
package com.welsafen.magis.data.repository;

import com.welsafen.magis.data.SmsMessage;
import com.welsafen.magis.data.repository.local.SmsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SmsRepositoryTest {

    /**
     * Rebuilt in each setUp from the singleton getters, so each test works on the repository bound
     * to that test's application.
     */
    private SmsRepository repository;

    @Before
    public void setUp() {
        repository = SmsRepository.getInstance(SmsDatabase.getInstance(RuntimeEnvironment.getApplication()));
        repository.saveMagisSms(message(1, 10, "+111", "first", 1000));
        repository.saveMagisSms(message(1, 10, "+111", "latest", 3000));
        repository.saveMagisSms(message(1, 20, "+222", "other", 2000));
        // The only message of user 2, newer than all of user 1's, so the grouping must filter by
        // user while the newest-message lookups can still return it.
        repository.saveMagisSms(message(2, 30, "+111", "another user's", 4000));
    }

    /**
     * Every message goes to "+999", so a recipient lookup for that number can match all four.
     */
    private static SmsMessage message(long userId, int convId, String from, String text, long time) {
        SmsMessage message = new SmsMessage();
        message.setUserId(userId);
        message.setConvId(convId);
        message.setFromUser(from);
        message.setToUser("+999");
        message.setMessage(text);
        message.setTimeStamp(time);
        message.setType("SMS");
        return message;
    }

    @Test
    public void conversationsAreGroupedAndDeletedByConversationId() {
        List<SmsMessage> conversations = repository.getUserSmsListGroupedByConv(1);
        // User 1 has two conversations, 10 and 20, so the three messages collapse to two rows.
        assertEquals(2, conversations.size());
        // The test expects conversation 10 first, shown by its newest message at time 3000, ahead
        // of conversation 20 at 2000.
        assertEquals("latest", conversations.get(0).getMessage());
        assertEquals(20, conversations.get(1).getConvId());

        repository.deleteMagisSms(10);

        conversations = repository.getUserSmsListGroupedByConv(1);
        assertEquals(1, conversations.size());
        assertEquals(20, conversations.get(0).getConvId());
    }

    @Test
    public void mostRecentConversationMatchesSenderOrRecipient() {
        // With true the number is matched as sender: "+111" sent the messages at 1000, 3000 and
        // 4000, and the newest is user 2's.
        assertEquals("another user's", repository.getMostRecentConversation("+111", true).getMessage());
        assertEquals(4000, repository.getMostRecentConversation("+999", false).getTimeStamp());
        // "+222" only ever sends, so a recipient lookup finds nothing and gives null.
        assertNull(repository.getMostRecentConversation("+222", false));
    }
}

package com.welsafen.magis.data.repository;

import com.welsafen.magis.data.SmsMessage;
import com.welsafen.magis.data.SmsMessageDao;
import com.welsafen.magis.data.repository.local.SmsDatabase;

import org.greenrobot.greendao.Property;

import java.util.List;

/**
 * The users' text messages. Messages of one conversation share a conversation id.
 */
public class SmsRepository {

    /** Keeps, for each conversation of the user, its latest message; the newest conversation first. */
    private static final String WHERE_LATEST_OF_EACH_CONVERSATION = "WHERE T.\"USER_ID\" = ? AND T.\"_id\" ="
            + " (SELECT S.\"_id\" FROM \"SMS_MESSAGE\" S WHERE S.\"USER_ID\" = T.\"USER_ID\""
            + " AND S.\"CONV_ID\" = T.\"CONV_ID\" ORDER BY S.\"TIME_STAMP\" DESC, S.\"_id\" DESC LIMIT 1)"
            + " ORDER BY T.\"TIME_STAMP\" DESC";

    private static SmsRepository mInstance;

    private final SmsDatabase mDatabase;

    private SmsRepository(SmsDatabase database) {
        mDatabase = database;
    }

    public static synchronized SmsRepository getInstance(SmsDatabase database) {
        if (mInstance == null) {
            mInstance = new SmsRepository(database);
        }
        return mInstance;
    }

    private SmsMessageDao getDao() {
        return mDatabase.getDaoSession().getMagisSmsDao();
    }

    public void saveMagisSms(SmsMessage message) {
        getDao().insertOrReplace(message);
    }

    /** One message per conversation of the user: the latest one. */
    public List<SmsMessage> getUserSmsListGroupedByConv(long userId) {
        return getDao().queryRaw(WHERE_LATEST_OF_EACH_CONVERSATION, String.valueOf(userId));
    }

    /**
     * The latest message from (fromNumber true) or to (false) this number, or null; its
     * conversation id is the one to go on with.
     */
    public SmsMessage getMostRecentConversation(String number, boolean fromNumber) {
        if (number == null) {
            return null;
        }
        Property column = fromNumber ? SmsMessageDao.Properties.FromUser : SmsMessageDao.Properties.ToUser;
        List<SmsMessage> messages = getDao().queryBuilder().where(column.eq(number))
                .orderDesc(SmsMessageDao.Properties.TimeStamp).limit(1).list();
        return messages.isEmpty() ? null : messages.get(0);
    }

    /** The messages of the conversation, oldest first. */
    public List<SmsMessage> getConversation(int convId) {
        return getDao().queryBuilder().where(SmsMessageDao.Properties.ConvId.eq(convId))
                .orderAsc(SmsMessageDao.Properties.TimeStamp, SmsMessageDao.Properties.Id).list();
    }

    /** Deletes every message of the conversation. */
    public void deleteMagisSms(int convId) {
        getDao().queryBuilder().where(SmsMessageDao.Properties.ConvId.eq(convId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        getDao().detachAll();
    }

    public void deleteAllMagisSms(long userId) {
        getDao().queryBuilder().where(SmsMessageDao.Properties.UserId.eq(userId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        getDao().detachAll();
    }
}

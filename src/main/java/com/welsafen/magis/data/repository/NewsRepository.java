package com.welsafen.magis.data.repository;

import com.welsafen.magis.data.NewsMessage;
import com.welsafen.magis.data.NewsMessageDao;
import com.welsafen.magis.data.repository.local.NewsDatabase;

import org.greenrobot.greendao.Property;

import java.util.List;

/**
 * The news messages sent to the users. News of one sender share a conversation id.
 */
public class NewsRepository {

    /** Keeps, for each conversation of the user, its latest message; the newest conversation first. */
    private static final String WHERE_LATEST_OF_EACH_CONVERSATION = "WHERE T.\"USER_ID\" = ? AND T.\"_id\" ="
            + " (SELECT S.\"_id\" FROM \"NEWS_MESSAGE\" S WHERE S.\"USER_ID\" = T.\"USER_ID\""
            + " AND S.\"CONV_ID\" = T.\"CONV_ID\" ORDER BY S.\"TIME_STAMP\" DESC, S.\"_id\" DESC LIMIT 1)"
            + " ORDER BY T.\"TIME_STAMP\" DESC";

    private static NewsRepository mInstance;

    private final NewsDatabase mDatabase;

    private NewsRepository(NewsDatabase database) {
        mDatabase = database;
    }

    public static synchronized NewsRepository getInstance(NewsDatabase database) {
        if (mInstance == null) {
            mInstance = new NewsRepository(database);
        }
        return mInstance;
    }

    private NewsMessageDao getDao() {
        return mDatabase.getDaoSession().getNewsMessageDao();
    }

    public void saveMagisNews(NewsMessage message) {
        getDao().insertOrReplace(message);
    }

    /** One news message per conversation of the user: the latest one. */
    public List<NewsMessage> getUserNewsListGroupedByConv(long userId) {
        return getDao().queryRaw(WHERE_LATEST_OF_EACH_CONVERSATION, String.valueOf(userId));
    }

    /**
     * The latest message from (fromNumber true) or to (false) this number, or null; its
     * conversation id is the one to go on with.
     */
    public NewsMessage getMostRecentConversation(String number, boolean fromNumber) {
        if (number == null) {
            return null;
        }
        Property column = fromNumber ? NewsMessageDao.Properties.FromUser : NewsMessageDao.Properties.ToUser;
        List<NewsMessage> messages = getDao().queryBuilder().where(column.eq(number))
                .orderDesc(NewsMessageDao.Properties.TimeStamp).limit(1).list();
        return messages.isEmpty() ? null : messages.get(0);
    }

    /** Deletes every message of the conversation. */
    public void deleteMagisNews(int convId) {
        getDao().queryBuilder().where(NewsMessageDao.Properties.ConvId.eq(convId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        getDao().detachAll();
    }
}

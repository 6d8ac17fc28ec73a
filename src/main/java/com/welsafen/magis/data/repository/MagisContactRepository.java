/*
 * Stores, lists and deletes the users' private contacts through MagisContactDao, taken afresh from
 * the ContactDatabase session on each call. There are two lookups by number. The per-user one
 * loads the user's contacts and matches numbers loosely in Java. The other asks the database for
 * an exact string match across all users.
 */
package com.welsafen.magis.data.repository;

import android.telephony.PhoneNumberUtils;

import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.data.MagisContactDao;
import com.welsafen.magis.data.repository.local.ContactDatabase;

import java.util.List;

/**
 * The private contacts of the users.
 */
public class MagisContactRepository {

    private static MagisContactRepository mInstance;

    private final ContactDatabase mDatabase;

    private MagisContactRepository(ContactDatabase database) {
        mDatabase = database;
    }

    /**
     * Only the first call's database is used; later arguments are ignored.
     */
    public static synchronized MagisContactRepository getInstance(ContactDatabase database) {
        if (mInstance == null) {
            mInstance = new MagisContactRepository(database);
        }
        return mInstance;
    }

    private MagisContactDao getDao() {
        return mDatabase.getDaoSession().getMagisContactDao();
    }

    public void saveMagisContact(MagisContact contact) {
        getDao().insertOrReplace(contact);
    }

    public void deleteMagisContact(MagisContact contact) {
        getDao().delete(contact);
    }

    public void deleteAllMagisContacts(long userId) {
        // The SQL delete leaves cached entities in the session. detachAll then empties the DAO's
        // identity scope so later reads do not return deleted contacts, and it clears cached
        // contacts of every user.
        getDao().queryBuilder().where(MagisContactDao.Properties.UserId.eq(userId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        getDao().detachAll();
    }

    /** The user's contacts, by name. */
    public List<MagisContact> getMagisContacts(long userId) {
        return getDao().queryBuilder().where(MagisContactDao.Properties.UserId.eq(userId))
                .orderAsc(MagisContactDao.Properties.DisplayName).list();
    }

    /** The user's contact with this number, in whatever form either is written, or null. */
    public MagisContact getMagisContact(long userId, String phoneNumber) {
        // Scans every contact of the user, since PhoneNumberUtils.compare can match numbers
        // written in different formats, which SQL equality cannot. The first match in name order
        // wins, and the cost grows with the number of contacts.
        for (MagisContact contact : getMagisContacts(userId)) {
            if (PhoneNumberUtils.compare(contact.getPhoneNumber(), phoneNumber)) {
                return contact;
            }
        }
        return null;
    }

    /** The contact with this phone number, or null. */
    public MagisContact getMagisContact(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        // This is an exact string match with no user filter. If several rows of any users match,
        // one of them comes back, with no order set.
        List<MagisContact> contacts = getDao().queryBuilder()
                .where(MagisContactDao.Properties.PhoneNumber.eq(phoneNumber)).limit(1).list();
        return contacts.isEmpty() ? null : contacts.get(0);
    }
}

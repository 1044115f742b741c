package com.telrerex.telrerex.db;

import com.hyphenate.easeui.Contact;
import com.hyphenate.easeui.Utility;
import com.telrerex.telrerex.TelrerexApplication;

import java.util.List;

import io.realm.Realm;

/**
 * 联系人存储: Contact rows in the app's Realm, keyed by phone. One Realm stays open until closeDB().
 */
public class DemoDBManager {

    private static DemoDBManager dbMgr = new DemoDBManager();

    private Realm mRealm;

    private DemoDBManager() {
    }

    public static synchronized DemoDBManager getInstance() {
        return dbMgr;
    }

    /**
     * Saves the contacts; a stored contact with the same phone is replaced.
     */
    public synchronized void saveContactList(List<Contact> contactList) {
        Realm realm = getRealm();
        if (realm == null) {
            return;
        }
        realm.beginTransaction();
        for (Contact contact : contactList) {
            realm.copyToRealmOrUpdate(contact);
        }
        realm.commitTransaction();
    }

    /**
     * Saves one contact, replacing the one with the same phone.
     */
    public synchronized void saveContact(Contact contact) {
        Realm realm = getRealm();
        if (realm == null) {
            return;
        }
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(contact);
        realm.commitTransaction();
    }

    /**
     * The contact with this phone as a detached copy, or null.
     */
    public synchronized Contact getContact(String phone) {
        Realm realm = getRealm();
        if (realm == null) {
            return null;
        }
        return Utility.copyContact(realm.where(Contact.class).equalTo("mContactPhone", phone).findFirst());
    }

    /**
     * Closes the Realm this manager opened; the next call opens it again.
     */
    public synchronized void closeDB() {
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }

    /** Null while the app has not started (no context to find the files folder). */
    private Realm getRealm() {
        if (mRealm == null) {
            mRealm = Utility.getRealm(TelrerexApplication.applicationContext);
        }
        return mRealm;
    }
}

/*
 * Runs the local user table through UserManager, PersonService and a direct DBOpenHelper insert.
 * It checks both views of the stored data: the rows, which come back as column-to-value maps, and
 * the stored-user Bundle. The row counts show that each test expects to start with an empty table.
 * That Bundle is taken from the most recently stored row.
 */
package com.brivovex.sdk.union.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.brivovex.sdk.union.account.UserInfo;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.util.Time;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The storage rules of UserManager and PersonService over the local user table. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the UserInfo that storeUserInfo takes, holding only a name, a password hash and a
     * status.
     */
    private static UserInfo user(String name, String pass, int status) {
        UserInfo info = new UserInfo();
        info.setUserName(name);
        info.setPassword(pass);
        info.setStatus(status);
        return info;
    }

    @Test
    public void storingAnAccountAgainReplacesItAndTheNewestIsOffered() throws Exception {
        UserManager.getInstance().storeUserInfo(context, user("alice", "h1", 16), "plain1");
        // The short sleeps give each save a different time, so which row is newest is never a tie.
        Thread.sleep(5);
        UserManager.getInstance().storeUserInfo(context, user("bob", "h2", 16), null);
        Thread.sleep(5);
        // Storing alice again replaces her row instead of adding a second one, and the null plain
        // password replaces "plain1".
        UserManager.getInstance().storeUserInfo(context, user("alice", "h3", 16), null);

        PersonService person = new PersonService(context);
        List<Map<String, Object>> alice = person.checkUserInfo("user", "name", "alice");
        assertEquals(1, alice.size());
        assertEquals("h3", alice.get(0).get("pass"));
        // normalPass comes back as "" rather than null, because the replacing store passed null.
        assertEquals("", alice.get(0).get("normalPass"));
        // A null column and value return every row, here alice and bob.
        assertEquals(2, person.checkUserInfo("user", null, null).size());

        // The Bundle offers alice because she was stored last, with her latest hash and status 16.
        Bundle stored = UserManager.getInstance().getStoredUSerInfo(context);
        assertEquals("alice", stored.getString("user_name"));
        assertEquals("h3", stored.getString("password"));
        assertEquals(16, stored.getInt("status"));
    }

    @Test
    public void rowsWrittenByTheGamePageGetTheDefaults() {
        // WebMainActivity inserts only id, name, pass and time (its time is display text)
        ContentValues values = new ContentValues();
        // Only the columns the game page writes are set here; status and normalPass take the
        // table's defaults.
        values.put("id", "77");
        values.put("name", "carol");
        values.put("pass", "");
        values.put("time", "2026年01月02日 03:04:05");
        new DBOpenHelper(context).getWritableDatabase().insert("user", null, values);

        Map<String, Object> row = new PersonService(context).checkUserInfo("user", "name", "carol").get(0);
        // The default status reads back as the string "0".
        assertEquals("0", row.get("status"));
        assertEquals("", row.get("normalPass"));
        // Time text that is already display text is returned unchanged in time_2, while a numeric
        // time is formatted, as the last test shows.
        assertEquals("2026年01月02日 03:04:05", row.get("time_2"));

        Bundle stored = UserManager.getInstance().getStoredUSerInfo(context);
        // For this row, the Bundle reports status 17, and the empty pass comes back as no password
        // at all.
        assertEquals(17, stored.getInt("status"));
        assertNull(stored.getString("password"));
    }

    @Test
    public void deleteRemovesOnlyThatAccountAndTimesAreFormatted() {
        PersonService person = new PersonService(context);
        // save takes the name, the hash, the status, the time in milliseconds and the plain
        // password.
        person.save("dave", "h", 16, 1700000000000L, "");
        person.save("erin", "h", 16, 1700000001000L, "");
        person.delete("dave");

        List<Map<String, Object>> rows = person.checkUserInfo("user", null, null);
        assertEquals(1, rows.size());
        assertEquals("erin", rows.get(0).get("name"));
        // time_2 holds the millisecond time passed through Time.formatTime.
        assertEquals(Time.formatTime(1700000001000L), rows.get(0).get("time_2"));
        assertEquals(0, person.checkUserInfo("user", "name", "dave").size());
    }
}

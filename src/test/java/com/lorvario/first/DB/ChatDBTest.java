/*
 * Exercises the app's SQLite stores under Robolectric. Chat messages are checked by thread id and
 * thread type, with paging, unread counts, send status and server-id lookups. Other tests race two
 * threads opening the store, open a thread store whose on-disk version is higher, and upsert chat
 * rooms by id and type. The add helper stamps each message one second after the last, so insert
 * order is also time order, which the ordering and paging checks rely on.
 */
package com.lorvario.first.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.Bean.ChatRoomItem;
import com.lorvario.first.Bean.NewThreadItem;
import com.lorvario.first.Biz.Configurations;
import com.lorvario.first.Utils.UtilCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

@RunWith(RobolectricTestRunner.class)
public class ChatDBTest {
    private final ChatMessageDB2 db = new ChatMessageDB2(RuntimeEnvironment.getApplication());
    /**
     * Start time in ms; add raises it by 1000 before each use, so the first message is at 1001000.
     */
    private long time = 1000000;

    private void add(String thread, int type, String text, boolean coming, String serverId) {
        ChatMessageItem item = new ChatMessageItem();
        item.newTextMessage(text, coming);
        item.setThreadID(thread);
        item.threadType = type;
        item.message_id = serverId;
        item.setDateTime(new Date(time += 1000));
        db.add(item);
    }

    private static String texts(List<ChatMessageItem> items) {
        StringBuilder sb = new StringBuilder();
        for (ChatMessageItem item : items) sb.append(item.message).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void threadsReadBackInOrderAndPageNewestFirst() {
        add("7", 1, "a", true, "s1");
        add("8", 1, "other thread", true, "s2");
        add("7", 2, "order thread", true, "s3");
        add("7", 1, "b", false, null);
        add("7", 1, "c", true, "s4");

        // Thread 7, type 1 holds a, b and c; the type 2 row and thread 8's row are left out.
        assertEquals("a b c", texts(db.find("7", 1)));
        // find(thread, type, page, size) pages from the newest end but lists each page oldest
        // first. Page 1 of size 1 is c, page 1 of size 2 is b c, and page 2 of size 2 is a.
        assertEquals("c", texts(db.find("7", 1, 1, 1)));
        assertEquals("b c", texts(db.find("7", 1, 1, 2)));
        assertEquals("a", texts(db.find("7", 1, 2, 2)));
        assertEquals(3, db.getMsgCountByThreadId("7", 1));
        assertEquals("order thread", texts(db.find("7", 2)));
        // The raw where clause 1=1 matches all five rows across threads and types.
        assertEquals(5, db.find("1=1").size());
        long ts = db.find("7", 1, 1, 1).get(0).getDateTime().getTime();
        // Given c's own timestamp, findByTimestamp returns only c and not the earlier a and b.
        assertEquals("c", texts(db.findByTimestamp("7", 1, ts)));
    }

    @Test
    public void unreadCountsIncomingOnlyAndFallsToZeroWhenRead() {
        add("7", 1, "a", true, "s1");
        add("7", 1, "b", true, "s2");
        add("7", 1, "mine", false, null);
        add("7", 2, "order", true, "s3");
        // Two incoming type 1 rows count. The outgoing row and the type 2 row do not.
        assertEquals(2, db.getUnreadedMsgCountByThreadId("7", 1));

        // find lists oldest first, so this marks a read by its row id.
        db.updateReaded(db.find("7", 1).get(0)._id);
        assertEquals(1, db.getUnreadedMsgCountByThreadId("7", 1));
        // Marks all of thread 7, type 1 read; the type 2 message stays unread.
        db.updateReaded("7", 1);
        assertEquals(0, db.getUnreadedMsgCountByThreadId("7", 1));
        assertEquals(1, db.getUnreadedMsgCountByThreadId("7", 2));
    }

    @Test
    public void sendStatusAndServerIdsAreKeptPerThread() {
        add("7", 1, "a", true, "s1");
        assertTrue(db.isExistByServerID("7", 1, "s1"));
        // The same server id under another thread type is not found, so the lookup is per thread
        // and type.
        assertFalse(db.isExistByServerID("7", 2, "s1"));
        assertFalse(db.isExistByServerID("7", 1, "s2"));

        ChatMessageItem saved = db.find("7", 1, 1, 1).get(0);
        // Status 2 is written by row id and read back through a fresh find.
        db.updateSended(saved._id, 2);
        assertEquals(2, db.find("7", 1).get(0).sendStatus);
    }

    /** A push thread and a screen may open a guide's new store at the same moment. */
    @Test
    public void aNewStoreOpenedFromTwoThreadsAtOnceIsMadeOnce() throws Exception {
        // Fifty rounds, each with a new user id, give the two threads many chances to open at the
        // same moment.
        for (int i = 0; i < 50; i++) {
            new Configurations(RuntimeEnvironment.getApplication()).setUserId("g" + i);
            // Each thread builds its store object first, then waits here, so their first find
            // calls start together.
            CyclicBarrier together = new CyclicBarrier(2);
            // A failure on the other thread is carried back here, since JUnit sees only failures
            // thrown on the test thread.
            Throwable[] failed = new Throwable[1];
            Thread push = new Thread(() -> {
                try {
                    ChatMessageDB2 store = new ChatMessageDB2(RuntimeEnvironment.getApplication());
                    together.await();
                    store.find("7", 1);
                } catch (Throwable e) {
                    failed[0] = e;
                }
            });
            push.start();
            ChatMessageDB2 store = new ChatMessageDB2(RuntimeEnvironment.getApplication());
            together.await();
            store.find("7", 1);
            // Joining before the check ensures the other thread has finished and its write to
            // failed is visible.
            push.join();
            assertNull(failed[0]);
        }
    }

    /** A store left by another version of the app is made again, empty. */
    @Test
    public void aThreadStoreOfAnotherVersionIsMadeAgain() {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = app.openOrCreateDatabase(UtilCommon.getDatabaseFilenameThread(app), Context.MODE_PRIVATE, null);
        // A version one above the app's marks the file as left by another version.
        old.setVersion(NewThreadDB.DATABASE_VERSION + 1);
        old.close();
        NewThreadDB threads = new NewThreadDB(app);
        threads.add(new NewThreadItem("q1", 1, 100, false, false));
        // The add succeeds and its status reads back as 100, which shows the store is usable after
        // the version mismatch.
        assertEquals(100, threads.getThread("q1", 1).status);
        threads.close();
    }

    @Test
    public void chatRoomIsStoredOnceAndUpdated() {
        ChatRoomDB rooms = new ChatRoomDB(RuntimeEnvironment.getApplication());
        assertNull(rooms.getThread("7", 1));
        rooms.addOrUpdate(new ChatRoomItem("7", 1, 101, false));
        rooms.addOrUpdate(new ChatRoomItem("7", 2, 5, false));
        // The same id and type again updates the existing room's closed flag and status. The type
        // 2 room stays separate, so two rooms remain.
        rooms.addOrUpdate(new ChatRoomItem("7", 1, 102, true, true));

        ChatRoomItem room = rooms.getThread("7", 1);
        assertTrue(room.closed);
        assertEquals(102, room.status);
        assertFalse(rooms.getThread("7", 2).closed);
        assertEquals(2, rooms.getThreads("1=1").size());
        rooms.close();
    }
}

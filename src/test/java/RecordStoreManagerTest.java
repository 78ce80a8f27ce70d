/*
 * Tests RecordStoreManager, which keeps one record for each request id, and the saving and loading
 * by GameStateSaver built on it. The class starts the MIDlet once, on MicroEmulator's in-memory
 * store, so every test shares that store. The tests write with the same code the game uses, then
 * read back either through it or through a raw RecordStore.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The record store the saved game is kept in, on MicroEmulator's store in memory. */
public class RecordStoreManagerTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        // The test starts the phone once for the class, not once for each test, so all three tests
        // use the same in-memory store.
        Phone.start("memory");
    }

    @AfterClass
    public static void stopPhone() throws Exception {
        Phone.stop();
    }

    @Test
    public void replaceKeepsOneRecordForEachRequestId() throws Exception {
        RecordStoreManager store = new RecordStoreManager("replace");
        store.open();
        store.replaceRecord(0, "first");
        store.replaceRecord(1, "other");
        // Writing id 0 again replaces its record rather than adding a third one.
        store.replaceRecord(0, "second");
        assertEquals("second", store.loadString(0));
        assertEquals("other", store.loadString(1));
        assertEquals(-1, store.findRecordId(2));
        // A missing id gives -1 from findRecordId and an empty string from loadString.
        assertEquals("", store.loadString(2));
        store.closeStore();
        // Opening the store without creating it counts the records directly, outside
        // RecordStoreManager.
        RecordStore records = RecordStore.openRecordStore("replace", false);
        assertEquals(2, records.getNumRecords());
        records.closeRecordStore();
    }

    @Test
    public void saveThenLoadGivesBackEveryField() {
        // history and characterCount are not arguments to save, so they must be read from
        // PetStats.
        PetStats.history = new int[20];
        PetStats.history[19] = 9;
        PetStats.characterCount = 4;
        long time = 0x01FF80C0E0F0L; // bytes that are not valid UTF-8 on their own
        // save is expected to return 1 on success.
        assertEquals(1, new GameStateSaver().save(true, 7, time, time + 1, time + 2, time + 3, time + 4, time + 5,
                1, 2, 3, 4, 100));

        // Every field is cleared first, so each later check proves it was loaded from the record.
        PetStats.isStarted = false;
        PetStats.stage = PetStats.characterCount = 0;
        PetStats.birthTime = PetStats.lastSleepTime = PetStats.lastWashTime = 0;
        PetStats.lastPlayTime = PetStats.lastStudyTime = PetStats.lastPracticeTime = 0;
        JobsTest.setStats(0);
        PetStats.history = new int[20];
        assertEquals(1, new GameStateSaver().load());

        assertTrue(PetStats.isStarted);
        assertEquals(7, PetStats.stage);
        assertArrayEquals(new long[] {time, time + 1, time + 2, time + 3, time + 4, time + 5}, JobsTest.times());
        assertArrayEquals(new int[] {1, 2, 3, 4, 100}, JobsTest.stats());
        assertEquals(9, PetStats.history[19]);
        assertEquals(4, PetStats.characterCount);
    }

    @Test
    public void loadWithNoSavedGameFailsAndKeepsTheState() {
        // The name matches the store that GameStateSaver uses, so deleting it removes any saved
        // game.
        RecordStoreManager store = new RecordStoreManager("gameState");
        store.open();
        store.deleteStore();
        PetStats.isStarted = true;
        assertEquals(-1, new GameStateSaver().load());
        assertTrue(PetStats.isStarted);
    }
}

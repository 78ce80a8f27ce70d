/*
 * Drives the real MIDlet through MicroEmulator via Phone, one test per job, and checks the shared
 * static state in PetStats and the screen fields that each key or command changes. Most tests
 * start a fresh game on an in-memory record store, send joystick presses or number keys, and wait
 * with Phone.until or Phone.waitFor, because the game's own threads apply changes asynchronously.
 * tearDown hides the shown screen after each test so that screen's loop thread stops before the
 * next test launches again. The static helpers read PetStats in fixed orders that other test
 * classes also use.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

/** One test for each job of ../shared/jobs.md, played on the real MIDlet in MicroEmulator. */
public class JobsTest {

    /**
     * Shows a blank Form after every test so the running screen's loop thread ends and cannot
     * change PetStats during the next test.
     */
    @After
    public void tearDown() throws Exception {
        Phone.stop();
    }

    /**
     * Sets all five stats to one value through a chained assignment.
     */
    static void setStats(int value) {
        PetStats.energy = PetStats.hygiene = PetStats.intelligence = PetStats.fun = PetStats.skill = value;
    }

    /**
     * Returns the stats in the order energy, hygiene, intelligence, fun, skill; the tests index
     * PetStats.actionEffects' last dimension in this same order.
     */
    static int[] stats() {
        return new int[] {PetStats.energy, PetStats.hygiene, PetStats.intelligence, PetStats.fun, PetStats.skill};
    }

    /**
     * Returns the birth time and the five last-action times in a fixed order, so a saved and a
     * loaded state can be compared as arrays.
     */
    static long[] times() {
        return new long[] {PetStats.birthTime, PetStats.lastSleepTime, PetStats.lastWashTime,
                PetStats.lastPlayTime, PetStats.lastStudyTime, PetStats.lastPracticeTime};
    }

    /** Counts the threads that run this screen's loop. */
    static int loops(Class<?> screen) {
        // Each stack frame of any live thread that is in this class's run method adds one. After a
        // screen is hidden and shown again, a result of 1 means no old loop survived beside the
        // new one.
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(screen.getName()) && frame.getMethodName().equals("run")) count++;
            }
        }
        return count;
    }

    /** Moves the cursor from the first icon to the sixth and opens the status screen. */
    static PetCanvas openStatus() throws Exception {
        // LEFT from the first icon wraps to the sixth, which FIRE then opens.
        Phone.press(Canvas.LEFT);
        Phone.press(Canvas.FIRE);
        return Phone.waitFor(PetCanvas.class);
    }

    @Test
    public void startLoadsImagesThenShowsMainMenu() throws Exception {
        // Only launches and does not press a key, then waits for the main menu. The image fields
        // are statics that ImageLoader fills during loading.
        Phone.launch("memory");
        MainMenu menu = Phone.waitFor(MainMenu.class);
        assertSame(Phone.midlet().mainMenu, menu);
        assertNotNull(ImageLoader.boidsImage);
        assertNotNull(ImageLoader.handImage);
    }

    @Test
    public void newGameResetsEveryStatAndTheThreadAgesAndDecays() throws Exception {
        // Gives the stats, the character count and the age text non-default values first, so the
        // test can see which ones a new game resets and which it keeps.
        setStats(13);
        PetStats.characterCount = 2;
        PetStats.ageText = null;
        Phone.newGame();
        assertArrayEquals(new int[5], stats());
        assertEquals(2, PetStats.characterCount);
        // The age text is written by the game's thread, so the test polls for it rather than
        // reading it at once.
        Phone.until(() -> PetStats.ageText != null);
        assertEquals("0y 0m 0d", PetStats.ageText);

        PetStats.energy = 50;
        // Moving the last sleep 8 hours into the past is one missed sleep period; the running
        // thread is expected to take 10 energy, from 50 to 40.
        PetStats.lastSleepTime -= 8 * 3600 * 1000L;
        Phone.until(() -> PetStats.energy == 40);
    }

    @Test
    public void iconsRunStudyPracticePlaySleepWash() throws Exception {
        MenuScreen game = Phone.newGame();
        Phone.press(Canvas.LEFT);
        // LEFT from the first icon wraps to x 105, the sixth icon; 6 wraps from there back to x 5.
        // The icons lie 20 pixels apart.
        assertEquals(105, game.cursorX);
        Phone.key(Canvas.KEY_NUM6);
        assertEquals(5, game.cursorX);

        // Index i is the icon position; kinds[i] is that icon's column in actionEffects, so the
        // expected values come from the game's own effect table.
        int[] kinds = {2, 4, 3, 0, 1}; // study, practice, play, sleep, wash
        for (int i = 0; i < kinds.length; i++) {
            setStats(50);
            // Even icons are chosen with FIRE and odd ones with 5, so both ways to select are
            // covered.
            if (i % 2 == 0) Phone.press(Canvas.FIRE); else Phone.key(Canvas.KEY_NUM5);
            for (int s = 0; s < 5; s++) {
                assertEquals("icon " + i + ", stat " + s, 50 + PetStats.actionEffects[0][kinds[i]][0][s], stats()[s]);
            }
            // The next key is sent only once menuState is back to 0.
            Phone.until(() -> MenuScreen.menuState == 0);
            // Five moves right from the first icon end on the sixth, at x 105, as the final
            // assertion checks.
            if (i % 2 == 0) Phone.press(Canvas.RIGHT); else Phone.key(Canvas.KEY_NUM6);
        }
        assertEquals(105, game.cursorX);
    }

    @Test
    public void numberKeysThatThePhoneAlsoMapsToGameActionsActOnce() throws Exception {
        // On the KEYPAD device, 5 is also FIRE. The test checks that one key press studies once:
        // intelligence goes from 50 to 60, not 70.
        MenuScreen game = Phone.newGame(Phone.KEYPAD);
        assertEquals(Canvas.FIRE, game.getGameAction(Canvas.KEY_NUM5));
        Phone.key(Canvas.KEY_NUM6);
        assertEquals(25, game.cursorX);
        Phone.key(Canvas.KEY_NUM4);
        setStats(50);
        Phone.key(Canvas.KEY_NUM5); // study, once
        assertEquals(60, PetStats.intelligence);
        Phone.until(() -> MenuScreen.menuState == 0);

        Phone.key(Canvas.KEY_NUM4);
        Phone.key(Canvas.KEY_NUM5);
        PetCanvas status = Phone.waitFor(PetCanvas.class);
        Phone.key(Canvas.KEY_NUM6);
        // The status menu starts at x 15, and each step of 40 takes it through 55 and 95 before it
        // wraps back.
        assertEquals(55, status.menuX);
        Phone.key(Canvas.KEY_NUM6);
        Phone.key(Canvas.KEY_NUM5);
        assertTrue(status.confirmingEnd);
        Phone.key(Canvas.KEY_NUM8);
        // The end dialog starts on YES at 70; 8, like DOWN, moves to NO at 85.
        assertEquals(85, status.endOption);
        Phone.key(Canvas.KEY_NUM5); // NO
        assertFalse(status.confirmingEnd);
    }

    @Test
    public void statusScreenShowsEachBarBesideItsLabelAndGoesBack() throws Exception {
        Phone.newGame();
        Phone.press(Canvas.FIRE); // study, the first icon
        Phone.until(() -> MenuScreen.menuState == 0);
        int[] before = stats();
        PetCanvas status = openStatus();
        assertArrayEquals(before, stats());
        Phone.stop(); // hidden and shown again, as by a call
        Phone.midlet().showScreen(status);
        Thread.sleep(3100); // longer than the loop's sleep, so a replaced loop has woken
        Phone.until(() -> status.isShown() && loops(PetCanvas.class) == 1);

        // Yellow is 0xFFFF00 and red is 0xFF0000; pixels reads the row 6 below each label's y, so
        // 66 and 81.
        PetStats.intelligence = 40; // yellow bar, 20 pixels, in the row of "Intelligent:" (y = 60)
        PetStats.fun = 4;           // red bar, 2 pixels, in the row of "Fun:" (y = 75)
        // The test paints into an off-screen image because the Canvas itself cannot be read back.
        // This calls paint directly, outside the screen's loop.
        Image screen = Image.createImage(status.getWidth(), status.getHeight());
        status.paint(screen.getGraphics());
        assertEquals(20, pixels(screen, 66, 0xFFFF00));
        assertEquals(2, pixels(screen, 81, 0xFF0000));

        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.RIGHT);
        assertEquals(95, status.menuX);
        Phone.key(Canvas.KEY_NUM6);
        // From x 95, 6 wraps to 15, the back item, so 5 returns to the game screen.
        assertEquals(15, status.menuX);
        Phone.key(Canvas.KEY_NUM5);
        assertNotSame(status, Phone.waitFor(MenuScreen.class));
    }

    /**
     * Counts one colour across the 80 pixels from x 67 in a single row. The mask drops the alpha
     * byte, because getRGB gives ARGB values.
     */
    static int pixels(Image image, int y, int rgb) {
        int[] row = new int[80];
        image.getRGB(row, 0, row.length, 67, y, row.length, 1);
        int count = 0;
        for (int pixel : row) if ((pixel & 0xFFFFFF) == rgb) count++;
        return count;
    }

    @Test
    public void saveStoresTheGameAndAnyKeyReturnsToIt() throws Exception {
        MenuScreen game = Phone.newGame();
        PetCanvas status = openStatus();
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.FIRE);
        assertTrue(status.savedNotice);

        // The test clears the flag before loading, so a true result can only come from the stored
        // record.
        PetStats.isStarted = false;
        new GameStateSaver().load();
        assertTrue(PetStats.isStarted);
        // Key 2 is not one of the menu's action keys; the test uses it to show that any key closes
        // the notice.
        Phone.key(Canvas.KEY_NUM2);
        assertSame(game, Phone.waitFor(MenuScreen.class));
    }

    @Test
    public void continueOpensTheSavedGameAfterARestart() throws Exception {
        // The test uses a file-backed store, so the save survives Phone.stop and a second start.
        Phone.start("file");
        Phone.command("New game");
        Phone.waitFor(MenuScreen.class);
        PetStats.stage = 4;
        // At a month for each day, 20 days are 20 months, which the test expects as "1y 8m 0d".
        PetStats.birthTime -= 20 * 86400 * 1000L; // 20 months
        PetStats.energy = 37;
        PetStats.hygiene = 61;
        PetStats.intelligence = 45;
        PetStats.fun = 13;
        PetStats.skill = 29;
        openStatus();
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.FIRE);
        long[] times = times();
        int[] saved = stats();
        Phone.stop();

        // The test zeroes everything the save holds, so the later equality checks pass only if
        // Continue reloaded each value.
        setStats(0);
        PetStats.stage = 0;
        PetStats.birthTime = PetStats.lastSleepTime = PetStats.lastWashTime = 0;
        PetStats.lastPlayTime = PetStats.lastStudyTime = PetStats.lastPracticeTime = 0;
        MainMenu menu = Phone.start("file");
        // With a saved game, starting shows infoMenu, which offers Continue, rather than mainMenu.
        assertSame(Phone.midlet().infoMenu, menu);
        Phone.command("Continue");
        assertSame(Phone.midlet().menuScreen, Phone.waitFor(MenuScreen.class));
        assertArrayEquals(saved, stats());
        assertArrayEquals(times, times());
        assertEquals(4, PetStats.stage);
        Phone.until(() -> "1y 8m 0d".equals(PetStats.ageText));
    }

    @Test
    public void endGameAsksThenErasesTheSavedGame() throws Exception {
        Phone.newGame();
        // The test writes a saved game first, so the erase has something to remove.
        new GameStateSaver().save(true, 0, 1L, 1L, 1L, 1L, 1L, 1L, 5, 5, 5, 5, 5);
        PetCanvas status = openStatus();

        Phone.press(Canvas.LEFT);
        Phone.press(Canvas.FIRE);
        assertTrue(status.confirmingEnd);
        Phone.press(Canvas.DOWN);
        assertEquals(85, status.endOption);
        Phone.press(Canvas.FIRE); // NO
        assertFalse(status.confirmingEnd);
        assertSame(status, Phone.current());
        Phone.press(Canvas.FIRE);
        // The dialog reopens on NO at 85, so 5 picks NO again; the choice from before is kept.
        Phone.key(Canvas.KEY_NUM5); // NO, with 5
        assertFalse(status.confirmingEnd);

        Phone.press(Canvas.FIRE);
        // 8 toggles from NO at 85 back to YES at 70.
        Phone.key(Canvas.KEY_NUM8);
        assertEquals(70, status.endOption);
        Phone.press(Canvas.FIRE); // YES
        assertSame(Phone.midlet().mainMenu, Phone.waitFor(MainMenu.class));
        // The flag is set true before loading, so false afterwards shows the store no longer holds
        // a started game.
        PetStats.isStarted = true;
        new GameStateSaver().load();
        assertFalse(PetStats.isStarted);
    }

    @Test
    public void starvedPetDiesAndFireErasesTheGame() throws Exception {
        MenuScreen game = Phone.newGame();
        new GameStateSaver().save(true, 0, 1L, 1L, 1L, 1L, 1L, 1L, 5, 5, 5, 5, 5);
        // Three 8-hour sleep periods are missed, which PetStatsTest shows is enough to starve the
        // pet at once.
        PetStats.lastSleepTime -= 3 * 8 * 3600 * 1000L;
        Phone.until(() -> game.deathShown);
        assertTrue(PetStats.starved);
        Phone.press(Canvas.FIRE);
        assertSame(Phone.midlet().mainMenu, Phone.waitFor(MainMenu.class));
        new GameStateSaver().load();
        assertFalse(PetStats.isStarted);
    }

    @Test
    public void sickPetOnTheStatusScreenIsErasedWithFive() throws Exception {
        Phone.newGame();
        openStatus();
        // Sickness is set while the status screen shows; 5 then ends the game instead of choosing
        // a menu item.
        PetStats.sick = true;
        Phone.key(Canvas.KEY_NUM5);
        assertSame(Phone.midlet().mainMenu, Phone.waitFor(MainMenu.class));
    }

    @Test
    public void softKeyPausesAndContinueReturnsToTheSameGame() throws Exception {
        MenuScreen game = Phone.newGame();
        // The pause soft key has an empty label.
        Phone.command("");
        assertSame(Phone.midlet().infoMenu, Phone.waitFor(MainMenu.class));
        assertTrue(game.isSwitched());
        Phone.command("Continue");
        assertSame(game, Phone.waitFor(MenuScreen.class));
        assertFalse(game.isSwitched());
        Thread.sleep(700); // longer than the loop's sleep, so a replaced loop has woken
        // After Continue, the test expects exactly one loop thread, not the paused one plus a new
        // one.
        Phone.until(() -> loops(MenuScreen.class) == 1);
    }

    @Test
    public void instructionsShowTheirTextAndBackReturns() throws Exception {
        assertTextThenBack("Instructions", InstructionsScreen.class, 41);
    }

    @Test
    public void aboutShowsItsTextAndBackReturns() throws Exception {
        assertTextThenBack("About", AboutScreen.class, 40);
    }

    /**
     * text is an index for Strings.getText; the test expects the form's first item to be a
     * StringItem holding that text.
     */
    static void assertTextThenBack(String command, Class<? extends javax.microedition.lcdui.Form> type, int text)
            throws Exception {
        MainMenu menu = Phone.start("memory");
        Phone.command(command);
        assertEquals(Strings.getText(text), ((StringItem) Phone.waitFor(type).get(0)).getText());
        Phone.command("Back");
        assertSame(menu, Phone.waitFor(MainMenu.class));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.start("memory");
        Phone.command("Exit");
        // Exit counts as done once the emulator no longer reports RunTamagochi as the current
        // MIDlet.
        Phone.until(() -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof RunTamagochi));
    }
}

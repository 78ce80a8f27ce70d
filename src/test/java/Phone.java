import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Starts RunTamagochi in MicroEmulator's Headless host and drives it as a player does. */
class Phone {

    /** A phone whose keys 2, 4, 5, 6 and 8 are also the game actions UP, LEFT, FIRE, RIGHT and DOWN. */
    static final String KEYPAD = "org/microemu/device/default/keypad.xml";

    /**
     * Starts the MIDlet as a new phone would, with its record store kept in "memory" or "file",
     * on MicroEmulator's default phone or the device given; returns the loading screen.
     */
    static GameCanvas launch(String rms, String... device) throws Exception {
        // The MIDlet shares these static fields with the tests, so a second launch in the same JVM
        // would otherwise begin from the last run's state.
        GameCanvas.progress = 0;
        PetStats.isStarted = false;
        // The system class loader makes the MIDlet use the very classes the tests load and set.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", rms,
                "--device", device.length == 0 ? "org/microemu/device/default/device.xml" : device[0], "RunTamagochi"});
        return waitFor(GameCanvas.class);
    }

    /** Launches, then passes the loading screen with a key press once loading is complete; returns the menu shown. */
    static MainMenu start(String rms, String... device) throws Exception {
        GameCanvas loading = launch(rms, device);
        until(() -> loading.loadingComplete);
        Thread.sleep(100); // GameCanvas makes its timer just after it sets loadingComplete
        press(Canvas.FIRE);
        return waitFor(MainMenu.class);
    }

    /** Starts with a new record store in memory and begins a new game; returns the game screen. */
    static MenuScreen newGame(String... device) throws Exception {
        start("memory", device);
        command("New game");
        return waitFor(MenuScreen.class);
    }

    static RunTamagochi midlet() {
        return (RunTamagochi) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits up to 10 s until a screen of this type shows. */
    static <T> T waitFor(final Class<T> type) throws Exception {
        until(() -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Waits up to 10 s until the condition holds, and fails if it does not. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) Thread.sleep(20);
        if (!condition.call()) throw new AssertionError("timed out; shows " + current());
    }

    /** Presses the joystick (LEFT, RIGHT, UP, DOWN, FIRE) on the canvas shown. */
    static void press(int gameAction) throws Exception {
        // The key code for a game action comes from the device's keypad.
        key(((Canvas) current()).getKeyCode(gameAction));
    }

    /** Presses a number key, e.g. Canvas.KEY_NUM5, on the canvas shown. */
    static void key(int keyCode) throws Exception {
        Displayable canvas = current();
        // getMethod finds only public methods, so the canvas shown must declare keyPressed public.
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
    }

    /** Gives the shown screen's command with this label, as its soft key does. */
    static void command(String label) {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            // The first command with a matching label is used.
            if (c.getLabel().equals(label)) {
                display().commandAction(c, current());
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    /** Hides the shown screen, which stops its thread. */
    static void stop() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() instanceof RunTamagochi) {
            // Showing an empty Form hides the game screen; waiting for it keeps the next test from
            // meeting a running thread.
            midlet().showScreen(new Form(""));
            waitFor(Form.class);
        }
    }
}

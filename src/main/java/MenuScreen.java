/*
 * Runs the main pet screen of a MIDP game. A background thread ticks every 300 or 600 ms: it flips
 * a blink flag, applies PetStats decay and aging only when no animation or death message is
 * showing, and queues a repaint. paint draws the age-specific background, then one of a death
 * message, a ten-frame activity animation, or the idle pet with any open item list, loading images
 * lazily into ImageLoader's shared arrays and dropping them when done. Key presses drive a small
 * state machine held in menuState, and choosing an item calls the matching PetStats method and
 * starts its animation. showNotify and hideNotify start and stop the thread as the canvas appears
 * and hides.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game screen: shows the pet, the action menu and the item lists,
 * and runs the loop that periodically updates the pet's stats.
 */
public class MenuScreen extends Canvas implements Runnable,CommandListener
{
    /**
     * Owning midlet, used to reach its screens and to get the Display; set once in the
     * constructor.
     */
    private RunTamagochi midlet = null;
    /**
     * Set true when a soft command leaves this screen; read through isSwitched and reset only by
     * clearSwitched.
     */
    private boolean switchFlag = false;

    /**
     * Key throttle: a cursor move happens only when count is a multiple of step, and the move then
     * restarts count at 0. With step fixed at 1 by the constructor, every press moves; a step of 3
     * would need three presses per move. step must not be 0, or count % step throws
     * ArithmeticException.
     */
    int step = 0;
    int count = 0;

    /**
     * The action bar has six slots 20 px apart, at cursorX 5, 25, 45, 65, 85 and 105. Moving past
     * either end wraps to the other, and activateMenu maps each slot to a category.
     */
    final int minX = 5, maxX = 105;
    int cursorX = 0;
    /**
     * Y positions of the Eat and Buy choices. As compile-time constants they also serve as case
     * labels in confirmChoice.
     */
    final int eatCursorY = 120;
    final int buyCursorY = 140;
    /**
     * The eat/buy cursor toggles between firstOptionY and secondOptionY. secondOptionY stays at
     * buyCursorY, and paint sets firstOptionY to eatCursorY only when the selected item has a
     * non-zero history count. With none owned, both are 140 and the cursor cannot leave Buy.
     */
    int firstOptionY = 0;
    int secondOptionY = 0;
    int cursorY = 0;

    Display display = null;
    static boolean debugFlag = false;

    /**
     * paint draws at most one of these modes, checking them in this order. If any of them is true,
     * the run loop ticks at 300 ms and skips stat decay.
     */
    boolean deathShown = false;
    boolean funAnimating = false;
    boolean skillAnimating = false;
    boolean readAnimating = false;
    boolean foodAnimating = false;
    boolean hygieneAnimating = false;
    /**
     * Static frame state shared with the run loop: blinkFlag flips on every tick to bob the idle
     * pet, and animIdx counts the frames of the current animation.
     */
    static boolean blinkFlag = false;
    static int animIdx = 0;

    /**
     * Values for menuCategory. practiceAction (4) is also stored in menuCategory and matched as a
     * category in paint and useSelectedItem, so it acts as a fifth category.
     */
    final int sleepCategory = 0;
    final int washCategory = 1;
    final int studyCategory = 2;
    final int playCategory = 3;

    /**
     * Menu state: 0 is the action bar, 1 an open item list, 2 the Eat/Buy choice, and 3 a finished
     * action whose cursor and selection the next paint resets.
     */
    static int menuState = 0;
    final int sleepAction = 0;
    final int washAction = 1;
    final int studyAction = 2;
    final int playAction = 3;
    final int practiceAction = 4;
    int menuCategory = 0;
    /**
     * Index into the current category's item arrays. itemCount is the length it wraps within,
     * taken from PetStats.actionEffects[0][menuCategory].
     */
    static int selectedItem = 0;
    static int itemCount = 0;

    /**
     * Volatile because the UI thread writes these while the render thread reads them. thread holds
     * the one render thread allowed to keep looping.
     */
    private volatile boolean stopped = false;
    private volatile boolean rendering = false;
    private volatile Thread thread = null;
    /**
     * Pause between ticks in ms: 300 during animations or death, 600 otherwise.
     */
    static int threadSleeptime = 0;

    /**
     * Two soft commands, both with empty labels and type BACK; commandAction tells them apart only
     * by reference.
     */
    Command leftc;
    Command rightc;

    /**
     * Clears the stop flag and creates a render thread only if none is recorded, so repeated calls
     * while running add no second thread.
     */
    public void start()
    {
        stopped = false;

        if(thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Stops rendering and forgets the thread. The old thread sees on its next loop check that it
     * is no longer the recorded one and returns, even if start has already made a replacement.
     */
    public void stop()
    {
        stopped = true;
        rendering = false;
        thread = null;
    }

    /**
     * Only enables the inner render loop; it creates no thread, so start must also be called.
     */
    public synchronized void resume()
    {
        rendering = true;
    }

    /**
     * The outer loop lives while the screen is started and this is the recorded thread; the inner
     * loop ticks while rendering is on. Each tick flips blinkFlag, picks the delay, advances stats
     * only when idle, and queues a repaint that the canvas then draws on the UI thread.
     */
    public void run()
    {
        // a thread that a stop and a new start have replaced ends here
        while(!stopped && thread == Thread.currentThread())
        {
            while(rendering && thread == Thread.currentThread())
            {
                if(blinkFlag)
                    blinkFlag = false;
                else blinkFlag = true;

                // While an animation or the death message shows, ticks are faster and stats are
                // frozen. Ten animation frames then take about 3 s of loop ticks instead of 6 s,
                // and the pet does not decay meanwhile.
                if(deathShown || funAnimating || skillAnimating || readAnimating || foodAnimating || hygieneAnimating)
                    threadSleeptime = 300;
                else
                    {
                    threadSleeptime = 600;
                    // Stats advance once per idle tick, so at most about 100 times a minute at 600
                    // ms.
                    PetStats.applyDecay();
                    PetStats.updateAge();
                }
                repaint();

                // An interrupted sleep is only logged. The loop goes on and ends only through the
                // stopped and thread checks.
                try
                {
                    Thread.sleep(threadSleeptime);
                    Thread.yield();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called by the platform when the canvas leaves the screen. Stopping here ends this screen's
     * loop, so it applies no decay while another screen is shown.
     */
    public void hideNotify()
    {
        stop();
    }

    public void showNotify()
    {
        // rendering is set before the thread starts, so the new thread enters the render loop on
        // its first check instead of spinning in the outer loop.
        resume();
        start();
    }

    /**
     * Puts every cursor on Buy, turns every animation off and sets menuState to 0. It then
     * registers the two soft commands with this canvas as their listener.
     */
    public MenuScreen(RunTamagochi midlet)
    {
        this.midlet = midlet;
        switchFlag = false;

        step = 1;
        count = 0;
        cursorX = 5;

        // All three Y values start at Buy, so the eat/buy cursor sits on Buy until paint finds the
        // item in stock.
        firstOptionY = buyCursorY;
        secondOptionY = buyCursorY;
        cursorY = buyCursorY;

        deathShown = false;
        funAnimating = false;
        skillAnimating = false;
        readAnimating = false;
        foodAnimating = false;
        hygieneAnimating = false;

        menuState = 0;
        // Looked up once from the midlet and used to switch screens in activateMenu and on game
        // over.
        display = Display.getDisplay(this.midlet);
        leftc = new Command("", Command.BACK, 2);
        rightc = new Command("", Command.BACK, 2);

        addCommand(leftc);
        addCommand(rightc);

        setCommandListener(this);
    }

    /**
     * Draws one frame: clear, background, then one mode chosen in the order death, fun, skill,
     * read, food, hygiene, idle. Each animation branch advances animIdx once per call, so any
     * repaint, from the loop or a key press, moves it on.
     */
    public void paint(Graphics graphics)
    {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, getWidth(), getHeight() + 16);

        // Background cache: when the current age stage has no image, every slot is cleared first
        // so at most one background is held, then that stage's file is loaded; for example, stage
        // 1 loads /I/gameBg1.png.
        if(ImageLoader.backgroundImages[PetStats.ageStage] == null)
        {
            for(int index = 0; index < ImageLoader.backgroundImages.length; index++)
            {
                ImageLoader.backgroundImages[index] = null;
            }

            try
            {
                ImageLoader.backgroundImages[PetStats.ageStage] = Image.createImage("/I/gameBg" + PetStats.ageStage + ".png");
            }
            catch(Exception ex)
            {
                // A failed load leaves the slot null, so the error text shows and the load is
                // tried again on the next paint.
                graphics.drawString("Cannot load background image", 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("" + ex.getMessage(), 0, 15, Graphics.TOP | Graphics.LEFT);
            }
        }

        if(ImageLoader.backgroundImages[PetStats.ageStage] != null)
        {
            graphics.drawImage(ImageLoader.backgroundImages[PetStats.ageStage], 0, 0, 0);
        }

        // Lifts the sprite by 10 px at age stage 1 in the hygiene and idle views.
        int ageOffset = 0;
        // Death message: a black band with the pet's name and the cause taken from the starved and
        // sick flags. animIdx only cycles 0 to 4 here and is not used for drawing.
        if(deathShown)
        {
            animIdx++;
            if(animIdx == 5)
                animIdx = 0;

            graphics.setColor(0x000000);
            graphics.fillRect(1, 45, getWidth() - 3, 50);

            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            graphics.setColor(0xFFFFFF);
            graphics.drawString(PetStats.petNames[0] + " is death ", 20, 50, Graphics.TOP | Graphics.LEFT);

            if(PetStats.starved && PetStats.sick)
            {
                graphics.drawString("due to starvation", 18, 65, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("and sickness. ", 20, 80, Graphics.TOP | Graphics.LEFT);
            }
            else if(PetStats.starved)
                graphics.drawString("due to starvation. ", 20, 65, Graphics.TOP | Graphics.LEFT);
            else if(PetStats.sick)
                graphics.drawString("due to sickness. ", 20, 65, Graphics.TOP | Graphics.LEFT);
        }
        else if(funAnimating)
        {
            // Each activity branch follows one pattern. It counts the frame, drops the idle sprite
            // in activityImages[0][0] so the idle view reloads it later, and lazily loads this
            // animation's frames. It then draws by animIdx parity and age stage, and after frame
            // 10 it clears the flag, resets animIdx and frees its frames.
            animIdx++;
            ImageLoader.activityImages[0][0] = null;

            try
            {
                // Frame files are named from ageStage * 3 and a frame number; at stage 2 this
                // loads /I/animImg/6Animation2.png. The image stays cached in its slot until the
                // animation ends.
                if(ImageLoader.activityImages[0][2] == null)
                    ImageLoader.activityImages[0][2] = Image.createImage("/I/animImg/" + (PetStats.ageStage * 3) + "Animation2.png");

                // At stages 0 and 1 the sprite slides left 14 px a frame: x is 111 on frame 1 and
                // -15 on frame 10. Stage 2 draws it fixed at (20, 35). Both parity branches draw
                // the same image at the same place.
                if(PetStats.ageStage == 0 || PetStats.ageStage == 1)
                {
                    if(animIdx % 2 == 1)
                        graphics.drawImage(ImageLoader.activityImages[0][2], (125 - (14 * animIdx)), 40, Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(ImageLoader.activityImages[0][2], (125 - (14 * animIdx)), 40, Graphics.TOP | Graphics.LEFT);
                }
                else if(PetStats.ageStage == 2)
                {
                    if(animIdx % 2 == 1)
                        graphics.drawImage(ImageLoader.activityImages[0][2], 20, 35, Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(ImageLoader.activityImages[0][2], 20, 35, Graphics.TOP | Graphics.LEFT);
                }
            }
            catch(Exception ex)
            {
                graphics.drawString("Cannot load fun animation", 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("" + ex.getMessage(), 0, 15, Graphics.TOP | Graphics.LEFT);
            }

            // When animIdx reaches 10 the flag clears and the next paint shows the idle pet again;
            // starting from 0 that makes ten frames.
            if(animIdx == 10)
            {
                funAnimating = false;
                animIdx = 0;
                ImageLoader.activityImages[0][2] = null;
            }
        }
        else if(skillAnimating)
        {
            animIdx++;
            ImageLoader.activityImages[0][0] = null;

            try
            {
                if(ImageLoader.activityImages[0][8] == null)
                    ImageLoader.activityImages[0][8] = Image.createImage("/I/animImg/" + (PetStats.ageStage * 3) + "Animation8.png");

                // Frame 9 is loaded only below stage 2. At stage 2 the sprite instead bobs between
                // y 30 and 35 using frame 8 alone.
                if(PetStats.ageStage != 2 && ImageLoader.activityImages[0][9] == null)
                    ImageLoader.activityImages[0][9] = Image.createImage("/I/animImg/" + (PetStats.ageStage * 3) + "Animation9.png");

                if(PetStats.ageStage == 0)
                {
                    if(animIdx % 2 == 1)
                        graphics.drawImage(ImageLoader.activityImages[0][8], 50, 40, Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(ImageLoader.activityImages[0][9], 50, 34, Graphics.TOP | Graphics.LEFT);
                }
                else if(PetStats.ageStage == 1)
                {
                    if(animIdx % 2 == 1)
                        graphics.drawImage(ImageLoader.activityImages[0][8], 15, 40, Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(ImageLoader.activityImages[0][9], 15, 40, Graphics.TOP | Graphics.LEFT);
                }
                else if(PetStats.ageStage == 2)
                {
                    if(animIdx % 2 == 1)
                        graphics.drawImage(ImageLoader.activityImages[0][8], 15, 30, Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(ImageLoader.activityImages[0][8], 15, 35, Graphics.TOP | Graphics.LEFT);
                }
            }
            catch(Exception ex)
            {
                graphics.drawString("Cannot load skill animation", 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("" + ex.getMessage(), 0, 15, Graphics.TOP | Graphics.LEFT);
            }

            if(animIdx == 10)
            {
                skillAnimating = false;
                animIdx = 0;
                ImageLoader.activityImages[0][8] = null;
                ImageLoader.activityImages[0][9] = null;
            }
        }
        else if(readAnimating)
        {
            // Reading shows the single frame in slot 11, at (80, 20) for stages 0 and 1 and at
            // (60, 35) for stage 2; parity does not change the picture.
            animIdx++;
            ImageLoader.activityImages[0][0] = null;

            try
            {
                if(ImageLoader.activityImages[0][11] == null)
                    ImageLoader.activityImages[0][11] = Image.createImage("/I/animImg/" + (PetStats.ageStage * 3) + "Animation11.png");

                if(PetStats.ageStage == 0)
                {
                    if(animIdx % 2 == 1)
                        graphics.drawImage(ImageLoader.activityImages[0][11], 80, 20, Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(ImageLoader.activityImages[0][11], 80, 20, Graphics.TOP | Graphics.LEFT);
                }
                else if(PetStats.ageStage == 1)
                {
                    if(animIdx % 2 == 1)
                        graphics.drawImage(ImageLoader.activityImages[0][11], 80, 20, Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(ImageLoader.activityImages[0][11], 80, 20, Graphics.TOP | Graphics.LEFT);
                }
                else if(PetStats.ageStage == 2)
                {
                    if(animIdx % 2 == 1)
                        graphics.drawImage(ImageLoader.activityImages[0][11], 60, 35, Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(ImageLoader.activityImages[0][11], 60, 35, Graphics.TOP | Graphics.LEFT);
                }
            }
            catch(Exception ex)
            {
                graphics.drawString("Cannot load read animation", 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("" + ex.getMessage(), 0, 15, Graphics.TOP | Graphics.LEFT);
            }

            if(animIdx == 10)
            {
                readAnimating = false;
                animIdx = 0;
                ImageLoader.activityImages[0][11] = null;
            }
        }
        else if(foodAnimating)
        {
            animIdx++;
            ImageLoader.activityImages[0][0] = null;

            try
            {
                if(ImageLoader.activityImages[0][6] == null)
                    ImageLoader.activityImages[0][6] = Image.createImage("/I/animImg/" + (PetStats.ageStage * 3) + "Animation6.png");

                // Food alternates frames 6 and 7 below stage 2. At stage 2 only frame 6 is loaded
                // and drawn, at (60, 35).
                if(PetStats.ageStage != 2 && ImageLoader.activityImages[0][7] == null)
                    ImageLoader.activityImages[0][7] = Image.createImage("/I/animImg/" + (PetStats.ageStage * 3) + "Animation7.png");

                if(PetStats.ageStage == 0)
                {
                    if(animIdx % 2 == 1)
                        graphics.drawImage(ImageLoader.activityImages[0][6], 80, 20, Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(ImageLoader.activityImages[0][7], 80, 20, Graphics.TOP | Graphics.LEFT);
                }
                else if(PetStats.ageStage == 1)
                {
                    if(animIdx % 2 == 1)
                        graphics.drawImage(ImageLoader.activityImages[0][6], 80, 20, Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(ImageLoader.activityImages[0][7], 80, 20, Graphics.TOP | Graphics.LEFT);
                }
                else if(PetStats.ageStage == 2)
                {
                    if(animIdx % 2 == 1)
                        graphics.drawImage(ImageLoader.activityImages[0][6], 60, 35, Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(ImageLoader.activityImages[0][6], 60, 35, Graphics.TOP | Graphics.LEFT);
                }
            }
            catch(Exception ex)
            {
                graphics.drawString("Cannot load food animation", 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("" + ex.getMessage(), 0, 15, Graphics.TOP | Graphics.LEFT);
            }

            if(animIdx == 10)
            {
                foodAnimating = false;
                animIdx = 0;
                ImageLoader.activityImages[0][6] = null;
                ImageLoader.activityImages[0][7] = null;
            }
        }
        else if(hygieneAnimating)
        {
            animIdx++;
            ImageLoader.activityImages[0][0] = null;

            try
            {
                if(ImageLoader.activityImages[0][4] == null)
                    ImageLoader.activityImages[0][4] = Image.createImage("/I/animImg/" + (PetStats.ageStage * 3) + "Animation4.png");

                if(ImageLoader.activityImages[0][5] == null)
                    ImageLoader.activityImages[0][5] = Image.createImage("/I/animImg/" + (PetStats.ageStage * 3) + "Animation5.png");

                // Hygiene alternates frames 4 and 5 at every stage at x 30. Stage 1 lifts the
                // sprite 10 px, from y 50 to 40.
                if(PetStats.ageStage == 1)
                    ageOffset = 10;
                else
                    ageOffset = 0;

                if(animIdx % 2 == 1)
                    graphics.drawImage(ImageLoader.activityImages[0][4], 30, 50 - ageOffset, Graphics.TOP | Graphics.LEFT);
                else
                    graphics.drawImage(ImageLoader.activityImages[0][5], 30, 50 - ageOffset, Graphics.TOP | Graphics.LEFT);
            }
            catch(Exception ex)
            {
                graphics.drawString("Cannot load hygiene animation", 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("" + ex.getMessage(), 0, 15, Graphics.TOP | Graphics.LEFT);
            }

            if(animIdx == 10)
            {
                hygieneAnimating = false;
                animIdx = 0;
                ImageLoader.activityImages[0][4] = null;
                ImageLoader.activityImages[0][5] = null;
            }
        }
        else
        {
            // The idle view never increments animIdx; this only reduces a leftover value into
            // 0..1, so 3 becomes 1.
            animIdx %= 2;

            try
            {
                // Reloads the idle sprite for the current age stage after an animation has cleared
                // it.
                if(ImageLoader.activityImages[0][0] == null)
                    ImageLoader.activityImages[0][0] = Image.createImage("/I/animImg/" + (PetStats.ageStage * 3) + "Animation0.png");

                if(PetStats.ageStage == 1)
                    ageOffset = 10;
                else
                    ageOffset = 0;

                // The pet stands at x 10 for the sleep and wash categories and at x 80 otherwise.
                // When blinkFlag is false it drops 2 px, from y 50 to 52, and stage 1 raises both
                // positions by 10 px.
                if(menuCategory == sleepCategory || menuCategory == washCategory)
                {
                    if(blinkFlag)
                        graphics.drawImage(ImageLoader.activityImages[0][0], 10, 50 - ageOffset, Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(ImageLoader.activityImages[0][0], 10, 52 - ageOffset, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    if(blinkFlag)
                        graphics.drawImage(ImageLoader.activityImages[0][0], 80, 50 - ageOffset, Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(ImageLoader.activityImages[0][0], 80, 52 - ageOffset, Graphics.TOP | Graphics.LEFT);
                }
            }
            catch(Exception ex)
            {
                graphics.drawString("Cannot load default images", 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("" + ex.getMessage(), 0, 15, Graphics.TOP | Graphics.LEFT);
            }

            // The item list is only drawn while an item list or the eat/buy choice is open
            itemList:
            {
                switch(menuState)
                {
                    // State 1 leaves only this switch, not the labelled block, so the item picture
                    // and name below are still drawn.
                    case 1:
                        break;

                    // Eat is offered only when the selected item's history count is non-zero;
                    // otherwise firstOptionY falls back to Buy. The hand marks whichever option
                    // cursorY points at, and the item is still drawn below.
                    case 2:
                        graphics.setColor(0, 0, 255);
                        if(PetStats.history[selectedItem] != 0)
                        {
                            firstOptionY = eatCursorY;
                            graphics.drawString("Eat?", cursorX + 40, eatCursorY - 1, Graphics.TOP | Graphics.LEFT);
                        }
                        else
                            firstOptionY = buyCursorY;
                        graphics.drawString("Buy?", cursorX + 40, buyCursorY - 1, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(ImageLoader.handImage, cursorX + 25, cursorY, Graphics.TOP | Graphics.LEFT);
                        break;

                    // State 3 is the reset asked for by useSelectedItem and confirmChoice. The
                    // cursor goes back to Buy, the selection to item 0 and the menu to the action
                    // bar, and no item is drawn this frame.
                    case 3:
                        cursorY = buyCursorY;
                        selectedItem = 0;
                        menuState = 0;
                        break itemList;

                    default:
                        break itemList;
                }

                // Chooses the picture and name arrays for menuCategory, indexed by selectedItem.
                // The picture goes at (cursorX - 4, 109) and the name at (10, 193). Each array
                // needs at least itemCount entries, since selectedItem ranges over 0 to itemCount
                // - 1.
                switch(menuCategory)
                {
                    case sleepCategory:
                        graphics.drawImage(ImageLoader.toyImages[selectedItem], cursorX - 4, 109, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString(ImageLoader.foodNames[selectedItem], 10, 193, Graphics.TOP | Graphics.LEFT);
                        break;

                    case washCategory:
                        graphics.drawImage(ImageLoader.brushImages[selectedItem], cursorX - 4, 109, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString(ImageLoader.brushNames[selectedItem], 10, 193, Graphics.TOP | Graphics.LEFT);
                        break;

                    case studyCategory:
                        graphics.drawImage(ImageLoader.showerImages[selectedItem], cursorX - 4, 109, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString(ImageLoader.toyNames[selectedItem], 10, 193, Graphics.TOP | Graphics.LEFT);
                        break;

                    case playCategory:
                        graphics.drawImage(ImageLoader.sportImages[selectedItem], cursorX - 4, 109, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString(ImageLoader.studyNames[selectedItem], 10, 193, Graphics.TOP | Graphics.LEFT);
                        break;

                    case practiceAction:
                        graphics.drawImage(ImageLoader.foodImages[selectedItem], cursorX - 4, 109, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString(ImageLoader.sportNames[selectedItem], 10, 193, Graphics.TOP | Graphics.LEFT);
                        break;

                    // Any other category shows a text placeholder with the index in place of a
                    // picture.
                    default:
                        graphics.drawString("Item " + selectedItem, cursorX - 4, 120, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
        }
        // Drawn on every frame, this marker follows the action-bar cursor at y 100.
        graphics.drawImage(ImageLoader.boidsImage, cursorX + 2, 100, Graphics.TOP | Graphics.LEFT);
        // Death is detected after drawing, so the death message first shows on the following
        // paint. From then on the loop ticks at 300 ms and decay stops.
        if(PetStats.starved || PetStats.sick)
            deathShown = true;
    }

    /**
     * Applies the Eat/Buy choice under the cursor. Eat calls PetStats.sleep with the item, takes
     * one from its history count and plays the food animation; Buy adds one to the count. Every
     * cursor position, matched or not, ends with menuState 3, so the next paint resets the menu.
     */
    public void confirmChoice()
    {
        switch(cursorY)
        {
            case eatCursorY:
                PetStats.sleep(selectedItem);
                // Eat is reachable only after paint has found a non-zero count for this item.
                PetStats.history[selectedItem]--;
                foodAnimating = true;
                break;

            case buyCursorY:
                PetStats.history[selectedItem]++;
                break;

            default:
                break;
        }
        menuState = 3;
    }

    /**
     * Applies the selected item through the category's PetStats method and starts its animation,
     * clamping stats before and after. The pairings are sleep to food, wash to hygiene, study to
     * fun, play to read, and practice to skill. An unknown category changes nothing and leaves
     * menuState as it was.
     */
    public void useSelectedItem()
    {
        PetStats.clampStats();
        switch(menuCategory)
        {
            case sleepCategory:
                PetStats.sleep(selectedItem);
                menuState = 3;
                foodAnimating = true;
                break;

            case washCategory:
                PetStats.wash(selectedItem);
                menuState = 3;
                hygieneAnimating = true;
                break;

            case studyCategory:
                PetStats.study(selectedItem);
                menuState = 3;
                funAnimating = true;
                break;

            case playCategory:
                PetStats.play(selectedItem);
                menuState = 3;
                readAnimating = true;
                break;

            case practiceAction:
                PetStats.practice(selectedItem);
                menuState = 3;
                skillAnimating = true;
                break;

            default:
                break;
        }
        PetStats.clampStats();
    }

    /**
     * Maps the action-bar slot to a category: 5 study, 25 practice, 45 play, 65 sleep, 85 wash. It
     * opens the list, then at once applies the current selectedItem through useSelectedItem, which
     * sets menuState to 3 and starts an animation. Slot 105 instead leaves for a new PetCanvas and
     * skips the item step.
     */
    public void activateMenu()
    {
        switch(cursorX)
        {
            case 5:
                menuCategory = studyCategory;
                menuState = 1;
                break;

            case 25:
                menuCategory = practiceAction;
                menuState = 1;
                break;

            case 45:
                menuCategory = playCategory;
                menuState = 1;
                break;

            case 65:
                menuCategory = sleepCategory;
                menuState = 1;
                break;

            case 85:
                menuCategory = washCategory;
                menuState = 1;
                break;

            // Dropping the cached backgrounds means the next screen runs without them held. paint
            // reloads the current one when this canvas is drawn again.
            case 105:
                for(int index = 0; index < ImageLoader.backgroundImages.length; index++)
                {
                    ImageLoader.backgroundImages[index] = null;
                }
                display.setCurrent(new PetCanvas(midlet));
                return;

            default:
                break;
        }
        // Reached for slots 5 to 85 and for any unmatched cursorX; in the unmatched case the
        // previous menuCategory is used.
        useSelectedItem();
    }

    /**
     * Soft-command handler driven by menuState. On the action bar either command leaves for
     * another screen. In an item list it closes the list and returns to the action bar. In the
     * Eat/Buy choice it goes back to the item list with the cursor on Buy.
     */
    public void commandAction(Command c, Displayable s)
    {
        count++;
        System.out.println("commandAction");
        if(menuState == 0)
        {
            if(c == leftc)
            {
                switchFlag = true;
                menuState = 0;
                midlet.showScreen(midlet.infoMenu);
            }
            else if(c == rightc)
            {
                switchFlag = true;
                menuState = 0;
                // switchFlag was just set to true, so this expression picks infoMenu and both
                // commands lead to the same screen.
                midlet.showScreen(switchFlag ? midlet.infoMenu : midlet.mainMenu);
            }
        }
        else if(menuState == 1)
        {
            // itemCount is refreshed for the category even though the list is closing, and the
            // selection restarts at the first item.
            itemCount = PetStats.actionEffects[0][menuCategory].length;
            selectedItem = 0;
            menuState = 0;
            repaint();
        }
        else if(menuState == 2)
        {
            cursorY = buyCursorY;
            menuState = 1;
            repaint();
        }
    }

    /**
     * Key handler for the same state machine. Each state checks the game action first and then the
     * raw key code. Left/right or 4/6 move the action-bar cursor, up/down or 2/8 move through
     * items or between Eat and Buy, and fire or 5 selects. On the action bar the number keys are
     * read only when the key has no game action.
     */
    public void keyPressed(int keycode)
    {
        System.out.println("gGA= " + getGameAction(keycode));
        count++;
        if(menuState == 0)
        {
            switch(getGameAction(keycode))
            {
                case Canvas.LEFT: // left arrow
                    // With step 1 this test always passes. The cursor moves 20 px and wraps: left
                    // from 5 gives -15, below minX, so it jumps to 105.
                    if(count % step == 0)
                    {
                        count = 0;
                        cursorX -= 20;
                        if(cursorX < minX)
                            cursorX = maxX;
                        repaint();
                    }
                    break;

                // Select opens the slot's menu only while the pet lives. Once it is starved or
                // sick, the same key ends the game and returns to the main menu.
                case Canvas.FIRE: // enter
                    if(!PetStats.starved && !PetStats.sick)
                    {
                        activateMenu();
                        repaint();
                    }
                    else
                    {
                        // Game-over reset, in this order: hide the death message, mark the game
                        // not started so the save below records false, and call
                        // PetStats.recordCharacters. It then overwrites the save with zeros,
                        // replaces the item history with a fresh 20-slot array and switches to the
                        // main menu.
                        deathShown = false;
                        animIdx = 0;
                        PetStats.isStarted = false;
                        PetStats.recordCharacters();
                        new GameStateSaver().save(PetStats.isStarted, 0, 0L, 0L, 0L, 0L, 0L, 0L, 0, 0, 0, 0, 0);
                        PetStats.history = new int[20];
                        display.setCurrent(midlet.mainMenu);
                    }
                    break;

                case Canvas.RIGHT: // right arrow
                    if(count % step == 0)
                    {
                        count = 0;
                        cursorX += 20;
                        // Right from 105 gives 125, above maxX, so the cursor wraps to 5.
                        if(cursorX > maxX)
                            cursorX = minX;
                        repaint();
                    }
                    break;

                default:
                    break;
            }

            // a number key that the device maps to a game action was handled above
            if(getGameAction(keycode) == 0) switch(keycode)
            {
                case Canvas.KEY_NUM4: // 4
                    if(count % step == 0)
                    {
                        count = 0;
                        cursorX -= 20;
                        if(cursorX < minX)
                            cursorX = maxX;
                        repaint();
                    }
                    break;

                // Same as the fire branch above, for keypads where 5 has no game action.
                case Canvas.KEY_NUM5: // 5 = enter
                    if(!PetStats.starved && !PetStats.sick)
                    {
                        activateMenu();
                        repaint();
                    }
                    else
                    {
                        deathShown = false;
                        animIdx = 0;
                        PetStats.isStarted = false;
                        PetStats.recordCharacters();
                        new GameStateSaver().save(PetStats.isStarted, 0, 0L, 0L, 0L, 0L, 0L, 0L, 0, 0, 0, 0, 0);
                        PetStats.history = new int[20];
                        display.setCurrent(midlet.mainMenu);
                    }
                    break;

                case Canvas.KEY_NUM6: // 6
                    if(count % step == 0)
                    {
                        count = 0;
                        cursorX += 20;
                        if(cursorX > maxX)
                            cursorX = minX;
                        repaint();
                    }
                    break;

                default:
                    break;
            }
        }
        else if(menuState == 1)
        {
            // Recomputed on every key, so wrapping follows the current category's item count.
            itemCount = PetStats.actionEffects[0][menuCategory].length;
            switch(getGameAction(keycode))
            {
                case Canvas.UP: // up arrow
                    if(count % step == 0)
                    {
                        count = 0;
                        selectedItem--;
                        // Up from the first item wraps to the last: with 4 items, 0 becomes -1 and
                        // then 3.
                        if(selectedItem < 0)
                            selectedItem = itemCount - 1;
                        repaint();
                    }
                    break;

                case Canvas.FIRE: // enter
                    useSelectedItem();
                    repaint();
                    break;

                case Canvas.DOWN: // down arrow
                    if(count % step == 0)
                    {
                        count = 0;
                        selectedItem++;
                        if(selectedItem > itemCount - 1)
                            selectedItem = 0;
                        repaint();
                    }
                    break;

                default:
                    break;
            }

            switch(keycode)
            {
                case Canvas.KEY_NUM2: // 2
                    if(count % step == 0)
                    {
                        count = 0;
                        selectedItem--;
                        if(selectedItem < 0)
                            selectedItem = itemCount - 1;
                        repaint();
                    }
                    break;

                case Canvas.KEY_NUM5: // 5
                    useSelectedItem();
                    repaint();
                    break;

                case Canvas.KEY_NUM8: // 8
                    if(count % step == 0)
                    {
                        count = 0;
                        selectedItem++;
                        if(selectedItem > itemCount - 1)
                            selectedItem = 0;
                        repaint();
                    }
                    break;

                default:
                    break;
            }
        }
        else if(menuState == 2)
        {
            // Up and down both just toggle cursorY between the two option positions. When Eat is
            // not offered both hold 140, so the cursor stays on Buy.
            switch(getGameAction(keycode))
            {
                case Canvas.UP: // up arrow
                    if(count % step == 0)
                    {
                        count = 0;
                        if(cursorY == firstOptionY)
                            cursorY = secondOptionY;
                        else
                            cursorY = firstOptionY;
                        repaint();
                    }
                    break;

                // Confirms whichever option cursorY points at, then repaints so state 3 is reset.
                case Canvas.FIRE: // enter
                    confirmChoice();
                    repaint();
                    break;

                case Canvas.DOWN: // down arrow
                    if(count % step == 0)
                    {
                        count = 0;
                        if(cursorY == firstOptionY)
                            cursorY = secondOptionY;
                        else
                            cursorY = firstOptionY;
                        repaint();
                    }
                    break;

                default:
                    break;
            }

            switch(keycode)
            {
                case Canvas.KEY_NUM2: // 2
                    if(count % step == 0)
                    {
                        count = 0;
                        if(cursorY == firstOptionY)
                            cursorY = secondOptionY;
                        else
                            cursorY = firstOptionY;
                        repaint();
                    }
                    break;

                case Canvas.KEY_NUM5: // 5
                    confirmChoice();
                    repaint();
                    break;

                case Canvas.KEY_NUM8: // 8
                    if(count % step == 0)
                    {
                        count = 0;
                        if(cursorY == firstOptionY)
                            cursorY = secondOptionY;
                        else
                            cursorY = firstOptionY;
                        repaint();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reports whether a soft command has left this screen since the last clearSwitched.
     */
    public boolean isSwitched()
    {
        return switchFlag;
    }

    public void clearSwitched()
    {
        switchFlag = false;
    }
}

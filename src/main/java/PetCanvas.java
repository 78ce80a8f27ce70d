/*
 * Shows the pet's status screen, runs the timer that ages the pet and decays its stats, and
 * handles keys for a three-slot bottom menu and an end-game confirmation. A background thread
 * calls PetStats.updateAge and applyDecay every 3 seconds and repaints, or only repaints every 200
 * ms once the pet is dead. paint draws either the confirmation prompt or the stat bars, flags
 * death when PetStats reports starvation or sickness, and overlays a saved notice. keyPressed
 * moves the hand cursor along menuX or the arrow along endOption. Those selections either save
 * through GameStateSaver, or reset the game and return to the main menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PetCanvas extends Canvas implements Runnable {
            
    Font font = null;  
    /**
     * A cursor moves only when keyCounter is a multiple of this value; with the value 1 set in the
     * constructor, every press moves it.
     */
    int moveInterval = 0;
    int keyCounter = 0;
    /**
     * menuX takes only the values 15, 55 and 95, stepped by 40; these are the two ends, and the
     * switch in activateSelection matches on exactly these values.
     */
    final int menuLeft = 15;
    final int menuRight = 95;
    int menuX = 0;          
    RunTamagochi midlet = null;
    Display display = null;  
    /**
     * Y position of the arrow in the end prompt: 70 is YES and 85 is NO, matching the rows drawn
     * in paint and the cases in selectEndOption.
     */
    int endOption = 0;
    boolean confirmingEnd = false;
    boolean savedNotice = false;
    /**
     * Static, so the value outlives this instance; paint sets it and the death-confirming key
     * paths clear it.
     */
    static boolean dead = false;
    /**
     * Cycles through 0 to 4, advancing once per repaint while dead.
     */
    static int deathFrame = 0;
    String message = null;
    
    /**
     * These are volatile so the loop in run sees stop and start calls made from the UI thread
     * without locking.
     */
    private volatile boolean stopped = false;
    private volatile boolean running = false;
    private volatile Thread thread = null;   
    static int sleepMs = 0;

    /**
     * A thread is created only when none is registered; stopThread clears the reference, so the
     * next showNotify starts a fresh one.
     */
    public void startThread(){
          
        if (stopped) {
            stopped = false;
        }

        if (thread == null) {
           thread = new Thread(this);
           thread.start();
        }
    }

    /**
     * The old thread is not interrupted; it leaves run after its current sleep, because running is
     * false and stopped is set or the thread reference no longer points to it.
     */
    public void stopThread() {
        stopped = true;
        running = false;
        thread = null;
    }

    public synchronized void resumeUpdates() {
        running = true;
    }

    public void run() {   
        // a thread that a stop and a new start have replaced ends here
        while (!stopped && thread == Thread.currentThread()) {
            // Work happens only while running is true; the outer loop keeps the thread alive
            // between a pause and a resume.
            while (running && thread == Thread.currentThread()) {  
                // A dead pet no longer ages or decays; the shorter 200 ms tick only keeps
                // repainting.
                if(dead){
                    sleepMs = 200;
                }else{
                    sleepMs = 3000;               
                
                    PetStats.updateAge();
                    PetStats.applyDecay();
                }    
                repaint();            
                
                try {
                    // An interrupt is only logged, and the loop carries on with the next tick.
                    Thread.sleep(sleepMs);
                    Thread.yield();                            
                } catch (InterruptedException e) {               
                    e.printStackTrace();
                }

            }
        }
    }
    
    public void hideNotify(){
        stopThread();
    }
 
    public void showNotify(){
        // running is set before the thread starts, so the first pass through run enters the update
        // loop.
        resumeUpdates();
        startThread();
    }
    
    public PetCanvas(RunTamagochi midlet) {
      
        moveInterval = 1;        
        keyCounter = 0;
        // The hand starts on the left slot and the end-prompt arrow starts on YES.
        menuX = menuLeft;    
        endOption = 70;
        message = "";
        
        this.midlet = midlet;         
        display = Display.getDisplay(this.midlet);
    }
    
    public void paint(Graphics g) { 

        g.setFont(Font.getDefaultFont());
        g.setColor(0xffffff);  
        g.fillRect(0, 0, getWidth(), getHeight() + 16);

        // The info background is loaded lazily; code that leaves this screen sets it to null, so
        // it is reloaded on the first paint after returning. If loading fails, the error text is
        // drawn instead.
        if (ImageLoader.infoBackground == null) {
            try {
                ImageLoader.infoBackground = Image.createImage("/I/infoBg.png");                                
            } catch (Exception e) {
                g.drawString("Cannot load info background", 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawString("" + e.getMessage(), 0, 15, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (ImageLoader.infoBackground != null) {
            g.drawImage(ImageLoader.infoBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        
        if(confirmingEnd){
            g.setColor(0xff0000);
            
            // The bold font is replaced at once by the plain one, so all the prompt text is drawn
            // plain.
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(font);

            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);

           g.drawString("About to End the Game.", 3, 10, Graphics.TOP | Graphics.LEFT);
           g.drawString("Ending the game, will ", 3, 25, Graphics.TOP | Graphics.LEFT);
           g.drawString("erase your current data!!", 3, 40, Graphics.TOP | Graphics.LEFT);
            
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);

           g.drawString("Proceed anyway?  ", 35, 55, Graphics.TOP | Graphics.LEFT);
           g.drawString("YES", 70, 70, Graphics.TOP | Graphics.LEFT);
           g.drawString("NO", 70, 85, Graphics.TOP | Graphics.LEFT);
           // The boids image serves as the arrow; its y is endOption, so it sits beside YES at 70
           // or NO at 85.
           g.drawImage(ImageLoader.boidsImage, 55, endOption, Graphics.TOP | Graphics.LEFT);
            
        }
        else{   
              
            g.setColor(0xff0000);
            // ageText is filled by PetStats.updateAge and is drawn in both the living and the dead
            // layouts.
            g.drawString(PetStats.ageText, 45, 15, Graphics.TOP | Graphics.LEFT);    
            
            if(dead) {
                
                    deathFrame++;
                    
                    if(deathFrame == 5){
                        deathFrame = 0;
                    }
                    
                    g.setColor(0x000000);
                    g.fillRect(1, 45, getWidth() - 3, 50);
                    
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    g.setColor(0xffffff);

                    g.drawString(PetStats.petNames[0] + " is death ", 20, 50, Graphics.TOP | Graphics.LEFT);

                    // With both flags set the cause takes two lines; with just one set it takes a
                    // single line.
                    if(PetStats.starved && PetStats.sick){           
                        g.drawString("due to starvation", 18, 65, Graphics.TOP | Graphics.LEFT);
                        g.drawString("and sickness. ", 20, 80, Graphics.TOP | Graphics.LEFT);
                    }else if(PetStats.starved){           
                        g.drawString("due to starvation. ", 20, 65, Graphics.TOP | Graphics.LEFT);
                    }else if(PetStats.sick){
                        g.drawString("due to sickness. ", 20, 65, Graphics.TOP | Graphics.LEFT);                
                    }                    
            
            }else{           

                g.setColor(120);

                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                g.setFont(font);

                g.drawString("Age:", 10, 15, Graphics.TOP | Graphics.LEFT);
                g.drawString("Energy: ", 10, 30, Graphics.TOP | Graphics.LEFT);
                g.drawString("Hygiene: ", 10, 45, Graphics.TOP | Graphics.LEFT);
                g.drawString("Intelligent: ", 10, 60, Graphics.TOP | Graphics.LEFT);            
                g.drawString("Fun: ", 10, 75, Graphics.TOP | Graphics.LEFT);
                g.drawString("Skill: ", 10, 90, Graphics.TOP | Graphics.LEFT);

                g.drawImage(ImageLoader.handImage, menuX, 108, Graphics.TOP | Graphics.LEFT);
                g.drawString(PetStats.petNames[0], 40, 2, Graphics.TOP | Graphics.LEFT);
                
                g.setFont(Font.getDefaultFont());

                // Each bar is colored by band: 85 and up blue, 50-84 green, 35-49 yellow, 15-34
                // (0xff,200,0), below 15 red. The same bands repeat for every stat.
                if(PetStats.energy >= 85){
                    g.setColor(0, 0, 0xff);
                }else if(PetStats.energy >= 50){
                    g.setColor(0, 0xff, 0); 
                }else if(PetStats.energy >= 35){
                    g.setColor(0xff, 0xff, 0);
                } else if(PetStats.energy >= 15){
                    g.setColor(0xff, 200, 0);
                } else {
                    g.setColor(0xff0000);
                }
                
                // Bars start at x 67 with a height of 8. They are drawn out of label order, but
                // each y (32, 47, 62, 77, 92) sits just below its label at 30-90.
                g.fillRect(67, 32, barWidth(PetStats.energy), 8); 
               
                if(PetStats.hygiene >= 85){
                    g.setColor(0, 0, 0xff);
                } else if(PetStats.hygiene >= 50){
                    g.setColor(0, 0xff, 0); 
                } else if(PetStats.hygiene >= 35){
                    g.setColor(0xff, 0xff, 0);
                } else if(PetStats.hygiene >= 15){
                    g.setColor(0xff, 200, 0);
                } else {
                    g.setColor(0xff0000);
                }
                
                g.fillRect(67, 47, barWidth(PetStats.hygiene), 8); 

                if(PetStats.fun >= 85){
                    g.setColor(0, 0, 0xff);
                } else if(PetStats.fun >= 50){
                    g.setColor(0, 0xff, 0); 
                } else if(PetStats.fun >= 35){
                    g.setColor(0xff, 0xff, 0);
                } else if(PetStats.fun >= 15){
                    g.setColor(0xff, 200, 0);
                } else {
                    g.setColor(0xff0000);
                }
                
                g.fillRect(67, 77, barWidth(PetStats.fun), 8);  

                if(PetStats.intelligence >= 85){
                    g.setColor(0, 0, 0xff);
                } else if(PetStats.intelligence >= 50){
                    g.setColor(0, 0xff, 0); 
                } else if(PetStats.intelligence >= 35){
                    g.setColor(0xff, 0xff, 0);
                } else if(PetStats.intelligence >= 15){
                    g.setColor(0xff, 200, 0);
                } else {
                    g.setColor(0xff0000);
                }
                
                g.fillRect(67, 62, barWidth(PetStats.intelligence), 8);             

                if(PetStats.skill >= 85){
                    g.setColor(0, 0, 0xff);
                } else if(PetStats.skill >= 50){
                    g.setColor(0, 0xff, 0); 
                } else if(PetStats.skill >= 35){
                    g.setColor(0xff, 0xff, 0);
                } else if(PetStats.skill >= 15){
                    g.setColor(0xff, 200, 0);
                } else {
                    g.setColor(0xff0000);
                }
                
                g.fillRect(67, 92, barWidth(PetStats.skill), 8); 
            }           
            
            // Death is flagged here in paint rather than in the timer, so the dead layout and the
            // 200 ms tick take effect from the following repaint and loop pass.
            if (PetStats.starved || PetStats.sick) {
                dead = true;
            }        
        }        
        
        // Drawn last, so the notice covers whatever the branches above drew.
        if(savedNotice){
            
            System.out.println("The game has been saved");
            
            g.setColor(0x000000);
            g.fillRect(0, 28, 130, 70);
            
            g.setColor(0xf0f0f0);

            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(font);

            g.drawString("The game has ", 23, 30, Graphics.TOP | Graphics.LEFT);  
            g.drawString("been saved!", 25, 48, Graphics.TOP | Graphics.LEFT); 
            g.drawString("Press any key", 23, 66, Graphics.TOP | Graphics.LEFT); 
            g.drawString("to continue!", 25, 84, Graphics.TOP | Graphics.LEFT);                         
             
        }
    }
    
    /**
     * Maps a 0-100 stat to 0-50 pixels; for example, 73 gives 36 after integer division.
     */
    private int barWidth(int value){
        return value / 2;
    }        

    /**
     * Acts on the slot under the hand: 15 opens a MenuScreen, 95 opens the end prompt and 55 saves
     * the game. Any other menuX value does nothing.
     */
    public void activateSelection() {
        switch (menuX) {
            case menuLeft:
                ImageLoader.infoBackground = null;
                display.setCurrent(new MenuScreen(midlet));
                break;
            case menuRight:
                confirmingEnd = true;
                break;

            case 55:                
                 // isStarted is set before saving, so the stored record marks a game in progress.
                 PetStats.isStarted = true;

                 new GameStateSaver().save(PetStats.isStarted, PetStats.stage, PetStats.birthTime,
                 PetStats.lastSleepTime, PetStats.lastWashTime, PetStats.lastPlayTime,
                 PetStats.lastStudyTime, PetStats.lastPracticeTime, PetStats.energy,
                 PetStats.hygiene, PetStats.intelligence,
                 PetStats.fun, PetStats.skill);

                // Clearing infoBackground makes paint reload it, and savedNotice keeps the overlay
                // up until the next key press.
                ImageLoader.infoBackground = null;
                savedNotice = true;
                repaint();
                break;
        }
                
    }

    public void selectEndOption() {

        switch (endOption) {
            case 70:

                 PetStats.isStarted = false;
                 // The save writes zeros for every scalar stat, but it writes PetStats.history as
                 // it stands; the array is replaced with a fresh zeroed one only afterwards, in
                 // memory.
                 PetStats.recordCharacters();

                 new GameStateSaver().save(PetStats.isStarted, 0, 0, 0, 0, 0,
                 0, 0, 0, 0, 0, 0,
                 0);

                 PetStats.history = new int[20];
                                
                ImageLoader.infoBackground = null;
                display.setCurrent(midlet.mainMenu);
                break;

            case 85:
                // NO just closes the prompt and redraws the status screen.
                confirmingEnd = false;
                repaint();
                     break;

        }        
    }

    public void keyPressed(int keyCode) {

        // Every key bumps the counter, including keys that move nothing; a move resets it to 0.
        keyCounter++;

        // Any key while the notice is shown switches to the menu screen and clears the notice, and
        // the same key is still handled below.
        if(savedNotice){           
            midlet.showScreen(midlet.menuScreen);
            savedNotice = false;
        }

        if (confirmingEnd) {
            // UP and DOWN both toggle between 70 and 85, because there are only two choices.
            switch (getGameAction(keyCode)) {
                case UP:
                    if (keyCounter % moveInterval == 0) {
                        keyCounter = 0;

                        if (endOption == 70) {
                            endOption = 85;
                        } else {
                            endOption = 70;
                        }

                        repaint();
                    }
                    break;
                case DOWN:
                    if (keyCounter % moveInterval == 0) {
                        keyCounter = 0;

                        if (endOption == 70) {
                            endOption = 85;
                        } else {
                            endOption = 70;
                        }

                        repaint();
                    }
                    break;
                case FIRE:
                    selectEndOption();
                    break;
            }

            // a number key that the device maps to a game action was handled above
            if (getGameAction(keyCode) == 0) switch (keyCode) {
                case KEY_NUM2:
                    if (keyCounter % moveInterval == 0) {
                        keyCounter = 0;

                        if (endOption == 70) {
                            endOption = 85;
                        } else {
                            endOption = 70;
                        }

                        repaint();
                    }
                    break;
                case KEY_NUM8:
                    if (keyCounter % moveInterval == 0) {
                        keyCounter = 0;

                        if (endOption == 70) {
                            endOption = 85;
                        } else {
                            endOption = 70;
                        }

                        repaint();
                    }
                    break;
                // Returning here stops the shared number-key switch below from also acting on 5.
                case KEY_NUM5:
                    selectEndOption();
                    return;
            }
        } else {

            switch (getGameAction(keyCode)) {
                case LEFT:
                    if (keyCounter % moveInterval == 0) {
                        keyCounter = 0;

                        // Moving left from 15 gives -25, which wraps round to 95.
                        menuX -= 40;
                        if (menuX < menuLeft) {
                            menuX = menuRight;
                        }                        
                        repaint();
                    }
                    break;
                case RIGHT:
                    if (keyCounter % moveInterval == 0) {
                        keyCounter = 0;
                        // Moving right from 95 gives 135, which wraps round to 15.
                        menuX += 40;
                        if (menuX > menuRight) {
                            menuX = menuLeft;
                        }                               
                        repaint();
                    }
                    break;
                case FIRE:
                    // While the pet is starved or sick, FIRE ends the game whatever slot the hand
                    // is on; otherwise it activates that slot.
                    if(PetStats.starved || PetStats.sick){

                        // dead and deathFrame are static, so they are reset here before leaving
                        // the screen.
                        dead = false;
                        deathFrame = 0;

                        PetStats.isStarted = false;
                        PetStats.recordCharacters();

                        new GameStateSaver().save(PetStats.isStarted, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0,
                        0);

                        PetStats.history = new int[20];

                        ImageLoader.infoBackground = null;
                        display.setCurrent(midlet.mainMenu);
                    }else{
                        activateSelection();
                        repaint();
                    }
                    
                    break;
            }
        }

        // number keys that the device maps to no game action are handled in both modes,
        // but 5 in the end prompt only answers it (above)
        if (getGameAction(keyCode) == 0) switch (keyCode) {
            // Same step and wrap as LEFT.
            case KEY_NUM4:
                if (keyCounter % moveInterval == 0) {
                        keyCounter = 0;
                        menuX -= 40;
                        if (menuX < menuLeft) {
                            menuX = menuRight;
                        }
                        
                        repaint();
                    }
                break;
            case KEY_NUM5:
                // Same as FIRE above: ends the game when starved or sick, and otherwise activates
                // the current slot.
                if(PetStats.starved || PetStats.sick){

                    dead = false;
                    deathFrame = 0;

                    PetStats.isStarted = false;
                    PetStats.recordCharacters();

                    new GameStateSaver().save(PetStats.isStarted, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0,
                    0);

                    PetStats.history = new int[20];

                    ImageLoader.infoBackground = null;
                    display.setCurrent(midlet.mainMenu);
                }else{
                    activateSelection();
                    repaint();
                }
                break;
            // Same step and wrap as RIGHT.
            case KEY_NUM6:
                if (keyCounter % moveInterval == 0) {
                        keyCounter = 0;
                        menuX += 40;
                        if (menuX > menuRight) {
                            menuX = menuLeft;
                        }
                        
                        repaint();
                    }
                break;
        }
    }

}

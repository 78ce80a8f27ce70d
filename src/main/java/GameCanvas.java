/*
 * Shows a splash image while loading runs, then hands control to a menu. Progress reaches the
 * canvas through showMessage. At 100 or more it marks loading complete and arms a Timer whose
 * ResetTask switches screens after three seconds; a key pressed before then cancels that timer and
 * switches at once. Before completion, keys either dismiss the help box or move a cursor position.
 * paint draws the splash and, when showingHelp is set, a boxed help text.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {
  RunTamagochi midlet = null;
  int moveDelay = 1;
  int keyCounter = 0;
  Display display = null;

  int offset = 10;
  int cursorX = 105;
  int minX = 85;
  int maxX = 125;
  boolean showingHelp = false;
  boolean messagePending = false;

  Font font = null;

  private java.util.Timer timer = null;
  boolean loadingComplete = false;
  /**
   * Static, so the last reported percentage is shared by every canvas instance; showMessage writes
   * it and keyPressed reads it.
   */
  static int progress = 0;
  private String message = "";
  private Image splashImage = null;

  public void showNotify() {
      repaint();
  }



  public GameCanvas(RunTamagochi midlet) {
    moveDelay = 1;
    keyCounter = 0;
    offset = 10;
    cursorX = 105;
    minX = 85;
    maxX = 125;
    timer = null;
    loadingComplete = false;
    message = "";
    this.midlet = midlet;

    try {
      splashImage = Image.createImage("/I/splash.png");
    }
    catch(Exception e) {
      e.printStackTrace();
    }

    // The flag is cleared right after a loader is started, so a canvas built while it stays false
    // starts none.
    if (ImageLoader.loaded == true) {
      (new ImageLoader(this)).startLoading();
      ImageLoader.loaded = false;
    }
    display = Display.getDisplay(midlet);
    showingHelp = false;
    messagePending = false;
    repaint();
  }

  public void showMessage(String msg, int progress) {
    message = msg;
    GameCanvas.progress = progress;
    repaint();
    // At 100 or more the canvas is marked complete and the three-second timer is armed; below that
    // the flag stays false, so keys act as menu input.
    if (GameCanvas.progress >= 100) {
      loadingComplete = true;
      scheduleExit();
    }
    else {
      loadingComplete = false;
    }
  }


  public void paint(Graphics g) {
    // Drawn 24 pixels down from the top-left corner; if the image failed to load, only the help
    // box (when shown) is drawn.
    if (splashImage != null) g.drawImage(splashImage, 0, 24, Graphics.TOP|Graphics.LEFT);

      g.setFont(Font.getDefaultFont());
      System.out.println("Painting");
      if (showingHelp) {
      g.setColor(255,255,255);
	  g.fillRect(7, 92, 164, 91);
      g.setColor(0,0,0);
	  g.drawRect(7, 92, 164, 91);
      g.drawString("Tamagochi", 10, 95, 0);
      g.drawString("1.Take care your pet.", 15, 110, 0);
      g.drawString("2.Compete against others,", 15, 125, 0);
      g.drawString(" when it's old enough.", 20, 140, 0);
      g.drawString("3.Pet will die, if you let it", 15, 155, 0);
      g.drawString(" starving or sick.", 20, 170, 0);
      }
      else {
        g.setColor(0,0,0);
        g.setFont( Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      }
    }

  public void keyPressed(int keyCode) {
    // Once loading is complete, any key skips the rest of the wait. The pending timer is cancelled
    // so ResetTask does not switch screens a second time, and the same target as in ResetTask is
    // chosen.
    if (loadingComplete) {
      timer.cancel();
      splashImage = null;
      timer = null;
      midlet.showScreen(PetStats.isStarted ? midlet.infoMenu : midlet.mainMenu);
      return;
    }

    keyCounter++;
    // A key pressed while help or a message is up only dismisses it and does not also move the
    // cursor.
    if (messagePending || showingHelp) {
      messagePending = false;
      showingHelp = false;
      repaint();
      }
    else {
        switch (getGameAction(keyCode)) {
          case UP:
            // With moveDelay 1 the remainder is always 0, so every press moves; a larger delay
            // would move once per that many presses.
            if (keyCounter%moveDelay == 0) {
              keyCounter = 0;
              // Steps of 20 wrap within minX..maxX: from 105, UP gives 85; the next UP gives 65,
              // which is below 85, so it wraps to 125.
              cursorX -= 20;
              if (cursorX < minX) {
                cursorX = maxX;
              }
              repaint();
            }
          break;
          case DOWN:
            if (keyCounter%moveDelay == 0) {
              keyCounter = 0;
              // From 125, DOWN gives 145, which is above 125, so it wraps to 85.
              cursorX += 20;
              if (cursorX > maxX) {
                cursorX = minX;
              }
              repaint();
            }
          break;
          case FIRE:
            if (progress < 100) {
            }
          break;
        }
      }
    }

  private void scheduleExit() {
    ResetTask tt = new ResetTask(this);
    timer = new Timer();
    // 3000 ms: the splash stays three seconds after loading finishes unless a key is pressed
    // first.
    timer.schedule(tt, 3000L);
  }

  /**
   * Runs on the timer's thread, drops the timer and image references, and shows the info menu when
   * a pet is already started, otherwise the main menu.
   */
  static class ResetTask extends TimerTask {
      private final GameCanvas canvas;
      public void run() {
          canvas.timer = null;
          canvas.splashImage = null;
          canvas.midlet.showScreen(PetStats.isStarted ? canvas.midlet.infoMenu : canvas.midlet.mainMenu);
      }

      ResetTask(GameCanvas gameCanvas) {
          canvas = gameCanvas;
      }
  }

}

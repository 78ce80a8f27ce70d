/*
 * Entry point of the MIDlet. The constructor builds two MainMenu instances, loads saved state into
 * PetStats through GameStateSaver, and then initializes both menus. startApp makes a GameCanvas
 * the current screen, and showScreen switches screens through the Display captured in startApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class RunTamagochi extends MIDlet {

	MainMenu mainMenu=null;
	MainMenu infoMenu=null;

	private Display display=null;

	GameCanvas loadingScreen=null;
	MenuScreen menuScreen = null;

	public RunTamagochi() {
		mainMenu=new MainMenu(Strings.getText(0),3,this);
		infoMenu=new MainMenu(Strings.getText(0),3,this);
                // load overwrites this value whenever it gets as far as reading that field, so -1
                // remains only if reading stops earlier.
                PetStats.lastPracticeTime = -1;
                System.out.println("Loading data");

                GameStateSaver save = new GameStateSaver();
                save.load();                
		
                mainMenu.initMenu(this,false);
                infoMenu.initMenu(this,true);
	}
	
	public void startApp() {
           
        new ImageLoader(loadingScreen);
            
        loadingScreen = new GameCanvas(this);        
	
        if (display == null) {
            display = Display.getDisplay(this);
        }
        
        Display.getDisplay(this).setCurrent(loadingScreen); 

	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
           if(menuScreen != null){
               menuScreen = null;
           }
        }

        public void exitApp() { 
     	 try { 
      	    destroyApp(true); 
            notifyDestroyed(); 
       	} catch (Exception ignored) {
           
        } 
    }

	/**
	 * Relies on display having been set by startApp.
	 */
	public void showScreen(Displayable dis) {
   	 	display.setCurrent(dis);
    	}

}

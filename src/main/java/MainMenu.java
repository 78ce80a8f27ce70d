/*
 * Builds the start menu as a form of commands with the splash image appended, and routes each
 * chosen command to an action. initMenu adds Continue only when the midlet's menu screen reports
 * it is switched, or when override is true. commandAction matches the command label, or the
 * selected list item for Select or blank labels, against Strings entries. New game resets every
 * PetStats field and builds a fresh MenuScreen. Instructions and About open forms that come back
 * here, Exit asks the midlet to exit, and Continue resumes or creates the menu screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MainMenu extends Form implements CommandListener {
    private RunTamagochi midlet = null;
    private Command continueCommand = null;
    private Command newGameCommand = null;
    private Command instructionsCommand = null;
    private Command optionsCommand = null;
    private Command aboutCommand = null;
    private Command selectCommand = null;
    private Command exitCommand = null;
    Image splashImage = null;

    public MainMenu(String title, int listtype, RunTamagochi midlet) {
        super(title);
        continueCommand = new Command(Strings.getText(11), Command.SCREEN, 1);
        newGameCommand = new Command(Strings.getText(12), Command.SCREEN, 2);
        instructionsCommand = new Command(Strings.getText(15), Command.SCREEN, 3);
        optionsCommand = new Command(Strings.getText(13), Command.SCREEN, 4);
        aboutCommand = new Command(Strings.getText(16), Command.SCREEN, 6);
        selectCommand = new Command("Select", Command.SCREEN, 7);
        exitCommand = new Command(Strings.getText(17), Command.BACK, 8);
        splashImage = null;

        // The midlet field is only assigned inside initMenu, so this call is what makes
        // commandAction usable.
        init(midlet);

        Image temp = null;


        try {
            temp = Image.createImage("/I/splash.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If the image cannot be loaded, the form holds nothing but its commands.
        if (temp != null) {
            this.append(temp);
        }
    }

    public void init(RunTamagochi midlet) {
        initMenu(midlet, false);
    }


    /**
     * Calling this again re-adds the same Command objects; MIDP ignores a command already on the
     * screen, so only a newly allowed Continue appears.
     */
    public void initMenu(RunTamagochi midlet, boolean override) {
        System.out.println("initalizing menu........paused = " +
                           ((midlet.menuScreen != null) &&
                            (midlet.menuScreen.isSwitched())));
        this.midlet = midlet;
        this.setCommandListener(this);

        // "Continue" is only offered when a game is paused or when forced
        if (((midlet.menuScreen != null) && (midlet.menuScreen.isSwitched())) ||
            override) {
            this.addCommand(continueCommand);
        }

        this.addCommand(newGameCommand);
        this.addCommand(instructionsCommand);
        this.addCommand(aboutCommand);
        this.addCommand(exitCommand);
    }

    public void commandAction(Command c, Displayable d) {
        String command = "";
        System.out.println(c.getLabel().toLowerCase());
        // A Select or blank-label command reads the chosen item from the source screen, which must
        // then be a List, or the cast throws ClassCastException.
        if (c.getLabel().toLowerCase().equals("select") ||
            c.getLabel().toLowerCase().trim().equals("")) {
            List elements = (List) d;
            command = elements.getString(elements.getSelectedIndex());
        } else {
            command = c.getLabel();
        }

        // Resets the pet to a newborn: stage 0, every score 0, a fresh 20-slot history, no starved
        // or sick state, and every last-action time taken from the current clock.
        if (command.equals(Strings.getText(12))) { // new game
            PetStats.stage = 0;
            PetStats.birthTime = System.currentTimeMillis();
            PetStats.energy = 0;
            PetStats.hygiene = 0;
            PetStats.intelligence = 0;
            PetStats.fun = 0;
            PetStats.skill = 0;
            PetStats.history = new int[20];
            PetStats.lastSleepTime = System.currentTimeMillis();
            PetStats.lastWashTime = System.currentTimeMillis();
            PetStats.lastPlayTime = System.currentTimeMillis();
            PetStats.lastStudyTime = System.currentTimeMillis();
            PetStats.lastPracticeTime = System.currentTimeMillis();
            PetStats.starved = false;
            PetStats.sick = false;
            PetStats.lowEnergyCount = 0;
            PetStats.lowHygieneCount = 0;
            splashImage = null;

            // A new MenuScreen replaces any paused one, so the previous game's screen is dropped.
            midlet.menuScreen = new MenuScreen(midlet);
            midlet.showScreen(midlet.menuScreen);
        } else if (command.equals(Strings.getText(13))) { // options

        } else if (command.equals(Strings.getText(15))) { // instructions

            // Instructions and About forms are built fresh on each choice and get this menu as
            // their back target.
            midlet.showScreen(new InstructionsScreen(Strings.getText(15), midlet, this));
        } else if (command.equals(Strings.getText(16))) { // about
            midlet.showScreen(new AboutScreen(Strings.getText(16), midlet, this));

        } else if (command.equals(Strings.getText(17))) { // exit
            midlet.exitApp();
        }
        else if (command.equals(Strings.getText(11))) { // continue
            // Continue resumes the existing screen after clearing its switched mark. With no
            // screen yet it builds a new MenuScreen without resetting PetStats, unlike New game.
            if (midlet.menuScreen != null) {
                midlet.menuScreen.clearSwitched();
                midlet.showScreen(midlet.menuScreen);
            }
            else {
                midlet.menuScreen = new MenuScreen(midlet);
                midlet.showScreen(midlet.menuScreen);
            }
        }
    }
}

/*
 * Shows a form with the about text from Strings entry 40 and one back command. Choosing that
 * command asks the midlet to show the menu that opened this screen again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class AboutScreen extends Form implements CommandListener {
    private Command backCommand = null;
    private RunTamagochi midlet = null;
    private MainMenu parentMenu = null;

    public AboutScreen(String title, RunTamagochi midlet, MainMenu parent) {
        super(title);
        backCommand = new Command(Strings.getText(1), Command.BACK, 2);
        this.midlet = midlet;
        parentMenu = parent;
        this.addCommand(backCommand);
        this.setCommandListener(this);
        this.append(Strings.getText(40));
    }


    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            midlet.showScreen(parentMenu);
        }
    }
}

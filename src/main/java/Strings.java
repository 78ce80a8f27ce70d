/**
 * Maps fixed integer keys to the English texts used for menus, commands and info screens. Screens
 * build command labels with getText and compare chosen labels against the same results, so editing
 * a string changes both the label and its match. Any unlisted key, such as 2 or 18, returns "Not
 * Available".
 */
public class Strings {
   public static String getText(int index) {
     switch (index) {
       case 0:
         return "MyPet";
       case 1:
         return "Back";
       case 11:
         return "Continue";
       case 12:
         return "New game";
       case 13:
         return "Options";
       case 14:
         return "Best times";
       case 15:
         return "Instructions";
       case 16:
         return "About";
       case 17:
         return "Exit";

       case 20:
         return "Level";
       case 21:
         return "Sounds";
       case 22:
         return "Vibra";
       case 30:
         return "More";

       // Entry 40 is the about text and entry 41 the instructions text, each appended whole to its
       // form.
       case 40:
          return (" MyPet v1.1\n Copyright" + '\u00a9' + " 2003 by PetWorks\n" +
          " http:\\\\www.petworks.example");

       case 41:
         return "To start a game, select 'New game' from the options list. \n" +
                "The objective of the game is to take care your pet. " +
                "Your pet will die if you let it starving or sick. \n\n" +
                "Controls:\n" +
                "Move the joystick left, right, up, and down to navigate. " +
                "Keys <2>,<4>,<6> and <8> work in the same direction as the joystick. " +
                "Press the joystick or the <5> key to execute an action. ";

       case 42:
         return "The game has been saved!";

       default:
         return "Not Available";
     }
   }
}

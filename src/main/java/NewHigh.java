/*
 * Form that asks for a name of up to 5 characters. Ok stores clix.score with that name in
 * scoreList, sets gameState to 12, resets gameTicker and shows the canvas again; Clear empties the
 * field.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NewHigh extends Form implements CommandListener {
  private ClixN clix;
  private Display display;
  private Command okCmd = new Command("Ok", Command.SCREEN, 1);
  private Command clearCmd = new Command("Clear", Command.SCREEN, 2);
  TextField textField;
  Form form;

  public NewHigh(ClixN g, Display d) {
    super("New High!");
    clix = g;
    display = d;
    // The maximum length is 5 characters, and constraint 0 allows any text.
    textField = new TextField("Your name?", "", 5, 0);
    append(textField);
    addCommand(okCmd);
    addCommand(clearCmd);
    setCommandListener(this);
  }

  public void commandAction(Command c, Displayable d) {
    if (c == okCmd) {
      clix.scoreList.setNewScore(clix.score, textField.getString());
      clix.gameState = 12;
      clix.gameTicker = 0;
      display.setCurrent(clix.canvas);
    } else if (c == clearCmd)
      textField.setString("");
  }
}

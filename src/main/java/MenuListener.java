/*
 * Attaches Help, About and Exit commands to a displayable and handles their selection through one
 * listener. Choosing Exit shuts the midlet down by calling destroyApp and then notifyDestroyed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

class MenuListener implements CommandListener {

    /**
     * Each call creates a new listener, and setCommandListener replaces any listener the
     * displayable already had.
     */
    static void install(Pinball60 midlet, Displayable d) {
        MenuListener menuListener = new MenuListener(midlet);
        d.addCommand(menuListener.helpCommand);
        d.addCommand(menuListener.aboutCommand);
        d.addCommand(menuListener.exitCommand);
        d.setCommandListener(menuListener);
    }

    private Pinball60 midlet;

    /**
     * Priorities 1001 to 1003 order these commands among the screen's own commands, since lower
     * values rank as more important.
     */
    private Command helpCommand = new Command("Help", Command.SCREEN, 1001);
    private Command aboutCommand = new Command("About", Command.SCREEN, 1002);
    private Command exitCommand = new Command("Exit", Command.EXIT, 1003);

    MenuListener(Pinball60 midlet) {
        this.midlet = midlet;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == helpCommand) {
            return;
        }
        if (command == aboutCommand) {
            return;
        }
        try {
            // destroyApp runs first so the canvas is stopped before notifyDestroyed tells the
            // platform the midlet has ended.
            if (command == exitCommand) {
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
            }
        } catch (MIDletStateChangeException e) {
        }
    }

}

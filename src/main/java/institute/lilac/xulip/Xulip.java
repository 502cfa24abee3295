/*
 * MIDlet entry point that owns the display, controller and auth store, which the views reach
 * through this object. On start it reuses a stored token and shows week selection. It shows
 * account setup when no record exists or stored-token authentication throws.
 */
package institute.lilac.xulip;

import institute.lilac.xulip.views.AccountSetup;
import institute.lilac.xulip.views.WeekSelection;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

public class Xulip extends MIDlet implements CommandListener {
    public final Display display = Display.getDisplay(this);
    public ZermeloController zermeloController = new ZermeloController(this);
    public AuthStore authStore;

    public Xulip() throws RecordStoreException {
        // If the record store cannot be opened, the constructor throws and the MIDlet is not
        // created.
        authStore = new AuthStore();
    }

    public void startApp() {
        if (authStore.recordsExist()) {
            try {
                // An expired token, a failed request or an unreadable record all throw here, and
                // each of them falls through to AccountSetup.
                zermeloController.authenticate();
                display.setCurrent(new WeekSelection(this));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Could not authenticate using built-in credentials.");
            }
        }

        display.setCurrent(new AccountSetup(this));
    }

    public void destroyApp(boolean unconditional) {
        // The token is already stored at login, so nothing needs saving before exit.
        notifyDestroyed();
    }

    public void pauseApp() {
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.EXIT) {
            destroyApp(true);
        }
    }
}

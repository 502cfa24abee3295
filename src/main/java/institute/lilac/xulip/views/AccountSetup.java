/*
 * Login form with a portal name field and a partner code field. Login starts a thread that
 * exchanges the code through the controller, then shows week selection, or an alert with the
 * exception if that fails. Exit destroys the MIDlet.
 */
package institute.lilac.xulip.views;

import institute.lilac.xulip.Xulip;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public class AccountSetup extends Form implements CommandListener {
    private Xulip xulip;
    /**
     * startLogin reads these with get(0) and get(1), so portal name must stay first and partner
     * code second, matching the order of append.
     */
    private Item[] items = new Item[] {
            new TextField("Portal Name", "", 256, TextField.ANY),
            new TextField("Partner Code", "", 256, TextField.EMAILADDR)
    };

    public AccountSetup(Xulip xulip) {
        super("Account Setup");
        this.xulip = xulip;

        for (int i=0; i < items.length; i++) {
            append(items[i]);
        }

        addCommand(new Command("Login", Command.OK, 1));
        addCommand(new Command("Exit", Command.EXIT, 1));
        setCommandListener(this);
    }

    private void startLogin() {
        TextField portalName = (TextField) get(0);
        TextField partnerCode = (TextField) get(1);

        try {
            // The partner code comes first and the portal name second, matching the order of
            // authenticate's parameters.
            xulip.zermeloController.authenticate(partnerCode.getString(), portalName.getString());
            xulip.display.setCurrent(new WeekSelection(xulip));
        } catch (Exception e) {
            Alert alert = new Alert("Error while authenticating");
            alert.setString(e.getClass() + ": " + e.getMessage());
            // Setting an Alert as current with no next screen returns the display to this form
            // afterwards, so the user can correct the fields.
            xulip.display.setCurrent(alert);
            e.printStackTrace();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // Login runs on its own thread, so the event thread stays free for the screen and any
        // network permission prompt.
        if (command.getCommandType() == Command.OK)
            new Thread() {
                public void run() {
                    startLogin();
                }
            }.start();
        if (command.getCommandType() == Command.EXIT)
            xulip.destroyApp(true);
    }
}

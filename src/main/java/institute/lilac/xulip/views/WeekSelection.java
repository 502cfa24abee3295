package institute.lilac.xulip.views;

import institute.lilac.xulip.Xulip;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Implicit list of weeks 1 to 52. Picking one fetches that week and opens its first day.
 */
public class WeekSelection extends List implements CommandListener {
    private Xulip xulip;

    public WeekSelection(Xulip xulip) {
        super("Week Selection", List.IMPLICIT);
        this.xulip = xulip;

        for (int i = 1; i <= 52; i++) {
            append("Week " + i, null);
        }

        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        System.out.println(getSelectedIndex()+1);
        System.out.println(new Date(System.currentTimeMillis()));
        // The request runs on its own thread, so the event thread stays free for the screen and
        // any network permission prompt.
        new Thread() {
            public void run() {
                try {
                    xulip.display.setCurrent(
                            new DayOverview(
                                    1,
                                    xulip,
                                    xulip.zermeloController.getWeekAppointments(
                                            (1900+new Date(System.currentTimeMillis()).getYear()) +
                                            "" + (getSelectedIndex()+1)
                                    )
                            )
                    );
                } catch (Exception e) {
                    // A failure shows the exception class and message in an alert, after which the
                    // week list returns.
                    Alert alert = new Alert("Error while loading week");
                    alert.setString(e.getClass() + ": " + e.getMessage());
                    xulip.display.setCurrent(alert);
                    e.printStackTrace();
                }
            }
        }.start();
    }
}

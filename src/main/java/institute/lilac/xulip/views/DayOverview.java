/*
 * Lists one weekday's appointments from a loaded week, keeping those whose start falls on that
 * day, each shown as a "start - end" line. dayAppointments holds the matching appointments in list
 * order, so a selected index maps straight to its appointment. Select opens AppointmentInfo, Next
 * builds the following weekday from the same week data without a new request, and Weeks goes back
 * to week selection.
 */
package institute.lilac.xulip.views;

import institute.lilac.xulip.Utils;
import institute.lilac.xulip.Xulip;
import institute.lilac.xulip.types.Appointment;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class DayOverview extends List implements CommandListener {
    private Xulip xulip;
    private int day;
    private Appointment[] weekAppointments;
    private Appointment[] dayAppointments;

    public DayOverview(int day, Xulip xulip, Appointment[] weekAppointments) {
        super(Utils.getDayString(day), List.IMPLICIT);
        this.weekAppointments = weekAppointments;
        this.xulip = xulip;
        this.day = day;

        Vector vector = new Vector();

        for(int i = 0; i < weekAppointments.length; i++) {
            Appointment appointment = weekAppointments[i];

            // Date.getDay counts Sunday as 0, so day 1 is Monday.
            if (appointment.start.getDay() == day) {
                append(Utils.dateToStringTime(appointment.start) + " - " +
                        Utils.dateToStringTime(appointment.end), null);
                // Appending to the list and the vector in the same step keeps list index i equal
                // to dayAppointments index i.
                vector.add(appointment);
            }
        }

        dayAppointments = (Appointment[]) vector.toArray(new Appointment[0]);

        addCommand(new Command("Weeks", Command.BACK, 2));
        addCommand(new Command("Next", Command.OK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        System.out.println(command.getCommandType());
        // The implicit list's select command has type SCREEN. A day without lessons has nothing
        // to select.
        if (command.getCommandType() == Command.SCREEN && getSelectedIndex() != -1) {
            xulip.display.setCurrent(new AppointmentInfo(
                    dayAppointments[getSelectedIndex()],
                    this,
                    xulip
            ));
        }

        if (command.getCommandType() == Command.OK) {
            // Days cycle from Monday to Friday, and 5 wraps to 1, so Friday leads to Monday. Views
            // start at day 1, so weekend days are never shown.
            xulip.display.setCurrent(new DayOverview(
                    day == 5 ? 1 : day + 1,
                    xulip,
                    weekAppointments
            ));
        }

        if (command.getCommandType() == Command.BACK) {
            // A new WeekSelection is built, so the week list starts over with no selection kept.
            xulip.display.setCurrent(new WeekSelection(xulip));
        }
    }
}

/*
 * Read-only form showing one appointment's teachers, locations, subjects and start and end times,
 * titled by its start time. It keeps the DayOverview that opened it, so Back returns to that same
 * list instead of building a new one.
 */
package institute.lilac.xulip.views;

import institute.lilac.xulip.Utils;
import institute.lilac.xulip.Xulip;
import institute.lilac.xulip.types.Appointment;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class AppointmentInfo extends Form implements CommandListener {
    private Xulip xulip;
    private DayOverview dayOverview;

    public AppointmentInfo(Appointment appointment, DayOverview dayOverview, Xulip xulip) {
        super(Utils.dateToStringTime(appointment.start));
        this.xulip = xulip;
        this.dayOverview = dayOverview;

        append(new StringItem("Teachers", Utils.arrayToString(appointment.teachers)));
        append(new StringItem("Locations", Utils.arrayToString(appointment.locations)));
        append(new StringItem("Subjects", Utils.arrayToString(appointment.subjects)));
        append(new StringItem("Start", Utils.dateToStringTime(appointment.start)));
        append(new StringItem("End", Utils.dateToStringTime(appointment.end)));
        addCommand(new Command("Back", Command.BACK, 2));
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.BACK) {
            // Reshowing the stored instance keeps the day's list and its selected entry without
            // filtering the week again.
            xulip.display.setCurrent(dayOverview);
        }
    }
}

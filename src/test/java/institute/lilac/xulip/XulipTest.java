/*
 * Runs the app end to end against the local HTTPS portal. All tests share one static MIDlet, and
 * its controller is wrapped so that each request records the thread that made it. The helpers fill
 * in screens, fire commands straight into their listeners and then wait on the display's serial
 * queue. Later tests depend on the record store keeping the token from earlier logins and on the
 * lessons the portal serves for CODE.
 */
package institute.lilac.xulip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import institute.lilac.xulip.exceptions.ZermeloApiError;
import institute.lilac.xulip.types.Appointment;
import institute.lilac.xulip.types.AuthToken;
import institute.lilac.xulip.views.AccountSetup;
import institute.lilac.xulip.views.AppointmentInfo;
import institute.lilac.xulip.views.WeekSelection;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

import org.json.me.JSONException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import zportal.PortalServer;

/**
 * Starts the stand-in portal and the MIDlet once, headless, and drives each screen through its
 * commandAction. The tests run in their numbered order: the first needs the empty record store and
 * the last ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XulipTest {
    /**
     * The portal's data file must list this code, or every login that uses it fails.
     */
    private final static String CODE = "123456789012";
    private static Xulip xulip;
    /**
     * The thread that made the last login or week request.
     */
    private static Thread requestThread;

    @BeforeClass
    public static void start() throws Exception {
        PortalServer.main(new String[0]);
        // The in-memory record store starts empty, which test1 relies on. The system class loader
        // loads Xulip, so the cast below finds the same class.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", Xulip.class.getName()});
        xulip = (Xulip) MIDletBridge.getCurrentMIDlet();
        // Let startApp's first screen appear before the controller is swapped.
        settle();
        // Delegates unchanged and only notes the calling thread, so tests can check that requests
        // leave the test thread.
        xulip.zermeloController = new ZermeloController(xulip) {
            public void authenticate(String partnerCode, String portalName) throws ZermeloApiError, IOException, RecordStoreException, JSONException {
                requestThread = Thread.currentThread();
                super.authenticate(partnerCode, portalName);
            }

            public Appointment[] getWeekAppointments(String week) throws IOException, JSONException {
                requestThread = Thread.currentThread();
                return super.getWeekAppointments(week);
            }
        };
    }

    private static Displayable current() {
        return xulip.display.getCurrent();
    }

    /**
     * Display.setCurrent only queues the change; this waits until the queue has reached it.
     */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        xulip.display.callSerially(done::countDown);
        // A timeout returns false without failing, and the assertions that follow catch a display
        // that never caught up.
        done.await(10, TimeUnit.SECONDS);
    }

    private static void show(Displayable screen) throws InterruptedException {
        xulip.display.setCurrent(screen);
        settle();
    }

    /**
     * Builds a bare command of the given type and calls the screen's listener directly, bypassing
     * any key press.
     */
    private static void act(int commandType) throws InterruptedException {
        Displayable screen = current();
        ((CommandListener) screen).commandAction(new Command("", commandType, 1), screen);
        // Login and week requests run on their own thread; this waits until the screen changes.
        settle();
        // Polls up to 100 times at 50 ms, about five seconds. If the screen never changes, the
        // helper simply returns after that.
        for (int i = 0; i < 100 && current() == screen; i++) {
            Thread.sleep(50);
            settle();
        }
    }

    /**
     * Field 0 takes the portal name and field 1 the partner code. The name "demo" ends up in the
     * stored token.
     */
    private static void login(Form setup, String code) throws InterruptedException {
        show(setup);
        ((TextField) setup.get(0)).setString("demo");
        ((TextField) setup.get(1)).setString(code);
        act(Command.OK);
    }

    private static List openWeek() throws InterruptedException {
        // Entry 9 of the week list is the week whose Monday rows the tests expect from the portal
        // data.
        login(new AccountSetup(xulip), CODE);
        ((List) current()).setSelectedIndex(9, true);
        act(Command.SCREEN);
        return (List) current();
    }

    /**
     * Gives the title, a colon and each entry after a space, e.g. "Monday: 08:30 - 09:20 …".
     */
    private static String rows(List list) {
        String rows = list.getTitle() + ":";
        for (int i = 0; i < list.size(); i++) {
            rows += " " + list.getString(i);
        }
        return rows;
    }

    @Test
    public void test1OpensAccountSetupWithoutToken() {
        assertTrue(current() instanceof AccountSetup);
        assertEquals("Account Setup", current().getTitle());
    }

    @Test
    public void test2LoginStoresTokenOrAlertsOnWrongCode() throws Exception {
        Form setup = new AccountSetup(xulip);
        // The portal knows no code "000" and answers HTTP 400, and that status must show in the
        // alert text.
        login(setup, "000");
        Alert alert = (Alert) current();
        assertEquals("Error while authenticating", alert.getTitle());
        assertTrue(alert.getString(), alert.getString().contains("400"));

        login(setup, CODE);
        // The login must have run on another thread than the test's.
        assertNotSame(Thread.currentThread(), requestThread);
        assertTrue(current() instanceof WeekSelection);
        assertEquals("demo", xulip.authStore.getAuthToken().portalName);
    }

    @Test
    public void test3OpensOnStoredTokenUntilItExpires() throws Exception {
        login(new AccountSetup(xulip), CODE);
        // Calling startApp again opens on whatever token is stored.
        xulip.startApp();
        settle();
        assertTrue(current() instanceof WeekSelection);

        // A token that expired a second ago must send startApp back to account setup.
        xulip.authStore.writeRecord(new AuthToken("old", System.currentTimeMillis() - 1000, "demo"));
        xulip.startApp();
        settle();
        assertTrue(current() instanceof AccountSetup);
    }

    @Test
    public void test4PickingAWeekShowsMonday() throws Exception {
        assertEquals("Monday: 08:30 - 09:20 09:20 - 10:10 10:30 - 12:10", rows(openWeek()));
        assertNotSame(Thread.currentThread(), requestThread);
    }

    @Test
    public void test5NextStepsThroughTheWeekAndWeeksGoesBack() throws Exception {
        openWeek();
        // Each OK steps one weekday ahead. After Friday it wraps round to Monday.
        act(Command.OK);
        assertEquals("Tuesday: 08:30 - 09:20 11:20 - 12:10", rows((List) current()));
        act(Command.OK);
        act(Command.OK);
        act(Command.OK);
        assertEquals("Friday: 10:30 - 11:20", rows((List) current()));
        act(Command.OK);
        assertEquals("Monday: 08:30 - 09:20 09:20 - 10:10 10:30 - 12:10", rows((List) current()));

        act(Command.BACK);
        assertTrue(current() instanceof WeekSelection);
    }

    @Test
    public void test6LessonShowsDetailsAndBackReturnsToTheDay() throws Exception {
        List monday = openWeek();
        // Entry 2 is the 10:30 to 12:10 lesson.
        monday.setSelectedIndex(2, true);
        act(Command.SCREEN);
        Form info = (AppointmentInfo) current();
        String details = info.getTitle();
        for (int i = 0; i < info.size(); i++) {
            details += " " + ((StringItem) info.get(i)).getText();
        }
        assertEquals("10:30 vrie, dekp lab1, lab2 nat, sk 10:30 12:10", details);

        act(Command.BACK);
        // BACK must return the same List object, not a rebuilt one.
        assertSame(monday, current());
    }

    @Test
    public void test7ExitEndsTheMidlet() throws Exception {
        AccountSetup setup = new AccountSetup(xulip);
        show(setup);
        // Not act: the ended MIDlet's display no longer runs what is queued on it.
        setup.commandAction(new Command("Exit", Command.EXIT, 1), setup);
        // Once exited, the MIDlet is no longer the bridge's current one.
        assertNotSame(xulip, MIDletBridge.getCurrentMIDlet());
    }
}

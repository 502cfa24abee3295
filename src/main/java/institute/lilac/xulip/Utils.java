/*
 * Stateless helpers that turn parsed JSON arrays and Date values into the text the screens show;
 * the only shared data is the constant table of day names.
 */
package institute.lilac.xulip;

import java.util.Date;

import org.json.me.JSONArray;
import org.json.me.JSONException;

/**
 * Static helpers shared by the views and types.
 */
public class Utils {
    /**
     * Indexed by Date.getDay, so Sunday comes first; any index outside 0 to 6 makes getDayString
     * throw ArrayIndexOutOfBoundsException.
     */
    private final static String[] DAYS = new String[] {
            "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
    };

    public static String[] jsonArrayToStringArray(JSONArray jsonArray) throws JSONException {
        String[] strings = new String[jsonArray.length()];

        for (int i = 0; i < strings.length; i++) {
            // Each element must already be a String: a number or nested object throws
            // ClassCastException. An empty array gives an empty result.
            strings[i] = (String) jsonArray.get(i);
        }

        return strings;
    }

    /**
     * The time of day as zero-padded HH:MM, e.g. 08:30.
     */
    public static String dateToStringTime(Date date) {
        // These Date getters read the hour and minute in the default time zone.
        int hours = date.getHours();
        int minutes = date.getMinutes();

        // Only values below 10 get a leading zero, so 8 hours and 5 minutes give "08:05".
        return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes;
    }

    public static String arrayToString(String[] array) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < array.length; i++) {
            // The separator goes before every element but the first, so {"a","b"} gives "a, b" and
            // an empty array gives "".
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(array[i]);
        }

        return buffer.toString();
    }

    /**
     * day is a Date.getDay number, Sunday being 0.
     */
    public static String getDayString(int day) {
        return DAYS[day];
    }
}

/*
 * Holds one lesson's subjects, teachers, locations and start and end times. It is built either
 * from given values or from one element of the schedule's appointments JSON array.
 */
package institute.lilac.xulip.types;

import institute.lilac.xulip.Utils;

import java.util.Date;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Appointment {
    public final String[] subjects;
    public final String[] teachers;
    public final String[] locations;
    public final Date start;
    public final Date end;

    public Appointment(String[] subjects, String[] teachers, String[] locations, Date start, Date end) {
        this.subjects = subjects;
        this.teachers = teachers;
        this.locations = locations;
        this.start = start;
        this.end = end;
    }

    public Appointment(JSONObject json) throws JSONException {
        this.subjects = Utils.jsonArrayToStringArray((JSONArray) json.get("subjects"));
        this.teachers = Utils.jsonArrayToStringArray((JSONArray) json.get("teachers"));
        this.locations = Utils.jsonArrayToStringArray((JSONArray) json.get("locations"));
        // The API gives times in seconds, but Date takes milliseconds. For example, 60 becomes new
        // Date(60000).
        this.start = new Date(json.getLong("start")*1000);
        this.end = new Date(json.getLong("end")*1000);
    }
}

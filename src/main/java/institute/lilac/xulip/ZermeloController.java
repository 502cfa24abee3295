/*
 * Calls a school's API on the host built from the portal name. One authenticate overload trades a
 * partner code for an access token and stores it. The other reloads the stored token. Both then
 * fetch the student code. getWeekAppointments needs the authToken and studentCode fields set by
 * authenticate, so authenticate must succeed first or authToken is null. Each reply goes through
 * throwError before its data is read.
 */
package institute.lilac.xulip;

import institute.lilac.xulip.exceptions.AccessTokenExpiredError;
import institute.lilac.xulip.exceptions.ZermeloApiError;
import institute.lilac.xulip.types.Appointment;
import institute.lilac.xulip.types.AuthToken;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ZermeloController {
    private AuthToken authToken;
    private boolean hasAuthenticated;
    private String studentCode;
    private Xulip xulip;

    public ZermeloController(Xulip xulip) {
        this.xulip = xulip;
    }

    private boolean hasErrorOccurred(JSONObject json) throws JSONException {
        if (json.has("response")) {
            // The API's JSON carries its own status under response.status, and any value other
            // than 200 counts as an error. A reply with no "response" key, such as the token reply
            // with access_token at the top level, counts as success.
            return ((Number) ((JSONObject) json.get("response")).get("status")).intValue() != HttpConnection.HTTP_OK;
        } else {
            return false;
        }
    }

    /**
     * Throws ZermeloApiError with response.message when the JSON status is not 200. A malformed
     * JSON body only prints the JSONException and returns without throwing.
     */
    private void throwError(JSONObject json) {
        try {
            if (hasErrorOccurred(json)) {
                throw new ZermeloApiError(
                        (String) ((JSONObject) json.get("response")).get("message")
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getStudentCode() throws IOException, JSONException {
        String base_url = "https://" + authToken.portalName + ".zportal.nl";
        HttpsRequest httpsRequest = new HttpsRequest(base_url + "/api/users/~me?fields=code", "GET");
        httpsRequest.addHeader(
                "Authorization",
                "Bearer " + authToken.token
        );
        JSONObject jsonObject = new JSONObject(httpsRequest.getBody().toString());
        throwError(jsonObject);

        // The first element of response.data holds the requested user fields. Its code names the
        // student in later schedule requests.
        JSONObject data = (JSONObject) ((JSONArray) ((JSONObject) jsonObject.get("response")).get("data")).get(0);
        return (String) data.get("code");
    }

    public void authenticate() throws RecordStoreException, IOException, ClassNotFoundException, JSONException {
        authToken = xulip.authStore.getAuthToken();

        Date expiryDate = new Date(authToken.expiresAt);
        // expiresAt is in epoch milliseconds. A token past that time throws before any network
        // call.
        if (expiryDate.before(new Date(System.currentTimeMillis()))) {
            throw new AccessTokenExpiredError();
        }

        hasAuthenticated = true;
        studentCode = getStudentCode();
    }

    public void authenticate(String partnerCode, String portalName) throws ZermeloApiError, IOException, RecordStoreException, JSONException {
        String base_url = "https://" + portalName + ".zportal.nl";
        HttpsRequest httpsRequest = new HttpsRequest(base_url + "/api/oauth/token?code=" + partnerCode, "POST");

        JSONObject jsonObject = new JSONObject(httpsRequest.getBody().toString());
        throwError(jsonObject);

        String accessToken = (String) jsonObject.get("access_token");
        // expires_in is in seconds. For example, 3600 becomes 3600000 ms, added to the current
        // time to give expiresAt.
        long expiresIn = jsonObject.getLong("expires_in") * 1000;
        authToken = new AuthToken(accessToken, System.currentTimeMillis() + expiresIn, portalName);
        // The token is stored before the student code request, so it is saved even if that request
        // throws.
        xulip.authStore.writeRecord(authToken);

        hasAuthenticated = true;
        studentCode = getStudentCode();
    }

    public Appointment[] getWeekAppointments(String week) throws IOException, JSONException {
        // The week string is passed into the query unchanged, and the student code comes from the
        // last authenticate call.
        String base_url = "https://" + authToken.portalName + ".zportal.nl";
        HttpsRequest httpsRequest = new HttpsRequest(
                base_url + "/api/v3/liveschedule?student=" + studentCode +
                        "&week=" + week + "&fields=week,user,appointments,replacements,status",
                "GET"
        );
        httpsRequest.addHeader(
                "Authorization",
                "Bearer " + authToken.token
        );

        JSONObject jsonObject = new JSONObject(httpsRequest.getBody().toString());
        throwError(jsonObject);

        Vector vector = new Vector();
        // Only the first data element is read, and its appointments array holds the lessons.
        JSONObject data = (JSONObject) ((JSONArray) ((JSONObject) jsonObject.get("response")).get("data")).get(0);
        JSONArray appointments = (JSONArray) data.get("appointments");

        for (int i=0; i < appointments.length(); i++) {
            vector.add(new Appointment((JSONObject) appointments.get(i)));
        }

        // Copies the Vector into an Appointment[] so callers get a typed array.
        return (Appointment[]) vector.toArray(new Appointment[0]);
    }
}

/*
 * Keeps one serialized AuthToken in a device record store named by RECORD_NAME, which the
 * constructor opens and creates if it is missing. writeRecord turns the token into bytes with Java
 * object serialization and either adds the first record or overwrites record 1. getAuthToken reads
 * record 1 back and casts it. Callers check recordsExist before getAuthToken, because getAuthToken
 * assumes record 1 is present.
 */
package institute.lilac.xulip;

import institute.lilac.xulip.types.AuthToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class AuthStore {
    private final static String RECORD_NAME = "XulipAuth";
    private final RecordStore recordStore;

    public boolean recordsExist() {
        try {
            // Record IDs start at 1, so the first record writeRecord adds is record 1, the one
            // getAuthToken reads.
            return recordStore.getNumRecords() >= 1;
        } catch (RecordStoreNotOpenException e) {
            // A store that is not open counts as empty, so startup goes to account setup.
            return false;
        }
    }

    public AuthStore() throws RecordStoreException {
        recordStore = RecordStore.openRecordStore(AuthStore.RECORD_NAME, true);
        System.out.println(recordStore.getNumRecords());
    }

    public void writeRecord(AuthToken authToken) throws RecordStoreException, IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(authToken);
        byte[] recordOut = bos.toByteArray();

        // The first write adds record 1, and later writes replace it, so the store holds one
        // token.
        if (!recordsExist()) {
            recordStore.addRecord(recordOut, 0, recordOut.length);
        } else {
            recordStore.setRecord(1, recordOut, 0, recordOut.length);
        }

        oos.close();
        bos.close();
    }

    public AuthToken getAuthToken() throws RecordStoreException, IOException, ClassNotFoundException {
        byte[] record = recordStore.getRecord(1);
        ByteArrayInputStream bis = new ByteArrayInputStream(record);
        ObjectInputStream ois = new ObjectInputStream(bis);
        AuthToken authToken = (AuthToken) ois.readObject();
        ois.close();
        bis.close();

        return authToken;
    }
}

package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * a record store of Persistable records, decoded with a prototype record.
 */
public final class StateStore {

    private final RecordStore store;

    private final Persistable prototype;

    /** the record ids, as Integer, in the order the store enumerated them. */
    private final Vector ids = new Vector();

    private StateStore(RecordStore store, Persistable prototype) {
        this.store = store;
        this.prototype = prototype;
    }

    /** opens (creating if needed) the named store. */
    static StateStore open(String name, Persistable prototype) throws RecordStoreException {
        StateStore result = new StateStore(RecordStore.openRecordStore(name, true), prototype);
        RecordEnumeration records = result.store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) {
            result.ids.addElement(new Integer(records.nextRecordId()));
        }
        records.destroy();
        return result;
    }

    int size() {
        return ids.size();
    }

    /** record i, decoded; a store failure is rethrown unchecked. */
    Persistable get(int i) {
        try {
            return prototype.fromBytes(store.getRecord(idAt(i)));
        } catch (RecordStoreException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** replaces the record with the same key, or adds the record. */
    void write(Persistable record) throws RecordStoreException {
        byte[] bytes = record.toBytes();
        Interactable key = record.toRecord();
        for (int i = 0; i < ids.size(); i++) {
            if (key.accepts(get(i).toRecord())) {
                store.setRecord(idAt(i), bytes, 0, bytes.length);
                return;
            }
        }
        ids.addElement(new Integer(store.addRecord(bytes, 0, bytes.length)));
    }

    void close() throws RecordStoreException {
        store.closeRecordStore();
    }

    private int idAt(int i) {
        return ((Integer) ids.elementAt(i)).intValue();
    }
}

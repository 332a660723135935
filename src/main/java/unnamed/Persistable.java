package unnamed;

/**
 * a record that StateStore can save and read back.
 */
public abstract class Persistable {

    /** a new record decoded from the bytes toBytes wrote. */
    public abstract Persistable fromBytes(byte[] b);

    public abstract byte[] toBytes();

    /** what identifies the record in the store: two records with accepting keys are the same. */
    public abstract Interactable toRecord();

    /** the record key for a property name; null gives "". */
    public static String keyOf(String name) {
        return name == null ? "" : name;
    }
}

package unnamed;

/**
 * a record's key, compared with another record's key.
 */
public final class RecordValue implements Interactable {

    private final String key;

    public RecordValue(String key) {
        this.key = key;
    }

    /** true for a RecordValue with an equal key. */
    public boolean accepts(Interactable other) {
        return other instanceof RecordValue && key.equals(((RecordValue) other).key);
    }

    public boolean blocks(Interactable other) {
        return false;
    }

    public boolean includes(Interactable other) {
        return accepts(other);
    }
}

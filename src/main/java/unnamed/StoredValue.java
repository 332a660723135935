/*
 * Converts one key plus a boxed Integer, Boolean, Long, Byte or String to bytes and back, for the
 * StateStore writes made by AppState.saveProperty. The format is an int type tag from 0 to 4, then
 * the key in writeUTF form, then the value in DataOutputStream encoding for that type. fromBytes
 * reads tag and key in the same order and returns a new StoredValue, leaving this one unchanged.
 * Both directions rethrow failures unwrapped through sneakyThrow.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * a typed key/value record used to persist AppState properties.
 */
@SuppressWarnings("unchecked")
public final class StoredValue extends Persistable {

    public String key;

    public Object value;

    public StoredValue(String key, Object value) {
        this.value = value;
        this.key = key;
    }

    public final Persistable fromBytes(byte[] bytes) {
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            DataInputStream dataStream = new DataInputStream(stream);
            // For example, Integer 7 under key "a" takes 11 bytes: a 4-byte tag of 0, a 2-byte
            // length with 'a', then 4 bytes holding 7.
            int type = dataStream.readInt();
            String keyBytes = dataStream.readUTF();
            StoredValue value = null;
            switch (type) {
                case 0:
                    value = new StoredValue(keyBytes, new Integer(dataStream.readInt()));
                    break;
                case 1:
                    value = new StoredValue(keyBytes, new Boolean(dataStream.readBoolean()));
                    break;
                case 2:
                    value = new StoredValue(keyBytes, new Long(dataStream.readLong()));
                    break;
                case 3:
                    value = new StoredValue(keyBytes, new Byte(dataStream.readByte()));
                    break;
                case 4:
                    value = new StoredValue(keyBytes, dataStream.readUTF());
                    break;
                default:
                    // An unknown tag throws IllegalStateException, which the catch rethrows
                    // unchanged.
                    throw new IllegalStateException();
            }
            return value;
        } catch (Throwable t) {
            // The catch also covers the IOException thrown by truncated bytes.
            throw sneakyThrow(t);
        }
    }

    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(stream);
            // The order of these checks fixes the tags, which must match the switch in fromBytes.
            if (this.value instanceof Integer) {
                dataStream.writeInt(0);
                dataStream.writeUTF(this.key);
                dataStream.writeInt(((Integer) this.value).intValue());
            } else if (this.value instanceof Boolean) {
                dataStream.writeInt(1);
                dataStream.writeUTF(this.key);
                dataStream.writeBoolean(((Boolean) this.value).booleanValue());
            } else if (this.value instanceof Long) {
                dataStream.writeInt(2);
                dataStream.writeUTF(this.key);
                dataStream.writeLong(((Long) this.value).longValue());
            } else if (this.value instanceof Byte) {
                dataStream.writeInt(3);
                dataStream.writeUTF(this.key);
                dataStream.writeByte(((Byte) this.value).byteValue());
            } else if (this.value instanceof String) {
                dataStream.writeInt(4);
                dataStream.writeUTF(this.key);
                dataStream.writeUTF((String) this.value);
            } else {
                // A null value or any other type, such as a Short, is rejected here.
                throw new IllegalArgumentException();
            }
            return stream.toByteArray();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final Interactable toRecord() {
        // Only the key, not the value, goes into the RecordValue.
        return new RecordValue(Persistable.keyOf(this.key));
    }

    /**
     * rethrows any throwable, checked or not, without wrapping it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The declared return type lets callers write "throw sneakyThrow(t)" for flow analysis;
        // the cast to T is erased, so the original throwable escapes as is.
        throw (T) thrown;
    }
}

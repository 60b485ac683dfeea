// Stand-in for the mutable data of a Firebase Realtime Database transaction (see DatabaseManager):
// the current value of the node, which the handler may replace.
package unnamed;

public class MutableValue {

    private final String key;
    private Object value;

    MutableValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        return DatabaseManager.convert(value, type);
    }

    public void setValue(Object value) {
        // Lists and objects are refused, unlike MutableData.
        this.value = DatabaseManager.copy(value);
    }

    @Override
    public String toString() {
        return "MutableValue { key = " + key + ", value = " + value + " }";
    }
}

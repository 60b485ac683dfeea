// Stand-in alias: the transaction's mutable data (MutableValue) under the name some GoogleGameManager
// pieces use.
package unnamed;

public class kr extends MutableValue {

    kr(MutableValue currentData) {
        super(currentData.getKey(), currentData.getValue());
    }

    public <T> T c(Class<T> type) { return getValue(type); }
    public void d(Object value) { setValue(value); }
}

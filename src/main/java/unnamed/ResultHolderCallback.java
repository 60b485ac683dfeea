/*
 * Callback base that requires a non-null ResultHolder at construction and forwards each delivered
 * result to the holder's setResult.
 */
package unnamed;

public abstract class ResultHolderCallback extends StatusCallbackStub {
    public final ResultHolder holder;

    public ResultHolderCallback(ResultHolder holder) {
        this.holder = (ResultHolder) Checks.checkNotNull(holder, "Holder must not be null");
    }

    public final void deliverResult(Object obj) {
        this.holder.setResult(obj);
    }
}

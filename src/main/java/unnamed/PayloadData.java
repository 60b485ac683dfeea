package unnamed;

/**
 * An event's payload bytes with their encoding.
 */
public final class PayloadData {
    public final PayloadEncoding encoding;
    public final byte[] bytes;

    /**
     * The array is kept as passed, not copied.
     */
    public PayloadData(PayloadEncoding encoding, byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }
}

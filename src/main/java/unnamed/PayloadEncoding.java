package unnamed;

/**
 * The name of a payload encoding, such as "proto"; encodings of the same name are equal.
 */
public final class PayloadEncoding {
    public final String name;

    /**
     * name must not be null: equals and hashCode call methods on it.
     */
    private PayloadEncoding(String name) {
        this.name = name;
    }

    /**
     * A new object on each call, so compare with equals, not ==.
     */
    public static PayloadEncoding of(String name) {
        return new PayloadEncoding(name);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PayloadEncoding && ((PayloadEncoding) obj).name.equals(this.name);
    }

    @Override
    public int hashCode() {
        // Depends on the name only, as equals does.
        return this.name.hashCode() ^ 1000003;
    }

    @Override
    public String toString() {
        return "Encoding{name=\"" + this.name + "\"}";
    }
}

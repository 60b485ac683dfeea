/*
 * Immutable value holding two names, either of which may be null. equals accepts any NamePair and
 * compares through its accessors, and hashCode hashes the same two fields, so equal pairs of this
 * class hash alike.
 */
package unnamed;

import java.util.Objects;

/**
 * The value class behind NamePair: equal when both names are equal.
 */
final class NamePairImpl extends NamePair {
    private final String first;
    private final String second;

    NamePairImpl(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String first() {
        return first;
    }

    @Override
    public String second() {
        return second;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof NamePair)) {
            return false;
        }
        NamePair that = (NamePair) object;
        // Objects.equals makes two null names equal instead of throwing.
        return Objects.equals(first, that.first()) && Objects.equals(second, that.second());
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "NamePair{first=" + first + ", second=" + second + "}";
    }
}

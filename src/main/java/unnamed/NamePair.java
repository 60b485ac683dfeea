/*
 * Abstract holder of two strings; create builds one as a NamePairImpl.
 */
package unnamed;

public abstract class NamePair {

    public abstract String first();

    public abstract String second();

    public static NamePair create(String first, String second) {
        return new NamePairImpl(first, second);
    }

}

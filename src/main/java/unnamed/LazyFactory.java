package unnamed;

public abstract class LazyFactory {
    public static qn createLazy(InitializerFunction initializer) {
        // The initializer is checked under the name "initializer" before the lazy holder is built.
        zl.e(initializer, "initializer");
        // lock argument left at its default
        return new oD(initializer, null, 2, null);
    }
}

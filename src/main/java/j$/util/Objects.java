package j$.util;

/* The null check of the desugared library's Objects */
public final class Objects
{
    private Objects()
    {
    }

    public static Object requireNonNull(Object obj)
    {
        // This throws a NullPointerException with no message. Otherwise it returns the argument,
        // so the check can be used inline.
        if (obj == null)
        {
            throw new NullPointerException();
        }
        return obj;
    }
}

/*
 * Immutable holder for a long tag value that compares and hashes by that value, so equal tags
 * match as map keys or set entries.
 */
package unnamed;

public final class TagNumber
{

    public final long value;

    public TagNumber(long value)
    {
        this.value = value;
    }

    public long getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        TagNumber tagNumber = (TagNumber) obj;

        return (value == tagNumber.value);
    }

    @Override
    public int hashCode()
    {
        // Folds the high 32 bits into the low ones; for example, a value of 1L << 32 gives (1L <<
        // 32) ^ 1, which truncates to the int 1.
        return (int) (value ^ (value >>> 32));
    }

    @Override
    public String toString()
    {
        return "Tag{" + "tagNumber=" + value + '}';
    }
}

package j$.util;

/* Marker of the desugared library's sorted sets; the members are java.util.SortedSet's */
public interface SortedSet
{
}

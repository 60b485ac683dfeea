package unnamed;

/** A remote user: package name, pid and uid. Implementations define equals and hashCode on them. */
public interface Platform {
}

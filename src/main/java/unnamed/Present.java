/*
 * Holds a value that is present. Equality and hashing go through the value, so a null value makes
 * equals and hashCode throw NullPointerException.
 */
package unnamed;

public final class Present extends Optional {
  public final Object value;

  public Present(Object value) {
    this.value = value;
  }

  @Override
  public boolean isPresent() {
    return true;
  }

  @Override
  public Object get() {
    return value;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof Present) {
      Present that = (Present) object;
      return value.equals(that.value);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return 0x598df91c + value.hashCode();
  }

  @Override
  public String toString() {
    return "Optional.of(" + value + ")";
  }
}

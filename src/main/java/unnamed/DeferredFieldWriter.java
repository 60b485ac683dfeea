/*
 * Collects values for reflected fields and later writes each field's values at once as a typed
 * array. addValue groups values by Field and fixes the element type with the first value. flush
 * builds the arrays with TypedArrays and sets them on the target through Reflection.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public final class DeferredFieldWriter {
  public final Object target;
  public final Map mapValues = MapFactory.newMap();
  public final Map fieldValues = MapFactory.newMap();

  public DeferredFieldWriter(Object value) {
    this.target = value;
  }

  /**
   * Every later value for the same field must pass the identical Class object, or FieldValues.add
   * rejects it through Preconditions.checkArgument.
   */
  public void addValue(Field field, Class type, Object value) {
    FieldValues values = (FieldValues) this.fieldValues.get(field);
    if (values == null) {
      values = new FieldValues(type);
      this.fieldValues.put(field, values);
    }
    values.add(type, value);
  }

  /**
   * Collected values are kept after flushing, so a second flush writes the arrays again, including
   * any values added since.
   */
  public void flush() {
    Set<Map.Entry<Field, FieldValues>> entries1 = this.mapValues.entrySet();

    for (Map.Entry<Field, FieldValues> entry : entries1) {
      ((Map)target).put(entry.getKey(), entry.getValue().toArray());
    }

    Set<Map.Entry<Field, FieldValues>> entries2 = this.fieldValues.entrySet();

    for (Map.Entry<Field, FieldValues> entry : entries2) {
      Reflection.setField(entry.getKey(), this.target, entry.getValue().toArray());
    }
  }

  public static class FieldValues {
    public final ArrayList values = new ArrayList();
    public final Class type;

    public FieldValues(Class type) {
      this.type = type;
    }

    public void add(Class type, Object value) {
      Preconditions.checkArgument(type == this.type);
      this.values.add(value);
    }

    public Object toArray() {
      return TypedArrays.fromList(this.values, this.type);
    }
  }
}

package unnamed;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Writes JSON: objects, their field names, and values of any kind.
 */
public class JsonGenerator {
    private final JsonWriter writer;

    public JsonGenerator(Writer out) {
        this.writer = new JsonWriter(out);
        // Lenient, so that a plain value may stand alone, as JSON allows.
        this.writer.setLenient(true);
    }

    public void writeStartObject() throws IOException {
        this.writer.beginObject();
    }

    public void writeFieldName(String name) throws IOException {
        this.writer.name(name);
    }

    public void writeEndObject() throws IOException {
        this.writer.endObject();
    }

    public void flush() throws IOException {
        this.writer.flush();
    }

    /**
     * Writes null, a boolean, number or text as is, a map as an object, an iterable or array as an
     * array, and any other object as an object of its public fields.
     */
    public void serialize(Object value) throws IOException {
        // Null becomes JSON null, at any depth.
        if (value == null) {
            this.writer.nullValue();
        } else if (value instanceof Boolean) {
            this.writer.value((Boolean) value);
        } else if (value instanceof Number) {
            this.writer.value((Number) value);
        } else if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) {
            this.writer.value(value.toString());
        } else if (value instanceof Map) {
            writeStartObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys become text through String.valueOf, so a null key is written as "null", and
                // keys with equal text give repeated names.
                writeFieldName(String.valueOf(entry.getKey()));
                serialize(entry.getValue());
            }
            writeEndObject();
        } else if (value instanceof Iterable) {
            this.writer.beginArray();
            for (Object item : (Iterable<?>) value) {
                serialize(item);
            }
            this.writer.endArray();
        } else if (value.getClass().isArray()) {
            this.writer.beginArray();
            // Reflection reads primitive arrays too: new int[] {1, 2} is written as [1,2].
            for (int i = 0; i < Array.getLength(value); i++) {
                serialize(Array.get(value, i));
            }
            this.writer.endArray();
        } else {
            writeStartObject();
            // Only public fields, inherited ones included, are written; static ones are skipped.
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    writeFieldName(field.getName());
                    try {
                        serialize(field.get(value));
                    } catch (IllegalAccessException e) {
                        // Fields from getFields are public; should reading one still fail, the
                        // failure is rethrown unchecked.
                        throw new IllegalStateException(e);
                    }
                }
            }
            writeEndObject();
        }
    }
}

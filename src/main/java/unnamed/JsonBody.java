package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class JsonBody extends ContentBase {

    public final rm mapper;
    public final Object value;
    public String jsonpCallback;

    public JsonBody(rm mapper, Object pValue) {
        super("application/json; charset=UTF-8");
        this.mapper = (rm) zv.d(mapper);
        this.value = zv.d(pValue);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        final sm jsonGenerator = mapper.a(out, f());
        // When jsonpCallback is set, the calls around writing value must stay paired and in this
        // order.
        if (jsonpCallback != null) {
            jsonGenerator.A();
            jsonGenerator.l(jsonpCallback);
        }

        jsonGenerator.b(value);

        if (jsonpCallback != null) {
            jsonGenerator.j();
        }
        // Flushing pushes buffered output into out before returning.
        jsonGenerator.flush();
    }
}

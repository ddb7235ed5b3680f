/*
 * A single shared ObjectEncoder whose encode hands the object and its encoder context straight to
 * JsonDataEncoderBuilder.a; it holds no instance state, so one object serves every caller.
 */
package app.json.encoder;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.io.IOException;

public final class JsonNullEncoder implements ObjectEncoder<Object> {
    public static final JsonNullEncoder INSTANCE = new JsonNullEncoder();

    /**
     * Private so INSTANCE stays the only object.
     */
    private JsonNullEncoder() {
    }

    @Override
    public void encode(Object obj, ObjectEncoderContext objectEncoderContext) throws IOException {
        JsonDataEncoderBuilder.a(obj, objectEncoderContext);
        throw null;
    }
}

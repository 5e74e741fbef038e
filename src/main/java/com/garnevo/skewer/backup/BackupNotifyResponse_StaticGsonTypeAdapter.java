/*
 * Reads and writes BackupNotifyResponse as a JSON object with the single key user_id, without
 * reflection. write omits the key when userId is null. read creates an empty response and sets
 * userId only when the key holds a non-null string, skipping every other key.
 */
package com.garnevo.skewer.backup;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@StaticGsonGenerated("com.github.gfx.static_gson.StaticGsonProcessor")
@SuppressWarnings( {
    "SuspiciousNameCombination"
})
public class BackupNotifyResponse_StaticGsonTypeAdapter extends TypeAdapter<BackupNotifyResponse> {

    // Both arguments are unused; the adapter is stateless.
    public BackupNotifyResponse_StaticGsonTypeAdapter(Gson gson, TypeToken<BackupNotifyResponse> type) {
    }

    @Override
    public void write(JsonWriter out, BackupNotifyResponse value) throws IOException {
        out.beginObject();
        if (value.userId != null) {
            out.name("user_id");
            out.value(value.userId);
        }
        out.endObject();
    }
    @Override
    public BackupNotifyResponse read(JsonReader reader) throws IOException {
        BackupNotifyResponse value = new BackupNotifyResponse();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "user_id":
                    // A JSON null is consumed explicitly so the reader moves past it, leaving
                    // userId null.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else {
                        value.userId = reader.nextString();
                    }
                    break;
                default:
                    // Any other key's value is skipped whole, nested objects included, so new
                    // server fields are tolerated.
                    reader.skipValue();
            }
        }
        reader.endObject();
        return value;
    }
}

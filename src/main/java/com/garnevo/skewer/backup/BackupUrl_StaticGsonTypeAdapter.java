/*
 * Maps BackupUrl to and from a JSON object with the keys request_url and user_id, without
 * reflection. write skips null fields instead of writing JSON null. read takes the keys in any
 * order, leaves a field null when its key is missing or null, and ignores all other keys. Backup
 * reads requestUrl from this result, so a reply without request_url gives CloudStorage a null URL.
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
public class BackupUrl_StaticGsonTypeAdapter extends TypeAdapter<BackupUrl> {

    // Both arguments are unused; the adapter holds no state.
    public BackupUrl_StaticGsonTypeAdapter(Gson gson, TypeToken<BackupUrl> type) {
    }

    @Override
    public void write(JsonWriter out, BackupUrl value) throws IOException {
        out.beginObject();
        if (value.requestUrl != null) {
            out.name("request_url");
            out.value(value.requestUrl);
        }
        if (value.userId != null) {
            out.name("user_id");
            out.value(value.userId);
        }
        out.endObject();
    }
    @Override
    public BackupUrl read(JsonReader reader) throws IOException {
        BackupUrl value = new BackupUrl();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "request_url":
                    // JSON null has to be consumed with nextNull, since nextString would throw on
                    // it; the field keeps its null.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else {
                        value.requestUrl = reader.nextString();
                    }
                    break;
                case "user_id":
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else {
                        value.userId = reader.nextString();
                    }
                    break;
                default:
                    // Unrecognized keys have their whole value skipped so parsing continues with
                    // the next key.
                    reader.skipValue();
            }
        }
        reader.endObject();
        return value;
    }
}

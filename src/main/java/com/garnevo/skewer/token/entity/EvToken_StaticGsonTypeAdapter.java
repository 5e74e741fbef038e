/*
 * Converts EvToken to and from a JSON object by hand, without reflection, using the key ev_token.
 * Writing emits an empty object when the token is null. Reading creates a fresh EvToken, fills
 * evToken from the matching key and skips every other key.
 */
package com.garnevo.skewer.token.entity;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@StaticGsonGenerated(
    "com.github.gfx.static_gson.StaticGsonProcessor"
)
public class EvToken_StaticGsonTypeAdapter extends TypeAdapter<EvToken> {

    /**
     * The Gson instance and type token are ignored; the adapter keeps no state.
     */
    public EvToken_StaticGsonTypeAdapter(Gson gson, TypeToken<EvToken> type){
    }

    @Override
    public void write(JsonWriter out, EvToken value) throws IOException {
        out.beginObject();
        if (value.evToken != null) {
        out.name("ev_token");
            out.value(value.evToken);
        }
        out.endObject();
    }

    @Override
    public EvToken read(JsonReader in) throws IOException {
        EvToken value = new EvToken();
        in.beginObject();
        while (in.hasNext()) {
          switch (in.nextName()) {
            default: {
          in.skipValue();
        } break;
            // A JSON null leaves evToken null; an object or array value makes nextString throw.
            case "ev_token": {
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
          }
          else {
            value.evToken = in.nextString();
            }
          } break;
          }
        }
        in.endObject();
        return value;
    }
}

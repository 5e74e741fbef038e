/*
 * Converts ExchangeTokenResponse to and from JSON by hand, without reflection, using the
 * snake_case keys token_type and id_token. write emits only non-null fields, so a null field is
 * left out rather than written as JSON null. read starts from an empty response and fills fields
 * as their keys arrive, in any order, so a partial object still parses. The field names it touches
 * must stay in step with ExchangeTokenResponse, since it writes them directly.
 */
package com.garnevo.skewer.account.internal.jwt;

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
public class ExchangeTokenResponse_StaticGsonTypeAdapter extends TypeAdapter<ExchangeTokenResponse> {

    // Both arguments are unused; the adapter keeps no state, so one instance can serve every
    // conversion.
    public ExchangeTokenResponse_StaticGsonTypeAdapter(Gson gson, TypeToken<ExchangeTokenResponse> type) {
    }

    @Override
    public void write(JsonWriter out, ExchangeTokenResponse value) throws IOException {
        out.beginObject();
        if (value.tokenType != null) {
            out.name("token_type");
            out.value(value.tokenType);
        }
        if (value.idToken != null) {
            out.name("id_token");
            out.value(value.idToken);
        }
        out.endObject();
    }
    @Override
    public ExchangeTokenResponse read(JsonReader reader) throws IOException {
        ExchangeTokenResponse value = new ExchangeTokenResponse();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "token_type":
                    // An explicit JSON null must be consumed with nextNull, or nextString would
                    // throw; the field then stays null.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else {
                        value.tokenType = reader.nextString();
                    }
                    break;
                case "id_token":
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else {
                        value.idToken = reader.nextString();
                    }
                    break;
                default:
                    // The value of any unknown key is skipped whole, nested content included, so
                    // extra server fields don't break parsing.
                    reader.skipValue();
            }
        }
        reader.endObject();
        return value;
    }
}

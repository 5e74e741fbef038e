package com.garnevo.skewer.token;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

// ApiTokenClaim_StaticGsonTypeAdapter.java is auto-generated, do not edit.
@StaticGsonGenerated("com.github.gfx.static_gson.StaticGsonProcessor")
public class ApiTokenClaim_StaticGsonTypeAdapter
        extends TypeAdapter<ApiTokenClaim> {
    private final TypeAdapter<Date> dateAdapter;
    public ApiTokenClaim_StaticGsonTypeAdapter(Gson gson,
                                               TypeToken<ApiTokenClaim> type) {
        dateAdapter = gson.getAdapter(TypeToken.get(Date.class));
    }
    @Override
    public void write(JsonWriter writer,
            ApiTokenClaim value) throws IOException {
        writer.beginObject();
        if (value.iss != null) {
            writer.name("iss");
            writer.value(value.iss);
        }
        if (value.sub != null) {
            writer.name("sub");
            writer.value(value.sub);
        }
        if (value.aud != null) {
            writer.name("aud");
            writer.value(value.aud);
        }
        if (value.iat != null) {
            writer.name("iat");
            dateAdapter.write(writer, value.iat);
        }
        if (value.exp != null) {
            writer.name("exp");
            dateAdapter.write(writer, value.exp);
        }
        if (value.requestHash != null) {
            writer.name("request_hash");
            writer.value(value.requestHash);
        }
        if (value.tokenId != null) {
            writer.name("token_id");
            writer.value(value.tokenId);
        }
        if (value.originClientId != null) {
            writer.name("origin_client_id");
            writer.value(value.originClientId);
        }
        writer.endObject();
    }
    @Override
    public ApiTokenClaim read(JsonReader reader) throws IOException {
        ApiTokenClaim value = new ApiTokenClaim();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
            case "iss":
                if (reader.peek() != JsonToken.NULL) {
                    value.iss = reader.nextString();
                } else {
                    reader.nextNull();
                }
                break;
            case "sub":
                if (reader.peek() != JsonToken.NULL) {
                    value.sub = reader.nextString();
                } else {
                    reader.nextNull();
                }
                break;
            case "aud":
                if (reader.peek() != JsonToken.NULL) {
                    value.aud = reader.nextString();
                } else {
                    reader.nextNull();
                }
                break;
            case "iat":
                value.iat = dateAdapter.read(reader);
                break;
            case "exp":
                value.exp = dateAdapter.read(reader);
                break;
            case "request_hash":
                if (reader.peek() != JsonToken.NULL) {
                    value.requestHash = reader.nextString();
                } else {
                    reader.nextNull();
                }
                break;
            case "token_id":
                if (reader.peek() != JsonToken.NULL) {
                    value.tokenId = reader.nextString();
                } else {
                    reader.nextNull();
                }
                break;
            case "origin_client_id":
                if (reader.peek() != JsonToken.NULL) {
                    value.originClientId = reader.nextString();
                } else {
                    reader.nextNull();
                }
                break;
            default:
                reader.skipValue();
                break;
            }
        }
        reader.endObject();
        return value;
    }
}

/*
 * Reads and writes XflagAccountClaim as a JSON object with snake-case keys, handling each field by
 * name. Dates go to the Date adapter taken from the Gson instance, so their JSON form follows that
 * instance's settings.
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
import java.util.Date;

@StaticGsonGenerated("com.github.gfx.static_gson.StaticGsonProcessor")
public class XflagAccountClaim_StaticGsonTypeAdapter extends TypeAdapter<XflagAccountClaim> {
  private final TypeAdapter<Date> dateAdapter;

  public XflagAccountClaim_StaticGsonTypeAdapter(
      Gson gson, TypeToken<XflagAccountClaim> typeToken) {
    this.dateAdapter = gson.getAdapter(TypeToken.get(java.util.Date.class));
  }

  @Override
  public void write(JsonWriter out, XflagAccountClaim value) throws IOException {
    // Fields are written in a fixed order and any null field is left out, so a claim with only iss
    // = "a" becomes {"iss":"a"}.
    out.beginObject();
    if (value.iss != null) {
      out.name("iss");
      out.value(value.iss);
    }
    if (value.sub != null) {
      out.name("sub");
      out.value(value.sub);
    }
    if (value.aud != null) {
      out.name("aud");
      out.value(value.aud);
    }
    if (value.iat != null) {
      out.name("iat");
      dateAdapter.write(out, value.iat);
    }
    if (value.exp != null) {
      out.name("exp");
      dateAdapter.write(out, value.exp);
    }
    if (value.codeVerifier != null) {
      out.name("code_verifier");
      out.value(value.codeVerifier);
    }
    if (value.jti != null) {
      out.name("jti");
      out.value(value.jti);
    }
    out.endObject();
  }

  @Override
  public XflagAccountClaim read(JsonReader in) throws IOException {
    // Starts from an all-null claim. Each known name overwrites its field, so a repeated key keeps
    // its last value, and an explicit JSON null leaves a string field null.
    XflagAccountClaim instance = new XflagAccountClaim();
    in.beginObject();
    while (in.hasNext()) {
      switch (in.nextName()) {
        case "iss": {
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
          } else {
            instance.iss = in.nextString();
          }
          // continue moves on to the next name in the while loop, not just out of the switch.
          continue;
        }
        case "sub": {
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
          } else {
            instance.sub = in.nextString();
          }
          continue;
        }
        case "aud": {
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
          } else {
            instance.aud = in.nextString();
          }
          continue;
        }
        case "iat": {
          // Null handling for dates is left to the Date adapter.
          instance.iat = dateAdapter.read(in);
          continue;
        }
        case "exp": {
          instance.exp = dateAdapter.read(in);
          continue;
        }
        case "code_verifier": {
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
          } else {
            instance.codeVerifier = in.nextString();
          }
          continue;
        }
        case "jti": {
          if (in.peek() == JsonToken.NULL) {
            in.nextNull();
          } else {
            instance.jti = in.nextString();
          }
          continue;
        }
        default: {
          // Unknown names are skipped with their whole value: {"iss":"a","x":[1],"jti":null}
          // yields iss "a" and a null jti.
          in.skipValue();
        }
      }
    }
    in.endObject();
    return instance;
  }
}

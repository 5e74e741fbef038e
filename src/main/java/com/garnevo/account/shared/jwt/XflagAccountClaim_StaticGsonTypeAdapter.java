/*
 * Reads and writes XflagAccountClaim as a flat JSON object with explicit key names, writing only
 * non-null fields and handing both date fields to whatever Date adapter the supplied Gson
 * provides.
 */
package com.garnevo.account.shared.jwt;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

@StaticGsonGenerated(value = "com.github.gfx.static_gson.StaticGsonProcessor")
public class XflagAccountClaim_StaticGsonTypeAdapter extends TypeAdapter<XflagAccountClaim> {

  /**
   * Fetched once from the Gson instance, so the date format follows that instance's configuration.
   */
  private final TypeAdapter<Date> dateAdapter;

  public XflagAccountClaim_StaticGsonTypeAdapter(Gson gson, TypeToken<XflagAccountClaim> type) {
    dateAdapter = gson.getAdapter(TypeToken.get(Date.class));
  }

  @Override
  public void write(JsonWriter jsonWriter, XflagAccountClaim value) throws IOException {
    jsonWriter.beginObject();
    // Each field is written only when non-null, so an absent value produces no key rather than a
    // JSON null.
    if (value.iss != null) {
      jsonWriter.name("iss");
      jsonWriter.value(value.iss);
    }
    if (value.sub != null) {
      jsonWriter.name("sub");
      jsonWriter.value(value.sub);
    }
    if (value.aud != null) {
      jsonWriter.name("aud");
      jsonWriter.value(value.aud);
    }
    if (value.iat != null) {
      jsonWriter.name("iat");
      dateAdapter.write(jsonWriter, value.iat);
    }
    if (value.exp != null) {
      jsonWriter.name("exp");
      dateAdapter.write(jsonWriter, value.exp);
    }
    if (value.codeVerifier != null) {
      // Written with the underscore name to match the naming policy declared on the claim class.
      jsonWriter.name("code_verifier");
      jsonWriter.value(value.codeVerifier);
    }
    if (value.jti != null) {
      jsonWriter.name("jti");
      jsonWriter.value(value.jti);
    }
    jsonWriter.endObject();
  }

  @Override
  public XflagAccountClaim read(JsonReader jsonReader) throws IOException {
    // Fields whose keys are missing or null stay at their defaults from the no-argument
    // constructor.
    XflagAccountClaim value = new XflagAccountClaim();
    jsonReader.beginObject();
    while (jsonReader.hasNext()) {
      switch (jsonReader.nextName()) {
      case "iss":
        // An explicit null is consumed and leaves the field unset.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
        } else {
          value.iss = jsonReader.nextString();
        }
        break;
      case "sub":
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
        } else {
          value.sub = jsonReader.nextString();
        }
        break;
      case "aud":
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
        } else {
          value.aud = jsonReader.nextString();
        }
        break;
      case "iat":
        // Null handling for dates is left to the Date adapter.
        value.iat = dateAdapter.read(jsonReader);
        break;
      case "exp":
        value.exp = dateAdapter.read(jsonReader);
        break;
      case "code_verifier":
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
        } else {
          value.codeVerifier = jsonReader.nextString();
        }
        break;
      case "jti":
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.nextNull();
        } else {
          value.jti = jsonReader.nextString();
        }
        break;
      // Unknown keys are skipped, so extra claims in the input do not fail the read.
      default:
        jsonReader.skipValue();
      }
    }
    jsonReader.endObject();
    return value;
  }

}

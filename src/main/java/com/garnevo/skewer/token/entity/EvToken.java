/*
 * Holds a single token string; static-gson serializes it with lower-case underscored names, so
 * evToken becomes the key ev_token.
 */
package com.garnevo.skewer.token.entity;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.FieldNamingPolicy;

@JsonSerializable(fieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
public class EvToken {
    String evToken;

    public void setEvToken(String evToken) {
        this.evToken = evToken;
    }

    public String getEvToken() {
        return evToken;
    }
}

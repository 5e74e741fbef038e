/*
 * Wraps the array read from the JSON games key, and Connect passes this array straight to the find
 * callback.
 */
package com.garnevo.skewer.connect.entity;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.FieldNamingPolicy;

/**
 * Entity for list of connected-user games.
 */
@JsonSerializable(fieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
public class ConnectedGameList {

    ConnectedGame[] games;

    public ConnectedGame[] getGames() {
        return games;
    }
}

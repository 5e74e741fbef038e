/*
 * Reply of the notify endpoint, carrying the user ID read from the user_id key; it stays null when
 * that key is absent.
 */
package com.garnevo.skewer.backup;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.FieldNamingPolicy;

@JsonSerializable(fieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
class BackupNotifyResponse {

    String userId;

    public BackupNotifyResponse() {
    }

    public String getUserId() {
        return userId;
    }

}

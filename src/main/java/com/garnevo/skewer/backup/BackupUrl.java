/*
 * Reply of the backup URL endpoints: requestUrl is the address CloudStorage downloads from or
 * uploads to, and userId holds the user_id value.
 */
package com.garnevo.skewer.backup;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.FieldNamingPolicy;

@JsonSerializable(fieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
public class BackupUrl {

    String requestUrl;
    String userId;

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getUserId() {
        return userId;
    }

}

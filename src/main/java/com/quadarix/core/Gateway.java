/*
 * Holds the gateway settings that Gson reads from JSON under the keys in the SerializedName
 * annotations. It hands out the first backend URL and the session token, and it packs the auth
 * settings into an MPAuthDetails.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

class Gateway {
    @SerializedName("backendUrls")
    private String[] mBackendUrls;
    @SerializedName("authRequired")
    private boolean  authRequired;
    @SerializedName("authIssuer")
    private String   authIssuer;
    @SerializedName("authClients")
    private List<Object> authClients;
    @SerializedName("sessionToken")
    private String   mSessionToken;

    /**
     * Retrieves the first backend URL.
     */
    String getBackendUrl() {
        // Only the first entry is used. A missing or empty backendUrls array makes this throw
        // instead of returning null.
        return mBackendUrls[0];
    }

    /**
     * Composes an {@link MPAuthDetails} object form this gateway's fields.
     *
     * @return an MPAuthDetails object.
     */
    MPAuthDetails getAuthDetails() {
        // Builds a new MPAuthDetails on every call from the three auth fields. Nothing is kept
        // between calls.
        MPAuthDetails details = new MPAuthDetails();
        details.setAuthClients(authClients);
        details.setAuthIssuer(authIssuer);
        details.setAuthRequired(authRequired);
        return details;
    }

    /**
     * Retrieves the session token.
     */
    String getSessionToken() {
        return mSessionToken;
    }

    //
    // Interface Methods - java.lang.Object
    //

    @Override
    public String toString() {
        // Only the backend URLs and the session token are printed. The auth fields are left out.
        return "MPGateway{" +
            "mBackendUrls=" + Arrays.toString(mBackendUrls) +
            ", mSessionToken='" + mSessionToken + '\'' +
            '}';
    }
}

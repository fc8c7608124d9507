package com.quadarix.core;

import android.content.Context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Internal class used for loading  the user roles defined.
 */
class UserRoleLoader extends ResourceLoader<MPUserRoleCollection> {
    /**
     * Instantiates a new UserRoleLoader.
     *
     * @param context the context
     * @param apiKey  the api key which was used to initialize the api.
     * @param lang    the lang
     */
    UserRoleLoader(final WeakReference<Context> context, String apiKey, String lang) {
        super(context, apiKey, lang);
        // Parsed user roles are cached, and this loader reports failures with error code 1038.
        cacheEnabled = true;
        errorCode = 1038;
        this.url = CacheKeys.userRolesUrl(this.apiKey, this.language);
    }


    @Override
    protected void fetch(final LoadCallback<MPUserRoleCollection> callback) {
        load(this.url, callback);
    }


    @Override
    protected MPUserRoleCollection parseStream(InputStream stream) throws IOException, JsonIOException, JsonSyntaxException {
        ArrayList<MPUserRole> mpUserRoles = MPJsonParser.parse(stream, new TypeToken<ArrayList<MPUserRole>>() {}.getType());
        // A null parse result, for example from an empty body, becomes an empty collection, so
        // callers never get a null list.
        if (mpUserRoles == null)
            mpUserRoles = new ArrayList<>(0);
        return new MPUserRoleCollection(mpUserRoles);
    }


    @Override
    protected void setLanguage(String lang) {
        this.language = lang;
        // The URL is rebuilt so the next fetch and its cache key use the new language.
        this.url = CacheKeys.userRolesUrl(this.apiKey, lang);
    }


    @Override
    protected MPUserRoleCollection parseString(String jsonString) throws IOException, JsonIOException, JsonSyntaxException {
        ArrayList<MPUserRole> mpUserRoles = MPJsonParser.parse(jsonString, new TypeToken<ArrayList<MPUserRole>>() {}.getType());
        if (mpUserRoles == null) {
            mpUserRoles = new ArrayList<>(0);
        }
        return new MPUserRoleCollection(mpUserRoles);
    }
}

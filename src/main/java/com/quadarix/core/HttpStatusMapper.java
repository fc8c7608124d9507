/*
 * Sorts an HTTP status code into one of the HttpStatus classes.
 */
package com.quadarix.core;

final class HttpStatusMapper {

    private HttpStatusMapper() {
    }

    /** Never null: codes outside the other classes are CLIENT_ERROR. */
    static HttpStatus fromCode(int code) {
        if (code >= 200 && code < 300) return HttpStatus.SUCCESSFUL;
        if (code >= 300 && code < 400) return HttpStatus.REDIRECTION;
        // Checked before the 4xx fallthrough; otherwise 401, 403 and 407 would come out as
        // CLIENT_ERROR.
        if (code == 401 || code == 403 || code == 407) return HttpStatus.AUTHENTICATION_ERROR;
        if (code >= 500 && code < 600) return HttpStatus.SERVER_ERROR;
        return HttpStatus.CLIENT_ERROR;
    }
}

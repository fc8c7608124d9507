package com.quadarix.core;

/**
 * The classes of HTTP status codes the loaders tell apart.
 */
enum HttpStatus {
    SUCCESSFUL,
    REDIRECTION,
    /**
     * Only 401, 403 and 407; every other 4xx code is CLIENT_ERROR.
     */
    AUTHENTICATION_ERROR,
    CLIENT_ERROR,
    SERVER_ERROR
}

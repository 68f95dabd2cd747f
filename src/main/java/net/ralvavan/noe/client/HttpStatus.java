/*
 * Turns a numeric HTTP status into its standard reason phrase through one switch over common
 * success, redirect, client-error and server-error codes.
 */
package net.ralvavan.noe.client;

/**
 * Standard reason phrases of the HTTP status codes.
 */
public class HttpStatus {

    /**
     * Returns the reason phrase of the code, or "Unknown status" with the code.
     */
    public static String getStatusText(int code) {
        // Each case returns at once, so no break is needed; a code without a case, such as 418 or
        // 307, drops out of the switch.
        switch (code) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 301: return "Moved Permanently";
            case 302: return "Found";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 408: return "Request Timeout";
            case 409: return "Conflict";
            case 429: return "Too Many Requests";
            case 500: return "Internal Server Error";
            case 501: return "Not Implemented";
            case 502: return "Bad Gateway";
            case 503: return "Service Unavailable";
            case 504: return "Gateway Timeout";
        }
        // For example, 418 gives "Unknown status 418", and zero or negative codes come out the
        // same way.
        return "Unknown status " + code;
    }
}

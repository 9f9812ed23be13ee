package com.fennevia.app.automarket.models;

/**
 * The server's answer to a write: status (Globals.REQUEST_OK on success), the id it gave and a
 * message.
 */
public class RequestResponse {

    private int status;
    private int id;
    private String message;

    public int getStatus() {
        return status;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}

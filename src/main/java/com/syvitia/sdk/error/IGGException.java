package com.syvitia.sdk.error;

/**
 * The SDK's exception. It carries an error code that tells the callers what went wrong.
 */
public class IGGException extends Exception {
    private final String code;

    public IGGException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

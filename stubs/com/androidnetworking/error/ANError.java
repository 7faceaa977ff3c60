// Stand-in for Fast Android Networking's error (com.androidnetworking.error.ANError): a failed request - no connection,
// a non-2xx status (with the answer's body) or an answer that is not the JSON asked for.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;
    private final String errorBody;

    /**
     * No getErrorCode, getErrorBody or getErrorDetail here, unlike the library.
     */
    public ANError(String errorDetail, int errorCode, String errorBody, Throwable cause) {
        super(errorDetail, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    @Override
    public String toString() {
        return "ANError{errorDetail=" + getMessage() + ", errorCode=" + errorCode + ", errorBody=" + errorBody
                + ", cause=" + getCause() + "}";
    }
}

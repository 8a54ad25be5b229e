// Stand-in for Twilio Video (com.twilio.video), which no registry here serves: an error of the video service.
package com.twilio.video;

public class TwilioException extends Exception {
    public static final int ACCESS_TOKEN_INVALID_EXCEPTION = 20101;

    private final int code;

    public TwilioException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

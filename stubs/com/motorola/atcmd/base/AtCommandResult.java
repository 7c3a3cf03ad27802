// Stand-in for the AT-command framework's result type, which can't be had.
package com.motorola.atcmd.base;

/**
 * A handler's answer: a V.250 result code (0 OK, 4 ERROR), or a response line that ends in OK.
 * Code 100 means that the final result is still to come: the handler's listener sends it.
 */
public class AtCommandResult {
    private final int mCode;
    private final String mResponse;

    public AtCommandResult(int code) {
        mCode = code;
        mResponse = null;
    }

    public AtCommandResult(String response) {
        mCode = 0;
        mResponse = response;
    }

    /** What the AT port shows: the response line, then the final word; nothing for code 100. */
    public String portText() {
        String text = mResponse == null ? "" : "\r\n" + mResponse + "\r\n";
        return mCode == 100 ? text : text + "\r\n" + (mCode == 0 ? "OK" : "ERROR") + "\r\n";
    }
}

// Stand-in for the iFlytek speech SDK's RecognizerResult (not served by any registry).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String text;

    RecognizerResult(String text) {
        this.text = text;
    }

    public String getResultString() {
        return text;
    }
}

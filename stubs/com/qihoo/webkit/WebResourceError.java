// Stand-in for the vendor's web engine error (com.qihoo.webkit.WebResourceError): code and text of a
// failed load.
package com.qihoo.webkit;

public class WebResourceError {
    private final int mErrorCode;
    private final CharSequence mDescription;

    public WebResourceError(int errorCode, CharSequence description) {
        mErrorCode = errorCode;
        mDescription = description;
    }

    public int getErrorCode() { return mErrorCode; }

    public CharSequence getDescription() { return mDescription; }
}

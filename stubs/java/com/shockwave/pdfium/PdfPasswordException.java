// Stand-in for pdfium (native Android code that can't run on the JVM host): a wrong or missing password.
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
    public PdfPasswordException(String message) {
        super(message);
    }
}

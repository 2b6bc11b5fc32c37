// Stand-in for iText 5: com.itextpdf.text.DocumentException, a PDF that cannot be written (the PDF work is done by
// OpenPDF, whose errors it carries).
package com.itextpdf.text;

public class DocumentException extends Exception {

    public DocumentException(Exception cause) {
        super(cause);
    }
}

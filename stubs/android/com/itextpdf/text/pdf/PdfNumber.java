// Stand-in for iText 5: com.itextpdf.text.pdf.PdfNumber, a PDF number; it is an OpenPDF number, which does the
// PDF work.
package com.itextpdf.text.pdf;

public class PdfNumber extends com.lowagie.text.pdf.PdfNumber {

    public PdfNumber(int value) {
        super(value);
    }
}

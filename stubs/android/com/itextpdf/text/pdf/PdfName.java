// Stand-in for iText 5: com.itextpdf.text.pdf.PdfName, a PDF name; it is an OpenPDF name, which does the PDF work.
package com.itextpdf.text.pdf;

public class PdfName extends com.lowagie.text.pdf.PdfName {

    public static final PdfName ROTATE = new PdfName("Rotate");

    public PdfName(String name) {
        super(name);
    }
}

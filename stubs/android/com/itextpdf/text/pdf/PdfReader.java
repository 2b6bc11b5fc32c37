// Stand-in for iText 5: com.itextpdf.text.pdf.PdfReader, reads a PDF file; hands the work on to OpenPDF's reader.
package com.itextpdf.text.pdf;

import java.io.IOException;

public class PdfReader {

    final com.lowagie.text.pdf.PdfReader reader;

    public PdfReader(String filename) throws IOException {
        reader = new com.lowagie.text.pdf.PdfReader(filename);
    }

    public int getNumberOfPages() {
        return reader.getNumberOfPages();
    }

    /** The dictionary of page n (from 1). */
    public PdfDictionary getPageN(int pageNum) {
        com.lowagie.text.pdf.PdfDictionary page = reader.getPageN(pageNum);
        return page != null ? new PdfDictionary(page) : null;
    }

    /** The rotation of page n (from 1) in degrees: 0, 90, 180 or 270. */
    public int getPageRotation(int index) {
        return reader.getPageRotation(index);
    }

    public void close() {
        reader.close();
    }
}

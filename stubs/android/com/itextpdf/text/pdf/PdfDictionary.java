// Stand-in for iText 5: com.itextpdf.text.pdf.PdfDictionary, a PDF dictionary of a read document; the changes go
// to the OpenPDF dictionary it stands for.
package com.itextpdf.text.pdf;

public class PdfDictionary {

    private final com.lowagie.text.pdf.PdfDictionary dictionary;

    PdfDictionary(com.lowagie.text.pdf.PdfDictionary dictionary) {
        this.dictionary = dictionary;
    }

    public void put(PdfName key, com.lowagie.text.pdf.PdfObject value) {
        dictionary.put(key, value);
    }
}

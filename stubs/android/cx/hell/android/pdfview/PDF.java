// Stand-in for the cx.hell PDF viewer library: cx.hell.android.pdfview.PDF, a PDF renderer. Plain: the document is
// read (with OpenPDF) when the PDF is made, so page sizes are the document's own (in points, rotation applied);
// renderPage gives the pixels of a blank white page of the asked size.
package cx.hell.android.pdfview;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class PDF {

    public static class Size {

        public int width;
        public int height;

        public Size() {
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private PdfReader reader;

    /** Reads the whole document from fd at once (the caller may close it then); box is not used. */
    public PDF(FileDescriptor fd, int box) {
        try {
            reader = new PdfReader(new FileInputStream(fd));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Puts the size of page n (from 0) in size; returns 0, or -1 when there is no such page. */
    public int getPageSize(int n, Size size) {
        if (reader == null || n < 0 || n >= reader.getNumberOfPages()) {
            return -1;
        }
        Rectangle page = reader.getPageSizeWithRotation(n + 1);
        size.width = Math.round(page.getWidth());
        size.height = Math.round(page.getHeight());
        return 0;
    }

    /**
     * Renders the part of page n that starts at (left, top) of the page scaled by zoom / 1000 and has size's
     * width and height: ARGB pixels, row by row; null when the page cannot be rendered.
     */
    public int[] renderPage(int n, int zoom, int left, int top, int rotation, boolean gray, boolean skipImages, Size size) {
        if (reader == null || n < 0 || n >= reader.getNumberOfPages() || size.width <= 0 || size.height <= 0) {
            return null;
        }
        int[] pixels = new int[size.width * size.height];
        Arrays.fill(pixels, 0xffffffff);
        return pixels;
    }
}

/*
 * Activity that shows one newspaper page as a zoomable image. It builds paths to pagetext.pdf and
 * graph.jpg from the data storage root and the paper, issue and filename extras. It renders the
 * PDF's first page at twice its size and draws that render on top of the graph image. The file
 * descriptor, renderer and current page stay in fields from onCreate until closeRenderer runs in
 * onDestroy. Rendering uses PdfRenderer, so below API 21 no page is shown.
 */
package com.brasavia.android.module.minimaledition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PDFView extends AppCompatActivity {
    /**
     * Must stay open while the renderer uses it; released last in closeRenderer.
     */
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer pdfRenderer;
    private PdfRenderer.Page currentPage;
    SubsamplingScaleImageView imageViewPDF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);
        imageViewPDF=findViewById(R.id.pdfView);

        Log.d("D", "pdfViewPageDebug going to open PDF page");
        try {
            String fileName = getIntent().getExtras().getString("filename");
            String paper = getIntent().getExtras().getString("paper");
            String issue = getIntent().getExtras().getString("issue");
            // Both files sit in the same folder, newsmemvol/paper/issue/filename under the storage
            // root.
            String pdfPath = BrasaVia.getInstance().dataStorage + "newsmemvol/" + paper + "/" + issue + "/" + fileName + "/pagetext.pdf";
            String graphPath = BrasaVia.getInstance().dataStorage + "newsmemvol/" + paper + "/" + issue + "/" + fileName + "/graph.jpg";
            Log.d("D", "pdfViewPageDebug with pdfPath = " + pdfPath);
            Log.d("D", "pdfViewPageDebug with graphPath = " + graphPath);
            // openRenderer must run before showPage, which reads pdfRenderer. Any exception from
            // either is only logged, and the view is left without an image.
            openRenderer(this, pdfPath);
            showPage(graphPath);
        }
        catch (Exception e) {
            Log.d("D", "pdfViewPageDebug exception with e = " + e.getMessage());
        }
    }

    /**
     * Returns a read-only descriptor, or null when the file cannot be opened.
     */
    public ParcelFileDescriptor openFile(String path) {
        File f = new File(path);
        Log.d("D", "pdfViewPageDebug openFile 0.9 with path = " + path);
        Log.d("D", "pdfViewPageDebug openFile 1 with fileExists = " + f.exists());
        ParcelFileDescriptor pFile;
        try {
            Log.d("D", "pdfViewPageDebug openFile 2");
            pFile = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            Log.d("D", "pdfViewPageDebug openFile 3");
        } catch (FileNotFoundException e) {
            Log.d("D", "pdfViewPageDebug openFile 4 EXCEPTION with e = " + e.getMessage());
            pFile = null;
        }
        return pFile;
    }

    /**
     * The renderer is created only on API 21 and above; below that pdfRenderer stays null.
     */
    private void openRenderer(Context context, String pdfPath) throws IOException {
        Log.d("D", "pdfViewPageDebug openRenderer 1");
        fileDescriptor = openFile(pdfPath);
        Log.d("D", "pdfViewPageDebug openRenderer 2");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            pdfRenderer = new PdfRenderer(fileDescriptor); //This requires fileDescriptor to be non-null. Thus it should be placed after fileDescriptor = openFile(pdfPath) is called.
        Log.d("D", "pdfViewPageDebug openRenderer 3");
    }

    /**
     * Closes in reverse order of opening: page, then renderer, then descriptor. Each step checks
     * its field first, so it still runs through when opening stopped part way.
     */
    private void closeRenderer() throws IOException {
        if (null != currentPage && Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            currentPage.close();
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && pdfRenderer != null) {
            pdfRenderer.close();
        }
        if (fileDescriptor != null)
            fileDescriptor.close();
    }

    @Override
    protected void onDestroy() {
        // Resources are released before super.onDestroy. An IOException from closing is logged and
        // does not stop destruction.
        try {
            closeRenderer();
        } catch (IOException e) {
            Log.d("D", "pdfViewPageDebug closeRenderer exception with e = " + e.getMessage());
        }
        super.onDestroy();
    }

    private void showPage(String graphPath) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            // A PdfRenderer allows only one open page at a time, so any previous page is closed
            // before page 0 is opened.
            if (currentPage != null)
                currentPage.close();
            currentPage = pdfRenderer.openPage(0);
            // The bitmap is twice the page size, e.g. a 612×792 page gives 1224×1584 pixels. Null
            // clip and transform make the render fill the whole bitmap.
            Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth() * 2, currentPage.getHeight() * 2, Bitmap.Config.ARGB_8888);
            currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            imageViewPDF.setMaxScale(10f);
            imageViewPDF.setImage(ImageSource.bitmap(mergeBitmap(getImage(graphPath), bitmap)));
        }
    }

    public Bitmap getImage(String path) {
        File imgFile = new File(path);
        Bitmap bitmap = null;
        // Returns null when the file does not exist, and BitmapFactory also returns null for a
        // file it cannot decode.
        if (imgFile.exists())
            bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        return bitmap;
    }

    /**
     * Draws firstImg at 1:1, then secondImg scaled by the size ratio firstImg/secondImg. For
     * example, a 1200×1800 graph over a 600×900 page scales the page by 2. The canvas takes
     * firstImg's size.
     */
    public static Bitmap mergeBitmap(Bitmap firstImg, Bitmap secondImg) {
        int width, height;
        Bitmap bmOverlay = null;
        // Without a graph image, the rendered page is returned unscaled.
        if (firstImg == null)
            return secondImg;
        try {
            width = firstImg.getWidth() ;
            height = firstImg.getHeight();
            // The canvas uses secondImg's pixel config. If anything throws later, the partly drawn
            // bitmap is returned, or null if creation itself failed.
            bmOverlay = Bitmap.createBitmap(width, height, secondImg.getConfig());
            Paint paint = new Paint();
            Canvas canvas = new Canvas(bmOverlay);
            Matrix mtrx = new Matrix();
            // Float division keeps fractional ratios, e.g. 1000 / 600 gives about 1.667 rather
            // than 1.
            float IMAGE_WIDTH = ((float) firstImg.getWidth()) / ((float)secondImg.getWidth()) ;
            float IMAGE_HEIGHT = ((float) firstImg.getHeight()) / ((float)secondImg.getHeight()) ;
            // setScale replaces the whole matrix, so the same Matrix serves the 1:1 draw and then
            // the ratio draw; the order of the two draws decides which image lies on top.
            mtrx.setScale(1f, 1f );
            canvas.drawBitmap(firstImg, mtrx, paint);
            mtrx.setScale(IMAGE_WIDTH, IMAGE_HEIGHT );
            Paint paint2 = new Paint();
            // Filtering smooths the page render while it is scaled.
            paint2.setFilterBitmap(true);
            canvas.drawBitmap(secondImg, mtrx, paint2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmOverlay;
    }
}

package standin;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: the device's PDF renderer (Robolectric has none; robolectric.properties names it for every run):
 * reads the document's page sizes with OpenPDF. A device draws only the page's marks onto the bitmap it is given
 * (nothing fills the background, so a page rendered over a picture leaves the picture showing); this one draws none.
 */
@Implements(PdfRenderer.class)
public class DevicePdfRenderer {

	@RealObject
	private PdfRenderer real;
	private final List<Rectangle> sizes = new ArrayList<Rectangle>();

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		PdfReader reader = new PdfReader(new FileInputStream(input.getFileDescriptor()));
		for (int i = 1; i <= reader.getNumberOfPages(); i++) sizes.add(reader.getPageSize(i));
		reader.close();
	}

	@Implementation
	protected int getPageCount() {
		return sizes.size();
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		if (index < 0 || index >= sizes.size()) throw new IllegalArgumentException("no page " + index);
		return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ClassParameter.from(PdfRenderer.class, real),
				ClassParameter.from(int.class, index));
	}

	@Implementation
	protected void close() {
	}

	/** A page of the document. */
	@Implements(PdfRenderer.Page.class)
	public static class Page {
		private Rectangle size;
		private int index;

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
			this.index = index;
			size = ((DevicePdfRenderer) Shadow.extract(renderer)).sizes.get(index);
		}

		@Implementation
		protected int getIndex() {
			return index;
		}

		@Implementation
		protected int getWidth() {
			return (int) size.getWidth();
		}

		@Implementation
		protected int getHeight() {
			return (int) size.getHeight();
		}

		@Implementation
		protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
		}

		@Implementation
		protected void close() {
		}
	}
}

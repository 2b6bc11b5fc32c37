/*
 * Loads page images for display from a file on disk, from an archive beside it, or by rendering a
 * PDF page into an ARGB_8888 bitmap. PDF rendering goes through renderBitmap, which draws small
 * pages in one call and larger ones in horizontal slices stitched onto one canvas, checking free
 * heap first. Rendered pages can be cached as PNG files that later reads decode directly. Most
 * loaders catch OutOfMemoryError, request a garbage collection and retry once, returning null when
 * no image can be produced.
 */
package com.brasavia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.lorsavan.PSetup;
import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.library.utilities.SystemUtils;

import cx.hell.android.lib.pagesview.RenderingException;
import cx.hell.android.lib.pagesview.Tile;
import cx.hell.android.pdfview.PDF;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BitmapUtil {

	/**
	 * downscaleBitmap halves high-resolution renders only while the app's actualScale is at or
	 * below this value.
	 */
	private static final float SCALE_LIMIT_TO_REDRAW = 3.0f;
	
	/**
	 * Pixel area per slice unit: a tile of 800x1000 (800000 pixels) gives 800000 / 160000 + 1 = 6
	 * slices in renderBitmap.
	 */
	private static final int RES_TO_SPLIT = 400 * 400;
	/**
	 * ARGB_8888 stores four bytes per pixel, so width * height * 4 estimates a render's heap need.
	 */
	private static final int BYTES_PER_PIXEL = 4;
	/**
	 * Density given to each slice bitmap before it is drawn onto the combined canvas.
	 */
	private static final int MID_RES_DENSITY = 150;
	
	/**
	 * Returns true only when the PSetup value enableDownScaleHR equals "1" and actualScale is no
	 * more than 3.0; if the lookup throws, the value stays empty and the result is false.
	 */
	private static boolean downscaleBitmap(){
		String enableDownscaleHR = "";
		try {
			enableDownscaleHR = PSetup.getInstance().get("enableDownScaleHR");
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean ret = false;
		if (enableDownscaleHR != null && enableDownscaleHR.equals("1")){
			if (BrasaVia.getInstance().actualScale <= SCALE_LIMIT_TO_REDRAW) {
				ret = true;
			}else {	
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Renders the rectangle box (x, y, width, height) of page 0 at high resolution. The scale rapp
	 * fits page 0 within maxHRDimensions, reading index 1 as the width limit and index 3 as the
	 * height limit, and becomes the tile zoom as 1000 * rapp. An OutOfMemoryError triggers one
	 * garbage collection and one retry; any failure yields null.
	 */
	public static Bitmap getBoxFromPdf (int box[],
	final PDF pdf,
	int maxHRDimensions[], float zoomFactor, final int density){

		Bitmap image = null;

		try {
			final PDF.Size size = new PDF.Size();
			pdf.getPageSize(0, size);

			final float rapp = Math.min(((float) maxHRDimensions[1])/size.width, ((float) maxHRDimensions[3])/size.height);

			int x = box[0], y = box[1];
			int w = box[2], h = box[3];
			try {
				image= renderBitmap(pdf, new Tile(0,(int) (1000 * rapp), x, y, 0, w, h), true, zoomFactor, density);
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
				try{
					image= renderBitmap(pdf, new Tile(0,(int) (1000 * rapp), x, y, 0, w, h), true, zoomFactor, density);
				}catch (OutOfMemoryError e1) {
					e1.printStackTrace();
				}
			}
		} catch (RenderingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return image;
	}

	/**
	 * Decode options that keep the stored pixel size, with no density scaling, in ARGB_8888
	 * without dithering.
	 */
	static BitmapFactory.Options getHighResConfig(){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return opts;
	}
	
	private static BitmapFactory.Options getImageConfig(){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return opts;
	}
	

	/**
	 * Renders page 0 of the PDF at fileName scaled to fit the screen, or returns null when the
	 * file is missing, empty or unreadable. Synchronized so only one thread at a time opens and
	 * renders a PDF here.
	 */
	private static synchronized Bitmap getImageFromPdf(String fileName, int id, boolean returnHighResolution, 
			float zoomFactor, final int density) {
		Bitmap image = null;
		File checkFileName = new File(fileName);
		if (checkFileName.exists() && checkFileName.length() != 0){
			int doubleTruck = 1;
			FileInputStream fdf = null;
			try {
				fdf = new FileInputStream(fileName);
				FileDescriptor fd = fdf.getFD();
				final PDF pdf = new PDF(fd, 2);

				PDF.Size size = new PDF.Size();
				pdf.getPageSize(0, size);

				// doubleTruck doubles the allowed width: in this mode it follows the page width
				// (1600 or more), otherwise the doubleTrucks flag for this id, with ids beyond the
				// array staying single.
				if (BrasaVia.getInstance().wegenerMediaApp){
					if (size.width >= 1600){
						doubleTruck = 2;
					}
				}else{
					if (id < BrasaVia.getInstance().doubleTrucks.length){
						if (BrasaVia.getInstance().doubleTrucks[id]){
							doubleTruck = 2;
						}
					}
				}

				final float maxSide = Math.max(BrasaVia.getInstance().screenHeight, BrasaVia.getInstance().screenWidth);
				final float minSide = Math.min(BrasaVia.getInstance().screenHeight, BrasaVia.getInstance().screenWidth);
				// Fits the page to the screen's short side (times doubleTruck) and long side, then
				// takes 80%. Example: screen 1080x1920, page 800x1000, single: min(1.35, 1.92) *
				// 0.8 = 1.08, giving 864x1080 and a tile zoom of 1080.
				final float rapp = Math.min(((float) doubleTruck * minSide) / size.width, maxSide / size.height) * 0.8f;

				size.width = (int) (size.width * rapp);
				size.height = (int) (size.height *rapp);

				try {
					image = renderBitmap(pdf, new Tile(0, (int) (1000 * rapp), 0, 0, 0, size.width, size.height), false, zoomFactor, density);
				} catch (RenderingException e) {
					e.printStackTrace();
				}
			} catch (IOException e){
				e.printStackTrace();
			} finally {
				// The stream is closed in every case, releasing the descriptor handed to PDF once
				// rendering is done.
				if (fdf != null) {
					try {
						fdf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return image;
	}

	/**
	 * Renders the page and caches it as a PNG at fileNamePngToRead; a failed write is only logged
	 * and the rendered bitmap is still returned, or null if rendering failed.
	 */
	public static Bitmap extractPngFromPdf(int id, String fileNamePngToRead, String fileNamePdfToRead, float zoomFactor, final int density){
		Bitmap img = getImageFromPdf(fileNamePdfToRead, id, false, zoomFactor, density);
		if (img != null){
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(fileNamePngToRead);
				img.compress(Bitmap.CompressFormat.PNG, 90, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return img;
	}

	/**
	 * Decodes a high-resolution image from its own file or, when that is absent, from an archive
	 * in the same directory named archive.zip plus "graph", or plus "text" for .gif names. A file
	 * on disk that fails to decode is deleted, so a later call falls back to the archive.
	 */
	public static Bitmap readHRImage(final String fileName) {
		Bitmap image = null;
		try {
			String zipArchive = "";
			String extension = "graph";
			
			if (fileName.endsWith(".gif")){
				extension = "text";
			}
			// lastIndexOf("/") + 1 keeps the trailing slash; with no slash it is 0 and the archive
			// path has no directory part.
			zipArchive = fileName.substring(0, fileName.lastIndexOf("/") + 1) + "archive.zip" + extension;
			
			if (new File(fileName).exists()){
				image = BitmapFactory.decodeFile(fileName, getHighResConfig());
				if (image == null) {
					new File(fileName).delete();
				}
			} else if (new File(zipArchive).exists()){
				final String imageToDecode = fileName.substring(fileName.lastIndexOf("/") + 1);
				image = readImageFromZip(zipArchive, imageToDecode);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Loads a regular page image: decoded from disk if the file exists, otherwise from archive.zip
	 * in the same directory. When the archive lacks it and BrasaViaUtil.isMidResText accepts the
	 * name, the image is produced from the PDF through searchPngImage. Each decode or render gets
	 * one retry after an OutOfMemoryError.
	 */
	public static Bitmap readImage(final String fileName, int id, float zoomFactor, final int density){
		Bitmap image = null;
		try {
			if (! new File(fileName).exists()){
				final String zipArchive = fileName.substring(0, fileName.lastIndexOf("/") + 1) + "archive.zip";
				final String imageToDecode = fileName.substring(fileName.lastIndexOf("/") + 1);
				image = readImageFromZip(zipArchive , imageToDecode);
				if (image == null && BrasaViaUtil.isMidResText(imageToDecode)) {
					try {
						image = searchPngImage(fileName, id, zipArchive, zoomFactor, density);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						System.gc();
						try{
							image = searchPngImage(fileName, id, zipArchive, zoomFactor, density);
						} catch (OutOfMemoryError e1) {
							e1.printStackTrace();
						}
					}
				}
			}else{
				try {
					image = BitmapFactory.decodeFile(fileName, getImageConfig());
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
					try{
						image = BitmapFactory.decodeFile(fileName, getImageConfig());
					} catch (OutOfMemoryError e1) {
						e1.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Decodes the named entry from zipArchive and returns null if the archive or entry is missing.
	 * Archive names ending in .zip use the image options, any other name the high-resolution
	 * options.
	 */
	static public Bitmap readImageFromZip(String zipArchive, String filenameToRead){
		Bitmap image = null;
		try{
			if (new File(zipArchive).exists()){
				final ZipFile zf = new ZipFile(zipArchive);
				try {
				final ZipEntry ze = zf.getEntry(filenameToRead);
				if (ze != null){

					BufferedInputStream bis = new BufferedInputStream(zf.getInputStream(ze));
					if (zipArchive.endsWith(".zip")){
						try {
							image = BitmapFactory.decodeStream(bis, null, getImageConfig());
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							System.gc();
							bis.close();
							// The failed decode has consumed part of the stream, so the retry
							// reopens the entry from its start.
							bis = new BufferedInputStream(zf.getInputStream(ze));
							try {
								image = BitmapFactory.decodeStream(bis, null, getImageConfig());
							} catch (OutOfMemoryError e1) {
								e1.printStackTrace();
								image = null;
							}
						}
					}else {
						try {
							image = BitmapFactory.decodeStream(bis, null, getHighResConfig());
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							System.gc();
							bis.close();
							bis = new BufferedInputStream(zf.getInputStream(ze));
							try {
								image = BitmapFactory.decodeStream(bis, null, getHighResConfig());
							} catch (OutOfMemoryError e1) {
								e1.printStackTrace();
								image = null;
							}
						}
					}
					bis.close();
				}
				} finally {
					// Closing in finally releases the archive even when decoding throws.
					zf.close();
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * True only when SystemUtils reports a ram value and a cores value of at least 2 each.
	 */
	public static boolean getZoomFactorEnabledRespectDevicePerformance() {
		HashMap<String, Integer> systemInfos = SystemUtils.getAndroidInfo();
		int ram = systemInfos.get("ram");
		int cores = systemInfos.get("cores");
		if (ram >= 2 && cores >= 2){
			return true;
		}
		return false;
	}

	/**
	 * Chooses one-pass or sliced rendering from the tile's preferred pixel area: below 160000
	 * pixels nSlices is 1 and the page is drawn in one call.
	 */
	private static synchronized Bitmap renderBitmap(final PDF pdf,
	final cx.hell.android.lib.pagesview.Tile tile,
	boolean returnHighResolution,
	float zoomFactor, final int density) throws RenderingException{
		Bitmap bitmap = null;
		PDF.Size size = new PDF.Size(tile.getPrefXSize(), tile.getPrefYSize());
		int nSlices = ((size.height * size.width) / RES_TO_SPLIT) + 1;
		// A product past the int range can turn negative and give zero or fewer slices; one slice
		// is used then.
		if (nSlices <= 0){
			nSlices = 1;
		}
		if (nSlices < 2) {
			// In one pass the size, zoom and offsets are all multiplied by zoomFactor; a 300x400
			// tile at zoomFactor 1.5 renders 450x600.
			PDF.Size renderSize = new PDF.Size((int)(size.width * zoomFactor), (int)(size.height * zoomFactor));

			int zoom = (int) (tile.getZoom() * zoomFactor);
			int x = (int) (tile.getX() * zoomFactor);
			int y = (int)(tile.getY() * zoomFactor);

			try {
				// Returns null without rendering when the heap cannot hold width * height * 4
				// bytes.
				if (!BrasaViaUtil.haveAvailableHeap(renderSize.width * renderSize.height * BYTES_PER_PIXEL)) {
					return null;
				}
				int[] pagebytes = null;
				if (x >= 0 && y >=0 && renderSize.height > 0 && renderSize.width > 0){
					pagebytes = pdf.renderPage(tile.getPage(), zoom, x, y,
							tile.getRotation(), false, false, renderSize);
				}
				if (pagebytes == null) {
					throw new RenderingException("Couldn't render page " + tile.getPage());
				}
				bitmap = Bitmap.createBitmap(pagebytes, renderSize.width, renderSize.height, Bitmap.Config.ARGB_8888);
				bitmap.setDensity(density);
				// High-resolution requests are halved when downscaleBitmap allows it, e.g. 450x600
				// becomes 225x300.
				if (returnHighResolution && downscaleBitmap()){
					bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
		} else {
			// The sliced path renders at the tile's own size and zoom.
			bitmap = renderBitmapInSlices(pdf, tile, returnHighResolution, nSlices);
		}
		return bitmap;
	}

	/**
	 * Renders the page in nSlices horizontal bands at the tile's preferred size and draws each
	 * band onto one ARGB_8888 bitmap at its vertical offset.
	 */
	private static synchronized Bitmap renderBitmapInSlices(final PDF pdf,
	final cx.hell.android.lib.pagesview.Tile tile,
	boolean returnHighResolution,
	int nSlices) throws RenderingException {
		if (nSlices <= 0) {
			throw new RenderingException("Illegal number of slices passed to renderBitmapInSlices: "
					+ nSlices + " passed, must be >= 1");
		}

		Bitmap comboBitmap = null;
		PDF.Size renderSize = new PDF.Size(tile.getPrefXSize(), tile.getPrefYSize());
		PDF.Size sliceRenderSize = new PDF.Size(tile.getPrefXSize(), tile.getPrefYSize());
		int[] pagebytes = null;
		// Each band gets height / nSlices rows and the last also takes the remainder: 1000 rows in
		// 6 slices gives five bands of 166 and a last of 166 + 4 = 170, placed at offsets 0, 166,
		// up to 830.
		sliceRenderSize.height = renderSize.height / nSlices;
		try {
			comboBitmap = Bitmap.createBitmap(renderSize.width, renderSize.height,
					Bitmap.Config.ARGB_8888);
			Canvas comboImage = new Canvas(comboBitmap);
			// Density 0 is Bitmap.DENSITY_NONE, so drawBitmap does not rescale the slices to the
			// canvas.
			comboImage.setDensity(0);
			for (int i = 0; i < nSlices; i++) {
				if (i == nSlices - 1) {
					sliceRenderSize.height += renderSize.height % nSlices;
				}
				// slices that do not fit in the available heap are skipped
				if (BrasaViaUtil.haveAvailableHeap(sliceRenderSize.width * sliceRenderSize.height * BYTES_PER_PIXEL)) {
					if (tile.getX() >= 0 && tile.getY() >=0 && sliceRenderSize.height > 0 && sliceRenderSize.width > 0){
						// Each band starts at tile.getY() plus its offset down the page.
						pagebytes = pdf.renderPage(tile.getPage(), tile.getZoom(),
								tile.getX(), tile.getY() + (renderSize.height / nSlices) * i,
								tile.getRotation(), false, false, sliceRenderSize);
					}
					if (pagebytes == null) {
						throw new RenderingException("Couldn't render page " + tile.getPage());
					}
					Bitmap sliceBitmap = Bitmap.createBitmap(pagebytes, sliceRenderSize.width,
							sliceRenderSize.height, Bitmap.Config.ARGB_8888);
					sliceBitmap.setDensity(MID_RES_DENSITY);
					comboImage.drawBitmap(sliceBitmap, 0f,
							(renderSize.height / nSlices) * i, null);
					// Recycling the band right after drawing frees its pixels before the next band
					// is rendered.
					sliceBitmap.recycle();
					sliceBitmap = null;
					System.gc();
				}
			}
		} catch (Exception e) {
			// Any exception discards the partly drawn bitmap and returns null.
			e.printStackTrace();
			comboBitmap = null;
		} 
		return comboBitmap;
	}

	/**
	 * Returns the cached PNG for fileName, creating it first if absent: the PDF is taken from disk
	 * or extracted from zipArchive, then rendered and written by extractPngFromPdf. The PNG is
	 * always decoded from disk, so if none was written the decode returns null.
	 */
	private static Bitmap searchPngImage (final String fileName, int id, String zipArchive, float zoomFactor, final int density) {
		final String fileNamePng = BrasaViaUtil.getPngFileName(fileName);
		if (! new File(fileNamePng).exists()){
			// check in zip archive for pdf
			final String fileNamePdf  = BrasaViaUtil.getPdfFileName(fileName); 
			if (! new File(fileNamePdf).exists()){
				if (new File(zipArchive).exists()){
					BrasaViaUtil.extractPdfFromZip(zipArchive);
				}
			}
			extractPngFromPdf(id, fileNamePng, fileNamePdf, zoomFactor, density);
		}
		Bitmap image = BitmapFactory.decodeFile(fileNamePng, getImageConfig());
		return image;
	}

}

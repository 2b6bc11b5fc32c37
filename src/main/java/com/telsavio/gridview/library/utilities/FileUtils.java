package com.telsavio.gridview.library.utilities;

import android.content.Context;
import android.util.Log;

import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.StorageUtils;
import com.brasavia.android.util.WebUtil;
import com.telsavio.gridview.library.listener.OnProgressListener;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * File, asset, zip and download helpers. Reading a file, reading a URL, listing a zip and deleting
 * a folder are done by the brasavia util classes; this class only adapts them to its callers.
 */
public class FileUtils {

	private static final String TAG = "FileUtils";
	private static final int TIMEOUT = 15000;
	private static final String TEMP_SUFFIX = ".tmp";

	/**
	 * Whole response body as text (WebUtil.readUrl, up to three attempts), trimmed; null when
	 * nothing could be read.
	 */
	public static String readUrl(String url) {
		String text = WebUtil.readUrl(url).trim();
		return text.isEmpty() ? null : text;
	}

	public static boolean downloadFile(String path, String url, boolean useTempFile) {
		return downloadFile(path, url, useTempFile, null);
	}

	/**
	 * Saves the body of an HTTP 200 reply to path. With useTempFile the bytes go to path + ".tmp"
	 * first and replace path only once complete, so a failed download keeps the previous file.
	 * Progress (0-100) is reported only when the reply states its length.
	 */
	public static boolean downloadFile(String path, String url, boolean useTempFile, OnProgressListener listener) {
		File target = new File(path);
		File out = useTempFile ? new File(path + TEMP_SUFFIX) : target;
		HttpURLConnection connection = null;
		boolean success = false;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "download of " + url + " answered " + connection.getResponseCode());
				return false;
			}
			long length = connection.getContentLength();
			mkDir(out.getParent());
			InputStream in = new BufferedInputStream(connection.getInputStream());
			OutputStream os = new FileOutputStream(out);
			long total = 0;
			try {
				byte[] buffer = new byte[8192];
				int count;
				int lastProgress = -1;
				while ((count = in.read(buffer)) != -1) {
					os.write(buffer, 0, count);
					total += count;
					if (listener != null && length > 0) {
						int progress = (int) (total * 100 / length);
						if (progress != lastProgress) {
							lastProgress = progress;
							listener.onProgressUpdate(progress);
						}
					}
				}
			} finally {
				in.close();
				os.close();
			}
			success = length < 0 || total == length;
			if (success && useTempFile) {
				success = (!target.exists() || target.delete()) && out.renameTo(target);
			}
		} catch (IOException e) {
			Log.d(TAG, "download of " + url + " failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (!success && useTempFile) {
				out.delete();
			}
		}
		return success;
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists() && !file.delete()) {
			Log.d(TAG, "could not delete " + path);
		}
	}

	public static void deleteFolder(String path) {
		StorageUtils.deleteFolder(new File(path));
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static void forceDelete(String path) {
		forceDelete(new File(path));
	}

	/**
	 * Deletes a file or a whole folder; a failure is logged.
	 */
	public static void forceDelete(File file) {
		try {
			org.apache.commons.io.FileUtils.forceDelete(file);
		} catch (IOException e) {
			Log.d(TAG, "could not delete " + file + ": " + e);
		}
	}

	/**
	 * Creates the folder and its missing parents; a failure is logged.
	 */
	public static void forceMkdir(String path) {
		try {
			org.apache.commons.io.FileUtils.forceMkdir(new File(path));
		} catch (IOException e) {
			Log.d(TAG, "could not create " + path + ": " + e);
		}
	}

	/**
	 * Creates the folder and its missing parents when they do not exist yet.
	 */
	public static void mkDir(String path) {
		if (path != null) {
			File dir = new File(path);
			if (!dir.exists() && !dir.mkdirs()) {
				Log.d(TAG, "could not create " + path);
			}
		}
	}

	/**
	 * Asset text in UTF-8, or "" when the asset cannot be read.
	 */
	public static String readAssetFile(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			return IOUtils.toString(in, "UTF-8");
		} catch (IOException e) {
			Log.d(TAG, "could not read asset " + fileName + ": " + e);
			return "";
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * File text, or "" when it cannot be read (HelperFileUtil.readFile).
	 */
	public static String readFile(String path) {
		return HelperFileUtil.readFile(path);
	}

	/**
	 * Reads a saved configuration file. Lines of the form key="value" give one entry each; any
	 * other line is read as key=value pairs joined by '&' (the form PSetup writes), values kept
	 * as stored (still URL-encoded).
	 */
	public static HashMap<String, String> readDefaultConfigFile(String path) {
		HashMap<String, String> values = new HashMap<String, String>();
		Pattern configLine = Pattern.compile(StringUtils.REG_EX_CFG_CONFIG_LINE);
		for (String line : readFile(path).split("\r?\n")) {
			Matcher matcher = configLine.matcher(line.trim());
			if (matcher.matches()) {
				values.put(matcher.group(1).trim(), matcher.group(2));
			} else {
				values.putAll(StringUtils.getParamsNoDecode(line.trim()));
			}
		}
		return values;
	}

	/**
	 * Sets the file mode with chmod, e.g. "777".
	 */
	public static void changePermissionOn(String path, String mode) {
		try {
			Runtime.getRuntime().exec(new String[]{"chmod", mode, path}).waitFor();
		} catch (Exception e) {
			Log.d(TAG, "chmod " + mode + " " + path + " failed: " + e);
		}
	}

	/**
	 * Copies the stream into the file and closes both (HelperFileUtil.writeFile).
	 */
	public static void copyInputStreamToFile(InputStream in, String path) {
		try {
			HelperFileUtil.writeFile(in, new FileOutputStream(path));
		} catch (IOException e) {
			IOUtils.closeQuietly(in);
			Log.d(TAG, "could not write " + path + ": " + e);
		}
	}

	public static boolean zipContainsFile(String zipPath, String fileName) {
		ArrayList<String> entries = HelperFileUtil.getFileList(zipPath);
		return entries != null && entries.contains(fileName);
	}

	/**
	 * True when the file opens as a zip archive and every entry header can be read.
	 */
	public static boolean zipIsValid(File file) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(file);
			Enumeration<?> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				entries.nextElement();
			}
			return true;
		} catch (IOException e) {
			Log.d(TAG, "invalid zip " + file + ": " + e);
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					Log.d(TAG, "could not close " + file);
				}
			}
		}
	}
}

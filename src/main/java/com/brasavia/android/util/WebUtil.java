/*
 * Downloads and reads URLs: a whole body parsed as one JSON object, as text, or saved to a file
 * with up to three attempts. saveUrl and saveImage pass an already-open stream to
 * saveStreamContent. That method writes into a temp file in the given directory and copies the
 * result to the target path. saveImage then decodes the saved file as a bitmap to decide whether
 * to try again, and treats PDF responses as done. All methods are static and share only the line
 * separator constant.
 */
package com.brasavia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brasavia.android.BrasaVia;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

public class WebUtil {
	/**
	 * The platform line separator; readUrl appends it after every line because readLine strips
	 * line endings.
	 */
	private static final String newline = System.getProperty("line.separator");
	
	/**
	 * Sends a GET and joins the body's lines with no separator before parsing, which loses nothing
	 * between JSON tokens. Any exception is only logged, so a network error, a non-JSON body or a
	 * top-level array all give null. The finally shuts the client's connection manager down on
	 * success and on failure alike.
	 */
	public static JSONObject getJSONFromUrl(String URL) 
	{
	    JSONObject jObj = null;
	    HttpClient httpClient = null;
	    // Making HTTP request
	    try {
	    		
	        // defaultHttpClient
	    		HttpGet httpGet = new HttpGet(URL);
	    		
		    BasicHttpContext httpContext = new BasicHttpContext();	    		
	        // Assigned before execute so that the finally block can shut the client down even when
	        // execute throws.
	        httpClient = new DefaultHttpClient();
	        HttpResponse httpResponse = httpClient.execute(httpGet, httpContext);
	        HttpEntity httpEntity = httpResponse.getEntity();
	 
        
	        InputStream is = httpEntity.getContent();                  
	        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(
	                is), 16384);
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
          	sb.append(line);
	        }
	        is.close();     
	        // Releases the entity's remaining content so the connection is finished before the
	        // manager is shut down.
	        httpResponse.getEntity().consumeContent();
	        
	        String json = sb.toString();
	        
	        // The body must be a JSON object; text such as "[1,2]" throws JSONException, which is
	        // caught below.
	        jObj = new JSONObject(json);
	    }
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	    
	    finally
	    {
	        if (httpClient != null) httpClient.getConnectionManager().shutdown();
	    }
	    return jObj;
	}
	
	/**
	 * Opens the URL stream here so that saveStreamContent's first attempt reads from it.
	 * IOException from opening the URL or from the final copy step propagates to the caller. The
	 * result is that of the last attempt.
	 */
	public static boolean saveUrl(String filename, String urlString, File localStorage) throws IOException {
		URL url = new URL(urlString);
		InputStream stream = url.openStream();
		boolean toRet = saveStreamContent(filename, urlString, localStorage, stream);
		if (stream != null) stream.close();
		return toRet;
	}
	
	/**
	 * Downloads into a temporary file in localStorage and, only on success, copies it to filename
	 * after creating missing parent directories. Each attempt opens a connection for the status
	 * code and Content-Length. The first attempt reads the bytes from stream when it is non-null;
	 * other attempts read from a fresh stream for the URL.
	 */
	private static boolean saveStreamContent(String filename, String urlString, File localStorage, InputStream stream) throws IOException {
		HttpURLConnection con = null;
		boolean toRet;
		// Three attempts in total: after failures the pre-decrement yields 2, then 1, then 0,
		// which ends the loop.
		int retry = 3;
		File tempFile = null;
		do {
			// Reset at the start of each attempt; only the catch block sets it to false.
			toRet = true;
			FileOutputStream fos = null;
			try {
				URL url = new URL(urlString);
				con = (HttpURLConnection) url.openConnection();
				con.connect();
	
				int responseCode = con.getResponseCode();
				// Any status other than 200, such as a redirect or 206, becomes an exception and
				// so counts as a failed attempt.
				if (responseCode != HttpURLConnection.HTTP_OK) {
					throw new HttpException("Http responseCode: " + responseCode);
				}
	
				// Each attempt gets its own temp file. Because the suffix is null, the file name
				// ends in ".tmp".
				tempFile = File.createTempFile("application", null, localStorage);
				long start = System.currentTimeMillis();
	
				// This header can be absent, for example with chunked transfer, and then writeFile
				// is called without an expected length.
				String fileSize = con.getHeaderField("Content-Length");
				int bytes = 0;
	
				fos = new FileOutputStream(tempFile);
	
				if (fileSize == null) {
					con.setReadTimeout(2000);
					bytes = HelperFileUtil.writeFile(new BufferedInputStream(
							stream == null ? url.openStream() : stream), fos);
				} else {
					bytes = HelperFileUtil.writeFile(new BufferedInputStream(
							stream == null ? url.openStream() : stream), fos,
							Integer.parseInt(fileSize.replaceAll("[^0-9]", "")));
				}
				fos.close();
									
	
				// Reports the byte count returned by writeFile to the page's JavaScript after
				// every successful write.
				BrasaVia.executeJavascript( String
						.format("javascript: incrementBytesTransfered('%d'); ",
								bytes));
				
			} catch (Exception e) {
				e.printStackTrace();
				// Removes the partial temp file so that the copy step below only ever sees a
				// complete download.
				if (tempFile != null && tempFile.exists()) {
					tempFile.delete();
				}
				toRet = false;
				// Later attempts then open a fresh URL stream instead of reusing the partly read
				// one.
				stream = null;
			} finally {
				if (con != null) con.disconnect();
				// On the success path fos was already closed above; closing a FileOutputStream
				// again has no effect.
				if (fos != null) fos.close();
			}
		} while (--retry > 0 && !toRet);
		
		// Only the last attempt's temp file can still exist here, and only if that attempt
		// succeeded. The filename must contain a parent directory, which is created if it is
		// missing.
		if (tempFile != null && tempFile.exists()) {
			(new File((new File(filename)).getParent())).mkdirs();
			BrasaViaUtil.copy(tempFile, new File(filename));
			tempFile.delete();
		}
		return toRet;
	}
	
    /**
     * Reads all the text at the URL, adding the separator after each line, and tries up to three
     * times. The buffer is emptied at the start of each try so partial reads are not mixed
     * together. After three failures it returns whatever the last try gathered, possibly an empty
     * string.
     */
    public static String readUrl(String urlString) {
        BufferedReader reader = null;
        StringBuffer toRet = new StringBuffer();

        int retry = 3;
        while (true) {            
            boolean error = false;
            toRet.setLength(0);
            try {
                try {
                    // Create a URL for the desired page
                    URL url = new URL(urlString);

                    // Read all the text returned by the server
                    reader = new BufferedReader(new InputStreamReader(
                            url.openStream()));
                    String str;
                    while ((str = reader.readLine()) != null) {
                        toRet.append(str).append(newline);
                    }
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }
            } catch (IOException e) {
            	e.printStackTrace();
                error = true;
            }
            // The loop stops after one clean read, or once retry reaches 0, which happens after
            // the third failure.
            if (--retry <= 0 || !error) break; 
        }

        return toRet.toString();
    }
    
    /**
     * The Content-type header decides whether the target is a PDF. Up to three passes save through
     * saveStreamContent. For non-PDFs, each pass ends by decoding imageFileName, and the loop
     * repeats while no bitmap with positive size results. A PDF returns true whatever the save
     * result. Otherwise true requires a valid bitmap, and an undecodable file is deleted.
     */
    public static boolean saveImage(String imageUrl, String imageFileName, File localStorage)
	{
    	URL url = null;
    	Bitmap image = null;
    	int retry = 3;
    	boolean toRet = false;
    	boolean isPdf = false;
    	InputStream stream = null;
    	HttpURLConnection ucon = null;
    	
    	do { 
	    	try
	    	{
	    	    Log.d("D", "saveImage imageUrl = " + imageUrl + " | imageFileName = " + imageFileName + " | localStorage = " + localStorage);
	    		url = new URL(imageUrl);
	    		
	            ucon = (HttpURLConnection) url.openConnection();
	            ucon.setInstanceFollowRedirects(true);

	            // Reading a header makes the connection connect. A null type is treated as not a
	            // PDF.
	            String mimeType = ucon.getHeaderField("Content-type");
	            String localFileName = imageFileName;
	            if (mimeType != null && mimeType.contains("pdf")) {
	            	// Every "text.gif" in the name is replaced, for example "p3text.gif" becomes
	            	// "p3pagetext.pdf".
	            	localFileName = localFileName.replace("text.gif", "pagetext.pdf");
	            	isPdf = true;
	            }


	            try{
	            	InputStream in = ucon.getInputStream();
		            stream = in;
			        
			        saveStreamContent(localFileName, imageUrl, localStorage, stream);
	            } catch (FileNotFoundException fnf){
	            	Log.d("D", "WebUtilsDebug saveImage no page found at url");
	            	fnf.printStackTrace();
	            } 
	    	} catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException io) {
        	   io.printStackTrace();
	        } finally {
	            // Closed on every pass. The field is not cleared, so the close after the loop
	            // reaches the same stream again.
	            if (stream != null) {
	            	try {
		                stream.close();
	            	} catch (IOException e) {
	            		e.printStackTrace();
	            	}
	            }
	            if (ucon != null) {
	            	try {
		                ucon.disconnect();
	            	} catch (Exception e) {
	            		e.printStackTrace();
	            	}
	            }
	        }
	    	
    		// Once isPdf is set it stays true, which also ends the loop.
    		if (!isPdf) {
		    	if (new File(imageFileName).exists()) {
		    		image = BitmapFactory.decodeFile(imageFileName, BitmapUtil.getHighResConfig());
		    	}
    		}
    		
    	} while(--retry > 0 && !isPdf && (image == null || image.getHeight() <= 0 || image.getWidth() <= 0));
    	

		if(isPdf) {
			toRet = true;
		} else {

			// A bitmap counts only with positive height and width; decodeFile returns null for
			// unreadable data.
			toRet = (image != null && image.getHeight() > 0 && image.getWidth() > 0);
			if (!toRet) {
				if (new File(imageFileName).exists()) {
					(new File(imageFileName)).delete();
				}
			}

		}
    	
		if (stream != null) {
        	try {
                stream.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }

		return toRet;
	}
}

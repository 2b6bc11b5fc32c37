/*
 * Lets the user pick a gallery image or take a camera photo, previews it in an ImageView, and then
 * uploads it to SmugMug through a chain of four AsyncTasks. onCreate wires the camera and gallery
 * buttons. onActivityResult records the chosen URI, previews it with decodeFile and attaches the
 * submit listener, which reads the title and caption, shows a progress dialog and starts
 * loginTask. Each task does its network I/O in doInBackground and starts the next task from
 * onPostExecute: login yields sessionId, the album listing yields albumId, a multipart POST of the
 * image yields an image URL, and a final GET asks SmugMug to import that URL. The outer-class
 * fields are the state passed along this chain, and the dialog in pd is closed on several failure
 * paths and when the last step finishes.
 */
package com.telsavio.gridview.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorsavan.SharedFunctions;
import com.brasavia.android.translate.Translator;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class SmugMugActivity extends AppCompatActivity {
	
	/**
	 * Set to the most recently created activity in onCreate; the submit listener and the final
	 * task use it through getInstance as the Context for their dialogs.
	 */
	private static SmugMugActivity instance;
	/**
	 * MediaStore row created by setImageUri as the camera target; it is cleared after being
	 * deleted when a capture is cancelled.
	 */
	private Uri imgPath;
	ImageView imgView;
	Context mContext;
	boolean isTablet;
	/**
	 * Created on submit and shown for the whole upload chain; the tasks cancel or dismiss it.
	 */
	public ProgressDialog pd;
	
	/**
	 * Image to preview and upload; it is set in onActivityResult and read by the upload task's
	 * doInBackground.
	 */
	private Uri selectedImageUri = Uri.parse("");
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private final int PICK_IMAGE = 0x01;
	private final int CAPTURE_IMAGE = 0x02;
	
	/**
	 * Filled in order by the chain: sessionId by loginTask, albumId by albumIdTask and
	 * quadeviaImageUrl by the upload task. imageTitle and imageCaption are copied from the form on
	 * submit, and all five are read by moveImageToSmugMug.
	 */
	public String sessionId = "";
	public String albumId = "";
	public String quadeviaImageUrl = "";
	public String imageTitle = "";
	public String imageCaption = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mContext = getApplicationContext();
		isTablet = SharedFunctions.isTablet(mContext);
		
		Log.d("D", "SmugMugDebug SmugMugActivity.onCreate reached");

		setContentView(R.layout.smugmug_upload);
		
		// The custom action bar view holds the back button, so its listener is attached only when
		// an action bar exists.
		ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
        	actionBar.setDisplayShowHomeEnabled(false);
	        actionBar.setDisplayShowTitleEnabled(false);
	        actionBar.setDisplayShowCustomEnabled(true);
	        actionBar.setCustomView(R.layout.actionbar_custom_view_web);
	        
	        findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
	        	
	        });
        }
        
		this.imgView = (ImageView) findViewById(R.id.imageForUpload);
		Button uploadCamera = (Button)findViewById(R.id.uploadCamera);
		uploadCamera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its full-size image to the new MediaStore URI, which is also
				// kept in imgPath for onActivityResult.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
				startActivityForResult(intent, CAPTURE_IMAGE);
			}
		});
		Button uploadGallery = (Button)findViewById(R.id.uploadGallery);
		uploadGallery.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d("D", "SmugMugDebug upload image button clicked");
				Intent intent = new Intent();
	            intent.setType("image/*");
	            intent.setAction(Intent.ACTION_GET_CONTENT);
	            // ACTION_GET_CONTENT with an image MIME type lets any content provider supply the
	            // picture; the chooser is shown with an empty title.
	            startActivityForResult(Intent.createChooser(intent, ""), PICK_IMAGE);
			}
		});

		Log.d("D", "SmugMugDebug SmugMugActivity.onCreate returning");
	}
	
	/**
	 * Inserts an empty row into the external images MediaStore so the camera has a content URI to
	 * write to, and stores that URI in imgPath so that a cancelled capture can delete the row.
	 */
	public Uri setImageUri() {
		Uri imgUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Log.d("D", "SmugMugDebug setImageUri uri=" + imgUri);
		this.imgPath = imgUri;
		return imgUri;
	}
	
	public static SmugMugActivity getInstance(){
		return instance;
	}
	
	public Uri getImagePath(){
		return this.imgPath;
	}
	
	/**
	 * Handles both picker results and then attaches the submit listener. Because this code
	 * attaches that listener only here, on every result including a cancellation, the submit
	 * button gets its upload action from this code only after the first result arrives.
	 */
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResult resultCode=" + resultCode + " requestCode=" + requestCode);

		if (resultCode != RESULT_CANCELED) {
			if (requestCode == PICK_IMAGE) {
				// The chosen image's content URI is decoded in full for the preview; a null bitmap
				// from decodeFile clears the view.
				selectedImageUri = data.getData();
				Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResult requestCode is PICK_IMAGE selectedImageUri=" + selectedImageUri.toString());
				imgView.setImageBitmap(decodeFile(selectedImageUri));
			} else if (requestCode == CAPTURE_IMAGE) {
				// When EXTRA_OUTPUT is set, camera apps may return no intent or no data URI, so
				// the URI created in setImageUri is used instead.
				if (data == null) {
					Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResult data null from capture, generating URI");
					selectedImageUri = getImagePath();
				} else {
					Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResponse data not null, getting URI from data");
					selectedImageUri = (data.getData() != null) ? data.getData() : getImagePath();
				}
				Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResult requestCode is CAPTURE_IMAGE selectedImageUri=" + selectedImageUri.toString());
				imgView.setImageBitmap(decodeFile(selectedImageUri));
			} else {
				Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResult default case");
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResult result is USER_CANCELED");
			// A cancelled capture leaves the empty MediaStore row made by setImageUri; the row is
			// deleted, and imgPath is cleared so the row is not deleted twice.
			if (requestCode == CAPTURE_IMAGE && imgPath != null) {
				getContentResolver().delete(imgPath, null, null);
				imgPath = null;
			}
		}
		
		Button uploadButton = (Button)findViewById(R.id.submitImage);
		uploadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d("D", "SmugMugDebug submitButton clicked, starting loginTask");
				EditText imageTitleField = (EditText)findViewById(R.id.imageTitle);
				EditText imageCaptionField = (EditText)findViewById(R.id.imageCaption);
				imageTitle = imageTitleField.getText().toString();
				imageCaption = imageCaptionField.getText().toString();
				
				// Errors while creating the dialog are only logged so that the upload still
				// starts; pd may then stay null, and some later steps check for that.
				try {
					pd = new ProgressDialog(SmugMugActivity.getInstance());
					pd.setIndeterminate(true);
					pd.setCancelable(false);
					pd.setMessage("Uploading Image...");
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Starts the chain; each later task is launched from the previous task's
				// onPostExecute.
				new loginTask().execute();
			}
		});
		
		Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResult returning");
	}
	
	/**
	 * Opens the URI through the ContentResolver and decodes the whole image at full resolution. It
	 * returns null on any exception or OutOfMemoryError and closes the stream in finally whenever
	 * the stream was opened.
	 */
	public Bitmap decodeFile(Uri selectedUri) {
		InputStream inputStream = null;
		try {
			inputStream = getContentResolver().openInputStream(selectedUri);
			Bitmap decodedBitmap = BitmapFactory.decodeStream(inputStream);
			return decodedBitmap;
		} catch (Exception e) {
			Log.d("D", "SmugMugDebug exception in decodeFile");
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			Log.d("D", "SmugMugDebug out of memory in decodeFile");
			return null;
		} finally {
			try {
				if(inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * First step of the upload chain: login, then album lookup, then the file POST, then the
	 * SmugMug URL import. Each task's onPostExecute starts the next one, so sessionId, albumId and
	 * quadeviaImageUrl are set before they are read.
	 */
	private class loginTask extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void...iVoid) {
			String jsonReturn = "";
			
			// paperName defaults to empty, and the sub layout falls back to 1.0.a when it is unset
			// or stored as the literal text null.
			SharedPreferences prefs = getSharedPreferences("enter2", 0);
			SharedPreferences prefs2 = getSharedPreferences("enter2", 0);
			String paperName = prefs.getString("paperName", "");
			String subLayout = prefs2.getString("sub_layout_name", "");
			Log.d("D", "PAPERNAME = " + paperName + " subLayout = " + subLayout);
			if(subLayout.equals("") || subLayout.equals("null")) {
				subLayout = "1.0.a";
			}
			
			try {
				// This login call uses Jsoup's default timeout. The login URL resource must not
				// already contain a query string, because "?psetup=" is appended to it.
				jsonReturn = Jsoup.connect(getString(R.string.smugMugLoginUrl) + "?psetup=" + paperName + "&sub_layout_name=" + subLayout).execute().body();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// An IOException leaves this empty, so the JSON parse in onPostExecute fails and the
			// chain stops.
			return jsonReturn;
		}
		
		protected void onPostExecute(String result) {
			Log.d("D", "SmugMugDebug loginTask 1007 result = " + result);
			
			// Expects a body shaped like {"Login":{"Session":{"id":"abc"}}}, which sets sessionId
			// to abc. A missing key or an unparsable body cancels the dialog, and no further task
			// runs.
			try {
				JSONObject js1 = new JSONObject(result);
				JSONObject js2 = js1.getJSONObject("Login");
				JSONObject js3 = js2.getJSONObject("Session");
				String id = js3.getString("id");
				sessionId = id;
				new albumIdTask().execute();
			} catch (JSONException e1) {
				e1.printStackTrace();
				if (pd != null) pd.cancel();
			}
		}
	}
	
	/**
	 * Lists the session's albums and picks the upload target album.
	 */
	private class albumIdTask extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void...iVoid) {
			String jsonReturn = "";
			
			try {
				// timeout(0) turns off Jsoup's timeout, and ignoreContentType lets a JSON body be
				// returned. The parameters start with &, so the album URL resource must already
				// contain a query string.
				jsonReturn = Jsoup.connect(getString(R.string.smugMugAlbumIdUrl) + "&APIKey=YOUR_SMUGMUG_API_KEY&SessionID=" +sessionId).timeout(0).ignoreContentType(true).execute().body();
				Log.d("D", "JSON return = " + getString(R.string.smugMugAlbumIdUrl));
			} catch (IOException e) {
				e.printStackTrace();
			}

			return jsonReturn;
		}
		
		protected void onPostExecute(String result) {
			Log.d("D", "SmugMugDebug albumIdTask 1007 result = " + result);
			String aId = "";
				
			try {
				JSONObject js1 = new JSONObject(result);
				JSONArray js2 = (JSONArray) js1.get("Albums");
				String Title;
				String aId2 = "";
				// Looks for an album whose Title contains Upload and whose Category Name contains
				// Do Not Delete. A later match overwrites an earlier one, so the last match wins:
				// albums 1 (Uploads, Do Not Delete) and 2 (Upload 2, Misc) give albumId 1.
				for (int k=0; k < js2.length(); k++) {
					JSONObject ainfo = (JSONObject) js2.get(k);
					aId  = ainfo.getString("id");
					Title = ainfo.getString("Title");
					if(Title.contains("Upload"))
					{
						Log.d("D", "144487 \"Upload\" "+ Title +" aId = " + aId + " ainfo = " + ainfo.toString());
						// An album without a Category object or Name throws here and is skipped,
						// and the scan continues.
						try {
							JSONObject Catinfo = (JSONObject) ainfo.get("Category");
							String Category = Catinfo.getString("Name");
							if(Category.contains("Do Not Delete"))
							{
								Log.d("D", "144487 This is the right gallery to upload to! " + Category);
								aId2 = aId;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (js2.length() > 0) aId  = ((JSONObject) js2.get(0)).getString("id");
				
				// With no matching album, the dialog is cancelled and an Invalid Access alert is
				// shown instead of uploading.
				if(!aId2.equals(""))
				{
					albumId = aId2;
					Log.d("D", "SmugMugDebug Have correct album id for Do Not Delete/Upload, albumId = " + albumId);
					new uploadTheImageToQuadevia().execute();	
				}else
				{
					pd.cancel();
					AlertDialog.Builder builder = new AlertDialog.Builder(SmugMugActivity.this);
		            builder.setMessage("Could not upload image, Invalid Access");
		            AlertDialog alert = builder.create();
		            alert.show();
	            }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class uploadTheImageToQuadevia extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void...iVoid) {
	        // Each part starts with --boundary and the body ends with --boundary--, so the
	        // boundary text must not occur in the image bytes.
	        final String boundaryConstant = "----------V2ymHFg03ehbqgZCaKO6jy";
	        final String fileNameConstant = "image.jpg";
	        final String fileParamConstant = "file";

	        Log.d("D", "SmugMugDebug uploadTheImageToQuadevia.doInBackground reached for file " + selectedImageUri);
	        String result = null;
	        int maxBufferSize = 1024 * 1024;
	        InputStream fileInputStream = null;
	        HttpURLConnection connection = null;
	        DataOutputStream requestBody = null;

	        try
	        {
	            fileInputStream = getContentResolver().openInputStream(selectedImageUri);
	            URL postUrl = new URL(getString(R.string.smugMugQuadeviaUploadUrl));
	            connection = (HttpURLConnection) postUrl.openConnection();
	            connection.setDoInput(true);
	            connection.setDoOutput(true);
	            connection.setUseCaches(false);
	            // The connection attempt waits up to 10 seconds, and each read waits up to 50
	            // seconds.
	            connection.setConnectTimeout(10000);
	            connection.setReadTimeout(50000);

	            connection.setRequestMethod("POST");
	            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryConstant);
	            requestBody = new DataOutputStream(connection.getOutputStream());
	            // The part headers name the field file with filename image.jpg and a JPEG type
	            // whatever the picked format is; a blank line then separates the headers from the
	            // raw bytes.
	            requestBody.writeBytes("--" + boundaryConstant + "\r\n");
	            requestBody.writeBytes("Content-Disposition: form-data; name=\"" + fileParamConstant + "\"; filename=\"" + fileNameConstant + "\"\r\n");
	            requestBody.writeBytes("Content-Type: image/jpeg\r\n");
	            requestBody.writeBytes("Content-Transfer-Encoding: binary\r\n");
	            requestBody.writeBytes("\r\n");

	            // If the ContentResolver gives no stream, the body is left without its closing
	            // boundary, no response is read and the result stays null.
	            if (fileInputStream != null)
	            {
		            // Copies the image in 1 MiB chunks: a 2.5 MiB image takes reads of 1048576,
		            // 1048576 and 524288 bytes, then read returns -1 and the loop ends.
		            byte[] transferBuffer = new byte[maxBufferSize];
		            int bytesRead = fileInputStream.read(transferBuffer, 0, transferBuffer.length); // read image file data to transferBuffer
		            while (bytesRead > 0) {
		                requestBody.write(transferBuffer, 0, bytesRead);
		                bytesRead = fileInputStream.read(transferBuffer, 0, transferBuffer.length);
		            }
		            
		            // The CRLF ends the file data, and the closing boundary with its trailing --
		            // ends the body before the response is requested.
		            requestBody.writeBytes("\r\n");
		            requestBody.writeBytes("--" + boundaryConstant + "--\r\n");
		            // getInputStream sends the request and waits for the response, whose text
		            // becomes the result.
		            InputStream responseInputStream = connection.getInputStream();
		            result = convertStreamToString(responseInputStream);
		            fileInputStream.close();
		            responseInputStream.close();
	            }
	            
	            requestBody.flush();
	            requestBody.close();
	        }
	        catch (Exception e)
	        {
	        	Log.d("D", "SmugMugDebug exception in uploadTheImageToQuadevia");
	            e.printStackTrace();
	            result = null;
	        }
	        finally
	        {
	            // Closing again is harmless for streams already closed in the try; disconnect
	            // releases the connection after both success and failure.
	            try { if (fileInputStream != null) fileInputStream.close(); } catch (Exception e) { e.printStackTrace(); }
	            try { if (requestBody != null) requestBody.close(); } catch (Exception e) { e.printStackTrace(); }
	            if (connection != null) connection.disconnect();
	        }

	        Log.d("D", "SmugMugDebug uploadTheImageToQuadevia result " + ((result == null) ? "null" : result));
	        return result;
	    }

		/**
		 * Reads the response line by line and joins the lines with no separator, so a two-line
		 * body {"a": and 1} becomes {"a":1}. It closes the stream itself, and on a read error it
		 * returns whatever was read so far.
		 */
		private String convertStreamToString(InputStream is)
		{
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		    StringBuilder sb = new StringBuilder();

		    String line = null;
		    try {
		    	while ((line = reader.readLine()) != null) {
		    		sb.append(line);
		    	}
		    } catch (IOException e) {
		    	e.printStackTrace();
		    } finally {
		    	try {
		    		is.close();
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	}
		    }
		    
		    return sb.toString();
		}
		
		protected void onPostExecute(String result) {
			Log.d("D", "SmugMugDebug uploadTheImageToQuadevia.onPostExecute reached result=" + ((result == null) ? "null" : result));
			// A null result means the POST or reading its response failed, so the dialog is
			// cancelled and the chain stops.
			if (result == null) {
				if (pd != null) pd.cancel();
				return;
			}
			JSONObject js1;
			try {
				js1 = new JSONObject(result);
				// img_url is URL-decoded here and percent-encoded again in moveImageToSmugMug, so
				// a value such as a%2Fb.jpg is stored as a/b.jpg and appears encoded only once in
				// the import query.
				quadeviaImageUrl = URLDecoder.decode(js1.getString("img_url"));
				new moveImageToSmugMug().execute();

			} catch (JSONException js) {
				Log.d("D", "SmugMugDebug JSON exception in uploadImageToQuadevia.onPostExecute");
				js.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks SmugMug to fetch the uploaded image from its URL into the chosen album, then reports
	 * the outcome.
	 */
	private class moveImageToSmugMug extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void...iVoid) {
			Log.d("D", "SmugMugDebug moveImageToSmugMug.doInBackground reached quadevia URL=" + quadeviaImageUrl);
			// Every value is UTF-8 URL-encoded, so a title such as My photo becomes My+photo and
			// cannot break the query. The parameters start with &, so the resource URL must
			// already contain a query string.
			try {
				// Send URL of the image to SmugMug via SmugMug API, using Quadevia as the source
				String urltogetsmug = getString(R.string.smugMugExternalUploadUrl) + "&SessionID=" + URLEncoder.encode(sessionId, "UTF-8") + "&AlbumID=" + URLEncoder.encode(albumId, "UTF-8") + "&URL=" + URLEncoder.encode(quadeviaImageUrl, "UTF-8") + "&Caption=" + URLEncoder.encode(imageCaption, "UTF-8") + "&Title=" + URLEncoder.encode(imageTitle, "UTF-8");
				
				Log.d("D", "SmugMugDebug moveImageToSmugMug.doInBackground calling URL=" + urltogetsmug);
				HttpClient httpclient = new DefaultHttpClient();	 
				HttpGet httpget = new HttpGet(urltogetsmug);
				// BasicResponseHandler throws for status codes of 300 and above, so only a 2xx
				// response reaches the empty-string success return; the response body is
				// discarded.
				httpclient.execute(httpget, new BasicResponseHandler());
				return "";
			} catch (Exception e) {
				Log.d("D", "SmugMugDebug moveImageToSmugMug.doInBackground exception");
				e.printStackTrace();
			}

			// null tells onPostExecute that the import request failed.
			return null;
		}
		
		/**
		 * Runs after both success and failure. It dismisses the progress dialog, catching errors
		 * such as a null pd, and shows an alert whose text depends on whether result is null.
		 */
		protected void onPostExecute(String result) {
			Log.d("D", "SmugMugDebug moveImageToSmugMug.onPostExecute() reached");
			try {
				pd.dismiss();
			} catch (Exception e) {
				Log.d("D", "SmugMugDebug moveImageToSmugMug.onPostExceute exception dismissing dialog");
				e.printStackTrace();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(SmugMugActivity.getInstance());

	        builder.setMessage(result != null ? "Image Uploaded successfully! Thanks for sharing!" : "Could not upload image")
	               .setCancelable(true)
	               .setPositiveButton(Translator.getInstance().confirmOK, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                    	   dialog.dismiss();
                    	   dialog.cancel();
                       }
                    });
	        builder.show();
		}
	}

}

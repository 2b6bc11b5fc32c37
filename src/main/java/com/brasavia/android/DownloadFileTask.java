/*
 * Downloads one remote file to local storage on a background thread, unpacks it next to itself
 * when flagged as a zip, then reports the outcome on the UI thread to the registered callbacks.
 * doInBackground runs downloadFile, which records the HTTP error details that onPostExecute later
 * passes to error callbacks. Static flags in SharedVariables are shared with other code:
 * downloadFileTask marks a transfer as running, and setNewspaperFlag with
 * taskStartedSinceSetNewspaper decides in onPostExecute whether callbacks fire at all. Callbacks
 * registered before onPostExecute runs are the ones invoked.
 */
package com.brasavia.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.lorsavan.SharedVariables;
import com.brasavia.android.callback.Callback;
import com.brasavia.android.callback.ErrorCallback;
import com.brasavia.android.util.HelperFileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class DownloadFileTask extends AsyncTask<DownloadFileParams, Integer, Boolean> {
  private ArrayList<Callback>      mCallbacks          = new ArrayList<Callback>();
  private ArrayList<ErrorCallback> mErrorCallback      = new ArrayList<ErrorCallback>();
  private ProgressDialog           _progressDialog;

  private DownloadFileParams mDownloadFileParam;
  private String             loadingMessage;
  /**
   * Starts at 200, so a failure that is not a bad HTTP status, such as a disk error, still reports
   * 200 to error callbacks.
   */
  private int                mResponseCode = HttpStatus.SC_OK;
  private String             mErrorMessage;

  public DownloadFileTask(String loadingMessage) {
    this.loadingMessage = loadingMessage;
  }

  /**
   * Wall-clock milliseconds taken around the transfer; onPostExecute overwrites endTime when it
   * fires callbacks.
   */
  long startTime;
  long endTime;

  @Override
  protected Boolean doInBackground(DownloadFileParams... downloadFileParams) {
    // Raised for the whole transfer and lowered again at the start of onPostExecute.
    SharedVariables.downloadFileTask = true;
    Boolean status = true;
    // Renames the worker thread after the "last_issue" preference, or "defaultThreadName" when it
    // is absent.
    Thread.currentThread().setName(BrasaVia.getInstance().prefs.getString("last_issue", "defaultThreadName"));

    // Records that this task began while setNewspaperFlag was up, so onPostExecute clears both
    // flags and still runs the callbacks.
    if (SharedVariables.setNewspaperFlag) {
      SharedVariables.taskStartedSinceSetNewspaper = true;
    }

    // Only the first parameter object is used; any further ones are ignored.
    mDownloadFileParam = downloadFileParams[0];
    try {
      downloadFile(mDownloadFileParam);

      // The archive is unpacked into its own directory and then deleted, leaving only the
      // extracted files.
      if (mDownloadFileParam.isZipFile()) {
        HelperFileUtil.unzip(mDownloadFileParam.getLocalFile().getAbsolutePath(), mDownloadFileParam.getLocalFile()
            .getParentFile());

        mDownloadFileParam.getLocalFile().delete();
      }
      //4 page
      String localFile = mDownloadFileParam.getLocalFile().toString();
      // A destination path holding "_pagesZip" implies a sibling with every occurrence replaced by
      // "_pages", e.g. ".../12_pagesZip.zip" gives ".../12_pages.zip"; that file, if present, is
      // unpacked beside itself and deleted too.
      if (localFile.contains("_pagesZip")) {
        String localFileHolder = localFile.replace("_pagesZip", "_pages"); //pages zip path
        File pagesZip = new File(localFileHolder);
        Log.d("D", "4 page DownloadFileTask 2 " + pagesZip.getAbsolutePath() + " name = " + pagesZip.getName());
        if (pagesZip.exists()) {
          Log.d("D", "4 page DownloadFileTask 2 pages file exists unzip that file");
          HelperFileUtil.unzip(pagesZip.getAbsolutePath(), pagesZip.getParentFile());
          pagesZip.delete();
        }
      }

    } catch (ClientProtocolException e) {
      status = false;
    } catch (IOException e) {
      status = false;
    } catch (Exception e) {
      status = false;
    }

    return status;
  }

  int expectedSize;

  private void downloadFile(DownloadFileParams downloadFileParam) throws Exception {
    HttpURLConnection urlConnection = (HttpURLConnection) downloadFileParam.getRemoteUrl().openConnection();

    // Any status other than exactly 200, even another 2xx, stores the "Ta-Validation-Error" header
    // and the code, then aborts the download.
    if (urlConnection.getResponseCode() != HttpStatus.SC_OK) {
      setErrorMessage(urlConnection.getHeaderField("Ta-Validation-Error"));
      setResponseCode(urlConnection.getResponseCode());
      throw new Exception();
    }

    startTime = new Date().getTime();
    String length;

    // "Length-If-Chunked" takes priority over Content-Length, which a chunked response does not
    // carry.
    if (urlConnection.getHeaderField("Length-If-Chunked") != null)
      length = urlConnection.getHeaderField("Length-If-Chunked");
    else
      length = urlConnection.getHeaderField("Content-Length");

    BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
    FileOutputStream fos = null;
    File file = new File(downloadFileParam.getLocalFile().toString());
    // Neither the file nor its output stream is created once the task is cancelled.
    if (!file.exists() && !isCancelled()) {
      file.createNewFile();
    }
    // A failure to open the output stream is only printed, and fos stays null.
    try {
      if (!isCancelled()) {
        fos = new FileOutputStream(downloadFileParam.getLocalFile());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (!isCancelled()) {

      // Without any length header, a 10-second read timeout is set and the stream is copied as is;
      // otherwise the expected byte count goes to writeFile.
      if (length == null) {
        urlConnection.setReadTimeout(10000);
        HelperFileUtil.writeFile(bis, fos);
      } else {
        // Non-digits are stripped first, e.g. "12,345" becomes 12345; a header with no digits
        // gives an empty string, a NumberFormatException, and a false result.
        expectedSize = Integer.parseInt(length.replaceAll("[^0-9]", ""));
        setExpectedSize(expectedSize);

        HelperFileUtil.writeFile(bis, fos, expectedSize);
      }
    }

    // Each resource is closed in its own try so one failing close does not skip the rest.
    try {
      bis.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (fos != null) {
      try {
        fos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    try {
      urlConnection.disconnect();
    } catch (Exception e) {
      e.printStackTrace();
    }
    endTime = new Date().getTime();

  }

  private void setExpectedSize(int expectedSize) {
    this.expectedSize = expectedSize;
  }

  private void setErrorMessage(String errorMessage) {
    mErrorMessage = errorMessage;

  }

  private void setResponseCode(int responseCode) {
    mResponseCode = responseCode;
  }

  /**
   * Needs a dialog stored by registerProgressBar; otherwise _progressDialog is null.
   */
  public void dismissDialog() {
    _progressDialog.dismiss();
  }

  @Override
  protected void onPostExecute(Boolean result) {
    SharedVariables.downloadFileTask = false;

    Log.d("D", "setNewspaperAndRead debug asynctask in post execute downloadFileTask = " + SharedVariables.downloadFileTask);
    Log.d("D", "setNewspaperAndRead debug asynctask in post execute setNewspaperFlag = " + SharedVariables.setNewspaperFlag);
    Log.d("D", "setNewspaperAndRead debug asynctask in post execute taskStartedSinceSetNewspaper = " + SharedVariables.taskStartedSinceSetNewspaper);

    // With setNewspaperFlag up and no task started since it was raised, the flag is just lowered
    // and nothing else runs: no callbacks and no page-number refresh. For example, a task started
    // before the flag went up ends silently here.
    if (SharedVariables.setNewspaperFlag && !SharedVariables.taskStartedSinceSetNewspaper) {
      SharedVariables.setNewspaperFlag = false;
    } else {
      if (SharedVariables.taskStartedSinceSetNewspaper) {
        SharedVariables.taskStartedSinceSetNewspaper = false;
        SharedVariables.setNewspaperFlag = false;
      }

      endTime = new Date().getTime();

      // Error callbacks get the stored message and status before execute(false); the plain
      // callbacks below run on success and failure alike.
      if (!result) {
        for (ErrorCallback callback : mErrorCallback) {
          callback.setErrorMessage(mErrorMessage);
          callback.setResponseCode(mResponseCode);
          callback.execute(result);
        }
      }

      for (Callback callback : mCallbacks) {
        callback.execute(result);
      }
      BrasaVia.getPageNumbersInDb();
    }
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    super.onProgressUpdate(values);

  }

  public DownloadFileTask registerCallback(Callback callback) {
    mCallbacks.add(callback);
    return this;
  }

  public DownloadFileTask registerErrorCallback(ErrorCallback errorCallback) {
    mErrorCallback.add(errorCallback);
    return this;
  }

  /**
   * The dialog is stored only if it is non-null and the activity from getInstance() is not
   * finishing; it is configured as indeterminate with the constructor's loading message but not
   * shown here.
   */
  public void registerProgressBar(ProgressDialog progressBarDialog) {
    if (progressBarDialog != null && !BrasaVia.getInstance().isFinishing()) {
      this._progressDialog = progressBarDialog;
      this._progressDialog.setIndeterminate(true);
      this._progressDialog.setMessage(loadingMessage);
    }

  }
}

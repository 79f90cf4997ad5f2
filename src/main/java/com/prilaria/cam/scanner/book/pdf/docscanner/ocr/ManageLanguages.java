/*
 * Lists the languagenames resources and lets the user install or remove the recognition data for
 * each. A tap on a row looks up the code at the same position in iso6393. When that code's
 * traineddata file is missing, LanguageDownloadTask fetches it on a background thread behind a
 * progress dialog. When the file exists, a confirm dialog deletes it. Both paths end with
 * adapter.notifyDataSetChanged, which makes each row recheck its file, so the adapter field must
 * be set in onCreate before any tap or task completes.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner.ocr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prilaria.cam.scanner.book.pdf.docscanner.BaseActivity;
import com.prilaria.cam.scanner.book.pdf.docscanner.MainActivity;
import com.prilaria.cam.scanner.book.pdf.docscanner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class ManageLanguages extends BaseActivity {
	
	String languageNames[]=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mnglan);
		ListView lanlist = (ListView) findViewById(R.id.lan_list);
		
		// languageNames feeds both the list rows and the name shown in download progress, so its
		// order must match iso6393.
		languageNames=getResources().getStringArray(R.array.languagenames);
		ArrayList<String> list=new ArrayList<String>(Arrays.asList(languageNames));
		  adapter = new LanguageAdapter(ManageLanguages.this, list);
        lanlist.setAdapter(adapter);
        lanlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String lanCodes[]=getResources().getStringArray(R.array.iso6393);
				
			
    			// The eng code is never downloaded or deleted here; tapping it only shows a toast.
    			if (!lanCodes[position].equals("eng")) {
				// The existence check joins "/tessdata" with a slash, while the download writes to
				// "tessdata/" with none; the two paths agree since MainActivity.DATA_PATH ends with a
				// slash.
				final File file = new File(MainActivity.DATA_PATH+"/tessdata",lanCodes[position] + ".traineddata");
				if (!file.exists()) {
					
					// Each tap on a missing language starts a new task. Its outcome reaches the
					// user only through the toast and the adapter refresh in showResult.
					new LanguageDownloadTask(new ProgressDialog(ManageLanguages.this), new ProgressDialog(ManageLanguages.this), lanCodes[position], languageNames[position]).execute();
					
					
				}else
				{
					AlertDialog.Builder al=new AlertDialog.Builder(ManageLanguages.this);
					al.setMessage("Want to uninstall");
					al.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							file.delete();
							adapter.notifyDataSetChanged();
						}
					});
					al.setNegativeButton("No", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					al.show();	
				}
				}else
				{
					Toast.makeText(ManageLanguages.this, "English is build in", Toast.LENGTH_LONG).show();
				}
				
			}
        	
		});
    			
		
	}
	
	LanguageAdapter adapter=null;
	/**
	 * Downloads the files for one language. onPreExecute shows the dialog on the UI thread and
	 * doInBackground calls installLanguage off it. Progress strings reach showProgress through
	 * onProgressUpdate, and onPostExecute hands the Boolean to showResult.
	 */
	final class LanguageDownloadTask extends AsyncTask<String, String, Boolean> {

        private final String languageCode;

        String TAG=LanguageDownloadTask.class.getSimpleName();
        private ProgressDialog progressDialog;
        private String languageName;

        LanguageDownloadTask(ProgressDialog dialog, ProgressDialog pd, String languageCode, String languageName) {
            this.progressDialog = dialog;
            this.languageCode = languageCode;
            this.languageName = languageName;
        }

        /**
         * Fetches languageCode plus "." plus extn into the tessdata folder and returns true once
         * the whole body is written. A non-OK response or a cancel returns false. Any exception
         * deletes the partly written file before returning false. The finally block closes both
         * streams and disconnects in every case.
         */
        private boolean downloadFile(String extn) {
            OutputStream out = null;
            InputStream in = null;
            HttpURLConnection con = null;

            try {
                // The server is a setting; its default is the tessdata repository.
                URL url = new URL(PreferenceManager.getDefaultSharedPreferences(ManageLanguages.this)
                        .getString("tessdata_url", "https://raw.githubusercontent.com/tesseract-ocr/tessdata/3.04.00/") + languageCode + "." + extn);

                // The guj code skips the tessdata_url setting and always uses its own fixed
                // address.
                if (languageCode.equals("guj")) {

                    url = new URL("https://github.com/tesseract-ocr/tessdata/blob/3.04.00/" + languageCode + "." + extn + "?raw=true");

                }

                con = (HttpURLConnection) url.openConnection();

                con.connect();

                // this will be useful so that you can show a typical 0-100%
                // progress bar
                int fileLength = -1;
                // getContentLength gives -1 when the server sends no length; the download still
                // runs, but no progress is published.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    fileLength = con.getContentLength();
                    in = con.getInputStream();

                    out = new FileOutputStream(MainActivity.DATA_PATH+"tessdata/" + languageCode + "." + extn);

                    byte[] buf = new byte[4096];
                    long total = 0;
                    int count;

                    while ((count = in.read(buf)) != -1) {

                        // allow canceling
                        if (isCancelled()) {
                            in.close();
                            return false;
                        }
                        // Percent is total*100/fileLength in long arithmetic, so 2048 of 8192
                        // bytes gives "25". The count is added and published before the write, so
                        // the shown percent runs one buffer ahead of the bytes written.
                        total += count;

                        // publishing the progress....
                        if (fileLength > 0)
                            publishProgress("Downloading data for " + languageName + "...", "" + (int) ((total * 100) / fileLength));
                        out.write(buf, 0, count);
                    }
                } else {
                    return false;
                }

            } catch (Exception e) {
                try {
                    File file = new File(MainActivity.DATA_PATH+"tessdata/" + languageCode + "." + extn);
                    if (file.exists())
                        file.delete();
                } catch (Throwable g) {

                }
                return false;
            } finally {
                try {
                    if (out != null)
                        out.close();
                    if (in != null)
                        in.close();
                } catch (IOException ignored) {
                }

                if (con != null)
                    con.disconnect();
            }
            return true;
        }

        /**
         * Only the traineddata download decides the result. For hin and ara the extra cube files
         * are fetched afterwards, even when the main file failed, and their results are ignored.
         */
        protected Boolean installLanguage(String... params) {

            // downloading language file
            try {
                boolean result = downloadFile("traineddata");
                if (languageCode.equals("hin")) {
                    downloadFile("cube.bigrams");
                    downloadFile("cube.fold");
                    downloadFile("cube.lm");
                    downloadFile("cube.nn");
                    downloadFile("cube.params");
                    downloadFile("cube.word-freq");
                    downloadFile("tesseract_cube.nn");

                } else if (languageCode.equals("ara")) {
                    downloadFile("cube.bigrams");
                    downloadFile("cube.fold");
                    downloadFile("cube.lm");
                    downloadFile("cube.nn");
                    downloadFile("cube.params");
                    downloadFile("cube.word-freq");
                    downloadFile("cube.size");
                }
                if (!result){
                    Log.e(TAG,"Download failed");
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG,"IOException received in doInBackground. Is a network connection available?");
                return false;
            }
            return true;
        }

        /**
         * Runs on the UI thread after the download: it toasts success or the network message,
         * closes the progress dialog and refreshes the rows so the new status shows.
         */
        protected void showResult(Boolean result) {
            super.onPostExecute(result);

            String resultstr=" ";
            if(!result)
            {
            	
            	resultstr="network error..please try again later..";
            }
            else
            {
            	resultstr="language installed successfully...";
            	
            	
            }
            
            Toast.makeText(ManageLanguages.this, resultstr, Toast.LENGTH_LONG).show();
            try {
                // Any exception from dismiss is swallowed so the row refresh below still runs.
                progressDialog.dismiss();
            } catch (Exception e) {
                //can be ignored
            }
            
            adapter.notifyDataSetChanged();

        }

        /**
         * progress[0] is the message and progress[1] the percent as a decimal string, both built
         * in downloadFile. show is called again on each update.
         */
        protected void showProgress(String... progress) {
            super.onProgressUpdate(progress);
            int percent = Integer.parseInt(progress[1]);
            progressDialog.setMessage(progress[0]);
            progressDialog.setProgress(percent);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return installLanguage(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so back cannot close it during the download. The
            // horizontal style gives the 0-100 bar that showProgress fills.
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Checking for data installation...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            showProgress(progress);
        }
    }
}

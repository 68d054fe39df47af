/*
 * Downloads a language's zip archive from its download URL in a background loader shown through a
 * progress dialog, then unpacks it. execute stores the selected language and its URL in static
 * fields before building the loader, and loadInBackground reads them, so execute must run first.
 * The archive is written under the app's external files directory as productId/productId.zip,
 * replacing any earlier copy; the result is null when cancelled, 1 on any failure and 9 when
 * download and unzip both succeed.
 */
package com.dravalin.vbookz_pdf.ui.book;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.dravalin.vbookz_pdf.data.model.Language;
import com.dravalin.vbookz_pdf.ui.book.utils.AbstractTaskLoader;
import com.dravalin.vbookz_pdf.ui.book.utils.ITaskLoaderListener;
import com.dravalin.vbookz_pdf.ui.book.utils.TaskProgressDialogFragment;
import com.dravalin.vbookz_pdf.utils.Decompress;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFragment extends AbstractTaskLoader {
	
	private static String LOG_TAG = "DownloadFragmentLoader";
	private static String url_adress = "";
	private static Language language = null; 
	private Context context = null;
	
    protected DownloadFragment(Context context) {
		super(context);
		this.context = context;
	}

	public static void execute(final FragmentActivity fa, ITaskLoaderListener taskLoaderListener, Language selectedLanguage) {
        DownloadFragment loader = new DownloadFragment(fa);
        language = selectedLanguage;
        url_adress = language.getDownloadURL();
        new TaskProgressDialogFragment.Builder(fa, loader)
                .setCancelable(true)
                .setTaskLoaderListener(taskLoaderListener)
                .show();
    }


	@Override
	public Object loadInBackground()  {
		
		try{
			URL url = new URL(url_adress);
			URLConnection connection = url.openConnection();
			connection.connect();
			 
			// Progress is the percentage of bytes read against this reported length; for example
			// 51200 bytes of a 204800-byte file publishes 25.
			int lenghtOfFile = connection.getContentLength();
			InputStream input = new BufferedInputStream(url.openStream());

			// Creates the product directory before the zip is written, since FileOutputStream does
			// not create missing parent directories.
			File f_temp = new File(context.getExternalFilesDir("vBookzPDF Voice")+"/"+language.getProductId());
			if (!f_temp.exists()) {
				f_temp.mkdirs();
			}
			
			Log.e(LOG_TAG, "1");
			File f_exists = new File(context.getExternalFilesDir("vBookzPDF Voice")+"/"+language.getProductId()+"/"+language.getProductId()+".zip");
			if(f_exists.exists()){
				f_exists.delete();
				File f_temp2 = new File(context.getExternalFilesDir("vBookzPDF Voice")+"/"+language.getProductId()+"/"+language.getProductId()+".zip");
			}

			OutputStream output = new FileOutputStream(context.getExternalFilesDir("vBookzPDF Voice")+"/"+language.getProductId()+"/"+language.getProductId()+".zip");

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while((count = input.read(data))!= -1){

				// Cancellation is checked after each read of up to 1024 bytes; the partial file is
				// closed and left on disk and null is returned.
				if(isCanselled()){
					output.flush();
					output.close();
					input.close();
					return null;
				}
				
				total+=count;
				publishProgress((int)(total*100/lenghtOfFile));
				output.write(data, 0, count);
			}
			
			output.flush();
			output.close();
			input.close();
			
			publishMessage(1);
			
			// A second check catches a cancel that arrives after the last chunk, before unzipping
			// starts.
			if(isCanselled()){
				return null;
			}
			Decompress decompress = new Decompress(context, context.getExternalFilesDir("vBookzPDF Voice")+"/"+language.getProductId()+"/"+language.getProductId()+".zip", language);
			if (!decompress.unzip(0, this)) {
				return 1;
			}
	
		}catch (Exception e) {
			Log.v(LOG_TAG + " Exception", e.toString());
			return 1;
		}
		
		return 9;
	}

	@Override
	public Bundle getArguments() {
		return null;
	}

	@Override
	public void setArguments(Bundle args) {
		
	}
	
}

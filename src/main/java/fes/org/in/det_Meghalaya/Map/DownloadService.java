/*
 * Downloads the file at the "url" extra and stores it under FES_CLART in the app's external files
 * folder, choosing folder and suffix from the "type" extra. Progress goes to the "receiver" extra
 * as result code 8344 with a "progress" int. That value is a running percentage, then 100 after
 * the streams close, or 999 after an IOException. PDFs saved here are the ones FileList lists and
 * FileActivity opens from FES_CLART/PDF.
 */
package fes.org.in.det_Meghalaya.Map;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {
    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String urlToDownload = intent.getStringExtra("url");
        String filename = intent.getStringExtra("filename");
        String type = intent.getStringExtra("type");
        Bundle resultData;

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        InputStream input = null;
        OutputStream output = null;

        try {
            URL url = new URL(urlToDownload);
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            // download the file
            File offlineLayersFolder = new File(getApplicationContext().getExternalFilesDir(""), "/FES_CLART/OfflineLayers/");
            if (!offlineLayersFolder.exists()) {
                offlineLayersFolder.mkdirs();
            }

            File pdfFolder = new File(getApplicationContext().getExternalFilesDir(""), "/FES_CLART/PDF/");
            if (!pdfFolder.exists()) {
                pdfFolder.mkdirs();
            }
            input = new BufferedInputStream(connection.getInputStream());
            // The type selects the target. "mbtile" gives OfflineLayers/<filename>.mbtiles,
            // "pdf_public" gives PDF/<filename>_Public_works.pdf and "pdf_individual" gives
            // PDF/<filename>_individual_assets.pdf. For example, filename "abc" with pdf_public is
            // later listed by FileList as abc_Public_works.
            if (type.equals("mbtile"))
                output = new FileOutputStream(getApplicationContext().getExternalFilesDir("").toString() + "/FES_CLART/OfflineLayers/" + filename + ".mbtiles");

            if (type.equals("pdf_public"))
                output = new FileOutputStream(getApplicationContext().getExternalFilesDir("").toString() + "/FES_CLART/PDF/" + filename + "_Public_works.pdf");


            if (type.equals("pdf_individual"))
                output = new FileOutputStream(getApplicationContext().getExternalFilesDir("").toString() + "/FES_CLART/PDF/" + filename + "_individual_assets.pdf");

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                resultData = new Bundle();
                // publishing the progress....
                resultData.putInt("progress", (int) (total * 100 / fileLength));
                // 100 waits until the file is closed, below.
                if (total < fileLength) receiver.send(8344, resultData);
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            resultData = new Bundle();
            resultData.putInt("progress", 100);
            receiver.send(8344, resultData);
            System.out.println("result data" + resultData);
        } catch (IOException e) {
            // On failure, each stream that was opened is closed and 999 is sent. A partial file
            // stays in its target folder.
            e.printStackTrace();
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            resultData = new Bundle();

            resultData.putInt("progress", 999);
            receiver.send(8344, resultData);
        }
    }


}

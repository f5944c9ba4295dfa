/*
 * Downloads the file at the "url" extra in the background and saves it as <filename>.zip in the
 * app's external files folder, reporting to the "receiver" extra. Every report uses result code
 * 8344 and a "progress" int. That value is a running percentage while bytes arrive, 100 once the
 * file is written and closed, and 999 after an IOException.
 */
package fes.org.in.det_Meghalaya.Map;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadDBService extends IntentService {
    public DownloadDBService() {
        super("DownloadDBService");
    }
    @Override
    public void onHandleIntent(Intent intent) {
        String urlToDownload = intent.getStringExtra("url");
        String filename = intent.getStringExtra("filename");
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
            File moduleFolder = new File(Environment.getExternalStorageDirectory(), "/FES/");
            if (!moduleFolder.exists()) {
                moduleFolder.mkdirs();
                System.out.println("folder created");
            }
            input = new BufferedInputStream(connection.getInputStream());
            // For example, filename "layers" is saved as layers.zip directly in the external files
            // folder, overwriting any existing file of that name.
            output = new FileOutputStream(getApplicationContext().getExternalFilesDir("") + "/" + filename + ".zip");
            System.out.println("path" + getApplicationContext().getExternalFilesDir("") + "/" + filename + ".zip");
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                resultData = new Bundle();
                // Percent is computed in long arithmetic. For example, 512 of 2048 bytes gives 25.
                // With a length of -1 nothing is sent before the end.
                resultData.putInt("progress", (int) (total * 100 / fileLength));
                // 100 waits until the file is closed, below.
                if (total < fileLength) receiver.send(8344, resultData);
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            resultData = new Bundle();

            // The final 100 is sent only after both streams are closed, so a receiver that gets
            // 100 can open the file.
            resultData.putInt("progress", 100);
            receiver.send(8344, resultData);
            System.out.println("result data"+resultData);
        } catch (IOException e) {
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

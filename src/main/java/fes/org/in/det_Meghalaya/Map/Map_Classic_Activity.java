/*
 * On creation, copies every file in the app's forms asset folder into the app-specific external
 * forms directory, then shows a layout whose btnmap button opens MainMapActivity. listAssets
 * supplies the file names, and copyAssets opens each one as an asset stream and writes it out
 * through copyStream.
 */
package fes.org.in.det_Meghalaya.Map;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import fes.org.in.agri_mis.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Map_Classic_Activity extends AppCompatActivity  {

    public String[] formFiles;
       

    /**
     * Copies in 1024-byte chunks until read returns -1 at the end of the stream; neither stream is
     * closed here.
     */
    public final void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Each file overwrites any copy with the same name; an IOException on one file is logged, and
     * the loop moves on to the next.
     */
    public final void copyAssets(String[] files) {
        AssetManager assets = getAssets();
        
        String file;
        for (int i=0; files.length>i; i++) {
            file = files[i];
            try {
                InputStream in = assets.open("forms/" + file);
                OutputStream out =  new FileOutputStream(new File(getExternalFilesDir("forms"), file));
                copyStream(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the names directly under forms, or null when listing fails.
     */
    public final String[] listAssets() {
        AssetManager assets = getAssets();
        String[] files = null;
        try {
            files = assets.list("forms");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_classic_layout);

        Log.i("FESMAP", "Starting up, creating directories");
       

        // Runs on every onCreate, so the copies are refreshed each time the activity is created.
        formFiles = listAssets();
        copyAssets(formFiles);
        
        Button btnmap = findViewById(R.id.btnmap);
        btnmap.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View view) {		
		
	Intent myIntent = new Intent(getApplicationContext(),
				MainMapActivity.class); startActivity(myIntent);
	           }
        });
     
    }
      
}

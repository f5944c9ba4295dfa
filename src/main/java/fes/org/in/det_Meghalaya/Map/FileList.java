/*
 * Lists the files saved in FES_CLART/PDF under the app's external files folder and opens the
 * tapped one in FileActivity. Names are shown with ".pdf" removed, and FileActivity adds the
 * suffix back when it builds the path.
 */
package fes.org.in.det_Meghalaya.Map;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fes.org.in.agri_mis.R;

import java.io.File;
import java.util.ArrayList;

public class FileList extends AppCompatActivity {
	public ListView listView ;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_images);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("Saved PDFs");
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = findViewById(R.id.lv_pdf);

		final ArrayList<String> FilesInFolder = new ArrayList<String>();
// If the folder is missing, a toast is shown and an empty list is still set. If listFiles returns
// null on an I/O error, files.length throws before the adapter and click listener are set, and the
// catch shows the same toast.
try{		
		File file = new File(this.getApplicationContext().getExternalFilesDir(""), "/FES_CLART/PDF");
		if (file.exists()) {
			File[] files = file.listFiles();

			// Only plain files are listed, in the order listFiles returns them; subfolders are
			// logged and skipped.
			for (int i = 0; i < files.length; i++) {
				// replace removes every ".pdf" in the name, not only a trailing one. A name
				// without ".pdf" is kept whole, and FileActivity would then look for that name
				// plus .pdf.
				if (files[i].isFile()) {
					// You have a file (not a folder)
					FilesInFolder.add(files[i].getName().replace(".pdf", ""));
				} else if (files[i].isDirectory()) {
					// You have a folder
					System.out.println("Directory " + files[i].getName());
				}
			}
	
		}
		else{
			Toast.makeText(FileList.this, "No PDF available", Toast.LENGTH_LONG).show();
		}
		ArrayAdapter arrayAdapter = new ArrayAdapter(
				FileList.this,
				R.layout.simple_list_item_1, FilesInFolder);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int pos, long id) {
				
				
				

				
				// pos indexes FilesInFolder directly because that list backs the adapter.
				String pdfName = FilesInFolder.get(pos);

				
				
				Intent i = new Intent(getApplicationContext(),
						FileActivity.class);
				i.putExtra("filename", pdfName);
				startActivity(i);
			
			}

		});
		} catch (Exception e) {
			Toast.makeText(FileList.this, "No PDF available", Toast.LENGTH_LONG).show();
		}
	
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

}

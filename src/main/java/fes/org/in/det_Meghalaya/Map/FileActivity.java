/*
 * Displays a PDF from FES_CLART/PDF in the app's external files folder, named by the "filename"
 * extra without its .pdf suffix, using the barteksc PDFView. onCreate sets up the action bar and
 * layout. loadPdf then configures vertical scrolling and registers this activity for page changes
 * and load completion. Each page change stores the current page and shows it in the title, and on
 * load the document's outline is written to the log.
 */
package fes.org.in.det_Meghalaya.Map;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfDocument.Bookmark;

import fes.org.in.agri_mis.R;

import java.io.File;
import java.util.List;

public class FileActivity extends AppCompatActivity implements OnPageChangeListener, com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener {
    public PDFView pdfView;
    /**
     * Zero-based page the viewer opens at; it is updated on every page change.
     */
    public Integer pageIndex = 0;
    public androidx.appcompat.app.ActionBar actionBar;

    public String fileName;
    public String tag = "PdfActivity";
    public String filename;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is fetched before setContentView and used later by initView to set the
        // title.
        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_pdf);
        initView();
    }

    public final void initView() {
        pdfView = findViewById(R.id.pdfView);

        filename = getIntent().getStringExtra("filename");
        // filename and fileName hold the same extra. The action-bar title uses filename, while the
        // file path and the per-page title use fileName.
        fileName = getIntent().getStringExtra("filename");

        actionBar.setTitle(filename);
        loadPdf();
    }

    public final void loadPdf() {
        // For example, the extra "abc_Public_works" opens FES_CLART/PDF/abc_Public_works.pdf.
        File file = new File(getApplicationContext().getExternalFilesDir("").getAbsolutePath(), "FES_CLART/PDF/" + fileName
                + ".pdf");
        PDFView.Configurator configurator = pdfView.fromFile(file);
        configurator.defaultPage(pageIndex);
        configurator.enableSwipe(true);
        configurator.swipeHorizontal(false);
        configurator.onPageChange(this);
        configurator.enableAnnotationRendering(true);
        configurator.onLoad(this);
        configurator.scrollHandle(new com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle(this));
        configurator.load();
    }

    @Override
    public void loadComplete(int nbPages) {
        pdfView.getDocumentMeta();
        printOutline(pdfView.getTableOfContents(), "-");
    }

    /**
     * Walks the bookmark tree depth first and logs each title with its zero-based page, adding one
     * more dash per level. For example, a chapter is logged with "-" and its section with "--".
     */
    public void printOutline(List<Bookmark> outline, String tagLevel) {

        for (Bookmark bookmark : outline) {
            Log.e(tag, String.format("%s %s, p %d", tagLevel, bookmark.getTitle(), bookmark.getPageIdx()));
            if (bookmark.hasChildren()) {
                printOutline(bookmark.getChildren(), tagLevel + "-");
            }
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageIndex = page;
        // page is zero-based, so the first of 12 pages shows as "name 1 / 12".
        String title = String.format("%s %s / %s", fileName, page + 1, pageCount);
        setTitle(title);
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

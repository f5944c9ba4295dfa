package fes.org.in.det_Meghalaya.Map;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import b.b.k.c_2;

import com.github.barteksc.pdfviewer.PDFView;

import d.e.a.a.i.d_2;
import d.j.a.a_2.a_3;

import fes.org.in.agri_mis.R;

import java.io.File;
import java.util.List;

/**
 * Shows one PDF from FES_CLART/PDF, named by the "filename" extra without its ".pdf" ending.
 */
public class FileActivity extends c_2 implements d_2, d.e.a.a.i.c_2 {
    public PDFView pdfView;
    /**
     * Holds the page to open and is updated on every page change.
     */
    public Integer pageIndex = 0;
    public b.b.k.a_2 actionBar;

    public String fileName;
    public String tag = "PdfActivity";
    public String filename;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = A();

        actionBar.s(true);

        setContentView(R.layout.activity_pdf);
        initView();
    }

    public final void initView() {
        pdfView = (PDFView) findViewById(R.id.pdfView);

        filename = getIntent().getStringExtra("filename");
        fileName = getIntent().getStringExtra("filename");

        actionBar.y(filename);
        loadPdf();
    }

    public final void loadPdf() {
        // The name "X" resolves to <external files dir>/FES_CLART/PDF/X.pdf, which restores the
        // ending that FileList removed.
        File file = new File(getApplicationContext().getExternalFilesDir("").getAbsolutePath(), "FES_CLART/PDF/" + fileName
                + ".pdf");
        PDFView.b_2 configurator = pdfView.r(file);
        configurator.a(pageIndex);
        configurator.c(true);
        configurator.h(false);
        configurator.f(this);
        configurator.b(true);
        configurator.e(this);
        configurator.g(new d.e.a.a.k.a_2(this));
        configurator.d();
    }

    @Override
    public void e(int nbPages) {
        pdfView.getDocumentMeta();
        printOutline(pdfView.getTableOfContents(), "-");
    }

    /**
     * Logs every outline entry recursively, adding one dash per level. A top entry gets "-" and
     * its child gets "--".
     */
    public void printOutline(List<a_3> outline, String tagLevel) {

        for (a_3 bookmark : outline) {
            Log.e(tag, String.format("%s %s, p %d", tagLevel, bookmark.c(), bookmark.b()));
            if (bookmark.d()) {
                printOutline(bookmark.a(), tagLevel + "-");
            }
        }
    }

    @Override
    public void n(int page, int pageCount) {
        pageIndex = page;
        String tt = String.format("%s %s / %s", fileName, page + 1, pageCount);
        setTitle(tt);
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

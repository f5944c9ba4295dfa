// Stand-in for pdfium (native Android code that can't run on the JVM host): the core that opens, measures and draws PDF pages, with Apache PDFBox.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfiumCore {
    /** Page sizes are in pixels at the screen's density, as pdfium gives them. */
    private final int dpi;

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            return newDocument(in.readAllBytes(), password);
        }
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        try {
            PDDocument doc = PDDocument.load(data, password == null ? "" : password);
            return new PdfDocument(doc, new PDFRenderer(doc));
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pdf.getNumberOfPages();
    }

    /** PDFBox needs no page opened; the page's index stands for it. */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public Size getPageSize(PdfDocument doc, int index) {
        PDRectangle box = pageBox(doc.pdf.getPage(index));
        return new Size((int) (box.getWidth() * dpi / 72), (int) (box.getHeight() * dpi / 72));
    }

    /** Draws the page scaled to sizeX x sizeY, its corner at (startX, startY) of the bitmap. */
    public synchronized void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                              int sizeX, int sizeY, boolean renderAnnot) {
        // renderAnnot is ignored here, while pdfium draws a page's annotations only when it is
        // true.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setBackground(Color.WHITE);  // PDFBox clears the page with it
        g.clearRect(0, 0, w, h);
        PDRectangle box = pageBox(doc.pdf.getPage(pageIndex));
        g.translate(startX, startY);
        g.scale(sizeX / box.getWidth(), sizeY / box.getHeight());
        try {
            doc.renderer.renderPageToGraphics(pageIndex, g, 1f);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            g.dispose();
        }
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.pdf.close();
        } catch (IOException ignored) {
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        // This always gives an empty Meta, where pdfium fills it from the document's info.
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return bookmarks(doc, doc.pdf.getDocumentCatalog().getDocumentOutline());
    }

    private List<PdfDocument.Bookmark> bookmarks(PdfDocument doc, PDOutlineNode node) {
        List<PdfDocument.Bookmark> list = new ArrayList<>();
        for (PDOutlineItem item : node == null ? new ArrayList<PDOutlineItem>() : node.children()) {
            PdfDocument.Bookmark b = new PdfDocument.Bookmark();
            b.title = item.getTitle();
            try {
                PDPage page = item.findDestinationPage(doc.pdf);
                b.pageIdx = page == null ? 0 : doc.pdf.getPages().indexOf(page);
            } catch (IOException ignored) {
            }
            b.children = bookmarks(doc, item);
            list.add(b);
        }
        return list;
    }

    /** The page's link annotations, their bounds in page points, as pdfium gives them. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        List<PdfDocument.Link> links = new ArrayList<>();
        try {
            for (PDAnnotation a : doc.pdf.getPage(pageIndex).getAnnotations()) {
                if (!(a instanceof PDAnnotationLink)) {
                    continue;
                }
                PDAnnotationLink link = (PDAnnotationLink) a;
                PDRectangle r = link.getRectangle();
                Object dest = link.getAction() instanceof PDActionGoTo ? ((PDActionGoTo) link.getAction()).getDestination() : link.getDestination();
                Integer page = dest instanceof PDPageDestination ? ((PDPageDestination) dest).retrievePageNumber() : null;
                String uri = link.getAction() instanceof PDActionURI ? ((PDActionURI) link.getAction()).getURI() : null;
                links.add(new PdfDocument.Link(new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY()), page, uri));
            }
        } catch (IOException ignored) {
        }
        return links;
    }

    /** Maps a rectangle in page points (y upwards) to the device rectangle of the page drawn at start and size. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        // The rotate argument is ignored here, while pdfium turns the mapped rectangle by it in
        // quarter turns.
        PDRectangle box = pageBox(doc.pdf.getPage(pageIndex));
        float sx = sizeX / box.getWidth(), sy = sizeY / box.getHeight();
        float left = startX + (coords.left - box.getLowerLeftX()) * sx, right = startX + (coords.right - box.getLowerLeftX()) * sx;
        float top = startY + (box.getUpperRightY() - coords.top) * sy, bottom = startY + (box.getUpperRightY() - coords.bottom) * sy;
        return new RectF(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
    }

    /** The page's crop box, turned with the page. */
    private static PDRectangle pageBox(PDPage page) {
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 == 0 ? box
                : new PDRectangle(box.getLowerLeftY(), box.getLowerLeftX(), box.getHeight(), box.getWidth());
    }
}

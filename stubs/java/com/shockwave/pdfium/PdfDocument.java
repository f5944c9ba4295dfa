// Stand-in for pdfium (native Android code that can't run on the JVM host): an open document, its bookmarks, links and meta data.
package com.shockwave.pdfium;

import android.graphics.RectF;

import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfDocument {
    final PDDocument pdf;
    final PDFRenderer renderer;

    PdfDocument(PDDocument pdf, PDFRenderer renderer) { this.pdf = pdf; this.renderer = renderer; }

    /**
     * This class holds no fields here, unlike pdfium's Meta, which carries the document's title,
     * author and other info.
     */
    public static class Meta {
    }

    public static class Bookmark {
        List<Bookmark> children;
        String title;
        long pageIdx;
        public List<Bookmark> getChildren() { return children; }
        public boolean hasChildren() { return !children.isEmpty(); }
        public String getTitle() { return title; }
        public long getPageIdx() { return pageIdx; }
    }

    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) { this.bounds = bounds; this.destPageIdx = destPageIdx; this.uri = uri; }
        public Integer getDestPageIdx() { return destPageIdx; }
        public String getUri() { return uri; }
        public RectF getBounds() { return bounds; }
    }
}

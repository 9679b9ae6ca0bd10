/*
 * Tracks one open page at a time. startPage needs an open document and no unfinished page.
 * finishPage must get that same page and stores its PageInfo. writeTo and close refuse to run
 * while a page is open. After close, start, finish and write all throw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import dalvik.system.CloseGuard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A plain stand-in for the platform's PdfDocument, which Robolectric lacks (its startPage throws
 * "document is closed!"). It renders NO text and no drawing: a page's canvas is a usable Canvas
 * that keeps nothing, and writeTo writes a real, minimal, valid PDF with one blank page, sized as
 * the PageInfo says (A4 for writePdf), for each page the code started and finished. Registered
 * for every test and the AppRunner through "shadows=" in src/test/resources/robolectric.properties.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject
    private PdfDocument realDocument;
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private PdfDocument.Page currentPage;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        check(!closed, "document is closed!");
        check(currentPage == null, "current page not finished!");
        if (pageInfo == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas()), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        check(!closed, "document is closed!");
        // A null page throws IllegalStateException here, whereas the platform throws
        // IllegalArgumentException with "page cannot be null".
        if (page == null || page != currentPage) {
            throw new IllegalStateException("invalid page");
        }
        pages.add(page.getInfo());
        currentPage = null;
        // Releases the page's canvas, as the platform does.
        ReflectionHelpers.callInstanceMethod(page, "finish");
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        check(!closed, "document is closed!");
        check(currentPage == null, "current page not finished!");
        // Objects: 1 catalog, 2 page tree, then one empty page each; the cross-reference table
        // lists each object's byte offset in entries of exactly 20 bytes.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(i == 0 ? "" : " ").append(i + 3).append(" 0 R");
        }
        ascii(pdf, "%PDF-1.4\n");
        offsets.add(pdf.size());
        ascii(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        offsets.add(pdf.size());
        ascii(pdf, "2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>\nendobj\n");
        for (int i = 0; i < pages.size(); i++) {
            offsets.add(pdf.size());
            ascii(pdf, (i + 3) + " 0 obj\n<< /Type /Page /Parent 2 0 R /Resources << >> /MediaBox [0 0 "
                    + pages.get(i).getPageWidth() + " " + pages.get(i).getPageHeight() + "] >>\nendobj\n");
        }
        int xref = pdf.size();
        ascii(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            ascii(pdf, String.format("%010d 00000 n \n", offset));
        }
        ascii(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        // A null stream fails here with a NullPointerException only after the PDF is built. The
        // platform throws IllegalArgumentException before writing anything.
        pdf.writeTo(out);
    }

    @Implementation
    protected void close() {
        check(currentPage == null, "current page not finished!");
        closed = true;
        // Releases the document's close guard, as the platform's close does, so that no "never
        // released" trace is printed when the document is collected.
        ((CloseGuard) ReflectionHelpers.getField(realDocument, "mCloseGuard")).close();
    }

    private static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    private static void ascii(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
    }
}

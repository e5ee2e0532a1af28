// Stand-in for the device's PDF writer (android.graphics.pdf.PdfDocument), which has no native code
// under Robolectric: each page is drawn on a bitmap at twice its size in points, and writeTo saves
// the pages as images in a plain PDF. Registered in src/test/resources/robolectric.properties.

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Unlike Android's PdfDocument, this stub never checks call order: finishPage and close do
 * nothing, so opening a page while another is open, finishing a page twice, or writing after close
 * all go through, where the platform throws IllegalStateException. writeTo also emits one raster
 * image per page rather than the drawn vector content.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private static final int SCALE = 2;
    private final List<Bitmap> pages = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        Bitmap page = Bitmap.createBitmap(info.getPageWidth() * SCALE, info.getPageHeight() * SCALE, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        pages.add(page);
        Canvas canvas = new Canvas(page);
        canvas.scale(SCALE, SCALE);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void close() {
    }

    /** Objects: 1 catalog, 2 page tree, then page, contents and image of each page. */
    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
        pdf.write("%PDF-1.4\n".getBytes());
        object(pdf, offsets, "/Type /Catalog /Pages 2 0 R", null);
        object(pdf, offsets, "/Type /Pages /Kids [" + kids + "] /Count " + pages.size(), null);
        for (Bitmap page : pages) {
            int w = page.getWidth() / SCALE, h = page.getHeight() / SCALE, image = offsets.size() + 3;
            object(pdf, offsets, "/Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Contents " + (image - 1)
                    + " 0 R /Resources << /XObject << /Im " + image + " 0 R >> >>", null);
            object(pdf, offsets, "", ("q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q").getBytes());
            object(pdf, offsets, "/Type /XObject /Subtype /Image /Width " + page.getWidth() + " /Height " + page.getHeight()
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", rgb(page));
        }
        int xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) tail.append(String.format("%010d 00000 n \n", offset));
        tail.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        pdf.write(tail.toString().getBytes());
        pdf.writeTo(out);
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dict, byte[] stream) throws IOException {
        offsets.add(pdf.size());
        pdf.write((offsets.size() + " 0 obj\n<< " + dict + (stream == null ? " >>\n" : " /Length " + stream.length + " >>\nstream\n")).getBytes());
        if (stream != null) {
            pdf.write(stream);
            pdf.write("\nendstream\n".getBytes());
        }
        pdf.write("endobj\n".getBytes());
    }

    private static byte[] rgb(Bitmap page) throws IOException {
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(data)) {
            for (int p : pixels) {
                z.write(p >> 16);
                z.write(p >> 8);
                z.write(p);
            }
        }
        return data.toByteArray();
    }
}

/*
 * Renders a single A4 page describing one Day (moon phase and sign, element and quality, plants
 * and food, body zone, sun and moon times) onto an Android PdfDocument canvas, then writes it into
 * a MoonWorx folder under the public Documents directory. All the work runs from the constructor:
 * createPDF places every item at absolute coordinates built from BORDER and LINEHEIGHT, passes the
 * finished document to saveFile, and getFile hands back the result. The drawing helpers share one
 * Paint and each sets the style, colour and size it needs before drawing. writeParagraph returns
 * its laid-out height so that later blocks in a column can be stacked below text of varying
 * length.
 */
package com.belbenex.moonworx.daily;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.belbenex.moonworx.R;
import com.belbenex.moonworx.activities.ActivityMain;
import com.belbenex.moonworx.calculations.Enums;
import com.belbenex.moonworx.calculations.Functions;
import com.belbenex.moonworx.objects.Day;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Holds only the inputs and layout constants; the PDF is built and saved once, during
 * construction.
 */
public class MoonWorxPdf {
    private final Day day;
    /**
     * Joda-Time pattern used for the date in the page header.
     */
    private final String sdf;
    /**
     * Joda-Time pattern used for every date-time shown on the page (sign entry, next phase, sign
     * change, VOC period).
     */
    private final String stf;
    private final DateTime today;
    private final Context context;

    private File file;
    /**
     * Suffix appended to a moon phase enum name to form the mipmap resource name of its PDF image.
     */
    private final String PDF_EXT = "_pdf";

    /**
     * Page margin in points; the right edge used throughout is 575, which is 595 - BORDER.
     */
    private final int BORDER = 20;
    private final int FONT_PAGEHEADER = 18;
    private final int FONT_HEADER = 13;
    private final int FONT_CONTENT = 11;
    private final int FONT_SMALL = 9;
    private final int FONT_NORMAL = 8;
    /**
     * Base vertical step; most y values are BORDER + 5 + LINEHEIGHT * n, e.g. n = 18 gives 20 + 5
     * + 90 = 115.
     */
    private final int LINEHEIGHT = 5;
    private final int LINE = 1;
    /**
     * Dash intervals for DashPathEffect: 1 point drawn, then 2 points skipped.
     */
    float[] linePatternHorizontal = {1,2};
    float[] linePatternVertical = {1,2};

    /**
     * Edge length of the square box the sun, moon and VOC icons are scaled into.
     */
    private float iconSize =30;

    public MoonWorxPdf(Context context, Day day, String sdf, String stf, DateTime today){
        this.day = day;
        this.sdf = sdf;
        this.stf = stf;
        this.today = today;
        this.context = context;

        // If createPDF throws, the stack trace is printed and file stays null, so getFile returns
        // null.
        try {
            createPDF();
        } catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Draws the page top to bottom in fixed sections. Shared x positions: the left text column
     * starts at BORDER + 80 = 100, the column divider sits at 20 + 555/2 = 297 (integer division),
     * and the right text column starts at (575 + 20)/2 + 100 = 397. Paragraph width is (575 -
     * 40)/2 - 90 = 177.
     */
    private void createPDF() throws IOException {
        Typeface tfDefault = Typeface.create("Verdana", Typeface.NORMAL);
        Typeface tfHeader = Typeface.create("Verdana", Typeface.BOLD);

        PdfDocument document = new PdfDocument();
        // 595 x 842 points is the A4 page size; the last argument is the page number.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595,842,1).create();
        PdfDocument.Page page = document.startPage(pageInfo);

        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();

        //Page Header, Entry in Calender+Line
        writeTextLine(paint,canvas,tfHeader,FONT_PAGEHEADER,Color.BLACK,BORDER,BORDER+5+LINEHEIGHT*2+3,today.toString(sdf));
        // The underline sits 5 points below the header baseline: the header is at y = 38 and this
        // line at y = 43.
        drawSolidLine(paint, canvas, LINE, Color.BLACK, BORDER, BORDER + 10 + LINEHEIGHT * 2 + 3, 575, BORDER + 10 + LINEHEIGHT * 2 + 3);

        //Headline Day, PhaseToday, Sign
        writeTextLine(paint,canvas,tfHeader,FONT_HEADER,Color.BLACK,BORDER+16*LINEHEIGHT,BORDER + 5 + LINEHEIGHT*11+1, day.getStrPhaseCurrent()+" in "+day.getStrSignNow()+" - "+context.getString(Functions.getAscDesc(day.geteSignNow())));

        //Moon-Phase image
        Bitmap moonImg = BitmapFactory.decodeResource(context.getResources(), day.getMoonImagePdf());
        // Bitmaps are scaled into a box with their aspect ratio kept (see drawBitmap), so 130 x
        // 130 is a bound, not an exact size.
        drawBitmap(canvas,paint,moonImg,130,130,BORDER+5,BORDER + 5 + LINEHEIGHT*11+1);

        //Date of entry into the current sign
        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,BORDER+16*LINEHEIGHT,BORDER + 5 + LINEHEIGHT*14, context.getString(R.string.inSign,day.getDtSignNow().toString(stf)));
        //Sign Moon-Phase
        Bitmap signImg = BitmapFactory.decodeResource(context.getResources(), day.geteSignNow().getSignImgPdf(context));
        drawBitmap(canvas,paint,signImg,160,160,BORDER+20,BORDER + 5 + LINEHEIGHT*20);

        //VertDashedLine
        drawDashedLine(paint,canvas,LINE,Color.GRAY,linePatternHorizontal,BORDER+(575-BORDER)/2,BORDER + 5 + LINEHEIGHT*18,BORDER+(575-BORDER)/2,BORDER + 5 + LINEHEIGHT*32+4);

        //Text Moon-Phase
        writeParagraph(canvas,tfDefault,FONT_NORMAL,Color.BLACK,
                BORDER+16*LINEHEIGHT,BORDER + 5 + LINEHEIGHT*18,(575-BORDER-BORDER)/2-18*LINEHEIGHT,
                day.getTxtPhaseNow());

        //NextPhase Image
        // full and new moon show their own image, every other phase the image of the next phase
        String nextPhaseImgName = Functions.getPhaseNext(day.geteMoonPhaseNow()).toString()+PDF_EXT;
        // For full and new moon the current phase's own image replaces the next-phase image chosen
        // above.
        if(day.geteMoonPhaseNow() == Enums.MoonPhase.fullmoon || day.geteMoonPhaseNow() == Enums.MoonPhase.newmoon) nextPhaseImgName = day.geteMoonPhaseNow().toString()+PDF_EXT;

        // The image is looked up by name at runtime, so a phase whose name plus "_pdf" has no
        // mipmap resource cannot be resolved here.
        Bitmap moonImgNext = BitmapFactory.decodeResource(context.getResources(), Functions.getResource(context, nextPhaseImgName, "mipmap"));
        drawBitmap(canvas, paint, moonImgNext, 80, 80, 340, BORDER + 5 + LINEHEIGHT*18 );

        //Date of next Moon-Phase
        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,(575+BORDER)/2+LINEHEIGHT*20,BORDER + 5 + LINEHEIGHT*19+4, day.getPhaseNextExactStr()); //phaseDateNext
        // Both next-phase lines share x = 297 + 100 = 397 and sit about 10 points apart (y = 124
        // and 133).
        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,(575+BORDER)/2+LINEHEIGHT*20,BORDER + 5 + LINEHEIGHT*21+3, day.getDtMoonPhaseNext().toString(stf)); // Date Time phaseDateNext


        //NextPhase Sign-Pic
        Bitmap signImgNext = BitmapFactory.decodeResource(context.getResources(), day.geteSignNext().getSignImgPdf(context));
        // Left edge is 297 + 40 = 337, so the sign image lies in the right half under the
        // next-phase dates.
        drawBitmap(canvas,paint,signImgNext,130,130,(575+BORDER)/2+40,BORDER + 5 + LINEHEIGHT*24+3);

        //Sign-Change: text + time
        int signChangeStart = (575+BORDER)/2+20*LINEHEIGHT;
        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,signChangeStart,BORDER + 5 + LINEHEIGHT*28+2,context.getString(R.string.signChangeTextPdf)+" "+day.getStrSignNext());
        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,signChangeStart, BORDER + 5 + LINEHEIGHT*30+1, day.getDtSignNext().toString(stf));


        //HorizDashedLine
        drawDashedLine(paint,canvas,LINE,Color.GRAY,linePatternHorizontal,BORDER,BORDER + 5 + LINEHEIGHT*34,575,BORDER + 5 + LINEHEIGHT*34);


        //Day Properties
        writeTextLine(paint,canvas,tfHeader,FONT_HEADER,Color.BLACK,BORDER,BORDER + 5 + LINEHEIGHT*40+4,context.getString(R.string.day_properties));
        //Line
        drawSolidLine(paint, canvas, LINE, Color.BLACK, BORDER, BORDER + 5 + LINEHEIGHT*41+4, 575, BORDER + 5 + LINEHEIGHT*41+4);
        //Element + Quality
        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,BORDER+16*LINEHEIGHT,BORDER + 5 + LINEHEIGHT*44+3,context.getString(R.string.element)+": "+context.getString(day.getStrElement()));
        // The right column starts at x = 397, mirroring the left column's x = 100 on the other
        // side of the divider.
        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,(575+BORDER)/2+20*LINEHEIGHT,BORDER + 5 + LINEHEIGHT*44+3,context.getString(R.string.day_quality)+": "+ context.getString(day.getStrDayElement()));

        //DashedLine between both
        drawDashedLine(paint,canvas,LINE,Color.GRAY,linePatternVertical,BORDER+(575-BORDER)/2,BORDER + 5 + LINEHEIGHT*42+4,BORDER+(575-BORDER)/2,BORDER + 5 + LINEHEIGHT*61+2);

        //Images
        Bitmap elementImg = BitmapFactory.decodeResource(context.getResources(), day.getElementImgPdf());
        // The element and quality icons share the label's y, so each icon's top is level with its
        // label baseline.
        drawBitmap(canvas,paint,elementImg,80,80,BORDER+10,BORDER + 5 + LINEHEIGHT*44+3);

        Bitmap qualityImg = BitmapFactory.decodeResource(context.getResources(), day.getQualityImgPdf());
        drawBitmap(canvas,paint,qualityImg,80,80,(575+BORDER)/2+30,BORDER + 5 + LINEHEIGHT*44+3);

        //Text-Descriptions
        writeParagraph(canvas,tfDefault,FONT_NORMAL,Color.BLACK,BORDER+16*LINEHEIGHT,BORDER + 5 + LINEHEIGHT*45+3, (575-BORDER-BORDER)/2-18*LINEHEIGHT,day.getElementDesc());
        // Both descriptions start at y = 20 + 5 + 225 + 3 = 253 and are each wrapped to 177
        // points.
        writeParagraph(canvas,tfDefault,FONT_NORMAL,Color.BLACK,(575+BORDER)/2+20*LINEHEIGHT,BORDER + 5 + LINEHEIGHT*45+3, (575-BORDER-BORDER)/2-18*LINEHEIGHT,day.getQualityDesc());

        //horizontal line
        drawDashedLine(paint,canvas,LINE,Color.GRAY,linePatternHorizontal,BORDER,BORDER + 5 + LINEHEIGHT*62+3,575,BORDER + 5 + LINEHEIGHT*62+3);


        //foodzone (plants + food)
        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,BORDER+16*LINEHEIGHT,BORDER + 5 + LINEHEIGHT*65+2,context.getString(R.string.plants_part)+": "+context.getString(day.getStrPlantElement()));
        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,(575+BORDER)/2+20*LINEHEIGHT,BORDER + 5 + LINEHEIGHT*65+2,context.getString(R.string.food)+": "+context.getString(day.getStrFoodElement()));

        //DashedLine between both
        drawDashedLine(paint,canvas,LINE,Color.GRAY,linePatternVertical,BORDER+(575-BORDER)/2,BORDER + 5 + LINEHEIGHT*63+3,BORDER+(575-BORDER)/2,BORDER + 5 + LINEHEIGHT*84+1);

        //food- + plants icons
        //Images
        Bitmap plantsImg = BitmapFactory.decodeResource(context.getResources(), day.getFruitsImgPdf());
        drawBitmap(canvas,paint,plantsImg,80,80,BORDER+10,BORDER + 5 + LINEHEIGHT*65+2);

        Bitmap foodImg = BitmapFactory.decodeResource(context.getResources(), day.getFoodImgPdf());
        drawBitmap(canvas,paint,foodImg,80,80,(575+BORDER)/2+30,BORDER + 5 + LINEHEIGHT*65+2);

        //Text-Descriptions
        writeParagraph(canvas,tfDefault,FONT_NORMAL,Color.BLACK,BORDER+16*LINEHEIGHT,BORDER + 5 + LINEHEIGHT*66+2, (575-BORDER-BORDER)/2-18*LINEHEIGHT,day.getPlantsDesc());
        writeParagraph(canvas,tfDefault,FONT_NORMAL,Color.BLACK,(575+BORDER)/2+20*LINEHEIGHT,BORDER + 5 + LINEHEIGHT*66+2, (575-BORDER-BORDER)/2-18*LINEHEIGHT,day.getFoodDesc());

        //horizontal line
        drawDashedLine(paint,canvas,LINE,Color.GRAY,linePatternHorizontal,BORDER,BORDER + 5 + LINEHEIGHT*85+2,575,BORDER + 5 + LINEHEIGHT*85+2);

        //Body & Soul
        //Header
        writeTextLine(paint,canvas,tfHeader,FONT_HEADER,Color.BLACK,BORDER,BORDER + 5 + LINEHEIGHT*92+1,context.getString(R.string.body_soul));
        writeTextLine(paint,canvas,tfHeader,FONT_HEADER,Color.BLACK,(575+BORDER)/2+4*LINEHEIGHT,BORDER + 5 + LINEHEIGHT*92+1,context.getString(R.string.rise_and_set));
        //Line
        drawSolidLine(paint, canvas, LINE, Color.BLACK, BORDER, BORDER + 5 + LINEHEIGHT*93+1, 575, BORDER + 5 + LINEHEIGHT*93+1);

        //Vertical dashed line
        drawDashedLine(paint,canvas,LINE,Color.GRAY,linePatternVertical,BORDER+(575-BORDER)/2,BORDER + 5 + LINEHEIGHT*94+1,BORDER+(575-BORDER)/2,BORDER + 5 + LINEHEIGHT*126+1);

        //bodyzone
        //pic
        Bitmap bodyZonePic = BitmapFactory.decodeResource(context.getResources(), day.getBodyzoneImgPdf());
        // The body-zone box is 160 wide and 448 tall (160 * 2.8 truncated to int), suited to a
        // tall figure.
        drawBitmap(canvas,paint,bodyZonePic,160,(int) (160*2.8),BORDER,BORDER + LINEHEIGHT*96+1);

        //organs
        int bodyZoneTXTStart = BORDER+16*LINEHEIGHT;
        // Baseline of the organs value: 20 + 500 = 520; its gray label is drawn 14 points higher
        // at 506.
        int bodyTxtLineHeight = BORDER+LINEHEIGHT*100;

        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,bodyZoneTXTStart,bodyTxtLineHeight-2*LINEHEIGHT-4,context.getString(R.string.organs));
        writeTextLine(paint,canvas,tfDefault,FONT_CONTENT,Color.BLACK,bodyZoneTXTStart,bodyTxtLineHeight,context.getString(day.getStrOrgans()));
        //bodyzone
        bodyTxtLineHeight = BORDER+LINEHEIGHT*107;
        // The bodyzone label is at 535 + 20 - 14 = 541 and its value at 555.
        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,bodyZoneTXTStart,bodyTxtLineHeight-2*LINEHEIGHT-4,context.getString(R.string.bodyzone));
        writeTextLine(paint,canvas,tfDefault,FONT_CONTENT,Color.BLACK,bodyZoneTXTStart,bodyTxtLineHeight,context.getString(day.getStrSignBodyzones()));
        //bodyzone description
        bodyTxtLineHeight = BORDER+LINEHEIGHT*111+1;
        // The bodyhealth label is at 576 - 5 = 571, and the description paragraph's top edge is at
        // 576.
        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,bodyZoneTXTStart,bodyTxtLineHeight-LINEHEIGHT,context.getString(R.string.bodyhealth));
        //text
        int textOneHeight = writeParagraph(canvas,tfDefault,FONT_CONTENT,Color.BLACK,bodyZoneTXTStart,bodyTxtLineHeight,(575-BORDER-BORDER)/2-18*LINEHEIGHT,context.getString(day.getBodyzoneDesc()));
        //Yoga description Title
        bodyTxtLineHeight+=textOneHeight+3*LINEHEIGHT;
        // The paragraph height from writeParagraph pushes the yoga title below the body-health
        // text however many lines it wrapped to, plus a 15-point gap.
        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,bodyZoneTXTStart,bodyTxtLineHeight,context.getString(R.string.yoga));
        //Yoga description Content
        bodyTxtLineHeight+=LINEHEIGHT;
        // Html.fromHtml parses the markup in the yoga string, and toString keeps only the plain
        // text, dropping any styling.
        writeParagraph(canvas,tfDefault,FONT_CONTENT,Color.BLACK,bodyZoneTXTStart,bodyTxtLineHeight,(575-BORDER-BORDER)/2-18*LINEHEIGHT,Html.fromHtml(context.getString(day.getYogaDesc())).toString());

        //SuN
        bodyZoneTXTStart = (575+BORDER)/2+20*LINEHEIGHT;
        // Switches to the right column (x = 397) for the sun, moon and VOC blocks, starting at
        // baseline 506.
        bodyTxtLineHeight = BORDER+LINEHEIGHT*97+1;
        //icon
        Bitmap sunIcon = BitmapFactory.decodeResource(context.getResources(),R.mipmap.sun_pdf);
        // Icon sits 20 points left of the text column and 5 points above the title baseline, at
        // (377, 501).
        drawBitmap(canvas,paint,sunIcon,iconSize,iconSize,bodyZoneTXTStart-4*LINEHEIGHT,bodyTxtLineHeight-LINEHEIGHT);
        //title
        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,bodyZoneTXTStart,bodyTxtLineHeight,context.getString(R.string.sun));
        bodyTxtLineHeight+=LINEHEIGHT;
        //content
        textOneHeight = writeParagraph(canvas,tfDefault,FONT_CONTENT,Color.BLACK,bodyZoneTXTStart,bodyTxtLineHeight,(575-BORDER-BORDER)/2-18*LINEHEIGHT,day.getStrSunRiseSet());
        // The next block starts below the sun times by their measured height plus 20 points.
        bodyTxtLineHeight+=textOneHeight+4*LINEHEIGHT;

        //MOON
        //icon
        Bitmap moonIcon = BitmapFactory.decodeResource(context.getResources(),R.mipmap.moon_pdf);
        drawBitmap(canvas,paint,moonIcon,iconSize,iconSize,bodyZoneTXTStart-4*LINEHEIGHT,bodyTxtLineHeight-LINEHEIGHT);
        //title
        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,bodyZoneTXTStart,bodyTxtLineHeight,context.getString(R.string.moon));
        bodyTxtLineHeight+=LINEHEIGHT;
        //content
        textOneHeight = writeParagraph(canvas,tfDefault,FONT_CONTENT,Color.BLACK,bodyZoneTXTStart,bodyTxtLineHeight,(575-BORDER-BORDER)/2-18*LINEHEIGHT,day.getStrMoonRiseSet());
        bodyTxtLineHeight+=textOneHeight+4*LINEHEIGHT;

        //VOC
        //icon
        Bitmap vocIcon = BitmapFactory.decodeResource(context.getResources(),R.mipmap.pause_pdf);
        // The VOC block uses the same icon, title and paragraph pattern as the sun and moon blocks
        // above it.
        drawBitmap(canvas,paint,vocIcon,iconSize,iconSize,bodyZoneTXTStart-4*LINEHEIGHT,bodyTxtLineHeight-LINEHEIGHT);
        //title
        writeTextLine(paint,canvas,tfDefault,FONT_SMALL,Color.GRAY,bodyZoneTXTStart,bodyTxtLineHeight,context.getString(R.string.voc));
        bodyTxtLineHeight+=LINEHEIGHT;
        //content
        writeParagraph(canvas,tfDefault,FONT_CONTENT,Color.BLACK,bodyZoneTXTStart,bodyTxtLineHeight,(575-BORDER-BORDER)/2-18*LINEHEIGHT,context.getString(R.string.from_to,day.getDtVocStart().toString(stf),day.getDtSignNext().toString(stf)));

        //Footer
        int footerBorder = 575;
        // The footer is anchored at fixed y values rather than below the content, so long
        // paragraphs above can run into it.
        int horizontalLineHeight = 777;
        int footerHeight = horizontalLineHeight+5;

        //dashed line above the footer
        drawDashedLine(paint,canvas,LINE,Color.GRAY,linePatternHorizontal,BORDER,horizontalLineHeight,footerBorder,horizontalLineHeight);
        //Footer = notes (left) AND app icon with app name (right)
        drawFooter(paint,canvas,tfDefault,tfHeader,BORDER,footerHeight,footerBorder);

        // The page must be finished before the document is written; saveFile then writes and
        // closes the document.
        document.finishPage(page);

        //Save as file
        file = saveFile(document);
    }

    /**
     * Writes the document to Documents/MoonWorx under ActivityMain.PDFNAME, replacing any file of
     * that name. Failures are only logged or printed: the returned File object is created before
     * writing, so it is returned even when the write failed.
     */
    private File saveFile(PdfDocument document){
        File updatedFile = null;
        File destinationDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "MoonWorx");

        // A failed mkdirs is only logged; the following FileOutputStream then throws
        // FileNotFoundException, which is caught below.
        if (!destinationDir.exists() && !destinationDir.mkdirs()) Log.i("MoonWorxPdf","Can't create directory to save the pdf");
        String filePath = destinationDir.getPath() +File.separator + ActivityMain.PDFNAME;

        updatedFile = new File(filePath);
        try (FileOutputStream out = new FileOutputStream(updatedFile)) {
            document.writeTo(out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        } finally {
            // The document is closed in every case, so it cannot be written again after this call.
            document.close();
        }
        return updatedFile;
    }

    /**
     * Null if building the PDF threw; otherwise the target path, which may not exist if saving
     * failed.
     */
    public File getFile(){
        return file;
    }

    private void generatePDF(File filename) throws IOException {

    }

    /**
     * Draws the app icon and name at the right edge and three notice lines at the left, all offset
     * from startY. With startY = 782 the text lines are at 798, 812 and 826.
     */
    private void drawFooter(Paint paint, Canvas canvas, Typeface tf, Typeface tfText, int startX, int startY, int footerBorder) throws IOException {
        int footerSize = 60;
        //Picture
        Bitmap footerIcon = BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher_pdf);
        // Icon's left edge is 575 - 60 - 40 = 475, and its top is at startY + 16.
        drawBitmap(canvas,paint,footerIcon,footerSize,footerSize,footerBorder-footerSize-40,startY+16);
        // Color.parseColor reads the colour resource as a string; it throws
        // IllegalArgumentException if that string is not a format it accepts.
        writeTextLine(paint,canvas,tfText,FONT_HEADER, Color.parseColor(context.getResources().getString(R.color.app_color)),footerBorder-72,startY+16+18,"MoonWorx");

        //TXT
        writeTextLine(paint,canvas,tf,FONT_CONTENT,Color.BLACK,startX,startY+16,context.getString(R.string.only_private_use));
        // Each following line is 14 points (LINEHEIGHT*2 + 4) lower than the one before.
        writeTextLine(paint,canvas,tf,FONT_SMALL,Color.GRAY,startX,startY+16+LINEHEIGHT*2+4,context.getString(R.string.copy));
        writeTextLine(paint,canvas,tf,FONT_SMALL,Color.GRAY,startX,startY+16+(LINEHEIGHT*2+4)*2, context.getString(R.string.information_pdf));
    }

    /**
     * Wraps the text to maxWidth with a StaticLayout and draws it with its top-left corner at the
     * given point. This differs from writeTextLine, whose y is the text baseline. Returns the
     * laid-out height in points so callers can place the next block below it.
     */
    private int writeParagraph(Canvas canvas, Typeface tf, int fontSize, int fontColor, int xStartPos, float yStartPos, int maxWidth, String htmlText){

        TextPaint tPaint = new TextPaint();
        tPaint.setColor(fontColor);
        tPaint.setTypeface(tf);
        tPaint.setTextSize(fontSize);

        // Line spacing multiplier 1.0 and extra spacing 0 keep the font's natural line height;
        // includepad false adds no extra padding above the first line or below the last.
        StaticLayout staticLayout = new StaticLayout(htmlText, tPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        canvas.save();
        // StaticLayout always draws from the origin, so the canvas is translated; save and restore
        // keep later drawing at untranslated coordinates.
        canvas.translate(xStartPos, yStartPos);
        staticLayout.draw(canvas);
        canvas.restore();

        int textHeight = staticLayout.getHeight();
        return textHeight;
    }


    /**
     * Scales the bitmap into the box (x, y, x+width, y+height), keeping its aspect ratio and
     * centring it in that box. Example: a 100 x 50 bitmap in an 80 x 80 box is drawn 80 x 40, with
     * 20 points of space above and below.
     */
    private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float width, float height, int x, int y) {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(x, y, x + width, y + height), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, m, paint);
    }

    /**
     * Draws a single unwrapped line whose y is the baseline. Text wider than the page is not
     * clipped or wrapped.
     */
    private void writeTextLine(Paint paint, Canvas canvas, Typeface tf, int fontSize, int color, int startX, float startY, String text) throws IOException {
        //FILL = Schriftfarbe, STROKE=Rahmenfarbe
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(tf);
        paint.setColor(color);
        paint.setTextSize(fontSize);
        canvas.drawText(text, startX, startY, paint);
    }

    /**
     * Sets a dash effect with phase 1 on the shared Paint. It stays set after this call until
     * drawSolidLine clears it.
     */
    private void drawDashedLine(Paint paint, Canvas canvas, int lineWidth, int color, float[]pattern, int x1, float y1, int x2, float y2) throws IOException {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        DashPathEffect dp = new DashPathEffect(pattern, 1);
        paint.setPathEffect(dp);
        paint.setColor(color);
        canvas.drawLine(x1,y1,x2,y2,paint);
    }

    private void drawSolidLine(Paint paint, Canvas canvas, int lineWidth, int color, int x1, float y1, int x2, float y2) throws IOException {
        // Clearing the dash effect is needed because the shared Paint still carries the
        // DashPathEffect from any earlier drawDashedLine call.
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(color);
        canvas.drawLine(x1,y1,x2,y2,paint);
    }


}

/*
 * Draws OSD text into a rectangle in two ways. draw shrinks the canvas font uniformly until the
 * string fits, and never enlarges it. It then places the baseline by an OsdTextAlign using
 * getDrawOrigin. drawLineString renders the text, with an optional one-pixel outline, on a filled
 * background in an off-screen ARGB image clipped to the rectangle. It paints that image at the
 * rectangle's top-left and returns the height used.
 */
package galdabex;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class OsdTextDrawer {

    public static void draw(Graphics canvas, Rectangle rect, String text, OsdTextAlign align) {

        Font font = canvas.getFont();
        // A canvas that is not a Graphics2D throws ClassCastException here; the antialiasing hint
        // set next stays on the canvas after the call.
        Graphics2D canvas_2d = (Graphics2D) canvas;
        canvas_2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final FontRenderContext render_context = canvas_2d.getFontRenderContext();
        final float text_width = (float) font.getStringBounds(text, render_context).getWidth();
        final LineMetrics metrics = font.getLineMetrics(text, render_context);
        final float text_height = metrics.getAscent() + metrics.getDescent();
        // Text 200 wide in a rect 100 wide gives 0.5; text 20 high in a rect 30 high gives 1.5,
        // capped to 1. Empty text gives width 0, so the ratio is Infinity and the cap yields 1.
        final float x_scale = Math.min(rect.width / text_width, 1);
        final float y_scale = Math.min(rect.height / text_height, 1);
        // The smaller factor is used on both axes, so the glyphs keep their proportions.
        final float min_scale = Math.min(x_scale, y_scale);
        final Point origin = getDrawOrigin(rect, text_width, metrics, min_scale, align);
        final AffineTransform transform = new AffineTransform();
        transform.scale(min_scale, min_scale);
        // The scaled font is for this line only; the canvas gets its own font back after it.
        canvas_2d.setFont(font.deriveFont(transform));
        canvas_2d.drawString(text, origin.x, origin.y);
        canvas_2d.setFont(font);

    }

    private static Point getDrawOrigin(Rectangle rect, final float text_width, final LineMetrics metrics, final float text_scale, OsdTextAlign align) {

        final Point origin = new Point(0, 0);
        if (align == OsdTextAlign.CENTER) {
            final float text_height = metrics.getAscent() + metrics.getDescent();
            // With rect x 10, width 100 and scaled text width 60, x is 10 + 20 = 30. The baseline
            // sits half the unused height above the bottom edge: rect y 0, height 30 and text
            // height 20 give 30 - 5 = 25.
            origin.x = (int) Math.round(rect.x + (rect.width - (text_width * text_scale)) * .5);
            origin.y = (int) Math.round(rect.getMaxY() - (rect.height - (text_height * text_scale)) * 0.5);
        } else if (align == OsdTextAlign.RIGHT_BOTTOM) {
            // The text's right edge meets the rect's right edge, and the baseline is raised by the
            // scaled descent so descenders end at the bottom edge.
            origin.x = Math.round(rect.x + rect.width - (text_width * text_scale));
            origin.y = (int) Math.round(rect.getMaxY() - (text_scale * metrics.getDescent()));
        } else {
            origin.x = rect.x;
            // Left-top: the baseline goes below the top edge by the scaled leading plus ascent.
            origin.y = Math.round(rect.y + (text_scale * (metrics.getLeading() + metrics.getAscent())));
        }

        return origin;
    }

    public static int drawLineString(Graphics canvas, Rectangle rect,
                                     Color font, Color edge, Color background, String text) {
        FontMetrics fm = canvas.getFontMetrics();

        // Nothing is drawn for empty text, but the height of one space, capped to the rect, is
        // still returned, so callers stacking lines still advance.
        if (text.length()==0) {
            String fakeStringForBounds = " ";
            Rectangle2D bounds = fm.getStringBounds(fakeStringForBounds, canvas);
            return (int) (bounds.getHeight()>rect.getHeight()?rect.getHeight():bounds.getHeight());
        }

        Rectangle2D bounds = fm.getStringBounds(text, canvas);

        // The image is cut to the rect's size, so overlong text is clipped, not scaled.
        int imageWidth = (int) (bounds.getWidth()>rect.getWidth()?rect.getWidth():bounds.getWidth());
        int imageHeight = (int) (bounds.getHeight()>rect.getHeight()?rect.getHeight():bounds.getHeight());

        final int leftTopX = 0 - (int)bounds.getX();
        // Bounds are relative to the baseline, and their y is negative by the ascent. With getY()
        // = -12 the baseline lands at row 12, so the text's top is at row 0.
        final int leftTopY = 0 - (int)bounds.getY();
        // A bound under one pixel truncates to 0, and BufferedImage rejects a zero size, so 1 is
        // used instead.
        if (imageWidth == 0) {
            imageWidth = 1;
        }
        if (imageHeight == 0) {
            imageHeight = 1;
        }
        BufferedImage osdImage = new BufferedImage(imageWidth, imageHeight,
                BufferedImage.TYPE_INT_ARGB);
        Graphics osdGraphics = osdImage.getGraphics();
        osdGraphics.setFont(canvas.getFont());

        // draw background for OSD text
        osdGraphics.setColor(background);
        // The ARGB image starts transparent, so a translucent background color stays translucent
        // when the image is drawn onto the canvas.
        osdGraphics.fillRect(0, 0, imageWidth, imageHeight);

        // draw edge and text
        if (edge != null) {
            osdGraphics.setColor(edge);
            // Draw more strings for edge
            osdGraphics.drawString(text, leftTopX+1, leftTopY);
            osdGraphics.drawString(text, leftTopX-1, leftTopY);
            osdGraphics.drawString(text, leftTopX, leftTopY+1);
            osdGraphics.drawString(text, leftTopX, leftTopY-1);
        }
        osdGraphics.setColor(font);
        // The parameter named font is the glyph color; the typeface itself was copied from the
        // canvas above.
        osdGraphics.drawString(text, leftTopX, leftTopY);
        // Draw OSD image to canvas
        canvas.drawImage(osdImage, rect.x, rect.y, null);

        // Returns the possibly clipped height; the width drawn is not reported.
        return imageHeight;
    }
}

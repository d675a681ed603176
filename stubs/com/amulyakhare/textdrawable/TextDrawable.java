// Small replacement for the TextDrawable library (not served by any registry here): a round shape
// in one colour with a short text drawn in its centre, built through the chain the app calls.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * Draws a filled oval in the given colour with white centred text sized to a third of the smaller
 * side. Unlike the library, this stub's builder keeps only width and height, so text colour, font
 * and text size cannot be set.
 */
public class TextDrawable extends ShapeDrawable {
    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;

    private TextDrawable(Builder builder, String text, int color) {
        super(new OvalShape());
        this.text = text;
        this.width = builder.width;
        this.height = builder.height;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int w = getBounds().width();
        int h = getBounds().height();
        textPaint.setTextSize(Math.min(w, h) / 3f);
        float y = getBounds().centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getBounds().centerX(), y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public interface IConfigBuilder {
        IConfigBuilder width(int width);

        IConfigBuilder height(int height);

        IBuilder endConfig();
    }

    public interface IBuilder {
        TextDrawable buildRound(String text, int color);
    }

    public static class Builder implements IConfigBuilder, IBuilder {
        private int width = -1;
        private int height = -1;

        public IConfigBuilder beginConfig() {
            return this;
        }

        public IConfigBuilder width(int width) {
            this.width = width;
            return this;
        }

        public IConfigBuilder height(int height) {
            this.height = height;
            return this;
        }

        public IBuilder endConfig() {
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}

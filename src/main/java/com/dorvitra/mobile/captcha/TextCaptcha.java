package com.dorvitra.mobile.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.Random;

/**
 * Captcha showing length random characters, digits only or digits and letters, with the same text
 * stored in answer. checkAnswer compares exactly, so letters that look alike in both cases (c/C,
 * o/O, s/S, ...) and the confusable 0, 1, I, l are never drawn.
 */
public class TextCaptcha extends Captcha {
    public enum TextOptions {
        NUMBERS_ONLY,
        NUMBERS_AND_LETTERS
    }

    private static final String DIGITS = "23456789";
    private static final String LETTERS = "ABDEFGHJLMNQRTYabdefghjmnqrty";

    protected TextOptions options;
    protected int length;

    /**
     * width and height go through setWidth and setHeight, so out-of-range sizes fall back to 300 by
     * 100. A length below 1 draws one character.
     */
    public TextCaptcha(int width, int height, int length, TextOptions options) {
        this.setHeight(height);
        this.setWidth(width);
        this.length = Math.max(1, length);
        this.options = options;
        // Must run before image(), because color() and textColor() read this shared list.
        usedColors = new ArrayList<Integer>();
        image = image();
    }

    @Override
    protected Bitmap image() {
        int w = this.getWidth();
        int h = this.getHeight();
        Random generator = new Random(System.nanoTime());

        // Background: a mirrored gradient, as in MathCaptcha (two color() calls).
        Paint background = new Paint();
        background.setDither(true);
        background.setShader(new LinearGradient(0, 0, w / 2f, h / 2f, color(), color(),
                Shader.TileMode.MIRROR));
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cnv = new Canvas(bmp);
        cnv.drawRect(0, 0, w, h, background);

        String alphabet = (options == TextOptions.NUMBERS_AND_LETTERS) ? DIGITS + LETTERS : DIGITS;
        char[] text = new char[length];
        for (int i = 0; i < length; i++) {
            text[i] = alphabet.charAt(generator.nextInt(alphabet.length()));
        }
        answer = new String(text);

        Paint pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
        pnt.setDither(true);
        pnt.setFakeBoldText(true);
        // Each character gets an equal slot of the width, less a margin on both sides so tilted
        // glyphs stay inside, and a random spot inside its slot. Glyphs take about 60% of the
        // height, and shrink when the slots are narrower than that.
        float margin = w * 0.05f;
        float slot = (w - 2 * margin) / length;
        float textSize = Math.min(h * 0.6f, slot * 0.8f);
        pnt.setTextSize(textSize);

        int color = 0;
        for (int i = 0; i < length; i++) {
            // textColor() takes one of nine slots per call and would wait forever once all are
            // used (two went to the background), so later characters reuse the last color.
            if (usedColors.size() < 9) {
                color = textColor();
            }
            pnt.setColor(color);
            pnt.setTextSkewX(generator.nextFloat() - generator.nextFloat());
            float glyph = pnt.measureText(text, i, 1);
            float room = Math.max(0f, slot - glyph);
            x = (int) (margin + slot * i + generator.nextFloat() * room);
            // Baseline between the glyph's height and the bottom edge, less a small margin.
            float top = textSize;
            float bottom = Math.max(top, h - h * 0.1f);
            y = (int) (top + generator.nextFloat() * (bottom - top));
            float angle = (generator.nextFloat() - 0.5f) * 30f;
            cnv.save();
            cnv.rotate(angle, x + glyph / 2f, y - textSize / 3f);
            cnv.drawText(text, i, 1, x, y, pnt);
            cnv.restore();
        }

        // A few thin lines across the text in the text color.
        Paint noise = new Paint(Paint.ANTI_ALIAS_FLAG);
        noise.setColor(color);
        noise.setAlpha(160);
        noise.setStrokeWidth(Math.max(1f, h / 60f));
        for (int i = 0; i < 3; i++) {
            cnv.drawLine(0, generator.nextInt(h), w, generator.nextInt(h), noise);
        }
        return bmp;
    }
}

/*
 * Base for image challenges: a subclass draws a Bitmap into image and stores the expected text in
 * answer, which checkAnswer compares. The static helpers color() and textColor() each claim an
 * unused number from 0 to 8 in the shared usedColors list, so that list must be set before either
 * is called.
 */
package com.dorvitra.mobile.captcha;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.List;
import java.util.Random;

public abstract class Captcha
{
    public String answer = "";
    protected int x = 0;
    protected int y = 0;
    protected static List<Integer> usedColors;
    protected abstract Bitmap image();

    public static int color() {
        Random generator = new Random();
        int num;
        do
            num = generator.nextInt(9);
        while (usedColors.contains(num));
        usedColors.add(num);
        return Color.DKGRAY;
    }

    public static int textColor() {
        Random generator = new Random();
        int num;
        do
            num = generator.nextInt(9);
        while (usedColors.contains(num));
        usedColors.add(num);
        // The drawn number picks the color: 2, 5 and 8 give cyan, 3 and 6 give green, and 0, 1, 4
        // and 7 give yellow.
        switch (num) {
            case 2: return Color.CYAN;
            case 3: return Color.GREEN;
            case 5: return Color.CYAN;
            case 6: return Color.GREEN;
            case 8: return Color.CYAN;
            case 9: return Color.GREEN;
            default: return Color.YELLOW;
        }
    }

    public Bitmap image;
    public int width;
    public int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        // Values outside 1 to 9999 fall back to 300, so setWidth(0) or setWidth(10000) both give
        // 300.
        if (width > 0 && width < 10000)
            this.width = width;
        else
            this.width = 300;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        // Values outside 1 to 9999 fall back to 100, so a negative height becomes 100.
        if (height > 0 && height < 10000)
            this.height = height;
        else
            this.height = 100;
    }

    public Bitmap getImage() {
        return image;
    }

    public boolean checkAnswer(String attempt) {
        // Exact, case-sensitive match, so " 7" or "07" does not equal "7".
        return attempt.equals(this.answer);
    }
}

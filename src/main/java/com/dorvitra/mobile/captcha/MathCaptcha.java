/*
 * Builds an arithmetic challenge image when it is constructed. It paints a gradient background,
 * then draws two digits from 1 to 9 and an operator at random offsets, and stores the sum,
 * difference or product in answer. The options value decides whether multiplication can be picked.
 * The constructor resets the shared usedColors list before calling image(), so the inherited color
 * helpers start from an empty list for each instance.
 */
package com.dorvitra.mobile.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.Random;

public class MathCaptcha extends Captcha {
    public enum MathOptions {
        PLUS_MINUS,
        PLUS_MINUS_MULTIPLY
    }
    protected MathOptions options;

    public MathCaptcha(int width, int height, MathOptions options) {
        this.height = height;
        // Width goes through the 1 to 9999 range check in setWidth, while height is stored exactly
        // as passed.
        this.setWidth(width);
        this.options = options;
        // Must run before image(), because color() and textColor() read this shared list.
        usedColors = new ArrayList<Integer>();
        image = image();
    }

    @Override
    protected Bitmap image() {
        Shader shader;
        // Each gradient takes two slots, from color() for the background and textColor() for the
        // text, so four of the nine slots are used per image.
        shader = new LinearGradient(0, 0, this.getWidth() / 2, this.height / 2, color(), color(),
                Shader.TileMode.MIRROR);

        Paint pnt = new Paint();
        pnt.setDither(true);
        pnt.setShader(shader);

        Bitmap bmp = Bitmap.createBitmap(this.getWidth(), this.height, Bitmap.Config.ARGB_8888);
        Canvas cnv = new Canvas(bmp);
        cnv.drawRect(0, 0, this.getWidth(), this.height, pnt);

        shader = new LinearGradient(0, 0, this.getWidth() / 2, this.height / 2, textColor(), textColor(),
                Shader.TileMode.CLAMP);

        pnt = new Paint();
        pnt.setDither(true);
        pnt.setShader(shader);
        // Uses integer division: width 300 and height 100 give 3 * 20 = 60, and any height larger
        // than the width gives a size of 0.
        pnt.setTextSize(this.getWidth() / this.height * 20);

        Random generator = new Random(System.currentTimeMillis());
        Integer frst = generator.nextInt(9) + 1;
        Integer scnd = generator.nextInt(9) + 1;
        // Operator code 0 is plus and 1 is minus; code 2, multiply, can only come up with
        // PLUS_MINUS_MULTIPLY.
        int oper = generator.nextInt((this.options == MathOptions.PLUS_MINUS_MULTIPLY)
                ? 3 : 2);

        // Ordering the operands so frst >= scnd keeps subtraction non-negative: 3 and 7 become 7 -
        // 3 = 4.
        if (frst < scnd) {
            Integer tmp = frst;
            frst = scnd;
            scnd = tmp;
        }

        switch (oper) {
            case 0:
                answer = String.valueOf(frst + scnd);
                break;
            case 1:
                answer = String.valueOf(frst - scnd);
                break;
            case 2:
                answer = String.valueOf(frst * scnd);
                break;
        }
        // Each operand is a single digit from 1 to 9, so the first char of its string is the whole
        // number.
        char[] str = new char[3];
        str[0] = frst.toString().toCharArray()[0];
        str[1] = oper(oper);
        str[2] = scnd.toString().toCharArray()[0];

        for (int i = 0; i < 3; i++) {
            // x keeps growing by 30 to 94 for each character, so the characters step rightwards; y
            // is picked again each time, from 50 to 99.
            x += Math.abs(generator.nextInt()) % 65 + 30;
            y = Math.abs(generator.nextInt()) % 50 + 50;
            cnv = new Canvas(bmp);
            // Only the two digits get a random skew between -1 and 1; the operator at index 1
            // stays upright, and the skew is reset after each draw.
            if (i != 1) {
                pnt.setTextSkewX(generator.nextFloat() - generator.nextFloat());
            }
            cnv.drawText(str, i, 1, x, y, pnt);
            pnt.setTextSkewX(0);
        }
        return bmp;
    }

    /**
     * Maps code 1 to '-', code 2 to '*', and any other code, including 0, to '+', matching the
     * answer switch in image().
     */
    public static char oper(Integer i) {
        switch (i) {
            case 1: return '-';
            case 2: return '*';
        }
        return '+';
    }
}

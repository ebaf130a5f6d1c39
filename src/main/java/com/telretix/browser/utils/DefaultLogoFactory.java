/*
 * Draws a 120-pixel square bitmap: a rounded background in one of six colours, then the first
 * character of the title, uppercased and centred in white.
 */
package com.telretix.browser.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The logo of a site with no icon: its title's first character, white on a rounded square whose
 * colour follows from the title.
 */
public class DefaultLogoFactory {

    private static final int SIZE = 120;
    private static final int[] COLORS = {0xFF4CAF50, 0xFF2196F3, 0xFFFF9800, 0xFFE91E63, 0xFF9C27B0, 0xFF009688};

    public static Bitmap createDefaultLogo(String title) {
        // Takes the first code point rather than the first char, so a character outside the basic
        // plane, such as an emoji, is not split in half. A null or empty title gives an empty
        // text.
        String text = title == null || title.isEmpty() ? "" : title.substring(0, title.offsetByCodePoints(0, 1));
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The colour index is the text's hash modulo six, so equal first characters always get the
        // same colour; for example, "A" hashes to 65, and 65 % 6 = 5 picks 0xFF009688.
        paint.setColor(COLORS[Math.abs(text.hashCode()) % COLORS.length]);
        canvas.drawRoundRect(new RectF(0, 0, SIZE, SIZE), SIZE / 5f, SIZE / 5f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(SIZE / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of ascent plus descent from the middle puts the
        // centre of the glyph box at 60 pixels.
        float baseline = SIZE / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text.toUpperCase(), SIZE / 2f, baseline, paint);
        return bitmap;
    }
}

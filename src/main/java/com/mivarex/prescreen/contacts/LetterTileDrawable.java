/*
 * Builds a contact's placeholder tile from a display name and an identifier.
 * setLetterAndColorFromContactDetails picks a nested ContactsLetter class by reflection and a
 * colour index from the key's hash, and draw then scales that letter's art to the bounds. The
 * constructor runs the setter with nulls, so mLetter is set before draw, setAlpha or
 * setColorFilter can reach it. Alpha and colour filter are applied to the current letter's paint.
 */
package com.mivarex.prescreen.contacts;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A contact's placeholder picture: the {@link ContactsLetter} art of the name's first letter
 * (DEFAULT for anything else) in a colour row chosen from the contact's lookup key. The art's
 * background fills the bounds (cropped at the letter's crop position); the letter itself is drawn
 * at {@link #setScale(float)} of the tile, about its centre.
 */
public class LetterTileDrawable extends Drawable {
    private ContactsLetter.BaseContactsLetter mLetter;
    private float mScale = 1.0f;

    public LetterTileDrawable(Resources res) {
        // Null name and identifier give the DEFAULT letter with the hash of the empty key, so a
        // fresh drawable is drawable at once.
        setLetterAndColorFromContactDetails(null, null);
    }

    public void setLetterAndColorFromContactDetails(String displayName, String identifier) {
        ContactsLetter.BaseContactsLetter letter = null;
        // Only a first character that upper-cases to A–Z looks up a class: "anna" loads
        // ContactsLetter$A, while digits, other scripts, an empty or null name, or a class that
        // cannot be loaded fall back to DEFAULT.
        if (displayName != null && !displayName.isEmpty()) {
            char first = Character.toUpperCase(displayName.charAt(0));
            if (first >= 'A' && first <= 'Z') {
                try {
                    letter = (ContactsLetter.BaseContactsLetter)
                            Class.forName(ContactsLetter.class.getName() + "$" + first).newInstance();
                } catch (ReflectiveOperationException e) {
                    letter = null;
                }
            }
        }
        if (letter == null) {
            letter = new ContactsLetter.DEFAULT();
        }
        // The identifier wins over the name, so one contact keeps its colour when the name
        // changes. floorMod keeps the index in 0..COLOR_COUNTS-1 even for a negative hashCode:
        // with a count of 8, a hash of -7 gives 1.
        String key = identifier != null ? identifier : (displayName != null ? displayName : "");
        letter.init(this, Math.floorMod(key.hashCode(), ContactsLetter.BaseContactsLetter.COLOR_COUNTS));
        mLetter = letter;
        invalidateSelf();
    }

    public void setScale(float scale) {
        mScale = scale;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        float size = ContactsLetter.SIZE;
        // The larger side sets the scale, so the square art covers the whole tile and overflows on
        // the other axis, where clipRect cuts it. For bounds 200x100 the art is drawn 200x200: x
        // offset 0, y offset -100 times the crop position, so 0.5 centres it and 0 keeps its top.
        float scale = Math.max(bounds.width(), bounds.height()) / size;
        canvas.save();
        canvas.clipRect(bounds);
        canvas.translate(bounds.left + (bounds.width() - size * scale) / 2f,
                bounds.top + (bounds.height() - size * scale) * mLetter.getCropDimen());
        canvas.scale(scale, scale);
        // One paint serves all three paths; only its shader is swapped before each drawPath.
        mLetter.mPaint.setShader(mLetter.shader1);
        canvas.drawPath(mLetter.path1, mLetter.mPaint);
        // This scale is in art units, about the art's centre, and comes after the background path,
        // so mScale resizes only the letter's two paths; restore undoes it with the clip and
        // translate.
        canvas.scale(mScale, mScale, size / 2f, size / 2f);
        mLetter.mPaint.setShader(mLetter.shader2);
        canvas.drawPath(mLetter.path2, mLetter.mPaint);
        mLetter.mPaint.setShader(mLetter.shader3);
        canvas.drawPath(mLetter.path3, mLetter.mPaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        mLetter.mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mLetter.mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}

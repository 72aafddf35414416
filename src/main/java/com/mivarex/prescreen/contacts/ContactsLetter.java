/*
 * Builds and paints square vector icons in a 1080-pixel drawing space: a gradient background
 * square, then one or more shapes cut out with Path boolean operations, each shape filled with its
 * own gradient. A caller picks a subclass of BaseContactsLetter and calls init with a Drawable and
 * a row index into COMMON_COLORS. init creates the background square and the empty paths, builds
 * the shaders from that row, and then calls the subclass's initPath to fill path2 and path3. draw
 * paints the background, path2 and path3 in that order with one shared Paint whose shader is
 * swapped before each path. draw relies on the paths and shaders that init creates, so init comes
 * first.
 */
package com.mivarex.prescreen.contacts;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class ContactsLetter {

    /**
     * Side of the square drawing space in pixels. Several shapes put points beyond it, such as A's
     * base corners at x -101.52 and V's apex at y 1359; those parts fall outside the square.
     */
    public static final int SIZE = 1080;
    /**
     * Each SIZE_n equals n times 3, so a coordinate n on a 360-unit grid lands here at 1080
     * pixels; for example SIZE_90 is 270 and SIZE_225 is 675, the same scaling that
     * CONFERENCE.getRealSize applies.
     */
    public static final float SIZE_360 = 1080.0f;
    public static final float SIZE_270 = 810.0f;
    public static final float SIZE_225 = 675.0f;
    public static final float SIZE_180 = 540.0f;
    public static final float SIZE_135 = 405.0f;
    public static final float SIZE_120 = 360.0f;
    public static final float SIZE_90 = 270.0f;
    public static final float SIZE_45 = 135.0f;
    // values returned by getCropDimen
    private static final float SCALE_TYPE_BOTTOM = 1.0f;
    private static final float SCALE_TYPE_CENTER = 0.5f;
    private static final float SCALE_TYPE_TOP = 0.0f;

    /**
     * Holds the three layers every icon shares: path1 is the background, and path2 and path3 are
     * left for initPath to fill. The class also holds the gradients for these layers and the paint
     * that draws them.
     */
    public static abstract class BaseContactsLetter {
        protected int mColorIndex = -1;
        protected Path path1; // full background square
        protected Path path2; // the main shape
        protected Path path3; // the secondary shape
        /**
         * Only DEFAULT.draw reads this, to get the container's bounds.
         */
        protected Drawable mContainer;
        /**
         * Read only by A.draw, as a fraction of the 1080 size to shift the shapes down.
         */
        protected float mValue;
        /**
         * One gradient per base path, built by initShader before initPath runs.
         */
        protected Shader shader1;
        protected Shader shader2;
        protected Shader shader3;
        /**
         * One anti-aliased paint shared by every drawPath call; each draw step sets the shader it
         * needs first, because the paint keeps whatever shader the last step left on it.
         */
        protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Subclasses that need extra Path objects inside initPath must create them before calling
         * this, because initPath runs at the end of this method.
         */
        public void init(Drawable container, int colorIndex) {
            mContainer = container;
            path1 = new Path();
            // Despite its name, this is the plain square covering the whole drawing space, used as
            // the background.
            RectF oval = new RectF(0, 0, ContactsLetter.SIZE, ContactsLetter.SIZE);
            path1.addRect(oval, Path.Direction.CW);
            // path2 and path3 must exist before initPath, since subclasses reset and fill these
            // objects rather than create them.
            path2 = new Path();
            path3 = new Path();
            initShader(colorIndex);
            initPath();
        }

        /**
         * colorIndex picks a row of COMMON_COLORS and must lie in 0..COLOR_COUNTS-1, which is
         * 0..3; any other value makes the array access throw ArrayIndexOutOfBoundsException.
         */
        protected void initShader(int colorIndex) {
            int[] colors = COMMON_COLORS[colorIndex];
            // All three gradients run top to bottom over y 0..1080 and end on colors[1], so every
            // layer meets the background's bottom color at the bottom edge. For example, path2
            // goes from colors[2] at y 0 to colors[1] at y 1080. CLAMP holds the end colors for
            // points beyond that range.
            shader1 = new LinearGradient(0, 0, 0, ContactsLetter.SIZE, new int[] { colors[0], colors[1] }, null, Shader.TileMode.CLAMP);
            shader2 = new LinearGradient(0, 0.0f, 0, ContactsLetter.SIZE, new int[] { colors[2], colors[1] }, null, Shader.TileMode.CLAMP);
            shader3 = new LinearGradient(0, 0.0f, 0, ContactsLetter.SIZE, new int[] { colors[3], colors[1] }, null, Shader.TileMode.CLAMP);
        }

        /**
         * Later paths paint over earlier ones, so path3 shows on top where it overlaps path2.
         */
        public void draw(Canvas canvas) {
            mPaint.setShader(shader1);
            canvas.drawPath(path1, mPaint);
            mPaint.setShader(shader2);
            canvas.drawPath(path2, mPaint);
            mPaint.setShader(shader3);
            canvas.drawPath(path3, mPaint);
        }

        /**
         * Fills path2 and path3 in pixel coordinates of the 1080 square; init calls it once, after
         * the shaders exist.
         */
        protected abstract void initPath();

        /**
         * Default: the middle value, 0.5.
         */
        public float getCropDimen() {
            return SCALE_TYPE_CENTER;
        }
        /**
         * One row per color theme, chosen by colorIndex. initShader reads entries 0 and 1 for the
         * background's top and bottom colors, and entries 2 and 3 as the start colors of the path2
         * and path3 gradients.
         */
        public static final int[][] COMMON_COLORS = new int[][] {
            {-14692009, -16734920, -10030190, -15431095, -1207909571},
            {-14691921, -16669557, -11014958, -16465760, -1207909470},
            {-14178588, -16679493, -12008706, -15886378, -1207922216},
            {-12415255, -12945710, -10048007, -11958297, -1206030849}
        };
        /**
         * 4, the number of rows above.
         */
        public static int COLOR_COUNTS = BaseContactsLetter.COMMON_COLORS.length; // number of theme colors
    }

    /**
     * Draws two similar head-and-body figures, one overlapping the other, each split into two
     * tones. Coordinates are written on a 360-unit grid and scaled to pixels by getRealSize. The
     * figure further back is stored in path4 and path5.
     */
    public static class CONFERENCE extends BaseContactsLetter {
        // control points of the second head's bottom curve
        private static final float Xql = 197.20001f;
        /**
         * These are symmetric about the second figure's centre line at x 250: 250 - 52.8 = 197.2
         * and 250 + 52.8 = 302.8.
         */
        private static final float Xqr = 302.8f;
        private static final float Yq = 208.3f;
        private Paint mDotPaint;
        private Path path4;
        private Path path5;

        @Override
        public void init(Drawable container, int colorIndex) {
            // path4 and path5 are created before super.init because super.init ends by calling
            // initPath, which resets and fills them.
            path4 = new Path();
            path5 = new Path();
            mDotPaint = new Paint();
            mDotPaint.setARGB(255, 255, 0, 0);
            super.init(container, colorIndex);
        }

        @Override
        protected void initPath() {
            // first person
            path2.reset();
            // Head outline: a flat top from x 45 to 195 at y 35, sides down to y 120, and two
            // curves meeting at the chin (120, 210), where 120 is midway between 45 and 195. The
            // body oval spans -120..360, so it is also centred on x 120.
            path2.moveTo(getRealSize(45.0f), getRealSize(35.0f));
            path2.lineTo(getRealSize(195.0f), getRealSize(35.0f));
            path2.lineTo(getRealSize(195.0f), getRealSize(120.0f));
            path2.quadTo(getRealSize(186.0f), getRealSize(196.0f), getRealSize(120.0f), getRealSize(210.0f));
            path2.quadTo(getRealSize(54.0f), getRealSize(196.0f), getRealSize(45.0f), getRealSize(120.0f));
            path2.addOval(getRealSize(-120.0f), getRealSize(250.0f), getRealSize(360.0f), getRealSize(470.0f),
                    Path.Direction.CW);
            Path leftClip = new Path();
            // Keeps only x 0..285 on the grid (0..855 px), trimming the body oval on both sides.
            leftClip.addRect(0.0f, 0.0f, getRealSize(285.0f), getRealSize(360.0f), Path.Direction.CW);
            path2.op(leftClip, Path.Op.INTERSECT);

            // second person, behind the first one
            path4.reset();
            // The same outline for the second figure, centred on x 250: the head spans 190..310,
            // the chin is at (250, 220) and the body oval spans 30..470.
            path4.moveTo(getRealSize(190.0f), getRealSize(60.0f));
            path4.lineTo(getRealSize(310.0f), getRealSize(60.0f));
            path4.lineTo(getRealSize(310.0f), getRealSize(145.0f));
            path4.quadTo(getRealSize(Xqr), getRealSize(Yq), getRealSize(250.0f), getRealSize(220.0f));
            path4.quadTo(getRealSize(Xql), getRealSize(Yq), getRealSize(190.0f), getRealSize(145.0f));
            path4.addOval(getRealSize(30.0f), getRealSize(260.0f), getRealSize(470.0f), getRealSize(460.0f),
                    Path.Direction.CW);
            Path rightClip = new Path();
            // Keeps the second figure only from x 190 (570 px) rightwards.
            rightClip.addRect(getRealSize(190.0f), 0.0f, getRealSize(360.0f), getRealSize(360.0f), Path.Direction.CW);
            path4.op(rightClip, Path.Op.INTERSECT);
            Path shiftedFront = new Path();
            // Copies path2 moved 15 right and 5 down on the grid (45 and 15 px) into shiftedFront
            // and leaves path2 unchanged. Subtracting this copy cuts the rear figure back along a
            // line that follows the front figure's outline.
            path2.offset(getRealSize(15.0f), getRealSize(5.0f), shiftedFront);
            path4.op(shiftedFront, Path.Op.DIFFERENCE);
            Path rightMask = new Path();
            // Polygon from the bottom at x 300, slanting up-left through (290, 262) to (190, 220)
            // and up to the top, then around the right edge. Intersecting with it further trims
            // the rear figure's left side.
            rightMask.moveTo(getRealSize(300.0f), getRealSize(360.0f));
            rightMask.lineTo(getRealSize(300.0f), getRealSize(268.0f));
            rightMask.lineTo(getRealSize(290.0f), getRealSize(262.0f));
            rightMask.lineTo(getRealSize(190.0f), getRealSize(220.0f));
            rightMask.lineTo(getRealSize(190.0f), 0.0f);
            rightMask.lineTo(getRealSize(360.0f), 0.0f);
            rightMask.lineTo(getRealSize(360.0f), getRealSize(360.0f));
            rightMask.close();
            path4.op(rightMask, Path.Op.INTERSECT);

            // split the first person into its left and right halves
            Path frontSplit = new Path();
            // Split region: everything right of x 120 below y 140, plus a step left to x 100
            // between y 140 and 55. The step ends in a quarter arc of radius 20 from (100, 55) to
            // (120, 35), and the region then runs up to y 0 and out to x 285.
            frontSplit.moveTo(getRealSize(120.0f), getRealSize(360.0f));
            frontSplit.lineTo(getRealSize(120.0f), getRealSize(140.0f));
            frontSplit.lineTo(getRealSize(100.0f), getRealSize(140.0f));
            frontSplit.lineTo(getRealSize(100.0f), getRealSize(55.0f));
            frontSplit.arcTo(getRealSize(100.0f), getRealSize(35.0f), getRealSize(140.0f), getRealSize(75.0f), 180.0f, 90.0f,
                    false);
            frontSplit.lineTo(getRealSize(120.0f), 0.0f);
            frontSplit.lineTo(getRealSize(285.0f), 0.0f);
            frontSplit.lineTo(getRealSize(285.0f), getRealSize(360.0f));
            frontSplit.close();
            path3.reset();
            // path3 was just reset, so UNION copies path2 into it. Removing the split region
            // leaves path3 as the left piece, and removing that piece from path2 leaves the right
            // piece. The two pieces do not overlap and get shader3 and shader2.
            path3.op(path2, Path.Op.UNION);
            path3.op(frontSplit, Path.Op.DIFFERENCE);
            path2.op(path3, Path.Op.DIFFERENCE);
            path2.close();

            // split the second person into its left and right halves
            Path backSplit = new Path();
            // The same split for the rear figure, at x 250 with a step to x 230. Its arc has
            // radius 17 and runs from (230, 77) to (247, 60).
            backSplit.moveTo(getRealSize(250.0f), getRealSize(360.0f));
            backSplit.lineTo(getRealSize(250.0f), getRealSize(160.0f));
            backSplit.lineTo(getRealSize(230.0f), getRealSize(160.0f));
            backSplit.lineTo(getRealSize(230.0f), getRealSize(77.0f));
            backSplit.arcTo(getRealSize(230.0f), getRealSize(60.0f), getRealSize(264.0f), getRealSize(94.0f), 180.0f, 90.0f,
                    false);
            backSplit.lineTo(getRealSize(360.0f), getRealSize(60.0f));
            backSplit.lineTo(getRealSize(360.0f), getRealSize(360.0f));
            backSplit.close();
            path5.reset();
            // The same halving: path5 gets the part of path4 outside backSplit, and path4 keeps
            // the rest.
            path5.op(path4, Path.Op.UNION);
            path5.op(backSplit, Path.Op.DIFFERENCE);
            path4.op(path5, Path.Op.DIFFERENCE);
            path4.close();
        }

        @Override
        public void draw(Canvas canvas) {
            // The base draw paints the background and the front figure. The rear figure's pieces
            // then reuse shader2 and shader3 and are painted last, over anything already drawn
            // where they overlap.
            super.draw(canvas);
            mPaint.setShader(shader2);
            canvas.drawPath(path4, mPaint);
            mPaint.setShader(shader3);
            canvas.drawPath(path5, mPaint);
        }

        // converts a coordinate on a 360 grid to the icon size
        private float getRealSize(float value) {
            // Multiplies by 3; for example 45 becomes 135 and 285 becomes 855.
            return value / 360.0f * 1080.0f;
        }
    }

    /**
     * Draws one head-and-body figure split into two tones. It is CONFERENCE's front figure scaled
     * by 3 and moved 180 px right, so it is centred on x 540; for example the grid head edge 45
     * becomes 45*3+180 = 315 and the chin becomes (540, 630).
     */
    public static class DEFAULT extends BaseContactsLetter {
        @Override
        public void initPath() {
            Path subPath = new Path();
            path2.reset();
            path2.moveTo(315.0f, 105.0f);
            path2.lineTo(765.0f, 105.0f);
            path2.lineTo(765.0f, 360.0f);
            path2.quadTo(738.0f, 588.0f, 540.0f, 630.0f);
            path2.quadTo(342.0f, 588.0f, 315.0f, 360.0f);
            path2.addOval(-180.0f, 750.0f, 1260.0f, 1410.0f, Path.Direction.CW);
            // Split region right of x 540, with a step to x 480 between y 420 and 165. The step
            // ends in a quarter arc of radius 60 from (480, 165) to (540, 105); the region extends
            // to x 1620 so it covers the whole right side.
            subPath.moveTo(540.0f, 1080.0f);
            subPath.lineTo(540.0f, 420.0f);
            subPath.lineTo(480.0f, 420.0f);
            subPath.lineTo(480.0f, 165.0f);
            subPath.arcTo(480.0f, 105.0f, 600.0f, 225.0f, 180.0f, 90.0f, false);
            subPath.lineTo(540.0f, 0.0f);
            subPath.lineTo(1620.0f, 0.0f);
            subPath.lineTo(1620.0f, 1080.0f);
            subPath.close();
            path3.reset();
            // Copies the figure into the empty path3 and keeps its left piece there; path2 is then
            // reduced to the right piece.
            path3.op(path2, Path.Op.UNION);
            path3.op(subPath, Path.Op.DIFFERENCE);
            path2.op(path3, Path.Op.DIFFERENCE);
            path2.close();
        }

        @Override
        public void draw(Canvas canvas) {
            mPaint.setShader(shader1);
            // The background is drawn before save, so only the figure is moved and scaled.
            canvas.drawPath(path1, mPaint);
            canvas.save();
            float width = mContainer.getBounds().width();
            // This is a float division. With empty bounds it gives 0/0 = NaN, which fails both
            // tests, so the figure is drawn unscaled.
            double ratio = mContainer.getBounds().height() / width;
            // shrink the figure when the container is not much wider than high
            if (ratio > 0.9) {
                canvas.translate(107.99999f, 156.0f);
                canvas.scale(0.8f, 0.8f);
            } else if (ratio > 0.7) {
                canvas.translate(162.0f, 90.0f);
                canvas.scale(0.7f, 0.7f);
            }
            mPaint.setShader(shader2);
            canvas.drawPath(path2, mPaint);
            mPaint.setShader(shader3);
            canvas.drawPath(path3, mPaint);
            // Undoes the translate and scale so later drawing on this canvas is unaffected.
            canvas.restore();
        }

        @Override
        public float getCropDimen() {
            // Returns 0.
            return SCALE_TYPE_TOP;
        }
    }

    /**
     * Fills a polygon running down the left edge to y 270, right to x 600, diagonally down to (0,
     * 900) and around the bottom and right edges. It then subtracts the triangle (1080, 180),
     * (450, 810), (1080, 810), leaving a diagonal band between two horizontal bars. path3 keeps
     * that triangle as a second tone.
     */
    public static class Z extends BaseContactsLetter {
        @Override
        public void initPath() {
            path2.reset();
            path2.moveTo(0, 0);
            path2.lineTo(0, 270.0f);
            path2.lineTo(600.0f, 270.0f);
            path2.lineTo(0, 900.0f);
            path2.lineTo(0, 1080.0f);
            path2.lineTo(1080.0f, 1080.0f);
            path2.lineTo(1080.0f, 0);

            path3.reset();
            path3.moveTo(1080.0f, 180.0f);
            path3.lineTo(450.0f, 810.0f);
            path3.lineTo(1080.0f, 810.0f);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);

            path2.close();
        }
        @Override
        public float getCropDimen() {
            // Returns 1.
            return SCALE_TYPE_BOTTOM;
        }
    }

    /**
     * Unites a wide triangle with apex (705, 825) and a vertical bar from x 555 to 855 starting at
     * y 300, then cuts a notch from the top with apex (705, 360). The triangle, the bar and the
     * notch are all centred on x 705: (120+1290)/2, (555+855)/2 and (450+960)/2. path3 keeps the
     * notch as a second tone.
     */
    public static class Y extends BaseContactsLetter {
        @Override
        public void initPath() {
            Path subPath = new Path();
            RectF rect = new RectF(555.0f, 300.0f, 855.0f, 1080.0f);

            path2.reset();
            path2.moveTo(120.0f, 0);
            path2.lineTo(1290.0f, 0);
            path2.lineTo(705.0f, 825.0f);

            subPath.reset();
            subPath.addRect(rect, Path.Direction.CW);
            path2.op(subPath, Path.Op.UNION);

            path3.reset();
            path3.moveTo(450.0f, 0);
            path3.lineTo(960.0f, 0);
            path3.lineTo(705.0f, 360.0f);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);

            path2.close();
        }

        @Override
        public float getCropDimen() {
            return SCALE_TYPE_TOP;
        }
    }

    /**
     * Unites a downward triangle with apex y 750 and an upward triangle with apex y 330, so the
     * two overlap between those heights. It then removes a top notch and a bottom notch, both
     * centred on x 802.5 = (525+1080)/2. The top notch's apex sits at y 330, level with the upward
     * triangle's apex, and the bottom notch's apex sits at y 750. path3 holds both notches as a
     * second tone.
     */
    public static class X extends BaseContactsLetter {
        @Override
        public void initPath() {
            Path subPath = new Path();
            path2.reset();
            path2.moveTo(180.0f, 0);
            path2.lineTo(1426.5f, 0);
            path2.lineTo(802.5f, 750.0f);

            subPath.reset();
            subPath.moveTo(180.0f, 1080.0f);
            subPath.lineTo(1426.5f, 1080.0f);
            subPath.lineTo(802.5f, 330.0f);
            path2.op(subPath, Path.Op.UNION);

            path3.reset();
            // top
            path3.moveTo(525.0f, 0);
            path3.lineTo(1080.0f, 0);
            path3.lineTo(802.5f, 330.0f);
            // bottom
            subPath.reset();
            subPath.moveTo(525.0f, 1080.0f);
            subPath.lineTo(1080.0f, 1080.0f);
            subPath.lineTo(802.5f, 750.0f);
            // Both notch triangles are combined into path3 before the single subtraction from
            // path2.
            path3.op(subPath, Path.Op.UNION);

            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);
            path2.close();
        }
    }

    /**
     * A zigzag top edge with peaks at x 0, 540 and 1080 on y 0 and valleys at x 270 and 810 on y
     * 540, closed along the bottom corners. The triangle with apex (540, 600) on the bottom edge
     * is cut out and kept in path3 as a second tone.
     */
    public static class W extends BaseContactsLetter {
        @Override
        public void initPath() {
            path2.reset();

            path2.moveTo(0, 0);
            path2.lineTo(270.0f, 540.0f);
            path2.lineTo(540.0f, 0);
            path2.lineTo(810.0f, 540.0f);
            path2.lineTo(1080.0f, 0);
            path2.lineTo(1080.0f, 1080.0f);
            path2.lineTo(0, 1080.0f);

            path3.reset();
            path3.moveTo(540.0f, 600.0f);
            path3.lineTo(300.0f, 1080.0f);
            path3.lineTo(780.0f, 1080.0f);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);

            path2.close();
        }

        @Override
        public float getCropDimen() {
            return SCALE_TYPE_TOP;
        }
    }

    /**
     * A triangle whose apex (930, 1359) lies below the square, minus an inner triangle with apex
     * (930, 810). Both are centred on x 930 = (150+1710)/2 = (465+1395)/2. The inner triangle is
     * kept in path3 as a second tone.
     */
    public static class V extends BaseContactsLetter {
        @Override
        public void initPath() {
            path2.reset();
            path2.moveTo(150.0f, 0);
            path2.lineTo(1710.0f, 0);
            path2.lineTo(930.0f, 1359.0f);

            path3.reset();
            path3.moveTo(465.0f, 0);
            path3.lineTo(1395.0f, 0);
            path3.lineTo(930.0f, 810.0f);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);

            path2.close();
        }

        @Override
        public float getCropDimen() {
            return SCALE_TYPE_TOP;
        }
    }

    /**
     * A disc of radius 540 at (810, 540) plus the block above its centre from x 270, minus a disc
     * of radius 270 plus the block above it from x 540. This leaves a band 270 px wide that curves
     * around the bottom. path3 keeps the removed part as a second tone.
     */
    public static class U extends BaseContactsLetter {
        @Override
        public void initPath() {
            // addRect reads the rectangle's values when called, so changing oval afterwards only
            // affects later calls.
            RectF oval = new RectF(270.0f, 0, 1080.0f, 540.0f);
            path2.reset();
            path2.addCircle(810.0f, 540.0f, 540.0f, Path.Direction.CW);
            path2.addRect(oval, Path.Direction.CW);
            // path3
            path3.reset();
            path3.addCircle(810.0f, 540.0f, 270.0f, Path.Direction.CW);
            oval.left = 540.0f;
            oval.right = 1080.0f;
            path3.addRect(oval, Path.Direction.CW);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);
            path2.close();
        }
    }

    /**
     * Two separate rectangles with no boolean operation: a bar across the top from x 270 and a
     * post from x 810 down to the bottom, each painted with its own gradient.
     */
    public static class T extends BaseContactsLetter {
        @Override
        public void initPath() {
            RectF rect1 = new RectF(270.0f, 0, 1080.0f, 270.0f);
            path2.reset();
            path2.addRect(rect1, Path.Direction.CW);
            path2.close();

            path3.reset();
            rect1.left = 810.0f;
            rect1.top = 270.0f;
            rect1.bottom = 1080.0f;
            path3.addRect(rect1, Path.Direction.CW);
            path3.close();
        }
        @Override
        public float getCropDimen() {
            return SCALE_TYPE_TOP;
        }
    }

    /**
     * Draws three overlapping pieces, each filled with a horizontal gradient that fades to
     * transparent instead of the vertical gradients of the base class. path2Ex is drawn between
     * path2 and path3.
     */
    public static class S extends BaseContactsLetter {
        private Path path2Ex;
        private Shader shader2Ex;

        @Override
        protected void initShader(int colorIndex) {
            int[] colors = COMMON_COLORS[colorIndex];
            shader1 = new LinearGradient(0, 0, 0, ContactsLetter.SIZE, new int[] { colors[0], colors[1] }, null, Shader.TileMode.CLAMP);
            shader2 = new LinearGradient(120, 0, 660, 0, new int[] { colors[2], 0 }, null, Shader.TileMode.CLAMP);
            shader2Ex = new LinearGradient(1170, 0, 150, 0, new int[] { colors[2], 0 }, null, Shader.TileMode.CLAMP);
            shader3 = new LinearGradient(900, 0, 390, 0, new int[] { colors[3], 0 }, null, Shader.TileMode.CLAMP);
        }

        @Override
        public void initPath() {
            RectF oval = new RectF(420.0f, 0, 660.0f, 600.0f);
            path2.reset();
            // Disc of radius 300 at (420, 300) joined to a block from x 420 to 660 over y 0..600.
            path2.addCircle(420.0f, 300.0f, 300.0f, Path.Direction.CW);
            path2.addRect(oval, Path.Direction.CW);
            path2.close();

            // Created here rather than in init, so each initPath call replaces the previous path.
            path2Ex = new Path();
            path2Ex.addCircle(630.0f, 840.0f, 540.0f, Path.Direction.CW);
            oval.left = 150.0f;
            oval.top = 300.0f;
            oval.right = 630.0f;
            oval.bottom = 600.0f;
            path2Ex.addRect(oval, Path.Direction.CW);
            path2Ex.close();

            path3.reset();
            // Disc of radius 240 sharing path2Ex's centre (630, 840), joined to a block from x 390
            // to 630 over y 600..1080.
            path3.addCircle(630.0f, 840.0f, 240.0f, Path.Direction.CW);
            oval.right = 630.0f;
            oval.top = 600.0f;
            oval.bottom = 1080.0f;
            oval.left = 390.0f;
            path3.addRect(oval, Path.Direction.CW);
            path3.close();
        }

        @Override
        public void draw(Canvas canvas) {
            mPaint.setShader(shader1);
            canvas.drawPath(path1, mPaint);
            mPaint.setShader(shader2);
            canvas.drawPath(path2, mPaint);
            mPaint.setShader(shader2Ex);
            canvas.drawPath(path2Ex, mPaint);
            mPaint.setShader(shader3);
            canvas.drawPath(path3, mPaint);
        }
    }

    /**
     * A full-height block from x 0 to 510 plus a half ellipse on its right edge, minus a counter
     * and a diagonal leg. The removed area is kept in path3 as a second tone.
     */
    public static class R extends BaseContactsLetter {
        @Override
        public void initPath() {
            new Path();
            RectF oval = new RectF(0, 0, 510.0f, 1080.0f);
            path2.reset();
            path2.addRect(oval, Path.Direction.CW); // left part
            // The arc from -90 to +90 degrees is the right half of an ellipse centred on x 510,
            // from (510, 0) to (510, 780). The fill closes that contour with a straight edge, so
            // it joins the block's side.
            path2.addArc(120.0f, 0, 900.0f, 780.0f, -90, 180);
            // path3
            path3.reset();
            path3.moveTo(0, 270.0f);
            path3.lineTo(510.0f, 270.0f);
            path3.lineTo(510.0f, 510.0f);
            path3.lineTo(270.0f, 510.0f);
            path3.lineTo(810.0f, 1080.0f);
            path3.lineTo(0, 1080.0f);
            // A small half ellipse centred on x 510 between y 270 and 510 rounds off the right
            // side of the inner counter.
            path3.addArc(390.0f, 270.0f, 630.0f, 510.0f, -90, 180);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);
            path2.close();
        }
        @Override
        public float getCropDimen() {
            return SCALE_TYPE_BOTTOM;
        }
    }

    /**
     * A ring of radii 540 and 270 around (720, 540), minus a polygon at the lower right that is
     * united into the inner disc first. path3 keeps the removed part.
     */
    public static class Q extends BaseContactsLetter {
        @Override
        public void initPath() {
            Path subPath = new Path();
            path2.reset();
            path2.addCircle(720.0f, 540.0f, 540.0f, Path.Direction.CW);
            path3.reset();
            path3.addCircle(720.0f, 540.0f, 270.0f, Path.Direction.CW);

            subPath.reset();
            subPath.moveTo(981.0f, 609.0f);
            subPath.lineTo(797.99994f, 801.0f);
            subPath.lineTo(1071.0f, 1080.0f);
            subPath.lineTo(1080.0f, 1080.0f);
            subPath.lineTo(1080.0f, 729.0f);
            path3.op(subPath, Path.Op.UNION);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);
            path2.close();
        }
    }

    /**
     * A block from x 270 to 495 down to y 810 plus a disc of radius 405 at (495, 405). Everything
     * left of x 270 is then cut away, which removes the disc's part from x 90 to 270.
     */
    public static class P extends BaseContactsLetter {
        @Override
        public void initPath() {
            RectF rect = new RectF(270.0f, 0, 495.0f, 810.0f);
            Path subPath = new Path();

            path2.reset();
            path2.addRect(rect, Path.Direction.CW);
            path2.addCircle(495.0f, 405.0f, 405.0f, Path.Direction.CW);
            subPath.reset();
            subPath.addRect(0, 0, 270.0f, 1080.0f, Path.Direction.CW);
            path2.op(subPath, Path.Op.DIFFERENCE);

            path3.reset();
            rect.left = 270.0f;
            rect.right = 495.0f;
            rect.top = 270.0f;
            rect.bottom = 540.0f;
            path3.addRect(rect, Path.Direction.CW);
            subPath.reset();
            subPath.addCircle(495.0f, 405.0f, 135.0f, Path.Direction.CW);
            // Hole: a block spanning y 270..540 united with a disc of radius 135 at (495, 405).
            // The disc spans 405 ± 135, the same heights as the block, so together they form a
            // rounded slot.
            path3.op(subPath, Path.Op.UNION);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);
            path2.close();
        }
        @Override
        public float getCropDimen() {
            return SCALE_TYPE_TOP;
        }
    }

    /**
     * A ring of radii 540 and 270 centred at (810, 540); its outer edge reaches x 1350, past the
     * square. path3 is the inner disc, kept as a second tone.
     */
    public static class O extends BaseContactsLetter {
        @Override
        public void initPath() {
            path2.reset();
            path2.addCircle(810.0f, 540.0f, 540.0f, Path.Direction.CW);
            path3.reset();
            path3.addCircle(810.0f, 540.0f, 270.0f, Path.Direction.CW);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);
            path2.close();
        }
    }

    /**
     * A square block from x 270, minus a top-right triangle down to (1080, 630) and a bottom
     * triangle rising to (540, 450). Only the bottom triangle is kept in path3.
     */
    public static class N extends BaseContactsLetter {
        @Override
        public void initPath() {
            RectF rect = new RectF(270.0f, 0, 1080.0f, 1080.0f);
            Path subPath = new Path();
            path2.reset();
            path2.addRect(rect, Path.Direction.CW);

            subPath.moveTo(540.0f, 0);
            subPath.lineTo(1080.0f, 0);
            subPath.lineTo(1080.0f, 630.0f);
            path2.op(subPath, Path.Op.DIFFERENCE);

            path3.reset();
            path3.moveTo(540.0f, 1080.0f);
            path3.lineTo(1080.0f, 1080.0f);
            path3.lineTo(540.0f, 450.0f);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);

            path2.close();
        }

        @Override
        public float getCropDimen() {
            return SCALE_TYPE_TOP;
        }
    }

    /**
     * A block from x 270 minus a top notch with apex (810, 360). A lower block from y 465 is then
     * cut out, except for its downward-pointing triangle with apex (810, 795), which stays in
     * path2. Both triangles are centred on x 810 = (540+1080)/2.
     */
    public static class M extends BaseContactsLetter {
        @Override
        public void initPath() {
            RectF rect = new RectF(270.0f, 0, 1080.0f, 1080.0f);
            Path subPath = new Path();
            path2.reset();
            path2.addRect(rect, Path.Direction.CW);

            subPath.moveTo(540.0f, 0);
            subPath.lineTo(1080.0f, 0);
            subPath.lineTo(810.0f, 360.0f);
            path2.op(subPath, Path.Op.DIFFERENCE);

            path3.reset();
            // rect keeps bottom 1080 from its first use, so path3 runs from y 465 to the bottom
            // edge.
            rect.left = 540.0f;
            rect.right = 1080.0f;
            rect.top = 465.0f;
            path3.addRect(rect, Path.Direction.CW);
            subPath.reset();
            subPath.moveTo(540.0f, 465.0f);
            subPath.lineTo(1080.0f, 465.0f);
            subPath.lineTo(810.0f, 795.0f);
            path3.op(subPath, Path.Op.DIFFERENCE);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);

            path2.close();
        }

        @Override
        public float getCropDimen() {
            return SCALE_TYPE_TOP;
        }
    }

    /**
     * A block from x 360, minus its upper-right part from x 630 down to y 810; rect keeps top 0
     * from its first use. path3 keeps the removed part.
     */
    public static class L extends BaseContactsLetter {
        @Override
        public void initPath() {
            RectF rect = new RectF(360.0f, 0, 1080.0f, 1080.0f);
            path2.reset();
            path2.addRect(rect, Path.Direction.CW);
            path3.reset();
            rect.left = 630.0f;
            rect.bottom = 810.0f;
            path3.addRect(rect, Path.Direction.CW);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);

            path2.close();
        }

        @Override
        public float getCropDimen() {
            return SCALE_TYPE_BOTTOM;
        }
    }

    /**
     * A block from x 270 minus the triangle (1080, 0), (540, 540), (1080, 1080); path3 keeps the
     * triangle.
     */
    public static class K extends BaseContactsLetter {
        @Override
        public void initPath() {
            RectF rect = new RectF(270.0f, 0, 1080.0f, 1080.0f);
            path2.reset();
            path2.addRect(rect, Path.Direction.CW);

            path3.reset();
            path3.moveTo(1080.0f, 0);
            path3.lineTo(540.0f, 540.0f);
            path3.lineTo(1080.0f, 1080.0f);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);

            path2.close();
        }
    }

    /**
     * path2 is a bar at the right joined to a disc of radius 405 at (675, 675). A disc of radius
     * 135 and the block above the centre from x 270 to 810 are cut out of it, leaving a hooked
     * band. path3 fills the rest of the left side.
     */
    public static class J extends BaseContactsLetter {
        @Override
        public void initPath() {
            RectF rect = new RectF(810.0f, 0, 1080.0f, 675.0f);
            path2.reset();
            path2.addRect(rect, Path.Direction.CW);
            path2.addCircle(675.0f, 675.0f, 405.0f, Path.Direction.CW);
            Path subPath = new Path();
            subPath.addCircle(675.0f, 675.0f, 135.0f, Path.Direction.CW);
            rect.left = 270.0f;
            rect.right = 810.0f;
            rect.bottom = 675.0f;
            subPath.addRect(rect, Path.Direction.CW);
            path2.op(subPath, Path.Op.DIFFERENCE);
            path2.close();

            // This must run after path2 is final, because path3 is the block from x 0 to 810 minus
            // the finished path2.
            path3.reset();
            rect.left = 0;
            rect.right = 810.0f;
            rect.bottom = 1080.0f;
            path3.addRect(rect, Path.Direction.CW);
            path3.op(path2, Path.Op.DIFFERENCE);
            path3.close();
        }

        @Override
        public float getCropDimen() {
            return SCALE_TYPE_BOTTOM;
        }
    }

    /**
     * path2 ends as the strip from x 540 to 810 and path3 as the strip from 810 to the right edge,
     * so the block shows two tones.
     */
    public static class I extends BaseContactsLetter {
        @Override
        public void initPath() {
            RectF rect = new RectF(540.0f, 0, 1080.0f, 1080.0f);
            path2.reset();
            path2.addRect(rect, Path.Direction.CW);
            path3.reset();
            rect.left = 810.0f;
            path3.addRect(rect, Path.Direction.CW);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);
            path2.close();
        }
    }

    /**
     * A full-height bar from x 270 to 540 plus a crossbar from x 540 to the right over y 270..540.
     * path3 fills the area below the crossbar.
     */
    public static class H extends BaseContactsLetter {
        @Override
        public void initPath() {
            RectF rect = new RectF(270.0f, 0, 540.0f, 1080.0f);
            path2.reset();
            path2.addRect(rect, Path.Direction.CW);
            rect.left = 540.0f;
            rect.right = 1080.0f;
            rect.top = 270.0f;
            rect.bottom = 540.0f;
            path2.addRect(rect, Path.Direction.CW);
            path2.close();

            path3.reset();
            // The new top takes the crossbar's bottom, 540, so path3 covers x 540..1080 over y
            // 540..1080.
            rect.top = rect.bottom;
            rect.bottom = 1080.0f;
            path3.addRect(rect, Path.Direction.CW);
            path3.close();
        }

        @Override
        public float getCropDimen() {
            return SCALE_TYPE_TOP;
        }
    }

    /**
     * A block from x 720 plus the left half of an ellipse centred on x 720. An inner disc of
     * radius 270 and a block over y 270..540 are then cut out, except for the lower-right corner
     * area held in subPath.
     */
    public static class G extends BaseContactsLetter {
        @Override
        public void initPath() {
            Path subPath = new Path();
            RectF oval = new RectF(720.0f, 0, 1080.0f, 1080.0f);
            path2.reset();
            path2.addRect(oval, Path.Direction.CW);
            // In Android's angle convention 90 degrees points down, so this arc runs from (720,
            // 1080) through (180, 540) to (720, 0).
            path2.addArc(180.0f, 0, 1260.0f, 1080.0f, 90, 180);
            // right mask part
            oval.left = 810.0f;
            oval.top = 540.0f;
            subPath.addRect(oval, Path.Direction.CW);
            // oval is now x 810..1080 by y 540..1080. The same block goes into subPath, which
            // keeps it from being cut out of path3.
            path2.addRect(oval, Path.Direction.CW);

            path3.reset();
            path3.addCircle(720.0f, 540.0f, 270.0f, Path.Direction.CW);
            oval.left = 720.0f;
            oval.top = 270.0f;
            oval.right = 1080.0f;
            oval.bottom = 540.0f;
            path3.addRect(oval, Path.Direction.CW);
            path3.op(subPath, Path.Op.DIFFERENCE);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);
            path2.close();
        }
    }

    /**
     * Two separate pieces with no boolean operation: the left half as path2, and two bars on the
     * right (y 240..450 and 720..1080) as path3.
     */
    public static class F extends BaseContactsLetter {
        @Override
        public void initPath() {
            RectF oval = new RectF(0, 0, 540.0f, 1080.0f);
            path2.reset();
            path2.addRect(oval, Path.Direction.CW);
            path2.close();
            // path3
            path3.reset();
            oval.left = 540.0f;
            oval.top = 240.0f;
            oval.right = 1080.0f;
            oval.bottom = 450.0f;
            path3.addRect(oval, Path.Direction.CW);
            oval.top = 720.0f;
            oval.bottom = 1080.0f;
            path3.addRect(oval, Path.Direction.CW);
            path3.close();
        }
    }

    /**
     * A block from x 270 minus two bars reaching the right edge; path3 keeps the bars.
     */
    public static class E extends BaseContactsLetter {
        @Override
        public void initPath() {
            RectF rect = new RectF(270.0f, 0, 1080.0f, 1080.0f);
            path2.reset();
            path2.addRect(rect, Path.Direction.CW);

            path3.reset();
            rect.left = 540.0f;
            rect.top = 135.0f;
            rect.right = 1080.0f;
            rect.bottom = 405.0f;
            path3.addRect(rect, Path.Direction.CW);
            // 1080 - 405 = 675, with the bottom at 945 = 1080 - 135, so the lower bar mirrors the
            // upper one (135..405) about y 540.
            rect.top = 1080.0f - rect.bottom;
            rect.bottom = 945.0f;
            path3.addRect(rect, Path.Direction.CW);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);

            path2.close();
        }
    }

    /**
     * A block from x 0 to 390 plus the right half of an ellipse centred on x 390 = (-150+930)/2,
     * minus a counter made of a thin block and a smaller half ellipse, also centred on x 390.
     * path3 keeps the counter.
     */
    public static class D extends BaseContactsLetter {
        @Override
        public void initPath() {
            RectF oval = new RectF(0, 0, 390.0f, 1080.0f);
            path2.reset();
            path2.addRect(oval, Path.Direction.CW); // left part
            path2.addArc(-150.0f, 0, 930.0f, 1080.0f, -90, 180);
            path3.reset();
            oval.left = 270.0f;
            oval.top = 270.0f;
            oval.right = 390.0f;
            oval.bottom = 810.0f;
            path3.addRect(oval, Path.Direction.CW);
            path3.addArc(120.0f, 270.0f, 660.0f, 810.0f, -90, 180);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);
            path2.close();
        }
    }

    /**
     * A disc of radius 540 at (810, 540) joined to a bar from x 810, minus a disc of radius 270
     * joined to the bar's middle section (y 270..810). path3 keeps the removed part.
     */
    public static class C extends BaseContactsLetter {
        @Override
        public void initPath() {
            Path subPath = new Path();
            RectF rect = new RectF(810.0f, 0, 1080.0f, 1080.0f);
            path2.reset();
            path2.addRect(rect, Path.Direction.CW);
            subPath.reset();
            subPath.addCircle(810.0f, 540.0f, 540.0f, Path.Direction.CW);
            path2.op(subPath, Path.Op.UNION);

            path3.reset();
            rect.top = 270.0f;
            rect.bottom = 810.0f;
            path3.addRect(rect, Path.Direction.CW);
            subPath.reset();
            subPath.addCircle(810.0f, 540.0f, 270.0f, Path.Direction.CW);
            path3.op(subPath, Path.Op.UNION);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);
            path2.close();
        }
    }

    /**
     * Two discs stacked on x 540 (radius 135 at the top, and radius 405 spanning y 270..1080)
     * united with the left block from x 0 to 540. Two blocks and a small disc are cut out and kept
     * in path3.
     */
    public static class B extends BaseContactsLetter {
        @Override
        public void initPath() {
            Path subPath = new Path();
            RectF oval = new RectF(0, 0, 540.0f, 1080.0f);
            path2.reset();
            path2.addCircle(540.0f, 135.0f, 135.0f, Path.Direction.CW);
            subPath.reset();
            subPath.addCircle(540.0f, 675.0f, 405.0f, Path.Direction.CW);
            path2.op(subPath, Path.Op.UNION);
            subPath.reset();
            subPath.addRect(oval, Path.Direction.CW);
            path2.op(subPath, Path.Op.UNION);

            path3.reset();
            // The rectangle becomes x 0..270 by y 0..810, then x 0..540 by y 540..810. The small
            // disc spans 675 ± 135, the same heights as the second block.
            oval.right = 270.0f;
            oval.bottom = 810.0f;
            path3.addRect(oval, Path.Direction.CW);
            subPath.reset();
            oval.top = 540.0f;
            oval.right = 540.0f;
            subPath.addRect(oval, Path.Direction.CW);
            path3.op(subPath, Path.Op.UNION);
            subPath.reset();
            subPath.addCircle(540.0f, 675.0f, 135.0f, Path.Direction.CW);
            path3.op(subPath, Path.Op.UNION);
            path3.close();
            path2.op(path3, Path.Op.DIFFERENCE);
            path2.close();
        }
        @Override
        public float getCropDimen() {
            return SCALE_TYPE_TOP;
        }
    }

    /**
     * Two identical triangles with no boolean operation, the second shifted down 540 so its apex
     * sits at (540, 540). The base corners are 641.52 from the apex's x on each side, so both
     * triangles are symmetric about x 540.
     */
    public static class A extends BaseContactsLetter {
        @Override
        public void initPath() {
            path2.reset();
            path2.moveTo(540.0f, 0);
            path2.lineTo(-101.52f, 1080.0f);
            path2.lineTo(1181.52f, 1080.0f);
            path2.close();

            path3.reset();
            path3.moveTo(540.0f, 540.0f);
            path3.lineTo(-101.52f, 1620.0f);
            path3.lineTo(1181.52f, 1620.0f);
            path3.close();
        }

        @Override
        public void draw(Canvas canvas) {
            mPaint.setShader(shader1);
            canvas.drawPath(path1, mPaint);
            canvas.save();
            // Shifts both triangles down by mValue times 1080; for example 0.5 moves them 540 px.
            // The background is drawn before save and is not shifted.
            canvas.translate(0, mValue * 1080.0f);
            mPaint.setShader(shader2);
            canvas.drawPath(path2, mPaint);
            mPaint.setShader(shader3);
            canvas.drawPath(path3, mPaint);
            canvas.restore();
        }
    }
}

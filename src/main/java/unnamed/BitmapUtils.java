package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class BitmapUtils {

    /**
     * Creates a bitmap from the supplied byte array of an encoded
     * image (i.e. PNG/JPEG, not RGB bitmap data).
     *
     * @param bytes byte array encoding an image; may be null.
     * @return The bitmap, or null if the image data could not be decoded.
     */
    public static Bitmap decodeBytes(byte[] bytes) {
        // null or empty input returns null instead of the exception decodeBytesWithOptions throws.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        return decodeBytesWithOptions(bytes, null);
    }

    /**
     * Creates a bitmap from the supplied byte array of an encoded
     * image (i.e. PNG/JPEG, not RGB bitmap data).
     *
     * @param bytes   non-null, non-empty byte array encoding an image.
     * @param options Options for decoding.
     * @return The bitmap, or null if the image data could not be decoded.
     */
    public static Bitmap decodeBytesWithOptions(byte[] bytes, BitmapFactory.Options options) {
        // bytes must be non-null; null fails here with a NullPointerException.
        if (bytes.length <= 0) {
            throw new IllegalArgumentException("bytes.length " + bytes.length + " must be a positive number");
        }

        // A bitmap with a width or height of 0 is treated as a decoding failure.
        Bitmap bitmap;
        // OutOfMemoryError from this decode is turned into null; nothing else is caught.
        try {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (OutOfMemoryError e) {
            Log.e("GeckoBitmapUtils", "decodeByteArray(bytes.length=" + bytes.length + ", options= " +
                    options + ") OOM!", e);
            return null;
        }
        if (bitmap == null) {
            Log.w("GeckoBitmapUtils", "decodeByteArray() returning null because BitmapFactory returned " +
                    "null");
            return null;
        }

        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            Log.w("GeckoBitmapUtils", "decodeByteArray() returning null because BitmapFactory returned " +
                    "a bitmap with dimensions " + bitmap.getWidth() + "x" + bitmap.getHeight());
            return null;

        }
        return bitmap;
    }

    /**
     * Hashes a JPEG re-encoding at quality 100, so the result depends on the encoder's output;
     * null gives 0. Every call compresses the whole bitmap.
     */
    public static int hashBitmap(Bitmap bitmap) {
        int hash;

        if (bitmap == null) {
            hash = 0;
        } else {
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            hash = Arrays.hashCode(os.toByteArray());
        }

        return hash;
    }

    /**
     * Gets the average dominant color of the bitmap.
     *
     * @param bitmap Bitmap to extract color from
     * @return The average dominant color of the bitmap.
     */
    public static int dominantColor(Bitmap bitmap) {
        return dominantColorFiltered(bitmap, true);
    }

    /**
     * Gets the average dominant color of the bitmap.
     *
     * @param bitmap       Bitmap to extract color from
     * @param skipGrayMany Colors with low saturation or low value will be skipped if this variable is true.
     * @return The average dominant color of the bitmap.
     */
    public static int dominantColorFiltered(Bitmap bitmap, boolean skipGrayMany) {
        if (bitmap == null) {
            return Color.argb(255, 255, 255, 255);
        }

        // create a bucket for each 10 degrees of hue.
        int[] votes = new int[36];
        float[] sumHue = new float[36];
        float[] sumSat = new float[36];
        float[] sumVal = new float[36];

        int maxCellIdx = -1;

        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int color = bitmap.getPixel(x, y);
                // Pixels under half opacity (alpha below 128) do not vote.
                if (Color.alpha(color) < 128)
                    continue;

                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);

                int cellIndex = 0;

                if (skipGrayMany) {
                    // Both saturation and value must exceed 0.35, so pure grays (saturation 0)
                    // never vote.
                    if (hsv[1] <= 0.35f || hsv[2] <= 0.35f)
                        continue;
                }

                // colorToHSV gives hue in [0, 360), so the bucket is 0..35; e.g. hue 215 goes to
                // bucket 21.
                cellIndex = (int) Math.floor(hsv[0] / 10.0f);

                sumHue[cellIndex] += hsv[0];
                sumSat[cellIndex] += hsv[1];
                sumVal[cellIndex] += hsv[2];
                votes[cellIndex]++;

                // Strict > keeps, on a tie, the bucket that reached the count first.
                if (maxCellIdx < 0 || votes[cellIndex] > votes[maxCellIdx]) {
                    maxCellIdx = cellIndex;
                }
            }
        }

        int avgColor;
        // No voting pixel (all transparent or gray) gives white, the same as a null bitmap.
        if (maxCellIdx < 0) {
            // didn't find a maxCellIdx? then use white as background
            avgColor = Color.argb(255, 255, 255, 255);
        } else {
            float[] avg = new float[3];
            // Averaging hue is sound here because a 10-degree bucket never spans the 360/0 wrap.
            avg[0] = sumHue[maxCellIdx] / votes[maxCellIdx];
            avg[1] = sumSat[maxCellIdx] / votes[maxCellIdx];
            avg[2] = sumVal[maxCellIdx] / votes[maxCellIdx];

            avgColor = Color.HSVToColor(avg);
        }

        return avgColor;
    }

    /**
     * Get distance between two colors
     *
     * @param a color a
     * @param b color b
     * @return distance between colors
     */
    public static long colorDistance(final int a, final int b) {
        final double redA = Color.red(a);
        final double redB = Color.red(b);
        final double greenA = Color.green(a);
        final double greenB = Color.green(b);
        final double blueA = Color.blue(a);
        final double blueB = Color.blue(b);

        // Weighted squared RGB difference with weights summing to 100; e.g. white vs #D6D6D6
        // differs by 41 per channel: 41² × 100 = 168100.
        return (long) (30.0 * Math.pow(redA - redB, 2) +
                59.0 * Math.pow(greenA - greenB, 2) +
                11.0 * Math.pow(blueA - blueB, 2));
    }

    /**
     * Replace "near white" color
     *
     * @param color color to replace
     * @return result color
     */
    public static int replaceNearWhite(final int color) {
        final int darkGray = Color.parseColor("#D6D6D6");
        // For equal-channel grays the cutoff is a difference of about 54.7: 201 gives 54² × 100 =
        // 291600 and is replaced, 200 gives 302500 and is kept.
        if (colorDistance(color, 0xFFFFFFFF) < 300000) {
            return darkGray;
        }

        return color;
    }
}

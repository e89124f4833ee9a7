/*
 * Turns an NV21 camera frame into an ARGB bitmap, and a bitmap into JPEG bytes. getBitmap converts
 * pixel by pixel, then rotates only when ori is not a multiple of 360.
 */
package hc.mhis.paic.com.essclibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * The NV21 camera frame as an ARGB bitmap, turned by ori degrees so that it stands upright.
     */
    public static Bitmap getBitmap(int width, int height, byte[] nv21, int ori) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = nv21[y * width + x] & 0xff;
                // NV21 stores interleaved V,U bytes after the Y plane, one pair per 2x2 block. For
                // width 640 and height 480, pixel (3,5) reads V at 307200 + 2*640 + 2.
                int uv = frameSize + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // Each channel is clamped to 0..255 before it is shifted into its byte, so
                // overflow cannot spill into the neighbouring channel.
                argb[y * width + x] = 0xff000000 | clamp(lum + 1.402f * v) << 16
                        | clamp(lum - 0.344f * u - 0.714f * v) << 8 | clamp(lum + 1.772f * u);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        if (ori % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(ori);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static int clamp(float value) {
        // The cast truncates toward zero first, so -0.5 becomes 0 and 255.9 becomes 255.
        return Math.max(0, Math.min(255, (int) value));
    }

    /**
     * The bitmap as JPEG bytes.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is 90 on the 0–100 scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}

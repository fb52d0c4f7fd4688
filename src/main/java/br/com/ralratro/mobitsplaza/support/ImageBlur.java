package br.com.ralratro.mobitsplaza.support;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Blurs an image in plain Java: it is scaled down, box-blurred and scaled back to its size.
 * Returns null for a null image.
 */
public class ImageBlur {

	private static final float BITMAP_SCALE = 0.25f;
	private static final int BLUR_RADIUS = 3;

	public static Bitmap blurBitmap(AppCompatActivity activity, Bitmap image) {
		if (image == null) {
			return null;
		}
		int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
		int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
		Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);

		int[] pixels = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		pixels = boxBlur(boxBlur(pixels, width, height, 1, width), height, width, width, 1);

		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, width, 0, 0, width, height);
		return Bitmap.createScaledBitmap(blurred, image.getWidth(), image.getHeight(), true);
	}

	/**
	 * Averages each pixel with its BLUR_RADIUS neighbours along one direction: lines are `lines`
	 * runs of `length` pixels, `step` apart inside a line and `lineStep` apart between lines.
	 */
	private static int[] boxBlur(int[] in, int length, int lines, int step, int lineStep) {
		int[] out = new int[in.length];
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
					int c = in[line * lineStep + k * step];
					a += Color.alpha(c);
					r += Color.red(c);
					g += Color.green(c);
					b += Color.blue(c);
					count++;
				}
				out[line * lineStep + i * step] = Color.argb(a / count, r / count, g / count, b / count);
			}
		}
		return out;
	}
}

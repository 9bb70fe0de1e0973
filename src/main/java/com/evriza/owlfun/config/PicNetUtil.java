package com.evriza.owlfun.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class PicNetUtil {
	/** The longest side of a picture sent to the service. */
	private static final int MAX_SIDE = 1280;

	/**
	 * The picture file as Base64 JPEG text, turned by the quarter turns of GetEXIF ("0".."3") and
	 * scaled down to MAX_SIDE; null when the file can't be decoded.
	 */
	public String bitmapToString(String path, String orientation) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode reads the size without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Picks the largest power of two that keeps the longest side at MAX_SIDE or more. For
			// 4000 px, 4000/2 = 2000 is kept and 4000/4 = 1000 is too small, so sample is 2 and
			// the matrix then scales 2000 by 0.64 to 1280.
			while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return null;
			}
			// Capped at 1, so smaller pictures are never enlarged.
			float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// A non-numeric orientation throws NumberFormatException, which this method does not
			// catch.
			matrix.postRotate(90 * Integer.parseInt(orientation));
			Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			turned.compress(Bitmap.CompressFormat.JPEG, 85, out);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}

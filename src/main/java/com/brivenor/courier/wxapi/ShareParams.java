/*
 * Holds the url, title, description and image path of a share. At construction the image path is
 * replaced by a downscaled JPEG copy kept under courier_share on external storage. The copy is
 * named after the source's last path segment, so a later ShareParams for a same-named image reuses
 * the existing file without decoding again. When decoding or writing fails, the original path is
 * kept.
 */
package com.brivenor.courier.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareParams {
	public ShareParams(String url, String title, String description,
			String imagePath) {
		super();
		this.url = url;
		this.title = title;
		this.description = description;
		// Runs file I/O on the calling thread; a null imagePath throws at the split below.
		this.imagePath = compressImage(imagePath);
	}

	public String url;
	public String title;
	public String description;
	public String imagePath;

	// 将图片缩小后缓存到 courier_share 目录，返回缓存文件路径
	private String compressImage(String imagePath) {

		String[] pathArray = imagePath.split("/");
		String dir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/courier_share";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		// Only the file name is kept, e.g. /sdcard/DCIM/a.jpg maps to courier_share/a.jpg, so two
		// sources with the same name share one cache file.
		String targetPath = dir + "/" + pathArray[pathArray.length - 1];

		File targetFile = new File(targetPath);
		if (!targetFile.exists()) {

			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode reads only width and height, allocating no pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, opts);
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inInputShareable = true;
				opts.inPurgeable = true;
				int imageHeight = opts.outHeight;
				int imageWidth = opts.outWidth;
				// Integer division by 200, taking the larger quotient: a 1600x900 image gives 8
				// and 4, so ratio 8 and roughly a 200x112 bitmap; below 400 pixels on both sides
				// the ratio stays 0 or 1 and the image decodes at full size.
				int heightRatio = imageHeight / 200;
				int widthRatio = imageWidth / 200;
				int ratio;
				if (heightRatio > widthRatio) {
					ratio = heightRatio;
				} else {
					ratio = widthRatio;
				}
				if (ratio > 1) {
					opts.inSampleSize = ratio;
				}
				opts.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(imagePath, opts);
				// A missing or undecodable file gives no bitmap; the given path is kept then.
				if (bm == null) {
					return imagePath;
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The bitmap is always re-encoded as JPEG at quality 90, while the cache name
				// keeps the source's extension.
				bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);

				FileOutputStream stream = new FileOutputStream(targetFile);
				try {
					stream.write(baos.toByteArray());

					stream.flush();
				} finally {
					// Closing in finally releases the stream even when the write throws; that
					// IOException then reaches the catches below, as does a FileNotFoundException
					// if courier_share could not be created.
					stream.close();
				}
				return targetPath;
			} catch (OutOfMemoryError err) {

				err.printStackTrace();
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			// On out-of-memory or I/O failure a partly written cache file is removed and the
			// original path is returned.
			targetFile.delete();
			return imagePath;
		} else {
			// An existing cache file is returned as is, even if its source has changed since.
			return targetPath;
		}

	}
}

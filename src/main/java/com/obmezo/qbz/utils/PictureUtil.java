/*
 * Builds the path of the download folder under the external storage root; callers append a file
 * name directly to it.
 */
package com.obmezo.qbz.utils;

import android.os.Environment;

import java.io.File;

public class PictureUtil {

	/** 下载图片存放的目录（以分隔符结尾），不存在则建立 */
	public static String getAlbumPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "qbz");
		// mkdirs leaves an existing folder as it is.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}

// Stand-in for the afinal library's FinalBitmap: display hands the image on to Universal Image Loader
// (initialised by the app's Application class).
package net.tsz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FinalBitmap {
	public static FinalBitmap create(Context ctx) { return new FinalBitmap(); }

	public void display(View imageView, String uri) {
		ImageLoader.getInstance().displayImage(uri, (ImageView) imageView);
	}
}

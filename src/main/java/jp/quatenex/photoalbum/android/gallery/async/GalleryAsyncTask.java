/*
 * Decodes one gallery image into a downsampled, rotated thumbnail on a background thread. It is
 * started with execute(position), and that position is later compared with the target view's
 * position tag. If the view still shows that image, onPostExecute displays the bitmap and records
 * it and its byte size in GalleryAdapter's static cache. Decoding is skipped when the path is
 * already cached, and nothing is applied once the activity is finishing.
 */
package jp.quatenex.photoalbum.android.gallery.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.android.camera.gallery.IImage;

import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.AsyncTaskEx;
import jp.quatenex.photoalbum.android.common.util.ImageUtils;
import jp.quatenex.photoalbum.android.gallery.adapter.GalleryAdapter;
import jp.quatenex.photoalbum.android.network.util.GraphicsUtils;

/**
 * ギャラリー画像のサムネイルを読み込む専用のAsyncTask
 */
public class GalleryAsyncTask extends AsyncTaskEx<Integer, Integer, Bitmap> {

	private IImage image = null;
	private ImageView thumbnailView = null;
	private int position;
	private Activity activity;

	public GalleryAsyncTask(Activity activity, IImage image, ImageView imageView) {
		this.image = image;
		this.thumbnailView = imageView;
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		position = params[0];
		Bitmap bitmap = null;
		String dataPath = image.getDataPath();
		// A path already cached, for example by another task started for the same image, is not
		// decoded again.
		if(GalleryAdapter.isBitmapCacheExist(dataPath) == false) {
			bitmap = getBitmap(dataPath);
		} else {
			this.cancel(true);
		}
		return bitmap;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if(!activity.isFinishing()) {
			String dataPath = image.getDataPath();
			if(result == null) {
				this.cancel(true);
			} else {
				// The tag is a boxed Integer set in bindHolder. A mismatch means the view was
				// rebound while decoding, and the bitmap is then neither shown nor cached.
				if(position == (Integer) thumbnailView.getTag(R.id.image_position_tag)) {
					thumbnailView.setImageBitmap(result);
					GalleryAdapter.addBitmapCache(dataPath, result);
					// Bytes per row times height gives the bitmap's pixel memory. For example, 800
					// bytes per row and 200 rows add 160000.
					GalleryAdapter.addToCurrentCacheSize(result.getRowBytes() * result.getHeight());
				}
				super.onPostExecute(result);
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	private synchronized Bitmap getBitmap(String dataPath) {
		Bitmap bmp = null;
		BitmapFactory.Options bitOption = new BitmapFactory.Options();
		// The first decode reads only the dimensions, which computeSampleSize uses to choose
		// inSampleSize for the real decode below.
		bitOption.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(dataPath, bitOption);
		int sampleSize = GraphicsUtils.computeSampleSize(bitOption, -1, 10000);

		bitOption.inSampleSize = sampleSize;
		bitOption.inJustDecodeBounds = false;

		bmp = BitmapFactory.decodeFile(image.getDataPath(), bitOption);
		if(bmp == null) {
			return null;
		}

		int rotate = getRotateDegree();
		bmp = ImageUtils.rotate(bmp, rotate);

		return bmp;
	}

	/**
	 * Maps degrees to ExifInterface orientation constants. Any value other than 90, 180 or 270,
	 * including 0, becomes ORIENTATION_UNDEFINED.
	 */
	private int getRotateDegree() {
		int rotate = image.getRotate();
		if(rotate == 90) {
			rotate = ExifInterface.ORIENTATION_ROTATE_90;
		} else if(rotate == 180) {
			rotate = ExifInterface.ORIENTATION_ROTATE_180;
		} else if(rotate == 270) {
			rotate = ExifInterface.ORIENTATION_ROTATE_270;
		} else {
			rotate = ExifInterface.ORIENTATION_UNDEFINED;
		}
		return rotate;
	}
}

/*
 * Decodes images behind content URIs through a ContentResolver. loadByStream decodes from an input
 * stream and falls back to loadFromFile's file-descriptor decode when the stream cannot be opened.
 * quickLoad reads only the bounds, picks a power-of-two sample size, then passes the same
 * descriptor to loadBitmap, which decodes and scales to an exact size. Both Options objects are
 * static, so every instance shares them.
 */
package jp.quatenex.photoalbum.android.network.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 高速にBitmapを読み込むためのヘルパ。
 */
public class FastBitmapLoader {
	/** デコード用のオプションを使い回し、GCの発生を抑制する。*/
	private static BitmapFactory.Options mBitmapOptionsCache = new BitmapFactory.Options();
	/**
	 * loadByStream uses this set as configured, while quickLoad rewrites the sampling fields of
	 * mBitmapOptionsCache on every call before loadBitmap reads them.
	 */
	private static BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
	private ContentResolver mContentResolver;
	
	static {
		//decode時の共有領域を作成する。
		mBitmapOptionsCache.inPreferredConfig = Bitmap.Config.RGB_565;
		mBitmapOptionsCache.inDither = false;
		
		mBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		mBitmapOptions.inDither = false;
	}
	
	public FastBitmapLoader(ContentResolver cr) {
		mContentResolver = cr;
	}
	
	/**
	 * 指定したURIに紐付けられたファイルを読み込む。
	 * 
	 * 最初にInputStreamベースで読み、ファイルが開けない場合はFileDescriptorベースで読み込む。
	 */
	public Bitmap loadByStream(Uri bitmapContentUri) {
		InputStream in = null;
		Bitmap bitmap;
		try {
			in = mContentResolver.openInputStream(bitmapContentUri);
			bitmap = BitmapFactory.decodeStream(in, null, mBitmapOptions);
		}catch(FileNotFoundException e) {
			// Only a FileNotFoundException from opening the stream triggers this fallback; it
			// decodes with default options rather than RGB_565 and returns null if the descriptor
			// cannot be opened either.
			bitmap = loadFromFile(bitmapContentUri);
		}finally {
			if(in != null) {
				try{in.close();}catch(IOException e){}
			}
		}
		return bitmap;
	}
	
	/**
	 * 指定したURIからFileDescriptor経由でファイルを読み込む。
	 * ファイルが読み込めない場合には、nullを返す。
	 * InputStreamベースの読み込みに失敗した場合は、最終手段として使う。
	 */
	public Bitmap loadFromFile(Uri bitmapContentUri) {
		ParcelFileDescriptor pfd = null;
		Bitmap bitmap = null;
		try {
			pfd = mContentResolver.openFileDescriptor(bitmapContentUri, "r");
			if(pfd != null) {
				FileDescriptor fd = pfd.getFileDescriptor();
				bitmap = BitmapFactory.decodeFileDescriptor(fd);
			}
		} catch (FileNotFoundException e) {
		} finally {
			if(pfd != null) {
				try{pfd.close();}catch(IOException e){}
			}
		}
		return bitmap;
	}
	
	/**
	 * bitmapContentUriで指定されたcontentからOptionのinSampleSizeを参考に読み込み結果を返す。
	 * 読み込みを行い、Optionの情報をもとにfinalcutを行う。
	 */
	public Bitmap quickLoad(Uri bitmapContentUri, int limitW, int limitH) {
		int limitedW = limitW - 1;
		ParcelFileDescriptor fileDescriptor = null;
		Bitmap bitmap = null;
		try {
			fileDescriptor = mContentResolver.openFileDescriptor(bitmapContentUri, "r");
			if(fileDescriptor == null) {
				return null;
			}
			// Fills outWidth and outHeight without allocating pixels; the flag must be reset to
			// false before loadBitmap or no bitmap would be decoded.
			mBitmapOptionsCache.inJustDecodeBounds = true;
			int samplingValue = 1;
			BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, mBitmapOptionsCache);
			int decW = (mBitmapOptionsCache.outWidth)>> 1;
			int decH = (mBitmapOptionsCache.outHeight)>> 1;
			// Doubles the sample while half the current sampled size still exceeds both limits.
			// Example: 1600x1200 with limits 100x100 (limitedW 99) goes 800x600, 400x300, 200x150,
			// 100x75, stopping at sample 8 and a 200x150 decode.
			while ( decW > limitedW && decH > limitH ){
			   samplingValue <<= 1;
			   decW >>= 1;
			   decH >>= 1;
			}
			mBitmapOptionsCache.inSampleSize = samplingValue;
			mBitmapOptionsCache.inJustDecodeBounds = false;
			
			bitmap = loadBitmap(limitedW, limitH, fileDescriptor);
		} catch (FileNotFoundException e) {
		}finally {
			if(fileDescriptor != null) {
				try {
					fileDescriptor.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * 画像を読み込み、指定サイズと異なる場合はスケーリングする。
	 */
	private Bitmap loadBitmap(int limitW, int limitH, ParcelFileDescriptor fileDescriptor) {
		Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, mBitmapOptionsCache);
		if (bitmap != null) {
			// After a full decode, outWidth and outHeight hold the sampled size; in quickLoad's
			// call the target width is limitW minus 1, so the example above ends at 99x100.
			if (mBitmapOptionsCache.outWidth != limitW || mBitmapOptionsCache.outHeight != limitH) {
				Bitmap croped = Bitmap.createScaledBitmap(bitmap, limitW, limitH, true);
				// createScaledBitmap can return the source when no scaling happens, so the source
				// is recycled only when a new bitmap was made.
				if (croped.equals(bitmap) == false) {
				    bitmap.recycle();
				}
				bitmap = croped;
			}
		}
		return bitmap;
	}
}

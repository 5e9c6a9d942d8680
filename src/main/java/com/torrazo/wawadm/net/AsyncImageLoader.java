/*
 * Loads remote images off the UI thread, scales each to a square icon size chosen from screen
 * height, and caches it by URL. Each public loader calls a private worker that either returns a
 * cached bitmap at once or starts a thread to download, scale, cache and save the image, then
 * passes it to a callback through a Handler. The callbacks place the late bitmap into a tagged
 * ImageView or onto an EditText.
 */
package com.torrazo.wawadm.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.torrazo.wawadm.utils.FileUtils;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {
	/**
	 * One map shared by all three loaders and keyed only by URL, so a hit returns whichever size
	 * was stored first. Soft references let the system reclaim bitmaps, so a hit also needs a
	 * non-null get(). The loader threads put while the main thread reads, so the map is concurrent.
	 */
	private static Map<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	/**
	 * 网络图片转bitmap
	 * */
	private static Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback, final Context context) {
		//如果缓存过就从缓存中取出数据
		if (imageCache.containsKey(imageUrl)) {
			// Entries are only added, never removed, so this get finds one; its bitmap may still
			// have been reclaimed.
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap drawable = softReference.get();
			// A reclaimed bitmap falls through to a new download, whose put replaces the stale
			// entry.
			if (drawable != null) {
				return drawable;
			}
		}
		// Built on the calling thread, which therefore needs a Looper; imageLoaded runs there,
		// normally the UI thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		
		// Every cache miss starts its own thread, even for a URL that is already being fetched.
		new Thread() {
			public void run() {
				Bitmap drawable = FileUtils.loadImageFromUrl(imageUrl, context);
				// A failed download sends no message, so the callback never fires for that URL.
				if (drawable != null){
					//压缩图片
					drawable = changeBitmap(drawable, initNewPX(context,0));
					// The scaled copy is what gets cached and saved, and it is cached before the
					// message is sent, so a request made from the callback already hits.
					imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
					FileUtils.saveBitmap(drawable, imageUrl);
				}
			};
		}.start();
		// Null means the image is pending and will arrive through the callback.
		return null;
	}
	/**
	 * Same steps as loadDrawable, but images are scaled to the small size.
	 */
	private static Bitmap loadSearchDrawable(final String imageUrl, final ImageCallback imageCallback, final Context context) {
		//如果缓存过就从缓存中取出数据
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				
				Bitmap drawable = FileUtils.loadImageFromUrl(imageUrl, context);
				if (drawable != null){
					//压缩图片
					drawable = changeBitmap(drawable, initNewPX(context,1));
					imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
					FileUtils.saveBitmap(drawable, imageUrl);
				}
			};
		}.start();
		return null;
	}
	private static Bitmap loadListSearchDrawable(final String imageUrl, final ImageCallback imageCallback, final Context context) {
		//如果缓存过就从缓存中取出数据
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				
				Bitmap drawable = FileUtils.loadImageFromUrl(imageUrl, context);
				if (drawable != null){
					//压缩图片
					drawable = changeBitmap(drawable, initNewPX(context,1));
					imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
					FileUtils.saveBitmap(drawable, imageUrl);
				}
			};
		}.start();
		return null;
	}
	/**
	 * The target ImageView must carry imageUrl as its tag; a view since re-tagged for another URL
	 * is not found and is left alone.
	 */
	public static Bitmap loadBitmap(String imageUrl, final View parent, Context context){
		Bitmap drawable = loadDrawable(imageUrl, new ImageCallback() {
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) parent.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setImageBitmap(imageDrawable);
				}
			}
		}, context);
		return drawable;
	}
	/**
	 * Only a download reaches the EditText; a cached bitmap is just returned, so the caller must
	 * set it itself.
	 */
	public static Bitmap loadSearch(String imageUrl, final EditText editText, final Context context){
		//搜索文件图标
		Bitmap drawable = loadSearchDrawable(imageUrl, new ImageCallback() {
			@SuppressWarnings("deprecation")
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {			
				if (editText != null) {
					BitmapDrawable drawable = new BitmapDrawable(context.getResources(),imageDrawable);
					editText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				}
			}
		},context);
		return drawable;
	}
	
	
	public static Bitmap loadListSearchBitmap(String imageUrl, final View parent, Context context){
		Bitmap drawable = loadListSearchDrawable(imageUrl, new ImageCallback() {
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) parent.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setImageBitmap(imageDrawable);
				}
			}
		}, context);
		return drawable;
	}
	/**
	 * Requires imageurl cached with a live bitmap, as both the entry and its bitmap are
	 * dereferenced directly; each call returns a new small copy.
	 */
	public static Bitmap getImageUrl(String imageurl, Context context){
		SoftReference<Bitmap> imgr = imageCache.get(imageurl);
		return changeBitmap(imgr.get(),initNewPX(context,1));
	}
	//动态大小
	public static Bitmap changeBitmap(Bitmap bitmap,int newPX) {
		// Both axes scale to newPX, so the result is square whatever the aspect; a 200 by 100
		// bitmap at 48 scales by 0.24 and 0.48.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 设置想要的大小
		int newWidth = newPX;
		int newHeight = newPX;
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);
		return newbm;
	}
	// 按屏幕高度取图标大小，w == 0 为大图标，否则为小图标
	public static int initNewPX(Context context,int w){
		// Stays 0 only for a non-positive heightPixels, since the four ranges cover every positive
		// height.
		int newPX = 0;
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		// heightPixels follows the current orientation; for example 800 falls in the third range,
		// giving 72 for large or 32 for small.
		int h = dm.heightPixels;
		if(0 < h && h <=400){
			if(w == 0){
				newPX = 36;//游戏大图标的大小
			}else{
				newPX = 14;//网络搜索小图标的大小
			}
		}else if(400 < h && h <= 640){
			if(w == 0){
				newPX = 48;//游戏大图标的大小
			}else{
				newPX = 24;//网络搜索小图标的大小
			}
		}else if(640 < h && h <= 880){
			if(w == 0){
				newPX = 72;//游戏大图标的大小
			}else{
				newPX = 32;//网络搜索小图标的大小
			}
		}else if(h > 880){
			if(w == 0){
				newPX = 96;//游戏大图标的大小
			}else{
				newPX = 48;//网络搜索小图标的大小
			}
		}
		return newPX;
	}
	/**
	 * Invoked on the Handler's thread with the scaled bitmap and the URL it was requested for.
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}

package com.obrelix.eb.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Decodes drawable resources scaled down to a maximum width, either directly or on an AsyncTask.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";


    /**
     * Calculates Insample Size for Image Loading
     *
     * @param options BitmapFactory Options to decode image
     * @param reqWidth  max width for image loading
     * @param reqHeight max height for image loading
     * @return int insample size
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

                // Images already within both bounds keep 1, meaning full size.
                if (height > reqHeight || width > reqWidth) {

                    final int halfHeight = height / 2;
                    final int halfWidth = width / 2;
                    // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                    // half height and half width larger than the requested height and width.
                    while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                        inSampleSize *= 2;
                    }
                }

        return inSampleSize;
    }

    public interface OnImageLoadedListener{
        void onImageLoaded(Bitmap bitmap);
    }

    /**
     * The listener is called on the main thread and may receive null.
     */
    public static void loadImage(Context ctx, int resId, int maxWidth, OnImageLoadedListener listener){
        new ImageLoadTask(ctx, resId, maxWidth, listener).execute();
    }

    /**
     * Decode image with given max width, keeping the aspect ratio
     * @param res resource caller
     * @param resId resource id
     * @param maxWidth max width of the image
     * @return decoded bitmap
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int maxWidth) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize =
                calculateInSampleSize(options, maxWidth, (int) (maxWidth * ((float) options.outHeight / (float) options.outWidth)));
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return decodeWithOptions(options, res, resId);

    }

    /**
     * trying to create image with specific sample size
     *
     * @param options decode options, the sample size is raised on each retry
     * @param res resource caller
     * @param resId resource id
     * @return decoded bitmap or null if it could not be loaded
     */
    public static Bitmap decodeWithOptions(BitmapFactory.Options options, Resources res, int resId) {
        try {
            // The caller must have cleared inJustDecodeBounds, or no bitmap is returned.
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            // Each out-of-memory retry raises the sample size by 1. After size 11 fails, it gives
            // up with null.
            if (options.inSampleSize > 10) {
                // stop it
                return null;
            } else {
                // try to reduce quality
                options.inSampleSize = options.inSampleSize + 1;

                Log.i(TAG, "could not load image, try in sample size " + options.inSampleSize);
                return decodeWithOptions(options, res, resId);
            }
        }
    }

    private static class ImageLoadTask extends AsyncTask<Void, Integer, Bitmap>{

        private Context context;
        private int resId;
        private int width;
        private OnImageLoadedListener listener;

        public ImageLoadTask(Context ctx, int resId, int width, OnImageLoadedListener l){
            this.context = ctx;
            this.resId = resId;
            this.width = width;
            this.listener = l;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs off the main thread, so decoding never blocks the UI.
            return decodeSampledBitmapFromResource(context.getResources(), resId, width);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // bitmap is null when every retry ran out of memory.
            listener.onImageLoaded(bitmap);
        }
    }
}

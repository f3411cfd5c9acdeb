/*
 * Decodes image and video bitmaps on a dedicated background looper thread and hands each result
 * back through a caller-supplied handler, keyed by an opaque target object. Callers queue work
 * through needIcon, which records the target's path in a concurrent map and posts a message whose
 * code picks the decode route. handleMessage decodes with BitmapFactory or ThumbnailUtils
 * depending on that code and the platform level, then sendRespIcon posts the result to the
 * response handler. The map is the state shared between the two threads: a result reaches the
 * listener only if the target still maps to the path that was decoded, so remMess, clearQueue or a
 * newer needIcon cancel older work. The thread must be started and its looper prepared before any
 * request is queued, and a listener must be set before results arrive.
 */
package com.tallanor.fitra;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Size;

import fenlanix.sharedclasses;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ImgThread<T> extends HandlerThread {
    /**
     * Static, so it is shared by every instance and fixed on the first getSmallSize call; later
     * changes to hfileimg do not reach it.
     */
    private static Size smallSize;
    private final Handler resphandler;
    /**
     * Edge in pixels for NEED_IMG decodes and for the cached small thumbnail size; the caller sets
     * it before requests that use it.
     */
    public int hfileimg;
    /**
     * Edge in pixels for large image and video thumbnails; while zero or negative it is derived
     * from the first large request's holder, then kept for all targets.
     */
    public int himg;
    /**
     * Created in onLooperPrepared, so needIcon and clearQueue hit a null handler if called before
     * the started thread reaches that point.
     */
    private Handler reqhandler;
    private ImgThreadListener<T> imgThreadListener;
    /**
     * Maps each target to the path most recently requested for it; written by callers, read on
     * this thread and conditionally removed on the response thread. Lookups rely on the target's
     * equals and hashCode.
     */
    private final ConcurrentMap<T, String> reqmap = new ConcurrentHashMap<>();
    private String reqpath;//the path of the request being decoded, on this thread only
    private final Context cont;
    ContentResolver cr;

    public ImgThread(Context cont, Handler resphandler) {
        super("");
        this.resphandler = resphandler;
        this.cont = cont;
        this.cr = cont.getContentResolver();
    }

    public void setIconDownloadListener(
            ImgThreadListener<T> listener) {
        imgThreadListener = listener;
    }

    @Override
    protected void onLooperPrepared() {
        // Bound to this thread's looper, so handleMessage runs here, one message at a time in
        // queue order.
        reqhandler = new Handler(getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // The message code fixes the target type: ImageAdapter.ViewHolder for NEED_LARGE_IMG
                // and NEED_LARGE_VIDEO, FileAdapter.ViewHolder for NEED_VIDEO, NEED_IMG_TUMB and
                // NEED_VIDEO_TUMB. Any other type fails the cast on this thread.
                final T target = (T) msg.obj;
                // The path is read when the message is handled, not when it was queued, so a
                // message left from an earlier request for the same target decodes and answers
                // with the target's current path.
                reqpath = reqmap.get(target);
                Bitmap bitmap = null;
                if (msg.what == sharedclasses.NEED_IMG) {
                    bitmap = getBitmap(reqmap.get(target), hfileimg, hfileimg);
                    sendRespIcon(target, bitmap);
                } else if (msg.what == sharedclasses.NEED_LARGE_IMG) {
                    ImageAdapter.ViewHolder holder = (ImageAdapter.ViewHolder) target;

                    String url = reqmap.get(target);

                    // Example: imagesize 15 is below 20, so for a 300x200 drawable h=200 and w=300
                    // and himg becomes 200, the shorter side. holder.img must hold a drawable on
                    // this route.
                    if (himg <= 0) {
                        if (holder.imagesize >= 20) {
                            himg = holder.imagesize;
                        } else {
                            int h = holder.img.getDrawable().getIntrinsicHeight();
                            int w = holder.img.getDrawable().getIntrinsicWidth();
                            if (h > w) {
                                himg = w;
                            } else {
                                himg = h;
                            }
                        }
                    }
                    // Before Android 10 the file is decoded by path through getLargeBitmap; from
                    // Android 10 the File-based thumbnail call is used, and an IOException leaves
                    // bitmap null, which is still delivered.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        bitmap = getLargeBitmap(url, himg, himg);
                    } else {
                        try {
                            bitmap = ThumbnailUtils.createImageThumbnail(holder.file, new Size(himg, himg), null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    sendRespIcon(target, bitmap);
                } else if (msg.what == sharedclasses.NEED_LARGE_VIDEO) {
                    ImageAdapter.ViewHolder holder = (ImageAdapter.ViewHolder) target;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Before Android 10 video frames come from the path-based call at the
                        // platform's mini size, and himg plays no part.
                        bitmap = ThumbnailUtils.createVideoThumbnail(holder.path, MediaStore.Video.Thumbnails.MINI_KIND);
                    } else {
                        if (himg <= 0) {
                            if (holder.imagesize >= 20) {
                                himg = holder.imagesize;
                            } else {
                                int h = holder.img.getDrawable().getIntrinsicHeight();
                                int w = holder.img.getDrawable().getIntrinsicWidth();
                                if (h > w) {
                                    himg = w;
                                } else {
                                    himg = h;
                                }
                            }
                        }

                        try {
                            bitmap = ThumbnailUtils.createVideoThumbnail(holder.file, new Size(himg, himg), null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    sendRespIcon(target, bitmap);
                } else if (msg.what == sharedclasses.NEED_VIDEO) {
                    FileAdapter.ViewHolder holder = (FileAdapter.ViewHolder) target;
                    // On Android 10 and later nothing is decoded for this code, so the listener
                    // receives a null bitmap.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        bitmap = ThumbnailUtils.createVideoThumbnail(holder.path, MediaStore.Video.Thumbnails.MICRO_KIND);
                    }
                    sendRespIcon(target, bitmap);
                } else if (msg.what == sharedclasses.NEED_IMG_TUMB) {

                    FileAdapter.ViewHolder holder = (FileAdapter.ViewHolder) target;
                    try {
                        // Uses the shared cached small size; on failure a null bitmap is still
                        // sent.
                        bitmap = ThumbnailUtils.createImageThumbnail(holder.file, getSmallSize(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    sendRespIcon(target, bitmap);
                } else if (msg.what == sharedclasses.NEED_VIDEO_TUMB) {
                    FileAdapter.ViewHolder holder = (FileAdapter.ViewHolder) target;

                    try {
                        bitmap = ThumbnailUtils.createVideoThumbnail(holder.file, getSmallSize(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    sendRespIcon(target, bitmap);
                }

            }
        };
    }

    /**
     * Lazily builds the square small size from hfileimg and returns that same object on every
     * later call from any instance, so an hfileimg of 0 at first use stays 0x0.
     */
    public Size getSmallSize() {
        if (smallSize == null) {
            smallSize = new Size(hfileimg, hfileimg);
        }
        return smallSize;
    }

    /**
     * Two-pass decode: the inJustDecodeBounds pass fills only outWidth and outHeight, getScale
     * turns them into inSampleSize, and the second pass decodes pixels at that reduction. Only
     * NullPointerException is caught here.
     */
    private Bitmap getLargeBitmap(String url, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, options);
            getScale(options, reqHeight, reqWidth);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(url, options);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * This method calculated sample size (scale param for decode BitmapFactory.Options)
     */
    public static int calculateInSampleSizePreview(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > width) {
            //Set height
            if (height > reqHeight) {
                // Example: 800x1000 with reqHeight 100 gives halfHeight 500 and tries 1, 3, 5, 7;
                // 500/7=71 is below 100, so 7 is returned. The result is always odd.
                final int halfHeight = height / 2;

                // Grow inSampleSize in steps of 2 while the half height still reaches the requested height.
                while ((halfHeight / inSampleSize) >= reqHeight) {
                    inSampleSize += 2;
                }
            }
        } else {
            //Set width
            if (width > reqWidth) {
                final int halfWidth = width / 2;

                // Grow inSampleSize in steps of 2 while the half width still reaches the requested width.
                while ((halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize += 2;
                }
            }
        }

        // Writes the predicted scaled bounds back into options, e.g. 800x1000 becomes 114x142 for
        // a size of 7; options.inSampleSize itself is left unset.
        options.outWidth = options.outWidth / inSampleSize;
        options.outHeight = options.outHeight / inSampleSize;

        return inSampleSize;
    }

    /**
     * Example: 4000x3000 with limit 1000 uses halfWidth 2000; 2000/1 and 2000/2 still reach 1000
     * but 2000/4=500 does not, so 4 is returned and the width scales to 1000.
     */
    public static int calculateInSampleSizeScale(BitmapFactory.Options options, int maxPreviewWidth) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        if (height > width) {
            //Set height
            if (height > maxPreviewWidth) {
                final int halfHeight = height / 2;

                // Double sampleSize while the half height still reaches the limit.
                while ((halfHeight / sampleSize) >= maxPreviewWidth) {
                    sampleSize *= 2;
                }
            }
        } else {
            //Set width
            if (width > maxPreviewWidth) {
                final int halfWidth = width / 2;

                // Double sampleSize while the half width still reaches the limit.
                while ((halfWidth / sampleSize) >= maxPreviewWidth) {
                    sampleSize *= 2;
                }
            }
        }

        return sampleSize;
    }

    /**
     * This method calculated sample size (scale param for decode BitmapFactory.Options) from the height only
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Width and reqWidth play no part. Example: height 1200 with reqHeight 300 gives
        // halfHeight 600, which passes at 1 and 2 but gives 150 at 4, so 4 is returned.
        if (height > reqHeight) {
            final int halfHeight = height / 2;

            // Double inSampleSize while the half height still reaches the requested height.
            while ((halfHeight / inSampleSize) >= reqHeight) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * This method calculated scale rate to fit that picture to coll size.
     *
     * @param options - preloaded options
     */
    private void getScale(BitmapFactory.Options options, int reqHeight, int reqWidth) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;


        // Divides the shorter side by the matching request in integer arithmetic, so Math.round
        // receives an already truncated value. Example: 4000x3000 with reqHeight 200 gives
        // 3000/200=15. Requested sizes must be positive or the division throws.
        if (width > height) {
            inSampleSize = Math.round(height / reqHeight);
        } else {
            inSampleSize = Math.round(width / reqWidth);
        }

        // A shorter side smaller than the request yields 0; raising it to 1 keeps the divisions
        // below from dividing by zero and decodes at full size.
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }

        options.outWidth = options.outWidth / inSampleSize;
        options.outHeight = options.outHeight / inSampleSize;
        options.inSampleSize = inSampleSize;
    }

    /**
     * Same two-pass decode as getLargeBitmap, used for NEED_IMG with hfileimg on both sides.
     */
    private Bitmap getBitmap(String url, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, options);
            getScale(options, reqHeight, reqWidth);

            options.inJustDecodeBounds = false;
            options.outWidth = reqWidth;
            options.outHeight = reqHeight;
            bitmap = BitmapFactory.decodeFile(url, options);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Send loaded bitmap in the target view and clean request map before.
     *
     * @param target - view
     */
    private void sendRespIcon(final T target, final Bitmap bitmap) {
        // Copied to a final local because the field is overwritten when the next message is
        // handled, possibly before the posted runnable runs.
        final String path = reqpath;
        try {
            resphandler.post(new Runnable() {
                @Override
                public void run() {
                    // Delivery runs on the response handler's thread, and only if the target's entry
                    // still holds the path this decode answers; removing it here drops any later
                    // response for the same request and any result whose request was cancelled,
                    // cleared or replaced by a newer one meanwhile.
                    if (!reqmap.remove(target, path)) {
                        return;
                    } else {
                        // Runs on the response handler's thread; the listener must already be set.
                        imgThreadListener.onIconloaded(target, bitmap);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null path cancels the target, so any queued or running decode for it is not delivered.
     * Otherwise the new path replaces any earlier one and a fresh message is queued, and only a
     * result for the current path can reach the listener.
     */
    public void needIcon(T target, String path, int msg) {

        if (path == null) {
            reqmap.remove(target);
        } else {
            reqmap.put(target, path);
            reqhandler.obtainMessage(msg, target).sendToTarget();
        }

    }

    /**
     * Cancels delivery only: a queued message for the target still runs, but the conditional
     * remove in sendRespIcon then fails and its result is dropped.
     */
    public void remMess(T target) {
        reqmap.remove(target);
    }

    /**
     * Drops queued messages for four codes and forgets every target; messages with other codes
     * stay queued and still run, but with no entry left their results are dropped, as is any
     * decode already running.
     */
    public void clearQueue() {
        reqhandler.removeMessages(sharedclasses.NEED_LARGE_VIDEO);
        reqhandler.removeMessages(sharedclasses.NEED_LARGE_IMG);
        reqhandler.removeMessages(sharedclasses.NEED_IMG);
        reqhandler.removeMessages(sharedclasses.NEED_PREW);
        reqmap.clear();
    }

    /**
     * Called on the response handler's thread; icon may be null when decoding failed or was
     * skipped.
     */
    public interface ImgThreadListener<T> {
        void onIconloaded(T target, Bitmap icon);
    }
}

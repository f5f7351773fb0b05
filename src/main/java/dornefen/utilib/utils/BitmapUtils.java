/*
 * Scales images down to fit a target box, either while decoding a file or from an existing Bitmap.
 * The box is 400 by 800 by default, or a given width with height width/1.73. Both paths divide by
 * the larger of the width and height ratios, so the result fits inside the box and keeps its
 * aspect ratio.
 */
package dornefen.utilib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtils {
    float thumbnailWidth = 400;
    float thumbnailHeight = 800;

    public BitmapUtils() {
        super();
    }

    public BitmapUtils(float recommendWidth) {
        this.thumbnailWidth = recommendWidth;
        // For example, a width of 400 gives a height of about 231.
        this.thumbnailHeight = recommendWidth / 1.73f;
    }

    public float getThumbnailWidth() {
        return thumbnailWidth;
    }

    public float getThumbnailHeight() {
        return thumbnailHeight;
    }

    /**
     * 根据设定的缩略图大小，获取图片的缩略图
     */
    public Bitmap thumbnail(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap btp;
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        if (opts.outWidth > this.thumbnailWidth || opts.outHeight > this.thumbnailHeight) {
            float heightScale = opts.outHeight / this.thumbnailHeight;
            float scale = opts.outWidth / this.thumbnailWidth;
            if (heightScale > scale) scale = heightScale;
            // The ratio is truncated to an int: a 1200 by 1600 file gives ratios 3 and 2, so it is
            // sampled by 3.
            opts.inSampleSize = (int) scale;
            opts.inJustDecodeBounds = false;
            btp = BitmapFactory.decodeFile(file.getPath(), opts);
        } else {
            btp = BitmapFactory.decodeFile(file.getPath());
        }
        return btp;
    }


    public Bitmap resizeBitmap(Bitmap b) {
        Bitmap btp;
        // A non-positive width means there is no box to fit, so an unscaled immutable ARGB_8888
        // copy is returned.
        if (this.thumbnailWidth <= 0) {
            Aide.t("时机不合适，无法使用合适的图片大小：大小为" + this.thumbnailWidth);
            return b.copy(Bitmap.Config.ARGB_8888, false);
        }
        int w = (int) this.thumbnailWidth;
        int h = (int) this.thumbnailHeight;
        float ow = b.getWidth();
        float oh = b.getHeight();
        if (oh > h || ow > w) {
            float heightScale = oh / h;
            float scale = ow / w;

            if (heightScale > scale) scale = heightScale;
            Aide.t("处理后图片的宽度：" + (ow / scale) + "缩放倍数是：" + scale + "原图片大小是w" + b.getWidth() + "h" + b.getHeight() + "textview 的宽度是：" + thumbnailWidth);
            // A 1000 by 500 image against 400 by 800 gives ratios 2.5 and 0.625, so it is scaled
            // by 2.5 to 400 by 200.
            btp = Bitmap.createScaledBitmap(b, (int) (ow / scale), (int) (oh / scale), false);
        } else {
            btp = b.copy(Bitmap.Config.ARGB_8888, false);
        }
        return btp;
    }


}

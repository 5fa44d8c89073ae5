/*
 * Decodes an image file into a Bitmap when a Single is subscribed, passing the requested width and
 * height on to BitmapUtil.decodeUri.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.adfly.sdk.core.utils.BitmapUtil;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import io.reactivex.annotations.NonNull;

import java.io.File;

public final class BitmapDecoder implements SingleOnSubscribe<Bitmap> {
    public final File file;
    public final Context context;
    public final int width;
    public final int height;

    public BitmapDecoder(File file, Context context, int width, int height) {
        this.file = file;
        this.context = context;
        this.width = width;
        this.height = height;
    }

    @Override
    public void subscribe(@NonNull SingleEmitter<Bitmap> emitter) {
        Uri uri = Uri.fromFile(file);
        Bitmap bmp = BitmapUtil.decodeUri(context, uri, width, height);
        if (bmp != null) {
            emitter.onSuccess(bmp);
        } else {
            // RxJava 2 does not allow null in onSuccess, so a failed decode has to be signalled
            // through onError.
            emitter.onError(new Throwable("null"));
        }
    }
}

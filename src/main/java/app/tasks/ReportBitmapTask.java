/*
 * Coroutine body that shrinks a report photo in place. It reads the image size, picks a
 * power-of-two sample size, decodes a downsampled bitmap and rewrites the same file as JPEG at
 * quality 85. invoke and create follow the SuspendLambda pattern, so each run gets a fresh
 * instance bound to the same activity and file. When the file cannot be decoded to a bitmap, it is
 * left untouched.
 */
package app.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import pl.sybebex.sartrack.ui.ReportActivity;

public final class ReportBitmapTask extends SuspendLambda implements Function2<Object, Object, Object> {

    public final ReportActivity activity;
    public final File file;

    public ReportBitmapTask(ReportActivity reportActivity, File file, Continuation continuation) {
        super(2, continuation);
        this.activity = reportActivity;
        this.file = file;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        // Builds a fresh instance through create and runs its body with Unit as the resumed
        // result.
        return ((ReportBitmapTask) create(coroutineScope, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReportBitmapTask(activity, file, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        int sampleSize = 1;
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixel memory.
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), boundsOptions);
        // Doubles the sample size until the longer side fits in 2048, using integer division. A
        // 5000x3000 photo gives 5000 > 2048, then 2500 > 2048, then 1250, which stops at 4 and
        // decodes to about 1250x750. A photo of 2048 or less stays at 1.
        while (Math.max(boundsOptions.outWidth, boundsOptions.outHeight) / sampleSize > 2048) {
            sampleSize *= 2;
        }
        String absolutePath = file.getAbsolutePath();
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        // A null bitmap skips the rewrite entirely.
        Bitmap bitmap = BitmapFactory.decodeFile(absolutePath, decodeOptions);
        if (bitmap != null) {
            FileOutputStream fileOutputStream;
            try {
                // Opening the stream truncates the original file, which is why decoding must
                // finish first. The pixels are already in memory by then.
                fileOutputStream = new FileOutputStream(file);
            } catch (FileNotFoundException ex) {
                // Rethrows the checked exception unchanged through sneakyThrow.
                throw sneakyThrow(ex);
            }
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    // The stream goes to CloseableKt.closeFinally on both paths, with the throwable when compress
                    // fails.
                    CloseableKt.closeFinally(fileOutputStream, th);
                }
            }
            CloseableKt.closeFinally(fileOutputStream, null);
            // Frees the pixel memory once the stream is closed, since the bitmap is not used
            // again.
            bitmap.recycle();
        }
        return Unit.INSTANCE;
    }

    // Rzuca wyjątek dalej bez deklarowania go w sygnaturze metody.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception escapes without a throws clause. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}

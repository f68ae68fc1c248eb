// Stand-in for TakePhoto's TakePhotoImpl: starts ACTION_PICK (gallery) or ACTION_IMAGE_CAPTURE
// (camera, writing through the app's FileProvider "<package>.provider") and, on the result, puts
// the image into the caller's file, crops it to the CropOptions (centre cut to the aspect, scaled
// to the output size), re-encodes it as JPEG under the CompressConfig's maximum size and hands the
// file to the listener in a TResult.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {
    private static final int REQUEST_PICK = 0x7A01;
    private static final int REQUEST_CAPTURE = 0x7A02;

    private final Activity mActivity;
    private final TakeResultListener mListener;
    private File mOutFile;
    private CropOptions mCropOptions;
    private CompressConfig mCompressConfig;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        mOutFile = new File(outPutUri.getPath());
        mCropOptions = options;
        mActivity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        mOutFile = new File(outPutUri.getPath());
        mCropOptions = options;
        Uri target = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", mOutFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mActivity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /** showCompressDialog is not used: compression runs at once. */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // Unlike TakePhoto, which can show a progress dialog while it compresses, this stub
        // ignores showCompressDialog and compresses on the calling thread inside onActivityResult.
        mCompressConfig = config;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            mListener.takeCancel();
            return;
        }
        TResult result = TResult.of(new TImage(mOutFile.getPath()));
        try {
            if (requestCode == REQUEST_PICK) {
                if (data == null || data.getData() == null) {
                    throw new IOException("no image picked");
                }
                copy(data.getData(), mOutFile);
            } else if (!mOutFile.isFile() || mOutFile.length() == 0) {
                throw new IOException("no photo taken");
            }
            cropAndCompress(mOutFile);
        } catch (IOException e) {
            mListener.takeFail(result, e.getMessage());
            return;
        }
        mListener.takeSuccess(result);
    }

    private void copy(Uri from, File to) throws IOException {
        InputStream in = mActivity.getContentResolver().openInputStream(from);
        if (in == null) {
            throw new IOException("cannot read " + from);
        }
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private void cropAndCompress(File file) throws IOException {
        if (mCropOptions == null && mCompressConfig == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            throw new IOException("not an image: " + file.getName());
        }
        if (mCropOptions != null) {
            // TakePhoto opens a crop screen (the system one, or its own when withOwnCrop is set)
            // where the user chooses the area. This stub opens no screen: it cuts the centre to
            // the aspect ratio, and withOwnCrop has no effect.
            bitmap = crop(bitmap, mCropOptions);
        }
        byte[] bytes;
        int quality = 100;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 10;
        } while (mCompressConfig != null && bytes.length > mCompressConfig.getMaxSize() && quality > 0);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static Bitmap crop(Bitmap src, CropOptions options) {
        int width = src.getWidth();
        int height = src.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (options.getAspectX() > 0 && options.getAspectY() > 0) {
            if ((long) width * options.getAspectY() > (long) height * options.getAspectX()) {
                cropWidth = height * options.getAspectX() / options.getAspectY();
            } else {
                cropHeight = width * options.getAspectY() / options.getAspectX();
            }
        }
        Bitmap cropped = Bitmap.createBitmap(src, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        int outX = options.getOutputX();
        int outY = options.getOutputY();
        if (outX <= 0 && outY <= 0) {
            return cropped;
        }
        // 只给了一边时，另一边按裁剪比例算
        if (outX <= 0) {
            outX = outY * cropWidth / cropHeight;
        }
        if (outY <= 0) {
            outY = outX * cropHeight / cropWidth;
        }
        return Bitmap.createScaledBitmap(cropped, outX, outY, true);
    }
}

/*
 * Headless activity that fetches one image for its caller and reports it through setResult.
 * onCreate chooses the source. The camera path may first ask for the CAMERA permission, whose
 * answer comes back through onRequestPermissionsResult. Both paths end in onActivityResult, where
 * saveImage decodes the image, crops it if asked, writes a new JPEG, and the activity finishes
 * with its Uri. A refusal, a cancel or a failed decode or write ends it with RESULT_CANCELED
 * instead.
 */
package com.britetra.vertex.Utility;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera (extra image_picker_option 0) or picks one from the gallery (1).
 * The image is saved as a JPEG in the external cache folder "camera", cut to a centred square when
 * lock_aspect_ratio is set, and its file Uri is returned in the result extra "path".
 */
public class ImagePickerActivity extends Activity {

    /**
     * These serve both as values of the image_picker_option extra and as request codes, so the
     * choice made in onCreate comes back unchanged to onActivityResult.
     */
    private static final int REQUEST_CAMERA = 0, REQUEST_GALLERY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the picker started before is still running.
        if (savedInstanceState != null)
            return;
        // Any option other than 1, including a missing extra, takes the camera path.
        if (getIntent().getIntExtra("image_picker_option", REQUEST_CAMERA) == REQUEST_GALLERY) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        } else {
            // The answer arrives in onRequestPermissionsResult, which does not check the request
            // code because this is the only request this activity makes.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted, and it is treated like a
        // refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The camera writes into Temp/camera.jpg, handed to it through the app's FileProvider.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app is given a content Uri from FileProvider, because file Uris passed to
        // other apps are refused from Android 7. The authority must match the provider declared as
        // the package name plus ".provider".
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile()));
        // Lets the camera app write to that Uri; without this grant it cannot open the file for
        // output.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private File cameraFile() {
        return new File(getExternalFilesDir("Temp"), "camera.jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled is set first, so every way out below reports cancellation unless the success
        // line completes.
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK) {
            // Camera output is read back from the fixed file the camera was told to write. The
            // gallery returns the chosen image's Uri in the result data.
            Uri source = (requestCode == REQUEST_CAMERA) ? Uri.fromFile(cameraFile()) : data.getData();
            try {
                setResult(RESULT_OK, new Intent().putExtra("path", Uri.fromFile(saveImage(source))));
            } catch (IOException e) {
                // The failure is only logged, and the result stays RESULT_CANCELED.
                e.printStackTrace();
            }
        }
        finish();
    }

    private File saveImage(Uri source) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // Decoded at full size. Try-with-resources closes the stream before any further work.
            bitmap = BitmapFactory.decodeStream(in);
        }
        // decodeStream returns null for data it cannot read as a picture. That becomes the
        // IOException which onActivityResult treats as failure.
        if (bitmap == null)
            throw new IOException("not an image: " + source);
        if (getIntent().getBooleanExtra("lock_aspect_ratio", false)) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Crops the centre square. For a 4000x3000 image, side is 3000, so x starts at 500 and
            // y at 0.
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        File dir = new File(getExternalCacheDir(), "camera");
        dir.mkdirs();
        // A time-stamped name gives each pick its own file, unlike the camera.jpg that every
        // capture reuses.
        File image = new File(dir, System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(image)) {
            // Quality 90 out of 100. The output is always JPEG, whatever format the source had.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return image;
    }
}

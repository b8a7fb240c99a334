/*
 * Small working replacement for the simple-crop-image library's CropImage screen, which is not
 * served: it crops the image at IMAGE_PATH to the centred ASPECT_X:ASPECT_Y area, writes the crop
 * beside it and returns the crop's path under IMAGE_PATH with RESULT_OK.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {
    public static final String IMAGE_PATH = "image-path";
    public static final String SCALE = "scale";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(IMAGE_PATH);
        Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
        if (image == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int aspectX = getIntent().getIntExtra(ASPECT_X, 1);
        int aspectY = getIntent().getIntExtra(ASPECT_Y, 1);
        int width = Math.min(image.getWidth(), image.getHeight() * aspectX / aspectY);
        int height = width * aspectY / aspectX;
        Bitmap crop = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                (image.getHeight() - height) / 2, width, height);
        String cropPath = path + "_crop.jpg";
        try (FileOutputStream out = new FileOutputStream(cropPath)) {
            crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, cropPath));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

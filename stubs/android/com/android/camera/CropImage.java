/* Stand-in for the android-cropimage crop screen: centre-crops the source image to outputX x outputY and saves it to the output file. */
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

    static final String OUTPUT_X = "outputX";
    static final String OUTPUT_Y = "outputY";
    static final String OUTLINE_COLOR = "outlineColor";
    private static final String TAG = "CropImage";

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bitmap source = null;
        try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + intent.getData(), e);
        }
        if (source == null) {
            finish();
            return;
        }
        int outputX = intent.getIntExtra(OUTPUT_X, 0);
        int outputY = intent.getIntExtra(OUTPUT_Y, 0);
        // The crop box is fixed at the largest centred area with the outputX:outputY shape, where
        // the library's crop screen lets the user move and resize it.
        int width = Math.min(source.getWidth(), source.getHeight() * outputX / outputY);
        int height = Math.min(source.getHeight(), source.getWidth() * outputY / outputX);
        cropped = Bitmap.createScaledBitmap(Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height), outputX, outputY, true);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(cropped);
        image.setAdjustViewBounds(true);
        image.setPadding(8, 8, 8, 8);
        // The outline colour only tints the padding around the picture here; the library draws the
        // crop box's outline in it.
        image.setBackgroundColor(intent.getIntExtra(OUTLINE_COLOR, 0));
        layout.addView(image);
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> save(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        layout.addView(save);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        layout.addView(cancel);
        setContentView(layout);
    }

    private void save(Uri output) {
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + output, e);
        }
        finish();
    }
}

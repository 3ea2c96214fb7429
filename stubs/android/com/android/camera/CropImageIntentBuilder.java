/* Stand-in for the android-cropimage CropImageIntentBuilder: the Intent that starts CropImage. */
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {

    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private int outlineColor;
    private Uri sourceImage;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
    }

    public Intent getIntent(Context context) {
        // Only these extras are sent; the library's builder also passes its scale, output-format
        // and face-detection options.
        return new Intent(context, CropImage.class)
                .setData(sourceImage)
                .putExtra(MediaStore.EXTRA_OUTPUT, saveUri)
                .putExtra(CropImage.OUTPUT_X, outputX)
                .putExtra(CropImage.OUTPUT_Y, outputY)
                .putExtra(CropImage.OUTLINE_COLOR, outlineColor);
    }
}

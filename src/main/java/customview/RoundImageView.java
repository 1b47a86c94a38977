/*
 * Image view that takes a drawable resource id, decodes it to a bitmap and shows it wrapped in a
 * RoundImage drawable.
 */
package customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

import chat.app.magrotte.RoundImage;

public class RoundImageView extends AppCompatImageView {

    Context context;

    public RoundImageView(Context context) {
        super(context);
    }

    public void setImage(int resourceId) {

        // decodeResource returns null when the resource cannot be decoded as a bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), resourceId);
        setImageDrawable(new RoundImage(bitmap));
    }

    public void setImage(Drawable drawable) {
        RoundImage roundImage = new RoundImage(null);
    }
}

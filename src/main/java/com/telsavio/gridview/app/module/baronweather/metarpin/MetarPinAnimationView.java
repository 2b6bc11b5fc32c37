/*
 * Draws the pin bitmap as a fixed frame for map animation, at the screen point where its layer's
 * map position projects. The constructor works out that point once, so the drawn pin does not
 * follow later camera moves.
 */
package com.telsavio.gridview.app.module.baronweather.metarpin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

public class MetarPinAnimationView extends AnimationView {

    private Bitmap bitmap;
    private Point position;

    public MetarPinAnimationView(Context context, MetarPinLayer pinLayer, Projection projection) {
        super(context, pinLayer);

        position = projection.toScreenLocation(pinLayer.getPosition());

        bitmap = MetarPinResources.getBitmap(context);
        //centrate bitmap
        position.x -= bitmap.getWidth()/2;
        // Together with the x shift above, subtracting the full height puts the bitmap's
        // bottom-centre on the projected point; for example, a 70×70 bitmap at (300, 500) is drawn
        // from (265, 430).
        position.y -= bitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, position.x, position.y, null);
        }
    }
}

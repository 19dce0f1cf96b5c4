/*
 * Stand-in for the FabButton view of the fabbutton library, which no registry here serves. It is
 * written from MainActivity's calls alone: a round button that draws its progress ring and its
 * start or completed icon, here a plain word on a coloured disc.
 */
package mbanje.kurt.fabbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FabButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private boolean progressShown, completed;
    private float progress;

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        resetIcon();
    }

    public void showProgress(boolean show) {
        progressShown = show;
        invalidate();
    }

    /** Progress of the ring in percent. */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Sets a fixed content description that the tests read as the button state, whereas the
     * library's FabButton animates to its completed icon.
     */
    public void onProgressCompleted() {
        completed = true;
        setContentDescription("Stop");
        invalidate();
    }

    public void resetIcon() {
        completed = false;
        progress = 0;
        setContentDescription("Start");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(completed ? 0xFF2E7D32 : 0xFF3F51B5);
        canvas.drawCircle(cx, cy, size / 2 - stroke, paint);
        if (progressShown) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(0xFFFF4081);
            ring.set(cx - size / 2 + stroke / 2, cy - size / 2 + stroke / 2,
                    cx + size / 2 - stroke / 2, cy + size / 2 - stroke / 2);
            canvas.drawArc(ring, -90, 360 * progress / 100, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 5);
        canvas.drawText(getContentDescription().toString(), cx,
                cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}

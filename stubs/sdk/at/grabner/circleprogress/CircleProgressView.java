package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small working replacement of the CircleProgressView widget: it keeps the value set and draws
 * it, on the 0 to 100 scale, as an arc over a grey ring. The seek mode and block flags are kept;
 * seeking by touch and the block look are not drawn.
 */
public class CircleProgressView extends View {

    private float value;
    private boolean seekModeEnabled;
    private boolean showBlock;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public float getCurrentValue() {
        return value;
    }

    public void setSeekModeEnabled(boolean enabled) {
        seekModeEnabled = enabled;
    }

    public void setShowBlock(boolean showBlock) {
        this.showBlock = showBlock;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.RED);
        canvas.drawArc(oval, -90, 360 * Math.max(0, Math.min(100, value)) / 100, false, paint);
    }
}

// Stand-in for im.dacer.androidcharts (outside chart library), written from the app's callers.
package im.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * A 24-hour clock face (0 at the top, 6 right, 12 bottom, 18 left) with one slice per
 * ClockPieHelper, from its start time clockwise to its end time.
 */
public class ClockPieView extends View {

    private static final int MINUTES_PER_DAY = 24 * 60;

    private ArrayList<ClockPieHelper> clockPieHelperList = new ArrayList<>();
    private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ClockPieView(Context context) {
        this(context, null);
    }

    public ClockPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        facePaint.setColor(Color.rgb(242, 242, 242));
        linePaint.setColor(Color.GRAY);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        slicePaint.setColor(Color.parseColor("#e74c3c"));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setDate(ArrayList<ClockPieHelper> clockPieHelperList) {
        this.clockPieHelperList = clockPieHelperList;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float cy = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        // The hour labels sit outside the face, so the face leaves room for them.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - textPaint.getTextSize() * 1.5f;
        if (radius <= 0) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, facePaint);

        for (ClockPieHelper helper : clockPieHelperList) {
            int start = helper.startHour * 60 + helper.startMin;
            int end = helper.endHour * 60 + helper.endMin;
            int span = ((end - start) % MINUTES_PER_DAY + MINUTES_PER_DAY) % MINUTES_PER_DAY;
            canvas.drawArc(oval, start * 360f / MINUTES_PER_DAY - 90, span * 360f / MINUTES_PER_DAY, true, slicePaint);
        }

        canvas.drawCircle(cx, cy, radius, linePaint);
        for (int hour = 0; hour < 24; hour++) {
            double angle = Math.toRadians(hour * 15 - 90);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float inner = radius * (hour % 6 == 0 ? 0.85f : 0.93f);
            canvas.drawLine(cx + cos * inner, cy + sin * inner, cx + cos * radius, cy + sin * radius, linePaint);
            if (hour % 6 == 0) {
                float labelRadius = radius + textPaint.getTextSize() * 0.8f;
                float y = cy + sin * labelRadius - (textPaint.ascent() + textPaint.descent()) / 2;
                canvas.drawText(String.valueOf(hour), cx + cos * labelRadius, y, textPaint);
            }
        }
    }
}

// Stand-in for im.dacer.androidcharts (outside chart library), written from the app's callers.
package im.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A line chart: one polyline per data list, scaled to the largest value, with a dot at each point
 * and one bottom label per column. Its width grows with the number of columns, each wide enough
 * for its label (it sits in a HorizontalScrollView). With setShowPopup(1) a tap shows the value of
 * the nearest point.
 */
public class LineView extends View {

    private static final int[] DEFAULT_COLORS = {
            Color.parseColor("#e74c3c"), Color.parseColor("#2980b9"), Color.parseColor("#1abc9c")};

    private ArrayList<String> bottomTextList = new ArrayList<>();
    private ArrayList<ArrayList<Float>> dataLists = new ArrayList<>();
    private int[] colorArray = DEFAULT_COLORS;
    private boolean drawDotLine;
    private int showPopup;
    private int selectedList = -1;
    private int selectedIndex = -1;

    private final float density;
    private float columnWidth;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint popupTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        columnWidth = 60 * density;
        gridPaint.setColor(Color.rgb(220, 220, 220));
        gridPaint.setStrokeWidth(density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        popupTextPaint.setColor(Color.WHITE);
        popupTextPaint.setTextAlign(Paint.Align.CENTER);
        popupTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
    }

    public void setDrawDotLine(boolean drawDotLine) {
        this.drawDotLine = drawDotLine;
        invalidate();
    }

    public void setShowPopup(int showPopup) {
        this.showPopup = showPopup;
    }

    public void setBottomTextList(ArrayList<String> bottomTextList) {
        this.bottomTextList = bottomTextList;
        columnWidth = 60 * density;
        for (String text : bottomTextList) {
            columnWidth = Math.max(columnWidth, textPaint.measureText(text) + 8 * density);
        }
        requestLayout();
        invalidate();
    }

    /**
     * In this stub a data list longer than the bottom text list is accepted and only adds
     * unlabelled columns, unlike the library's LineView, which throws a RuntimeException when a
     * data list has more entries than the bottom text list.
     */
    public void setDataList(ArrayList<ArrayList<Integer>> dataLists) {
        ArrayList<ArrayList<Float>> floatLists = new ArrayList<>();
        for (ArrayList<Integer> list : dataLists) {
            ArrayList<Float> floats = new ArrayList<>();
            for (Integer value : list) {
                floats.add(value.floatValue());
            }
            floatLists.add(floats);
        }
        setFloatDataList(floatLists);
    }

    public void setFloatDataList(ArrayList<ArrayList<Float>> dataLists) {
        this.dataLists = dataLists;
        selectedList = -1;
        selectedIndex = -1;
        requestLayout();
        invalidate();
    }

    public void setColorArray(int[] colorArray) {
        this.colorArray = colorArray;
        invalidate();
    }

    private int columnCount() {
        int count = bottomTextList.size();
        for (ArrayList<Float> list : dataLists) {
            count = Math.max(count, list.size());
        }
        return count;
    }

    private int colorOf(int list) {
        return list < colorArray.length ? colorArray[list] : DEFAULT_COLORS[list % DEFAULT_COLORS.length];
    }

    private float xOf(int index) {
        return getPaddingLeft() + columnWidth / 2 + index * columnWidth;
    }

    private float chartTop() {
        // Room above the highest point for its popup.
        return getPaddingTop() + 40 * density;
    }

    private float chartBottom() {
        return getHeight() - getPaddingBottom() - textPaint.getTextSize() - 16 * density;
    }

    private float yOf(float value, float max) {
        return chartBottom() - value / max * (chartBottom() - chartTop());
    }

    private float maxValue() {
        float max = 0;
        for (ArrayList<Float> list : dataLists) {
            for (Float value : list) {
                max = Math.max(max, value);
            }
        }
        return max > 0 ? max : 1;
    }

    private static String format(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + (int) (columnCount() * columnWidth);
        int height = (int) (200 * density);
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = chartTop();
        float bottom = chartBottom();
        float max = maxValue();

        gridPaint.setPathEffect(drawDotLine ? new DashPathEffect(new float[]{4 * density, 4 * density}, 0) : null);
        for (int i = 0; i < columnCount(); i++) {
            canvas.drawLine(xOf(i), top, xOf(i), bottom, gridPaint);
        }
        gridPaint.setPathEffect(null);
        canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, gridPaint);

        float textY = getHeight() - getPaddingBottom() - 8 * density;
        for (int i = 0; i < bottomTextList.size(); i++) {
            canvas.drawText(bottomTextList.get(i), xOf(i), textY, textPaint);
        }

        for (int k = 0; k < dataLists.size(); k++) {
            ArrayList<Float> list = dataLists.get(k);
            linePaint.setColor(colorOf(k));
            dotPaint.setColor(colorOf(k));
            Path path = new Path();
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    path.moveTo(xOf(i), yOf(list.get(i), max));
                } else {
                    path.lineTo(xOf(i), yOf(list.get(i), max));
                }
            }
            canvas.drawPath(path, linePaint);
            for (int i = 0; i < list.size(); i++) {
                canvas.drawCircle(xOf(i), yOf(list.get(i), max), 4 * density, dotPaint);
            }
        }

        if (selectedList >= 0) {
            float value = dataLists.get(selectedList).get(selectedIndex);
            String text = format(value);
            float x = xOf(selectedIndex);
            float pointY = yOf(value, max);
            float pad = 6 * density;
            float halfWidth = popupTextPaint.measureText(text) / 2 + pad;
            RectF box = new RectF(x - halfWidth, pointY - 8 * density - popupTextPaint.getTextSize() - 2 * pad,
                    x + halfWidth, pointY - 8 * density);
            dotPaint.setColor(colorOf(selectedList));
            canvas.drawRoundRect(box, pad, pad, dotPaint);
            canvas.drawText(text, x, box.centerY() - (popupTextPaint.ascent() + popupTextPaint.descent()) / 2, popupTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (showPopup != 1 || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float max = maxValue();
            float best = Float.MAX_VALUE;
            for (int k = 0; k < dataLists.size(); k++) {
                for (int i = 0; i < dataLists.get(k).size(); i++) {
                    float dx = xOf(i) - event.getX();
                    float dy = yOf(dataLists.get(k).get(i), max) - event.getY();
                    if (dx * dx + dy * dy < best) {
                        best = dx * dx + dy * dy;
                        selectedList = k;
                        selectedIndex = i;
                    }
                }
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}

/*
 * Draws a vertical list of strings as a wheel picker. Rows are spaced by a fixed pitch of textSize
 * + selectedAreaHeight / 2 and shifted by a vertical offset. The row under a horizontal band at
 * the view's middle is redrawn in the selected text color. Dragging changes the offset, clamped to
 * [-dataHeight, 0], and on release the offset snaps to the nearest row and position is committed.
 * next, previous, setPosition and the release handler keep position and offset in step as offset =
 * -pitch * position. The listener hears of row changes both during a drag and at release.
 */
package com.taltevo.android.sdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taltevo.android.R;

import java.util.List;

public class Picker extends View {


    /**
     * Rows to show. It may be null, in which case only the two band lines are drawn. Null entries
     * are not drawn but still take up a row slot, so the rows after them keep their indexes.
     */
    private List<String> dataList;
    //被选中出现在第position个数据
    private int position = 0;
    //y轴的偏移量
    private float offset = 0;
    //最大滑动的距离
    private float dataHeight;
    //选择线段高度
    private int selectedAreaHeight;
    //被选中的颜色
    private int selectedColor;
    //被选中的字体颜色
    private int selectedTextColor;
    //未被选中的字体颜色
    private int normalTextColor;
    //字体大小
    private float textSize;

    /**
     * Called with (old, new) when the nearest row changes during a drag, and again when a release
     * commits a different row.
     */
    private OnPositionChangeListener mOnPositionChangeListener;

    public interface OnPositionChangeListener {
        void onPositionChange(int oldPosition, int newPosition);
    }

    /**
     * Gates only tap-to-select on release; dragging and snapping work whatever its value.
     */
    private boolean mClickable = true;//是否可被点击


    public Picker(Context context) {
        this(context, null);
    }

    public Picker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads colors and sizes from the Picker styleable. Anything not set stays 0, so a Picker with
     * no attributes draws fully transparent text and a zero-height band.
     */
    public Picker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.Picker, defStyleAttr, 0);
        if (typedArray != null) {
            int len = typedArray.getIndexCount();
            // Only attributes actually set in XML or style are visited, so unset ones keep the
            // field default of 0. The cases are the index positions within R.styleable.Picker.
            for (int idx = 0; idx < len; ++idx) {
                int at = typedArray.getIndex(idx);
                switch (at) {
                    case R.styleable.Picker_pickerSelectedColor:
                        selectedColor = typedArray.getColor(at, 0xFF888888);
                        break;
                    case R.styleable.Picker_pickerSelectedTextColor:
                        selectedTextColor = typedArray.getColor(at, 0xFF000000);
                        break;
                    case R.styleable.Picker_pickerTextColor:
                        normalTextColor = typedArray.getColor(at, 0xFF888888);
                        break;
                    case R.styleable.Picker_pickerSelectedAreaHeight:
                        selectedAreaHeight = typedArray.getDimensionPixelSize(at, 0);
                        break;
                    case R.styleable.Picker_pickerTextSize:
                        // getDimensionPixelSize converts and rounds to whole pixels; the fallback
                        // 16 is taken as raw pixels.
                        textSize = typedArray.getDimensionPixelSize(at, 16);
                        break;
                    default:
                        break;
                }
            }
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Size is read on every draw, so the band sits at the vertical middle (hh) and each string
        // is centered on ww even after a resize.
        int h = getMeasuredHeight();
        int w = getMeasuredWidth();
        int hh = h / 2;
        int ww = w / 2;


        // Paints are rebuilt from the fields on every draw, so the color and size setters take
        // effect at the next invalidate.
        Paint paint = new Paint();
        paint.setColor(selectedColor);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(normalTextColor);
        TextPaint selectedPaint = new TextPaint();
        selectedPaint.setTextSize(textSize);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(selectedTextColor);
        if (dataList != null) {
            int size = dataList.size();

            // The first pass draws every row in the normal color. Row i's baseline is hh +
            // textSize / 3 + i * pitch + offset. With textSize 48 and selectedAreaHeight 60 the
            // pitch is 78, so offset -156 puts row 2 at hh + 16, inside the band.
            for (int i = 0; i < size; i++) {
                String text = dataList.get(i);
                if (text != null) {
                    float x = ww - textPaint.measureText(text) / 2;
                    float y = hh + (textSize / 3);
                    canvas.drawText(text, x, (y + i * (textSize + selectedAreaHeight / 2)) + offset, textPaint);
                }
            }
        }

        // Band edges sit at hh ± selectedAreaHeight / 2, using integer division, so a height of 61
        // gives ±30.
        canvas.drawLine(0, hh - selectedAreaHeight / 2, w, hh - selectedAreaHeight / 2, paint);
        canvas.drawLine(0, hh + selectedAreaHeight / 2, w, hh + selectedAreaHeight / 2, paint);
        //设置画布的显示区域
        canvas.clipRect(0, hh - selectedAreaHeight / 2, w, hh + selectedAreaHeight / 2);

        // The second pass repeats the same layout in the selected color under the clip, so only
        // the parts of glyphs inside the band change color. It has to come after clipRect and
        // after the first pass so that it paints over that pass.
        if (dataList != null) {
            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                String text = dataList.get(i);
                if (text != null) {
                    float x = ww - selectedPaint.measureText(text) / 2;
                    float y = hh + (textSize / 3);
                    canvas.drawText(text, x, (y + i * (textSize + selectedAreaHeight / 2)) + offset, selectedPaint);
                }
            }
        }
    }


    /**
     * Last touch Y seen. It is the reference for each drag step and, on a tap, the tapped point.
     */
    private float y;
    private float clickX = 0.0f;
    private float clickY = 0.0f;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN has to return true or the view gets no more events from the gesture. Unhandled
        // actions such as CANCEL return false and leave the offset where the drag left it.
        boolean intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickX = event.getX();
                clickY = event.getY();
                y = event.getY();
                intercept = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger's movement since the last event, then clamps so the first row
                // cannot move below the band and the last row cannot move above it.
                offset += event.getY() - y;
                y = event.getY();
                if (offset <= -dataHeight) {
                    offset = -dataHeight;
                } else if (offset >= 0) {
                    offset = 0;
                }
                invalidate();
                intercept = true;

                // Nearest row from the offset: offset -120 with pitch 78 gives -round(-1.54) = 2.
                // position is set only for the callback and then restored, so while the drag stays
                // off the committed row the listener fires with the same (position, nearest) pair
                // on every move.
                int nearestPosition = -Math.round(offset / (textSize + selectedAreaHeight / 2));
                if (position != nearestPosition) {
                    int oldPosition = position;
                    position = nearestPosition;
                    if (mOnPositionChangeListener != null) {
                        mOnPositionChangeListener.onPositionChange(oldPosition, position);
                    }
                    //滑动中不改变position，抬起时再确定
                    position = oldPosition;
                }
                break;
            case MotionEvent.ACTION_UP:
                intercept = true;
                // A tap is a release at exactly the DOWN coordinates, and it moves the tapped
                // point to the middle. With height 400 (hh 200) and a tap at y 278, the offset
                // drops by 78, one pitch, which selects the next row.
                if (clickX == event.getX() && clickY == event.getY() && mClickable) {
                    //点击事件的发生
                    int hh = getMeasuredHeight() / 2;
                    offset += hh - y;
                    if (offset <= -dataHeight) {
                        offset = -dataHeight;
                    } else if (offset >= 0) {
                        offset = 0;
                    }
                }
                // Commits the row nearest the final offset and notifies once; the line below then
                // snaps the offset exactly onto that row.
                int releasedPosition = -Math.round(offset / (textSize + selectedAreaHeight / 2));
                if (position != releasedPosition) {
                    int oldposition = position;
                    position = releasedPosition;
                    if (mOnPositionChangeListener != null) {
                        mOnPositionChangeListener.onPositionChange(oldposition, position);
                    }
                }

                //校正修偏移量
                offset = -(textSize + selectedAreaHeight / 2) * position;
                invalidate();
                break;
        }
        return intercept;
    }


    /**
     * Keeps the given list and sets dataHeight = pitch * (size - 1), the furthest the offset may
     * go. Five rows with pitch 78 give 312. dataHeight is derived only here, from the textSize and
     * selectedAreaHeight current at this call. A null list keeps the previous dataHeight, and
     * position is not reset.
     */
    public void setData(List<String> data) {
        dataList = data;
        if (data != null) {
            int size = data.size();
            dataHeight = (textSize + selectedAreaHeight / 2) * (size - 1);
        }
        invalidate();
    }

    /**
     * Moves down one row only if a next row exists, then aligns the offset; no listener is called.
     */
    public void next() {
        if (dataList != null && dataList.size() - 1 > position) {
            position += 1;
            offset = -(textSize + selectedAreaHeight / 2) * position;
            invalidate();
        }
    }

    /**
     * Checks only the lower bound and never reads the list; no listener is called.
     */
    public void previous() {
        if (position > 0) {
            position -= 1;
            offset = -(textSize + selectedAreaHeight / 2) * position;
            invalidate();
        }
    }

    /**
     * Takes the index unchecked and neither redraws nor notifies. scrollToPosition adds the range
     * check and the invalidate.
     */
    public void setPosition(int position) {
        this.position = position;
        offset = -(textSize + selectedAreaHeight / 2) * position;
    }

    public int getPosition() {
        return position;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getNormalTextColor() {
        return this.normalTextColor;
    }

    public void setNormalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
    }

    /**
     * A negative index or a null list leaves position unchanged. An index past the end is clamped
     * to the last row. Offset is moved to match the new position.
     */
    public void scrollToPosition(int position) {
        if (position >= 0 && dataList != null) {
            setPosition(Math.min(position, dataList.size() - 1));
        }
        invalidate();
    }

    public int getSelectedAreaHeight() {
        return selectedAreaHeight;
    }

    public void setSelectedAreaHeight(int selectedAreaHeight) {
        this.selectedAreaHeight = selectedAreaHeight;
    }

    /**
     * Returns null for a null list or for an index outside [0, size).
     */
    public String getItem(int index) {
        String item = null;
        if (dataList != null && dataList.size() > index && index >= 0) {
            item = dataList.get(index);
        }
        return item;
    }

    public void setOnPositionChangeListener(OnPositionChangeListener l) {
        this.mOnPositionChangeListener = l;
    }

    public void setPickerClickable(boolean flag) {
        this.mClickable = flag;
    }
}

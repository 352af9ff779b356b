/*
 * Page indicator view that draws one filled circle per page of a ViewPager, centred horizontally,
 * plus a selected-colour circle that slides between them by the current scroll offset. It gets its
 * pager from setViewPager or, when its parent is a ViewPager, on attach. It registers itself as
 * that pager's page change listener and redraws from onPageScrolled. Colours, radius, gap and
 * outline width come from XML attributes, with defaults scaled by screen density. With fewer than
 * two pages it draws nothing.
 */
package com.evlazo.materialwallpaper.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.evlazo.materialwallpaper.R;

public class CircularPagerIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Opaque ARGB defaults: grey dots, a black selected dot and black outlines.
     */
    private static final int DEFAULT_FILL_COLOR = 0xff808080;
    private static final int DEFAULT_FILL_COLOR_SELECTED = 0xff000000;
    private static final int DEFAULT_STROKE_COLOR = 0xff000000;
    /**
     * A zero width means no outlines are drawn unless a width is set.
     */
    private static final int DEFAULT_STROKE_WIDTH = 0;

    /**
     * Sizes in dp; init multiplies them by display density.
     */
    private static final int DEFAULT_CIRCLE_RADIUS = 9;
    private static final int DEFAULT_CIRCLE_PADDING = 4;

    private int mStrokeColor = DEFAULT_STROKE_COLOR;
    private int mFillColor = DEFAULT_FILL_COLOR;
    private int mFillColorSelected = DEFAULT_FILL_COLOR_SELECTED;
    private int mStrokeWidth;
    private int mCircleRadius;
    private int mCirclePadding;

    private ViewPager mViewPager;
    /**
     * True only when the pager was picked up as the parent on attach, so that detaching
     * unregisters just that pager and leaves alone a pager set by a caller.
     */
    private boolean mCleanViewPager;

    private Paint mPaint;
    /**
     * Page index and fraction reported by the last onPageScrolled; onDraw uses them together to
     * place the selected dot.
     */
    private float mIndicatorOffset;
    private int mIndicatorPosition;

    public CircularPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public CircularPagerIndicator(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // For example, at density 2.0 the default radius becomes 18 px and the gap 8 px.
        final float density = context.getResources().getDisplayMetrics().density;
        TypedArray attrsValues = context.obtainStyledAttributes(attrs, R.styleable.CircularPagerIndicator);
        // A value of -1 marks an absent dimension and selects a density-scaled default, also when
        // the view is made in code without attrs.
        mStrokeColor = attrsValues.getColor(R.styleable.CircularPagerIndicator_indicator_stroke_color, DEFAULT_STROKE_COLOR);
        mFillColor = attrsValues.getColor(R.styleable.CircularPagerIndicator_indicator_fill_color, DEFAULT_FILL_COLOR);
        mFillColorSelected = attrsValues.getColor(R.styleable.CircularPagerIndicator_indicator_fill_color_selected, DEFAULT_FILL_COLOR_SELECTED);
        mStrokeWidth = attrsValues.getDimensionPixelSize(R.styleable.CircularPagerIndicator_indicator_stroke_width, -1);
        mCircleRadius = attrsValues.getDimensionPixelSize(R.styleable.CircularPagerIndicator_indicator_radius, -1);
        mCirclePadding = attrsValues.getDimensionPixelSize(R.styleable.CircularPagerIndicator_indicator_padding, -1);
        if (mStrokeWidth < 0) {
            mStrokeWidth = (int) (DEFAULT_STROKE_WIDTH * density);
        }
        if (mCircleRadius < 0) {
            mCircleRadius = (int) (DEFAULT_CIRCLE_RADIUS * density);
        }
        if (mCirclePadding < 0) {
            mCirclePadding = (int) (DEFAULT_CIRCLE_PADDING * density);
        }
        attrsValues.recycle();

        setWillNotDraw(false);
        mPaint = new Paint();
    }

    /**
     * Width comes from super; a height that is not EXACTLY becomes the diameter plus vertical
     * padding. For example, radius 18 with 4 px padding top and bottom gives 44.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredHeight;

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // Nothing to do
        } else {
            desiredHeight = mCircleRadius * 2 + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(getMeasuredWidth(), desiredHeight);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewParent parent = getParent();
        if (parent instanceof ViewPager) {
            // setViewPager resets mCleanViewPager to false, so the flag has to be set after this
            // call.
            setViewPager((ViewPager) parent);
            mCleanViewPager = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCleanViewPager) {
            setViewPager(null);
        }
    }

    /**
     * Unregisters from any previous pager first, so one indicator never listens to two pagers;
     * passing null just detaches.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mCleanViewPager = false;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count;
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();

        if (isInEditMode()) {
            // The layout editor has no pager, so it previews five dots.
            count = 5;
        } else {
            if (mViewPager == null || mViewPager.getAdapter() == null) {
                return;
            }
            count = mViewPager.getAdapter().getCount();
            mViewPager.getCurrentItem();
        }

        if (count > 1) {
            // Total row width is count diameters plus count-1 gaps. For example, 3 dots of radius
            // 18 with 8 px gaps give 108 + 16 = 124.
            int itemsLenghth = mCircleRadius * count * 2 + (count - 1) * mCirclePadding;
            // Centre of the first dot, using integer halves. For example, left 0 and right 200
            // give 100 - 62 + 18 = 56, so the centres fall at 56, 100 and 144.
            float startOffsetX = (right - left) / 2 + left - itemsLenghth / 2 + mCircleRadius;
            float startOffsetY = (bottom - top) / 2 + top;

            float offsetX = startOffsetX;
            float offsetY = startOffsetY;

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mFillColor);

            for (int i = 0; i < count; i++) {
                mPaint.setColor(mFillColor);
                canvas.drawCircle(offsetX, offsetY, mCircleRadius, mPaint);
                offsetX += mCirclePadding + mCircleRadius * 2;
            }

            // The selected dot slides continuously: position 1 with offset 0.5 gives 56 + 44 * 1.5
            // = 122, halfway between the second and third dots.
            offsetX = startOffsetX + ((mCirclePadding + mCircleRadius * 2) * (mIndicatorPosition + mIndicatorOffset));
            mPaint.setColor(mFillColorSelected);
            canvas.drawCircle(offsetX, offsetY, mCircleRadius, mPaint);

            // Outlines are stroked over every dot, including the selected one, only when the width
            // is positive.
            if (mStrokeWidth > 0) {
                offsetX = startOffsetX;
                offsetY = startOffsetY;
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mStrokeColor);
                mPaint.setStrokeWidth(mStrokeWidth);

                for (int i = 0; i < count; i++) {
                    canvas.drawCircle(offsetX, offsetY, mCircleRadius, mPaint);
                    offsetX += mCircleRadius * 2 + mCirclePadding;
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mIndicatorPosition = position;
        mIndicatorOffset = positionOffset;
        // postInvalidate schedules the redraw on the UI thread, whichever thread delivers the
        // callback.
        postInvalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Only triggers a redraw; the dot's position comes from the values stored in
        // onPageScrolled.
        postInvalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    /**
     * These setters only store the value; it appears at the next draw, and a new radius affects
     * height only at the next measure.
     */
    public void setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
    }

    public int getFillColorSelected() {
        return mFillColorSelected;
    }

    public void setFillColorSelected(int fillColorSelected) {
        mFillColorSelected = fillColorSelected;
    }

    public int getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    public int getCircleRadius() {
        return mCircleRadius;
    }

    public void setCircleRadius(int circleRadius) {
        mCircleRadius = circleRadius;
    }

    public int getCirclePadding() {
        return mCirclePadding;
    }

    public void setCirclePadding(int circlePadding) {
        mCirclePadding = circlePadding;
    }

    /**
     * Parcelable holder for the style values. The Parcel constructor reads the six ints in the
     * same order that writeToParcel writes them, after the superclass state.
     */
    static class SavedState extends BaseSavedState {
        private int strokeColor;
        private int fillColor;
        private int fillColorSelected;
        private int strokeWidth;
        private int circleRadius;
        private int circlePadding;

        private SavedState(Parcel source) {
            super(source);
            strokeColor = source.readInt();
            fillColor = source.readInt();
            fillColorSelected = source.readInt();
            strokeWidth = source.readInt();
            circleRadius = source.readInt();
            circlePadding = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(strokeColor);
            out.writeInt(fillColor);
            out.writeInt(fillColorSelected);
            out.writeInt(strokeWidth);
            out.writeInt(circleRadius);
            out.writeInt(circlePadding);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}

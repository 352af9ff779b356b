package outlander.showcaseview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Small working replacement for the showcase-view library, which no registry serves: the members
 * the app calls only. show() lays an overlay of the given colour over the activity's content, a
 * ring around the target view and the custom view below it; hide() takes it away.
 */
public class ShowcaseViewBuilder extends FrameLayout {

    private final Activity activity;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View targetView;
    private View customView;
    private int overlayColor;
    private int customViewMargin;

    private ShowcaseViewBuilder(Activity activity) {
        super(activity);
        this.activity = activity;
        ring.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
        setClickable(true);
    }

    public static ShowcaseViewBuilder init(Activity activity) {
        return new ShowcaseViewBuilder(activity);
    }

    public ShowcaseViewBuilder setTargetView(View view) {
        targetView = view;
        return this;
    }

    public ShowcaseViewBuilder setBackgroundOverlayColor(int color) {
        overlayColor = color;
        return this;
    }

    public ShowcaseViewBuilder setRingColor(int color) {
        ring.setColor(color);
        return this;
    }

    public ShowcaseViewBuilder setRingWidth(float width) {
        ring.setStrokeWidth(width);
        return this;
    }

    public ShowcaseViewBuilder setCustomViewMargin(int margin) {
        customViewMargin = margin;
        return this;
    }

    public ShowcaseViewBuilder addCustomView(View view) {
        customView = view;
        return this;
    }

    public void show() {
        if (customView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = customViewMargin;
            addView(customView, params);
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(this);
    }

    public void setClickListenerOnView(int id, View.OnClickListener listener) {
        customView.findViewById(id).setOnClickListener(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(overlayColor);
        if (targetView != null) {
            int[] target = new int[2];
            int[] self = new int[2];
            targetView.getLocationInWindow(target);
            getLocationInWindow(self);
            float cx = target[0] - self[0] + targetView.getWidth() / 2f;
            float cy = target[1] - self[1] + targetView.getHeight() / 2f;
            canvas.drawCircle(cx, cy, Math.max(targetView.getWidth(), targetView.getHeight()) / 2f + ring.getStrokeWidth(), ring);
        }
    }
}

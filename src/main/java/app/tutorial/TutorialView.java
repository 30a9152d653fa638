package app.tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylalor.colornote.R;
import app.gallarix.DebouncedClickListener;
import app.layout.DisplayUtils;
import app.icons.IconDrawableCache;
import sm.util.BitmapUtil;

/**
 * A canvas that can dim the background to spotlight a specific UI element or area. Can show a text
 * description or hint regarding the element.
 */
public class TutorialView extends RelativeLayout {
    /**
     * Dims the screen with a cut-out over the target and passes all touches through its own
     * handler.
     */
    private View targetView;
    private Rect targetRect;

    private Paint paint;

    private int centerX;
    private int centerY;
    private float cornerRadius;
    private int backgroundColor;

    private boolean touchInside;
    private boolean animated;
    private View.OnClickListener clickListener;
    /**
     * Debounced so that rapid taps do not dismiss twice.
     */
    private View.OnClickListener contentClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            TutorialView.this.handleContentClick(v);
        }
    };
    private View.OnClickListener skipClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            TutorialManager.getInstance().skip();
            dismiss(400);
        }
    };

    private ViewGroup contentContainer;
    private ViewGroup defaultContent;
    private View helpView;
    private ImageButton helpButton;
    private TextView titleView, descriptionView;
    private Button skipButton;
    private View skipLink;
    private ImageButton closeButton;
    private LinearLayout buttonBar;
    private Dialog dialog;
    private LayoutHelper layoutHelper;
    private DismissListener dismissListener;
    private boolean rounded;
    private Bitmap bitmap;

    /**
     * Horizontal offset set through the builder.
     */
    private int offsetX;
    /**
     * Vertical offset set through the builder.
     */
    private int offsetY;

    /**
     * The click listener is cleared after its first call, so it fires at most once.
     */
    private void handleContentClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
            clickListener = null;
        }
        dismiss(400);
    }

    private void bindListeners() {
        skipButton.setOnClickListener(skipClickListener);
        skipLink.setOnClickListener(skipClickListener);
        // The icon is fetched by a raw resource identifier.
        closeButton.setImageDrawable(IconDrawableCache.getInstance().getHintIcon(R.raw.ic_tutorial_close));
        closeButton.setOnClickListener(contentClickListener);
    }

    private void setTitleAndDescription(CharSequence title, CharSequence description) {
        // Null text leaves the inflated layout's text unchanged.
        if (title != null) {
            titleView.setText(title);
        }
        if (description != null) {
            descriptionView.setText(description);
        }
    }

    /**
     * The spot is drawn with MULTIPLY and a fully transparent colour, which clears the dim colour
     * under it.
     */
    private void initPaint() {
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        paint = new Paint();
        paint.setColor(0x00ffffff);
        paint.setAlpha(0);
        paint.setXfermode(porterDuffXfermode);
        paint.setAntiAlias(true);
    }

    /**
     * Update the target rectangle and the center points.
     */
    void updateTargetRect() {
        // Screen coordinates replace the visible-rect origin, so the cut-out matches where the
        // target sits on screen.
        if (targetView != null) {
            targetView.getGlobalVisibleRect(targetRect);
            int coords[] = new int[2];
            targetView.getLocationOnScreen(coords);
            targetRect.offsetTo(coords[0], coords[1]);

            // A hidden target gives an empty rect, so it cannot be tapped through.
            if (!targetView.isShown()) {
                targetRect.setEmpty();
            }
        }

        // In rounded mode the centre is never updated, so the circle branch in dispatchDraw is
        // skipped unless the centre was set earlier.
        if (!rounded) {
            centerX = targetRect.centerX();
            centerY = targetRect.centerY();
        }
    }

    /**
     * Draws the dimmed background with the target cut out, then the child views.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A new full-size bitmap is created on every draw; removeFromHost recycles only the last
        // one.
        bitmap = BitmapUtil.createBitmap(getContext().getResources().getDisplayMetrics(), getWidth(), getHeight(), Bitmap.Config.ARGB_4444);

        Canvas bitmapCanvas = new Canvas(bitmap);

        bitmapCanvas.drawColor(backgroundColor);

        updateTargetRect();

        // A centre with either coordinate equal to 0 skips the circle, so a target touching the
        // top or left edge draws no spot.
        if (centerX != 0 && centerY != 0) {
            bitmapCanvas.drawCircle(centerX, centerY, cornerRadius, paint);
        }
        if (rounded) {
            RectF rectF = new RectF(targetRect);
            bitmapCanvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }

        // The dim layer is drawn before the children, so the text and buttons stay above it.
        canvas.drawBitmap(bitmap, 0, 0, null);

        super.dispatchDraw(canvas);
    }

    /**
     * Basic fadeOut animation
     *
     * @param durationMillis How long the animation should last
     */
    public void dismiss(long durationMillis) {
        // Either way the dismiss listener runs once and is cleared, and removal is posted to the
        // main looper instead of being run inline.
        if (animated) {
            Animation fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            fadeOut.setDuration(durationMillis);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                        dismissListener = null;
                    }
                    // Removal is posted so the view is not detached while its animation callback
                    // is still running.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            removeFromHost();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(fadeOut);
        } else {
            if (dismissListener != null) {
                dismissListener.onDismiss();
                dismissListener = null;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    removeFromHost();
                }
            });
        }
    }

    /**
     * Dialog mode detaches from the parent and closes the dialog; otherwise the context must be an
     * Activity and the view is taken off its decor view.
     */
    public void removeFromHost() {
        if (dialog != null) {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            dialog.dismiss();
        } else {
            if (getContext() != null) {
                Activity activity = (Activity) getContext();
                ((ViewGroup) activity.getWindow().getDecorView()).removeView(this);
            }
        }

        // Recycling the bitmap frees its pixels; the field is then nulled so it is not used again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;

        dismissListener = null;
    }

    /**
     * The dialog uses a fixed theme resource, and this view becomes its entire content.
     */
    public void showInDialog(Context abstractDialog, DialogInterface.OnCancelListener cancelListener) {
        dialog = new Dialog(abstractDialog, R.style.TutorialDialog);
        dialog.setContentView(TutorialView.this);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    /**
     * Cancelling the dialog, for example with Back, counts as skipping the tutorial.
     */
    public void show(final Context context) {
        showInDialog(context, new DialogInterface.OnCancelListener() {
            /**
             * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
             */
            @Override
            public void onCancel(DialogInterface dialog) {
                TutorialManager.getInstance().skip();
            }
        });
    }

    /**
     * Returns true for every event, so touches never reach the views underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                // A tap counts only if it starts and ends inside the target rect.
                if (targetRect.contains((int) event.getX(), (int) event.getY())) {
                    touchInside = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchInside && targetRect.contains((int) event.getX(), (int) event.getY())) {
                    // With no click listener, tapping the target does nothing.
                    if (clickListener != null) {
                        handleContentClick(closeButton);
                    }
                }
                touchInside = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchInside = false;
                break;
        }
        return true;
    }

    private TutorialView(Builder builder) {
        this(builder,null,0);
    }

    /**
     * The builder's context is used for inflation and dp conversion, and it must be an Activity if
     * the view is not shown in a dialog.
     */
    public TutorialView(final Builder builder, AttributeSet attrs, int defStyle) {
        super(builder.context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.tutorial_view, this);

        contentContainer = findViewById(R.id.contentContainer);
        skipButton = findViewById(R.id.btnSkip);
        closeButton = findViewById(R.id.btnClose);
        titleView = findViewById(R.id.text);
        descriptionView = findViewById(R.id.description);
        helpView = findViewById(R.id.help);
        helpButton = findViewById(R.id.btn_help);
        skipLink = findViewById(R.id.link_skip);
        defaultContent = findViewById(R.id.content);
        layoutHelper = new LayoutHelper();
        buttonBar = findViewById(R.id.btnPanel);

        offsetX = builder.offsetX;
        offsetY = builder.offsetY;
        // Colour 0 means unset and falls back to 0x99000000, which is black at about 60% alpha.
        // Fully transparent black cannot be chosen.
        if (0 != builder.backgroundColor) {
            backgroundColor = builder.backgroundColor;
        } else {
            backgroundColor = 0x99000000;
        }
        animated = builder.animated;
        rounded = builder.rounded;
        cornerRadius = builder.radius;
        dismissListener = builder.dismissListener;
        clickListener = builder.clickListener;

        // The radius is given in dp and converted to pixels. A radius of 0 means the 35 dp
        // default, and fractional values are truncated before the conversion.
        if (cornerRadius == 0f) {
            cornerRadius = DisplayUtils.dpToPx(builder.context, 35);
        } else {
            cornerRadius = DisplayUtils.dpToPx(builder.context, (int) cornerRadius);
        }

        targetView = builder.targetView;
        targetRect = new Rect();
        // Computed once here and again on every draw, because the target can move.
        updateTargetRect();
        setFitsSystemWindows(true);
        initPaint();

        setTitleAndDescription(builder.title, builder.description);
        bindListeners();

        if (builder.skipHidden) {
            skipButton.setVisibility(View.INVISIBLE);
            skipLink.setVisibility(View.INVISIBLE);
        }

        if (builder.showHelpButton) {
            defaultContent.setVisibility(View.GONE);
            helpView.setVisibility(View.VISIBLE);
            helpButton.setImageDrawable(IconDrawableCache.getInstance().getCloseIcon());
            helpButton.setOnClickListener(contentClickListener);
            contentContainer.setOnClickListener(contentClickListener);
            contentContainer.setClickable(true);
        }
        // If both help and pin are enabled, the pin button's back icon wins because it is set
        // last.
        if (builder.showPinButton) {
            defaultContent.setVisibility(View.GONE);
            helpView.setVisibility(View.VISIBLE);
            helpButton.setImageDrawable(IconDrawableCache.getInstance().getBackIcon());
            helpButton.setOnClickListener(contentClickListener);
            contentContainer.setOnClickListener(contentClickListener);
            contentContainer.setClickable(true);
        }

        // titleAtTop takes precedence over descriptionAbove.
        if (builder.titleAtTop) {
            RelativeLayout.LayoutParams titleParams = (LayoutParams) titleView.getLayoutParams();
            titleParams.addRule(ALIGN_PARENT_TOP, TRUE);
            titleParams.topMargin = DisplayUtils.dpToPx(getContext(), 55);
            titleView.setLayoutParams(titleParams);
        } else if (builder.descriptionAbove) {
            RelativeLayout.LayoutParams titleParams = (LayoutParams) titleView.getLayoutParams();
            titleParams.addRule(ABOVE, R.id.description);
            titleView.setLayoutParams(titleParams);

            RelativeLayout.LayoutParams descriptionParams = (LayoutParams) descriptionView.getLayoutParams();
            // A BELOW rule with anchor 0 removes the existing rule, so the description can be
            // aligned to the bottom.
            descriptionParams.addRule(BELOW, 0);
            descriptionParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
            descriptionParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 70);
            descriptionView.setLayoutParams(descriptionParams);
        } else {
            RelativeLayout.LayoutParams titleParams = (LayoutParams) titleView.getLayoutParams();
            titleParams.addRule(CENTER_VERTICAL, TRUE);
            titleView.setLayoutParams(titleParams);
        }
    }

    /**
     * Has no members.
     */
    static class LayoutHelper {

    }

    /**
     * Called once, just before the view is removed.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Builder to create a new TutorialView.
     */
    public static class Builder {
        private Context context;
        /**
         * Animation is on by default, and dismiss fades out over the given duration.
         */
        private boolean animated = true;
        private View.OnClickListener clickListener;
        private DismissListener dismissListener;
        private View targetView;
        private String title;
        private String description;
        private boolean rounded;
        private boolean skipHidden;
        private float radius;
        private int backgroundColor;
        private boolean titleAtTop;
        private boolean descriptionAbove;
        private boolean showHelpButton;
        private boolean showPinButton;
        private int offsetX;
        private int offsetY;


        /**
         * Instantiate a new Builder instance
         *
         * @param context The Context used to contain this view
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Sets the horizontal and vertical offsets.
         *
         * @param horizontal The horizontal offset
         * @param vertical   The vertical offset
         * @return This builder. Useful for chaining
         */
        public Builder setOffset(int horizontal, int vertical) {
            offsetX = horizontal;
            offsetY = vertical;
            return this;
        }


        /**
         * Sets the description to be displayed in the view.
         *
         * @param resId The string resource identifier
         * @return This builder. Useful for chaining
         */
        public Builder setDescriptionRes(int resId) {
            // Resolved right away with the builder's context.
            description = context.getResources().getString(resId);
            return this;
        }

        /**
         * Sets the title to be displayed in the view.
         *
         * @param resId The string resource identifier
         * @return This builder. Useful for chaining
         */
        public Builder setTitleRes(int resId) {
            title = context.getResources().getString(resId);
            return this;
        }

        /**
         * Sets the target View that you want to spotlight.
         *
         * @param view The view to spotlight
         * @return This builder. Useful for chaining
         */
        public Builder setTargetView(View view) {
            targetView = view;
            return this;
        }

        /**
         * Spotlights the bounds of the target with a rounded rectangle instead of a circle.
         *
         * @return This builder. Useful for chaining
         */
        public Builder setRounded() {
            rounded = true;
            return this;
        }

        /**
         * Shows the help view with the back icon instead of the default content.
         *
         * @return This builder. Useful for chaining
         */
        public Builder enablePinButton() {
            showPinButton = true;
            return this;
        }

        /**
         * Shows the help view with the close icon instead of the default content.
         *
         * @return This builder. Useful for chaining
         */
        public Builder enableHelpButton() {
            showHelpButton = true;
            return this;
        }

        /**
         * Puts the title above the description and aligns the description to the bottom.
         *
         * @return This builder. Useful for chaining
         */
        public Builder setDescriptionAbove() {
            descriptionAbove = true;
            return this;
        }

        /**
         * Puts the title at the top
         *
         * @return This builder. Useful for chaining
         */
        public Builder setTitleAtTop() {
            titleAtTop = true;
            return this;
        }

        /**
         * Generate a new TutorialView
         */
        public TutorialView build() {
            return new TutorialView(this);
        }

        /**
         * Disables the animation for this view.
         *
         * @return This builder. Useful for chaining
         */
        public Builder disableAnimation() {
            animated = false;
            return this;
        }

        /**
         * Hides the Skip button and link for this view.
         *
         * @return This builder. Useful for chaining
         */
        public Builder hideSkipButton() {
            skipHidden = true;
            return this;
        }

        /**
         * Sets the radius of the circle or rounded rectangle in the view
         *
         * @return This builder. Useful for chaining
         */
        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        /**
         * Set the listener to be notified when the user clicks the content of this TutorialView.
         */
        public Builder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Sets background color for this view.
         *
         * @param color Color to set the background of this tutorial to
         * @return This builder. Useful for chaining
         */
        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }
    }

}

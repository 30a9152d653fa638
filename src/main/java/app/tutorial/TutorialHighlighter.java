/*
 * Draws a tutorial step's overlay over its target view, waiting briefly when that view is not
 * ready yet. showPendingStep acts only on the pending step, showHighlight records the step and
 * hands off to show, and show retries the lookup on the main looper before building the
 * TutorialView. The click listener advances the tutorial itself only when the step has no target;
 * with a target, the target's onClick decides.
 */
package app.tutorial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sylalor.colornote.R;

/**
 * Shows one tutorial step as a TutorialView that spotlights the step's target view. A tap on the
 * target or the arrow hands the click to the target; a step without a target (null) steps on by
 * itself, and the last step completes the tutorial.
 */
public class TutorialHighlighter {

    /** The view a step points at, looked up when the step is shown, and what a tap on it does. */
    public interface HighlightTarget {
        View getTargetView();

        void onClick(View targetView);
    }

    /**
     * Entry n is the text of step n, so step.getNumber() indexes the array directly and must lie
     * in 1 to 27.
     */
    private static final int[] STEP_TEXTS = {0,
            R.string.tutorial_step1, R.string.tutorial_step2, R.string.tutorial_step3, R.string.tutorial_step4,
            R.string.tutorial_step5, R.string.tutorial_step6, R.string.tutorial_step7, R.string.tutorial_step8,
            R.string.tutorial_step9, R.string.tutorial_step10, R.string.tutorial_step11, R.string.tutorial_step12,
            R.string.tutorial_step13, R.string.tutorial_step14, R.string.tutorial_step15, R.string.tutorial_step16,
            R.string.tutorial_step17, R.string.tutorial_step18, R.string.tutorial_step19, R.string.tutorial_step20,
            R.string.tutorial_step21, R.string.tutorial_step22, R.string.tutorial_step23, R.string.tutorial_step24,
            R.string.tutorial_step25, R.string.tutorial_step26, R.string.tutorial_step27};

    /** Tries to wait for a target that is not laid out yet, 100 ms apart. */
    private static final int RETRIES = 10;

    public static void showHighlight(Context context, TutorialManager.TutorialStep step, HighlightTarget target) {
        // The step is marked as shown, so a menu opened again does not stack a second highlight.
        TutorialManager.getInstance().setLastStep(step);
        show(context, step, target, RETRIES);
    }

    /**
     * Shows a tutorial step when it is the pending one, pointing at the view (with none, the text
     * stands at the top); a tap on it steps on and runs the step's action, if it has one.
     */
    public static boolean showPendingStep(Context context, TutorialManager.TutorialStep step, final View view, final Runnable action) {
        if (!TutorialManager.getInstance().isPendingStep(step)) {
            // For any other step nothing is shown, and false tells the caller so.
            return false;
        }
        showHighlight(context, step, new HighlightTarget() {
            @Override
            public View getTargetView() {
                return view;
            }

            @Override
            public void onClick(View targetView) {
                // A null action only advances the tutorial.
                TutorialManager.getInstance().advanceStep();
                if (action != null) {
                    action.run();
                }
            }
        });
        return true;
    }

    private static void show(final Context context, final TutorialManager.TutorialStep step,
                             final HighlightTarget target, final int retries) {
        // getTargetView is asked again on each retry, so a view that appears later is picked up.
        View targetView = target != null ? target.getTargetView() : null;
        // Example: with RETRIES 10, a missing view is looked for up to 10 more times, 100 ms
        // apart, about one second in all; after that the step is shown with no target and the
        // title at the top. A null target skips the wait.
        if (target != null && targetView == null && retries > 0) {
            // The retry is posted to the main looper, so it runs on the UI thread whichever thread
            // called.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    show(context, step, target, retries - 1);
                }
            }, 100);
            return;
        }
        TutorialView.Builder builder = new TutorialView.Builder(context)
                .setTitleRes(STEP_TEXTS[step.getNumber()])
                .setTargetView(targetView)
                .setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a target, advancing is left to its onClick; without one, every step
                        // but the last advances here.
                        if (target != null) {
                            target.onClick(v);
                        } else if (step != TutorialManager.TutorialStep.STEP27_TUTORIAL_FINISHED) {
                            TutorialManager.getInstance().advanceStep();
                        }
                        // The last step completes the tutorial in both cases, after any target
                        // click.
                        if (step == TutorialManager.TutorialStep.STEP27_TUTORIAL_FINISHED) {
                            TutorialManager.getInstance().complete();
                        }
                    }
                });
        if (targetView == null) {
            builder.setTitleAtTop();
        } else {
            builder.setRounded();
        }
        if (step == TutorialManager.TutorialStep.STEP27_TUTORIAL_FINISHED) {
            // The last step has nothing left to skip.
            builder.hideSkipButton();
        }
        builder.build().show(context);
    }
}

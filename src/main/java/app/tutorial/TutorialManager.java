/*
 * Tracks a step-by-step tutorial in memory and keeps a status number in private SharedPreferences
 * under "TUTORIAL"/"PREF_STATUS" so the tutorial is offered only once. start marks it active at
 * step 1 and saves 1. advanceStep counts up and saves each step number. complete saves 2000, while
 * skip and skipSilently save 1000, and all three clear the active flag. shouldShow is true only
 * while inactive and the saved status is still 0, so any started, skipped or finished run stops
 * further offers. Screens ask isPendingStep whether their step is due and call setLastStep so it
 * is not shown twice, and each transition logs an analytics event tagged with the screen passed to
 * start.
 */
package app.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import com.sylalor.colornote.AppHolder;
import app.layout.Analytics;
import sm.util.FeatureFlags;

public class TutorialManager {

    /**
     * Shared instance, rebuilt by getInstance whenever the application context differs from the
     * one it holds.
     */
    private static TutorialManager instance;

    private int currentStep; //Keeps track of currently showing Tutorial step
    private int lastStepNumber; //Keeps track of the very last Step number so that it won't be called twice.
    private boolean active;

    private Context context;
    private String sourceScreen;

    TutorialManager(Context context) {
        super();
        this.context = context;
    }

    public static TutorialManager getInstance() {
        Context context = AppHolder.requireInstance().getContext();
        // A replacement starts inactive at step 0 with no source screen, so in-memory progress is
        // lost, while the saved status in preferences is kept.
        if (instance == null || instance.context != context) {
            instance = new TutorialManager(context);
        }
        return instance;
    }

    private int getSavedStatus() {

        SharedPreferences sp = context.getSharedPreferences("TUTORIAL", Context.MODE_PRIVATE);

        // 0 is returned when nothing has been saved yet, which is the only value that lets
        // shouldShow offer the tutorial.
        return sp.getInt("PREF_STATUS", 0);

    }

    private void saveStatus(int status) {
        SharedPreferences sp = context.getSharedPreferences("TUTORIAL", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("PREF_STATUS", status);
        ed.commit(); //this is not asynchronous
    }

    public void complete() {
        active = false;
        saveStatus(2000);
        Analytics.logEvent(context, "TUTORIAL", "COMPLETED", "FROM", sourceScreen);
    }

    public boolean shouldShow() {
        // A running tutorial is never offered again on top of itself.
        if (isActive()) {
            return false;
        }
        if (getSavedStatus() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void advanceStep() {
        // Example: after start, currentStep is 1, so the first call moves it to 2, saves 2 and
        // logs "STEP2".
        currentStep++;

        saveStatus(currentStep); //Save the status in Preferences

        Analytics.logEvent(context, "TUTORIAL", "STEP" + currentStep, "FROM", sourceScreen);

    }

    public boolean isPendingStep(TutorialStep step) {
        if (!active) {
            return false;
        }
        // Several constants share a number (both STEP3 variants are 3), so either one matches
        // while currentStep is 3. Once setLastStep records 3, neither is pending. After
        // advanceStep moves to 4, step 4 is due because 3 differs from 4.
        return step.getNumber() == currentStep && lastStepNumber != step.getNumber();
    }

    public void skip() {
        active = false;
        saveStatus(1000);
        // The step is zero-padded to two digits, so step 7 is logged as "07".
        Analytics.logEvent(context, "TUTORIAL", "SKIP", "STEP", String.format("%02d", currentStep), "FROM", sourceScreen);
    }

    public void skipSilently() {
        active = false;
        saveStatus(1000);
        // Unlike skip, this logs neither the step nor the source screen, though it saves the same
        // status 1000.
        Analytics.logEvent(context, "TUTORIAL", "SKIP_SILENTLY");
    }

    public void start(String from) {
        active = true;
        currentStep = 1;
        // A restart shows its steps again, the welcome first.
        lastStepNumber = 0;
        sourceScreen = from;
        saveStatus(1);
        Analytics.logEvent(context, "TUTORIAL", "START", "FROM", sourceScreen);
    }

    public boolean isLocaleSupported() {
        // The feature flag is checked first, so the locale does not matter while the tutorial is
        // unavailable.
        if (!FeatureFlags.isTutorialAvailable()) {
            return false;
        }

        String localeLanguage = Locale.getDefault().getLanguage();
        // Only the language part is compared, case-insensitively, so "en" in any region passes,
        // while languages other than English, Korean and Japanese return false.
        if ("en".equalsIgnoreCase(localeLanguage)
                || "ko".equalsIgnoreCase(localeLanguage)
                || "ja".equalsIgnoreCase(localeLanguage)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isActive() {
        return active;
    }

    public void logSubStep(int subStep) {
        // Example: sub-step 2 of step 9 is logged as "STEP9-2".
        Analytics.logEvent(context, "TUTORIAL", "STEP" + currentStep + "-" + subStep, "FROM", sourceScreen);
    }

    public void setLastStep(TutorialStep step) {
        // Marks this step's number as already shown, so isPendingStep returns false for every
        // constant with that number until currentStep moves on or start resets it.
        lastStepNumber = step.getNumber();
    }

    /**
     * Step numbers run from 1 to 27, and pairs such as the two STEP3 and two STEP7 entries are
     * alternative screens for the same step number.
     */
    public static enum TutorialStep {

        STEP1_WELCOME(1),
        STEP2_ADD_NEW_BUTTON(2),
        STEP3_CHOOSE_TYPE_OVERFLOW(3), STEP3_CHOOSE_TYPE_DIALOG(3),
        STEP4_TEXT_EDITOR(4), STEP5_TEXT_COMPLETE(5),
        STEP6_ADD_NEW_BUTTON(6),
        STEP7_CHOOSE_CHECKLIST_DIALOG(7), STEP7_CHOOSE_CHECKLIST_OVERFLOW(7),
        STEP8_INPUT_TITLE(8),
        STEP9_ADD_CHECKLIST_ITEM(9),
        STEP10_CHECKLIST_ENTER_ITEM(10),
        STEP11_CHECKLIST_NEXT_ITEM(11),
        STEP12_CHECKLIST_ENTER_ITEM(12),
        STEP13_CHECKLIST_OK_ITEM(13),
        STEP14_BACK_TO_SAVE_NOTE(14),
        STEP15_CHECKLIST_FINISH(15),
        STEP16_CHECKLIST_COMPLETE(16),
        STEP17_OPEN_CHECKLIST(17),
        STEP18_CHECK_OFF_ITEM(18),
        STEP19_EDIT_NOTE(19),
        STEP20_CHANGE_COLOR(20),
        STEP21_SELECT_COLOR(21),
        STEP22_BACK_TO_SAVE_NOTE(22),
        STEP23_EDITOR_MENU(23),
        STEP24_CHOOSE_REMINDER(24),
        STEP25_CHOOSE_PIN_TO_STATUSBAR(25),
        STEP26_BACK_TO_RETURN_TO_NOTES(26),
        STEP27_TUTORIAL_FINISHED(27);

        int stepNumber;

        TutorialStep(int step) {
            this.stepNumber = step;
        }

        int getNumber() {
            return stepNumber;
        }
    }
}

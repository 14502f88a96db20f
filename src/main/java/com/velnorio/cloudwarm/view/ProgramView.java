package com.velnorio.cloudwarm.view;

/**
 * The weekly program screen as ProgramPresenter, ApplyProgramFragment and EditProgramFragment see
 * it.
 */
public interface ProgramView {

    void onProgramLoaded(int weekday);

    void onLoadProgramFailed(int errorCode, boolean direct);

    void onProgramSaved(int weekday);

    void onSaveProgramFailed(int errorCode, boolean direct);

    void onProgramDaysSaved();

    void onSaveProgramDaysFailed(int errorCode, boolean direct);

    /**
     * {start hour, end hour, temperature} of the bar the user tapped last.
     */
    float[] getSelectedRange();

    /**
     * Saves the temperature, given as whole degrees and a tenths digit, to the half-hour slots from
     * startSlot up to, not including, endSlot on the day shown; slot n starts at hour n / 2.
     */
    void saveProgram(int startSlot, int endSlot, int temperature, int digit);

    /**
     * Copies the day shown to every day whose flag is set; index 0 is Sunday.
     */
    void applyProgram(boolean[] days);
}

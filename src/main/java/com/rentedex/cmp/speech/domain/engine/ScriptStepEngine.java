package com.rentedex.cmp.speech.domain.engine;

import com.rentedex.cmp.speech.domain.cmd.stepcmd.StepCmd;

/** Runs a spoken command's script step by step. */
public class ScriptStepEngine {
    private static final ScriptStepEngine instance = new ScriptStepEngine();
    private volatile StepCmd currentStepCmd;

    public static ScriptStepEngine getInstance() {
        return instance;
    }

    /** The step that waits for the user; null when no script runs. */
    public StepCmd getCurrentStepCmd() {
        return currentStepCmd;
    }
}

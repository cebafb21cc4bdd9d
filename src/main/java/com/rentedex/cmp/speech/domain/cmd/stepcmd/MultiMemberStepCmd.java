package com.rentedex.cmp.speech.domain.cmd.stepcmd;

/** The step that asks for several people by name. */
public class MultiMemberStepCmd extends StepCmd {
}

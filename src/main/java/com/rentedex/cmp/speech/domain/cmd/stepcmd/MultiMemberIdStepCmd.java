package com.rentedex.cmp.speech.domain.cmd.stepcmd;

/** The step that asks for several people by id. */
public class MultiMemberIdStepCmd extends StepCmd {
}

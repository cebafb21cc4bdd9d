package com.rentedex.cmp.speech.domain.cmd.stepcmd;

/** A step of a spoken command's script. */
public class StepCmd {
}

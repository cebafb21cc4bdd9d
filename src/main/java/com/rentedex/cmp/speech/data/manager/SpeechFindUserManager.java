package com.rentedex.cmp.speech.data.manager;

/** Where the assistant is in finding the people a command names. */
public class SpeechFindUserManager {
    /** COll: collecting the people the user chooses. */
    public enum State { NONE, COll }

    public static volatile State stateCache = State.NONE;
}

// Part of the EasyProtector stand-in (stubs/com/lahm).
package com.lahm.library;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}

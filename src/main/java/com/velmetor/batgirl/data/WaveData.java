/*
 * Groups the windows of one wave in XML order; LevelParser adds each window before filling it.
 */
package com.velmetor.batgirl.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores all the processed information about the wave.
 */
public class WaveData {

    /**
     * Returned directly by getWindows, not copied.
     */
    private List<WindowData> windows;

    public WaveData() {
        windows = new ArrayList<WindowData>();
    }

    public void addWindow(WindowData window) {
        windows.add(window);
    }

    public List<WindowData> getWindows() {
        return windows;
    }
}

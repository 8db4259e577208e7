package com.obvafen.AnimalFace.utils;

import android.graphics.Point;
import android.hardware.Camera;
import android.view.WindowManager;

import java.util.List;

public final class CameraUtils {

    /**
     * Size of the default display in pixels.
     */
    public static Point getDisplaySize(final WindowManager windowManager) {
        final Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The size closest to the screen, long side against long side and short against short, e.g.
     * 1280x720 for a 720x1280 portrait screen. Null for an empty list.
     */
    public static Camera.Size getNearScreenSize(final List<Camera.Size> sizes, final WindowManager windowManager) {
        final Point screen = getDisplaySize(windowManager);
        final int screenLong = Math.max(screen.x, screen.y);
        final int screenShort = Math.min(screen.x, screen.y);

        Camera.Size best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int distance = Math.abs(Math.max(size.width, size.height) - screenLong)
                + Math.abs(Math.min(size.width, size.height) - screenShort);
            if (distance < bestDistance) {
                best = size;
                bestDistance = distance;
            }
        }
        return best;
    }
}

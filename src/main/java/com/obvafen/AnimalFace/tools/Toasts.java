/*
 * Shows long toasts for a fixed set of problem states, picking a localized string for each state.
 * A caller on a thread without a looper can go through the Handler overload, which posts the same
 * work to the handler's thread.
 */
package com.obvafen.AnimalFace.tools;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.obvafen.AnimalFace.R;

public class Toasts {

    private static final String DEFAULT_MESSAGE = "Error";

    /**
     * The toast is built when the handler runs the Runnable, not at call time, so the context must
     * still be usable then.
     */
    public static void show(final Context context, final State state, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toasts.show(context, state);
            }
        });
    }

    public static void show(Context context, State state) {

        // A null context shows nothing and throws nothing.
        if (context != null) {
            // This value is kept for states that have no case below, so GALLERY_NOT_FOUND shows
            // this text. A null state throws NullPointerException at the switch.
            String message = DEFAULT_MESSAGE;
            switch (state) {
                case WARNING_LOW_MEMORY:
                    message = context.getString(R.string.too_low_memory);
                    break;
                case BILLING_CONNECTION:
                    message = context.getString(R.string.billing_connection_problem);
                    break;
                case CAMERA_NOT_INIT:
                    message = context.getString(R.string.camera_not_init);
                    break;
                case SD_NOT_PREPARED:
                    message = context.getString(R.string.sdcard_not_prepared);
                    break;
                case ERROR_FACEBOOK_LOGIN:
                    message = context.getString(R.string.facebook_login_error);
                    break;
                case NO_LIBRARY:
                    message = context.getString(R.string.no_view_app);
                    break;
                case ERROR_NO_FACE:
                    message = context.getString(R.string.no_face_selected);
                    break;
                case ERROR_TOO_LARGE_IMAGE:
                    message = context.getString(R.string.too_large_image);
                    break;
                case ERROR_ACCESS_PHOTO:
                    message = context.getString(R.string.cannot_access_photo);
                    break;
                case ERROR_SELECT_AREA:
                    message = context.getString(R.string.cannot_select_area);
                    break;
                case ERROR_TOO_MANY_TASKS:
                    message = context.getString(R.string.error_too_many_tasks);
                    break;
                case ERROR_LOAD_PREVIEW:
                    message = context.getString(R.string.cannot_load_preview);
                    break;
                // ERROR_INIT_CAMERA shows the same string as CAMERA_NOT_INIT.
                case ERROR_INIT_CAMERA:
                    message = context.getString(R.string.camera_not_init);
                    break;

                default: break;
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public enum State {
        WARNING_LOW_MEMORY,
        BILLING_CONNECTION,
        CAMERA_NOT_INIT,
        SD_NOT_PREPARED,
        ERROR_FACEBOOK_LOGIN,
        NO_LIBRARY,
        ERROR_NO_FACE,
        ERROR_TOO_LARGE_IMAGE,
        ERROR_ACCESS_PHOTO,
        ERROR_SELECT_AREA,
        ERROR_TOO_MANY_TASKS,
        GALLERY_NOT_FOUND,
        ERROR_LOAD_PREVIEW,
        ERROR_INIT_CAMERA
    }
}

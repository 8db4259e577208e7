package com.obvafen.AnimalFace;

/**
 * Base of the start screen: a screen with the side menu that can pick and crop a photo.
 * It holds no push-notification code.
 */
public abstract class PushwooshActivity extends SlidingMenuActivity {
}

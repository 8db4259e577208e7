/*
 * Callback for removing an item by position and adding one by resource id.
 */
package com.obvafen.AnimalFace;

public interface AnimalChangeListener {
     void remove(final int pos);
     void add(final int resId);
}

/*
 * Receives float updates for a main and a minor value.
 */
package com.obvafen.AnimalFace;

public interface ValueChangeListener {
	public void changeMain(float value);
	public void changeMinor(float value);
}

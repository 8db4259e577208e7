/*
 * Callback a listener implements to receive editing actions, each without arguments or results.
 */
package com.obvafen.AnimalFace;

public interface AnimalFaceActionListener {
	 void delete();
	 void save();
	 void flip();
	 void adjust();
	 void erase();
}

/*
 * Contract for a view that is prepared first and then given an item to display.
 */
package com.obvafen.AnimalFace;

import com.obvafen.AnimalFace.items.Item;

public interface ItemView {

    public void prepareView();

    public void setItem(Item item);
}

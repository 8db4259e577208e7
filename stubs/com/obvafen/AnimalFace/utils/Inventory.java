/*
 * Stand-in for the Play billing helper's inventory (see IabHelper): nothing is bought here, so it
 * holds no purchase.
 */
package com.obvafen.AnimalFace.utils;

public class Inventory {

    /**
     * Always null: no SKU is owned.
     */
    public Purchase getPurchase(String sku) {
        return null;
    }
}

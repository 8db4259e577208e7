package com.obvafen.AnimalFace.gallery;

/**
 * One image of an {@link IImageList}. The list only hands it around, so it declares no members.
 */
public interface IImage {
}

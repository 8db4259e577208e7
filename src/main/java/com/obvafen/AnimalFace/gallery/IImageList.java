/*
 * Declares an indexed, closable collection of IImage entries that can be counted, fetched by
 * position or Uri, mapped back to an index, and removed by index or by entry.
 */
package com.obvafen.AnimalFace.gallery;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
    public HashMap<String, String> getBucketIds();

    public int getCount();

    public boolean isEmpty();

    public IImage getImageAt(int i);

    public IImage getImageForUri(Uri uri);

    public int getImageIndex(IImage image);

    public boolean removeImageAt(int i);

    public boolean removeImage(IImage iImage);

    public void close();
}

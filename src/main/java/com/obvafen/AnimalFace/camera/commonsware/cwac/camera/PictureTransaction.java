package com.obvafen.AnimalFace.camera.commonsware.cwac.camera;

/**
 * One request for a picture: which forms of the image the host gets and the flash mode to
 * shoot with. A null flash mode keeps the camera's current one.
 */
public class PictureTransaction {
  CameraHost host;
  boolean needBitmap = false;
  boolean needByteArray = true;
  String flashMode = null;

  public PictureTransaction(CameraHost host) {
    this.host = host;
  }

  public PictureTransaction needBitmap(boolean needBitmap) {
    this.needBitmap = needBitmap;
    return this;
  }

  public PictureTransaction needByteArray(boolean needByteArray) {
    this.needByteArray = needByteArray;
    return this;
  }

  public PictureTransaction flashMode(String flashMode) {
    this.flashMode = flashMode;
    return this;
  }
}

/*
 * Lets an object hand out the CameraHost that camera code should use.
 */
package com.obvafen.AnimalFace.camera.commonsware.cwac.camera;

public interface CameraHostProvider {
  public CameraHost getCameraHost();
}

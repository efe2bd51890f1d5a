/*
 * Exposes KeyModule's string to Dagger as a Factory: get and the static provide both call
 * KeyModule.provide and check the result is not null, and create hands out one shared instance.
 */
package com.talsania.app.ui.imagegen;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ImageGenViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ImageGenViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ImageGenViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class is loaded only when create first reads INSTANCE, and JVM class initialization
   * then gives every thread the same single instance.
   */
  private static final class InstanceHolder {
    private static final ImageGenViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ImageGenViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

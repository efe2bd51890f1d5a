/*
 * Declares the hook through which Dagger injects MainActivity's dependencies.
 */
package com.talsania.app.ui;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}

/*
 * Wraps KeyModule.provide as a Dagger factory for the AgentsViewModel key string. Because it has
 * no dependencies, one shared instance is held in a nested holder class.
 */
package com.talsania.app.ui.agents;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AgentsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AgentsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(AgentsViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * Holder idiom: the instance is built on the first access through create().
     */
    private static final AgentsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AgentsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

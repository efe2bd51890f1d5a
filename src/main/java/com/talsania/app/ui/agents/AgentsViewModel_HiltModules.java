/*
 * Registers AgentsViewModel with Hilt through two modules. One binds the view model into a
 * string-keyed ViewModel map, and the other adds the same class-name key to a set of strings.
 */
package com.talsania.app.ui.agents;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AgentsViewModel_HiltModules {
  private AgentsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.talsania.app.ui.agents.AgentsViewModel")
    public abstract ViewModel binds(AgentsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Matches the StringKey used in BindsModule, so the set entry and the map entry name the
      // same class.
      return "com.talsania.app.ui.agents.AgentsViewModel";
    }
  }
}

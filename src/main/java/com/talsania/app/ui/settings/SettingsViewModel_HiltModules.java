/*
 * Registers SettingsViewModel with Hilt in two Dagger modules: KeyModule adds the view model's
 * class name to a set of strings, and BindsModule binds the view model into a map of ViewModel
 * keyed by that same name.
 */
package com.talsania.app.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SettingsViewModel_HiltModules {
  private SettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.talsania.app.ui.settings.SettingsViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.talsania.app.ui.settings.SettingsViewModel")
    public abstract ViewModel binds(SettingsViewModel vm);
  }
}

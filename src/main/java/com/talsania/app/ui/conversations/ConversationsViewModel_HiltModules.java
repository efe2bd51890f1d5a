/*
 * Registers ConversationsViewModel with Hilt through two modules. BindsModule puts it into a
 * string-keyed ViewModel map, and KeyModule adds the matching class-name string to a set.
 */
package com.talsania.app.ui.conversations;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ConversationsViewModel_HiltModules {
  private ConversationsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds needs no method body because ConversationsViewModel_Factory already knows how to
     * construct the view model.
     */
    @Binds
    @IntoMap
    @StringKey("com.talsania.app.ui.conversations.ConversationsViewModel")
    public abstract ViewModel binds(ConversationsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.talsania.app.ui.conversations.ConversationsViewModel";
    }
  }
}

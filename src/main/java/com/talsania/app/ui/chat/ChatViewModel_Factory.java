/*
 * Creates ChatViewModel instances for Dagger from three providers: a ChatRepository, an ApiManager
 * and a SavedStateHandle. Each get() resolves all three afresh and passes them to the constructor.
 * The static create and newInstance methods let a caller build either the factory or a view model
 * directly.
 */
package com.talsania.app.ui.chat;

import androidx.lifecycle.SavedStateHandle;

import com.talsania.app.data.remote.ApiManager;
import com.talsania.app.data.repository.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ChatViewModel_Factory(Provider<ChatRepository> repositoryProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.apiManagerProvider = apiManagerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ChatViewModel get() {
    // Arguments are resolved in the order repository, API manager, saved state handle, matching
    // the constructor. A new view model results on every call.
    return newInstance(repositoryProvider.get(), apiManagerProvider.get(), savedStateHandleProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<ChatRepository> repositoryProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ChatViewModel_Factory(repositoryProvider, apiManagerProvider, savedStateHandleProvider);
  }

  /**
   * Takes already-resolved dependencies and skips the providers.
   */
  public static ChatViewModel newInstance(ChatRepository repository, ApiManager apiManager,
      SavedStateHandle savedStateHandle) {
    return new ChatViewModel(repository, apiManager, savedStateHandle);
  }
}

/*
 * Builds SettingsViewModel instances for Dagger from two providers, one for ApiManager and one for
 * ChatRepository. On every get call it asks each provider for a value and passes both to the
 * constructor through newInstance, keeping the ApiManager-then-repository order.
 */
package com.talsania.app.ui.settings;

import com.talsania.app.data.remote.ApiManager;
import com.talsania.app.data.repository.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<ChatRepository> repositoryProvider;

  /**
   * The providers are only stored here, and nothing is fetched from them until get runs.
   */
  public SettingsViewModel_Factory(Provider<ApiManager> apiManagerProvider,
      Provider<ChatRepository> repositoryProvider) {
    this.apiManagerProvider = apiManagerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    return newInstance(apiManagerProvider.get(), repositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<ApiManager> apiManagerProvider,
      Provider<ChatRepository> repositoryProvider) {
    return new SettingsViewModel_Factory(apiManagerProvider, repositoryProvider);
  }

  /**
   * Callers that already hold both dependencies can build the view model here without going
   * through providers.
   */
  public static SettingsViewModel newInstance(ApiManager apiManager, ChatRepository repository) {
    return new SettingsViewModel(apiManager, repository);
  }
}

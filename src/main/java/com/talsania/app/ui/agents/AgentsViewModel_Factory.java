/*
 * Creates AgentsViewModel instances for Dagger by resolving a ChatRepository from its provider on
 * each get() and passing it to the view model constructor.
 */
package com.talsania.app.ui.agents;

import com.talsania.app.data.repository.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AgentsViewModel_Factory implements Factory<AgentsViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  public AgentsViewModel_Factory(Provider<ChatRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AgentsViewModel get() {
    // Nothing is cached here, so every call yields a new view model.
    return newInstance(repositoryProvider.get());
  }

  public static AgentsViewModel_Factory create(Provider<ChatRepository> repositoryProvider) {
    return new AgentsViewModel_Factory(repositoryProvider);
  }

  public static AgentsViewModel newInstance(ChatRepository repository) {
    return new AgentsViewModel(repository);
  }
}

/*
 * Creates ConversationsViewModel instances for Dagger by resolving a ChatRepository from its
 * provider on each get() and passing it to the view model constructor.
 */
package com.talsania.app.ui.conversations;

import com.talsania.app.data.repository.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConversationsViewModel_Factory implements Factory<ConversationsViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  public ConversationsViewModel_Factory(Provider<ChatRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ConversationsViewModel get() {
    // The repository provider is queried on every call and nothing is cached, so each call returns
    // a new view model.
    return newInstance(repositoryProvider.get());
  }

  public static ConversationsViewModel_Factory create(
      Provider<ChatRepository> repositoryProvider) {
    return new ConversationsViewModel_Factory(repositoryProvider);
  }

  public static ConversationsViewModel newInstance(ChatRepository repository) {
    return new ConversationsViewModel(repository);
  }
}

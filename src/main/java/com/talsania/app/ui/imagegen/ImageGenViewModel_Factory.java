/*
 * Builds ImageGenViewModel instances for Dagger: the factory keeps a Provider of ChatRepository
 * and, on each get call, fetches a repository from it and passes it to the view model's
 * constructor through newInstance.
 */
package com.talsania.app.ui.imagegen;

import com.talsania.app.data.repository.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageGenViewModel_Factory implements Factory<ImageGenViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  public ImageGenViewModel_Factory(Provider<ChatRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ImageGenViewModel get() {
    // Each call builds a fresh view model, so the factory keeps no instance of its own between
    // calls.
    return newInstance(repositoryProvider.get());
  }

  public static ImageGenViewModel_Factory create(Provider<ChatRepository> repositoryProvider) {
    return new ImageGenViewModel_Factory(repositoryProvider);
  }

  public static ImageGenViewModel newInstance(ChatRepository repository) {
    return new ImageGenViewModel(repository);
  }
}

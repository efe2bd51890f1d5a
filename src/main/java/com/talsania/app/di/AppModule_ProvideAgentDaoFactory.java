/*
 * Exposes AppModule's provideAgentDao binding to Dagger: get() resolves the AppDatabase from its
 * provider and asks the AppModule singleton for the AgentDao it derives from that database.
 */
package com.talsania.app.di;

import com.talsania.app.data.local.AgentDao;
import com.talsania.app.data.local.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAgentDaoFactory implements Factory<AgentDao> {
  private final Provider<AppDatabase> databaseProvider;

  public AppModule_ProvideAgentDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AgentDao get() {
    return provideAgentDao(databaseProvider.get());
  }

  public static AppModule_ProvideAgentDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideAgentDaoFactory(databaseProvider);
  }

  public static AgentDao provideAgentDao(AppDatabase database) {
    // checkNotNullFromProvides throws if AppModule returns null, so consumers never receive a null
    // AgentDao from this binding.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAgentDao(database));
  }
}

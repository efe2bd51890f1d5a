/*
 * Exposes AppModule's provideApiEndpointDao binding to Dagger. Each get() resolves the AppDatabase
 * and hands it to the AppModule singleton, and the result is the kind of DAO that
 * ApiManager_Factory consumes.
 */
package com.talsania.app.di;

import com.talsania.app.data.local.ApiEndpointDao;
import com.talsania.app.data.local.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideApiEndpointDaoFactory implements Factory<ApiEndpointDao> {
  private final Provider<AppDatabase> databaseProvider;

  public AppModule_ProvideApiEndpointDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ApiEndpointDao get() {
    return provideApiEndpointDao(databaseProvider.get());
  }

  public static AppModule_ProvideApiEndpointDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideApiEndpointDaoFactory(databaseProvider);
  }

  public static ApiEndpointDao provideApiEndpointDao(AppDatabase database) {
    // A null from AppModule is rejected here with an exception instead of reaching consumers such
    // as ApiManager.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideApiEndpointDao(database));
  }
}

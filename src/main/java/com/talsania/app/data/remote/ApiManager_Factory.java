/*
 * Builds ApiManager instances for Dagger: each get() call pulls an ApiEndpointDao from its
 * provider and hands it to the ApiManager constructor.
 */
package com.talsania.app.data.remote;

import com.talsania.app.data.local.ApiEndpointDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiManager_Factory implements Factory<ApiManager> {
  private final Provider<ApiEndpointDao> apiEndpointDaoProvider;

  public ApiManager_Factory(Provider<ApiEndpointDao> apiEndpointDaoProvider) {
    this.apiEndpointDaoProvider = apiEndpointDaoProvider;
  }

  @Override
  public ApiManager get() {
    // Each call constructs a new ApiManager and asks the DAO provider again, so nothing is cached
    // in this factory.
    return newInstance(apiEndpointDaoProvider.get());
  }

  public static ApiManager_Factory create(Provider<ApiEndpointDao> apiEndpointDaoProvider) {
    return new ApiManager_Factory(apiEndpointDaoProvider);
  }

  public static ApiManager newInstance(ApiEndpointDao apiEndpointDao) {
    return new ApiManager(apiEndpointDao);
  }
}

/*
 * Supplies ChatRepository instances to Dagger. It holds one provider per constructor dependency,
 * and on get() it resolves all five and passes them to the ChatRepository constructor. The static
 * create and newInstance methods let a caller build either the factory or a repository directly.
 */
package com.talsania.app.data.repository;

import android.content.Context;

import com.talsania.app.data.local.AgentDao;
import com.talsania.app.data.local.ConversationDao;
import com.talsania.app.data.local.MessageDao;
import com.talsania.app.data.remote.ApiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatRepository_Factory implements Factory<ChatRepository> {
  /**
   * Each of the five provider fields is set once in the constructor and read only inside get().
   */
  private final Provider<ConversationDao> conversationDaoProvider;

  private final Provider<MessageDao> messageDaoProvider;

  private final Provider<AgentDao> agentDaoProvider;

  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<Context> contextProvider;

  public ChatRepository_Factory(Provider<ConversationDao> conversationDaoProvider,
      Provider<MessageDao> messageDaoProvider, Provider<AgentDao> agentDaoProvider,
      Provider<ApiManager> apiManagerProvider, Provider<Context> contextProvider) {
    this.conversationDaoProvider = conversationDaoProvider;
    this.messageDaoProvider = messageDaoProvider;
    this.agentDaoProvider = agentDaoProvider;
    this.apiManagerProvider = apiManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ChatRepository get() {
    // Providers are resolved left to right in constructor argument order: conversation DAO,
    // message DAO, agent DAO, API manager, then Context. A new ChatRepository results on every
    // call.
    return newInstance(conversationDaoProvider.get(), messageDaoProvider.get(), agentDaoProvider.get(), apiManagerProvider.get(), contextProvider.get());
  }

  public static ChatRepository_Factory create(Provider<ConversationDao> conversationDaoProvider,
      Provider<MessageDao> messageDaoProvider, Provider<AgentDao> agentDaoProvider,
      Provider<ApiManager> apiManagerProvider, Provider<Context> contextProvider) {
    return new ChatRepository_Factory(conversationDaoProvider, messageDaoProvider, agentDaoProvider, apiManagerProvider, contextProvider);
  }

  /**
   * Bypasses the providers, so a caller that already holds resolved dependencies can build a
   * repository without a factory.
   */
  public static ChatRepository newInstance(ConversationDao conversationDao, MessageDao messageDao,
      AgentDao agentDao, ApiManager apiManager, Context context) {
    return new ChatRepository(conversationDao, messageDao, agentDao, apiManager, context);
  }
}

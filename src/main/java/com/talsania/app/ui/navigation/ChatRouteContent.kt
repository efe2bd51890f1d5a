/*
 * Connects the chat destination to ChatScreen. It reports the chat route to the owner, gets a
 * ChatViewModel, turns the view model's flows into lifecycle-aware Compose state, and passes those
 * values down to the screen. User actions come back through lambdas that call the view model,
 * except new chat, which navigates instead.
 */
package com.talsania.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.talsania.app.ui.chat.ChatScreen
import com.talsania.app.ui.chat.ChatViewModel

/**
 * Both dependencies come from the owner, so the composable can use them without taking them as
 * parameters.
 */
class ChatRouteContent(
    private val onRouteChange: (String) -> Unit,
    private val navController: NavHostController
) {
    /**
     * The AnimatedContentScope receiver means this can only be called inside an animated scope,
     * such as a navigation destination's content block.
     */
    @Composable
    fun AnimatedContentScope.ChatRoute(backStackEntry: NavBackStackEntry) {
        // This runs on every recomposition, so the listener gets the same route again whenever any
        // collected value changes; the view model fetched next is tied to backStackEntry, so it
        // lives as long as that entry.
        onRouteChange(Screen.Chat.route)
        
        // 获取 ViewModel
        val chatViewModel: ChatViewModel = hiltViewModel(backStackEntry)
        
        // 收集状态
        val messages by chatViewModel.messages.collectAsStateWithLifecycle()
        // Each collector stops below the STARTED lifecycle state and resumes with the latest
        // value.
        val isLoading by chatViewModel.isLoading.collectAsStateWithLifecycle()
        val error by chatViewModel.error.collectAsStateWithLifecycle()
        val currentModel by chatViewModel.currentModel.collectAsStateWithLifecycle()
        val availableModels by chatViewModel.availableModels.collectAsStateWithLifecycle()
        val endpoints by chatViewModel.endpoints.collectAsStateWithLifecycle()
        val currentEndpointId by chatViewModel.currentEndpointId.collectAsStateWithLifecycle()
        
        // 图片相关状态
        val imageCount by chatViewModel.imageCount.collectAsStateWithLifecycle()
        // These image settings are passed down as they are; of them, only the count has a setter
        // wired back, through onImageCountChange.
        val imageSize by chatViewModel.imageSize.collectAsStateWithLifecycle()
        val imageModel by chatViewModel.imageModel.collectAsStateWithLifecycle()
        val isImageEditMode by chatViewModel.isImageEditMode.collectAsStateWithLifecycle()
        
        // onNewChat pushes NewChat on top of this entry without popping it, unlike the other
        // callbacks, which only call the view model.
        ChatScreen(
            messages = messages,
            isLoading = isLoading,
            error = error,
            currentModel = currentModel,
            availableModels = availableModels,
            endpoints = endpoints,
            currentEndpointId = currentEndpointId,
            // 图片相关参数
            imageCount = imageCount,
            imageSize = imageSize,
            imageModel = imageModel,
            isImageEditMode = isImageEditMode,
            onSendMessage = { message, attachments ->
                chatViewModel.sendMessage(message, attachments)
            },
            onStopGeneration = {
                chatViewModel.stopGeneration()
            },
            onClearError = {
                chatViewModel.clearError()
            },
            onDeleteMessage = { message ->
                chatViewModel.deleteMessage(message)
            },
            onResendMessage = { message ->
                chatViewModel.resendMessage(message)
            },
            onNewChat = { navController.navigate(Screen.NewChat.route) },
            // 图片生成回调
            onGenerateImage = { prompt ->
                chatViewModel.generateImage(prompt)
            },
            onEditImage = { imageUri, prompt ->
                chatViewModel.editImage(imageUri, prompt)
            },
            onImageCountChange = { count ->
                chatViewModel.setImageCount(count)
            },
            onApiSelect = { endpointId ->
                chatViewModel.setCurrentEndpoint(endpointId)
            },
            onModelSelect = { model ->
                chatViewModel.setCurrentModel(model)
            },
            onAddEndpoint = { endpoint ->
                chatViewModel.addEndpoint(endpoint)
            },
            onUpdateEndpoint = { endpoint ->
                chatViewModel.updateEndpoint(endpoint)
            }
        )
    }
}

/*
 * Renders the chat screen's bottom controls and turns taps into calls on the caller's callbacks.
 * Nearly all state is hoisted: expanded flags, the input text, image mode and the selected-image
 * and file lists are passed in and changed here in place. The only state held locally is the model
 * search text. Send has three routes: an image edit (prompt plus first selected image), an image
 * generation (prompt only), or a chat message (text plus a copy of the attached file contents).
 * The same enabling rule sets whether the button is clickable, its background colour and its icon
 * tint.
 */
package com.talsania.app.ui.chat

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.talsania.app.data.model.ApiEndpoint

/**
 * The bottom area of the chat screen: endpoint dropdown, model dropdown,
 * image preview row, the input row (attachments + image mode toggle +
 * text field + send / stop button) and, in image mode, the image options.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChatScreenBody(
    endpoints: List<ApiEndpoint>,
    availableModels: List<String>,
    selectedImageUris: SnapshotStateList<String>,
    isImageEditMode: Boolean,
    endpointExpanded: MutableState<Boolean>,
    currentEndpointId: Long?,
    onEndpointChange: (Long) -> Unit,
    modelExpanded: MutableState<Boolean>,
    currentModel: String,
    onModelChange: (String) -> Unit,
    onImageEditModeChange: (Boolean) -> Unit,
    isLoading: Boolean,
    selectedFileContents: SnapshotStateList<String>,
    imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    filePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    isImageMode: MutableState<Boolean>,
    text: MutableState<String>,
    focusManager: FocusManager,
    onStopGeneration: () -> Unit,
    onEditImage: (String, String) -> Unit,
    onGenerateImage: (String) -> Unit,
    onSendMessage: (String, List<String>) -> Unit,
    imageCountExpanded: MutableState<Boolean>,
    imageCount: Int,
    imageCountOptions: List<Int>,
    onImageCountChange: (Int) -> Unit,
    imageSizeExpanded: MutableState<Boolean>,
    imageSize: String,
    imageSizeOptions: List<String>,
    onImageSizeChange: (String) -> Unit
) {
    // Controls are stacked top to bottom: endpoint picker, model picker, image thumbnails, input
    // row, then image options in image mode. Each optional block adds its own trailing spacer, so
    // a hidden block leaves no gap.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 12.dp)
    ) {
        // With no endpoints the whole picker and its spacer are left out, so the callback can
        // never be called with an id.
        if (endpoints.isNotEmpty()) {
            // Tapping the anchor flips the caller-owned flag, and the same flag drives the menu,
            // so the caller can also open or close it from outside.
            ExposedDropdownMenuBox(
                expanded = endpointExpanded.value,
                onExpandedChange = { endpointExpanded.value = !endpointExpanded.value },
                modifier = Modifier.fillMaxWidth()
            ) {
                // The label is looked up by id on each recomposition. A null id, or an id that no
                // longer matches any endpoint, leaves the field blank rather than failing.
                val currentEndpoint = endpoints.find { it.id == currentEndpointId }
                // Read-only with a no-op change handler: the field only shows the current name and
                // anchors the menu, so the keyboard cannot edit it.
                OutlinedTextField(
                    value = currentEndpoint?.name ?: "",
                    onValueChange = {},
                    readOnly = true,
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodySmall,
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = endpointExpanded.value) },
                    modifier = Modifier
                        .menuAnchor()
                        .fillMaxWidth()
                )
                // Dismissing by tapping outside only closes the menu and does not change the
                // selection.
                ExposedDropdownMenu(
                    expanded = endpointExpanded.value,
                    onDismissRequest = { endpointExpanded.value = false }
                ) {
                    // One item per endpoint in list order; choosing one reports its id and
                    // collapses the menu in the same click.
                    endpoints.forEach { endpoint ->
                        DropdownMenuItem(
                            text = { Text(endpoint.name) },
                            onClick = {
                                onEndpointChange(endpoint.id)
                                endpointExpanded.value = false
                            }
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
        }
        // The search text is remembered inside this branch, so if the model list becomes empty and
        // the block leaves composition, the search state is dropped. It starts blank again when
        // the list returns.
        if (availableModels.isNotEmpty()) {
            var modelSearch by remember { mutableStateOf("") }
            // Models matching the search text, case-insensitive
            val filteredModels = remember(availableModels, modelSearch) {
                // A blank search, including whitespace only, shows every model instead of
                // filtering on spaces.
                if (modelSearch.isBlank()) {
                    availableModels
                } else {
                    // Substring match ignoring case. For example, a search of "gpt" keeps "GPT-4o"
                    // and "my-gpt" but drops "claude". The list is recomputed only when the models
                    // or the search text change.
                    availableModels.filter { it.contains(modelSearch, ignoreCase = true) }
                }
            }
            // Collapsing through the anchor clears the search, so reopening starts from the full
            // list.
            ExposedDropdownMenuBox(
                expanded = modelExpanded.value,
                onExpandedChange = {
                    modelExpanded.value = !modelExpanded.value
                    if (!modelExpanded.value) modelSearch = ""
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                // One field does two jobs. While the menu is open it shows and edits the search
                // text, with the current model as a placeholder. While closed it shows the current
                // model name.
                OutlinedTextField(
                    value = if (modelExpanded.value) modelSearch else currentModel,
                    onValueChange = {
                        modelSearch = it
                        modelExpanded.value = true
                    },
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodySmall,
                    placeholder = { Text(currentModel) },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = modelExpanded.value) },
                    modifier = Modifier
                        .menuAnchor()
                        .fillMaxWidth()
                )
                // Every way the menu closes resets the search, keeping the closed field in step
                // with the current model.
                ExposedDropdownMenu(
                    expanded = modelExpanded.value,
                    onDismissRequest = {
                        modelExpanded.value = false
                        modelSearch = ""
                    }
                ) {
                    // An empty filter result shows an empty menu. Choosing a model reports it,
                    // closes the menu and clears the search, in that order.
                    filteredModels.forEach { model ->
                        DropdownMenuItem(
                            text = { Text(model) },
                            onClick = {
                                onModelChange(model)
                                modelExpanded.value = false
                                modelSearch = ""
                            }
                        )
                    }
                }
            }
            // Spacing below the model picker is only added when the picker is shown.
            Spacer(modifier = Modifier.height(6.dp))
        }
        // The thumbnail row appears only while at least one image is selected. Its entries come
        // straight from the shared list, so removals here are seen by the caller.
        if (selectedImageUris.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Index and URI come from the current list contents, and each thumbnail is redrawn
                // when the list changes.
                selectedImageUris.forEachIndexed { index, imageUri ->
                    Box(modifier = Modifier) {
                        // Each URI string is loaded by Coil as a 48dp rounded thumbnail.
                        AsyncImage(
                            model = imageUri,
                            contentDescription = null,
                            modifier = Modifier
                                .size(48.dp)
                                .clip(RoundedCornerShape(8.dp))
                        )
                        // The Box aligns children top-start by default, so this 20dp close button
                        // sits over the thumbnail's top-left corner. Removing the entry from the
                        // state list makes the row recompose without it.
                        IconButton(
                            onClick = { selectedImageUris.removeAt(index) },
                            modifier = Modifier.size(20.dp)
                        ) {
                            // The icon is kept at 14dp inside the 20dp button.
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp)
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(6.dp))
        }
        // --- Input row ---
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Opens the system content picker filtered to images. What happens with the chosen URI
            // is decided by the launcher's callback, not here.
            IconButton(
                onClick = { imagePickerLauncher.launch("image/*") },
                modifier = Modifier.size(36.dp)
            ) {
                // Icon buttons here pass no content description.
                Icon(imageVector = Icons.Default.AddPhotoAlternate, contentDescription = null)
            }
            // Same picker with no MIME filter, so any file type can be picked.
            IconButton(
                onClick = { filePickerLauncher.launch("*/*") },
                modifier = Modifier.size(36.dp)
            ) {
                // Attachment icon for the any-type file picker.
                Icon(imageVector = Icons.Default.AttachFile, contentDescription = null)
            }
            // Toggling image mode also forces image-edit mode off when leaving image mode, or when
            // no image is selected. For example, turning image mode on with two images selected
            // keeps edit mode as it was, while turning it on with none selected turns it off.
            IconButton(
                onClick = {
                    isImageMode.value = !isImageMode.value
                    if (!isImageMode.value || selectedImageUris.isEmpty()) onImageEditModeChange(false)
                },
                modifier = Modifier.size(36.dp)
            ) {
                // The icon's tint is the only sign of whether image mode is on.
                Icon(
                    imageVector = Icons.Default.Image,
                    contentDescription = null,
                    tint = if (isImageMode.value) {
                        // Primary colour marks image mode as on.
                        MaterialTheme.colorScheme.primary
                    } else {
                        // The muted colour marks image mode as off.
                        MaterialTheme.colorScheme.onSurfaceVariant
                    }
                )
            }
            // Small gap before the text field.
            Spacer(modifier = Modifier.width(4.dp))
            // Keyboard shows no action key (ImeAction.None), so a message is only sent with the
            // button. The weight lets the field fill the space the fixed-size buttons leave, and
            // the height is fixed at 44dp with up to two lines.
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it },
                modifier = Modifier
                    .weight(1f)
                    .height(44.dp),
                textStyle = MaterialTheme.typography.bodyMedium,
                placeholder = {
                    Text(
                        text = if (isImageMode.value) "描述要生成的图片" else "输入消息",
                        style = MaterialTheme.typography.bodyMedium
                    )
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.None),
                maxLines = 2,
                shape = RoundedCornerShape(22.dp),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    focusedIndicatorColor = MaterialTheme.colorScheme.primary,
                    unfocusedIndicatorColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.6f),
                    cursorColor = MaterialTheme.colorScheme.primary
                )
            )
            // Gap between the text field and the send or stop button.
            Spacer(modifier = Modifier.width(6.dp))
            // While a reply is loading, the send button is replaced by an always-enabled stop
            // button that drops focus and then asks the caller to stop.
            if (isLoading) {
                IconButton(
                    onClick = {
                        focusManager.clearFocus()
                        onStopGeneration()
                    },
                    modifier = Modifier.size(40.dp)
                ) {
                    // The stop icon shows only while loading.
                    Icon(imageVector = Icons.Default.Stop, contentDescription = null)
                }
            } else {
                // Enabling rule. In image-edit mode both a non-blank prompt and at least one image
                // are required. In plain image mode only a prompt is needed. In chat mode either
                // text or at least one attached file is enough, so files can be sent with no text.
                val canSend = if (isImageMode.value) {
                    if (isImageEditMode) {
                        text.value.isNotBlank() && selectedImageUris.isNotEmpty()
                    } else {
                        text.value.isNotBlank()
                    }
                } else {
                    text.value.isNotBlank() || selectedFileContents.isNotEmpty()
                }
                // Background repeats the enabling rule: primary when sendable, a faint overlay
                // otherwise. This condition, the enabled flag and the icon tint must be changed
                // together to stay consistent.
                val sendBackground = if (isImageMode.value) {
                    // Edit mode needs both a prompt and at least one image for the primary
                    // background.
                    if (isImageEditMode && text.value.isNotBlank() && selectedImageUris.isNotEmpty()) {
                        MaterialTheme.colorScheme.primary
                    } else if (!isImageEditMode && text.value.isNotBlank()) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        // Any other image-mode state gets the faint overlay.
                        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f)
                    }
                } else {
                    // Chat mode is written the other way round: faint only when the text is blank
                    // and no files are attached.
                    if (text.value.isBlank() && selectedFileContents.isEmpty()) {
                        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f)
                    } else {
                        // Any text or any attached file gives the primary background.
                        MaterialTheme.colorScheme.primary
                    }
                }
                // Focus is dropped first, then the request goes out, then the input is cleared.
                IconButton(
                    onClick = {
                        focusManager.clearFocus()
                        if (isImageMode.value) {
                            // The extra check on the image list guards the edit route. If edit
                            // mode is on but the list is empty, the click falls through to plain
                            // generation, though the enabling rule normally disables the button in
                            // that state.
                            if (isImageEditMode && selectedImageUris.isNotEmpty()) {
                                // Only the first selected image is sent for editing. The list is
                                // then cleared, removing any extra images too, and edit mode is
                                // switched off for the next prompt.
                                onEditImage(text.value, selectedImageUris.first())
                                selectedImageUris.clear()
                                // Edit mode is switched off after each edit request.
                                onImageEditModeChange(false)
                            } else {
                                // Generation passes only the prompt. Count and size are not passed
                                // here; the caller reads them from its own state.
                                onGenerateImage(text.value)
                            }
                        } else {
                            // toList() hands the callback a separate list, so clearing the shared
                            // attachments right after does not empty what was sent.
                            onSendMessage(text.value, selectedFileContents.toList())
                            // Attached file contents are used once per message and removed after
                            // sending.
                            selectedFileContents.clear()
                        }
                        text.value = ""
                    },
                    modifier = Modifier
                        .size(40.dp)
                        .background(sendBackground, CircleShape),
                    enabled = canSend
                ) {
                    // Icon tint uses the same rule: white on the primary background, dimmed
                    // otherwise.
                    val active = if (isImageMode.value) {
                        if (isImageEditMode) {
                            text.value.isNotBlank() && selectedImageUris.isNotEmpty()
                        } else {
                            text.value.isNotBlank()
                        }
                    } else {
                        text.value.isNotBlank() || selectedFileContents.isNotEmpty()
                    }
                    // A sparkle icon in image mode and a send arrow in chat mode.
                    Icon(
                        imageVector = if (isImageMode.value) Icons.Default.AutoAwesome else Icons.AutoMirrored.Filled.Send,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = if (active) Color.White else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                    )
                }
            }
        }
        // Image options appear only in image mode. They are laid out as a row with count and size
        // pickers, the edit-mode switch, and a warning line.
        if (isImageMode.value) {
            // Both pickers have weight 1, so they split the row width equally.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Count picker. The value shown is the caller's count, changed only through the
                // callback.
                ExposedDropdownMenuBox(
                    expanded = imageCountExpanded.value,
                    onExpandedChange = { imageCountExpanded.value = !imageCountExpanded.value },
                    modifier = Modifier.weight(1f)
                ) {
                    // Read-only field showing the count as text.
                    OutlinedTextField(
                        value = imageCount.toString(),
                        onValueChange = {},
                        readOnly = true,
                        singleLine = true,
                        textStyle = MaterialTheme.typography.bodySmall,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = imageCountExpanded.value) },
                        modifier = Modifier
                            .menuAnchor()
                            .fillMaxWidth()
                    )
                    // Dismissing keeps the current count.
                    ExposedDropdownMenu(
                        expanded = imageCountExpanded.value,
                        onDismissRequest = { imageCountExpanded.value = false }
                    ) {
                        // One item per offered count, in the order given.
                        imageCountOptions.forEach { count ->
                            DropdownMenuItem(
                                text = { Text(count.toString()) },
                                onClick = {
                                    onImageCountChange(count)
                                    imageCountExpanded.value = false
                                }
                            )
                        }
                    }
                }
                // Size picker, built the same way as the count picker but with string options.
                ExposedDropdownMenuBox(
                    expanded = imageSizeExpanded.value,
                    onExpandedChange = { imageSizeExpanded.value = !imageSizeExpanded.value },
                    modifier = Modifier.weight(1f)
                ) {
                    // Shows the caller's size string unchanged.
                    OutlinedTextField(
                        value = imageSize,
                        onValueChange = {},
                        readOnly = true,
                        singleLine = true,
                        textStyle = MaterialTheme.typography.bodySmall,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = imageSizeExpanded.value) },
                        modifier = Modifier
                            .menuAnchor()
                            .fillMaxWidth()
                    )
                    // Dismissing keeps the current size.
                    ExposedDropdownMenu(
                        expanded = imageSizeExpanded.value,
                        onDismissRequest = { imageSizeExpanded.value = false }
                    ) {
                        // Choosing a size reports it and collapses the menu.
                        imageSizeOptions.forEach { size ->
                            DropdownMenuItem(
                                text = { Text(size) },
                                onClick = {
                                    onImageSizeChange(size)
                                    imageSizeExpanded.value = false
                                }
                            )
                        }
                    }
                }
            }
            // Gap between the pickers and the edit-mode row.
            Spacer(modifier = Modifier.height(6.dp))
            // Label, switch and hint for image-edit mode.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Label for the switch.
                Text(
                    text = "图生图模式",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                // Gap between the label and the switch.
                Spacer(modifier = Modifier.width(8.dp))
                // The switch hands each change straight to the caller and can turn edit mode on
                // even with no image selected. The warning below covers that case.
                Switch(
                    checked = isImageEditMode,
                    onCheckedChange = { onImageEditModeChange(it) },
                    modifier = Modifier.size(36.dp, 20.dp)
                )
                // Gap before the hint text.
                Spacer(modifier = Modifier.width(8.dp))
                // Dimmed hint shown next to the switch.
                Text(
                    text = "上传图片后开启",
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Small gap before the optional warning.
            Spacer(modifier = Modifier.height(4.dp))
            // Shown exactly in the state where the enabling rule keeps send disabled in edit mode:
            // edit mode on with no selected image.
            if (isImageEditMode && selectedImageUris.isEmpty()) {
                // Error-coloured text so the missing image stands out.
                Text(
                    text = "请先上传一张图片用于图生图",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

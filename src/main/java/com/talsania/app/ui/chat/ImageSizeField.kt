/*
 * Renders a read-only text field showing the current image size, inside an exposed dropdown box
 * whose menu lists every size option. The expanded flag is shared state owned by the caller: the
 * trailing icon and the menu read it, and both dismissing the menu and picking an option set it to
 * false. A pick is reported through the change callback, and the field shows the new size only
 * when the caller passes it back in.
 */
package com.talsania.app.ui.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
private class ImageSizeField(
    private val imageSize: String,
    private val imageSizeExpanded: MutableState<Boolean>,
    private val imageSizeOptions: List<String>,
    private val onImageSizeChange: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
        // menuAnchor comes from the dropdown box scope, so the modifier is built inside that scope
        // to anchor the menu to this field.
        val imageSizeFieldModifier = with(scope) { Modifier.fillMaxWidth().menuAnchor() }
        val imageSizeFieldShape = RoundedCornerShape(12.dp)
        val imageSizeFieldColors = TextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surfaceContainer,
            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainer,
            focusedIndicatorColor = MaterialTheme.colorScheme.primary,
            unfocusedIndicatorColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f),
            focusedTextColor = MaterialTheme.colorScheme.onSurface,
            unfocusedTextColor = MaterialTheme.colorScheme.onSurface
        )
        val imageSizeTextStyle = MaterialTheme.typography.bodyMedium.copy(
            color = MaterialTheme.colorScheme.onSurface
        )
        OutlinedTextField(
            value = imageSize,
            onValueChange = {},
            modifier = imageSizeFieldModifier,
            readOnly = true,
            textStyle = imageSizeTextStyle,
            label = { Text("图片尺寸") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = imageSizeExpanded.value) },
            singleLine = true,
            shape = imageSizeFieldShape,
            colors = imageSizeFieldColors
        )
        // Reading the flag during composition means a change to it recomposes this and opens or
        // closes the menu.
        val imageSizeMenuExpanded = imageSizeExpanded.value
        // Remembered without keys, so the same dismiss lambda is kept across recompositions.
        val imageSizeMenuDismiss = remember {
            {
                imageSizeExpanded.value = false
                Unit
            }
        }
        with(scope) {
            ExposedDropdownMenu(
                expanded = imageSizeMenuExpanded,
                onDismissRequest = imageSizeMenuDismiss
            ) {
                // One item per option, in list order; each click handler is remembered keyed on
                // the callback and the option, so it is rebuilt only when either changes.
                imageSizeOptions.forEach { sizeOption ->
                    val imageSizeItemClick = remember(onImageSizeChange, sizeOption) {
                        {
                            onImageSizeChange(sizeOption)
                            // Runs after the callback, so the menu is still marked expanded while
                            // the choice is reported.
                            imageSizeExpanded.value = false
                            Unit
                        }
                    }
                    DropdownMenuItem(
                        text = { Text(sizeOption) },
                        onClick = imageSizeItemClick
                    )
                }
            }
        }
    }
}

/*
 * Defines the app's light Material 3 colour scheme, which AppTheme applies to its content, plus
 * two composables that draw images from local files. PersonaAvatar shows the file as a cropped
 * circle when the path names an existing file; otherwise it draws a gradient circle from brushFor,
 * keyed on the name, with the name's first letter. FullScreenImage fills its bounds with the
 * file's image and draws nothing when the file is absent.
 */
package com.talsania.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.io.File

// Chat style: violet brand colours on a light background.
val Ink = Color(0xFF17142B)
val Violet = Color(0xFF6C4CF1)
val VioletDeep = Color(0xFF4B2FD6)
val Lilac = Color(0xFFEDE7FF)
val Rose = Color(0xFFFF6F91)
val Paper = Color(0xFFF7F5FC)          // background
val Line = Color(0xFFE6E0F5)

/**
 * Maps the brand colours onto Material roles, so widgets that read MaterialTheme colours pick up
 * violet, rose and the Paper background.
 */
private val LightColors = lightColorScheme(
    primary = Violet, onPrimary = Color.White,
    primaryContainer = Lilac, onPrimaryContainer = VioletDeep,
    secondary = Rose, onSecondary = Color.White,
    background = Paper, onBackground = Ink,
    surface = Color.White, onSurface = Ink,
    surfaceVariant = Color(0xFFF2EEFB), onSurfaceVariant = Color(0xFF6D6588),
    error = Color(0xFFD93025),
    outline = Line, outlineVariant = Line
)

@Composable
fun AppTheme(content: @Composable () -> Unit) =
    MaterialTheme(colorScheme = LightColors, content = content)

// Picks one of a fixed set of gradients, stable for the same seed.
fun brushFor(seed: String): Brush {
    val palettes = listOf(
        listOf(Color(0xFF8E7BFF), Color(0xFFF3A0C8)),
        listOf(Color(0xFF6AC7E8), Color(0xFF8E7BFF)),
        listOf(Color(0xFFFFB47A), Color(0xFFFF6F91)),
        listOf(Color(0xFF7BE0C0), Color(0xFF4AA8E8)),
        listOf(Color(0xFFC99BFF), Color(0xFF7B6BFF))
    )
    // The modulo over the five palettes is taken before the sign is dropped, so every hash, the
    // smallest Int too, gives 0..4 and a given seed keeps its gradient; 7 or -7 gives 2.
    val i = (seed.hashCode() % palettes.size).let { if (it < 0) -it else it }
    return Brush.linearGradient(palettes[i])
}

@Composable
fun PersonaAvatar(path: String?, name: String, size: Dp, modifier: Modifier = Modifier) {
    // Size and circular clip are shared by both branches, so the image and the fallback circle
    // occupy the same shape.
    val m = modifier.size(size).clip(CircleShape)
    // A null path or a file that no longer exists both fall through to the letter avatar.
    if (path != null && File(path).exists()) {
        AsyncImage(model = File(path), contentDescription = name,
            modifier = m.background(Color(0xFFE9E3F7)), contentScale = ContentScale.Crop)
    } else {
        // No image: gradient circle with the first letter of the name.
        Box(m.background(brushFor(name.ifBlank { "?" })), contentAlignment = Alignment.Center) {
            // Text scales with the avatar: a 40 dp avatar gives 40 × 0.42 = 16.8 sp.
            Text(name.ifBlank { "?" }.take(1), color = Color.White,
                fontSize = (size.value * 0.42f).sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
fun FullScreenImage(path: String?, modifier: Modifier = Modifier) {
    // When there is no file, nothing is drawn, leaving whatever lies behind visible.
    if (path != null && File(path).exists()) {
        AsyncImage(model = File(path), contentDescription = null,
            modifier = modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    }
}

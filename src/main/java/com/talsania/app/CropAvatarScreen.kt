/*
 * Shows an image-cropping screen: the source bitmap is drawn behind a frame of fixed aspect ratio,
 * the user pinch-zooms and drags it, and the Done button maps the frame back to source pixels,
 * scales that region to outW×outH, saves it through Store and passes the file to onDone. The
 * gesture handler, the Canvas and the Done button all read the same userScale and offset state and
 * the same total = baseScale * userScale. Because of this, what is saved matches what is drawn.
 * Two thin wrappers fix the title, aspect, output size and prefix for avatars and backgrounds.
 */
package com.talsania.app

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlin.math.roundToInt

// ── 图片裁剪：通用实现 —— 双指缩放 + 拖动位移，输出固定长宽比 ──────────────

@Composable
fun CropImageScreen(
    sourcePath: String,
    title: String,
    aspect: Float,            // 输出 宽/高（头像 1f，背景 9/16）
    outW: Int,
    outH: Int,
    prefix: String,
    onCancel: () -> Unit,
    onDone: (File) -> Unit,
) {
    // Loaded once per sourcePath. A null result shows an error view whose only action is onCancel.
    val bmp = remember(sourcePath) { Store.loadBitmap(sourcePath, 2400) }
    if (bmp == null) {
        Box(
            Modifier.fillMaxSize().background(Color(0xFF0E0C18)),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("图片读取失败", color = Color(0xFFB9B2D6))
                TextButton(onClick = onCancel) { Text("返回", color = Violet) }
            }
        }
        return
    }
    // Converted once per bitmap, so recompositions during gestures reuse the same ImageBitmap.
    val imageBitmap = remember(bmp) { bmp.asImageBitmap() }
    // Multiplier on top of baseScale. 1 means the image just covers the frame.
    var userScale by remember { mutableFloatStateOf(1f) }
    // Pixel shift of the image away from its centred position, bounded by the pan limits in the
    // gesture handler.
    var offset by remember { mutableStateOf(Offset.Zero) }
    val density = LocalDensity.current

    Column(
        Modifier.fillMaxSize().background(Color(0xFF0E0C18)).windowInsetsPadding(WindowInsets.statusBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 顶栏
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = onCancel) { Text("取消", color = Color(0xFFB9B2D6), fontSize = 15.sp) }
            Text(title, color = Color.White, fontSize = 16.sp)
            // This invisible box sits opposite the Cancel button in the SpaceBetween row, keeping
            // the title roughly centred.
            Box(Modifier.size(64.dp, 1.dp))
        }

        // 裁剪区域
        BoxWithConstraints(
            Modifier.fillMaxWidth().weight(1f).padding(horizontal = 24.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Keeps 96dp below the frame for the hint and button. The frame starts at full width
            // and shrinks to fit the height. With aspect 9/16 and 360dp width the height would be
            // 640dp, so if maxBoxH is 500dp the frame becomes 281.25×500dp.
            val maxBoxH = maxHeight - 96.dp
            var boxWDp = maxWidth
            var boxHDp = boxWDp / aspect
            if (boxHDp > maxBoxH) { boxHDp = maxBoxH; boxWDp = boxHDp * aspect }
            val boxWpx = with(density) { boxWDp.toPx() }
            val boxHpx = with(density) { boxHDp.toPx() }
            // 该组件在原图坐标系中的「基础」缩放（满足短边覆盖）
            val baseScale = maxOf(boxWpx / bmp.width, boxHpx / bmp.height)
            // baseScale takes the larger ratio, so the image covers the frame. For example, a
            // 2000×1000 bitmap in a 1000×1000px frame gives max(0.5, 1.0) = 1.0. The height then
            // fits exactly and the width overflows by 1000px.
            val total = baseScale * userScale

            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    Modifier
                        .size(boxWDp, boxHDp)
                        .clip(RoundedCornerShape(18.dp))
                        .background(Color.Black)
                        .pointerInput(bmp, boxWpx, boxHpx) {
                            // The pointerInput keys restart this handler when the bitmap or frame
                            // size changes, so the captured boxWpx, boxHpx and bmp stay current.
                            // The lower zoom bound of 1 keeps the image from ever becoming smaller
                            // than the frame.
                            detectTransformGestures { _, pan, zoom, _ ->
                                userScale = (userScale * zoom).coerceIn(1f, 6f)
                                val scaled = userScale * baseScale
                                // 平移限位：图片不可小于画框内
                                val maxOx = maxOf(0f, (bmp.width * scaled - boxWpx) / 2f)
                                val maxOy = maxOf(0f, (bmp.height * scaled - boxHpx) / 2f)
                                // Clamped on every event using the new scale, so zooming out also
                                // pulls an earlier offset back inside the smaller bounds.
                                offset = Offset(
                                    (offset.x + pan.x).coerceIn(-maxOx, maxOx),
                                    (offset.y + pan.y).coerceIn(-maxOy, maxOy),
                                )
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Canvas(Modifier.fillMaxSize()) {
                        // The Canvas fills the frame, so this centres the scaled image in the
                        // frame and then shifts it by offset. This is the same formula the Done
                        // button inverts.
                        val dstX = (size.width - bmp.width * total) / 2f + offset.x
                        val dstY = (size.height - bmp.height * total) / 2f + offset.y
                        drawImage(
                            imageBitmap,
                            dstOffset = IntOffset(dstX.roundToInt(), dstY.roundToInt()),
                            dstSize = IntSize((bmp.width * total).roundToInt(), (bmp.height * total).roundToInt()),
                        )
                    }
                }
                Text("双指缩放 · 拖动调整位置", color = Color(0xFF8E86AD), fontSize = 12.sp,
                    modifier = Modifier.padding(top = 14.dp))
                // The Done button repeats the drawing position using boxWpx and boxHpx, then
                // divides by total to turn the frame's top-left corner and size into a source
                // rectangle, coerced to lie inside the bitmap.
                Button(
                    onClick = {
                        val dstX = (boxWpx - bmp.width * total) / 2f + offset.x
                        val dstY = (boxHpx - bmp.height * total) / 2f + offset.y
                        // 画框对应的原图矩形（反算）
                        val cropSrcX = (-dstX / total).roundToInt().coerceIn(0, bmp.width - 1)
                        val cropSrcY = (-dstY / total).roundToInt().coerceIn(0, bmp.height - 1)
                        val cropSrcW = (boxWpx / total).roundToInt().coerceAtMost(bmp.width - cropSrcX)
                        val cropSrcH = (boxHpx / total).roundToInt().coerceAtMost(bmp.height - cropSrcY)
                        if (cropSrcW > 0 && cropSrcH > 0) {
                            // Worked example: dstX = (1000 - 2000)/2 + 0 = -500 and total is 1, so
                            // cropSrcX = 500 and cropSrcW = 1000. The middle half of the width is
                            // cut out.
                            val cropped = Bitmap.createBitmap(bmp, cropSrcX, cropSrcY, cropSrcW, cropSrcH)
                            // The crop has the frame's aspect ratio, so stretching it to outW×outH
                            // changes its proportions only by rounding. Bitmap filtering smooths
                            // the resample.
                            val out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
                            val canvas = android.graphics.Canvas(out)
                            canvas.drawBitmap(
                                cropped,
                                android.graphics.Rect(0, 0, cropSrcW, cropSrcH),
                                android.graphics.Rect(0, 0, outW, outH),
                                android.graphics.Paint().apply { isFilterBitmap = true },
                            )
                            // If saving returns null, onDone is not called and the screen stays
                            // open.
                            Store.saveBitmap(out, prefix)?.let { onDone(it) }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(0.7f).padding(top = 18.dp).height(48.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Violet),
                ) { Text("完成", fontWeight = FontWeight.Bold, fontSize = 15.sp) }
            }
        }
        // Bottom spacing below the crop area.
        Box(Modifier.height(24.dp))
    }
}

/**
 * Produces a square 512×512 output saved with the "av" prefix.
 */
@Composable
fun CropAvatarScreen(sourcePath: String, onCancel: () -> Unit, onDone: (File) -> Unit) =
    CropImageScreen(sourcePath, "裁剪头像", 1f, 512, 512, "av", onCancel, onDone)

/**
 * Produces a portrait 9:16 output at 1080×1920 saved with the "bg" prefix.
 */
@Composable
fun CropBackgroundScreen(sourcePath: String, onCancel: () -> Unit, onDone: (File) -> Unit) =
    CropImageScreen(sourcePath, "裁剪背景", 9f / 16f, 1080, 1920, "bg", onCancel, onDone)

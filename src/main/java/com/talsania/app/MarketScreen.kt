/*
 * Builds the character market screen: a header with a refresh button, then a body that shows a
 * spinner, an error with retry, an empty message or a two-column card grid. The list comes from
 * Api.marketList through refresh, which writes the screen's state only through three setter
 * lambdas. Tapping a card sets selected, which opens a bottom sheet with the item's details. The
 * sheet's import button runs MarketImportAction, which saves the item as a persona, closes the sheet,
 * shows a toast and passes the new id to onAdd. The empty state's button calls onCreate.
 */
package com.talsania.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch

// Avatar that prefers a local bitmap, then a remote URL, and falls back to a placeholder icon.
@Composable
fun RemoteOrLocalAvatar(url: String?, localPath: String?, modifier: Modifier = Modifier, shape: Shape = RoundedCornerShape(20.dp)) {
    // Keyed on localPath, so the bitmap is loaded once per path and not on every recomposition;
    // 640 is passed unchanged to Store.loadBitmap.
    val localBitmap = remember(localPath) { Store.loadBitmap(localPath, 640) }
    // The gradient sits behind every branch, so it shows behind the icon and while a remote image
    // is still loading.
    Box(modifier = modifier.clip(shape).background(Brush.linearGradient(listOf(violet, lilac))), contentAlignment = Alignment.Center) {
        when {
            // A loaded local bitmap wins even when a URL is also given; the URL is tried only when
            // no bitmap came back.
            localBitmap != null -> Image(localBitmap.asImageBitmap(), null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // Both null and whitespace-only URLs fall to the placeholder icon instead of a network
            // request.
            url.isNullOrBlank() -> Icon(Icons.Default.Person, null, modifier = Modifier.size(32.dp), tint = Color.White)
            else -> AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
}

/**
 * Posting to the main looper lets callers show the toast from any thread; each call creates a
 * fresh Handler.
 */
fun toast(ctx: Context, msg: String) { Handler(Looper.getMainLooper()).post { Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show() } }
@JvmName("toastOn")
fun Context.toast(msg: String) = toast(this, msg)

// Shows the public character market grid and handles browsing, import, and empty/error states.
@Composable
fun MarketScreen(onAdd: (String) -> Unit, onCreate: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val itemsState = remember { mutableStateOf<List<MarketItem>>(emptyList()) }
    var items by itemsState
    // Starts true so the first frame shows the spinner before the launched fetch has run.
    val loadingState = remember { mutableStateOf(true) }
    val loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState
    // A non-null value both picks the item to show and is the sole condition that shows the bottom
    // sheet.
    val selectedState = remember { mutableStateOf<MarketItem?>(null) }
    var selected by selectedState
    // Drives the import button's label, colour and enabled state.
    val importingState = remember { mutableStateOf(false) }
    val importing by importingState

    // The Unit key makes this fetch run once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { MarketRefreshTask(loadingState, errorState, itemsState)() }

    Column(modifier = Modifier.fillMaxSize().background(paper)) {
        Row(modifier = Modifier.fillMaxWidth().padding(start = 22.dp, end = 12.dp, top = 20.dp, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("角色市场", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = ink)
                Text("其他人发布的人设，点开可以导入到自己这里", fontSize = 12.sp, color = ink.copy(alpha = 0.55f))
            }
            // Manual refresh runs in the composition's scope, so it is cancelled if the screen
            // leaves composition.
            IconButton(onClick = { scope.launch { MarketRefreshTask(loadingState, errorState, itemsState)() } }) { Icon(Icons.Default.Refresh, null, tint = ink) }
        }

        when {
            // Branch order matters: loading hides everything else, and an error hides the grid
            // even if items still holds the list from an earlier successful load.
            loading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = violet) }
            error != null -> Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("市场连不上", fontSize = 16.sp, color = ink, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(6.dp))
                    // error is a delegated state property, so it cannot be smart-cast here and
                    // needs the fallback.
                    Text(error ?: "", fontSize = 12.sp, color = ink.copy(alpha = 0.55f))
                    Spacer(Modifier.height(14.dp))
                    Text("重试", modifier = Modifier.clip(RoundedCornerShape(18.dp)).background(violet).clickable { scope.launch { MarketRetryTask(loadingState, errorState, itemsState)() } }.padding(horizontal = 22.dp, vertical = 9.dp), color = Color.White, fontSize = 14.sp)
                }
            }
            items.isEmpty() -> Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("市场里还没有角色", fontSize = 16.sp, color = ink, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(6.dp))
                    Text("你可以去个人页把喜欢的角色发布上来", fontSize = 12.sp, color = ink.copy(alpha = 0.55f))
                    Spacer(Modifier.height(14.dp))
                    Text("去创建角色", modifier = Modifier.clip(RoundedCornerShape(18.dp)).background(violet).clickable { onCreate() }.padding(horizontal = 22.dp, vertical = 9.dp), color = Color.White, fontSize = 14.sp)
                }
            }
            else -> LazyVerticalGrid(columns = GridCells.Fixed(2), contentPadding = PaddingValues(start = 18.dp, end = 18.dp, top = 8.dp, bottom = 90.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalArrangement = Arrangement.spacedBy(14.dp), modifier = Modifier.fillMaxSize()) {
                // Items are keyed by id so each card keeps its identity across refreshes; Compose
                // lazy layouts reject duplicate keys, so ids must be unique in the list.
                items(items.size, key = MarketItemsKeyAt({ it.id }, items), contentType = MarketItemsContentType({ null }, items)) { i ->
                    MarketItemCard(items[i], onOpen = MarketSelectAction(items[i], selectedState))
                }
            }
        }
    }

    // Skipping the partial state makes the sheet open straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Copying into a local val allows the smart cast, and the import coroutine keeps this item
    // even after selected is set to null.
    val shown = selected
    if (shown != null) {
        ModalBottomSheet(onDismissRequest = { selected = null }, sheetState = sheetState, containerColor = Color(0xFFF7F3FF)) {
            Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 22.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RemoteOrLocalAvatar(url = shown.avatarUrl, localPath = null, modifier = Modifier.size(64.dp), shape = RoundedCornerShape(50))
                    Spacer(Modifier.width(14.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(shown.name, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = ink)
                        // A blank author is replaced by a placeholder label; downloads is shown as
                        // is.
                        Text("by ${shown.author.ifBlank { "匿名" }} · 已导入 ${shown.downloads} 次", fontSize = 12.sp, color = ink.copy(alpha = 0.55f))
                    }
                }
                Spacer(Modifier.height(16.dp))
                Text("公开设定", fontSize = 12.sp, color = violetDeep, fontWeight = FontWeight.Medium)
                Spacer(Modifier.height(6.dp))
                // A blank public setting shows a placeholder sentence instead of empty space.
                Text(shown.publicSetting.ifBlank { "（TA 没有填写公开设定）" }, fontSize = 14.sp, color = ink, lineHeight = 21.sp)
                Spacer(Modifier.height(20.dp))
                // Disabling the click while importing keeps a second tap from starting another
                // import of the same item.
                Text(if (importing) "正在导入…" else "导入这个角色", modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(if (importing) violet.copy(alpha = 0.6f) else violet).clickable(enabled = !importing) {
                    scope.launch { MarketImportAction(importingState, shown, ctx, onAdd, selectedState)() }
                }.padding(vertical = 14.dp), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
                Spacer(Modifier.height(26.dp))
            }
        }
    }
}

/**
 * Shared by first load, the refresh icon and the retry button so all three follow the same state
 * order.
 */
internal suspend fun refresh(setLoad: (Boolean) -> Unit, setErr: (String?) -> Unit, setItems: (List<MarketItem>) -> Unit) {
    // Clearing the error first means a retry leaves the error screen; the loading flag has
    // priority over the other branches while the request runs.
    setLoad(true); setErr(null)
    // On failure items keep their previous value and only the error is set, using the exception
    // message or a fixed fallback when there is none.
    runCatching { Api.marketList() }.onSuccess { setItems(it) }.onFailure { setErr(it.message ?: "加载失败") }
    // Runs after success and after failure alike, so the spinner never stays up once the request
    // ends.
    setLoad(false)
}

/** MarketRefreshTask and MarketRetryTask hand the screen's states over as they are. */
internal suspend fun refresh(loading: MutableState<Boolean>, error: MutableState<String?>, items: MutableState<List<MarketItem>>) =
    refresh({ loading.value = it }, { error.value = it }, { items.value = it })

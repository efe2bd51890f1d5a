/*
 * Root holds the navigation state and chooses one screen per composition: the persona editor
 * first, then the persona detail, and otherwise the tabbed scaffold. On first composition it
 * prewarms the API, checks for an update, checks or restores activation through Api and Store, and
 * loads the model list if the store has none. A lifecycle observer repeats the prewarm (throttled)
 * and the update check each time the app returns to the foreground. Any update found is kept in
 * pendingUpdate and shown as a dialog over whichever screen is active.
 */
package com.talsania.app

import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.rounded.ArrowBackIosNew
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.launch

@Composable
fun Root() {
    // Tab index: 0 is chat, 1 is market, and any other value renders ProfileScreen.
    var tab by remember { mutableIntStateOf(0) }
    var editorOpen by remember { mutableStateOf(false) }
    // Persona handed to the editor: null on the add path from ProfileScreen, or the detail persona
    // on the edit path.
    var editing by remember { mutableStateOf<Persona?>(null) }
    // Only the id is kept. It is resolved against Store.personas on every composition, so a
    // persona missing from the store closes the detail view.
    var detailId by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // 切回前台：仅当距上次预热 20 秒以上才再次预热，避免每次切换都请求。
    val lifecycleOwner = LocalLifecycleOwner.current
    val ctx = LocalContext.current
    // Starts at the current time, so the ON_START that fires on first launch does not prewarm a
    // second time alongside the LaunchedEffect.
    val lastPrewarmAt = remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    // 有可用更新时暂存，非 null 即显示弹窗（关闭时置空）。
    var pendingUpdate by remember { mutableStateOf<AppVersion?>(null) }
    // Shared by the startup call and every ON_START call to checkUpdate, so both obey one throttle
    // window. It starts one window before 0, so the first check runs at once however long the
    // device has been up.
    val updateWindow = 6 * 60 * 60 * 1000L
    val lastUpdateCheck = remember { mutableLongStateOf(-updateWindow) }

    // 版本检查：每 6 小时最多一次。不阻塞启动，失败静默。
    // 有新版则展示弹窗；已显示时不重复叠加。
    fun checkUpdate() {
        val now = SystemClock.elapsedRealtime()
        // The window is 6*60*60*1000 = 21,600,000 ms. The timestamp is written before the request
        // runs, so a failed check still uses up the window.
        if (now - lastUpdateCheck.longValue < updateWindow) return
        lastUpdateCheck.longValue = now
        scope.launch {
            // An exception or a null result shows nothing.
            runCatching { checkForUpdate(ctx) }.getOrNull()?.let {
                // A dialog that is already pending is kept rather than replaced.
                if (pendingUpdate == null) pendingUpdate = it
            }
        }
    }

    // Keyed on the owner, so the observer moves if the owner changes. onDispose unregisters it
    // when Root leaves composition.
    DisposableEffect(lifecycleOwner) {
        val obs = LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_START) {
                val now = SystemClock.elapsedRealtime()
                // Example: last prewarm at 100,000 ms and now 115,000 ms gives a gap of 15,000,
                // which is not over 20,000, so no prewarm.
                if (now - lastPrewarmAt.longValue > 20_000L) {
                    lastPrewarmAt.longValue = now
                    scope.launch { Api.prewarm() }
                }
                // Called whether or not the prewarm ran; checkUpdate applies its own 6-hour limit.
                checkUpdate()
            }
        }
        lifecycleOwner.lifecycle.addObserver(obs)
        onDispose { lifecycleOwner.lifecycle.removeObserver(obs) }
    }

    // 启动时预热，并检查一次更新。
    // 激活状态：有本地 token 先验证，失败则清凭证；随后按硬件指纹从服务器恢复，
    // 恢复成功后再拉一次设备状态。模型列表为空时加载。
    LaunchedEffect(Unit) {
        // A prewarm failure is ignored. The timestamp is set after the prewarm finishes.
        runCatching { Api.prewarm() }
        lastPrewarmAt.longValue = SystemClock.elapsedRealtime()
        checkUpdate()

        // Any exception from verify or restore ends the activation steps here, but model loading
        // below still runs.
        runCatching {
            val token = Store.activationToken
            if (token != null) {
                val (valid, notice) = Api.verifyActivation(Store.deviceId, token, Store.hwId)
                // Leaves only the runCatching lambda, skipping the restore. Model loading still
                // follows.
                if (valid) return@runCatching
                Store.clearActivation(notice)
            }
            // 本地无 token 或刚被清：从服务器设备库恢复。
            val restored = restoreActivation(Store.hwId)
            if (restored != null) {
                // The server's device id (second) is adopted before its token (first) is saved.
                // Credits are cleared so stale values are not shown; the inner runCatching keeps a
                // deviceMe failure from undoing the restore.
                Store.useServerDeviceId(restored.second)
                Store.saveActivation(restored.first)
                Store.credits = null
                runCatching { Api.deviceMe()?.let { Store.applyDeviceMe(it) } }
            }
        }

        // Models are fetched only when the store is empty, so a list already loaded is never
        // refreshed here.
        if (Store.models.isNotEmpty()) return@LaunchedEffect
        Store.loadingModels = true
        // runCatching ensures loadingModels is reset below on both success and failure.
        val result = runCatching { loadModels() }
        result.getOrNull()?.let {
            Store.models.clear()
            Store.models.addAll(it)
            Store.modelError = null
            // Picks the entry with the same key from the fresh list. If there is none, the first
            // model is used via setModel; an empty list leaves the selection unchanged.
            val selected = Store.selectedModel?.let { m -> it.firstOrNull { item -> item.key == m.key } }
            if (selected != null) Store.selectedModel = selected else it.firstOrNull()?.let(Store::setModel)
        }
        // The message may be null, which clears modelError as well.
        result.exceptionOrNull()?.let { Store.modelError = it.message }
        Store.loadingModels = false
    }

    val detailPersona = Store.personas.firstOrNull { it.id == detailId }
    // 系统返回：关闭编辑器或详情，回到角色 tab。空闲时禁用以避免吞掉退出。
    BackHandler(enabled = editorOpen || detailPersona != null) {
        editorOpen = false
        editing = null
        detailId = null
        tab = 2
    }

    if (editorOpen) {
        // Saving makes the saved persona active and returns to whichever tab was current.
        PersonaEditorScreen(editing, { editorOpen = false; editing = null }) { persona ->
            Store.setActivePersona(persona.id)
            editorOpen = false
            editing = null
        }
    } else if (detailPersona != null) {
        PersonaDetailScreen(
            p = detailPersona,
            onBack = { detailId = null },
            onEdit = { editing = detailPersona; detailId = null; editorOpen = true },
            onSelect = { Store.setActivePersona(detailPersona.id); detailId = null; tab = 0 },
        )
    } else {
        Scaffold(
            bottomBar = {
                NavigationBar(containerColor = Color.White, tonalElevation = 0.dp) {
                    NavigationBarItem(
                        selected = tab == 0,
                        onClick = { tab = 0 },
                        icon = { Icon(Icons.AutoMirrored.Rounded.Chat, "聊天") },
                        label = { Text("聊天") },
                        colors = navColors(),
                    )
                    NavigationBarItem(
                        selected = tab == 1,
                        onClick = { tab = 1 },
                        icon = { Icon(Icons.Rounded.Explore, "市场") },
                        label = { Text("市场") },
                        colors = navColors(),
                    )
                    NavigationBarItem(
                        selected = tab == 2,
                        onClick = { tab = 2 },
                        icon = { Icon(Icons.Rounded.Person, "角色") },
                        label = { Text("角色") },
                        colors = navColors(),
                    )
                }
            },
            containerColor = Paper,
        ) { innerPadding ->
            Box(Modifier.fillMaxSize().padding(bottom = innerPadding.calculateBottomPadding())) {
                when (tab) {
                    0 -> ChatScreen(onRoleSettings = { tab = 2 })
                    // Adding from the market activates that persona and switches to chat. Create
                    // only switches to the persona tab.
                    1 -> MarketScreen(
                        onAdd = { id -> Store.setActivePersona(id); tab = 0 },
                        onCreate = { tab = 2 },
                    )
                    else -> ProfileScreen(onAdd = { editing = null; editorOpen = true }, onOpen = { detailId = it.id })
                }
            }
        }
    }

    // 新版本弹窗：覆盖在主界面之上。
    pendingUpdate?.let { ver ->
        // The installed version code is read on each composition while the dialog is showing.
        UpdateDialog(info = ver, currentVersionCode = ctx.installedVersionCode(), onDismiss = { pendingUpdate = null })
    }
}

/**
 * One colour set shared by all three items; unselected icon and label use the same grey.
 */
@Composable
fun navColors(): NavigationBarItemColors = NavigationBarItemDefaults.colors(
    selectedIconColor = Violet,
    selectedTextColor = Violet,
    indicatorColor = Lilac,
    unselectedIconColor = Color(0xFF9A93B2),
    unselectedTextColor = Color(0xFF9A93B2),
)

/**
 * Shows a fixed header with a circular back button above PersonaDetailContent. The header scrolls
 * with the content, and the 44 dp top padding leaves room above it.
 */
@Composable
fun PersonaDetailScreen(p: Persona, onBack: () -> Unit, onEdit: () -> Unit, onSelect: () -> Unit) {
    Box(Modifier.fillMaxSize().background(Paper)) {
        // 系统返回由外层 Root 的 BackHandler 处理。
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Row(Modifier.fillMaxWidth().padding(start = 8.dp, top = 44.dp, end = 16.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The circle clip shapes both the click area and its ripple.
                Box(Modifier.size(38.dp).clip(CircleShape).clickable { onBack() }, Alignment.Center) {
                    Icon(Icons.Rounded.ArrowBackIosNew, "返回", Modifier.size(19.dp), Ink)
                }
                Text("角色设定", Modifier.weight(1f).padding(start = 6.dp), Ink, 17.sp)
            }
            Spacer(Modifier.size(6.dp))
            PersonaDetailContent(p = p, onEdit = onEdit, onSelect = onSelect)
        }
    }
}

package com.talsania.app

// 应用版本信息。
data class AppVersion(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val size: Long,
    val changelog: String,
    val force: Boolean,
    val minVersionCode: Int
)

package com.talsania.app

// 市场条目。
data class MarketItem(
    val id: Int,
    val name: String,
    val gender: String,
    val publicSetting: String,
    val avatarUrl: String?,
    val backgroundUrl: String?,
    val downloads: Int,
    val author: String,
    val authorAvatar: String?
)

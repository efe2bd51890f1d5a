/*
 * Immutable holder of three free-text fields; isEmpty and summary derive display state from them,
 * treating blank or whitespace-only text as unset.
 */
package com.talsania.app

/** "主" 设定 —— 名字 / 性别 / 设定三项基础信息.
 *
 *  字段语义:
 *    - name:    "主"的名字(空串 = 未设)
 *    - gender:  性别(自由文本, 空串 = 未设)
 *    - setting: 其它基础设定(自由文本, 空串 = 未设)
 */
data class MasterProfile(
    val name: String = "",
    val gender: String = "",
    val setting: String = "",
) {
    /** 是否全空. */
    val isEmpty: Boolean
        get() = name.isBlank() && gender.isBlank() && setting.isBlank()

    /** 展示用摘要: 合并非空的名字与性别; 全空为 "未设置", 只有设定时为 "已设置". */
    val summary: String
        get() {
            if (isEmpty) return "未设置"
            val parts = mutableListOf<String>()
            if (name.isNotBlank()) parts.add(name)
            if (gender.isNotBlank()) parts.add(gender)
            // Name "A" with blank gender gives "A"; with only setting filled, parts stays empty
            // and the fixed set label is returned.
            return if (parts.isEmpty()) "已设置" else parts.joinToString(" · ")
        }
}

/*
 * Describes one selectable model; derived properties give an identity key, a short name, a sort
 * rank and a price badge.
 */
package com.talsania.app

import java.util.Locale

/** 一个可选模型.
 *  provider / providerLabel: 服务商标识与展示名; model: 模型名.
 *  priceIn/priceOut: 参考单价, 仅用于展示与排序; 0 = 未知.
 *  textOnly: 仅文字模型. */
data class ModelOption(
    val provider: String,
    val providerLabel: String,
    val model: String,
    val priceIn: Double = 0.0,
    val priceOut: Double = 0.0,
    val textOnly: Boolean = false,
    /** 该模型支持的 reasoning_effort 档位; 空列表 = 不支持. */
    val reasoningEfforts: List<String> = emptyList(),
) {
    /**
     * Provider and model joined by '|', so the same model name under different providers stays
     * distinct.
     */
    val key: String get() = "$provider|$model"
    /**
     * Text after the last '/', or the whole name when there is none: "a/b" gives "b".
     */
    val short: String get() = model.substringAfterLast('/')
    /** 输入+输出单价合计. 两价都非正 (价格未知) 视为最贵. */
    val priceRank: Double get() = if (!(priceIn > 0.0) && !(priceOut > 0.0)) Double.MAX_VALUE else priceIn + priceOut

    /** 价格角标文案 — "$in/$out". 两价都非正 (未知型号) 返空.
     *  去掉末尾多余的 0 与小数点, 小于 1 的价用 3 位:  0.28→"$0.28", 2.1→"$2.1". */
    val priceLabel: String get() {
        if (!(priceIn > 0.0) && !(priceOut > 0.0)) return ""
        fun trim(v: Double): String {
            val s = if (v >= 1) "%.2f".format(Locale.ROOT, v) else "%.3f".format(Locale.ROOT, v)
            // Zeros go first, then the dot: 2.10 becomes "2.1", 3.00 becomes "3".
            return s.trimEnd('0').trimEnd('.')
        }
        return "$${trim(priceIn)}/$${trim(priceOut)}"
    }
}

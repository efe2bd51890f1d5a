package com.talsania.app

// 设备的积分与费用配置。
data class DeviceMe(val credits: Int, val creditsUsed: Int, val costs: Map<String, Int>)

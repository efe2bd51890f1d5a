package com.talsania.app

// 后端错误文案
class ApiError(val status: Int, val detail: String) : Exception(detail)

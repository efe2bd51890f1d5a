package com.talsania.app

// Lowercase names used by the screens.
val ink get() = Ink
val violet get() = Violet
val violetDeep get() = VioletDeep
val lilac get() = Lilac
val rose get() = Rose
val paper get() = Paper
val line get() = Line

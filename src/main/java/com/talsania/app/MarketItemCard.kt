/*
 * One card of the market grid: the item's avatar, name, gender, the start of its public setting,
 * and its author with the author's avatar and the import count. Tapping the card calls onOpen.
 */
package com.talsania.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun MarketItemCard(item: MarketItem, onOpen: () -> Unit) {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Color.White).clickable { onOpen() }.padding(10.dp)) {
        RemoteOrLocalAvatar(url = item.avatarUrl, localPath = null, modifier = Modifier.fillMaxWidth().aspectRatio(1f))
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(item.name, Modifier.weight(1f), color = ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (item.gender.isNotBlank()) Text(item.gender, Modifier.clip(RoundedCornerShape(8.dp)).background(lilac).padding(horizontal = 6.dp, vertical = 1.dp), color = violetDeep, fontSize = 11.sp)
        }
        Text(item.publicSetting.ifBlank { "（TA 没有填写公开设定）" }, color = ink.copy(alpha = 0.6f), fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, lineHeight = 17.sp)
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            RemoteOrLocalAvatar(url = item.authorAvatar, localPath = null, modifier = Modifier.size(18.dp), shape = RoundedCornerShape(50))
            Spacer(Modifier.width(5.dp))
            Text(item.author.ifBlank { "匿名" }, Modifier.weight(1f), color = ink.copy(alpha = 0.55f), fontSize = 11.sp, maxLines = 1)
            Text("${item.downloads} 导入", color = ink.copy(alpha = 0.45f), fontSize = 11.sp)
        }
    }
}

// Stand-in for Huawei Game Service's player entities (com.huawei.hms.jos.games.player), which no registry serves.
package com.huawei.hms.jos.games.player

class Player(val playerId: String)

/** Whether the player is an adult, and the minutes played today. */
class PlayerExtraInfo(val isAdult: Boolean, val playerDuration: Int)

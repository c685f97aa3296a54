/*
 * Sends reward and sync requests to PacketHandlerImpl, which @ExpectPlatform lets Architectury
 * supply per platform; in the Fabric implementation only sendRewardPacket does anything.
 */
package solnotro.network

import dev.architectury.injectables.annotations.ExpectPlatform

import solnotro.network.fabric.PacketHandlerImpl

import kotlin.jvm.JvmStatic

object PacketHandler {
    @JvmStatic @ExpectPlatform
    fun sendRewardPacket(playerName: String, score: Int, gameId: String, extra: Map<String, Int>? = null) {
        PacketHandlerImpl.sendRewardPacket(playerName, score, gameId, extra)
    }

    @JvmStatic @ExpectPlatform
    fun sendSyncPacket(playerName: String, score: Int) {
        PacketHandlerImpl.sendSyncPacket(playerName, score)
    }

    @JvmStatic @ExpectPlatform
    fun sendLocalSync() {
        PacketHandlerImpl.sendLocalSync()
    }
}

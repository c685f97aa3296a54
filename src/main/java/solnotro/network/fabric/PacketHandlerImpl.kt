package solnotro.network.fabric

import solnotro.fabric.client.FabricClientPacketHandler

import kotlin.jvm.JvmStatic

/**
 * On Fabric only reward packets are forwarded. Both sync methods do nothing.
 */
object PacketHandlerImpl {
    @JvmStatic
    fun sendRewardPacket(playerName: String, score: Int, gameId: String, extra: Map<String, Int>?) {
        // Encaminha para o handler de cliente do Fabric
        FabricClientPacketHandler.sendRewardPacket(playerName, score, gameId, extra)
    }

    @JvmStatic fun sendSyncPacket(playerName: String, score: Int) {
        // Sem efeito no Fabric
    }

    @JvmStatic
    fun sendLocalSync() {
        // Sem efeito no Fabric
    }
}

// Stand-in for Fabric API's PacketSender: handed to receivers and join listeners; the project
// sends through ClientPlayNetworking and ServerPlayNetworking instead.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}

package name.modid.mixin.client;

import com.cobblemon.mod.common.client.net.battle.BattleMessageHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;

import name.modid.client.BattleMessageSubscriber;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands each battle message packet's texts, with their translation keys and arguments, to BattleMessageSubscriber
 * before Cobblemon turns them into display lines.
 */
@Mixin(value = BattleMessageHandler.class, remap = false)
public class BattleMessageHandlerMixin {

    @Inject(method = "handle(Lcom/cobblemon/mod/common/net/messages/client/battle/BattleMessagePacket;Lnet/minecraft/class_310;)V", at = @At("HEAD"), remap = false)
    private void battleExtras$readMessages(BattleMessagePacket packet, class_310 client, CallbackInfo ci) {
        BattleMessageSubscriber.onBattleMessages(packet.getMessages());
    }
}

// Stand-in for Cobblemon 1.7's ClientBattle: the battle as the client sees it, two sides and the action requests;
// once every request is answered, the answers go to the server.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.CobblemonNetwork;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.net.messages.server.battle.BattleSelectActionsPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClientBattle {
    private final UUID battleId;
    private final BattleFormat battleFormat;
    private final ClientBattleSide side1 = new ClientBattleSide();
    private final ClientBattleSide side2 = new ClientBattleSide();
    private final List<SingleActionRequest> pendingActionRequests = new ArrayList<>();
    private final ClientBattleMessageQueue messages = new ClientBattleMessageQueue();
    private boolean isPvW;
    private boolean isPvP;
    private boolean spectating;
    private boolean minimised;
    private boolean mustChoose;

    public ClientBattle(UUID battleId, BattleFormat battleFormat) {
        this.battleId = battleId;
        this.battleFormat = battleFormat;
        side1.setBattle(this);
        side2.setBattle(this);
    }

    public UUID getBattleId() {
        return battleId;
    }

    public BattleFormat getBattleFormat() {
        return battleFormat;
    }

    public ClientBattleSide getSide1() {
        return side1;
    }

    public ClientBattleSide getSide2() {
        return side2;
    }

    public ClientBattleSide[] getSides() {
        return new ClientBattleSide[] {side1, side2};
    }

    public List<SingleActionRequest> getPendingActionRequests() {
        return pendingActionRequests;
    }

    public ClientBattleMessageQueue getMessages() {
        return messages;
    }

    public SingleActionRequest getFirstUnansweredRequest() {
        return pendingActionRequests.stream().filter(r -> r.getResponse() == null).findFirst().orElse(null);
    }

    public void checkForFinishedChoosing() {
        if (getFirstUnansweredRequest() != null) return;
        mustChoose = false;
        CobblemonNetwork.INSTANCE.sendToServer(new BattleSelectActionsPacket(battleId,
                pendingActionRequests.stream().map(SingleActionRequest::getResponse).toList()));
        pendingActionRequests.clear();
    }

    public boolean isPvW() {
        return isPvW;
    }

    public void setPvW(boolean pvW) {
        isPvW = pvW;
    }

    public boolean isPvP() {
        return isPvP;
    }

    public void setPvP(boolean pvP) {
        isPvP = pvP;
    }

    public boolean getSpectating() {
        return spectating;
    }

    public void setSpectating(boolean spectating) {
        this.spectating = spectating;
    }

    public boolean getMinimised() {
        return minimised;
    }

    public void setMinimised(boolean minimised) {
        this.minimised = minimised;
    }

    public boolean getMustChoose() {
        return mustChoose;
    }

    public void setMustChoose(boolean mustChoose) {
        this.mustChoose = mustChoose;
    }
}

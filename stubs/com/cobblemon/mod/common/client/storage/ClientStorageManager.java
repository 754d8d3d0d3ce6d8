// Stand-in for Cobblemon 1.7's ClientStorageManager: the player's party as the client holds it, and the party slot
// selected in the HUD.
package com.cobblemon.mod.common.client.storage;

public class ClientStorageManager {
    private ClientParty party = new ClientParty();
    private int selectedSlot = -1;

    public ClientParty getParty() {
        return party;
    }

    public void setParty(ClientParty party) {
        this.party = party;
    }

    public int getSelectedSlot() {
        return selectedSlot;
    }

    public void setSelectedSlot(int selectedSlot) {
        this.selectedSlot = selectedSlot;
    }
}

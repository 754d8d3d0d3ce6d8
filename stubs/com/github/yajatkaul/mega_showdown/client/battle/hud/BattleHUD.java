// Stand-in for Mega Showdown's BattleHUD: its memory of the battlers it has drawn, by their UUID. Only Mega Showdown's
// own HUD fills it; it is not rebuilt here, so the memory stays empty.
package com.github.yajatkaul.mega_showdown.client.battle.hud;

import com.github.yajatkaul.mega_showdown.client.battle.storage.BattlePokemonMemory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class BattleHUD {
    private static final Map<UUID, BattlePokemonMemory> memory = new HashMap<>();

    private BattleHUD() {
    }
}

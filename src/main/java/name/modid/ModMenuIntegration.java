package name.modid;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import name.modid.client.BattleExtrasConfigScreen;

/**
 * Mod Menu entrypoint: its "Config" button opens the mod's config screen.
 */
public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return BattleExtrasConfigScreen::new;
    }
}

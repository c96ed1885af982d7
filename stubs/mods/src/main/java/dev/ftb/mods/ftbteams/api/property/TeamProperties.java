// Optional-mod stand-in: FTB Teams' standard team properties, written from the mod's callers.
package dev.ftb.mods.ftbteams.api.property;

import dev.ftb.mods.ftblibrary.icon.Color4I;

public final class TeamProperties {
    public static final TeamProperty<String> DISPLAY_NAME = new TeamProperty<>("ftbteams:display_name", "");
    public static final TeamProperty<String> DESCRIPTION = new TeamProperty<>("ftbteams:description", "");
    public static final TeamProperty<Color4I> COLOR = new TeamProperty<>("ftbteams:color", Color4I.rgb(255, 255, 255));

    private TeamProperties() {
    }
}

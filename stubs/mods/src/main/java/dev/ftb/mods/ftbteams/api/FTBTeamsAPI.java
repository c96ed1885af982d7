// Optional-mod stand-in: FTB Teams' API entry (FTBTeamsAPI.api()), written from the mod's callers.
package dev.ftb.mods.ftbteams.api;

public final class FTBTeamsAPI {
    private static final API INSTANCE = new API();

    private FTBTeamsAPI() {
    }

    public static API api() {
        return INSTANCE;
    }

    public static final class API {
        private volatile TeamManager manager;

        public boolean isManagerLoaded() {
            return manager != null;
        }

        public TeamManager getManager() {
            TeamManager current = manager;
            if (current == null) {
                throw new IllegalStateException("FTB Teams manager is not loaded (no server running)");
            }
            return current;
        }

        /** Stand-in: a manager is loaded while a server runs (set on start, cleared on stop). */
        public void setManager(TeamManager manager) {
            this.manager = manager;
        }
    }
}

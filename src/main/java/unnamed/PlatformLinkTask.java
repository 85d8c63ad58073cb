package unnamed;

import main.GameMIDlet;

class PlatformLinkTask implements Runnable {
    final MainScreen owner;

    PlatformLinkTask(MainScreen owner) {
        this.owner = owner;
    }

    /**
     * Any failure of the platform request is only printed and never reported to the caller.
     */
    public void run() {
        try {
            owner.display.platformRequest(GameMIDlet.unityGameCatalog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package uts.sdk.modules.zasPipManager;

public final class R {

    private R() {
    }
}

package uts.sdk.modules.tuikitAtomicX;

public final class R {

    private R() {
    }
}

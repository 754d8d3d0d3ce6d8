/*
 * Supplies the loader name as a static constant, queried without creating an instance.
 */
package architectury_inject_cobblemonbattleextras_common_e16956c10e374a7bad49f314ee893d25_58fbf5bda4a9024a1df5e23cda8b7cf4997e5281b779812daf796d96363b0e68cobblemonbattleextrascommon11347devjar;

public final class PlatformMethods {
    /**
     * Identifies the loader this build targets.
     */
    public static String getCurrentTarget() {
        // Hard-coded literal, so every call returns the same value.
        return "fabric";
    }

}

/*
 * Returns the platform target as the fixed string "fabric"; nothing is checked at runtime.
 */
package architectury_inject_ludiac_common_ca1e9f14f83842f1920f3cc4dd0ea33e_8180cda735901e542c9510fe5ab7db0cfd5b051358c22313abc34d7975eb165bLudiaccommon20devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}

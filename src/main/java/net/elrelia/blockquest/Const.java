/*
 * Shared tuning constants: four reload or fetch intervals and the ordered names of the four tiers.
 */
package net.elrelia.blockquest;

public class Const {
    public static final int InterstitialReloadInterval = 60;
    public static final int CreditFetchInterval = 60;
    public static final int RewardedVideoReloadInterval = 30;
    public static final int IAPPriceFetchInterval = 60;
    public static final String[] Tiers = new String[] {"bronze", "silver", "gold", "platinum"};
}

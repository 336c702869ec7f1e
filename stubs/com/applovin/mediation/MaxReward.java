// Stand-in for AppLovin MAX's MaxReward: what the user earned by watching a rewarded ad.
package com.applovin.mediation;

/**
 * Empty here; MAX's reward has getLabel and getAmount.
 */
public class MaxReward {
}

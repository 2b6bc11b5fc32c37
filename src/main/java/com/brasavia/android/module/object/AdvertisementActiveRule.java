package com.brasavia.android.module.object;

/**
 * A display rule of an ad that is switched on (its value is not "0"), e.g.
 * "show_after_x_articles" = "3" for the ad named mAdName.
 */
public class AdvertisementActiveRule {

    private final String mAdName;
    private final String mRuleName;
    private final String mRuleValue;

    public AdvertisementActiveRule(String adName, String ruleName, String ruleValue) {
        mAdName = adName;
        mRuleName = ruleName;
        mRuleValue = ruleValue;
    }

    public String getmAdName() {
        return mAdName;
    }

    public String getmRuleName() {
        return mRuleName;
    }

    public String getmRuleValue() {
        return mRuleValue;
    }
}

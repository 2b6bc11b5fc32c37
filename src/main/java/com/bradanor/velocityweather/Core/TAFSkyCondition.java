package com.bradanor.velocityweather.Core;

/**
 * This class contains all information for sky conditions forecasted inside a TAF Forecast.
 */
public class TAFSkyCondition {
    /**
     * All three fields are null until set, so getSkyCover, getCloudType and getBase may each
     * return null. CloudType has only three constants, so a layer of none of those types keeps
     * cloudType null.
     */
    private SkyCover skyCover;
    private CloudType cloudType;
    private DataValue base;

    /**
     * Constructs an empty TAF Sky Condition.
     */
    public TAFSkyCondition() {
    }

    /**
     * This enumerator represents the different coverage types for a TAF Forecast.
     */
    public enum SkyCover {
        /**
         * This sky cover corresponds to no significant clouds.
         */
        NSC,
        /**
         * This sky cover corresponds to no clouds detected.
         */
        SKC,
        /**
         * This sky cover corresponds to no clouds below 12,000 feet.
         */
        CLR,
        /**
         * This sky cover corresponds to few clouds.
         */
        FEW,
        /**
         * This sky cover corresponds to scattered clouds.
         */
        SCT,
        /**
         * This sky cover corresponds to broken clouds.
         */
        BKN,
        /**
         * This sky cover corresponds to overcast clouds.
         */
        OVC,
        /**
         * This sky cover corresponds to obscured sky.
         */
        OVX
    }

    /**
     * This enumerator represents the different cloud types for a TAF Forecast.
     */
    public enum CloudType {
        /**
         * This cloud type corresponds to cumulonimbus.
         */
        CB,
        /**
         * This cloud type corresponds to cumulus.
         */
        CU,
        /**
         * This cloud type corresponds to towering cumulus.
         */
        TCU
    }

    /**
     * Sets the sky cover.
     *
     * @param skyCover The sky cover of this TAF Sky Condition.
     */
    @Deprecated
    public void setSkyCover(SkyCover skyCover) {
        // Any SkyCover constant is accepted with any base. Nothing here ties clear-sky values such
        // as SKC or CLR to a missing base, or requires a base for layered covers.
        this.skyCover = skyCover;
    }

    /**
     * Sets the cloud type.
     *
     * @param cloudType The cloud type of this TAF Sky Condition.
     */
    @Deprecated
    public void setCloudType(CloudType cloudType) {
        this.cloudType = cloudType;
    }

    /**
     * Sets the base of this sky condition.
     *
     * @param base A value that matches the base of this sky condition.
     */
    @Deprecated
    public void setBase(DataValue base) {
        this.base = base;
    }

    /**
     * Retrieves the TAF Sky cover.
     *
     * @return The TAF Sky cover.
     */
    public SkyCover getSkyCover() {
        return skyCover;
    }

    /**
     * Retrieves the base of this sky condition.
     *
     * @return The base of this sky condition.
     */
    public DataValue getBase() {
        return base;
    }

    /**
     * Retrieves the cloud type.
     *
     * @return The cloud type.
     */
    public CloudType getCloudType() {
        return cloudType;
    }
}

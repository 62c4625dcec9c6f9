/*
 * Holds the worklog estimate adjustment settings. The getters enforce the mode: the adjust mode
 * falls back to AUTO, and each value is returned only under the mode it belongs to.
 */
package com.elmevik.flyzuki.entities;

public class EstimationDTO {

    private AdjustEstimateOptions adjustEstimate;
    private String newEstimate;
    private String reducedBy;

    //getters

    public AdjustEstimateOptions getAdjustEstimate() {
        // A null mode reads as AUTO.
        return adjustEstimate == null ? AdjustEstimateOptions.AUTO : adjustEstimate;
    }

    public String getNewEstimate() {
        // Example: with mode MANUAL, reducedBy "2h" and newEstimate "5h", getReducedBy returns
        // "2h" and getNewEstimate returns null.
        return getAdjustEstimate().equals(AdjustEstimateOptions.NEW) ? newEstimate : null;
    }

    public String getReducedBy() {
        return getAdjustEstimate().equals(AdjustEstimateOptions.MANUAL) ? reducedBy : null;
    }

    //setters

    public void setAdjustEstimate(AdjustEstimateOptions adjustEstimate) {
        this.adjustEstimate = adjustEstimate;
    }

    public void setNewEstimate(String newEstimate) {
        this.newEstimate = newEstimate;
    }

    public void setReducedBy(String reducedBy) {
        this.reducedBy = reducedBy;
    }

    public enum AdjustEstimateOptions {
        AUTO("auto"), MANUAL("manual"), LEAVE("leave"), NEW("new");

        private final String option;

        AdjustEstimateOptions(String option) {
            this.option = option;
        }

        /**
         * toString gives the lowercase option string, not the constant name.
         */
        @Override
        public String toString() {
            return option;
        }
    }
}

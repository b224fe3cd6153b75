/*
 * Stand-in for the DU ad SDK's AdError (com.duapps.ad), which no registry serves.
 */
package com.duapps.ad;

public class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}

/* Stand-in for Daum AdAM's ad error (an ad service, not rebuilt). */
package net.daum.adam.publisher.impl;

public enum AdError {
    NO_AD
}

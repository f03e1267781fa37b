// Stand-in for MoEngage's UserGender.
package com.moengage.core.i;

public enum UserGender {
    MALE, FEMALE
}

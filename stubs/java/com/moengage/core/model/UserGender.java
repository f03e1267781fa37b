// Stand-in for MoEngage's UserGender.
package com.moengage.core.model;

public enum UserGender {
    MALE, FEMALE
}

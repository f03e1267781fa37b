// Stand-in for MoEngage's UserGender under its renamed name.
package com.moengage.core.i;

public enum c_2 {
    MALE, FEMALE
}

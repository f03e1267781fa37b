// Renamed camera preview filter of the duet recorder (a GL shader); the preview renderer is a
// stand-in, so the filter holds nothing.
package com.lantelix.tv.i.a;

public class q {
}

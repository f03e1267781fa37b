// Camera preview filter of the duet recorder (a GL shader), the 17th of its filter list; the preview
// renderer is a stand-in, so the filter holds nothing.
package com.lantelix.tv.filter;

public class DuetCameraFilter17 {
}

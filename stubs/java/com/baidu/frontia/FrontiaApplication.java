/* Stand-in for the Baidu Frontia push SDK (not served by any registry): initialisation does nothing. */
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

	public static void initFrontiaApplication(Context context) {
	}
}

/*
 * Maps an industry id to a category drawable: it takes the parent code from ReadLoaclDbFile and
 * subtracts 53 to index a table of 13 icons, returning -1 otherwise.
 */
package com.evrovex.we_linked.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrovex.we_linked.R;

public class JobIconUtil {

	/**
	 * 获取职业图标 id
	 * @param context
	 * @param industryId
	 * @return
	 */
	public static int getJobIconResId(Context context , String industryId) {
		String codeStr = ReadLoaclDbFile.getIndustryParentCode(industryId);
		int code = -1;
		//对应关系 ： 职业图标和 图标的code的对应关系
		int[] codeToIconResId = {
								  R.drawable.job_category_it,
								  R.drawable.job_category_finance,
								  R.drawable.job_category_building,
								  R.drawable.job_category_sale,
								  R.drawable.job_category_clothing,
								  R.drawable.job_category_art,
								  R.drawable.job_category_biology,
								  R.drawable.job_category_logistics,
								  R.drawable.job_category_service,
								  R.drawable.job_category_education,
								  R.drawable.job_category_environment,
								  R.drawable.job_category_institution,
								  R.drawable.job_category_agriculture
								};
		if (!TextUtils.isEmpty(codeStr)) {
			try {
				code = Integer.parseInt(codeStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Example: parent code "53" gives index 0 (job_category_it) and "65" gives 12
			// (agriculture); an unparsable code stays -1, becomes -54 and, like "66", falls
			// through to -1.
			code = code - 53;
			if (code >= 0 && code < codeToIconResId.length) {
				return codeToIconResId[code];
			}
		}
		return -1;
	}

	
}

/*
 * Turns stored profile codes into display text. Job, industry and city ids are looked up through
 * ReadLoaclDbFile.getFullName with a code table constant and the field to return. Salary, level,
 * working-year and education values are indexes into string-array resources.
 */
package com.evrovex.we_linked.utils;

import android.content.Context;

import com.evrovex.we_linked.R;

public class UserInfoUtil {
	public static String getJobTitle(Context context,String id) {
		return ReadLoaclDbFile.getFullName(context,ReadLoaclDbFile.JOB_CODE,id, "name");
	}
	
	public static String getIndustry(Context context,String id) {
		return ReadLoaclDbFile.getFullName(context,ReadLoaclDbFile.INDUSTRY_CODE,id, "name");
	}
	
	public static String getCity(Context context , String id){
		// Cities read the "fullName" field, while job and industry read "name".
		return ReadLoaclDbFile.getFullName(context,
				ReadLoaclDbFile.CITY_CODE, id, "fullName");
	}
	
	public static String getSalary(Context context , int index){
		String[] stringArray = context.getResources().getStringArray(R.array.salarys_type);
		// An index past the end gives an empty string and a negative index gives the first entry.
		// For example, with a five-entry array, index 5 returns "" and index -1 returns element 0.
		if(stringArray != null && stringArray.length > index) {
			return index < 0 ? stringArray[0] :stringArray[index];
		}else {
			return "";
		}
	}
	
	public static String getLevel(Context context , int index){
		String[] stringArray = context.getResources().getStringArray(R.array.levels_type);
		if(stringArray.length > index) {
			return index < 0 ? stringArray[0] :stringArray[index];
		}else {
			return "";
		}
	}
	
	public static String getWorkingYear(Context context , int index){
		String[] stringArray = context.getResources().getStringArray(R.array.ages_limit);
		if(stringArray != null && stringArray.length > index) {
			return index < 0 ? stringArray[0] :stringArray[index];
		}else {
			return "";
		}
	}
	
	public static String getEducation(Context context , int index){
		String[] stringArray = context.getResources().getStringArray(R.array.education_type);
		if(stringArray != null && stringArray.length > index) {
			return index < 0 ? stringArray[0] :stringArray[index];
		}else {
			return "";
		}
	}
}

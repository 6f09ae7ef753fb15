/*
 * Keeps one process-wide list of avatar URLs taken from user records. extractAvatarUrl replaces
 * the list's contents, and getUserAvatarUrl hands it out in random order.
 */
package com.evrovex.we_linked.utils;

import android.text.TextUtils;

import com.evrovex.we_linked.data.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserAvatarUtil {
	
	private ArrayList<String> avatarUrls = new ArrayList<String>();
	
	private static UserAvatarUtil instance; 
	
	private UserAvatarUtil()
	{
	}
	
	public static synchronized UserAvatarUtil getInstance()
	{
		if(instance == null)
		{
			instance = new UserAvatarUtil();
		}
		
		return instance;
	}
	
	public ArrayList<String> getUserAvatarUrl()
	{
		// Shuffles in place and returns the live list, so later shuffles or extractions change
		// what earlier callers hold.
		Collections.shuffle(avatarUrls);
		
		return avatarUrls;
	}
	
	public void extractAvatarUrl(List<UserInfo> list)
	{
		// A null or empty input leaves the previous URLs untouched.
		if(list == null || list.size() <= 0)
			return;
		
		avatarUrls.clear();
		
		for(UserInfo user : list)
		{
			String url = user.getAvatar();
			
			// Users with a null or empty avatar are skipped.
			if(!TextUtils.isEmpty(url))
			{
				avatarUrls.add(url);
			}
		}
	}
}

/*
 * Builds absolute endpoint URLs for the app's server by appending fixed paths to BASE_URL.
 * BASE_URL is picked from two server roots by TEST_FLAG. Paths fall into groups: /register for
 * sign-up and login, /user for profiles, /resume for education and work entries, /collection and
 * /article for content, /comm for version, token and data checks, and /facade for jobs. Each
 * getter returns a new string with no parameters attached.
 */
package com.evrovex.we_linked.utils;

public class URLUtil {
	public static final String PRODUCTION_SERVER = "http://nb.app.example";
	public static final String TEST_SERVER = "http://10.10.151.248:8081";
	
	/**
	 * While this is true, every URL points at TEST_SERVER.
	 */
	public static final boolean TEST_FLAG = true;
	
	/**
	 * This is a compile-time constant expression, so Java inlines it into other classes that use
	 * it, and those classes must be recompiled when TEST_FLAG changes.
	 */
	public static final String BASE_URL = TEST_FLAG ? TEST_SERVER : PRODUCTION_SERVER;
	
	//获取/发送 验证码
	public static String getVerifiCodeUrl()
	{
		return BASE_URL + "/register/verifi-code";
	}
	
	public static String getLoginUrl()
	{
		return BASE_URL + "/register/login";
	}
	
	public static String getBindPhoneUrl()
	{
		return BASE_URL + "/register/bind-phone";
	}
	
	public static String getSaveUserInfoUrl()
	{
		return BASE_URL + "/register/save-info-1";
	}
	
	public static String getUploadPhoneUrl()
	{
		return BASE_URL + "/register/save-phone-friends";
	}
	
	public static String getUserInfoUrl()
	{
		return BASE_URL + "/user/user-info";
	}
	
	public static String getUserProfileUrl()
	{
		return BASE_URL + "/user/user-profile";
	}
	
	public static String getUpdateUserInfoUrl()
	{
		return BASE_URL + "/user/update-user-info";
	}
	
	public static String getUpateUserAvatarUrl()
	{
		return BASE_URL + "/user/update-image";
	}
	
	public static String getUpateUserEducationUrl()
	{
		return BASE_URL + "/resume/save-education";
	}
	
	public static String getDeleteUserEducationUrl()
	{
		return BASE_URL + "/resume/delete-education";
	}
	
	public static String getUpdateWorkExperienceUrl()
	{
		return BASE_URL + "/resume/save-job";
	}
	
	public static String getDeleteWorkExperienceUrl()
	{
		return BASE_URL + "/resume/delete-job";
	}
	
	public static String getArticleCategoryListUrl()
	{
		// Article categories are served from the industries path.
		return BASE_URL + "/collection/get-industrys";
	}
	
	public static String getArticleListwithSubUrl()
	{
		//获取行业文章列表及行业信息
		return BASE_URL + "/collection/get-collections-with-sub";
	}
	
	public static String getSubscribeCategoryUrl()
	{
		return BASE_URL + "/collection/subscribe";
	}
	
	public static String getUnsubscribeCategoryUrl()
	{
		return BASE_URL + "/collection/del-subscribe";
	}
	
	public static String getArticleListUrl()
	{
		return BASE_URL + "/article/article";
	}
	
	public static String getFeedsRrl()
	{
		return BASE_URL + "/article/get-feeds";
	}

	//检查版本是否更新
	public static String getCheckVersionUrl() {
		return BASE_URL + "/comm/check-version";
	}
	
	public static String getSavaTokenUrl() {
		return BASE_URL + "/comm/save-token";
	}
	
	//数据是否需要更新
	public static String getChcekDataUpdateUrl() {
		return BASE_URL + "/comm/is-update";
	}
	
	/**
	 * The facade paths use camelCase, unlike the hyphenated paths above, and must match the server
	 * exactly.
	 */
	public static String getPublishJobUrl() {
		return BASE_URL + "/facade/publishJob";
	}
	
	public static String getPublishRecommendUrl() {
		return BASE_URL + "/facade/publishRecommended";
	}
	
	public static String getJobsUrl() {
		return BASE_URL + "/facade/getJobs";
	}
	
	public static String getJobsByCompanyUrl() {
		return BASE_URL + "/facade/getJobsByCompany";
	}	
}

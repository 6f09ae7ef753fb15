/*
 * Holds app-wide switches and the full URL of every server call, each formed by appending a path
 * to SERVICE_ADDRESS. SERVICE_ADDRESS reads the welinked.server system property once, when the
 * class is first loaded, and otherwise falls back to a base chosen by TEST_SERVICE. Because that
 * value is not a compile-time constant, the endpoint strings are computed during class
 * initialization instead of being inlined into callers. Setting the property after the class has
 * loaded changes no URL here.
 */
package com.evrovex.we_linked.utils;

/**
 * Java runs static initializers in textual order, so SERVICE_ADDRESS must stay declared above
 * every endpoint built from it.
 */
public class AppInfoConstant {
    /**
     * 是否处于开发模式 = = 控制是否显示log
     */
    public static final boolean DEBUG = true ;

    /**
     * 是否连接测试服务器
     */
    public static final boolean TEST_SERVICE = false ;

    /**
     * Unlike the other fields this one is not final, so other code may overwrite it at runtime; no
     * URL in this class is built from it.
     */
    public static String APP_VER = "01.00.00.00";
    public static final String OS = "android";
    public static final String CHANNEL_ID = "XIAO_MI";

    /**
     * 服务器地址
     * The system property welinked.server points the app at another server (e.g. the stand-in).
     */
    public static final String SERVICE_ADDRESS = System.getProperty("welinked.server",
            TEST_SERVICE ? "http://10.10.151.248:8081" : "http://m.app.example");

    /**
     * 微博开放平台
     */
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";// 替换为开发者的appkey
    public static final String REDIRECT_URL = "http://api.weibo.com/oauth2/default.html";// 此处需要与微博开发者中心的一致，微博提供的默认值，一般修改次地址以方便获取token或code

    public static final String SCOPE = "all";
    /**
     * 获取用户信息
     */
    public static final String USER_PROFILE = SERVICE_ADDRESS + "/user/user-profile";

    /**
     * 更新用户信息
     */
    public static final String UPDATE_USER_INFO = SERVICE_ADDRESS + "/user/update-user-info";

    /**
     * 保存用户工作信息
     */
    public static final String SAVE_JOB = SERVICE_ADDRESS + "/resume/save-job";

    /**
     * 删除用户工作信息
     */
    public static final String DEL_JOB = SERVICE_ADDRESS + "/resume/delete-job";

    /**
     * 获取行业列表
     */
    public static final String GET_INDUSTRYS = SERVICE_ADDRESS + "/collection/get-industrys";

    /**
     * 获取订阅号及所有的下级信息
     */
    public static final String GET_COLLECTIONS_WITH_SUB = SERVICE_ADDRESS + "/collection/get-collections-with-sub";

    /**
     * 获取订阅号下的文章
     */
    public static final String GET_ARTICLES_BY_COLLECTION = SERVICE_ADDRESS + "/article/get-articles-by-colllection";

    /**
     * 获取用户订阅号列表
     */
    public static final String GET_SUBSCRIBE_COLLECTIONS = SERVICE_ADDRESS + "/collection/get-subscribe-collections";

    /**
     * 用户订阅号订阅
     */
    public static final String COLLECTION_SUBSCRIBE = SERVICE_ADDRESS + "/collection/subscribe";

    /**
     * 删除订阅号订阅
     */
    public static final String COLLECTION_DEL_SUBSCRIBE = SERVICE_ADDRESS + "/collection/del-subscribe";


    /**
     * 文章
     */
    public static final String ARTICLE_INFO = SERVICE_ADDRESS + "/article/article";

    /**
     * 赞文章
     */
    public static final String ZAN_ARTICLE = SERVICE_ADDRESS + "/article/zan-article";

    /**
     * 分享文章
     */
    public static final String SHARE_ARTICLE = SERVICE_ADDRESS + "/article/share-article";

    /**
     * 评论文章
     */
    public static final String COMMENT_ARTICLE = SERVICE_ADDRESS + "/article/comment-article";

    /**
     * 获取评论列表
     */
    public static final String GET_COMMENTS = SERVICE_ADDRESS + "/article/get-comments";

    /**
     * 获取动态
     */
    public static final String GET_FEEDS = SERVICE_ADDRESS + "/article/get-feeds";

    /**
     * 赞动态
     */
    public static final String ZAN_FEEDS = SERVICE_ADDRESS + "/article/zan-feed";

    /**
     * 搜索订阅号
     */
    public static final String SEARCH_COLLECTIONS = SERVICE_ADDRESS + "/collection/search-collections";

    /**
     * 评论动态 / 查看动态评论
     */
    public static final String COMMENT_FEED = SERVICE_ADDRESS + "/article/comment-feed";
    /**
     * Shares the comment above with COMMENT_FEED: that constant posts a comment on a feed, and
     * this one lists a feed's comments.
     */
    public static final String GET_FEED_COMMENTS = SERVICE_ADDRESS + "/article/get-feed-comments";

    /**
     * 评论微博
     */
    public static final String COMMENT_WEIBO = SERVICE_ADDRESS + "/comm/comment-weibo";

    /**
     * 保存教育经历
     */
    public static final String SAVE_EDU = SERVICE_ADDRESS + "/resume/save-education";

    /**
     * 删除教育经历
     */
    public static final String DEL_EDU = SERVICE_ADDRESS + "/resume/delete-education";

    /**
     * 更新用户头像
     */
    public static final String UPDATE_USER_PHOTO = SERVICE_ADDRESS+"/user/update-image";

    /**
     * 登陆
     */
    public static final String LOGIN = SERVICE_ADDRESS + "/register/login";

    /**
     * 获取验证码
     */
    public static final String VERIFI_CODE = SERVICE_ADDRESS + "/register/verifi-code";

    /**
     * 绑定手机
     */
    public static final String BIND_PHONE = SERVICE_ADDRESS + "/register/bind-phone";

    /**
     * 注册 第一步信息
     */
    public static final String SAVE_INF0 = SERVICE_ADDRESS + "/register/save-info-1";

    /**
     * 上传手机联系人
     */
    public static final String LOAD_PHONECONTACT = SERVICE_ADDRESS + "/register/save-phone-friends";

    /**
     * 职位列表
     */
    public static final String GET_JOBS = SERVICE_ADDRESS + "/facade/getJobs";

    /**
     * 展示人脉
     */
    public static final String GET_FRIENDS = SERVICE_ADDRESS + "/friend/get-friends";

    /**
     * 展示会话列表
     */
    public static final String GET_MSGS = SERVICE_ADDRESS + "/msg/get-msgs";

    /**
     * 删除会话
     */
    public static final String DEL_MSGS = SERVICE_ADDRESS + "/msg/del-msgs";

    /**
     * 发送会话信息
     */
    public static final String SEND_MSG = SERVICE_ADDRESS + "/msg/send-msg";

    /**
     * 查看职位详情
     */
    public static final String GET_JOB_DETAILS = SERVICE_ADDRESS + "/facade/getJob";

    /**
     * 入选职位
     */
    public static final String SELECT_JOB = SERVICE_ADDRESS + "/facade/selectJob";

    /**
     * 同意添加人脉
     */
    public static final String CONFIRM_FRIEND = SERVICE_ADDRESS + "/friend/confirm-friend";

    /**
     * 添加人脉
     */
    public static final String ADD_FRIENDS = SERVICE_ADDRESS + "/friend/add-friend";

    /**
     * 应用内查找微博好友
     */
    public static final String GET_WEIBO_FRIENDS = SERVICE_ADDRESS + "/facade/getWeiboFriends";

    /**
     * 上传手机联系人
     */
    public static final String PHONE_FRIENDS = SERVICE_ADDRESS + "/friend/phone-friends";

    /**
     * 检测是否有新版本库
     */
    public static final String IS_UPDATE = SERVICE_ADDRESS + "/comm/is-update";

    /**
     * 职位
     */
    public static final String GET_COMPANY_JOBS = SERVICE_ADDRESS + "/facade/getCompanyJobs";

    /**
     * 发布职位
     */
    public static final String PUBLISH_JOBS = SERVICE_ADDRESS + "/facade/publishJob";

    /**
     * 职位修改
     */
    public static final String EDIT_JOB = SERVICE_ADDRESS+"/facade/updateJob";

    /**
     * 职位推荐
     */
    public static final String PUBLISH_RECOMMENDED = SERVICE_ADDRESS + "/facade/publishRecommended";

    /**
     * 根据雇主推荐
     */
    public static final String RECOMMENDED_FRIENDS_JOB = SERVICE_ADDRESS + "/facade/recommendFriendsByJob";
    /**
     * Company variant of the job-based recommendation above. Its path is identical to
     * GET_RELATIONS_BY_COMPANY, so both names reach the same endpoint.
     */
    public static final String RECOMMENDED_FRIENDS_COMPANY = SERVICE_ADDRESS + "/facade/recommendFriendsByCompany";

    /**
     * 认识的老板列表
     */
    public static final String GET_RELATIONS = SERVICE_ADDRESS + "/facade/getRelations";

    /**
     * 动态发布
     */
    public static final String PUBLISH_ARTICLE = SERVICE_ADDRESS + "/article/send-feed";

    /**
     * 职位过期
     */
    public static final String DUE_JOB = SERVICE_ADDRESS + "/facade/pastJob";

    /**
     * 发布职位获取关系
     */
    public static final String GET_RELATIONS_JOB = SERVICE_ADDRESS + "/facade/getJobTitleInFriends";
    /**
     * Company counterpart of GET_RELATIONS_JOB; both fall under the comment above.
     */
    public static final String GET_RELATIONS_COMPANY = SERVICE_ADDRESS + "/facade/getJobCompanysInFriends";

    /**
     * 推荐给好友
     */
    public static final String RECOMMENDED_TO_FRIENDS = SERVICE_ADDRESS + "/facade/recommendToFriends";


    /**
     * 我的发布 / 我的推荐
     */
    public static final String MY_PUBLISH_JOB = SERVICE_ADDRESS+"/facade/getJobsByUserId";
    /**
     * Second half of the 我的发布 / 我的推荐 pair: MY_PUBLISH_JOB lists a user's published jobs and this
     * lists that user's recommendations. Both paths are keyed by user id.
     */
    public static final String MY_RECOMMEND_JOB = SERVICE_ADDRESS+"/facade/getRecommendedsByUserId";
    public static final String GET_RELATIONS_BY_COMPANY = SERVICE_ADDRESS+"/facade/recommendFriendsByCompany";
    public static final String GET_RECOMMEND_DETAILS = SERVICE_ADDRESS+"/facade/getRecommended";
    public static final String GET_FRIENDS_BY_COMPANY = SERVICE_ADDRESS+"/facade/getUsersByCompanyInFriends";

    /**
     * 好友请求记录
     */
    public static final String FRIENDS_REQUEST = SERVICE_ADDRESS+"/friend/get-friend-requests";

    /**
     * 检测是否有新版本
     */
    public static final String CHECK_APP_UPDATE = SERVICE_ADDRESS+"/comm/check-version";

    /**
     * Sits in the same msg path group as SEND_MSG and DEL_MSGS, while the contact search below
     * goes to the facade group.
     */
    public static final String SEND_WEIBO_MSG = SERVICE_ADDRESS+"/msg/send-weibo-msg";
    public static final String SEARCH_WEIBO_CONTACT = SERVICE_ADDRESS+"/facade/searchFriends";

    /**
     * 发送极光推送推送token
     */
    public static final String SEND_PUSH_TOKEN = SERVICE_ADDRESS+"/comm/save-token";


}

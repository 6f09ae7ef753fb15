/*
 * Serializable holder that does not extend BaseBean, so it carries no fields beyond its own four.
 * It groups the viewed user with lists of PracticeBean, UserEducation and UserInfo. Each field has
 * a getter and a setter except sameFriends, which this class only lets callers read. The getters
 * hand out the stored lists themselves, so changes made through them reach this object.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.PracticeBean;
import com.evrovex.we_linked.data.UserEducation;
import com.evrovex.we_linked.data.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 个人主页: 用户、工作经历、教育经历 和 共同好友
 * 也是 NetWorkProfileData 表 (accountId 列由建表时加上)
 */
public class NetWorkProfileData implements Serializable {

    private UserInfo other;
    private List<PracticeBean> practice;
    private List<UserEducation> education;
    private List<UserInfo> sameFriends;

    public UserInfo getOther() {
        return other;
    }

    public void setOther(UserInfo other) {
        this.other = other;
    }

    public List<PracticeBean> getPractice() {
        return practice;
    }

    public void setPractice(List<PracticeBean> practice) {
        this.practice = practice;
    }

    public List<UserEducation> getEducation() {
        return education;
    }

    public void setEducation(List<UserEducation> education) {
        this.education = education;
    }

    public List<UserInfo> getSameFriends() {
        return sameFriends;
    }
}

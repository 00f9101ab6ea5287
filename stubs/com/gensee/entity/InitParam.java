// Stand-in for InitParam of the Gensee live SDK (com.gensee.*, not served by any registry).
package com.gensee.entity;

import com.gensee.common.ServiceType;

/** What a live room is joined with: server domain, room kind and number, nick name, password and user id. */
public class InitParam {
    private String domain;
    private ServiceType serviceType = ServiceType.TRAINING;
    private String liveId;
    private String nickName;
    private String joinPwd;
    private long userId;

    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public ServiceType getServiceType() { return serviceType; }
    public void setServiceType(ServiceType serviceType) { this.serviceType = serviceType; }
    public String getLiveId() { return liveId; }
    public void setLiveId(String liveId) { this.liveId = liveId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getJoinPwd() { return joinPwd; }
    public void setJoinPwd(String joinPwd) { this.joinPwd = joinPwd; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
}

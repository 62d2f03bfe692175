/*
 * Holds one remembered account: the name the player typed, the user name the server assigned and
 * the password. AccountTools reads and writes lists of these as JSON objects with the keys vname,
 * uname and pwd.
 */
package com.talroto.sdk.msdk.model.login;

/**
 * 账号信息
 */
public class UserInfoBean {

    private String vname;// 玩家输入的账号或手机号
    private String uname;// 服务端的用户名
    private String pwd;

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}

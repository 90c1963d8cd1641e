/*
 * Holds a user's profile, licence, location, membership, account, deposit and order statuses,
 * counters and session token as plain fields. create builds a new instance from a JSON object,
 * reading each key with org.json opt* lookups so absent keys fall back to defaults instead of
 * throwing. copyUser overwrites every field of an existing instance from another one, so code
 * holding a reference to that instance sees the new values. The getters and setters store and
 * return values as given, with no validation or null checks.
 */
package com.evnera.cabs.data;

import org.json.JSONObject;

/**
 * Description:用户信息
 * 
 */
public class User {

	/** 用户ID */
	private String userId;

	/** 用户token */
	private String token;
	/** 用户电子邮件 */
	private String email;
	/** 用户性别 */
	private String sex;
	/** 用户昵称 */
	private String nickname;
	/** 用户真实姓名 */
	private String realname;
	/** 用户电话 */
	private String mobile;
	/** 用户头像地址 */
	private String photo;
	/** 工作性质 */
	private String job;
	/** 用户出生年月 */
	private long birthday;
	/** 用户注册时间 */
	private long regdate;
	/** 驾驶证号 */
	private String licenseNum;
	/** 驾驶证正面照地址 */
	private String licensefront;
	/** 驾驶证反面照地址 */
	private String licenseback;
	/** 用户所在省 */
	private String province;
	/** 用户所在市 */
	private String usercity;
	/** 用户所在区 */
	private String district;
	/** 用户的VIP编码 */
	private String vipnum;
	/** 用户注册渠道 */
	private String regsource;
	/** 用户认证状态 */
	private int verifystatus;
	/** 用户级别名称 */
	private String groupname;
	/** 用户级别 */
	private int grouplevel;
	/** 用户级别id */
	private String groupId;
	/** 用户在第三方注册的Id */
	private String useraccid;
	/** 用户账号状态 */
	private int accstatus;
	/** 订单状态 */
	private int orderstatus;
	/** 押金 */
	private double deposit;
	/** 用户押金状态 */
	private int depoststatus;
	private double calmulativedate;
	/** 用户账号积分 */
	private double userintegral;
	private double aggamount;
	private int consumertimes;
	/** 上次登录日期 */
	private long logindate;
	/** 邀请码 */
	private String shareCode;

	/**
	 * 由JSON创建User对象
	 */
	public static User create(JSONObject jsonObj) {
		// A missing or unconvertible key yields "" for strings and 0 for ints and longs. For
		// doubles it yields NaN. No lookup here throws for an absent key. A null jsonObj throws
		// NullPointerException at the first lookup.
		User user = new User();
		// JSON keys do not always match field names. "licenceno" feeds licenseNum, "acctstatus"
		// feeds accstatus, and "depositstatus" feeds depoststatus. When renaming a key, change the
		// string here, not the setter.
		user.setUserId(jsonObj.optString("userid"));
		user.setGroupId(jsonObj.optString("groupid"));
		user.setNickname(jsonObj.optString("nickname"));
		user.setRealname(jsonObj.optString("realname"));
		user.setMobile(jsonObj.optString("mobile"));
		user.setSex(jsonObj.optString("sex"));
		user.setJob(jsonObj.optString("job"));
		// birthday, regdate and logindate are read as longs. A missing key leaves 0, and nothing
		// here converts or checks the unit.
		user.setBirthday(jsonObj.optLong("birthday"));
		user.setEmail(jsonObj.optString("email"));
		user.setPhoto(jsonObj.optString("photo"));
		user.setRegdate(jsonObj.optLong("regdate"));
		user.setLicenseNum(jsonObj.optString("licenceno"));
		user.setLicensefront(jsonObj.optString("licencefront"));
		user.setLicenseback(jsonObj.optString("licenceback"));
		user.setProvince(jsonObj.optString("province"));
		user.setUsercity(jsonObj.optString("usercity"));
		user.setDistrict(jsonObj.optString("district"));
		user.setVipnum(jsonObj.optString("vipnum"));
		user.setRegsource(jsonObj.optString("regsource"));
		// The explicit default 0 is the same as optInt's own default, so verifystatus behaves like
		// the other int fields when absent.
		user.setVerifystatus(jsonObj.optInt("verifystatus", 0));
		user.setGroupname(jsonObj.optString("groupname"));
		user.setGrouplevel(jsonObj.optInt("grouplevel"));
		user.setUseraccid(jsonObj.optString("useraccid"));
		user.setAccstatus(jsonObj.optInt("acctstatus"));
		user.setOrderstatus(jsonObj.optInt("orderstatus"));
		// deposit, calmulativedate, userintegral and aggamount use optDouble without a default, so
		// an absent key gives NaN rather than 0. NaN fails every comparison: for a missing
		// deposit, both deposit > 0 and deposit == 0 are false.
		user.setDeposit(jsonObj.optDouble("deposit"));
		user.setDepoststatus(jsonObj.optInt("depositstatus"));
		user.setCalmulativedate(jsonObj.optDouble("calmulativedate"));
		user.setUserintegral(jsonObj.optDouble("userintegral"));
		user.setAggamount(jsonObj.optDouble("aggamount"));
		user.setConsumertimes(jsonObj.optInt("consumertimes"));
		user.setToken(jsonObj.optString("token"));
		user.setLogindate(jsonObj.optLong("logindate"));
		user.setShareCode(jsonObj.optString("sharecode"));
		return user;
	}

	/**
	 * 完整复制另一个User实体类
	 */
	public void copyUser(User user) {
		// Copies the same 34 fields that create fills, in the same order. A field added to the
		// class must be added here and in create, or it will silently keep its old value. Strings
		// are shared by reference and primitives are copied by value. A null argument throws
		// NullPointerException at the first getter.
		this.setUserId(user.getUserId());
		this.setGroupId(user.getGroupId());
		this.setNickname(user.getNickname());
		this.setRealname(user.getRealname());
		this.setMobile(user.getMobile());
		this.setSex(user.getSex());
		this.setJob(user.getJob());
		this.setBirthday(user.getBirthday());
		this.setEmail(user.getEmail());
		this.setPhoto(user.getPhoto());
		this.setRegdate(user.getRegdate());
		this.setLicenseNum(user.getLicenseNum());
		this.setLicensefront(user.getLicensefront());
		this.setLicenseback(user.getLicenseback());
		this.setProvince(user.getProvince());
		this.setUsercity(user.getUsercity());
		this.setDistrict(user.getDistrict());
		this.setVipnum(user.getVipnum());
		this.setRegsource(user.getRegsource());
		this.setVerifystatus(user.getVerifystatus());
		this.setGroupname(user.getGroupname());
		this.setGrouplevel(user.getGrouplevel());
		this.setUseraccid(user.getUseraccid());
		this.setAccstatus(user.getAccstatus());
		this.setOrderstatus(user.getOrderstatus());
		this.setDeposit(user.getDeposit());
		this.setDepoststatus(user.getDepoststatus());
		this.setCalmulativedate(user.getCalmulativedate());
		this.setUserintegral(user.getUserintegral());
		this.setAggamount(user.getAggamount());
		this.setConsumertimes(user.getConsumertimes());
		this.setToken(user.getToken());
		this.setLogindate(user.getLogindate());
		this.setShareCode(user.getShareCode());
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getLicenseNum() {
		return licenseNum;
	}

	public void setLicenseNum(String licenseNum) {
		this.licenseNum = licenseNum;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public long getRegdate() {
		return regdate;
	}

	public void setRegdate(long regdate) {
		this.regdate = regdate;
	}

	public String getLicensefront() {
		return licensefront;
	}

	public void setLicensefront(String licensefront) {
		this.licensefront = licensefront;
	}

	public String getLicenseback() {
		return licenseback;
	}

	public void setLicenseback(String licenseback) {
		this.licenseback = licenseback;
	}

	public String getUsercity() {
		return usercity;
	}

	public void setUsercity(String usercity) {
		this.usercity = usercity;
	}

	public String getVipnum() {
		return vipnum;
	}

	public void setVipnum(String vipnum) {
		this.vipnum = vipnum;
	}

	public String getRegsource() {
		return regsource;
	}

	public void setRegsource(String regsource) {
		this.regsource = regsource;
	}

	public int getVerifystatus() {
		return verifystatus;
	}

	public void setVerifystatus(int verifystatus) {
		this.verifystatus = verifystatus;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public int getGrouplevel() {
		return grouplevel;
	}

	public void setGrouplevel(int grouplevel) {
		this.grouplevel = grouplevel;
	}

	public double getDeposit() {
		return deposit;
	}

	public void setDeposit(double deposit) {
		this.deposit = deposit;
	}

	public int getDepoststatus() {
		return depoststatus;
	}

	public void setDepoststatus(int depoststatus) {
		this.depoststatus = depoststatus;
	}

	public double getCalmulativedate() {
		return calmulativedate;
	}

	public void setCalmulativedate(double calmulativedate) {
		this.calmulativedate = calmulativedate;
	}

	public double getUserintegral() {
		return userintegral;
	}

	public void setUserintegral(double userintegral) {
		this.userintegral = userintegral;
	}

	public double getAggamount() {
		return aggamount;
	}

	public void setAggamount(double aggamount) {
		this.aggamount = aggamount;
	}

	public int getConsumertimes() {
		return consumertimes;
	}

	public void setConsumertimes(int consumertimes) {
		this.consumertimes = consumertimes;
	}

	public long getLogindate() {
		return logindate;
	}

	public void setLogindate(long logindate) {
		this.logindate = logindate;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getUseraccid() {
		return useraccid;
	}

	public void setUseraccid(String useraccid) {
		this.useraccid = useraccid;
	}

	public int getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}

	public int getAccstatus() {
		return accstatus;
	}

	public void setAccstatus(int accstatus) {
		this.accstatus = accstatus;
	}

	public String getShareCode() {
		return shareCode;
	}

	public void setShareCode(String shareCode) {
		this.shareCode = shareCode;
	}

}

/*
 * Holds five integer status codes: account lock, identity verification, deposit, order and traffic
 * offence. Each code starts at NONE. create fills them from JSON and keeps NONE for any missing
 * key, so callers can tell an absent status from a reported 0.
 */
package com.evnera.cabs.data;

import org.json.JSONObject;

/**
 * Description: 用户错误状态类
 * 
 */
public class UserErrorState {

	/**
	 * Sentinel -1 meaning "not reported". It is used both as every field's initial value and as
	 * create's fallback, so a fresh instance and one parsed from {} hold identical values.
	 */
	public static final int NONE = -1;

	/** 账号锁定状态 */
	private int lockstate = NONE;
	/** 账号认证状态 */
	private int identityauthority = NONE;
	/** 押金状态 */
	private int depositstate = NONE;
	/** 订单状态 */
	private int orderstate = NONE;
	/** 违章状态 */
	private int trafficoffence = NONE;

	/**
	 * 工厂模式创建对象，缺失字段取NONE
	 */
	public static UserErrorState create(JSONObject jsonObj) {
		UserErrorState errorState = new UserErrorState();
		// A missing or non-numeric value falls back to -1. For example, {"lockstate":2} gives
		// lockstate 2 and leaves the other four codes at -1.
		errorState.setLockstate(jsonObj.optInt("lockstate", NONE));
		errorState.setIdentityauthority(jsonObj.optInt("identityauthority", NONE));
		errorState.setDepositstate(jsonObj.optInt("depositstate", NONE));
		errorState.setOrderstate(jsonObj.optInt("orderstate", NONE));
		errorState.setTrafficoffence(jsonObj.optInt("trafficoffence", NONE));
		return errorState;
	}

	public int getLockstate() {
		return lockstate;
	}

	public void setLockstate(int lockstate) {
		this.lockstate = lockstate;
	}

	public int getIdentityauthority() {
		return identityauthority;
	}

	public void setIdentityauthority(int identityauthority) {
		this.identityauthority = identityauthority;
	}

	public int getDepositstate() {
		return depositstate;
	}

	public void setDepositstate(int depositstate) {
		this.depositstate = depositstate;
	}

	public int getOrderstate() {
		return orderstate;
	}

	public void setOrderstate(int orderstate) {
		this.orderstate = orderstate;
	}

	public int getTrafficoffence() {
		return trafficoffence;
	}

	public void setTrafficoffence(int trafficoffence) {
		this.trafficoffence = trafficoffence;
	}
}

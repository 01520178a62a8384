/*
 * Serializable record of a passenger account: identity, contact and profile data, numeric flags
 * and dates, a token string, and two raw sets of related records. Objects are built either empty
 * and filled through setters, or with the long constructor, which takes everything except the id
 * and the token. The two sets are held by reference, so whoever passes one in or fetches one
 * shares it with this object.
 */
package com.jallarex.callbus_ryujo.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 乘客信息类
 */

public class LxCustomerInfo implements Serializable {

	private Long customerid;
	private String customercode;
	/**
	 * sex, age, customerlevel and isdisabled are boxed Long values; this class does not interpret
	 * them, and each is null until supplied.
	 */
	private Long sex;
	private String customername;
	private String customerphone;
	private Long age;
	private String picimg;
	private Long customerlevel;
	private Long isdisabled;
	/**
	 * Dates are mutable java.util.Date objects kept by reference, so changing a returned Date
	 * changes this record.
	 */
	private Date disableddate;
	private Date createdate;
	private Date lastmodifydate;
	private Date lastlogindate;
	private String signname;
	private String profession;
	private Long industryid;
	/**
	 * Filled only through setTokenkey; neither constructor sets it.
	 */
	private String tokenkey;

	/**
	 * Both raw sets start out as empty HashSets, so the default constructor never leaves them
	 * null.
	 */
	private Set lxOrder1s = new HashSet(0);
	private Set lxSalespromotionCustomerRefs = new HashSet(0);

	// Constructors

	/** default constructor */
	public LxCustomerInfo() {
	}

	/** minimal constructor */
	public LxCustomerInfo(String customercode, Long sex, String customername,
			String customerphone, Long age, String picimg, Long customerlevel,
			Long isdisabled, Date disableddate, Date createdate,
			Date lastmodifydate, Date lastlogindate, String signname,
			String profession, Long industryid, Set lxOrder1s,
			Set lxSalespromotionCustomerRefs) {
		// Assigns every field except customerid and tokenkey, which stay null until their setters
		// run.
		this.customercode = customercode;
		this.sex = sex;
		this.customername = customername;
		this.customerphone = customerphone;
		this.age = age;
		this.picimg = picimg;
		this.customerlevel = customerlevel;
		this.isdisabled = isdisabled;
		this.disableddate = disableddate;
		this.createdate = createdate;
		this.lastmodifydate = lastmodifydate;
		this.lastlogindate = lastlogindate;
		this.signname = signname;
		this.profession = profession;
		this.industryid = industryid;

		// Keeps the caller's sets without copying them, so later changes through either reference
		// are shared; a null argument replaces the empty default with null.
		this.lxOrder1s = lxOrder1s;
		this.lxSalespromotionCustomerRefs = lxSalespromotionCustomerRefs;
	}

	// Property accessors

	public Long getCustomerid() {
		// Null for objects from either constructor until setCustomerid is called.
		return this.customerid;
	}

	public void setCustomerid(Long customerid) {
		this.customerid = customerid;
	}

	public String getCustomercode() {
		return this.customercode;
	}

	public void setCustomercode(String customercode) {
		this.customercode = customercode;
	}

	public Long getSex() {
		return this.sex;
	}

	public void setSex(Long sex) {
		this.sex = sex;
	}

	public String getCustomername() {
		return this.customername;
	}

	public void setCustomername(String customername) {
		this.customername = customername;
	}

	public String getCustomerphone() {
		return this.customerphone;
	}

	public void setCustomerphone(String customerphone) {
		this.customerphone = customerphone;
	}

	public Long getAge() {
		return this.age;
	}

	public void setAge(Long age) {
		this.age = age;
	}

	public String getPicimg() {
		return this.picimg;
	}

	public void setPicimg(String picimg) {
		this.picimg = picimg;
	}

	public Long getCustomerlevel() {
		return this.customerlevel;
	}

	public void setCustomerlevel(Long customerlevel) {
		this.customerlevel = customerlevel;
	}

	public Long getIsdisabled() {
		return this.isdisabled;
	}

	public void setIsdisabled(Long isdisabled) {
		this.isdisabled = isdisabled;
	}

	public Date getDisableddate() {
		return this.disableddate;
	}

	public void setDisableddate(Date disableddate) {
		this.disableddate = disableddate;
	}

	public Date getCreatedate() {
		return this.createdate;
	}

	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}

	public Date getLastmodifydate() {
		return this.lastmodifydate;
	}

	public void setLastmodifydate(Date lastmodifydate) {
		this.lastmodifydate = lastmodifydate;
	}

	public Date getLastlogindate() {
		return lastlogindate;
	}

	public void setLastlogindate(Date lastlogindate) {
		this.lastlogindate = lastlogindate;
	}

	public String getSignname() {
		return this.signname;
	}

	public void setSignname(String signname) {
		this.signname = signname;
	}

	public String getProfession() {
		return this.profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public Long getIndustryid() {
		return this.industryid;
	}

	public void setIndustryid(Long industryid) {
		this.industryid = industryid;
	}

	/**
	 * Returns the stored set itself, so adding to or removing from it changes this customer's
	 * contents.
	 */
	public Set getLxOrder1s() {
		return this.lxOrder1s;
	}

	/**
	 * Replaces the reference; passing null makes getLxOrder1s return null afterwards.
	 */
	public void setLxOrder1s(Set lxOrder1s) {
		this.lxOrder1s = lxOrder1s;
	}

	/**
	 * Returns the stored set itself, not a copy.
	 */
	public Set getLxSalespromotionCustomerRefs() {
		return this.lxSalespromotionCustomerRefs;
	}

	/**
	 * Replaces the reference; passing null makes the getter return null afterwards.
	 */
	public void setLxSalespromotionCustomerRefs(Set lxSalespromotionCustomerRefs) {
		this.lxSalespromotionCustomerRefs = lxSalespromotionCustomerRefs;
	}

	public String getTokenkey() {
		return tokenkey;
	}

	public void setTokenkey(String tokenkey) {
		this.tokenkey = tokenkey;
	}
}

/*
 * Serializable record of a driver account: identity and contact data, licence and certificate
 * numbers, numeric level, type, state and flag codes, audit fields, a token string and two raw
 * sets of related records. It is built either empty and filled through setters, or with the long
 * constructor, which sets all but the id, token and last-login date. Getters hand back the stored
 * objects themselves, so mutable Dates and Sets are shared with callers.
 */
package com.jallarex.callbus_ryujo.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * LxDriverInfo entity.
 */

public class LxDriverInfo implements Serializable {

	// Fields

	private Long driverid;
	private String drivercode;
	private String drivername;
	private Long sex;
	private String driverphone;
	private Long age;
	/**
	 * Identity, licence and certificate numbers are held as Strings and stored exactly as given,
	 * with no format check.
	 */
	private String idcard;
	private String qualificationcertificate;
	private String servicequalificationcertificat;
	/**
	 * Dates are mutable java.util.Date objects kept by reference; the getters return the same
	 * instance that was stored.
	 */
	private Date entrydate;
	private String picurl;
	private String drivinglicensenumber;
	private Date drivingbegindate;
	/**
	 * driverlevel, deputytype, drivertype and driverstate are boxed Long codes whose values this
	 * class never reads or checks.
	 */
	private Long driverlevel;
	private Long deputytype;
	private Long drivertype;
	private Long driverstate;
	/**
	 * isblack, isdisabled and isdelete are Long values, not booleans, so each can be null as well
	 * as any number; this class does not interpret them.
	 */
	private Long isblack;
	private Long isdisabled;
	private Date disableddate;
	private Long isdelete;
	/**
	 * createtime, createuserid, lastmodifytime and lastmodifyuserid are plain fields; no setter
	 * here updates them when other fields change.
	 */
	private Date createtime;
	private Long createuserid;
	private Date lastmodifytime;
	private Long lastmodifyuserid;
	/**
	 * Stored and returned as given; nothing in this class increments or compares it.
	 */
	private Long versionid;
	/**
	 * tokenkey and lastlogindate have no constructor parameter and are filled only through their
	 * setters.
	 */
	private String tokenkey;
	private Date lastlogindate;
	/**
	 * Both raw sets start out as empty HashSets, so the default constructor never leaves them
	 * null.
	 */
	private Set lxDriverVehicleRefs = new HashSet(0);
	private Set lxGradeClass1DriverRefs = new HashSet(0);

	// Constructors

	/** default constructor */
	public LxDriverInfo() {
	}

	/** full constructor */
	public LxDriverInfo(String drivercode, String drivername, Long sex,
			String driverphone, Long age, String idcard,
			String qualificationcertificate,
			String servicequalificationcertificat, Date entrydate,
			String picurl, String drivinglicensenumber, Date drivingbegindate,
			Long driverlevel, Long deputytype, Long drivertype,
			Long driverstate, Long isblack, Long isdisabled, Date disableddate,
			Long isdelete, Date createtime, Long createuserid,
			Date lastmodifytime, Long lastmodifyuserid, Long versionid,
			Set lxDriverVehicleRefs,
			Set lxGradeClass1DriverRefs) {
		// Assigns the twenty-five scalar parameters to the fields of the same names, in
		// declaration order, and then the two sets; driverid, tokenkey and lastlogindate stay
		// null.
		this.drivercode = drivercode;
		this.drivername = drivername;
		this.sex = sex;
		this.driverphone = driverphone;
		this.age = age;
		this.idcard = idcard;
		this.qualificationcertificate = qualificationcertificate;
		this.servicequalificationcertificat = servicequalificationcertificat;
		this.entrydate = entrydate;
		this.picurl = picurl;
		this.drivinglicensenumber = drivinglicensenumber;
		this.drivingbegindate = drivingbegindate;
		this.driverlevel = driverlevel;
		this.deputytype = deputytype;
		this.drivertype = drivertype;
		this.driverstate = driverstate;
		this.isblack = isblack;
		this.isdisabled = isdisabled;
		this.disableddate = disableddate;
		this.isdelete = isdelete;
		this.createtime = createtime;
		this.createuserid = createuserid;
		this.lastmodifytime = lastmodifytime;
		this.lastmodifyuserid = lastmodifyuserid;
		this.versionid = versionid;

		// Keeps the caller's sets without copying them, so later changes through either reference
		// are shared; a null argument replaces the empty default with null.
		this.lxDriverVehicleRefs = lxDriverVehicleRefs;
		this.lxGradeClass1DriverRefs = lxGradeClass1DriverRefs;
	}

	// Property accessors

	public Long getDriverid() {
		// Null for objects from either constructor until setDriverid is called.
		return this.driverid;
	}

	public void setDriverid(Long driverid) {
		this.driverid = driverid;
	}

	public String getDrivercode() {
		return this.drivercode;
	}

	public void setDrivercode(String drivercode) {
		this.drivercode = drivercode;
	}

	public String getDrivername() {
		return this.drivername;
	}

	public void setDrivername(String drivername) {
		this.drivername = drivername;
	}

	public Long getSex() {
		return this.sex;
	}

	public void setSex(Long sex) {
		this.sex = sex;
	}

	public String getDriverphone() {
		return this.driverphone;
	}

	public void setDriverphone(String driverphone) {
		this.driverphone = driverphone;
	}

	public Long getAge() {
		return this.age;
	}

	public void setAge(Long age) {
		this.age = age;
	}

	public String getIdcard() {
		return this.idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getQualificationcertificate() {
		return this.qualificationcertificate;
	}

	public void setQualificationcertificate(String qualificationcertificate) {
		this.qualificationcertificate = qualificationcertificate;
	}

	public String getServicequalificationcertificat() {
		return this.servicequalificationcertificat;
	}

	public void setServicequalificationcertificat(
			String servicequalificationcertificat) {
		// Only stores the value; like every setter here it does no validation, so null or empty
		// strings are accepted.
		this.servicequalificationcertificat = servicequalificationcertificat;
	}

	public Date getEntrydate() {
		return this.entrydate;
	}

	public void setEntrydate(Date entrydate) {
		this.entrydate = entrydate;
	}

	public String getPicurl() {
		return this.picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getDrivinglicensenumber() {
		return this.drivinglicensenumber;
	}

	public void setDrivinglicensenumber(String drivinglicensenumber) {
		this.drivinglicensenumber = drivinglicensenumber;
	}

	public Date getDrivingbegindate() {
		return this.drivingbegindate;
	}

	public void setDrivingbegindate(Date drivingbegindate) {
		this.drivingbegindate = drivingbegindate;
	}

	public Long getDriverlevel() {
		return this.driverlevel;
	}

	public void setDriverlevel(Long driverlevel) {
		this.driverlevel = driverlevel;
	}

	public Long getDeputytype() {
		return this.deputytype;
	}

	public void setDeputytype(Long deputytype) {
		this.deputytype = deputytype;
	}

	public Long getDrivertype() {
		return this.drivertype;
	}

	public void setDrivertype(Long drivertype) {
		this.drivertype = drivertype;
	}

	public Long getDriverstate() {
		return this.driverstate;
	}

	public void setDriverstate(Long driverstate) {
		this.driverstate = driverstate;
	}

	public Long getIsblack() {
		return this.isblack;
	}

	public void setIsblack(Long isblack) {
		this.isblack = isblack;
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

	public Long getIsdelete() {
		return this.isdelete;
	}

	public void setIsdelete(Long isdelete) {
		this.isdelete = isdelete;
	}

	public Date getCreatetime() {
		return this.createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public Long getCreateuserid() {
		return this.createuserid;
	}

	public void setCreateuserid(Long createuserid) {
		this.createuserid = createuserid;
	}

	public Date getLastmodifytime() {
		return this.lastmodifytime;
	}

	public void setLastmodifytime(Date lastmodifytime) {
		this.lastmodifytime = lastmodifytime;
	}

	public Long getLastmodifyuserid() {
		return this.lastmodifyuserid;
	}

	public void setLastmodifyuserid(Long lastmodifyuserid) {
		this.lastmodifyuserid = lastmodifyuserid;
	}

	public Long getVersionid() {
		return this.versionid;
	}

	public void setVersionid(Long versionid) {
		this.versionid = versionid;
	}

	public String getTokenkey() {
		// Null until setTokenkey runs, since neither constructor sets it.
		return tokenkey;
	}

	public void setTokenkey(String tokenkey) {
		this.tokenkey = tokenkey;
	}

	public Set getLxDriverVehicleRefs() {
		// Returns the stored set itself, so callers that modify it change this driver's contents.
		return lxDriverVehicleRefs;
	}

	public Date getLastlogindate() {
		// Null until setLastlogindate runs, since neither constructor sets it.
		return lastlogindate;
	}

	public void setLastlogindate(Date lastlogindate) {
		this.lastlogindate = lastlogindate;
	}

	public void setLxDriverVehicleRefs(Set lxDriverVehicleRefs) {
		// Replaces the reference; passing null makes getLxDriverVehicleRefs return null
		// afterwards.
		this.lxDriverVehicleRefs = lxDriverVehicleRefs;
	}

	public Set getLxGradeClass1DriverRefs() {
		// Returns the stored set itself, not a copy.
		return lxGradeClass1DriverRefs;
	}

	public void setLxGradeClass1DriverRefs(Set lxGradeClass1DriverRefs) {
		// Replaces the reference; passing null makes the getter return null afterwards.
		this.lxGradeClass1DriverRefs = lxGradeClass1DriverRefs;
	}
}

/*
 * Serializable record of one call tied to an order: start and end dates, a timer value, a type and
 * a status, each boxed and so null until set.
 */
package com.jallarex.callbus_ryujo.model;

import java.io.Serializable;
import java.util.Date;

public class LxCallHistory implements Serializable {

    // Fields    

     private Long callid;
     private Long orderid;
     private Date starttimer;
     private Date endtimer;
     /**
      * Stored as given; nothing in this class derives it from starttimer and endtimer or checks it
      * against them.
      */
     private Double timer;
     private Integer type;
     private Integer status;


    // Constructors

    /** default constructor */
    public LxCallHistory() {
    }

	/** minimal constructor */
    public LxCallHistory(Long orderid, Date starttimer, Date endtimer, Double timer, Integer type, Integer status) {
        // Sets every field except callid, which stays null until setCallid runs, so a record built
        // this way has no id of its own.
        this.orderid = orderid;
        this.starttimer = starttimer;
        this.endtimer = endtimer;
        this.timer = timer;
        this.type = type;
        this.status = status;
    }

    // Property accessors


	public Long getCallid() {
		// Null for objects made by either constructor until setCallid is called.
		return callid;
	}
	public void setCallid(Long callid) {
		this.callid = callid;
	}
	public Long getOrderid() {
		return orderid;
	}
	public void setOrderid(Long orderid) {
		this.orderid = orderid;
	}
	public Date getStarttimer() {
		return starttimer;
	}
	public void setStarttimer(Date starttimer) {
		this.starttimer = starttimer;
	}
	public Date getEndtimer() {
		return endtimer;
	}
	public void setEndtimer(Date endtimer) {
		this.endtimer = endtimer;
	}
	public Double getTimer() {
		return timer;
	}
	public void setTimer(Double timer) {
		this.timer = timer;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
  
   
}

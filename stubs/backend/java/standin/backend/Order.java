/*
 * Stand-in for the ride service's backend: one order (city car, orderType 1, or intercity, 2) as
 * the stand-in keeps it, with its trip record (newest row first) and its bill.
 */
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class Order {
	public static final int CITY = 1, INTERCITY = 2;
	public final long id;
	public final int orderType;
	public final long customerId;
	public final String phone;
	public final String createDate = now();
	public int status;
	public String startAddress, endAddress = "", startDate;
	public double startLat, startLon;
	public int customerNum = 1;
	/** Intercity: the route and the chosen vehicle type. */
	public long startCityId, endCityId;
	public int businessId;
	public String allowTime, allowId;
	public double fare, pickupFee;
	/** Driver-added fees: name, amount. */
	public final List<Object[]> fees = new ArrayList<>();
	public Long driverId;
	public double drivenKm;
	public long boardedAt;
	public String paymentName;
	public Integer cancelReasonId;
	public String cancelReason, cancelledBy;
	public Float appraisalScore;
	public String appraisalText;
	public String complaintTitleId, complaintCause;
	/** TravelRecordModel rows: content, createDate, status (1 phone, 2 map, 3 fee details), statusValue. */
	public final List<Map<String, Object>> records = new ArrayList<>();

	Order(long id, int orderType, long customerId, String phone) {
		this.id = id;
		this.orderType = orderType;
		this.customerId = customerId;
		this.phone = phone;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	void record(String content, int status, String value) {
		records.add(0, Data.map("content", content, "createDate", now(), "status", status, "statusValue", value));
	}

	void record(String content, int status) {
		record(content, status, status == 1 ? "" : String.valueOf(id));
	}

	public boolean city() {
		return orderType == CITY;
	}

	public String statusName() {
		switch (status) {
		case 0:
			return city() ? "待抢单" : "待接单";
		case 1:
			return city() ? "邀约未成功" : "已接单";
		case 2:
			return city() ? "邀约成功" : "司机已出发";
		case 3:
			return city() ? "已经到达" : "已上车";
		case 4:
			return "待付款";
		case 6:
			return "待评价";
		case 7:
			return "已取消";
		case 8:
			return "已完成";
		default:
			return "未知";
		}
	}

	/** Bill lines as BillingDetailModels: name, charge. */
	public List<Map<String, Object>> billLines() {
		List<Map<String, Object>> l = new ArrayList<>();
		l.add(Data.map("name", "车费", "charge", fare));
		if (pickupFee > 0) {
			l.add(Data.map("name", "接送费", "charge", pickupFee));
		}
		for (Object[] f : fees) {
			l.add(Data.map("name", f[0], "charge", f[1]));
		}
		return l;
	}

	public double total() {
		double t = fare + pickupFee;
		for (Object[] f : fees) {
			t += (Double) f[1];
		}
		return Data.round(t);
	}

	/** The trip is over (to pay, paid, cancelled or appraised). */
	public boolean ended() {
		return status >= 4;
	}

	@Override
	public String toString() {
		return id + (city() ? " city " : " intercity ") + status + " " + statusName() + " customer " + phone + " "
				+ startAddress + (city() ? "" : " -> " + endAddress + " at " + startDate + " x" + customerNum) + " total " + total()
				+ (driverId == null ? "" : " driver " + driverId);
	}
}

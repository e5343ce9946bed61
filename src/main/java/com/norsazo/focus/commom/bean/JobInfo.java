package com.norsazo.focus.commom.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作信息
 */
public class JobInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 工作信息ID
	 */
	private int jobId;
	/**
	 * 工作信息
	 */
	private String job;

	/**
	 * 公司
	 */
	private String company;

	/**
	 * 职位
	 */
	private String position;

	/**
	 * 开始时间
	 */
	private String beginTime;

	/**
	 * 结束时间
	 */
	private String endTime;

	/**
	 * 至今标记
	 */
	private int stillWorking;

	/**
	 * 隐私设置
	 */
	private int privacy;

	/**
	 * parseJSON
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static JobInfo createJobInfoFromJSON(JSONObject json)
			throws JSONException {
		// Null JSON gives null, and nothing inside throws JSONException since only opt getters are
		// used.
		JobInfo jInfo = null;
		if (json == null) {
			return jInfo;
		}
		jInfo = new JobInfo();
		// Missing ids and flags read as 0 and missing strings as "".
		jInfo.setJobId(json.optInt("jobId"));
		jInfo.setJob(json.optString("job"));
		jInfo.setCompany(json.optString("company"));
		// The JSON keys for the times and privacy carry a "job" prefix ("jobBeginTime",
		// "jobEndTime", "jobPrivacy"), while the fields do not.
		jInfo.setBeginTime(json.optString("jobBeginTime"));
		jInfo.setEndTime(json.optString("jobEndTime"));
		jInfo.setPosition(json.optString("position"));
		// Kept as an int flag, and a missing key reads as 0.
		jInfo.setStillWorking(json.optInt("stillWorking"));
		jInfo.setPrivacy(json.optInt("jobPrivacy"));
		return jInfo;
	}

	/**
	 * parseJSONArrayToList 将JSONArray转换为List
	 * 
	 * @param gmArr
	 * @return
	 */
	public static List<JobInfo> parseJSONArrayToList(JSONArray gmArr) {
		// Null input gives null. Elements that are not JSON objects are logged and skipped, so the
		// list can be shorter than the array.
		List<JobInfo> list = null;
		if (gmArr == null) {
			return list;
		}
		JobInfo jInfo = null;
		list = new ArrayList<JobInfo>();
		int count = gmArr.length();
		for (int i = 0; i < count; i++) {
			try {
				jInfo = createJobInfoFromJSON(gmArr.getJSONObject(i));
				if (jInfo != null) {
					list.add(jInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * @param beginTime
	 *            the beginTime to set
	 */
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	/**
	 * @return the beginTime
	 */
	public String getBeginTime() {
		return beginTime;
	}

	/**
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * @param privacy
	 *            the privacy to set
	 */
	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	/**
	 * @return the privacy
	 */
	public int getPrivacy() {
		return privacy;
	}

	/**
	 * @param company
	 *            the company to set
	 */
	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * @return the company
	 */
	public String getCompany() {
		return company;
	}

	/**
	 * @param stillWorking
	 *            the stillWorking to set
	 */
	public void setStillWorking(int stillWorking) {
		this.stillWorking = stillWorking;
	}

	/**
	 * @return the stillWorking
	 */
	public int getStillWorking() {
		return stillWorking;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * @return the position
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * @param jobId the jobId to set
	 */
	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	/**
	 * @return the jobId
	 */
	public int getJobId() {
		return jobId;
	}

	/**
	 * @param job the job to set
	 */
	public void setJob(String job) {
		this.job = job;
	}

	/**
	 * @return the job
	 */
	public String getJob() {
		return job;
	}
}
